/*
 * Lists saved result texts from ECG_RESULT_TAB (rows with ManualInputMark = 1, newest _id first)
 * inside a CustomDialogFragment. A normal tap copies the row's ResultContext into selectedContext
 * and dismisses the dialog with a true result. A long press enters selection mode, where taps
 * toggle check marks and deleteCheckedItems removes the checked rows. selectionStates holds one
 * SignatureItem per cursor row in cursor order and is rebuilt on every reload. setDialog must be
 * called before any of this, since dialog is used without a null check.
 */
package com.jaltedor.ecgtab.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.jaltedor.ecgtab.R;
import com.jaltedor.ecgtab.ResultDatabase;
import com.jaltedor.ecgtab.SignatureItem;
import com.jaltedor.ecgtab.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ResultTemplateContentFragment extends Fragment implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private ResultDatabase database   = null;
	private ListView listView         = null;
	private TemplateItemAdapter adapter = null;

	/**
	 * selectionStates 记录每个item的选择模式状态
	 */
	private List selectionStates = null;
	private boolean selectionMode        = false;

	private CustomDialogFragment dialog  = null;
	private String selectedContext       = "";

	/**
	 * Shows a checkbox on every row, switches the dialog's OK button text and turns off long
	 * clicks; the early return makes a repeated call do nothing.
	 */
	private void enterSelectionMode() {
		if (selectionMode)
			return;

		selectionMode = true;

		for (SignatureItem item : (List<SignatureItem>) selectionStates) {
			item.setCheckVisible(true);
		}

		if (adapter != null)
			adapter.notifyDataSetChanged();

		dialog.setOkButtonText();

		listView.setLongClickable(false);
	}

	/**
	 * Every item is unchecked as well as hidden, so the next selection mode starts with nothing
	 * checked.
	 */
	private void exitSelectionMode() {
		if (!selectionMode)
			return;

		for (SignatureItem item : (List<SignatureItem>) selectionStates) {
			item.setChecked(false);
			item.setCheckVisible(false);
		}

		if (adapter != null)
			adapter.notifyDataSetChanged();

		selectionMode = false;

		listView.setLongClickable(true);
		
		dialog.clearOkButtonText();
	}

	// ****************************************************************
	// * loadTemplates()
	// ****************************************************************
	private void loadTemplates() {
		if (database != null) {
			// 读取数据
			Cursor cursor = database
					.getDatabase()
					.rawQuery(
							"select * from ECG_RESULT_TAB where  ManualInputMark = 1 order by _id desc",
							null);

			// 加数据并链接数据库cursor
			if (cursor != null) {
				// selectionStates 每个item的选择模式的状态
				selectionStates = new ArrayList<SignatureItem>();
				// One fresh state per row; a cursor with zero rows gives an empty list, matching
				// the adapter's count.
				int count = cursor.getCount();
				for (int i = 0; i < count; i++)
					selectionStates.add(new SignatureItem(false, false));

				// The adapter is created once; later reloads use changeCursor, which closes the
				// previous cursor.
				if (adapter == null) {
					adapter = new TemplateItemAdapter(
							getActivity(),
							R.layout.listview_template_item,
							cursor,
							new String[] { "ResultContext" },
							new int[] { R.id.load_list_Context });
					listView.setAdapter(adapter);
				} else {
					adapter.changeCursor(cursor);
				}
			}
		}
	}

	public String getSelectedContext() {
		return selectedContext;
	}

	protected void deleteCheckedItems() {
		if (adapter != null) {
			Cursor cursor = adapter.getCursor();
			if (cursor != null) {
				int count = cursor.getCount();
				// Position i of the cursor and of selectionStates is the same row, because both
				// came from one cursor in loadTemplates. Each checked row is deleted by its _id.
				for (int i = 0; i < count; i++) {
					if (((SignatureItem) selectionStates.get(i)).isChecked()) {
						cursor.moveToPosition(i);
						database.delete("ECG_RESULT_TAB",
								"_id = ? ",
								new String[] { AppUtils.getString(cursor, "_id") });
					}
				}
			}
		}

		// The reload rebuilds selectionStates from the new cursor; exitSelectionMode then resets
		// that fresh list and restores long clicks and the OK button text.
		loadTemplates();

		exitSelectionMode();
	}

	protected void setDialog(CustomDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	// ****************************************************************
	// * onCreate()
	// ****************************************************************
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	// ****************************************************************
	// * onCreateView()
	// ****************************************************************
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_dialog_result_template, container, false);

		listView = (ListView) rootView.findViewById(R.id.load_template_list);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		// 获取数据库接口
		database = new ResultDatabase(getActivity());
		loadTemplates();

		return rootView;
	}

	// ****************************************************************
	// * onDestroyView()
	// ****************************************************************
	@Override
	public void onDestroyView() {
		// The adapter's cursor is closed before the database it was read from.
		super.onDestroyView();

		// 关闭数据库
		if (adapter != null) {
			Cursor cursor = adapter.getCursor();
			if (cursor != null)
				cursor.close();
		}
		if (database != null)
			database.close();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		
		// In selection mode a tap only flips that row's mark; tapping position 2 toggles
		// selectionStates.get(2) and redraws the list.
		if (selectionMode) {
			SignatureItem item = (SignatureItem) selectionStates
					.get(position);
			item.setChecked(!item.isChecked());
			if (adapter != null)
				adapter.notifyDataSetChanged();
		} else {
			if (adapter != null) {
				Cursor cursor = adapter.getCursor();
				if (cursor != null) {
					cursor.moveToPosition(position);
					// The text is passed through AppUtils.replaceText with "&" and "\n" before the
					// dialog closes; the caller reads it with getSelectedContext.
					selectedContext = AppUtils.replaceText(
							AppUtils.getString(cursor, "ResultContext"),
							"&", "\n");
					
					dialog.dismissWithResult(true);
				}
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view,
			int position, long id) {
		// A 50 ms vibration marks the switch; returning false leaves the long press unconsumed.
		if (!selectionMode) {
			Vibrator vibrator = (Vibrator) getActivity().getSystemService(
					Context.VIBRATOR_SERVICE);
			vibrator.vibrate(50L);
			
			enterSelectionMode();
		}

		return false;
	}

	// ****************************************************************
	// 自定义 SimpleCursorAdapter子类，加入checkbox
	// ****************************************************************
	class TemplateItemAdapter extends SimpleCursorAdapter {
		public TemplateItemAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to) {
			super(context, layout, c, from, to,
					CursorAdapter.FLAG_AUTO_REQUERY);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// SimpleCursorAdapter fills load_list_Context from ResultContext; this override only
			// sets the checkbox. It uses INVISIBLE rather than GONE, so the box keeps its space
			// and the row text does not shift.
			View itemView = super.getView(position, convertView, parent);
			CheckBox box = (CheckBox) itemView
					.findViewById(R.id.cb_template_item_check);
			SignatureItem item = (SignatureItem) selectionStates
					.get(position);
			if (item.isCheckVisible())
				box.setVisibility(View.VISIBLE);
			else
				box.setVisibility(View.INVISIBLE);
			box.setChecked(item.isChecked());

			return itemView;
		}

	}

}
