/*
 * Empty abstract class with no members, so it cannot be instantiated directly.
 */
package com.jaltedor.ecgtab;

abstract class GDTConfigParam {
}
