/*
 * Plain holder of network settings: device and user identity, user permission, status and type
 * codes, the port, IP address and AE titles for the worklist, DCM, HL7 and FTP servers, eight
 * custom names and an SSL switch.
 */
package com.jaltedor.ecgtab;

class NetConfigerInfo 
{
	public String m_sDeviceID;
	public String m_sUserName;
	public String m_sUserDept;
	public String m_sUserHospital;
	public String m_sUserBranch;
	/**
	 * These are plain int codes; this class gives no meaning to their values.
	 */
	public int m_nUserPermissions;
	public int m_nUserStatus;
	public int m_nUserType;
	public int m_nPortWL;				//工作单端口
	public int m_nPortDCM;				//DCM服务器端口
	public int m_nPortHL7;				//HL7服务器端口
	public int m_nPortFTP;				//FTP服务器端口
	public String m_sIPaddrWL;			//工作单IP地址
	public String m_sIPaddrDCM;			//DCM服务器IP地址
	public String m_sIPaddrHL7;			//HL7服务器IP地址
	public String m_sIPaddrFTP;			//FTP服务器IP地址
	public String m_sLAETitleWL;		//工作单名称
	public String m_sRAETitleWL;		//工作单服务器AE Title
	public String m_sLAETitleDCM;		//DCM名称
	public String m_sRAETitleDCM;		//DCM服务器AE Title
	public String m_sCustomName1;		//用户自定义名称1
	public String m_sCustomName2;
	public String m_sCustomName3;
	public String m_sCustomName4;
	public String m_sCustomName5;
	public String m_sCustomName6;
	public String m_sCustomName7;
	public String m_sCustomName8;
	public int m_nEnableSSL;			//使能SSL加密
}
