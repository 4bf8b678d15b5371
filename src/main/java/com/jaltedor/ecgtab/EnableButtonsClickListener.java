/*
 * Click handler that re-enables the activity's new-patient and start buttons, then dismisses the
 * dialog shown through AppUtils.
 */
package com.jaltedor.ecgtab;

import android.view.View;

class EnableButtonsClickListener implements View.OnClickListener {
    final ECG_Main_Activity activity;

    EnableButtonsClickListener(ECG_Main_Activity activity2) {
        this.activity = activity2;
    }

    public void onClick(View view) {
        this.activity.newPatientButton.setEnabled(true);
        this.activity.startButton.setEnabled(true);
        AppUtils.dismissDialog();
    }
}
