/*
 * On click, dismisses the dialog held by AppUtils and re-enables the activity's exit button.
 */
package com.jaltedor.ecgtab;

import android.view.View;

class ButtonEnableClickListener implements View.OnClickListener {
    final ECG_Main_Activity activity;

    ButtonEnableClickListener(ECG_Main_Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        AppUtils.dismissDialog();
        activity.exitButton.setEnabled(true);
    }
}
