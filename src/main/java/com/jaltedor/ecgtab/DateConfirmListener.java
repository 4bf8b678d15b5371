package com.jaltedor.ecgtab;

import android.content.DialogInterface;

/**
 * OK of a MyDateSpinner's date dialog: the picked date becomes the spinner's date, and the age
 * field, when one is attached, shows the age it gives today.
 */
class DateConfirmListener implements DialogInterface.OnClickListener {
    final MyDateSpinner spinner;

    DateConfirmListener(MyDateSpinner spinner) {
        this.spinner = spinner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        spinner.year = spinner.datePicker.getYear();
        spinner.month = spinner.datePicker.getMonth() + 1;
        spinner.day = spinner.datePicker.getDayOfMonth();
        spinner.dateString = spinner.year + "-" + spinner.month + "-" + spinner.day;
        if (spinner.ageEdit != null) {
            spinner.setAgeText(ECG_Main_Activity.calculateAge(spinner.year, spinner.month, spinner.day));
        }
        spinner.adapter.notifyDataSetChanged();
    }
}
