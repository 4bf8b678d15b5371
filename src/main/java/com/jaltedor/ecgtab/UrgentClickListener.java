package com.jaltedor.ecgtab;

import android.view.View;

/**
 * The urgent row of the new-patient dialog flips its switch.
 */
class UrgentClickListener implements View.OnClickListener {
    final ECG_Main_Activity activity;

    UrgentClickListener(ECG_Main_Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ECG_Main_Activity.urgentSwitch.toggle();
    }
}
