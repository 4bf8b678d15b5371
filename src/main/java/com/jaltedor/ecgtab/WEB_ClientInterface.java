/*
 * Integer codes for a web service, plus static native methods that call it with a server URL and
 * usually a token or device identifiers. The methods return int status codes, string arrays or
 * result objects. No static block here loads the native library, so it must be loaded before any
 * native call, or that call throws UnsatisfiedLinkError. Role values are bit-packed:
 * GetDiagnosticLevel extracts a four-bit level, and IsHasDiagnosticRole compares that level with
 * UCT_DIAGNOSTIC.
 */
package com.jaltedor.ecgtab;

public class WEB_ClientInterface {
    /**
     * Consecutive status-kind selectors numbered 0 to 3.
     */
    public static final int MST_REPORT_STATUS = 0;
    public static final int MST_ECG_STATUS = 1;
    public static final int MST_POST_REPORT_STATUS = 2;
    public static final int MST_LOCK_STATUS = 3;
    // WEB接口返回码
    public static final int WEB_RES_INVALID_ERROR = -2;
    public static final int WEB_RES_DISCONNECT = -1;
    public static final int WEB_RES_FAILED = 0;
    public static final int WEB_RES_SUCCESS = 1;
    public static final int WEB_RES_REPET_ABNORMAL = 2;
    public static final int WEB_RES_NEXUS_UPPER_LEVEL = 3;
    public static final int WEB_RES_DIAGNOSE_TIMEOUT = 4;

    /**
     * Permission codes start with UPER_COLLECTOR at 0, while UCT_COLLECTOR below is 1, so the two
     * groups must not be mixed.
     */
    public static final int UPER_COLLECTOR = 0; // 数据采集者
    public static final int UPER_EDIT = 1; // 可编辑状态
    public static final int UPER_DELETE = 2; // 可删除状态
    public static final int UPER_REANALYE = 3; // 可重新分析状态
    public static final int UPER_IMPORT = 4; // 可导入状态。

    public static final int UPER_PRINT = 5; // 可打印状态
    public static final int UPER_EXPORT = 6; // 可导出状态
    public static final int UPER_EXCHANGE = 7; // 可编交换状态
    // 用户角色类型
    public static final int UCT_ADMINISTRATOR = 0; // 管理员
    public static final int UCT_COLLECTOR = 1; // 数据采集者
    /**
     * IsHasDiagnosticRole accepts any level of 2 or more, so UCT_DH_COLLECTOR (3) and
     * UCT_DH_DIAGNOSTIC (4) pass as well.
     */
    public static final int UCT_DIAGNOSTIC = 2; // 第一诊断医师
    public static final int UCT_DH_COLLECTOR = 3;// 动态综合管理员
    public static final int UCT_DH_DIAGNOSTIC = 4;// 动态心电诊断医师
    // 判定等级
    public static final int UJL_NOT_JUDGE = 1; // 未判定
    public static final int UJL_ONE_JUDGE = 2; // 第二诊断医师
    public static final int UJL_TWO_JUDGE = 3; // 复诊医师
    public static final int UJL_THREE_JUDGE = 4; //主任医师/副主任医师二级审核
    //WEB核照组件完整性判定返回值
    public static final int DS_INVALID_ERROR = -2;
    public static final int DS_UPLOADING_CASE_LOCK = -1;
    public static final int DS_UPLOADED_CASE = 0;
    public static final int DS_UPLOADED_CASE_ONE = 1;
    public static final int DS_UPLOADED_CASE_TWO = 2;
    public static final int DS_UPLOADED_CASE_THREE = 3;
    public static final int DS_DOWNLOADED_CASE_ONE = 4;
    public static final int DS_DOWNLOADED_CASE_TWO = 5;
    public static final int DS_DOWNLOADED_CASE_THREE = 6;
    public static final int DS_UPLOADED_REPORT_ONE = 7;
    public static final int DS_UPLOADED_REPORT_TWO = 8;
    public static final int DS_UPLOADED_REPORT_THREE = 9;
    //WEB核照组件下载案例或者报告的状态组成部分
    public static final int DLS_DOWNING_CASE_ONE = 31;
    public static final int DLS_DOWNING_CASE_TWO = 32;
    public static final int DLS_DOWNING_CASE_THREE = 33;
    public static final int DLS_UPLOADING_REPORT_ONE = 41;
    public static final int DLS_UPLOADING_REPORT_TWO = 42;
    public static final int DLS_UPLOADING_REPORT_THREE = 43;

    /**
     * Uses the default one-bit shift; for example role 4 gives (4>>1)&15 = 2 and passes, while
     * role 2 gives 1 and fails.
     */
    public static boolean IsHasDiagnosticRole(int nDiagnosticRole) {
        return GetDiagnosticLevel(nDiagnosticRole) >= UCT_DIAGNOSTIC;
    }

    /**
     * Defaults to the one-bit shift.
     */
    public static int GetDiagnosticLevel(int nDiagnosticRole) {
        return GetDiagnosticLevel(nDiagnosticRole, false);
    }

    /**
     * Shifts right by 5 when bSlideBit is set, otherwise by 1, then keeps the low four bits, so
     * the result is always 0 to 15. For example, 38 gives (38>>1)&15 = 19&15 = 3, or (38>>5)&15 =
     * 1 with bSlideBit.
     */
    public static int GetDiagnosticLevel(int nDiagnosticRole, boolean bSlideBit) {
        return (nDiagnosticRole >> (bSlideBit ? 5 : 1)) & 0x000F;
    }

    public static native int GetWebLibVersion();

    public static native int SetUserOffline(String szServerURL, String szUserID, String szToken, int deviceType);

    public static native String[] QueryDownloadReportByGuid(String szServerURL,
                                                            boolean canDelete, String szToken, int deviceType);

    public static native String[] QueryDownloadReportByPatID(String szServerURL,
                                                             boolean canDelete, String szToken, int deviceType);

    /**
     * Of the three report queries, only this one takes nPageIndex and nPageSize.
     */
    public static native String[] QueryDownloadReportByDevID(String szServerURL,
                                                             boolean canDelete, String szToken, int deviceType, int nPageIndex, int nPageSize);

    public static native int UpdateStatusByGuids(String szServerURL,
                                                 String szToken, String szDeviceID, int status, int device, int deviceType, int nDiagnoseDynamic);

    public static native CaseStatusInfo QueryCaseStatusInfo(String szServerURL, String szGUIDs, String szToken);

    /**
     * Unlike QueryCaseStatusInfo it takes no token, yet it returns the same CaseStatusInfo type.
     */
    public static native CaseStatusInfo QueryECGStatus(String szServerURL, String szGUIDs);

    public static native int AuthUploadedDiagCase(String szServerURL, String szGUIDs, int deviceType);

    public static native NetConfigerInfo GetNetConfigerInfo(String szServerURL, String szDeviceID, String szToken, String szVersion, int nAliveSecond);

    /**
     * The returned NetPatientInfo holds only strings, so values copied into PatientInformation's
     * typed fields must be converted first.
     */
    public static native NetPatientInfo QueryPatientInfo(String szServerURL, String szToken, String szKeys, String szCaseGUID, String szInitGUID, String szDeviceID);
}
