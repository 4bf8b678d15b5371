/*
 * Closes the current dialog through AppUtils.dismissDialog on any click, and the stored owner
 * fragment is not consulted.
 */
package com.jaltedor.ecgtab.dialog;

import android.view.View;

import com.jaltedor.ecgtab.AppUtils;

class CloseClickListener implements View.OnClickListener
{
    final SettingContentFragment owner;

    CloseClickListener(SettingContentFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View v)
    {
        AppUtils.dismissDialog();
    }
}
