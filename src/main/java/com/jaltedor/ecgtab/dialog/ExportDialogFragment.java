/*
 * Builds a left- or center-anchored dialog window whose OK and back buttons drive whichever single
 * child fragment onStart adds for the current mode. onCreateView styles the window and labels the
 * OK button, onStart adds the child once and sizes the window, onClick turns the child's
 * selections into SettingsManager values or a result Bundle, and finish handles back by popping a
 * child page before closing. queryWorklist fills ECG_WORKLIST_TAB from a DcmHl7Client worklist
 * query over the static filter dates and reports through messageHandler. Titles, button texts and
 * filter dates live in static fields shared by all instances.
 */
package com.jaltedor.ecgtab.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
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
import com.jaltedor.ecgtab.AppUtils;
import com.jaltedor.ecgtab.ECG_Main_Activity;
import com.jaltedor.ecgtab.EcgDatabaseHelper;
import com.jaltedor.ecgtab.ProgressDialogs;
import com.jaltedor.ecgtab.R;
import com.jaltedor.ecgtab.SettingsManager;

import common.util.log.Logger;

import java.util.Calendar;

/**
 * Dialog that hosts one child fragment, chosen by mode, and reports the outcome through
 * ResultListener. Modes are 0 filter settings, 1 file export, 2 DICOM export, 3 worklist, 4
 * report, 5 result template, 6 index and 7 print format. Call setDialogType before the dialog is shown,
 * because onCreateView and onStart both read it.
 */
public class ExportDialogFragment extends DialogFragment implements View.OnClickListener, DialogInterface.OnKeyListener {

    /**
     * Static, so one value serves every instance; onStart copies a title field into titleView on
     * each run, and none of these fields is assigned in this class.
     */
    public static String titleSettings;
    public static String titleExport;
    public static String titleReport;
    public static String titleResult;
    public static String titleIndex;
    public static String titleFormat;
    public static String titleImgFormat;
    public static String titlePatient;
    public static String titleDisplay;
    /**
     * onCreateView uses worklistButtonText for mode 3 and reportButtonText for mode 4;
     * defaultButtonText is used only by showOkLabel.
     */
    public static String worklistButtonText;
    public static String reportButtonText;
    public static String defaultButtonText;

    /**
     * Only the child matching mode is created, in onStart, and the rest stay null, so onClick,
     * finish and getDatFormat may only touch the one for the current mode; datFormatFragment
     * serves both modes 1 and 2.
     */
    private FilterFragment mainSelection = null;
    private FileExportFragment datFormatFragment = null;
    private WorklistContentFragment worklistFragment = null;
    WorklistFilterFragment reportFragment = null;
    private ResultTemplateFragment resultFragment = null;
    private ExportOrPrintFragment indexFragment = null;
    private PrintFragment imgFormatFragment = null;
    /**
     * Both are set in onCreateView, so setOkEnabled, showOkLabel and clearOkLabel work only after
     * the view exists.
     */
    private TextView titleView;
    private Button okButton;

    /**
     * Title and message for the alert built in showAlertDialog.
     */
    public static String alertTitle;
    public static String alertMessage;

    /**
     * May stay null; every path that reports a result checks it first.
     */
    private ResultListener resultListener = null;
    /**
     * Stays 0, the filter settings page, when setDialogType is not called.
     */
    private int mode = 0;
    /**
     * Set once onStart has added the child content, so later starts keep the existing page.
     */
    private boolean contentAdded = false;
    /**
     * Set through setTwelveLead; onStart passes it to the child's setIs12Lead and, when it is
     * false, narrows the stored format and mode indices to 0 or 1.
     */
    private boolean fromSettings = true;
    /**
     * startTask stores its reloadType here.
     */
    int selectedIndex = 0;
    /**
     * Holds the patient count after a successful query or the error code after a failed one; the
     * message sent, 0 or 1, tells which.
     */
    int resultCount = 0;

    /**
     * Queries with the ID filter off and the exam-date range taken from the static filter fields,
     * then mirrors the result into ECG_WORKLIST_TAB and signals messageHandler; the method does
     * not continue until WorklistQuery returns its result.
     */
    final void queryWorklist() {
        DicomQueryFilter queryFilter = new DicomQueryFilter();
        queryFilter.isEnableId = false;
        queryFilter.isEnableExamDateStart = true;
        queryFilter.examDateStart_Year = filterStartYear;
        queryFilter.examDateStart_Month = filterStartMonth;
        queryFilter.examDateStart_Day = filterStartDay;
        queryFilter.isEnableExamDateEnd = true;
        queryFilter.examDateEnd_Year = filterEndYear;
        queryFilter.examDateEnd_Month = filterEndMonth;
        queryFilter.examDateEnd_Day = filterEndDay;
        // worklistPort must parse as a decimal int, or parseInt throws NumberFormatException
        // before any query is made.
        DicomQueryResult queryResult = DcmHl7Client.WorklistQuery(SettingsManager.ServerConfig.worklistAddress,
                Integer.parseInt(SettingsManager.ServerConfig.worklistPort),
                SettingsManager.ServerConfig.worklistLocalAe,
                SettingsManager.ServerConfig.worklistRemoteAe,
                SettingsManager.ServerConfig.worklistMaxItems,
                queryFilter,
                AppUtils.AppPaths.tempDir + "WorklistQueryResult.xml");
        Logger.e("queryResult.patientCnt: " + queryResult.patientCnt);
        Logger.e("queryResult.errCode: " + queryResult.errCode);
        // The table is cleared only when at least one patient came back, so an empty result keeps
        // the previous rows and still reports a count of 0.
        if (queryResult.errCode == DicomQueryResult.ErrCode_None) {
            if (queryResult.patientCnt > 0) {
                EcgDatabaseHelper dbHelper = new EcgDatabaseHelper(getActivity());
                dbHelper.clearTable("ECG_WORKLIST_TAB");
                dbHelper.closeDatabase();
            }

            EcgDatabaseHelper dbHelper = new EcgDatabaseHelper(getActivity());
            // Slots up to patientCnt are read and null ones skipped, so patientInfo must hold at
            // least patientCnt entries; resultCount still counts the skipped ones.
            for (int i = 0; i < queryResult.patientCnt; i++) {
                if (queryResult.patientInfo[i] != null) {
                    ContentValues values = new ContentValues();

                    // Null strings from the query are stored as empty strings, here and for
                    // Modality.
                    values.put("ID", queryResult.patientInfo[i].id != null ? queryResult.patientInfo[i].id : "");

                    StringBuilder nameBuilder = new StringBuilder();
                    // Stored as family name, a comma, then given name; family "X" with a null
                    // given name gives "X,".
                    values.put("Name", nameBuilder.append(queryResult.patientInfo[i].familyName != null ? queryResult.patientInfo[i].familyName : "").append(",").append(queryResult.patientInfo[i].givenName != null ? queryResult.patientInfo[i].givenName : "").toString());

                    String gender;
                    if (queryResult.patientInfo[i].sex != null) {
                        // "M" is tested before "F", so a value holding both maps to label 0; null
                        // or neither gives label 2.
                        if (queryResult.patientInfo[i].sex.contains("M"))
                            gender = AppUtils.getSexLabel(0);
                        else if (queryResult.patientInfo[i].sex.contains("F"))
                            gender = AppUtils.getSexLabel(1);
                        else
                            gender = AppUtils.getSexLabel(2);
                    } else
                        gender = AppUtils.getSexLabel(2);
                    values.put("Gender", gender);

                    int age = 0;
                    // Only an age in years is kept; any other unit stores -1 and leaves age at 0,
                    // so the birth-date step below can replace it.
                    if (queryResult.patientInfo[i].ageUnit == DicomPatientInfo.AgeUnit_Year) {
                        values.put("Age", queryResult.patientInfo[i].ageValue);
                        age = queryResult.patientInfo[i].ageValue;
                    } else
                        values.put("Age", -1);

                    // Fields are zero-padded, so month 3 and day 7 become "03" and "07"; the parts
                    // are also stored as separate int columns.
                    values.put("DOB", String.format("%04d-%02d-%02d", queryResult.patientInfo[i].birthDate_Year, queryResult.patientInfo[i].birthDate_Month, queryResult.patientInfo[i].birthDate_Day));
                    values.put("DOB_Year", queryResult.patientInfo[i].birthDate_Year);
                    values.put("DOB_Month", queryResult.patientInfo[i].birthDate_Month);
                    values.put("DOB_Day", queryResult.patientInfo[i].birthDate_Day);

                    int dob_year = queryResult.patientInfo[i].birthDate_Year;
                    int dob_month = queryResult.patientInfo[i].birthDate_Month;
                    int dob_day = queryResult.patientInfo[i].birthDate_Day;
                    // Without a usable age, derive it from a set birth date other than the 1900-01-01 placeholder
                    if (age == 0 && dob_year != 0 && dob_month != 0 && dob_day != 0) {
                        if (dob_year != 1900 || dob_month != 1 || dob_day != 1) {
                            // Calendar.MONTH counts from 0, hence the + 1; the computed value
                            // overwrites the Age stored above, including a -1.
                            age = ECG_Main_Activity.calculateAge(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH) + 1, Calendar.getInstance().get(Calendar.DAY_OF_MONTH), dob_year, dob_month, dob_day);
                            values.put("Age", age);
                        }
                    }

                    values.put("Modality", queryResult.patientInfo[i].modality != null ? queryResult.patientInfo[i].modality : "");
                    // Same zero-padding as DOB in a year-month-day hour:minute:second shape, with
                    // each part also kept as its own column.
                    values.put("ExamDateTime", String.format("%04d-%02d-%02d %02d:%02d:%02d", queryResult.patientInfo[i].examDate_Year, queryResult.patientInfo[i].examDate_Month, queryResult.patientInfo[i].examDate_Day, queryResult.patientInfo[i].examTime_Hour, queryResult.patientInfo[i].examTime_Minute, queryResult.patientInfo[i].examTime_Second));
                    values.put("ExamDate_Year", queryResult.patientInfo[i].examDate_Year);
                    values.put("ExamDate_Month", queryResult.patientInfo[i].examDate_Month);
                    values.put("ExamDate_Day", queryResult.patientInfo[i].examDate_Day);
                    values.put("ExamTime_Hour", queryResult.patientInfo[i].examTime_Hour);
                    values.put("ExamTime_Minute", queryResult.patientInfo[i].examTime_Minute);
                    values.put("ExamTime_Second", queryResult.patientInfo[i].examTime_Second);

                    dbHelper.insertRow("ECG_WORKLIST_TAB", values);
                }
            }
            dbHelper.closeDatabase();

            // Success sends what 0 with the count in resultCount; a failure sends what 1 with the
            // error code and writes nothing to the table.
            resultCount = queryResult.patientCnt;
            messageHandler.sendEmptyMessage(0);
        } else {
            resultCount = queryResult.errCode;
            messageHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Created once per instance, holding this fragment, and handed to ProgressDialogs.showDialog
     * on every startTask call.
     */
    private Runnable queryTask = new DelayedRefreshTask(this);

    /**
     * Receives what 0 or 1 from queryWorklist and is also passed to ProgressDialogs.showDialog by
     * startTask.
     */
    public Handler messageHandler = new ToastHandler(this);

    /**
     * Records reloadType in selectedIndex before showing the progress dialog and gives the same
     * value to the ReloadOnDismissListener; returns whatever ProgressDialogs.showDialog returns.
     */
    final boolean startTask(String progressMessage, int reloadType, int delayMsec) {
        selectedIndex = reloadType;
        return ProgressDialogs.showDialog(getActivity(), messageHandler, progressMessage,
                queryTask, null, new ReloadOnDismissListener(this, reloadType),
                false, delayMsec, 0);
    }

    /**
     * Exam-date range read by queryWorklist; static, so shared by all instances, and 0 until
     * something assigns them.
     */
    static int filterStartYear;
    static int filterStartMonth;
    static int filterStartDay;
    static int filterEndYear;
    static int filterEndMonth;
    static int filterEndDay;

    public void setCallback(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * With a child page on the back stack, pops one page and returns without closing or reporting;
     * only with an empty stack does it dismiss and call resultListener. Modes 3, 5 and 6 attach a
     * Bundle only when ok is true; other modes pass null, and a mode outside 0 to 7 reports
     * nothing. The callers shown here pass false.
     */
    protected void finish(boolean ok) {
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
            return;
        }

        // dismiss runs before the callback, so the listener sees a closing dialog; the child
        // fragment fields read below are still held by this object.
        dismiss();

        if (resultListener != null) {
            switch (mode) {
                case 0:
                    resultListener.onResult(ok, null);
                    break;
                case 1:
                    resultListener.onResult(ok, null);
                    break;
                case 2:
                    resultListener.onResult(ok, null);
                    break;
                case 3:
                    // Needs worklistFragment, which onStart creates only in mode 3; the seven keys
                    // copy the chosen patient's fields.
                    if (ok) {
                        Bundle bundle = new Bundle();
                        bundle.putString("PatientId", worklistFragment.patientId);
                        bundle.putString("PatientName", worklistFragment.patientName);
                        bundle.putString("PatientGender", worklistFragment.patientGender);
                        bundle.putInt("PatientAge", worklistFragment.patientAge);
                        bundle.putInt("PatientDobYear", worklistFragment.dobYear);
                        bundle.putInt("PatientDobMonth", worklistFragment.dobMonth);
                        bundle.putInt("PatientDobDay", worklistFragment.dobDay);
                        resultListener.onResult(true, bundle);
                    } else
                        resultListener.onResult(false, null);
                    break;
                case 4:
                    resultListener.onResult(ok, null);
                    break;
                case 5:
                    if (ok) {
                        Bundle bundle = new Bundle();
                        bundle.putString("Result", resultFragment.selectedText);
                        resultListener.onResult(true, bundle);
                    } else
                        resultListener.onResult(false, null);
                    break;
                case 6:
                    if (ok) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("Index", indexFragment.selectedIndex);
                        resultListener.onResult(true, bundle);
                    } else
                        resultListener.onResult(false, null);
                    break;
                case 7:
                    resultListener.onResult(ok, null);
                    break;
            }
        }
    }

    /**
     * Stores the flag in fromSettings, which onStart reads only when it first adds the child, so
     * it must be called before the dialog first starts.
     */
    public void setTwelveLead(boolean fromSettings) {
        this.fromSettings = fromSettings;
    }

    protected void setOkEnabled(boolean isEnabled) {
        okButton.setEnabled(isEnabled);
    }

    /**
     * datFormatFragment exists only after onStart has run in mode 1 or 2.
     */
    public int getDatFormat() {
        return datFormatFragment.datFormatIndex;
    }

    /**
     * Changing mode after the first onStart does not swap the child, because contentAdded stops
     * any second add.
     */
    public void setDialogType(int mode) {
        this.mode = mode;
    }

    /**
     * Paired with clearOkLabel to toggle the OK text; mode 5 starts empty because onCreateView
     * calls clearOkLabel.
     */
    protected void showOkLabel() {
        okButton.setText(defaultButtonText);
    }

    protected void clearOkLabel() {
        okButton.setText("");
    }

    /**
     * Inflates the alert layout with the activity's R.id.alerdlg view as parent, wires the left
     * button to PresetDateClickListener and the right one to ExportCloseClickListener, and shows
     * it through AppUtils.showTitledDialog with alertTitle and alertMessage; this dialog stays
     * open meanwhile.
     */
    public void showAlertDialog() {
        View layout = getActivity().getLayoutInflater().inflate(R.layout.dialog_alert, (ViewGroup) getActivity().findViewById(R.id.alerdlg));
        Button onePatientButton = (Button) layout.findViewById(R.id.left_button);
        onePatientButton.setOnClickListener(new PresetDateClickListener(this));
        Button closeButton = (Button) layout.findViewById(R.id.right_button);
        closeButton.setOnClickListener(new ExportCloseClickListener(this));
        AppUtils.showTitledDialog(getActivity(), layout, alertTitle, alertMessage);
    }

    /**
     * OK paths call dismiss directly instead of finish, so an open child page is not popped first;
     * modes 4, 5 and 6 leave the dialog open. Back always goes through finish(false).
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_ok) {
            switch (mode) {
                case 0: // Settings
                    // FilterFragment indices are mapped back through lookupLeadTable with tables 0
                    // to 3, the opposite direction of the toLeadIndex step in onStart, and written
                    // to SettingsManager before the listener is told ok.
                    SettingsManager.filterAc = SettingsManager.lookupLeadTable(mainSelection.acIndex, 0);
                    SettingsManager.filterBaseline = SettingsManager.lookupLeadTable(mainSelection.blIndex, 1);
                    SettingsManager.filterEmg = SettingsManager.lookupLeadTable(mainSelection.emgIndex, 2);
                    SettingsManager.filterLowPass = SettingsManager.lookupLeadTable(mainSelection.lpIndex, 3);

                    dismiss();

                    if (resultListener != null)
                        resultListener.onResult(true, null);
                    break;
                case 1: // FileExportFragment
                {
                    dismiss();

                    if (resultListener != null) {
                        Bundle params = new Bundle();
                        params.putInt("DatFormat", datFormatFragment.datFormatIndex);
                        params.putInt("ImgFormat", datFormatFragment.imgFormatIndex);
                        // PrintMode goes back through fromLeadCode, matching the toLeadCode
                        // conversion onStart applied to imgModeIndex.
                        params.putInt("PrintMode", SettingsManager.fromLeadCode(datFormatFragment.imgModeIndex));
                        params.putBoolean("IsNeedPreview", datFormatFragment.previewChecked);
                        resultListener.onResult(true, params);
                    }
                    break;
                }
                case 2: // Dicom Export
                {
                    dismiss();

                    if (resultListener != null) {
                        Bundle params = new Bundle();
                        // Only DatFormat is sent; mode 2 builds the child with
                        // setFormatVisible(false).
                        params.putInt("DatFormat", datFormatFragment.datFormatIndex);
                        resultListener.onResult(true, params);
                    }
                    break;
                }
                case 3:
                    // Casts the host to ECG_Main_Activity, so mode 3 OK throws ClassCastException
                    // under any other activity; showSaveDialog is requested after this dialog is
                    // dismissed.
                    dismiss();
                    ((ECG_Main_Activity) getActivity()).showSaveDialog();
                    break;
                case 4:
                    showAlertDialog();
                    break;
                case 5:
                    // The child deletes its selection and the dialog stays open.
                    resultFragment.deleteSelected();
                    break;
                case 6:
                    break;
                case 7: // PrintFragment
                {
                    dismiss();

                    if (resultListener != null) {
                        Bundle params = new Bundle();
                        params.putInt("ImgFormat", imgFormatFragment.imgFormatIndex);
                        params.putInt("PrintMode", SettingsManager.fromLeadCode(imgFormatFragment.imgModeIndex));
                        resultListener.onResult(true, params);
                    }
                    break;
                }
            }
        } else if (v.getId() == R.id.button_back) {
            finish(false);
        }
    }

    /**
     * Styles the window before returning the view: no title bar, transparent background and no
     * cancel on an outside touch, so closing goes through the buttons or the back key.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        getDialog().setCanceledOnTouchOutside(false);

        // Mode 5 slides up; every other mode, 3 included, uses the left-in animation.
        if (mode == 5) //result template
            getDialog().getWindow().setWindowAnimations(R.style.animate_dialog_up_in_out);
        else if (mode == 3)
            getDialog().getWindow().setWindowAnimations(R.style.animate_dialog_left_in_out);
        else
            getDialog().getWindow().setWindowAnimations(R.style.animate_dialog_left_in_out);

        View view = inflater.inflate(R.layout.dialog_fragment_custom, container, false);

        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // x is measured from the anchored side: with LEFT the window sits 20 dp from the left
        // edge, with CENTER it is shifted 20 dp right of center.
        if (mode == 5)
            getDialog().getWindow().setGravity(Gravity.CENTER);
        else
            getDialog().getWindow().setGravity(Gravity.LEFT);
        params.x = AppUtils.dpToPx(getActivity(), 20);
        getDialog().getWindow().setAttributes(params);

        titleView = (TextView) view.findViewById(R.id.tv_title);
        okButton = (Button) view.findViewById(R.id.button_ok);
        // Modes 3 and 4 get their own OK text and mode 5 an empty one; other modes keep the
        // layout's text.
        if (mode == 3)
            okButton.setText(worklistButtonText);
        if (mode == 4)
            okButton.setText(reportButtonText);
        if (mode == 5)
            clearOkLabel();

        ((Button) view.findViewById(R.id.button_ok)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.button_back)).setOnClickListener(this);
        // Routes keys to onKey so back reaches finish instead of the dialog's own cancel.
        getDialog().setOnKeyListener(this);

        return view;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the release is consumed: the press passes to the dialog, and returning true on
        // release keeps the dialog from cancelling itself, so finish can pop a child page first.
        // Other keys return false and keep their default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            finish(false);
            return true;
        }

        return false;
    }

    @Override
    public void onStart() {
        // Width in dp and title are set on every start, but the child is added only on the first,
        // because contentAdded is set after the switch; later starts reuse the existing child.
        super.onStart();

        int dps = 0;
        switch (mode) {
            case 0:
                dps = 300;
                titleView.setText(titleSettings);
                if (contentAdded)
                    break;
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                mainSelection = new FilterFragment();
                // Current settings become indices for the child; onClick turns them back with
                // lookupLeadTable.
                mainSelection.acIndex = SettingsManager.toLeadIndex(SettingsManager.filterAc);
                mainSelection.blIndex = SettingsManager.toLeadIndex(SettingsManager.filterBaseline);
                mainSelection.emgIndex = SettingsManager.toLeadIndex(SettingsManager.filterEmg);
                mainSelection.lpIndex = SettingsManager.toLeadIndex(SettingsManager.filterLowPass);
                transaction.add(R.id.ly_dialog_content, mainSelection);
                transaction.commit();
                break;
            case 1:
            case 2:
            case 7:
                dps = 450;
                titleView.setText(mode == 7 ? titleImgFormat : titleExport);
                if (contentAdded)
                    break;
                transaction = getChildFragmentManager().beginTransaction();
                if (mode == 7) {
                    imgFormatFragment = new PrintFragment();
                    imgFormatFragment.setIs12Lead(fromSettings);
                    imgFormatFragment.imgFormatIndex = SettingsManager.ServerConfig.exportImgFormat;
                    // When fromSettings is false the mode index shrinks to two values: a lead code
                    // above 6 gives 1, so code 8 gives 1 and code 4 gives 0.
                    if (fromSettings)
                        imgFormatFragment.imgModeIndex = SettingsManager.toLeadCode(SettingsManager.savedFirstLead);
                    else
                        imgFormatFragment.imgModeIndex = (SettingsManager.toLeadCode(SettingsManager.savedFirstLead) > 6) ? 1 : 0;
                    transaction.add(R.id.ly_dialog_content, imgFormatFragment);
                } else {
                    datFormatFragment = new FileExportFragment();
                    // setFormatVisible gets true only in mode 1.
                    datFormatFragment.setFormatVisible(mode == 1);
                    datFormatFragment.setIs12Lead(fromSettings);
                    // When fromSettings is false the data format collapses to 0 or 1: a stored 0
                    // stays 0 and any other value, say 3, becomes 1.
                    if (fromSettings)
                        datFormatFragment.datFormatIndex = SettingsManager.ServerConfig.exportDatFormat;
                    else
                        datFormatFragment.datFormatIndex = (SettingsManager.ServerConfig.exportDatFormat == 0) ? 0 : 1;
                    datFormatFragment.imgFormatIndex = SettingsManager.ServerConfig.exportImgFormat;
                    if (fromSettings)
                        datFormatFragment.imgModeIndex = SettingsManager.toLeadCode(SettingsManager.savedFirstLead);
                    else
                        datFormatFragment.imgModeIndex = (SettingsManager.toLeadCode(SettingsManager.savedFirstLead) > 6) ? 1 : 0;
                    datFormatFragment.previewChecked = SettingsManager.ServerConfig.exportImgPreview;
                    transaction.add(R.id.ly_dialog_content, datFormatFragment);
                }
                transaction.commit();
                break;
            case 3:
                dps = 500;
                // Uses a fixed string rather than a static title field.
                titleView.setText("Worklist");
                if (contentAdded)
                    break;
                transaction = getChildFragmentManager().beginTransaction();
                worklistFragment = new WorklistContentFragment();
                // The child gets this dialog as its listener.
                worklistFragment.setListener(this);
                transaction.add(R.id.ly_dialog_content, worklistFragment);
                transaction.commit();
                break;
            case 4:
                dps = 400;
                titleView.setText(titleReport);
                if (contentAdded)
                    break;
                transaction = getChildFragmentManager().beginTransaction();
                reportFragment = new WorklistFilterFragment();
                transaction.add(R.id.ly_dialog_content, reportFragment);
                transaction.commit();
                break;
            case 5:
                dps = 600;
                titleView.setText(titleResult);
                if (contentAdded)
                    break;
                transaction = getChildFragmentManager().beginTransaction();
                resultFragment = new ResultTemplateFragment();
                resultFragment.setListener(this);
                transaction.add(R.id.ly_dialog_content, resultFragment);
                transaction.commit();
                break;
            case 6:
                dps = 350;
                titleView.setText(titleIndex);
                if (contentAdded)
                    break;
                transaction = getChildFragmentManager().beginTransaction();
                indexFragment = new ExportOrPrintFragment();
                indexFragment.setHost(ExportDialogFragment.this);
                transaction.add(R.id.ly_dialog_content, indexFragment);
                transaction.commit();
                break;
        }

        // Set for every mode, so any later onStart adds nothing.
        contentAdded = true;

        // Width is dps converted to pixels and height 95% of the display height, so a
        // 1200-pixel-high display gives 1140 pixels; a mode outside 0 to 7 leaves dps at 0 and the
        // width at 0.
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            double parentDialogHeight = Double.valueOf(metrics.heightPixels);
            int dialogWidth = AppUtils.dpToPx(getActivity(), dps);
            int dialogHeight = (int) (parentDialogHeight * 0.95);
            Window window = dialog.getWindow();
            window.setLayout(dialogWidth, dialogHeight);
        }
    }

    /**
     * ok tells whether the user confirmed; bundle is null except for the keyed results of modes 1,
     * 2 and 7 in onClick and of modes 3, 5 and 6 in finish.
     */
    public interface ResultListener {
        void onResult(boolean ok, Bundle bundle);
    }

    public boolean autoClose = false;

}
