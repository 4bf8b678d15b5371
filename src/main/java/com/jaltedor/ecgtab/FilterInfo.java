/*
 * Plain holder for four filter type codes, all defaulting to zero.
 */
package com.jaltedor.ecgtab;

class FilterInfo {
    public int m_nEMGType;
    public int m_nHPType;
    public int m_nLPType;
    public int m_nNotchType;
}
