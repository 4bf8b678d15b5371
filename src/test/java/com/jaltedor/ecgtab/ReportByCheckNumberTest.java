/*
 * Runs an HTTP server on a free local port. /report answers with JSON naming a PDF under /files/,
 * and /files/ serves a short PDF body, or 404 while reportMissing is set. Setup turns on web
 * features and the report edition and commits demo mode and GetReport_Url before the activity
 * starts. The test records a patient with check number C-42 and asks for the report twice through
 * the long-press menu. The first time it expects nothing to open; the second time it expects the
 * query applyId=C-42, a saved C-42.pdf and a PDF viewer intent.
 */
package com.jaltedor.ecgtab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The report by check number: after a recording, the long-press menu's "get report" asks the report
 * server (HTTP on 127.0.0.1) for the record's check number, downloads the PDF it names and opens it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ReportByCheckNumberTest
{
    /**
     * Built on port 0 in setup; its actual port makes up the URLs handed to the app.
     */
    private HttpServer server;
    /**
     * Written on the server's handler thread and read by the test, hence volatile.
     */
    private volatile String asked;
    /**
     * Set by the test and read by the /files/ handler on the server's thread.
     */
    private volatile boolean reportMissing;

    @Before
    public void startServer() throws Exception
    {
        // Port 0 picks a free port; a backlog of 0 leaves the queue length to the system.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/report", exchange -> {
            // Keeps the raw query string, so the test can check which check number was sent.
            asked = exchange.getRequestURI().getQuery();
            // The pdf URL points back at this server's /files/ context.
            byte[] body = ("{\"errCode\":0,\"errMsg\":\"\",\"pdf\":\"" + base + "/files/C-42.pdf\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/files/", exchange -> {
            if (reportMissing) {
                // A length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] body = "%PDF-1.4 report".getBytes(StandardCharsets.US_ASCII);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // The server is started before the app learns its URL, so the first request cannot find it
        // down.
        server.start();
        ECG_Main_Activity.isWebEnabled = true;
        ECG_Main_Activity.isZkys = true; // the edition with the report server
        // Committed before MainScreen.start so the activity reads the report URL and demo mode.
        RuntimeEnvironment.getApplication().getSharedPreferences("ECGTAB_CONFIG", Context.MODE_PRIVATE).edit()
                .putBoolean("IsDemoMode", true).putString("GetReport_Url", base + "/report").commit();
    }

    @After
    public void stopServer()
    {
        // A delay of 0 stops at once without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void longPressGetReportDownloadsAndOpensThePdf()
    {
        ECG_Main_Activity main = MainScreen.start();
        main.findViewById(R.id.NEWPATIENT).performClick();
        android.app.Dialog dialog = AppUtils.dialogStack.peek();
        ((android.widget.EditText) dialog.findViewById(R.id.patient_et_id)).setText("P-42");
        ((android.widget.EditText) dialog.findViewById(R.id.patient_et_check_no)).setText("C-42");
        dialog.findViewById(R.id.button_ok).performClick();
        main.findViewById(R.id.START).performClick();
        // 14 s is more than the 10 s the recording lasts, leaving time to save it.
        MainScreen.pump(14000);
        assertEquals(10, ECG_DrawView.recordSeconds);

        // A report the server lacks opens nothing.
        reportMissing = true;
        askForReport(main);
        // With the PDF missing, no viewer is started.
        assertNull(shadowOf(main).getNextStartedActivity());

        reportMissing = false;
        askForReport(main);
        // The check number entered in the dialog is sent as applyId.
        assertEquals("applyId=C-42", asked);
        File report = new File(ECG_DrawView.urlReportFileName);
        // The download is saved under the name taken from the PDF URL.
        assertTrue(report.getPath(), report.isFile() && report.getName().equals("C-42.pdf"));
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
    }

    private static void askForReport(ECG_Main_Activity main)
    {
        long now = SystemClock.uptimeMillis();
        // A long press in the middle of the view opens the menu; the 300 ms pump lets its fragment
        // appear.
        main.onLongPress(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, main.drawView.getWidth() / 2f, main.drawView.getHeight() / 2f, 0));
        MainScreen.pump(300);
        ((android.app.Fragment) main.getFragmentManager().findFragmentByTag("CustomDialogFragment")).getView()
                .findViewById(R.id.layout_export_or_print_get_report).performClick();
        // Leaves 3 s for the report request, the download and the viewer intent.
        MainScreen.pump(3000);
    }
}
