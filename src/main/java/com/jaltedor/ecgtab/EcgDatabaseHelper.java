/*
 * Opens, creates and migrates the app's SQLite file ECG_DATA.db, and offers thin insert, update,
 * delete, query and clear helpers over it. Every helper goes through getDatabase, which opens one
 * writable handle on first use and caches it. The constructor calls getDatabase at once, so table
 * creation or the step-by-step upgrade to version 16 happens while the helper is being built. The
 * four schema strings define each table's current layout: onCreate runs them directly, and upgrade
 * steps rename an old table, recreate it from its string and copy the rows across.
 * insertDefaultResults fills ECG_RESULT_TAB with a fixed tree of ECG findings linked by ParentID,
 * both on request and in upgrade steps 5 and 13.
 */
package com.jaltedor.ecgtab;

import common.util.log.Logger;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLiteOpenHelper calls onCreate or onUpgrade from getWritableDatabase when the file has no
 * stored version or a version below 16. Each instance keeps one cached handle, while the SQL
 * builder buffer is shared by all instances.
 */
public class EcgDatabaseHelper extends SQLiteOpenHelper
{
	/**
	 * Static, so every helper instance and thread uses the same buffer. insertValues and
	 * updateValues clear it and rebuild the whole statement before each execSQL, so their calls
	 * must not overlap.
	 */
	private static StringBuilder sqlBuffer = new StringBuilder();
	/**
	 * Cached handle returned by getDatabase; null until first use. onCreate and some upgrade steps
	 * point it at the db being built so that helper methods reach that db. Steps 3 and 5 set it
	 * back to null afterwards.
	 */
	private SQLiteDatabase database = null;
	/**
	 * Current layout of ECG_DATA_TAB. Every data-table upgrade step recreates the table from this
	 * string, so editing it changes what each of those steps builds. Department stays for the steps
	 * before 13, which copy it; step 13 moves it into ApplyDepartment. _id is the only key; ID is
	 * an ordinary text column.
	 */
	private final String dataTableSql = "create table ECG_DATA_TAB (ID nvarchar(30), Name nvarchar(30), Age tinyint, Gender nchar(10), Urgent smallint, Paid smallint, Birthday_Day smallint, Birthday_Year smallint, Birthday_Month smallint, Height smallint, Weight smallint, BloodPressure_Sys smallint, BloodPressure_Dia smallint,Custom1Item nvarchar(30), Custom1Content nvarchar(30), Custom2Item nvarchar(30), Custom2Content nvarchar(30), Custom3Item nvarchar(30), Custom3Content nvarchar(30), Custom4Item nvarchar(30), Custom4Content nvarchar(30), Custom5Item nvarchar(30), Custom5Content nvarchar(30), Custom6Item nvarchar(30), Custom6Content nvarchar(30), Custom7Item nvarchar(30), Custom7Content nvarchar(30), Custom8Item nvarchar(30), Custom8Content nvarchar(30), CustomNumber tinyint, HospitalizationNumber nvarchar(30), OutpatientNumber nvarchar(30), CheckNumber nvarchar(30), BedNumber nvarchar(30), ExamNumber nvarchar(30), ApplyDateTime nvarchar(30), ApplyHospital nvarchar(30),ApplyBranch nvarchar(30),ApplyDepartment nvarchar(30), Department nvarchar(30), ApplyDoctor nvarchar(30),CheckDoctor nvarchar(30), CheckHospital nvarchar(64), CheckBranch nvarchar(64), CheckDepartment nvarchar(64), AuditDoctor nvarchar(30), EcgMode tinyint, PatientInfoOnly bit, checkDate char(12), checkTime char(10), HeartRate smallint, RecordSecond smallint, SaveSource smallint, UpLoadMark bit, EcgNetDownloadMark bit, SynchronizationMark bit, ExportMark bit, FileName nvarchar(30), EcgNetImgFileName nvarchar(30), EcgNetImgFile2Name nvarchar(30), UrlReportFileName nvarchar(100), _id integer primary key autoincrement)";
	/**
	 * ID is a plain int and is not unique. ParentID holds another row's ID, which forms the
	 * findings tree. ManualInputMark separates user-entered rows (1) from built-in rows (0), and
	 * step 5 relies on it when it rebuilds the table.
	 */
	private final String resultTableSql = " create table ECG_RESULT_TAB (ID int, ChineseName text,  JapaneseName text, EnglishName text, FrenchName text, ItalianName text, Code int, ParentID int, ManualInputMark bit, _id integer primary key autoincrement)";
	/**
	 * Executed only in onCreate; no upgrade step below creates or changes ECG_WORKLIST_TAB.
	 */
	private final String worklistTableSql = " create table ECG_WORKLIST_TAB (ID nvarchar(64), Name nvarchar(64), Age tinyint, Gender nchar(10), Modality nvarchar(64), DOB nvarchar(30), DOB_Year smallint, DOB_Month smallint, DOB_Day smallint,ExamDateTime nvarchar(30), ExamDate_Year smallint, ExamDate_Month smallint, ExamDate_Day smallint, ExamTime_Hour smallint, ExamTime_Minute smallint, ExamTime_Second smallint, _id integer primary key autoincrement)";
	/**
	 * Upgrade steps 10, 12 and 13 also rebuild the account table from this string. UserHospital
	 * stays for step 12, which fills it; step 13 moves it into CheckHospital.
	 */
	private final String loginAccountTableSql = " create table ECG_LOGIN_ACCOUNT_TAB (Account nvarchar(64), Password nvarchar(64), RememberPasswordMark bit, Server nvarchar(64), Port nvarchar(64), UserStatus int, UserType int, EnableSSL int, UserPermissions int, PortFTP int, PortDCM int, PortHL7 int, PortWL int, PortHTTP int, UserName nvarchar(64), UserHospital nvarchar(64), CheckHospital nvarchar(64), CheckBranch nvarchar(64), CheckDepartment nvarchar(64),DeviceID nvarchar(64), IPaddrHTTP nvarchar(64), IPaddrFTP nvarchar(64), IPaddrDCM nvarchar(64), RAETitleDCM nvarchar(64), LAETitleDCM nvarchar(64), IPaddrHL7 nvarchar(64), IPaddrWL nvarchar(64), RAETitleWL nvarchar(64), LAETitleWL nvarchar(64), CustomName1 nvarchar(64), CustomName2 nvarchar(64), CustomName3 nvarchar(64), CustomName4 nvarchar(64), CustomName5 nvarchar(64), CustomName6 nvarchar(64), CustomName7 nvarchar(64), CustomName8 nvarchar(64), _id integer primary key autoincrement)";

	/**
	 * Registers ECG_DATA.db at schema version 16 and opens it straight away, so onCreate or
	 * onUpgrade runs inside this constructor and any SQL error they raise is thrown from here. The
	 * schema string fields are already set when getDatabase runs, because instance initializers
	 * run before the constructor body.
	 */
	public EcgDatabaseHelper(Context context)
    {
        super(context, "ECG_DATA.db", null, 16);
        getDatabase();
    }

    /**
     * Fills seven values in the order ID, ChineseName, JapaneseName, EnglishName, Code, ParentID,
     * ManualInputMark, so cols must name those columns in that order. ManualInputMark is always 0,
     * which marks the row as built in. Numbers are passed as text, and the integer affinity of the
     * int columns stores them as integers, so id 200 is stored as 200.
     */
    private void insertResultRow(String cols[], int id, String chinese, String japanese, String english,
         int code, int parentID)
     {
     	String values[] = new String[7];
     	values[0] = String.valueOf(id);
     	values[1] = chinese;
     	values[2] = japanese;
     	values[3] = english;
     	values[4] = String.valueOf(code);
     	values[5] = String.valueOf(parentID);
     	values[6] = String.valueOf(0);
     	insertValues("ECG_RESULT_TAB", cols, values);
     }
    
    /**
     * Same as insertResultRow, with FrenchName and ItalianName placed between EnglishName and
     * Code, giving nine values. cols must list the nine columns in that order, as
     * insertDefaultResults does.
     */
    private void insertResultRowWide(String cols[], int id, String chinese,
            String japanese, String english, String french, String italian,
            int code, int parentID)
    {
        String values[] = new String[9];
        values[0] = String.valueOf(id);
        values[1] = chinese;
        values[2] = japanese;
        values[3] = english;
        values[4] = french;
        values[5] = italian;
        values[6] = String.valueOf(code);
        values[7] = String.valueOf(parentID);
        values[8] = String.valueOf(0);
        insertValues("ECG_RESULT_TAB", cols, values);
    }   
    
	/**
	 * Check if a table has a column.
	 * 
	 * @param tableName
	 *            the table to check.
	 * @param columnName
	 *            the column name to check.
	 * @return true if the column exists, otherwise false.
	 */
	private boolean columnExists(SQLiteDatabase db, String tableName,
			String columnName) {
		boolean result = false;

		Cursor c = null;
		try {
			// LIMIT 0 returns no rows, but the cursor still carries the table's column names, so
			// no row data is read. tableName is spliced into the SQL text as written.
			c = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
			// getColumnIndex returns -1 for an unknown name. The lookup does not depend on rows,
			// so an empty table still gives the right answer.
			result = c != null && c.getColumnIndex(columnName) != -1;
		} catch (Exception e) {
		} finally {
			// The cursor is closed on every path, including after an exception, so repeated checks
			// during an upgrade leave no cursors open.
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}

		// Stays false when the query throws, for example because the table does not exist, so a
		// missing table reads as a missing column.
		return result;
	}

	/**
	 * Delegates to SQLiteDatabase.update on the cached handle and returns the number of rows
	 * changed, so 0 means the where clause matched nothing. whereArgs replace the ? marks in
	 * whereClause in order.
	 */
	public int update(String tableName, ContentValues values,
			String whereClause, String[] whereArgs)
	{
		return getDatabase().update(tableName, values, whereClause, whereArgs);
	}

	/**
	 * Returns how many rows were removed; a null whereClause deletes every row in the table.
	 */
	public int deleteRows(String tableName, String whereClause,
			String[] whereArgs) {
		return getDatabase().delete(tableName, whereClause, whereArgs);
	}

	/**
	 * Returns the new row's rowid, which equals _id in these tables because _id is an integer
	 * primary key. Returns -1 when SQLiteDatabase.insert reports a failure.
	 */
	public long insertRow(String tableName, ContentValues values) {
		return getDatabase().insert(tableName, null, values);
	}

	/**
	 * Any exception from rawQuery, such as malformed SQL or a missing table, is swallowed and null
	 * is returned, so callers must check for null. A returned cursor belongs to the caller, who
	 * must close it.
	 */
	public Cursor queryRaw(String sql, String args[]) {
		Cursor cursor = null;
		try {
			cursor = getDatabase().rawQuery(sql, args);
		} catch (Exception e) {
		}
		return cursor;

		}

	/**
	 * Closes the cached handle if one is held; does nothing when the field is null.
	 */
	public void closeDatabase() {
		if (database != null) {
			database.close();
		}
	}

	/**
	 * Removes every row with a plain DELETE, and tableName is spliced into the SQL. SQLite keeps
	 * the AUTOINCREMENT counter behind _id, so rows inserted later continue numbering from the old
	 * maximum instead of starting again at 1.
	 */
	public void clearTable(String tableName) {
		getDatabase().execSQL("delete from " + tableName);
	}

	/**
	 * Appends the built-in findings tree to ECG_RESULT_TAB without clearing it first, so running
	 * it on a filled table adds a second copy of every ID. Each row's ParentID names the ID of its
	 * group, and 0 marks a top-level row: ID 101 points to 10, 10 to 2, 2 to 1, and 1 to 0. Pass
	 * true to wrap all inserts in one transaction, or false when the caller already holds one.
	 */
	public void insertDefaultResults(boolean beginTransaction) 
	{
		// With true, all inserts are committed together at the end. With false, each insert
		// commits on its own unless a caller's transaction is open, which is far slower for this
		// many rows.
		if(beginTransaction)
			getDatabase().beginTransaction();

		// This order decides which value insertResultRowWide puts in which column. JapaneseName,
		// FrenchName and ItalianName receive empty strings in the rows below.
		String[] cols = {"ID", "ChineseName", "JapaneseName", "EnglishName",
				"FrenchName",
				"ItalianName",
				"Code",
				"ParentID", "ManualInputMark" };

		// ID 1 heads the findings tree; ParentID 0 puts it at the top level, and Code 0 marks it
		// as a grouping row.
		insertResultRowWide(cols, 1, "ECG分析结果索引", "", "ECG Finding List","", "", 0, 0);
		// IDs 2 to 9 are the eight finding categories under ID 1. Like the other grouping rows
		// they carry Code 0, and the findings further down point at them or at their subgroups.
		insertResultRowWide(cols, 2, "心律失常", "", "Arrhythmia","", "", 0, 1);
		insertResultRowWide(cols, 3, "心肌梗死", "", "Myocardial Infarction","", "", 0, 1);
		insertResultRowWide(cols, 4, "心房肥大", "", "Atrial Enlargement","", "", 0, 1);
		insertResultRowWide(cols, 5, "传导阻滞", "", "Conduction Defect","", "", 0, 1);
		insertResultRowWide(cols, 6, "心室肥厚", "", "Ventricular Hypertrophy","", "", 0, 1);
		insertResultRowWide(cols, 7, "ST & T异常", "", "ST & T Wave abnormality","", "", 0, 1);
		insertResultRowWide(cols, 8, "心电轴异常", "", "Abnormal Axis Deviation","", "", 0, 1);
		insertResultRowWide(cols, 9, "其它", "", "Miscellanea","", "", 0, 1);
		// IDs 10 to 15 subdivide category 2 (ParentID 2); the findings from ID 100 onward hang
		// below these subgroups.
		insertResultRowWide(cols, 10, "窦性节律", "", "Sinus rhythm","", "", 0, 2);
		insertResultRowWide(cols, 11, "室上性节律", "", "Supraventricular rhythm","", "", 0, 2);
		insertResultRowWide(cols, 12, "室性节律", "", "Ventricular rhythm","", "", 0, 2);
		insertResultRowWide(cols, 13, "房颤/房扑", "", "Atrial fibrillation/Atrial flutter","", "", 0, 2);
		insertResultRowWide(cols, 14, "其他节律", "", "Other rhythm","", "", 0, 2);
		insertResultRowWide(cols, 15, "起搏节律", "", "Pacemaker rhythm","", "", 0, 2);
		// IDs 16 to 21 subdivide category 3, and the findings from ID 202 point at them.
		insertResultRowWide(cols, 16, "下壁心肌梗死", "", "Inferior myocardial infarction","", "", 0, 3);
		insertResultRowWide(cols, 17, "扩展到后壁的下壁心肌梗死", "", "Inferior myocardial infarction with posterior extension","", "", 0, 3);
		insertResultRowWide(cols, 18, "前间壁心肌梗死", "", "Septal myocardial infarction","", "", 0, 3);
		insertResultRowWide(cols, 19, "前壁心肌梗死", "", "Anterior myocardial infarction","", "", 0, 3);
		insertResultRowWide(cols, 20, "侧壁心肌梗死", "", "Lateral myocardial infarction","", "", 0, 3);
		insertResultRowWide(cols, 21, "广泛前壁心肌梗死", "", "Extensive anterior myocardial infarction","", "", 0, 3);
		// IDs 22 to 29 subdivide category 7, and the findings from ID 600 onward point at them.
		insertResultRowWide(cols, 22, "非特异性ST&T异常", "", "Nonspecific ST & T wave abnormality","", "", 0, 7);
		insertResultRowWide(cols, 23, "早期复极", "", "Early repolarization","", "", 0, 7);
		insertResultRowWide(cols, 24, "心包炎", "", "Pericarditis","", "", 0, 7);
		insertResultRowWide(cols, 25, "心肌损伤", "", "Subendocardial injury","", "", 0, 7);
		insertResultRowWide(cols, 26, "ST段压低", "", "ST depression","", "", 0, 7);
		insertResultRowWide(cols, 27, "T波异常", "", "T wave abnormality","", "", 0, 7);
		insertResultRowWide(cols, 28, "心肌缺血", "", "Subendocardial ischemia","", "", 0, 7);
		insertResultRowWide(cols, 29, "ST-T异常", "", "ST & T wave abnormality","", "", 0, 7);
		// IDs 73 to 76 sit at the top level beside ID 1 (ParentID 0). Unlike the grouping rows,
		// they carry the nonzero codes 9110 to 9140.
		insertResultRowWide(cols, 73, "** 正常心电图 **", "", "** normal ECG **","", "", 9110, 0);
		insertResultRowWide(cols, 74, "** 非典型心电图 **", "", "** atypical ECG **","", "", 9120, 0);
		insertResultRowWide(cols, 75, "** 可疑心电图 **", "", "** borderline ECG **","", "", 9130, 0);
		insertResultRowWide(cols, 76, "** 异常心电图 **", "", "** abnormal ECG **","", "", 9140, 0);
		// From here on, each row is a finding with its own nonzero Code, and ParentID places it
		// under a group; for example ID 101, with Code 1001, sits under subgroup 10.
		insertResultRowWide(cols, 100, "窦性心律", "", "Sinus rhythm","", "", 1000, 10);
		insertResultRowWide(cols, 101, "窦性心动过速", "", "Sinus tachycardia","", "", 1001, 10);
		insertResultRowWide(cols, 102, "窦性心动过缓", "", "Sinus bradycardia","", "", 1002, 10);
		insertResultRowWide(cols, 103, "显著窦性心动过缓", "", "Marked sinus bradycardia","", "", 1012, 10);
		insertResultRowWide(cols, 104, "窦性心律不齐", "", "Sinus arrhythmia","", "", 1100, 10);
		insertResultRowWide(cols, 105, "窦性心动过速伴不齐", "", "Sinus tachycardia with sinus arrhythmia","", "", 1101, 10);
		insertResultRowWide(cols, 106, "窦性心动过缓伴不齐", "", "Sinus bradycardia with sinus arrhythmia","", "", 1102, 10);
		insertResultRowWide(cols, 107, "极端的窦性心律不齐", "", "Marked sinus arrhythmia","", "", 1103, 10);
		// IDs 108 to 119 point at subgroup 11, and IDs 120 to 130 at subgroup 12.
		insertResultRowWide(cols, 108, "房性心律", "", "Atrial rhythm","", "", 1200, 11);
		insertResultRowWide(cols, 109, "房性心动过速", "", "Atrial tachycardia","", "", 1201, 11);
		insertResultRowWide(cols, 110, "房性逸搏性心律", "", "Atrial escape rhythm","", "", 1206, 11);
		insertResultRowWide(cols, 111, "交界性心律", "", "Junctional rhythm","", "", 1300, 11);
		insertResultRowWide(cols, 112, "交界性心动过速", "", "Junctional tachycardia","", "", 1301, 11);
		insertResultRowWide(cols, 113, "交界性逸搏性心律", "", "Junctional escape rhythm","", "", 1306, 11);
		insertResultRowWide(cols, 114, "室上性早搏", "", "Supraventricular premature complexes","", "", 1410, 11);
		insertResultRowWide(cols, 115, "频发室上性早搏", "", "With frequent supraventricular premature complexes","", "", 1411, 11);
		insertResultRowWide(cols, 116, "室上性早搏形成二联律", "", "Supraventricular premature complexes in a pattern of bigeminy","", "", 1412, 11);
		insertResultRowWide(cols, 117, "室上性早搏形成三联律", "", "Supraventricular premature complexes in a pattern of trigeminy","", "", 1413, 11);
		insertResultRowWide(cols, 118, "成对室上性早搏", "", "Supraventricular premature complexes in a pattern of couplets","", "", 1414, 11);
		insertResultRowWide(cols, 119, "短阵室上性早搏", "", "Short runs of supraventricular premature complexes","", "", 1415, 11);
		insertResultRowWide(cols, 120, "室性自主心律", "", "Ventricular rhythm","", "", 1500, 12);
		insertResultRowWide(cols, 121, "阵发性室性心动过速", "", "Ventricular tachycardia","", "", 1501, 12);
		insertResultRowWide(cols, 122, "加速的室性自主心律", "", "Accelerated idioventricular rhythm","", "", 1503, 12);
		insertResultRowWide(cols, 123, "室性逸搏", "", "Ventricular escape beat","", "", 1505, 12);
		insertResultRowWide(cols, 124, "室性逸搏性心律", "", "Ventricular escape rhythm","", "", 1506, 12);
		insertResultRowWide(cols, 125, "室性早搏", "", "Ventricular premature complexes","", "", 1510, 12);
		insertResultRowWide(cols, 126, "频发室性早搏", "", "With frequent ventricular premature complexes","", "", 1511, 12);
		insertResultRowWide(cols, 127, "室性早搏形成二联律", "", "Ventricular premature complexes in a pattern of bigeminy","", "", 1512, 12);
		insertResultRowWide(cols, 128, "室性早搏形成三联律", "", "Ventricular premature complexes in a pattern of trigeminy","", "", 1513, 12);
		insertResultRowWide(cols, 129, "成对室性早搏", "", "Ventricular premature complexes in a pattern of couplets","", "", 1514, 12);
		insertResultRowWide(cols, 130, "短阵室性早搏", "", "Short runs of ventricular premature complexes","", "", 1515, 12);
		// IDs 131 to 136 point at subgroup 14, as do IDs 146 to 151 further down. The rows 137 to
		// 145 between them point at subgroup 13.
		insertResultRowWide(cols, 131, "异位性早搏", "", "Ectopic premature complexes","", "", 1610, 14);
		insertResultRowWide(cols, 132, "频发异位性早搏", "", "With frequent ectopic premature complexes","", "", 1611, 14);
		insertResultRowWide(cols, 133, "异位性早搏形成二联律", "", "Ectopic premature complexes in a pattern of bigeminy","", "", 1612, 14);
		insertResultRowWide(cols, 134, "异位性早搏形成三联律", "", "Ectopic premature complexes in a pattern of trigeminy","", "", 1613, 14);
		insertResultRowWide(cols, 135, "成对异位性早搏", "", "Ectopic premature complexes in a pattern of couplets","", "", 1614, 14);
		insertResultRowWide(cols, 136, "短阵异位性早搏", "", "Short runs of ectopic premature complexes","", "", 1615, 14);
		insertResultRowWide(cols, 137, "心房颤动", "", "Atrial fibrillation","", "", 1700, 13);
		insertResultRowWide(cols, 138, "过速性心房颤动", "", "Atrial fibrillation with rapid ventricular response","", "", 1701, 13);
		insertResultRowWide(cols, 139, "过缓性心房颤动", "", "Atrial fibrillation with slow ventricular response","", "", 1702, 13);
		insertResultRowWide(cols, 140, "心房颤动合并室性早搏或室内差异传导", "", "Atrial fibrillation with aberrant conduction, or ventricular premature complexes","", "", 1703, 13);
		insertResultRowWide(cols, 141, "过速性心房颤动合并室性早搏或室内差异传导", "", "Atrial fibrillation with rapid ventricular response with aberrant conduction, or ventricular premature complexes","", "", 1704, 13);
		insertResultRowWide(cols, 142, "过缓性心房颤动合并室性早搏或室内差异传导", "", "Atrial fibrillation with slow ventricular response with aberrant conduction, or ventricular premature complexes","", "", 1705, 13);
		insertResultRowWide(cols, 143, "心房扑动", "", "Atrial flutter","", "", 1710, 13);
		insertResultRowWide(cols, 144, "心房扑动合并室性早搏或室内差异传导", "", "Atrial flutter with aberrant conduction, or ventricular premature complexes","", "", 1713, 13);
		insertResultRowWide(cols, 145, "心房扑动待排", "", "Cannot rule out atrial flutter","", "", 1719, 13);
		insertResultRowWide(cols, 146, "无法判断的规则心律", "", "Undetermined regular rhythm","", "", 1800, 14);
		insertResultRowWide(cols, 147, "无法判断的规则心动过速", "", "Undetermined regular tachycardia","", "", 1801, 14);
		insertResultRowWide(cols, 148, "无法判断的规则心动过缓", "", "Undetermined regular bradycardia","", "", 1802, 14);
		insertResultRowWide(cols, 149, "无法判断的心律", "", "Undetermined rhythm","", "", 1810, 14);
		insertResultRowWide(cols, 150, "无法判断的心动过速", "", "Undetermined tachycardia","", "", 1811, 14);
		insertResultRowWide(cols, 151, "无法判断的心动过缓", "", "Undetermined bradycardia","", "", 1812, 14);
		// IDs 152 to 159 point at subgroup 15.
		insertResultRowWide(cols, 152, "起搏心电图", "", "Pacemaker ECG","", "", 1900, 15);
		insertResultRowWide(cols, 153, "起搏心律", "", "Pacemaker rhythm","", "", 1901, 15);
		insertResultRowWide(cols, 154, "心房起搏心电图", "", "Electronic atrial pacemaker ECG","", "", 1910, 15);
		insertResultRowWide(cols, 155, "心房起搏心律", "", "Electronic atrial pacemaker rhythm","", "", 1911, 15);
		insertResultRowWide(cols, 156, "心室起搏心电图", "", "Electronic ventricular pacemaker ECG","", "", 1920, 15);
		insertResultRowWide(cols, 157, "心室起搏心律", "", "Electronic ventricular pacemaker rhythm","", "", 1921, 15);
		insertResultRowWide(cols, 158, "双腔起搏心电图", "", "Dual chamber electronic pacemaker ECG","", "", 1930, 15);
		insertResultRowWide(cols, 159, "双腔起搏心律", "", "Dual chamber electronic pacemaker rhythm","", "", 1931, 15);
		// IDs 200 and 201 attach directly to category 3, with no subgroup level, so the depth of
		// the tree differs between branches.
		insertResultRowWide(cols, 200, "R波递增不良", "", "Poor R wave progression","", "", 2000, 3);
		insertResultRowWide(cols, 201, "III导联Q波", "", "Q wave in lead III","", "", 2010, 3);
		// Rows 202 to 260 come in consecutive runs, each run pointing at one of subgroups 16 to 21
		// in turn, which gives category 3 a third level.
		insertResultRowWide(cols, 202, "aVF导联异常Q波", "", "Abnormal Q wave in lead II and aVF","", "", 2100, 16);
		insertResultRowWide(cols, 203, "陈旧性下壁心肌梗死待排", "", "Cannot rule out inferior myocardial infarction, probably old","", "", 2111, 16);
		insertResultRowWide(cols, 204, "亚急性下壁心肌梗死待排", "", "Cannot rule out inferior myocardial infarction, probably recent","", "", 2112, 16);
		insertResultRowWide(cols, 205, "急性下壁心肌梗死待排", "", "Cannot rule out inferior myocardial infarction, probably acute","", "", 2113, 16);
		insertResultRowWide(cols, 206, "可疑陈旧性下壁心肌梗死", "", "Possible inferior myocardial infarction, probably old","", "", 2121, 16);
		insertResultRowWide(cols, 207, "可疑亚急性下壁心肌梗死", "", "Possible inferior myocardial infarction, probably recent","", "", 2122, 16);
		insertResultRowWide(cols, 208, "可疑急性下壁心肌梗死", "", "Possible inferior myocardial infarction, probably acute","", "", 2123, 16);
		insertResultRowWide(cols, 209, "陈旧性下壁心肌梗死", "", "Inferior myocardial infarction, probably old","", "", 2131, 16);
		insertResultRowWide(cols, 210, "亚急性下壁心肌梗死", "", "Inferior myocardial infarction, probably recent","", "", 2132, 16);
		insertResultRowWide(cols, 211, "急性下壁心肌梗死", "", "Inferior myocardial infarction, probably acute","", "", 2133, 16);
		insertResultRowWide(cols, 212, "扩展到后壁的陈旧性下壁心肌梗死待排", "", "Cannot rule out inferior myocardial infarction with posterior extension, probably old","", "", 2211, 17);
		insertResultRowWide(cols, 213, "扩展到后壁的亚急性下壁心肌梗死待排", "", "Cannot rule out inferior myocardial infarction with posterior extension, probably recent","", "", 2212, 17);
		insertResultRowWide(cols, 214, "扩展到后壁的急性下壁心肌梗死待排", "", "Cannot rule out inferior myocardial infarction with posterior extension, probably acute","", "", 2213, 17);
		insertResultRowWide(cols, 215, "扩展到后壁的可疑陈旧性下壁心肌梗死", "", "Possible inferior myocardial infarction with posterior extension, probably old","", "", 2221, 17);
		insertResultRowWide(cols, 216, "扩展到后壁的可疑亚急性下壁心肌梗死", "", "Possible inferior myocardial infarction with posterior extension, probably recent","", "", 2222, 17);
		insertResultRowWide(cols, 217, "扩展到后壁的可疑急性下壁心肌梗死", "", "Possible inferior myocardial infarction with posterior extension, probably acute","", "", 2223, 17);
		insertResultRowWide(cols, 218, "扩展到后壁的陈旧性下壁心肌梗死", "", "Inferior myocardial infarction with posterior extension, probably old","", "", 2231, 17);
		insertResultRowWide(cols, 219, "扩展到后壁的亚急性下壁心肌梗死", "", "Inferior myocardial infarction with posterior extension, probably recent","", "", 2232, 17);
		insertResultRowWide(cols, 220, "扩展到后壁的急性下壁心肌梗死", "", "Inferior myocardial infarction with posterior extension, probably acute","", "", 2233, 17);
		insertResultRowWide(cols, 221, "V1/V2导联异常Q波", "", "Abnormal Q wave in lead V1/V2","", "", 2300, 18);
		insertResultRowWide(cols, 222, "陈旧性前间壁心肌梗死待排", "", "Cannot rule out septal myocardial infarction, probably old","", "", 2311, 18);
		insertResultRowWide(cols, 223, "亚急性前间壁心肌梗死待排", "", "Cannot rule out septal myocardial infarction, probably recent","", "", 2312, 18);
		insertResultRowWide(cols, 224, "急性前间壁心肌梗死待排", "", "Cannot rule out septal myocardial infarction, probably acute","", "", 2313, 18);
		insertResultRowWide(cols, 225, "可疑陈旧性前间壁心肌梗死", "", "Possible septal myocardial infarction, probably old","", "", 2321, 18);
		insertResultRowWide(cols, 226, "可疑亚急性前间壁心肌梗死", "", "Possible septal myocardial infarction, probably recent","", "", 2322, 18);
		insertResultRowWide(cols, 227, "可疑急性前间壁心肌梗死", "", "Possible septal myocardial infarction, probably acute","", "", 2323, 18);
		insertResultRowWide(cols, 228, "陈旧性前间壁心肌梗死", "", "Septal myocardial infarction, probably old","", "", 2331, 18);
		insertResultRowWide(cols, 229, "亚急性前间壁心肌梗死", "", "Septal myocardial infarction, probably recent","", "", 2332, 18);
		insertResultRowWide(cols, 230, "急性前间壁心肌梗死", "", "Septal myocardial infarction, probably acute","", "", 2333, 18);
		insertResultRowWide(cols, 231, "V3/V4导联异常Q波", "", "Abnormal Q wave in lead V3/V4","", "", 2400, 19);
		insertResultRowWide(cols, 232, "陈旧性前壁心肌梗死待排", "", "Cannot rule out anterior myocardial infarction, probably old","", "", 2411, 19);
		insertResultRowWide(cols, 233, "亚急性前壁心肌梗死待排", "", "Cannot rule out anterior myocardial infarction, probably recent","", "", 2412, 19);
		insertResultRowWide(cols, 234, "急性前壁心肌梗死待排", "", "Cannot rule out anterior myocardial infarction, probably acute","", "", 2413, 19);
		insertResultRowWide(cols, 235, "可疑陈旧性前壁心肌梗死", "", "Possible anterior myocardial infarction, probably old","", "", 2421, 19);
		insertResultRowWide(cols, 236, "可疑亚急性前壁心肌梗死", "", "Possible anterior myocardial infarction, probably recent","", "", 2422, 19);
		insertResultRowWide(cols, 237, "可疑急性前壁心肌梗死", "", "Possible anterior myocardial infarction, probably acute","", "", 2423, 19);
		insertResultRowWide(cols, 238, "陈旧性前壁心肌梗死", "", "Anterior myocardial infarction, probably old","", "", 2431, 19);
		insertResultRowWide(cols, 239, "亚急性前壁心肌梗死", "", "Anterior myocardial infarction, probably recent","", "", 2432, 19);
		insertResultRowWide(cols, 240, "急性前壁心肌梗死", "", "Anterior myocardial infarction, probably acute","", "", 2433, 19);
		insertResultRowWide(cols, 241, "I/aVL/V5/V6导联异常Q波", "", "Abnormal Q wave in lead I/aVL/V5/V6","", "", 2500, 20);
		insertResultRowWide(cols, 242, "陈旧性侧壁心肌梗死待排", "", "Cannot rule out lateral myocardial infarction, probably old","", "", 2511, 20);
		insertResultRowWide(cols, 243, "亚急性侧壁心肌梗死待排", "", "Cannot rule out lateral myocardial infarction, probably recent","", "", 2512, 20);
		insertResultRowWide(cols, 244, "急性侧壁心肌梗死待排", "", "Cannot rule out lateral myocardial infarction, probably acute","", "", 2513, 20);
		insertResultRowWide(cols, 245, "可疑陈旧性侧壁心肌梗死", "", "Possible lateral myocardial infarction, probably old","", "", 2521, 20);
		insertResultRowWide(cols, 246, "可疑亚急性侧壁心肌梗死", "", "Possible lateral myocardial infarction, probably recent","", "", 2522, 20);
		insertResultRowWide(cols, 247, "可疑急性侧壁心肌梗死", "", "Possible lateral myocardial infarction, probably acute","", "", 2523, 20);
		insertResultRowWide(cols, 248, "陈旧性侧壁心肌梗死", "", "Lateral myocardial infarction, probably old","", "", 2531, 20);
		insertResultRowWide(cols, 249, "亚急性侧壁心肌梗死", "", "Lateral myocardial infarction, probably recent","", "", 2532, 20);
		insertResultRowWide(cols, 250, "急性侧壁心肌梗死", "", "Lateral myocardial infarction, probably acute","", "", 2533, 20);
		insertResultRowWide(cols, 251, "I/aVL/V1~V6导联异常Q波", "", "Abnormal Q wave in lead I/aVL/V1 to V6","", "", 2600, 21);
		insertResultRowWide(cols, 252, "陈旧性广泛前壁心肌梗死待排", "", "Cannot rule out extensive anterior myocardial infarction, probably old","", "", 2611, 21);
		insertResultRowWide(cols, 253, "亚急性广泛前壁心肌梗死待排", "", "Cannot rule out extensive anterior myocardial infarction, probably recent","", "", 2612, 21);
		insertResultRowWide(cols, 254, "急性广泛前壁心肌梗死待排", "", "Cannot rule out extensive anterior myocardial infarction, probably acute","", "", 2613, 21);
		insertResultRowWide(cols, 255, "可疑陈旧性广泛前壁心肌梗死", "", "Possible extensive anterior myocardial infarction, probably old","", "", 2621, 21);
		insertResultRowWide(cols, 256, "可疑亚急性广泛前壁心肌梗死", "", "Possible extensive anterior myocardial infarction, probably recent","", "", 2622, 21);
		insertResultRowWide(cols, 257, "可疑急性广泛前壁心肌梗死", "", "Possible extensive anterior myocardial infarction, probably acute","", "", 2623, 21);
		insertResultRowWide(cols, 258, "陈旧性广泛前壁心肌梗死", "", "Extensive anterior myocardial infarction, probably old","", "", 2631, 21);
		insertResultRowWide(cols, 259, "亚急性广泛前壁心肌梗死", "", "Extensive anterior myocardial infarction, probably recent","", "", 2632, 21);
		insertResultRowWide(cols, 260, "急性广泛前壁心肌梗死", "", "Extensive anterior myocardial infarction, probably acute","", "", 2633, 21);
		// IDs 300 to 304 attach directly to category 4, and IDs 400 to 420 to category 5, with no
		// subgroup level.
		insertResultRowWide(cols, 300, "可疑右心房肥大", "", "Possible right atrial enlargement","", "", 3100, 4);
		insertResultRowWide(cols, 301, "右心房肥大", "", "Right atrial enlargement","", "", 3101, 4);
		insertResultRowWide(cols, 302, "可疑左心房肥大", "", "Possible left atrial enlargement","", "", 3200, 4);
		insertResultRowWide(cols, 303, "左心房肥大", "", "Left atrial enlargement","", "", 3201, 4);
		insertResultRowWide(cols, 304, "双心房肥大", "", "Biatrial enlargement","", "", 3300, 4);
		insertResultRowWide(cols, 400, "短PR间期", "", "Short PR interval","", "", 4000, 5);
		insertResultRowWide(cols, 401, "心室预激", "", "Atypical Wolff-Parkinson-White syndrome","", "", 4100, 5);
		insertResultRowWide(cols, 402, "A型心室预激", "", "Type-A Wolff-Parkinson-White syndrome","", "", 4101, 5);
		insertResultRowWide(cols, 403, "B型心室预激", "", "Type-B Wolff-Parkinson-White syndrome","", "", 4102, 5);
		insertResultRowWide(cols, 404, "可疑窦房传导阻滞", "", "Suspect sinoatrial block","", "", 4200, 5);
		insertResultRowWide(cols, 405, "一度房室传导阻滞", "", "1st degree AV block","", "", 4300, 5);
		insertResultRowWide(cols, 406, "二度I型房室传导阻滞", "", "2nd degree AV block, Mobitz type I","", "", 4301, 5);
		insertResultRowWide(cols, 407, "二度II型房室传导阻滞", "", "2nd degree AV block, Mobitz type II","", "", 4302, 5);
		insertResultRowWide(cols, 408, "二度房室传导阻滞(2:1传导)", "", "AV block, 2:1 type","", "", 4303, 5);
		insertResultRowWide(cols, 409, "高度房室传导阻滞", "", "High-grade AV block","", "", 4304, 5);
		insertResultRowWide(cols, 410, "三度房室传导阻滞", "", "3rd degree AV block","", "", 4305, 5);
		insertResultRowWide(cols, 411, "V1/V2导联呈RSR'(QR)型，可能右室传导延迟", "", "RSR'(QR) pattern in lead V1/V2, possible right ventricular conduction delay","", "", 4401, 5);
		insertResultRowWide(cols, 412, "不完全右束支传导阻滞", "", "Incomplete right bundle branch block","", "", 4402, 5);
		insertResultRowWide(cols, 413, "完全右束支传导阻滞", "", "Right bundle branch block","", "", 4403, 5);
		insertResultRowWide(cols, 414, "完全右束支传导阻滞合并右室肥厚", "", "Right bundle branch block, plus possible RVH","", "", 4404, 5);
		insertResultRowWide(cols, 415, "不完全左束支传导阻滞", "", "Incomplete left bundle branch block","", "", 4501, 5);
		insertResultRowWide(cols, 416, "完全左束支传导阻滞", "", "Left bundle branch block","", "", 4502, 5);
		insertResultRowWide(cols, 417, "左前分支传导阻滞", "", "Left anterior fascicular block","", "", 4600, 5);
		insertResultRowWide(cols, 418, "左后分支传导阻滞", "", "Left posterior fascicular block","", "", 4601, 5);
		insertResultRowWide(cols, 419, "心室内传导延迟", "", "Nonspecific intraventricular conduction delay","", "", 4700, 5);
		insertResultRowWide(cols, 420, "心室内传导阻滞", "", "Nonspecific intraventricular conduction block","", "", 4701, 5);
		// IDs 500 to 510 attach directly to category 6.
		insertResultRowWide(cols, 500, "可疑右心室肥厚", "", "Possible right ventricular hypertrophy","", "", 5100, 6);
		insertResultRowWide(cols, 501, "右心室肥厚", "", "Right ventricular hypertrophy","", "", 5101, 6);
		insertResultRowWide(cols, 502, "右心室肥厚，伴ST-T改变", "", "Right ventricular hypertrophy with repolarization abnormality","", "", 5102, 6);
		insertResultRowWide(cols, 503, "右室高电压", "", "Right ventricular high voltage","", "", 5110, 6);
		insertResultRowWide(cols, 504, "轻度左心室肥厚", "", "Minimal voltage criteria for LVH, maybe normal variant","", "", 5200, 6);
		insertResultRowWide(cols, 505, "可疑左心室肥厚", "", "Possible left ventricular hypertrophy","", "", 5201, 6);
		insertResultRowWide(cols, 506, "中度左心室肥厚", "", "Moderate voltage criteria for LVH, maybe normal variant","", "", 5202, 6);
		insertResultRowWide(cols, 507, "左心室肥厚", "", "Voltage criteria for LVH","", "", 5203, 6);
		insertResultRowWide(cols, 508, "左心室肥厚，伴ST-T改变", "", "Left ventricular hypertrophy with repolarization abnormality","", "", 5204, 6);
		insertResultRowWide(cols, 509, "左室高电压", "", "Left ventricular high voltage","", "", 5210, 6);
		insertResultRowWide(cols, 510, "双心室肥厚", "", "Biventricular hypertrophy","", "", 5300, 6);
		// Rows 600 to 683 point at subgroups 22 to 29 in turn, so category 7, like categories 2
		// and 3, is three levels deep.
		insertResultRowWide(cols, 600, "非特异性ST段抬高", "", "Nonspecific ST elevation","", "", 6000, 22);
		insertResultRowWide(cols, 601, "非特异性ST段压低", "", "Nonspecific ST depression","", "", 6010, 22);
		insertResultRowWide(cols, 602, "非特异性T波异常", "", "Nonspecific T wave abnormality","", "", 6020, 22);
		insertResultRowWide(cols, 603, "非特异性T波异常，可能洋地黄作用", "", "Nonspecific T wave abnormality, possible digitalis effect","", "", 6021, 22);
		insertResultRowWide(cols, 604, "非特异性ST-T异常", "", "Nonspecific ST & T wave abnormality","", "", 6030, 22);
		insertResultRowWide(cols, 605, "非特异性ST-T异常，可能洋地黄作用", "", "Nonspecific ST & T wave abnormality, possible digitalis effect","", "", 6031, 22);
		insertResultRowWide(cols, 606, "ST段抬高，考虑早期复极，心包炎或心肌损伤", "", "ST elevation, consider early repolarization, pericarditis or injury","", "", 6100, 23);
		insertResultRowWide(cols, 607, "ST段抬高，可能是早期复极", "", "ST elevation, probably early repolarization","", "", 6101, 23);
		insertResultRowWide(cols, 608, "早期复极", "", "Early repolarization","", "", 6102, 23);
		insertResultRowWide(cols, 609, "可能为急性心包炎", "", "Possible acute pericarditis","", "", 6201, 24);
		insertResultRowWide(cols, 610, "急性心包炎", "", "Acute pericarditis","", "", 6202, 24);
		insertResultRowWide(cols, 611, "ST段抬高，可能前间壁心外膜下心肌损伤", "", "ST elevation, possible septal injury","", "", 6311, 25);
		insertResultRowWide(cols, 612, "ST段抬高，前间壁心外膜下心肌损伤", "", "ST elevation, consistent with septal injury","", "", 6312, 25);
		insertResultRowWide(cols, 613, "ST段抬高，可能前壁心外膜下心肌损伤", "", "ST elevation, possible anterior injury","", "", 6321, 25);
		insertResultRowWide(cols, 614, "ST段抬高，前壁心外膜下心肌损伤", "", "ST elevation, consistent with anterior injury","", "", 6322, 25);
		insertResultRowWide(cols, 615, "ST段抬高，可能侧壁心外膜下心肌损伤", "", "ST elevation, possible lateral injury","", "", 6331, 25);
		insertResultRowWide(cols, 616, "ST段抬高，侧壁心外膜下心肌损伤", "", "ST elevation, consistent with lateral injury","", "", 6332, 25);
		insertResultRowWide(cols, 617, "ST段抬高，可能前侧壁心外膜下心肌损伤", "", "ST elevation, possible anterolateral injury","", "", 6341, 25);
		insertResultRowWide(cols, 618, "ST段抬高，前侧壁心外膜下心肌损伤", "", "ST elevation, consistent with anterolateral injury","", "", 6342, 25);
		insertResultRowWide(cols, 619, "ST段抬高，可能下壁心外膜下心肌损伤", "", "ST elevation, possible inferior injury","", "", 6351, 25);
		insertResultRowWide(cols, 620, "ST段抬高，下壁心外膜下心肌损伤", "", "ST elevation, consistent with inferior injury","", "", 6352, 25);
		insertResultRowWide(cols, 621, "J点型ST段压低，大致正常", "", "Junctional ST depression, probably normal","", "", 6400, 26);
		insertResultRowWide(cols, 622, "异常J点型ST段压低", "", "Abnormal junctional ST depression","", "", 6401, 26);
		insertResultRowWide(cols, 623, "ST段压低，可能洋地黄作用", "", "ST depression, possible digitalis effect","", "", 6410, 26);
		insertResultRowWide(cols, 624, "轻度ST段压低", "", "Minimal ST depression","", "", 6411, 26);
		insertResultRowWide(cols, 625, "中度ST段压低", "", "Moderate ST depression","", "", 6412, 26);
		insertResultRowWide(cols, 626, "显著ST段压低，可能心肌缺血", "", "Marked ST depression, possible subendocardial injury","", "", 6413, 26);
		insertResultRowWide(cols, 627, "显著ST段压低，可能心肌缺血或洋地黄作用", "", "Marked ST depression, possible subendocardial injury or digitalis effect","", "", 6414, 26);
		insertResultRowWide(cols, 628, "显著ST段压低，符合心肌缺血", "", "Marked ST depression, consistent with subendocardial injury","", "", 6415, 26);
		insertResultRowWide(cols, 629, "T波低平", "", "Flattened T wave","", "", 6501, 27);
		insertResultRowWide(cols, 630, "T波倒置", "", "Inverted T wave","", "", 6502, 27);
		insertResultRowWide(cols, 631, "T波双向", "", "Biphasic T wave","", "", 6503, 27);
		insertResultRowWide(cols, 632, "T波双向、低平", "", "Biphasic and flattened T wave","", "", 6504, 27);
		insertResultRowWide(cols, 633, "T波双向、倒置", "", "Biphasic and inverted T wave","", "", 6505, 27);
		insertResultRowWide(cols, 634, "T波低平、倒置", "", "Flattened and inverted T wave","", "", 6506, 27);
		insertResultRowWide(cols, 635, "T波双向、低平、倒置", "", "Biphasic, flattened and inverted T wave","", "", 6507, 27);
		insertResultRowWide(cols, 636, "T波高耸，可能高钾血症", "", "Tall T wave, possible hyperkalemia","", "", 6600, 27);
		insertResultRowWide(cols, 637, "T波异常，可能前壁心肌缺血", "", "T wave abnormality, possible anterior ischemia","", "", 6711, 28);
		insertResultRowWide(cols, 638, "T波异常，可能前壁心肌缺血或洋地黄作用", "", "T wave abnormality, possible anterior ischemia or digitalis effect","", "", 6712, 28);
		insertResultRowWide(cols, 639, "T波异常，符合前壁心肌缺血", "", "Marked T wave abnormality, consistent with anterior ischemia","", "", 6713, 28);
		insertResultRowWide(cols, 640, "T波异常，可能侧壁心肌缺血", "", "T wave abnormality, possible lateral ischemia","", "", 6721, 28);
		insertResultRowWide(cols, 641, "T波异常，可能侧壁心肌缺血或洋地黄作用", "", "T wave abnormality, possible lateral ischemia or digitalis effect","", "", 6722, 28);
		insertResultRowWide(cols, 642, "T波异常，符合侧壁心肌缺血", "", "Marked T wave abnormality, consistent with lateral ischemia","", "", 6723, 28);
		insertResultRowWide(cols, 643, "T波异常，可能下壁心肌缺血", "", "T wave abnormality, possible inferior ischemia","", "", 6731, 28);
		insertResultRowWide(cols, 644, "T波异常，可能下壁心肌缺血或洋地黄作用", "", "T wave abnormality, possible inferior ischemia or digitalis effect","", "", 6732, 28);
		insertResultRowWide(cols, 645, "T波异常，符合下壁心肌缺血", "", "Marked T wave abnormality, consistent with inferior ischemia","", "", 6733, 28);
		insertResultRowWide(cols, 646, "T波异常，可能前壁和侧壁心肌缺血", "", "T wave abnormality, possible anterolateral ischemia","", "", 6741, 28);
		insertResultRowWide(cols, 647, "T波异常，可能前壁和侧壁心肌缺血或洋地黄作用", "", "T wave abnormality, possible anterolateral ischemia or digitalis effect","", "", 6742, 28);
		insertResultRowWide(cols, 648, "T波异常，符合前壁和侧壁心肌缺血", "", "Marked T wave abnormality, consistent with anterolateral ischemia","", "", 6743, 28);
		insertResultRowWide(cols, 649, "T波异常，可能前壁和下壁心肌缺血", "", "T wave abnormality, possible anterior and inferior ischemia","", "", 6751, 28);
		insertResultRowWide(cols, 650, "T波异常，可能前壁和下壁心肌缺血或洋地黄作用", "", "T wave abnormality, possible anterior and inferior ischemia or digitalis effect","", "", 6752, 28);
		insertResultRowWide(cols, 651, "T波异常，符合前壁和下壁心肌缺血", "", "Marked T wave abnormality, consistent with anterior and inferior ischemia","", "", 6753, 28);
		insertResultRowWide(cols, 652, "T波异常，可能侧壁和下壁心肌缺血", "", "T wave abnormality, possible inferolateral ischemia","", "", 6761, 28);
		insertResultRowWide(cols, 653, "T波异常，可能侧壁和下壁心肌缺血或洋地黄作用", "", "T wave abnormality, possible erolateral ischemia or digitalis effect","", "", 6762, 28);
		insertResultRowWide(cols, 654, "T波异常，符合侧壁和下壁心肌缺血", "", "Marked T wave abnormality, consistent with erolateral ischemia","", "", 6763, 28);
		insertResultRowWide(cols, 655, "T波异常，可能前壁、侧壁和下壁心肌缺血", "", "T wave abnormality, possible anterior, lateral and inferior anischemia","", "", 6771, 28);
		insertResultRowWide(cols, 656, "T波异常，可能前壁、侧壁和下壁心肌缺血或洋地黄作用", "", "T wave abnormality, possible anterior, lateral and inferior ischemia or digitalis effect","", "", 6772, 28);
		insertResultRowWide(cols, 657, "T波异常，符合前壁、侧壁和下壁心肌缺血", "", "Marked T wave abnormality, consistent with anterior, lateral and inferior ischemia","", "", 6773, 28);
		insertResultRowWide(cols, 658, "轻度ST-T异常", "", "Minimal ST & T wave abnormality","", "", 6810, 29);
		insertResultRowWide(cols, 659, "ST-T异常", "", "ST & T wave abnormality","", "", 6811, 29);
		insertResultRowWide(cols, 660, "ST-T异常，可能心肌缺血", "", "ST & T wave abnormality, possible subendocardial injury","", "", 6820, 29);
		insertResultRowWide(cols, 661, "ST-T异常，可能心肌缺血或洋地黄作用", "", "ST & T wave abnormality, possible subendocardial injury or digitalis effect","", "", 6821, 29);
		insertResultRowWide(cols, 662, "ST-T异常，符合心肌缺血", "", "ST & T  marked wave abnormality, consistent with subendocardial injury","", "", 6822, 29);
		insertResultRowWide(cols, 663, "ST-T异常，可能前壁心肌缺血", "", "ST & T wave abnormality, possible anterior ischemia","", "", 6911, 29);
		insertResultRowWide(cols, 664, "ST-T异常，可能前壁心肌缺血或洋地黄作用", "", "ST & T wave abnormality, possible anterior ischemia or digitalis effect","", "", 6912, 29);
		insertResultRowWide(cols, 665, "ST-T异常，符合前壁心肌缺血", "", "ST & marked T wave abnormality, consistent with anterior ischemia","", "", 6913, 29);
		insertResultRowWide(cols, 666, "ST-T异常，可能侧壁心肌缺血", "", "ST & T wave abnormality, possible lateral ischemia","", "", 6921, 29);
		insertResultRowWide(cols, 667, "ST-T异常，可能侧壁心肌缺血或洋地黄作用", "", "ST & T wave abnormality, possible lateral ischemia or digitalis effect","", "", 6922, 29);
		insertResultRowWide(cols, 668, "ST-T异常，符合侧壁心肌缺血", "", "ST & marked T wave abnormality, consistent with lateral ischemia","", "", 6923, 29);
		insertResultRowWide(cols, 669, "ST-T异常，可能下壁心肌缺血", "", "ST & T wave abnormality, possible inferior ischemia","", "", 6931, 29);
		insertResultRowWide(cols, 670, "ST-T异常，可能下壁心肌缺血或洋地黄作用", "", "ST & T wave abnormality, possible inferior ischemia or digitalis effect","", "", 6932, 29);
		insertResultRowWide(cols, 671, "ST-T异常，符合下壁心肌缺血", "", "ST & marked T wave abnormality, consistent with inferior ischemia","", "", 6933, 29);
		insertResultRowWide(cols, 672, "ST-T异常，可能前壁和侧壁心肌缺血", "", "ST & T wave abnormality, possible anterolateral ischemia","", "", 6941, 29);
		insertResultRowWide(cols, 673, "ST-T异常，可能前壁和侧壁心肌缺血或洋地黄作用", "", "ST & T wave abnormality, possible anterolateral ischemia or digitalis effect","", "", 6942, 29);
		insertResultRowWide(cols, 674, "ST-T异常，符合前壁和侧壁心肌缺血", "", "ST & marked T wave abnormality, consistent with anterolateral ischemia","", "", 6943, 29);
		insertResultRowWide(cols, 675, "ST-T异常，可能前壁和下壁心肌缺血", "", "ST & T wave abnormality, possible anterior and inferior ischemia","", "", 6951, 29);
		insertResultRowWide(cols, 676, "ST-T异常，可能前壁和下壁心肌缺血或洋地黄作用", "", "ST & T wave abnormality, possible anterior and inferior ischemia or digitalis effect","", "", 6952, 29);
		insertResultRowWide(cols, 677, "ST-T异常，符合前壁和下壁心肌缺血", "", "ST & marked T wave abnormality, consistent with anterior and inferior ischemia","", "", 6953, 29);
		insertResultRowWide(cols, 678, "ST-T异常，可能侧壁和下壁心肌缺血", "", "ST & T wave abnormality, possible inferolateral ischemia","", "", 6961, 29);
		insertResultRowWide(cols, 679, "ST-T异常，可能侧壁和下壁心肌缺血或洋地黄作用", "", "ST & T wave abnormality, possible inferolateral ischemia or digitalis effect","", "", 6962, 29);
		insertResultRowWide(cols, 680, "ST-T异常，符合侧壁和下壁心肌缺血", "", "ST & marked T wave abnormality, consistent with inferolateral ischemia","", "", 6963, 29);
		insertResultRowWide(cols, 681, "ST-T异常，可能前壁、侧壁和下壁心肌缺血", "", "ST & T wave abnormality, possible anterior, lateral and inferior ischemia","", "", 6971, 29);
		insertResultRowWide(cols, 682, "ST-T异常，可能前壁、侧壁和下壁心肌缺血或洋地黄作用", "", "ST & T wave abnormality, possible anterior, lateral and inferior ischemia or digitalis effect","", "", 6972, 29);
		insertResultRowWide(cols, 683, "ST-T异常，符合前壁、侧壁和下壁心肌缺血", "", "ST & marked T wave abnormality, consistent with anterior, lateral and inferior ischemia","", "", 6973, 29);
		// IDs 700 to 706 attach directly to category 8, and IDs 800 to 808 to category 9.
		insertResultRowWide(cols, 700, "不确定的电轴偏移", "", "Indeterminate axis","", "", 7000, 8);
		insertResultRowWide(cols, 701, "电轴左偏", "", "Abnormal left axis deviation","", "", 7101, 8);
		insertResultRowWide(cols, 702, "电轴轻度右偏", "", "Moderate right axis deviation","", "", 7201, 8);
		insertResultRowWide(cols, 703, "电轴右偏", "", "Abnormal right axis deviation","", "", 7202, 8);
		insertResultRowWide(cols, 704, "电轴重度右偏", "", "Abnormal right superior axis deviation","", "", 7203, 8);
		insertResultRowWide(cols, 705, "S1-S2-S3图形", "", "S1-S2-S3 pattern","", "", 7300, 8);
		insertResultRowWide(cols, 706, "QRS-T夹角异常", "", "Abnormal QRS-T Angle","", "", 7400, 8);
		insertResultRowWide(cols, 800, "左右上肢电极可能反接", "", "Suspect arm lead electrode reversal","", "", 8000, 9);
		insertResultRowWide(cols, 801, "顺钟向转位", "", "Clockwise rotation","", "", 8101, 9);
		insertResultRowWide(cols, 802, "逆钟向转位", "", "Counterclockwise rotation","", "", 8102, 9);
		insertResultRowWide(cols, 803, "肢导联低电压", "", "Low QRS voltage in limb leads","", "", 8201, 9);
		insertResultRowWide(cols, 804, "胸导联低电压", "", "Low QRS voltage in chest leads","", "", 8202, 9);
		insertResultRowWide(cols, 805, "低电压", "", "Low QRS voltage","", "", 8203, 9);
		insertResultRowWide(cols, 806, "QTc间期延长", "", "Long QTc interval","", "", 8301, 9);
		insertResultRowWide(cols, 807, "QTc间期短缩", "", "Short QTc interval","", "", 8302, 9);
		insertResultRowWide(cols, 808, "右位心", "", "Dextrocardia","", "", 8400, 9);
		// Commits only when this call opened the transaction; with false the caller decides.
		// Inside onUpgrade the transaction is nested in SQLiteOpenHelper's own upgrade
		// transaction, so nothing is final until that outer transaction ends.
		if (beginTransaction) 
		{
			getDatabase().setTransactionSuccessful();
			getDatabase().endTransaction();
		}
	}

	/**
	 * Builds a positional insert from two parallel arrays and binds the values, so quotes inside a
	 * value need no escaping, while table and column names are spliced in as written. Returns
	 * false without touching the database when either array is null or their lengths differ;
	 * otherwise returns true, and SQL errors come out as exceptions from execSQL. For cols {ID,
	 * Code} it runs insert into T ( ID,Code )  values  ( ?,? ) with the two values bound in order.
	 */
	public boolean insertValues(String tableName, String cols[], String values[]) 
	{
		// verify the input values
		if (cols == null || values == null || cols.length != values.length) {
			return false;
		}

		// Drops the text the previous build left in the shared buffer; without this, the new
		// statement would be appended to the old one.
		sqlBuffer.delete(0, sqlBuffer.length());

		sqlBuffer.append("insert into ");
		sqlBuffer.append(tableName);
		sqlBuffer.append(" ( ");
		for (int i = 0; i < cols.length; i++) {
			sqlBuffer.append(cols[i]);
			if (i != cols.length - 1) {
				sqlBuffer.append(",");
			}
		}
		sqlBuffer.append(" ) ");
		sqlBuffer.append(" values ");
		sqlBuffer.append(" ( ");
		// One ? per column keeps placeholders and values in step. An empty cols array yields an
		// empty column list, which SQLite rejects with an exception.
		for (int i = 0; i < cols.length; i++) {
			sqlBuffer.append("?");
			if (i != cols.length - 1) {
				sqlBuffer.append(",");
			}
		}
		sqlBuffer.append(" ) ");

		// Values are bound as text, and column affinity turns numeric text into numbers in int
		// columns, so "101" is stored in ID as 101.
		getDatabase().execSQL(sqlBuffer.toString(), values);

		return true;

	}

	/**
	 * Builds update T set a = ? , b = ? where x = ? and y = ? from two pairs of parallel arrays,
	 * then binds the set values followed by the where values. Returns false when either pair is
	 * null or mismatched in length; otherwise returns true whether or not any row matched. An
	 * empty where_cols leaves a bare where, which SQLite rejects.
	 */
	public boolean updateValues(String tableName, String cols[],
			String values[], String where_cols[], String where_values[]) {
		// verify the input values
		if (cols == null || values == null || cols.length != values.length
				|| where_cols == null || where_values == null || where_cols.length != where_values.length) {
			return false;
		}

		// Reuses the shared buffer, so clearing it first removes whatever insertValues or an
		// earlier update left there.
		sqlBuffer.delete(0, sqlBuffer.length());
		sqlBuffer.append(" update ");
		sqlBuffer.append(tableName);
		sqlBuffer.append(" set ");
		for (int i = 0; i < cols.length; i++) {
			sqlBuffer.append(cols[i]);
			sqlBuffer.append(" = ? ");
			if (i != cols.length - 1) {
				sqlBuffer.append(" , ");
			}
		}

		sqlBuffer.append(" where ");
		// Conditions are joined with and, so a row changes only when every listed column equals
		// its value.
		for (int i = 0; i < where_cols.length; i++) {
			sqlBuffer.append(where_cols[i]);
			sqlBuffer.append(" = ? ");
			if (i != where_cols.length - 1) {
				sqlBuffer.append(" and ");
			}
		}

		// Bound arguments follow placeholder order: all set values first, then the where values,
		// matching the text built above.
		String bindArgs[] = new String[values.length + where_values.length];
		System.arraycopy(values, 0, bindArgs, 0, values.length);
		System.arraycopy(where_values, 0, bindArgs, values.length, where_values.length);
		// Callers pass string where-values as SQL literals ('a''b'); bound values need the plain
		// text, so such a literal is unquoted here. Bare values, such as numbers, bind as given.
		for (int i = values.length; i < bindArgs.length; i++) {
			String value = bindArgs[i];
			// For example, the where value 'it''s' binds as it's and '5' binds as 5, while a lone
			// ' of length 1 and null pass through unchanged. Set values are never unquoted, so a
			// quoted set value is stored with its quotes.
			if (value != null && value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
				bindArgs[i] = value.substring(1, value.length() - 1).replace("''", "'");
			}
		}

		getDatabase().execSQL(sqlBuffer.toString(), bindArgs);

		return true;
	}

	/**
	 * Opens the writable database on the first call and returns the same handle after that, and
	 * this first open is where SQLiteOpenHelper runs onCreate or onUpgrade. Upgrade steps that
	 * call helper methods set the field to their db beforehand, because SQLiteOpenHelper refuses a
	 * getWritableDatabase call made while it is already opening the database.
	 */
	public SQLiteDatabase getDatabase() {
		if (database == null) {
			Logger.e("getWritableDatabase()");
			database = this.getWritableDatabase();
		}

		return database;
	}

	/**
	 * Fills the result table with the built-in findings inside its own transaction. onCreate
	 * leaves ECG_RESULT_TAB empty, so a new file has no findings until this runs, and running it
	 * twice duplicates every built-in row.
	 */
	public void populateResultTable() {
		insertDefaultResults(true);
	}

	/**
	 * Runs when the file has no schema version yet and builds all four tables directly at their
	 * current layout, so no upgrade step runs for a new file. No rows are inserted here. db is
	 * stored so the helper methods have a handle before getWritableDatabase returns.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		Logger.e("DataBase_Operation - onCreate");
		db.execSQL(dataTableSql);
		db.execSQL(resultTableSql);
		db.execSQL(worklistTableSql);
		db.execSQL(loginAccountTableSql);
		
		database = db;
	}

	/**
	 * Walks the stored version up one step at a time: ver starts at oldVersion, and each pass runs
	 * the case for ver, which moves the schema from ver to ver+1. For oldVersion 10 the loop
	 * visits ver 10 through 15. Versions below 2 have no case, so the loop passes over them and
	 * the first change applied is step 2. SQLiteOpenHelper wraps this call in one transaction, so
	 * an exception in any step rolls back all steps.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		if(oldVersion < newVersion) 
		{
			int ver = oldVersion;
			String sql = "";
			while(ver < newVersion) 
			{
				switch(ver) 
				{
				// The data-table steps share one pattern: rename the old table, create the current
				// layout from dataTableSql, copy the rows with an explicit column list, then drop
				// the old table. Columns left out of the list stay NULL because the layout
				// declares no defaults, and _id is never copied, so every copied row gets a new
				// _id.
				case 2:
					db.execSQL("alter table  ECG_DATA_TAB rename to _temp_tab");
					db.execSQL(dataTableSql);
					// The select is matched by position: old SynchronizationMark fills
					// PatientInfoOnly, old UpLoadMark fills SynchronizationMark, and EcgMode and
					// UpLoadMark start at 0.
					sql = "insert into ECG_DATA_TAB(ID, Name, Age, Gender, Birthday_Day, Birthday_Year, Birthday_Month, Department, EcgMode, PatientInfoOnly, checkDate, checkTime, HeartRate, RecordSecond, UpLoadMark, SynchronizationMark, ExportMark, FileName) select ID, Name, Age, Gender, Birthday_Day, Birthday_Year, Birthday_Month, Department, 0, SynchronizationMark, checkDate, checkTime, HeartRate, RecordSecond, 0, UpLoadMark, ExportMark, FileName from _temp_tab";
					db.execSQL(sql);
					db.execSQL("drop table if exists _temp_tab");
					break;
				// Adds rows 200 to 208 under ParentID 2 through insertResultRow, which reaches the
				// database via getDatabase; pointing the field at db first keeps that call from
				// reopening the file during the upgrade. The rows carry ManualInputMark 0, so step
				// 5, which keeps only rows marked 1, discards them when it rebuilds the table.
				case 3: {
					database = db;
					getDatabase().beginTransaction();

					// insertResultRow writes only these seven columns, with no FrenchName or
					// ItalianName.
					String[] cols = {"ID", "ChineseName", "JapaneseName",
							"EnglishName", "Code", "ParentID", "ManualInputMark" };

					insertResultRow(cols, 200, "室上性期前收缩形成三联律",
							"", "Supraventricular premature complexes in a pattern of trigeminy", 1476, 2);
					insertResultRow(cols, 201, "室上性期前收缩成对", "",
							"Supraventricular premature complexes in a pattern of couplet", 1477, 2);
					insertResultRow(cols, 202, "阵发性室上性期前收缩", "",
							"Paroxysmal supraventricular premature complexes", 1478, 2);
					insertResultRow(cols, 203, "室性期前收缩形成三联律",
							"", "Ventricular premature complexes in a pattern of trigeminy", 1576, 2);
					insertResultRow(cols, 204, "室性期前收缩成对", "",
							"Ventricular premature complexes in a pattern of couplet", 1577, 2);
					insertResultRow(cols, 205, "阵发性室性期前收缩", "",
							"Paroxysmal ventricular premature complexes", 1578, 2);
					insertResultRow(cols, 206, "异位性期前收缩形成三联律",
							"", "Ectopic premature complexes in a pattern of trigeminy", 1976, 2);
					insertResultRow(cols, 207, "异位性期前收缩成对", "",
							"Ectopic premature complexes in a pattern of couplet", 1977, 2);
					insertResultRow(cols, 208, "阵发性异位性期前收缩", "",
							"Paroxysmal ectopic premature complexes", 1978, 2);

					getDatabase().setTransactionSuccessful();
					getDatabase().endTransaction();
					// The constructor's getDatabase call stores the handle returned by
					// getWritableDatabase once opening completes, so the field does not need to
					// keep pointing at db.
					database = null;
					break;
				}
				// Picks its copy by whether the old table has Department. With it, Department,
				// EcgMode and ExportMark are kept; without it, Department becomes '' and EcgMode
				// and ExportMark become 0. Both branches add SaveSource as 0. A file that ran step
				// 2 in the same upgrade always takes the first branch, since step 2 rebuilt the
				// table from dataTableSql, which has Department.
				case 4: {
					Logger.e("DataBase_Operation - onUpgrade - 4");

					if (columnExists(db, "ECG_DATA_TAB", "Department")) {
						db.execSQL("alter table  ECG_DATA_TAB rename to _temp_tab");
						db.execSQL(dataTableSql);
						sql = "insert into ECG_DATA_TAB(ID, Name, Age, Gender, Birthday_Day, Birthday_Year, Birthday_Month, Department, EcgMode, PatientInfoOnly, checkDate, checkTime, HeartRate, RecordSecond, SaveSource, UpLoadMark, SynchronizationMark, ExportMark, FileName) select ID, Name, Age, Gender, Birthday_Day, Birthday_Year, Birthday_Month, Department, EcgMode, PatientInfoOnly, checkDate, checkTime, HeartRate, RecordSecond, 0, UpLoadMark, SynchronizationMark, ExportMark, FileName from _temp_tab";
						db.execSQL(sql);
						db.execSQL("drop table if exists _temp_tab");
					} else {
						db.execSQL("alter table  ECG_DATA_TAB rename to _temp_tab");
						db.execSQL(dataTableSql);
						sql = "insert into ECG_DATA_TAB(ID, Name, Age, Gender, Birthday_Day, Birthday_Year, Birthday_Month, Department, EcgMode, PatientInfoOnly, checkDate, checkTime, HeartRate, RecordSecond, SaveSource, UpLoadMark, SynchronizationMark, ExportMark, FileName) select ID, Name, Age, Gender, Birthday_Day, Birthday_Year, Birthday_Month, '', 0, PatientInfoOnly, checkDate, checkTime, HeartRate, RecordSecond, 0, UpLoadMark, SynchronizationMark, 0, FileName from _temp_tab";
						db.execSQL(sql);
						db.execSQL("drop table if exists _temp_tab");
					}
					break;
				}
				// Rebuilds the result table at the current layout, refills the built-in tree, then
				// copies back only the user-entered rows (ManualInputMark 1), so old built-in rows
				// are replaced rather than merged. insertDefaultResults reaches db through the
				// field set here.
				case 5: {
					Logger.e("DataBase_Operation - onUpgrade - 5");
					database = db;
					db.execSQL("alter table ECG_RESULT_TAB rename to _temp_res_tab");
					db.execSQL(resultTableSql);
					insertDefaultResults(true);
					
					//将手动输入的结果拷贝过来
					db.execSQL("insert into ECG_RESULT_TAB(ID, ChineseName, JapaneseName, EnglishName, Code, ParentID, ManualInputMark) select ID, ChineseName, JapaneseName, EnglishName, Code, ParentID, ManualInputMark from _temp_res_tab where ManualInputMark = 1");
					db.execSQL("drop table if exists _temp_res_tab");
					
					database = null;
					break;
				}
				// Adds HospitalizationNumber and OutpatientNumber, filled with '' for existing
				// rows.
				case 6: {
					Logger.e("DataBase_Operation - onUpgrade - 6");

					db.execSQL("alter table ECG_DATA_TAB rename to _temp_tab");
					db.execSQL(dataTableSql);
					sql = "insert into ECG_DATA_TAB(ID, Name, Age, Gender, Birthday_Day, Birthday_Year, Birthday_Month, Department, HospitalizationNumber, OutpatientNumber, EcgMode, PatientInfoOnly, checkDate, checkTime, HeartRate, RecordSecond, SaveSource, UpLoadMark, SynchronizationMark, ExportMark, FileName) select ID, Name, Age, Gender, Birthday_Day, Birthday_Year, Birthday_Month, Department, '', '', EcgMode, PatientInfoOnly, checkDate, checkTime, HeartRate, RecordSecond, SaveSource, UpLoadMark, SynchronizationMark, ExportMark, FileName from _temp_tab";
					db.execSQL(sql);
					db.execSQL("drop table if exists _temp_tab");
					break;
				}
				// Adds UrlReportFileName, filled with '' for existing rows.
				case 7: {
					Logger.e("DataBase_Operation - onUpgrade - 7");

					db.execSQL("alter table ECG_DATA_TAB rename to _temp_tab");
					db.execSQL(dataTableSql);
					sql = "insert into ECG_DATA_TAB(ID, Name, Age, Gender, Birthday_Day, Birthday_Year, Birthday_Month, Department, HospitalizationNumber, OutpatientNumber, EcgMode, PatientInfoOnly, checkDate, checkTime, HeartRate, RecordSecond, SaveSource, UpLoadMark, SynchronizationMark, ExportMark, FileName, UrlReportFileName) select ID, Name, Age, Gender, Birthday_Day, Birthday_Year, Birthday_Month, Department, HospitalizationNumber, OutpatientNumber, EcgMode, PatientInfoOnly, checkDate, checkTime, HeartRate, RecordSecond, SaveSource, UpLoadMark, SynchronizationMark, ExportMark, FileName, '' from _temp_tab";
					db.execSQL(sql);
					db.execSQL("drop table if exists _temp_tab");
					break;
				}
				// Adds CheckDoctor, AuditDoctor and EcgNetImgFileName as '', and
				// EcgNetDownloadMark as 0.
				case 8: {
					
					Logger.e("DataBase_Operation - onUpgrade - 8");

					db.execSQL("alter table ECG_DATA_TAB rename to _temp_tab");
					db.execSQL(dataTableSql);
					sql = "insert into ECG_DATA_TAB(ID, Name, Age, Gender, Birthday_Day, Birthday_Year, Birthday_Month, Department, HospitalizationNumber, OutpatientNumber, CheckDoctor, AuditDoctor, EcgMode, PatientInfoOnly, checkDate, checkTime, HeartRate, RecordSecond, SaveSource, UpLoadMark, EcgNetDownloadMark, SynchronizationMark, ExportMark, FileName, EcgNetImgFileName, UrlReportFileName) select ID, Name, Age, Gender, Birthday_Day, Birthday_Year, Birthday_Month, Department, HospitalizationNumber, OutpatientNumber, '', '', EcgMode, PatientInfoOnly, checkDate, checkTime, HeartRate, RecordSecond, SaveSource, UpLoadMark, 0, SynchronizationMark, ExportMark, FileName, '', UrlReportFileName from _temp_tab";
					db.execSQL(sql);
					db.execSQL("drop table if exists _temp_tab");
					break;
				}
				// Adds Height, Weight and both blood pressure fields as 0, and EcgNetImgFile2Name
				// as ''.
				case 9: {
					
					Logger.e("DataBase_Operation - onUpgrade - 9");

					db.execSQL("alter table ECG_DATA_TAB rename to _temp_tab");
					db.execSQL(dataTableSql);
					sql = "insert into ECG_DATA_TAB(ID, Name, Age, Gender, Birthday_Day, Birthday_Year, Birthday_Month, Department, HospitalizationNumber, OutpatientNumber, Height, Weight, BloodPressure_Sys, BloodPressure_Dia, CheckDoctor, AuditDoctor, EcgMode, PatientInfoOnly, checkDate, checkTime, HeartRate, RecordSecond, SaveSource, UpLoadMark, EcgNetDownloadMark, SynchronizationMark, ExportMark, FileName, EcgNetImgFileName, EcgNetImgFile2Name, UrlReportFileName) select ID, Name, Age, Gender, Birthday_Day, Birthday_Year, Birthday_Month, Department, HospitalizationNumber, OutpatientNumber, 0, 0, 0, 0, CheckDoctor, AuditDoctor, EcgMode, PatientInfoOnly, checkDate, checkTime, HeartRate, RecordSecond, SaveSource, UpLoadMark, EcgNetDownloadMark, SynchronizationMark, ExportMark, FileName, EcgNetImgFileName, '', UrlReportFileName from _temp_tab";
					db.execSQL(sql);
					db.execSQL("drop table if exists _temp_tab");
					break;
				}
				// Drops the account table and creates it empty from loginAccountTableSql, so any
				// stored accounts are gone after this step.
				case 10: {
					Logger.e("DataBase_Operation - onUpgrade - 10");
					db.execSQL("drop table if exists ECG_LOGIN_ACCOUNT_TAB");
					db.execSQL(loginAccountTableSql);
					break;
				}
				// Adds the eight Custom item and content pairs as '', and CustomNumber as 0.
				case 11: {
					Logger.e("DataBase_Operation - onUpgrade - 11");

					db.execSQL("alter table ECG_DATA_TAB rename to _temp_tab");
					db.execSQL(dataTableSql);
					sql = "insert into ECG_DATA_TAB(ID, Name, Age, Gender, Birthday_Day, Birthday_Year, Birthday_Month, Department, HospitalizationNumber, OutpatientNumber, Height, Weight, BloodPressure_Sys, BloodPressure_Dia, Custom1Item, Custom1Content, Custom2Item, Custom2Content, Custom3Item, Custom3Content, Custom4Item, Custom4Content ,Custom5Item, Custom5Content, Custom6Item, Custom6Content, Custom7Item, Custom7Content, Custom8Item, Custom8Content, CustomNumber, CheckDoctor, AuditDoctor, EcgMode, PatientInfoOnly, checkDate, checkTime, HeartRate, RecordSecond, SaveSource, UpLoadMark, EcgNetDownloadMark, SynchronizationMark, ExportMark, FileName, EcgNetImgFileName, EcgNetImgFile2Name, UrlReportFileName) select ID, Name, Age, Gender, Birthday_Day, Birthday_Year, Birthday_Month, Department, HospitalizationNumber, OutpatientNumber, Height, Weight, BloodPressure_Sys, BloodPressure_Dia, '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', 0, CheckDoctor, AuditDoctor, EcgMode, PatientInfoOnly, checkDate, checkTime, HeartRate, RecordSecond, SaveSource, UpLoadMark, EcgNetDownloadMark, SynchronizationMark, ExportMark, FileName, EcgNetImgFileName, EcgNetImgFile2Name, UrlReportFileName from _temp_tab";
					db.execSQL(sql);
					db.execSQL("drop table if exists _temp_tab");
					break;
				}
				// Keeps Account, Password, RememberPasswordMark, Server and Port. The integer
				// settings from UserStatus to PortHTTP start at -100, and the text fields from
				// UserName to CustomName8 start as ''.
				case 12: {
					Logger.e("DataBase_Operation - onUpgrade - 12");

					db.execSQL("alter table ECG_LOGIN_ACCOUNT_TAB rename to _temp_tab");
					db.execSQL(loginAccountTableSql);
					sql = "insert into ECG_LOGIN_ACCOUNT_TAB(Account, Password, RememberPasswordMark, Server, Port, UserStatus, UserType, EnableSSL, UserPermissions, PortFTP, PortDCM, PortHL7, PortWL, PortHTTP, UserName, UserHospital, DeviceID, IPaddrHTTP, IPaddrFTP, IPaddrDCM, RAETitleDCM, LAETitleDCM, IPaddrHL7, IPaddrWL, RAETitleWL, LAETitleWL, CustomName1, CustomName2, CustomName3, CustomName4, CustomName5, CustomName6, CustomName7, CustomName8) select Account, Password, RememberPasswordMark, Server, Port, -100, -100, -100, -100, -100, -100, -100, -100, -100, '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '' from _temp_tab";
					db.execSQL(sql);
					db.execSQL("drop table if exists _temp_tab");
					break;
				}
				// Empties the result table with clearTable, which removes user-entered rows too,
				// then refills the built-in tree. Both calls go through getDatabase, which is why
				// the field is set to db first.
				case 13: {
					database = db;
					
					Logger.e("DataBase_Operation - onUpgrade - 13");
					
					clearTable("ECG_RESULT_TAB");
					insertDefaultResults(true);
					
					db.execSQL("alter table ECG_DATA_TAB rename to data_temp_tab");					
					db.execSQL(dataTableSql);	
					
					// Department moves into ApplyDepartment by position, and the new check, bed,
					// exam and apply fields start as ''. The Department column of the new table
					// stays NULL.
					sql = "insert into ECG_DATA_TAB(ID, Name, Age, Gender, Birthday_Day, Birthday_Year, Birthday_Month, Height, Weight, BloodPressure_Sys, BloodPressure_Dia, Custom1Item, Custom1Content, Custom2Item, Custom2Content, Custom3Item, Custom3Content, Custom4Item, Custom4Content ,Custom5Item, Custom5Content, Custom6Item, Custom6Content, Custom7Item, Custom7Content, Custom8Item, Custom8Content, CustomNumber, HospitalizationNumber, OutpatientNumber, CheckNumber, BedNumber, ExamNumber, ApplyDateTime, ApplyHospital, ApplyBranch, ApplyDepartment, ApplyDoctor,CheckDoctor, AuditDoctor, EcgMode, PatientInfoOnly, checkDate, checkTime, HeartRate, RecordSecond, SaveSource, UpLoadMark, EcgNetDownloadMark, SynchronizationMark, ExportMark, FileName, EcgNetImgFileName, EcgNetImgFile2Name, UrlReportFileName) select ID, Name, Age, Gender, Birthday_Day, Birthday_Year, Birthday_Month, Height, Weight, BloodPressure_Sys, BloodPressure_Dia, Custom1Item, Custom1Content, Custom2Item, Custom2Content, Custom3Item, Custom3Content, Custom4Item, Custom4Content,Custom5Item, Custom5Content, Custom6Item, Custom6Content, Custom7Item, Custom7Content, Custom8Item, Custom8Content, CustomNumber, HospitalizationNumber, OutpatientNumber,  '', '', '', '', '', '', Department, '', CheckDoctor, AuditDoctor, EcgMode, PatientInfoOnly, checkDate, checkTime, HeartRate, RecordSecond, SaveSource, UpLoadMark, EcgNetDownloadMark, SynchronizationMark, ExportMark, FileName, EcgNetImgFileName, EcgNetImgFile2Name, UrlReportFileName from data_temp_tab";
					db.execSQL(sql);
					db.execSQL("drop table if exists data_temp_tab");
					
					// The account table gets the same rename and copy: UserHospital moves into
					// CheckHospital, CheckBranch and CheckDepartment start as '', and UserHospital
					// in the new table stays NULL.
					db.execSQL("alter table ECG_LOGIN_ACCOUNT_TAB rename to account_temp_tab");					
					db.execSQL(loginAccountTableSql);
					sql = "insert into ECG_LOGIN_ACCOUNT_TAB(Account, Password, RememberPasswordMark, Server, Port, UserStatus, UserType, EnableSSL, UserPermissions, PortFTP, PortDCM, PortHL7, PortWL, PortHTTP, UserName, CheckHospital, CheckBranch, CheckDepartment, DeviceID, IPaddrHTTP, IPaddrFTP, IPaddrDCM, RAETitleDCM, LAETitleDCM, IPaddrHL7, IPaddrWL, RAETitleWL, LAETitleWL, CustomName1, CustomName2, CustomName3, CustomName4, CustomName5, CustomName6, CustomName7, CustomName8) select Account, Password, RememberPasswordMark, Server, Port, UserStatus, UserType, EnableSSL, UserPermissions, PortFTP, PortDCM, PortHL7, PortWL, PortHTTP, UserName, UserHospital, '', '', DeviceID, IPaddrHTTP, IPaddrFTP, IPaddrDCM, RAETitleDCM, LAETitleDCM, IPaddrHL7, IPaddrWL, RAETitleWL, LAETitleWL, CustomName1, CustomName2, CustomName3, CustomName4, CustomName5, CustomName6, CustomName7, CustomName8 from account_temp_tab";
					db.execSQL(sql);
					db.execSQL("drop table if exists account_temp_tab");
		
				}
				
				// Adds CheckHospital, CheckBranch and CheckDepartment to the data table; the
				// select supplies '' for them rather than any old values.
				case 14: {
					Logger.e("DataBase_Operation - onUpgrade - 14");
					db.execSQL("alter table ECG_DATA_TAB rename to data_temp_tab");		
					db.execSQL(dataTableSql);		
					sql = "insert into ECG_DATA_TAB(ID, Name, Age, Gender, Birthday_Day, Birthday_Year, Birthday_Month, Height, Weight, BloodPressure_Sys, BloodPressure_Dia, Custom1Item, Custom1Content, Custom2Item, Custom2Content, Custom3Item, Custom3Content, Custom4Item, Custom4Content ,Custom5Item, Custom5Content, Custom6Item, Custom6Content, Custom7Item, Custom7Content, Custom8Item, Custom8Content, CustomNumber, HospitalizationNumber, OutpatientNumber, CheckNumber, BedNumber, ExamNumber, ApplyDateTime, ApplyHospital, ApplyBranch, ApplyDepartment, ApplyDoctor,CheckDoctor, CheckHospital, CheckBranch, CheckDepartment, AuditDoctor, EcgMode, PatientInfoOnly, checkDate, checkTime, HeartRate, RecordSecond, SaveSource, UpLoadMark, EcgNetDownloadMark, SynchronizationMark, ExportMark, FileName, EcgNetImgFileName, EcgNetImgFile2Name, UrlReportFileName) select ID, Name, Age, Gender, Birthday_Day, Birthday_Year, Birthday_Month, Height, Weight, BloodPressure_Sys, BloodPressure_Dia, Custom1Item, Custom1Content, Custom2Item, Custom2Content, Custom3Item, Custom3Content, Custom4Item, Custom4Content,Custom5Item, Custom5Content, Custom6Item, Custom6Content, Custom7Item, Custom7Content, Custom8Item, Custom8Content, CustomNumber, HospitalizationNumber, OutpatientNumber, CheckNumber, BedNumber, ExamNumber, ApplyDateTime, ApplyHospital, ApplyBranch,ApplyDepartment, ApplyDoctor, CheckDoctor, '', '', '', AuditDoctor, EcgMode, PatientInfoOnly, checkDate, checkTime, HeartRate, RecordSecond, SaveSource, UpLoadMark, EcgNetDownloadMark, SynchronizationMark, ExportMark, FileName, EcgNetImgFileName, EcgNetImgFile2Name, UrlReportFileName from data_temp_tab";
					db.execSQL(sql);
					db.execSQL("drop table if exists data_temp_tab");
					break;
				}
				
				// Adds Urgent and Paid, both set to 0 for existing rows.
				case 15: {
					
					Logger.e("DataBase_Operation - onUpgrade - 15");
					db.execSQL("alter table ECG_DATA_TAB rename to data_temp_tab");		
					db.execSQL(dataTableSql);					
					sql = "insert into ECG_DATA_TAB(ID, Name, Age, Gender, Urgent, Paid, Birthday_Day, Birthday_Year, Birthday_Month, Height, Weight, BloodPressure_Sys, BloodPressure_Dia, Custom1Item, Custom1Content, Custom2Item, Custom2Content, Custom3Item, Custom3Content, Custom4Item, Custom4Content ,Custom5Item, Custom5Content, Custom6Item, Custom6Content, Custom7Item, Custom7Content, Custom8Item, Custom8Content, CustomNumber, HospitalizationNumber, OutpatientNumber, CheckNumber, BedNumber, ExamNumber, ApplyDateTime, ApplyHospital, ApplyBranch, ApplyDepartment, ApplyDoctor,CheckDoctor, CheckHospital, CheckBranch, CheckDepartment, AuditDoctor, EcgMode, PatientInfoOnly, checkDate, checkTime, HeartRate, RecordSecond, SaveSource, UpLoadMark, EcgNetDownloadMark, SynchronizationMark, ExportMark, FileName, EcgNetImgFileName, EcgNetImgFile2Name, UrlReportFileName) select ID, Name, Age, Gender, 0, 0, Birthday_Day, Birthday_Year, Birthday_Month, Height, Weight, BloodPressure_Sys, BloodPressure_Dia, Custom1Item, Custom1Content, Custom2Item, Custom2Content, Custom3Item, Custom3Content, Custom4Item, Custom4Content,Custom5Item, Custom5Content, Custom6Item, Custom6Content, Custom7Item, Custom7Content, Custom8Item, Custom8Content, CustomNumber, HospitalizationNumber, OutpatientNumber, CheckNumber, BedNumber, ExamNumber, ApplyDateTime, ApplyHospital, ApplyBranch,ApplyDepartment, ApplyDoctor, CheckDoctor, CheckHospital, CheckBranch, CheckDepartment, AuditDoctor, EcgMode, PatientInfoOnly, checkDate, checkTime, HeartRate, RecordSecond, SaveSource, UpLoadMark, EcgNetDownloadMark, SynchronizationMark, ExportMark, FileName, EcgNetImgFileName, EcgNetImgFile2Name, UrlReportFileName from data_temp_tab";
					db.execSQL(sql);
					db.execSQL("drop table if exists data_temp_tab");
					break;
				}
				}
				
				// Moves to the next step; the loop stops once ver reaches newVersion, which is 16
				// for this helper.
				ver++;
			}
			
			// Records 16 as the file's schema version. SQLiteOpenHelper also stores newVersion
			// after onUpgrade returns, and both are 16 here.
			db.setVersion(16);
		}
	}

}
