package com.jaltedor.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jaltedor.ecgtab.AppUtils;
import com.jaltedor.ecgtab.ECG_Main_Activity;
import com.jaltedor.ecgtab.MainScreen;
import com.jaltedor.ecgtab.R;
import com.jaltedor.qrcode.core.QRCodeView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The QR job: the new-patient dialog's QR row scans a patient's QR code, whose record fills the dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ScanActivityTest
{
    // A patient record as the QR code carries it (QrCodeResult_YST: applyNo, data split on '_')
    static final String PATIENT = "{\"applyNo\":\"A20240101001\",\"data\":\"YST_ECG_20240101_Zhang San_M_110101199001011234\"}";

    /** The camera's preview frame (NV21) of a QR code of text, dark modules on white. */
    static byte[] frameOf(String text, int width, int height) throws Exception
    {
        int side = Math.min(width, height) * 3 / 4;
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, 0, width * height, (byte) 255);
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        int left = (width - matrix.getWidth()) / 2;
        int top = (height - matrix.getHeight()) / 2;
        for (int y = 0; y < matrix.getHeight(); y++)
            for (int x = 0; x < matrix.getWidth(); x++)
                if (matrix.get(x, y))
                    frame[(top + y) * width + left + x] = 0;
        return frame;
    }

    @Test
    public void scannedPatientFillsTheNewPatientDialog() throws Exception
    {
        ECG_Main_Activity.isYst = true; // the edition whose new-patient dialog has the QR row
        ECG_Main_Activity main = MainScreen.start();
        main.findViewById(R.id.NEWPATIENT).performClick();
        android.app.Dialog dialog = scan(main, PATIENT);
        assertEquals("A20240101001", ((TextView) dialog.findViewById(R.id.patient_et_id)).getText().toString());
        assertEquals("Zhang San", ((TextView) dialog.findViewById(R.id.patient_et_name)).getText().toString());
        // The age comes from the birth date in the ID card number (1990-01-01).
        assertEquals(String.valueOf(ECG_Main_Activity.calculateAge(1990, 1, 1)), ((TextView) dialog.findViewById(R.id.patient_et_age)).getText().toString());

        // A birth month and day with leading zeros (1990-08-09) are decimal numbers.
        dialog = scan(main, PATIENT.replace("19900101", "19900809"));
        assertEquals(String.valueOf(ECG_Main_Activity.calculateAge(1990, 8, 9)), ((TextView) dialog.findViewById(R.id.patient_et_age)).getText().toString());
    }

    /** Scans the code from the new-patient dialog's QR row and hands the result back; gives the dialog. */
    private static android.app.Dialog scan(ECG_Main_Activity main, String code) throws Exception
    {
        AppUtils.dialogStack.peek().findViewById(R.id.layout_qrcode).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), started.intent.getComponent().getClassName());

        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, started.intent).setup().get();
        ZXingView view = scan.findViewById(R.id.zxingview);
        java.lang.reflect.Field field = QRCodeView.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(view);
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(frameOf(code, size.width, size.height));
        long start = System.currentTimeMillis();
        while (!scan.isFinishing() && System.currentTimeMillis() - start < 5000)
        {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());

        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
        return AppUtils.dialogStack.peek();
    }
}
