/*
 * Spinner that opens a dialog with a DatePicker instead of a drop-down list, preset to the stored
 * year, month and day. The dialog is built on the first click and reused after that; its confirm
 * button is a DateConfirmListener bound to this spinner. setDateString can set the date from a
 * year-month-day string, and the current date is captured when the spinner is constructed.
 */
package com.jaltedor.ecgtab;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Calendar;
import java.util.StringTokenizer;

public class MyDateSpinner extends Spinner
{
   public int currentYear;
   public int currentMonth;
   public int currentDay;
   private boolean dialogPending = true;
   private String title;
   private View pickerView;
   private AlertDialog dateDialog;
   public BaseAdapter adapter = new DateSpinnerAdapter(this);
   /**
    * The stored date uses a 1-based month and defaults to 1900-01-01 until it is set.
    */
   public int year = 1900;
   public int month = 1;
   public int day = 1;
   String dateString;
   EditText ageEdit;
   DatePicker datePicker;
   
   public MyDateSpinner(final Context context, final AttributeSet attrs)
   {
      super(context, attrs);
      this.dialogPending = true;
      final Calendar now = Calendar.getInstance();
      this.currentYear = now.get(Calendar.YEAR);
	  // Calendar.MONTH counts from 0, so one is added to match the 1-based month fields.
	  this.currentMonth = now.get(Calendar.MONTH) + 1;
	  this.currentDay = now.get(Calendar.DAY_OF_MONTH);
      this.pickerView = LayoutInflater.from(context).inflate(R.layout.date_picker, (ViewGroup)this.findViewById(R.id.datePicker));
      this.datePicker = (DatePicker)this.pickerView.findViewById(R.id.picker_date);
      // In a layout editor preview the adapter is not attached.
      if (this.isInEditMode()) return;
      this.setAdapter(this.adapter);
   }
   
   public String getDateString()
   {
      return this.dateString;
   }
   
   @Override
   public boolean performClick()
   {
      // DatePicker counts months from 0, so the stored month is lowered by one; e.g. month 3 opens
      // on March.
      this.datePicker.init(this.year, this.month - 1, this.day, null);
      if (this.dialogPending)
      {
         this.dialogPending = false;
         this.dateDialog = new AlertDialog.Builder(this.getContext()).setTitle(this.title).setView(this.pickerView).setIcon(R.drawable.ic_launcher_gen).setPositiveButton(AppUtils.machineLabel, new DateConfirmListener(this)).setCancelable(true).create();
      }
      this.dateDialog.show();
      return true;
   }
   
   public void setAgeText(final int age)
   {
      // A value of -1 clears the age field instead of showing a number; ageEdit must be assigned
      // before this call.
      if (age == -1) this.ageEdit.setText("");
      else this.ageEdit.setText(String.valueOf(age));
   }
   
   public void setDateString(final String date)
   {
	  if (date == null) return;
	  // Expects three hyphen-separated numbers, e.g. "1985-7-4" gives year 1985, month 7 and day
	  // 4. Fewer parts or non-numeric parts throw.
	  final StringTokenizer tokens = new StringTokenizer(date, "-");
	  this.year = Integer.parseInt(tokens.nextToken());
	  this.month = Integer.parseInt(tokens.nextToken());
	  this.day = Integer.parseInt(tokens.nextToken());
   }
   
   public void setTitle(final String newTitle)
   {
	  // A null title keeps the current one. The title is read only when the dialog is first built,
	  // so later changes do not reach a dialog that already exists.
	  if(newTitle != null) this.title = newTitle;
   }
}
