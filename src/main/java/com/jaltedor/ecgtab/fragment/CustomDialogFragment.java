/*
 * Hosts one of several content pages in a side or centred dialog, chosen by an integer mode that
 * must be set before the dialog is shown, since onCreateView and onStart both read it. onStart
 * adds the page for the mode as a child fragment, sets the title and sizes the window. The OK
 * button either applies settings or builds a Bundle for DismissCallback, while the back button and
 * back key go through dismissWithResult. In worklist-filter mode, OK opens an alert whose left
 * button stores a date range in static fields and shows a progress dialog. That dialog's retry
 * action runs queryWorklist, which queries the DICOM worklist, rewrites ECG_WORKLIST_TAB and posts
 * a success or failure message to a main-looper handler that logs it.
 */
package com.jaltedor.ecgtab.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.jaltedor.dcmhl7.DcmHl7Client;
import com.jaltedor.dcmhl7.DicomPatientInfo;
import com.jaltedor.dcmhl7.DicomQueryFilter;
import com.jaltedor.dcmhl7.DicomQueryResult;
import com.jaltedor.ecgtab.AppSettings;
import com.jaltedor.ecgtab.AppUtils;
import com.jaltedor.ecgtab.DialogUtil;
import com.jaltedor.ecgtab.ECG_Main_Activity;
import com.jaltedor.ecgtab.NameFormatter;
import com.jaltedor.ecgtab.R;
import com.jaltedor.ecgtab.ResultDatabase;
import com.jaltedor.ecgtab.SettingsFlags;

import util.AppLogger;

import java.util.Calendar;

public class CustomDialogFragment extends DialogFragment
implements View.OnClickListener, DialogInterface.OnKeyListener{

    /**
     * These texts are static, so every instance shares them; assign them before showing the
     * dialog, because onCreateView, onStart and the handler read them directly.
     */
    public static String filterButtonText;
    public static String worklistButtonText;
    public static String defaultOkText ;
    public static String filterTitle;
    public static String exportTitle;
    public static String worklistFilterTitle;
    public static String templateTitle;
    public static String alertTitle;
    public static String alertMessage;
    public static String queryProgressText;
    /**
     * The success format receives the patient count and the failure format receives the error
     * code, both through resultCount; a null format makes String.format throw when the handler
     * runs.
     */
    public static String querySuccessFormat;
    public static String queryFailureFormat;
    public static String exportOrPrintTitle;
    public static String printTitle;

    /**
     * The worklist date range is static, so it lasts from one dialog instance to the next; months
     * are 1-based here, and queryWorklist reads all six values.
     */
    private static int startYear,startMonth,startDay,endYear,endMonth,endDay;

    /**
     * Only the page that matches mode is created in onStart; the rest stay null, so any code that
     * reads one of them must run only in its own mode.
     */
    private CurrentFilterContentFragment currentFilterContent = null;
    private FileExportContentFragment fileExportContent = null;
    private WorklistContentFragment worklistContent = null;
    private WorklistFilterContentFragment worklistFilterContent = null;
    private ResultTemplateContentFragment resultTemplateContent = null;
    private ExportOrPrintContentFragment exportOrPrintContent = null;
    private PrintContentFragment printContent = null;
    private CurrentPaceSensContentFragment paceSensContent = null;

    /**
     * isOK reports whether the user confirmed, and result is null unless the mode carries data
     * back (modes 1, 2, 3, 5, 6 and 7 on OK).
     */
    public interface DismissCallback {
        void onResult(boolean isOK, Bundle result);
    }
    private DismissCallback callback = null;
    /**
     * Mode numbers follow the onStart switch: 0 current filter, 1 export and print, 2 export, 3
     * worklist, 4 worklist filter, 5 result template, 6 export or print, 7 print, 8 pacemaker
     * sensitivity.
     */
    private int mode = 0;
    /**
     * For export and print pages, false limits the data format to 0 or 1 and uses image mode 13 in
     * place of AppSettings.printMode.
     */
    private boolean useDefaults = true;


    private TextView titleView;
    private Button okButton;

    /**
     * The progress dialog is given this action; it reaches queryWorklist only through the
     * progressState check in retryWorklistQuery.
     */
    private final Runnable retryAction = () -> retryWorklistQuery();
    public boolean flag=false;
    /**
     * queryWorklist writes this before it sends its message, so the handler formats the matching
     * number: the patient count after success or the error code after failure.
     */
    private int resultCount = 0;
    /**
     * Bound to the main looper, so handleMessage runs on the UI thread whatever thread sends the
     * message; what is 0 for success and 1 for failure, and any other code is ignored.
     */
    public Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // 成功逻辑
                    AppLogger.log(String.format(querySuccessFormat, resultCount));
                    break;
                case 1:
                    AppLogger.log(String.format(queryFailureFormat, resultCount));
                    // 失败逻辑
                    break;
            }
        }
    };
    /**
     * The query runs only while DialogUtil.progressState is 0; in any other state the retry does
     * nothing.
     */
    private void retryWorklistQuery() {
        if (DialogUtil.progressState == 0)
            queryWorklist();
    }
    /**
     * Index 0 sets start and end to today, and indices 1 and 2 run from the past day to today.
     * Index 3 takes both ends from the
     * pickers, and any other index keeps the previous static range. The query itself is not run
     * here; retryAction is handed to the progress dialog.
     */
    private void loadDateRange(View view) {
        // DatePicker.getMonth is 0-based, so the user-defined case adds 1: a January pick gives
        // month 0, which is stored as 1.
        switch (worklistFilterContent.dateRangeSelector.getSelectedIndex()){
            case 0:
                startYear = endYear = AppUtils.getCurrentYear();
                startMonth = endMonth = AppUtils.getCurrentMonth();
                startDay = endDay = AppUtils.getCurrentDay();
                break;
            case 1:
                startYear = AppUtils.getThreeDaysAgoYear();
                startMonth = AppUtils.getThreeDaysAgoMonth();
                startDay = AppUtils.getThreeDaysAgoDay();
                endYear = AppUtils.getCurrentYear();
                endMonth = AppUtils.getCurrentMonth();
                endDay = AppUtils.getCurrentDay();
                break;
            case 2:
                startYear = AppUtils.getWeekAgoYear();
                startMonth = AppUtils.getWeekAgoMonth();
                startDay = AppUtils.getWeekAgoDay();
                endYear = AppUtils.getCurrentYear();
                endMonth = AppUtils.getCurrentMonth();
                endDay = AppUtils.getCurrentDay();
                break;
            case 3: // user defined
                startYear = worklistFilterContent.fromDatePicker.getYear();
                startMonth = worklistFilterContent.fromDatePicker.getMonth() + 1;
                startDay = worklistFilterContent.fromDatePicker.getDayOfMonth();
                endYear = worklistFilterContent.toDatePicker.getYear();
                endMonth = worklistFilterContent.toDatePicker.getMonth() + 1;
                endDay = worklistFilterContent.toDatePicker.getDayOfMonth();
                break;
        }
        // The alert is closed before the progress dialog opens, so only one of them is on screen
        // while the query waits to run.
        AppUtils.dismissAlert();
        showProgress(queryProgressText);
    }
    /**
     * Only closes the alert: the worklist-filter dialog stays open and the stored date range is
     * unchanged.
     */
    private static void onAlertRightClick(View v){
        AppUtils.dismissAlert();
    }
    /**
     * When the progress dialog closes while progressState is 0, the whole dialog closes as
     * cancelled; in other states it stays open.
     */
    private void onQueryDismissed(DialogInterface dialog) {
        if (DialogUtil.progressState == 0)
            dismissWithResult(false);
    }

    /**
     * The handler, the retry action and the dismiss listener are all passed to the progress
     * dialog, which ties its result logging and cancel path to this fragment.
     */
    private void showProgress(String msg) {
        DialogUtil.showProgressDialog(
                getActivity(),
                messageHandler,
                retryAction,
                msg,
                0,
                -1,
                0,
                this::onQueryDismissed
        );
    }

    /**
     * Builds a filter from the stored date range and configured modality, runs the network query,
     * and on success replaces the local worklist table with the returned patients.
     */
    private void queryWorklist(){
        DicomQueryFilter queryFilter;
        queryFilter = new DicomQueryFilter();
        // Patient ID matching is off, so the query filters by modality and exam date range only.
        queryFilter.isEnableId = false;

        queryFilter.isEnableModality = true;
        queryFilter.modality = AppSettings.config.worklistModality;

        queryFilter.isEnableExamDateStart = true;
        queryFilter.examDateStart_Year = startYear;
        queryFilter.examDateStart_Month = startMonth;
        queryFilter.examDateStart_Day = startDay;

        queryFilter.isEnableExamDateEnd = true;
        queryFilter.examDateEnd_Year = endYear;
        queryFilter.examDateEnd_Month = endMonth;
        queryFilter.examDateEnd_Day = endDay;

        // The port is stored as a string in config and parsed here; the query results are also
        // written to an XML file in the app data directory.
        DicomQueryResult queryResult = DcmHl7Client.WorklistQuery(
                AppSettings.config.worklistHost,
                AppUtils.parseInt(AppSettings.config.worklistPort),
                AppSettings.config.localAeTitle,
                AppSettings.config.remoteAeTitle,
                1000,
                queryFilter,
                AppUtils.PathConfig.dataDir + "WorklistQueryResult.xml" // Output file
        );

        if (queryResult.errCode == DicomQueryResult.ErrCode_None) {

            // The table is cleared only when at least one patient came back, so a successful query
            // that finds no patients keeps the earlier rows.
            if (queryResult.patientCnt > 0) {
                /* Clear old record before inserting */
                ResultDatabase dbConnection = new ResultDatabase(getActivity());
                dbConnection.clearTable("ECG_WORKLIST_TAB");
                dbConnection.close();
            }

            ResultDatabase dbConnection = new ResultDatabase(getActivity());

            // patientCnt bounds the loop, and null entries in patientInfo are skipped without
            // inserting a row.
            for (int i = 0; i < queryResult.patientCnt; ++i) {
                if (queryResult.patientInfo[i] != null) {
                    ContentValues values = new ContentValues();
                    // Null strings are stored as "" so each text column holds a value.
                    values.put("ID", queryResult.patientInfo[i].id == null ? "" : queryResult.patientInfo[i].id);
                    values.put(
                            "Name",
                            NameFormatter.formatName(
                                    queryResult.patientInfo[i].familyName,
                                    queryResult.patientInfo[i].givenName,
                                    queryResult.patientInfo[i].middleName
                            )
                    );
                    // "M" is tested first with contains, so a value that holds both letters maps
                    // to male; null or neither letter gives gender text 2.
                    if (queryResult.patientInfo[i].sex == null) {
                        values.put("Gender", AppUtils.getGenderText(2));
                    } else {
                        if (queryResult.patientInfo[i].sex.contains("M")) {
                            values.put("Gender", AppUtils.getGenderText(0)); // Male
                        } else if (queryResult.patientInfo[i].sex.contains("F")) {
                            values.put("Gender", AppUtils.getGenderText(1)); // Female
                        } else {
                            values.put("Gender", AppUtils.getGenderText(2));
                        }
                    }

                    // patOriginAge stays 0 unless the age unit is years; other units store Age as
                    // -1, which the date-of-birth step below may then overwrite.
                    int patOriginAge = 0;
                    if (queryResult.patientInfo[i].ageUnit == DicomPatientInfo.AgeUnit_Year) {
                        values.put("Age", queryResult.patientInfo[i].ageValue);
                        patOriginAge = queryResult.patientInfo[i].ageValue; 
                    }
                    else{
                        values.put("Age", -1);
                    }

                    // For example, 1985, 3 and 7 give "1985-03-07"; missing parts give zeros, such
                    // as "0000-00-00".
                    values.put("DOB", String.format("%04d-%02d-%02d",
                            queryResult.patientInfo[i].birthDate_Year,
                            queryResult.patientInfo[i].birthDate_Month,
                            queryResult.patientInfo[i].birthDate_Day
                    ));
                    values.put("DOB_Year", queryResult.patientInfo[i].birthDate_Year);
                    values.put("DOB_Month", queryResult.patientInfo[i].birthDate_Month);
                    values.put("DOB_Day", queryResult.patientInfo[i].birthDate_Day);
                    DicomPatientInfo thisPatInfo = queryResult.patientInfo[i];
                    int thisDobYear = thisPatInfo.birthDate_Year;
                    int thisDobMonth = thisPatInfo.birthDate_Month;
                    int thisDobDay = thisPatInfo.birthDate_Day;
                    // No age in years given: derive it from a valid date of birth
                    if (
                            (patOriginAge == 0)
                            && (thisDobYear != 0)
                            && (thisDobMonth != 0)
                            && (thisDobDay != 0)
                            && ((thisDobYear != 1900) || (thisDobMonth != 01) || (thisDobDay != 01))
                    ) {
                        // Calendar months are 0-based, hence the +1. This runs when the year age
                        // is missing or 0, all date-of-birth parts are non-zero and the date is
                        // not 1900-01-01, and it overwrites the Age put above.
                        int tNowYear = Calendar.getInstance().get(Calendar.YEAR);
                        int tNowMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
                        int tNowDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                        // calcAge takes today's date first and the date of birth second.
                        int newAgeForm0Dob = ECG_Main_Activity.calcAge(
                                tNowYear, tNowMonth, tNowDay,
                                thisDobYear, thisDobMonth, thisDobDay
                        );

                        values.put("Age", newAgeForm0Dob);
                    }

                    values.put("Modality", queryResult.patientInfo[i].modality == null ? "" : queryResult.patientInfo[i].modality);
                    // For example, 2024, 5, 9 and 14:03:07 give "2024-05-09 14:03:07".
                    values.put("ExamDateTime", String.format(
                            "%04d-%02d-%02d %02d:%02d:%02d",
                            queryResult.patientInfo[i].examDate_Year,
                            queryResult.patientInfo[i].examDate_Month,
                            queryResult.patientInfo[i].examDate_Day,
                            queryResult.patientInfo[i].examTime_Hour,
                            queryResult.patientInfo[i].examTime_Minute,
                            queryResult.patientInfo[i].examTime_Second
                    ));
                    values.put("ExamDate_Year", queryResult.patientInfo[i].examDate_Year);
                    values.put("ExamDate_Month", queryResult.patientInfo[i].examDate_Month);
                    values.put("ExamDate_Day", queryResult.patientInfo[i].examDate_Day);
                    values.put("ExamTime_Hour", queryResult.patientInfo[i].examTime_Hour);
                    values.put("ExamTime_Minute", queryResult.patientInfo[i].examTime_Minute);
                    values.put("ExamTime_Second", queryResult.patientInfo[i].examTime_Second);
                    values.put("AccessionNumber", queryResult.patientInfo[i].accessionNumber == null ? "" : queryResult.patientInfo[i].accessionNumber);
                    values.put("StudyInstanceUID", queryResult.patientInfo[i].studyInstanceUID == null ? "" : queryResult.patientInfo[i].studyInstanceUID);
                    values.put("InstitutionName", queryResult.patientInfo[i].institutionName == null ? "" : queryResult.patientInfo[i].institutionName);
                    values.put(
                            "ReferringPhysician",
                            NameFormatter.formatName(
                                    queryResult.patientInfo[i].ref_familyName,
                                    queryResult.patientInfo[i].ref_givenName,
                                    queryResult.patientInfo[i].ref_middleName
                            )
                    );
                    values.put("StationName", queryResult.patientInfo[i].stationName == null ? "" : queryResult.patientInfo[i].stationName);
                    values.put("DepartmentName", queryResult.patientInfo[i].departmentName == null ? "" : queryResult.patientInfo[i].departmentName);
                    values.put("DeviceSerialNumber", queryResult.patientInfo[i].deviceSerialNumber == null ? "" : queryResult.patientInfo[i].deviceSerialNumber);
                    values.put("StudyID", queryResult.patientInfo[i].studyID == null ? "" : queryResult.patientInfo[i].studyID);
                    // Height is parsed as a float, scaled by 100 and truncated: "1.755" gives
                    // 175.5, stored as 175; weight is parsed as an int, and null gives 0 for
                    // either.
                    values.put("PatHeight", queryResult.patientInfo[i].height == null ? 0 : (int) (AppUtils.parseFloat(queryResult.patientInfo[i].height) * 100F)); // Unit: cm
                    values.put("PatWeight", queryResult.patientInfo[i].weight == null ? 0 : AppUtils.parseInt(queryResult.patientInfo[i].weight));

                    /* Insert patient information to local SQLite */
                    dbConnection.insert("ECG_WORKLIST_TAB", values);

                }
            }

            dbConnection.close();
            // The count is set before the message is sent so the handler formats the right number.
            this.resultCount = queryResult.patientCnt;
            this.messageHandler.sendEmptyMessage(0);
        } else {
            // On failure, resultCount holds the error code, not a patient count, and the table is
            // left as it was.
            this.resultCount = queryResult.errCode;

            this.messageHandler.sendEmptyMessage(1);
        }
    }
    /**
     * Only modes 1 and 2 create fileExportContent, so call this only in those modes.
     */
    public int getExportFormat() {
        return fileExportContent.datFormatIndex;
    }
    /**
     * When the child fragment manager has any back-stack entry, one entry is popped and the dialog
     * stays open; only with an empty stack is the dialog dismissed and the callback run.
     */
    protected void dismissWithResult(boolean isOK) {
        if (getChildFragmentManager().getBackStackEntryCount() > 0)
            getChildFragmentManager().popBackStack();
        else {
            dismiss();
            if (callback != null) {
                // Modes 0, 1, 2, 4, 7 and 8 report isOK with no Bundle; modes 3, 5 and 6 send a
                // Bundle only on OK; any other mode skips the callback.
                switch (mode) {
                    case 0: // current filter
                    case 1: // file export & print
                    case 2: // file export
                    case 7: // print
                    case 4: // worklist filter
                    case 8:
                        callback.onResult(isOK, null);
                        break;
                    case 3: // worklist
                        if (isOK) {
                            // The receiver reads these keys, so a key renamed here must also
                            // change in the callback. PatientHeight and PatientWeight are each put
                            // twice with the same value, which leaves one entry for each.
                            Bundle b = new Bundle();
                            b.putString("PatientId", worklistContent.patientId);
                            b.putString("PatientName", worklistContent.patientName);
                            b.putString("PatientGender", worklistContent.gender);
                            b.putInt("PatientAge", worklistContent.age);
                            b.putInt("PatientDobYear", worklistContent.dobYear);
                            b.putInt("PatientDobMonth", worklistContent.dobMonth);
                            b.putInt("PatientDobDay", worklistContent.dobDay);
                            b.putString("PatientDeptName", worklistContent.departmentName);
                            b.putString("CheckDoctor", worklistContent.referringPhysician);
                            b.putInt("PatientHeight", worklistContent.patHeight);
                            b.putInt("PatientWeight", worklistContent.patWeight);
                            b.putString("AccessionNumber", worklistContent.accessionNumber);
                            b.putString("StudyInstanceUID", worklistContent.studyInstanceUid);
                            b.putString("InstitutionName", worklistContent.institutionName);
                            b.putString("StationName", worklistContent.stationName);
                            b.putString("DeviceSerialNumber", worklistContent.deviceSerialNumber);
                            b.putString("StudyID", worklistContent.studyId);
                            b.putInt("PatientHeight", worklistContent.patHeight);
                            b.putInt("PatientWeight", worklistContent.patWeight);
                            callback.onResult(true, b);
                        } else {
                            callback.onResult(false, null);
                        }
                        break;
                    case 5: // result template
                        if (isOK) {
                            Bundle b = new Bundle();
                            // Carries the template text that is selected in the result-template
                            // page.
                            b.putString("Result", resultTemplateContent.getSelectedResult());
                            callback.onResult(true, b);
                        } else {
                            callback.onResult(false, null);
                        }
                        break;
                    case 6: // export or print
                        if (isOK) {
                            Bundle b = new Bundle();
                            // Carries the action index picked on the export-or-print page.
                            b.putInt("Index", exportOrPrintContent.getAction());
                            callback.onResult(true, b);
                        } else {
                            callback.onResult(false, null);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Must be called before the dialog is shown; changing it after onStart does not replace the
     * page that was already added.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }
    /**
     * Read only when onStart builds the export or print page, so set it before showing.
     */
    public void setUseDefaults(boolean v) {
        this.useDefaults = v;
    }
    /**
     * Restores the shared default label, for example after clearOkButtonText has emptied it in
     * result-template mode.
     */
    protected void setOkButtonText() {
        okButton.setText(defaultOkText);
    }
    protected void setOkEnabled(boolean enabled) {
        okButton.setEnabled(enabled);
    }

    /**
     * OK paths call dismiss directly instead of dismissWithResult, so they skip the child
     * back-stack pop; modes 4 and 5 keep the dialog open, and mode 6 does nothing on OK.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.button_ok) {
            switch (mode) {
                case 0: // current filter
                    // Each page index is turned back into a filter value, and the second argument
                    // (0 to 3) tells filterFromIndex which filter the index belongs to.
                    AppSettings.acFilter = AppSettings.filterFromIndex(currentFilterContent.acIndex, 0);
                    AppSettings.baselineFilter = AppSettings.filterFromIndex(currentFilterContent.blIndex, 1);
                    AppSettings.emgFilter = AppSettings.filterFromIndex(currentFilterContent.emgIndex, 2);
                    AppSettings.lowPassFilter = AppSettings.filterFromIndex(currentFilterContent.lpIndex, 3);
                    dismiss();
                    if (callback != null)
                        callback.onResult(true, null);
                    break;
                case 1: // file export & print
                    dismiss();
                    if (callback != null) {
                        Bundle b = new Bundle();
                        b.putInt("DatFormat", fileExportContent.datFormatIndex);
                        b.putInt("ImgFormat", fileExportContent.imgFormatIndex);
                        b.putInt("PrintMode", fileExportContent.imgModeIndex);
                        b.putBoolean("IsNeedPreview", fileExportContent.previewChecked);
                        callback.onResult(true, b);
                    }
                    break;
                case 2: // file export
                    dismiss();
                    if (callback != null) {
                        Bundle b = new Bundle();
                        b.putInt("DatFormat", fileExportContent.datFormatIndex);
                        callback.onResult(true, b);
                    }
                    break;
                case 3: // worklist
                    dismiss();
                    ((ECG_Main_Activity) getActivity()).onWorklistSelected();
                    break;
                case 4: // worklist filter
                    // Opens a confirmation alert; the query starts only if its left button is
                    // pressed.
                    showAlertDialog();
                    break;
                case 5: // result template
                    // Result-template OK deletes the checked items and leaves the dialog open.
                    resultTemplateContent.deleteCheckedItems();
                    break;
                case 7: // print
                    dismiss();
                    if (callback != null) {
                        Bundle b = new Bundle();
                        b.putInt("ImgFormat", printContent.imgFormatIndex);
                        b.putInt("PrintMode", printContent.imgModeIndex);
                        callback.onResult(true, b);
                    }
                    break;
                case 8:
                    // The chosen pacemaker index is written to the shared SettingsFlags before the
                    // dialog closes.
                    SettingsFlags.paceSensitivity = paceSensContent.paceIndex;
                    dismiss();
                    if (callback != null)
                        callback.onResult(true, null);
                    break;
                default:
                    break;
            }
        } else if (id == R.id.button_back) {
            // Goes through dismissWithResult, so back first pops a child page and cancels only
            // when none is left.
            dismissWithResult(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window is styled here, before the dialog content is set, because
        // requestWindowFeature only takes effect before that point.
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        if (window != null) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A colour of 0 is fully transparent, so only the inflated layout shows.
            window.setBackgroundDrawable(new ColorDrawable(0));
            dialog.setCanceledOnTouchOutside(false);
            if (mode == 5)
                window.setWindowAnimations(R.style.animate_dialog_up_in_out);
            else
                window.setWindowAnimations(R.style.animate_dialog_left_in_out);
            WindowManager.LayoutParams params = window.getAttributes();
            if (mode == 5)
                window.setGravity(Gravity.CENTER);
            else
                window.setGravity(Gravity.START);
            // Offsets the window 20 dp horizontally from where its gravity places it: the left
            // edge for most modes, the centre for mode 5.
            params.x = AppUtils.dpToPx(getActivity(), 20);
            window.setAttributes(params);
        }

        View view = inflater.inflate(R.layout.dialog_fragment_custom, container, false);
        titleView = view.findViewById(R.id.tv_title);

        okButton = view.findViewById(R.id.button_ok);

        // The worklist and worklist-filter modes use their own OK labels, and result-template mode
        // clears it; other modes keep the layout's label.
        if(mode == 3){
            okButton.setText(worklistButtonText);
        }
        if(mode == 4){
            okButton.setText(filterButtonText);
        }
        if(mode == 5){
            clearOkButtonText();
        }

        view.findViewById(R.id.button_ok).setOnClickListener(this);
        view.findViewById(R.id.button_back).setOnClickListener(this);

        // Lets onKey route the hardware back key through dismissWithResult.
        dialog.setOnKeyListener(this);

        return view;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Acting on the up event and returning true keeps the dialog's own back handling from also
        // cancelling it; all other keys go on to default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
            dismissWithResult(false);
            return true;
        }
        return false;
    }



    /**
     * Set once onStart has added the child content, so later starts keep the existing page.
     */
    private boolean contentAdded = false;

    /**
     * In full-screen mode, preShow runs before super.onStart shows the window, and setFullScreen
     * and postShow run after it is shown.
     */
    @Override
    public void onStart() {
        Dialog dialog = getDialog();

        if (ECG_Main_Activity.fullScreenMode) {
            Window window = dialog.getWindow();
            DialogUtil.preShow(window);
            super.onStart();
            DialogUtil.setFullScreen(window, true);
            DialogUtil.postShow(window);
        } else {
            super.onStart();
        }

        FragmentTransaction fragmentTransaction;
        int dialog_width = 0;
        // dialog_width is in dp and is converted to pixels for setLayout at the end; an unknown
        // mode leaves it at 0.
        switch (mode) {

            case 0: // current filter
                dialog_width = 300;
                titleView.setText(filterTitle);
                // The title is set on every start, but the page is added only once, so a dialog
                // that starts again keeps its current page and state.
                if (contentAdded)
                    break;
                fragmentTransaction = getChildFragmentManager().beginTransaction();
                currentFilterContent = new CurrentFilterContentFragment();
                currentFilterContent.acIndex = AppSettings.filterToIndex(AppSettings.acFilter);
                currentFilterContent.blIndex = AppSettings.filterToIndex(AppSettings.baselineFilter);
                currentFilterContent.emgIndex = AppSettings.filterToIndex(AppSettings.emgFilter);
                currentFilterContent.lpIndex = AppSettings.filterToIndex(AppSettings.lowPassFilter);
                fragmentTransaction.add(R.id.ly_dialog_content, currentFilterContent);
                fragmentTransaction.commit();
                break;
            case 1: // file export & print
            case 2: // file export
                dialog_width = 450;
                titleView.setText(exportTitle);
                if (contentAdded)
                    break;
                fragmentTransaction = getChildFragmentManager().beginTransaction();
                fileExportContent = new FileExportContentFragment();
                fileExportContent.setLeadSystem(AppSettings.leadSystem);
                fileExportContent.setImgOptionsEnabled(mode == 1);
                fileExportContent.setStandardLead(useDefaults);
                if (useDefaults)
                    fileExportContent.datFormatIndex = AppSettings.config.exportDatFormat;
                else
                    fileExportContent.datFormatIndex = (AppSettings.config.exportDatFormat == 0)?0:1;
                fileExportContent.imgFormatIndex = AppSettings.config.exportImgFormat;
                if (useDefaults)
                    fileExportContent.imgModeIndex = AppSettings.printMode;
                else
                    fileExportContent.imgModeIndex = 13;
                fileExportContent.previewChecked = AppSettings.config.exportPreview;
                fragmentTransaction.add(R.id.ly_dialog_content, fileExportContent);
                fragmentTransaction.commit();
                break;
            case 3: // worklist
                dialog_width = 500;
                // The worklist title is a literal, unlike the other modes, which use the static
                // texts or a string resource.
                titleView.setText("Worklist");
                if (contentAdded)
                    break;
                fragmentTransaction = getChildFragmentManager().beginTransaction();
                worklistContent = new WorklistContentFragment();
                // The worklist page is handed this dialog so it can reach it.
                worklistContent.setDialogFragment(this);
                fragmentTransaction.add(R.id.ly_dialog_content, worklistContent);
                fragmentTransaction.commit();
                break;
            case 4: // worklist filter
                dialog_width = 400;
                titleView.setText(worklistFilterTitle);
                if (contentAdded)
                    break;
                fragmentTransaction = getChildFragmentManager().beginTransaction();
                worklistFilterContent = new WorklistFilterContentFragment();
                fragmentTransaction.add(R.id.ly_dialog_content, worklistFilterContent);
                fragmentTransaction.commit();
                break;
            case 5: // result template
                dialog_width = 600;
                titleView.setText(templateTitle);
                if (contentAdded)
                    break;
                fragmentTransaction = getChildFragmentManager().beginTransaction();
                resultTemplateContent = new ResultTemplateContentFragment();
                // The template page is handed this dialog so it can reach it.
                resultTemplateContent.setDialog(this);
                fragmentTransaction.add(R.id.ly_dialog_content, resultTemplateContent);
                fragmentTransaction.commit();
                break;
            case 6: // export or print
                dialog_width = 350;
                titleView.setText(exportOrPrintTitle);
                if (contentAdded)
                    break;
                fragmentTransaction = getChildFragmentManager().beginTransaction();
                exportOrPrintContent = new ExportOrPrintContentFragment();
                exportOrPrintContent.setDialog(this);
                fragmentTransaction.add(R.id.ly_dialog_content, exportOrPrintContent);
                fragmentTransaction.commit();
                break;
            case 7: // print
                dialog_width = 450;
                titleView.setText(printTitle);
                if (contentAdded)
                    break;
                fragmentTransaction = getChildFragmentManager().beginTransaction();
                printContent = new PrintContentFragment();
                printContent.setLeadSystem(AppSettings.leadSystem);
                printContent.setStandardLead(useDefaults);
                printContent.imgFormatIndex = AppSettings.config.exportImgFormat;
                if (useDefaults)
                    printContent.imgModeIndex = AppSettings.printMode;
                else
                    printContent.imgModeIndex = 13;
                fragmentTransaction.add(R.id.ly_dialog_content, printContent);
                fragmentTransaction.commit();
                break;
            case 8:
                dialog_width = 450;
                titleView.setText(getString(R.string.st_others_pacemaker_sensitivity));
                if (contentAdded)
                    break;
                paceSensContent = new CurrentPaceSensContentFragment();
                paceSensContent.paceIndex = SettingsFlags.paceSensitivity;
                fragmentTransaction = getChildFragmentManager().beginTransaction();
                fragmentTransaction.add(R.id.ly_dialog_content, paceSensContent);
                fragmentTransaction.commit();
                break;
        }

        // Set after the switch for any mode, so later starts skip adding a page even when no case
        // matched.
        contentAdded = true;

        if(dialog != null)
        {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

            Window window = dialog.getWindow();
            if(window != null)
            {
                // Height is 95% of the screen: on an 800-pixel-high display, 800 × 0.95 gives 760
                // px; width comes from the mode, for example 300 dp in mode 0.
                window.setLayout(AppUtils.dpToPx(getActivity(), dialog_width), (int) (dm.heightPixels * 0.95));
            }
        }
    }

    /**
     * Used for result-template mode, where the OK button shows no text.
     */
    protected void clearOkButtonText() {
        okButton.setText("");
    }

    /**
     * Set before showing; with no callback, the dismiss and OK paths just close without reporting.
     */
    public void setCallback(DismissCallback callback) {
        this.callback = callback;
    }

    /**
     * The alert is shown over this dialog, which stays open; the left button loads the date range
     * and starts the progress flow, and the right button only closes the alert.
     */
    public void showAlertDialog() {
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View dialogView = inflater.inflate(R.layout.dialog_alert,(ViewGroup) getActivity().findViewById(R.id.alerdlg));

        dialogView.findViewById(R.id.left_button).setOnClickListener(
                v -> loadDateRange(v)
        );
        dialogView.findViewById(R.id.right_button).setOnClickListener(
                v -> onAlertRightClick(v)
        );

        // The alert title and message come from the shared static texts.
        AppUtils.showAlert(this.getActivity(),dialogView,alertTitle,alertMessage);
    }
}
