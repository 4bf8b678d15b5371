/*
 * Opens the settings screen the way the main screen does, then drives its pages, pickers, dialogs
 * and the back key. It checks what ends up in SettingsManager, the shared preferences and the
 * result intent. Each test starts from a fresh main and settings pair built in the @Before method,
 * and every helper idles the main looper after acting so posted work runs first. pressBack
 * delivers the result to the main screen, so whatever the return path saves or decides has run
 * before the assertions. Dialogs are reached through AppUtils.dialogStack, whose top is the one
 * shown last.
 */
package com.jaltedor.ecgtab.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.jaltedor.ecgtab.AppUtils;
import com.jaltedor.ecgtab.ECG_Main_Activity;
import com.jaltedor.ecgtab.EcgDatabaseHelper;
import com.jaltedor.ecgtab.R;
import com.jaltedor.ecgtab.SettingsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The settings screen as the main screen opens it (SETTING, request code 2) and reads its result.
 * Page indexes are those of the default edition: 0 hospital, 1 ECG record, 2 rhythm lead,
 * 3 print, 4 display mode, 5 display colour, 6 filter, 7 auto analysis, 8 others.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h640dp-land")
public class SettingActivityTest
{
    private ECG_Main_Activity main;
    private Intent settingIntent;
    private SettingActivity settings;

    @Before
    public void openSettingsFromTheMainScreen()
    {
        main = com.jaltedor.ecgtab.MainScreen.start();
        idle();
        main.findViewById(R.id.SETTING).performClick();
        // The intent the main screen started is kept, because pressBack returns the result against
        // this same intent.
        settingIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SettingActivity.class.getName(), settingIntent.getComponent().getClassName());
        settings = Robolectric.buildActivity(SettingActivity.class, settingIntent).setup().get();
        idle();
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void openPage(int index)
    {
        ListView list = settings.findViewById(R.id.lv_setting_item);
        // performItemClick does not build a row itself, so the row view is taken from the adapter
        // to give the item listener a real view for that index.
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        idle();
    }

    private void click(int id)
    {
        settings.findViewById(id).performClick();
        idle();
    }

    /** BACK as the hardware key sends it; the result goes back to the main screen. */
    private Intent pressBack()
    {
        // A down and up pair imitates a full hardware key press. The assertions after it require
        // the screen to be finishing with RESULT_OK.
        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        Intent data = shadowOf(settings).getResultIntent();
        // Robolectric does not route the result by itself; receiveResult hands the main screen the
        // data the settings screen set.
        shadowOf(main).receiveResult(settingIntent, Activity.RESULT_OK, data);
        idle();
        return data;
    }

    private static Dialog topDialog()
    {
        // peek gives the dialog shown last, so callers must act on one dialog before the next one
        // opens.
        return AppUtils.dialogStack.peek();
    }

    private void changePassword(String original, String newPassword, String confirm)
    {
        ((EditText) settings.findViewById(R.id.et_setting_password_original)).setText(original);
        ((EditText) settings.findViewById(R.id.et_setting_password_new)).setText(newPassword);
        ((EditText) settings.findViewById(R.id.et_setting_password_confirm)).setText(confirm);
        // Clicking the modify row shows a dialog whose left button carries out the change. The
        // outcome appears afterwards as the message of the new top dialog, which infoMessage
        // reads.
        click(R.id.layout_setting_password_modify);
        topDialog().findViewById(R.id.left_button).performClick();
        idle();
    }

    private String infoMessage()
    {
        return ((TextView) topDialog().findViewById(R.id.tv_message)).getText().toString();
    }

    @Test
    public void pickerChoiceIsSavedAndReadBackAfterTheScreenReturns()
    {
        openPage(4);
        click(R.id.layout_speed);
        click(R.id.layout_selection_speed_50);
        assertEquals("50 mm/s", ((Button) settings.findViewById(R.id.btn_speed)).getText().toString());

        pressBack();

        // speed is first set to some other value, so the check below passes only if loadSettings
        // reads the stored choice back. The 50 mm/s row comes back as speed index 5.
        SettingsManager.speed = SettingsManager.toPaceIndex(4);
        SettingsManager.loadSettings(AppUtils.getVersionCode(main));
        assertEquals(5, SettingsManager.toSpeedIndex(SettingsManager.speed));
    }

    @Test
    public void aClearedNumberFieldKeepsItsValueAndTheRestOfThePageIsSaved()
    {
        // The original value is noted so the test can show that the emptied field leaves it
        // unchanged while the machine number on the same page is still saved.
        int autoTime = SettingsManager.ServerConfig.recordAutoTime;
        openPage(1);
        ((EditText) settings.findViewById(R.id.et_setting_machine_num)).setText("M7");
        ((EditText) settings.findViewById(R.id.et_setting_auto_record_time)).setText("");

        pressBack();

        // machineNum is blanked before reloading, so the expected value can only come from stored
        // settings.
        SettingsManager.machineNum = "";
        SettingsManager.loadSettings(AppUtils.getVersionCode(main));
        assertEquals("M7", SettingsManager.machineNum);
        assertEquals(autoTime, SettingsManager.ServerConfig.recordAutoTime);
    }

    @Test
    public void passwordChangeIsRefusedWhenConfirmationDiffersOrOriginalIsWrong()
    {
        // The password in force before the test; both refused attempts must leave it as it is.
        String current = SettingsManager.ServerConfig.password;
        openPage(8);

        changePassword(current, "2468", "2469");
        assertEquals(main.getString(R.string.password_modify_different), infoMessage());
        assertEquals(current, SettingsManager.ServerConfig.password);
        // Dismisses the error dialog before the second attempt opens its own dialogs on the stack.
        topDialog().findViewById(R.id.left_button).performClick();

        // Here the new and confirmation values match but the original has an extra character, so
        // only the check of the original can refuse it.
        changePassword(current + "x", "2468", "2468");
        assertEquals(main.getString(R.string.password_modify_origin_error), infoMessage());
        assertEquals(current, SettingsManager.ServerConfig.password);
    }

    @Test
    public void acceptedPasswordIsStoredWhenTheScreenReturns()
    {
        openPage(8);
        changePassword(SettingsManager.ServerConfig.password, "2468", "2468");
        assertEquals(main.getString(R.string.password_modify_successful), infoMessage());
        topDialog().findViewById(R.id.left_button).performClick();

        pressBack();

        // Checked after pressBack, once the return path has run.
        assertEquals("2468", AppUtils.prefs.getString("Password", null));
    }

    /** Picker rows of the display modes, in index order. */
    private static final int[] DISPLAY_MODE_ROWS = {
            R.id.layout_selection_display_12x1, R.id.layout_selection_display_6x2, R.id.layout_selection_display_6x2_1r,
            R.id.layout_selection_display_3x4, R.id.layout_selection_display_3x4_1r, R.id.layout_selection_display_3x4_3r,
            R.id.layout_selection_display_1r};

    @Test
    public void anotherDisplayModeAsksTheMainScreenToRedraw()
    {
        int before = SettingsManager.ServerConfig.displayMode;
        openPage(4);
        click(R.id.layout_display_mode);
        // The modulo wraps from the last row to the first, so the pick always differs from the
        // current mode. For example, with seven rows, mode 6 picks (6 + 1) % 7 = 0.
        click(DISPLAY_MODE_ROWS[(before + 1) % DISPLAY_MODE_ROWS.length]);

        Intent data = pressBack();

        // Each getBooleanExtra default is the opposite of the expected value, so a missing extra
        // fails the test as well as a wrong one.
        assertTrue(data.getBooleanExtra("NeedRecalculateDrawIndex", false));
        assertFalse(data.getBooleanExtra("NeedRematchConnectDevice", true));
        assertEquals((before + 1) % DISPLAY_MODE_ROWS.length, AppUtils.prefs.getInt("DisplayMode", -1));
    }

    @Test
    public void theSameDisplayModePickedAgainAsksForNoRedraw()
    {
        openPage(4);
        click(R.id.layout_display_mode);
        // Indexing the rows by the current displayMode picks the mode already in force.
        click(DISPLAY_MODE_ROWS[SettingsManager.ServerConfig.displayMode]);

        Intent data = pressBack();

        assertFalse(data.getBooleanExtra("NeedRecalculateDrawIndex", true));
        assertFalse(data.getBooleanExtra("NeedRematchConnectDevice", true));
    }

    @Test
    public void rematchForgetsTheDeviceAndAsksTheMainScreenToReconnect()
    {
        openPage(1);
        // The rematch row asks for confirmation. Accepting with the left button makes the stored
        // Bluetooth address none and sets the rematch flag in the result.
        click(R.id.layout_setting_rematch_device);
        topDialog().findViewById(R.id.left_button).performClick();
        idle();

        Intent data = pressBack();

        assertTrue(data.getBooleanExtra("NeedRematchConnectDevice", false));
        assertEquals("none", AppUtils.prefs.getString("BlueTooth_Address", null));
    }

    @Test
    public void clearWorklistKeepsTheRowsOnCancelAndClearsThemOnOk()
    {
        // One row inserted directly through the database helper gives the clear action something
        // to remove.
        ContentValues row = new ContentValues();
        row.put("ID", "P1");
        row.put("Name", "Doe,John");
        new EcgDatabaseHelper(main).insertRow("ECG_WORKLIST_TAB", row);
        openPage(0);

        click(R.id.layout_clear_worklist);
        // The right button cancels and must leave the row; the left button, used below, confirms
        // and empties the table.
        topDialog().findViewById(R.id.right_button).performClick();
        assertEquals(1, worklistRows());

        click(R.id.layout_clear_worklist);
        topDialog().findViewById(R.id.left_button).performClick();
        assertEquals(0, worklistRows());
    }

    private int worklistRows()
    {
        // A fresh helper reads the table as the settings screen left it, and the cursor is closed
        // once it has been counted.
        Cursor cursor = new EcgDatabaseHelper(main).queryRaw("select * from ECG_WORKLIST_TAB", null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void qrsHalvingAndAgcExcludeEachOther()
    {
        openPage(3);
        Switch agc = settings.findViewById(R.id.switch_agc_enable);
        Switch qrsHalve = settings.findViewById(R.id.switch_qrs_halve);
        // QRS halving is switched off first, so the sequence starts from a known state whatever
        // the stored setting was.
        if (qrsHalve.isChecked())
            click(R.id.layout_qrs_halve);
        click(R.id.layout_agc_enable);
        assertTrue(agc.isChecked());

        // Turning QRS halving on while AGC is on must switch AGC off. After back, the saved values
        // show the same exclusion.
        click(R.id.layout_qrs_halve);
        assertTrue(qrsHalve.isChecked());
        assertFalse(agc.isChecked());

        pressBack();
        assertTrue(SettingsManager.printQrsHalve);
        assertFalse(SettingsManager.ServerConfig.agcEnable);
    }
}
