/*
 * Hours, minutes and seconds as separate ints, with no range checks.
 */
package com.jaltedor.ecgtab;

class Time {
    public int m_nHours;
    public int m_nMinutes;
    public int m_nSeconds;
}
