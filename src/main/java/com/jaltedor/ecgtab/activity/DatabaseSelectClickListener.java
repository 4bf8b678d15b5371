/*
 * Confirms a selection. It copies the activity's selectedCount into downloadCount before sending
 * message 10 with patientInfoSyncing and -1, then closes the dialog.
 */
package com.jaltedor.ecgtab.activity;

import android.view.View;

import com.jaltedor.ecgtab.AppUtils;

class DatabaseSelectClickListener implements View.OnClickListener
{
	final DatabaseActivity databaseActivity;
	DatabaseSelectClickListener(DatabaseActivity activity)
	{
		super();
		this.databaseActivity = activity;
	}
	public void onClick(View v)
	{
		databaseActivity.downloadCount = databaseActivity.selectedCount;
		databaseActivity.sendMessage(DatabaseActivity.patientInfoSyncing, 10, -1);
		AppUtils.dismissDialog();
	}
}
