/*
 * On click, restores both print grid colors to fixed default values and closes the dialog.
 */
package com.jaltedor.ecgtab.dialog;

import android.graphics.Color;
import android.view.View;

import com.jaltedor.ecgtab.AppUtils;
import com.jaltedor.ecgtab.SettingsManager;

class ResetColorClickListener implements View.OnClickListener {
    final SettingContentFragment activity;

    ResetColorClickListener(SettingContentFragment activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Color.rgb sets alpha to 255, so these give 0xFFFCD6DE for the thin grid and 0xFFFCADBF
        // for the wide grid.
        SettingsManager.printThinGridColor = Color.rgb(252, 214, 222);
        SettingsManager.printWideGridColor = Color.rgb(252, 173, 191);
        AppUtils.dismissDialog();


    }
}
