/*
 * Dialog button handler for DatabaseActivity. Like the other database listeners, it sends a
 * numbered message through the activity with -1 as the last argument, and only afterwards
 * dismisses the dialog.
 */
package com.jaltedor.ecgtab.activity;

import android.view.View;

import com.jaltedor.ecgtab.AppUtils;
import com.jaltedor.ecgtab.FtpUploadThread;

class DatabaseOpenClickListener implements View.OnClickListener
{
	final DatabaseActivity databaseActivity;
	DatabaseOpenClickListener(DatabaseActivity activity)
	{
		super();
		this.databaseActivity = activity;
	}
	/**
	 * Sends message 6 with FtpUploadThread.openDelimiter, then closes the dialog.
	 */
	public void onClick(View v)
	{
		databaseActivity.sendMessage(FtpUploadThread.openDelimiter, 6, -1);
		AppUtils.dismissDialog();
	}
}
