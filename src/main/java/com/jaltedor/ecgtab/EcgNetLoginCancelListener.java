/*
 * Cancel of the ECG-net login dialog closes it, and also leaves the activity when a local account
 * exists.
 */
package com.jaltedor.ecgtab;

import android.view.View;

class EcgNetLoginCancelListener implements View.OnClickListener
{
    final ECG_Main_Activity activity;

    EcgNetLoginCancelListener(ECG_Main_Activity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        AppUtils.dismissDialog();
        if (LoginManager.hasLocalAccount) { activity.exitActivity(); }
    }
}
