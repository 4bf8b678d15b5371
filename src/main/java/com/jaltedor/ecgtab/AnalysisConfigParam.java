/*
 * Holds integer analysis settings as public fields, with no behavior.
 */
package com.jaltedor.ecgtab;

class AnalysisConfigParam {	// Analysis configuration parameters
	public int m_nQTcFormula;
	public int m_nAlgorithmSensitivity;
	public int m_nAxisMethod;
	public int m_nAnalyBradyMinHR;
	public int m_nAnalyQTcDuration;
}
