/*
 * Loads every row of ECG_WORKLIST_TAB, newest exam first, into a list inside a parent
 * CustomDialogFragment, and lets a tap on a row pick that patient. onCreateView enables the
 * parent's OK button, opens the database and posts message 0 to the main-thread handler, which
 * calls loadWorklist after the view is set up. A tapped row's columns are copied into the
 * protected fields, and the dialog set through setDialogFragment is dismissed with true, so that
 * dialog must be set before any click. onDestroyView closes the adapter's cursor and the database.
 */
package com.jaltedor.ecgtab.fragment;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.jaltedor.ecgtab.AppUtils;
import com.jaltedor.ecgtab.R;
import com.jaltedor.ecgtab.ResultDatabase;

public class WorklistContentFragment extends Fragment {

	/**
	 * Parallel to viewIds: column i is shown in view i, so both arrays must keep the same length
	 * and order.
	 */
	private final String[] columnNames = {"Name", "AccessionNumber", "ID", "Gender", "Age", "DOB", "ExamDateTime"};
	private final int[] viewIds = {R.id.tv_worklist_item_name, R.id.tv_worklist_item_accession_no, R.id.tv_worklist_item_id,
			R.id.tv_worklist_item_gender, R.id.tv_worklist_item_age, R.id.tv_worklist_item_dob, R.id.tv_worklist_item_exam_date};

	private CustomDialogFragment dialogFragment = null;

	protected String studyInstanceUid;
	protected String institutionName;
	protected String referringPhysician;
	protected String stationName;
	protected String departmentName;
	protected String deviceSerialNumber;
	protected String studyId;
	protected int patHeight;
	protected int patWeight;

    // db
    private ResultDatabase dbHelper;
    private WorklistCursorAdapter adapter;
    protected String patientId;
	protected String patientName;
	protected int age;
	protected String gender;
	protected String accessionNumber;
	protected int dobYear;
	protected int dobMonth;
	protected int dobDay;
	private ListView listView;

	/**
	 * Adds blanking of placeholder values to the normal column-to-view binding.
	 */
	static class WorklistCursorAdapter extends SimpleCursorAdapter {
		public WorklistCursorAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to) {
			super(context, layout, cursor, from, to, CursorAdapter.FLAG_AUTO_REQUERY);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// super binds all seven columns first, so any field blanked below is rebound with real
			// text when the view is reused.
			View v = super.getView(position, convertView, parent);

			Cursor cur = this.getCursor();
			if (cur != null) {
				// Moves the cursor to this row so the Age and DOB checks read the row being drawn.
				cur.moveToPosition(position);

				// Placeholder values for a missing age or birth date are shown as empty fields
				if (AppUtils.getCursorString(cur, "Age").equalsIgnoreCase("-1")) {
					TextView tv = v.findViewById(R.id.tv_worklist_item_age);
					tv.setText("");
				}
				
				if (AppUtils.getCursorString(cur, "DOB").equalsIgnoreCase("1900-01-01")) {
					TextView tv = v.findViewById(R.id.tv_worklist_item_dob);
					tv.setText("");
				}
			}
			return v;
		}
	}

    private void loadSelectedRow(AdapterView<?> parent, View view, int position, long id) {
    	if (adapter == null)
    		return;

        // Adapter rows are cursor rows, so the clicked position selects the same cursor row.
        Cursor cur = ((WorklistCursorAdapter) adapter).getCursor();
        if (cur != null && cur.getCount() > 0) {
            cur.moveToPosition(position);
            patientId = AppUtils.getCursorString(cur, "ID");
            patientName = AppUtils.getCursorString(cur, "Name");
            age = AppUtils.getCursorInt(cur, "Age");
            gender = AppUtils.getCursorString(cur, "Gender");
            // Birth date parts, study data, height and weight come from columns that the list does
            // not show.
            dobYear = AppUtils.getCursorInt(cur, "DOB_Year");
            dobMonth = AppUtils.getCursorInt(cur, "DOB_Month");
            dobDay = AppUtils.getCursorInt(cur, "DOB_Day");
            accessionNumber = AppUtils.getCursorString(cur, "AccessionNumber");
            studyInstanceUid = AppUtils.getCursorString(cur, "StudyInstanceUID");
            institutionName = AppUtils.getCursorString(cur, "InstitutionName");
            referringPhysician = AppUtils.getCursorString(cur, "ReferringPhysician");
            stationName = AppUtils.getCursorString(cur, "StationName");
            departmentName = AppUtils.getCursorString(cur, "DepartmentName");
            deviceSerialNumber = AppUtils.getCursorString(cur, "DeviceSerialNumber");
            studyId = AppUtils.getCursorString(cur, "StudyID");
            patHeight = AppUtils.getCursorInt(cur, "PatHeight");
            patWeight = AppUtils.getCursorInt(cur, "PatWeight");

            // Only reached for a non-empty cursor; an empty list or a null adapter leaves the
            // fields and the dialog untouched.
            dialogFragment.dismissWithResult(true);
        }
    }

	public void loadWorklist() {
		AppUtils.prepareActivity(getActivity());
		
		// Sorts by year, then month, day, hour, minute and second, all descending, so the newest
		// exam is first and later parts only break ties.
		String sql = "select * from " + "ECG_WORKLIST_TAB";
		sql += " order by";
		sql += " ExamDate_Year desc, ExamDate_Month desc, ExamDate_Day desc,";
		sql += " ExamTime_Hour desc, ExamTime_Minute desc, ExamTime_Second desc ";
		
    	// With no database helper yet, nothing is queried and the list stays empty.
    	if (dbHelper != null) {
    		Cursor cur = dbHelper.getDatabase().rawQuery(sql, null);
    	
    		// The first call creates the adapter and attaches it; later calls swap in the new
    		// cursor, and CursorAdapter.changeCursor closes the old one.
    		if (adapter == null) {
    			adapter = new WorklistCursorAdapter(this.getActivity(), R.layout.listview_worklist_item, cur, columnNames, viewIds);
    			listView.setAdapter(adapter);
    		} else {
    			adapter.changeCursor(cur);
    		}
    	}
	}

	protected void setDialogFragment(CustomDialogFragment myDialog){
		dialogFragment = myDialog;
	}
	
	/**
	 * Runs on the main looper, so a reload posted from any thread touches the list on the UI
	 * thread; what 0 reloads and every other code is ignored.
	 */
	public Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				loadWorklist();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final WorklistContentFragment fragment = this;
		final View rootView = inflater.inflate(R.layout.fragment_dialog_worklist, container, false);

		// The parent must be a CustomDialogFragment, or the cast throws.
		CustomDialogFragment parentFragment = (CustomDialogFragment) getParentFragment();
		parentFragment.setOkEnabled(true);

		listView = rootView.findViewById(R.id.lv_worklist_item);
		listView.setOnItemClickListener((parent, view, position, id) ->
				fragment.loadSelectedRow(parent, view, position, id) );

		dbHelper = new ResultDatabase(this.getActivity());
    	// Posting the load rather than calling it runs the query after onCreateView has returned.
    	handler.sendEmptyMessage(0);
		
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Closes only the cursor the adapter holds now; earlier ones were closed when they were
		// replaced.
		if (adapter != null) {
			Cursor cur = adapter.getCursor();
			if (cur != null) {
				cur.close();
			}
		}
		if (dbHelper != null) {
			dbHelper.closeDatabase();
		}
	}
}
