/*
 * Runs the web-service calls of EcgWebService against a local HttpServer. The server records the
 * last request body and Content-Type, and answers with whatever status and body the test has put
 * in the status and reply fields. The tests point a static setting or a saved preference at the
 * server's url and set the reply. They then trigger the call, either directly or through the
 * new-patient dialog, and check both the captured request and the parsed result. startServer and
 * stopServer run around every test, so each test gets a fresh server and fresh field values.
 */
package com.jaltedor.ecgtab;

import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import android.widget.EditText;
import android.content.Context;
import android.app.Dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** The HIS SOAP jobs of EcgWebService (ksoap2 stand-in and the hand-written applyBill) against an HTTP server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class EcgWebServiceTest {
    private HttpServer server;
    private String url;
    /**
     * Volatile because the handler writes this on a server thread, while the test thread reads it
     * after the call or the pump has returned.
     */
    private volatile String request;
    private volatile String contentType;
    /**
     * JUnit builds a new instance for every test, so this default of 200 holds unless a test
     * changes it to simulate a failed call.
     */
    private volatile int status = 200;
    /**
     * Empty until a test sets it; the handler reads it at the moment a request arrives, so a test
     * may swap it between two calls.
     */
    private volatile String reply = "";

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below; backlog 0 asks for
        // the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Overwritten on every exchange, so only the most recent request body is left to
            // check.
            request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            // The exact body length is sent as the content length, and the Content-Type above is
            // text/xml even when the body is not XML.
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The /service.asmx path still reaches the "/" context, because contexts match by path
        // prefix.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/service.asmx";
    }

    @After
    public void stopServer() {
        server.stop(0);
        // isYbt is static and startYbt sets it to true, so it is reset here or it would carry into
        // later tests in the same JVM.
        ECG_Main_Activity.isYbt = false;
    }

    /**
     * Wraps a body in a SOAP 1.2 envelope, using the 2003/05 namespace that the SOAP 1.2 jobs
     * parse.
     */
    private static String soap12(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>";
    }

    @Test
    public void fetchPatientRecordSendsSoap12AndReadsTheRow() {
        SettingsManager.ServerConfig.getPatientUrl = url;
        reply = soap12("<HuoQuXinDianXinXiResponse xmlns=\"http://tempuri.org/\"><HuoQuXinDianXinXiResult><root>"
                + "<msg><code>0</code><error /></msg><row><patientid>P1</patientid><seqid>S9</seqid><sex>M</sex><age>45</age>"
                + "<jctype>1</jctype><reqdoc>Dr Li</reqdoc><pname>Zhang San</pname></row></root></HuoQuXinDianXinXiResult>"
                + "</HuoQuXinDianXinXiResponse>");

        EcgWebService.BillApplyResult result = EcgWebService.fetchPatientRecord("C1", "Zhang");

        // SOAP 1.2 carries the action as a parameter of the application/soap+xml content type,
        // rather than in a separate SOAPAction header.
        assertTrue(contentType, contentType.startsWith("application/soap+xml") && contentType.contains("http://tempuri.org/HuoQuXinDianXinXi"));
        assertTrue(request, request.contains("<strTiJianHao>C1</strTiJianHao>") && request.contains("<strXingMing>Zhang</strXingMing>"));
        assertEquals("0", result.status);
        assertEquals("P1", result.patientId);
        assertEquals("S9", result.checkNumber);
        assertEquals("M", result.patientGender);
        assertEquals("45", result.patientAge);
        // The branch is the jctype value 1 mapped through getVisitTypeName, not the raw text of
        // the element.
        assertEquals(AppUtils.getVisitTypeName(1), result.branch);
        assertEquals("Dr Li", result.applyDoctor);
        assertEquals("Zhang San", result.patientName);
    }

    @Test
    public void failedCallsLeaveStatusMinusOne() {
        SettingsManager.ServerConfig.getPatientUrl = url;
        // A 404 with a non-XML body must still come back as status "-1" instead of throwing.
        status = 404;
        reply = "not here";
        assertEquals("-1", EcgWebService.fetchPatientRecord("C1", "Zhang").status);

        status = 500;
        // A SOAP 1.1 Fault returned with status 500 is the second failure shape that must also
        // give "-1".
        reply = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault>"
                + "<faultcode>soap:Server</faultcode><faultstring>no such patient</faultstring></soap:Fault></soap:Body></soap:Envelope>";
        assertEquals("-1", EcgWebService.fetchPatientRecord("C1", "Zhang").status);
    }

    @Test
    public void queryButtonOfTheNewPatientDialogFillsTheBilledPatient() {
        ECG_Main_Activity.isWebEnabled = true;
        ECG_Main_Activity.isZkys = true; // the edition whose dialog queries the HIS by apply number
        // The dialog takes its url from the GetPatient_Url preference, not from the static
        // ServerConfig field used above.
        RuntimeEnvironment.getApplication().getSharedPreferences("ECGTAB_CONFIG", Context.MODE_PRIVATE).edit()
                .putString("GetPatient_Url", url).commit();
        // The result document travels as escaped text inside return, so it is read only after that
        // text is unescaped.
        reply = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body><ns:applyBillResponse xmlns:ns=\"http://ihis.ecg.ws\">"
                + "<return>&lt;root&gt;&lt;Result&gt;1&lt;/Result&gt;&lt;Message&gt;ok&lt;/Message&gt;&lt;patientId&gt;P2&lt;/patientId&gt;"
                + "&lt;applyNo&gt;A7&lt;/applyNo&gt;&lt;patientName&gt;Li Si&lt;/patientName&gt;&lt;age&gt;30&lt;/age&gt;&lt;sex&gt;女&lt;/sex&gt;"
                + "&lt;applyDeptName&gt;Cardiology&lt;/applyDeptName&gt;&lt;/root&gt;</return></ns:applyBillResponse></soapenv:Body></soapenv:Envelope>";
        ECG_Main_Activity main = MainScreen.start();
        main.findViewById(R.id.NEWPATIENT).performClick();
        // The top of dialogStack is the new-patient dialog that the click has just opened.
        Dialog dialog = AppUtils.dialogStack.peek();
        ((EditText) dialog.findViewById(R.id.patient_et_id)).setText("P<2>");
        ((EditText) dialog.findViewById(R.id.patient_et_check_no)).setText("A7");
        dialog.findViewById(R.id.button_query).performClick();
        // The query completes asynchronously; pumping lets its reply reach the dialog before the
        // assertions run.
        MainScreen.pump(2000);

        // The typed id P<2> must arrive as P&lt;2&gt;, which shows that the hand-written request
        // body escapes the field values.
        assertTrue(request, request.contains("<applyNo>A7</applyNo>") && request.contains("<patientId>P&lt;2&gt;</patientId>"));
        // Peeked again because the filled form is read from whatever dialog is on top after the
        // query.
        Dialog filled = AppUtils.dialogStack.peek();
        assertEquals("P2", ((EditText) filled.findViewById(R.id.patient_et_id)).getText().toString());
        assertEquals("Li Si", ((EditText) filled.findViewById(R.id.patient_et_name)).getText().toString());
        assertEquals("30", ((EditText) filled.findViewById(R.id.patient_et_age)).getText().toString());
        assertEquals("Cardiology", ((EditText) filled.findViewById(R.id.patient_et_department_name)).getText().toString());

        // An age with a leading zero is a decimal number.
        reply = reply.replace("&lt;age&gt;30", "&lt;age&gt;08");
        // The same dialog is queried again with age 08, and the expected "8" shows that the
        // leading zero is dropped.
        filled.findViewById(R.id.button_query).performClick();
        MainScreen.pump(2000);
        assertEquals("8", ((EditText) AppUtils.dialogStack.peek().findViewById(R.id.patient_et_age)).getText().toString());
    }

    /** Starts the edition whose new-patient dialog queries the HIS by exam number and name. */
    private ECG_Main_Activity startYbt() {
        ECG_Main_Activity.isWebEnabled = true;
        // isZkys is cleared so that only the isYbt edition decides how the dialog queries the HIS.
        ECG_Main_Activity.isZkys = false;
        ECG_Main_Activity.isYbt = true;
        // Committed before MainScreen.start, so the values are already stored when the activity
        // starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("ECGTAB_CONFIG", Context.MODE_PRIVATE).edit()
                .putBoolean("IsDemoMode", true).putString("GetPatient_Url", url).putString("GetReport_Url", url).commit();
        return MainScreen.start();
    }

    /**
     * Fills the exam number, name and check number, presses query, pumps, and returns whichever
     * dialog is then on top.
     */
    private static Dialog queryByExamNumberAndName(ECG_Main_Activity main) {
        main.findViewById(R.id.NEWPATIENT).performClick();
        Dialog dialog = AppUtils.dialogStack.peek();
        ((EditText) dialog.findViewById(R.id.patient_et_id)).setText("TJ-8801");
        ((EditText) dialog.findViewById(R.id.patient_et_name)).setText("Moreau");
        ((EditText) dialog.findViewById(R.id.patient_et_check_no)).setText("S-5");
        dialog.findViewById(R.id.button_query).performClick();
        MainScreen.pump(2000);
        return AppUtils.dialogStack.peek();
    }

    @Test
    public void hisQuerySendsTheTypedNameAndKeepsItWhenNothingIsFound() {
        // A msg code of 1 with an error text is the not-found reply, and it carries no row.
        reply = soap12("<HuoQuXinDianXinXiResponse xmlns=\"http://tempuri.org/\"><HuoQuXinDianXinXiResult><root>"
                + "<msg><code>1</code><error>no such exam</error></msg></root></HuoQuXinDianXinXiResult></HuoQuXinDianXinXiResponse>");
        Dialog dialog = queryByExamNumberAndName(startYbt());

        assertTrue(request, request.contains("<strTiJianHao>TJ-8801</strTiJianHao>") && request.contains("<strXingMing>Moreau</strXingMing>"));
        // The typed name stays in the form instead of being cleared when no record is found.
        assertEquals("Moreau", ((EditText) dialog.findViewById(R.id.patient_et_name)).getText().toString());
    }

    @Test
    public void hisQueryReadsAnAgeWithALeadingZeroAsDecimal() {
        reply = soap12("<HuoQuXinDianXinXiResponse xmlns=\"http://tempuri.org/\"><HuoQuXinDianXinXiResult><root>"
                + "<msg><code>0</code><error /></msg><row><patientid>P1</patientid><seqid>S5</seqid><sex>M</sex><age>08</age>"
                + "<jctype>1</jctype><reqdoc>Dr Li</reqdoc><pname>Moreau</pname></row></root></HuoQuXinDianXinXiResult>"
                + "</HuoQuXinDianXinXiResponse>");
        Dialog dialog = queryByExamNumberAndName(startYbt());
        assertEquals("8", ((EditText) dialog.findViewById(R.id.patient_et_age)).getText().toString());
    }

    @Test
    public void reportUploadAfterARecordingSendsThePatientsApplyingDoctor() {
        // Saving exports the JPEG report at once, which this edition then uploads.
        RuntimeEnvironment.getApplication().getSharedPreferences("ECGTAB_CONFIG", Context.MODE_PRIVATE).edit()
                .putInt("Export_Mode", 0).putInt("Export_DatFormat", 0).putInt("Export_ImgFormat", 2)
                .putBoolean("Export_IsImgPreview", false).commit();
        // This first reply answers the patient lookup; the upload gets a different reply, which is
        // set after the patient is accepted.
        reply = soap12("<HuoQuXinDianXinXiResponse xmlns=\"http://tempuri.org/\"><HuoQuXinDianXinXiResult><root>"
                + "<msg><code>0</code><error /></msg><row><patientid>P1</patientid><seqid>S5</seqid><sex>M</sex><age>45</age>"
                + "<jctype>1</jctype><reqdoc>Dr Li</reqdoc><pname>Moreau</pname></row></root></HuoQuXinDianXinXiResult>"
                + "</HuoQuXinDianXinXiResponse>");
        ECG_Main_Activity main = startYbt();
        // Accepting the filled dialog makes the looked-up patient the current one for the
        // recording.
        queryByExamNumberAndName(main).findViewById(R.id.button_ok).performClick();
        // Swapped before START, so the request that the recording triggers is answered with an
        // upload result.
        reply = soap12("<XiaZaiXinDianXinXiResponse xmlns=\"http://tempuri.org/\"><XiaZaiXinDianXinXiResult>"
                + "&lt;XiaZaiXinDianXinXiResult&gt;&amp;lt;msg&amp;gt;0&amp;lt;/msg&amp;gt;&lt;/XiaZaiXinDianXinXiResult&gt;"
                + "</XiaZaiXinDianXinXiResult></XiaZaiXinDianXinXiResponse>");
        main.findViewById(R.id.START).performClick();
        // Waits up to 20000 for a request naming XiaZaiXinDianXinXi, because the export and upload
        // run after the recording.
        MainScreen.pumpUntil(() -> request.contains("XiaZaiXinDianXinXi"), 20000);
        // The base64 image is cut from the failure message to keep it readable; strTiJianHao
        // carries P1 from the looked-up row, not the typed TJ-8801.
        assertTrue(request.replaceAll("<strBase64>[^<]*", ""),
                request.contains("<strTiJianHao>P1</strTiJianHao>") && request.contains("<strJianChaYiShi>Dr Li</strJianChaYiShi>"));
    }

    @Test
    public void downloadHeartInfoUploadsTheReportImage() throws Exception {
        SettingsManager.ServerConfig.getReportUrl = url;
        // An 8x8 PNG is enough to check the upload, since the base64 of any PNG begins with iVBOR
        // from the PNG signature.
        File image = File.createTempFile("report", ".png");
        try (OutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The reply is escaped twice, with the msg and result elements nested inside an escaped
        // inner document; they parse to status "0" and message "saved".
        reply = soap12("<XiaZaiXinDianXinXiResponse xmlns=\"http://tempuri.org/\"><XiaZaiXinDianXinXiResult>"
                + "&lt;XiaZaiXinDianXinXiResult&gt;&amp;lt;msg&amp;gt;0&amp;lt;/msg&amp;gt;&amp;lt;result&amp;gt;saved&amp;lt;/result&amp;gt;&lt;/XiaZaiXinDianXinXiResult&gt;"
                + "</XiaZaiXinDianXinXiResult></XiaZaiXinDianXinXiResponse>");

        EcgWebService.DownloadResult result = EcgWebService.downloadHeartInfo("C1", "Sinus rhythm", image.getPath(), "Dr Li");

        assertTrue(request, request.contains("<strResult>Sinus rhythm</strResult>") && request.contains("<strBase64>iVBOR"));
        assertEquals("0", result.status);
        assertEquals("saved", result.message);
    }

    @Test
    public void fetchPatientInfoAsksTheConfiguredWebServiceUrl() {
        // fetchPatientInfo reads SettingsManager.webServiceUrl, not the ServerConfig urls used by
        // the other jobs.
        SettingsManager.webServiceUrl = url;
        reply = "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns=\"http://tempuri.org/ns.xsd\"><SOAP-ENV:Body>"
                + "<ns:ecgGetPatientInformationResponse><result><pName>Wang</pName><pAge>61</pAge><pSex>M</pSex><pPatientNum>N1</pPatientNum>"
                + "<pCardNum></pCardNum><pDoctorName1>D1</pDoctorName1><pDoctorName2></pDoctorName2><pDoctorName3></pDoctorName3>"
                + "<pDiagnoseName></pDiagnoseName><pSectionNum>7</pSectionNum><pSectionName>ICU</pSectionName>"
                + "<pBirthTime><wDay>2</wDay><wMonth>5</wMonth><wYear>1960</wYear></pBirthTime></result>"
                + "</ns:ecgGetPatientInformationResponse></SOAP-ENV:Body></SOAP-ENV:Envelope>";

        EcgWebService.PatientInfo info = new EcgWebService().fetchPatientInfo(EcgWebService.version, "ID1", "", "");

        // The request must use the nsPatientID namespace and put the id ID1 in pIDNumber1.
        assertTrue(request, request.contains("nsPatientID") && request.contains(">ID1</pIDNumber1>"));
        assertEquals("Wang", info.name);
        // An empty pCardNum is parsed as null, not as an empty string.
        assertEquals(null, info.cardNum);
        // birthTime is built from the nested wYear, wMonth and wDay elements of pBirthTime.
        assertEquals(1960, info.birthTime.year);
        assertEquals(5, info.birthTime.month);
    }
}
