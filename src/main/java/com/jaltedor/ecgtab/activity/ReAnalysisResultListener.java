/*
 * When the export dialog succeeds, appends the string stored under "Result" in its bundle to the
 * activity's result editor.
 */
package com.jaltedor.ecgtab.activity;

import android.os.Bundle;

import com.jaltedor.ecgtab.dialog.ExportDialogFragment;

class ReAnalysisResultListener implements ExportDialogFragment.ResultListener {
	final ReAnalysisActivity	activity;

	ReAnalysisResultListener(ReAnalysisActivity reanalysisactivity) {
		activity = reanalysisactivity;
	}

	@Override
	public void onResult(boolean success, Bundle bundle) {
		if (success) {
			boolean needLineSeparator = false;

			// A newline goes in only when the current text is non-empty and does not already end
			// with one. A missing "Result" entry appends an empty string.
			if (!activity.resultEdit.getText().toString().isEmpty()) {
				needLineSeparator = !activity.resultEdit
						.getText()
						.toString()
						.substring(
								activity.resultEdit.getText().toString()
										.length() - 1).equalsIgnoreCase("\n");
			}

			activity.resultEdit.setText(activity.resultEdit.getText()
					.toString()
					+ (needLineSeparator ? "\n" : "")
					+ bundle.getString("Result", ""));

		}
	}
}
