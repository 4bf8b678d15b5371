package com.jaltedor.ecgtab.dialog;

import android.view.View;

import com.jaltedor.ecgtab.EcgUtils;
import lib.logging.core.Logger;

/**
 * Writes the chosen exam date range into ExportDialogFragment's static filter fields, then starts
 * the task.
 */
class PresetDateClickListener implements View.OnClickListener {
    final ExportDialogFragment owner;

    PresetDateClickListener(ExportDialogFragment owner) {
        this.owner = owner;
    }

    public void onClick(View v) {
        // Index 0 is today, 1 yesterday and 2 tomorrow, each as a single-day range. Index 3 takes
        // both pickers. Any other index keeps the previous dates.
        switch(this.owner.reportFragment.rangeGroup.getCheckedIndex()) {
            case 0:
                ExportDialogFragment.filterStartYear = EcgUtils.getYear();
                ExportDialogFragment.filterStartMonth = EcgUtils.getMonth();
                ExportDialogFragment.filterStartDay = EcgUtils.getDayOfMonth();
                ExportDialogFragment.filterEndYear = EcgUtils.getYear();
                ExportDialogFragment.filterEndMonth = EcgUtils.getMonth();
                ExportDialogFragment.filterEndDay = EcgUtils.getDayOfMonth();
                break;
            case 1:
                ExportDialogFragment.filterStartYear = EcgUtils.getYesterdayYear();
                ExportDialogFragment.filterStartMonth = EcgUtils.getYesterdayMonth();
                ExportDialogFragment.filterStartDay = EcgUtils.getYesterdayDay();
                ExportDialogFragment.filterEndYear = EcgUtils.getYesterdayYear();
                ExportDialogFragment.filterEndMonth = EcgUtils.getYesterdayMonth();
                ExportDialogFragment.filterEndDay = EcgUtils.getYesterdayDay();
                break;
            case 2:
                ExportDialogFragment.filterStartYear = EcgUtils.getTomorrowYear();
                ExportDialogFragment.filterStartMonth = EcgUtils.getTomorrowMonth();
                ExportDialogFragment.filterStartDay = EcgUtils.getTomorrowDay();
                ExportDialogFragment.filterEndYear = EcgUtils.getTomorrowYear();
                ExportDialogFragment.filterEndMonth = EcgUtils.getTomorrowMonth();
                ExportDialogFragment.filterEndDay = EcgUtils.getTomorrowDay();
                break;
            case 3:
                ExportDialogFragment.filterStartYear = this.owner.reportFragment.startDatePicker.getYear();
                // DatePicker months are zero-based, so March reads 2 and is stored as 3 to match
                // the one-based EcgUtils values.
                ExportDialogFragment.filterStartMonth = this.owner.reportFragment.startDatePicker.getMonth() + 1;
                ExportDialogFragment.filterStartDay = this.owner.reportFragment.startDatePicker.getDayOfMonth();
                ExportDialogFragment.filterEndYear = this.owner.reportFragment.endDatePicker.getYear();
                ExportDialogFragment.filterEndMonth = this.owner.reportFragment.endDatePicker.getMonth() + 1;
                ExportDialogFragment.filterEndDay = this.owner.reportFragment.endDatePicker.getDayOfMonth();
        }

        Logger.e("Worklist exam date from:" + ExportDialogFragment.filterStartYear + "/" + ExportDialogFragment.filterStartMonth + "/" + ExportDialogFragment.filterStartDay +
                ", to:" + ExportDialogFragment.filterEndYear + "/" + ExportDialogFragment.filterEndMonth + "/" + ExportDialogFragment.filterEndDay);

        // The dialog is dismissed before the task starts.
        EcgUtils.dismissDialog();
        this.owner.startTask(ExportDialogFragment.titlePatient, 0, -1);
    }
}
