/*
 * Builds a database file at schema version 2 by hand with one record, then opens the main screen
 * and the records screen so the program's helper upgrades that file. It checks that the list shows
 * exactly that record and that its Department value is read back under ApplyDepartment. The second
 * half writes the check hospital, branch and department directly, marks the file as version 15,
 * and reads those columns through a fresh helper to show that an upgrade from 15 leaves them as
 * written. Each open in between must close before the next one, so the helper and the test never
 * hold the file at the same time.
 */
package com.jaltedor.ecgtab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ListView;

import com.jaltedor.ecgtab.activity.DatabaseActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The records screen on a database that an older version of the program left (EcgDatabaseHelper.onUpgrade). */
@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest {
    /**
     * Opens the file by the same name the program's helper uses, in the app's database directory;
     * the parent directories are made first because openOrCreateDatabase does not create them.
     */
    private static SQLiteDatabase open() {
        File file = RuntimeEnvironment.getApplication().getDatabasePath("ECG_DATA.db");
        file.getParentFile().mkdirs();
        return SQLiteDatabase.openOrCreateDatabase(file, null);
    }

    /**
     * Reads one column of the old.xml row through a new EcgDatabaseHelper, so every call goes
     * through the helper's own open, including any pending upgrade; the cursor is closed in
     * finally even when the row is absent and the assertion throws.
     */
    private static String value(ECG_Main_Activity main, String column) {
        Cursor c = new EcgDatabaseHelper(main).queryRaw("select " + column + " from ECG_DATA_TAB where FileName = ?", new String[]{"old.xml"});
        try {
            assertTrue(c.moveToFirst());
            return c.getString(0);
        } finally {
            c.close();
        }
    }

    @Test
    public void recordsOfAVersion2DatabaseAreListedAndCheckValuesOfVersion15Stay() {
        // The tables of version 2, as the upgrade reads them, with one record.
        SQLiteDatabase old = open();
        // Version 2 has Department rather than ApplyDepartment; the check at the end of the first
        // half depends on the upgrade carrying it over.
        old.execSQL("create table ECG_DATA_TAB (ID nvarchar(30), Name nvarchar(30), Age tinyint, Gender nchar(10), Birthday_Day smallint, Birthday_Year smallint, Birthday_Month smallint, Department nvarchar(30), checkDate char(12), checkTime char(10), HeartRate smallint, RecordSecond smallint, UpLoadMark bit, SynchronizationMark bit, ExportMark bit, FileName nvarchar(30), _id integer primary key autoincrement)");
        old.execSQL("create table ECG_RESULT_TAB (ID int, ChineseName text, JapaneseName text, EnglishName text, Code int, ParentID int, ManualInputMark bit, _id integer primary key autoincrement)");
        // The birthday columns are left out and stay null; the 13 values line up with the 13
        // placeholders.
        old.execSQL("insert into ECG_DATA_TAB (ID, Name, Age, Gender, Department, checkDate, checkTime, HeartRate, RecordSecond, UpLoadMark, SynchronizationMark, ExportMark, FileName) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{"P7", "Old Record", 60, "M", "Cardiology", "2010-05-06", "10:00:00", 72, 10, 0, 0, 0, "old.xml"});
        // An older user_version is what makes the helper run its upgrade when it first opens the
        // file.
        old.setVersion(2);
        old.close();

        ECG_Main_Activity main = MainScreen.start();
        // Cleared before the click, since the next line expects the click to have started
        // DatabaseActivity directly.
        SettingsManager.ServerConfig.passwordDatabaseEnable = false;
        main.findViewById(R.id.DATABASE).performClick();
        // Robolectric records the started intent but does not launch it, so the activity is built
        // from that intent here.
        DatabaseActivity records = Robolectric.buildActivity(DatabaseActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Runs whatever the screen posted to the main looper, such as loading the list, before the
        // adapter is counted.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) records.findViewById(R.id.database_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Old Record", value(main, "Name"));
        assertEquals("Cardiology", value(main, "ApplyDepartment"));

        // Version 15 already had the check hospital, branch and department.
        old = open();
        // These columns exist only after the first upgrade; setting version 15 makes the next
        // helper open run the upgrade again from 15.
        old.execSQL("update ECG_DATA_TAB set CheckHospital = ?, CheckBranch = ?, CheckDepartment = ?", new Object[]{"City Hospital", "East", "ECG Room"});
        old.setVersion(15);
        old.close();
        assertEquals("City Hospital", value(main, "CheckHospital"));
        assertEquals("East", value(main, "CheckBranch"));
        assertEquals("ECG Room", value(main, "CheckDepartment"));
    }
}
