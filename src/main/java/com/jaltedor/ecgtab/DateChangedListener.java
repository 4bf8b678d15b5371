/*
 * Keeps the shared age field in step with a date picker: each date change recomputes the age from
 * the stored year, month and day to the picked date, shows an empty field when the result is
 * negative, and moves the text cursor to the end.
 */
package com.jaltedor.ecgtab;

import android.widget.DatePicker;

class DateChangedListener implements DatePicker.OnDateChangedListener {
    final ECG_Main_Activity activity;
    final int year, month, day;
    DateChangedListener(ECG_Main_Activity activity, int year, int month, int day) {
        this.activity = activity;
        this.year = year; this.month = month; this.day = day;
    }
    @Override
    public void onDateChanged(DatePicker view, int nowYear, int nowMonth, int nowDay) {
        // DatePicker months start at 0, so one is added before the picked date is compared with
        // the stored one.
        int age = ECG_Main_Activity.calculateAge(year, month, day, nowYear, nowMonth + 1, nowDay);
        ECG_Main_Activity.ageInput.setText(age < 0 ? "" : age + "");
        ECG_Main_Activity.ageInput.setSelection(ECG_Main_Activity.ageInput.getText().length());
    }
}
