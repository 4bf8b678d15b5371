/*
 * Sends a synchronous back-key down and up through Instrumentation when run, acting as a press of
 * the back button.
 */
package com.jaltedor.ecgtab.activity;

import android.app.Instrumentation;
import android.view.KeyEvent;

/**
 *模拟按下返回键
 */
class ReportReviewBackRunnable implements Runnable {
	final ReportReviewActivity	activity;

	ReportReviewBackRunnable(ReportReviewActivity reportreviewactivity) {
		activity = reportreviewactivity;
	}

	@Override
	public void run() {
		new Instrumentation().sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
	}
}
