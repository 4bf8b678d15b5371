package com.jaltedor.ecgtab;

/**
 * The state of an uploaded case on the ECG-net server (filled by the web library through JNI).
 */
class CaseStatusInfo {
    public boolean m_bHasUpper;
    public short m_nDiagLevel;
    public int m_nResStatus;
    public int m_nECGStatus;
}
