/*
 * Shows a settings screen with a list of nine categories on the left and, on the right, a detail
 * page for the chosen category. The values behind the pages live in public static fields that
 * other classes read directly. onCreate builds the list and adds FragmentDetail for page 0.
 * FragmentDetail inflates the page's layout into contextView, then setSettingValue copies the
 * static fields into its widgets. When the user picks another category, getSettingValue first
 * reads the old page's widgets back into the fields, and only then are contextID and the fragment
 * swapped. On the first Back press, the current page is read, every field is written to
 * Public_Class.sp, and RESULT_OK is returned.
 */
package com.jaltedor.ecgtab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Setting_Activity extends FragmentActivity implements OnClickListener{
	/**
	 * Screen colours, set together as a scheme by the colour spinner on page 5 and saved under
	 * their own keys on Back.
	 */
	public static  int wide_Color;						//大格子颜色
	public static  int thin_Color;						//小格子颜色
	public static  int text_Color;						//文字颜色
	public static  int bk_Color;							//背景颜色

	public static  int wave_Color;						//心电数据颜色
	/**
	 * Print grid colours, changed only on page 3 through the colour picker or the defaults dialog.
	 */
	public static  int print_WideColor;					//大格子颜色
	public static  int print_ThinColor;					//小格子颜色
	public static  int item_Color;
	public static  int start_Color;
	public static  int end_Color;
	/**
	 * Lead settings hold spinner positions from page 2, not lead codes.
	 */
	public  static  int first_Lead,second_Lead,third_Lead,single_Lead;//导联设置
	/**
	 * speed, gain and output_Mode hold whatever Public_Class.getChecked returns for their radio
	 * groups; systemSelect is the colour scheme spinner position.
	 */
	public  static  int speed,gain,systemSelect,output_Mode;// 走纸速度 增益 
	public  static  boolean isPrintGridLine,isPrintColour,isPrintPoint,isQRShalve;
	/**
	 * Text settings stay null until loaded elsewhere; once read from this screen, an empty field
	 * is stored as "none" (or "21" for the port), never as an empty string.
	 */
	public static String hospital_Info=null;
	public static String machine_Num=null;
	public static String ftp_Address=null;
	public static String ftp_Name=null;
	public static String ftp_Password=null;
	public static String ftp_Port=null;
	public static String remote_Name=null;
	public static String remote_Password=null;
	/**
	 * Spinner position, read and written only when ECG_Main_Activity.VERSION_MARK is 1.
	 */
	public static int ftp_UploadMode;
	
    public static int   rate_Color;
    public  static int output_Format=0;
    public static int modeDisplay;
    public static int save_Mode;
    public static int record_Mode;
    public static boolean isHeartSound=false;
    public static boolean isElectrodeLossWarning=false;
    public static boolean isDemoMode=false;
    public static boolean isAnalysisAuto;
    public static boolean isAnalysisResult_Classify=false;
    /**
     * These hold FILTER_* codes rather than radio positions; getFilterType and setFilterType
     * convert between the two.
     */
    public static int filter_HP,filter_LP,filter_AC;//HP：High pass  LP：Low pass
    public static int pacemarker_Setting=0;
    public static int rate_Range=0;
    /**
     * All filter codes share one number range across notch, low pass and high pass, so a single
     * code tells its family; this screen only produces the subset handled by getFilterType.
     */
    final  public   static  byte  FILTER_NOTCH_50HZ=0;
    final  public   static  byte  FILTER_NOTCH_60HZ=1;
    final  public   static  byte  FILTER_NOTCH_CLOSE=2;
    final  public    static  byte  FILTER_LP_20HZ=3;
    final  public   static byte  FILTER_LP_25HZ=4;
    final  public   static byte  FILTER_LP_30HZ=5;
    final  public   static byte  FILTER_LP_35HZ=6;
    final  public   static byte  FILTER_LP_40HZ=7;
    final  public   static byte  FILTER_LP_45HZ=8;
    final  public   static byte  FILTER_LP_75HZ=9;
    final  public   static byte  FILTER_LP_100HZ=10;
    final  public   static byte  FILTER_LP_150HZ=11;
    final  public   static byte  FILTER_LP_CLOSE=12;
    final  public   static byte  FILTER_HP_005HZ=13;
    final  public   static byte  FILTER_HP_016HZ=14;
    final  public   static byte  FILTER_HP_025HZ=15;
    final  public   static byte  FILTER_HP_032HZ=16;
    final  public   static byte  FILTER_HP_050HZ=17;
    final  public   static byte  FILTER_HP_067HZ=18;
    final  public   static byte  FILTER_HP_CLOSE=19;
    /**
     * Set to true each time settings are saved on Back; this class never clears it.
     */
    public static boolean isModeChange=false;
    public  static boolean isColorSelectChange=true;
    private ColorPickerDialog colorDlg;
    public String tx_ColorDefault,tx_ColorSetting;
    /**
     * Category icons indexed like itemListText; getData reads resid[i] for each title, so both
     * arrays need the same length and order.
     */
    private int resid[]={R.drawable.hospital_info,R.drawable.heartwave,R.drawable.rhythm_lead,
		 	R.drawable.print,R.drawable.screen,R.drawable.colors,R.drawable.filter,R.drawable.analysis,R.drawable.others};
    private MySimpleAdapter adapter;
    private View contextView;
    /**
     * Index of the page on show; it selects the layout in FragmentDetail and the branch taken in
     * getSettingValue and setSettingValue.
     */
    private int contextID;
    private ImageView sampleView;
    /**
     * Created once on the preview's first layout and reused on later visits to page 5.
     */
    private Bitmap sampleBitmap;
    /**
     * Built in setSettingValue case 4 and read in getSettingValue case 4, so it is only valid
     * after page 4 has been shown.
     */
    private MyRadioGroup modeGroup=null;
    /**
     * Preview size rounded down to a multiple of 25 px so the wide grid lines close evenly.
     */
    private int gridWidth,gridHeight;
	private String[] itemListText;
	/**
	 * Maps a radio position (type) and a filter family (mode 0 for high pass, 1 for low pass,
	 * anything else for notch) to a FILTER_* code. For example, type 1 with mode 1 gives
	 * FILTER_LP_30HZ (5). Type 3 yields FILTER_HP_CLOSE for mode 0 and FILTER_LP_CLOSE for every
	 * other mode, and a type outside 0..3 returns -1.
	 */
	public static int getFilterType(int type,int mode){
		int retValue=-1;
		switch(type){
		case 0:
			if(mode==0)
				retValue=FILTER_HP_016HZ;
			else if(mode==1)
				retValue=FILTER_LP_20HZ;
			else
				retValue=FILTER_NOTCH_50HZ;
			break;
		case 1:
			if(mode==0)
				retValue=FILTER_HP_032HZ;
			else if(mode==1)
				retValue=FILTER_LP_30HZ;
			else
				retValue=FILTER_NOTCH_60HZ;
			break;
		case 2:
			if(mode==0)
				retValue=FILTER_HP_067HZ;
			else if(mode==1)
				retValue=FILTER_LP_40HZ;
			else
				retValue=FILTER_NOTCH_CLOSE;
			break;
		case 3:
			if(mode==0)
				retValue=FILTER_HP_CLOSE;
			else
				retValue=FILTER_LP_CLOSE;
			break;
		}
		return retValue;
	}
	/**
	 * Inverse of getFilterType: turns a stored FILTER_* code into a radio position without needing
	 * the family, because each code belongs to one group. For example, FILTER_NOTCH_60HZ (1) gives
	 * 1, and a code not listed here, such as FILTER_LP_25HZ, gives -1.
	 */
	public static int setFilterType(int type){
		int retValue=-1;
		switch(type){
		case FILTER_HP_016HZ:
		case FILTER_LP_20HZ:
		case FILTER_NOTCH_50HZ:
			retValue=0;
			break;
		case FILTER_HP_032HZ:
		case FILTER_LP_30HZ:
		case FILTER_NOTCH_60HZ:
			retValue=1;
			break;
		case FILTER_HP_067HZ:
		case FILTER_LP_40HZ:
		case FILTER_NOTCH_CLOSE:
			retValue=2;
			break;
		case FILTER_HP_CLOSE:
		case FILTER_LP_CLOSE:
			retValue=3;
			break;
		}
		return retValue;
	}
	/**
	 * Builds the adapter rows, one map per title with the icon under "ST_Image" and the text under
	 * "ST_Name". HashMap equality compares contents, so the indexOf check skips a row identical to
	 * an earlier one.
	 */
	private List<HashMap<String, Object>> getData(){
		List<HashMap<String, Object>> listitems= new ArrayList<HashMap<String, Object>>();
		int count=itemListText.length;
		for(int i=0;i<count;i++){
			HashMap<String, Object> map= new HashMap<String, Object>();
			map.put("ST_Image", resid[i]);
			map.put("ST_Name", itemListText[i]);
			if(-1==(listitems.indexOf(map)))
				listitems.add(map);
		}
		return listitems;
	}
    @Override
    public void onConfigurationChanged(Configuration newConfig){
    	super.onConfigurationChanged(newConfig);
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.setting);
	    // Stays cancelled unless the Back handler in onKeyDown sets RESULT_OK.
	    setResult(Activity.RESULT_CANCELED);//默认返回父Activity结果为失败
		tx_ColorSetting = getResources().getString(R.string.prompt_colorsetting);
        tx_ColorDefault=getResources().getString(R.string.prompt_colordefault);
        // The title order defines the page numbers used by resid, FragmentDetail.resid and the
        // switch cases in getSettingValue and setSettingValue.
        itemListText=new String[9];
		itemListText[0]=getResources().getString(R.string.st_itemtittle_hospital);
		itemListText[1]=getResources().getString(R.string.st_itemtittle_machine);
		itemListText[2]=getResources().getString(R.string.st_itemtittle_rhythm);
		itemListText[3]=getResources().getString(R.string.st_itemtittle_print);
		itemListText[4]=getResources().getString(R.string.st_itemtittle_display_format);
		itemListText[5]=getResources().getString(R.string.st_itemtittle_display_color);
		itemListText[6]=getResources().getString(R.string.st_itemtittle_filter);
		itemListText[7]=getResources().getString(R.string.st_itemtittle_analysis);
		itemListText[8]=getResources().getString(R.string.st_itemtittle_other);
		final ListView itemList=(ListView)findViewById(R.id.setting_list); 
        // The from and to arrays bind the map keys from getData to the row's icon and name views.
        adapter=new MySimpleAdapter(Setting_Activity.this, getData(), R.layout.setting_list, new String[] { "ST_Image", "ST_Name" },new int[] { R.id.item_image,R.id.item_name});
        itemList.setAdapter(adapter);
		itemList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,long arg3) {
				// Tapping the page already on show does nothing, so its widgets are not reloaded
				// and edits on it are kept.
				if(contextID!=position){
					if(adapter!=null){
						adapter.setSelectItem(position);
						adapter.notifyDataSetChanged(); 
					}
					// Must run before contextID changes and before the new fragment inflates,
					// because it reads from contextView, which still holds the old page until
					// FragmentDetail.onCreateView replaces it.
					getSettingValue(contextID);
					contextID=position;
					// The replaced fragment inflates the layout for the new contextID and fills it
					// through setSettingValue.
					FragmentTransaction fragmentTransaction=getSupportFragmentManager().beginTransaction();
					fragmentTransaction.replace(R.id.setting_detail, new FragmentDetail());
					fragmentTransaction.commit();
				}
			}
		});
        // Uses add rather than replace because the detail container is still empty at creation.
        contextID=0;
		FragmentTransaction fragmentTransaction=getSupportFragmentManager().beginTransaction();
		fragmentTransaction.add(R.id.setting_detail, new FragmentDetail());
		fragmentTransaction.commit();
	}
	/**
	 * Copies the widgets of page contexID from contextView into the static fields. Each case looks
	 * up ids that must exist in the matching layout of FragmentDetail.resid. Text fields go
	 * through getEditViewText, so empty entries become "none" or "21".
	 */
	private void getSettingValue(int contexID){
		switch(contexID){
		case 0:
			hospital_Info=getEditViewText((EditText)contextView.findViewById(R.id.hospitalinfo_et),false);
			// The FTP and remote fields exist only in the hospital_info layout, which is used when
			// VERSION_MARK is 1.
			if(ECG_Main_Activity.VERSION_MARK==1){
				ftp_Address=getEditViewText((EditText)contextView.findViewById(R.id.ftp_ip_address_et),false);
				ftp_Name=getEditViewText((EditText)contextView.findViewById(R.id.ftp_login_name_et),false);
				ftp_Password=getEditViewText((EditText)contextView.findViewById(R.id.ftp_login_password_et),false);
				ftp_Port=getEditViewText((EditText)contextView.findViewById(R.id.ftp_portnum_et),true);
				remote_Name=getEditViewText((EditText)contextView.findViewById(R.id.remote_login_name_et),false);
				remote_Password=getEditViewText((EditText)contextView.findViewById(R.id.remote_login_password_et),false);
				ftp_UploadMode=((Spinner)contextView.findViewById(R.id.ftp_upload_mode_sp)).getSelectedItemPosition();
			}
			break;
		case 1:
			machine_Num=getEditViewText((EditText)contextView.findViewById(R.id.machine_et),false);
			// Radio ids are passed in a fixed order, with -1 in the slots this group does not use.
			// The same id list is given to Public_Class.setChecked in setSettingValue, so stored
			// values round-trip.
			record_Mode=Public_Class.getChecked((RadioGroup)contextView.findViewById(R.id.record_group),R.id.mode_record_auto,R.id.mode_record_manual,-1,-1,-1,false);
			save_Mode=Public_Class.getChecked((RadioGroup)contextView.findViewById(R.id.save_group),R.id.mode_save_auto,R.id.mode_save_manual,-1,-1,-1,false);
			output_Mode=Public_Class.getChecked((RadioGroup)contextView.findViewById(R.id.output_group),R.id.output_pdf,R.id.output_jpeg,R.id.output_off,-1,-1,false);
			break;
		case 2:
			single_Lead=((Spinner)contextView.findViewById(R.id.singel_lead)).getSelectedItemPosition();
			first_Lead=((Spinner)contextView.findViewById(R.id.first_lead)).getSelectedItemPosition();					
			second_Lead=((Spinner)contextView.findViewById(R.id.second_lead)).getSelectedItemPosition();					
			third_Lead=((Spinner)contextView.findViewById(R.id.third_lead)).getSelectedItemPosition();
			break;
		case 3:
			output_Format=((Spinner)contextView.findViewById(R.id.printformat_setting)).getSelectedItemPosition();
			isPrintGridLine=((CheckBox)contextView.findViewById(R.id.print_gridline)).isChecked();
			isPrintColour=((CheckBox)contextView.findViewById(R.id.print_colour)).isChecked();
			isPrintPoint=((CheckBox)contextView.findViewById(R.id.print_pointorline)).isChecked();
			isQRShalve=((CheckBox)contextView.findViewById(R.id.print_qrs_halve)).isChecked();
			break;
		case 4:
			// Reads the display mode from the MyRadioGroup built when page 4 was filled.
			modeDisplay=modeGroup.getMode();
			speed=Public_Class.getChecked((RadioGroup)contextView.findViewById(R.id.speed_group),R.id.speed_12_5,R.id.speed_25,R.id.speed_50,R.id.speed_5,R.id.speed_10,false);
			gain=Public_Class.getChecked((RadioGroup)contextView.findViewById(R.id.gain_group),R.id.gain_5,R.id.gain_10,R.id.gain_20,-1,-1,false);
			break;
		case 5:
			systemSelect=((Spinner)contextView.findViewById(R.id.color_setting_sp)).getSelectedItemPosition();
			break;
		case 6:
			// getFilterType takes the group's result as a position from 0 to 3 and turns it into a
			// FILTER_* code. The second argument names the family, so the second high-pass button
			// becomes FILTER_HP_032HZ (16).
			filter_HP=getFilterType(Public_Class.getChecked((RadioGroup)contextView.findViewById(R.id.filter_hp_group),R.id.filter_016hz,R.id.filter_032hz,R.id.filter_067hz,R.id.filter_hp_off),0);
			filter_LP=getFilterType(Public_Class.getChecked((RadioGroup)contextView.findViewById(R.id.filter_lp_group),R.id.filter_20hz,R.id.filter_30hz,R.id.filter_40hz,R.id.filter_lp_off),1);
			filter_AC=getFilterType(Public_Class.getChecked((RadioGroup)contextView.findViewById(R.id.filter_ac_group),R.id.filter_50hz,R.id.filter_60hz,R.id.filter_ac_off),2); 
			break;
		case 7:
			isAnalysisAuto=((CheckBox)contextView.findViewById(R.id.analysis_auto)).isChecked();
			isAnalysisResult_Classify=((CheckBox)contextView.findViewById(R.id.analysis_auto_classify)).isChecked();
			rate_Range=Public_Class.getChecked((RadioGroup)contextView.findViewById(R.id.analysis_rate_range),R.id.analysis_rate_0_150,R.id.analysis_rate_150_300,-1,-1,-1,false);
			break;
		case 8:
			isHeartSound=((CheckBox)contextView.findViewById(R.id.sound_heart)).isChecked();	
			isElectrodeLossWarning=((CheckBox)contextView.findViewById(R.id.sound_electrode_loss_warning)).isChecked();	
			isDemoMode=((CheckBox)contextView.findViewById(R.id.demo_mode)).isChecked();	
			pacemarker_Setting=Public_Class.getChecked((RadioGroup)contextView.findViewById(R.id.pacemake_group),R.id.pacemake_off,R.id.pacemake_low,R.id.pacemake_middle,R.id.pacemake_high,-1,false);
			break;
		}
	}
	/**
	 * Fills the freshly inflated page in contextView from the static fields. It is called from
	 * FragmentDetail.onActivityCreated, after onCreateView has set contextView. It also wires the
	 * buttons on pages 0 and 3 to this activity's onClick.
	 */
	private void setSettingValue(int contexID){
		switch(contexID){
		case 0:
			// setEditViewText turns the stored "none" back into an empty field, or into "21" for
			// the port.
			setEditViewText((EditText)contextView.findViewById(R.id.hospitalinfo_et),hospital_Info,false);  
			((TextView)contextView.findViewById(R.id.app_version_tv)).setText(ECG_DrawView.VERSION);
            Button btn_changedevice=(Button)contextView.findViewById(R.id.changedevice);
            btn_changedevice.setOnClickListener(this);	
			// The same build-mode check as in getSettingValue, because these views exist only in
			// that layout.
			if(ECG_Main_Activity.VERSION_MARK==1){
				setEditViewText((EditText)contextView.findViewById(R.id.ftp_ip_address_et),ftp_Address,false);  
				setEditViewText((EditText)contextView.findViewById(R.id.ftp_login_name_et),ftp_Name,false);  
				setEditViewText((EditText)contextView.findViewById(R.id.ftp_login_password_et),ftp_Password,false);  
				setEditViewText((EditText)contextView.findViewById(R.id.ftp_portnum_et),ftp_Port,true);  
				setEditViewText((EditText)contextView.findViewById(R.id.remote_login_name_et),remote_Name,false);  
				setEditViewText((EditText)contextView.findViewById(R.id.remote_login_password_et),remote_Password,false);  
				((Spinner)contextView.findViewById(R.id.ftp_upload_mode_sp)).setSelection(ftp_UploadMode,true);
			}
			break;
		case 1:
			setEditViewText((EditText)contextView.findViewById(R.id.machine_et),machine_Num,false);  
			Public_Class.setChecked((RadioGroup)contextView.findViewById(R.id.record_group),R.id.mode_record_auto,R.id.mode_record_manual,-1,-1,-1,record_Mode);
			Public_Class.setChecked((RadioGroup)contextView.findViewById(R.id.save_group),R.id.mode_save_auto,R.id.mode_save_manual,-1,-1,-1,save_Mode);
			Public_Class.setChecked((RadioGroup)contextView.findViewById(R.id.output_group),R.id.output_pdf,R.id.output_jpeg,R.id.output_off,-1,-1,output_Mode);
			break;
		case 2:
			((Spinner)contextView.findViewById(R.id.singel_lead)).setSelection(single_Lead,true);   
			((Spinner)contextView.findViewById(R.id.first_lead)).setSelection(first_Lead,true);  
			((Spinner)contextView.findViewById(R.id.second_lead)).setSelection(second_Lead,true);			
			((Spinner)contextView.findViewById(R.id.third_lead)).setSelection(third_Lead,true);
			break;
		case 3:
			((Spinner)contextView.findViewById(R.id.printformat_setting)).setSelection(output_Format,true);   
			((CheckBox)contextView.findViewById(R.id.print_gridline)).setChecked(isPrintGridLine);
			((CheckBox)contextView.findViewById(R.id.print_colour)).setChecked(isPrintColour);
			((CheckBox)contextView.findViewById(R.id.print_pointorline)).setChecked(isPrintPoint);  
			((CheckBox)contextView.findViewById(R.id.print_qrs_halve)).setChecked(isQRShalve);
			((TextView)contextView.findViewById(R.id.color_print_thingrid_image)).setBackgroundColor(print_ThinColor);
			((TextView)contextView.findViewById(R.id.color_print_widegrid_image)).setBackgroundColor(print_WideColor);
            Button btn_widegrid=(Button)contextView.findViewById(R.id.color_print_widegrid_btn);
			btn_widegrid.setOnClickListener(this);
            Button btn_thingrid=(Button)contextView.findViewById(R.id.color_print_thingrid_btn);
			btn_thingrid.setOnClickListener(this);
            Button btn_default=(Button)contextView.findViewById(R.id.color_default_btn);
			btn_default.setOnClickListener(this);
			break;
		case 4:
			// The order of these six button ids defines the mode number stored in modeDisplay.
			modeGroup=new MyRadioGroup(contextView,new int[]{R.id.mode12x1,R.id.mode6x2,R.id.mode6x2add1,R.id.mode3x4,R.id.mode3x4add1,R.id.mode3x4add3});
			modeGroup.setMode(modeDisplay);
			modeGroup.setEnable();
			Public_Class.setChecked((RadioGroup)contextView.findViewById(R.id.speed_group),R.id.speed_12_5,R.id.speed_25,R.id.speed_50,R.id.speed_5,R.id.speed_10,speed);
			Public_Class.setChecked((RadioGroup)contextView.findViewById(R.id.gain_group),R.id.gain_5,R.id.gain_10,R.id.gain_20,-1,-1,gain);
			break;
		case 5:
			// The listener is attached before setSelection, so restoring systemSelect applies that
			// scheme and redraws the preview. Picking a scheme always overwrites all nine screen
			// colours with fixed values.
			Spinner color_spinner=(Spinner)contextView.findViewById(R.id.color_setting_sp);
			color_spinner.setOnItemSelectedListener(new OnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view,
						int position, long id) {
					// Schemes 0 and 2 differ only in wave_Color; scheme 1 uses a white background.
					switch(position){
					case 0:
						bk_Color=Color.BLACK;  //背景
						wave_Color=Color.GREEN;  //绿色波形
						wide_Color=Color.rgb(45, 45, 45);  //大格子颜色
						thin_Color=Color.rgb(27, 27, 27);  //小格子颜色
						text_Color=Color.WHITE;    //白色文字颜色
						item_Color=Color.rgb(180, 180, 180);
						start_Color=Color.rgb(18, 18, 18);
						end_Color=Color.DKGRAY;
						rate_Color=Color.GREEN;
						break;
					case 1:
						bk_Color=Color.WHITE;
						wave_Color=Color.BLACK;
						wide_Color=Color.rgb(240, 143, 143);
						thin_Color=Color.rgb(255, 224, 223);
						text_Color=Color.BLACK;
						item_Color=Color.rgb(102, 102, 102);
						start_Color=Color.GRAY;
						end_Color=Color.LTGRAY;
						rate_Color=Color.rgb(255, 102, 0);
						break;
					case 2:
						bk_Color=Color.BLACK;
						wave_Color=Color.rgb(255, 255, 60);
						wide_Color=Color.rgb(45, 45, 45);
						thin_Color=Color.rgb(27, 27, 27);
						text_Color=Color.WHITE;
						item_Color=Color.rgb(180, 180, 180);
						start_Color=Color.rgb(18, 18, 18);
						end_Color=Color.DKGRAY;
						rate_Color=Color.GREEN;
						break;
					}
					// draw does nothing until sampleView is set below.
					draw();
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			color_spinner.setSelection(systemSelect,true);
			sampleView=(ImageView)contextView.findViewById(R.id.color_setting_example);
			// A bitmap made on an earlier visit is shown at once and keeps the size it was created
			// with.
			if(sampleBitmap!=null)
				Public_Class.setBitmapGround(sampleView,new BitmapDrawable(null,sampleBitmap));
			else{
				// The view has no size until layout, so the bitmap is created on the first global
				// layout pass.
				ViewTreeObserver vto2 = sampleView.getViewTreeObserver(); 
				vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
					@SuppressLint("NewApi")
					@Override 
					public void onGlobalLayout() {
						// The listener removes itself so it runs only once; API 16 renamed the
						// removal method.
						if(Public_Class.getDeviceVersion()>=16)
							sampleView.getViewTreeObserver().removeOnGlobalLayoutListener(this); 	
						else
							sampleView.getViewTreeObserver().removeGlobalOnLayoutListener(this); 	
						// For example, a width of 613 gives 600, and draw splits the 13 px
						// remainder into margins.
						gridWidth=(sampleView.getWidth()/25)*25;
						gridHeight=(sampleView.getHeight()/25)*25;
						sampleBitmap=Bitmap.createBitmap(sampleView.getWidth(), sampleView.getHeight(),Bitmap.Config.ARGB_8888);
						draw();
					} 
				});
			}
			break;
		case 6:
			Public_Class.setChecked((RadioGroup)contextView.findViewById(R.id.filter_hp_group),R.id.filter_016hz,R.id.filter_032hz,R.id.filter_067hz,R.id.filter_hp_off,setFilterType(filter_HP));
			Public_Class.setChecked((RadioGroup)contextView.findViewById(R.id.filter_lp_group),R.id.filter_20hz,R.id.filter_30hz,R.id.filter_40hz,R.id.filter_lp_off,setFilterType(filter_LP));
			Public_Class.setChecked((RadioGroup)contextView.findViewById(R.id.filter_ac_group),R.id.filter_50hz,R.id.filter_60hz,R.id.filter_ac_off,setFilterType(filter_AC));
			break;
		case 7:
			((CheckBox)contextView.findViewById(R.id.analysis_auto)).setChecked(isAnalysisAuto);	
			((CheckBox)contextView.findViewById(R.id.analysis_auto_classify)).setChecked(isAnalysisResult_Classify);	
			Public_Class.setChecked((RadioGroup)contextView.findViewById(R.id.analysis_rate_range),R.id.analysis_rate_0_150,R.id.analysis_rate_150_300,-1,-1,-1,rate_Range);
			break;	
		case 8:
			((CheckBox)contextView.findViewById(R.id.sound_heart)).setChecked(isHeartSound);
			((CheckBox)contextView.findViewById(R.id.sound_electrode_loss_warning)).setChecked(isElectrodeLossWarning);	
			((CheckBox)contextView.findViewById(R.id.demo_mode)).setChecked(isDemoMode);	
			Public_Class.setChecked((RadioGroup)contextView.findViewById(R.id.pacemake_group),R.id.pacemake_off,R.id.pacemake_low,R.id.pacemake_middle,R.id.pacemake_high,-1,pacemarker_Setting);
			break;		
		}
	}
	/**
	 * Paints the colour preview onto sampleBitmap: thin grid lines every 5 px, wide lines every 25
	 * px (five thin cells per wide cell), a sine trace and a label. It then sets the bitmap as
	 * sampleView's background and reads all its colours from the static fields.
	 */
	private void draw(){
		if(sampleView!=null){
			int i, startx, starty;
			Canvas c =new Canvas();
			float tmpx, tmpy, IrregularPr;
			float Amplitude,Centerline;
			// Centres the grid in the view; with a width of 613 and gridWidth 600, startx is 6.
			startx=(sampleView.getWidth()-gridWidth)/2;	
			starty=(sampleView.getHeight()-gridHeight)/2;	
			c.setBitmap(sampleBitmap);
			c.drawColor(bk_Color);
			Paint thin_pen=new Paint();
			Paint wide_pen=new Paint();
			Paint text_pen=new Paint();
			Paint wav_pen=new Paint();
			thin_pen.setColor(thin_Color);
			wide_pen.setColor(wide_Color);
			wav_pen.setColor(wave_Color);
			text_pen.setColor(text_Color);
			text_pen.setTextSize(20);
			text_pen.setFakeBoldText(true);
			wav_pen.setAntiAlias(true);
			for(i=0;i<gridWidth;i=i+5){
				tmpx=i+startx;
				// Multiples of 25 are skipped here because the wide pen draws those lines next.
				if(i%25!=0)
					c.drawLine(tmpx, starty, tmpx, gridHeight+starty, thin_pen);
			}
			for(i=0;i<gridHeight;i=i+5){
				tmpy=i+starty;
				if(i%25!=0)
					c.drawLine(startx, tmpy, gridWidth+startx, tmpy, thin_pen);
			}
			// Uses <= so the closing right and bottom edges get a wide line.
			for(i=0;i<=gridWidth;i=i+25){
				tmpx=i+startx;
				c.drawLine(tmpx, starty, tmpx, gridHeight+starty, wide_pen);
			}
			for(i=0;i<=gridHeight;i=i+25){
				tmpy=i+starty;
				c.drawLine(startx, tmpy, gridWidth+startx, tmpy, wide_pen);
			}
			// With gridHeight 300, Amplitude is 12 × 1.25 × 10 = 150 and Centerline is 150, so the
			// trace spans rows 0 to 300 of the bitmap; starty is not added.
			Amplitude=((float)gridHeight/25)*5.0f/4.0f*10.0f;
			Centerline=(float)gridHeight/2;
			IrregularPr=(float)(Math.PI/4);
			// 8 sine periods across the sample grid
			for(i=startx;i<gridWidth-1;i++){
				tmpy=Centerline-(float)Math.sin(IrregularPr+2*Math.PI*8*i/gridWidth)*Amplitude;
				c.drawLine(i, tmpy, i+1,Centerline-(float)Math.sin(IrregularPr+2*Math.PI*8*(i+1)/gridWidth)*Amplitude, wav_pen);
			}
			// The label sits 180 px left of gridWidth with its baseline 20 px from the top.
			c.drawText("25mm/S 10mm/mV",gridWidth-180,20,text_pen);
			Public_Class.setBitmapGround(sampleView,new BitmapDrawable(null,sampleBitmap));
		}
	}
    @Override
    public void onClick(View view) {
		// Handles the buttons wired in setSettingValue on pages 0 and 3.
		switch(view.getId())
		{
		 
			case R.id.changedevice://重新配对点击事件
				// Closes the device through ECG_DrawView.btClass and leaves without saving; the
				// result stays RESULT_CANCELED, and BT_Activity is opened.
				ECG_DrawView.btClass.closeDev();
				finish();
			 	Intent searchIntent=new Intent(this,BT_Activity.class);
			 	startActivity(searchIntent);
				break;
		 	case R.id.color_print_widegrid_btn:
				// Index 1 selects the wide print grid colour and 0 the thin one, as coded in
				// changeColor.
				changeColor((TextView)contextView.findViewById(R.id.color_print_widegrid_image),print_WideColor,1);
				break;
		 	case R.id.color_print_thingrid_btn:
				changeColor((TextView)contextView.findViewById(R.id.color_print_thingrid_image),print_ThinColor,0);
				break;
		 	case R.id.color_default_btn:
				showDefaultColorSetDialog(Setting_Activity.this,tx_ColorSetting,tx_ColorDefault);
				break;
		}
	} 
    /**
     * Shows a two-button dialog built with Public_Class. The left button resets both print grid
     * colours to fixed values and repaints the swatches on page 3; the right button only closes.
     * The new colours stay in memory until Back saves them.
     */
    public void showDefaultColorSetDialog(Context context,String DlgTitle,String Message)
	{   
		View diglayout=getLayoutInflater().inflate(R.layout.alertdialog,(ViewGroup)findViewById(R.id.alerdlg));
		Button left_button=(Button)diglayout.findViewById(R.id.left_button);
		left_button.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				// These fixed colours are the defaults that the left button restores.
				print_ThinColor=Color.rgb(252, 214, 222);
				print_WideColor=Color.rgb(252, 173, 191);
				((TextView)contextView.findViewById(R.id.color_print_thingrid_image)).setBackgroundColor(print_ThinColor);
				((TextView)contextView.findViewById(R.id.color_print_widegrid_image)).setBackgroundColor(print_WideColor);
				Public_Class.closeAlertDialog();
			}	
		});
		Button right_button=(Button)diglayout.findViewById(R.id.right_button);
		right_button.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				Public_Class.closeAlertDialog();
			}	
		});
		Public_Class.showCustomDialog(context, diglayout, DlgTitle, Message);
	}
	/**
	 * Opens a colour picker at InitialColor. On each chosen colour it stores the value in
	 * print_ThinColor (index 0) or print_WideColor (index 1) and paints swatch tv; any other index
	 * only repaints the swatch.
	 */
	public void  changeColor( final TextView tv,int InitialColor,final int changeIndex)
	{
		colorDlg=new ColorPickerDialog(Setting_Activity.this,InitialColor,"ColorPickerDialog",new ColorPickerDialog.OnColorChangedListener()
		{
			@Override
			public void colorChanged(int color) 
			{
				switch(changeIndex)
				{
				case 0:
					print_ThinColor=color;
					break;
				case 1:
					print_WideColor=color;
					break;
				}
				tv.setBackgroundColor(color);
			}
		});
		colorDlg.show();
	}
    @SuppressLint("ValidFragment")
	public class FragmentDetail extends Fragment{
    	private int[] resid={ECG_Main_Activity.VERSION_MARK==1?R.layout.hospital_info:R.layout.hospital_info_single,
        		R.layout.machine_num,R.layout.rhythm_lead,R.layout.print_setting,
        		R.layout.display_format,R.layout.display_color,R.layout.filter,R.layout.analysis_auto,R.layout.other_setting};
        @Override
    	public void onActivityCreated(Bundle savedInstanceState) {
    		super.onActivityCreated(savedInstanceState);
    		// Runs after onCreateView, so contextView already holds this page when its widgets are
    		// filled.
    		setSettingValue(contextID);
		}	
		@Override
		public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
			// Inflated without attaching; contextView is reassigned on every page change so it
			// always points at the page on show.
			contextView=inflater.inflate(resid[contextID],container, false);
		    return contextView;
		}
    }
    /**
     * Null text leaves the field untouched; the stored marker "none" becomes an empty field, or
     * "21" when isPort is set.
     */
    private void setEditViewText(EditText et,String text,boolean isPort){
    	if(et!=null){
    		if(text!=null){
    			if(text.equals("none"))
    				text=isPort?"21":"";
    			et.setText(text);
    		}
    	}
    }
    /**
     * Inverse of setEditViewText. An empty field is returned as "none", or "21" for the port, and
     * a missing view returns the same defaults. For example, a blank port field yields "21".
     */
    private String getEditViewText(EditText et,boolean isPort){
    	String text="none";
    	if(isPort)
    		text="21";
    	if(et!=null){
    		text=et.getText().toString();
    		text=text.isEmpty()?(isPort?"21":"none"):text;
    	}
    	return text;
    }
    /**
     * Highlights the row at selectItem with a dark background and blue text; all other rows get a
     * lighter grey background and white text.
     */
    public class MySimpleAdapter extends SimpleAdapter{
    	private TextView text;
    	public int selectItem=0;
		public MySimpleAdapter(Context context,List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context,data,resource, from, to);
		}
		public void setSelectItem(int selectItem) {
			this.selectItem = selectItem;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view=null;
			if(convertView!=null)
				view=convertView;
			else
				view=super.getView(position, convertView, parent);
			// The colours are set on the reused or newly made row before binding.
			text=(TextView)view.findViewById(R.id.item_name);
			if(position==selectItem){
				view.setBackgroundColor(Color.rgb(51, 51, 51));
				text.setTextColor(Color.rgb(79, 170, 244));
			}
			else{
				view.setBackgroundColor(Color.rgb(102, 102, 102));
				text.setTextColor(Color.WHITE);
			}
			// Passing the prepared view back to SimpleAdapter binds the icon and title into it.
			return super.getView(position, view, parent);
		}
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Acts on the first Back press only, not on key repeats.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) { 
		    setResult(Activity.RESULT_OK);//返回父Activity结果为成功
		    // Only the current page needs reading here, because each earlier page was read when
		    // the user left it.
		    getSettingValue(contextID);
	        SharedPreferences.Editor editor = Public_Class.sp.edit();
	        editor.putString("HospitalInfomation", hospital_Info);
			// FTP keys are written only in this build mode; otherwise any stored values are left
			// as they were.
			if(ECG_Main_Activity.VERSION_MARK==1){
		        editor.putString("FTP_Address", ftp_Address);
		        editor.putString("FTP_Name", ftp_Name);
		        editor.putString("FTP_Password", ftp_Password);	      
		        editor.putString("FTP_Port", ftp_Port);				
		        editor.putString("Remote_Name", remote_Name);
		        editor.putString("Remote_Password", remote_Password);
		        editor.putInt("FTP_UploadMode", ftp_UploadMode);	
			}
	        editor.putString("Machine_Num", machine_Num);
	        editor.putInt("Save_Mode", save_Mode);
	        editor.putInt("Record_Mode", record_Mode);
	        editor.putInt("OutPutPrintMode", output_Mode);
	        editor.putInt("SingleLead", single_Lead);
	        editor.putInt("FirstLead", first_Lead);
	        editor.putInt("SecondLead", second_Lead);
	        editor.putInt("ThirdLead", third_Lead);
	        editor.putInt("OutPutPrintFormat", output_Format);
	        editor.putBoolean("IsPrintGridLine", isPrintGridLine);
	        editor.putBoolean("IsPrintColour", isPrintColour);
	        editor.putBoolean("IsPrintPoint", isPrintPoint);
	        editor.putBoolean("IsPrintQRShalve",isQRShalve);
	        editor.putInt("Print_ThinGrid_Color", print_ThinColor);
	        editor.putInt("Print_WideGrid_Color",print_WideColor);
	        editor.putInt("DisplayMode", modeDisplay);
	        editor.putInt("Speed", speed);
	        editor.putInt("Gain", gain);
	        editor.putInt("System_Default_Setting", systemSelect);
	        editor.putInt("BK_Color", bk_Color);
	        editor.putInt("ECG_Wave_Color",wave_Color);
	        editor.putInt("Wide_Grid_Color", wide_Color);					
	        editor.putInt("Thin_Grid_Color",thin_Color);
	        editor.putInt("Item_Color",item_Color);
	        editor.putInt("Text_Color",text_Color);
	        editor.putInt("Start_Color", start_Color);
	        editor.putInt("End_Color", end_Color);
	        editor.putInt("RateHeart_Color", rate_Color);			
	        editor.putInt("Filter_HP",filter_HP);
	        editor.putInt("Filter_LP",filter_LP);
	        editor.putInt("Filter_AC",filter_AC);
	        editor.putBoolean("IsAnalysisAuto",isAnalysisAuto);
	        editor.putBoolean("IsResultClassify",isAnalysisResult_Classify);
	        editor.putInt("Rate_Range",rate_Range);
	        editor.putBoolean("IsHeartSound", isHeartSound);
	        editor.putBoolean("IsLossWarning",isElectrodeLossWarning);
	        editor.putBoolean("IsDemoMode",isDemoMode);
	        editor.putInt("PaceMarker", pacemarker_Setting);
	        // Set before commit so other screens know the settings were saved.
	        isModeChange=true;
	        // commit writes synchronously, before super handles Back and the activity finishes.
	        editor.commit();
		}
		return super.onKeyDown(keyCode, event);
	}
}
