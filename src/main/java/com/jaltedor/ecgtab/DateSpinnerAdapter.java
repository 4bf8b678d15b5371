/*
 * A spinner adapter that always holds exactly one entry. The entry is rebuilt from the spinner's
 * year, month and day on each request, so calling notifyDataSetChanged after those fields change
 * is enough to show the new date.
 */
package com.jaltedor.ecgtab;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The single entry of a MyDateSpinner: its date as year-month-day.
 */
class DateSpinnerAdapter extends BaseAdapter {
    final MyDateSpinner spinner;

    DateSpinnerAdapter(MyDateSpinner spinner) {
        this.spinner = spinner;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return spinner.year + "-" + spinner.month + "-" + spinner.day;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is a TextView.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(spinner.getContext());
        view.setText((String) getItem(position));
        return view;
    }
}
