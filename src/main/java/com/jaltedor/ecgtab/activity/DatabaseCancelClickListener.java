/*
 * Click handler that closes the current dialog through AppUtils.dismissDialog, with no other
 * effect on DatabaseActivity.
 */
package com.jaltedor.ecgtab.activity;

import android.view.View;

import com.jaltedor.ecgtab.AppUtils;

class DatabaseCancelClickListener implements View.OnClickListener
{
	final DatabaseActivity databaseActivity;
	DatabaseCancelClickListener(DatabaseActivity activity)
	{
		super();
		this.databaseActivity = activity;
	}
	public void onClick(View v)
	{
		AppUtils.dismissDialog();
	}
}
