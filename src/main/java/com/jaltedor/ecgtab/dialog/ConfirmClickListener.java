/*
 * Its click calls AppUtils.dismissDialog and nothing more, so confirming here just closes the
 * current dialog.
 */
package com.jaltedor.ecgtab.dialog;

import android.view.View;

import com.jaltedor.ecgtab.AppUtils;

class ConfirmClickListener implements View.OnClickListener
{
    final SettingContentFragment owner;

    ConfirmClickListener(SettingContentFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View v)
    {
        AppUtils.dismissDialog();
    }
}
