/*
 * Plain holder of one lead's measurements: P, Q, R, S, T and ST amplitudes, durations, intervals
 * and morphology codes, plus the QRS name.
 */
package com.jaltedor.ecgtab;

class LeadMeasInfo {
    /**
     * Each numeric field is a short, so values are limited to -32768 through 32767.
     */
    short m_nPAmplitude;
    short m_nPDuration;
    short m_nPMorphology;
    short m_nP2Amplitude;
    short m_nQRSDuration;
    short m_nJAmplitude;
    short m_nPRInterval;
    short m_nRecordConditinon;
    short m_nIntrinsicoidDeflection;
    short m_nQAmplitude;
    short m_nR2Amplitude;
    short m_nSAmplitude;
    short m_nS2Amplitude;
    short m_nQTInterval;
    short m_nSTSlope;
    String m_sQRSName;
    short m_nJST20Amplitude;
    short m_nJST60Amplitude;
    short m_nJST80Amplitude;
    short m_nJST1_8AveRRInterAmp;
    short m_nJST1_16AveRRInterAmp;
    short m_nTAmplitude;
    short m_nT2Amplitude;
    short m_nRAmplitude;
    short m_nR2Duration;
    short m_nSDuration;
    short m_nS2Duration;
    short m_nKDuration;
    short m_nIDuration;
    short m_nTMorphology;
    short m_nQDuration;
    short m_nRDuration;
}
