package com.jaltedor.ecgtab;

import android.view.View;

/**
 * The pacemaker row of the new-patient dialog flips its switch.
 */
class PacemakerClickListener implements View.OnClickListener {
    final ECG_Main_Activity activity;

    PacemakerClickListener(ECG_Main_Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ECG_Main_Activity.pacemakerSwitch.toggle();
    }
}
