/*
 * Hides the current dialog by calling AppUtils.dismissDialog on click, with nothing else sent to
 * the activity.
 */
package com.jaltedor.ecgtab.activity;

import android.view.View;

import com.jaltedor.ecgtab.AppUtils;

class DatabaseHideClickListener implements View.OnClickListener
{
	final DatabaseActivity databaseActivity;
	DatabaseHideClickListener(DatabaseActivity activity)
	{
		super();
		this.databaseActivity = activity;
	}
	public void onClick(View v)
	{
		AppUtils.dismissDialog();
	}
}
