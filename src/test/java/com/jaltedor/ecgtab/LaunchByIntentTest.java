package com.jaltedor.ecgtab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Another app starts the program with a patient and StartAD, and gets the results back on exit;
 * or with a record file (DataFileName) to review.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class LaunchByIntentTest
{
    @Test
    public void launchWithPatientRecordsAndReturnsTheResults()
    {
        RuntimeEnvironment.getApplication().getSharedPreferences("ECGTAB_CONFIG", Context.MODE_PRIVATE).edit()
                .putBoolean("IsDemoMode", true).commit();
        Intent extras = new Intent();
        extras.putExtra("Patient_ID", "OEM-7");
        extras.putExtra("Patient_Name", "Bob Jones");
        extras.putExtra("StartAD", true);
        extras.putExtra("DataFormat", "EM-XML");
        ECG_Main_Activity main = MainScreen.start(extras);
        assertEquals(1, ECG_Main_Activity.launchMode);
        assertEquals("OEM-7", ECG_DrawView.patientIdText);

        // StartAD records without a press; the record ends at the record time and is saved.
        MainScreen.pump(14000);
        assertEquals(10, ECG_DrawView.recordSeconds);
        main.findViewById(R.id.EXIT).performClick();
        AppUtils.dialogStack.peek().findViewById(R.id.left_button).performClick();

        assertTrue(main.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
        Intent result = shadowOf(main).getResultIntent();
        assertTrue(result.getBooleanExtra("AnalysisSuccess", false));
        int heartRate = result.getIntExtra("HeartRate", 0);
        assertTrue("heart rate " + heartRate, heartRate > 40 && heartRate < 150);
        String data = result.getStringExtra("DataFileName");
        assertTrue(data, data.endsWith(".xml") && new File(data).isFile());
    }

    @Test
    public void launchWithADataFileShowsTheRecordsPatient() throws Exception
    {
        // A record of another patient, saved as a finished recording saves it.
        ECG_Main_Activity maker = Robolectric.buildActivity(ECG_Main_Activity.class).setup().get();
        ECG_DrawView.patientIdText = "F-12";
        ECG_DrawView.patientNameText = "Ann Lee";
        ECG_DrawView.patientGenderText = AppUtils.femaleLabel;
        ECG_DrawView.patientAge = 52;
        ECG_DrawView.checkDate = "2024-12-31";
        ECG_DrawView.checkTime = "08:00:00";
        assertTrue(maker.drawView.createEmXmlFile(maker));
        Intent extras = new Intent();
        extras.putExtra("DataFileName", AppUtils.AppPaths.dataDir + ECG_DrawView.xmlFileName);
        ECG_Main_Activity main = MainScreen.start(extras);
        MainScreen.pump(2000);
        assertEquals(2, ECG_Main_Activity.launchMode);
        assertTrue(main.drawView.reviewMode);
        assertEquals("Ann Lee", ECG_DrawView.patientName);

        // The header on the screen is the one the record's patient gives.
        Bitmap shown = header(main);
        main.drawView.drawPatientInfo();
        assertTrue(shown.sameAs(header(main)));
    }

    /** The band above the wave area and its frame, as the screen shows it. */
    private static Bitmap header(ECG_Main_Activity main) throws ReflectiveOperationException
    {
        int[] at = new int[2];
        main.drawView.getLocationInWindow(at);
        return Bitmap.createBitmap(MainScreen.screen(main), at[0], at[1], main.drawView.getWidth(), main.drawView.waveRect.top - 1);
    }
}
