/*
 * Exercises FtpDownloadThread, and the login of FtpUploadThread, against a local TestFtpServer
 * whose home folder holds the files to fetch. startServer points the static FTP settings at that
 * server and replaces FtpDownloadThread.workerHandler with a main-looper handler that records the
 * code of each message. A test can then call login, downloadFiles and disconnect in that order on
 * the test thread, and check the downloaded bytes and the codes that were posted.
 */
package com.jaltedor.ecgtab;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The report download job (FtpDownloadThread over the ftp4j stand-in) against an FTP server on 127.0.0.1
 * (TestFtpServer).
 */
@RunWith(RobolectricTestRunner.class)
public class FtpDownloadTest {
    private TestFtpServer ftp;
    private final List<Integer> events = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        ftp = new TestFtpServer();
        ECG_Main_Activity.isWebEnabled = true;
        SettingsManager.ftpUploadMode = 0;
        SettingsManager.ServerConfig.ftpAddress = "127.0.0.1";
        SettingsManager.ServerConfig.ftpPort = String.valueOf(ftp.port);
        SettingsManager.ServerConfig.ftpName = "ecg";
        SettingsManager.ServerConfig.ftpPassword = "secret";
        new File(AppUtils.AppPaths.tempDir).mkdirs();
        // Messages go to the main looper and are recorded only when that looper is idled, so the
        // codes are checked after idle.
        FtpDownloadThread.workerHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                events.add(msg.what);
            }
        };
    }

    @After
    public void stopServer() {
        ftp.server.stop();
    }

    @Test
    public void downloadsTheListedReportsIntoTheTempFolder() throws Exception {
        byte[] report = "<report guid=\"G1\"/>".getBytes(StandardCharsets.UTF_8);
        Files.write(new File(ftp.home, "G1.zip").toPath(), report);
        FtpDownloadThread thread = new FtpDownloadThread(RuntimeEnvironment.getApplication(), null, "G1.zip", 0, 1);

        assertTrue(thread.login());
        assertTrue(thread.downloadFiles());
        assertTrue(thread.disconnect());
        // Delivers the messages that the thread has posted, so that events is filled before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertArrayEquals(report, Files.readAllBytes(new File(AppUtils.AppPaths.tempDir + "G1.zip").toPath()));
        // A successful download posts exactly one message, with code 301.
        assertEquals(Collections.singletonList(301), events);
    }

    @Test
    public void aMissingReportAWrongPasswordOrNoPortFails() {
        FtpDownloadThread thread = new FtpDownloadThread(RuntimeEnvironment.getApplication(), null, "none.zip", 0, 1);
        assertTrue(thread.login());
        // Login succeeds, but asking for a file that is absent from the server home makes
        // downloadFiles return false.
        assertFalse(thread.downloadFiles());
        thread.disconnect();

        SettingsManager.ServerConfig.ftpPassword = "wrong";
        // The password is read when the thread logs in, so changing it to a wrong value makes the
        // next login fail.
        assertFalse(new FtpDownloadThread(RuntimeEnvironment.getApplication(), null, "G1.zip", 0, 1).login());

        // An empty port fails the login of both directions.
        SettingsManager.ServerConfig.ftpPort = "";
        assertFalse(new FtpDownloadThread(RuntimeEnvironment.getApplication(), null, "G1.zip", 0, 1).login());
        assertFalse(new FtpUploadThread(RuntimeEnvironment.getApplication(), null, "G1.zip", 1, false).login());
    }
}
