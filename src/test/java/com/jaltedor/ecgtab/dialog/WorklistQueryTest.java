/*
 * Runs a PixelMed C-FIND SCP on a free local port with a fixed worklist of two entries and points
 * the app's worklist settings at it. It then drives the new-patient flow from the main screen
 * through the worklist dialog's update and date prompt. The fake query generator keeps the last
 * query, so the test can check the date range the app sent. It then reads the rows stored in the
 * worklist table and picks the first to see it fill the new-patient dialog. startScp and stopScp
 * bracket each test, so the listener never outlives it.
 */
package com.jaltedor.ecgtab.dialog;

import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import com.jaltedor.ecgtab.R;
import com.jaltedor.ecgtab.MainScreen;
import com.jaltedor.ecgtab.ECG_Main_Activity;
import com.jaltedor.ecgtab.AppUtils;
import android.widget.TextView;
import android.widget.ListView;
import android.content.Context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;

import com.jaltedor.ecgtab.EcgDatabaseHelper;
import com.jaltedor.ecgtab.SettingsManager;
import com.pixelmed.dicom.AttributeList;
import com.pixelmed.dicom.AttributeTag;
import com.pixelmed.dicom.AttributeTagAttribute;
import com.pixelmed.dicom.SequenceAttribute;
import com.pixelmed.dicom.TagFromName;
import com.pixelmed.network.StorageSOPClassSCPDispatcher;
import com.pixelmed.query.QueryResponseGenerator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.List;

/**
 * The worklist job (ExportDialogFragment.queryWorklist, DcmHl7Client.WorklistQuery over PixelMed)
 * against a PixelMed Modality Worklist C-FIND SCP on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class WorklistQueryTest {
    private StorageSOPClassSCPDispatcher scp;
    /**
     * Written on the SCP's thread and read by the test thread after pumping, hence volatile.
     */
    private volatile AttributeList lastQuery;

    private static void put(AttributeList list, AttributeTag tag, String value) throws Exception {
        list.putNewAttribute(tag).addValue(value);
    }

    /**
     * Builds one worklist answer: identity attributes for the patient, plus one scheduled step
     * nested in a sequence that holds its modality, start date and start time.
     */
    private static AttributeList scheduled(String id, String name, String sex) throws Exception {
        AttributeList item = new AttributeList();
        put(item, TagFromName.PatientID, id);
        put(item, TagFromName.PatientName, name);
        put(item, TagFromName.PatientSex, sex);
        put(item, TagFromName.PatientBirthDate, "19700102");
        put(item, TagFromName.PatientAge, "054Y");
        AttributeList step = new AttributeList();
        put(step, TagFromName.Modality, "ECG");
        put(step, TagFromName.ScheduledProcedureStepStartDate, "20240305");
        put(step, TagFromName.ScheduledProcedureStepStartTime, "093015");
        // This is the sequence whose start date the test later reads from the app's query.
        SequenceAttribute steps = new SequenceAttribute(new AttributeTag(0x0040, 0x0100));
        steps.addItem(step);
        item.put(steps);
        return item;
    }

    @Before
    public void startScp() throws Exception {
        int port;
        // Binding port 0 and closing the socket at once yields a free port number for the SCP to
        // listen on.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        final List<AttributeList> worklist = java.util.Arrays.asList(scheduled("W1", "Wang^Wu", "F"), scheduled("W2", "Li^Si", "M"));
        // The supplied generator keeps each query and restarts the iterator in performQuery, so
        // each query is answered with both entries in order. next returns null to end the
        // responses.
        scp = new StorageSOPClassSCPDispatcher(port, "WORKLIST", Files.createTempDirectory("wl").toFile(), null, null,
                () -> new QueryResponseGenerator() {
                    private Iterator<AttributeList> answers;
                    public void performQuery(String sopClass, AttributeList query, boolean relational) { lastQuery = query; answers = worklist.iterator(); }
                    public AttributeList next() { return answers.hasNext() ? answers.next() : null; }
                    // Every response this generator gives reports status 0, with no offending
                    // element and no error comment.
                    public int getStatus() { return 0; }
                    public AttributeTagAttribute getOffendingElement() { return null; }
                    public String getErrorComment() { return null; }
                    public void close() { }
                    public boolean allOptionalKeysSuppliedWereSupported() { return true; }
                }, null, null, com.jaltedor.ecgtab.DicomUploadTest.ACCEPT_ALL, false);
        // The dispatcher listens on its own thread, and the short sleep gives it time to start
        // before the app connects.
        new Thread(scp).start();
        Thread.sleep(200);
        SettingsManager.ServerConfig.worklistAddress = "127.0.0.1";
        // The port stored here is also the one the test writes into the preferences before
        // starting the main screen.
        SettingsManager.ServerConfig.worklistPort = String.valueOf(port);
        SettingsManager.ServerConfig.worklistRemoteAe = "WORKLIST";
        SettingsManager.ServerConfig.worklistLocalAe = "ECGTAB";
    }

    @After
    public void stopScp() {
        // Runs after every test, passed or failed, so no dispatcher keeps listening.
        scp.shutdown();
    }

    private static ExportDialogFragment shownDialog(ECG_Main_Activity main) {
        // Gives the previous click 300 ms of pumping so the dialog fragment it shows is attached
        // before it is looked up by its tag.
        MainScreen.pump(300);
        return (ExportDialogFragment) main.getFragmentManager().findFragmentByTag("CustomDialogFragment");
    }

    @Test
    public void worklistRowUpdatesTheListAndFillsThePickedPatient() {
        // The web flag and the worklist preferences are set before MainScreen.start, so the
        // activity finds them as it comes up.
        ECG_Main_Activity.isWebEnabled = true;
        RuntimeEnvironment.getApplication().getSharedPreferences("ECGTAB_CONFIG", Context.MODE_PRIVATE).edit()
                .putString("Worklist_Address", "127.0.0.1").putString("Worklist_Port", SettingsManager.ServerConfig.worklistPort)
                .putString("Worklist_RemoteAE", "WORKLIST").putString("Worklist_LocalAE", "ECGTAB").putBoolean("Worklist_Enable", true).commit();
        ECG_Main_Activity main = MainScreen.start();
        main.findViewById(R.id.NEWPATIENT).performClick();
        AppUtils.dialogStack.peek().findViewById(R.id.layout_worklist).performClick();

        // The list (empty so far) offers the update, which asks for the exam date (today) and queries.
        shownDialog(main).getView().findViewById(R.id.button_ok).performClick();
        // The second OK confirms the exam date. The left button of the dialog that follows starts
        // the query, and 3000 ms of pumping gives it time to finish.
        shownDialog(main).getView().findViewById(R.id.button_ok).performClick();
        AppUtils.dialogStack.peek().findViewById(R.id.left_button).performClick();
        MainScreen.pump(3000);

        // The query's scheduled-step sequence has a single item, whose start date must be the
        // range from today to today.
        SequenceAttribute steps = (SequenceAttribute) lastQuery.get(new AttributeTag(0x0040, 0x0100));
        // Year, month and day are zero-padded into eight digits, the form of a DICOM date.
        String today = String.format("%04d%02d%02d", AppUtils.getYear(), AppUtils.getMonth(), AppUtils.getDayOfMonth());
        assertEquals(today + "-" + today, SequenceAttribute.getNamedAttributeFromWithinSequenceWithSingleItem(steps,
                TagFromName.ScheduledProcedureStepStartDate).getSingleStringValueOrEmptyString());
        EcgDatabaseHelper db = new EcgDatabaseHelper(main);
        // Ordering by ID puts the first scheduled entry, W1, first.
        Cursor rows = db.queryRaw("select * from ECG_WORKLIST_TAB order by ID", null);
        assertEquals(2, rows.getCount());
        rows.moveToFirst();
        // The caret between DICOM name parts is stored as a comma, and the step's start date and
        // time are stored as one timestamp with dashes and colons.
        assertEquals("Wang,Wu", rows.getString(rows.getColumnIndex("Name")));
        assertEquals("2024-03-05 09:30:15", rows.getString(rows.getColumnIndex("ExamDateTime")));
        rows.close();

        // Picking the first patient of the updated list fills the new-patient dialog.
        ExportDialogFragment list = shownDialog(main);
        ListView view = list.getView().findViewById(R.id.lv_worklist_item);
        // The child view at position 0 is passed so the item listener gets the row it would get
        // from a real tap.
        view.performItemClick(view.getChildAt(0), 0, 0);
        MainScreen.pump(300);
        android.app.Dialog dialog = AppUtils.dialogStack.peek();
        assertEquals("W1", ((TextView) dialog.findViewById(R.id.patient_et_id)).getText().toString());
        assertEquals("Wang,Wu", ((TextView) dialog.findViewById(R.id.patient_et_name)).getText().toString());
    }
}
