/*
 * Shows every row of ECG_WORKLIST_TAB in a ListView, newest exam first, and lets the user pick one
 * patient. onCreateView opens an EcgDatabaseHelper and sends message 0 to handler; when the
 * message is processed, WorklistHandler calls queryWorklist, which swaps in a fresh cursor and
 * adapter. A row click copies the patient fields from the cursor into the protected fields and
 * calls finish(true) on the ExportDialogFragment set through setListener. onDestroyView closes the
 * cursor and the database.
 */
package com.jaltedor.ecgtab.dialog;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.jaltedor.ecgtab.EcgDatabaseHelper;
import com.jaltedor.ecgtab.AppUtils;
import com.jaltedor.ecgtab.R;
import common.util.log.Logger;

public class WorklistContentFragment extends Fragment implements AdapterView.OnItemClickListener
{
    private View contentView = null;
    private ListView listView;
    private SimpleCursorAdapter adapter;
    private ExportDialogFragment listener = null;
    private EcgDatabaseHelper db;
    private Cursor cursor = null;
    /**
     * Parallel to viewIds: the value of columns[i] is bound into the text view viewIds[i] of each
     * row.
     */
    private String[] columns = {"Name", "ID", "Gender", "Age", "DOB", "ExamDateTime"};
    private int[] viewIds = {R.id.tv_worklist_item_name, R.id.tv_worklist_item_id, R.id.tv_worklist_item_gender,
                             R.id.tv_worklist_item_age, R.id.tv_worklist_item_dob, R.id.tv_worklist_item_exam_date};

    public void queryWorklist()
    {
        Logger.e("WorklistContentFragment - queryWorklist");
        AppUtils.hideKeyboard(getActivity());

        StringBuilder builder = new StringBuilder();
        builder.append("select * from ").append("ECG_WORKLIST_TAB");
        // The sort compares each date and time part in descending order, from year down to second.
        // For example, two exams on the same day first differ at ExamTime_Hour, so the later hour
        // is listed first.
        builder.append(" order by ExamDate_Year desc, ExamDate_Month desc, ExamDate_Day desc, ExamTime_Hour desc, ExamTime_Minute desc, ExamTime_Second desc ");

        // The previous cursor is closed before the field is overwritten; a repeated call would
        // otherwise leave it open.
        if (cursor != null)
        {
            cursor.close();
        }

        cursor = db.queryRaw(builder.toString(), null);
        adapter = new WorklistCursorAdapter(getActivity(), R.layout.listview_worklist_item, cursor, columns, viewIds, SimpleCursorAdapter.FLAG_AUTO_REQUERY);
        listView.setAdapter(adapter);
    }

    /**
     * Must be called before any row click, because onItemClick calls listener.finish without a
     * null check.
     */
    protected void setListener(ExportDialogFragment listener)
    {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        Logger.e("WorklistContentFragment - onCreateView");
        contentView = inflater.inflate(R.layout.fragment_dialog_worklist, container, false);
        ((ExportDialogFragment) getParentFragment()).setOkEnabled(true);

        listView = contentView.findViewById(R.id.lv_worklist_item);
        listView.setOnItemClickListener(this);

        db = new EcgDatabaseHelper(getActivity());
        // The query is queued instead of run inline, so it happens after this method has returned.
        handler.sendEmptyMessage(0);

        return contentView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        Logger.e("WorklistContentFragment - onDestroyView");

        // cursor is still null if the queued query has not run yet.
        if (cursor != null)
        {
            cursor.close();
        }
        db.closeDatabase();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Logger.e("Click: position = " + position);

        // position matches the cursor row because the adapter was built on this same cursor.
        if (cursor != null && cursor.getCount() > 0)
        {
            cursor.moveToPosition(position);
            patientId = cursor.getString(cursor.getColumnIndex("ID"));
            patientName = cursor.getString(cursor.getColumnIndex("Name"));
            patientAge = cursor.getInt(cursor.getColumnIndex("Age"));
            patientGender = cursor.getString(cursor.getColumnIndex("Gender"));

            // The date of birth is read from its three numeric columns, not from the DOB text
            // column the list displays.
            dobYear = cursor.getInt(cursor.getColumnIndex("DOB_Year"));
            dobMonth = cursor.getInt(cursor.getColumnIndex("DOB_Month"));
            dobDay = cursor.getInt(cursor.getColumnIndex("DOB_Day"));

            listener.finish(true);
        }
    }

    protected String patientId;
    protected String patientName;
    protected int patientAge;
    protected String patientGender;

    protected int dobYear;
    protected int dobMonth;
    protected int dobDay;

    /**
     * Created with the fragment and bound to the looper of the thread that constructs it; its
     * message with what 0 triggers queryWorklist.
     */
    public Handler handler = new WorklistHandler(this);

    /**
     * Uses the default column binding, then blanks the Age cell when it holds -1 and the DOB cell
     * when it holds 1900-01-01.
     */
    class WorklistCursorAdapter extends SimpleCursorAdapter
    {
        public WorklistCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags)
        {
            super(context, layout, c, from, to, flags);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            convertView = super.getView(position, convertView, parent);

            // Reads the outer cursor field, the same cursor this adapter was built on, at the row
            // being drawn.
            cursor.moveToPosition(position);

            String temp = cursor.getString(cursor.getColumnIndex("Age"));
            if (temp.equalsIgnoreCase("-1"))
            {
                TextView tvItemAge = convertView.findViewById(R.id.tv_worklist_item_age);
                tvItemAge.setText("");
            }

            temp = cursor.getString(cursor.getColumnIndex("DOB"));
            if (temp.equalsIgnoreCase("1900-01-01"))
            {
                TextView tvItemDob = convertView.findViewById(R.id.tv_worklist_item_dob);
                tvItemDob.setText("");
            }

            return convertView;
        }
    }
}
