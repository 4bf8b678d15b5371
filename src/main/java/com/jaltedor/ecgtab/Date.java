package com.jaltedor.ecgtab;

/**
 * Plain year, month and day of a record (filled by the file-format library through JNI).
 */
class Date {
    public int m_nYear;
    public int m_nMonth;
    public int m_nDay;
}
