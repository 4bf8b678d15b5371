package com.jaltedor.ecgtab;

import android.os.Bundle;
import com.jaltedor.ecgtab.dialog.ExportDialogFragment;

class PrintOptionsCallback implements ExportDialogFragment.ResultListener {
    final ECG_Main_Activity activity;

    PrintOptionsCallback(ECG_Main_Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean success, Bundle args) {
        if (success) {
            // Trend mode with a fixed range of 0 to 1. PreviewOptionsCallback instead takes both
            // indices from the dialog.
            ECG_DrawView.historyMode = false;
            ECG_DrawView.trendMode = true;
            ECG_DrawView.reportStartIndex = 0;
            ECG_DrawView.reportEndIndex = 1;
            // Only 12-lead mode keeps the chosen print mode; otherwise any non-zero mode becomes 8
            ECG_DrawView.reportFilter = ECG_DrawView.leadCount != 12 ? args.getInt("PrintMode", SettingsManager.savedFirstLead) > 0 ? 8 : 0 : args.getInt("PrintMode", SettingsManager.savedFirstLead);
            ECG_DrawView.reportSaved = false;
            // Same request code 4 as the preview path, but it shows generatingPrompt.
            activity.drawView.startRequest(ECG_DrawView.generatingPrompt, 4, -1);
        }
    }
}
