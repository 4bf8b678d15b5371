/*
 * Shows one page of the settings screen. The page layout is chosen from the page index held by the
 * hosting SettingActivity and from build and device flags, and its controls are filled from the
 * static AppSettings fields. onClick passes the clicked id down a chain of per-page builders. Each
 * builder either flips a switch, opens a dialog, or returns a selection fragment that is pushed
 * onto the back stack with this fragment as its target. The chosen "Index" comes back through
 * onActivityResult and is written to AppSettings at once, while switch and text values are read
 * only when saveSettings runs. The print page also keeps a list of doctor signatures in a database
 * table, filled by hand drawing, camera or gallery with a crop step, and supports multi-select
 * deletion. The static label arrays must be filled by loadOptionLabels before any page binds.
 */
package com.jaltedor.ecgtab.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Switch;
import android.widget.TextView;

import com.jaltedor.ecgtab.AppSettings;
import com.jaltedor.ecgtab.AppUtils;
import com.jaltedor.ecgtab.DeviceStatus;
import com.jaltedor.ecgtab.ECG_DrawView;
import com.jaltedor.ecgtab.ECG_Main_Activity;
import com.jaltedor.ecgtab.R;
import com.jaltedor.ecgtab.ResultDatabase;
import com.jaltedor.ecgtab.SettingsFlags;
import com.jaltedor.ecgtab.SignatureItem;
import com.jaltedor.ecgtab.WEB_ClientInterface;
import com.jaltedor.ecgtab.activity.SettingActivity;
import com.jaltedor.ecgtab.config.APP;
import com.jaltedor.ecgtab.config.AppFeatures;
import com.jaltedor.ecgtab.view.ListScrollView;
import com.jaltedor.ecgtab.view.PreWaveImageView;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.hjq.permissions.z_2;
import com.yalantis.ucrop.UCrop;

import permission.PermissionCallback;
import util.AppLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One instance shows a single page. layoutId records which page was inflated, and both the bind
 * step in onCreateView and the branch taken in saveSettings depend on it, so a page added to one
 * of the layout arrays needs a matching bind method and save branch.
 */
public class SettingContentFragment extends Fragment implements View.OnClickListener {

    /**
     * Id of the view last clicked, set at the start of onClick before any builder runs.
     * onActivityResult uses it to decide which setting a returned "Index" belongs to, so a result
     * is only applied correctly while this still holds the id of the row that opened the selection
     * fragment.
     */
    private int pendingViewId;

    /**
     * Page order for the default case, with nine pages. onCreateView reads
     * SettingActivity.selectedIndex as a position in this array, so that index must be 0 to 8
     * here. Each of the other arrays drops some pages and so accepts a smaller range.
     */
    private final int[] layoutsDefault = {
            R.layout.fragment_setting_hospital_info,
            R.layout.fragment_setting_ecg_record,
            R.layout.fragment_setting_rhythm_lead,
            R.layout.fragment_setting_print,
            R.layout.fragment_setting_display_mode,
            R.layout.fragment_setting_display_color,
            R.layout.fragment_setting_filter,
            R.layout.fragment_setting_auto_analysis,
            R.layout.fragment_setting_others
    };

    /**
     * Seven pages, with no hospital-info page and no print page. onCreateView checks for this
     * variant first, so it wins over every other flag, and indices 0 to 6 are valid.
     */
    private final int[] layoutsMsunsoft = {
            R.layout.fragment_setting_ecg_record,
            R.layout.fragment_setting_rhythm_lead,
            R.layout.fragment_setting_display_mode,
            R.layout.fragment_setting_display_color,
            R.layout.fragment_setting_filter,
            R.layout.fragment_setting_auto_analysis,
            R.layout.fragment_setting_others
    };

    /**
     * Eight pages: the default set minus the auto-analysis page. onCreateView picks it when
     * AppFeatures.ClientConfig.autoAnalysisEnabled is false.
     */
    private final int[] layoutsWithPrint = {
            R.layout.fragment_setting_hospital_info,
            R.layout.fragment_setting_ecg_record,
            R.layout.fragment_setting_rhythm_lead,
            R.layout.fragment_setting_print,
            R.layout.fragment_setting_display_mode,
            R.layout.fragment_setting_display_color,
            R.layout.fragment_setting_filter,
            R.layout.fragment_setting_others
    };

    /**
     * Eight pages: the default set minus the print page. It is used for remote-client builds, but
     * only when the variant check and the auto-analysis check before it did not match.
     */
    private final int[] layoutsUploadMode = {
            R.layout.fragment_setting_hospital_info,
            R.layout.fragment_setting_ecg_record,
            R.layout.fragment_setting_rhythm_lead,
            R.layout.fragment_setting_display_mode,
            R.layout.fragment_setting_display_color,
            R.layout.fragment_setting_filter,
            R.layout.fragment_setting_auto_analysis,
            R.layout.fragment_setting_others
    };

    /**
     * Seven pages with neither the filter page nor the auto-analysis page. It is chosen when
     * deviceType is 2 and none of the earlier conditions in onCreateView matched.
     */
    private final int[] layoutsNoRecord = {
            R.layout.fragment_setting_hospital_info,
            R.layout.fragment_setting_ecg_record,
            R.layout.fragment_setting_rhythm_lead,
            R.layout.fragment_setting_print,
            R.layout.fragment_setting_display_mode,
            R.layout.fragment_setting_display_color,
            R.layout.fragment_setting_others
    };

    /**
     * Layout resource this instance inflated. It is assigned in onCreateView and compared in
     * saveSettings to pick the fields to read back.
     */
    private int layoutId;
    /**
     * Root of the inflated page. Click handlers, dialogs and saveSettings find their controls
     * through it, so those calls only work after onCreateView has run.
     */
    private View rootView = null;
    /**
     * Set to true once a display-mode pick differs from the stored value. Nothing in this class
     * clears it again, so it records any change made while the fragment lives.
     */
    public boolean displayModeChanged = false;
    /**
     * Set true when the user accepts the device re-match dialog and false when they decline. It is
     * public so code outside this class can read the outcome.
     */
    public boolean bluetoothPending = false;
    /**
     * Number of signature rows checked while in delete mode. Item clicks keep it in step with the
     * checked flags, and entering or leaving the mode resets it to 0. The adapter enables the
     * delete button only while it is above 0 in that mode.
     */
    private int selectedCount = 0;
    /**
     * True while the signature list is in multi-select delete mode. Item clicks then toggle checks
     * instead of loading the row into the form.
     */
    private boolean selectMode = false;
    /**
     * Two labels, auto then manual. They are reused for record mode, export mode and, outside
     * remote-client builds, the upload mode button, so those settings all store 0 or 1.
     */
    public static String[] recordModeLabels = new String[2];
    /**
     * Upload type labels shown only for remote-client builds. Both entries are fixed literals set
     * in loadOptionLabels rather than string resources.
     */
    public static String[] uploadTypeLabels = new String[2];
    /**
     * Labels for uploadMethod. Index 0 is FTP, and saving with 0 is the case that shows the upload
     * data and image format rows in bindHospitalSettings.
     */
    public static String[] uploadMethodLabels = new String[3];
    /**
     * Data-export format labels. Index 0 is the localized "off" entry, and the list is shared by
     * the export and upload data-format buttons.
     */
    public static String[] datFormatLabels = new String[6];
    /**
     * Image format labels with "off" at index 0, shared by the export and upload image-format
     * buttons.
     */
    public static String[] imgFormatLabels = new String[4];
    public static String[] dicomFormatLabels = new String[5];
    /**
     * Pre-sample labels. Index 0 is off, 1 to 3 are timed lengths, and 4 is unlimited.
     */
    public static String[] preSampleLabels = new String[5];
    /**
     * One label per lead system, indexed directly by AppSettings.leadSystem. The seven entries
     * therefore bound that value to 0 to 6.
     */
    public static String[] leadSystemLabels = new String[7];
    /**
     * Entries 0 to 5 depend on the lead count and are rebuilt by initLabelsForLeadSystem. Entries
     * 6 to 10 are fixed text set once in loadOptionLabels.
     */
    public static String[] displayModeLabels = new String[11];
    /**
     * Twenty-six print-mode labels. Entries 0 to 6 and 13 to 19 are the lead-count dependent
     * vertical and horizontal variants, and entries 7 to 12 and 20 to 25 are fixed resource
     * strings.
     */
    public static String[] printModeLabels = new String[26];
    public static String oneRowLabel;
    public static String threeRowsLabel;
    public static String fileVLabel;
    public static String fileHLabel;
    /**
     * Format strings from resources. initLabelsForLeadSystem fills them with String.format, and
     * the plain format gets three arguments while the "add" format gets four.
     */
    public static String numSignNumFormat;
    public static String numSignNumAddNumFormat;
    public static String printModeL6x1Label;
    /**
     * Speed labels. The indices are not in speed order: 3 to 5 hold the slower 5, 6.25 and 10 mm/s
     * entries after 12.5, 25 and 50.
     */
    public static String[] speedLabels = new String[6];
    /**
     * Gain labels. Index 8 is AGC, and indices 4 and 5 are split gains written as two values.
     */
    public static String[] gainLabels = new String[9];
    public static String[] speedGainSelectLabels = new String[2];
    public static String[] colorLabels = new String[3];
    /**
     * The four filter label arrays are indexed by AppSettings.filterIndex of the stored filter
     * value, not by that value itself.
     */
    public static String[] acFilterLabels = new String[3];
    public static String[] blFilterLabels = new String[7];
    public static String[] emgFilterLabels = new String[7];
    public static String[] lpFilterLabels = new String[4];
    /**
     * Pacemaker sensitivity labels: off, low, middle, high, indexed by
     * AppSettings.paceSensitivity.
     */
    public static String[] paceLabels = new String[4];
    /**
     * The dialog titles and messages from here down are not assigned anywhere in this class, so
     * the dialogs show whatever other code stored in them.
     */
    public static String clearWorklistTitle;
    public static String clearWorklistMessage;
    public static String worklistMessage;
    public static String passwordChangedMessage;
    public static String oldPasswordWrongMessage;
    public static String passwordMismatchMessage;
    public static String passwordDialogTitle;
    public static String passwordDialogMessage;
    public static String bluetoothDialogTitle;
    public static String bluetoothDialogMessage;
    public static String defaultTitle;
    /**
     * Two labels read from the high and low pacemaker strings. bindAutoAnalysisSettings indexes
     * them with algorithmSensitivity.
     */
    public static String[] singleRhythmLabels = new String[2];
    public static String[] axisMethodLabels = new String[2];
    /**
     * QTc method labels, five entries, indexed by AppSettings.qtcMethod.
     */
    public static String[] qtcMethodLabels = new String[5];
    /**
     * Database helper for the signature table. It is created only when the print page binds and
     * closed in onDestroyView, so it stays null on other pages, and the reload and delete paths
     * check for that.
     */
    private ResultDatabase signatureDbHelper = null;
    /**
     * Created on the first reloadSignatureList call and reused afterwards by swapping its cursor.
     */
    private SignatureAdapter signatureAdapter = null;
    private ListView signatureListView;
    /**
     * Per-row check state, rebuilt with one entry per cursor row on each reload. Its positions
     * must line up with the adapter's cursor positions.
     */
    private List signatureItems;
    private EditText doctorNameInput;
    private ImageView signatureImage;
    private Button signatureDeleteButton;
    /**
     * Image URI the camera writes into. It is static, so every instance of this fragment shares
     * it, and it is cleared after the crop result has been shown.
     */
    private static Uri cameraImageUri;
    /**
     * Output URI handed to the crop step. It is static and shared across instances, and the saved
     * signature removes the entry it points to once the bitmap has been written elsewhere.
     */
    private static Uri cropOutputUri;

    /**
     * Fills the recording page from AppSettings.ReportSettings and hides rows that do not apply.
     * Every button text is an array lookup with the stored index, so an out-of-range stored value
     * would fail here.
     */
    private void bindRecordSettings(View root) {
        ((EditText) root.findViewById(R.id.et_setting_machine_num)).setText(AppSettings.machineNumber);
        ((EditText) root.findViewById(R.id.et_setting_auto_record_time)).setText(AppSettings.ReportSettings.autoRecordTime + "");
        // Each row is clickable as a whole; onClick routes the row id to createRecordSelection.
        root.findViewById(R.id.layout_setting_record_mode).setOnClickListener(this);
        ((Button) root.findViewById(R.id.btn_setting_record_mode)).setText(recordModeLabels[AppSettings.ReportSettings.recordMode]);
        root.findViewById(R.id.layout_setting_pre_sample).setOnClickListener(this);
        ((Button) root.findViewById(R.id.btn_setting_pre_sample)).setText(preSampleLabels[AppSettings.ReportSettings.preSample]);
        root.findViewById(R.id.layout_setting_export_mode).setOnClickListener(this);
        ((Button) root.findViewById(R.id.btn_setting_export_mode)).setText(recordModeLabels[AppSettings.ReportSettings.exportMode]);
        root.findViewById(R.id.layout_setting_export_dat_format).setOnClickListener(this);
        ((Button) root.findViewById(R.id.btn_setting_export_dat_format)).setText(datFormatLabels[AppSettings.ReportSettings.exportDatFormat]);
        root.findViewById(R.id.layout_setting_export_img_format).setOnClickListener(this);
        ((Button) root.findViewById(R.id.btn_setting_export_img_format)).setText(imgFormatLabels[AppSettings.ReportSettings.exportImgFormat]);
        ((Switch) root.findViewById(R.id.switch_setting_export_img_preview)).setChecked(AppSettings.ReportSettings.exportImgPreview);
        // The whole row gets the click so that createRecordSelection can toggle the switch; the
        // switch value is read back only in saveSettings.
        root.findViewById(R.id.layout_setting_export_img_preview).setOnClickListener(this);
        root.findViewById(R.id.layout_setting_rematch_device).setOnClickListener(this);
        // The auto-record time row and its divider are shown only when recordMode is 0, the auto
        // entry in recordModeLabels. The visibility is set here at bind time only.
        if (AppSettings.ReportSettings.recordMode == 0) {
            root.findViewById(R.id.view_gap_auto_record_time).setVisibility(View.VISIBLE);
            root.findViewById(R.id.layout_setting_auto_record_time).setVisibility(View.VISIBLE);
        } else {
            root.findViewById(R.id.view_gap_auto_record_time).setVisibility(View.GONE);
            root.findViewById(R.id.layout_setting_auto_record_time).setVisibility(View.GONE);
        }
        // Remote-client builds hide the whole export block.
        if (AppFeatures.ClientConfig.remoteClient) {
            root.findViewById(R.id.layout_setting_export).setVisibility(View.GONE);
        }
        // deviceType 2 hides both the recording group and the device re-match group.
        if (ECG_Main_Activity.deviceType == 2) {
            root.findViewById(R.id.layout_setting_record_group).setVisibility(View.GONE);
            root.findViewById(R.id.layout_setting_rematch_device_group).setVisibility(View.GONE);
        }
    }

    /**
     * Shows the four filter settings. Each stored filter value is converted to a list position
     * with filterIndex before it is used to look up a label; onActivityResult does the reverse
     * with filterValue.
     */
    private void bindFilterSettings(View root) {
        root.findViewById(R.id.layout_filter_ac).setOnClickListener(this);
        ((Button) root.findViewById(R.id.btn_filter_ac)).setText(acFilterLabels[AppSettings.filterIndex(AppSettings.acFilter)]);
        root.findViewById(R.id.layout_filter_bl).setOnClickListener(this);
        ((Button) root.findViewById(R.id.btn_filter_bl)).setText(blFilterLabels[AppSettings.filterIndex(AppSettings.blFilter)]);
        root.findViewById(R.id.layout_filter_emg).setOnClickListener(this);
        ((Button) root.findViewById(R.id.btn_filter_emg)).setText(emgFilterLabels[AppSettings.filterIndex(AppSettings.emgFilter)]);
        root.findViewById(R.id.layout_filter_lp).setOnClickListener(this);
        ((Button) root.findViewById(R.id.btn_filter_lp)).setText(lpFilterLabels[AppSettings.filterIndex(AppSettings.lpFilter)]);
    }

    /**
     * Fills the hospital and network page and sets which sections are visible. Visibility depends
     * on remote-client mode, the network flag, the build variant, deviceType and userMode, checked
     * in that nesting order, so a section can be shown by an outer branch and hidden again by an
     * inner one.
     */
    private void bindHospitalSettings(View root) {
        ((EditText) root.findViewById(R.id.et_setting_ftp_address)).setText(AppSettings.ReportSettings.ftpAddress);
        ((EditText) root.findViewById(R.id.et_setting_ftp_port)).setText(AppSettings.ReportSettings.ftpPort);
        ((EditText) root.findViewById(R.id.et_setting_ftp_username)).setText(AppSettings.ReportSettings.ftpUsername);
        ((EditText) root.findViewById(R.id.et_setting_ftp_password)).setText(AppSettings.ReportSettings.ftpPassword);
        // Remote-client path: the upload block is shown only when the account's diagnostic level
        // is neither 1 nor 4 and upload is enabled. For example, level 2 with upload enabled shows
        // it.
        if (AppFeatures.ClientConfig.remoteClient) {
            int diagnosticLevel = WEB_ClientInterface.GetDiagnosticLevel(DeviceStatus.account);
            // When the block is hidden, no click listener is set on the upload mode row, so it
            // cannot open a selection.
            if (diagnosticLevel == 1 || diagnosticLevel == 4 || !DeviceStatus.uploadEnabled) {
                root.findViewById(R.id.layout_setting_upload).setVisibility(View.GONE);
            } else {
                root.findViewById(R.id.layout_setting_upload).setVisibility(View.VISIBLE);
                root.findViewById(R.id.layout_setting_upload_mode).setOnClickListener(this);
                ((Button) root.findViewById(R.id.btn_setting_upload_mode)).setText(uploadTypeLabels[AppSettings.ReportSettings.uploadType]);
            }
        } else {
            // Outside remote-client mode the same button shows the auto or manual label from
            // uploadMode rather than uploadType. createUploadSelection and onActivityResult make
            // the same split.
            root.findViewById(R.id.layout_setting_upload_mode).setOnClickListener(this);
            ((Button) root.findViewById(R.id.btn_setting_upload_mode)).setText(recordModeLabels[AppSettings.ReportSettings.uploadMode]);
        }
        // Local (non-remote) setup: hospital identity, upload options, DICOM, worklist, HL7 and
        // HTTP fields are all filled here.
        if (!AppFeatures.ClientConfig.remoteClient) {
            ((EditText) root.findViewById(R.id.et_setting_hospital_info)).setText(AppSettings.hospitalName);
            ((EditText) root.findViewById(R.id.et_setting_hospital_code)).setText(AppSettings.hospitalCode);
            root.findViewById(R.id.layout_setting_upload_method).setOnClickListener(this);
            ((Button) root.findViewById(R.id.btn_setting_upload_method)).setText(uploadMethodLabels[AppSettings.ReportSettings.uploadMethod]);
            root.findViewById(R.id.layout_setting_upload_dat_format).setOnClickListener(this);
            ((Button) root.findViewById(R.id.btn_setting_upload_dat_format)).setText(datFormatLabels[AppSettings.ReportSettings.uploadDatFormat]);
            root.findViewById(R.id.layout_setting_upload_img_format).setOnClickListener(this);
            ((Button) root.findViewById(R.id.btn_setting_upload_img_format)).setText(imgFormatLabels[AppSettings.ReportSettings.uploadImgFormat]);
            // Two variants use a separate patient-URL field, and one of them also has a
            // download-report URL field. Every other variant uses the plain patient-URL field.
            // saveSettings reads the same fields under the same checks.
            if (APP.a_4 == APP.VER.ZKYS || APP.a_4 == APP.VER.YBT) {
                ((EditText) root.findViewById(R.id.et_setting_ws_patient_url)).setText(AppSettings.ReportSettings.patientUrl);
                if (APP.a_4 == APP.VER.ZKYS) {
                    ((EditText) root.findViewById(R.id.et_setting_down_report_url)).setText(AppSettings.ReportSettings.downReportUrl);
                }
            } else {
                ((EditText) root.findViewById(R.id.et_setting_patient_url)).setText(AppSettings.ReportSettings.patientUrl);
            }
            // The OAuth fields are filled only for one variant; saveSettings reads them back under
            // the same check.
            if (APP.a_4 == APP.VER.GUANXIN) {
                ((EditText) root.findViewById(R.id.et_setting_oauth_url)).setText(AppSettings.ReportSettings.oauthUrl);
                ((EditText) root.findViewById(R.id.et_setting_oauth_username)).setText(AppSettings.ReportSettings.oauthUsername);
                ((EditText) root.findViewById(R.id.et_setting_oauth_password)).setText(AppSettings.ReportSettings.oauthPassword);
                ((EditText) root.findViewById(R.id.et_setting_oauth_cl_id)).setText(AppSettings.ReportSettings.oauthClientId);
                ((EditText) root.findViewById(R.id.et_setting_oauth_cl_secret)).setText(AppSettings.ReportSettings.oauthClientSecret);
            }
            ((EditText) root.findViewById(R.id.et_setting_up_report_url)).setText(AppSettings.ReportSettings.upReportUrl);
            ((EditText) root.findViewById(R.id.et_setting_dicom_address)).setText(AppSettings.ReportSettings.dicomAddress);
            ((EditText) root.findViewById(R.id.et_setting_dicom_port)).setText(AppSettings.ReportSettings.dicomPort);
            ((EditText) root.findViewById(R.id.et_setting_dicom_remote_ae)).setText(AppSettings.ReportSettings.dicomRemoteAe);
            ((EditText) root.findViewById(R.id.et_setting_dicom_local_ae)).setText(AppSettings.ReportSettings.dicomLocalAe);
            ((EditText) root.findViewById(R.id.et_setting_worklist_address)).setText(AppSettings.ReportSettings.worklistAddress);
            ((EditText) root.findViewById(R.id.et_setting_worklist_port)).setText(AppSettings.ReportSettings.worklistPort);
            ((EditText) root.findViewById(R.id.et_setting_worklist_modality)).setText(AppSettings.ReportSettings.worklistModality);
            ((EditText) root.findViewById(R.id.et_setting_worklist_remote_ae)).setText(AppSettings.ReportSettings.worklistRemoteAe);
            ((EditText) root.findViewById(R.id.et_setting_worklist_local_ae)).setText(AppSettings.ReportSettings.worklistLocalAe);
            ((EditText) root.findViewById(R.id.et_setting_worklist_max_items)).setText(String.valueOf(AppSettings.ReportSettings.worklistMaxItems));
            // Clearing the worklist opens a confirm dialog through createUploadSelection instead
            // of a selection fragment.
            root.findViewById(R.id.layout_clear_worklist).setOnClickListener(this);
            root.findViewById(R.id.layout_setting_dicom_format).setOnClickListener(this);
            ((Button) root.findViewById(R.id.btn_setting_dicom_format)).setText(dicomFormatLabels[AppSettings.ReportSettings.dicomFormat]);
            ((Switch) root.findViewById(R.id.switch_setting_worklist_enable)).setChecked(AppSettings.ReportSettings.worklistEnabled);
            // Worklist, HL7 and HTTP rows each toggle their own switch; createUploadSelection
            // turns the other two off whenever the one just toggled ends up on.
            root.findViewById(R.id.layout_setting_worklist_enable).setOnClickListener(this);
            ((EditText) root.findViewById(R.id.et_setting_hl7_address)).setText(AppSettings.ReportSettings.hl7Address);
            ((EditText) root.findViewById(R.id.et_setting_hl7_port)).setText(AppSettings.ReportSettings.hl7Port);
            ((Switch) root.findViewById(R.id.switch_setting_hl7_enable)).setChecked(AppSettings.ReportSettings.hl7Enabled);
            ((Switch) root.findViewById(R.id.switch_setting_http_enable)).setChecked(AppSettings.ReportSettings.httpEnabled);
            root.findViewById(R.id.layout_setting_hl7_enable).setOnClickListener(this);
            root.findViewById(R.id.layout_setting_http_enable).setOnClickListener(this);
            // The upload data and image format rows with their dividers appear only for upload
            // method 0. Any other method hides all four views.
            if (AppSettings.ReportSettings.uploadMethod == 0) {
                root.findViewById(R.id.view_setting_gap_upload_dat_format).setVisibility(View.VISIBLE);
                root.findViewById(R.id.layout_setting_upload_dat_format).setVisibility(View.VISIBLE);
                root.findViewById(R.id.view_setting_gap_upload_img_format).setVisibility(View.VISIBLE);
                root.findViewById(R.id.layout_setting_upload_img_format).setVisibility(View.VISIBLE);
                if (AppFeatures.ClientConfig.remoteClient) {
                    root.findViewById(R.id.view_setting_gap_upload_dat_format).setVisibility(View.GONE);
                    root.findViewById(R.id.layout_setting_upload_dat_format).setVisibility(View.GONE);
                    root.findViewById(R.id.view_setting_gap_upload_img_format).setVisibility(View.GONE);
                    root.findViewById(R.id.layout_setting_upload_img_format).setVisibility(View.GONE);
                }
            } else {
                root.findViewById(R.id.view_setting_gap_upload_dat_format).setVisibility(View.GONE);
                root.findViewById(R.id.layout_setting_upload_dat_format).setVisibility(View.GONE);
                root.findViewById(R.id.view_setting_gap_upload_img_format).setVisibility(View.GONE);
                root.findViewById(R.id.layout_setting_upload_img_format).setVisibility(View.GONE);
            }
            // With networking enabled, the variant and device checks below decide which network
            // sections appear. With networking off, the else branch hides all of them, including
            // the hospital code.
            if (AppFeatures.ClientConfig.networkEnabled) {
                // This variant shows only the patient web-service block and a relabelled
                // upload-report URL field, and hides upload, FTP, DICOM, worklist, HTTP and HL7.
                if (APP.a_4 == APP.VER.YBT) {
                    root.findViewById(R.id.layout_setting_ws_patient).setVisibility(View.VISIBLE);
                    ((TextView) root.findViewById(R.id.tv_setting_up_report_url)).setText("上传报告URL");
                    ((EditText) root.findViewById(R.id.et_setting_up_report_url)).setHint("上传报告URL");
                    root.findViewById(R.id.layout_setting_upload).setVisibility(View.GONE);
                    root.findViewById(R.id.layout_setting_ftp).setVisibility(View.GONE);
                    root.findViewById(R.id.layout_setting_dicom).setVisibility(View.GONE);
                    root.findViewById(R.id.layout_setting_worklist).setVisibility(View.GONE);
                    root.findViewById(R.id.layout_setting_http).setVisibility(View.GONE);
                    root.findViewById(R.id.layout_setting_hl7).setVisibility(View.GONE);
                } else {
                    // Other variants start with upload, FTP and DICOM visible. One variant then
                    // hides HTTP and the upload-report row and shows the patient web-service and
                    // download-report rows.
                    root.findViewById(R.id.layout_setting_upload).setVisibility(View.VISIBLE);
                    root.findViewById(R.id.layout_setting_ftp).setVisibility(View.VISIBLE);
                    root.findViewById(R.id.layout_setting_dicom).setVisibility(View.VISIBLE);
                    if (APP.a_4 == APP.VER.ZKYS) {
                        root.findViewById(R.id.layout_setting_http).setVisibility(View.GONE);
                        root.findViewById(R.id.layout_setting_ws_patient).setVisibility(View.VISIBLE);
                        root.findViewById(R.id.layout_setting_up_report_url).setVisibility(View.GONE);
                        root.findViewById(R.id.layout_setting_down_report_url).setVisibility(View.VISIBLE);
                    }
                    // Any deviceType other than 0 hides worklist, HL7 and HTTP. A userMode other
                    // than 0 also hides the hospital code and its divider.
                    if (ECG_Main_Activity.deviceType != 0) {
                        root.findViewById(R.id.layout_setting_worklist).setVisibility(View.GONE);
                        root.findViewById(R.id.layout_setting_hl7).setVisibility(View.GONE);
                        root.findViewById(R.id.layout_setting_http).setVisibility(View.GONE);
                        if (ECG_Main_Activity.userMode != 0) {
                            root.findViewById(R.id.layout_setting_hospital_code).setVisibility(View.GONE);
                            root.findViewById(R.id.view_gap_setting_hospital_code).setVisibility(View.GONE);
                        }
                    } else {
                        root.findViewById(R.id.layout_setting_worklist).setVisibility(View.VISIBLE);
                        root.findViewById(R.id.layout_setting_hl7).setVisibility(View.VISIBLE);
                        // deviceType 0 with a userMode other than 0 hides the OAuth, URL and HTTP
                        // blocks and the hospital code. With userMode 0 the URL and HTTP blocks
                        // are shown, and OAuth is shown for one variant only.
                        if (ECG_Main_Activity.userMode != 0) {
                            root.findViewById(R.id.layout_setting_oauth_info).setVisibility(View.GONE);
                            root.findViewById(R.id.layout_setting_url).setVisibility(View.GONE);
                            root.findViewById(R.id.layout_setting_http).setVisibility(View.GONE);
                            root.findViewById(R.id.layout_setting_hospital_code).setVisibility(View.GONE);
                            root.findViewById(R.id.view_gap_setting_hospital_code).setVisibility(View.GONE);
                        } else {
                            if (APP.a_4 == APP.VER.GUANXIN) {
                                root.findViewById(R.id.layout_setting_oauth_info).setVisibility(View.VISIBLE);
                            }
                            root.findViewById(R.id.layout_setting_url).setVisibility(View.VISIBLE);
                            root.findViewById(R.id.layout_setting_http).setVisibility(View.VISIBLE);
                        }
                    }
                }
            } else {
                root.findViewById(R.id.layout_setting_upload).setVisibility(View.GONE);
                root.findViewById(R.id.layout_setting_ftp).setVisibility(View.GONE);
                root.findViewById(R.id.layout_setting_oauth_info).setVisibility(View.GONE);
                root.findViewById(R.id.layout_setting_url).setVisibility(View.GONE);
                root.findViewById(R.id.layout_setting_dicom).setVisibility(View.GONE);
                root.findViewById(R.id.layout_setting_worklist).setVisibility(View.GONE);
                root.findViewById(R.id.layout_setting_http).setVisibility(View.GONE);
                root.findViewById(R.id.layout_setting_hl7).setVisibility(View.GONE);
                root.findViewById(R.id.layout_setting_hospital_code).setVisibility(View.GONE);
                root.findViewById(R.id.view_gap_setting_hospital_code).setVisibility(View.GONE);
            }
        } else {
            // Remote-client mode hides the hospital block and most network sections but leaves the
            // FTP fields visible and disabled, so they display values that cannot be edited;
            // saveSettings does not read them in this mode.
            root.findViewById(R.id.layout_setting_hospital).setVisibility(View.GONE);
            root.findViewById(R.id.view_gap_upload_mode).setVisibility(View.GONE);
            root.findViewById(R.id.layout_setting_upload_method).setVisibility(View.GONE);
            root.findViewById(R.id.view_setting_gap_upload_dat_format).setVisibility(View.GONE);
            root.findViewById(R.id.layout_setting_upload_dat_format).setVisibility(View.GONE);
            root.findViewById(R.id.view_setting_gap_upload_img_format).setVisibility(View.GONE);
            root.findViewById(R.id.layout_setting_upload_img_format).setVisibility(View.GONE);
            root.findViewById(R.id.layout_setting_oauth_info).setVisibility(View.GONE);
            root.findViewById(R.id.layout_setting_url).setVisibility(View.GONE);
            root.findViewById(R.id.layout_setting_dicom).setVisibility(View.GONE);
            root.findViewById(R.id.layout_setting_worklist).setVisibility(View.GONE);
            root.findViewById(R.id.layout_setting_http).setVisibility(View.GONE);
            root.findViewById(R.id.layout_setting_hl7).setVisibility(View.GONE);
            root.findViewById(R.id.et_setting_ftp_address).setEnabled(false);
            root.findViewById(R.id.et_setting_ftp_port).setEnabled(false);
            root.findViewById(R.id.et_setting_ftp_username).setEnabled(false);
            root.findViewById(R.id.et_setting_ftp_password).setEnabled(false);
        }
    }

    /**
     * Returns a new destination for a PNG image named after the current time in milliseconds. From
     * API 29 the destination is a new MediaStore row; below that it is a file path under
     * AppUtils.PathConfig.imageDir, turned into a URI in a way that depends on the API level.
     */
    public static Uri createImageUri(Activity activity) {
        String title = String.valueOf(System.currentTimeMillis());
        Uri outputUri;
        if (Build.VERSION.SDK_INT >= 29) {
            // The row holds only a display name and a MIME type. ContentResolver.insert may return
            // null, so callers must handle a null result, as the camera path does.
            ContentValues values = new ContentValues(2);
            values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, title);
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
            String state = Environment.getExternalStorageState();
            // External image storage is used when it is mounted; otherwise the row goes into
            // internal image storage.
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                outputUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                outputUri = activity.getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, values);
            }
        } else {
            // Example: with imageDir "/x/img/" and time 1000, the path is "/x/img/1000.png".
            // imageDir must therefore end with a separator for the name to land inside it.
            String outputPath = AppUtils.PathConfig.imageDir + System.currentTimeMillis() + ".png";
            // API 24 to 28 get the URI from AppUtils.getFileUri, and older versions use a plain
            // file URI.
            if (Build.VERSION.SDK_INT >= 24) {
                outputUri = AppUtils.getFileUri(activity, outputPath);
            } else {
                outputUri = Uri.fromFile(new File(outputPath));
            }
        }
        return outputUri;
    }

    /**
     * Fills the miscellaneous page: password options, the demo and six-lead switches, alarms and
     * sound, brightness and pacemaker sensitivity. One variant hides both password rows and skips
     * their listeners entirely.
     */
    private void bindOtherSettings(View root) {
        if (APP.a_4 == APP.VER.HUANKANG) {
            root.findViewById(R.id.layout_setting_other_password).setVisibility(View.GONE);
            root.findViewById(R.id.layout_setting_other_password_database).setVisibility(View.GONE);
        } else {
            root.findViewById(R.id.layout_setting_other_password).setVisibility(View.VISIBLE);
            // The password-database row is shown only when
            // ECG_Main_Activity.passwordDatabaseAvailable is true. Its listener is set either way,
            // but a hidden row cannot be tapped.
            if (ECG_Main_Activity.passwordDatabaseAvailable) {
                root.findViewById(R.id.layout_setting_other_password_database).setVisibility(View.VISIBLE);
            } else {
                root.findViewById(R.id.layout_setting_other_password_database).setVisibility(View.GONE);
            }
            root.findViewById(R.id.layout_setting_password_modify).setOnClickListener(this);
            root.findViewById(R.id.layout_setting_password_database).setOnClickListener(this);
            ((Switch) root.findViewById(R.id.switch_setting_password_database)).setChecked(AppSettings.ReportSettings.passwordDatabase);
            // deviceType 1 or 2 hides the auth-login row and sets no listener. saveSettings skips
            // reading that switch under the same condition.
            if (ECG_Main_Activity.deviceType == 1 || ECG_Main_Activity.deviceType == 2) {
                root.findViewById(R.id.view_gap_setting_auth_login).setVisibility(View.GONE);
                root.findViewById(R.id.layout_setting_auth_login).setVisibility(View.GONE);
            } else {
                root.findViewById(R.id.layout_setting_auth_login).setOnClickListener(this);
                ((Switch) root.findViewById(R.id.switch_setting_auth_login)).setChecked(AppSettings.ReportSettings.authLogin);
            }
        }
        ((Switch) root.findViewById(R.id.switch_setting_demo)).setChecked(AppSettings.demoMode);
        ((Switch) root.findViewById(R.id.switch_setting_6leadmode)).setChecked(AppSettings.ReportSettings.sixLeadMode);
        ((Switch) root.findViewById(R.id.switch_setting_lead_0ff_alarm)).setChecked(AppSettings.leadOffAlarm);
        ((Switch) root.findViewById(R.id.switch_setting_heart_beat_sound)).setChecked(AppSettings.heartBeatSound);
        ((Switch) root.findViewById(R.id.switch_setting_auto_brightness)).setChecked(AppSettings.ReportSettings.autoBrightness);
        ((Button) root.findViewById(R.id.btn_pace_sensitivity)).setText(paceLabels[AppSettings.paceSensitivity]);
        // Switch rows only get listeners here. createOtherSelection toggles the switch, and
        // saveSettings reads the final state.
        root.findViewById(R.id.layout_setting_about).setOnClickListener(this);
        root.findViewById(R.id.layout_setting_demo).setOnClickListener(this);
        root.findViewById(R.id.layout_setting_6leadmode).setOnClickListener(this);
        root.findViewById(R.id.layout_setting_lead_0ff_alarm).setOnClickListener(this);
        root.findViewById(R.id.layout_setting_heart_beat_sound).setOnClickListener(this);
        root.findViewById(R.id.layout_setting_auto_brightness).setOnClickListener(this);
        root.findViewById(R.id.layout_pace_sensitivity).setOnClickListener(this);
        root.findViewById(R.id.layout_setting_about).setOnClickListener(this);
        // deviceType 2 hides the demo, six-lead, lead-sound and pacemaker groups. The switches
        // still exist, so saveSettings reads their unchanged bound values.
        if (ECG_Main_Activity.deviceType == 2) {
            root.findViewById(R.id.layout_setting_demo_group).setVisibility(View.GONE);
            root.findViewById(R.id.layout_setting_6leadmode_group).setVisibility(View.GONE);
            root.findViewById(R.id.layout_setting_lead_sound_group).setVisibility(View.GONE);
            root.findViewById(R.id.layout_pace_sensitivity_group).setVisibility(View.GONE);
        }
    }

    /**
     * Fills the print page, including the print switches, the grid colours, the report doctor
     * captions, and the signature editor and list. It also opens the signature database helper
     * that onDestroyView later closes.
     */
    private void bindPrintSettings(View root) {
        ((Switch) root.findViewById(R.id.switch_print_grid)).setChecked(AppSettings.printGrid);
        ((Switch) root.findViewById(R.id.switch_print_color)).setChecked(AppSettings.printColor);
        ((Switch) root.findViewById(R.id.switch_print_dot)).setChecked(AppSettings.printDot);
        ((Switch) root.findViewById(R.id.switch_qrs_halve)).setChecked(AppSettings.qrsHalve);
        ((Switch) root.findViewById(R.id.switch_agc_enable)).setChecked(AppSettings.ReportSettings.agcEnabled);
        ((Switch) root.findViewById(R.id.switch_auto_print)).setChecked(AppSettings.ReportSettings.autoPrint);
        ((Switch) root.findViewById(R.id.switch_low_image)).setChecked(AppSettings.ReportSettings.lowImage);
        ((Switch) root.findViewById(R.id.switch_only_wave_image)).setChecked(AppSettings.ReportSettings.onlyWaveImage);
        ((Button) root.findViewById(R.id.btn_print_mode)).setText(printModeLabels[AppSettings.ReportSettings.printMode[AppSettings.leadGroupIndex(AppSettings.leadSystem)]]);
        // The print-mode row and every switch row route through createPrintSelection in onClick.
        root.findViewById(R.id.layout_print_mode).setOnClickListener(this);
        root.findViewById(R.id.layout_print_grid).setOnClickListener(this);
        root.findViewById(R.id.layout_print_color).setOnClickListener(this);
        root.findViewById(R.id.layout_print_dot).setOnClickListener(this);
        root.findViewById(R.id.layout_qrs_halve).setOnClickListener(this);
        root.findViewById(R.id.layout_agc_enable).setOnClickListener(this);
        root.findViewById(R.id.layout_auto_print).setOnClickListener(this);
        root.findViewById(R.id.layout_low_image).setOnClickListener(this);
        root.findViewById(R.id.layout_only_wave_image).setOnClickListener(this);
        // The two swatches show the current grid colours; onDefaultColorConfirm repaints them
        // after a reset.
        root.findViewById(R.id.iv_wide_grid_color).setBackgroundColor(AppSettings.wideGridColor);
        root.findViewById(R.id.iv_thin_grid_color).setBackgroundColor(AppSettings.thinGridColor);
        root.findViewById(R.id.layout_wide_grid_color).setOnClickListener(this);
        root.findViewById(R.id.layout_thin_grid_color).setOnClickListener(this);
        root.findViewById(R.id.btn_default_color).setOnClickListener(this);
        // The grid colour block is only made visible here when the feature flag is on; otherwise
        // it keeps the visibility set in the layout.
        if (AppFeatures.ClientConfig.gridColorEnabled) {
            root.findViewById(R.id.layout_grid_color).setVisibility(View.VISIBLE);
        }
        if (ECG_Main_Activity.deviceType == 2) {
            root.findViewById(R.id.layout_auto_print).setVisibility(View.GONE);
        }
        // userMode 0 shows editable check and audit doctor captions, and one variant adds the
        // check and audit time captions. Any other userMode hides all eight caption rows and
        // dividers.
        if (ECG_Main_Activity.userMode == 0) {
            ((EditText) root.findViewById(R.id.et_setting_print_check_doctor_item)).setText(AppSettings.ReportSettings.checkDoctorItem);
            ((EditText) root.findViewById(R.id.et_setting_print_audit_doctor_item)).setText(AppSettings.ReportSettings.auditDoctorItem);
            if (APP.a_4 == APP.VER.QINCHENG) {
                ((EditText) root.findViewById(R.id.et_setting_print_check_time_item)).setText(AppSettings.ReportSettings.checkTimeItem);
                ((EditText) root.findViewById(R.id.et_setting_print_audit_time_item)).setText(AppSettings.ReportSettings.auditTimeItem);
            } else {
                root.findViewById(R.id.view_gap_setting_check_time).setVisibility(View.GONE);
                root.findViewById(R.id.layout_setting_check_time).setVisibility(View.GONE);
                root.findViewById(R.id.view_gap_setting_audit_time).setVisibility(View.GONE);
                root.findViewById(R.id.layout_setting_audit_time).setVisibility(View.GONE);
            }
        } else {
            root.findViewById(R.id.layout_setting_check_doctor).setVisibility(View.GONE);
            root.findViewById(R.id.view_gap_setting_check_doctor).setVisibility(View.GONE);
            root.findViewById(R.id.view_gap_setting_audit_doctor).setVisibility(View.GONE);
            root.findViewById(R.id.layout_setting_audit_doctor).setVisibility(View.GONE);
            root.findViewById(R.id.view_gap_setting_check_time).setVisibility(View.GONE);
            root.findViewById(R.id.layout_setting_check_time).setVisibility(View.GONE);
            root.findViewById(R.id.view_gap_setting_audit_time).setVisibility(View.GONE);
            root.findViewById(R.id.layout_setting_audit_time).setVisibility(View.GONE);
        }
        root.findViewById(R.id.btn_handwriting_signature).setOnClickListener(this);
        root.findViewById(R.id.btn_photograph_signature).setOnClickListener(this);
        root.findViewById(R.id.btn_select_signature).setOnClickListener(this);
        root.findViewById(R.id.btn_save_signature).setOnClickListener(this);
        // The delete button starts disabled. The adapter's getView enables it afterwards, based on
        // the current selection or the checked count.
        signatureDeleteButton = (Button) root.findViewById(R.id.btn_delete_signature);
        signatureDeleteButton.setOnClickListener(this);
        signatureDeleteButton.setEnabled(false);
        // The helper opened here serves the signature list, save and delete for the rest of this
        // fragment's view lifetime.
        signatureDbHelper = new ResultDatabase(getActivity());
        doctorNameInput = (EditText) root.findViewById(R.id.et_setting_doctor_name);
        signatureImage = (ImageView) root.findViewById(R.id.doctor_image_signature);
        // The default signature drawable marks an empty signature; isSignatureBlank compares
        // against it.
        signatureImage.setImageResource(R.drawable.default_signature);
        signatureListView = (ListView) root.findViewById(R.id.lv_signature_item);
        // Short taps select a row or, in delete mode, toggle its check. Long presses enter delete
        // mode.
        signatureListView.setOnItemClickListener(
                (AdapterView<?> parent, View view, int position, long id) ->
                        onSignatureItemClick(parent, view, position, id));
        signatureListView.setOnItemLongClickListener(
                (AdapterView<?> parent, View view, int position, long id) ->
                        onSignatureItemLongClick(parent, view, position, id));
        // The page's scroll container is given the list, presumably so the two can coordinate
        // scrolling.
        ListScrollView setting = (ListScrollView) root.findViewById(R.id.setting_print);
        setting.setListView(signatureListView);
        // Loads the saved signatures and creates the adapter on this first call.
        reloadSignatureList();
    }

    /**
     * Fills the rhythm lead page. Each rhythm lead button shows the lead name stored for the
     * current lead system, because the lead arrays hold one entry per lead system.
     */
    private void bindRhythmLeadSettings(View root) {
        // The lead-system row is hidden when the feature flag is off, and then it has no listener.
        if (AppFeatures.DisplayFlags.leadSystemEnabled) {
            root.findViewById(R.id.layout_lead_system).setOnClickListener(this);
            ((Button) root.findViewById(R.id.btn_lead_system)).setText(leadSystemLabels[AppSettings.leadSystem]);
        } else {
            root.findViewById(R.id.layout_lead_system).setVisibility(View.GONE);
        }
        // Example: with leadSystem 1, the single rhythm button shows AppUtils.leadName(1,
        // singleRhythmLead[1]).
        root.findViewById(R.id.layout_single_rhythm_lead).setOnClickListener(this);
        ((Button) root.findViewById(R.id.btn_single_rhythm_lead)).setText(
                AppUtils.leadName(AppSettings.leadSystem, AppSettings.singleRhythmLead[AppSettings.leadSystem]));
        root.findViewById(R.id.layout_triple_rhythm_lead_1).setOnClickListener(this);
        ((Button) root.findViewById(R.id.btn_triple_rhythm_lead_1)).setText(
                AppUtils.leadName(AppSettings.leadSystem, AppSettings.tripleRhythmLead1[AppSettings.leadSystem]));
        root.findViewById(R.id.layout_triple_rhythm_lead_2).setOnClickListener(this);
        ((Button) root.findViewById(R.id.btn_triple_rhythm_lead_2)).setText(
                AppUtils.leadName(AppSettings.leadSystem, AppSettings.tripleRhythmLead2[AppSettings.leadSystem]));
        root.findViewById(R.id.layout_triple_rhythm_lead_3).setOnClickListener(this);
        ((Button) root.findViewById(R.id.btn_triple_rhythm_lead_3)).setText(
                AppUtils.leadName(AppSettings.leadSystem, AppSettings.tripleRhythmLead3[AppSettings.leadSystem]));
    }

    /**
     * Resets the signature form to an empty name and the default image, which isSignatureBlank
     * treats as blank.
     */
    private void clearSignatureForm() {
        doctorNameInput.setText("");
        signatureImage.setImageResource(R.drawable.default_signature);
    }

    /**
     * Enters multi-select mode once; calling it again while already in the mode does nothing. It
     * shows a checkbox on every row and resets the count.
     */
    private void enterDeleteMode() {
        if (!selectMode) {
            selectMode = true;
            selectedCount = 0;
            Iterator it = signatureItems.iterator();

            // Only visibility changes here; checked flags left from before stay as they were, but
            // exitDeleteMode clears them when the mode ends.
            while (it.hasNext()) {
                ((SignatureItem) it.next()).setCheckVisible(true);
            }
            if (signatureAdapter != null) {
                signatureAdapter.notifyDataSetChanged();
            }
            // Long clicks are turned off while selecting so that a second long press cannot
            // re-enter the mode.
            signatureListView.setLongClickable(false);
        }
    }

    /**
     * Leaves multi-select mode and clears every row's check and checkbox. It does nothing if the
     * mode is not active, so buttons can call it without checking first.
     */
    private void exitDeleteMode() {
        if (selectMode) {
            selectMode = false;
            selectedCount = 0;
            Iterator it = signatureItems.iterator();

            while (it.hasNext()) {
                SignatureItem item = (SignatureItem) it.next();
                item.setChecked(false);
                item.setCheckVisible(false);
            }
            if (signatureAdapter != null) {
                signatureAdapter.notifyDataSetChanged();
            }
            // Long clicks are enabled again so that a long press can start a new selection.
            signatureListView.setLongClickable(true);
        }
    }

    /**
     * Fills every static label array from resources and fixed literals. It must run before any
     * page binds, since the bind methods index these arrays directly. The lead-count dependent
     * display and print labels are built for the current lead system here and rebuilt when it
     * changes.
     */
    public static void loadOptionLabels(Context context) {
        Resources resources = context.getResources();

        recordModeLabels[0] = resources.getString(R.string.selection_mode_auto);
        recordModeLabels[1] = resources.getString(R.string.selection_mode_manual);
        // These two upload type labels are fixed literals rather than resources, so they do not
        // follow the device locale.
        uploadTypeLabels[0] = "上级判读";
        uploadTypeLabels[1] = "网络存储";
        uploadMethodLabels[0] = "FTP";
        uploadMethodLabels[1] = "DICOM";
        uploadMethodLabels[2] = "HTTP";
        // Index 0 of both format arrays is the localized "off" label, so a stored format of 0
        // means nothing is produced in that format.
        datFormatLabels[0] = resources.getString(R.string.selection_off);
        datFormatLabels[1] = "EM-XML";
        datFormatLabels[2] = "SCP";
        datFormatLabels[3] = "DICOM";
        datFormatLabels[4] = "FDA-XML";
        datFormatLabels[5] = "BKG";
        imgFormatLabels[0] = resources.getString(R.string.selection_off);
        imgFormatLabels[1] = "PDF";
        imgFormatLabels[2] = "JPEG";
        imgFormatLabels[3] = "PNG";
        dicomFormatLabels[0] = "DICOM-12L";
        dicomFormatLabels[1] = "DICOM-STANDARD";
        dicomFormatLabels[2] = "DICOM-PDF";
        dicomFormatLabels[3] = "DICOM-IMAGE";
        dicomFormatLabels[4] = "DICOM-JPEG";
        preSampleLabels[0] = resources.getString(R.string.selection_off);
        preSampleLabels[1] = resources.getString(R.string.selection_pre_sample_3s);
        preSampleLabels[2] = resources.getString(R.string.selection_pre_sample_5s);
        preSampleLabels[3] = resources.getString(R.string.selection_pre_sample_10s);
        preSampleLabels[4] = resources.getString(R.string.selection_pre_sample_unlimited);
        leadSystemLabels[0] = resources.getString(R.string.st_lead_system_9);
        leadSystemLabels[1] = resources.getString(R.string.st_lead_system_12);
        leadSystemLabels[2] = resources.getString(R.string.st_lead_system_15_1);
        leadSystemLabels[3] = resources.getString(R.string.st_lead_system_15_2);
        leadSystemLabels[4] = resources.getString(R.string.st_lead_system_15_3);
        leadSystemLabels[5] = resources.getString(R.string.st_lead_system_18_1);
        leadSystemLabels[6] = resources.getString(R.string.st_lead_system_18_2);
        oneRowLabel = resources.getString(R.string.modeOneRow);
        threeRowsLabel = resources.getString(R.string.modeThreeRows);
        fileVLabel = resources.getString(R.string.file_V);
        fileHLabel = resources.getString(R.string.file_H);
        numSignNumFormat = resources.getString(R.string.modeNum_Sign_Num);
        numSignNumAddNumFormat = resources.getString(R.string.modeNum_Sign_Num_Add_Num);
        // Builds display labels 0 to 5 and the matching print labels for the current lead count.
        // This call has to come after the format strings above are loaded, because it uses them.
        int leadCount = AppSettings.leadCount(AppSettings.leadSystem);
        initLabelsForLeadSystem(leadCount);
        // Display labels 6 to 10 are the same for every lead count.
        displayModeLabels[6] = "1 x 1";
        displayModeLabels[7] = "6 + 6 + 3";
        displayModeLabels[8] = "6 + 6 + 3 + 1R";
        displayModeLabels[9] = "6 + 9";
        displayModeLabels[10] = "6 + 9 + 1R";
        // Print labels 7 to 12 are the portrait fixed modes and 20 to 25 their landscape
        // counterparts, both set from resources; the lead-count dependent slots between them are
        // filled by initLabelsForLeadSystem.
        printModeLabels[7] = resources.getString(R.string.st_print_mode_p_1r_3l);
        printModeLabels[8] = resources.getString(R.string.st_print_mode_p_1r_6l);
        printModeLabels[9] = resources.getString(R.string.st_print_mode_p_663);
        printModeLabels[10] = resources.getString(R.string.st_print_mode_p_663_1r);
        printModeLabels[11] = resources.getString(R.string.st_print_mode_p_69);
        printModeLabels[12] = resources.getString(R.string.st_print_mode_p_69_1r);
        printModeLabels[20] = resources.getString(R.string.st_print_mode_l_1r_3l);
        printModeLabels[21] = resources.getString(R.string.st_print_mode_l_1r_6l);
        printModeLabels[22] = resources.getString(R.string.st_print_mode_l_663);
        printModeLabels[23] = resources.getString(R.string.st_print_mode_l_663_1r);
        printModeLabels[24] = resources.getString(R.string.st_print_mode_l_69);
        printModeLabels[25] = resources.getString(R.string.st_print_mode_l_69_1r);
        printModeL6x1Label = resources.getString(R.string.st_print_mode_l_6x1);
        // Speed order is 12.5, 25, 50, 5, 6.25, 10 mm/s, so an index does not grow with speed.
        speedLabels[0] = "12.5 mm/s";
        speedLabels[1] = "25 mm/s";
        speedLabels[2] = "50 mm/s";
        speedLabels[3] = "5 mm/s";
        speedLabels[4] = "6.25 mm/s";
        speedLabels[5] = "10 mm/s";
        gainLabels[0] = "1.25 mm/mV";
        gainLabels[1] = "2.5 mm/mV";
        gainLabels[2] = "5 mm/mV";
        gainLabels[3] = "10 mm/mV";
        gainLabels[4] = "10/5 mm/mV";
        gainLabels[5] = "20/10 mm/mV";
        gainLabels[6] = "20 mm/mV";
        gainLabels[7] = "40 mm/mV";
        gainLabels[8] = "AGC";
        speedGainSelectLabels[0] = resources.getString(R.string.selection_speed_gain_select_common);
        speedGainSelectLabels[1] = resources.getString(R.string.selection_speed_gain_select_all);
        colorLabels[0] = resources.getString(R.string.selection_color_1);
        colorLabels[1] = resources.getString(R.string.selection_color_2);
        colorLabels[2] = resources.getString(R.string.selection_color_3);
        // Filter labels start with "OFF" at index 0; filterIndex must map an off filter value to 0
        // for the button to show it.
        acFilterLabels[0] = "OFF";
        acFilterLabels[1] = "50 Hz";
        acFilterLabels[2] = "60 Hz";
        blFilterLabels[0] = "OFF";
        blFilterLabels[1] = "0.05 Hz";
        blFilterLabels[2] = "0.16 Hz";
        blFilterLabels[3] = "0.25 Hz";
        blFilterLabels[4] = "0.32 Hz";
        blFilterLabels[5] = "0.50 Hz";
        blFilterLabels[6] = "0.67 Hz";
        emgFilterLabels[0] = "OFF";
        emgFilterLabels[1] = "20 Hz";
        emgFilterLabels[2] = "25 Hz";
        emgFilterLabels[3] = "30 Hz";
        emgFilterLabels[4] = "35 Hz";
        emgFilterLabels[5] = "40 Hz";
        emgFilterLabels[6] = "45 Hz";
        lpFilterLabels[0] = "OFF";
        lpFilterLabels[1] = "75 Hz";
        lpFilterLabels[2] = "100 Hz";
        lpFilterLabels[3] = "150 Hz";
        paceLabels[0] = resources.getString(R.string.st_pacemake_off);
        paceLabels[1] = resources.getString(R.string.st_pacemake_low);
        paceLabels[2] = resources.getString(R.string.st_pacemake_middle);
        paceLabels[3] = resources.getString(R.string.st_pacemake_high);
        // Algorithm sensitivity reuses the pacemaker high and low strings, in the order high then
        // low.
        singleRhythmLabels[0] = resources.getString(R.string.st_pacemake_high);
        singleRhythmLabels[1] = resources.getString(R.string.st_pacemake_low);
        axisMethodLabels[0] = resources.getString(R.string.selection_method_peak);
        axisMethodLabels[1] = resources.getString(R.string.selection_method_area);
        qtcMethodLabels[0] = resources.getString(R.string.selection_method_bazett);
        qtcMethodLabels[1] = resources.getString(R.string.selection_method_fridericia);
        qtcMethodLabels[2] = resources.getString(R.string.selection_method_framingham);
        qtcMethodLabels[3] = resources.getString(R.string.selection_method_hodges);
        qtcMethodLabels[4] = resources.getString(R.string.selection_method_qrs);
    }

    /**
     * Reports whether the signature image still shows the default drawable. Drawables loaded from
     * the same resource share a ConstantState, while images set from a bitmap or URI do not, so
     * any drawn, captured or loaded signature counts as not blank.
     */
    private boolean isSignatureBlank() {
        Drawable.ConstantState blankSignature = getResources().getDrawable(R.drawable.default_signature).getConstantState();
        Drawable.ConstantState imageDrawable = signatureImage.getDrawable().getConstantState();
        return blankSignature.equals(imageDrawable);
    }

    /**
     * Handles a tap on a signature row in one of three ways. In delete mode it toggles that row's
     * check and adjusts selectedCount. Tapping the row that is already selected clears the form
     * and the selection. Any other row loads its doctor name and image into the form.
     */
    private void onSignatureItemClick(AdapterView<?> listView, View view, int position, long itemId) {
        if (signatureAdapter != null) {
            if (selectMode) {
                SignatureItem item = (SignatureItem) signatureItems.get(position);

                if (item.isChecked()) {
                    // The count is changed together with the checked flag so that getView can
                    // enable the delete button whenever the count is above 0.
                    --selectedCount;
                    item.setChecked(false);
                } else {
                    ++selectedCount;
                    item.setChecked(true);
                }

                signatureAdapter.notifyDataSetChanged();
            } else if (position == signatureAdapter.getSelectedPosition()) {
                clearSignatureForm();
                signatureAdapter.setSelectedPosition(-1);
                signatureAdapter.notifyDataSetChanged();
            } else {
                // The cursor is moved to the tapped position to read that row. This relies on
                // cursor order matching list positions, which holds because the adapter is built
                // directly on this cursor.
                Cursor cursor = signatureAdapter.getCursor();
                if (cursor != null) {
                    cursor.moveToPosition(position);
                    doctorNameInput.setText(AppUtils.getColumnString(cursor, "AuditDoctor"));
                    String imagePath = AppUtils.getColumnString(cursor, "SignatureImgFileName");
                    // Rows whose image file is missing, or whose path is empty because they were
                    // saved without a signature, fall back to the default image.
                    if (AppUtils.fileExists(imagePath)) {
                        Uri imageUri = Uri.parse(imagePath);
                        signatureImage.setImageURI(imageUri);
                    } else {
                        signatureImage.setImageResource(R.drawable.default_signature);
                    }
                    signatureAdapter.setSelectedPosition(position);
                    signatureAdapter.notifyDataSetChanged();
                }
            }
        }
        // The soft keyboard is hidden after every tap, including when no adapter exists.
        AppUtils.hideSoftInput(getActivity());
    }

    /**
     * Enters delete mode on a long press with a 50 ms vibration. It does nothing while already in
     * the mode, and it returns false, so the long press is not consumed.
     */
    private boolean onSignatureItemLongClick(AdapterView<?> listView, View view, int position, long itemId) {
        if (!selectMode) {
            Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

            vibrator.vibrate(50L);
            enterDeleteMode();
        }

        return false;
    }

    /**
     * Empties the worklist table through a short-lived helper that is closed at once, then shows
     * the confirmation message and closes the dialog.
     */
    private void onClearWorklistConfirm(View view) {
        ResultDatabase db = new ResultDatabase(getActivity());
        db.clearTable("ECG_WORKLIST_TAB");
        db.close();
        AppLogger.showMessage(worklistMessage);
        AppUtils.dismissDialog();
    }

    private static void onClearWorklistCancel(View view) {
        AppUtils.dismissDialog();
    }

    /**
     * Restores both grid colours to their defaults in AppSettings and repaints the two swatches.
     * The colours are stored only when saveSettings calls AppSettings.save.
     */
    private void onDefaultColorConfirm(View view) {
        AppSettings.thinGridColor = AppSettings.defaultThinGridColor;
        AppSettings.wideGridColor = AppSettings.defaultWideGridColor;
        rootView.findViewById(R.id.iv_wide_grid_color).setBackgroundColor(AppSettings.wideGridColor);
        rootView.findViewById(R.id.iv_thin_grid_color).setBackgroundColor(AppSettings.thinGridColor);
        AppUtils.dismissDialog();
    }

    private static void onDefaultColorCancel(View view) {
        AppUtils.dismissDialog();
    }

    /**
     * Wired to the dialog's clear button. It calls the pad's own method and makes no change to
     * sigStatus here.
     */
    private static void clearSignaturePad(SignaturePad pad, View view) {
        pad.e();
    }

    /**
     * Index 0 of the pen radio group selects a 7.0 stroke width; any other index selects 3.0.
     */
    private static void setPenWidth(SignaturePad pad, int selectedIndex) {
        if (selectedIndex == 0) {
            pad.setSameWidth(7.0F);
        } else {
            pad.setSameWidth(3.0F);
        }
    }

    /**
     * Copies the pad bitmap into the form and closes the dialog only when sigStatus[0] is true.
     * With nothing drawn, pressing OK leaves the dialog open.
     */
    private void onSignatureConfirm(boolean[] sigStatus, SignaturePad pad, View view) {
        if (sigStatus[0]) {
            AppUtils.dismissDialog();
            signatureImage.setImageBitmap(pad.getSignatureBitmap());
        }
    }

    private static void onSignatureBack(View view) {
        AppUtils.dismissDialog();
    }

    /**
     * Changes the stored password after two checks. The new and confirm entries must match first,
     * and only then is the original entry compared with the stored password. Each outcome shows
     * its own info dialog, and the first dialog is dismissed before the fields are read.
     */
    private void onPasswordConfirm(Activity activity, String title, View view) {
        AppUtils.dismissDialog();
        String originalPassword = ((EditText) rootView.findViewById(R.id.et_setting_password_original)).getText().toString();
        String newPassword = ((EditText) rootView.findViewById(R.id.et_setting_password_new)).getText().toString();
        String confirmPassword = ((EditText) rootView.findViewById(R.id.et_setting_password_confirm)).getText().toString();

        // Example: new "abc" with confirm "abd" gives the mismatch message without checking the
        // old password.
        if (confirmPassword.equals(newPassword)) {

            if (originalPassword.equals(AppSettings.ReportSettings.password)) {

                // Only the in-memory setting changes here; it is written out when saveSettings
                // next calls AppSettings.save.
                AppSettings.ReportSettings.password = newPassword;
                showInfoDialog(activity, title, passwordChangedMessage);
            } else {
                showInfoDialog(activity, title, oldPasswordWrongMessage);
            }
        } else {
            showInfoDialog(activity, title, passwordMismatchMessage);
        }

    }

    private static void onPasswordCancel(View view) {
        AppUtils.dismissDialog();
    }

    private static void onMessageOk(View view) {
        AppUtils.dismissDialog();
    }

    /**
     * Declining leaves the stored device address as it was and marks no re-match pending.
     */
    private void onBluetoothDeclined(View view) {
        bluetoothPending = false;
        AppUtils.dismissDialog();
    }

    /**
     * Accepting replaces the stored device address with "none" before starting the match, then
     * marks the re-match as pending.
     */
    private void onBluetoothAccept(Activity activity, View view) {
        AppUtils.putPreference("BlueTooth_Address", "none");
        bluetoothPending = true;
        AppUtils.dismissDialog();
        AppUtils.startDeviceMatch(activity);
    }

    /**
     * Builder for the hospital and network page ids. It returns a selection fragment seeded with
     * the current "Index" for choice rows. For the worklist-clear row and the three protocol
     * switch rows it acts directly and returns null, and ids it does not know also return null, so
     * onClick tries the next builder.
     */
    private AbstractSelectionFragment createUploadSelection(int viewId) {
        Bundle arguments = null;
        AbstractSelectionFragment fragment = null;
        if (viewId == R.id.layout_setting_upload_mode) {
            arguments = new Bundle();
            // Remote-client mode edits uploadType through its own fragment; otherwise uploadMode
            // is edited with the auto or manual fragment. onActivityResult writes back to the
            // matching field under the same flag.
            if (AppFeatures.ClientConfig.remoteClient) {
                arguments.putInt("Index", AppSettings.ReportSettings.uploadType);
                fragment = new UploadTypeSelectionFragment();
            } else {
                arguments.putInt("Index", AppSettings.ReportSettings.uploadMode);
                fragment = new AutoModeSelectionFragment();
            }
        } else if (viewId == R.id.layout_setting_upload_method) {
            arguments = new Bundle();
            arguments.putInt("Index", AppSettings.ReportSettings.uploadMethod);
            fragment = new UploadMethodSelectionFragment();
        } else if (viewId == R.id.layout_setting_upload_dat_format) {
            arguments = new Bundle();
            arguments.putInt("Index", AppSettings.ReportSettings.uploadDatFormat);
            fragment = new DatFormatSelectionFragment();
        } else if (viewId == R.id.layout_setting_upload_img_format) {
            arguments = new Bundle();
            arguments.putInt("Index", AppSettings.ReportSettings.uploadImgFormat);
            fragment = new ImgFormatSelectionFragment();
        } else if (viewId == R.id.layout_setting_dicom_format) {
            arguments = new Bundle();
            arguments.putInt("Index", AppSettings.ReportSettings.dicomFormat);
            fragment = new DicomFormatSelectionFragment();
        } else if (viewId == R.id.layout_clear_worklist) {
            // Opens the confirm dialog and returns null, so no fragment is pushed.
            showClearWorklistDialog(getActivity());
        } else if (viewId == R.id.layout_setting_worklist_enable) {
            ((Switch) rootView.findViewById(R.id.switch_setting_worklist_enable)).toggle();
            // Worklist, HL7 and HTTP are mutually exclusive in the UI: switching one on clears the
            // other two, while switching one off leaves the others untouched.
            if (((Switch) rootView.findViewById(R.id.switch_setting_worklist_enable)).isChecked()) {
                ((Switch) rootView.findViewById(R.id.switch_setting_hl7_enable)).setChecked(false);
                ((Switch) rootView.findViewById(R.id.switch_setting_http_enable)).setChecked(false);
            }
        } else if (viewId == R.id.layout_setting_hl7_enable) {
            ((Switch) rootView.findViewById(R.id.switch_setting_hl7_enable)).toggle();
            if (((Switch) rootView.findViewById(R.id.switch_setting_hl7_enable)).isChecked()) {
                ((Switch) rootView.findViewById(R.id.switch_setting_worklist_enable)).setChecked(false);
                ((Switch) rootView.findViewById(R.id.switch_setting_http_enable)).setChecked(false);
            }
        } else if (viewId == R.id.layout_setting_http_enable) {
            ((Switch) rootView.findViewById(R.id.switch_setting_http_enable)).toggle();
            if (((Switch) rootView.findViewById(R.id.switch_setting_http_enable)).isChecked()) {
                ((Switch) rootView.findViewById(R.id.switch_setting_worklist_enable)).setChecked(false);
                ((Switch) rootView.findViewById(R.id.switch_setting_hl7_enable)).setChecked(false);
            }
        }

        // Arguments are attached only when a fragment was created; arguments stays null on the
        // action-only paths.
        if (fragment != null) {
            fragment.setArguments(arguments);
        }
        return fragment;
    }

    /**
     * Builder for the recording page. Export mode and record mode both use the auto or manual
     * fragment; they differ only in the stored index they are seeded with and the field
     * onActivityResult writes.
     */
    private AbstractSelectionFragment createRecordSelection(int viewId) {
        Bundle arguments = null;
        AbstractSelectionFragment fragment = null;
        if (viewId == R.id.layout_setting_record_mode) {
            arguments = new Bundle();
            arguments.putInt("Index", AppSettings.ReportSettings.recordMode);
            fragment = new AutoModeSelectionFragment();
        } else if (viewId == R.id.layout_setting_pre_sample) {
            arguments = new Bundle();
            arguments.putInt("Index", AppSettings.ReportSettings.preSample);
            fragment = new PreSampleSelectionFragment();
        } else if (viewId == R.id.layout_setting_export_mode) {
            arguments = new Bundle();
            arguments.putInt("Index", AppSettings.ReportSettings.exportMode);
            fragment = new AutoModeSelectionFragment();
        } else if (viewId == R.id.layout_setting_export_dat_format) {
            arguments = new Bundle();
            arguments.putInt("Index", AppSettings.ReportSettings.exportDatFormat);
            fragment = new DatFormatSelectionFragment();
        } else if (viewId == R.id.layout_setting_export_img_format) {
            arguments = new Bundle();
            arguments.putInt("Index", AppSettings.ReportSettings.exportImgFormat);
            fragment = new ImgFormatSelectionFragment();
        } else if (viewId == R.id.layout_setting_export_img_preview) {
            ((Switch) rootView.findViewById(R.id.switch_setting_export_img_preview)).toggle();
        } else if (viewId == R.id.layout_setting_rematch_device) {
            // The re-match row opens the Bluetooth confirm dialog instead of pushing a fragment.
            showBluetoothDialog(getActivity());
        }

        if (fragment != null) {
            fragment.setArguments(arguments);
        }
        return fragment;
    }

    /**
     * Builder for the filter page. Each fragment is seeded with the filter's list position from
     * filterIndex, not with the stored filter value.
     */
    private AbstractSelectionFragment createFilterSelection(int viewId) {
        Bundle arguments = null;
        AbstractSelectionFragment fragment = null;
        if (viewId == R.id.layout_filter_ac) {
            arguments = new Bundle();
            arguments.putInt("Index", AppSettings.filterIndex(AppSettings.acFilter));
            fragment = new AcFilterSelectionFragment();
        } else if (viewId == R.id.layout_filter_bl) {
            arguments = new Bundle();
            arguments.putInt("Index", AppSettings.filterIndex(AppSettings.blFilter));
            fragment = new BlFilterSelectionFragment();
        } else if (viewId == R.id.layout_filter_emg) {
            arguments = new Bundle();
            arguments.putInt("Index", AppSettings.filterIndex(AppSettings.emgFilter));
            fragment = new EmgFilterSelectionFragment();
        } else if (viewId == R.id.layout_filter_lp) {
            arguments = new Bundle();
            arguments.putInt("Index", AppSettings.filterIndex(AppSettings.lpFilter));
            fragment = new LpFilterSelectionFragment();
        }
        if (fragment != null) {
            fragment.setArguments(arguments);
        }
        return fragment;
    }

    /**
     * Builder for the miscellaneous page. Most rows only toggle a switch, one opens the password
     * dialog, and only pacemaker sensitivity and About return a fragment. The About fragment gets
     * an empty Bundle.
     */
    private AbstractSelectionFragment createOtherSelection(int viewId) {
        Bundle arguments = null;
        AbstractSelectionFragment fragment = null;

        if (viewId == R.id.layout_setting_demo) {
            ((Switch) rootView.findViewById(R.id.switch_setting_demo)).toggle();
        } else if (viewId == R.id.layout_setting_6leadmode) {
            ((Switch) rootView.findViewById(R.id.switch_setting_6leadmode)).toggle();
        } else if (viewId == R.id.layout_setting_lead_0ff_alarm) {
            ((Switch) rootView.findViewById(R.id.switch_setting_lead_0ff_alarm)).toggle();
        } else if (viewId == R.id.layout_setting_heart_beat_sound) {
            ((Switch) rootView.findViewById(R.id.switch_setting_heart_beat_sound)).toggle();
        } else if (viewId == R.id.layout_setting_auto_brightness) {
            ((Switch) rootView.findViewById(R.id.switch_setting_auto_brightness)).toggle();
            // Auto brightness is applied at once rather than at save: the switched-on state stores
            // 255 and the off state stores -255, and the value goes straight to
            // AppUtils.setScreenBrightness.
            if (((Switch) rootView.findViewById(R.id.switch_setting_auto_brightness)).isChecked()) {
                AppSettings.ReportSettings.brightness = 255;
            } else {
                AppSettings.ReportSettings.brightness = -255;
            }
            AppUtils.setScreenBrightness(getActivity(), AppSettings.ReportSettings.brightness);
        } else if (viewId == R.id.layout_pace_sensitivity) {
            arguments = new Bundle();
            arguments.putInt("Index", AppSettings.paceSensitivity);
            fragment = new PaceSelectionFragment();
        } else if (viewId == R.id.layout_setting_password_modify) {
            showPasswordDialog(getActivity(), passwordDialogTitle, passwordDialogMessage);
        } else if (viewId == R.id.layout_setting_about) {
            arguments = new Bundle();
            fragment = new AboutSelectionFragment();
        } else if (viewId == R.id.layout_setting_password_database) {
            ((Switch) rootView.findViewById(R.id.switch_setting_password_database)).toggle();
        } else if (viewId == R.id.layout_setting_auth_login) {
            ((Switch) rootView.findViewById(R.id.switch_setting_auth_login)).toggle();
        }
        if (fragment != null) {
            fragment.setArguments(arguments);
        }
        return fragment;
    }

    /**
     * Builder for the print page, also the largest click handler: print mode selection, switch
     * toggles, the signature capture, save and delete actions, and the grid colour actions.
     */
    private AbstractSelectionFragment createPrintSelection(int viewId) {
        Bundle arguments = null;
        PrintModeSelectionFragment fragment = null;
        if (viewId == R.id.layout_print_mode) {
            arguments = new Bundle();
            // Print mode is stored per lead group, so the fragment gets both the lead system and
            // the index stored for its group.
            arguments.putInt("LeadSystem", AppSettings.leadSystem);
            arguments.putInt("Index", AppSettings.ReportSettings.printMode[AppSettings.leadGroupIndex(AppSettings.leadSystem)]);
            fragment = new PrintModeSelectionFragment();
        } else if (viewId == R.id.layout_print_grid) {
            ((Switch) rootView.findViewById(R.id.switch_print_grid)).toggle();
        } else if (viewId == R.id.layout_print_color) {
            ((Switch) rootView.findViewById(R.id.switch_print_color)).toggle();
        } else if (viewId == R.id.layout_print_dot) {
            ((Switch) rootView.findViewById(R.id.switch_print_dot)).toggle();
        } else if (viewId == R.id.layout_qrs_halve) {
            ((Switch) rootView.findViewById(R.id.switch_qrs_halve)).toggle();
            // QRS halving and AGC exclude each other in the UI. After QRS halving is toggled, a
            // checked AGC switch is unchecked, and the AGC branch below does the same the other
            // way round.
            if (((Switch) rootView.findViewById(R.id.switch_agc_enable)).isChecked()) {
                ((Switch) rootView.findViewById(R.id.switch_agc_enable)).setChecked(false);
            }
        } else if (viewId == R.id.layout_agc_enable) {
            ((Switch) rootView.findViewById(R.id.switch_agc_enable)).toggle();
            if (((Switch) rootView.findViewById(R.id.switch_qrs_halve)).isChecked()) {
                ((Switch) rootView.findViewById(R.id.switch_qrs_halve)).setChecked(false);
            }
        } else if (viewId == R.id.layout_auto_print) {
            ((Switch) rootView.findViewById(R.id.switch_auto_print)).toggle();
        } else if (viewId == R.id.btn_handwriting_signature) {
            // Each signature action leaves delete mode first, so checked rows cannot survive into
            // a new capture or save.
            exitDeleteMode();
            // Opens the drawing pad dialog; the drawn bitmap reaches the form only through
            // onSignatureConfirm.
            showSignatureDialog(getActivity(), R.layout.fragment_dialog_signature, R.id.signature_dialog, getResources().getString(R.string.select_signature_handwrite));
        } else if (viewId == R.id.btn_photograph_signature) {
            exitDeleteMode();
            // checkOnResume is set false before leaving for the camera or gallery. The results for
            // request codes 17, 18 and 69 in onActivityResult set it back to true on the crop
            // result or on any cancelled step.
            ECG_Main_Activity.checkOnResume = false;
            // Camera flow: once the camera permission is granted, a fresh image destination is
            // created and the capture starts with request code 18. On denial, the denied list is
            // handed back to the permissions library.
            z_2.k(getActivity()).f("android.permission.CAMERA").g(new PermissionCallback() {
                @Override
                public void onGranted(List permissions, boolean all) {
                    setCameraImageUri(createImageUri(getActivity()));
                    // createImageUri can return null, and then no capture is started.
                    if (getCameraImageUri() != null) {
                        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraImageUri());
                        startActivityForResult(intent, 18);
                    }
                }

                @Override
                public void onDenied(List permissions, boolean never) {
                    z_2.h(getActivity(), permissions);
                }
            });
        } else if (viewId == R.id.btn_select_signature) {
            exitDeleteMode();
            ECG_Main_Activity.checkOnResume = false;
            // Gallery flow: once image read permission is granted, a picker for any image type
            // starts with request code 17; its result goes on to the crop step.
            z_2.j(this).f("android.permission.READ_MEDIA_IMAGES").g(new PermissionCallback() {
                @Override
                public void onGranted(List permissions, boolean all) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(intent, 17);
                }

                @Override
                public void onDenied(List permissions, boolean never) {
                    z_2.h(getActivity(), permissions);
                }
            });
        } else if (viewId == R.id.btn_save_signature) {
            // Saving needs the adapter. A doctor name is required: with a drawn or loaded image
            // the bitmap is written to imageDir and its path stored; with the blank default the
            // record is stored with an empty path and the form is not cleared.
            if (signatureAdapter != null) {
                exitDeleteMode();
                ECG_Main_Activity.checkOnResume = false;
                String doctorNameInputStr = doctorNameInput.getText().toString();
                if (!doctorNameInputStr.isEmpty()) {
                    if (!isSignatureBlank()) {
                        // The cast holds because a non-blank image was set from a bitmap or URI;
                        // ImageView is assumed to produce a BitmapDrawable for both.
                        Bitmap bitmap = ((BitmapDrawable) signatureImage.getDrawable()).getBitmap();
                        // The file name joins the doctor name and the current time, so repeated
                        // saves for one doctor create distinct files. For example, "Lee" at time
                        // 1000 gives "Lee1000.png".
                        String imgPng = AppUtils.saveBitmap(bitmap, AppUtils.PathConfig.imageDir, doctorNameInputStr + System.currentTimeMillis() + ".png", Bitmap.CompressFormat.PNG);
                        // A null or empty path from saveBitmap counts as failure; nothing is
                        // stored and the form keeps its content.
                        if ((imgPng == null) || imgPng.isEmpty()) {
                            AppLogger.showMessageRes(R.string.prompt_save_failed);
                        } else {
                            // After the bitmap is written to its own file, the crop output entry
                            // is no longer needed and is removed.
                            if (cropOutputUri != null) {
                                AppUtils.deleteUri(getActivity(), cropOutputUri);
                                cropOutputUri = null;
                            }
                            // saveSignature first deletes any image file the helper reports for
                            // this doctor name, then inserts the new row.
                            signatureAdapter.saveSignature(doctorNameInput.getText().toString(), imgPng);
                            clearSignatureForm();
                            reloadSignatureList();
                        }
                    } else {
                        signatureAdapter.saveSignature(doctorNameInput.getText().toString(), "");
                        reloadSignatureList();
                    }
                } else {
                    AppLogger.showMessageRes(R.string.prompt_report_doctor_name);
                }
            }
        } else if (viewId == R.id.btn_delete_signature) {
            // Deletes either every checked row in delete mode or the single selected row
            // otherwise. For each row it removes the image file, then deletes the database rows in
            // one statement, reloads, and leaves delete mode.
            if (signatureAdapter != null) {
                Cursor cursor = signatureAdapter.getCursor();
                if (cursor != null) {
                    StringBuilder ids = new StringBuilder();
                    int i;
                    if (selectMode) {
                        // The loop runs over cursor rows and reads signatureItems at the same
                        // index, relying on reloadSignatureList keeping the two the same length.
                        for (i = 0; i < cursor.getCount(); ++i) {
                            SignatureItem item = (SignatureItem) signatureItems.get(i);
                            if (item.isChecked()) {
                                cursor.moveToPosition(i);
                                // Ids are joined with commas. Example: checked rows with _id 12
                                // and 9 give "_id in (12,9)".
                                if (ids.length() > 0) {
                                    ids.append(",");
                                }
                                ids.append(AppUtils.getColumnString(cursor, "_id"));
                                // The image file is removed as each row is collected, before the
                                // database delete runs.
                                AppUtils.deleteFile(AppUtils.getColumnString(cursor, "SignatureImgFileName"));
                            }
                        }
                    } else {
                        // Outside delete mode only the selected position counts; -1 means nothing
                        // is selected and nothing is deleted.
                        i = signatureAdapter.getSelectedPosition();
                        if (i != -1) {
                            cursor.moveToPosition(i);
                            ids.append(AppUtils.getColumnString(cursor, "_id"));
                            AppUtils.deleteFile(AppUtils.getColumnString(cursor, "SignatureImgFileName"));
                        }
                    }

                    // With no ids collected, the form and list are left as they are, but delete
                    // mode is still exited below.
                    if (ids.length() > 0) {
                        if (signatureDbHelper != null) {
                            signatureDbHelper.delete("ECG_DOCTOR_SIGNATURE_TAB", String.format("_id in (%s)", ids), (String[]) null);
                        }
                        clearSignatureForm();
                        reloadSignatureList();
                    }

                    exitDeleteMode();
                }
            }
        } else if (viewId == R.id.layout_low_image) {
            ((Switch) rootView.findViewById(R.id.switch_low_image)).toggle();
        } else if (viewId == R.id.layout_only_wave_image) {
            ((Switch) rootView.findViewById(R.id.switch_only_wave_image)).toggle();
        } else if (viewId == R.id.layout_wide_grid_color) {
            // Each grid colour row passes its current colour, its swatch view and a flag to
            // showGridColorPicker: 1 for the wide grid and 0 for the thin grid.
            showGridColorPicker(getActivity(), AppSettings.wideGridColor, rootView.findViewById(R.id.iv_wide_grid_color), 1);
        } else if (viewId == R.id.layout_thin_grid_color) {
            showGridColorPicker(getActivity(), AppSettings.thinGridColor, rootView.findViewById(R.id.iv_thin_grid_color), 0);
        } else if (viewId == R.id.btn_default_color) {
            // The reset-colours dialog takes its title and message from AppSettings; confirming
            // runs onDefaultColorConfirm.
            showDefaultColorDialog(getActivity(), AppSettings.defaultColorTitle, AppSettings.defaultColorMessage);
        }

        if (fragment != null) {
            fragment.setArguments(arguments);
        }
        return fragment;
    }

    /**
     * Builder for the rhythm lead page. Lead pickers get both the lead system and the lead stored
     * for it, because each rhythm lead array has one entry per lead system.
     */
    private AbstractSelectionFragment createRhythmLeadSelection(int viewId) {
        Bundle arguments = null;
        AbstractSelectionFragment fragment = null;
        if (viewId == R.id.layout_lead_system) {
            arguments = new Bundle();
            arguments.putInt("Index", AppSettings.leadSystem);
            fragment = new LeadSystemSelectionFragment();
        } else if (viewId == R.id.layout_single_rhythm_lead) {
            arguments = new Bundle();
            arguments.putInt("LeadSystem", AppSettings.leadSystem);
            arguments.putInt("Index", AppSettings.singleRhythmLead[AppSettings.leadSystem]);
            fragment = new LeadSelectionFragment();
        } else if (viewId == R.id.layout_triple_rhythm_lead_1) {
            arguments = new Bundle();
            arguments.putInt("LeadSystem", AppSettings.leadSystem);
            arguments.putInt("Index", AppSettings.tripleRhythmLead1[AppSettings.leadSystem]);
            fragment = new LeadSelectionFragment();
        } else if (viewId == R.id.layout_triple_rhythm_lead_2) {
            arguments = new Bundle();
            arguments.putInt("LeadSystem", AppSettings.leadSystem);
            arguments.putInt("Index", AppSettings.tripleRhythmLead2[AppSettings.leadSystem]);
            fragment = new LeadSelectionFragment();
        } else if (viewId == R.id.layout_triple_rhythm_lead_3) {
            arguments = new Bundle();
            arguments.putInt("LeadSystem", AppSettings.leadSystem);
            arguments.putInt("Index", AppSettings.tripleRhythmLead3[AppSettings.leadSystem]);
            fragment = new LeadSelectionFragment();
        }
        if (fragment != null) {
            fragment.setArguments(arguments);
        }
        return fragment;
    }

    /**
     * The static accessors below let the inner SignatureAdapter read this fragment's state; each
     * one just returns the field.
     */
    static Button getDeleteButton(SettingContentFragment fragment) {
        return fragment.signatureDeleteButton;
    }

    static ResultDatabase getDatabaseHelper(SettingContentFragment fragment) {
        return fragment.signatureDbHelper;
    }

    static boolean isSignatureSelectMode(SettingContentFragment fragment) {
        return fragment.selectMode;
    }

    static List getSignatureItems(SettingContentFragment fragment) {
        return fragment.signatureItems;
    }

    static int getSelectedCount(SettingContentFragment fragment) {
        return fragment.selectedCount;
    }

    /**
     * Runs one query for all signature rows, newest _id first, and rebuilds signatureItems with
     * one unchecked, hidden entry per row. It creates the adapter on the first call and swaps the
     * cursor on later calls. Nothing happens if the helper is null or the query returns null.
     */
    private void reloadSignatureList() {
        if (signatureDbHelper != null) {
            Cursor cursor = signatureDbHelper.getDatabase().rawQuery("select * from ECG_DOCTOR_SIGNATURE_TAB order by _id desc", null);
            if (cursor != null) {
                // A fresh list replaces the old one, so all check states are lost on reload;
                // callers reload only after delete mode has been exited or is about to be.
                signatureItems = new ArrayList();
                for (int i = 0; i < cursor.getCount(); ++i) {
                    signatureItems.add(new SignatureItem(false, false));
                }

                if (signatureAdapter == null) {
                    String[] from = {"AuditDoctor", "SignatureImgFileName"};
                    int[] to = {R.id.item_signature_name, R.id.item_signature_image};
                    SignatureAdapter adapter = new SignatureAdapter(
                            getActivity(),
                            R.layout.listview_signature_item,
                            cursor, from, to);
                    signatureAdapter = adapter;
                    signatureListView.setAdapter(adapter);
                } else {
                    // changeCursor closes the previous cursor, so only the latest one is left for
                    // onDestroyView to close. The selection is reset because positions now refer
                    // to new rows.
                    signatureAdapter.changeCursor(cursor);
                    signatureAdapter.setSelectedPosition(-1);
                    // Setting the same adapter again makes the list rebuild its rows from the new
                    // cursor and selection.
                    signatureListView.setAdapter(signatureAdapter);
                }
            }
        }
    }

    static Uri getCameraImageUri() {
        return cameraImageUri;
    }

    /**
     * Rebuilds display labels 0 to 5 and print labels 0 to 6 and 13 to 19 for a lead count. Print
     * labels put the vertical or horizontal page word before the display label. Counts of 6 or
     * fewer change nothing, so the previous labels remain.
     */
    public static void initLabelsForLeadSystem(int leadCount) {
        if (leadCount > 6) {
            displayModeLabels[0] = String.format(numSignNumFormat, leadCount, "x", 1);
            printModeLabels[0] = fileVLabel + " " + displayModeLabels[0];
            printModeLabels[13] = fileHLabel + " " + displayModeLabels[0];
            // Row layout for the grouped modes: columns default to 6, or 5 for 15 leads, and rows
            // default to 3, or 2 for 12 leads. Example: 12 leads give 6 and 2, while 15 leads give
            // 5 and 3.
            int intervalCount = 6;
            if (leadCount == 15) {
                intervalCount = 5;
            }

            int intervalRow = 3;
            if (leadCount == 12) {
                intervalRow = 2;
            }

            // Only 9 leads use "+" between the two numbers; all other counts use "x". Example: 9
            // leads format with (6, "+", 3).
            displayModeLabels[1] = String.format(numSignNumFormat, intervalCount, leadCount == 9 ? "+" : "x", intervalRow);
            printModeLabels[1] = fileVLabel + " " + displayModeLabels[1];
            printModeLabels[14] = fileHLabel + " " + displayModeLabels[1];
            // Same separator rule with the condition written the other way round, plus one extra
            // row. Example: 12 leads give (6, "x", 2, 1).
            displayModeLabels[2] = String.format(numSignNumAddNumFormat, intervalCount, leadCount != 9 ? "x" : "+", intervalRow, 1);
            printModeLabels[2] = fileVLabel + " " + displayModeLabels[2];
            printModeLabels[15] = fileHLabel + " " + displayModeLabels[2];
            // The three-column modes use the lead count divided by 3 as rows. Example: 12 leads
            // give 4, 15 give 5, 18 give 6.
            intervalCount = leadCount / 3;
            displayModeLabels[3] = String.format(numSignNumFormat, 3, "x", intervalCount);
            printModeLabels[3] = fileVLabel + " " + displayModeLabels[3];
            printModeLabels[16] = fileHLabel + " " + displayModeLabels[3];
            displayModeLabels[4] = String.format(numSignNumAddNumFormat, 3, "x", intervalCount, 1);
            // Display mode 4 yields two print modes, with one extra rhythm row in print mode 4 and
            // three extra rows in print mode 5. The horizontal pair is 17 and 18.
            printModeLabels[4] = fileVLabel + " " + displayModeLabels[4] + " " + oneRowLabel;
            printModeLabels[17] = fileHLabel + " " + displayModeLabels[4] + " " + oneRowLabel;
            printModeLabels[5] = fileVLabel + " " + displayModeLabels[4] + " " + threeRowsLabel;
            printModeLabels[18] = fileHLabel + " " + displayModeLabels[4] + " " + threeRowsLabel;
            // Display label 5 adds 3 to the three-column layout, and it feeds print modes 6 and
            // 19.
            displayModeLabels[5] = String.format(numSignNumAddNumFormat, 3, "x", intervalCount, 3);
            printModeLabels[6] = fileVLabel + " " + displayModeLabels[5];
            printModeLabels[19] = fileHLabel + " " + displayModeLabels[5];
        }
    }

    static void setCameraImageUri(Uri value) {
        cameraImageUri = value;
    }

    /**
     * Fills the display page. The display mode label uses the index stored for the current lead
     * group; speed and gain use their global indices.
     */
    private void bindDisplayModeSettings(View root) {
        root.findViewById(R.id.layout_display_mode).setOnClickListener(this);
        ((Button) root.findViewById(R.id.btn_display_mode)).setText(displayModeLabels[AppSettings.ReportSettings.displayMode[
                AppSettings.leadGroupIndex(AppSettings.leadSystem)]]);
        // Speed and gain rows open pickers that can be limited to common values, according to
        // speedSelect and gainSelect.
        root.findViewById(R.id.layout_speed).setOnClickListener(this);
        ((Button) root.findViewById(R.id.btn_speed)).setText(speedLabels[AppSettings.speed]);
        root.findViewById(R.id.layout_gain).setOnClickListener(this);
        ((Button) root.findViewById(R.id.btn_gain)).setText(gainLabels[AppSettings.gain]);
        root.findViewById(R.id.layout_speed_select).setOnClickListener(this);
        ((Button) root.findViewById(R.id.btn_speed_select)).setText(speedGainSelectLabels[AppSettings.ReportSettings.speedSelect]);
        root.findViewById(R.id.layout_gain_select).setOnClickListener(this);
        ((Button) root.findViewById(R.id.btn_gain_select)).setText(speedGainSelectLabels[AppSettings.ReportSettings.gainSelect]);
    }

    /**
     * Builder for the display page. Speed and gain pickers get an "IsCommon" flag that is true
     * when their select setting is 0. The speed-select and gain-select rows share one fragment
     * type and differ only in the index and the field written back.
     */
    private AbstractSelectionFragment createDisplayModeSelection(int viewId) {
        Bundle arguments = null;
        AbstractSelectionFragment fragment = null;
        if (viewId == R.id.layout_display_mode) {
            arguments = new Bundle();
            arguments.putInt("LeadSystem", AppSettings.leadSystem);
            arguments.putInt("Index", AppSettings.ReportSettings.displayMode[AppSettings.leadGroupIndex(AppSettings.leadSystem)]);
            fragment = new DisplayModeSelectionFragment();
        } else if (viewId == R.id.layout_speed) {
            arguments = new Bundle();
            arguments.putInt("Index", AppSettings.speed);
            arguments.putBoolean("IsCommon", AppSettings.ReportSettings.speedSelect == 0);
            fragment = new SpeedSelectionFragment();
        } else if (viewId == R.id.layout_gain) {
            arguments = new Bundle();
            arguments.putInt("Index", AppSettings.gain);
            arguments.putBoolean("IsCommon", AppSettings.ReportSettings.gainSelect == 0);
            fragment = new GainSelectionFragment();
        } else if (viewId == R.id.layout_speed_select) {
            arguments = new Bundle();
            arguments.putInt("Index", AppSettings.ReportSettings.speedSelect);
            fragment = new SpeedGainSelectSelectionFragment();
        } else if (viewId == R.id.layout_gain_select) {
            arguments = new Bundle();
            arguments.putInt("Index", AppSettings.ReportSettings.gainSelect);
            fragment = new SpeedGainSelectSelectionFragment();
        }
        if (fragment != null) {
            fragment.setArguments(arguments);
        }
        return fragment;
    }

    /**
     * Builder for the display colour page; the only id it accepts is the colour row.
     */
    private AbstractSelectionFragment createDisplayColorSelection(int viewId) {
        Bundle arguments = null;
        DisplayColorSelectionFragment fragment = null;
        if (viewId == R.id.layout_display_color) {
            arguments = new Bundle();
            arguments.putInt("Index", AppSettings.displayColor);
            fragment = new DisplayColorSelectionFragment();
        }
        if (fragment != null) {
            fragment.setArguments(arguments);
        }
        return fragment;
    }

    /**
     * Shows the colour scheme name and applies the same scheme index to the preview waveform.
     */
    private void bindDisplayColorSettings(View root) {
        root.findViewById(R.id.layout_display_color).setOnClickListener(this);
        ((Button) root.findViewById(R.id.btn_display_color)).setText(colorLabels[AppSettings.displayColor]);
        ((PreWaveImageView) root.findViewById(R.id.iv_display_preview)).setSystemSelectColors(AppSettings.displayColor);
    }

    /**
     * Builder for the auto-analysis page. Four rows only toggle their switch; algorithm
     * sensitivity, axis method and QTc method return pickers seeded with their stored index.
     */
    private AbstractSelectionFragment createAutoAnalysisSelection(int viewId) {
        Bundle arguments = null;
        AbstractSelectionFragment fragment = null;
        if (viewId == R.id.layout_setting_auto_analysis) {
            ((Switch) rootView.findViewById(R.id.switch_setting_auto_analysis)).toggle();
        } else if (viewId == R.id.layout_setting_result_classify) {
            ((Switch) rootView.findViewById(R.id.switch_setting_result_classify)).toggle();
        } else if (viewId == R.id.layout_setting_display_param_result) {
            ((Switch) rootView.findViewById(R.id.switch_setting_display_param_result)).toggle();
        } else if (viewId == R.id.layout_setting_noise_detection) {
            ((Switch) rootView.findViewById(R.id.switch_setting_noise_detection)).toggle();
        } else if (viewId == R.id.layout_algorithm_sensitivity) {
            arguments = new Bundle();
            arguments.putInt("Index", AppSettings.algorithmSensitivity);
            fragment = new AlgorithmSelectionFragment();
        } else if (viewId == R.id.layout_axis_method) {
            arguments = new Bundle();
            arguments.putInt("Index", AppSettings.axisMethod);
            fragment = new AxisMethodSelectionFragment();
        } else if (viewId == R.id.layout_qtc_method) {
            arguments = new Bundle();
            arguments.putInt("Index", AppSettings.qtcMethod);
            fragment = new QtcMethodSelectionFragment();
        }
        if (fragment != null) {
            fragment.setArguments(arguments);
        }
        return fragment;
    }

    /**
     * Fills the auto-analysis page. The noise detection row and the real-time minimum heart rate
     * field are shown only under their feature and variant checks, and saveSettings reads them
     * under the same checks.
     */
    private void bindAutoAnalysisSettings(View root) {
        ((Switch) root.findViewById(R.id.switch_setting_auto_analysis)).setChecked(AppSettings.autoAnalysis);
        ((Switch) root.findViewById(R.id.switch_setting_result_classify)).setChecked(AppSettings.resultClassify);
        ((Switch) root.findViewById(R.id.switch_setting_display_param_result)).setChecked(AppSettings.displayParamResult);
        ((Button) root.findViewById(R.id.btn_algorithm_sensitivity)).setText(singleRhythmLabels[AppSettings.algorithmSensitivity]);
        ((Button) root.findViewById(R.id.btn_axis_method)).setText(axisMethodLabels[AppSettings.axisMethod]);
        ((Button) root.findViewById(R.id.btn_qtc_method)).setText(qtcMethodLabels[AppSettings.qtcMethod]);
        ((EditText) root.findViewById(R.id.et_setting_brady_min_hr)).setText(String.valueOf(AppSettings.bradyMinHr));
        root.findViewById(R.id.layout_setting_auto_analysis).setOnClickListener(this);
        root.findViewById(R.id.layout_setting_result_classify).setOnClickListener(this);
        root.findViewById(R.id.layout_setting_display_param_result).setOnClickListener(this);
        root.findViewById(R.id.layout_algorithm_sensitivity).setOnClickListener(this);
        root.findViewById(R.id.layout_axis_method).setOnClickListener(this);
        root.findViewById(R.id.layout_qtc_method).setOnClickListener(this);
        // With the noise feature off, the row and its divider are hidden and the switch is never
        // set, so saveSettings skips it.
        if (AppFeatures.NoiseFeature.enabled) {
            ((Switch) root.findViewById(R.id.switch_setting_noise_detection)).setChecked(AppSettings.noiseDetection);
            root.findViewById(R.id.layout_setting_noise_detection).setOnClickListener(this);
        } else {
            root.findViewById(R.id.layout_setting_noise_detection).setVisibility(View.GONE);
            root.findViewById(R.id.view_gap_setting_noise_detection).setVisibility(View.GONE);
        }
        // The real-time detection minimum heart rate is shown for one variant only and saved with
        // the 10 to 30 bounds.
        if (APP.a_4 == APP.VER.DI) {
            ((EditText) root.findViewById(R.id.et_setting_rt_detect_min_hr)).setText(String.valueOf(AppSettings.rtDetectMinHr));
        } else {
            root.findViewById(R.id.layout_setting_rt_detect_min_hr).setVisibility(View.GONE);
            root.findViewById(R.id.view_gap_rt_detect_min_hr).setVisibility(View.GONE);
        }
    }

    /**
     * Starts a crop of the source image into the output URI with a fixed 3:1 frame, an output of
     * at most 900 by 300 pixels, and lossless PNG. The hosting activity is the one started, and
     * the result is handled here with request code 69.
     */
    public void startImageCrop(Uri sourceUri, Uri outputUri) {
        UCrop.Options options = new UCrop.Options();
        options.setHideBottomControls(true);
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setCompressionQuality(100);
        options.setFreeStyleCropEnabled(false);
        options.setCircleDimmedLayer(false);
        options.setShowCropGrid(true);
        options.setRootViewBackgroundColor(Color.WHITE);
        // 900 by 300 matches the 3:1 aspect ratio, so the largest result fills the frame exactly.
        UCrop.of(sourceUri, outputUri).withAspectRatio(3.0F, 1.0F).withMaxResultSize(900, 300).withOptions(options)
                .start(getActivity());
    }

    /**
     * Copies the current page's editable values into AppSettings and then persists them. Only the
     * fields of the inflated page are read. Choice settings were already written in
     * onActivityResult, so pages without a branch here still save them.
     */
    public void saveSettings() {
        if (layoutId == R.layout.fragment_setting_hospital_info) {
            // In remote-client mode nothing is read from the hospital page; its upload type was
            // already stored when it was chosen.
            if (!AppFeatures.ClientConfig.remoteClient) {
                // The hospital name is limited to 128 characters and the code to 63.
                AppSettings.hospitalName = AppUtils.limitLength(((EditText) rootView.findViewById(R.id.et_setting_hospital_info)).getText().toString(), 128);
                AppSettings.hospitalCode = AppUtils.limitLength(((EditText) rootView.findViewById(R.id.et_setting_hospital_code)).getText().toString(), 63);
                AppSettings.ReportSettings.ftpAddress = ((EditText) rootView.findViewById(R.id.et_setting_ftp_address)).getText().toString();
                AppSettings.ReportSettings.ftpPort = ((EditText) rootView.findViewById(R.id.et_setting_ftp_port)).getText().toString();
                AppSettings.ReportSettings.ftpUsername = ((EditText) rootView.findViewById(R.id.et_setting_ftp_username)).getText().toString();
                AppSettings.ReportSettings.ftpPassword = ((EditText) rootView.findViewById(R.id.et_setting_ftp_password)).getText().toString();

                if (APP.a_4 == APP.VER.GUANXIN) {
                    AppSettings.ReportSettings.oauthUrl = ((EditText) rootView.findViewById(R.id.et_setting_oauth_url)).getText().toString();
                    AppSettings.ReportSettings.oauthUsername = ((EditText) rootView.findViewById(R.id.et_setting_oauth_username)).getText().toString();
                    AppSettings.ReportSettings.oauthPassword = ((EditText) rootView.findViewById(R.id.et_setting_oauth_password)).getText().toString();
                    AppSettings.ReportSettings.oauthClientId = ((EditText) rootView.findViewById(R.id.et_setting_oauth_cl_id)).getText().toString();
                    AppSettings.ReportSettings.oauthClientSecret = ((EditText) rootView.findViewById(R.id.et_setting_oauth_cl_secret)).getText().toString();
                }
                if ((APP.a_4 == APP.VER.ZKYS) || (APP.a_4 == APP.VER.YBT)) {

                    AppSettings.ReportSettings.patientUrl = ((EditText) rootView.findViewById(R.id.et_setting_ws_patient_url)).getText().toString();
                    if (APP.a_4 == APP.VER.ZKYS) {

                        AppSettings.ReportSettings.downReportUrl = ((EditText) rootView.findViewById(R.id.et_setting_down_report_url)).getText().toString();
                    }
                } else {
                    AppSettings.ReportSettings.patientUrl = ((EditText) rootView.findViewById(R.id.et_setting_patient_url)).getText().toString();
                }
                AppSettings.ReportSettings.upReportUrl = ((EditText) rootView.findViewById(R.id.et_setting_up_report_url)).getText().toString();
                AppSettings.ReportSettings.dicomAddress = ((EditText) rootView.findViewById(R.id.et_setting_dicom_address)).getText().toString();
                AppSettings.ReportSettings.dicomPort = ((EditText) rootView.findViewById(R.id.et_setting_dicom_port)).getText().toString();
                AppSettings.ReportSettings.dicomRemoteAe = ((EditText) rootView.findViewById(R.id.et_setting_dicom_remote_ae)).getText().toString();
                AppSettings.ReportSettings.dicomLocalAe = ((EditText) rootView.findViewById(R.id.et_setting_dicom_local_ae)).getText().toString();
                AppSettings.ReportSettings.worklistAddress = ((EditText) rootView.findViewById(R.id.et_setting_worklist_address)).getText().toString();
                AppSettings.ReportSettings.worklistPort = ((EditText) rootView.findViewById(R.id.et_setting_worklist_port)).getText().toString();
                AppSettings.ReportSettings.worklistRemoteAe = ((EditText) rootView.findViewById(R.id.et_setting_worklist_remote_ae)).getText().toString();
                AppSettings.ReportSettings.worklistLocalAe = ((EditText) rootView.findViewById(R.id.et_setting_worklist_local_ae)).getText().toString();
                // Worklist size is kept between 0 and 1000. An empty field keeps the stored value.
                AppSettings.ReportSettings.worklistMaxItems = readBoundedInt(R.id.et_setting_worklist_max_items, 0, 1000, AppSettings.ReportSettings.worklistMaxItems);
                AppSettings.ReportSettings.worklistEnabled = ((Switch) rootView.findViewById(R.id.switch_setting_worklist_enable)).isChecked();
                AppSettings.ReportSettings.hl7Address = ((EditText) rootView.findViewById(R.id.et_setting_hl7_address)).getText().toString();
                AppSettings.ReportSettings.hl7Port = ((EditText) rootView.findViewById(R.id.et_setting_hl7_port)).getText().toString();
                AppSettings.ReportSettings.hl7Enabled = ((Switch) rootView.findViewById(R.id.switch_setting_hl7_enable)).isChecked();
                AppSettings.ReportSettings.httpEnabled = ((Switch) rootView.findViewById(R.id.switch_setting_http_enable)).isChecked();
            }

        } else if (layoutId == R.layout.fragment_setting_ecg_record) {
            // The machine number is sanitized, then cut to 15 characters.
            AppSettings.machineNumber = AppUtils.limitLength(AppUtils.sanitize(((EditText) rootView.findViewById(R.id.et_setting_machine_num)).getText().toString()), 15);
            // Auto record time is limited to 10 up to ECG_DrawView.maxRecordTime seconds. Example:
            // "5" becomes 10, and an empty field keeps the current value.
            AppSettings.ReportSettings.autoRecordTime = readBoundedInt(R.id.et_setting_auto_record_time, 10, ECG_DrawView.maxRecordTime, AppSettings.ReportSettings.autoRecordTime);
            AppSettings.ReportSettings.exportImgPreview = ((Switch) rootView.findViewById(R.id.switch_setting_export_img_preview)).isChecked();
        } else if (layoutId == R.layout.fragment_setting_print) {
            AppSettings.printGrid = ((Switch) rootView.findViewById(R.id.switch_print_grid)).isChecked();
            AppSettings.printColor = ((Switch) rootView.findViewById(R.id.switch_print_color)).isChecked();
            AppSettings.printDot = ((Switch) rootView.findViewById(R.id.switch_print_dot)).isChecked();
            AppSettings.qrsHalve = ((Switch) rootView.findViewById(R.id.switch_qrs_halve)).isChecked();
            AppSettings.ReportSettings.agcEnabled = ((Switch) rootView.findViewById(R.id.switch_agc_enable)).isChecked();
            AppSettings.ReportSettings.autoPrint = ((Switch) rootView.findViewById(R.id.switch_auto_print)).isChecked();
            AppSettings.ReportSettings.lowImage = ((Switch) rootView.findViewById(R.id.switch_low_image)).isChecked();
            AppSettings.ReportSettings.onlyWaveImage = ((Switch) rootView.findViewById(R.id.switch_only_wave_image)).isChecked();
            if (ECG_Main_Activity.userMode == 0) {
                AppSettings.ReportSettings.checkDoctorItem = ((EditText) rootView.findViewById(R.id.et_setting_print_check_doctor_item)).getText().toString();
                AppSettings.ReportSettings.auditDoctorItem = ((EditText) rootView.findViewById(R.id.et_setting_print_audit_doctor_item)).getText().toString();
                if (APP.a_4 == APP.VER.QINCHENG) {
                    AppSettings.ReportSettings.checkTimeItem = ((EditText) rootView.findViewById(R.id.et_setting_print_check_time_item)).getText().toString();
                    AppSettings.ReportSettings.auditTimeItem = ((EditText) rootView.findViewById(R.id.et_setting_print_audit_time_item)).getText().toString();
                }
            }
        } else if (layoutId == R.layout.fragment_setting_auto_analysis) {
            AppSettings.autoAnalysis = ((Switch) rootView.findViewById(R.id.switch_setting_auto_analysis)).isChecked();
            AppSettings.resultClassify = ((Switch) rootView.findViewById(R.id.switch_setting_result_classify)).isChecked();
            AppSettings.displayParamResult = ((Switch) rootView.findViewById(R.id.switch_setting_display_param_result)).isChecked();
            // The bradycardia minimum heart rate is limited to 50 to 60. Example: "72" saves 60
            // and "45" saves 50.
            AppSettings.bradyMinHr = readBoundedInt(R.id.et_setting_brady_min_hr, 50, 60, AppSettings.bradyMinHr);
            if (AppFeatures.NoiseFeature.enabled) {
                AppSettings.noiseDetection = ((Switch) rootView.findViewById(R.id.switch_setting_noise_detection)).isChecked();
            }
            if (APP.a_4 == APP.VER.DI) {
                AppSettings.rtDetectMinHr = readBoundedInt(R.id.et_setting_rt_detect_min_hr, 10, 30, AppSettings.rtDetectMinHr);
            }
        } else if (layoutId == R.layout.fragment_setting_others) {
            // A change of demo mode in either direction clears SettingsFlags.initialized; the
            // two-part condition amounts to old and new values being different.
            boolean oldIsInDemo = AppSettings.demoMode;
            boolean isInDemo = ((Switch) rootView.findViewById(R.id.switch_setting_demo)).isChecked();
            AppSettings.demoMode = isInDemo;
            if (((oldIsInDemo && !isInDemo)) ||
                    ((!oldIsInDemo && isInDemo))) {
                SettingsFlags.initialized = false;
            }
            boolean olddisplay6Lead = AppSettings.ReportSettings.sixLeadMode;
            boolean display6Lead = ((Switch) rootView.findViewById(R.id.switch_setting_6leadmode)).isChecked();
            AppSettings.ReportSettings.sixLeadMode = display6Lead;
            // A change of six-lead mode also clears SettingsFlags.initialized.
            if (olddisplay6Lead != display6Lead) {
                SettingsFlags.initialized = false;
            }
            AppSettings.leadOffAlarm = ((Switch) rootView.findViewById(R.id.switch_setting_lead_0ff_alarm)).isChecked();
            AppSettings.heartBeatSound = ((Switch) rootView.findViewById(R.id.switch_setting_heart_beat_sound)).isChecked();
            AppSettings.ReportSettings.autoBrightness = ((Switch) rootView.findViewById(R.id.switch_setting_auto_brightness)).isChecked();
            // These switches are read only when their rows were bound with listeners, under the
            // same variant and deviceType checks as in bindOtherSettings.
            if (APP.a_4 != APP.VER.HUANKANG) {
                AppSettings.ReportSettings.passwordDatabase = ((Switch) rootView.findViewById(R.id.switch_setting_password_database)).isChecked();
                if (ECG_Main_Activity.deviceType != 1 && ECG_Main_Activity.deviceType != 2) {
                    AppSettings.ReportSettings.authLogin = ((Switch) rootView.findViewById(R.id.switch_setting_auth_login)).isChecked();
                }
            }
        }
        // Persists every AppSettings value, including choices made earlier through selection
        // fragments, whichever page is open.
        AppSettings.save();
    }

    /**
     * Reads an integer field and limits it to [min, max]. Values below min become min, values
     * above max become max, and an empty field returns fallback unchanged. How non-numeric text is
     * handled is left to AppUtils.parseInt.
     */
    public int readBoundedInt(int viewId, int min, int max, int fallback) {
        String text = ((EditText) rootView.findViewById(viewId)).getText().toString();
        if (!text.isEmpty()) {
            int value = AppUtils.parseInt(text);
            // Example with min 10 and max 60: "75" returns 60, "3" returns 10, "25" returns 25.
            if (value >= min) {
                return Math.min(value, max);
            } else {
                return min;
            }
        }
        return fallback;
    }

    /**
     * Builds the shared alert layout with confirm on the left and cancel on the right, and shows
     * it through AppUtils; both handlers dismiss it through AppUtils.dismissDialog.
     */
    public void showClearWorklistDialog(Activity activity) {
        View layout = activity.getLayoutInflater()
                .inflate(R.layout.dialog_alert, (ViewGroup) activity.findViewById(R.id.alerdlg));
        layout.findViewById(R.id.left_button).setOnClickListener((View view) -> onClearWorklistConfirm(view));
        layout.findViewById(R.id.right_button).setOnClickListener((View view) -> onClearWorklistCancel(view));
        AppUtils.showAlertDialog(activity, layout, clearWorklistTitle, clearWorklistMessage);
    }

    /**
     * Same two-button alert layout as the worklist dialog, wired to the colour reset handlers.
     */
    public void showDefaultColorDialog(Activity activity, String title, String message) {
        View layout = activity.getLayoutInflater()
                .inflate(R.layout.dialog_alert, (ViewGroup) activity.findViewById(R.id.alerdlg));
        layout.findViewById(R.id.left_button).setOnClickListener((View view) -> onDefaultColorConfirm(view));
        layout.findViewById(R.id.right_button).setOnClickListener((View view) -> onDefaultColorCancel(view));
        AppUtils.showAlertDialog(activity, layout, title, message);
    }

    // Request codes: 17 = gallery pick, 18 = camera capture, 69 = UCrop result.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On success, the crop, gallery and camera codes are checked before pendingViewId, so an
        // image result is never read as a setting choice. Selection results arrive here only when
        // no image code matches.
        if (resultCode == Activity.RESULT_OK) {
            // Crop result: the cropped image is shown in the form and the camera file, if any, is
            // removed. cropOutputUri is kept until the signature is saved.
            if (requestCode == 69) {
                signatureImage.setImageURI(UCrop.getOutput(data));
                ECG_Main_Activity.checkOnResume = true;
                if (cameraImageUri != null) {
                    AppUtils.deleteUri(getActivity(), cameraImageUri);
                    cameraImageUri = null;
                }
            } else if (requestCode == 17) {
                // Gallery result: a new destination is created for the crop and cropping starts. A
                // result without data leaves everything as it was.
                Uri selectedImage = data.getData();
                if (selectedImage != null) {
                    cropOutputUri = createImageUri(getActivity());
                    startImageCrop(selectedImage, cropOutputUri);
                }
            } else if (requestCode == 18) {
                // Camera result: the captured image at the shared cameraImageUri is cropped into a
                // new destination. That image is removed after the crop result arrives.
                if (cameraImageUri != null) {
                    cropOutputUri = createImageUri(getActivity());
                    startImageCrop(cameraImageUri, cropOutputUri);
                }
            } else if (pendingViewId == R.id.layout_setting_upload_mode) {
                if (AppFeatures.ClientConfig.remoteClient) {
                    AppSettings.ReportSettings.uploadType = data.getIntExtra("Index", 0);
                } else {
                    AppSettings.ReportSettings.uploadMode = data.getIntExtra("Index", 0);
                }
            } else if (pendingViewId == R.id.layout_setting_upload_method) {
                AppSettings.ReportSettings.uploadMethod = data.getIntExtra("Index", 0);
            } else if (pendingViewId == R.id.layout_setting_upload_dat_format) {
                AppSettings.ReportSettings.uploadDatFormat = data.getIntExtra("Index", 0);
            } else if (pendingViewId == R.id.layout_setting_upload_img_format) {
                AppSettings.ReportSettings.uploadImgFormat = data.getIntExtra("Index", 0);
            } else if (pendingViewId == R.id.layout_setting_dicom_format) {
                AppSettings.ReportSettings.dicomFormat = data.getIntExtra("Index", 0);
            } else if (pendingViewId == R.id.layout_setting_record_mode) {
                AppSettings.ReportSettings.recordMode = data.getIntExtra("Index", 0);
            } else if (pendingViewId == R.id.layout_setting_pre_sample) {
                AppSettings.ReportSettings.preSample = data.getIntExtra("Index", 0);
            } else if (pendingViewId == R.id.layout_setting_export_mode) {
                AppSettings.ReportSettings.exportMode = data.getIntExtra("Index", 0);
            } else if (pendingViewId == R.id.layout_setting_export_dat_format) {
                AppSettings.ReportSettings.exportDatFormat = data.getIntExtra("Index", 0);
            } else if (pendingViewId == R.id.layout_setting_export_img_format) {
                AppSettings.ReportSettings.exportImgFormat = data.getIntExtra("Index", 0);
            } else if (pendingViewId == R.id.layout_lead_system) {
                // A lead system change rebuilds the lead-count dependent labels and the four
                // rhythm lead buttons for the new system. Choosing the same system changes
                // nothing.
                int oldIndex = AppSettings.leadSystem;
                int index = data.getIntExtra("Index", 0);
                AppSettings.leadSystem = index;
                if (oldIndex != index) {
                    int leadCount = AppSettings.leadCount(index);
                    initLabelsForLeadSystem(leadCount);
                    ((Button) rootView.findViewById(R.id.btn_single_rhythm_lead)).setText(AppUtils.leadName(AppSettings.leadSystem, AppSettings.singleRhythmLead[AppSettings.leadSystem]));
                    ((Button) rootView.findViewById(R.id.btn_triple_rhythm_lead_1)).setText(AppUtils.leadName(AppSettings.leadSystem, AppSettings.tripleRhythmLead1[AppSettings.leadSystem]));
                    ((Button) rootView.findViewById(R.id.btn_triple_rhythm_lead_2)).setText(AppUtils.leadName(AppSettings.leadSystem, AppSettings.tripleRhythmLead2[AppSettings.leadSystem]));
                    ((Button) rootView.findViewById(R.id.btn_triple_rhythm_lead_3)).setText(AppUtils.leadName(AppSettings.leadSystem, AppSettings.tripleRhythmLead3[AppSettings.leadSystem]));
                }
            } else if (pendingViewId == R.id.layout_single_rhythm_lead) {
                // Rhythm leads are stored per lead system, so a pick only affects the system that
                // is active now.
                AppSettings.singleRhythmLead[AppSettings.leadSystem] = data.getIntExtra("Index", 0);
            } else if (pendingViewId == R.id.layout_triple_rhythm_lead_1) {
                AppSettings.tripleRhythmLead1[AppSettings.leadSystem] = data.getIntExtra("Index", 0);
            } else if (pendingViewId == R.id.layout_triple_rhythm_lead_2) {
                AppSettings.tripleRhythmLead2[AppSettings.leadSystem] = data.getIntExtra("Index", 0);
            } else if (pendingViewId == R.id.layout_triple_rhythm_lead_3) {
                AppSettings.tripleRhythmLead3[AppSettings.leadSystem] = data.getIntExtra("Index", 0);
            } else if (pendingViewId == R.id.layout_print_mode) {
                // Print mode is stored per lead group, as chosen by leadGroupIndex of the current
                // lead system.
                AppSettings.ReportSettings.printMode[AppSettings.leadGroupIndex(AppSettings.leadSystem)] = data.getIntExtra("Index", 0);
            } else if (pendingViewId == R.id.layout_display_mode) {
                int layout = AppSettings.leadGroupIndex(AppSettings.leadSystem);
                int oldIndex = AppSettings.ReportSettings.displayMode[layout];
                AppSettings.ReportSettings.displayMode[layout] = data.getIntExtra("Index", 0);
                // Only the first change sets the flag; choosing the old value again later does not
                // clear it.
                if (!displayModeChanged && oldIndex != AppSettings.ReportSettings.displayMode[layout]) {
                    displayModeChanged = true;
                }
            } else if (pendingViewId == R.id.layout_speed) {
                AppSettings.speed = data.getIntExtra("Index", 0);
            } else if (pendingViewId == R.id.layout_gain) {
                AppSettings.gain = data.getIntExtra("Index", 0);
            } else if (pendingViewId == R.id.layout_speed_select) {
                AppSettings.ReportSettings.speedSelect = data.getIntExtra("Index", 0);
                // Switching speed selection to common only, value 0, also resets the current speed
                // to the default common speed when the current one is not common. Gain select does
                // the same below.
                if ((AppSettings.ReportSettings.speedSelect == 0) && !AppSettings.isCommonSpeed(AppSettings.speed)) {
                    AppSettings.speed = AppSettings.defaultCommonSpeed();
                }
            } else if (pendingViewId == R.id.layout_gain_select) {
                AppSettings.ReportSettings.gainSelect = data.getIntExtra("Index", 0);
                if ((AppSettings.ReportSettings.gainSelect == 0) && !AppSettings.isCommonGain(AppSettings.gain)) {
                    AppSettings.gain = AppSettings.defaultCommonGain();
                }
            } else if (pendingViewId == R.id.layout_display_color) {
                AppSettings.displayColor = data.getIntExtra("Index", 0);
            } else if (pendingViewId == R.id.layout_filter_ac) {
                // The picked list position is turned back into a stored filter value; the second
                // argument selects the filter: 0 AC, 1 baseline, 2 EMG, 3 low-pass.
                AppSettings.acFilter = AppSettings.filterValue(data.getIntExtra("Index", 0), 0);
            } else if (pendingViewId == R.id.layout_filter_bl) {
                AppSettings.blFilter = AppSettings.filterValue(data.getIntExtra("Index", 0), 1);
            } else if (pendingViewId == R.id.layout_filter_emg) {
                AppSettings.emgFilter = AppSettings.filterValue(data.getIntExtra("Index", 0), 2);
            } else if (pendingViewId == R.id.layout_filter_lp) {
                AppSettings.lpFilter = AppSettings.filterValue(data.getIntExtra("Index", 0), 3);
            } else if (pendingViewId == R.id.layout_algorithm_sensitivity) {
                AppSettings.algorithmSensitivity = data.getIntExtra("Index", 0);
            } else if (pendingViewId == R.id.layout_axis_method) {
                AppSettings.axisMethod = data.getIntExtra("Index", 0);
            } else if (pendingViewId == R.id.layout_qtc_method) {
                AppSettings.qtcMethod = data.getIntExtra("Index", 0);
            } else if (pendingViewId == R.id.layout_pace_sensitivity) {
                AppSettings.paceSensitivity = data.getIntExtra("Index", 0);
            }
        } else if (((requestCode == 69) || (requestCode == 18)) || (requestCode == 17)) {
            ECG_Main_Activity.checkOnResume = true;
        }
    }

    /**
     * Handles every row and button click on the page. It records the id, asks each builder in turn
     * until one returns a fragment, and pushes that fragment over the settings content with slide
     * animations. Clicks that only toggle or open a dialog produce no fragment, and nothing is
     * committed.
     */
    @Override
    public void onClick(View view) {
        // The transaction is started before knowing whether a fragment will be pushed; without a
        // fragment it is simply never committed.
        FragmentManager fragmentManager = getActivity().getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.setCustomAnimations(R.animator.fragment_slide_in_from_right, R.animator.fragment_slide_out_to_left,
                R.animator.fragment_slide_in_from_left, R.animator.fragment_slide_out_to_right);
        // The keyboard is hidden on every click, before any dialog or fragment appears.
        AppUtils.hideSoftInput(getActivity());
        // Stored before the builders run, so onActivityResult can later match the returned index
        // to this row.
        pendingViewId = view.getId();
        AbstractSelectionFragment selectionFragment = null;
        // Builder order does not matter for correctness because view ids do not overlap between
        // pages; a builder that only toggles returns null and the rest find no match.
        selectionFragment = createUploadSelection(pendingViewId);
        if (selectionFragment == null) {
            selectionFragment = createRecordSelection(pendingViewId);
            if (selectionFragment == null) {
                selectionFragment = createRhythmLeadSelection(pendingViewId);
                if (selectionFragment == null) {
                    selectionFragment = createPrintSelection(pendingViewId);
                    if (selectionFragment == null) {
                        selectionFragment = createDisplayModeSelection(pendingViewId);
                        if (selectionFragment == null) {
                            selectionFragment = createDisplayColorSelection(pendingViewId);
                            if (selectionFragment == null) {
                                selectionFragment = createFilterSelection(pendingViewId);
                                if (selectionFragment == null) {
                                    selectionFragment = createAutoAnalysisSelection(pendingViewId);
                                    if (selectionFragment == null) {
                                        selectionFragment = createOtherSelection(pendingViewId);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        if (selectionFragment != null) {
            // This fragment becomes the target with request code 0, so a returned choice is
            // handled in onActivityResult through pendingViewId.
            selectionFragment.setTargetFragment(this, 0);
            fragmentTransaction.replace(R.id.ly_setting_content, selectionFragment);
            // On the back stack, pressing back returns to this page.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The page index comes from the hosting SettingActivity, so this fragment must be hosted
        // by that activity.
        int index = ((SettingActivity) getActivity()).selectedIndex;
        // The first matching condition picks the page list. The variant check comes first, then
        // disabled auto-analysis, then remote client, then deviceType 2; the default list applies
        // when none match.
        if (APP.a_4 == APP.VER.MSUNSOFT) {
            layoutId = layoutsMsunsoft[index];
        } else if (!AppFeatures.ClientConfig.autoAnalysisEnabled) {
            layoutId = layoutsWithPrint[index];
        } else if (AppFeatures.ClientConfig.remoteClient) {
            layoutId = layoutsUploadMode[index];
        } else if (ECG_Main_Activity.deviceType == 2) {
            layoutId = layoutsNoRecord[index];
        } else {
            layoutId = layoutsDefault[index];
        }
        // Inflated without attaching to the container; the caller adds the returned view.
        rootView = inflater.inflate(layoutId, container, false);
        // Only the bind method for the inflated page runs, so controls of other pages are never
        // looked up.
        if (layoutId == R.layout.fragment_setting_hospital_info) {
            bindHospitalSettings(rootView);
        } else if (layoutId == R.layout.fragment_setting_ecg_record) {
            bindRecordSettings(rootView);
        } else if (layoutId == R.layout.fragment_setting_rhythm_lead) {
            bindRhythmLeadSettings(rootView);
        } else if (layoutId == R.layout.fragment_setting_print) {
            bindPrintSettings(rootView);
        } else if (layoutId == R.layout.fragment_setting_display_mode) {
            bindDisplayModeSettings(rootView);
        } else if (layoutId == R.layout.fragment_setting_display_color) {
            bindDisplayColorSettings(rootView);
        } else if (layoutId == R.layout.fragment_setting_filter) {
            bindFilterSettings(rootView);
        } else if (layoutId == R.layout.fragment_setting_auto_analysis) {
            bindAutoAnalysisSettings(rootView);
        } else if (layoutId == R.layout.fragment_setting_others) {
            bindOtherSettings(rootView);
        }
        return rootView;
    }

    /**
     * Releases the signature list's cursor and the database helper opened by bindPrintSettings;
     * both are null on other pages, so nothing happens there.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (signatureAdapter != null) {
            Cursor cursor = signatureAdapter.getCursor();
            if (cursor != null) {
                cursor.close();
            }
        }
        if (signatureDbHelper != null) {
            signatureDbHelper.close();
        }
    }

    /**
     * Builds and shows the drawing pad dialog. A one-element array holds whether the pad has
     * content, because the lambdas below can only capture effectively final variables. OK copies
     * the drawing only when that flag is set. The thick and thin pen radio group sets the stroke
     * width.
     */
    public void showSignatureDialog(Activity activity, int layout, int container, String title) {
        boolean[] sigStatus = new boolean[1];
        sigStatus[0] = false;

        // Both the layout and its container id come from the caller; the handwriting button passes
        // the signature dialog layout.
        View layoutView = activity.getLayoutInflater().inflate(layout, (ViewGroup) activity.findViewById(container));

        Button clearPen = (Button) layoutView.findViewById(R.id.clear_pen);
        SignaturePad pad = (SignaturePad) layoutView.findViewById(R.id.signature_pad_doctor);

        // The pad listener keeps sigStatus and the clear button in step with the pad's content.
        pad.setOnSignedListener(new SignaturePad.c() {
            @Override
            public void b() {
                // This callback clears the content flag and disables the clear button, so OK has
                // no effect until new content arrives.
                sigStatus[0] = false;
                clearPen.setEnabled(false);
            }

            @Override
            public void a() {
                // This callback only enables the clear button; the content flag is set by the
                // third callback.
                clearPen.setEnabled(true);
            }

            @Override
            public void c() {
                // Setting the flag here is what allows onSignatureConfirm to copy the pad bitmap.
                sigStatus[0] = true;
            }
        });

        clearPen.setOnClickListener((View view) -> clearSignaturePad(pad, view));
        // The radio group maps its first button to index 0 and the second to 1. setPenWidth uses
        // 7.0 for index 0 and 3.0 for anything else, and check(0) selects the thick pen at the
        // start.
        AppSettings.RadioGroupHelper radioGroup = new AppSettings.RadioGroupHelper();

        radioGroup.bind(layoutView, R.id.thick_pen, R.id.think_pen);
        radioGroup.setOnCheckedListener((checkedID) -> setPenWidth(pad, checkedID));
        radioGroup.check(0);
        layoutView.findViewById(R.id.button_ok).setOnClickListener((View view) -> onSignatureConfirm(sigStatus, pad, view));
        layoutView.findViewById(R.id.button_back).setOnClickListener((View view) -> onSignatureBack(view));
        // Shown through AppUtils with the given title and a size argument of 600.
        AppUtils.showCustomDialog(activity, layoutView, title, 600);
    }

    /**
     * Shows the shared two-button alert for changing the password. Confirm runs onPasswordConfirm
     * with the same activity and title, so the result dialog reuses this title.
     */
    public void showPasswordDialog(Activity activity, String title, String description) {
        View layout = activity.getLayoutInflater()
                .inflate(R.layout.dialog_alert, (ViewGroup) activity.findViewById(R.id.alerdlg));
        layout.findViewById(R.id.left_button).setOnClickListener((View view) -> onPasswordConfirm(activity, title, view));
        layout.findViewById(R.id.right_button).setOnClickListener((View view) -> onPasswordCancel(view));
        AppUtils.showAlertDialog(activity, layout, title, description);
    }

    /**
     * Shows a one-button message: the right button is hidden and the left button only dismisses.
     */
    public void showInfoDialog(Activity activity, String title, String description) {
        View layout = activity.getLayoutInflater()
                .inflate(R.layout.dialog_alert, (ViewGroup) activity.findViewById(R.id.alerdlg));
        layout.findViewById(R.id.left_button).setOnClickListener((View view) -> onMessageOk(view));
        layout.findViewById(R.id.right_button).setVisibility(View.GONE);
        AppUtils.showAlertDialog(activity, layout, title, description);
    }

    /**
     * Asks whether to re-match the device. Accepting clears the stored address and starts
     * matching; declining only closes the dialog.
     */
    public void showBluetoothDialog(Activity activity) {
        View layout = activity.getLayoutInflater()
                .inflate(R.layout.dialog_alert, (ViewGroup) activity.findViewById(R.id.alerdlg));
        layout.findViewById(R.id.left_button).setOnClickListener((View view) -> onBluetoothAccept(activity, view));
        layout.findViewById(R.id.right_button).setOnClickListener((View view) -> onBluetoothDeclined(view));
        AppUtils.showAlertDialog(activity, layout, bluetoothDialogTitle, bluetoothDialogMessage);
    }

    public void showGridColorPicker(Activity activity, int color, View marker, int flags) {

    }

    /**
     * Cursor adapter for the signature list. It binds doctor name and image path from each row,
     * and on every row it draws the selection highlight and the delete-mode checkbox. It also
     * enables or disables the fragment's delete button each time a row is rendered.
     */
    class SignatureAdapter extends SimpleCursorAdapter {

        /**
         * Position of the highlighted row, or -1 for none. Item clicks and reloads update it.
         */
        private int selectedPosition = -1;

        public SignatureAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to) {
            // Flag 1 is CursorAdapter.FLAG_AUTO_REQUERY, so the adapter requeries its cursor when
            // the underlying data reports a change.
            super(context, layout, cursor, from, to, 1);

        }

        /**
         * Stores a signature for a doctor name. It first deletes the image file the helper returns
         * for that name, then inserts a new row with the given path. An empty path records a name
         * without an image. The call does nothing if the helper is null.
         */
        public void saveSignature(String doctorName, String path) {
            if (SettingContentFragment.getDatabaseHelper(SettingContentFragment.this) != null) {
                AppUtils.deleteFile(SettingContentFragment.getDatabaseHelper(SettingContentFragment.this).getSignaturePath(doctorName));
                ContentValues values = new ContentValues();
                values.put("AuditDoctor", doctorName);
                values.put("SignatureImgFileName", path);
                // The trailing 5 is passed to ResultDatabase.insert unchanged.
                SettingContentFragment.getDatabaseHelper(SettingContentFragment.this).insert("ECG_DOCTOR_SIGNATURE_TAB", values, 5);
            }
        }

        public int getSelectedPosition() {
            return this.selectedPosition;
        }

        public void setSelectedPosition(int position) {
            this.selectedPosition = position;
        }

        /**
         * Adds per-row state to the default binding: checkbox visibility and check from
         * signatureItems, highlight colours for the selected position, and the enabled state of
         * the delete button.
         */
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            View item = super.getView(position, view, viewGroup);
            // The checkbox is updated only when the parallel list exists and has entries; that
            // list is rebuilt with the cursor, so positions line up.
            if ((SettingContentFragment.getSignatureItems(SettingContentFragment.this) != null) &&
                    !SettingContentFragment.getSignatureItems(SettingContentFragment.this).isEmpty()) {

                CheckBox checkBox = (CheckBox) item.findViewById(R.id.item_signature_check);
                SignatureItem signatureItem = (SignatureItem) SettingContentFragment.getSignatureItems(SettingContentFragment.this).get(position);
                // Hidden checkboxes use INVISIBLE rather than GONE, so rows keep the same width
                // whether or not delete mode is on.
                if (signatureItem.isCheckVisible()) {
                    checkBox.setVisibility(View.VISIBLE);
                } else {
                    checkBox.setVisibility(View.INVISIBLE);
                }
                checkBox.setChecked(signatureItem.isChecked());
            }
            TextView signatureName = (TextView) item.findViewById(R.id.item_signature_name);
            // Example: the selected row gets an RGB 51,51,51 background with blue text, and every
            // other row gets 102,102,102 with white text.
            if (position == selectedPosition) {
                item.setBackgroundColor(Color.rgb(51, 51, 51));
                signatureName.setTextColor(Color.rgb(79, 170, 244));
            } else {
                item.setBackgroundColor(Color.rgb(102, 102, 102));
                signatureName.setTextColor(Color.WHITE);
            }

            // In delete mode the button is enabled only while at least one row is checked;
            // otherwise only while a row is selected. It is recomputed on every row render, so
            // notifyDataSetChanged keeps it current.
            if (SettingContentFragment.isSignatureSelectMode(SettingContentFragment.this)) {
                SettingContentFragment.getDeleteButton(SettingContentFragment.this).setEnabled(SettingContentFragment.getSelectedCount(SettingContentFragment.this) > 0);
            } else {
                SettingContentFragment.getDeleteButton(SettingContentFragment.this).setEnabled(selectedPosition != -1);
            }
            return item;
        }
    }

}
