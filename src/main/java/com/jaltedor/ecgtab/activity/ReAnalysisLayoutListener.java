/*
 * Runs once, after the leads view is first laid out, to size the ECG display from the view's
 * measured pixels and the static analysis data. It unregisters itself and estimates how many
 * pixels per millimetre fit across (from recording length and sample rate) and down (from the
 * largest absolute sample). It then picks a grid spacing of 40, 20, 10 or 5 and writes the
 * matching scale fields onto the activity. Finally it allocates and draws the grid bitmap, centres
 * the trace, maps the five domLine values to screen x positions and shows lead index 12.
 */
package com.jaltedor.ecgtab.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;

import com.jaltedor.ecgtab.AppUtils;
import com.jaltedor.ecgtab.ECG_Analysis;
import com.jaltedor.ecgtab.ECG_DrawView;
import common.util.log.Logger;

/**
 *void onGlobalLayout()
 *         被当前视图树的观察者回调
 *
 *         可能在任意时刻，全局视图树任意对象发生变化。
 *         如果需要知道准确的边界参数，例如某个TextView大小，这些参数不能再onCreate()或者onStart()中被查询得到，  此方法是最早可用的
 */
class ReAnalysisLayoutListener implements OnGlobalLayoutListener {
	final ReAnalysisActivity	activity;

	ReAnalysisLayoutListener(ReAnalysisActivity reanalysisactivity) {
		activity = reanalysisactivity;
	}

	@SuppressLint("NewApi")
	@Override
	public void onGlobalLayout() {
		// Removing the listener makes this body run only for the first layout pass; API 16 renamed
		// the removal method, so older devices need the deprecated name.
		if (AppUtils.getSdkVersion() >= 16) {
			activity.leadsView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		} else {
			activity.leadsView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		}

		// Starting value only: every branch below except the 500 Hz, spacing-40 case divides it by
		// gridSpacing / 5.
		if (ECG_DrawView.sampleRate == 500) {
			activity.pixelsPerSample = 4;
		} else {
			activity.pixelsPerSample = 8;
		}

		// 考虑到页面间距的实际布局宽度
		int actualWidth = (activity.leadsView.getWidth() * 100 / 100) - 30;
		// 横向密度
		int horiProperPixelPerMm = actualWidth
				/ (ECG_Analysis.lengthParam * 25 / ECG_DrawView.sampleRate / 5 * 5 + 5);

		// Scans all 12 leads of lengthParam samples each and skips entries equal to 32767. If
		// every entry is skipped, the extremes stay at their starting values, giving a huge peak
		// and a vertical density near 0. Doubled peak example: 1200 gives 2400, then 2400*5/1000 =
		// 12, rounded to 10, +5 = 15, so a height of 600 gives 40 px/mm.
		short maxValue = -32768;
		short minValue = 32767;
		for (int i = 0; i < ECG_Analysis.lengthParam * 12; i++) {
			if (ECG_Analysis.DomData[i] == 32767)
				continue;

			if (ECG_Analysis.DomData[i] > maxValue) {
				maxValue = ECG_Analysis.DomData[i];
			}
			if (ECG_Analysis.DomData[i] < minValue) {
				minValue = ECG_Analysis.DomData[i];
			}
		}

		// 绝对峰值的两倍
		int maxAbsValue = (((Math.abs(maxValue) > Math.abs(minValue)) ? Math
				.abs(maxValue) : Math.abs(minValue))) * 2;

		// 纵向密度
		int vertiProperPixelPerMm = activity.leadsView.getHeight() * 100 / 100
				/ (maxAbsValue * 5 / 1000 / 5 * 5 + 5);
		activity.leadsView.getHeight();
		Logger.e("horiProperPixelPerMm:" + horiProperPixelPerMm + ". vertiProperPixelPerMm:"
				+ vertiProperPixelPerMm);
		// Takes the largest spacing that both densities allow. With integer division,
		// pixelsPerSample becomes 8/8 or 4/8 at 40, 8/4 = 2 or 1 at 20, 4 or 2 at 10, and stays
		// unchanged at 5.
		if (horiProperPixelPerMm >= 40 && vertiProperPixelPerMm >= 40) {
			ReAnalysisActivity.gridSpacing = 40;
			if (ECG_DrawView.sampleRate == 500) {
				activity.pixelsPerSample = 1;
				// At 500 Hz with the widest grid, the drawn buffer is whatever interpolateSamples
				// returns, taken as twice lengthParam per lead, one pixel per sample, with the mV
				// scale doubled.
				activity.samples = ReAnalysisActivity.interpolateSamples(ECG_Analysis.DomData, ECG_Analysis.lengthParam);
				activity.samplesPerLead = ECG_Analysis.lengthParam * 2;
				activity.pixelsPerMv = 2;
			} else {
				activity.pixelsPerSample /= (ReAnalysisActivity.gridSpacing / 5);
				activity.samples = ECG_Analysis.DomData;
				activity.samplesPerLead = ECG_Analysis.lengthParam;
				activity.pixelsPerMv = 1;
			}
		} else if (horiProperPixelPerMm >= 20 && vertiProperPixelPerMm >= 20) {
			ReAnalysisActivity.gridSpacing = 20;
			activity.pixelsPerSample /= (ReAnalysisActivity.gridSpacing / 5);
			activity.samples = ECG_Analysis.DomData;
			activity.samplesPerLead = ECG_Analysis.lengthParam;
			activity.pixelsPerMv = 1;
		} else if (horiProperPixelPerMm >= 10 && vertiProperPixelPerMm >= 10) {
			ReAnalysisActivity.gridSpacing = 10;
			activity.pixelsPerSample /= (ReAnalysisActivity.gridSpacing / 5);
			activity.samples = ECG_Analysis.DomData;
			activity.samplesPerLead = ECG_Analysis.lengthParam;
			activity.pixelsPerMv = 1;
		} else {
			ReAnalysisActivity.gridSpacing = 5;
			activity.pixelsPerSample /= (ReAnalysisActivity.gridSpacing / 5);
			activity.samples = ECG_Analysis.DomData;
			activity.samplesPerLead = ECG_Analysis.lengthParam;
			activity.pixelsPerMv = 1;
		}

		// Gain shrinks as the grid grows. At spacing 20 the sensitivity value is divided by 4.
		activity.gain = AppUtils.getSensitivityValue(0) / (ReAnalysisActivity.gridSpacing / 5);
		// Both sides are rounded down to whole blocks of five grid cells, plus one pixel so the
		// last grid line fits. Width 1310 at spacing 20 gives 13 * 100 + 1 = 1301.
		activity.gridWidth = activity.leadsView.getWidth() / (ReAnalysisActivity.gridSpacing * 5)
				* (ReAnalysisActivity.gridSpacing * 5) + 1;
		activity.gridHeight = activity.leadsView.getHeight() / (ReAnalysisActivity.gridSpacing * 5)
				* (ReAnalysisActivity.gridSpacing * 5) + 1;
		activity.labelOffset = activity.leadsView.getTop();
		// The two lines sit 2.5 grid cells above and below mid-grid and are shifted by the view's
		// top. baseline, set below, uses no such offset.
		activity.lineTop = (int) (activity.gridHeight / 2 - ReAnalysisActivity.gridSpacing * 2.5
				+ activity.labelOffset);
		activity.lineBottom = (int) (activity.gridHeight / 2 + ReAnalysisActivity.gridSpacing * 2.5
				+ activity.labelOffset);

		Logger.e("lineTop:" + activity.lineTop + ". lineBottom:" + activity.lineBottom
				+ ". image_view_top:" + activity.labelOffset);
				
		activity.baseline = activity.gridHeight / 2;
		
		ReAnalysisActivity.gridBitmap = Bitmap.createBitmap(activity.gridWidth, activity.gridHeight, Bitmap.Config.ARGB_8888);
		activity.drawGrid();
		activity.selectedLead = 12;
		// The trace is only centred when it is narrower than the grid, allowing a 30-pixel left
		// margin. Otherwise originX keeps its previous value.
		if (activity.samplesPerLead < activity.gridWidth) {
			activity.originX = (int) (activity.gridWidth - activity.samplesPerLead
					/ activity.pixelsPerSample
					* ReAnalysisActivity.scaleFactor
					- 30.0F)/2 + 30;
		} 
		
		// Each of the five positions is converted into screen x using the same pixels-per-sample,
		// mV and scale factors as the trace, then truncated to short. The raw values are kept in
		// savedDomLines.
		for (int i = 0; i < 5; i++) {
			activity.domLinePositions[i] = (short) ((ECG_Analysis.domLine[i]
					/ activity.pixelsPerSample
					* activity.pixelsPerMv
					* ReAnalysisActivity.scaleFactor + activity.originX));
			activity.savedDomLines[i] = ECG_Analysis.domLine[i];
		}
		activity.showLead(activity.selectedLead);
		// A zero move redraws the selected line at its newly computed position without shifting
		// it.
		activity.moveDomLine(activity.selectedDomLine, 0.0F);
		
		activity.leadButtons[activity.selectedLead]
				.setBackgroundColor(((android.graphics.Color.LTGRAY)));

	}
}
