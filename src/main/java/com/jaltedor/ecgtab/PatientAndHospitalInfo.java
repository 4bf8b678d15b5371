/*
 * Holds a PatientInformation and a HospitalInfo together in two public fields, with no logic.
 */
package com.jaltedor.ecgtab;

class PatientAndHospitalInfo {
	public PatientInformation m_Patient;
	public HospitalInfo m_Hospital;
}
