package com.jaltedor.ecgtab.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;
import com.jaltedor.ecgtab.ECG_Analysis;
import com.jaltedor.ecgtab.ECG_DrawView;
import com.jaltedor.ecgtab.ECG_Main_Activity;
import com.jaltedor.ecgtab.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Re-analysis: dragging the T-end marker re-measures through ECG_Analysis.ReAnalysis, and Save keeps the new values. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ReAnalysisActivityTest {
	/** Opens REANALYSIS from the main screen after a first analysis; gives the intent it starts. */
	private static android.content.Intent openReAnalysis() {
		ECG_Main_Activity main = com.jaltedor.ecgtab.MainScreen.start();
		// The state a first analysis leaves: 12 templates of 600 samples at 500 Hz with P, QRS and T, and the five markers.
		ECG_DrawView.sampleRate = 500;
		ECG_Analysis.lengthParam = 600;
		for (int lead = 0; lead < 12; lead++) {
			for (int i = 0; i < 600; i++) {
				int v = i >= 100 && i < 150 ? 150 : i >= 200 && i < 250 ? 1500 - Math.abs(i - 225) * 60 : i >= 350 && i < 450 ? 300 : 0;
				ECG_Analysis.DomData[lead * 600 + i] = (short) v;
			}
		}
		short[] markers = { 100, 150, 200, 250, 450 };
		System.arraycopy(markers, 0, ECG_Analysis.domLine, 0, 5);
		ECG_Analysis.analysis_HR = 72;
		ECG_Analysis.PExist = 1;
		ECG_Analysis.QT_Interval = 500;
		ECG_Analysis.analysis_Result = "Sinus rhythm&";

		main.reAnalysisButton.setEnabled(true);
		main.findViewById(R.id.REANALYSIS).performClick();
		return shadowOf(main).getNextStartedActivityForResult().intent;
	}

	@Test
	public void movedMarkerChangesTheIntervalsShownAndSaved() {
		android.content.Intent started = openReAnalysis();
		ReAnalysisActivity activity = Robolectric.buildActivity(ReAnalysisActivity.class, started).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		TextView qt = activity.findViewById(R.id.analysis_qt_et);
		String before = qt.getText().toString();
		// Drag T-end (the fifth marker) 40 px to the right.
		float x = activity.domLinePositions[4];
		float y = activity.lineTop + 5;
		long t = SystemClock.uptimeMillis();
		activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + 40, y, 0));
		activity.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + 40, y, 0));
		assertTrue(ECG_Analysis.domLine[4] > 450);
		String after = qt.getText().toString();
		assertNotEquals(before, after);
		assertTrue(Integer.parseInt(after) > (450 - 200) * 2);

		activity.findViewById(R.id.save_btn).performClick();
		assertTrue(ReAnalysisActivity.saved);
		assertEquals(Integer.parseInt(after), ECG_Analysis.QT_Interval);
		assertEquals("Sinus rhythm", ECG_Analysis.analysis_Result);
	}

	@Test
	public void addWithNothingPickedOnANewVisitLeavesTheResultAlone() {
		android.content.Intent started = openReAnalysis();

		// First visit: a finding is picked from the list, then the screen is left.
		ReAnalysisActivity first = Robolectric.buildActivity(ReAnalysisActivity.class, started).setup().get();
		ListView list = first.findViewById(R.id.analysis_result_list_tree);
		int leaf = -1;
		for (int i = 0; i < first.outlineItems.size() && leaf < 0; i++) {
			if (!first.outlineItems.get(i).hasChildren) leaf = i;
			else if (!first.outlineItems.get(i).expanded) list.performItemClick(null, i, 0);
		}
		assertTrue(leaf > 0);
		list.performItemClick(null, leaf, 0);
		first.finish();

		// Second visit: Add with nothing picked adds nothing.
		ReAnalysisActivity second = Robolectric.buildActivity(ReAnalysisActivity.class, started).setup().get();
		TextView result = second.findViewById(R.id.analysis_result_et);
		String before = result.getText().toString();
		second.findViewById(R.id.analysis_add).performClick();
		assertEquals(before, result.getText().toString());
	}
}
