/*
 * Sends a Back key press and release via Instrumentation from a worker thread, since
 * sendKeyDownUpSync cannot run on the main thread.
 */
package com.jaltedor.ecgtab.activity;

import android.app.Instrumentation;
import android.view.KeyEvent;

class SettingBackKeyRunnable implements Runnable
{
	final SettingActivity settingActivity;
	SettingBackKeyRunnable(SettingActivity activity)
	{
		super();
		settingActivity = activity;
	}
	public void run()
	{
		Instrumentation inst = new Instrumentation();
		inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
	}
}
