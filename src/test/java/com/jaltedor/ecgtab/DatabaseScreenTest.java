/*
 * Drives the records screen from end to end. Each test saves records through the main screen's
 * drawing view and opens DatabaseActivity from the intent that the DATABASE button starts. It then
 * presses the screen's buttons and spinners and checks the list, the ECG_DATA_TAB rows, the files
 * in the data directory, or the intents and results that come back. The helpers share static
 * fields of ECG_DrawView, SettingsManager and ECG_Main_Activity, so each test sets what it needs
 * before it saves or opens anything. Background work is awaited with waitFor, and tests that start
 * an FTP server stop it in finally.
 */
package com.jaltedor.ecgtab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaltedor.ecgtab.activity.DatabaseActivity;
import com.jaltedor.ecgtab.activity.ReportReviewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The records screen as the main screen starts it (DATABASE button), on records that the main
 * screen's drawing saves (ECG_DrawView.createEmXmlFile). Test dependency:
 * org.apache.ftpserver:ftpserver-core:1.2.1 (test scope) for the FTP server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseScreenTest {
    /**
     * A fresh main screen is built by setUp for each test. saveRecord and openDatabase act through
     * it, and the database helpers use it as their Context.
     */
    private ECG_Main_Activity main;
    /**
     * openDatabase keeps this intent so a test can later hand a result back to main with
     * receiveResult against the same request.
     */
    private Intent databaseIntent;

    @Before
    public void setUp() {
        // A build with the network features (upload, reports) and without ECG-net; the main
        // screen loads the upload texts at start only in such a build.
        ECG_Main_Activity.isWebEnabled = true;
        ECG_Main_Activity.isEcgNet = false;
        main = Robolectric.buildActivity(ECG_Main_Activity.class).setup().get();
        // This is set after setup(), so it overrides any value the main screen's start may have
        // loaded.
        SettingsManager.ServerConfig.passwordDatabaseEnable = false;
    }

    /** Saves a record the way a finished recording does; returns its file name. */
    private String saveRecord(String id, String name, int sourceMode, String time) {
        // sourceMode is saved with the record. The lead filter test saves one record with 0 and
        // one with 1 to tell them apart.
        SettingsManager.sourceMode = sourceMode;
        ECG_DrawView.patientIdText = id;
        ECG_DrawView.patientNameText = name;
        ECG_DrawView.checkDate = "2024-12-31";
        // The check date is the same for every record, so only this time orders them in the
        // newest-first list.
        ECG_DrawView.checkTime = time;
        // createEmXmlFile saves the record from the fields above and leaves its name in
        // ECG_DrawView.xmlFileName. A false result fails the test here rather than at a later,
        // less clear point.
        assertTrue(main.drawView.createEmXmlFile(main));
        return ECG_DrawView.xmlFileName;
    }

    private DatabaseActivity openDatabase() {
        main.findViewById(R.id.DATABASE).performClick();
        // Robolectric records the started intent without launching it. So the activity is built by
        // hand from that exact intent, which keeps its extras.
        databaseIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(DatabaseActivity.class.getName(), databaseIntent.getComponent().getClassName());
        ActivityController<DatabaseActivity> controller = Robolectric.buildActivity(DatabaseActivity.class, databaseIntent).setup();
        // Idling the main looper lets anything posted during setup run before a test reads the
        // list.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static ListView list(DatabaseActivity activity) {
        return (ListView) activity.findViewById(R.id.database_list);
    }

    private static String rowName(DatabaseActivity activity, int position) {
        ListView list = list(activity);
        // The row view is built straight from the adapter, so the name can be read without the
        // list laying out its own children.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.database_item_name)).getText().toString();
    }

    private static void tapRow(DatabaseActivity activity, int position) {
        ListView list = list(activity);
        // The click goes through the list's item click listener with the adapter's row view and
        // id. The tests use these taps to check rows before they press a button.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    /** Runs the UI looper until the condition holds (background events post back to it). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // There is a 20 second deadline, and the loop fails with "timed out" if it passes. The 20
        // ms sleep gives background threads time to post before the next idle.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The upload settings: the record file (no image) by FTP to user "ecg" on 127.0.0.1. */
    private static void uploadRecordsByFtpTo(int port) {
        SettingsManager.ServerConfig.uploadMethod = 0;
        SettingsManager.ServerConfig.uploadDatFormat = 1;
        SettingsManager.ServerConfig.uploadImgFormat = 0;
        SettingsManager.ServerConfig.ftpAddress = "127.0.0.1";
        SettingsManager.ServerConfig.ftpPort = String.valueOf(port);
        SettingsManager.ServerConfig.ftpName = "ecg";
        SettingsManager.ServerConfig.ftpPassword = "secret";
    }

    private int uploadMark(String fileName) {
        Cursor c = new EcgDatabaseHelper(main).queryRaw("select UpLoadMark from ECG_DATA_TAB where FileName = ?", new String[]{fileName});
        try {
            // Returns -1 when no row has this file name, so a missing row can be told apart from
            // an unmarked one (0).
            return c.moveToFirst() ? c.getInt(0) : -1;
        } finally {
            // The cursor is closed in finally, so it is released even if moveToFirst or getInt
            // throws.
            c.close();
        }
    }

    private int rowCount(String fileName) {
        Cursor c = new EcgDatabaseHelper(main).queryRaw("select * from ECG_DATA_TAB where FileName = ?", new String[]{fileName});
        try {
            // The count of matching rows. After a delete, 0 means the row is gone.
            return c.getCount();
        } finally {
            c.close();
        }
    }

    @Test
    public void savedRecordsAreListedNewestFirst() {
        // The second record is an hour later and saved last, so it must be listed first.
        saveRecord("P1", "Older", 0, "08:00:00");
        saveRecord("P2", "Newer", 0, "09:00:00");
        DatabaseActivity activity = openDatabase();
        assertEquals(2, list(activity).getAdapter().getCount());
        assertEquals("Newer", rowName(activity, 0));
        assertEquals("Older", rowName(activity, 1));
    }

    @Test
    public void leadModeAndUploadFiltersNarrowTheList() {
        saveRecord("P1", "Twelve", 0, "08:00:00");
        String six = saveRecord("P2", "Six", 1, "09:00:00");
        // Only the sourceMode 1 record is marked uploaded. The where value is passed quoted, as
        // SQL text.
        new EcgDatabaseHelper(main).updateValues("ECG_DATA_TAB", new String[]{"UpLoadMark"}, new String[]{"1"},
                new String[]{"FileName"}, new String[]{"'" + six + "'"});
        DatabaseActivity activity = openDatabase();
        ((Spinner) activity.findViewById(R.id.database_sp_lead)).setSelection(2);
        // Idling lets the spinner's selection take effect before the count is read. With lead
        // position 2, only the sourceMode 1 record is left.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list(activity).getAdapter().getCount());
        assertEquals("Six", rowName(activity, 0));
        ((Spinner) activity.findViewById(R.id.database_sp_lead)).setSelection(0);
        ((Spinner) activity.findViewById(R.id.database_sp_upload)).setSelection(2);
        // With lead back at position 0 and upload at position 2, only the record still unmarked is
        // left.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list(activity).getAdapter().getCount());
        assertEquals("Twelve", rowName(activity, 0));
    }

    @Test
    public void openReturnsTheRecordToTheMainScreenInReview() {
        // The sex and age are set before saving, so the record carries them and opening it must
        // bring them back.
        ECG_DrawView.patientGenderText = AppUtils.femaleLabel;
        ECG_DrawView.patientAge = 52;
        String file = saveRecord("P1", "Review", 0, "08:00:00");
        // Cleared so the later check proves that opening the record set the file name again.
        ECG_DrawView.xmlFileName = "";
        DatabaseActivity activity = openDatabase();
        // Tapping checks the only row, so Open sees exactly one checked row.
        tapRow(activity, 0);
        activity.findViewById(R.id.database_btn_open).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(file, ECG_DrawView.xmlFileName);
        // The review header shows the record's own patient.
        assertEquals("P1", ECG_DrawView.patientId);
        assertEquals("Review", ECG_DrawView.patientName);
        assertEquals(AppUtils.femaleLabel, ECG_DrawView.patientSexText);
        assertEquals(52, ECG_DrawView.patientAgeValue);
        // Handing the result back to main stands in for the records screen returning. Main must
        // then put its drawing view into review mode.
        shadowOf(main).receiveResult(databaseIntent, Activity.RESULT_OK, null);
        assertTrue(main.drawView.reviewMode);
    }

    @Test
    public void openWithoutExactlyOneCheckedRowStays() {
        saveRecord("P1", "A", 0, "08:00:00");
        saveRecord("P2", "B", 0, "09:00:00");
        DatabaseActivity activity = openDatabase();
        // The first press comes with no row checked and the second with two rows checked. Neither
        // may finish the activity.
        activity.findViewById(R.id.database_btn_open).performClick();
        tapRow(activity, 0);
        tapRow(activity, 1);
        activity.findViewById(R.id.database_btn_open).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void deleteRemovesTheRowAndItsFiles() throws Exception {
        String file = saveRecord("P1", "Gone", 0, "08:00:00");
        // An empty report image is linked to the record through EcgNetImgFileName, so the delete
        // must remove it along with the record file.
        File report = new File(AppUtils.AppPaths.dataDir + "report1.bmp");
        new FileOutputStream(report).close();
        new EcgDatabaseHelper(main).updateValues("ECG_DATA_TAB", new String[]{"EcgNetImgFileName"}, new String[]{"report1.bmp"},
                new String[]{"FileName"}, new String[]{"'" + file + "'"});
        DatabaseActivity activity = openDatabase();
        tapRow(activity, 0);
        activity.findViewById(R.id.database_btn_delete).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // The confirmation dialog's left button is the one that carries out the delete.
        dialog.findViewById(R.id.left_button).performClick();
        // The delete ends in the background, so the test waits until the list is empty before
        // checking the table and files.
        waitFor(() -> list(activity).getAdapter().getCount() == 0);
        assertEquals(0, rowCount(file));
        assertFalse(new File(AppUtils.AppPaths.dataDir + file).exists());
        assertFalse(report.exists());
    }

    @Test
    public void ftpUploadMarksTheRowUploaded() throws Exception {
        String file = saveRecord("P1", "Upload", 0, "08:00:00");
        TestFtpServer ftp = new TestFtpServer();
        try {
            uploadRecordsByFtpTo(ftp.port);
            DatabaseActivity activity = openDatabase();
            tapRow(activity, 0);
            // The toast count is taken before the upload, so a toast shown afterwards can be
            // recognised as new.
            int toasts = ShadowToast.shownToastCount();
            activity.findViewById(R.id.database_btn_upload).performClick();
            android.app.Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.left_button).performClick();
            // First the row mark must reach 1, then the file must be on the server under its own
            // name.
            waitFor(() -> uploadMark(file) == 1);
            assertTrue(new File(ftp.home, file).exists());
            // The result names how many records went up.
            waitFor(() -> ShadowToast.shownToastCount() > toasts);
            assertEquals("1 uploaded.", ShadowToast.getTextOfLatestToast());
        } finally {
            ftp.server.stop();
        }
    }

    @Test
    public void ecgNetUploadIsConfirmedOnceTheServerHasRegisteredTheFile() throws Exception {
        String file = saveRecord("P1", "Net", 0, "08:00:00");
        TestFtpServer ftp = new TestFtpServer();
        // The helper thread plays the server's registration. Once the upload lands in the FTP home
        // it waits, then creates the same name in the inbox that the server was given.
        File inbox = java.nio.file.Files.createTempDirectory("inbox").toFile();
        ecgnet.EcgNetServer server = new ecgnet.EcgNetServer(new java.util.Properties(), inbox);
        // The server takes 300 ms to register a file that arrives by FTP.
        Thread register = new Thread(() -> {
            try {
                while (!new File(ftp.home, file).exists()) {
                    Thread.sleep(10);
                }
                Thread.sleep(300);
                new File(inbox, file).createNewFile();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        try {
            System.loadLibrary("web_client");
            LoginManager.server = "127.0.0.1";
            // Port 0 asks for any free port, and the port that start returns is handed to
            // LoginManager.
            LoginManager.port = String.valueOf(server.start("127.0.0.1", 0));
            ECG_Main_Activity.isEcgNet = true;
            uploadRecordsByFtpTo(ftp.port);
            // A daemon thread cannot keep the JVM alive if the file never arrives and the loop
            // spins forever.
            register.setDaemon(true);
            register.start();
            DatabaseActivity activity = openDatabase();
            tapRow(activity, 0);
            activity.findViewById(R.id.database_btn_upload).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.left_button).performClick();
            // Passing means the row still gets mark 1 even though registration lags behind the FTP
            // transfer.
            waitFor(() -> uploadMark(file) == 1);
        } finally {
            // Both servers are stopped whatever the outcome.
            ftp.server.stop();
            server.stop();
        }
    }

    @Test
    public void ftpUploadWithNoServerListeningLeavesTheRowUnmarked() throws Exception {
        String file = saveRecord("P1", "Refused", 0, "08:00:00");
        // A free port is bound on the local interface and closed again, so nothing is listening on
        // it when the upload tries to connect.
        java.net.ServerSocket closedPort = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        int port = closedPort.getLocalPort();
        closedPort.close();
        uploadRecordsByFtpTo(port);
        DatabaseActivity activity = openDatabase();
        tapRow(activity, 0);
        activity.findViewById(R.id.database_btn_upload).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.left_button).performClick();
        // With no listener the mark never changes, so the test waits for the upload thread's
        // uploadFinished to reach -1 instead. Afterwards the mark must still be 0.
        waitFor(() -> FtpUploadThread.uploadFinished == -1);
        assertEquals(0, uploadMark(file));
    }

    @Test
    public void downloadedReportOpensInReportReview() throws Exception {
        String file = saveRecord("P1", "Report", 0, "08:00:00");
        new FileOutputStream(new File(AppUtils.AppPaths.dataDir + "r1.bmp")).close();
        new FileOutputStream(new File(AppUtils.AppPaths.dataDir + "r1_2.bmp")).close();
        // The row gets both image names and marks 2 and 1. Two image names must show up as
        // NumberOfPages 2 in the report intent.
        new EcgDatabaseHelper(main).updateValues("ECG_DATA_TAB", new String[]{"UpLoadMark", "EcgNetDownloadMark", "EcgNetImgFileName", "EcgNetImgFile2Name"},
                new String[]{"2", "1", "r1.bmp", "r1_2.bmp"}, new String[]{"FileName"}, new String[]{"'" + file + "'"});
        DatabaseActivity activity = openDatabase();
        tapRow(activity, 0);
        activity.findViewById(R.id.database_btn_report).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReportReviewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("r1.bmp", intent.getStringExtra("ImageReportFile1Name"));
        assertEquals("r1_2.bmp", intent.getStringExtra("ImageReportFile2Name"));
        assertEquals(2, intent.getIntExtra("NumberOfPages", 0));
        // The report screen is built from that intent to check that it starts with these extras
        // without throwing.
        Robolectric.buildActivity(ReportReviewActivity.class, intent).setup();
    }

    @Test
    public void updateValuesMatchesQuotedStringWhereValues() {
        // The patient name holds an apostrophe. The where value below is an SQL string literal
        // with the apostrophe doubled, and ExportMark reaching 1 shows it matched the stored name.
        String file = saveRecord("P1", "O'Brien", 0, "08:00:00");
        EcgDatabaseHelper helper = new EcgDatabaseHelper(main);
        helper.updateValues("ECG_DATA_TAB", new String[]{"ExportMark"}, new String[]{"1"},
                new String[]{"Name"}, new String[]{"'O''Brien'"});
        Cursor c = helper.queryRaw("select ExportMark from ECG_DATA_TAB where FileName = ?", new String[]{file});
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getInt(0));
        c.close();
    }
}
