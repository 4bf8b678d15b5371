/*
 * Keeps the app's local SQLite store of ECG records, patient entries, analysis-finding names and
 * fetched mail, and gives the rest of the app generic insert, update, delete and query calls on
 * it. SQLiteOpenHelper calls onCreate for a new file and onUpgrade when the stored version is
 * below DB_VERSION, and both build tables from the same CREATE strings. The data methods reach the
 * database through getSQLiteDatabase, which opens a writable handle on first use and reuses it
 * after that. updateRecords and insertRecords assemble statements in one static StringBuilder and
 * bind the values as parameters. initDataBase uses insertRecords inside one transaction to fill
 * the finding table as a tree linked by ParentID.
 */
package com.jaltedor.ecgtab;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens ECG_DATA.db and creates the record table, the finding-list table and the mail table. Every
 * read and write in this class goes through one cached writable handle.
 */
public class DataBase_Operation extends SQLiteOpenHelper
{
	/**
	 * Name of the database file; changing it makes the helper open and create a different, empty
	 * file.
	 */
	public static final String DB_NAME = "ECG_DATA.db";
	public static final String TB_DATA_NAME = "ECG_DATA_TAB";
	public static final String TB_RESULT_NAME = "ECG_RESULT_TAB";
	public static final String TB_EMAIL_NAME = "ECG_EMAIL_TAB";
	/**
	 * Schema version passed to SQLiteOpenHelper; raising it makes the helper call onUpgrade with
	 * the stored and new versions, and onUpgrade only has steps for the versions its switch lists.
	 */
	private static final int DB_VERSION = 3;
	/**
	 * Handle used by the methods here; it is filled either by onCreate or by the first
	 * getSQLiteDatabase call.
	 */
	private SQLiteDatabase db;
	/**
	 * Static buffer reused by updateRecords and insertRecords to build SQL text; it is shared by
	 * all instances and emptied at the start of each build, so no text from an earlier call is
	 * left in it.
	 */
	private static StringBuilder strSQL = new StringBuilder();

	/**
	 * Record table, where rows with PatientInfoOnly = 1 are the ones isHavePatientInfo looks up by
	 * ID. SQLite maps type names such as nvarchar, tinyint and bit to its own type affinities, so
	 * the sizes in brackets are not enforced. _id is the only key, so ID values can repeat.
	 */
	private final String CREATE_ANALYSIS_RESULT = " create table "
													+ TB_DATA_NAME + " (" + "ID nvarchar(30), " + "Name nvarchar(30), " + "Age tinyint, "
													+ "Gender nchar(10), " + "Birthday_Day smallint, " + "Birthday_Year smallint, "
													+ "Birthday_Month smallint, " + "PatientInfoOnly bit, "
													+ "checkDate char(12), " + "checkTime char(10), "
													+ "HeartRate smallint, " + "RecordSecond smallint, "
													+ "UpLoadMark bit, " + "SynchronizationMark bit, "
													+ "FileName nvarchar(30), "
													+ "_id integer primary key autoincrement)";

	/**
	 * Finding table filled by initDataBase: each row holds one finding's names in three languages,
	 * its Code and the ID of its parent row, with ParentID 0 for rows at the top level.
	 */
	private final String CREATE_RESULT = "create table " + TB_RESULT_NAME + " (" + "ID int, " + "ChineseName text,  "
											+ "JapaneseName text, " + "EnglishName text, " + "Code int, "
											+ "ParentID int, " + "ManualInputMark bit, "
											+ "_id integer primary key autoincrement)";

	/**
	 * Mail list of reciveMail, one row per fetched message; Email_UUID is the message's POP3 UID.
	 */
	private final String CREATE_EMAIL = "create table " + TB_EMAIL_NAME + " (" + "ID int, " + "Name nvarchar(30), "
											+ "Gender nchar(10), " + "Age tinyint, " + "Birthday nvarchar(30), "
											+ "TestDoctor nvarchar(30), " + "checkDate char(12), " + "checkTime char(10), "
											+ "Email_UUID nvarchar(64), " + "_id integer primary key autoincrement)";

	/**
	 * Passes a null cursor factory, so the default one is used; the file is not opened here but on
	 * the first getWritableDatabase call.
	 */
	public DataBase_Operation(Context context)
	{
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Run by SQLiteOpenHelper when the file has no schema yet, so a fresh install gets all three
	 * tables at DB_VERSION without going through onUpgrade. Keeping the handle lets
	 * getSQLiteDatabase reuse it instead of opening again.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_ANALYSIS_RESULT);
		db.execSQL(CREATE_RESULT);
		db.execSQL(CREATE_EMAIL);
		this.db = db;
	}

	/**
	 * Returns the cached handle, opening a writable one on first use; getWritableDatabase may
	 * itself run onCreate or onUpgrade, and it throws if the file cannot be opened.
	 */
	public SQLiteDatabase getSQLiteDatabase() {
		if (db == null) {
			db = getWritableDatabase();
		}
		return db;
	}

	/**
	 * SQLiteOpenHelper calls this when the stored version is below DB_VERSION, and the loop runs
	 * each version step in order. Example: a stored version of 1 with DB_VERSION 3 runs case 1 and
	 * then case 2. A stored version of 2 runs only case 2.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		if (oldVersion < newVersion)
		{
			// the data table is rebuilt: rename the old one, recreate it and copy the rows over
			String sqlRenameTable = "alter table  " + TB_DATA_NAME + " rename to _temp_tab";
			// Columns are mapped by position: the old SynchronizationMark value goes into
			// PatientInfoOnly, the old UpLoadMark value goes into SynchronizationMark, and
			// UpLoadMark is set to 0 for every copied row. _id is not copied, so the new table
			// assigns fresh ones.
			String insertDataTable = "insert into " + TB_DATA_NAME + "(ID, Name, Age, Gender, Birthday_Day, "
										+ "Birthday_Year, Birthday_Month, PatientInfoOnly, checkDate, checkTime, "
										+ "HeartRate, RecordSecond, UpLoadMark, SynchronizationMark, FileName) "
										+ "select ID, Name, Age, Gender, Birthday_Day, "
										+ "Birthday_Year, Birthday_Month, SynchronizationMark, checkDate, checkTime, "
										+ "HeartRate, RecordSecond, 0, UpLoadMark, FileName from _temp_tab";
			// Removes the renamed copy after its rows have been moved; "if exists" keeps this step
			// from failing when there is no such table.
			String dropDeleteTable = "drop table if exists _temp_tab";

			// Step i takes the schema from version i to i+1. The case 1 block therefore runs only
			// when the stored version is 1 and DB_VERSION is 2 or higher.
			for (int i = oldVersion; i < newVersion; i++)
			{
				switch (i)
				{
					case 1:
						// The rename has to come first, because CREATE_ANALYSIS_RESULT uses the
						// same table name and would fail while the old table still holds it.
						db.execSQL(sqlRenameTable);
						db.execSQL(CREATE_ANALYSIS_RESULT);
						db.execSQL(insertDataTable);
						db.execSQL(dropDeleteTable);
						break;
					case 2:
						// The step from version 2 to 3 only adds the mail table; no rows are
						// copied.
						db.execSQL(CREATE_EMAIL);
						break;
				}
			}

			// Writes DB_VERSION as the stored version once all steps have run.
			db.setVersion(DB_VERSION);
		}
	}

	/**
	 * Returns true when the mail table already holds at least one row with this UID. Any exception
	 * during the query is swallowed and reported as false. The finally block closes the cursor
	 * both on the early return and on the fall-through path.
	 */
	public boolean isExist_UUID(String email_uuid)
	{
		Cursor cursor = null;
		try
		{
			// The UID is bound through the ? placeholder instead of being joined into the text, so
			// quotes in it do not change the statement.
			cursor = getSQLiteDatabase().rawQuery("select * from " + TB_EMAIL_NAME + " where Email_UUID = ? ",
						new String[] { email_uuid });
			if (cursor != null)
			{
				if (cursor.getCount() > 0)
					return true;

			}
		}
		catch (Exception e)
		{

		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
		return false;
	}

	/**
	 * Runs any raw SQL on the shared handle and returns the open cursor, which the caller then
	 * owns and must close. If rawQuery throws, the exception is dropped and null is returned, so
	 * callers have to check for null.
	 */
	public Cursor queryRecord(String sql, String[] selectionArgs)
	{
		Cursor cursor = null;
		try
		{
			cursor = getSQLiteDatabase().rawQuery(sql, selectionArgs);

		}
		catch (Exception e)
		{
			if (cursor != null)
				cursor.close();
		}
		return cursor;
	}

	// 0: no patient with this ID, 2: name differs, 1: name matches, 3: name, gender and birthday match
	public int isHavePatientInfo(String id, String name, String gender, int bth_year, int bth_month, int bth_day)
	{
		int iRet = 0;
		// Only the first matching row is read, so if several patient-info rows share the ID the
		// others are ignored. A null cursor from queryRecord leaves the result at 0, the same as
		// when no patient is found.
		Cursor cursor = null;
		cursor = queryRecord("select * from ECG_DATA_TAB where PatientInfoOnly = 1 and ID = ? ",
					new String[] { id });
		if (cursor != null)
		{
			if (cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				// Name and gender are compared ignoring case, and the birthday parts must match
				// exactly. Example: stored Name "li", Gender "M" and birthday 1980/5/3. A call
				// with "LI", "m", 1980, 5, 3 gives 3, the same call with month 6 gives 1, and the
				// name "Wang" gives 2 whatever the other values are.
				if (cursor.getString(cursor.getColumnIndex("Name")).equalsIgnoreCase(name) == false)
					iRet = 2;
				else
				{
					iRet = 1;
					if (cursor.getString(cursor.getColumnIndex("Gender")).equalsIgnoreCase(gender) == true
							&& cursor.getInt(cursor.getColumnIndex("Birthday_Year")) == bth_year
							&& cursor.getInt(cursor.getColumnIndex("Birthday_Month")) == bth_month
							&& cursor.getInt(cursor.getColumnIndex("Birthday_Day")) == bth_day)
						iRet = 3;
				}
			}
			else
				iRet = 0;
			// Closed here because queryRecord hands ownership of the cursor to its caller.
			cursor.close();
		}
		return iRet;
	}

	/**
	 * Returns the new row's rowid, or -1 when SQLiteDatabase.insert fails. Because nullColumnHack
	 * is null, an empty ContentValues cannot be inserted.
	 */
	public long insertRecord(String TB_NAME, ContentValues value) {
		return getSQLiteDatabase().insert(TB_NAME, null, value);
	}

	/**
	 * Returns the number of rows changed; selection uses ? placeholders filled from selectionArgs,
	 * and a null selection updates every row.
	 */
	public int updateRecord(String TB_NAME, ContentValues value, String selection, String[] selectionArgs) {
		return getSQLiteDatabase().update(TB_NAME, value, selection, selectionArgs);
	}

	/**
	 * Returns the number of rows deleted; a null selection deletes every row of the table.
	 */
	public int deleteRecord(String TB_NAME, String selection, String[] selectionArgs) {
		return getSQLiteDatabase().delete(TB_NAME, selection, selectionArgs);
	}

	/**
	 * Closes the cached handle if one has been opened.
	 */
	public void closeDB() {
		if (db != null)
			db.close();
	}

	/**
	 * Builds an UPDATE that sets each column in tagName and matches each column in selection by
	 * equality, with the conditions joined by "and". Example: tagName {Name, Age}, tagValue {Li,
	 * 40}, selection {ID} and selectionArgs {7} give " update T set Name = ?  , Age = ?  where ID
	 * = ? " with the bind values Li, 40, 7 in that order. Null or mismatched arrays return false
	 * before any SQL is built. Empty arrays pass these checks but leave the SET or WHERE part
	 * empty.
	 */
	public boolean updateRecords(String tabName, String[] tagName, String[] tagValue, String[] selection, String[] selectionArgs)
	{
		if (tagName == null || tagValue == null || tagName.length != tagValue.length)
			return false;

		if (selection == null || selectionArgs == null || selection.length != selectionArgs.length)
			return false;

		// Empties the shared buffer so that text from an earlier call is not left in front of this
		// statement.
		strSQL.delete(0, strSQL.length());
		strSQL.append(" update ");
		strSQL.append(tabName);
		strSQL.append(" set ");

		// " , " goes between terms but not after the last one, so N columns produce N placeholders
		// and N-1 separators.
		for (int i = 0; i < tagName.length; i++)
		{
			strSQL.append(tagName[i]);
			strSQL.append(" = ? ");
			if (i != tagName.length - 1)
				strSQL.append(" , ");
		}
		strSQL.append(" where ");
		for (int i = 0; i < selection.length; i++)
		{
			strSQL.append(selection[i]);
			strSQL.append(" = ? ");
			if (i != selection.length - 1)
				strSQL.append(" and ");
		}
		// Bind values must follow placeholder order, first the SET values and then the WHERE
		// values, which is why tagValue is copied in front of selectionArgs.
		Object[] bindArgs = new Object[tagValue.length + selectionArgs.length];
		System.arraycopy(tagValue, 0, bindArgs, 0, tagValue.length);
		System.arraycopy(selectionArgs, 0, bindArgs, tagValue.length, selectionArgs.length);
		// execSQL throws on a SQL error instead of returning, so reaching the return means the
		// statement ran.
		getSQLiteDatabase().execSQL(strSQL.toString(), bindArgs);
		return true;
	}

	/**
	 * Builds "insert into T ( A,B )  values  ( ?,? ) " with one placeholder per column and binds
	 * tagValue in the same order, so tagName[i] receives tagValue[i]. The table and column names
	 * go into the text as given, and only the values are bound. Returns false for null or
	 * mismatched arrays and true after execSQL.
	 */
	public boolean insertRecords(String tabName, String[] tagName, String[] tagValue)
	{
		if (tagName == null || tagValue == null || tagName.length != tagValue.length)
			return false;

		strSQL.delete(0, strSQL.length());
		strSQL.append("insert into ");
		strSQL.append(tabName);
		strSQL.append(" ( ");

		for (int i = 0; i < tagName.length; i++)
		{
			strSQL.append(tagName[i]);
			if (i != tagName.length - 1)
				strSQL.append(",");
		}

		strSQL.append(" ) ");
		strSQL.append(" values ");
		strSQL.append(" ( ");

		for (int i = 0; i < tagName.length; i++)
		{
			strSQL.append("?");
			if (i != tagName.length - 1)
				strSQL.append(",");
		}
		strSQL.append(" ) ");

		// tagValue is a String array, so every value is bound as text, whatever the column's type.
		getSQLiteDatabase().execSQL(strSQL.toString(), tagValue);
		return true;
	}

	/**
	 * Stores one finding row; the value order here must match the tagName order used by
	 * initDataBase, and it ends with ManualInputMark 0 for every built-in row. Numbers are turned
	 * into strings, and the int affinity of ID, Code and ParentID stores them back as integers.
	 */
	private void insertAnalysisResult(String[] tagName, int id, String chineseName, String japaneseName,
										String enlishName, int code_num, int parent_id)
	{
		insertRecords(TB_RESULT_NAME, tagName, new String[] { String.valueOf(id), chineseName, japaneseName,
																enlishName, String.valueOf(code_num),
																String.valueOf(parent_id),
																String.valueOf(0) });
	}

	// fills the result table with the list of analysis findings
	public void initDataBase()
	{
		// Every insert below runs in one transaction, so the table receives the whole list in a
		// single commit instead of one write per row. The table has no unique key, so running this
		// a second time adds every row again.
		getSQLiteDatabase().beginTransaction();

		String[] tagName = new String[] { "ID", "ChineseName", "JapaneseName", "EnglishName", "Code", "ParentID",
											"ManualInputMark" };

		// Root row: ID 1 with ParentID 0. Rows 2 to 9 name it as their parent and serve as the
		// categories that the findings hang from.
		insertAnalysisResult(tagName, 1, "ECG分析结果索引", "心電図分析結果リスト", "ECG Finding List", 0, 0);

		// Category rows carry Code 0, and the findings further down point to one of IDs 2 to 9
		// through their last argument.
		insertAnalysisResult(tagName, 2, "心律失常", "不整脈", "Arrhythmia", 0, 1);
		insertAnalysisResult(tagName, 3, "传导阻滞", "伝導欠損", "Conduction Defect", 0, 1); // 3
		insertAnalysisResult(tagName, 4, "心肌梗死", "心筋梗塞", "Myocardial Infarction", 0, 1);
		insertAnalysisResult(tagName, 5, "ST & T异常", "ＳＴ－Ｔ波異常", "ST & T Wave abnormality", 0, 1);
		insertAnalysisResult(tagName, 6, "心室肥厚", "心室肥大", "Ventricular Hypertrophy", 0, 1);
		insertAnalysisResult(tagName, 7, "心房肥厚", "心房肥大", "Atrial Enlargement", 0, 1);
		insertAnalysisResult(tagName, 8, "心电轴异常", "軸偏位", "Abnormal Axis Deviation", 0, 1);
		insertAnalysisResult(tagName, 9, "其它", "雑録", "Miscellanea", 0, 1);

		// From here on, the fifth argument is the finding's Code and the sixth is its parent ID.
		// ID values skip some numbers (37, 38, 42 to 45, 61, 62, 92 and 194 are never used), so a
		// row's ID is not its position in the list.
		insertAnalysisResult(tagName, 10, "窦性心律", "洞調律", "Sinus rhythm", 1100, 2); // 10
		insertAnalysisResult(tagName, 11, "窦性心动过速", "洞頻脈", "Sinus tachycardia", 1120, 2);
		insertAnalysisResult(tagName, 12, "窦性心动过缓", "洞徐脈", "Sinus bradycardia", 1130, 2);
		insertAnalysisResult(tagName, 13, "窦性心律不齐", "洞不整脈", "Sinus arrhythmia", 1102, 2);
		insertAnalysisResult(tagName, 14, "极端的窦性心律不齐", "著明な洞不整脈", "Marked sinus arrhythmia", 1108, 2);

		insertAnalysisResult(tagName, 15, "房性心律", "心房調律", "Atrial rhythm", 1200, 2); // 15
		insertAnalysisResult(tagName, 16, "房性心动过速", "心房頻拍", "Atrial tachycardia", 1220, 2);
		insertAnalysisResult(tagName, 17, "心房颤动", "心房細動", "Atrial fibrillation", 1210, 2);
		insertAnalysisResult(tagName, 18, "过速性心房颤动", "頻脈性の心房細動", "Atrial fibrillation with rapid ventricular response", 12101, 2);
		insertAnalysisResult(tagName, 19, "过缓性心房颤动", "徐脈性の心房細動", "Atrial fibrillation with slow ventricular response", 12102, 2);
		insertAnalysisResult(tagName, 20, "心房颤动合并室性期前收缩或室内差异传导", "変行伝導を伴う心房細動または心室期外収縮", "Atrial fibrillation with aberrant conduction, or ventricular premature complexes", 12103, 2);
		insertAnalysisResult(tagName, 21, "过速性心房颤动合并室性期前收缩或室内差异传导", "変行伝導を伴う頻脈性の心房細動、または心室期外収縮", "Atrial fibrillation with rapid ventricular response with aberrant conduction, or ventricular premature complexes", 12108, 2);
		insertAnalysisResult(tagName, 22, "过缓性心房颤动合并室性期前收缩或室内差异传导", "変行伝導を伴う徐脈性の心房細動、または心室期外収縮", "Atrial fibrillation with slow ventricular response with aberrant conduction, or ventricular premature complexes", 12109, 2);

		insertAnalysisResult(tagName, 23, "心房扑动", "心房粗動", "Atrial flutter", 1250, 2);
		insertAnalysisResult(tagName, 24, "心房扑动合并室性期前收缩或室内差异传导", "変行伝導を伴う心房粗動または心室期外収縮", "Atrial flutter with aberrant conduction, or ventricular premature complexes",  12503, 2); // 24
		insertAnalysisResult(tagName, 25, "心房扑动不排", "心房粗動を否定しえず", "Cannot rule out atrial flutter", 12505, 2);

		insertAnalysisResult(tagName, 26, "交界性心律", "接合部調律", "Junctional rhythm", 1300, 2); // 26
		insertAnalysisResult(tagName, 27, "交界性心动过速", "接合部頻拍", "Junctional tachycardia", 1320, 2);
		insertAnalysisResult(tagName, 28, "交界性心动过缓", "接合部徐脈", "Junctional bradycardia", 1330, 2);

		insertAnalysisResult(tagName, 29, "室上性心律", "上室調律", "Supraventricular rhythm", 1400, 2);
		insertAnalysisResult(tagName, 30, "室上性心动过速", "上室頻拍 ", "Supraventricular tachycardia", 1420, 2);
		insertAnalysisResult(tagName, 31, "室上性心动过缓", "上室徐脈", "Supraventricular bradycardia", 1430, 2);
		insertAnalysisResult(tagName, 32, "偶发性室上性期前收缩", "上室期外収縮、散発", "With occasional supraventricular premature complexes", 1470, 2);
		insertAnalysisResult(tagName, 33, "频发性室上性期前收缩", "上室期外収縮、頻発", "With frequent supraventricular premature complexes", 1474, 2);
		insertAnalysisResult(tagName, 34, "频发性室上性期前收缩形成二联律", "上室期外収縮、頻発、二段脈", "With frequent supraventricular premature complexes in a pattern of bigeminy", 1475, 2);

		insertAnalysisResult(tagName, 35, "室性心律", "心室調律", "Ventricular rhythm", 1500, 2); // 35
		insertAnalysisResult(tagName, 36, "室性心动过速", "心室頻拍", "Ventricular tachycardia", 1520, 2);
		insertAnalysisResult(tagName, 39, "偶发性室性期前收缩", "心室期外収縮、散発", "With occasional ventricular premature complexes", 1570, 2);
		insertAnalysisResult(tagName, 40, "频发性室性期前收缩", "心室期外収縮、頻発", "With frequent ventricular premature complexes", 1574, 2);
		insertAnalysisResult(tagName, 41, "频发性室性期前收缩形成二联律", "心室期外収縮、散発、二段脈", "With frequent ventricular premature complexes in a pattern of bigeminy", 1575, 2);

		insertAnalysisResult(tagName, 46, "偶发性异位性期前收缩", "異所性期外収縮、散発", "With occasional ectopic premature complexes", 1970, 2);
		insertAnalysisResult(tagName, 47, "频发性异位性期前收缩", "異所性期外収縮、頻発", "With frequent ectopic premature complexes", 1974, 2);
		insertAnalysisResult(tagName, 48, "频发性异位性期前收缩形成二联律", "期外収縮、頻発、二段脈", "With frequent ectopic premature complexes in a pattern of bigeminy", 1975, 2);

		insertAnalysisResult(tagName, 49, "AAI起搏心电图", "ＡＡＩペースメーカ心電図", "AAI pacemaker ecg", 16006, 2);
		insertAnalysisResult(tagName, 50, "VVI起搏心电图", "ＶＶＩペースメーカ心電図", "VVI pacemaker ecg", 16007, 2);
		
		// These two rows, like the overall ECG grades and the abnormal-Q-wave rows further down,
		// use ParentID 0, so they sit beside the root instead of under a category.
		insertAnalysisResult(tagName, 51, "无法判断的规则心律", "原因不明の規則的調律", "Undetermined regular rhythm", 1901, 0);
		insertAnalysisResult(tagName, 52, "无法判断的心律", "原因不明の調律", "Undetermined rhythm", 1902, 0);

		insertAnalysisResult(tagName, 53, "PR间期缩短", "ＰＲ短縮", "Short PR interval", 2210, 3); // 53
		insertAnalysisResult(tagName, 54, "A型WPW综合症", "ＷＰＷ症候群（Ａ型）", "Type-A Wolff-Parkinson-White syndrome", 2216, 3);
		insertAnalysisResult(tagName, 55, "B型WPW综合症", "ＷＰＷ症候群（Ｂ型）", "Type-B Wolff-Parkinson-White syndrome", 2217, 3);
		insertAnalysisResult(tagName, 56, "WPW综合症", "ＷＰＷ症候群、非定型", "Atypical Wolff-Parkinson-White syndrome", 2218, 3);
		insertAnalysisResult(tagName, 57, "间歇性WPW综合症", "間欠的ＷＰＷ症候群", "Intermittent Wolff-Parkinson-White syndrome", 2219, 3);

		insertAnalysisResult(tagName, 58, "I度房室阻滞", "第１度房室ブロック", "First degree AV block", 2231, 3); // 58
		insertAnalysisResult(tagName, 59, "II度房室阻滞，莫氏I性", "第２度房室ブロック（モビッツⅠ型）", "2nd degree AV block, Mobitz type I", 2232, 3);
		insertAnalysisResult(tagName, 60, "II度房室阻滞，莫氏II性", "第２度房室ブロック（モビッツⅡ型）", "2nd degree AV block, Mobitz type II", 2233, 3);

		insertAnalysisResult(tagName, 63, "右室传导延迟", "右室伝導遅延", "Right ventricular conduction delay", 2420, 3);
		insertAnalysisResult(tagName, 64, "不完全右束支传导阻滞", "不完全右脚ブロック", "Incomplete right bundle branch block", 2440, 3);
		insertAnalysisResult(tagName, 65, "完全右束支传导阻滞", "完全右脚ブロック", "Right bundle branch block", 2450, 3);
		insertAnalysisResult(tagName, 66, "完全右束支传导阻滞合并右室肥厚", "完全右脚ブロック、右室肥大の可能性あり", "Right bundle branch block, plus posssible RVH", 24501, 3);

		insertAnalysisResult(tagName, 67, "不完全左束支传导阻滞", "不完全左脚ブロック", "Incomplete left bundle branch block", 2540, 3);
		insertAnalysisResult(tagName, 68, "完全左束支传导阻滞", "完全左脚ブロック", "Left bundle branch block", 2550, 3);
		insertAnalysisResult(tagName, 69, "左前分支传导阻滞", "左脚前枝ブロック", "Left anterior fascicular block", 2630, 3);
		insertAnalysisResult(tagName, 70, "左后分支传导阻滞", "左脚後枝ブロック", "Left posterior fascicular block", 2730, 3);

		insertAnalysisResult(tagName, 71, "心室内传导延迟", "非特異的心室内伝導傷害", "Nonspecific intraventricular conduction delay", 2320, 3);
		insertAnalysisResult(tagName, 72, "心室内传导阻滞", "非特異的心室内束枝ブロック", "Nonspecific intraventricular conduction block", 2330, 3);

		// The four overall ECG grade rows also use ParentID 0, so a lookup by category never
		// returns them.
		insertAnalysisResult(tagName, 73, "** 正常心电图 **", "正常心電図", "** normal ECG **", 9110, 0); // 73
		insertAnalysisResult(tagName, 74, "** 非典型心电图 **", "非定型心電図", "** atypical ECG **", 9120, 0); // 74
		insertAnalysisResult(tagName, 75, "** 可疑心电图 **", "境界域心電図", "** borderline ECG **", 9130, 0); // 75
		insertAnalysisResult(tagName, 76, "** 异常心电图 **", "異常心電図", "** abnormal ECG **", 9140, 0); // 76

		insertAnalysisResult(tagName, 77, "可疑右心室肥厚", "右室肥大の可能性", "Possible right ventricular hypertrophy", 5120, 6);
		insertAnalysisResult(tagName, 78, "右心室肥厚", "右室肥大", "Right ventricular hypertrophy", 5130, 6);
		insertAnalysisResult(tagName, 79, "右心室肥厚，伴ST-T改变", "異常な再分極を伴う右室肥大", "Right ventricular hypertrophy with repolarization abnormality", 5134, 6);

		insertAnalysisResult(tagName, 80, "左心室肥厚待排", "軽度右室高電位、正常範囲か", "Minimal voltage criteria for LVH, maybe normal variant", 5211, 6);

		insertAnalysisResult(tagName, 81, "左心室肥厚待排", "左室肥大の可能性", "Possible left ventricular hypertrophy", 5220, 6);
		insertAnalysisResult(tagName, 82, "可疑左心室肥厚", "軽度左室高電位、正常範囲か", "Moderate voltage criteria for LVH, maybe normal variant", 5222, 6);
		insertAnalysisResult(tagName, 83, "左心室肥厚", "左室高電位", "Voltage criteria for LVH", 5233, 6);
		insertAnalysisResult(tagName, 84, "左心室肥厚，伴ST-T改变", "異常な再分極を伴う左室肥大", "Left ventricular hypertrophy with repolarization abnormality", 5234, 6);

		// Rows 85 to 88 form a second level with Code 0: the myocardial infarction findings below
		// use them as parents, not category 4.
		insertAnalysisResult(tagName, 85, "前壁心肌梗死", "前壁心筋梗塞", "Anterior myocardial infarction", 0, 4);
		insertAnalysisResult(tagName, 86, "前间壁心肌梗死", "前壁中隔心筋梗塞", "Septal myocardial infarction", 0, 4);
		insertAnalysisResult(tagName, 87, "侧壁心肌梗死", "側壁心筋梗塞", "Lateral myocardial infarction", 0, 4);
		insertAnalysisResult(tagName, 88, "下壁心肌梗死", "下壁心筋梗塞", "Inferior myocardial infarction", 0, 4);

		insertAnalysisResult(tagName, 89, "陈旧性前壁心肌梗死待排", "前壁心筋梗塞を否定しえず、おそらく陳旧性", "Cannot rule out anterior myocardial infarction,probably old", 3113, 85);
		insertAnalysisResult(tagName, 90, "亚急性前壁心肌梗死待排", "前壁心筋梗塞を否定しえず、おそらく最近", "Cannot rule out anterior myocardial infarction,probably recent", 3112, 85);
		insertAnalysisResult(tagName, 91, "急性前壁心肌梗死待排", "前壁心筋梗塞を否定しえず、おそらく急性", "Cannot rule out anterior myocardial infarction,probably acute", 3111, 85);

		insertAnalysisResult(tagName, 93, "可疑陈旧性前壁心肌梗死", "前壁心筋梗塞の可能性、おそらく陳旧性", "Possible anterior myocardial infarction,probably old", 3123, 85);
		insertAnalysisResult(tagName, 94, "可疑亚急性前壁心肌梗死", "前壁心筋梗塞の可能性、おそらく最近", "Possible anterior myocardial infarction,probably recent", 3122, 85);
		insertAnalysisResult(tagName, 95, "可疑急性前壁心肌梗死", "前壁心筋梗塞の可能性、おそらく急性", "Possible anterior myocardial infarction,probably acute", 3121, 85);

		insertAnalysisResult(tagName, 96, "陈旧性前壁心肌梗死", "前壁心筋梗塞、おそらく陳旧性", "Anterior myocardial infarction,probably old", 3133, 85);
		insertAnalysisResult(tagName, 97, "亚急性前壁心肌梗死", "前壁心筋梗塞、おそらく最近", "Anterior myocardial infarction,probably recent", 3132, 85);
		insertAnalysisResult(tagName, 98, "急性前壁心肌梗死", "前壁心筋梗塞、おそらく急性", "Anterior myocardial infarction,probably acute", 3131, 85);

		insertAnalysisResult(tagName, 99, "陈旧性前间壁心肌梗死待排", "前壁中隔心筋梗塞を否定しえず、おそらく陳旧性", "Cannot rule out septal myocardial infarction,probably old", 3413, 86);
		insertAnalysisResult(tagName, 100, "亚急性前间壁心肌梗死待排", "前壁中隔心筋梗塞を否定しえず、おそらく最近", "Cannot rule out septal myocardial infarction,probably recent", 3412, 86);
		insertAnalysisResult(tagName, 101, "急性前间壁心肌梗死待排", "前壁中隔心筋梗塞を否定しえず、おそらく急性", "Cannot rule out septal myocardial infarction,probably acute", 3411, 86);

		insertAnalysisResult(tagName, 102, "可疑陈旧性前间壁心肌梗死", "前壁中隔心筋梗塞の可能性、おそらく陳旧性", "Possible septal myocardial infarction,probably old", 3423, 86);
		insertAnalysisResult(tagName, 103, "可疑亚急性前间壁心肌梗死", "前壁中隔心筋梗塞の可能性、おそらく最近", "Possible septal myocardial infarction,probably recent", 3422, 86);
		insertAnalysisResult(tagName, 104, "可疑急性前间壁心肌梗死", "前壁中隔心筋梗塞の可能性、おそらく急性", "Possible septal myocardial infarction,probably acute", 3421, 86);

		insertAnalysisResult(tagName, 105, "陈旧性前间壁心肌梗死", "前壁中隔心筋梗塞、おそらく陳旧性", "Septal myocardial infarction,probably old", 3433, 86);
		insertAnalysisResult(tagName, 106, "亚急性前间壁心肌梗死", "前壁中隔心筋梗塞、おそらく最近", "Septal myocardial infarction,probably recent", 3432, 86);
		insertAnalysisResult(tagName, 107, "急性前间壁心肌梗死", "前壁中隔心筋梗塞、おそらく急性", "Septal myocardial infarction,probably acute", 3431, 86);

		insertAnalysisResult(tagName, 108, "陈旧性侧壁心肌梗死待排", "側壁心筋梗塞を否定しえず、おそらく陳旧性", "Cannot rule out lateral myocardial infarction,probably old", 3513, 87);
		insertAnalysisResult(tagName, 109, "亚急性侧壁心肌梗死待排", "側壁心筋梗塞を否定しえず、おそらく最近", "Cannot rule out lateral myocardial infarction,probably recent", 3512, 87);
		insertAnalysisResult(tagName, 110, "急性侧壁心肌梗死待排", "側壁心筋梗塞を否定しえず、おそらく急性", "Cannot rule out lateral myocardial infarction,probably acute", 3511, 87);

		insertAnalysisResult(tagName, 111, "可疑陈旧性侧壁心肌梗死", "側壁心筋梗塞の可能性、おそらく陳旧性", "Possible lateral myocardial infarction,probably old", 3523, 87);
		insertAnalysisResult(tagName, 112, "可疑亚急性侧壁心肌梗死", "側壁心筋梗塞の可能性、おそらく最近", "Possible lateral myocardial infarction,probably recent", 3522, 87);
		insertAnalysisResult(tagName, 113, "可疑急性侧壁心肌梗死", "側壁心筋梗塞の可能性、おそらく急性", "Possible lateral myocardial infarction,probably acute", 3521, 87);

		insertAnalysisResult(tagName, 114, "陈旧性侧壁心肌梗死", "側壁心筋梗塞、おそらく陳旧性", "Lateral myocardial infarction,probably old", 3533, 87);
		insertAnalysisResult(tagName, 115, "亚急性侧壁心肌梗死", "側壁心筋梗塞、おそらく最近", "Lateral myocardial infarction,probably recent", 3532, 87);
		insertAnalysisResult(tagName, 116, "急性侧壁心肌梗死", "側壁心筋梗塞、おそらく急性", "Lateral myocardial infarction,probably acute", 3531, 87);

		insertAnalysisResult(tagName, 117, "陈旧性下壁心肌梗死待排", "下壁心筋梗塞を否定しえず、おそらく陳旧性", "Cannot rule out inferior myocardial infarction,probably old", 3613, 88);
		insertAnalysisResult(tagName, 118, "亚急性下壁心肌梗死待排", "下壁心筋梗塞を否定しえず、おそらく最近", "Cannot rule out inferior myocardial infarction,probably recent", 3612, 88);
		insertAnalysisResult(tagName, 119, "急性下壁心肌梗死待排", "下壁心筋梗塞を否定しえず、おそらく急性", "Cannot rule out inferior myocardial infarction,probably acute", 3611, 88);

		insertAnalysisResult(tagName, 120, "可疑陈旧性下壁心肌梗死", "下壁心筋梗塞の可能性、おそらく陳旧性", "Possible inferior myocardial infarction,probably old", 3623, 88);
		insertAnalysisResult(tagName, 121, "可疑亚急性下壁心肌梗死", "下壁心筋梗塞の可能性、おそらく最近", "Possible inferior myocardial infarction,probably recent", 3622, 88);
		insertAnalysisResult(tagName, 122, "可疑急性下壁心肌梗死", "下壁心筋梗塞の可能性、おそらく急性", "Possible inferior myocardial infarction,probably acute", 3621, 88);

		insertAnalysisResult(tagName, 123, "陈旧性下壁心肌梗死", "下壁心筋梗塞、おそらく陳旧性", "Inferior myocardial infarction,probably old", 3633, 88);
		insertAnalysisResult(tagName, 124, "亚急性下壁心肌梗死", "下壁心筋梗塞、おそらく最近", "Inferior myocardial infarction,probably recent", 3632, 88);
		insertAnalysisResult(tagName, 125, "急性下壁心肌梗死", "下壁心筋梗塞、おそらく急性", "Inferior myocardial infarction,probably acute", 3631, 88);

		insertAnalysisResult(tagName, 126, "陈旧性下壁及后壁心肌梗死待排", "下後壁心筋梗塞を否定しえず、おそらく陳旧性", "Cannot rule out inferior myocardial infarction with posterior extension,probably old", 36132, 88);
		insertAnalysisResult(tagName, 127, "亚急性下壁及后壁心肌梗死待排", "下後壁心筋梗塞を否定しえず、おそらく最近", "Cannot rule out inferior myocardial infarction with posterior extension,probably recent", 36122, 88);
		insertAnalysisResult(tagName, 128, "急性下壁及后壁心肌梗死待排", "下後壁心筋梗塞を否定しえず、おそらく急性", "Cannot rule out inferior myocardial infarction with posterior extension,probably acute", 36112, 88);

		insertAnalysisResult(tagName, 129, "可疑陈旧性下壁及后壁心肌梗死", "下後壁心筋梗塞の可能性、おそらく陳旧性", "Possible inferior myocardial infarction with posterior extension,probably old", 36232, 88);
		insertAnalysisResult(tagName, 130, "可疑亚急性下壁及后壁心肌梗死", "下後壁心筋梗塞の可能性、おそらく最近", "Possible inferior myocardial infarction with posterior extension,probably recent", 36222, 88);
		insertAnalysisResult(tagName, 131, "可疑急性下壁及后壁心肌梗死", "下後壁心筋梗塞の可能性、おそらく急性", "Possible inferior myocardial infarction with posterior extension,probably acute", 36212, 88);

		insertAnalysisResult(tagName, 132, "陈旧性下壁及后壁心肌梗死", "下後壁心筋梗塞、おそらく陳旧性", "Inferior myocardial infarction with posterior extension,probably old", 36332, 88);
		insertAnalysisResult(tagName, 133, "亚急性下壁及后壁心肌梗死", "下後壁心筋梗塞、おそらく最近", "Inferior myocardial infarction with posterior extension,probably recent", 36322, 88);
		insertAnalysisResult(tagName, 134, "急性下壁及后壁心肌梗死", "下後壁心筋梗塞、おそらく急性", "Inferior myocardial infarction with posterior extension,probably acute", 36312, 88);

		insertAnalysisResult(tagName, 135, "V3/V4异常Q波（心肌梗死的可能性待排）", "Ｖ３／Ｖ４誘導に異常Ｑ波", "Abnormal Q wave in lead V3/V4", 31131, 0);
		insertAnalysisResult(tagName, 136, "V1/V2异常Q波（心肌梗死的可能性待排）", "Ｖ１／Ｖ２誘導に異常Ｑ波", "Abnormal Q wave in lead V1/V2", 34131, 0);
		insertAnalysisResult(tagName, 137, "I/AVL/V5/V6异常Q波（心肌梗死的可能性待排）", "Ⅰ／aVL／Ｖ５／Ｖ６誘導に異常Ｑ波", "Abnormal Q wave in lead I/AVL/V5/V6", 35131, 0);
		insertAnalysisResult(tagName, 138, "II/AVF异常Q波（心肌梗死的可能性待排）", "Ⅱ／aVF誘導に異常Ｑ波", "Abnormal Q wave in lead II/AVF", 36131, 0);

		// Rows 139 to 145 sit under category 5 and are themselves parents of the ST and T findings
		// that follow; some carry Code 0 and some have a Code of their own.
		insertAnalysisResult(tagName, 139, "心肌缺血", "心筋虚血", "Subendocardial ischemia", 0, 5); // 139
		insertAnalysisResult(tagName, 140, "心肌损伤", "心筋傷害", "Subendocardial injury", 0, 5);
		insertAnalysisResult(tagName, 141, "ST段降低", "ＳＴ下降", "ST depression", 0, 5);
		insertAnalysisResult(tagName, 142, "ST段抬高", "ＳＴ上昇", "ST elevation", 4038, 5);
		insertAnalysisResult(tagName, 143, "早期复极", "早期再分極", "Early repolarization", 0, 5);
		insertAnalysisResult(tagName, 144, "急性心包炎", "急性心内膜炎の可能性", "Possible acute pericarditis", 40304, 5);
		insertAnalysisResult(tagName, 145, "T波变异", "Ｔ波異常", "T wave abnormality", 0, 5); // 145

		insertAnalysisResult(tagName, 146, "可疑前壁心肌缺血", "Ｔ波異常、前壁心筋虚血の可能性", "T wave abnormality, possible anterior ischemia", 4164, 139);
		insertAnalysisResult(tagName, 147, "前壁心肌缺血", "Ｔ波異常、前壁心筋虚血", "T wave abnormality, consistent with anterior ischemia", 4165, 139);
		insertAnalysisResult(tagName, 148, "可疑侧壁心肌缺血", "Ｔ波異常、側壁心筋虚血の可能性", "T wave abnormality, possible lateral ischemia", 4564, 139);
		insertAnalysisResult(tagName, 149, "侧壁心肌缺血", "Ｔ波異常、側壁心筋虚血", "T wave abnormality, consistent with lateral ischemia", 4565, 139);
		insertAnalysisResult(tagName, 150, "可疑下壁心肌缺血", "Ｔ波異常、下壁心筋虚血の可能性", "T wave abnormality, possible inferior ischemia", 4664, 139);
		insertAnalysisResult(tagName, 151, "下壁心肌缺血", "Ｔ波異常、下壁心筋虚血", "T wave abnormality, consistent with inferior ischemia", 4665, 139);

		insertAnalysisResult(tagName, 152, "可疑前壁心肌损伤", "前壁心筋傷害の可能性", "Possible anterior subepicardial injury", 4136, 140);
		insertAnalysisResult(tagName, 153, "前壁心肌损伤", "前壁心筋傷害", "Anterior subepicardial injury", 4137, 140);
		insertAnalysisResult(tagName, 154, "可疑侧壁心肌损伤", "高位側壁心筋傷害の可能性", "Possible lateral subepicardial injury", 4536, 140);
		insertAnalysisResult(tagName, 155, "侧壁心肌损伤", "高位側壁心筋傷害", "Lateral subepicardial injury", 4537, 140);
		insertAnalysisResult(tagName, 156, "可疑下壁心肌损伤", "下壁心筋傷害の可能性", "Possible inferior subepicardial injury", 4636, 140);
		insertAnalysisResult(tagName, 157, "下壁心肌损伤", "下壁心筋傷害", "Inferior subepicardial injury", 4637, 140);

		insertAnalysisResult(tagName, 158, "ST段降低，可能为洋地黄作用", "ＳＴ下降、おそらくジギタリス効果", "ST depresssion, possible digitalis effect", 40106, 141); // 158
		insertAnalysisResult(tagName, 159, "轻度的ST段低下", "軽度のＳＴ下降", "Minimal ST depression", 4011, 141);
		insertAnalysisResult(tagName, 160, "轻度的ST段低下，可能为洋地黄作用", "軽度のＳＴ下降、おそらくジギタリス効果", "Minimal ST depression, possible digitalis effect", 40116, 141);
		insertAnalysisResult(tagName, 161, "中度的ST段低下", "中等度のＳＴ下降", "Moderate ST depression", 4012, 141);
		insertAnalysisResult(tagName, 162, "中度的ST段低下，可能为洋地黄作用", "中等度のＳＴ下降、おそらくジギタリス効果", "Moderate ST depression, possible digitalis effect", 40126, 141);
		insertAnalysisResult(tagName, 163, "显著的ST段低下，可能为心肌损伤", "著明なＳＴ下降、おそらく心筋傷害", "Marked ST depression, possible subendocardial injury", 4016, 141);
		insertAnalysisResult(tagName, 164, "显著的ST段低下，可能为心肌损伤或洋地黄作用", "著明なＳＴ下降、おそらく心筋傷害またはジギタリス効果", "Marked ST depression, possible subendocardial injury or digitalis", 40166, 141);
		insertAnalysisResult(tagName, 165, "显著的ST段低下，符合心肌损伤", "著明なＳＴ下降、心筋傷害", "Marked ST depression consistent with subendocardial injury", 4017, 141);
		insertAnalysisResult(tagName, 166, "ST段J点型降低，可能正常", "ＳＴ接合部Ｊ型下降、おそらく正常", "Junctional ST depression, probably normal", 4021, 141);
		insertAnalysisResult(tagName, 167, "ST段J点型降低", "異常なＳＴ接合部Ｊ型下降", "Abnormal junctional ST depression", 4023, 141);

		insertAnalysisResult(tagName, 168, "ST段抬高，可能为早期复极综合症", "ＳＴ上昇、おそらく早期再分極", "ST elevation, probably early repolarization", 40302, 143);
		insertAnalysisResult(tagName, 169, "早期复极综合症", "早期再分極", "Early repolarization", 40303, 143);

		insertAnalysisResult(tagName, 170, "T波高耸，可能为高血钾症", "高いＴ波、おそらく高カリウム血症", "Tall T wave, possible hyperkalemia", 4050, 145);
		insertAnalysisResult(tagName, 171, "T波异常", "非特異的Ｔ波異常", "Nonspecific T wave abnormality", 4068, 145);
		insertAnalysisResult(tagName, 172, "非特异性的T波异常，可能为洋地黄作用", "非特異的Ｔ波異常、おそらくジギタリス効果", "Nonspecific T wave abnormality, possible digitalis effect", 40686, 145);

		insertAnalysisResult(tagName, 173, "可疑前间壁心肌损伤", "前壁中隔心筋傷害の可能性", "Possible septal subepicardial injury", 4436, 140);
		insertAnalysisResult(tagName, 174, "前间壁心肌损伤", "前壁中隔心筋傷害", "Septal subepicardial injury", 4437, 140);

		insertAnalysisResult(tagName, 175, "可疑右心房肥厚", "右房肥大の可能性", "Possible right atrial enlargement", 6120, 7);
		insertAnalysisResult(tagName, 176, "右心房肥厚", "右房肥大", "Right atrial enlargement", 6130, 7);
		insertAnalysisResult(tagName, 177, "可疑左心房肥厚", "左房肥大の可能性", "Possible left atrial enlargement", 6220, 7);
		insertAnalysisResult(tagName, 178, "左心房肥厚", "左房肥大", "Left atrial enlargement", 6230, 7);

		insertAnalysisResult(tagName, 179, "电轴轻度右偏", "軽度な右軸偏位", "Moderate right axis deviation", 7102, 8);
		insertAnalysisResult(tagName, 180, "电轴右偏", "右軸偏位", "Abnormal right axis deviation", 7100, 8);

		insertAnalysisResult(tagName, 181, "电轴轻度左偏", "軽度な左軸偏位", "Moderate left axis deviation", 7202, 8);
		insertAnalysisResult(tagName, 182, "电轴左偏", "左軸偏位", "Abnormal left axis deviation", 7200, 8);

		insertAnalysisResult(tagName, 183, "电轴重度右偏", "不定軸", "Indeterminate axis", 7300, 8);
		insertAnalysisResult(tagName, 184, "S1-S2-S3综合症", "Ｓ１-Ｓ２-Ｓ３パターン", "S1-S2-S3 pattern", 7400, 8);
		insertAnalysisResult(tagName, 185, "QRS-T夹角异常", "ＱＲＳ-Ｔ夾角異常", "Abnormal QTS-T angle", 7500, 8);

		insertAnalysisResult(tagName, 186, "可疑慢性肺原性心脏病", "肺性心の疑い", "Consistent with pulmonary disease", 8003, 9);
		insertAnalysisResult(tagName, 187, "低电压", "低電位", "Low QRS voltage", 8100, 9);
		insertAnalysisResult(tagName, 188, "肢导联低电压", "四肢誘導の低電位", "Low QRS voltage in limb leads", 8101, 9);
		insertAnalysisResult(tagName, 189, "胸导联低电压", "胸部誘導の低電位", "Low QRS voltage in chest leads", 8102, 9);
		insertAnalysisResult(tagName, 190, "右位心", "右胸心", "Dextrocardia", 8200, 9);
		insertAnalysisResult(tagName, 191, "QTc间期延长", "QT延長", "Long QT interval", 8304, 9);
		insertAnalysisResult(tagName, 192, "QTc间期短缩", "QT短縮", "Short QT interval", 8305, 9);
		
		insertAnalysisResult(tagName, 193, "左右上肢电极反接", "四肢電極付け違いの疑い?", "ARM LEADS REVERSED", 101, 9);
		
		// Row 195 is a child of row 145 even though it is inserted after later categories;
		// insertion order does not matter, because only the ParentID value links rows.
		insertAnalysisResult(tagName, 195, "ST-T异常", "非特異的ＳＴ－Ｔ波異常", "Nonspecific ST & T wave abnormality", 4048, 145);

		insertAnalysisResult(tagName, 196, "DDD起搏心电图", "ＤＤＤペースメーカ心電図", "DDD pacemaker ecg", 16008, 2);
		insertAnalysisResult(tagName, 197, "起搏心电图", "ペースメーカ心電図", "pacemaker ecg", 16009, 2);
		
		insertAnalysisResult(tagName, 198, "房室传导阻滞，n:1型", "房室ブロック，n:1房室伝導", "AV block, n:1 type", 2234, 3);
		insertAnalysisResult(tagName, 199, "三度房室传导阻滞", "第3度房室ブロック", "3rd degree AV block", 2235, 3);

		// Marks the transaction successful just before ending it, so endTransaction commits every
		// row; without this mark, endTransaction would roll them all back.
		getSQLiteDatabase().setTransactionSuccessful();
		getSQLiteDatabase().endTransaction();
	}
}
