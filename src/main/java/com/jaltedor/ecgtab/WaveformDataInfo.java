/*
 * Describes waveform layout: sample rate, lead count, saved seconds, data lengths, and per-lead
 * names, positions and measurement info. Nothing here ties the array lengths to m_nLeads, so
 * whoever fills the object keeps them consistent.
 */
package com.jaltedor.ecgtab;

class WaveformDataInfo {
    public LeadWavePos m_GlobalWavePos; //定位数据的位置和长度

    /**
     * 差分数据的长度
     */
    public short m_nDomDataLength;
    /**
     * 导联数据的长度
     */
    public int m_nECGDataLength;

    /**
     * 采样率
     */
    public short m_nSampleRate;
    /**
     * 通道数
     */
    public int m_nLeads;
    /**
     * 保存的秒数
     */
    public int m_nSaveSecond;

    /**
     * 导联名称
     */
    public String[] m_LeadName;
    /**
     * 导联波形开始位置
     */
    public LeadWavePos[] m_LeadWavePos;
    /**
     * 测量数据信息的位置和长度
     */
    public LeadMeasInfo[] m_MeasInfo;
}
