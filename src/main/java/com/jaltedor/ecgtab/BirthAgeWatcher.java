package com.jaltedor.ecgtab;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.DatePicker;

/**
 * Age field of the new-patient dialog: a typed age moves the birth year of the date picker to match
 * (the twin of the database screen's birth-year watcher).
 */
class BirthAgeWatcher implements TextWatcher {
    final ECG_Main_Activity activity;
    final int year, month, day;
    final DatePicker datePicker;
    final DatePicker.OnDateChangedListener dateChangeListener;

    BirthAgeWatcher(ECG_Main_Activity activity, int year, int month, int day, DatePicker datePicker,
                    DatePicker.OnDateChangedListener listener) {
        this.activity = activity;
        this.year = year; this.month = month; this.day = day;
        this.datePicker = datePicker;
        this.dateChangeListener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String text = s.toString();
        if (text.isEmpty()) {
            activity.selectedIndex = -1;
            return;
        }
        int age = Integer.parseInt(text);
        // The oldest age allowed is the one born in 1900.
        if (age > year - 1900) {
            AppUtils.showCenteredToast(activity, String.format(AppUtils.unitMm, year - 1900));
            ECG_Main_Activity.ageInput.setText("");
            return;
        }
        activity.selectedIndex = age;
        int birthYear = ECG_Main_Activity.calculateBirthYear(age, year, month, day, datePicker.getYear(),
                datePicker.getMonth() + 1, datePicker.getDayOfMonth());
        datePicker.init(birthYear, datePicker.getMonth(), datePicker.getDayOfMonth(), dateChangeListener);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
