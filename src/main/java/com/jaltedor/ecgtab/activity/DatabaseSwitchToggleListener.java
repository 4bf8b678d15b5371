/*
 * Lets a whole view act as a tap target for a Switch: each click on the view flips the Switch
 * given to the constructor.
 */
package com.jaltedor.ecgtab.activity;

import android.view.View;
import android.widget.Switch;

class DatabaseSwitchToggleListener implements View.OnClickListener
{
	final DatabaseActivity databaseActivity;
	final Switch switchView;
	DatabaseSwitchToggleListener(DatabaseActivity activity, Switch altSwitch)
	{
		super();
		this.databaseActivity = activity;
		this.switchView = altSwitch;
	}
	public void onClick(View v)
	{
		switchView.toggle();
	}
}
