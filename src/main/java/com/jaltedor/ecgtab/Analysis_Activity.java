/*
 * Lets the user re-check an ECG analysis by hand. It draws the stored waveforms of twelve leads on
 * a grid and overlays five draggable marker lines (P1, P2, Q, S, T2). After a drag, the
 * re-analysis button reruns ECG_Analysis.ReAnalysis with the moved markers and shows the new
 * values. A tree of diagnosis phrases loaded from the database can be appended to an editable
 * result text. Saving writes the text, classification and values back into ECG_Analysis static
 * fields and returns RESULT_OK. Drawing waits for the first layout pass, which sets the sizes;
 * after that, waves and grid live in the view background and markers in its foreground image, so a
 * drag only redraws the markers.
 */
package com.jaltedor.ecgtab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class Analysis_Activity extends Activity implements View.OnClickListener
{
	/**
	 * Marker positions in bitmap pixels, equal to ECG_Analysis.domLine plus drawPos; drawPos is
	 * subtracted again before re-analysis.
	 */
	private short[] offsetDomLine;						//每条分析线到起点的偏移像素值
	private TextView leads[];							//导联
	private EditText analysis_Result[];					//分析结果
	private ImageView imageView;
	private Paint wave_Pen,text_Pen;					//波形和文字、辅助线画笔
	/**
	 * Indexed by lead number 0 to 11 in drawSingle, so each lead keeps its colour when all are
	 * overlaid.
	 */
	private final int colors[] = {						//12种颜色，用于区分不同的导联
		Color.rgb(0, 128, 0), Color.rgb(128, 64, 64), Color.rgb(0, 128, 255), Color.rgb(128, 0, 0),
		Color.rgb(0, 0, 128), Color.rgb(0, 255, 0), Color.rgb(255, 0, 128), Color.rgb(128, 64, 0),
		Color.rgb(128, 128, 128), Color.rgb(0, 128, 128), Color.rgb(255, 0, 0), Color.rgb(128, 128, 0)
	};
	/**
	 * Labels drawn above each marker, in the same index order as offsetDomLine.
	 */
	private final String domLineName[] = { "P1", "P2", "Q", "S", "T2" };
	private ListView listTree;
	private Spinner sp_analysis_result ;					//分析结果的预先种类
	private EditText editResult;							//列表中显示选中后的内容
	/**
	 * Flat list of the tree rows now visible; expanding inserts children after their parent and
	 * collapsing removes them again.
	 */
	private ArrayList<TreeElement> AnalysisResultArray = new ArrayList<TreeElement>();
	private TreeViewAdapter treeViewAdapter = null;
	private Cursor cursor;									//数据库游标
	private DataBase_Operation db;							//数据库类
	private static Bitmap image_GridBG;					//背景坐标网格
	private static Bitmap imageBG;						//波形显示
	private int width,height;							//图形显示的宽度、高度
	/**
	 * Left padding that centres a waveform shorter than the view; also the left limit for the
	 * first marker.
	 */
	private int drawPos = 0;							//波形的起始X方向像素值
	/**
	 * n_PExist is 1 when a P wave exists; at 0 the P1 and P2 markers are neither drawn nor
	 * draggable.
	 */
	private int m_Uv_Per_Pixel,n_PExist;				//分析参数m_Uv_Per_Pixel，n_PExist
	/**
	 * lineTop and lineBottom include image_view_top so they can be compared with touch
	 * coordinates; drawing subtracts it again.
	 */
	private int lineTop,lineBottom,baseline;			//波形的上下边界，波形的基线Y方向像素值
	/**
	 * clickIndex 0 to 11 shows one lead and 12 overlays all; preData carries the previous sample's
	 * y so drawWave can join points.
	 */
	private int clickIndex, preData;					//当前显示的那个导联	上一点的Y方向像素值
	private float pre_posX,image_view_top;				//前X方向像素值，图形控件的顶部位置
	public static String listClickString = "";			//列表单击的信息
	private int listClickPosition = 0;					//列表单击的位置
	private View listClickView;							//列表单击的View
	private CheckBox pExist;							//P波是否存在
	private boolean isCanMove = false;					//分析线能否移动
	private boolean doubleClick = false;				//列表是否双击
	private boolean isDomlineMove = false;				//分析线能否拖动标记。移动完成后进行分析
	private long firstClickTime = 0;					//第一次单击的时间
	private int lineIndex;								//移动的那个P、Q、S、T等点
	/**
	 * 0 after a successful ReAnalysis; any other value makes save write zeros.
	 */
	private int analysisState = 0;						//重新分析的结果状态
	private Vibrator vibrator;							//震动
	public static String[] resultHead_Items;			//头列表
	private int[] resultHead_CodeNum;					//头列表code
	public static boolean isPushReAnalysisiButton = false;	//是否按下了重新分析按钮
	public static boolean isFromReAnalysis = false;		//是否是从重新分析界面返回的

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only the template picker, started with request code 0, is handled; its chosen text
		// replaces the whole edit box.
		if (!(requestCode==0 && resultCode==RESULT_OK)) return;
		editResult.setText(data.getExtras().getString("ANALYSIS_RESULT"));		 
	}
  
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.re_analysis_activity);
		offsetDomLine = new short[5];
		leads = new TextView[13];
		analysis_Result = new EditText[11];
		wave_Pen = new Paint();
		text_Pen = new Paint();
		// Defaults to cancelled so exit and back report no change; only the save button sets
		// RESULT_OK.
		setResult(RESULT_CANCELED);
		isPushReAnalysisiButton = false;
		listClickString = "";
		db = new DataBase_Operation(this);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		
		wave_Pen.setAntiAlias(true);
		wave_Pen.setDither(true);
		text_Pen.setColor(Color.BLACK);
		text_Pen.setTextSize(20);
		text_Pen.setFakeBoldText(true);
		text_Pen.setStrokeWidth(2);

		//如果需要将分析结果分类，则进行初始化
		m_Uv_Per_Pixel = Public_Class.SetUvPerPixel(2);
		sp_analysis_result = (Spinner)findViewById(R.id.analysis_result_sp);
		resultHead_CodeNum = new int[4];
		// Spinner headings are rows 73 to 76; their codes go into a four-slot array, so the query
		// must return at most four rows.
		resultHead_Items = getAnalysisResultFromDatabase("select * from ECG_RESULT_TAB where ID >= 73 and ID <= 76", resultHead_CodeNum);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, resultHead_Items);
		sp_analysis_result.setAdapter(adapter);
		// Preselects the heading whose code equals the stored Code1, falling back to the first
		// heading.
		if (Setting_Activity.isAnalysisResult_Classify) {
			boolean isFind = false;
			if(ECG_Analysis.Code1 != 0){
				for (int i=0; i<resultHead_CodeNum.length; i++) {
					if (ECG_Analysis.Code1 == resultHead_CodeNum[i]) {
						sp_analysis_result.setSelection(i);
						isFind = true;
						break;
					}
				}
			}	
			if (!isFind) { sp_analysis_result.setSelection(0); }
		} 
		else sp_analysis_result.setEnabled(false);
		
		editResult = (EditText) findViewById(R.id.analysis_result_et);
		// Stored results use "&" as line separator; it becomes a newline for editing and is
		// converted back on save.
		editResult.setText(Public_Class.getString(ECG_Analysis.analysis_Result, "&", "\n"));
		listTree = (ListView) findViewById(R.id.analysis_result_list_tree);
		initElement();
		treeViewAdapter = new TreeViewAdapter(this, R.layout.setting_list, AnalysisResultArray);
		listTree.setAdapter(treeViewAdapter);
		// Leaf rows are appended to the result on a quick double tap; parent rows are remembered
		// so the Add button can replay their click. Every tap then toggles expansion.
		listTree.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3)
			{
				TreeElement element = AnalysisResultArray.get(arg2);
				if (!element.mhasChild) {
					listClickString = element.text;
					if (treeViewAdapter != null) 
					{
						// Example: a tap on row 5 records the time; a second tap on row 5 within
						// 500 ms appends the text plus a newline. A tap on another row, or a later
						// tap, starts a new pair.
						if (doubleClick && treeViewAdapter.selectItem == arg2 
								&& (System.currentTimeMillis() - firstClickTime) < 500)
						{
							doubleClick = false;
							editResult.setText(editResult.getText().toString() + listClickString + "\n");
						}
						else 
						{
							firstClickTime = System.currentTimeMillis();
							doubleClick = true;
						}
						treeViewAdapter.selectItem = arg2;
					}
				}
				else
				{
					listClickString = "";
					listClickPosition = arg2;
					listClickView = arg1;
				}

				// Leaves have no children, so their toggle changes only the flag and inserts or
				// removes nothing.
				if (element.expanded) 
				{
					element.expanded = false;
					ArrayList<TreeElement> temp = new ArrayList<TreeElement>();
					// Collapsing removes the run of following rows whose level is deeper than this
					// one, which hides all visible descendants, grandchildren included.
					for (int i = arg2 + 1; i < AnalysisResultArray.size() && element.level < AnalysisResultArray.get(i).level; i++)
						temp.add(AnalysisResultArray.get(i));
					AnalysisResultArray.removeAll(temp);
					treeViewAdapter.notifyDataSetChanged();
				} 
				else 
				{
					element.expanded = true;
					int nextLevel = element.level + 1;
					int size = element.childList.size();
					for (int i = 0; i < size; i++) 
					{
						TreeElement obj = element.childList.get(i);
						// Children are re-levelled and shown collapsed, so their own descendants
						// stay hidden until tapped.
						obj.level = nextLevel;
						obj.expanded = false;
						AnalysisResultArray.add(arg2 + i + 1, obj);
					}
					treeViewAdapter.notifyDataSetChanged();
				}
			}
		});
		imageView = (ImageView) findViewById(R.id.LeadsView);	
		leads[0] = (TextView)findViewById(R.id.analysis_i);
		leads[1] = (TextView)findViewById(R.id.analysis_ii);
		leads[2] = (TextView)findViewById(R.id.analysis_iii);
		leads[3] = (TextView)findViewById(R.id.analysis_avr);
		leads[4] = (TextView)findViewById(R.id.analysis_avl);
		leads[5] = (TextView)findViewById(R.id.analysis_avf);
		leads[6] = (TextView)findViewById(R.id.analysis_v1);
		leads[7] = (TextView)findViewById(R.id.analysis_v2);
		leads[8] = (TextView)findViewById(R.id.analysis_v3);
		leads[9] = (TextView)findViewById(R.id.analysis_v4);
		leads[10] = (TextView)findViewById(R.id.analysis_v5);
		leads[11] = (TextView)findViewById(R.id.analysis_v6);
		leads[12] = (TextView)findViewById(R.id.analysis_all);

		analysis_Result[0] = (EditText)findViewById(R.id.analysis_hr_et);
		analysis_Result[1] = (EditText)findViewById(R.id.analysis_p_et);
		analysis_Result[2] = (EditText)findViewById(R.id.analysis_qrs_d_et);
		analysis_Result[3] = (EditText)findViewById(R.id.analysis_t_et);
		analysis_Result[4] = (EditText)findViewById(R.id.analysis_pr_et);
		analysis_Result[5] = (EditText)findViewById(R.id.analysis_qrs_et);
		analysis_Result[6] = (EditText)findViewById(R.id.analysis_qt_et);
		analysis_Result[7] = (EditText)findViewById(R.id.analysis_qtc_et);
		analysis_Result[8] = (EditText)findViewById(R.id.analysis_rv5_et);
		analysis_Result[9] = (EditText)findViewById(R.id.analysis_sv1_et);
		analysis_Result[10] = (EditText)findViewById(R.id.analysis_rv5sv1_et);

		pExist = (CheckBox) findViewById(R.id.analysis_p_checkBox);
		// All 13 lead labels get the click handler; the first 11 fields are filled with the
		// current values and made read-only.
		for (int i = 0; i < 13; i++)//初始化
		{
			if (i < 11)
			{
				analysis_Result[i].setText(ECG_Analysis.getAnalysisResultValue(i, false));
				analysis_Result[i].setEnabled(false);
			} 
			leads[i].setOnClickListener(this);
		}
		n_PExist = ECG_Analysis.PExist;
		pExist.setChecked(n_PExist == 1);
		((Button) findViewById(R.id.analysis_add)).setOnClickListener(this);
		((Button) findViewById(R.id.analysis_delete)).setOnClickListener(this);
		((Button) findViewById(R.id.analysis_save_template)).setOnClickListener(this);
		((Button) findViewById(R.id.analysis_load_template)).setOnClickListener(this);
		((Button) findViewById(R.id.re_analysis_btn)).setOnClickListener(this);
		((Button) findViewById(R.id.save_btn)).setOnClickListener(this);
		((Button) findViewById(R.id.exit_btn)).setOnClickListener(this);
		pExist.setOnClickListener(this);
	
		ViewTreeObserver vto2 = imageView.getViewTreeObserver();
		// The view has zero size until laid out, so all sizing and the first drawing wait for this
		// callback, which removes itself to run only once.
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@SuppressWarnings("deprecation")
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout()
			{
				if (Public_Class.getDeviceVersion() >= 16) 
					imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				else imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

				//确保width和height二者的值能被25整除
				width = imageView.getWidth() / 25 * 25 + 1;
				height = imageView.getHeight() / 25 * 25 + 1;
				// Works out the marker span in grid cells; lineBottom first holds a cell count.
				// Example: height 401 gives 16 cells, centre 8, top at cell 4 and span 8, so the
				// markers run from 100 to 300 px.
				int grid_num = (height - 1) / 25;
				int center = grid_num / 2, temp_grid;
				if (grid_num % 2 == 0) 
				{
					if (center % 2 == 0)
					{
						lineBottom = center;
						lineTop = center / 2;
					} 
					else 
					{
						lineBottom = center - 1;
						temp_grid = grid_num - lineBottom;
						lineTop = temp_grid / 2;
					}
				} 
				else
				{
					// Odd cell count, e.g. 15: centre 7 is odd, so the top is at cell 4 and the
					// span is 7 cells, giving 100 to 275 px.
					if (center % 2 == 0) 
					{
						lineTop = center / 2;
						lineBottom = grid_num - center;
					} 
					else 
					{
						lineTop = ((grid_num - center) / 2);
						lineBottom = center;
					}
				}
				image_view_top = imageView.getTop();
				lineTop *= 25;
				lineTop += image_view_top;
				lineBottom = lineTop + lineBottom * 25;
				// Zero microvolts is drawn at the middle of the view.
				baseline = height / 2;
				//初始化背景网格
				image_GridBG = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				drawBG();
				// Starts on the all-leads view.
				clickIndex = 12;
				//如果波形小于显示宽度，右移display Since Center Position
				if(ECG_Analysis.lengthParam < width)  drawPos = (width-ECG_Analysis.lengthParam)/2; 
				for (int i = 0; i < 5; i++) offsetDomLine[i] = (short) (ECG_Analysis.domLine[i] + drawPos);
				drawLeadsBG(clickIndex);
				// lineIndex starts at 0 and the offset is 0, so this call only clamps P1 into
				// range.
				drawLeadsFG(lineIndex, 0);
				leads[clickIndex].setBackgroundColor(Color.LTGRAY);
		
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		// Keeps the screen in landscape after any configuration change.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
	}


	@Override
	public void onClick(View v)
	{

		// Remembered so the waveform is redrawn only when the chosen lead actually changes.
		int lastclickIndex = clickIndex;
		String temp;
		Intent loadIntent ;
  
		switch (v.getId())
		{
			case R.id.analysis_p_checkBox:	//添加P波处理
				n_PExist = (pExist.isChecked()) ? 1 : 0;
				drawLeadsFG(lineIndex, 0);
				break;
			case R.id.analysis_i:
				clickIndex = 0;
				break;
			case R.id.analysis_ii:
				clickIndex = 1;
				break;
			case R.id.analysis_iii:
				clickIndex = 2;
				break;
			case R.id.analysis_avr:
				clickIndex = 3;
				break;
			case R.id.analysis_avl:
				clickIndex = 4;
				break;
			case R.id.analysis_avf:
				clickIndex = 5;
				break;
			case R.id.analysis_v1:
				clickIndex = 6;
				break;
			case R.id.analysis_v2:
				clickIndex = 7;
				break;
			case R.id.analysis_v3:
				clickIndex = 8;
				break;
			case R.id.analysis_v4:
				clickIndex = 9;
				break;
			case R.id.analysis_v5:
				clickIndex = 10;
				break;
			case R.id.analysis_v6:
				clickIndex = 11;
				break;
			case R.id.analysis_all:
				clickIndex = 12;
				break;
			case R.id.analysis_add:
			{
				// With a leaf selected, its text is appended followed by a space; otherwise the
				// last clicked parent row is clicked again to toggle it.
				if (!listClickString.isEmpty()) 
				{
					temp = editResult.getText().toString() + listClickString + " ";
					editResult.setText(temp);
				} 
				else 
				{
					if (treeViewAdapter.selectItem != -1) 
						listTree.performItemClick(listClickView, listClickPosition, 0);
				}
			}
				break;
			case R.id.analysis_delete:
				editResult.setText("");
				break;
			case R.id.analysis_save_template:
			{
				String res = editResult.getText().toString();
				// Templates are saved with ManualInputMark 1, so the tree query in initElement,
				// which requires 0, never shows them.
				if (res == null || res.isEmpty()) break;
				ContentValues value = new ContentValues();
				value.put("ManualInputMark", 1);
				value.put(Public_Class.language, Public_Class.getString(res, "\n", "&"));
				db.insertRecord("ECG_RESULT_TAB", value);
				Public_Class.showTostMSG(this, ECG_DrawView.tx_save_success);
			}
				break;
			case R.id.analysis_load_template:
			{
				// Request code 0 is what onActivityResult checks for.
				loadIntent = new Intent(this, Load_ResultTemplateActivity.class);
				startActivityForResult(loadIntent, 0);
			}
				break;
			case R.id.exit_btn:
				isFromReAnalysis = false;
				finish();
				break;
			case R.id.save_btn://存储结果
			{
				int code = 0;
				String res_Classify = "";
				//归类后的结果
				if (Setting_Activity.isAnalysisResult_Classify) 
				{
					int select = sp_analysis_result.getSelectedItemPosition();
					// The chosen heading is prefixed to the classification with the same "&"
					// separator used in stored results.
					res_Classify = resultHead_Items[select] + "&";
	                code = resultHead_CodeNum[select];
				}
				ECG_Analysis.analysis_Result = Public_Class.getString(editResult.getText().toString(), "\n", "&");
				ECG_Analysis.analysis_Classfly = res_Classify;
				ECG_Analysis.Code1 = code;
				//结果发生过修改
				if (isPushReAnalysisiButton) 
				{
					// Copies all 13 values only after a re-analysis; a failed last run stores
					// zeros instead.
					for (int i = 0; i < 13; i++) 
					{
						ECG_Analysis.setAnalysisResultValue(i, ((analysisState == 0) ? ECG_Analysis.result[i] : 0));
					}
				}
				isFromReAnalysis = true;
				setResult(Activity.RESULT_OK);
				finish();
			}
				break;
			case R.id.re_analysis_btn:
				// Re-analysis runs only after a marker has been dragged since the last run.
				if (!isDomlineMove) break;	//如果线没有被拖动，直接返回
				isPushReAnalysisiButton = true;
				// Removes the centring padding so the markers become sample indexes again.
				for (int i = 0; i < 5; i++) ECG_Analysis.domLine[i] = (short) (offsetDomLine[i] - drawPos);
				analysisState = -1;
				analysisState = ECG_Analysis.ReAnalysis(ECG_Analysis.DomData, ECG_Analysis.lengthParam, 
						ECG_Analysis.domLine, 1, ECG_Analysis.analysis_HR, n_PExist, ECG_Analysis.result);
				if (analysisState == 0) //分析结果成功
				{
					// Entries 8 to 10 keep decimals through floatToString; the others are shown
					// truncated to whole numbers.
					for (int i = 0; i < 11; i++) {
						if(!(i == 8||i == 9 || i == 10)) analysis_Result[i].setText(String.valueOf((int)ECG_Analysis.result[i]));	
						else analysis_Result[i].setText(ECG_Analysis.floatToString(ECG_Analysis.result[i]));							
					}
					// result[12] decides whether the P-wave checkbox can still be toggled.
					pExist.setEnabled(ECG_Analysis.result[12] == 1);
				}
				isDomlineMove = false;
				break;
		}
		// Grey marks the old lead label and light grey the new one, then the waves and markers are
		// redrawn.
		if (lastclickIndex != clickIndex) 
		{
			leads[lastclickIndex].setBackgroundColor(Color.rgb(82, 82, 82));
			leads[clickIndex].setBackgroundColor(Color.LTGRAY);
			drawLeadsBG(clickIndex);
			drawLeadsFG(lineIndex, 0);
		}
	}

	/**
	 * Links each element to the parent. For the root level it also appends the elements to the
	 * visible list and marks row 0, the root, expanded, so the first level shows at start. Returns
	 * false if either argument is null.
	 */
	private boolean addChild(TreeElement parent, TreeElement[] elementArray, boolean isRoot) 
	{
		if (elementArray == null || parent == null) 
			return false;
		int size = elementArray.length;
		for (int i = 0; i < size; i++) 
		{
			if (isRoot) {
				if ((i == 0)) 
					AnalysisResultArray.get(i).expanded = true;
				AnalysisResultArray.add(elementArray[i]);
			}
			parent.addChild(elementArray[i]);
		}
		return true;

	}

	//计算移动到每个点时的位置
	private float calDomLine(int index, float offset)
	{
		// Keeps a marker between its neighbours so markers never cross. Example: offsets 100, 150,
		// 200, 260, 400 and Q moved by +80 gives 280, clamped to S at 260. The hidden P2 still
		// bounds Q.
		final float current_Pos = offsetDomLine[index] + offset;
		float before_Pos, after_Pos;
		if (index == 0) 
		{
			before_Pos = drawPos;
			after_Pos = offsetDomLine[index + 1];
		} else if (index == 4) {
			before_Pos = offsetDomLine[index - 1];
			after_Pos = width - drawPos;
		} else {
			before_Pos = offsetDomLine[index - 1];
			after_Pos = offsetDomLine[index + 1];
		}
		if (current_Pos < before_Pos) return before_Pos;
		if (current_Pos > after_Pos) return after_Pos;
		return current_Pos;
	}
	
	//画辅助线
	public void drawLeadsFG(int lineIndex, float x)
	{
		// A fresh transparent bitmap each time, so old marker positions vanish; the dragged
		// marker's stored offset is updated here as a side effect.
		Bitmap imageFG = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(imageFG);
		for (int i = 0; i < 5; i++) 
		{
			if (n_PExist == 0 && (i == 0 || i == 1)) continue;
			if (lineIndex == i) 
				offsetDomLine[i] = (short) calDomLine(i, x);
			// Subtracting image_view_top turns the touch-space span back into bitmap coordinates.
			canvas.drawText(domLineName[i], offsetDomLine[i] - 10, lineTop - image_view_top, text_Pen);
			canvas.drawLine(offsetDomLine[i], lineTop - image_view_top, offsetDomLine[i], lineBottom - image_view_top, text_Pen);
		}
		imageView.setImageBitmap(imageFG);
	}

	//画背景
	public void drawLeadsBG(int leadIndex)
	{
		// Copies the plain grid so earlier waveforms do not remain, then sets the result as
		// background so the marker image stays on top.
		imageBG = Bitmap.createBitmap(image_GridBG);
		Canvas canvas = new Canvas(imageBG);
		if (leadIndex == 12) for (int j = 0; j < 12; j++) drawSingle(j, canvas); else drawSingle(leadIndex, canvas);
		Public_Class.setBitmapGround(imageView, new BitmapDrawable(null, imageBG));
	}
  
	private void drawSingle(int i, Canvas canvas) 
	{
		wave_Pen.setColor(colors[i]);
		// DomData holds the 12 leads back to back, lengthParam samples each; lead i starts at i
		// times lengthParam.
		int index = i * ECG_Analysis.lengthParam;
		int length = (i + 1) * ECG_Analysis.lengthParam;
		// Stops at the right edge or at the end of this lead, whichever comes first.
		for (int pos = drawPos; pos < width && index < length; pos++, index++) 
		{
			drawWave(ECG_Analysis.DomData[index], canvas, 0, height, pos);
		}
	}

	/* 画波形 */
	public void drawWave(short data, Canvas canvas, int top, int bottom, int pos) 
	{
		int y0 = 0, y1 = 0;
		boolean isNoDraw = false;
		// The value 32767 draws a 30-px red tick one pixel left, centred on the previous y;
		// preData is left unchanged.
		if (data == 32767)
		{ 
			int color = wave_Pen.getColor();
			wave_Pen.setColor(Color.RED);
			y0 = preData - 15;
			y1 = preData + 15;
			canvas.drawLine(pos - 1, y0, pos - 1, y1, wave_Pen);
			wave_Pen.setColor(color);

		} 
		else 
		{
			// The first pixel only seeds preData, since a segment needs two points.
			if (pos == drawPos) 
			{
				preData = (short) ((-data) / m_Uv_Per_Pixel + baseline);
				return;//第一个 不处理
			}
			
			// Higher voltage goes up the screen: with 5 µV per pixel and baseline 200, a sample of
			// 500 maps to y 100.
			int temp = (short) ((-data) / m_Uv_Per_Pixel + baseline);

			// Segments wholly above or below the range are skipped; one end outside is clipped to
			// one pixel inside the edge.
			if (temp < preData) //上升
			{
				if (preData < top || temp > bottom) isNoDraw = true;//都在上或下方，不画
				else 
				{
					if (temp < top) 
					{
						y0 = preData;
						y1 = top+1;
					} 
					else 
					{
						if (preData > bottom) 
						{
							y0 = bottom-1;
							y1 = temp;
						} 
						else 
						{
							y0 = preData;
							y1 = temp;
						}
					}
				}
			} 
			else if (temp > preData)//下降
			{ 
				if (preData > bottom || temp < top) isNoDraw = true;
				else 
				{
					if (temp > bottom) 
					{
						y0 = preData;
						y1 = bottom-1;
					} 
					else 
					{
						if (preData < top) 
						{
							y0 = top+1;
							y1 = temp;
						} 
						else 
						{
							y0 = preData;
							y1 = temp;
						}
					}
				}
			} 
			else//持平
			{
				if (temp < top || temp > bottom) isNoDraw = true;
				else 
				{
					y0 = preData;
					y1 = temp;
				}
			}
			if (!isNoDraw)canvas.drawLine(pos-1, y0, pos, y1, wave_Pen);
			preData = temp;
		}
	}
	public void drawBG() 
	{
		Canvas c = new Canvas();
		c.setBitmap(image_GridBG);
		c.drawColor(Color.WHITE);
		Paint thin_pen = new Paint();
		Paint wide_pen = new Paint();
		thin_pen.setColor(Color.rgb(255, 224, 223));
		wide_pen.setColor(Color.rgb(240, 143, 143));
		int i;
		// Thin lines every 5 px skip multiples of 25, which the wide lines below draw, giving 5-px
		// small and 25-px large cells.
		for (i = 0; i < width; i += 5) 
		{
			if(i%25 != 0) c.drawLine(i, 0, i, height, thin_pen);
		}
		
		for (i = 0; i < height; i += 5) 
		{
			if(i%25 != 0)c.drawLine(0, i, width, i, thin_pen);
		}
		for (i = 0; i <= width; i +=25) 
		{
			c.drawLine(i, 0, i, height, wide_pen);
		}
		for (i = 0; i <= height; i +=25) 
		{
			c.drawLine(0, i, width, i, wide_pen);
		}
		c.drawText("100mm/s 20mm/mV", width - 200, 30.0f, text_Pen);
	}

	@Override
	protected void onDestroy()
	{
		// Also closes the last cursor kept by getAnalysisResultFromDatabase and the database.
		if (vibrator != null) vibrator.cancel();
		if (cursor != null) cursor.close();
		db.closeDB();
		super.onDestroy();
	}
	//判断移动点是否在规定范围内
	private boolean isCanMove(float x, float y)
	{
		// Hit test: y must be inside the marker span and x, shifted by ECG_Main_Activity.PIXEL,
		// within 10 px of a marker. The first match in P1-to-T2 order wins. It records the marker
		// and start x and vibrates 100 ms.
		if(y>=lineTop && y<=lineBottom)
		{
			for(int i=0;i<5;i++)
			{
				//没有P波时跳过P1、P2
				if (n_PExist == 0 && (i == 0 || i == 1)) continue;
				if((offsetDomLine[i]-10<=x-ECG_Main_Activity.PIXEL) && (x-ECG_Main_Activity.PIXEL<=offsetDomLine[i]+10))
				{
					lineIndex = i;
					pre_posX = x;
					vibrator.vibrate(100);
					return true;
				}
			}
		}
		return false;
	}

	//从数据库获取分析结果
	private String[] getAnalysisResultFromDatabase(String sql, int[] val) 
	{
		// The single cursor field is reused, so the previous result is closed before each new
		// query.
		if(cursor != null) cursor.close();
		cursor = db.queryRecord(sql, null);
		if (cursor != null) 
		{
			cursor.moveToFirst();
			int count = cursor.getCount();
			String[] result = new String[count];
			for (int i = 0; i < count; i++) 
			{
				// Text is read from the column named by the current language; codes are collected
				// only when an array is passed.
				result[i] = cursor.getString(cursor.getColumnIndex(Public_Class.language));
				//val标识分析抬头中以后需要存储的信息   code1--code4对应关系
				if(val != null) val[i] = cursor.getInt(cursor.getColumnIndex("Code"));
				cursor.moveToNext();
			}
			return result;
		}
		return null;
	}

	//初始化左侧List
	private TreeElement[] initTreeElementArray(String[] text)
	{
		// Null input gives null, which addChild then rejects.
		if (text != null) 
		{
			TreeElement[] elements = new TreeElement[text.length];
			for (int i = 0; i < text.length; i++) 
				elements[i] = new TreeElement(text[i]);
			return elements;
		}
		return null;
	}

	//数据库查询各抬头及诊治意见
	public void initElement()
	{
		// Builds the phrase tree from database rows. Row 1 is the root and rows with ParentID 1
		// are the first level. The first eight first-level items are assumed to have IDs 2 to 9,
		// in order, when their children are queried.
		String sql = "select * from ECG_RESULT_TAB where ManualInputMark  = 0 and ";
		TreeElement[] root = initTreeElementArray(getAnalysisResultFromDatabase(sql + " ID = 1 order by ID asc", null));
		if(root != null) AnalysisResultArray.add(root[0]);
		TreeElement[] firstLevel = initTreeElementArray(getAnalysisResultFromDatabase(sql + " ParentID = 1 order by ID asc", null));
		addChild(root[0], firstLevel, true);
		TreeElement[] secondLevel ;
		TreeElement[] thridLevel ;
		for (int i = 0; i < 8; i++) 
		{
			secondLevel = initTreeElementArray(getAnalysisResultFromDatabase(sql + " ParentID = " 
						  + (i + 2) + " order by ID asc", null));
			addChild(firstLevel[i], secondLevel, false);
			if ((i + 2) == 4) //4:窦性心动异常
			{
				int size = secondLevel.length;
				for (int j = 0; j < size; j++) 
				{
					// Third level under item 4: the j-th child's rows use ParentID j+85, e.g. the
					// third child (j = 2) uses 87.
					thridLevel = initTreeElementArray(getAnalysisResultFromDatabase(sql + " ParentID = " + (j + 85) + " order by ID asc", null));
					addChild(secondLevel[j], thridLevel, false);
				}
			} 
			else if((i + 2) == 5)//房室异位搏动
			{
				int size = secondLevel.length;
				for (int j = 0; j < size; j++) 
				{
					// Under item 5, children 3 and 5 get no sub-list; the others use ParentID
					// j+139.
					if(j != 3 && j != 5)
					{
						thridLevel = initTreeElementArray(getAnalysisResultFromDatabase(sql + " ParentID = " + (j + 139) + " order by ID asc", null));
						addChild(secondLevel[j], thridLevel, false);
					}
				}
			}
		}
	}
	
	//列表结构
	class TreeElement 
	{
		/**
		 * Plain tree node; level sets the indent and expanded records whether its children are in
		 * the visible list.
		 */
		public TreeElement parent;
		public int level;
		public boolean expanded;
		public boolean mhasParent;
		public boolean mhasChild;
		public String text;
		public ArrayList<TreeElement> childList = new ArrayList<TreeElement>();

		public TreeElement(String text) 
		{
			this.text = text;
			level = 0;
			mhasParent = true;
			mhasChild = false;
			parent = null;
		}

		/**
		 * Adding a child marks this node as a parent and sets the child's level one deeper than
		 * this node's.
		 */
		public void addChild(TreeElement c) 
		{
			childList.add(c);
			mhasParent = false;
			mhasChild = true;
			c.parent = this;
			c.level = this.level + 1;
		}
	}

	/**
	 * Renders the flat visible list with indent, expand icon and selection highlight.
	 */
	private class TreeViewAdapter extends ArrayAdapter 
	{
		private LayoutInflater mInflater;
		private List<TreeElement> mfilelist;
		private Bitmap mIconCollapse;
		private Bitmap mIconExpand;
		/**
		 * Position of the highlighted row, -1 until a leaf is tapped; Add replays a parent click
		 * only when this is not -1.
		 */
		public int selectItem = -1;
		private int resid;

		public TreeViewAdapter(Context context, int textViewResourceId,
				List objects) 
		{
			super(context, textViewResourceId, objects);
			resid = textViewResourceId;
			mInflater = LayoutInflater.from(context);
			mfilelist = objects;
			mIconCollapse = BitmapFactory.decodeResource(context.getResources(),R.drawable.outline_list_collapse);
			mIconExpand = BitmapFactory.decodeResource(context.getResources(),R.drawable.outline_list_expand);
		}

		@Override
		public int getCount() 
		{
			return mfilelist.size();
		}

		@Override
		public Object getItem(int position) 
		{
			// Returns the position, not the element; the click listener reads elements from
			// AnalysisResultArray itself.
			return position;
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder holder;
			// Recycled rows keep their child views in a ViewHolder tag, avoiding repeated lookups.
			if (convertView == null) 
			{
				convertView = mInflater.inflate(resid, null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.item_name);
				holder.icon = (ImageView) convertView.findViewById(R.id.item_image);
				convertView.setTag(holder);
			} 
			else holder = (ViewHolder) convertView.getTag();
		    TreeElement obj = mfilelist.get(position);
		    // Indent is 25 px per level plus one, e.g. 75 px at level 2.
		    holder.icon.setPadding(25 * (obj.level + 1), holder.icon.getPaddingTop(), 0,
						holder.icon.getPaddingBottom());
		    holder.text.setText(obj.text);
		    if (obj.mhasChild && obj.expanded == false) 
		    {
		    	holder.icon.setImageBitmap(mIconCollapse);
		    	holder.icon.setVisibility(View.VISIBLE);
		    } 
		    else if (obj.mhasChild && obj.expanded == true) 
		    {
		    	holder.icon.setImageBitmap(mIconExpand);
		    	holder.icon.setVisibility(View.VISIBLE);
		    } 
		    else if (obj.mhasChild == false) 
		    {
		    	// Leaves hide the icon but keep its space so their text lines up with the
		    	// parents'.
		    	holder.icon.setImageBitmap(mIconCollapse);
		    	holder.icon.setVisibility(View.INVISIBLE);
		    }
				if (position == selectItem)
					convertView.setBackgroundColor(Color.rgb(79, 170, 244));
				else 
					convertView.setBackgroundColor(Color.rgb(82, 82, 82));
				return convertView;
			}
			class ViewHolder {
				TextView text;
				ImageView icon;
			}
		}

 // Touch 控制
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Down hit-tests a marker, move drags it by the change since the last event and arms
		// re-analysis, and up releases it. Returning true keeps the move events coming.
		if (event != null) 
		{
			switch (event.getAction()) 
			{
				case MotionEvent.ACTION_DOWN:
					isCanMove = isCanMove(event.getX(),event.getY());
					break;
				case MotionEvent.ACTION_UP:
					isCanMove = false;
					break;
				case MotionEvent.ACTION_MOVE:
					if (isCanMove) 
					{
						isDomlineMove = true;
						drawLeadsFG(lineIndex, event.getX() - pre_posX);
						pre_posX = event.getX();
					}
					break;
			}
		}
		return true;
	}
}
