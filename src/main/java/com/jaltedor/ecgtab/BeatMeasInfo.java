/*
 * Plain data holder: three int fields and one LeadWavePos, with no methods.
 */
package com.jaltedor.ecgtab;

class BeatMeasInfo {
	public int m_nRRInterval;
	LeadWavePos m_BeatWavePos;
	public int m_nBeatMorph;
	public int m_nBeatRZenith;
}
