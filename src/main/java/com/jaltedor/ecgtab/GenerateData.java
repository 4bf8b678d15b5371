/*
 * Plain aggregate of device, patient, hospital, filter, waveform and analysis objects plus a lead
 * system code, with no behavior.
 */
package com.jaltedor.ecgtab;

class GenerateData {
    public DeviceInfo m_Device;
    public AnalysisDiagnosis[] m_Minnesota;
    public int m_nLeadSystem;
    public PatientInformation m_Patient;
    public AnalysisDiagnosis[] m_Result;
    public WaveformDataInfo m_Waveform;
    public HospitalInfo m_Hospital;
    public FilterInfo m_Filter;
    public AnalysisMeasurements m_Param;
}
