/*
 * On click, dismisses the current dialog and then asks the main activity to exit, in that order.
 */
package com.jaltedor.ecgtab;

import android.view.View;

class MainButtonClickListener implements View.OnClickListener {
    final ECG_Main_Activity activity;
    MainButtonClickListener(ECG_Main_Activity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        AppUtils.dismissDialog();
        this.activity.exitActivity();
    }
}
