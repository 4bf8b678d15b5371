/*
 * Rewrites the age text field whenever the date picker changes, computing the age from the
 * constructor's reference date and the picked date.
 */
package com.jaltedor.ecgtab.activity;

import android.widget.DatePicker;
import android.widget.EditText;

import com.jaltedor.ecgtab.ECG_Main_Activity;

class DatabaseDateChangedListener implements DatePicker.OnDateChangedListener
{
	final DatabaseActivity databaseActivity;
	final int year;
	final int month;
	final int day;
	final EditText yearField;
	DatabaseDateChangedListener(DatabaseActivity activity, int year, int month, int day, EditText editText)
	{
		super();
		databaseActivity = activity;
		this.year = year;
		this.month = month;
		this.day = day;
		this.yearField = editText;
	}
	public void onDateChanged(DatePicker view, int yearOfYear, int monthOfYear, int dayOfMonth)
	{
		// calculateAge takes 1-based months, so the picker's 0-based month gets +1.
		int currentAge = ECG_Main_Activity.calculateAge(year, month, day, yearOfYear, monthOfYear + 1, dayOfMonth);

		// A negative result clears the field instead of showing a minus sign.
		if (currentAge >= 0)
			yearField.setText(String.valueOf(currentAge));
		else
			yearField.setText("");
		// Puts the cursor at the end of the new text.
		yearField.setSelection(yearField.getText().length());
	}
}
