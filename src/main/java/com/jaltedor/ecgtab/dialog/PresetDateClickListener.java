/*
 * Sets the worklist date filter from the report tab's choice, then starts a patient search. The
 * checked tab index picks AppUtils' current, yesterday or tomorrow date getters, or the two date
 * pickers. The result is written into ExportDialogFragment's six static start and end fields,
 * which act as shared state. The dialog is then dismissed and owner.startTask is called with
 * titlePatient, 0 and -1.
 */
package com.jaltedor.ecgtab.dialog;

import android.view.View;

import com.jaltedor.ecgtab.AppUtils;
import common.util.log.Logger;

class PresetDateClickListener implements View.OnClickListener {
    final ExportDialogFragment owner;

    PresetDateClickListener(ExportDialogFragment owner) {
        this.owner = owner;
    }

    public void onClick(View v) {
        // Indexes 0 to 2 give a one-day range with equal start and end; any index outside 0 to 3
        // keeps the previous static range unchanged.
        switch(this.owner.reportFragment.tabGroup.getCheckedIndex()) {
            case 0:
                ExportDialogFragment.filterStartYear = AppUtils.getYear();
                ExportDialogFragment.filterStartMonth = AppUtils.getMonth();
                ExportDialogFragment.filterStartDay = AppUtils.getDayOfMonth();
                ExportDialogFragment.filterEndYear = AppUtils.getYear();
                ExportDialogFragment.filterEndMonth = AppUtils.getMonth();
                ExportDialogFragment.filterEndDay = AppUtils.getDayOfMonth();
                break;
            case 1:
                ExportDialogFragment.filterStartYear = AppUtils.getYesterdayYear();
                ExportDialogFragment.filterStartMonth = AppUtils.getYesterdayMonth();
                ExportDialogFragment.filterStartDay = AppUtils.getYesterdayDay();
                ExportDialogFragment.filterEndYear = AppUtils.getYesterdayYear();
                ExportDialogFragment.filterEndMonth = AppUtils.getYesterdayMonth();
                ExportDialogFragment.filterEndDay = AppUtils.getYesterdayDay();
                break;
            case 2:
                ExportDialogFragment.filterStartYear = AppUtils.getTomorrowYear();
                ExportDialogFragment.filterStartMonth = AppUtils.getTomorrowMonth();
                ExportDialogFragment.filterStartDay = AppUtils.getTomorrowDay();
                ExportDialogFragment.filterEndYear = AppUtils.getTomorrowYear();
                ExportDialogFragment.filterEndMonth = AppUtils.getTomorrowMonth();
                ExportDialogFragment.filterEndDay = AppUtils.getTomorrowDay();
                break;
            case 3:
                ExportDialogFragment.filterStartYear = this.owner.reportFragment.fromPicker.getYear();
                // DatePicker months count from 0, so March, returned as 2, is stored as 3; the
                // same adjustment applies to the end month below.
                ExportDialogFragment.filterStartMonth = this.owner.reportFragment.fromPicker.getMonth() + 1;
                ExportDialogFragment.filterStartDay = this.owner.reportFragment.fromPicker.getDayOfMonth();
                ExportDialogFragment.filterEndYear = this.owner.reportFragment.toPicker.getYear();
                ExportDialogFragment.filterEndMonth = this.owner.reportFragment.toPicker.getMonth() + 1;
                ExportDialogFragment.filterEndDay = this.owner.reportFragment.toPicker.getDayOfMonth();
        }

        // Logged in year/month/day order, for example from:2024/3/5, to:2024/3/7 for a picker
        // range.
        Logger.e("Worklist exam date from:" + ExportDialogFragment.filterStartYear + "/" + ExportDialogFragment.filterStartMonth + "/" + ExportDialogFragment.filterStartDay +
                ", to:" + ExportDialogFragment.filterEndYear + "/" + ExportDialogFragment.filterEndMonth + "/" + ExportDialogFragment.filterEndDay);

        // The range is fully stored before the dialog closes and startTask is called.
        AppUtils.dismissDialog();
        this.owner.startTask(ExportDialogFragment.titlePatient, 0, -1);
    }
}
