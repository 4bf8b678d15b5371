/*
 * Holds one lead's P, QRS and T wave boundary positions as short values.
 */
package com.jaltedor.ecgtab;

class LeadWavePos {
    public short m_nPEnd;
    public short m_nPStart;
    public short m_nQRSEnd;
    public short m_nQRSStart;
    public short m_nTEnd;
}
