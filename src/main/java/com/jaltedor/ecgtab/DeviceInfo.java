/*
 * Plain mutable holder for a device's IDs, names, custom tag and version numbers; it has no
 * behaviour.
 */
package com.jaltedor.ecgtab;

class DeviceInfo {
	public int m_nAcquisitionDeviceVer;
	public int m_nAnalysisLibVer;
	public String m_sCustomTagName;
	public String m_sCustomTagValue;
	public String m_sDeviceID;
	public String m_sManufacturerName;
	public String m_sModelName;
	public String m_sProgramVer;
}
