package com.jaltedor.ecgtab;

/**
 * Measurements and diagnoses for one segment; the length is in seconds.
 */
class SegmentMeasInfo {
	public int m_nSegSeconds;				// unit:second
	public AnalysisMeasurements m_SegParam;
	public AnalysisDiagnosis[] m_SegDiagnosis;
}
