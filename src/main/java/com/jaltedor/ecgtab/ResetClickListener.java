/*
 * Dismisses the AppUtils dialog and clears the static killOnExit flag before calling exitActivity
 * on the activity.
 */
package com.jaltedor.ecgtab;

import android.view.View;

class ResetClickListener implements View.OnClickListener {
    final ECG_Main_Activity activity;

    ResetClickListener(ECG_Main_Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        AppUtils.dismissDialog();
        ECG_Main_Activity.killOnExit = false;
        activity.exitActivity();
    }
}
