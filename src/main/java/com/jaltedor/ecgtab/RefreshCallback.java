/*
 * Ignores both the flag and the bundle and posts empty message 2 to the draw view's uiHandler, on
 * success or failure alike.
 */
package com.jaltedor.ecgtab;

import android.os.Bundle;
import com.jaltedor.ecgtab.dialog.ExportDialogFragment;

class RefreshCallback implements ExportDialogFragment.ResultListener {
    final ECG_Main_Activity activity;

    RefreshCallback(ECG_Main_Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean success, Bundle args) {
        activity.drawView.uiHandler.sendEmptyMessage(2);
    }
}
