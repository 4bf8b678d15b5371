/*
 * Forwards a dialog's boolean result to the activity's update dialog as its need-password flag;
 * the bundle is ignored.
 */
package com.jaltedor.ecgtab;

import android.os.Bundle;
import com.jaltedor.ecgtab.dialog.ExportDialogFragment;

class BooleanCallback implements ExportDialogFragment.ResultListener {
    final ECG_Main_Activity activity;

    BooleanCallback(ECG_Main_Activity activity) {

        this.activity = activity;
    }

    @Override
    public void onResult(boolean bNeedPassword, Bundle args) {
        activity.showUpdateDialog(bNeedPassword);
    }
}
