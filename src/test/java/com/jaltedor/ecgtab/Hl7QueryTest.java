/*
 * Runs a local HAPI HL7 server that answers QRY^A19 patient queries, points the app's HL7 settings
 * at it, and checks the query both through the new-patient dialog and through EcgWorkerTask
 * directly. Setup finds a free port, starts the responder there, writes the address and port into
 * SettingsManager, and builds a draw view whose pending request is 13. Teardown stops the service
 * before closing its context. The responder always accepts and echoes the query's control ID, but
 * adds patient data only when the queried ID is P1, so any other ID gets an answer with no patient
 * in it.
 */
package com.jaltedor.ecgtab;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;

import ca.uhn.hl7v2.DefaultHapiContext;
import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.HapiContext;
import ca.uhn.hl7v2.app.HL7Service;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.v25.message.ADR_A19;
import ca.uhn.hl7v2.protocol.ReceivingApplication;
import ca.uhn.hl7v2.util.Terser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Map;

/** The HL7 patient query job (new-patient dialog, request 13, DcmHl7Client over HAPI) against a HAPI responder on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class Hl7QueryTest {
    /**
     * Owns the server and the thread pool it runs on; closed after each test.
     */
    private HapiContext context;
    private HL7Service service;
    /**
     * Used only by the worker test; its pending request type picks the job EcgWorkerTask runs.
     */
    private ECG_DrawView drawView;
    /**
     * The free local port found in setup; both the responder and the app's settings use it.
     */
    private int port;

    @Before
    public void startResponder() throws Exception {
        // Binding port 0 lets the system pick a free port; the socket is closed at once so HAPI
        // can bind the same number.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        context = new DefaultHapiContext();
        // HAPI runs the server's listener and connection handlers on this executor.
        context.setExecutorService(java.util.concurrent.Executors.newCachedThreadPool());
        // The false argument asks for plain MLLP without TLS.
        service = context.newServer(port, false);
        // Only messages whose MSH-9 is QRY^A19 are routed to this application.
        service.registerApplication("QRY", "A19", new ReceivingApplication<Message>() {
            public Message processMessage(Message query, Map<String, Object> metadata) throws HL7Exception {
                try {
                    ADR_A19 answer = new ADR_A19();
                    // initQuickstart fills the MSH segment with message type ADR^A19 and
                    // processing ID P.
                    answer.initQuickstart("ADR", "A19", "P");
                    Terser out = new Terser(answer);
                    out.set("/MSA-1", "AA");
                    // AA accepts the query, and MSA-2 carries the query's MSH-10 so the client can
                    // match the answer to its request.
                    out.set("/MSA-2", new Terser(query).get("/MSH-10"));
                    // Only P1 is known; for P9 the answer keeps its acknowledgement but has no
                    // PID, which the worker test expects to see as errCode 0 with an empty id.
                    if ("P1".equals(new Terser(query).get("/QRD-8-1"))) {
                        out.set("/QUERY_RESPONSE/PID-3-1", "P1");
                        out.set("/QUERY_RESPONSE/PID-5-1", "Zhang");
                        // HL7 YYYYMMDD birth date; the dialog test expects the age from
                        // calculateAge(1980, 5, 2).
                        out.set("/QUERY_RESPONSE/PID-7-1", "19800502");
                        out.set("/QUERY_RESPONSE/PID-8", "M");
                    }
                    return answer;
                } catch (IOException e) {
                    // processMessage may only throw HL7Exception, so the IOException from
                    // initQuickstart is wrapped.
                    throw new HL7Exception(e);
                }
            }

            public boolean canProcess(Message message) {
                return true;
            }
        });
        // Blocks until the server is running, so no query can reach the port before it listens.
        service.startAndWait();
        SettingsManager.ServerConfig.hl7Address = "127.0.0.1";
        SettingsManager.ServerConfig.hl7Port = String.valueOf(port);
        // setup() drives the activity through its lifecycle to resumed before the view is built on
        // it.
        drawView = new ECG_DrawView(Robolectric.buildActivity(Activity.class).setup().get());
        drawView.pendingRequestType = 13;
    }

    @After
    public void stopResponder() throws IOException {
        service.stopAndWait();
        context.close();
    }

    @Test
    public void hl7RowOfTheNewPatientDialogFillsTheFoundPatient() {
        ECG_Main_Activity.isWebEnabled = true;
        // Committed before start, so the configuration the activity reads at start points at the
        // responder and has HL7 on.
        RuntimeEnvironment.getApplication().getSharedPreferences("ECGTAB_CONFIG", Context.MODE_PRIVATE).edit()
                .putString("HL7_Address", "127.0.0.1").putString("HL7_Port", String.valueOf(port)).putBoolean("HL7_Enable", true).commit();
        ECG_Main_Activity main = MainScreen.start();
        main.findViewById(R.id.NEWPATIENT).performClick();
        Dialog dialog = AppUtils.dialogStack.peek();
        ((EditText) dialog.findViewById(R.id.patient_et_id)).setText("P1");
        // The query runs while pump lets the program's threads and the main looper work for 3 s.
        dialog.findViewById(R.id.layout_hl7).performClick();
        MainScreen.pump(3000);

        // Peeked again, so the checks hold whether the result refills the same dialog or pushes a
        // new one.
        Dialog filled = AppUtils.dialogStack.peek();
        assertEquals("P1", ((EditText) filled.findViewById(R.id.patient_et_id)).getText().toString());
        assertEquals("Zhang", ((EditText) filled.findViewById(R.id.patient_et_name)).getText().toString());
        // The expected age comes from the same calculation over the birth date, so the check does
        // not depend on today's date.
        assertEquals(String.valueOf(ECG_Main_Activity.calculateAge(1980, 5, 2)),
                ((EditText) filled.findViewById(R.id.patient_et_age)).getText().toString());
    }

    @Test
    public void unknownIdIsNotFoundAndAClosedPortIsAnError() throws Exception {
        ECG_DrawView.patientIdInputValue = "P9";
        // run() is called on the test thread, so the result in hl7Result is ready when it returns.
        new EcgWorkerTask(drawView).run();
        assertEquals(0, ECG_DrawView.hl7Result.errCode);
        assertEquals("", ECG_DrawView.hl7Result.patientInfo.id);

        // The free port is closed again before the worker runs, so nothing listens there and the
        // refused connection gives errCode 1.
        try (ServerSocket socket = new ServerSocket(0)) {
            SettingsManager.ServerConfig.hl7Port = String.valueOf(socket.getLocalPort());
        }
        new EcgWorkerTask(drawView).run();
        assertEquals(1, ECG_DrawView.hl7Result.errCode);
    }
}
