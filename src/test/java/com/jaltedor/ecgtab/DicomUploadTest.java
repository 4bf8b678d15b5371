/*
 * Runs a PixelMed storage SCP on a free local port before each test and records the calling AE
 * title of every object it receives, then points the program's DICOM settings at it. One test
 * drives the whole screen flow, recording 10 s in demo mode, pressing upload, and expecting one
 * object from ECGTAB with the row's UpLoadMark set to 1. The other aims the upload at a port where
 * nothing listens and expects uploadFiles to return false with no message posted to the UI.
 * uploader connects an EcgUploadThread to a main-looper handler and to its TransferHandler, in the
 * way the second test needs.
 */
package com.jaltedor.ecgtab;

import org.robolectric.annotation.Config;
import android.database.Cursor;
import android.content.Context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.robolectric.RuntimeEnvironment;

import com.pixelmed.dicom.AttributeList;
import com.pixelmed.dicom.AttributeTag;
import com.pixelmed.dicom.FileMetaInformation;
import com.pixelmed.dicom.TagFromName;
import com.pixelmed.dicom.TransferSyntax;
import com.pixelmed.network.PresentationContext;
import com.pixelmed.network.PresentationContextSelectionPolicy;
import com.pixelmed.network.ReceivedObjectHandler;
import com.pixelmed.network.StorageSOPClassSCPDispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/** The DICOM upload job (EcgUploadThread, TransferHandler) against a PixelMed C-STORE SCP on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class DicomUploadTest {
    private StorageSOPClassSCPDispatcher scp;
    private final List<String> received = new ArrayList<>();
    private final List<Message> uiMessages = new ArrayList<>();
    private int port;

    /**
     * Binding port 0 lets the system pick a free port; the socket is closed on return, so the
     * number is free for the SCP, or unused when nothing is started on it.
     */
    static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Accepts every presentation context with a little-endian transfer syntax. */
    public static final PresentationContextSelectionPolicy ACCEPT_ALL = new PresentationContextSelectionPolicy() {
        public LinkedList applyPresentationContextSelectionPolicy(LinkedList contexts, int association) {
            // The two-argument form delegates with debug level 0.
            return applyPresentationContextSelectionPolicy(contexts, association, 0);
        }

        public LinkedList applyPresentationContextSelectionPolicy(LinkedList contexts, int association, int debugLevel) {
            for (Object o : contexts) {
                PresentationContext context = (PresentationContext) o;
                // Explicit VR little endian is taken when the caller offers it; otherwise the
                // context gets implicit VR little endian, which DICOM requires every party to
                // support.
                String syntax = context.getTransferSyntaxUIDs().contains(TransferSyntax.ExplicitVRLittleEndian)
                        ? TransferSyntax.ExplicitVRLittleEndian : TransferSyntax.ImplicitVRLittleEndian;
                // The proposed syntaxes are cleared so that each context carries exactly the one
                // accepted syntax.
                context.newTransferSyntaxUIDs();
                context.addTransferSyntaxUID(syntax);
                // A result of 0 marks the presentation context as accepted.
                context.setResultReason((byte) 0);
            }
            return contexts;
        }
    };

    @Before
    public void startScp() throws Exception {
        port = freePort();
        File store = Files.createTempDirectory("pacs").toFile();
        // Received files go to a new temporary directory; the handler keeps only the calling AE
        // title, which the first test checks.
        scp = new StorageSOPClassSCPDispatcher(port, "PACS", store, null, new ReceivedObjectHandler() {
            public void sendReceivedObjectIndication(String file, String syntax, String callingAe) {
                received.add(callingAe);
            }
        }, null, null, null, ACCEPT_ALL, false);
        new Thread(scp).start();
        // Gives the SCP thread time to open its listening socket before a test connects.
        Thread.sleep(200);
        ECG_Main_Activity.isWebEnabled = true;
        SettingsManager.ServerConfig.dicomAddress = "127.0.0.1";
        SettingsManager.ServerConfig.dicomRemoteAe = "PACS";
        SettingsManager.ServerConfig.dicomLocalAe = "ECGTAB";
        // Created because both writeEcg and the upload thread write into tempDir.
        new File(AppUtils.AppPaths.tempDir).mkdirs();
    }

    @After
    public void stopScp() {
        scp.shutdown();
    }

    private static void writeEcg(File file) throws Exception {
        AttributeList list = new AttributeList();
        put(list, TagFromName.SOPClassUID, "1.2.840.10008.5.1.4.1.1.9.1.1");
        put(list, TagFromName.SOPInstanceUID, "1.2.826.0.1.3680043.2.1.1");
        put(list, TagFromName.StudyInstanceUID, "1.2.826.0.1.3680043.2.1");
        put(list, TagFromName.SeriesInstanceUID, "1.2.826.0.1.3680043.2.1.2");
        put(list, TagFromName.PatientID, "P1");
        FileMetaInformation.addFileMetaInformation(list, TransferSyntax.ExplicitVRLittleEndian, "ECGTAB");
        list.write(file, TransferSyntax.ExplicitVRLittleEndian, true, true);
    }

    private static void put(AttributeList list, AttributeTag tag, String value) throws Exception {
        list.putNewAttribute(tag).addValue(value);
    }

    private EcgUploadThread uploader(String files, int count) {
        Handler ui = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The looper recycles a message after handleMessage returns, so a copy is kept.
                uiMessages.add(Message.obtain(msg));
            }
        };
        EcgUploadThread thread = new EcgUploadThread(RuntimeEnvironment.getApplication(), ui, files, 0, count);
        // The worker handler is assigned by hand so that uploadFiles can run on the test thread.
        thread.workerHandler = new TransferHandler(thread);
        return thread;
    }

    @Test
    public void uploadButtonStoresTheRecordOnThePacsAndMarksItsRow() throws Exception {
        // commit writes synchronously, so the main screen sees these settings when it starts,
        // including the SCP's port as a string.
        RuntimeEnvironment.getApplication().getSharedPreferences("ECGTAB_CONFIG", Context.MODE_PRIVATE).edit()
                .putBoolean("IsDemoMode", true).putInt("Upload_Method", 1).putInt("Dicom_Format", 0)
                .putString("Dicom_Address", "127.0.0.1").putString("Dicom_Port", String.valueOf(port))
                .putString("Dicom_RemoteAE", "PACS").putString("Dicom_LocalAE", "ECGTAB").commit();
        ECG_Main_Activity main = MainScreen.start();
        main.findViewById(R.id.START).performClick();
        // 14 s of simulated time covers the 10 s recording, which the next line confirms.
        MainScreen.pump(14000);
        assertEquals(10, ECG_DrawView.recordSeconds);

        main.findViewById(R.id.UPLOAD).performClick();
        MainScreen.pump(3000);

        assertEquals(1, received.size());
        assertEquals("ECGTAB", received.get(0));
        Cursor row = new EcgDatabaseHelper(main).queryRaw("select UpLoadMark from ECG_DATA_TAB where FileName = ?",
                new String[] { ECG_DrawView.xmlFileName });
        assertTrue(row.moveToFirst());
        assertEquals(1, row.getInt(0));
    }

    @Test
    public void uploadToAServerThatIsDownFails() throws Exception {
        // Nothing listens on a port just handed back by freePort, so the connection is refused.
        SettingsManager.ServerConfig.dicomPort = String.valueOf(freePort());
        writeEcg(new File(AppUtils.AppPaths.tempDir + "G2.dcm"));
        EcgUploadThread thread = uploader("G2.dcm", 1);

        assertFalse(thread.uploadFiles());
        // Any message posted to the UI would be delivered here, so an empty uiMessages means none
        // was sent.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, EcgUploadThread.uploadIndex);
        assertTrue(uiMessages.isEmpty());
    }
}
