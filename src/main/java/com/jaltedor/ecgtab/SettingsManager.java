/*
 * Keeps the app's settings in static fields, moves them to and from AppUtils.prefs, and maps
 * between several index schemes for gain, speed, leads and presets. loadSettings reads the fields
 * with defaults, range checks and color overrides taken from ECG_Main_Activity flags. saveSettings
 * writes them back, clamps the record time, marks settingsChanged and commits. Network fields are
 * read and written only while ECG_Main_Activity.isWebEnabled is true; otherwise they keep their
 * ServerConfig initializers or earlier values. ToggleGroup turns up to seven ToggleButtons under
 * one root view into a single-choice group that reports the chosen slot to an
 * OnIndexSelectedListener. The remaining static methods are table lookups, and applyDisplayMode
 * copies values into three fields.
 */
package com.jaltedor.ecgtab;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

/**
 * Holds only static members, so every caller shares one copy of each setting; loadSettings must
 * run before the fields hold stored values rather than Java defaults.
 */
public class SettingsManager {

    /** Group of up to seven toggle buttons of which at most one is checked. */
    public static class ToggleGroup implements CompoundButton.OnCheckedChangeListener {
        /**
         * Fixed slot count. Slots beyond the buttons a caller binds hold -1, and every loop in the
         * group skips them.
         */
        private final int BTN_COUNT = 7;
        /**
         * Set by bindButtons and used for each later button lookup, so bindButtons must run before
         * any method that reads or changes buttons.
         */
        private View rootView;
        private OnIndexSelectedListener listener = null;
        /**
         * When true, onCheckedChanged lets the group end up with no checked button; it does not
         * stop a newly checked button from clearing the others.
         */
        private boolean ignoreChecks = false;

        /**
         * Slot i holds the view id of the button for index i, or -1 for an unused slot; the slot
         * number is what the listener and getCheckedIndex report. Before bindButtons runs, all
         * slots are 0, not -1.
         */
        private int[] buttonIds = new int[BTN_COUNT];

        /**
         * Returns the lowest bound slot whose button is checked, or -1 when none is;
         * onCheckedChanged relies on that -1 to detect a group left with nothing checked.
         */
        public int getCheckedIndex() {
            for (int i = 0; i < BTN_COUNT; i++) {
                if (buttonIds[i] == -1) continue;
                ToggleButton button = (ToggleButton) rootView.findViewById(buttonIds[i]);
                if (button.isChecked()) return i;
            }
            return -1;
        }

        /**
         * A negative index clears the whole group. Otherwise index must be 0 to 6 and name a bound
         * slot, and checking that button makes onCheckedChanged clear the rest and notify the
         * listener.
         */
        public void setCheckedIndex(int index) {
            if (index < 0) {
                // Saved and restored so that a caller who had already set ignoreChecks keeps that
                // setting after this call.
                boolean saved = ignoreChecks;
                // Without this, each uncheck would reach onCheckedChanged with nothing left
                // checked, and the keep-one rule would check the last cleared button again.
                setIgnoreChecks(true);

                for (int i = 0; i < BTN_COUNT; i++) {
                    if (buttonIds[i] == -1) continue;
                    ToggleButton button = (ToggleButton) rootView.findViewById(buttonIds[i]);
                    button.setChecked(false);
                }

                setIgnoreChecks(saved);
            } else {
                ToggleButton button = (ToggleButton) rootView.findViewById(buttonIds[index]);
                button.setChecked(true);
            }
        }

        /**
         * Three-button form: slots 3 to 6 become -1 so every loop skips them.
         */
        public void bindButtons(View rootView, int id0, int id1, int id2) {
            bindButtons(rootView, id0, id1, id2, -1, -1, -1, -1);
        }

        /**
         * Four-button form: slots 4 to 6 become -1.
         */
        public void bindButtons(View rootView, int id0, int id1, int id2, int id3) {
            bindButtons(rootView, id0, id1, id2, id3, -1, -1, -1);
        }

        /**
         * Stores the root view and all seven ids, then installs this group as the change listener
         * of each bound button. A five- or six-button group is bound by passing -1 for the
         * trailing ids.
         */
        public void bindButtons(View rootView, int id0, int id1, int id2, int id3, int id4, int id5, int id6) {
            this.rootView = rootView;

            buttonIds[0] = id0;
            buttonIds[1] = id1;
            buttonIds[2] = id2;
            buttonIds[3] = id3;
            buttonIds[4] = id4;
            buttonIds[5] = id5;
            buttonIds[6] = id6;

            for (int i = 0; i < BTN_COUNT; i++) {
                if (buttonIds[i] == -1) continue;
                ToggleButton button = (ToggleButton) rootView.findViewById(buttonIds[i]);
                button.setOnCheckedChangeListener(this);
            }
        }

        /**
         * May be null; onCheckedChanged then only keeps the buttons exclusive and reports nothing.
         */
        public void setListener(OnIndexSelectedListener listener) {
            this.listener = listener;
        }

        public void setIgnoreChecks(boolean value) {
            ignoreChecks = value;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // A newly checked button clears every other bound button and reports its own slot. The
            // listener is called when the loop reaches that slot, so at that moment buttons in
            // higher slots may not yet be cleared.
            if (isChecked) {
                for (int i = 0; i < BTN_COUNT; i++) {
                    // The changed button is matched by view id, so the slot reported is the one
                    // whose stored id equals buttonView's id; unused slots are skipped without a
                    // lookup.
                    if (buttonIds[i] == -1 || buttonIds[i] == buttonView.getId()) {
                        if (listener != null && buttonIds[i] != -1) listener.onIndexSelected(i);
                        continue;
                    }

                    ToggleButton button = (ToggleButton) rootView.findViewById(buttonIds[i]);
                    // Each of these unchecks re-enters onCheckedChanged with isChecked false, but
                    // the newly checked button keeps getCheckedIndex above -1, so nothing is
                    // checked again.
                    button.setChecked(false);
                }
            } else if (!ignoreChecks && getCheckedIndex() == -1) {
                // keep one button of the group checked
                buttonView.setChecked(true);
            }
        }
    }

    /**
     * Receives the slot index, 0 to 6, of the button that became checked in a ToggleGroup.
     */
    public interface OnIndexSelectedListener {
        void onIndexSelected(int index);
    }

    /**
     * Static recording, export, print, display and network settings. The initializers are the
     * values before loadSettings runs, and the network fields keep them while web features are off
     * because loadSettings then skips those keys.
     */
    public static class ServerConfig {
        public static int recordMode;
        public static int recordAutoTime = 10;
        public static int recordPreSample;
        public static int exportMode = 1;
        public static int exportDatFormat = 1;
        public static int exportImgFormat = 1;
        public static boolean exportImgPreview = true;
        public static int outputPrintFormat;
        public static boolean agcEnable;
        public static boolean autoPrint;
        public static int displayMode;
        public static int speedSelect;
        public static int gainSelect;
        public static int ecgMode;
        /**
         * Replaced by loadSettings from the Password key, whose default there depends on
         * ECG_Main_Activity.emptyDefaultPassword.
         */
        public static String password = "123456";
        public static boolean passwordDatabaseEnable;

        public static int uploadMode = 1;
        public static int uploadType;
        public static int uploadMethod;
        public static int uploadDatFormat = 1;
        public static int uploadImgFormat = 1;

        /**
         * Network endpoints are stored as strings, ports included; these defaults differ from the
         * ones loadSettings supplies for missing keys.
         */
        public static String ftpAddress = "";
        public static String ftpPort = "";
        public static String ftpName = "";
        public static String ftpPassword = "";
        public static String getReportUrl = "";
        public static String getPatientUrl = "";

        public static String dicomAddress = "";
        public static String dicomPort = "";
        public static String dicomRemoteAe = "";
        public static String dicomLocalAe = "";
        public static int dicomFormat;

        public static String worklistAddress = "";
        public static String worklistPort = "";
        public static String worklistRemoteAe = "";
        public static String worklistLocalAe = "";
        public static int worklistMaxItems = 500;
        public static boolean worklistEnable;

        public static String hl7Address = "";
        public static String hl7Port = "";
        public static boolean hl7Enable;
        public static boolean ecgNetQueryEnable;
    }

    /**
     * Static fields shared as global state; loadSettings fills most of them and saveSettings
     * writes them back under string keys.
     */
    public static String hospitalInformation;
    public static String deviceModel;
    public static String machineNum;
    public static String remoteName;
    public static String remotePassword;
    /**
     * Kept as a string. saveSettings clamps it, writes it back into this field and copies its
     * integer value to ECG_DrawView.recordTime.
     */
    public static String recordTime;
    public static String webServiceUrl;
    public static String colorSettingPrompt;
    public static String colorDefaultPrompt;
    public static String serverAddress;
    public static String localPath;

    /**
     * Set to true by each saveSettings call; nothing in this class clears it.
     */
    public static boolean settingsChanged;

    public static boolean printGridLine;
    public static boolean printColour;
    public static boolean printPoint;
    public static boolean printQrsHalve;
    public static boolean analysisAuto;
    public static boolean resultClassify;
    public static boolean heartSound;
    public static boolean lossWarning;
    public static boolean demoMode;
    public static boolean uploadAuto;

    public static int saveMode;
    public static int outputPrintMode;
    public static int systemDefaultSetting;
    public static int speed;
    public static int gain;

    public static int singleLead;
    public static int firstLead;
    public static int secondLead;
    public static int thirdLead;

    /**
     * Color ints in Android's ARGB form. For the screen colors, loadSettings treats 0 in the
     * matching ECG_Main_Activity override field as no override.
     */
    public static int previewWaveColor;
    public static int waveColor;
    public static int thinGridColor;
    public static int wideGridColor;
    public static int bkColor;

    public static int itemColor;
    public static int textColor;

    public static int rateHeartColor;
    public static int rateHeartErrColor;

    public static int startColor;
    public static int endColor;

    public static int printThinGridColor;
    public static int printWideGridColor;

    public static int paceMarker;
    public static int ftpUploadMode;

    public static int sourceMode;
    /**
     * Written only by applyDisplayMode.
     */
    public static int savedSpeed;
    public static int savedFirstLead;

    /**
     * After loadSettings each of these lies within its accepted set, because out-of-range stored
     * values are replaced by defaults.
     */
    public static int filterAc;
    public static int filterBaseline;
    public static int filterEmg;
    public static int filterLowPass;

    /**
     * Copies the static fields into the preferences under fixed keys and commits. The keys must
     * match those loadSettings reads, or a saved value falls back to its default on the next load.
     */
    public static void saveSettings() {
        SharedPreferences.Editor editor = AppUtils.prefs.edit();

        editor.putString("HospitalInformation", hospitalInformation);

        // Network keys are written only with web features on, so with them off the stored network
        // values stay as they were.
        if (ECG_Main_Activity.isWebEnabled) {
            editor.putInt("Upload_Mode", ServerConfig.uploadMode);
            editor.putInt("Upload_Type", ServerConfig.uploadType);
            editor.putInt("Upload_Method", ServerConfig.uploadMethod);
            editor.putInt("Upload_DatFormat", ServerConfig.uploadDatFormat);
            editor.putInt("Upload_ImgFormat", ServerConfig.uploadImgFormat);

            editor.putString("FTP_Address", ServerConfig.ftpAddress);
            editor.putString("FTP_Port", ServerConfig.ftpPort);
            editor.putString("FTP_Name", ServerConfig.ftpName);
            editor.putString("FTP_Password", ServerConfig.ftpPassword);
            // Login codes are persisted only in the EcgNet variant, matching the condition
            // loadSettings uses when reading them.
            if (ECG_Main_Activity.isEcgNet) {
                editor.putString("CheckHospital", LoginManager.hospitalCode);
                editor.putString("CheckBranch", LoginManager.branchCode);
                editor.putString("CheckDepartment", LoginManager.deptCode);
            }
            editor.putString("GetReport_Url", ServerConfig.getReportUrl);
            editor.putString("GetPatient_Url", ServerConfig.getPatientUrl);

            editor.putString("Dicom_Address", ServerConfig.dicomAddress);
            editor.putString("Dicom_Port", ServerConfig.dicomPort);
            editor.putString("Dicom_RemoteAE", ServerConfig.dicomRemoteAe);
            editor.putString("Dicom_LocalAE", ServerConfig.dicomLocalAe);
            editor.putInt("Dicom_Format", ServerConfig.dicomFormat);

            editor.putString("Worklist_Address", ServerConfig.worklistAddress);
            editor.putString("Worklist_Port", ServerConfig.worklistPort);
            editor.putString("Worklist_RemoteAE", ServerConfig.worklistRemoteAe);
            editor.putString("Worklist_LocalAE", ServerConfig.worklistLocalAe);
            editor.putInt("Worklist_MaxItems", ServerConfig.worklistMaxItems);

            editor.putBoolean("Worklist_Enable", ServerConfig.worklistEnable);
            editor.putString("HL7_Address", ServerConfig.hl7Address);
            editor.putString("HL7_Port", ServerConfig.hl7Port);
            editor.putBoolean("HL7_Enable", ServerConfig.hl7Enable);

            editor.putBoolean("EcgNetQuery_Enable", ServerConfig.ecgNetQueryEnable);

            editor.putString("Remote_Name", remoteName);
            editor.putString("Remote_Password", remotePassword);

            editor.putInt("FTP_UploadMode", ftpUploadMode);
            editor.putBoolean("IsUploadAuto", uploadAuto);

            editor.putString("WebServiceUrl", webServiceUrl);
        }

        editor.putString("Machine_Num", machineNum);
        editor.putInt("Record_AutoTime", ServerConfig.recordAutoTime);
        editor.putInt("Record_PreSample", ServerConfig.recordPreSample);

        editor.putInt("Save_Mode", saveMode);
        editor.putInt("Record_Mode", ServerConfig.recordMode);
        editor.putInt("OutPutPrintMode", outputPrintMode);

        editor.putInt("Export_Mode", ServerConfig.exportMode);
        editor.putInt("Export_DatFormat", ServerConfig.exportDatFormat);
        editor.putInt("Export_ImgFormat", ServerConfig.exportImgFormat);
        editor.putBoolean("Export_IsImgPreview", ServerConfig.exportImgPreview);

        // Upper bound for the record time in seconds: 60, or 30 when
        // ECG_Main_Activity.limitRecordTime is set.
        String maxTime = "60";

        if (ECG_Main_Activity.limitRecordTime) {
            maxTime = "30";
        }

        // record time is kept between 10 seconds and the maximum
        if (recordTime != null && !recordTime.equals("") && !recordTime.equals("none")) {
            // For example, with the 30 limit, "45" becomes "30", "7" becomes "10" and "-5" becomes
            // "10"; "abc" throws NumberFormatException and falls back to "10".
            try {
                if (Integer.parseInt(recordTime) < 10) recordTime = "10";
                if (Integer.parseInt(recordTime) > Integer.parseInt(maxTime)) recordTime = maxTime;
            } catch (NumberFormatException e) {
                e.printStackTrace();
                recordTime = "10";
            }
        } else {
            // A null, empty or "none" record time is stored as "10".
            recordTime = "10";
        }

        editor.putString("Record_Time", recordTime);
        // Parsing cannot fail here, because every branch above leaves recordTime either as a
        // string Integer.parseInt has already accepted or as one of the fixed values.
        ECG_DrawView.recordTime = Integer.parseInt(recordTime);

        editor.putInt("SingleLead", singleLead);
        editor.putInt("FirstLead", firstLead);
        editor.putInt("SecondLead", secondLead);
        editor.putInt("ThirdLead", thirdLead);

        editor.putInt("OutPutPrintFormat", ServerConfig.outputPrintFormat);
        editor.putBoolean("IsPrintGridLine", printGridLine);
        editor.putBoolean("IsPrintColour", printColour);
        editor.putBoolean("IsPrintPoint", printPoint);
        editor.putBoolean("IsPrintQrsHalve", printQrsHalve);
        editor.putBoolean("IsAgcEnable", ServerConfig.agcEnable);
        editor.putBoolean("IsAutoPrint", ServerConfig.autoPrint);

        editor.putInt("Print_ThinGrid_Color", printThinGridColor);
        editor.putInt("Print_WideGrid_Color", printWideGridColor);

        editor.putInt("DisplayMode", ServerConfig.displayMode);
        editor.putInt("Speed", speed);
        editor.putInt("Gain", gain);
        editor.putInt("SpeedSelect", ServerConfig.speedSelect);
        editor.putInt("GainSelect", ServerConfig.gainSelect);

        editor.putInt("System_Default_Setting", systemDefaultSetting);
        editor.putInt("BK_Color", bkColor);
        editor.putInt("ECG_PreviewWave_Color", previewWaveColor);
        editor.putInt("ECG_Wave_Color", waveColor);
        editor.putInt("Wide_Grid_Color", wideGridColor);
        editor.putInt("Thin_Grid_Color", thinGridColor);

        editor.putInt("Item_Color", itemColor);
        editor.putInt("Text_Color", textColor);

        editor.putInt("Start_Color", startColor);
        editor.putInt("End_Color", endColor);

        editor.putInt("RateHeart_Color", rateHeartColor);
        editor.putInt("RateHeart_Color_Err", rateHeartErrColor);

        editor.putInt("Filter_AC", filterAc);
        editor.putInt("Filter_BL", filterBaseline);
        editor.putInt("Filter_EMG", filterEmg);
        editor.putInt("Filter_LP", filterLowPass);

        editor.putBoolean("IsAnalysisAuto", analysisAuto);
        editor.putBoolean("IsResultClassify", resultClassify);
        editor.putBoolean("IsHeartSound", heartSound);
        editor.putBoolean("IsLossWarning", lossWarning);
        editor.putBoolean("IsDemoMode", demoMode);

        editor.putInt("EcgMode", ServerConfig.ecgMode);
        // The pace marker goes to a separate key when launchMode is 1, so the two launch modes
        // keep independent values; loadSettings chooses the key the same way.
        editor.putInt(ECG_Main_Activity.launchMode == 1 ? "OEM_PaceMarker" : "PaceMarker", paceMarker);

        editor.putString("Password", ServerConfig.password);
        editor.putBoolean("Password_DatabaseEnable", ServerConfig.passwordDatabaseEnable);

        // Set before the commit, so it is true whatever the commit returns.
        settingsChanged = true;
        // commit writes to storage synchronously, so this call blocks until the preferences are
        // saved.
        editor.commit();
    }

    /**
     * Reads each setting from AppUtils.prefs with its default, then corrects values that are out
     * of range or fixed by build flags; deviceType only affects recordPreSample.
     */
    public static void loadSettings(int deviceType) {
        // When web features are off, these fields keep their current values. Before any load these
        // are the ServerConfig initializers, which differ from the defaults here in places (for example
        // the FTP port, "" there and "21" here).
        if (ECG_Main_Activity.isWebEnabled) {
            ServerConfig.uploadMode = AppUtils.prefs.getInt("Upload_Mode", 1);
            ServerConfig.uploadType = AppUtils.prefs.getInt("Upload_Type", 0);
            ServerConfig.uploadMethod = AppUtils.prefs.getInt("Upload_Method", 0);
            // With useLanServiceUrls the default data format is 4 instead of 1; a stored value
            // still takes precedence.
            ServerConfig.uploadDatFormat = AppUtils.prefs.getInt("Upload_DatFormat", ECG_Main_Activity.useLanServiceUrls ? 4 : 1);
            ServerConfig.uploadImgFormat = AppUtils.prefs.getInt("Upload_ImgFormat", 0);

            ServerConfig.ftpAddress = AppUtils.prefs.getString("FTP_Address", "");
            ServerConfig.ftpPort = AppUtils.prefs.getString("FTP_Port", "21");
            ServerConfig.ftpName = AppUtils.prefs.getString("FTP_Name", "");
            ServerConfig.ftpPassword = AppUtils.prefs.getString("FTP_Password", "");
            if (ECG_Main_Activity.isEcgNet) {
                LoginManager.hospitalCode = AppUtils.prefs.getString("CheckHospital", "");
                LoginManager.branchCode = AppUtils.prefs.getString("CheckBranch", "");
                LoginManager.deptCode = AppUtils.prefs.getString("CheckDepartment", "");
            }

            // Default service URLs depend on flags in ECG_Main_Activity, checked in order LAN then
            // remote. With neither flag they are empty, and a stored value always replaces them.
            String defaultReportUrl;
            String defaultPatientUrl;
            if (ECG_Main_Activity.useLanServiceUrls) {
                defaultReportUrl = "http://192.168.219.97:5555/MecgService/Ambulance/ReportApply";
                defaultPatientUrl = "http://192.168.1.50:8080/Services/IECGApplyBill";
            } else if (ECG_Main_Activity.useRemoteServiceUrls) {
                defaultReportUrl = "http://203.0.113.10/JieKou/yw_XiaZaiXinDianJieGuo.asmx";
                defaultPatientUrl = "http://203.0.113.10/JieKou/yw_HuoQuXinDianXinXi.asmx";
            } else {
                defaultReportUrl = "";
                defaultPatientUrl = "";
            }
            ServerConfig.getReportUrl = AppUtils.prefs.getString("GetReport_Url", defaultReportUrl);
            ServerConfig.getPatientUrl = AppUtils.prefs.getString("GetPatient_Url", defaultPatientUrl);

            ServerConfig.dicomAddress = AppUtils.prefs.getString("Dicom_Address", "");
            ServerConfig.dicomPort = AppUtils.prefs.getString("Dicom_Port", "11112");
            ServerConfig.dicomRemoteAe = AppUtils.prefs.getString("Dicom_RemoteAE", "");
            ServerConfig.dicomLocalAe = AppUtils.prefs.getString("Dicom_LocalAE", "");
            ServerConfig.dicomFormat = AppUtils.prefs.getInt("Dicom_Format", 0);

            ServerConfig.worklistAddress = AppUtils.prefs.getString("Worklist_Address", "");
            ServerConfig.worklistPort = AppUtils.prefs.getString("Worklist_Port", "11112");
            ServerConfig.worklistRemoteAe = AppUtils.prefs.getString("Worklist_RemoteAE", "");
            ServerConfig.worklistLocalAe = AppUtils.prefs.getString("Worklist_LocalAE", "");
            ServerConfig.worklistMaxItems = AppUtils.prefs.getInt("Worklist_MaxItems", 500);
            ServerConfig.worklistEnable = AppUtils.prefs.getBoolean("Worklist_Enable", false);

            ServerConfig.hl7Address = AppUtils.prefs.getString("HL7_Address", "");
            ServerConfig.hl7Port = AppUtils.prefs.getString("HL7_Port", "60000");
            ServerConfig.hl7Enable = AppUtils.prefs.getBoolean("HL7_Enable", false);

            // EcgNet builds default the query switch to on and force uploadMode to 1 after the
            // read above, so a stored Upload_Mode has no effect there.
            if (ECG_Main_Activity.isEcgNet) {
                ServerConfig.ecgNetQueryEnable = AppUtils.prefs.getBoolean("EcgNetQuery_Enable", true);
                ServerConfig.uploadMode = 1;
            } else {
                ServerConfig.ecgNetQueryEnable = AppUtils.prefs.getBoolean("EcgNetQuery_Enable", false);
            }

            remoteName = AppUtils.prefs.getString("Remote_Name", "");
            remotePassword = AppUtils.prefs.getString("Remote_Password", "");

            ftpUploadMode = AppUtils.prefs.getInt("FTP_UploadMode", 0);
            uploadAuto = AppUtils.prefs.getBoolean("IsUploadAuto", false);

            webServiceUrl = AppUtils.prefs.getString("WebServiceUrl", "http://localhost:8081/soap/IECGApplyBill");
        }

        hospitalInformation = AppUtils.prefs.getString("HospitalInformation", "");
        // A stored "none" is treated the same as a missing value and replaced by the default.
        machineNum = AppUtils.prefs.getString("Machine_Num", "SN004");
        if (machineNum.equals("none")) {
            machineNum = "SN004";
        }

        ServerConfig.recordAutoTime = AppUtils.prefs.getInt("Record_AutoTime", 10);
        ServerConfig.recordPreSample = AppUtils.prefs.getInt("Record_PreSample", 4);
        // A deviceType of 169 forces recordPreSample to 4, whatever value is stored.
        if (deviceType == 169) {
            ServerConfig.recordPreSample = 4;
        }

        saveMode = AppUtils.prefs.getInt("Save_Mode", 0);
        ServerConfig.recordMode = AppUtils.prefs.getInt("Record_Mode", 0);
        // Read as stored and clamped only by the next saveSettings call, so an out-of-range stored
        // string stays in recordTime until then.
        recordTime = AppUtils.prefs.getString("Record_Time", "10");

        ServerConfig.exportMode = AppUtils.prefs.getInt("Export_Mode", 1);
        ServerConfig.exportDatFormat = AppUtils.prefs.getInt("Export_DatFormat", 1);
        ServerConfig.exportImgFormat = AppUtils.prefs.getInt("Export_ImgFormat", 1);
        ServerConfig.exportImgPreview = AppUtils.prefs.getBoolean("Export_IsImgPreview", true);

        outputPrintMode = AppUtils.prefs.getInt("OutPutPrintMode", 2);
        ServerConfig.outputPrintFormat = AppUtils.prefs.getInt("OutPutPrintFormat", 12);
        ServerConfig.displayMode = AppUtils.prefs.getInt("DisplayMode", 1);

        // Defaults come from defaultSpeed and defaultGain, both of which return 1.
        speed = AppUtils.prefs.getInt("Speed", defaultSpeed());
        gain = AppUtils.prefs.getInt("Gain", defaultGain());
        ServerConfig.speedSelect = AppUtils.prefs.getInt("SpeedSelect", 0);
        ServerConfig.gainSelect = AppUtils.prefs.getInt("GainSelect", 0);

        filterAc = AppUtils.prefs.getInt("Filter_AC", 0);
        filterBaseline = AppUtils.prefs.getInt("Filter_BL", 18);
        filterEmg = AppUtils.prefs.getInt("Filter_EMG", 7);
        filterLowPass = AppUtils.prefs.getInt("Filter_LP", 12);

        // fall back to defaults for stored filter values out of range
        if (filterAc < 0 || filterAc > 2) {
            filterAc = 0;
        }
        // Baseline filter accepts 13 to 19; for example, a stored 20 reverts to 18.
        if (filterBaseline < 13 || filterBaseline > 19) {
            filterBaseline = 18;
        }
        // EMG filter accepts 3 to 8 plus 12. For example, a stored 10 becomes 7, while 12 is kept
        // even though it lies outside 3 to 8.
        if ((filterEmg < 3 || filterEmg > 8) && filterEmg != 12) {
            filterEmg = 7;
        }
        // Low-pass filter accepts 9 to 12; for example, a stored 8 reverts to 12.
        if (filterLowPass < 9 || filterLowPass > 12) {
            filterLowPass = 12;
        }

        singleLead = AppUtils.prefs.getInt("SingleLead", 1);
        firstLead = AppUtils.prefs.getInt("FirstLead", 1);
        secondLead = AppUtils.prefs.getInt("SecondLead", 7);
        thirdLead = AppUtils.prefs.getInt("ThirdLead", 10);

        printGridLine = AppUtils.prefs.getBoolean("IsPrintGridLine", true);
        printColour = AppUtils.prefs.getBoolean("IsPrintColour", true);
        printPoint = AppUtils.prefs.getBoolean("IsPrintPoint", false);
        printQrsHalve = AppUtils.prefs.getBoolean("IsPrintQrsHalve", false);
        ServerConfig.agcEnable = AppUtils.prefs.getBoolean("IsAgcEnable", false);
        ServerConfig.autoPrint = AppUtils.prefs.getBoolean("IsAutoPrint", false);

        // Print grid colors have no override field and always come from storage or these defaults.
        printThinGridColor = AppUtils.prefs.getInt("Print_ThinGrid_Color", Color.rgb(252, 214, 222));
        printWideGridColor = AppUtils.prefs.getInt("Print_WideGrid_Color", Color.rgb(252, 173, 191));

        systemDefaultSetting = AppUtils.prefs.getInt("System_Default_Setting", 0);

        // a non-zero color set by the main activity overrides the stored one
        int waveOverride = ECG_Main_Activity.colorHighlight;
        // The wave override sets both the preview and the main wave color, so neither stored value
        // is read while it is non-zero.
        if (waveOverride == 0) {
            previewWaveColor = AppUtils.prefs.getInt("ECG_PreviewWave_Color", -256);
            waveColor = AppUtils.prefs.getInt("ECG_Wave_Color", Color.GREEN);
        } else {
            previewWaveColor = waveOverride;
            waveColor = waveOverride;
        }

        int rateHeartOverride = ECG_Main_Activity.colorSecondary;
        // Each remaining screen color follows the same rule with its own override field: 0 reads
        // the stored value or its default, and anything else is used as given. A fully transparent
        // color, whose int is 0, cannot be forced this way.
        rateHeartColor = rateHeartOverride == 0 ? AppUtils.prefs.getInt("RateHeart_Color", Color.GREEN) : rateHeartOverride;
        int rateHeartErrOverride = ECG_Main_Activity.colorError;
        rateHeartErrColor = rateHeartErrOverride == 0 ? AppUtils.prefs.getInt("RateHeart_Color_Err", Color.RED) : rateHeartErrOverride;
        int wideGridOverride = ECG_Main_Activity.colorAccent;
        wideGridColor = wideGridOverride == 0 ? AppUtils.prefs.getInt("Wide_Grid_Color", Color.rgb(45, 45, 45)) : wideGridOverride;
        int bkOverride = ECG_Main_Activity.colorBase;
        bkColor = bkOverride == 0 ? AppUtils.prefs.getInt("BK_Color", Color.BLACK) : bkOverride;
        int thinGridOverride = ECG_Main_Activity.colorBackground;
        thinGridColor = thinGridOverride == 0 ? AppUtils.prefs.getInt("Thin_Grid_Color", Color.rgb(27, 27, 27)) : thinGridOverride;
        int textOverride = ECG_Main_Activity.colorText;
        textColor = textOverride == 0 ? AppUtils.prefs.getInt("Text_Color", Color.WHITE) : textOverride;
        int itemOverride = ECG_Main_Activity.colorMedium;
        itemColor = itemOverride == 0 ? AppUtils.prefs.getInt("Item_Color", Color.rgb(180, 180, 180)) : itemOverride;
        int startOverride = ECG_Main_Activity.colorTint;
        startColor = startOverride == 0 ? AppUtils.prefs.getInt("Start_Color", Color.rgb(18, 18, 18)) : startOverride;
        int endOverride = ECG_Main_Activity.colorDivider;
        endColor = endOverride == 0 ? AppUtils.prefs.getInt("End_Color", Color.DKGRAY) : endOverride;

        analysisAuto = AppUtils.prefs.getBoolean("IsAnalysisAuto", true);
        resultClassify = AppUtils.prefs.getBoolean("IsResultClassify", true);
        heartSound = AppUtils.prefs.getBoolean("IsHeartSound", true);
        lossWarning = AppUtils.prefs.getBoolean("IsLossWarning", true);
        ServerConfig.ecgMode = AppUtils.prefs.getInt("EcgMode", 0);
        demoMode = AppUtils.prefs.getBoolean("IsDemoMode", false);

        // The empty default password applies only when no Password key has been stored.
        String defaultPassword = ECG_Main_Activity.emptyDefaultPassword ? "" : "123456";
        ServerConfig.password = AppUtils.prefs.getString("Password", defaultPassword);
        ServerConfig.passwordDatabaseEnable = AppUtils.prefs.getBoolean("Password_DatabaseEnable", false);

        // Same key choice as saveSettings. The defaults differ: 0 under the launchMode 1 key and 2
        // otherwise.
        paceMarker = ECG_Main_Activity.launchMode == 1
                ? AppUtils.prefs.getInt("OEM_PaceMarker", 0)
                : AppUtils.prefs.getInt("PaceMarker", 2);
    }

    /**
     * Mode 0 copies ServerConfig.displayMode into savedSpeed and ServerConfig.outputPrintFormat
     * into savedFirstLead. Mode 1 sets savedSpeed to 0 and savedFirstLead to 8. Any other mode
     * returns with sourceMode, savedSpeed and savedFirstLead unchanged.
     */
    public static void applyDisplayMode(int mode) {
        int printFormat;
        if (mode == 0) {
            sourceMode = 0;
            savedSpeed = ServerConfig.displayMode;
            printFormat = ServerConfig.outputPrintFormat;
        } else if (mode == 1) {
            sourceMode = 1;
            savedSpeed = 0;
            printFormat = 8;
        } else {
            return;
        }
        savedFirstLead = printFormat;
    }

    /**
     * Used by loadSettings as the default for the Speed key.
     */
    public static int defaultSpeed() {
        return 1;
    }

    /**
     * Used by loadSettings as the default for the Gain key.
     */
    public static int defaultGain() {
        return 1;
    }

    /**
     * Translates a gain index according to ServerConfig.gainSelect. With 0, indices 0 and 3 to 8
     * collapse to 1, 1 maps to 2 and 2 to 0. With 1, indices 0 to 8 are reordered one to one; for
     * example, 4 gives 8. Any other gainSelect, or an index outside 0 to 8, comes back unchanged.
     */
    public static int toPrintGain(int gainIndex) {
        if (ServerConfig.gainSelect == 0) {
            switch (gainIndex) {
                case 0: case 3: case 4: case 5: case 6: case 7: case 8:
                    return 1;
                case 1: return 2;
                case 2: return 0;
                default: return gainIndex;
            }
        } else if (ServerConfig.gainSelect == 1) {
            switch (gainIndex) {
                case 0: return 1;
                case 1: return 6;
                case 2: return 4;
                case 3: return 0;
                case 4: return 8;
                case 5: return 3;
                case 6: return 7;
                case 7: return 2;
                case 8: return 5;
                default: return gainIndex;
            }
        }

        return gainIndex;
    }

    /**
     * Translates a speed index according to ServerConfig.speedSelect. With 0, indices 0, 3, 4 and
     * 5 collapse to 1, 1 maps to 2 and 2 to 0. With 1, indices 0 to 5 are reordered one to one;
     * for example, 3 gives 5 and 4 gives 0. Anything else comes back unchanged.
     */
    public static int toPrintSpeed(int speedIndex) {
        if (ServerConfig.speedSelect == 0) {
            switch (speedIndex) {
                case 0: case 3: case 4: case 5:
                    return 1;
                case 1: return 2;
                case 2: return 0;
                default: return speedIndex;
            }
        } else if (ServerConfig.speedSelect == 1) {
            switch (speedIndex) {
                case 0: return 1;
                case 1: return 2;
                case 2: return 3;
                case 3: return 5;
                case 4: return 0;
                case 5: return 4;
                default: return speedIndex;
            }
        }

        return speedIndex;
    }

    /**
     * Index 1 gives 3, 2 gives 5 and 3 gives 10; 0 and every other index give 0.
     */
    public static int getTimeValue(int index) {
        int value = 0;

        switch (index) {
            case 1: value = 3;  break;
            case 2: value = 5;  break;
            case 3: value = 10; break;
        }

        return value;
    }

    /** Position of a lead inside its row of the lead table. */
    public static int toLeadIndex(int lead) {
        int position;

        // Each case list gathers the leads found at that position in some row of lookupLeadTable,
        // so lookupLeadTable(toLeadIndex(l), g) gives l back for any row g that contains l. Lead
        // 12 sits at position 0 in both rows 2 and 3.
        switch (lead) {
            case 0: case 3: case 9: case 13:
                position = 1; break;
            case 1: case 4: case 10: case 14:
                position = 2; break;
            case 2: case 12: case 19:
                position = 0; break;
            case 5: case 11: case 15:
                position = 3; break;
            case 6: case 16:
                position = 4; break;
            case 7: case 17:
                position = 5; break;
            case 8: case 18:
                position = 6; break;
            default:
                position = -1; break;
        }

        return position;
    }

    /**
     * Returns the lead at column position of row group in a fixed 4 by 7 table, where -1 cells are
     * empty; for example, (3, 2) gives 5 and (4, 0) gives -1. position must be 0 to 6 and group 0
     * to 3, or the access throws ArrayIndexOutOfBoundsException, including for a -1 from
     * toLeadIndex.
     */
    public static int lookupLeadTable(int position, int group) {
        return (new int[][]{
                {2, 0, 1, -1, -1, -1, -1},
                {19, 13, 14, 15, 16, 17, 18},
                {12, 3, 4, 5, 6, 7, 8},
                {12, 9, 10, 11, -1, -1, -1}})[group][position];
    }

    /**
     * This is the inverse of fromGainIndex over 0 to 8; anything else gives -1.
     */
    public static int toGainIndex(int index) {
        int position;

        switch (index) {
            case 0: position = 2; break;
            case 1: position = 3; break;
            case 2: position = 6; break;
            case 3: position = 1; break;
            case 4: position = 7; break;
            case 5: position = 0; break;
            case 6: position = 4; break;
            case 7: position = 5; break;
            case 8: position = 8; break;
            default: position = -1; break;
        }

        return position;
    }

    /**
     * Maps 0 to 8 onto 5, 3, 0, 1, 6, 7, 2, 4, 8 in that order; for example, fromGainIndex(4) is
     * 6, and toGainIndex(6) gives 4 back.
     */
    public static int fromGainIndex(int position) {
        int index;

        switch (position) {
            case 0: index = 5; break;
            case 1: index = 3; break;
            case 2: index = 0; break;
            case 3: index = 1; break;
            case 4: index = 6; break;
            case 5: index = 7; break;
            case 6: index = 2; break;
            case 7: index = 4; break;
            case 8: index = 8; break;
            default: index = -1; break;
        }

        return index;
    }

    /**
     * This is the inverse of fromLeadCode. Codes 6 and 14, and anything above 15, give -1. Leads 14
     * to 19 from lookupLeadTable have no code.
     */
    public static int toLeadCode(int leadCode) {
        // Starting at -1 means any code without a case, negatives included, returns -1.
        int lead = -1;

        switch (leadCode) {
            case 0:  lead = 0;  break;
            case 1:  lead = 6;  break;
            case 2:  lead = 3;  break;
            case 3:  lead = 4;  break;
            case 4:  lead = 1;  break;
            case 5:  lead = 2;  break;
            case 7:  lead = 5;  break;
            case 8:  lead = 7;  break;
            case 9:  lead = 13; break;
            case 10: lead = 10; break;
            case 11: lead = 11; break;
            case 12: lead = 8;  break;
            case 13: lead = 9;  break;
            case 15: lead = 12; break;
        }

        return lead;
    }

    /**
     * Maps leads 0 to 13 to codes; leads 14 and up, and negatives, give -1. For example, lead 8
     * gives 12, and toLeadCode(12) gives 8 back.
     */
    public static int fromLeadCode(int lead) {
        int leadCode;

        switch (lead) {
            case 0:  leadCode = 0;  break;
            case 1:  leadCode = 4;  break;
            case 2:  leadCode = 5;  break;
            case 3:  leadCode = 2;  break;
            case 4:  leadCode = 3;  break;
            case 5:  leadCode = 7;  break;
            case 6:  leadCode = 1;  break;
            case 7:  leadCode = 8;  break;
            case 8:  leadCode = 12; break;
            case 9:  leadCode = 13; break;
            case 10: leadCode = 10; break;
            case 11: leadCode = 11; break;
            case 12: leadCode = 15; break;
            case 13: leadCode = 9;  break;
            default: leadCode = -1; break;
        }

        return leadCode;
    }

    /**
     * This is the inverse of toPaceIndex over 0 to 5; anything else gives -1.
     */
    public static int toSpeedIndex(int index) {
        int position;

        switch (index) {
            case 0: position = 3; break;
            case 1: position = 4; break;
            case 2: position = 5; break;
            case 3: position = 0; break;
            case 4: position = 2; break;
            case 5: position = 1; break;
            default: position = -1; break;
        }

        return position;
    }

    /**
     * Reorders 0 to 5 one to one; for example, 1 gives 5, and toSpeedIndex(5) gives 1 back.
     */
    public static int toPaceIndex(int position) {
        int index;

        switch (position) {
            case 0: index = 3; break;
            case 1: index = 5; break;
            case 2: index = 4; break;
            case 3: index = 0; break;
            case 4: index = 1; break;
            case 5: index = 2; break;
            default: index = -1; break;
        }

        return index;
    }

    /**
     * Accepts only 0, 1 and 2, exactly like isBasicPreset.
     */
    public static boolean isValidPreset(int preset) {
        boolean valid = false;

        switch (preset) {
            case 0: case 1: case 2:
                valid = true; break;
        }

        return valid;
    }

    /**
     * Same result as isValidPreset for every int: true only for 0, 1 and 2.
     */
    public static boolean isBasicPreset(int preset) {
        return preset == 0 || preset == 1 || preset == 2;
    }
}
