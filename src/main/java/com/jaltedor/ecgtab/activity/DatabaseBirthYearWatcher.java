/*
 * Keeps an age field and a date picker in step for DatabaseActivity. Each edit of the age text is
 * checked against an upper limit and stored in savedAge. It is then turned into a birth year that
 * re-initialises the picker, measured from the constructor's reference date.
 */
package com.jaltedor.ecgtab.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.DatePicker;
import android.widget.EditText;

import common.util.log.Logger;
import com.jaltedor.ecgtab.AppUtils;
import com.jaltedor.ecgtab.ECG_Main_Activity;

class DatabaseBirthYearWatcher implements TextWatcher
{
	final DatabaseActivity databaseActivity;
	/**
	 * Reference year. The largest accepted age is this minus 1900, so with 2024 any value above
	 * 124 is rejected.
	 */
	final int birthYear;
	final EditText yearInput;
	final int baseMonth;
	final int baseDay;
	final DatePicker datePicker;
	final DatePicker.OnDateChangedListener dateChangeListener;

	DatabaseBirthYearWatcher(DatabaseActivity activity, int birthYear, EditText input, int baseMonth,
							 int baseDay, DatePicker dateView, DatePicker.OnDateChangedListener listener)
	{
		super();
		this.databaseActivity = activity;
		this.birthYear = birthYear;
		this.yearInput = input;
		this.baseMonth = baseMonth;
		this.baseDay = baseDay;
		this.datePicker = dateView;
		this.dateChangeListener = listener;
	}
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{

	}
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		String newText = s.toString();

		// Empty text stores -1 in savedAge to mark that no age is entered.
		if (!newText.isEmpty())
		{
			int newAge = Integer.parseInt(newText);
			// Too large an age shows a toast with the limit, clears the field and falls back to an
			// age of 0.
			if (newAge > (birthYear - 1900))
			{
				AppUtils.showCenteredToast(databaseActivity,
						String.format(AppUtils.unitMm,(birthYear - 1900)));
				yearInput.setText("");
				yearInput.setSelection(yearInput.getText().length());
				newAge = 0;
			}
			databaseActivity.savedAge = newAge;
			// DatePicker months are 0-based, hence the +1 before they reach calculateBirthYear.
			int calPatientBthYear = ECG_Main_Activity.calculateBirthYear(databaseActivity.savedAge,
					birthYear,
					baseMonth,
					baseDay,
					datePicker.getYear(),
					datePicker.getMonth() + 1,
					datePicker.getDayOfMonth());
			Logger.e("calPatientBthYear = " + calPatientBthYear);

			// Only the year changes; month and day are kept, and the listener is passed again
			// because init replaces it.
			datePicker.init(calPatientBthYear, datePicker.getMonth(), datePicker.getDayOfMonth(),dateChangeListener);
		} else
			databaseActivity.savedAge = -1;
	}
	public void afterTextChanged(Editable s)
	{

	}
}
