/*
 * Lists saved result templates, the rows of ECG_RESULT_TAB with ManualInputMark = 1 ordered by _id
 * descending, and lets the user pick one or delete several. A tap in normal mode stores the row's
 * text in selectedText, passed through AppUtils.replaceSeparator with "&" and "\n", and calls
 * listener.finish(true). A long press vibrates and enters select mode, where every row shows a
 * checkbox and taps toggle it; deleteSelected removes the ticked rows and returns to normal mode.
 * The owning ExportDialogFragment must be set with setListener before the list is used, because
 * clicks and mode changes call it directly.
 */
package com.jaltedor.ecgtab.dialog;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.jaltedor.ecgtab.AppUtils;
import com.jaltedor.ecgtab.EcgDatabaseHelper;
import com.jaltedor.ecgtab.R;

import common.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 模板对话框
 */

public class ResultTemplateFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{

    private ListView listView;


    /**
     * One entry per cursor row, indexed by list position; reloadList builds a new list each time
     * it runs.
     */
    private List<TemplateItem> templateItems;


    protected String selectedText = "";

    private View rootView = null;

    private TemplateAdapter adapter;
    /**
     * Owned by this fragment: closed before each new query and again in onDestroyView.
     */
    private Cursor cursor = null;
    private EcgDatabaseHelper dbHelper;

    private boolean selectMode = false;
    private ExportDialogFragment listener = null;

    protected void setListener(ExportDialogFragment l) {
        this.listener = l;
    }

    private void reloadList() {
        dbHelper = new EcgDatabaseHelper(getActivity());
        if(cursor != null) cursor.close();
        cursor = dbHelper.queryRaw("select * from ECG_RESULT_TAB where "
                 +" ManualInputMark = 1"
                 +" order by _id desc", null);


        if(cursor != null) {
            int count =cursor != null ? cursor.getCount() : 0;
            templateItems = new ArrayList<>();
            for(int i = 0; i < count; i ++){
                templateItems.add(new TemplateItem(false, false));
            }

            // The last constructor argument, 1, is CursorAdapter.FLAG_AUTO_REQUERY.
            adapter = new TemplateAdapter(getActivity(),
                    R.layout.listview_template_item,    cursor,
                    new String[]{AppUtils.chineseNameKey},new int[]{R.id.load_list_Context}, templateItems);
            listView.setAdapter(adapter);

        }
    }

    protected void deleteSelected() {
        if(adapter != null) {
            // A row is deleted when its item's visible flag is true, the flag TemplateAdapter
            // shows as the tick; the _id read from the cursor at that position picks the row.
            for(int i = 0; i < cursor.getCount(); i++) {

                if(templateItems.get(i).isVisible()) {
                    cursor.moveToPosition(i);
                    dbHelper.deleteRows("ECG_RESULT_TAB", "_id = ? "
                            , new String[]{cursor.getString(cursor.getColumnIndex("_id"))});

                }

            }
        }
        // Reloading first builds a fresh cursor and item list, and exitSelectMode then clears
        // select mode and refreshes the new adapter.
        reloadList();
        exitSelectMode();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_dialog_result_template, container, false);
        listView = (ListView) rootView.findViewById(R.id.load_template_list);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        reloadList();
        return rootView;
    }


    @Override
    public void onDestroyView() {
        // The adapter is detached from the cursor before the cursor is closed, so the list does
        // not keep reading a closed cursor.
        if(adapter != null) adapter.changeCursor(null);
        if(cursor != null) cursor.close();
        cursor = null;
        super.onDestroyView();
    }

    private void enterSelectMode() {
        if(!selectMode) {
            selectMode = true;
            for(TemplateItem e : templateItems) {
                // TemplateAdapter uses the checked flag for checkbox visibility, so this shows a
                // box on every row.
                e.setChecked(true);
            }
            adapter.notifyDataSetChanged();
            listener.showOkLabel();
            // Long clicks stay off while selecting; exitSelectMode turns them back on.
            listView.setLongClickable(false);
        }
    }
    private void exitSelectMode() {
        if(selectMode) {
            for(TemplateItem e : templateItems) {
                e.setVisible(false);
                e.setChecked(false);
            }
            adapter.notifyDataSetChanged();

            selectMode = false;
            listView.setLongClickable(true);
            listener.clearOkLabel();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.e("Click: position = " + position);
        if(selectMode)
        {   TemplateItem t = templateItems.get(position);
            // In select mode a tap flips the tick of that one row.
            t.setVisible(!t.isVisible());
            adapter.notifyDataSetChanged();
        }
        else {
            cursor.moveToPosition(position);
            selectedText = AppUtils.replaceSeparator(cursor.getString(cursor.getColumnIndex(AppUtils.chineseNameKey)),"&","\n");
            listener.finish(true);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.e("Long click: position = " + position);
        if(!selectMode) {
            Vibrator vb = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            vb.vibrate(50);

            enterSelectMode();
        }
        // Returning false reports the long press as not consumed.
        return false;
    }

    /**
     * Per-row state: checked decides whether the row's checkbox is shown, visible whether it is
     * ticked.
     */
    private class TemplateItem {
        private boolean checked;
        private boolean visible;

        public TemplateItem(boolean checked, boolean visible) {
            this.checked = checked;
            this.visible = visible;
        }
        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        public boolean isVisible() {
            return this.visible;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public boolean isChecked() {
            return this.checked;
        }
    }

    class TemplateAdapter extends SimpleCursorAdapter {
        private List<TemplateItem> templateItems;
        public TemplateAdapter(Context context, int layout, Cursor c, String[] from, int[] to,List<TemplateItem>templateItems){
            super(context, layout, c, from, to, 1);
            this.templateItems = templateItems;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            CheckBox cb = (CheckBox) view.findViewById(R.id.cb_template_item_check);

            TemplateItem t = templateItems.get(position);
            // INVISIBLE keeps the checkbox's space, so the row layout does not shift when select
            // mode starts or ends.
            cb.setVisibility(t.isChecked() ? View.VISIBLE : View.INVISIBLE);
            cb.setChecked(t.isVisible());

            return view;

        }
    }



}
