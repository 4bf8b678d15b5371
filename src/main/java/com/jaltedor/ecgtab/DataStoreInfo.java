package com.jaltedor.ecgtab;

/**
 * Where samples lie in a buffer: first index, count, and layout (1 lead by lead, 0 point by point, -1 spaced).
 */
class DataStoreInfo {
    public int m_nBegin;
    public int m_nSize;
    public int m_nStoreType;
}
