package com.jaltedor.ecgtab;

/**
 * One diagnosis statement: its code and its text.
 */
class AnalysisDiagnosis {
    public int m_nDiagnosisCode;
    public String m_sDiagnosisText;
}
