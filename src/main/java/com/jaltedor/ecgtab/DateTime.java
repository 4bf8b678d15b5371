package com.jaltedor.ecgtab;

/**
 * A date and a time of day, as the file-format library reads and writes them.
 */
class DateTime {
    public Date m_Date;
    public Time m_Time;
}
