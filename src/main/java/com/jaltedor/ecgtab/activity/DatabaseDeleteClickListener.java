/*
 * Click handler that posts message 9 to DatabaseActivity, passing FtpDownloadThread.password and
 * -1, and only then closes the dialog.
 */
package com.jaltedor.ecgtab.activity;

import android.view.View;

import com.jaltedor.ecgtab.AppUtils;
import com.jaltedor.ecgtab.FtpDownloadThread;

class DatabaseDeleteClickListener implements View.OnClickListener
{
	final DatabaseActivity databaseActivity;
	DatabaseDeleteClickListener(DatabaseActivity activity)
	{
		super();
		this.databaseActivity = activity;
	}
	public void onClick(View v)
	{
		databaseActivity.sendMessage(FtpDownloadThread.password, 9, -1);
		AppUtils.dismissDialog();
	}
}
