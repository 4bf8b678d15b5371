/*
 * Re-enables the main activity's settings button or its database button, chosen at construction,
 * then calls AppUtils.dismissDialog.
 */
package com.jaltedor.ecgtab;

import android.view.View;

class ButtonEnableListener implements View.OnClickListener
{
    final ECG_Main_Activity activity;
    final boolean useFirst;
	
	ButtonEnableListener(ECG_Main_Activity a, final boolean first)
	{
	    this.activity = a;
		this.useFirst = first;
	}
	
	public void onClick(final View v)
	{
	  (this.useFirst ? this.activity.settingButton : this.activity.databaseButton).setEnabled(true);
	  AppUtils.dismissDialog();
	}
}
