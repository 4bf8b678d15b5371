/*
 * On success, routes the bundle's Index: 0 opens custom dialog 1, 1 the device dialog, 2 starts
 * draw-view request 14. A missing Index reads as -1 and, like any other value, does nothing.
 */
package com.jaltedor.ecgtab;

import android.os.Bundle;
import com.jaltedor.ecgtab.dialog.ExportDialogFragment;

class MenuIndexCallback implements ExportDialogFragment.ResultListener {
    final ECG_Main_Activity activity;

    MenuIndexCallback(ECG_Main_Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean success, Bundle args) {
        if (success) {
            int index = args.getInt("Index", -1);
            if (index == 0) activity.launchCustomDialog(1);
            else if (index == 1) activity.showDeviceDialog();
            else if (index == 2) activity.drawView.startRequest(ECG_DrawView.reportGettingPrompt, 14, -1);
        }
    }
}
