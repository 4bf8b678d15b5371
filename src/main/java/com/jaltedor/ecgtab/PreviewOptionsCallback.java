package com.jaltedor.ecgtab;

import android.os.Bundle;
import common.util.log.Logger;
import com.jaltedor.ecgtab.dialog.ExportDialogFragment;

class PreviewOptionsCallback implements ExportDialogFragment.ResultListener {
    final ECG_Main_Activity activity;

    PreviewOptionsCallback(ECG_Main_Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean success, Bundle args) {
        // A cancelled dialog leaves every report static untouched.
        if (success) {
            ECG_DrawView.historyMode = args.getBoolean("IsNeedPreview", false);
            ECG_DrawView.trendMode = false;
            Logger.e("IsNeedPreview" + ECG_DrawView.historyMode);
            // The start index comes from the DatFormat key and the end index from ImgFormat. Both
            // default to 0.
            ECG_DrawView.reportStartIndex = args.getInt("DatFormat", 0);
            ECG_DrawView.reportEndIndex = args.getInt("ImgFormat", 0);
            // Only 12-lead mode keeps the chosen print mode; otherwise any non-zero mode becomes 8
            ECG_DrawView.reportFilter = ECG_DrawView.leadCount != 12 ? args.getInt("PrintMode", SettingsManager.savedFirstLead) > 0 ? 8 : 0 : args.getInt("PrintMode", SettingsManager.savedFirstLead);
            ECG_DrawView.reportSaved = false;
            // All report statics are assigned before the request starts. This uses exportingPrompt
            // with request code 4.
            activity.drawView.startRequest(ECG_DrawView.exportingPrompt, 4, -1);
        }
    }
}
