/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.jaltedor.ecgtab;

class PlaceholderHolder {
}
