/*
 * Lists stored ECG records from ECG_DATA_TAB, filters them from a query form, and acts on the
 * checked rows: open, start, edit patient details, delete, upload zipped files over FTP, or send
 * them by mail. onCreate builds the form and starts background event 0 through waitEventEnd. That
 * event syncs the table from XML_FileName_List.txt and PatientInfo_List.xml, and its dismiss
 * listener runs the first query. The cursor field, the adapter's map_Checked and
 * singleCheckedIndex are shared: getSelectState walks checked positions on that same cursor, and
 * handler cases 6, 8 and 9 copy the row at singleCheckedIndex into ECG_DrawView's static fields
 * before finishing or editing. The Send thread reports FTP progress and results back to the UI
 * through mHandler message codes.
 */
package com.jaltedor.ecgtab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import it.sauronsoftware.ftp4j.FTPAbortedException;
import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferException;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * One onClick method serves every button and checkbox registered in onCreate and dispatches on the
 * view id.
 */
public class ECG_DataBase_Activity extends Activity implements OnClickListener 
{
		
	/**
	 * These two buttons are looked up and wired only when VERSION_MARK is 1, so they stay null
	 * with the single layout. The handler cases and the dismiss branch that touch them are reached
	 * only from the upload actions.
	 */
	private Button ftp_upload,remote_upload;
	private Button query,open,delete,start,edit,close;	
	private TextView query_Count;
	private CheckBox check_all,checkDate;	
	private EditText data_ID,data_Name,data_Age;	
	private Spinner query_State,data_Gender;
	private MyDateSpinner sp_begin_date,sp_end_date;

	private ListView datalistview = null;
	private MySimpleCursorAdapter adapter = null;
		
	/**
	 * Paired by index with the to array: column from[i] is bound to view to[i]. Both arrays must
	 * keep the same length and order.
	 */
	private String[] from={"ID","Name","Age","Gender","checkDate","checkTime"};
	private int[] to={R.id.data_list_ID,R.id.data_list_Name,R.id.data_list_Age,R.id.data_list_Gender,R.id.data_list_checkDate,R.id.data_list_checkTime};
		
	private DataBase_Operation database;
	/**
	 * Result of the latest query. Adapter positions, map_Checked keys and singleCheckedIndex are
	 * all positions in this cursor, so they lose meaning once updateListView replaces it.
	 */
	private Cursor cursor=null;	
	private String tx_ResultCount,tx_DeleteRecord,tx_Delete,tx_UpLoad_Yes,tx_UpLoad_No;
	private String tx_Upload,tx_UpdateData,tx_UploadFailed,tx_ZipFailed,tx_UploadSuccess,tx_ChangeFailed;
	
	/**
	 * A row counts as double-clicked when it is tapped twice in a row within 500 ms; these two
	 * fields carry the state between the taps.
	 */
	private boolean doubleClick = false;
	private long firstClickTime=0;
	
	/**
	 * Set by getSelectState to the last checked position it meets, or by a double click to the
	 * tapped row. Handler cases 0, 6, 8 and 9 read the row at this position.
	 */
	private int singleCheckedIndex;
    
	private FTPClient client;
	
	/**
	 * Upload bookkeeping: fileSize is the sum of the zip sizes from uploadFile, and
	 * currentUpLoadFileLength adds up the bytes reported by the transfer listener. upLoadFileCount
	 * counts the queued zips, and currentUpLoadFileCount counts the completed() messages; when the
	 * two are equal the batch is done.
	 */
	private int currentUpLoadFileLength = 0;
	private int fileSize=0,upLoadFileCount=0,currentUpLoadFileCount=0;
	/**
	 * Age typed in the edit dialog, with -1 meaning no age was entered.
	 */
	private int tempAge = 0;
	/**
	 * Chooses the branch of waitUploadEnd: 0 sync, 1 rewrite the XML, 2 FTP progress, 3 mail.
	 * waitEventEnd sets it before starting the dialog.
	 */
	private int eventID = 0;
	
	/**
	 * When true, the polling loop in waitUploadEnd case 2 stops, whether the batch completed or
	 * failed. Message codes 4 and 5 set it back to false.
	 */
	private boolean isUploadSuccess = false;
	
	/**
	 * upLoadZipFileName lists zip names, each followed by '*', and updateDatabaseFileName lists
	 * the matching source file names in the same order. mailInfos holds mail records joined by
	 * "&&".
	 */
	private String upLoadZipFileName = "",updateDatabaseFileName = "",mailInfos="";
	
	/**
	 * Static flags read after this activity finishes. Handler cases 6 and 9 both set
	 * IS_FROM_DATABASE_ACTIVITY. Case 6 clears IS_RESTART_AD and case 9 sets it.
	 */
	public static boolean IS_FROM_DATABASE_ACTIVITY = false;
	public static boolean IS_RESTART_AD= false;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// VERSION_MARK 1 picks the layout that has the upload buttons; the other value uses the
		// single layout without them.
		setContentView(ECG_Main_Activity.VERSION_MARK==1?R.layout.database_info:R.layout.database_info_single);
		
		// The result defaults to canceled. Only handler cases 6 and 9 change it to RESULT_OK, so
		// leaving through Close or back reports a cancel.
		this.setResult(RESULT_CANCELED);
		
		//Find Button
		query=(Button)findViewById(R.id.data_query);
		open=(Button)findViewById(R.id.data_open);
		delete=(Button)findViewById(R.id.data_delete);
		edit=(Button)findViewById(R.id.data_edit);
		start=(Button)findViewById(R.id.data_start);
		
		// The upload buttons and their prompt strings exist only in the VERSION_MARK 1 layout, so
		// they are looked up and loaded only here.
		if(ECG_Main_Activity.VERSION_MARK==1)
		{
			ftp_upload = (Button)findViewById(R.id.data_ftp_upload);
			remote_upload = (Button)findViewById(R.id.data_remote_upload);
			ftp_upload.setOnClickListener(this);
			remote_upload.setOnClickListener(this);
			//Init Value
			tx_Upload=getResources().getString(R.string.prompt_upload);
			tx_UploadFailed=getResources().getString(R.string.prompt_upload_failed);
			tx_UploadSuccess=getResources().getString(R.string.prompt_upload_success);
			tx_ZipFailed=getResources().getString(R.string.prompt_zip_failed);
			tx_UpdateData=getResources().getString(R.string.prompt_update_data);
			tx_UpLoad_Yes = getResources().getString(R.string.prompt_upload_yes);
			tx_UpLoad_No = getResources().getString(R.string.prompt_upload_no);
		}
		
		tx_ChangeFailed=getResources().getString(R.string.prompt_changefailed);
		tx_DeleteRecord=getResources().getString(R.string.prompt_delete_record);
		tx_Delete=getResources().getString(R.string.analysis_s_delete);
				
		close=(Button)findViewById(R.id.data_close);
		query_Count=(TextView) findViewById(R.id.data_tv_queryresult);
		check_all=(CheckBox)findViewById(R.id.data_info_Check);
		data_ID=(EditText)findViewById(R.id.data_et_id);
		data_Name=(EditText)findViewById(R.id.data_et_name);
		data_Age=(EditText)findViewById(R.id.data_et_age);
		data_Gender=(Spinner)findViewById(R.id.data_sp_gender);
		// Presets the gender spinner to the position that parse_Gender returns for an empty
		// gender.
		data_Gender.setSelection(Public_Class.parse_Gender(""));
		query_State=(Spinner)findViewById(R.id.data_sp_querystate);
		sp_begin_date=(MyDateSpinner)findViewById(R.id.data_sp_begin_date);
		sp_end_date=(MyDateSpinner)findViewById(R.id.data_sp_end_date);
		checkDate=(CheckBox)findViewById(R.id.data_checkBox_date);
		datalistview=(ListView)findViewById(R.id.list_data_display);
		
		//Event Mode Check
		checkDate.setOnClickListener(this);
		// The date spinners start disabled to match the unchecked date box; the data_checkBox_date
		// branch of onClick toggles them.
		sp_begin_date.setEnabled(false);
		sp_end_date.setEnabled(false);
		
		//Button Listener
		query.setOnClickListener(this);
		open.setOnClickListener(this);
		delete.setOnClickListener(this);
		edit.setOnClickListener(this);
		start.setOnClickListener(this);
		close.setOnClickListener(this);
		
		check_all.setOnClickListener(this);
		
		//Init Database
		database=new DataBase_Operation(this);
		
		tx_ResultCount=getResources().getString(R.string.db_result_count);
		
		datalistview.setBackgroundColor(Color.WHITE);
		
		// Each tap toggles the row's check state. A first tap stores the time and arms
		// doubleClick. A second tap on the same position within 500 ms disarms it, stores the
		// position and posts message 6, which opens the record. For example, taps on row 3 at 0 ms
		// and 300 ms open it, while a second tap at 700 ms just starts a new pair. Because both
		// taps toggle, a double click leaves the checkbox as it was.
		datalistview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					 int position, long id) 
			{
    			// adapter stays null until the first QueryRecord, which runs only after the
    			// startup sync dialog is dismissed.
    			if(adapter != null)
    			{	
    				// 双击事件检测  				
    				if (doubleClick && adapter.selectItem == position
    						&& System.currentTimeMillis() - firstClickTime < 500)
    				{
    					doubleClick = false;
    					singleCheckedIndex = position;
    					mHandler.sendEmptyMessage(6); 						
    				}
    				else 
    				{
    					firstClickTime = System.currentTimeMillis();
    					doubleClick = true;
    				}				
    				// The get never returns null for a listed row, because the adapter's
    				// constructor filled map_Checked for every cursor position.
    				adapter.map_Checked.put(position, !adapter.map_Checked.get(position));
    				adapter.selectItem = position;
    				adapter.notifyDataSetChanged();
    			}
			}
    	});
		
		// Starts background event 0. Its dismiss listener runs QueryRecord, so the list stays
		// empty until the sync finishes.
		waitEventEnd(tx_UpdateData, 0, -1);
	}
	
	@Override
	 public void onConfigurationChanged(Configuration newConfig) 
	{
	     super.onConfigurationChanged(newConfig);     
	     // Any configuration change forces landscape orientation.
	     setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}
	
	//Operate After DestroyView
	@Override
	protected void onDestroy() 
	{
		// The cursor is closed before the database that backs it.
		if(cursor!=null)
		{
			cursor.close();
		}
		
		database.closeDB();
		
		super.onDestroy();
	}
		
	/**
	 * Closing the old cursor first keeps one open cursor per activity. Building a new adapter
	 * resets every check to false, because its constructor calls initCheckedMap with false.
	 */
	public void updateListView(String query,String[] args)
    {
    	if(cursor!=null)
    	{    		
    		cursor.close();
    	}
    	
    	cursor = database.queryRecord(query, args);
    	
    	adapter = new MySimpleCursorAdapter(ECG_DataBase_Activity.this,
    			ECG_Main_Activity.VERSION_MARK==1?
    			R.layout.data_list:R.layout.data_list_single,
    			cursor,from, to); 
    	
    	datalistview.setAdapter(adapter);
    }
	
	/**
	 * Builds a parameterised SELECT from the form. strQuery keeps one slot per filter, and count
	 * tracks how many ? placeholders were appended.
	 */
	private void QueryRecord()
	{
		Public_Class.hidde_Soft_Keyborad(this);
		
		int count=0;
		
		// 0-state 1-date 2-date 3-id 4-name 5-age 6-gender       
		String[] strQuery={"","","","","","","" };
		
		// Rows with PatientInfoOnly set hold patient details only and are always left out of the
		// record list.
		StringBuilder strBulider = new StringBuilder();
		strBulider.append("select * from ");
		strBulider.append("ECG_DATA_TAB");
		strBulider.append(" where PatientInfoOnly = 0 ");
		
		//Check State
		int id=query_State.getSelectedItemPosition();
		// Position 0 adds no state filter. Position 1 binds "1" to SynchronizationMark. Position 2
		// resets id to 0, so it binds "0" and matches rows marked 0 or 4.
		if(id!=0)
		{
			if(id==1)
			{
				strBulider.append("and SynchronizationMark = ? ");
			}
			else if(id==2)
			{
				strBulider.append("and (SynchronizationMark = ? or SynchronizationMark = 4 ) ");
				id=0;
			}
			
			strQuery[0]=String.valueOf(id);			
			count++;			
		}			
		
		//Check Date	
		if(checkDate.isChecked())
		{
			// Dates are compared as the strings returned by getDateString, and both ends of the
			// range are included.
			strBulider.append(" and (checkDate >= ? and checkDate <= ?) ");
			strQuery[1]=sp_begin_date.getDateString();
			strQuery[2]=sp_end_date.getDateString();
			count+=2;
		}
		
		//Check patient info
		//id
		strQuery[3]=data_ID.getText().toString();
		// ID matches as a prefix and Name as a substring; the wildcards are added when the
		// arguments are assembled below.
		if(!strQuery[3].isEmpty())
		{
			strBulider.append(" and ID like ?");
			count++;
		}
		
		//name
		strQuery[4]=data_Name.getText().toString();
		if(!strQuery[4].isEmpty())
		{
			strBulider.append(" and Name like ? ");
			count++;
		}

		//age
		strQuery[5]=data_Age.getText().toString();
		// The break makes this loop run at most once, so it acts as an if. The age clause is added
		// only for non-empty text that parses to 0 or more.
		while(!strQuery[5].isEmpty()&&Integer.parseInt(strQuery[5])>-1)
		{			
			strBulider.append(" and Age = ?");
			count++;
			break;
		}
		
		//gender
		strQuery[6]=Public_Class.parse_Gender(data_Gender.getSelectedItemPosition());			
		// An empty string from parse_Gender means the spinner position applies no gender filter.
		if(!strQuery[6].isEmpty())
		{
			strBulider.append(" and Gender = ?");
			count++;
		}
				
		strBulider.append(" order by _id desc ");
		
		// Arguments are copied in slot order and empty slots are skipped, so they line up with the
		// clauses appended above. For example, state 1, name "Li" and a gender give {"1", "%Li%",
		// gender}, and an ID of "12" becomes "12%". This depends on count equalling the number of
		// non-empty slots.
		if(count!=0)
		{
			String[] strCondition= new String[count];			
			for(int i=0,j=0;i<7;i++)
			{				
				if(!strQuery[i].isEmpty())
				{
					if(i==3)
					{
						strCondition[j]=strQuery[i]+"%";
					}
					else if(i==4)
					{
						strCondition[j]="%"+strQuery[i]+"%";	
					}
					else
					{
						strCondition[j]=strQuery[i];
					}
					j++;
				}
			}
			updateListView(strBulider.toString(), strCondition);
		}
		else
		{
			// With no filter at all, only the newest 100 rows are shown; with any filter, every
			// match is returned.
			strBulider.append(" limit 100 ");//默认限定前100个
			updateListView(strBulider.toString(),null);
		}
		
		// The count label shows 0 when the query returned no rows or no cursor.
		if(cursor!=null&&cursor.getCount()>0)
		{
			query_Count.setText(String.format(tx_ResultCount,cursor.getCount()));
		}
		else
		{
			query_Count.setText(String.format(tx_ResultCount,0));
		}
		// The new adapter has no highlighted row.
		adapter.selectItem = -1;
	}
	
	/**
	 * Replaces null or empty text with "0" when a number is expected and with "" otherwise.
	 */
	private String getParseText(String str,boolean isInt)
	{	
		return str == null||str.equalsIgnoreCase("") ? 
				isInt ? "0" : "" : str;
	}
	
	/**
	 * Reads patient entries from an XML file into patient-only rows. Child tags fill local fields,
	 * and each closing Patient tag writes them out and resets them. The file is deleted after
	 * parsing, so each file is imported at most once.
	 */
	public void ParsePatientInfoXML(String XMLFileName)
	{
		XmlPullParserFactory factory = null;  
		XmlPullParser parser  = null;  
		
    	String temp = "";
    	String[] tagName={"ID","Name","Age","Gender","Birthday_Year","Birthday_Month","Birthday_Day","PatientInfoOnly"};     
    	
        File file = new File(Public_Class.XML_FILE_DIR+XMLFileName);     
        
        if(file.exists())
        {

        	// One transaction wraps every insert and update. It is marked successful even after a
        	// parse exception, so entries handled before the error are kept.
        	database.getSQLiteDatabase().beginTransaction();
        	
        	String id = "",name="";
        	String gender="";
        	int age=-1,year=1900,month=1,day=1;
        	
        	int iRet = 0;
        	FileInputStream inputStream = null;
	        try {    	    	       
	            inputStream =new FileInputStream(file);  
	              
	        	factory = XmlPullParserFactory.newInstance();  
	            parser  = factory.newPullParser();  
	            parser.setInput(inputStream, "UTF-8");
	            int eventType = parser.getEventType(); 
	            
	            while (eventType != XmlPullParser.END_DOCUMENT) 
	            {	                      
	                switch (eventType) 
	                {  
	                	//Start parsing
	    				case XmlPullParser.START_TAG:	    					
	                        String startTagName = parser.getName();  //The Tag Name
	                        if (startTagName.equalsIgnoreCase("ID")) 
	                        {  
	                        	id = getParseText(parser.nextText(),false);
	                        } 
	                        else if(startTagName.equalsIgnoreCase("Name"))
	                        {
	                        	name = getParseText(parser.nextText(),false);    
	                        }	                        
	                        else if (startTagName.equalsIgnoreCase("Age")) 
	                        {    	
	                        	// An empty or "0" age is stored as -1, meaning unknown. For
	                        	// example, <Age>45</Age> gives 45.
	                        	temp = getParseText(parser.nextText(),true);
	                        	if(temp.equalsIgnoreCase("0"))
	                        	{
	                        		age =-1;
	                        	}
	                        	else
	                        	{
	                        		age=Integer.parseInt(temp);
	                        	}
	                        } 
	                        else if(startTagName.equalsIgnoreCase("Gender"))
	                        {
	                        	// A non-numeric Gender leaves the gender at its reset value of "".
	                        	temp = getParseText(parser.nextText(),true);
	                        	if(Public_Class.isIntString(temp))
	                        	{
	                        		gender = Public_Class.parse_Gender(Integer.parseInt(temp));    	
	                        	}
	                        }
	                        else if(startTagName.equalsIgnoreCase("Birthday"))
	                        {           
	                        	// The birthday is read from the Year, Month and Day attributes of
	                        	// the Birthday tag, not from child text.
	                        	temp = getParseText(parser.getAttributeValue(null, "Year"),true);
	                        	if(Public_Class.isIntString(temp))
	                        	{
	                        		year = Integer.parseInt(temp);    	
	                        	}
	                        	temp = getParseText(parser.getAttributeValue(null, "Month"),true);
	                        	if(Public_Class.isIntString(temp))
	                        	{
	                        		month = Integer.parseInt(temp);    	
	                        	}
	                        	temp = getParseText(parser.getAttributeValue(null, "Day"),true);
	                        	if(Public_Class.isIntString(temp))
	                        	{
	                        		day = Integer.parseInt(temp);    	
	                        	}
	                        }
	                        
	    					break;  
	                    //End Parsing
	                    case XmlPullParser.END_TAG: 
	    					String 	endTagName = parser.getName();
	    					
	                        if (endTagName.equalsIgnoreCase("Patient"))
	                        {  
	                        	iRet = database.isHavePatientInfo(id,name,gender,year,month,day);
	                        	// Entries with an empty ID are skipped. Otherwise a result of 1
	                        	// skips the entry, 0 inserts a new patient-only row, and 2 updates
	                        	// the row with that ID and PatientInfoOnly = 1.
	                        	if(iRet!=1&&!id.isEmpty())
	                        	{
	                        		if(iRet==0)
	                        		{
	                        			database.insertRecords("ECG_DATA_TAB", tagName, 
		                        				new String[]{id,name,String.valueOf(age),gender,
	    		                        		String.valueOf(year),String.valueOf(month),
	    		                        		String.valueOf(day),String.valueOf(1)});	                        			
	                        		}
	                        		else if(iRet==2)
	                        		{
	                        			database.updateRecords("ECG_DATA_TAB", tagName, new String[]{
	    		                        		id,name,String.valueOf(age),gender,
	    		                        		String.valueOf(year),String.valueOf(month),
	    		                        		String.valueOf(day),String.valueOf(1)},
	    		                        		new String[]{"ID","PatientInfoOnly"},
	    		                        		new String[]{id,"1"});
	                        		}
	                        	}
	                        	
	                        	// These are the same defaults as at the start, so a Patient entry
	                        	// that lacks a tag does not inherit the previous entry's value.
	                        	id="";name="";
	                        	gender="";
	                        	age=-1;
	                        	year=1900;month=1;day=1;	                        	
	                        }
	    					break;
	                }  
	                //If not EndTage,Continue Parsing
	                eventType = parser.next();  
	            }  
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			catch (Throwable e) {
			
				e.printStackTrace();
			}  

        	if(inputStream!=null)
        	{
        		try { inputStream.close(); } catch (IOException e) { e.printStackTrace(); }
        	}
        	// Ending the transaction after setTransactionSuccessful commits the batch.
        	database.getSQLiteDatabase().setTransactionSuccessful();   	
        	database.getSQLiteDatabase().endTransaction();
	            
            // The source file is removed only if it existed, whatever the outcome of the parse.
            file.delete();
        }    
	}
	
	/**
	 * Returns the whole text of a file in the XML folder. If the file is missing, the list is
	 * first regenerated from the database. A file that is still missing yields "", as does a read
	 * error.
	 */
	private String getFileContext(String fileName)
	{
		FileInputStream fis;
		String list = "";
		
		try
		{
			File testFile = new File(Public_Class.XML_FILE_DIR+fileName);
			
			if (!testFile.exists())
			{
				getFileNameListFromDataBase(database);
			}
			
	        File file = new File(Public_Class.XML_FILE_DIR + fileName);
	        fis = new FileInputStream(file);
	        // The buffer is sized by available(), and the file is read into it in one call.
	        byte[] filelist = new byte[fis.available()];
	        fis.read(filelist);    				
	        list = new String(filelist);
	        fis.close();
	        
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			list = "";
		}
		
		return list;
	}
	
	private void upDateDataBase(String fileName)
	{
		String list = getFileContext(fileName);

		if (list.isEmpty()||list.charAt(0)=='0')
		{ 
			return ;
		}

		list = list.substring(2);
		
		StringBuilder strBuilder = new StringBuilder(list.length());
		
		String temp = null,head = null,tempFileName = null;
		StringTokenizer strList = new StringTokenizer(list,"&");
		
		// The rewritten list starts with flag "0@", so the same entries are not applied again on
		// the next start.
		strBuilder.append("0@");
		
		database.getSQLiteDatabase().beginTransaction();
		
		while(strList.hasMoreTokens())
		{
			temp = strList.nextToken();
			
			// Each token needs at least two characters for this prefix check.
			head = temp.substring(0, 2);
			
			if(head.equalsIgnoreCase("1_"))
			{
				//strip the "1_" prefix to get the file name
				tempFileName = temp.substring(2);
				if(tempFileName!=null&&!tempFileName.isEmpty())
				{
					// The file name is passed wrapped in single quotes as the where value for
					// updateRecords, while deleteRecord below binds it bare to a ? placeholder.
					database.updateRecords("ECG_DATA_TAB",new String[]{"SynchronizationMark"},
							new String[]{"1"}, new String[]{"FileName"},
							new String[]{"'"+tempFileName+"'"});
				}				
			}
			else if(head.equalsIgnoreCase("3_"))
			{
				tempFileName = temp.substring(2);
				if(tempFileName!=null&&!tempFileName.isEmpty())
				{
					database.deleteRecord("ECG_DATA_TAB", " FileName = ? ", new String[]{tempFileName});
					File file = new File(Public_Class.XML_FILE_DIR+tempFileName);
					file.delete();
					// The continue keeps deleted entries out of the rewritten list.
					continue;
				}
			}
			
			strBuilder.append(temp).append("&");
		}
	
		database.getSQLiteDatabase().setTransactionSuccessful();   	
		database.getSQLiteDatabase().endTransaction();
		
		ECG_DrawView.writeFileNameList(strBuilder.toString(), false);
	}
	
	/**
	 * Rebuilds the list file from all non-patient-only rows, newest first. Each name gets the
	 * prefix for its SynchronizationMark (0, 1 or 4; any other mark gets no prefix) and is written
	 * under flag "0@". When there are no rows, the file is not written.
	 */
	public static void getFileNameListFromDataBase(DataBase_Operation database)
	{			 
	 	 Cursor cursor = database.queryRecord("select * from ECG_DATA_TAB where PatientInfoOnly = 0 order by _id desc", null);
	 	 
	 	 StringBuilder nameList = new StringBuilder();
	 	 
	 	 nameList.append("0@");
	 	 
	 	 if(cursor!=null&&cursor.getCount()>0)
	 	 {
	 		int size =cursor.getCount();
	 		cursor.moveToFirst();
	 		for(int i =0;i<size;i++)
	 		{	
	 			int mark = cursor.getInt(cursor.getColumnIndex("SynchronizationMark"));
	 			if(mark==0)
	 			{
	 				nameList.append("0_");
	 			}
	 			else if(mark==1)
	 			{
	 				nameList.append("1_");
	 			}
	 			else if(mark==4)
	 			{
	 				nameList.append("4_");
	 			}
	 	        nameList.append(cursor.getString(cursor.getColumnIndex("FileName"))).append("&");
	 			cursor.moveToNext();
	 		}
	 		ECG_DrawView.writeFileNameList(nameList.toString(), false);
	 	 }
	 	 if(cursor!=null)
	 	 {
	 		cursor.close();
	 	 }
	}
	
	/**
	 * Copies the row at selectItem into static fields of ECG_DrawView and ECG_Analysis. Those
	 * statics hand the record to the open, start, edit and mail paths. Nothing happens when there
	 * are no rows or selectItem is -1.
	 */
	private void getPatientInfoFromDatabase(int selectItem)
	{					
		if(cursor!=null&&cursor.getCount()>0&&selectItem!=-1)
		{   
			cursor.moveToPosition(selectItem);
	    	ECG_DrawView.patient_ID = cursor.getString(cursor.getColumnIndex("ID"));
	    	ECG_DrawView.patient_Name = cursor.getString(cursor.getColumnIndex("Name"));
	    	ECG_DrawView.patient_Age= cursor.getInt(cursor.getColumnIndex("Age"));
	    	
	    	ECG_DrawView.patient_Gender = cursor.getString(cursor.getColumnIndex("Gender"));
	    	ECG_DrawView.birthday_Year = cursor.getInt(cursor.getColumnIndex("Birthday_Year"));
	    	ECG_DrawView.birthday_Month = cursor.getInt(cursor.getColumnIndex("Birthday_Month"));
	    	ECG_DrawView.birthday_Day = cursor.getInt(cursor.getColumnIndex("Birthday_Day"));
	    	
	    	ECG_DrawView.file_Name = cursor.getString(cursor.getColumnIndex("FileName"));
	    	
	    	ECG_DrawView.checkDate = cursor.getString(cursor.getColumnIndex("checkDate"));
	    	ECG_DrawView.checkTime = cursor.getString(cursor.getColumnIndex("checkTime"));
	    	ECG_Analysis.analysis_HR=cursor.getInt(cursor.getColumnIndex("HeartRate"));
	    	ECG_DrawView.recordSecond=cursor.getInt(cursor.getColumnIndex("RecordSecond"));	    
		}
    }
	
	/**
	 * Deletes each zip named in the '*'-separated upload list, skipping names whose file no longer
	 * exists.
	 */
	private void deleteZipFile()
	{			 			 	 
		String fileName = "";
	 	StringTokenizer strUpLoad = new StringTokenizer(upLoadZipFileName,"*");
	 	while(strUpLoad.hasMoreTokens())
	 	{	
	 			fileName =strUpLoad.nextToken();
	 			
	 			File file = new File(Public_Class.XML_FILE_DIR+fileName);
	 			
	 			if(file.exists())
	 			{
	 				file.delete();
	 			}
	 	}	
	}
	
	/**
	 * Message codes: 0 save edits, 1 upload failed, 2 first transfer started, 3 one file
	 * completed, 4 and 5 aborted or failed, 6 open, 7 XML change failed, 8 edit dialog, 9 start.
	 */
	public Handler mHandler = new Handler()
    {  
		@Override  
		public void handleMessage(Message msg)
		{  
			
			switch(msg.what)
			{
				case 0:
					// First writes the edited values to the selected record row, then upserts the
					// matching patient-only row. PatientInfoOnly is added to the values only after
					// that first update, so the record row keeps its own flag.
					ContentValues values = ECG_DrawView.getPatientContentValues(false);
					
			   		cursor.moveToPosition(singleCheckedIndex);
					database.updateRecord("ECG_DATA_TAB", values, " _id = ?",
							new String[]{cursor.getString(cursor.getColumnIndex("_id"))});
					
					values.put("PatientInfoOnly", 1);		
			   		
			   		int iRet=0;
			   		iRet=database.isHavePatientInfo(ECG_DrawView.patient_ID, ECG_DrawView.patient_Name, 
							  ECG_DrawView.patient_Gender,ECG_DrawView.birthday_Year, 
							  ECG_DrawView.birthday_Month,ECG_DrawView.birthday_Day);
			        
			   		// Only a result of 0 inserts; any other result updates the patient-only row
			   		// that has this ID.
			   		if(iRet==0)
			   		{
			   			database.insertRecord("ECG_DATA_TAB", values);
			   		}		   			
			   		else
			   		{
			   			database.updateRecord("ECG_DATA_TAB", values," ID = ? and PatientInfoOnly = 1",
			   					new String[]{ECG_DrawView.patient_ID});
			   		}
			   		
			   		// Event 1 then writes the same edits into the record's XML file in the
			   		// background.
			   		waitEventEnd(Public_Class.tx_saving, 1, -1);			   		
			   		break; 
			   		
			   	case 1:
			   		// Ends the progress loop in waitUploadEnd, so the upload dialog's wait finishes.
			   		isUploadSuccess = true;
			   		Public_Class.showTostMSG(ECG_DataBase_Activity.this, tx_UploadFailed);
			   		deleteZipFile();
		   			ftp_upload.setEnabled(true);
			   		break;
			   	// The first transfer start opens the event 2 progress dialog, whose maximum is
			   	// fileSize.
			   	case 2:
			   		waitEventEnd(tx_Upload,2, -1);	
			   		break;
			   	// Counts completed files. The completion work runs only on the last one: with 3
			   	// zips, the third message stops the progress loop, removes the zips, sets
			   	// UpLoadMark to 1 for each source file and requeries.
			   	case 3:
			   		currentUpLoadFileCount ++ ;
			   		if (currentUpLoadFileCount == upLoadFileCount)
			   		{			   	
			   			isUploadSuccess = true;					   			
			   			deleteZipFile();
				   		
				   		StringTokenizer strUpdate = new StringTokenizer(updateDatabaseFileName,"*");
			   			while(strUpdate.hasMoreTokens())
			   			{	
			   				//update database
			   				String filename =strUpdate.nextToken();
			   				
			   				database.updateRecords("ECG_DATA_TAB",new String[]{"UpLoadMark"},
									new String[]{"1"}, new String[]{"FileName"},
									new String[]{"'"+filename+"'"});
			   			}			   			
			   			Public_Class.showTostMSG(ECG_DataBase_Activity.this,
			   					String.format(tx_UploadSuccess,currentUpLoadFileCount));		   			
			   			QueryRecord();
			   			ftp_upload.setEnabled(true);
			   		}			   	
			   		break;
			   	// The progress loop keeps running after these codes until a later message 1 or 3
			   	// sets the flag to true again.
			   	case 4:
					isUploadSuccess = false;
					break;
				case 5:
					isUploadSuccess = false;
					break;
			   	// A double click or the Open button with one checked row loads the record and
			   	// finishes with RESULT_OK.
			   	case 6:
			   		getPatientInfoFromDatabase(singleCheckedIndex);
			   		setResult(RESULT_OK);
			   		IS_RESTART_AD=false;
			   		IS_FROM_DATABASE_ACTIVITY=true;
			   		
			   		open.setEnabled(true);
			   		finish();

			   		break;
			   	case 7:
			   		Public_Class.showTostMSG(ECG_DataBase_Activity.this, tx_ChangeFailed);
			   		break;
			   	// Loads the single checked row and shows the edit dialog pre-filled from it.
			   	case 8:
			   		getPatientInfoFromDatabase(singleCheckedIndex);

			   		showNewPatientDialog(R.layout.new_patient_dialog, R.id.patient_dialog, Public_Class.tx_patient_info);
			   		
			   		edit.setEnabled(true);
			   		break;
			   	// Like case 6, but IS_RESTART_AD is set to true.
			   	case 9:
			   		getPatientInfoFromDatabase(singleCheckedIndex);

			   		setResult(RESULT_OK);
			   		IS_RESTART_AD=true;
			   		IS_FROM_DATABASE_ACTIVITY=true;
			   		start.setEnabled(true);
			   		
			   		finish();
			   		break;
			 }
		}  
    };
    
    /**
     * Runnable handed to waitutils.indeterminate. The branch it takes is chosen by eventID at the
     * time it runs.
     */
    private Runnable waitUploadEnd = new Runnable() 
	{  
	    @Override  
	    public void run() 
	    {      	
	    	switch(eventID)
	    	{
	    		case 2:
	    			// Polls every 100 ms, moving the progress bar while the byte count is below
	    			// fileSize, until a handler case sets isUploadSuccess.
	    			while(!isUploadSuccess)
	    			{	    
	    				if(currentUpLoadFileLength<fileSize)
	    				{
	    					waitutils.getDialog().setProgress(currentUpLoadFileLength);
	    				}
	    				
	    				 try { 		        	
	    					 Thread.sleep(100);
	 				    } catch (InterruptedException e) {}       				 	 				
	    			}
	    			
	    			break;
	    		case 0:
	    			// The file list is applied before the patient XML is imported.
	    			upDateDataBase("XML_FileName_List.txt");
	    			ParsePatientInfoXML("PatientInfo_List.xml");
	    			break;
	    		// Writes the edited patient fields into the record's XML file. An age of -1 is
	    		// written as empty text, and the gender is turned back into its numeric code. A
	    		// missing file posts message 7.
	    		case 1:	    			
	    			File file = new File(Public_Class.XML_FILE_DIR+ECG_DrawView.file_Name);
	    			if(file.exists())
	    			{
		    			XML_Opertaion.changeParentInfo(file, "Patient", 
		    					new String[]{"ID","Name","Age","Gender"}, 
		    					new String[]{ECG_DrawView.patient_ID,
		    						ECG_DrawView.patient_Name,
		    						ECG_DrawView.patient_Age==-1?"":String.valueOf(ECG_DrawView.patient_Age),
		    						String.valueOf(Public_Class.parse_Gender(ECG_DrawView.patient_Gender))},	    						
		    				    new String[]{"Year","Month","Day"},
		    				    new String[]{String.valueOf(ECG_DrawView.birthday_Year),
		    						String.valueOf(ECG_DrawView.birthday_Month),
		    						String.valueOf(ECG_DrawView.birthday_Day)});
	    			}
	    			else 
	    			{
	    				mHandler.sendEmptyMessage(7);
					}
	    			break;
	    		case 3:
	    			sendRemoteEmail();
	    			break;
	    	}
	    }  
	}; 
	
	/**
	 * Shows the patient edit dialog pre-filled from the ECG_DrawView statics. The age field and
	 * the birthday spinner are kept in step, and changes are saved through message 0.
	 */
	public void showNewPatientDialog(int layoutID, int ViewID,String DlgTitle)
	{
		// Get Dialog
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(layoutID,
		(ViewGroup) findViewById(ViewID));
		
		final EditText patient_age, patient_id, patient_name;
		final Spinner patient_gender;
		final MyDateSpinner patient_birthday;
						
		patient_gender = (Spinner) layout.findViewById(R.id.patient_et_gender);
		patient_birthday = (MyDateSpinner) layout.findViewById(R.id.patient_birthday);	
		patient_age = (EditText) layout.findViewById(R.id.patient_et_age);
		patient_id = (EditText) layout.findViewById(R.id.patient_et_id);
		patient_name = (EditText) layout.findViewById(R.id.patient_et_name);
		
		final int current_Year = Calendar.getInstance().get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so 1 is added to get the usual month number.
		final int current_Month = Calendar.getInstance().get(Calendar.MONTH)+1;
		final int current_Day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		
		patient_birthday.getAgeEditText(patient_age);
		patient_birthday.setTitle(Public_Class.tx_CheckTime);
		
		// tempAge starts from the stored age, so saving without touching the age field keeps it
		// unchanged.
		tempAge =  ECG_DrawView.patient_Age;
		
		patient_birthday.Year = ECG_DrawView.birthday_Year;
		patient_birthday.Month = ECG_DrawView.birthday_Month;
		patient_birthday.Day = ECG_DrawView.birthday_Day;	
		patient_birthday.dateAdapter.notifyDataSetChanged();
		
		patient_age.setText(ECG_DrawView.patient_Age==-1?"":String.valueOf(ECG_DrawView.patient_Age));
		patient_name.setText(ECG_DrawView.patient_Name);
		patient_id.setText(ECG_DrawView.patient_ID);
		patient_gender.setSelection(Public_Class.parse_Gender(
    			ECG_DrawView.patient_Gender));
				
		patient_age.addTextChangedListener(new TextWatcher()
		{
			
			public void afterTextChanged(Editable arg0) 
			{
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			//onChangeText In Time
			public void onTextChanged(CharSequence s, int start, int before,
					int count) 
			{
				String age = s.toString();
				
				// Ages above the current year minus 1900 are rejected with a toast and the field
				// is cleared. Otherwise the birth year is recomputed from the age and today's
				// date, and an empty field sets tempAge to -1.
				int topAge ;
				if (!age.isEmpty()) 
				{  
				    int temp = Integer.parseInt(age);  
				    
				    topAge = current_Year - 1900;
				    	
				    //输入范围判断
				    if (temp > topAge ) 
				    {
				        Public_Class.showTostMSG(ECG_DataBase_Activity.this, String.format(Public_Class.tx_input_age, topAge));
				        temp = 0;
				        patient_age.setText("");
				    }				    				    
				    tempAge = temp;   
				    patient_birthday.Year = ECG_Main_Activity.calPatientBthYear(tempAge, current_Year, current_Month, current_Day,patient_birthday.Year, patient_birthday.Month, patient_birthday.Day);
				}
				else 
				{
					tempAge=-1;
				}
				patient_birthday.dateAdapter.notifyDataSetChanged();
				}
			});
			
		// Left Saving
		((Button) layout.findViewById(R.id.left_button)).
		setOnClickListener(new View.OnClickListener() 
		{
			// The birthday spinner is read only when an age is present; otherwise the 1900-01-01
			// defaults are used. The statics are updated, and message 0 is sent, only when some
			// field differs from the loaded values.
			public void onClick(View v) 
			{
					//get needed patient info;
				    String id,name,gender,age;
				    int bth_year = 1900,bth_month = 1,bth_day =1;
				    
				    id = patient_id.getText().toString();
				    name = patient_name.getText().toString();
				    gender = Public_Class.parse_Gender(patient_gender.getSelectedItemPosition());
				    age = patient_age.getText().toString();
				    
				    if(!age.isEmpty()&&tempAge!=-1)				    
				    {
				    	bth_year  = patient_birthday.Year;
				    	bth_month = patient_birthday.Month;
				    	bth_day   = patient_birthday.Day; 
				    }
				    
				    if(!(id.equalsIgnoreCase(ECG_DrawView.patient_ID)&&
				    		name.equalsIgnoreCase(ECG_DrawView.patient_Name)&&
				    		gender.equalsIgnoreCase(ECG_DrawView.patient_Gender)&&
				    		tempAge==ECG_DrawView.patient_Age&&
				    		bth_year==ECG_DrawView.birthday_Year&&
				    		bth_month==ECG_DrawView.birthday_Month&&
				    		bth_day==ECG_DrawView.birthday_Day))
				    {
				    	ECG_DrawView.patient_ID = id;
				    	ECG_DrawView.patient_Name = name;
				    	ECG_DrawView.patient_Gender = gender;
				    	ECG_DrawView.patient_Age = tempAge;				    		    	
				    	ECG_DrawView.birthday_Year = bth_year;
				    	ECG_DrawView.birthday_Month = bth_month;
				    	ECG_DrawView.birthday_Day = bth_day;	
				    	
				    	mHandler.sendEmptyMessage(0);
				    }
				    Public_Class.closeAlertDialog();		
			}
		});
				
			// Right Cancel
		((Button) layout.findViewById(R.id.right_button)).
		setOnClickListener(new View.OnClickListener() {			
				public void onClick(View v) {
				    Public_Class.closeAlertDialog();
				}
			});
			
		// Middle Select Exist
		((Button) layout.findViewById(R.id.middle_button)).
		setOnClickListener(new View.OnClickListener() {			
				// Looks up a patient by the typed ID. The array's indices 0, 2, 3, 4 and 5 are
				// read as name, gender, year, month and day. A 1900-01-01 birthday means no age.
				// With no match, the fields are cleared and gender position 2 is selected.
				public void onClick(View v) {
					String id = patient_id.getText().toString();
					if(!id.isEmpty())
					{
						String strPatientInfo[] = Public_Class.getPatientInfo(ECG_DataBase_Activity.this, id);
						if(strPatientInfo!=null)
						{
							patient_name.setText(strPatientInfo[0]);
							patient_gender.setSelection(Public_Class.parse_Gender(strPatientInfo[2]));
							
							if(Public_Class.isIntString(strPatientInfo[3])&&
								Public_Class.isIntString(strPatientInfo[4])&&
								Public_Class.isIntString(strPatientInfo[5]))
							{
								patient_birthday.Year  = Integer.parseInt(strPatientInfo[3]);
								patient_birthday.Month = Integer.parseInt(strPatientInfo[4]);
								patient_birthday.Day   = Integer.parseInt(strPatientInfo[5]); 
								
								if(patient_birthday.Year==1900&&patient_birthday.Month==1&&patient_birthday.Day==1)
								{
									patient_age.setText("");
									tempAge = -1;
								}
								else
								{
									int age  = ECG_Main_Activity.calPatientAge(current_Year, 
						    				current_Month, current_Day, patient_birthday.Year, 
						    				patient_birthday.Month, patient_birthday.Day);
									patient_age.setText(String.valueOf(age));
								}
							}
						}
						else
						{
							patient_name.setText("");
							patient_age.setText("");
							patient_gender.setSelection(2);
							tempAge = -1;
						}
						
						patient_birthday.dateAdapter.notifyDataSetChanged();
					}					
				}
			});
			
			Public_Class.showCustomDialog(this, layout, DlgTitle, null);
	}
		
	//Wait Current Operator Over
	private boolean waitEventEnd(String msg,int eventID,int maxValue)
	{	
		boolean isFinished = false;
		
		this.eventID = eventID;	
		if(eventID==2)
		{
			isFinished = waitutils.indeterminate(this, mHandler, msg, 
					waitUploadEnd, new DialogInterface.OnClickListener() 
		    {			
		         public void onClick(DialogInterface dialog, int whichButton) 
		         {
		                try {
							client.abortCurrentDataTransfer(true);
						} catch (IOException e) {						
							e.printStackTrace();
						} catch (FTPIllegalReplyException e) {
							e.printStackTrace();
						}
		         }
		    },null,false,fileSize,1);
		}
		else
		{
			isFinished = waitutils.indeterminate(this, mHandler, msg, waitUploadEnd,null,new OnDismissListener() {		
				@Override
				public void onDismiss(DialogInterface dialog) {
					// This switch reads the method parameter, which hides the field of the same
					// name, so later calls cannot change which branch this dialog runs on dismiss.
					switch(eventID)
					{
						case 0:
							QueryRecord();
							break;
						case 1:		
							// After the XML rewrite, the record is marked 4 in the table, and its
							// list entry is replaced with "4_" plus the file name.
							database.updateRecords("ECG_DATA_TAB",new String[]{"SynchronizationMark"},
									new String[]{"4"}, new String[]{"FileName"},
									new String[]{"'"+ECG_DrawView.file_Name+"'"});
					
							updateFileNameList(ECG_DrawView.file_Name,"4_"+ECG_DrawView.file_Name+"&");
									
							QueryRecord();
							break;		
						case 3:
							remote_upload.setEnabled(true);
							break;
					}
				}
			},false,maxValue,eventID==3?1:0);
		}
		
		return isFinished;
	}
	
   private void updateFileNameList(String oldFileName,String newString)
   {
		String textContext =getFileContext("XML_FileName_List.txt");
	    
		int index=textContext.indexOf(oldFileName);
	    if(index==-1)//如果为新文件之前不存在，则不用删除记录			       
	    {	    
	    	ECG_DrawView.writeFileNameList(newString, true);
	    }
	    else//存在先删除，再添加
	    {
	    	//-2 covers the "x_" prefix before the file name
	    	textContext = textContext.replace(textContext.substring(index-2, oldFileName.length()+index+1), newString);     
	    	ECG_DrawView.writeFileNameList(textContext, false);
	    }
   }
	
	//从adapter中，获取CheckBox状态并进行相应操作
	private int getSelectState(final int operationMode)
	{	
		int count = 0;
		
		if(adapter!=null)
		{
			int size = adapter.map_Checked.size();
			
			for(int i=0;i<size;i++)
			{
				// This relies on map_Checked holding a key for every position from 0 to size-1.
				if(adapter.map_Checked.get(i))
				{
					count ++;
					singleCheckedIndex = i;
					
					switch(operationMode)
					{
						//delete
						case 1:
							cursor.moveToPosition(i);
					
							database.deleteRecord("ECG_DATA_TAB", "_id = ? ", 
								new String[]{cursor.getString(cursor.getColumnIndex("_id"))});
							
							String fileName = cursor.getString(cursor.getColumnIndex("FileName"));

				    		File file = new File(Public_Class.XML_FILE_DIR+fileName);
				    		file.delete();
				    		
				    		// Passing an empty string drops the file's entry from the list text.
				    		updateFileNameList(fileName,"");
							break;
						case 2:
							uploadFile(i);									
							break;
						case 0:
							mailInfos+=getMailInfo(i)+"&&";
							break;
					}
				}
			}
		}			
		
		return count;
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId()) 
		{
			//Query Record
			case R.id.data_query:
					// The button is disabled while the query runs and re-enabled right after.
					query.setEnabled(false);
					QueryRecord();					
					query.setEnabled(true);
					break;
			//Enable Spinner			
			case R.id.data_checkBox_date:
					if(checkDate.isChecked()) 
					{
						sp_begin_date.setEnabled(true);
						sp_end_date.setEnabled(true);
					}
					else
					{
						sp_begin_date.setEnabled(false);
						sp_end_date.setEnabled(false);
					}
					sp_begin_date.dateAdapter.notifyDataSetChanged();
					sp_end_date.dateAdapter.notifyDataSetChanged();
					break;
			
			//Set All Item Check State			
			case R.id.data_info_Check:
					if(adapter != null)
					{
						adapter.selectItem=-1;
						adapter.initCheckedMap(cursor,check_all.isChecked());
						adapter.notifyDataSetChanged();
					}
					break;						
			// Open Current Select Check Item 		
			case R.id.data_open:					
					// Open acts only when exactly one row is checked. The button is then
					// re-enabled by handler case 6, just before the activity finishes.
					open.setEnabled(false);
					
					if(1==getSelectState(-1))
					{
						mHandler.sendEmptyMessage(6);	
						break;
					}
					
					open.setEnabled(true);
					break;
					
			case R.id.data_delete:					
					delete.setEnabled(false);
					
					// The dialog's confirm button does the deletion, so nothing is removed here.
					if(getSelectState(-1)!=0)
					{
						showDeleteDialog(ECG_DataBase_Activity.this,tx_Delete,tx_DeleteRecord);
					}
					
					delete.setEnabled(true);					
					break;
			
			case R.id.data_edit:
					edit.setEnabled(false);
					
					// Edit also requires exactly one checked row, and handler case 8 re-enables
					// the button.
					if(1==getSelectState(-1))
					{					
						mHandler.sendEmptyMessage(8);
						break;
					}
					
					edit.setEnabled(true);
					break;
					
			case R.id.data_start:
					start.setEnabled(false);
					
				    // Start also requires exactly one checked row, and handler case 9 re-enables
				    // the button.
				    if(1==getSelectState(-1))
				    {
				    	mHandler.sendEmptyMessage(9);
				    	break;
				    }
				    
				    start.setEnabled(true);
					break;
			
			case R.id.data_ftp_upload:
					ftp_upload.setEnabled(false);
					isUploadSuccess = false;
					
					// A value of "none" in any FTP setting means the setting is unset, so the
					// upload is refused.
					if(Setting_Activity.ftp_Address.equalsIgnoreCase("none")||
							Setting_Activity.ftp_Name.equalsIgnoreCase("none")||
							Setting_Activity.ftp_Password.equalsIgnoreCase("none"))
					{
						Public_Class.showTostMSG(this, tx_UploadFailed);
						ftp_upload.setEnabled(true);
						break;
					}
					// Every counter and list is reset before getSelectState(2) zips each checked
					// row and adds to them.
					upLoadFileCount = 0;
			   		currentUpLoadFileCount = 0;  
			   		upLoadZipFileName = "";
			   		updateDatabaseFileName = "";
				    fileSize = 0;
				    currentUpLoadFileLength = 0;
					
					getSelectState(2); 
					
					if(upLoadFileCount>0) 
			   		{
			   			// The Send thread starts only if at least one zip was created.
			   			new Send().start();
			   		}
					else 
					{
						ftp_upload.setEnabled(true);
					}				
					break;
					
			case R.id.data_remote_upload:
					mailInfos="";
					remote_upload.setEnabled(false);
					// A null or "none" remote name means mail sending is not configured.
					if(Setting_Activity.remote_Name==null||Setting_Activity.remote_Name.equalsIgnoreCase("none"))
					{
						remote_upload.setEnabled(true);
						break;
					}
					
					// This counts the checked rows and builds their mail records here, so the
					// event-3 background path only sends them.
					int count = getSelectState(0);
					if(count!=0)
					{
						waitEventEnd(tx_Upload, 3, count);						
					}
					else
					{
						remote_upload.setEnabled(true);
					}
						
					break;
			case R.id.data_close:
					finish();
					break;			
		}		
	}
	
	/**
	 * Confirming deletes every checked row together with its file and list entry, then requeries,
	 * which resets all checks.
	 */
	public void showDeleteDialog(Context context,String DlgTitle,String msg) 
	{
		//获取布局
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.alertdialog,(ViewGroup) findViewById(R.id.alerdlg));

	  //确定
		((Button) layout.findViewById(R.id.left_button)).setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) 
			{
				getSelectState(1);
				QueryRecord();
				Public_Class.closeAlertDialog();
			}
		});
		
		//取消
		((Button) layout.findViewById(R.id.right_button)).setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) 
			{
				Public_Class.closeAlertDialog();
			}
		});
		
		Public_Class.showCustomDialog(context, layout, DlgTitle, msg);
	}
	
	/**
	 * Adapter that adds a checkbox per row. map_Checked maps each cursor position to its check
	 * state, and selectItem is the last tapped position, with -1 meaning none.
	 */
	@SuppressLint("UseSparseArrays")
	public class MySimpleCursorAdapter extends SimpleCursorAdapter
	{		
		public int selectItem = -1;
		
		private boolean isChecked = false;
	    public HashMap<Integer, Boolean> map_Checked = new HashMap<Integer, Boolean>(); 
	    
	    public MySimpleCursorAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to) 
	    {
			// FLAG_AUTO_REQUERY makes the adapter requery when the cursor's content changes.
			super(context, layout, c, from, to,CursorAdapter.FLAG_AUTO_REQUERY);
			
			initCheckedMap(c,false);
		}
	    
	    /**
	     * Sets every position of the cursor to isCheck. Keys beyond the cursor's count are left as
	     * they are.
	     */
	    public void initCheckedMap(Cursor c,boolean isCheck)
	    {
	    	if(c!=null)
	    	{
	    		int size = c.getCount();
	    		
	    		for(int i =0;i<size;i++)
	    		{
	    			map_Checked.put(i, isCheck);
	    		}
	    	}
	    }
	    
	    /**
	     * super.getView is called only to inflate new rows. Every row is then bound by hand from
	     * the activity's cursor field, which this method moves.
	     */
	    @Override 
	    public View getView(final int position, View convertView, ViewGroup parent)
	    {  
			ViewHolder holder;			
			if (convertView == null) {
				holder=new ViewHolder();
				 
				convertView=super.getView(position, convertView, parent);
				holder.check=(CheckBox)convertView.findViewById(R.id.data_list_Check);
				holder.color=(TextView)convertView.findViewById(R.id.data_list_Color);
				holder.id=(TextView)convertView.findViewById(R.id.data_list_ID);
				holder.name=(TextView)convertView.findViewById(R.id.data_list_Name);
				holder.age=(TextView)convertView.findViewById(R.id.data_list_Age);
				holder.gender=(TextView)convertView.findViewById(R.id.data_list_Gender);
				holder.checkdate=(TextView)convertView.findViewById(R.id.data_list_checkDate);
				holder.checktime=(TextView)convertView.findViewById(R.id.data_list_checkTime);
				holder.uploadState=(TextView)convertView.findViewById(R.id.data_list_UpLoad);
				
				convertView.setTag(holder);
			}
			else
			{
				holder=(ViewHolder)convertView.getTag();
			}		
			
			cursor.moveToPosition(position);
			
			//Set Color
			if(1==cursor.getInt(cursor.getColumnIndex("SynchronizationMark"))) 
			{
				holder.color.setBackgroundColor(Color.GREEN);
			}
			else 
			{
				holder.color.setBackgroundColor(Color.RED);
			}
			
			if (ECG_Main_Activity.VERSION_MARK == 1)
			{
				if (1 == cursor.getInt(cursor.getColumnIndex("UpLoadMark")))
				{
					holder.uploadState.setText(tx_UpLoad_Yes);
				}
				else
				{
					holder.uploadState.setText(tx_UpLoad_No);
				}
			}
			
			holder.id.setText(cursor.getString(cursor.getColumnIndex("ID")));
			holder.name.setText(cursor.getString(cursor.getColumnIndex("Name")));
			holder.gender.setText(cursor.getString(cursor.getColumnIndex("Gender")));
			holder.checkdate.setText(cursor.getString(cursor.getColumnIndex("checkDate")));
			holder.checktime.setText(cursor.getString(cursor.getColumnIndex("checkTime")));

			// An age of -1 is shown as blank.
			holder.integerAge = cursor.getInt(cursor.getColumnIndex("Age"));
			holder.age.setText(holder.integerAge==-1?"":String.valueOf(holder.integerAge));
			
			isChecked=map_Checked.get(position);
			    
			//Set Item Background
			if(position == selectItem)//当前点的为选中项
			{		
				holder.check.setChecked(isChecked);
			}
			else
			{				
				holder.check.setChecked(isChecked);
			}		
			return convertView;  
	    }  
	    
	    public final class ViewHolder{  
	    	CheckBox check;
	    	int integerAge;
	        TextView color;
	        TextView id,name,age,gender,checkdate,checktime;
	        TextView uploadState;
	    }  
	}
	
	/**
	 * Background thread that connects to the FTP server and uploads every zip in
	 * upLoadZipFileName. The constructor replaces the outer client field, which the progress
	 * dialog's abort button uses.
	 */
	public class Send extends Thread {			
		private boolean isStarted = false;
      
		FTPDataTransferListener listener = new FTPDataTransferListener() {
	
			public void started() {
				// Only the first file of the batch opens the progress dialog.
				if(!isStarted)
				{
					isStarted = true;
					mHandler.sendEmptyMessage(2);
				}
			}
	
			// Called on the transfer thread; the progress loop in waitUploadEnd reads the running
			// total.
			public void transferred(int length) {
				currentUpLoadFileLength +=length;
			}
	
			public void completed() {
				mHandler.sendEmptyMessage(3);
			}
	
			public void aborted() {
				mHandler.sendEmptyMessage(4);
			}
			
			public void failed() {
				mHandler.sendEmptyMessage(5);
			}
			
		};
		
		public Send() 
		{
			client = new FTPClient();       					
		}
		
		/**
		 * Returns true when connect and login succeed, whatever the variable's name suggests. A
		 * non-zero upload mode switches to active transfers and needs a Wi-Fi IP address. The
		 * ftp4j properties then set that address, data ports 6000 to 7000 and a 5000 ms accept
		 * timeout.
		 */
		public boolean openConnection()
		{				
			boolean error = false;
			
			try
			{			
				if(Setting_Activity.ftp_UploadMode!=0)
				{
					String ipAddress = Public_Class.getWifiIPAddress(ECG_DataBase_Activity.this);
					
					if(ipAddress.equalsIgnoreCase(""))
					{
						return error;
					}
					else
					{
						client.setPassive(false);
						System.setProperty("ftp4j.activeDataTransfer.hostAddress", ipAddress);
						System.setProperty("ftp4j.activeDataTransfer.portRange", "6000-7000");
						
						System.setProperty("ftp4j.activeDataTransfer.acceptTimeout", "5000");
					}					
				}			
				
				client.connect(Setting_Activity.ftp_Address, Integer.parseInt(Setting_Activity.ftp_Port));
				
				client.login(Setting_Activity.ftp_Name, Setting_Activity.ftp_Password); 
				error = true;
				
			}
			catch(IllegalStateException ex)
			{
				ex.printStackTrace();
				error = false;
			} 
			catch (IOException e)
			{
				e.printStackTrace();
				error = false;
			} 
			catch (FTPIllegalReplyException e)
			{
				e.printStackTrace();
				error = false;
			}
			catch (FTPException e)
			{
				e.printStackTrace();
				error = false;
			}
			
			return error;	
		}
		
		/**
		 * Disconnects only when connected. It returns false only if disconnecting throws.
		 */
		public boolean closeConnection()
		{
			boolean isConnected = true;
			
			if(client!=null&&client.isConnected()) 
			{
				try {
					client.disconnect(true); 
					isConnected = true;
				} catch (Exception e) {
					e.printStackTrace();
					isConnected = false;
				}     				
			}
			
			return isConnected;
		}
		
		/**
		 * Uploads each zip in list order, and a failure does not stop the remaining files. The
		 * local isUploadSuccess hides the field, and it ends false if any upload threw.
		 */
		private boolean upLoadFile()
		{
			File file ; 
			String fileName = "";
			boolean isUploadSuccess = true;
			
			StringTokenizer strDate = new StringTokenizer(upLoadZipFileName,"*");
			while(strDate.hasMoreTokens())
			{	
					fileName = strDate.nextToken();
					
					file = new File(Public_Class.XML_FILE_DIR+fileName);
				      
				    try {
						client.upload(file, listener);
					} catch (IllegalStateException e) {
						e.printStackTrace();
						isUploadSuccess = false;
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						isUploadSuccess = false;
					} catch (IOException e) {
						e.printStackTrace();
						isUploadSuccess = false;
					} catch (FTPIllegalReplyException e) {
						e.printStackTrace();
						isUploadSuccess = false;
					} catch (FTPException e) {
						e.printStackTrace();
						isUploadSuccess = false;
					} catch (FTPDataTransferException e) {
						e.printStackTrace();
						isUploadSuccess = false;
					} catch (FTPAbortedException e) {
						e.printStackTrace();
						isUploadSuccess = false;
					}     			
			}
			
			return isUploadSuccess;
		}
		
		/**
		 * isFailed holds true for success here. Message 1 is sent when connecting or any upload
		 * failed; success is reported through the per-file completion messages. The connection is
		 * closed either way.
		 */
		public void run()  
		{ 		 
			//Connect To Client
			boolean isFailed = openConnection();
			
     		if(isFailed)
     		{
     			//文件上传
     			isFailed = upLoadFile();
     		}	
     		
     		if(!isFailed)
     		{
     			mHandler.sendEmptyMessage(1);				    			
     		}
     		
     		closeConnection(); 
		}  
	}
	
	/**
	 * Zips the row's file under the name "base-time.zip", where base is the text before the first
	 * '.', so "abc.xml" becomes "abc-" plus the time plus ".zip". A size of -1 means zipping
	 * failed; otherwise the size, the zip name and the source name are queued.
	 */
	private void uploadFile(int i)
	{
		StringBuilder zip_Builder = new StringBuilder();
		
 		cursor.moveToPosition(i);				
				
 		String tempName = cursor.getString(cursor.getColumnIndex("FileName"));
 		
 		zip_Builder.append(tempName.substring(0, tempName.indexOf('.')));
 		zip_Builder.append("-");
 		zip_Builder.append(Public_Class.getCurrentTime(true));
 		zip_Builder.append(".zip"); 						 			
 		
 		long tempFileSize = Public_Class.ZipFolderOrFile(Public_Class.XML_FILE_DIR, tempName, zip_Builder.toString());
 		if(-1!=tempFileSize )
 		{				 							 		
				fileSize += tempFileSize; 
		
				upLoadZipFileName += zip_Builder.toString();
			 	upLoadZipFileName += "*";
			
			 	zip_Builder.delete(0, zip_Builder.length());
			 	
			 	updateDatabaseFileName+=tempName;
			 	updateDatabaseFileName+="*";
				upLoadFileCount++; 
 		}
 		else
 		{
 			Public_Class.showTostMSG(this, tx_ZipFailed);
 		}						 								
	}
	
	// Judge String	
	private String getString(String str)
	{
		String temp  = str;
	    if(temp==null||temp.isEmpty())
	    {
	    	temp = "#jaltedor#";
	    }
				
		return temp;
	}
	
	/**
	 * Returns the placeholder marker when value equals equalsValue. Otherwise it returns the
	 * number, zero-padded to two digits unless len is 4. For example, 7 gives "07" and 1985 with
	 * len 4 gives "1985".
	 */
	private String getString(int value,int equalsValue,int len)
	{
		String temp  = "#jaltedor#";
	    if(value!=equalsValue)
	    {
	    	temp = String.valueOf(value);
	    	if(len!=4)//not years: pad to two digits
	    	{
	    		if(temp.length()==1)
	    	    {
	    		    temp ="0"+ temp;
	    	    }
	    	}
	    }
			
		return temp;
	}	
	
	/**
	 * mailInfos separates records with "&&" and fields with "@%"; both separators are passed along
	 * with the XML folder.
	 */
	private void sendRemoteEmail()
	{
		
		//发送
		SendOrRecive_Email send = new SendOrRecive_Email(Setting_Activity.remote_Name,Setting_Activity.remote_Password,true);
		send.senadEmail(mailInfos, "&&", "@%", Public_Class.XML_FILE_DIR, 1);
	}
	
	/**
	 * Loads the row into the statics, then joins "03", the patient fields, the CallWebService
	 * fields, the check date and time and the file name with "@%". The file name comes last, with
	 * no separator after it.
	 */
	private String getMailInfo(int selectItem)
	{
		String spliteMile = "@%";
		
		getPatientInfoFromDatabase(selectItem);
		
	    StringBuilder mailInfo = new StringBuilder();
	    
	    //add patient info 
	    mailInfo.append("03").append(spliteMile);
	    mailInfo.append(getString(ECG_DrawView.patient_ID)).append(spliteMile);
	    mailInfo.append(getString(ECG_DrawView.patient_Name)).append(spliteMile);
	    mailInfo.append(getString(ECG_DrawView.patient_Gender)).append(spliteMile);
	    mailInfo.append(getString(ECG_DrawView.patient_Age,-1,2)).append(spliteMile);
	    // The birthday is written as one field, YYYYMMDD. For example, 1985, 3, 9 becomes
	    // "19850309", and 1900-01-01 becomes three placeholders; month 1 and day 1 of a real
	    // birthday stay "01".
	    int unsetDayOrMonth = ECG_DrawView.birthday_Year == 1900 ? 1 : 0;
	    mailInfo.append(getString(ECG_DrawView.birthday_Year,1900,4)).
	    	append(getString(ECG_DrawView.birthday_Month,unsetDayOrMonth,2)).append(getString(ECG_DrawView.birthday_Day,unsetDayOrMonth,2)).
	    	append(spliteMile);
	    
	    //add personal info
	    mailInfo.append(getString(CallWebService.section)).append(spliteMile);
	    mailInfo.append(getString(CallWebService.department)).append(spliteMile);
	    mailInfo.append(getString(CallWebService.clinicalNum)).append(spliteMile);
	    mailInfo.append(getString(CallWebService.medicalRecordNum)).append(spliteMile);
	    mailInfo.append(getString(CallWebService.bedNum)).append(spliteMile);
	    mailInfo.append(getString(CallWebService.forTheDoctor)).append(spliteMile);
	    mailInfo.append(getString(CallWebService.testDoctor)).append(spliteMile);
	    mailInfo.append(getString(CallWebService.diagnostician)).append(spliteMile);
	    // The check date and time go through Public_Class.getString with "-" and ":" respectively,
	    // and the two results are joined into one field.
	    mailInfo.append(getString(Public_Class.getString(ECG_DrawView.checkDate,"-",""))).append(getString(Public_Class.getString(ECG_DrawView.checkTime,":",""))).append(spliteMile);
	    mailInfo.append(getString(CallWebService.diagnosingTime)).append(spliteMile);
	    
	    //add filename
	    mailInfo.append(ECG_DrawView.file_Name);
	    
	    //return content
	    return mailInfo.toString();
	}
}
