/*
 * Click handler that only calls AppUtils.dismissDialog, closing the current dialog; the owner
 * fragment is kept but not read on click.
 */
package com.jaltedor.ecgtab.dialog;

import android.view.View;

import com.jaltedor.ecgtab.AppUtils;

class CancelClickListener implements View.OnClickListener
{
    final SettingContentFragment owner;

    CancelClickListener(SettingContentFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View v)
    {
        AppUtils.dismissDialog();
    }
}
