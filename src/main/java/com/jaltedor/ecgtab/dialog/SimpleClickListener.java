/*
 * On click, closes the current dialog through AppUtils.dismissDialog and does nothing else.
 */
package com.jaltedor.ecgtab.dialog;

import android.view.View;

import com.jaltedor.ecgtab.AppUtils;

class SimpleClickListener implements View.OnClickListener {
    final SettingContentFragment activity;
    SimpleClickListener(SettingContentFragment activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        AppUtils.dismissDialog();
    }
}
