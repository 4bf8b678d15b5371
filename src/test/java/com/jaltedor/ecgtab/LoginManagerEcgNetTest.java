/*
 * Exercises LoginManager's ECG-net calls through the native web_client library against an
 * EcgNetServer on 127.0.0.1. The library is loaded once per class. Before each test, the server
 * starts on a free port with a Properties table that holds the net configuration, two accounts and
 * one patient, plus a temporary inbox directory. LoginManager's static server, port and
 * credentials are then pointed at it. The tests cover the startup login dialog and logout, a
 * refused password, the fall back to the saved account when the server is gone, case status driven
 * by files in the inbox, and patient lookup by ID or check number. Several tests stop the server
 * themselves to check the offline results, and teardown stops it again.
 */
package com.jaltedor.ecgtab;

import org.robolectric.annotation.Config;
import android.widget.EditText;
import android.app.Dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import ecgnet.EcgNetServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

/**
 * The ECG-net session jobs of LoginManager through libweb_client (stubs/native, on java.library.path)
 * against the ECG-net server stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class LoginManagerEcgNetTest {
    /**
     * The application context; the offline test passes it to the login calls.
     */
    private Context context;
    private EcgNetServer server;
    /**
     * The directory the server reads uploaded files from; the case status test creates a file in
     * it.
     */
    private File inbox;
    /**
     * The port the server actually bound; the login dialog test types it in.
     */
    private int serverPort;

    /**
     * A native library loads once per class loader, so it is loaded once for the class rather than
     * before each test.
     */
    @BeforeClass
    public static void loadLibrary() {
        System.loadLibrary("web_client");
    }

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // LoginManager's preferences are set to a file named test before any login call here reads
        // or writes them.
        AppUtils.prefs = context.getSharedPreferences("test", Context.MODE_PRIVATE);
        // Keys starting with config. form the net configuration that a login hands out;
        // account.<name>. and patient.<id>. describe one account or one patient each.
        Properties data = new Properties();
        // The login test expects these values back in SettingsManager, with the account name as
        // FTP user.
        data.setProperty("config.m_nPortFTP", "2121");
        data.setProperty("config.m_sIPaddrDCM", "127.0.0.1");
        data.setProperty("config.m_nPortDCM", "11112");
        data.setProperty("config.m_sRAETitleDCM", "PACS");
        data.setProperty("config.m_sIPaddrHL7", "127.0.0.1");
        data.setProperty("config.m_nPortHL7", "2575");
        data.setProperty("account.doc.password", "pw");
        data.setProperty("account.doc.m_nUserStatus", "1");
        data.setProperty("account.doc.m_nUserType", "4");
        data.setProperty("account.doc.m_sUserName", "Dr Wang");
        data.setProperty("account.doc.m_sUserHospital", "City Hospital");
        // Two custom names, which the login test expects as customNameCount 2.
        data.setProperty("account.doc.m_sCustomName1", "Ward");
        data.setProperty("account.doc.m_sCustomName2", "Bed");
        data.setProperty("account.chief.password", "pw");
        // The case status test queries as chief and then expects diagnosticLevel 2 and
        // hasUpperLead true.
        data.setProperty("account.chief.m_nDiagLevel", "2");
        data.setProperty("account.chief.m_bHasUpper", "true");
        data.setProperty("patient.P1.m_sPatientId", "P1");
        data.setProperty("patient.P1.m_sPatientName", "Zhang San");
        data.setProperty("patient.P1.m_sAge", "45");
        // Lets the lookup by check number alone find P1.
        data.setProperty("patient.P1.m_sCheckNumber", "C-77");
        inbox = Files.createTempDirectory("inbox").toFile();
        server = new EcgNetServer(data, inbox);
        // Port 0 makes the server choose a free port; start returns the one it bound.
        int port = server.start("127.0.0.1", 0);
        serverPort = port;
        LoginManager.server = "127.0.0.1";
        LoginManager.port = String.valueOf(port);
        LoginManager.account = "doc";
        LoginManager.password = "pw";
        LoginManager.deviceId = "A1B2C3D4E5F6";
        LoginManager.rememberPassword = true;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void startupLoginDialogLogsInAndTakesTheServersFromTheNetConfig() {
        // Both flags are set before start, so the login dialog comes up as the activity starts.
        ECG_Main_Activity.isWebEnabled = true;
        ECG_Main_Activity.isEcgNet = true;
        ECG_Main_Activity main = MainScreen.start();
        // The login dialog comes up at the start; the user gives account, password and server.
        Dialog dialog = AppUtils.dialogStack.peek();
        ((EditText) dialog.findViewById(R.id.et_ecg_net_account)).setText("doc");
        ((EditText) dialog.findViewById(R.id.et_ecg_net_password)).setText("pw");
        ((EditText) dialog.findViewById(R.id.et_ecg_net_ip)).setText("127.0.0.1");
        ((EditText) dialog.findViewById(R.id.et_ecg_net_port)).setText(String.valueOf(serverPort));
        dialog.findViewById(R.id.button_ok).performClick();
        // The login runs while pump lets the threads and the main looper work for 2 s.
        MainScreen.pump(2000);

        // The server sees doc online after the login and offline after logout.
        assertTrue(server.isOnline("doc"));
        assertEquals("127.0.0.1", SettingsManager.ServerConfig.ftpAddress);
        assertEquals("2121", SettingsManager.ServerConfig.ftpPort);
        assertEquals("doc", SettingsManager.ServerConfig.ftpName);
        assertEquals("11112", SettingsManager.ServerConfig.dicomPort);
        assertEquals("PACS", SettingsManager.ServerConfig.dicomRemoteAe);
        assertEquals("2575", SettingsManager.ServerConfig.hl7Port);
        assertEquals("City Hospital", LoginManager.userHospital);
        assertEquals(2, LoginManager.customNameCount);

        LoginManager.logout();
        assertFalse(server.isOnline("doc"));
    }

    @Test
    public void wrongPasswordIsRefused() {
        LoginManager.password = "wrong";
        // A wrong password gives user status 2.
        assertEquals(2, LoginManager.fetchNetConfig().m_nUserStatus);
    }

    @Test
    public void unreachableServerFallsBackToTheSavedAccount() {
        // A login while the server is up leaves a saved account and configuration; dicomPort is
        // then cleared so the later offline login has to restore it from that saved state.
        LoginManager.loginWithConfig(LoginManager.fetchNetConfig(), context);
        SettingsManager.ServerConfig.dicomPort = "";
        server.stop();

        // A server that cannot be reached gives user status -1 instead of a refusal.
        assertEquals(-1, LoginManager.fetchNetConfig().m_nUserStatus);
        LoginManager.hasLocalAccount = true;
        // The saved account matches the current password, giving 1, so login then brings back
        // dicomPort 11112.
        assertEquals(1, LoginManager.checkLocalAccount(context));
        LoginManager.login(context);
        assertEquals("11112", SettingsManager.ServerConfig.dicomPort);

        LoginManager.password = "other";
        // The same saved account checked against another password gives -2.
        assertEquals(-2, LoginManager.checkLocalAccount(context));
    }

    @Test
    public void caseStatusFollowsTheUploadedFiles() throws Exception {
        String guid = "0F1E2D3C";
        // Before any upload, both the case status and the ECG status are 0.
        assertEquals(0, LoginManager.queryCaseStatus("chief(Dr Chen)", guid));
        assertEquals(0, LoginManager.queryEcgStatus(guid));

        // A file named Upper_<guid>.xml in the inbox moves both statuses to 1.
        new File(inbox, "Upper_" + guid + ".xml").createNewFile();
        assertEquals(1, LoginManager.queryCaseStatus("chief(Dr Chen)", guid));
        assertEquals(2, LoginManager.diagnosticLevel);
        assertTrue(LoginManager.hasUpperLead);
        assertEquals(1, LoginManager.queryEcgStatus(guid));
        assertTrue(LoginManager.updateStatus(guid));
        // updateStatus succeeds for the uploaded guid and fails for one the server has no file
        // for.
        assertFalse(LoginManager.updateStatus("unknown"));

        server.stop();
        // Once the server is stopped, the status query gives -1.
        assertEquals(-1, LoginManager.queryEcgStatus(guid));
    }

    @Test
    public void patientQueryReturnsTheServersRecord() {
        NetPatientInfo found = LoginManager.queryPatientInfo("P1", "City Hospital", "");
        assertEquals("Zhang San", found.m_sPatientName);
        // An unknown ID still returns an object, whose patient ID is null.
        assertEquals(null, LoginManager.queryPatientInfo("P9", "City Hospital", "").m_sPatientId);
        // The new-patient dialog's query by check number alone (request 16).
        assertEquals("P1", LoginManager.queryPatientInfo("", "City Hospital", "C-77").m_sPatientId);
        // A check number with no record gives a null patient ID in the same way.
        assertEquals(null, LoginManager.queryPatientInfo("", "City Hospital", "C-78").m_sPatientId);
    }
}
