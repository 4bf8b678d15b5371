/*
 * Mutable patient and exam-request record with public fields and no methods, so callers fill and
 * read it directly. Unlike the all-string NetPatientInfo, it uses typed values: ComplexNumber for
 * height, weight, both blood pressures and age, Date for birth and DateTime for the application
 * date. Sex and race are integer codes. m_sUserDefined is a string array whose length is set by
 * whoever creates it.
 */
package com.jaltedor.ecgtab;

class PatientInformation {
    /**
     * 原生姓名类型
     */
    public String m_sLName;

    /**
     * 原生第二姓名类型
     */
    public String m_sSLName;
    /**
     * 原生姓名类型
     */
    public String m_sFName;
    /**
     * 病人的ID
     */
    public String m_sPID;
    /**
     * 种族
     */
    public int m_nRace;
    /**
     * 病人的性别
     */
    public int m_nSex;
    /**
     * 身高
     */
    public ComplexNumber m_Height;
    /**
     * 体重
     */
    public ComplexNumber m_Weight;

    /**
     * 血压信息
     */
    public ComplexNumber m_HighPressure;
    /**
     * 血压信息
     */
    public ComplexNumber m_LowPressure;

    /**
     * 出生年月日
     */
    public Date m_Birth;

    /**
     * 年龄
     */
    public ComplexNumber m_Age;

    /**
     * 申请科室
     */
    public String m_sApplyDepartment;

    /**
     * 申请医生
     */
    public String m_sApplyDoctor;


    /**
     * 申请医院
     */
    public String m_sApplyHospital;
    /**
     * 是否已经付钱
     */
    public boolean m_bPaid;

    /**
     * 是否加急
     */
    public boolean m_bUrgent;

    /**
     * 门诊号
     */
    public String m_sOutpatientNumber;
    /**
     * 住院号
     */
    public String m_sHospitalizationNumber;

    /**
     * 检查单号
     */
    public String m_sExamNumber;
    /**
     * 检查号
     */
    public String m_sCheckNumber;
    /**
     * 申请分院
     */
    public String m_sApplyBranch;
    /**
     * 申请日期
     */
    public DateTime m_ApplyDate;
    /**
     * 床号
     */
    public String m_sBedNumber;
    /**
     * 用户自定义信息
     */
    public String[] m_sUserDefined;
}
