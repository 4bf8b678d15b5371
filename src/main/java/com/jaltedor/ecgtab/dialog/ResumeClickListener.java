/*
 * On click, clears the fragment's unusedFlag, the reverse of ExitClickListener, and closes the
 * dialog.
 */
package com.jaltedor.ecgtab.dialog;

import android.view.View;

import com.jaltedor.ecgtab.AppUtils;

class ResumeClickListener implements View.OnClickListener {
    final SettingContentFragment activity;
    ResumeClickListener(SettingContentFragment activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        activity.unusedFlag = false;
        AppUtils.dismissDialog();
    }
}
