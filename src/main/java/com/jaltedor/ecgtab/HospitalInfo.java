/*
 * Plain holder of hospital, department and doctor names for diagnosis, audit and check, plus the
 * audit and check dates.
 */
package com.jaltedor.ecgtab;

class HospitalInfo 
{
	public String m_sHospitalName;
	public String m_sDepartment;
	public String m_sDiagnoseDoctor;
	public String m_sJudgeDoctor;
	public String m_sAuditHospital;
	public String m_sAuditBranch;
	public String m_sAuditDepartment;
	public String m_sAuditDoctor;
	public String m_sCheckBranch;
	public String m_sCheckDoctor;
	public DateTime m_AuditDate;
	public DateTime m_CheckDate;
}
