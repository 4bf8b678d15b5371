/*
 * Public integer pacemaker fields for width, amplitude, type, trigger index and position.
 */
package com.jaltedor.ecgtab;

class PacemakerInfo {
    public int m_nPaceWidth;
    public int m_nPaceAmp;
    public int m_nPaceType;
    public int m_nPaceTriggerIndex; //起搏信息在点索引；
    public int m_nPacePos;//起搏点的位置
}
