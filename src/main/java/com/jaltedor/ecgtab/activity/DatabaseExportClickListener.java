/*
 * On click, has DatabaseActivity send message 11 with ECG_DrawView.previousAgeText and -1, then
 * dismisses the dialog through AppUtils.
 */
package com.jaltedor.ecgtab.activity;

import android.view.View;

import com.jaltedor.ecgtab.AppUtils;
import com.jaltedor.ecgtab.ECG_DrawView;

class DatabaseExportClickListener implements View.OnClickListener
{
	final DatabaseActivity databaseActivity;
	DatabaseExportClickListener(DatabaseActivity activity)
	{
		super();
		this.databaseActivity = activity;
	}
	public void onClick(View v)
	{
		databaseActivity.sendMessage(ECG_DrawView.previousAgeText, 11, -1);
		AppUtils.dismissDialog();
	}
}
