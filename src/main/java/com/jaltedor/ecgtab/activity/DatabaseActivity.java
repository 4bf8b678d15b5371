/*
 * Lists the rows of ECG_DATA_TAB that are not patient-info-only, builds the query from whichever
 * filter spinners are visible, and re-runs it on every filter change. Row checks live in
 * RecordAdapter's boolean array, indexed by row position. updateSelection derives the checked
 * count and the last checked position from that array, and each button first asks hasSelected
 * whether the number of checked rows suits it. Single-record work goes through loadRecord, which
 * copies one row into public static fields that the main screen and the drawing also read. Batch
 * work goes through startTransfer, which copies the checked rows and sets pendingEvent before
 * EventTask runs in the background. EventDismissListener then acts on the same event and may start
 * an FTP or DICOM transfer from the file list EventTask built.
 */
package com.jaltedor.ecgtab.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.jaltedor.ecgtab.AppUtils;
import com.jaltedor.ecgtab.FtpUploadThread;
import com.jaltedor.ecgtab.ECG_DrawView;
import com.jaltedor.ecgtab.ECG_Main_Activity;
import com.jaltedor.ecgtab.EcgDatabaseHelper;
import com.jaltedor.ecgtab.EcgExporter;
import com.jaltedor.ecgtab.EcgUploadThread;
import com.jaltedor.ecgtab.FtpDownloadThread;
import com.jaltedor.ecgtab.LoginManager;
import com.jaltedor.ecgtab.ProgressDialogs;
import com.jaltedor.ecgtab.R;
import com.jaltedor.ecgtab.SettingsManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Records screen: lists the recordings of ECG_DATA_TAB, narrows them by state and lead mode, and
 * opens, edits, deletes, uploads or fetches the reports of the checked rows. A background event
 * runs in EventTask behind a progress dialog and is finished by EventDismissListener, the way the
 * main screen runs its requests; DatabaseHandler takes the messages.
 */
public class DatabaseActivity extends Activity
        implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener
{
    // The record being edited; loadRecord fills it and DatabaseHandler writes it back.
    public static String patientId;
    public static String patientName;
    public static String patientGender;
    public static int patientAge;
    public static int urgent;
    public static int paid;
    public static int birthYear;
    public static int birthMonth;
    public static int birthDay;
    public static String hospitalizationNumber;
    public static String outpatientNumber;
    public static String checkNumber;
    public static String bedNumber;
    public static String examNumber;
    public static String applyDateTime;
    public static String applyHospital;
    public static String applyBranch;
    public static String applyDepartment;
    public static String applyDoctor;
    /**
     * Event 7 also sets this to the downloaded report's path, and showReport falls back to it
     * while the listed row does not yet carry that path.
     */
    public static String urlReportFileName;
    /**
     * File name of the loaded record, relative to dataDir; event 1 rewrites the file at dataDir
     * plus this name.
     */
    public static String selectedFileName;
    public static int height;
    public static int weight;
    public static int bloodPressureSys;
    public static int bloodPressureDia;
    /**
     * loadRecord clamps it to 0..8, so it can bound loops over the eight-slot arrays and the eight
     * custom rows of the patient dialog.
     */
    public static int customNumber;
    /**
     * Always eight slots: loadRecord refills all of them from Custom1Item through Custom8Item, but
     * the dialog shows and saves only the first customNumber.
     */
    public static String[] customItems = new String[8];
    public static String[] customContents = new String[8];

    /**
     * Read by the main screen on return: true restarts acquisition, false reviews the opened
     * record. The main screen clears it after use.
     */
    public static boolean dataLoaded;
    /** Set when a record is opened; the drawing loads it on its next initDraw. */
    public static boolean openRecordPending;
    public static boolean restoreSettingsPending;
    public static boolean readOnlyMode;

    // Texts loaded in onCreate.
    public static String errorMessage;
    public static String processingMessage;
    public static String refreshMessage;
    public static String invalidDataMessage;
    public static String notLoggedInMessage;
    public static String readOnlyMessage;
    public static String operationNotAllowedMessage;
    public static String noRecordMessage;
    public static String patientInfoSyncing;
    public static String patientInfoTitle;
    public static String patientInfoContent;
    /**
     * Each format string takes one integer: the row count of the current cursor, or the number of
     * checked rows.
     */
    private String recordCountFormat;
    private String selectedCountFormat;
    /**
     * Label of position 0 in every filter spinner, the position addFilter treats as adding no
     * condition.
     */
    private String filterAllText;

    // Texts the main screen sets.
    public static String uploadingFilePrompt;
    public static String downloadingFilePrompt;
    public static String unusedPromptText;
    public static String checkAllText;
    public static String uncheckAllText;
    public static String uploadedText;
    public static String uploadJudgedText;
    public static String uploadFailedStatus;
    public static String uploadedStatusSimple;
    public static String notUploadedText;
    public static String downloadedText;
    public static String notDownloadedText;
    public static String exportedText;
    public static String notExportedText;
    public static String emptyText;
    public static String leadMode12Text;
    public static String leadMode6Text;
    public static String networkDisconnectedText;

    // Each filter option is a where condition and its value; null is "all".
    private static final String[][] UPLOAD_FILTERS_NET = {null, {"UpLoadMark = ?", "1"}, {"UpLoadMark = ?", "2"},
            {"UpLoadMark = ?", "3"}, {"UpLoadMark = ?", "0"}};
    /**
     * Without ECG-net an upload mark is only zero or not: position 1 keeps every row whose mark is
     * not 0, and position 2 keeps the rows still at 0.
     */
    private static final String[][] UPLOAD_FILTERS = {null, {"UpLoadMark <> ?", "0"}, {"UpLoadMark = ?", "0"}};
    private static final String[][] DOWNLOAD_FILTERS = {null, {"EcgNetDownloadMark = ?", "1"}, {"EcgNetDownloadMark = ?", "0"}};
    private static final String[][] EXPORT_FILTERS = {null, {"ExportMark = ?", "1"}, {"ExportMark = ?", "0"}};
    /**
     * EcgMode 0 is the 12-lead mode and 1 the 6-lead mode, in the same order as the spinner labels
     * and the texts RecordAdapter shows.
     */
    private static final String[][] LEAD_FILTERS = {null, {"EcgMode = ?", "0"}, {"EcgMode = ?", "1"}};

    Context context;
    /**
     * applyFilter closes and replaces this cursor, so row positions and the adapter's checks are
     * valid only against the current one.
     */
    Cursor cursor;
    EcgDatabaseHelper dbHelper;
    /**
     * Result of event 5, read by that event's dismiss step and by event 7, which downloads
     * netClient.response.pdf and so needs a response from an earlier event 5.
     */
    AppUtils.ReportResult netClient;
    /**
     * Result of event 7; on success its filePath becomes urlReportFileName before the report is
     * shown.
     */
    AppUtils.DownloadResult reportFile;
    DatabaseHandler handler;
    /**
     * -1 means no row; updateSelection sets it to the last checked row, and open, edit and report
     * read it once exactly one row is checked.
     */
    int selectedPosition = -1;
    int selectedCount;
    int downloadCount;
    /**
     * Age shown when the patient dialog opened; PatientSaveListener stores this value as
     * patientAge whenever the age field is not empty.
     */
    int savedAge;
    int uploadedCount;
    int uploadTotal;
    boolean uploadCompleted;
    String uploadFileNames = "";

    private RecordAdapter adapter;
    private ListView recordList;
    private Spinner uploadFilter;
    private Spinner downloadFilter;
    private Spinner exportFilter;
    private Spinner leadFilter;
    private View selectBar;
    private Button selectAllButton;
    private TextView recordCountText;
    private TextView selectedCountText;
    /**
     * Time and row of the previous tap, which onItemClick uses to detect a second tap on the same
     * row.
     */
    private long lastClickTime;
    private int lastClickPosition = -1;
    /** The event of the running background job, and the rows that were checked when it began. */
    private int pendingEvent;
    private final List<ContentValues> eventRows = new ArrayList<>();
    /**
     * File names, each followed by a separator, that events 6 and 9 build; transferCount counts
     * them, and EventTask clears both at the start of every event.
     */
    private String transferList = "";
    private int transferCount;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Follows the main screen: sensor landscape when that screen runs in landscape, fixed
        // landscape otherwise.
        setRequestedOrientation(ECG_Main_Activity.isLandscape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_database);
        // Leaving without opening a record reports a cancel.
        setResult(RESULT_CANCELED);
        context = this;
        handler = new DatabaseHandler(this);
        dbHelper = new EcgDatabaseHelper(this);

        // Loaded into static fields, several of them on FtpUploadThread and FtpDownloadThread, so
        // those texts are in place before either thread is started from this screen.
        errorMessage = getResources().getString(R.string.database_prompt_operation_failed);
        processingMessage = getResources().getString(R.string.database_prompt_processing);
        refreshMessage = getResources().getString(R.string.database_prompt_refreshing);
        invalidDataMessage = getResources().getString(R.string.database_prompt_file_missing);
        notLoggedInMessage = getResources().getString(R.string.database_prompt_not_logged_in);
        readOnlyMessage = getResources().getString(R.string.database_prompt_read_only);
        operationNotAllowedMessage = getResources().getString(R.string.database_prompt_select_one);
        noRecordMessage = getResources().getString(R.string.database_prompt_no_record);
        patientInfoSyncing = getResources().getString(R.string.database_prompt_syncing);
        patientInfoTitle = getResources().getString(R.string.database_patient_info_title);
        patientInfoContent = getResources().getString(R.string.database_patient_info_content);
        recordCountFormat = getResources().getString(R.string.database_record_count);
        selectedCountFormat = getResources().getString(R.string.database_selected_count);
        filterAllText = getResources().getString(R.string.database_filter_all);
        FtpUploadThread.noFileSelectedMessage = getResources().getString(R.string.database_prompt_no_file);
        FtpUploadThread.serverErrorMessage = getResources().getString(R.string.database_prompt_server_not_set);
        FtpUploadThread.dicomTitle = getResources().getString(R.string.database_upload_title);
        FtpUploadThread.dicomMessage = getResources().getString(R.string.database_upload_message);
        FtpDownloadThread.localPath = getResources().getString(R.string.database_download_message);

        // ECG-net features need both the web switch and ECG-net mode; the same test picks the
        // upload filter table in applyFilter and the state texts in RecordAdapter.
        boolean ecgNet = ECG_Main_Activity.isWebEnabled && ECG_Main_Activity.isEcgNet;
        uploadFilter = (Spinner) findViewById(R.id.database_sp_upload);
        downloadFilter = (Spinner) findViewById(R.id.database_sp_download);
        exportFilter = (Spinner) findViewById(R.id.database_sp_export);
        leadFilter = (Spinner) findViewById(R.id.database_sp_lead);
        // The label count must match the filter table applyFilter picks for the same mode: five
        // entries with ECG-net, three without.
        setFilterLabels(uploadFilter, ecgNet ? new String[]{filterAllText, uploadedText, uploadJudgedText, uploadFailedStatus, notUploadedText}
                : new String[]{filterAllText, uploadedStatusSimple, notUploadedText});
        setFilterLabels(downloadFilter, new String[]{filterAllText, downloadedText, notDownloadedText});
        setFilterLabels(exportFilter, new String[]{filterAllText, exportedText, notExportedText});
        setFilterLabels(leadFilter, new String[]{filterAllText, leadMode12Text, leadMode6Text});
        // addFilter ignores a hidden spinner whatever position it holds, so the download filter
        // has no effect outside ECG-net.
        downloadFilter.setVisibility(ecgNet ? View.VISIBLE : View.GONE);

        recordCountText = (TextView) findViewById(R.id.database_tv_count);
        selectBar = findViewById(R.id.database_select_bar);
        selectedCountText = (TextView) findViewById(R.id.database_tv_selected);
        selectAllButton = (Button) findViewById(R.id.database_btn_select_all);
        selectAllButton.setOnClickListener(this);
        recordList = (ListView) findViewById(R.id.database_list);
        recordList.setOnItemClickListener(this);
        // Every action button shares onClick, which tells them apart by view id.
        int[] buttonIds = {R.id.database_btn_open, R.id.database_btn_edit, R.id.database_btn_delete, R.id.database_btn_upload,
                R.id.database_btn_download, R.id.database_btn_sync, R.id.database_btn_report};
        for (int id : buttonIds) {
            findViewById(id).setOnClickListener(this);
        }
        // Uploads and reports need the network; downloads and the patient sync need ECG-net.
        findViewById(R.id.database_btn_upload).setVisibility(ECG_Main_Activity.isWebEnabled ? View.VISIBLE : View.GONE);
        findViewById(R.id.database_btn_report).setVisibility(ECG_Main_Activity.isWebEnabled ? View.VISIBLE : View.GONE);
        findViewById(R.id.database_btn_download).setVisibility(ecgNet ? View.VISIBLE : View.GONE);
        findViewById(R.id.database_btn_sync).setVisibility(ecgNet ? View.VISIBLE : View.GONE);

        // Runs last because it uses the spinners, the list, the count text and the selection bar
        // found above.
        applyFilter();
    }

    private void setFilterLabels(Spinner spinner, String[] labels)
    {
        ArrayAdapter<String> labelAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, labels);
        labelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(labelAdapter);
        // A change of selection reaches onItemSelected, which re-runs the query.
        spinner.setOnItemSelectedListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_database, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.menu_action_back) {
            // BACK is injected from a worker thread, since the injection blocks until delivered.
            new Thread(new DatabaseBackKeyRunnable(this)).start();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy()
    {
        // The cursor is closed before the helper closes the database it reads from.
        if (cursor != null) {
            cursor.close();
        }
        dbHelper.closeDatabase();
        super.onDestroy();
    }

    /**
     * Appends one condition and its bound value for the spinner's choice. Position 0 ("all"), a
     * hidden spinner or a position beyond the table adds nothing. Example: the ECG-net upload
     * filter at position 2 appends " and UpLoadMark = ?" with the argument "2".
     */
    private static void addFilter(StringBuilder sql, List<String> args, Spinner spinner, String[][] filters)
    {
        int position = spinner.getSelectedItemPosition();
        if (spinner.getVisibility() == View.VISIBLE && position > 0 && position < filters.length) {
            sql.append(" and ").append(filters[position][0]);
            args.add(filters[position][1]);
        }
    }

    /**
     * Lists the recordings that pass the filters, newest first. The checks are cleared, since the
     * row positions refer to the new cursor.
     */
    void applyFilter()
    {
        // Rows with PatientInfoOnly set are never listed; the conditions are joined with "and", so
        // every chosen filter must hold.
        StringBuilder sql = new StringBuilder("select * from ECG_DATA_TAB where PatientInfoOnly = 0");
        List<String> args = new ArrayList<>();
        addFilter(sql, args, uploadFilter, ECG_Main_Activity.isWebEnabled && ECG_Main_Activity.isEcgNet ? UPLOAD_FILTERS_NET : UPLOAD_FILTERS);
        addFilter(sql, args, downloadFilter, DOWNLOAD_FILTERS);
        addFilter(sql, args, exportFilter, EXPORT_FILTERS);
        addFilter(sql, args, leadFilter, LEAD_FILTERS);
        sql.append(" order by _id desc");
        if (cursor != null) {
            cursor.close();
        }
        // Values are passed as bound arguments, in the same order in which their ? marks were
        // appended above.
        cursor = dbHelper.queryRaw(sql.toString(), args.toArray(new String[0]));
        // The new adapter brings a checked array sized to the new row count with every entry
        // false, which is how the checks are cleared.
        adapter = new RecordAdapter(this, cursor);
        recordList.setAdapter(adapter);
        // A null cursor shows a count of 0.
        recordCountText.setText(String.format(recordCountFormat, cursor == null ? 0 : cursor.getCount()));
        // Reset here because updateSelection leaves it unchanged when nothing is checked.
        selectedPosition = -1;
        updateSelection();
    }

    /** Counts the checked rows; selectedPosition becomes the last of them. */
    private void updateSelection()
    {
        // Example: checks on rows 0 and 3 of five give selectedCount 2 and selectedPosition 3.
        selectedCount = 0;
        for (int i = 0; i < adapter.checked.length; i++) {
            if (adapter.checked[i]) {
                selectedCount++;
                selectedPosition = i;
            }
        }
        selectBar.setVisibility(selectedCount > 0 ? View.VISIBLE : View.GONE);
        selectedCountText.setText(String.format(selectedCountFormat, selectedCount));
        // The button offers to uncheck only when every row is checked; onClick uses the same
        // comparison to decide which way to fill the array.
        selectAllButton.setText(selectedCount == adapter.checked.length ? uncheckAllText : checkAllText);
        // Redraws the rows so that each checkbox follows the array again.
        adapter.notifyDataSetChanged();
    }

    /** Unchecks every row and hides the selection bar. */
    void hideSelectBar()
    {
        // Used after delete and import, so that no check carries over into the list re-queried
        // after them.
        Arrays.fill(adapter.checked, false);
        updateSelection();
    }

    /** True when count rows are checked (any number for -1); otherwise tells the user why not. */
    private boolean hasSelected(int count)
    {
        // count 1 means exactly one row and -1 means one or more. Example: with count 1, two
        // checked rows fail and post message 21, and no checked rows post 23.
        if (selectedCount == count || (count < 0 && selectedCount > 0)) {
            return true;
        }
        handler.sendEmptyMessage(selectedCount == 0 ? 23 : 21);
        return false;
    }

    /**
     * Moves the shared cursor as it searches and stops at the first checked row whose EcgMode is
     * 0, the 12-lead mode.
     */
    public boolean hasSelected12Lead()
    {
        for (int i = 0; i < adapter.checked.length; i++) {
            if (adapter.checked[i] && cursor.moveToPosition(i) && cursor.getInt(cursor.getColumnIndex("EcgMode")) == 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // Any filter change re-queries, which also drops every check.
        applyFilter();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        long now = System.currentTimeMillis();
        // A second tap on the same row within 500 ms opens that record.
        if (position == lastClickPosition && now - lastClickTime < 500) {
            // Cleared so that a third quick tap starts a new pair instead of opening the record
            // again.
            lastClickPosition = -1;
            // The first tap of the pair already toggled this row's check; the open goes by this
            // position, not by the checks.
            selectedPosition = position;
            handler.sendEmptyMessage(6);
            return;
        }
        lastClickPosition = position;
        lastClickTime = now;
        // A single tap toggles the row's check.
        adapter.checked[position] = !adapter.checked[position];
        updateSelection();
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.database_btn_select_all) {
            // Checks every row unless all are already checked, in which case it clears them: 3 of
            // 5 checked becomes 5, and 5 of 5 becomes 0.
            Arrays.fill(adapter.checked, selectedCount < adapter.checked.length);
            updateSelection();
        } else if (id == R.id.database_btn_open) {
            // Open, edit and report need exactly one checked row; delete, upload, download and
            // sync accept any number above zero.
            if (hasSelected(1)) handler.sendEmptyMessage(6);
        } else if (id == R.id.database_btn_edit) {
            if (hasSelected(1)) handler.sendEmptyMessage(8);
        } else if (id == R.id.database_btn_delete) {
            if (hasSelected(-1)) showConfirmDialog(this, getResources().getString(R.string.database_delete_title),
                    getResources().getString(R.string.database_delete_message), new DatabaseExportClickListener(this), new DatabaseHideClickListener(this));
        } else if (id == R.id.database_btn_upload) {
            // Codes 3, 4 and 2 stand for upload, download and patient sync, both in
            // requestNetAction and in LoginManager.checkedCount.
            if (hasSelected(-1)) requestNetAction(3);
        } else if (id == R.id.database_btn_download) {
            if (hasSelected(-1)) requestNetAction(4);
        } else if (id == R.id.database_btn_sync) {
            if (hasSelected(-1)) requestNetAction(2);
        } else if (id == R.id.database_btn_report) {
            if (hasSelected(1)) {
                // hasSelected(1) makes selectedPosition the only checked row, so the column reads
                // below come from that record.
                cursor.moveToPosition(selectedPosition);
                // A report already on the device, as image pages or a URL file, posts 19; without
                // one, isZkys decides between 11 and 18.
                if (!text("EcgNetImgFileName").isEmpty() || !text("UrlReportFileName").isEmpty()) {
                    handler.sendEmptyMessage(19);
                } else if (ECG_Main_Activity.isZkys) {
                    handler.sendEmptyMessage(11);
                } else {
                    handler.sendEmptyMessage(18);
                }
            }
        }
    }

    /**
     * With an ECG-net account, the login dialog comes first and DismissHandler runs the action
     * (LoginManager.checkedCount) once the login succeeds; otherwise its dialog opens at once.
     */
    private void requestNetAction(int action)
    {
        if (ECG_Main_Activity.isEcgNet && LoginManager.hasLocalAccount) {
            LoginManager.checkedCount = action;
            ECG_Main_Activity.instance.showEcgNetLoginDialog(this);
        } else if (action == 2) {
            showPatientInfoDialog(this, patientInfoTitle, patientInfoContent);
        } else if (action == 3) {
            showUploadDialog(this, FtpUploadThread.dicomTitle, FtpUploadThread.dicomMessage);
        } else {
            // Any code other than 2 or 3 opens the download dialog.
            showDownloadDialog(this, FtpDownloadThread.remotePath, FtpDownloadThread.localPath);
        }
    }

    private void showConfirmDialog(Context dialogContext, String title, String message, View.OnClickListener confirm, View.OnClickListener cancel)
    {
        // The left button confirms and the right one cancels; delete, sync, upload and download
        // all share this alert layout.
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_alert, (ViewGroup) findViewById(R.id.alerdlg));
        ((Button) dialogView.findViewById(R.id.left_button)).setOnClickListener(confirm);
        ((Button) dialogView.findViewById(R.id.right_button)).setOnClickListener(cancel);
        AppUtils.showTitledDialog(dialogContext, dialogView, title, message);
    }

    public void showPatientInfoDialog(Context dialogContext, String title, String message)
    {
        showConfirmDialog(dialogContext, title, message, new DatabaseSelectClickListener(this), new DatabaseCancelClickListener(this));
    }

    public void showUploadDialog(Context dialogContext, String title, String message)
    {
        showConfirmDialog(dialogContext, title, message, new DatabaseOpenClickListener(this), new DatabaseCloseClickListener(this));
    }

    public void showDownloadDialog(Context dialogContext, String title, String message)
    {
        showConfirmDialog(dialogContext, title, message, new DatabaseDeleteClickListener(this), new DatabaseDismissClickListener(this));
    }

    private String text(String column)
    {
        // A null column becomes an empty string, so callers can call isEmpty and equals without
        // null checks.
        String value = cursor.getString(cursor.getColumnIndex(column));
        return value == null ? "" : value;
    }

    private int number(String column)
    {
        // Reads whatever row the cursor last moved to, so callers position the cursor first.
        return cursor.getInt(cursor.getColumnIndex(column));
    }

    /**
     * Copies the row at position into the static record fields. When open is true, the row also
     * becomes the drawing's record, and its patient the one the review header shows.
     */
    void loadRecord(int position, boolean open)
    {
        // A missing cursor or an invalid row returns early and leaves every field holding the
        // record loaded before.
        if (cursor == null || position < 0 || !cursor.moveToPosition(position)) {
            return;
        }
        patientId = text("ID");
        patientName = text("Name");
        patientGender = text("Gender");
        patientAge = number("Age");
        urgent = number("Urgent");
        paid = number("Paid");
        birthYear = number("Birthday_Year");
        birthMonth = number("Birthday_Month");
        birthDay = number("Birthday_Day");
        hospitalizationNumber = text("HospitalizationNumber");
        outpatientNumber = text("OutpatientNumber");
        checkNumber = text("CheckNumber");
        bedNumber = text("BedNumber");
        examNumber = text("ExamNumber");
        applyDateTime = text("ApplyDateTime");
        applyHospital = text("ApplyHospital");
        applyBranch = text("ApplyBranch");
        applyDepartment = text("ApplyDepartment");
        applyDoctor = text("ApplyDoctor");
        height = number("Height");
        weight = number("Weight");
        bloodPressureSys = number("BloodPressure_Sys");
        bloodPressureDia = number("BloodPressure_Dia");
        // Clamped to 0..8: a stored 12 becomes 8 and -3 becomes 0, which keeps it valid as a bound
        // on the eight-slot arrays.
        customNumber = Math.max(0, Math.min(8, number("CustomNumber")));
        // All eight slots are refilled, even those past customNumber, so no text from an earlier
        // record remains.
        for (int i = 0; i < 8; i++) {
            customItems[i] = text("Custom" + (i + 1) + "Item");
            customContents[i] = text("Custom" + (i + 1) + "Content");
        }
        urlReportFileName = text("UrlReportFileName");
        selectedFileName = text("FileName");
        // With open false, ECG_DrawView keeps its current record and header.
        if (open) {
            ECG_DrawView.xmlFileName = selectedFileName;
            ECG_DrawView.urlReportFileName = urlReportFileName;
            ECG_DrawView.patientId = patientId;
            ECG_DrawView.patientName = patientName;
            ECG_DrawView.patientSexText = patientGender;
            ECG_DrawView.patientAgeValue = patientAge;
        }
    }

    /**
     * Shows the downloaded report pages in ReportReviewActivity, or else the report file fetched
     * from the report server.
     */
    void showReport(int position)
    {
        cursor.moveToPosition(position);
        String image1 = text("EcgNetImgFileName");
        String image2 = text("EcgNetImgFile2Name");
        String url = text("UrlReportFileName");
        // The cursor predates a report fetched just now, whose name is in urlReportFileName.
        if (url.isEmpty() && text("FileName").equals(selectedFileName) && urlReportFileName != null) {
            // Used only when this row is the record loaded last, matched by file name.
            url = urlReportFileName;
        }
        // Image pages take precedence over a URL file; NumberOfPages is 2 only when a second image
        // name exists.
        if (!image1.isEmpty()) {
            Intent intent = new Intent(this, ReportReviewActivity.class);
            intent.putExtra("ImageReportFile1Name", image1);
            intent.putExtra("ImageReportFile2Name", image2);
            intent.putExtra("NumberOfPages", image2.isEmpty() ? 1 : 2);
            startActivity(intent);
        } else if (!url.isEmpty()) {
            startActivity(AppUtils.openPdfFileIntent(url, this));
        } else {
            handler.sendEmptyMessage(18);
        }
    }

    void dismissProgressDialog()
    {
        if (ProgressDialogs.getDialog() != null) {
            ProgressDialogs.dismiss();
        }
    }

    private static void hideRows(View root, int... ids)
    {
        for (int id : ids) {
            // Each id must exist in root, since the result of findViewById is used without a
            // check.
            root.findViewById(id).setVisibility(View.GONE);
        }
    }

    /** Edits the loaded record in the main screen's patient dialog; saving sends message 0. */
    void showPatientDialog(int layoutId, int rootId, String title)
    {
        View dialogView = getLayoutInflater().inflate(layoutId, (ViewGroup) findViewById(rootId));
        int[] customGapIds = {R.id.view_gap_custom1, R.id.view_gap_custom2, R.id.view_gap_custom3, R.id.view_gap_custom4,
                R.id.view_gap_custom5, R.id.view_gap_custom6, R.id.view_gap_custom7, R.id.view_gap_custom8};
        int[] customLayoutIds = {R.id.layout_custom1, R.id.layout_custom2, R.id.layout_custom3, R.id.layout_custom4,
                R.id.layout_custom5, R.id.layout_custom6, R.id.layout_custom7, R.id.layout_custom8};
        int[] customLabelIds = {R.id.tv_custom1, R.id.tv_custom2, R.id.tv_custom3, R.id.tv_custom4,
                R.id.tv_custom5, R.id.tv_custom6, R.id.tv_custom7, R.id.tv_custom8};
        int[] customInputIds = {R.id.et_custom1, R.id.et_custom2, R.id.et_custom3, R.id.et_custom4,
                R.id.et_custom5, R.id.et_custom6, R.id.et_custom7, R.id.et_custom8};
        // Rows past customNumber are hidden together with their gap view: with customNumber 3,
        // rows 1 to 3 show a label and text, and rows 4 to 8 are gone.
        for (int i = 0; i < 8; i++) {
            if (i < customNumber) {
                ((TextView) dialogView.findViewById(customLabelIds[i])).setText(customItems[i] + ":");
                ((EditText) dialogView.findViewById(customInputIds[i])).setText(customContents[i]);
            } else {
                hideRows(dialogView, customGapIds[i], customLayoutIds[i]);
            }
        }
        // The look-up rows of the new-patient dialog belong to the main screen.
        hideRows(dialogView, R.id.view_gap_worklist, R.id.layout_worklist, R.id.view_gap_hl7, R.id.layout_hl7,
                R.id.view_gap_ecgnet_query, R.id.layout_ecgnet_query, R.id.view_gap_qrcode, R.id.layout_qrcode, R.id.button_query);

        // Today's date, with Calendar's zero-based month shifted to 1..12; it is passed to the
        // listeners that link the date and the age.
        int yearNow = Calendar.getInstance().get(Calendar.YEAR);
        int monthNow = Calendar.getInstance().get(Calendar.MONTH) + 1;
        int dayNow = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        EditText ageInput = (EditText) dialogView.findViewById(R.id.patient_et_age);
        DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.dp_dialog_patient_dob);
        SettingsManager.ToggleGroup genderToggle = new SettingsManager.ToggleGroup();
        genderToggle.bindButtons(dialogView, R.id.gender_male, R.id.gender_female, R.id.gender_others);
        // The toggles start at the loaded gender and visit type, which AppUtils maps to button
        // indexes.
        genderToggle.setCheckedIndex(AppUtils.parseSex(patientGender));
        SettingsManager.ToggleGroup branchToggle = new SettingsManager.ToggleGroup();
        branchToggle.bindButtons(dialogView, R.id.branch_out, R.id.branch_hos, R.id.branch_urgent, R.id.branch_exam);
        branchToggle.setCheckedIndex(AppUtils.getVisitTypeIndex(applyBranch));
        Switch urgentSwitch = (Switch) dialogView.findViewById(R.id.switch_urgent_on);
        // Any nonzero urgent value shows as on.
        urgentSwitch.setChecked(urgent != 0);
        // Tapping anywhere on the urgent row flips the switch.
        dialogView.findViewById(R.id.layout_urgent_on).setOnClickListener(new DatabaseSwitchToggleListener(this, urgentSwitch));

        ((EditText) dialogView.findViewById(R.id.patient_et_id)).setText(patientId);
        ((EditText) dialogView.findViewById(R.id.patient_et_name)).setText(patientName);
        ((EditText) dialogView.findViewById(R.id.patient_et_apply_hos)).setText(applyHospital);
        ((EditText) dialogView.findViewById(R.id.patient_et_department_name)).setText(applyDepartment);
        ((EditText) dialogView.findViewById(R.id.patient_et_check_no)).setText(checkNumber);
        ((EditText) dialogView.findViewById(R.id.patient_et_hospitalization_no)).setText(hospitalizationNumber);
        ((EditText) dialogView.findViewById(R.id.patient_et_outpatient_no)).setText(outpatientNumber);
        ((EditText) dialogView.findViewById(R.id.patient_et_bed_no)).setText(bedNumber);
        ((EditText) dialogView.findViewById(R.id.patient_et_exam_no)).setText(examNumber);
        ((EditText) dialogView.findViewById(R.id.patient_et_apply_time)).setText(applyDateTime);
        // 1900-01-01 stands for an unknown birth date, which leaves the picker at today.
        if (birthYear > 1900 && birthMonth > 0 && birthDay > 0) {
            // DatePicker months are zero-based, hence birthMonth - 1; no listener is attached yet
            // at this point.
            datePicker.init(birthYear, birthMonth - 1, birthDay, null);
        }
        // A negative age, as saved when the age field was left empty, shows as a blank field.
        ageInput.setText(patientAge < 0 ? "" : String.valueOf(patientAge));
        savedAge = patientAge;
        DatabaseDateChangedListener dateListener = new DatabaseDateChangedListener(this, yearNow, monthNow, dayNow, ageInput);
        // Keeps the date already set and attaches the listener only now, after the initial values
        // are in place.
        datePicker.init(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), dateListener);
        // The watcher is added after the age text is set, so filling the field does not trigger
        // it.
        ageInput.addTextChangedListener(new DatabaseBirthYearWatcher(this, yearNow, ageInput, monthNow, dayNow, datePicker, dateListener));

        // The listener keeps the views themselves and reads their values only when save is tapped.
        dialogView.findViewById(R.id.button_ok).setOnClickListener(
                new PatientSaveListener(dialogView, ageInput, datePicker, genderToggle, branchToggle, urgentSwitch, customInputIds));
        dialogView.findViewById(R.id.button_back).setOnClickListener(new DatabaseCancelClickListener(this));
        AppUtils.showDialogView(this, dialogView, title, 450, true, false);
    }

    /** Copies the patient dialog into the record fields and has DatabaseHandler save them. */
    private class PatientSaveListener implements View.OnClickListener
    {
        final View dialogView;
        final EditText ageInput;
        final DatePicker datePicker;
        final SettingsManager.ToggleGroup genderToggle;
        final SettingsManager.ToggleGroup branchToggle;
        final Switch urgentSwitch;
        final int[] customInputIds;

        PatientSaveListener(View dialogView, EditText ageInput, DatePicker datePicker, SettingsManager.ToggleGroup genderToggle,
                            SettingsManager.ToggleGroup branchToggle, Switch urgentSwitch, int[] customInputIds)
        {
            this.dialogView = dialogView;
            this.ageInput = ageInput;
            this.datePicker = datePicker;
            this.genderToggle = genderToggle;
            this.branchToggle = branchToggle;
            this.urgentSwitch = urgentSwitch;
            this.customInputIds = customInputIds;
        }

        private String input(int id)
        {
            // Current text of an EditText in the dialog, read at save time.
            return ((EditText) dialogView.findViewById(id)).getText().toString();
        }

        public void onClick(View v)
        {
            patientId = input(R.id.patient_et_id);
            patientName = input(R.id.patient_et_name);
            patientGender = AppUtils.getSexLabel(genderToggle.getCheckedIndex());
            // Without an age the birth date is stored as the unknown date 1900-01-01.
            String age = ageInput.getText().toString();
            // The age text only decides between empty and not empty; the age stored otherwise is
            // savedAge.
            patientAge = age.isEmpty() ? -1 : savedAge;
            birthYear = age.isEmpty() ? 1900 : datePicker.getYear();
            // DatePicker months are zero-based, so one is added for storage.
            birthMonth = age.isEmpty() ? 1 : datePicker.getMonth() + 1;
            birthDay = age.isEmpty() ? 1 : datePicker.getDayOfMonth();
            // With no visit type chosen, applyBranch keeps its loaded value.
            if (branchToggle.getCheckedIndex() >= 0) {
                applyBranch = AppUtils.getVisitTypeName(branchToggle.getCheckedIndex());
            }
            applyHospital = input(R.id.patient_et_apply_hos);
            applyDepartment = input(R.id.patient_et_department_name);
            checkNumber = input(R.id.patient_et_check_no);
            hospitalizationNumber = input(R.id.patient_et_hospitalization_no);
            outpatientNumber = input(R.id.patient_et_outpatient_no);
            bedNumber = input(R.id.patient_et_bed_no);
            examNumber = input(R.id.patient_et_exam_no);
            applyDateTime = input(R.id.patient_et_apply_time);
            urgent = urgentSwitch.isChecked() ? 1 : 0;
            // Only the first customNumber contents are read back; the other slots keep what
            // loadRecord put there.
            for (int i = 0; i < customNumber; i++) {
                customContents[i] = input(customInputIds[i]);
            }
            // The fields are written before message 0 is sent, because DatabaseHandler saves from
            // them.
            handler.sendEmptyMessage(0);
            AppUtils.dismissDialog();
        }
    }

    /**
     * Runs event in the background behind a progress dialog with message; max is the dialog's
     * maximum, -1 for none. The rows checked now are the ones the event works on.
     */
    boolean startTransfer(String message, int event, int max)
    {
        // Both halves of the event read pendingEvent and eventRows, so both are set before the
        // dialog starts the task.
        pendingEvent = event;
        eventRows.clear();
        for (int i = 0; i < adapter.checked.length; i++) {
            // The checked rows are copied into ContentValues so that the background task works on
            // copies, which survive applyFilter closing the cursor.
            if (adapter.checked[i] && cursor.moveToPosition(i)) {
                ContentValues row = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, row);
                eventRows.add(row);
            }
        }
        return ProgressDialogs.showDialog(this, handler, message, new EventTask(), null, new EventDismissListener(), false, max, 0);
    }

    boolean sendMessage(String message, int event, int max)
    {
        return startTransfer(message, event, max);
    }

    private static String value(ContentValues row, String column)
    {
        // Same rule as text, for a copied row: a missing or null column reads as an empty string.
        String value = row.getAsString(column);
        return value == null ? "" : value;
    }

    private void addTransferFile(String fileName)
    {
        // Each name is followed by the separator: two files "a.scp" and "b.pdf" give a list ending
        // in the separator and a count of 2.
        transferList = transferList + fileName + FtpUploadThread.separator;
        transferCount++;
    }

    /** Writes the DICOM file of a 12-lead record into tempDir in the configured DICOM type. */
    private boolean exportDicomFile(String fileName)
    {
        String dataDir = AppUtils.AppPaths.dataDir;
        String tempDir = AppUtils.AppPaths.tempDir;
        ECG_DrawView view = ECG_Main_Activity.instance.drawView;
        // dicomFormat 0 to 3 picks the exporter, and any other value exports nothing and returns
        // false; formats 2 and 3 render with the main screen's drawing settings.
        switch (SettingsManager.ServerConfig.dicomFormat) {
            case 0:
                return EcgExporter.exportDicom12Lead(dataDir, fileName, tempDir);
            case 1:
                return EcgExporter.exportDicomStandard(dataDir, fileName, tempDir, tempDir);
            case 2:
                return EcgExporter.exportDicomPdf(dataDir, fileName, tempDir, tempDir, this, SettingsManager.savedFirstLead, view.leadSourceType,
                        view.sensitivity, view.samplesPerPixel, 0, SettingsManager.speed, SettingsManager.gain);
            case 3:
                return EcgExporter.exportDicomImage(dataDir, fileName, tempDir, tempDir, this, SettingsManager.savedFirstLead, view.leadSourceType,
                        view.sensitivity, view.samplesPerPixel, 0, SettingsManager.speed, SettingsManager.gain);
            default:
                return false;
        }
    }

    /**
     * Exports each checked record into tempDir in the upload data and image formats, as the main
     * screen does for its record, and lists the files in transferList. An ECG-net case that
     * already exists on the server is only marked, and one whose status is unknown is skipped.
     */
    private void exportUploadFiles()
    {
        String dataDir = AppUtils.AppPaths.dataDir;
        String tempDir = AppUtils.AppPaths.tempDir;
        ECG_DrawView view = ECG_Main_Activity.instance.drawView;
        for (ContentValues row : eventRows) {
            String fileName = value(row, "FileName");
            // Drops a four-character extension: "rec01.xml" gives "rec01", the name used in the
            // status query and in the .dcm, .scp, .pm and .bkg files.
            String baseName = fileName.substring(0, fileName.length() - 4);
            // A missing EcgMode counts as 12-lead.
            boolean twelveLead = row.getAsInteger("EcgMode") == null || row.getAsInteger("EcgMode") == 0;
            if (ECG_Main_Activity.isEcgNet) {
                int status = LoginManager.queryCaseStatus(value(row, "CheckDoctor"), baseName);
                // Status 1 sets the row's mark to LoginManager.reportType, and only where the mark
                // is still "0".
                if (status == 1) {
                    dbHelper.updateValues("ECG_DATA_TAB", new String[]{"UpLoadMark"}, new String[]{Integer.toString(LoginManager.reportType)},
                            new String[]{"FileName", "UpLoadMark"}, new String[]{fileName, "0"});
                }
                // Any status other than 0 skips the export for this record.
                if (status != 0) {
                    continue;
                }
            }
            // Upload method 1 sends DICOM alone: neither a data file nor an image is added for it.
            if (SettingsManager.ServerConfig.uploadMethod == 1) {
                // DICOM carries 12-lead records only.
                if (twelveLead && exportDicomFile(fileName)) {
                    addTransferFile(baseName + ".dcm");
                }
                continue;
            }
            int format = SettingsManager.ServerConfig.uploadDatFormat;
            // A 6-lead record falls back to format 1 for any nonzero data format, so format 3
            // becomes 1; format 0 stays 0 and adds no data file.
            if (!twelveLead && format != 0) {
                format = 1;
            }
            switch (format) {
                case 1:
                    if (EcgExporter.exportEmXml(dataDir, fileName, tempDir, false)) {
                        // The prefix that LoginManager.uploadEmXml returns goes in front of the
                        // file name in the list.
                        String prefix = LoginManager.uploadEmXml(tempDir + fileName, value(row, "CheckDoctor"), value(row, "CheckHospital"),
                                value(row, "CheckBranch"), value(row, "CheckDepartment"), LoginManager.diagnosticLevel,
                                LoginManager.hasUpperLead, LoginManager.isLocalMode);
                        addTransferFile(prefix + fileName);
                    }
                    break;
                case 2:
                    if (EcgExporter.exportScp(dataDir, fileName, tempDir)) {
                        addTransferFile(baseName + ".scp");
                    }
                    break;
                case 3:
                    if (exportDicomFile(fileName)) {
                        addTransferFile(baseName + ".dcm");
                    }
                    break;
                case 4:
                    if (EcgExporter.exportFdaXml(dataDir, fileName, tempDir)) {
                        addTransferFile(fileName);
                    }
                    break;
                case 5:
                    if (EcgExporter.exportBkg(dataDir, fileName, tempDir)) {
                        // Format 5 lists two files, so one record raises transferCount by 2.
                        addTransferFile(baseName + ".pm");
                        addTransferFile(baseName + ".bkg");
                    }
                    break;
                default:
                    break;
            }
            String image = "";
            // Image format 1 adds a PDF and 2 a JPEG, other values add none; the exporters return
            // a file name, and a null or empty one adds nothing.
            if (SettingsManager.ServerConfig.uploadImgFormat == 1) {
                image = EcgExporter.exportPdf(dataDir, fileName, tempDir, this, SettingsManager.savedFirstLead, view.leadSourceType,
                        view.sensitivity, view.samplesPerPixel, 0, SettingsManager.speed, SettingsManager.gain);
            } else if (SettingsManager.ServerConfig.uploadImgFormat == 2) {
                image = EcgExporter.exportJpeg(dataDir, fileName, tempDir, this, SettingsManager.savedFirstLead, view.leadSourceType,
                        view.sensitivity, view.samplesPerPixel, 0, SettingsManager.speed, SettingsManager.gain);
            }
            if (image != null && !image.isEmpty()) {
                addTransferFile(image);
            }
        }
    }

    /** Starts the transfer of transferList by the configured upload method. */
    private void startUpload()
    {
        // Posts message 22 when no file was exported, and 26 when the chosen server's settings are
        // empty.
        if (transferCount == 0) {
            handler.sendEmptyMessage(22);
        } else if (SettingsManager.ServerConfig.uploadMethod == 1) {
            if (SettingsManager.ServerConfig.dicomAddress.isEmpty()) {
                handler.sendEmptyMessage(26);
                return;
            }
            // DICOM goes through EcgUploadThread and every other format through FtpUploadThread;
            // both get the list, its count and the handler.
            EcgUploadThread.showDialog = true;
            EcgUploadThread.startUpload(this, transferList, transferCount, handler);
        } else {
            if (SettingsManager.ServerConfig.ftpAddress.isEmpty() || SettingsManager.ServerConfig.ftpName.isEmpty()
                    || SettingsManager.ServerConfig.ftpPassword.isEmpty()) {
                handler.sendEmptyMessage(26);
                return;
            }
            FtpUploadThread.showProgress = true;
            FtpUploadThread.startWorklistQuery(this, transferList, transferCount, handler, true);
        }
    }

    /** The background half of an event. */
    private class EventTask implements Runnable
    {
        public void run()
        {
            // Cleared first, so each event starts from an empty list.
            transferList = "";
            transferCount = 0;
            switch (pendingEvent) {
                case 1:
                    // Rewrites the patient part of the record file, whose row message 0 updated.
                    String path = AppUtils.AppPaths.dataDir + selectedFileName;
                    if (!new File(path).exists()) {
                        handler.sendEmptyMessage(7);
                        return;
                    }
                    EcgExporter.savePatientInfo(path, patientId, patientName, patientGender, patientAge, birthYear, birthMonth, birthDay,
                            applyDepartment, hospitalizationNumber, outpatientNumber, checkNumber, bedNumber, examNumber, applyHospital,
                            applyBranch, applyDateTime, applyDoctor, height, weight, bloodPressureSys, bloodPressureDia,
                            customItems, customContents, customNumber);
                    return;
                case 5:
                    // Asks the report server for the record's report, keyed as the main screen does.
                    ContentValues row = eventRows.isEmpty() ? new ContentValues() : eventRows.get(0);
                    // The time key joins the date and the time with their separators removed:
                    // "YYYY-MM-DD" and "hh:mm:ss" become "YYYYMMDDhhmmss".
                    netClient = AppUtils.getReport(value(row, "CheckNumber"), SettingsManager.machineNum,
                            value(row, "checkDate").replaceAll("-", "") + value(row, "checkTime").replaceAll(":", ""));
                    return;
                case 6:
                    exportUploadFiles();
                    return;
                case 7:
                    // Needs netClient.response from an earlier event 5.
                    reportFile = AppUtils.downloadFile(netClient.response.pdf);
                    return;
                case 9:
                    // Lists the server's report archives of each checked record.
                    for (ContentValues record : eventRows) {
                        String fileName = value(record, "FileName");
                        // The lookup uses the file name without its four-character extension; null
                        // and empty report names returned by the server are left out.
                        String[] reports = LoginManager.queryDownloadReports(fileName.substring(0, fileName.length() - 4));
                        if (reports != null) {
                            for (String report : reports) {
                                if (report != null && !report.isEmpty()) {
                                    transferList = transferList + report + FtpDownloadThread.delimiter;
                                    transferCount++;
                                }
                            }
                        }
                    }
                    return;
                case 10:
                    for (ContentValues record : eventRows) {
                        // Each row is read again by _id, because importEcgRecord takes a cursor
                        // rather than the copied values.
                        Cursor recordCursor = dbHelper.queryRaw("select * from ECG_DATA_TAB where _id = ?", new String[]{value(record, "_id")});
                        if (recordCursor != null) {
                            if (recordCursor.moveToFirst()) {
                                LoginManager.importEcgRecord(recordCursor, dbHelper);
                            }
                            recordCursor.close();
                        }
                    }
                    return;
                case 11:
                    // Deletes each checked row with its record file and report files.
                    for (ContentValues record : eventRows) {
                        // FileName and the two image columns name files under dataDir, while
                        // UrlReportFileName is deleted by the path stored in it.
                        dbHelper.deleteRows("ECG_DATA_TAB", "_id = ?", new String[]{value(record, "_id")});
                        for (String column : new String[]{"FileName", "EcgNetImgFileName", "EcgNetImgFile2Name"}) {
                            if (!value(record, column).isEmpty()) {
                                AppUtils.deleteFile(AppUtils.AppPaths.dataDir + value(record, column));
                            }
                        }
                        if (!value(record, "UrlReportFileName").isEmpty()) {
                            AppUtils.deleteFile(value(record, "UrlReportFileName"));
                        }
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /** The foreground half of an event, run when its progress dialog closes. */
    private class EventDismissListener implements DialogInterface.OnDismissListener
    {
        public void onDismiss(DialogInterface dialog)
        {
            switch (pendingEvent) {
                case 1:
                    // Re-lists so that the edited patient fields show in the rows.
                    applyFilter();
                    break;
                case 5:
                    // No result, a failed call or no response posts 16, and a nonzero errCode
                    // posts 14. A pdf path with a name after its last "/" posts 12 (for example
                    // "dir/r.pdf" gives "r.pdf"); anything else posts 13.
                    if (netClient == null || !netClient.success || netClient.response == null) {
                        handler.sendEmptyMessage(16);
                    } else if (netClient.response.errCode != 0) {
                        handler.sendEmptyMessage(14);
                    } else if (netClient.response.pdf != null
                            && !netClient.response.pdf.substring(netClient.response.pdf.lastIndexOf("/") + 1).isEmpty()) {
                        handler.sendEmptyMessage(12);
                    } else {
                        handler.sendEmptyMessage(13);
                    }
                    break;
                case 6:
                    // Runs after event 6 has filled transferList in the background.
                    startUpload();
                    break;
                case 7:
                    // The file name goes into the row (message 17) before the report is shown.
                    if (reportFile != null && reportFile.success) {
                        urlReportFileName = reportFile.filePath;
                        handler.sendEmptyMessage(17);
                        handler.sendEmptyMessage(19);
                    } else {
                        handler.sendEmptyMessage(15);
                    }
                    break;
                case 9:
                    // Posts 18 when the server listed no report, and 20 when the FTP settings are
                    // incomplete.
                    if (transferCount == 0) {
                        handler.sendEmptyMessage(18);
                    } else if (SettingsManager.ServerConfig.ftpAddress.isEmpty() || SettingsManager.ServerConfig.ftpName.isEmpty()
                            || SettingsManager.ServerConfig.ftpPassword.isEmpty()) {
                        handler.sendEmptyMessage(20);
                    } else {
                        FtpDownloadThread.showDialog = true;
                        FtpDownloadThread.startDownload(DatabaseActivity.this, transferList, transferCount, handler);
                    }
                    break;
                case 10:
                case 11:
                    // The checks are cleared before the re-query, which then lists the rows as
                    // they now stand.
                    hideSelectBar();
                    applyFilter();
                    break;
                default:
                    break;
            }
        }
    }

    /** Binds a recording row: the checkbox follows checked, and marks and modes become texts. */
    private class RecordAdapter extends SimpleCursorAdapter
    {
        /**
         * One flag per row of the adapter's cursor, by row position; each new adapter starts with
         * every flag false.
         */
        final boolean[] checked;

        RecordAdapter(Context context, Cursor c)
        {
            // These five columns go straight into the row's text views; age, mode, state and check
            // are set in bindView.
            super(context, R.layout.listview_database_item, c,
                    new String[]{"ID", "Name", "Gender", "checkDate", "checkTime"},
                    new int[]{R.id.database_item_id, R.id.database_item_name, R.id.database_item_gender,
                            R.id.database_item_date, R.id.database_item_time}, 0);
            checked = new boolean[c == null ? 0 : c.getCount()];
        }

        @Override
        public void bindView(View view, Context context, Cursor c)
        {
            // After the base class fills the mapped texts, the extra views are set on every bind,
            // because ListView reuses row views and would otherwise show stale values.
            super.bindView(view, context, c);
            // A negative age shows as blank.
            int age = c.getInt(c.getColumnIndex("Age"));
            ((TextView) view.findViewById(R.id.database_item_age)).setText(age < 0 ? "" : String.valueOf(age));
            ((TextView) view.findViewById(R.id.database_item_mode)).setText(
                    c.getInt(c.getColumnIndex("EcgMode")) == 0 ? leadMode12Text : leadMode6Text);
            int mark = c.getInt(c.getColumnIndex("UpLoadMark"));
            String state;
            // With ECG-net, marks 1, 2 and 3 each have their own text and any other value reads as
            // not uploaded; otherwise any nonzero mark reads as uploaded.
            if (ECG_Main_Activity.isWebEnabled && ECG_Main_Activity.isEcgNet) {
                state = mark == 1 ? uploadedText : mark == 2 ? uploadJudgedText : mark == 3 ? uploadFailedStatus : notUploadedText;
            } else {
                state = mark != 0 ? uploadedStatusSimple : notUploadedText;
            }
            ((TextView) view.findViewById(R.id.database_item_state)).setText(state);
            ((CheckBox) view.findViewById(R.id.database_item_check)).setChecked(checked[c.getPosition()]);
        }
    }
}
