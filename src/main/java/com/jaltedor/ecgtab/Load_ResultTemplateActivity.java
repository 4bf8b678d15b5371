/*
 * Shows the manually entered result templates (ECG_RESULT_TAB rows with ManualInputMark 1, newest
 * _id first) in a checkable list, and lets the user return one, delete the checked ones, or
 * cancel. A row tap only records the position in the adapter and asks for a redraw. The adapter's
 * getView then flips that row's entry in map_Checked and copies its text into result_et. Save and
 * delete read map_Checked by cursor position, so the map is rebuilt whenever the cursor is
 * replaced.
 */
package com.jaltedor.ecgtab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.util.HashMap;

public class Load_ResultTemplateActivity extends Activity implements View.OnClickListener
{

	private EditText result_et;

	private ListView templateList;
	
	private MySimpleCursorAdapter adapter;
	
	private Button save,delete,cancel;

	private DataBase_Operation db;
	
	private String tx_SelectTemplate;
	
	private Cursor cursor;
	
	/**
	 * Guards the save and delete branches against re-entry while one is running; each branch
	 * resets it at its end.
	 */
	private boolean isClick;
	
	
		
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); // 去掉Activity上面的状态栏
		setContentView(R.layout.load_result_template);
		// Default result, so cancel, back, or save with nothing checked all return RESULT_CANCELED
		// to the caller.
		setResult(Activity.RESULT_CANCELED);	
		if(ECG_Main_Activity.CUSTOMIZED != 0)
		setTitle(R.string.app_name_jinco);
		
		templateList = (ListView)findViewById(R.id.load_template_list);
		result_et = (EditText)findViewById(R.id.load_result_et);
	
		tx_SelectTemplate = getResources().getString(R.string.prompt_select_template);
		
		db = new DataBase_Operation(this);

		
		if(cursor != null)cursor.close();
		
		cursor = db.queryRecord("select * from ECG_RESULT_TAB where  " +
				"ManualInputMark = "+1+" order by _id desc", null);
		
			
		if (cursor != null) 
		{	
			// The bound column is the one named by Public_Class.language, shown in
			// R.id.load_list_Context; result_et is handed over so the adapter can preview a tapped
			// row.
			adapter = new MySimpleCursorAdapter(this, R.layout.load_template_list, cursor, 
					new String[]{Public_Class.language},	
					new int[]{R.id.load_list_Context},
					result_et);
			
			templateList.setAdapter(adapter);	
		}
				
		templateList.setOnItemClickListener(new ListView.OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) 
			{
				if(adapter != null)
				{
					// The toggle itself happens in getView when this position is redrawn after
					// notifyDataSetChanged.
					adapter.selectItem = arg2;
				    adapter.notifyDataSetChanged();
				}		    
			}
	    });
		
		save = (Button)findViewById(R.id.btn_template_save);
		delete = (Button)findViewById(R.id.btn_template_delete);
		cancel = (Button)findViewById(R.id.btn_template_cancel);
		
		save.setOnClickListener(this);
		delete.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	@Override
	protected void onDestroy()
	{
		if(cursor != null) cursor.close();
		super.onDestroy();
	}


	@Override
	public void onClick(View v)
	{
		
		switch(v.getId()) /*  执行相应的命令  */
		{
			case R.id.btn_template_save:
				if(!isClick)
				{
					isClick = true;	
					// Counts the checked rows and keeps the last checked position; for example,
					// checks at 0 and 3 give count 2 and index 3.
					int count = 0;
					int singleCheckedIndex = 0;
					int size = adapter.map_Checked.size();
					
					// 统计选中的模板数量
					for(int i = 0; i < size; i++)
					{
						if(adapter.map_Checked.get(i))
						{
							count++;
							singleCheckedIndex = i;
						}
					}
					
					// With more than one row checked, the select-template prompt is shown and the
					// activity stays open; with none checked it finishes with the default
					// cancelled result.
					if(count > 1)
					{
						Public_Class.showTostMSG(this,tx_SelectTemplate);
					}
					else
					{
						if(count == 1)
						{
							// Map keys are cursor positions, so moving the cursor there reads the
							// checked row.
							cursor.moveToPosition(singleCheckedIndex);
							String temp = Public_Class.getString(cursor.getString(cursor.getColumnIndex(Public_Class.language)),"&", "\n");
							
							Intent intent = new Intent();
							intent.putExtra("ANALYSIS_RESULT", temp);
							setResult(Activity.RESULT_OK, intent);//回传数据
						}
						finish();
					}
					isClick = false;
				}
			break;
			
			case R.id.btn_template_delete:
				if(!isClick)
				{
					isClick = true;				
					// 删除模板
					if (adapter != null) 
					{					
						// Each checked position is resolved to its _id through the old cursor
						// before that cursor is closed.
						if(cursor != null && cursor.getCount() > 0)
						{
							//遍历多选项对象状态map表
							for(int i=0; i< adapter.map_Checked.size();i++)
							{
								if(adapter.map_Checked.get(i))
								{
									//如果为选中状态，则删除数据库中的数据
									cursor.moveToPosition(i);						
									db.deleteRecord("ECG_RESULT_TAB", "_id = ? ",new String[]{cursor.getString(cursor.getColumnIndex("_id"))});
								}								
							}
							// The old cursor still holds the deleted rows, so it is replaced with
							// a fresh query in the same order.
							cursor.close();
							//重新查询数据
							cursor = db.queryRecord("select * from ECG_RESULT_TAB where  " +
									"ManualInputMark = "+1+" order by _id desc", null);
						}
						
						// A new adapter rebuilds map_Checked with every row unchecked for the new
						// row count.
						if(cursor != null)
						{
							//重新设置Adapter参数
							adapter = new MySimpleCursorAdapter(this, R.layout.load_template_list, cursor, 
									new String[]{Public_Class.language},	
									new int[]{R.id.load_list_Context},
									result_et);		
							
							templateList.setAdapter(adapter);
						}						      // 删除之后显示空白
						result_et.setText("");					
					}
					isClick = false;
				}			
			break;
			
			case R.id.btn_template_cancel:
				finish();
			break;
		}
	}


	
	
	@SuppressLint("UseSparseArrays")
	public class MySimpleCursorAdapter extends SimpleCursorAdapter
	{
		private boolean isChecked = false;
		
		/**
		 * Position tapped but not yet toggled; -1 means none is pending.
		 */
		public int selectItem = -1;

		public MySimpleCursorAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to,EditText result_EditText)
		{
			super(context, layout, c, from, to, FLAG_AUTO_REQUERY);
			initCheckedMap(c);
			res_et = result_EditText;
		}
		

		private EditText res_et;
		
		/**
		 * Checked state per cursor position, filled with false for positions 0 to count-1 when the
		 * adapter is built.
		 */
		public HashMap<Integer, Boolean> map_Checked = new HashMap<Integer, Boolean>();
				
		public void initCheckedMap(Cursor c)
		{
			if (c != null) 
		        {
				c.moveToFirst();
				int cursorCount = c.getCount();
				for(int i = 0; i < cursorCount; i++)
					map_Checked.put(i, false);
			}
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder ;
	
			// A new row view gets a ViewHolder stored in its tag, and a recycled view reuses it;
			// super.getView binds the column text either way.
			if (convertView == null) 
			{
				holder = new ViewHolder();
				convertView = super.getView(position, convertView, parent);
				holder.check = (CheckBox) convertView.findViewById(R.id.load_list_Check);
				holder.text = (TextView) convertView.findViewById(R.id.load_list_Context);
				convertView.setTag(holder);

			} else 
			{
				convertView = super.getView(position, convertView, parent);
				holder = (ViewHolder) convertView.getTag();
			}

		    isChecked = map_Checked.get(position);
			
			// Only the pending tapped row toggles, and selectItem is cleared so later redraws of
			// the same row show the stored state instead of toggling again.
			if (position == selectItem) 
			{							
				holder.check.setChecked(!isChecked);	
				map_Checked.put(position, !isChecked);
				selectItem = -1;
				
				String temp = holder.text.getText().toString();
				temp = Public_Class.getString(temp,"&", "\n");
	
				res_et.setText(temp);	
				
			} 
			else holder.check.setChecked(isChecked);
				
			return convertView;
		}



		public final class ViewHolder 
		{
			CheckBox check;
			TextView text;
		}
	}
	
}
