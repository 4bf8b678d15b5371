package com.jaltedor.ecgtab;

import android.view.View;
import android.widget.Switch;

/**
 * The "remember password" row of the ECG-net login dialog flips its switch.
 */
class RememberClickListener implements View.OnClickListener {
    final ECG_Main_Activity activity;
    final Switch rememberSwitch;

    RememberClickListener(ECG_Main_Activity activity, Switch rememberSwitch) {
        this.activity = activity;
        this.rememberSwitch = rememberSwitch;
    }

    @Override
    public void onClick(View v) {
        rememberSwitch.toggle();
    }
}
