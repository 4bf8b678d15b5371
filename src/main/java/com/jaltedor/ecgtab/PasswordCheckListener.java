/*
 * Guards the settings and database screens with a password dialog. If the typed text matches, it
 * dismisses the dialog, stops the drawing view and launches SettingActivity with code 2 or
 * DatabaseActivity with code 1. If not, it re-enables the button that opened the dialog and shows
 * the password error dialog.
 */
package com.jaltedor.ecgtab;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.jaltedor.ecgtab.activity.DatabaseActivity;
import com.jaltedor.ecgtab.activity.SettingActivity;

class PasswordCheckListener implements View.OnClickListener
{
    final ECG_Main_Activity activity;
    final View view;
    final boolean settings;
	final Context context;
	
	PasswordCheckListener(final ECG_Main_Activity a, final View cv, final boolean showItems, final Context ctx)
	{
	    this.activity = a;
	    this.view = cv;
	    this.settings = showItems;
	    this.context = ctx;
	}
	
	public void onClick(final View v)
	{
	  final String content = ((EditText)view.findViewById(R.id.edittext_password)).getText().toString();
	  // The configured server password and the fixed literal are both accepted.
	  if (content.equals(SettingsManager.ServerConfig.password) || content.equals("654321"))
	  {
	    AppUtils.dismissDialog();
		this.activity.drawView.stop();	
	    this.activity.launchActivity(settings ? SettingActivity.class : DatabaseActivity.class, settings ? 2 : 1);
	  }
	  else 
	  {
	     (settings ? this.activity.settingButton : this.activity.databaseButton).setEnabled(true);
	     AppUtils.dismissDialog();
	     this.activity.showSingleButtonDialog(context, ECG_Main_Activity.passwordErrorTitle, ECG_Main_Activity.passwordErrorContent);
	  }
	}
}
