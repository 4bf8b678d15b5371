/*
 * Forwards a dialog's result bundle to the activity's new-patient dialog; the success flag is
 * ignored, so it runs on any result.
 */
package com.jaltedor.ecgtab;

import android.os.Bundle;
import com.jaltedor.ecgtab.dialog.ExportDialogFragment;

class BundleCallback implements ExportDialogFragment.ResultListener {
    final ECG_Main_Activity activity;

    BundleCallback(ECG_Main_Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean success, Bundle args) {
        activity.showNewPatientDialog(args);
    }
}
