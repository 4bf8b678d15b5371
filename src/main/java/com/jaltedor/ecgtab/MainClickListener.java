/*
 * Click handler whose only effect is dismissing the dialog held by AppUtils.
 */
package com.jaltedor.ecgtab;

import android.view.View;

class MainClickListener implements View.OnClickListener {
    final ECG_Main_Activity activity;

    MainClickListener(ECG_Main_Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        AppUtils.dismissDialog();
    }
}
