package com.jaltedor.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jaltedor.ecgtab.R;
import com.jaltedor.qrcode.core.QRCodeView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The QR job: a camera frame showing a patient's QR code ends the scan with the code's text. */
@RunWith(RobolectricTestRunner.class)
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
    public void qrFrameReturnsPatientRecord() throws Exception
    {
        ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class).setup();
        ScanActivity scan = controller.get();
        ZXingView view = scan.findViewById(R.id.zxingview);
        java.lang.reflect.Field field = QRCodeView.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(view);
        Camera.Size size = camera.getParameters().getPreviewSize();

        shadowOf(camera).invokePreviewCallback(frameOf(PATIENT, size.width, size.height));
        long start = System.currentTimeMillis();
        while (!scan.isFinishing() && System.currentTimeMillis() - start < 5000)
        {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        Intent result = shadowOf(scan).getResultIntent();
        assertEquals(PATIENT, result.getStringExtra("QrCode"));
        // Lead: hand `result` to ECG_Main_Activity (shadowOf(main).receiveResult(new Intent(main, ScanActivity.class),
        // Activity.RESULT_OK, result), request 4) and assert the new-patient dialog shows PatientId A20240101001,
        // name "Zhang San", gender "M" and birth 1990-01-01 (from the ID card number).
    }
}
