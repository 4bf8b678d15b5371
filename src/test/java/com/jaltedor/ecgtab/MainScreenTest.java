/*
 * Drives the main screen through MainScreen.start and button clicks. Settings are committed to
 * ECGTAB_CONFIG before start so the activity picks them up. Recording runs on the program's own
 * threads in real time, so the tests wait with pump or pumpUntil before reading results. Results
 * come from static fields of ECG_DrawView, ECG_Analysis and DataAcquisition, from the saved XML
 * record and from ECG_DATA_TAB. One test attaches an EcgDeviceSimulator to the Bluetooth adapter
 * at the address saved in the settings, so START connects to it instead of using demo data.
 */
package com.jaltedor.ecgtab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.widget.EditText;

import com.brt.bluetooth.ibridge.BluetoothIBridgeAdapter;

import ecgsim.EcgDeviceSimulator;
import ecgsim.SyntheticEcg;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The main screen's jobs in demo mode: a new patient, a recording that ends at the auto record time
 * or at STOP, its analysis and the saved record; and the device's leads, with an electrode off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class MainScreenTest
{
    /**
     * Covers the whole auto-mode path: new patient, an early STOP, a second recording that ends at
     * the 14 s auto time, and then analysis and saving.
     */
    @Test
    public void newPatientRecordingIsAnalysedAndSaved()
    {
        // Auto mode with an auto record time of 14 s, as the settings screen saves them.
        RuntimeEnvironment.getApplication().getSharedPreferences("ECGTAB_CONFIG", Context.MODE_PRIVATE).edit()
                .putBoolean("IsDemoMode", true).putInt("Record_Mode", 0).putInt("Record_AutoTime", 14).commit();
        // Started only after the commit, so the activity reads demo mode and the 14 s auto time.
        ECG_Main_Activity main = MainScreen.start();

        main.findViewById(R.id.NEWPATIENT).performClick();
        // The dialog's inputs are reached through static fields of the activity; OK copies them
        // into ECG_DrawView.
        ECG_Main_Activity.patientIdInput.setText("P-100");
        ECG_Main_Activity.patientNameInput.setText("Alice Smith");
        ECG_Main_Activity.ageInput.setText("45");
        AppUtils.dialogStack.peek().findViewById(R.id.button_ok).performClick();
        assertEquals("P-100", ECG_DrawView.patientIdText);
        assertEquals(45, ECG_DrawView.patientAge);

        // A recording stopped early is not saved; START records again for the same patient.
        main.findViewById(R.id.START).performClick();
        // 3 s is well short of the 14 s auto time, so STOP ends the recording early and START is
        // enabled again.
        MainScreen.pump(3000);
        main.findViewById(R.id.STOP).performClick();
        assertTrue(main.startButton.isEnabled());
        main.findViewById(R.id.START).performClick();
        MainScreen.pump(2000);
        // More than 500 samples written 2 s after the second START shows that recording has
        // resumed.
        assertTrue(ECG_DrawView.writeIndex > 500);
        assertTrue(main.drawView.drawingActive);
        // The recording ends by itself at the auto record time, then it is analysed and saved.
        MainScreen.pumpUntil(() -> !main.drawView.drawingActive, 40000);
        MainScreen.pump(3000);
        assertEquals(14, ECG_DrawView.recordSeconds);
        assertTrue("heart rate " + ECG_Analysis.analysis_HR, ECG_Analysis.analysis_HR > 40 && ECG_Analysis.analysis_HR < 150);
        File record = new File(AppUtils.AppPaths.dataDir + ECG_DrawView.xmlFileName);
        // The first argument leaves room for 12 buffers of bufferLength samples each.
        EcgExporter saved = new EcgExporter(ECG_DrawView.bufferLength * 12, 24000);
        assertTrue(record.getPath(), saved.loadStandardFile(1, record.getPath()));
        assertEquals(14, saved.ecgData.m_Waveform.m_nSaveSecond);
        // The database row is found by the file name the recording saved.
        Cursor rows = new EcgDatabaseHelper(main).queryRaw("select ID, Name, HeartRate, RecordSecond from ECG_DATA_TAB where FileName = ?",
                new String[] { ECG_DrawView.xmlFileName });
        assertTrue(rows.moveToFirst());
        assertEquals("P-100", rows.getString(0));
        assertEquals("Alice Smith", rows.getString(1));
        assertEquals(ECG_Analysis.analysis_HR, rows.getInt(2));
        assertEquals(14, rows.getInt(3));
        // Exactly one row exists for this file name.
        assertEquals(1, rows.getCount());
    }

    @Test
    public void manualRecordingRunsUntilStop()
    {
        // Record_Mode 1 is the manual mode, and no auto time is set.
        RuntimeEnvironment.getApplication().getSharedPreferences("ECGTAB_CONFIG", Context.MODE_PRIVATE).edit()
                .putBoolean("IsDemoMode", true).putInt("Record_Mode", 1).commit();
        ECG_Main_Activity main = MainScreen.start();
        main.findViewById(R.id.START).performClick();
        // More than 11 s with drawing still active shows that the recording did not end by itself.
        MainScreen.pumpUntil(() -> ECG_DrawView.recordSeconds > 11, 40000);
        assertTrue(main.drawView.drawingActive);
        int seconds = ECG_DrawView.recordSeconds;
        assertTrue("recorded " + seconds + " s", seconds > 10);
        main.findViewById(R.id.STOP).performClick();
        MainScreen.pump(3000);
        Cursor rows = new EcgDatabaseHelper(main).queryRaw("select RecordSecond from ECG_DATA_TAB where FileName = ?",
                new String[] { ECG_DrawView.xmlFileName });
        assertTrue(rows.moveToFirst());
        // The saved length is the one read just before STOP was pressed.
        assertEquals(seconds, rows.getInt(0));
    }

    @Test
    public void speedAndGainChangeTheScale()
    {
        ECG_Main_Activity main = MainScreen.start();
        // The values are taken before the clicks; each press must change them and rescale the view
        // by getSpeedPixels and getSensitivityValue.
        int speed = SettingsManager.speed;
        int gain = SettingsManager.gain;
        main.findViewById(R.id.SPEED).performClick();
        assertNotEquals(speed, SettingsManager.speed);
        assertEquals(AppUtils.getSpeedPixels(SettingsManager.speed), main.drawView.samplesPerPixel);
        main.findViewById(R.id.GAIN).performClick();
        assertNotEquals(gain, SettingsManager.gain);
        assertEquals(AppUtils.getSensitivityValue(SettingsManager.gain), main.drawView.sensitivity);
    }

    @Test
    public void exitAsksThenFinishes()
    {
        ECG_Main_Activity main = MainScreen.start();
        main.findViewById(R.id.EXIT).performClick();
        // EXIT only opens a confirm dialog; its left button finishes the activity.
        assertFalse(main.isFinishing());
        AppUtils.dialogStack.peek().findViewById(R.id.left_button).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void startConnectsTheDeviceAndDrawsItsLeads()
    {
        // An auto record time of 60 s: the recording outlasts the lead-off check on a slow machine.
        RuntimeEnvironment.getApplication().getSharedPreferences("ECGTAB_CONFIG", Context.MODE_PRIVATE).edit()
                .putString("BlueTooth_Address", "00:11:22:33:44:55").putInt("Record_AutoTime", 60).commit();
        // The simulated device reports protocol type 0x52, which the test then expects in
        // DataAcquisition.
        EcgDeviceSimulator device = new EcgDeviceSimulator(new SyntheticEcg(75), (byte) 0x52, false);
        // Attaches the device at the address committed above, so START connects to it over the
        // Bluetooth adapter.
        BluetoothIBridgeAdapter.attachPeer("00:11:22:33:44:55", "ECG", device);
        ECG_Main_Activity main = MainScreen.start();
        main.findViewById(R.id.START).performClick();
        MainScreen.pump(4000);
        assertTrue(DataAcquisition.sessionActive);
        assertEquals(0x52, DataAcquisition.protocolType);
        // The sample rate comes from the device session, not from the demo.
        assertEquals(500, ECG_DrawView.sampleRate);
        assertTrue(main.drawView.drawingActive);
        assertTrue(ECG_DrawView.writeIndex > 500);
        // Lead II of the device's beats reaches about 1.1 mV.
        int max = 0;
        // rawSamples holds one bufferLength block per lead, so lead II starts at offset
        // bufferLength.
        for (int i = 0; i < ECG_DrawView.writeIndex; i++)
            max = Math.max(max, ECG_DrawView.rawSamples[ECG_DrawView.bufferLength + i]);
        assertTrue("lead II peak " + max, max > 800);
        // An electrode comes off: its text shows and the drawing goes on.
        device.setLeadOff(0b100000101);
        // Waits up to 10 s for the lead-off toast.
        MainScreen.pumpUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        // The toast is secondaryName filled with the names of the leads that are off.
        assertEquals(String.format(BluetoothOperation.secondaryName, "F L C6 "), ShadowToast.getTextOfLatestToast());
        int written = ECG_DrawView.writeIndex;
        MainScreen.pump(500);
        assertTrue(main.drawView.drawingActive);
        // writeIndex still grows after lead-off, so the drawing did not stop.
        assertTrue(ECG_DrawView.writeIndex > written);
        main.findViewById(R.id.STOP).performClick();
    }
}
