/*
 * Dismiss button handler: a click just calls AppUtils.dismissDialog, leaving DatabaseActivity's
 * state and messages untouched.
 */
package com.jaltedor.ecgtab.activity;

import android.view.View;

import com.jaltedor.ecgtab.AppUtils;

class DatabaseDismissClickListener implements View.OnClickListener
{
	final DatabaseActivity databaseActivity;
	DatabaseDismissClickListener(DatabaseActivity activity)
	{
		super();
		this.databaseActivity = activity;
	}
	public void onClick(View v)
	{
		AppUtils.dismissDialog();
	}
}
