/*
 * Public string fields filled from WEB_ClientInterface.QueryPatientInfo. Even the date and age
 * arrive as strings, so callers must parse them before using them as numbers or dates.
 */
package com.jaltedor.ecgtab;

class NetPatientInfo {
    /**
     * 申请科室
     */
    public String m_sApplyDeptName;
    /**
     * 申请医院
     */
    public String m_sApplyHos;
    /**
     * 门诊号
     */
    public String m_sOutPatientNo;
    /**
     * 住院号
     */
    public String m_sHospitalNo;
    /**
     * 体检号
     */
    public String m_sCheckNumber;
    /**
     * 检查单号
     */
    public String m_sExamNo;
    /**
     * 申请日期
     */
    public String m_sApplyDate;
    /**
     * 申请院区
     */
    public String m_sApplyBranch;
    /**
     * 床号
     */
    public String m_sBedNo;
    /**
     * 病人ID
     */
    public String m_sPatientId;
    /**
     * 病人姓名
     */
    public String m_sPatientName;
    /**
     * 病人性别
     */
    public String m_sSex;
    /**
     * 年龄
     */
    public String m_sAge;
    /**
     * 诊断项目
     */
    public String m_sClinicItemName;
}
