/*
 * Injects a Back key press and release via Instrumentation; it is a Runnable because
 * sendKeyDownUpSync refuses to run on the main thread.
 */
package com.jaltedor.ecgtab.activity;

import android.app.Instrumentation;
import android.view.KeyEvent;

class DatabaseBackKeyRunnable implements Runnable
{
	final DatabaseActivity databaseActivity;

	DatabaseBackKeyRunnable(DatabaseActivity activity)
	{
		super();
		this.databaseActivity = activity;
	}

	public void run()
	{
		Instrumentation inst = new Instrumentation();
		inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
	}
}
