/*
 * Shows a recorded 12-lead ECG for review, lets the user drag five vertical marker lines over the
 * trace to re-run the analysis, and edits and saves a text diagnosis built from phrases stored in
 * the database. onCreate wires the views, fills the class spinner and phrase outline from
 * ECG_RESULT_TAB, and shows the current measurements from ECG_Analysis; drawing starts from a
 * layout listener. showLead paints traces onto a copy of gridBitmap as the view's background, and
 * moveDomLine paints the markers as its foreground image. A drag moves one marker, and releasing
 * it calls reAnalyze, which turns marker positions into sample offsets in ECG_Analysis.domLine.
 * Save writes the text, class and code back into ECG_Analysis static fields; cancel and Back
 * restore domLine from savedDomLines.
 */
package com.jaltedor.ecgtab.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.jaltedor.ecgtab.AppUtils;
import com.jaltedor.ecgtab.ECG_Analysis;
import com.jaltedor.ecgtab.ECG_DrawView;
import com.jaltedor.ecgtab.ECG_Main_Activity;
import com.jaltedor.ecgtab.EcgDatabaseHelper;
import com.jaltedor.ecgtab.R;
import com.jaltedor.ecgtab.SettingsManager;
import com.jaltedor.ecgtab.dialog.ExportDialogFragment;
import common.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class ReAnalysisActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Count of samples per lead in samples, where the 12 leads sit back to back: lead n fills
	 * indexes n*samplesPerLead up to (n+1)*samplesPerLead - 1.
	 */
	int samplesPerLead;
	/**
	 * Pixel size of the trace bitmap; moveDomLine builds its marker overlay at the same size so
	 * both scale alike into leadsView.
	 */
	int gridWidth;
	int gridHeight;
	/**
	 * Vertical span of the marker lines; hitDomLine accepts touches from lineTop down to
	 * lineBottom + 100.
	 */
	int lineTop;
	int lineBottom;
	private EcgDatabaseHelper dbHelper;
	private Cursor cursor;
	private Spinner resultSpinner;
	/**
	 * Codes for ECG_RESULT_TAB rows 73 to 76, index-matched to resultNames, so a spinner or
	 * selector index picks both a name and a code.
	 */
	private int[] resultCodes;
	/**
	 * Static; indexed by the spinner position and by the diagnosisSelector index, both of which
	 * must stay below its length.
	 */
	public static String [] resultNames;
	EditText  resultEdit;
	private ListView  resultList;
	private CheckBox pCheckBox;
	private Switch pExistSwitch;
	/**
	 * Phrase that the add button appends to resultEdit; empty means none is chosen. Static, so
	 * onCreate resets it.
	 */
	public static String selectedTemplate = "";
	/**
	 * Static outcome flag: true after either save path, false after exit, cancel or Back.
	 */
	public static boolean saved = false;
	/**
	 * Set once a drag leads to a reanalysis; only then do the save paths copy ECG_Analysis.result
	 * into the stored values.
	 */
	public static boolean reAnalyzed = false;
	/**
	 * Indexes 0 to 11 are the single-lead buttons and 12 is the all-leads button, matching
	 * selectedLead.
	 */
	TextView leadButtons[] = new TextView[13];
	/**
	 * Index i shows ECG_Analysis.result[i]; 1, 4 and 11 are the P-wave related values that show
	 * "*" when no P wave is set.
	 */
	private TextView measureViews[] = new TextView[12];
	/**
	 * 0 to 11 selects one lead and 12 selects all; it also indexes leadButtons, so it must stay in
	 * 0..12.
	 */
	int selectedLead;
	/**
	 * Subtracted from lineTop and lineBottom when markers are drawn, which lifts labels and lines
	 * above the stored span.
	 */
	float labelOffset;
	/**
	 * All 12 leads, samplesPerLead each; 0x7fff is a gap marker rather than a sample value.
	 */
	short samples[];
	ImageView leadsView;
	/**
	 * y of the last drawn sample, carried between drawSample calls so each new point connects to
	 * the previous one.
	 */
	private int lastY;
	/**
	 * drawSample maps a sample to y as baseline - sample / gain * scaleFactor; the division is
	 * integer division.
	 */
	int gain, baseline;
	private Paint wavePaint = new Paint();
	private Paint textPaint = new Paint();
	/**
	 * drawLead consumes pixelsPerSample source samples for every scaleFactor pixels of x;
	 * reAnalyze divides by pixelsPerMv when converting marker x back to samples.
	 */
	float pixelsPerSample, pixelsPerMv = 1.0f;
	/**
	 * One colour per lead, indexed by lead number 0 to 11.
	 */
	private final int leadColors[] = {
	     0xFFFF7FFF,	0xFF7FBFBF,	0xFFFF7F00,	0xFF7FFFFF,
	     0xFFFFFF7F,	0xFFFF00FF,	0xFF00FF7F,	0xFF7FBFFF,
	     0xFF7FFF7F,     0xFFFFFF00,	 0xFF00FFFF,	0xFF7F7FFF
	};
	/**
	 * Labels for the five markers in left-to-right order; P1 and P2 (indexes 0 and 1) are hidden
	 * and untouchable while pExist is 0.
	 */
	private final String[] domLineNames = 
		new String[] {"P1", "P2", "Q", "S", "T2"};
	/**
	 * True from an ACTION_DOWN that hits a marker until the next ACTION_UP; only then do move
	 * events shift a marker.
	 */
	private boolean dragging = false;
	/**
	 * Minor grid pitch in pixels; every fifth line is a major line, and the calibration pulse is 5
	 * pitches tall.
	 */
	public static int gridSpacing = 5;
	/**
	 * Horizontal pixels per drawing step and vertical multiplier for trace height.
	 */
	public static float scaleFactor = 1.0f;
	/**
	 * Index 0 to 4 of the marker last hit by hitDomLine; moveDomLine shifts only this one.
	 */
	int  selectedDomLine;
	/**
	 * Flat list of visible outline rows; the adapter holds the same list, so rows added here are
	 * the rows it shows.
	 */
	ArrayList<OutlineNode> outlineItems = new ArrayList<OutlineNode>();
	OutlineAdapter outlineAdapter = null;
	SettingsManager.ToggleGroup diagnosisSelector;
	/**
	 * Row remembered for the add button, which replays a click on it when no phrase is chosen yet.
	 */
	View selectedView;
	/**
	 * x where every trace starts; marker x minus originX is the offset into the lead in pixels.
	 */
	int originX = 0;
	int selectedItemPosition = 0;
	/**
	 * Static; showLead copies it so the grid itself is never drawn over.
	 */
	static Bitmap gridBitmap;
	private static Bitmap waveBitmap;
	/**
	 * 0 when the last ECG_Analysis.ReAnalysis call succeeded; the save paths write zeros in place
	 * of results otherwise.
	 */
	private int reAnalysisResult = 0;
	boolean needsRedraw = false;
	boolean doubleTapPending = false;
	/**
	 * Set by drag moves; reAnalyze does nothing unless it is set, so a tap without movement
	 * triggers no reanalysis.
	 */
	private boolean reanalysisRequested = false;
	long lastEventTime = 0L;
	/**
	 * x of the previous touch event; each move shifts the marker by the difference, not by an
	 * absolute position.
	 */
	private float lastTouchX;
	/**
	 * 1 when a P wave is taken as present, 0 when not; controls P1/P2 markers, "*" displays and is
	 * passed to ReAnalysis.
	 */
	private int pExist;
	/**
	 * Marker x positions in trace-bitmap pixels, kept in order P1 <= P2 <= Q <= S <= T2 by
	 * clampDomLine.
	 */
	short domLinePositions[] = new short[5];
	/**
	 * Values written back into ECG_Analysis.domLine on cancel or Back, undoing any reanalysis from
	 * dragged markers.
	 */
	short savedDomLines[] = new short[5];
	private Vibrator vibrator;
	
	/**
	 * Scales by the smaller of the two ratios so the whole bitmap fits while keeping its aspect
	 * ratio; for 1000x500 into 800x600 the ratios are 0.8 and 1.2, so the result is 800x400.
	 */
	public static Bitmap scaleBitmap(Bitmap originBitmap,
			int newWidth, int newHeight) {
	        int width = originBitmap.getWidth();
	        int height = originBitmap.getHeight();
	        Matrix matrix = new Matrix();
	        float scaleWidth = ((float) newWidth) / width;
	        float scaleHeight = ((float) newHeight) / height;
	        if(scaleWidth>scaleHeight)scaleWidth = scaleHeight;
	        else scaleHeight = scaleWidth;
	        matrix.postScale(scaleWidth, scaleHeight);
	        Bitmap newBM = Bitmap.createBitmap(originBitmap, 0, 0, width, height, matrix, true);
	        return newBM;
	}

	/**
	 * Draws a lead
	 * @param lead Lead number 0 -11
	 * @param canvas Canvas to draw on
	 */
	private void drawLead(int lead, Canvas canvas) {

		// The lead's samples run from lead*samplesPerLead up to but not including
		// (lead+1)*samplesPerLead.
		wavePaint.setColor(leadColors[lead]);
		int sampleIndex = lead * samplesPerLead;
		int end = (lead + 1) * samplesPerLead;
		float x = originX;

		// Calibration pulse left of the trace
		canvas.drawLine(x - 30, baseline + gridSpacing * 2.5f, x - 22, baseline + gridSpacing * 2.5f, textPaint);
		// Together with the line above, these five segments draw a 1 mV-style pulse from x-30 to
		// x-4: a flat foot, a rise of 5 grid pitches centred on the baseline, a flat top and a
		// fall back.
		canvas.drawLine(x - 22, baseline + gridSpacing * 2.5f, x - 22, baseline - gridSpacing * 2.5f, textPaint);
		canvas.drawLine(x - 22, baseline - gridSpacing * 2.5f, x - 12, baseline - gridSpacing * 2.5f, textPaint);
		canvas.drawLine(x - 12, baseline - gridSpacing * 2.5f, x - 12, baseline + gridSpacing * 2.5f, textPaint);
		canvas.drawLine(x - 12, baseline + gridSpacing * 2.5f, x - 4, baseline + gridSpacing * 2.5f, textPaint);
		// Called once per lead, before the first pickPeak call for that lead.
		AppUtils.resetPeakFlags();

		// Stops at the right edge or the end of the lead, whichever comes first; with
		// pixelsPerSample 2 and scaleFactor 1, a 500-sample lead spans 250 pixels. The compound +=
		// truncates pixelsPerSample into the int index.
		while (x < gridWidth && sampleIndex < end) {
			short sample = AppUtils.pickPeak(lead, sampleIndex, samples, pixelsPerSample);
			drawSample(sample, canvas, 0, gridHeight, x);
			x += scaleFactor;
			sampleIndex += pixelsPerSample;
		}
	}
	
	/**
	 * Returns true for a touch within 50 pixels either side of an active marker and vertically
	 * between lineTop and lineBottom + 100; it records the marker and touch x for the following
	 * moves and vibrates 100 ms. Markers are tested in index order, so where two overlap the lower
	 * index wins.
	 */
	private boolean hitDomLine (float x, float y) {
		int lineWidth = 50;
		
		Logger.e("y:"+y+". lineTop:"+lineTop+". lineBottom"+lineBottom);
		if (y < lineTop || y > lineBottom + 100) return false;
		for (int i = 0; i < 5; i++) {
			if (pExist == 0 && (i == 0 || i == 1)) continue;
			Logger.e("offsetDomLine["+i+"]:"+domLinePositions[i]+". x:"+x+". PIXEL:"+ECG_Main_Activity.screenDensity);
			if (x >= domLinePositions[i] - lineWidth && x <= domLinePositions[i] + lineWidth) {
				selectedDomLine = i;
				lastTouchX = x;
				vibrator.vibrate(100);
				Logger.e("Can move:");
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Attaches each child to parent; with expandFirstChild the children are also appended to the
	 * flat visible list and the list's first item is marked expanded. Returns false and does
	 * nothing if either argument is null.
	 */
	private boolean addChildren(OutlineNode parent, OutlineNode[] children, boolean expandFirstChild) {
		if (children == null || parent == null) return false;
		for (int i = 0; i < children.length; i++) {
			if (expandFirstChild) {
				if (i == 0) outlineItems.get(i).expanded = true;
				outlineItems.add(children[i]);
			}
			parent.addChild(children[i]);
		}
		return true;
	}
	
	/**
	 * Converts an array of node names to an array of Node objects
	 */
	private OutlineNode[] toNodes(String[] nodeNames) {
		// A null name array yields null, which addChildren then treats as no children.
		if (nodeNames == null) return null;
		OutlineNode nodes[] = new OutlineNode[nodeNames.length];
		for (int i = 0; i < nodeNames.length; i++) {
			nodes[i] = new OutlineNode(nodeNames[i]);
		}
		return nodes;
	}
	
	/**
	 * Runs a query and returns the name column of every row, and, when codes is given, writes each
	 * row's Code into codes at the same index, so codes must be at least as long as the row count.
	 * The previous cursor is closed first because one field holds the current cursor; the last one
	 * stays open until onDestroy. A null cursor gives null.
	 */
	private String[] queryNames(String sql, int[] codes) {
		if (cursor != null) 
			cursor.close();
		cursor = dbHelper.queryRaw(sql, null);
		String[] names;
		if (cursor != null) {
			cursor.moveToFirst();
			names = new String[cursor.getCount()];
			for (int i = 0; i < names.length; i++) {
				names[i] = cursor.getString(
						cursor.getColumnIndex(AppUtils.chineseNameKey));
				if (codes != null)
					codes[i] = cursor.getInt(cursor.getColumnIndex("Code"));
				cursor.moveToNext();
			}
		} else
			names = null;
		return names;
	}
	
	/**
	 * Doubles the sample count of all 12 leads in three passes: gap markers are first replaced by
	 * neighbour values so they do not distort the interpolation, the doubled series is built, and
	 * then the markers are put back at their new even positions.
	 */
	static short[] interpolateSamples(short[] samples, int samplesPerLead) {

		int length = samplesPerLead * 12;

		short[] samplesTmp1 = new short[length];
		int i;

		// Replace gap markers with neighbouring samples
		for (int lead = 0; lead < 12; lead++) {
			for (i = 0; i < samplesPerLead; i++) {
				int index = lead * samplesPerLead + i;
				// A marker between 10 and 30 becomes (10 + 30) / 2 = 20; the sum is taken as int,
				// so two large shorts do not overflow before the halving.
				if (samples[index] != 0x7fff) {
					samplesTmp1[index] = samples[index];
				} else {
					if (i==0) // The first: fill in the blank with the next
						samplesTmp1[index] = samples[index+1];
					else if (i==samplesPerLead - 1) // The last: fill in the blank with the previous
						samplesTmp1[index] = samples[index-1];
					else // The rest: use their average
						samplesTmp1[index] =
						(short)((samples[index+1] + samples[index - 1])/2);
				}
			}
		}
		
		// Perform linear interpolation, doubling the number of samples per lead
		int newLength = samplesPerLead * 2 * 12;
		int newSamplesPerLead = samplesPerLead * 2;
		short[] newSamples = new short[newLength];
	
		// Even outputs copy the source sample i/2, odd outputs average the two sources around
		// them, and the last odd output extends the final slope: source 10, 20, 30 gives 10, 15,
		// 20, 25, 30 and then 30 + (30 - 25) = 35.
		for (int lead = 0; lead < 12; lead++) {
			for (i = 0; i < newSamplesPerLead; i++) {
				if ((i % 2) == 0) {
					newSamples[i + newSamplesPerLead * lead] = samplesTmp1[i /2 + samplesPerLead * lead];
				} else {
					if ((i + 1) < newSamplesPerLead) {
						newSamples[i + newSamplesPerLead * lead] = (short)
								((samplesTmp1[(i - 1) / 2 + samplesPerLead * lead] + 
										samplesTmp1[(i + 1)/2 + samplesPerLead * lead])/2);
					} else {
						// Extrapolate the last sample assuming a constant slope
						newSamples[i + newSamplesPerLead * lead] = (short)
								(newSamples[i + newSamplesPerLead * lead - 1] + (newSamples[i + newSamplesPerLead * lead - 1] -
										newSamples[i + newSamplesPerLead * lead - 2]));
					}
				}
			}
		}
		
		// Put the gap markers back at their new positions
		for (int lead = 0; lead < 12; lead++) {
			for (i = 0; i < samplesPerLead; i++) {
				int index = lead * samplesPerLead + i;
				if (samples[index] == 0x7fff) {
					// Source index i maps to output index 2i, so each marker lands on the even
					// slot that copied it.
					newSamples[i * 2 + samplesPerLead * 2 * lead] = samples[index];
				} 
			}
		}
		
		return newSamples;
	}
	
	/**
	 * Calculates the vertical DOM line position in a certain domLine array element
	 * @param i A number from 0 to 4
	 * @param delta Number of pixels that the line moved to left or right relative to the current position
	 */
	private float clampDomLine(int i, float delta) {
		// Returns the moved position clamped between its neighbours; P1 cannot go left of originX
		// and T2 cannot pass the end of the drawn lead. With originX 40, samplesPerLead 5000,
		// pixelsPerSample 5 and scaleFactor 1, T2 stops at 40 + 1000 = 1040. Hidden P markers
		// still bound Q through index 1.
		float min;
		float max;
		float pos = domLinePositions[i] + delta;
		if (i == 0) {
			min = originX;
			max = domLinePositions[i + 1];
		} else if (i == 4) {
			min = domLinePositions[i - 1];
			max = originX + (float)samplesPerLead / pixelsPerSample * scaleFactor;
		} else {
			min = domLinePositions[i - 1];
			max = domLinePositions[i + 1];
		}
		return pos < min ? min : pos > max ? max : pos;
	}
	
	private void reAnalyze() {
		// Without a drag since the last call there is nothing new to analyse.
		if (!reanalysisRequested) return;
		reAnalyzed = true;
		// Converts each marker from pixels to a sample offset; with x 140, originX 40,
		// pixelsPerSample 2, pixelsPerMv 1 and scaleFactor 1 the offset is 200.
		for (int i = 0; i < 5; i++) {
			ECG_Analysis.domLine[i] =
			(short)((domLinePositions[i] - originX) * pixelsPerSample/pixelsPerMv/ReAnalysisActivity.scaleFactor);
		}
		
		reAnalysisResult = -1;
		reAnalysisResult = ECG_Analysis.ReAnalysis(ECG_Analysis.DomData, ECG_Analysis.lengthParam,
				ECG_Analysis.domLine, 1, ECG_Analysis.analysis_HR, pExist, ECG_Analysis.result, ECG_DrawView.sampleRate);
		// On failure the displayed values stay as they were, but reAnalyzed is already set, so a
		// save then stores zeros.
		if (reAnalysisResult == 0) {
			for (int i = 0; i < 12; i++) {
				
				// Indexes 8 to 10 are fractional amplitudes shown through floatToString; the rest
				// are truncated to int, and P-related 1, 4 and 11 show "*" when result[12] reports
				// no P wave.
				if (i == 8 || i == 9 || i == 10) 
					measureViews[i].setText(ECG_Analysis.floatToString(ECG_Analysis.result[i]));
				else
					if (i == 1 || i == 4 || i == 11) {
						if (ECG_Analysis.result[12] == 0) {
							measureViews[i].setText( "*");
						} else {
							measureViews[i].setText(String.valueOf((int)(ECG_Analysis.result[i])));
						}
					}
					else
						measureViews[i].setText(String.valueOf((int)(ECG_Analysis.result[i])));
			}
			// The P controls can only be used when the new analysis found a P wave.
			pCheckBox.setEnabled(ECG_Analysis.result[12] == 1);
			pExistSwitch.setEnabled(ECG_Analysis.result[12] == 1);
		}
		// Cleared even on failure, so another drag is needed before the next attempt.
		reanalysisRequested = false;
	}
	
	/**
	 * Paints the background, minor lines and then major lines into gridBitmap. With gridSpacing 5,
	 * minor lines fall at 5, 10, 15 and 20 and major lines at 0, 25 and 50; the major loops use <=
	 * so a line also lands on an exact right or bottom edge.
	 */
	public void  drawGrid() {
		Canvas canvas = new Canvas();
		canvas.setBitmap(gridBitmap);
		canvas.drawColor(0xFF525252);
		Paint p2 = new Paint();
		Paint p = new Paint();
		p2.setColor(0xFF5a5a5a);
		p.setColor(0xFF6e6e6e);
		
		// Minor grid lines
		for (int i = 0; i < gridWidth ; i += gridSpacing) {
			if (i % (gridSpacing * 5) != 0) {
				canvas.drawLine(i, 0, i, gridHeight, p2);
			}
		}
		for (int i = 0; i < gridHeight ; i += gridSpacing) {
			if (i % (gridSpacing * 5) != 0) {
				canvas.drawLine(0, i, gridWidth, i, p2);
			}
		}
		
		// Major grid lines
		for (int i = 0; i <= gridWidth; i += gridSpacing * 5) 
			canvas.drawLine(i, 0, i, gridHeight, p);
		for (int i = 0; i <= gridHeight; i += gridSpacing * 5) 
			canvas.drawLine(0, i, gridWidth, i, p);

		canvas.drawText("25mm/s 5mm/mV", gridWidth - 200, 30, textPaint);
	}
	
	public void showLead(int selectedLead) {
		// Works on a copy so that gridBitmap keeps only the grid for the next redraw.
		waveBitmap = Bitmap.createBitmap(gridBitmap);
		Canvas canvas = new Canvas(waveBitmap);
		if (selectedLead == 12) {
			for (int lead = 0; lead < 12; lead++) 
				drawLead(lead, canvas);
		} else{
			drawLead(selectedLead, canvas);
		}

		// Both bitmaps are sized from leadsView, so it must already be laid out with a non-zero
		// size.
		Bitmap imageBG = Bitmap.createBitmap(leadsView.getWidth(), leadsView.getHeight(), 
				Bitmap.Config.ARGB_8888);
		Bitmap tmpBitmap2 = scaleBitmap(waveBitmap, leadsView.getWidth(), leadsView.getHeight());
		Canvas resizeCanvas = new Canvas(imageBG);
		// Centred horizontally and top-aligned; moveDomLine places its overlay the same way so the
		// markers line up with the trace.
		resizeCanvas.drawBitmap(tmpBitmap2, (leadsView.getWidth() - tmpBitmap2.getWidth()) / 2, 0, null);
		// The trace goes in the background, leaving the image slot free for the marker overlay
		// drawn on top.
		AppUtils.setBackgroundCompat(leadsView, new BitmapDrawable(null, imageBG));
		
		Logger.e(String.format("imageView:w:%d,h%d. imageBG:w:%d,h%d. tmpBitmap2:w:%d,h:%d.",
				leadsView.getWidth(),leadsView.getHeight(),waveBitmap.getWidth(),waveBitmap.getHeight(),
				tmpBitmap2.getWidth(),tmpBitmap2.getHeight()));
	}
	
	public void moveDomLine(int selectedDomLine, float delta) {
		// A fresh transparent overlay each call; only the markers are drawn here and the trace
		// underneath is untouched.
		Bitmap tmpBitmap = Bitmap.createBitmap(gridWidth, gridHeight, Bitmap.Config.ARGB_8888);
		Canvas domCanvas = new Canvas(tmpBitmap);
		
		for (int lineIndex = 0; lineIndex < 5; lineIndex++) {
			if (pExist == 0 && (lineIndex == 0 || lineIndex == 1)) 
				continue;
			// Only the selected marker moves; a delta of 0 just redraws, which is how P toggles
			// and lead changes refresh the markers.
			if (selectedDomLine == lineIndex) {
				domLinePositions[lineIndex] = (short)clampDomLine(lineIndex, delta);
			}
			domCanvas.drawText(domLineNames[lineIndex], domLinePositions[lineIndex], 
					lineTop - labelOffset, textPaint);
			domCanvas.drawLine(domLinePositions[lineIndex], lineTop - labelOffset, 
					domLinePositions[lineIndex], lineBottom - labelOffset, textPaint);
		}
		
		Bitmap imageBG = Bitmap.createBitmap(leadsView.getWidth(), leadsView.getHeight(), 
				Bitmap.Config.ARGB_8888);
		Bitmap tmpBitmap2 = scaleBitmap(tmpBitmap, leadsView.getWidth(), leadsView.getHeight());
		Canvas resizeCanvas = new Canvas(imageBG);
		resizeCanvas.drawBitmap(tmpBitmap2, (leadsView.getWidth() - tmpBitmap2.getWidth()) / 2, 0, null);
		
		leadsView.setImageBitmap(imageBG);
	}
	
	/**
	 * Draws one trace point as a segment from the previous point at x - scaleFactor to x; the
	 * first point of a lead (x at originX) only sets lastY. A sample of 200 with gain 10,
	 * scaleFactor 1 and baseline 300 lands at y 280.
	 */
	public void drawSample(short sample, Canvas canvas,
			int top, int bottom, float x) {
		short newy;
		int y1 = 0, y2 = 0;
		int lineWidth = 1;
		boolean skipLine = false;
	
		// For a gap marker a red bar 6 grid pitches tall is drawn centred on the last y, lastY is
		// left unchanged and the lead colour is restored for later samples.
		if (sample == 0x7fff) {
			// Gap marker: draw a red vertical bar
			float t = x - lineWidth;
			int oldColor = wavePaint.getColor();
			wavePaint.setColor(0xFFff0000);
			canvas.drawLine(t, lastY - gridSpacing * 3,
					t, lastY + gridSpacing * 3, wavePaint);
			wavePaint.setColor(oldColor);
		} else {
			if (x == originX) {
				newy = (short) (-sample / gain * scaleFactor + baseline);
			} else {
				newy = (short)(-sample / gain * scaleFactor + baseline);
				// Clip the segment to the [top, bottom] band
				if (newy < lastY) {
					// Skipped when both ends lie beyond the same edge of the band; an end that
					// lies past an edge is moved one pixel inside it, so a steep spike is drawn
					// cut off at the band edge.
					if (lastY < top || newy > bottom) skipLine = true;
					else {
						if (newy < top) {
							y2 = top + lineWidth;
							y1 = lastY;
						} else {
							y2 = newy;
							if (lastY > bottom) y1 = bottom - lineWidth;
							else y1 = lastY;
						}
					}
				} else if (newy > lastY) {
					if (lastY > bottom || newy < top) skipLine = true;
					else {
						if (newy > bottom) {
							y2 = bottom - lineWidth;
							y1 = lastY;
						} else {
							y2 = newy;
							if (lastY < top) y1 = top + lineWidth;
							else y1 = lastY;
						}
					}
				} else {
					// A flat step is drawn as a single point at that y, unless it lies outside the
					// band.
					if (newy < top || newy > bottom) skipLine = true;
					else {
						y1 = y2 = newy;
					}
				}
				if (!skipLine)
					canvas.drawLine(x - ReAnalysisActivity.scaleFactor, y1, x, y2, wavePaint);
			}
			lastY = newy;
		}
}

	/**
	 * Builds the phrase tree from rows with ManualInputMark 0: the root row ID 1 and its children
	 * become visible rows, with the root expanded. Each child of the root gets rows whose ParentID
	 * is 2 to 9, and under headers 2, 3 and 7 each of those rows gets rows whose ParentID is its
	 * own ID. Deeper nodes are attached to the tree but not added to outlineItems.
	 */
	public void loadOutline() {
		OutlineNode[] level1Nodes = null;
		OutlineNode[] level2Nodes = null;
		int []resultHeaders;


		level1Nodes = toNodes(queryNames(
				"select * from ECG_RESULT_TAB where ManualInputMark  = 0 and " +
						" ID = 1 order by ID asc", null));
		if(level1Nodes!=null)
			outlineItems.add(level1Nodes[0]);
		level2Nodes = toNodes(queryNames(
				"select * from ECG_RESULT_TAB where ManualInputMark  = 0 and " +
				" ParentID = 1 order by ID asc", null));
		addChildren(level1Nodes[0], level2Nodes, true);

		resultHeaders = new int [] {2, 3, 4, 5, 6, 7, 8, 9};
		for (int i = 0; i < resultHeaders.length; i++) {
			OutlineNode [] level3Nodes = toNodes(queryNames("select * from ECG_RESULT_TAB where " +
					"ManualInputMark  = 0 and  "+
					"ParentID = " +  resultHeaders[i]+" order by ID asc",null));
			// Relies on the root's children being rows 2 to 9 in ID order, so level2Nodes[i] is
			// the node for resultHeaders[i].
			addChildren(level2Nodes[i], level3Nodes, false);
			// Headers 2, 3 and 7 have a further level of children
			if (resultHeaders[i] == 2 || resultHeaders[i] == 3 || resultHeaders[i] == 7) {
				int start;
				int end;
				if (resultHeaders[i] == 2) {
					start = 10;
				} else if (resultHeaders[i] == 3) {
					start = 16;
				} else {
					start = 22;
				}
				if (resultHeaders[i] == 2) {
					end = 15;
				} else if (resultHeaders[i] == 3) {
					end = 21;
				} else {
					end = 29;
				}
				// Maps ParentID j to level3Nodes[j - start], so the header's children must be
				// exactly rows start to end in ID order; for header 2, row 10 is its first child
				// and row 15 its sixth.
				for (int j = start; j <= end; j++) {
					OutlineNode [] level4Nodes = toNodes(queryNames(
							"select * from ECG_RESULT_TAB where " +
							"ManualInputMark  = 0 and  " +
							"ParentID = " + (j) + " order by ID asc", null));
					addChildren(level3Nodes[j- start], level4Nodes, false);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 0 with RESULT_OK replaces the diagnosis text with the returned ANALYSIS_RESULT
		// extra.
		switch (requestCode) {
	    case 0:
	        if (resultCode == RESULT_OK) {
	            resultEdit.setText(data.getExtras().getString("ANALYSIS_RESULT"));
	        }
	        break;
		}
	}

	@Override
	public void onClick(View v) {
		// Kept so the trace is redrawn only when a lead button changes the selection.
		int lastSelectedLead = selectedLead;
		
		if (v.getId() == R.id.analysis_i)  
			selectedLead = 0;
		else if (v.getId() == R.id.analysis_ii)  
			selectedLead = 1;
		else if (v.getId() == R.id.analysis_iii)  
			selectedLead = 2;
		else if (v.getId() == R.id.analysis_avr)  
			selectedLead = 3;
		else if (v.getId() == R.id.analysis_avl)  
			selectedLead = 4;
		else if (v.getId() == R.id.analysis_avf)  
			selectedLead = 5;
		else if (v.getId() == R.id.analysis_v1)  
			selectedLead = 6;
		else if (v.getId() == R.id.analysis_v2)  
			selectedLead = 7;
		else if (v.getId() == R.id.analysis_v3)  
			selectedLead = 8;
		else if (v.getId() == R.id.analysis_v4)  
			selectedLead = 9;
		else if (v.getId() == R.id.analysis_v5)  
			selectedLead = 10;
		else if (v.getId() == R.id.analysis_v6)  
			selectedLead = 11;
		else if (v.getId() == R.id.analysis_all)  
			selectedLead = 12;
		else if (v.getId() == R.id.analysis_add) {
			// With no phrase chosen, a click is replayed on the remembered row through the list's
			// item listener, but only if the adapter has a highlighted row.
			if (selectedTemplate.isEmpty()) {
				if (outlineAdapter.selectedPosition != -1) {
					// Load selected template.
					resultList.performItemClick(selectedView, selectedItemPosition, 0);
				} 
			} else {
				String results = resultEdit.getText().toString();
				if (results.length() > 0) {
					// Makes sure the existing text ends in a newline, so "A" plus phrase "B"
					// becomes "A\nB\n".
					if (!results.substring(results.length() - 1).equalsIgnoreCase("\n"))
						results = results + "\n";
				}
				resultEdit.setText(results + selectedTemplate + "\n");
			}
		} else if (v.getId() == R.id.analysis_delete) {
			resultEdit.setText("");
		} else if (v.getId() == R.id.analysis_save_template) {
			String str = resultEdit.getText().toString();
			if (str != null && !str.isEmpty()) {
				ContentValues contentValues = new ContentValues();
				// Saved with ManualInputMark 1 and newlines stored as "&"; loadOutline reads only
				// ManualInputMark 0, so saved phrases never appear in the outline.
				contentValues.put("ManualInputMark", 1);
				contentValues.put(AppUtils.chineseNameKey, AppUtils.replaceSeparator(str,
						"\n", "&"));
				dbHelper.insertRow("ECG_RESULT_TAB", contentValues);
				AppUtils.showCenteredToast(this, ECG_DrawView.saveSuccessMsg);
			}
		} else if (v.getId() == R.id.analysis_load_template) {
			ExportDialogFragment exportDialog = new ExportDialogFragment();
			exportDialog.setDialogType(5);
			exportDialog.setCallback(new ReAnalysisResultListener(this));
			exportDialog.show(getFragmentManager(), "CustomDialogFragment");
		} else if (v.getId() == R.id.re_analysis_btn){
			// Does nothing unless a marker was dragged since the last reanalysis.
			reAnalyze();
		} else if (v.getId() == R.id.save_btn) {
			int resultCode = 0;
			String resultClassify = "";
			// With classification off, the class prefix stays empty and the code stays 0.
			if (SettingsManager.resultClassify) {
				int selectedPosition = resultSpinner.getSelectedItemPosition();
				resultClassify = resultNames[selectedPosition] + "&";
				resultCode = resultCodes[selectedPosition];
			}

			ECG_Analysis.analysis_Result = AppUtils.replaceSeparator(resultEdit.getText().toString(), "\n", "&");
			ECG_Analysis.analysis_Classfly = resultClassify;
			ECG_Analysis.Code1  = resultCode;
			// Results are copied only after a reanalysis, and as zeros if it failed.
			if (reAnalyzed) {
				for (int i = 0; i < 13; i++) {
					ECG_Analysis.setAnalysisResultValue(i,
							(reAnalysisResult == 0 ? ECG_Analysis.result[i] : 0));
				}
			}
			saved = true;
			setResult(RESULT_OK);
			finish();
		} else if (v.getId() == R.id.exit_btn) {
			saved = false;
			finish();
		} else if (v.getId() == R.id.analysis_p_checkBox) {
			// Redraws the markers with delta 0 so P1 and P2 appear or disappear at once.
			pExist = pCheckBox.isChecked() ? 1 : 0;
			moveDomLine(selectedDomLine, 0);
		} else if (v.getId() == R.id.switch_analysis_p_exist) {
			Logger.e("case R.id.switch_analysis_p_exist:");
			pExist = pExistSwitch.isChecked() ? 1 : 0;
			moveDomLine(selectedDomLine, 0);
			// Restores the stored P-related values, or masks them with "*" when the P wave is
			// switched off.
			if (pExist != 0)
			{
				measureViews[1].setText(ECG_Analysis.getAnalysisResultValue(1, false));
				measureViews[4].setText(ECG_Analysis.getAnalysisResultValue(4, false));
				measureViews[11].setText(ECG_Analysis.getAnalysisResultValue(11, false));
			}
			else
			{
				measureViews[1].setText("*");
				measureViews[4].setText("*");
				measureViews[11].setText("*");
			}

		}
		
		// Clears the old button highlight, marks the new one and repaints the trace, then the
		// markers, since the overlay is scaled against the new view contents.
		if (lastSelectedLead != selectedLead) {
			leadButtons[lastSelectedLead].setBackgroundColor(0xFF525252);
			leadButtons[selectedLead].setBackgroundColor(0xFFcccccc);
			showLead(selectedLead);
			moveDomLine(selectedDomLine, 0);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-applies the same orientation rule as onCreate after a configuration change.
		setRequestedOrientation(ECG_Main_Activity.isLandscape ? 
				ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE :
					ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	} 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    // Full brightness applies only when enabled in the main screen and not in standard mode.
	    if (ECG_Main_Activity.brightScreenEnabled
	    		&& !ECG_Main_Activity.isStandardMode) {
		    //Try "full bright" screen
			WindowManager.LayoutParams layout = getWindow().getAttributes();
		    layout.screenBrightness = 1F;
		    getWindow().setAttributes(layout);
	    }
	    
	    getWindow().
					setFlags(
							WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    if (ECG_Main_Activity.isLandscape)
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	    else
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

	    setContentView(R.layout.activity_re_analysis);
		if (ECG_Main_Activity.hideActionBarIcon) {
			getActionBar().setIcon(new ColorDrawable(getResources().getColor(
					android.R.color.transparent)));
		}
		// Default result, so leaving by Back or exit reports a cancel; only the save paths set
		// RESULT_OK.
		this.setResult(RESULT_CANCELED);
		// reAnalyzed and selectedTemplate are static and would otherwise carry over from an
		// earlier visit.
		reAnalyzed = false;
		selectedTemplate = "";
		
		dbHelper = new EcgDatabaseHelper(this);
		vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE); 
		wavePaint.setAntiAlias(true);
		wavePaint.setDither(true);
		textPaint.setColor(0xFFffffff);
		textPaint.setTextSize(20);
		textPaint.setFakeBoldText(true);
		textPaint.setStrokeWidth(2);
		textPaint.setTextAlign(Paint.Align.CENTER);
		
		resultSpinner = (Spinner)findViewById(R.id.analysis_result_sp);
		// Four slots, matching the four class rows 73 to 76 queried below.
		resultCodes = new int[4];
		resultNames = queryNames(
				"select * from ECG_RESULT_TAB where ID >= 73 and ID <= 76",
				resultCodes);
		ArrayAdapter<String>  adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item ,resultNames);  
		resultSpinner.setAdapter(adapter);
		if (SettingsManager.resultClassify) {
			boolean classPrefSelected = false;
			// Preselects the class whose code matches the stored Code1, falling back to the first
			// entry when none matches or Code1 is 0.
			if (ECG_Analysis.Code1 != 0) {
				for (int i = 0; i < resultCodes.length; i++) {
					if (ECG_Analysis.Code1 == resultCodes[i]) {
						resultSpinner.setSelection(i);
						classPrefSelected = true;
						break;
					}
				}
			}
			if (!classPrefSelected) 
				resultSpinner.setSelection(0);
		} else {
			resultSpinner.setEnabled(false);
		}
		
		resultEdit = (EditText)findViewById(R.id.analysis_result_et);

		// Stored text uses "&" between lines; it is turned back into newlines for editing.
		if (SettingsManager.analysisAuto || ECG_DrawView.reportPrintedFlag == 1)
			resultEdit.setText(AppUtils.replaceSeparator(ECG_Analysis.analysis_Result,
					"&", "\n"));

		resultList = (ListView)findViewById(R.id.analysis_result_list_tree);
		loadOutline();
		outlineAdapter = new OutlineAdapter(this, 
				R.layout.listview_setting_item, outlineItems);
		resultList.setAdapter(outlineAdapter);
		resultList.setOnItemClickListener(new ReAnalysisItemClickListener(this));

		
		leadsView = (ImageView)findViewById(R.id.LeadsView);
		leadButtons[0] = (TextView)findViewById(R.id.analysis_i);
		leadButtons[1] = (TextView)findViewById(R.id.analysis_ii);
		leadButtons[2] = (TextView)findViewById(R.id.analysis_iii);
		leadButtons[3] = (TextView)findViewById(R.id.analysis_avr);
		leadButtons[4] = (TextView)findViewById(R.id.analysis_avl);
		leadButtons[5] = (TextView)findViewById(R.id.analysis_avf);
		leadButtons[6] = (TextView)findViewById(R.id.analysis_v1);
		leadButtons[7] = (TextView)findViewById(R.id.analysis_v2);
		leadButtons[8] = (TextView)findViewById(R.id.analysis_v3);
		leadButtons[9] = (TextView)findViewById(R.id.analysis_v4);
		leadButtons[10] = (TextView)findViewById(R.id.analysis_v5);
		leadButtons[11] = (TextView)findViewById(R.id.analysis_v6);
		leadButtons[12] = (TextView)findViewById(R.id.analysis_all);
		measureViews[0] = (TextView)findViewById(R.id.analysis_hr_et);
		measureViews[1] = (TextView)findViewById(R.id.analysis_p_et);
		measureViews[2] = (TextView)findViewById(R.id.analysis_qrs_d_et);
		measureViews[3] = (TextView)findViewById(R.id.analysis_t_et);
		measureViews[4] = (TextView)findViewById(R.id.analysis_pr_et);
		measureViews[5] = (TextView)findViewById(R.id.analysis_qrs_et);
		measureViews[6] = (TextView)findViewById(R.id.analysis_qt_et);
		measureViews[7] = (TextView)findViewById(R.id.analysis_qtc_et);
		measureViews[8] = (TextView)findViewById(R.id.analysis_rv5_et);
		measureViews[9] = (TextView)findViewById(R.id.analysis_sv1_et);
		measureViews[10] = (TextView)findViewById(R.id.analysis_rv5sv1_et);
		measureViews[11] = (TextView)findViewById(R.id.analysis_p_width_et);
		
		pCheckBox = (CheckBox)findViewById(R.id.analysis_p_checkBox);
		pExistSwitch = (Switch)findViewById(R.id.switch_analysis_p_exist);

		// Measurements are read-only; P-related ones show "*" when the stored analysis has no P
		// wave. The loop runs 13 times because there are 13 lead buttons but only 12 measurement
		// views.
		pExist = ECG_Analysis.PExist;
		for (int i = 0; i < 13; i++) {
			if (i < 12) {
				if ((i == 1 || i== 4 || i == 11) && pExist == 0) {
					measureViews[i].setText("*");
				} else 
					measureViews[i].setText(ECG_Analysis.getAnalysisResultValue(i, false));
				measureViews[i].setEnabled(false);
			}
			leadButtons[i].setOnClickListener(this);
		}
		
		pCheckBox.setChecked(pExist == 1);
		pExistSwitch.setChecked(pExist == 1);
		((Button)findViewById(R.id.analysis_add)).setOnClickListener(this);
		((Button)findViewById(R.id.analysis_delete)).setOnClickListener(this);
		((Button)findViewById(R.id.analysis_save_template)).setOnClickListener(this);
		((Button)findViewById(R.id.analysis_load_template)).setOnClickListener(this);
		((Button)findViewById(R.id.re_analysis_btn)).setOnClickListener(this);
		((Button)findViewById(R.id.save_btn)).setOnClickListener(this);
		((Button)findViewById(R.id.exit_btn)).setOnClickListener(this);
		pCheckBox.setOnClickListener(this);
		pExistSwitch.setOnClickListener(this);

		// The leads view may not be laid out yet; drawing starts once layout is done.
		leadsView.getViewTreeObserver().addOnGlobalLayoutListener(
			new ReAnalysisLayoutListener(this));
		diagnosisSelector = new SettingsManager.ToggleGroup();
		diagnosisSelector.bindButtons(getWindow().getDecorView(),
				R.id.tb_analysis_ecg_normal, R.id.tb_analysis_ecg_atypical,
				R.id.tb_analysis_ecg_borderline, R.id.tb_analysis_ecg_abnormal);
		// -1 leaves no diagnosis checked; a match on Code1 checks the entry at the same index as
		// in resultCodes.
		diagnosisSelector.setCheckedIndex(-1);
		if (SettingsManager.resultClassify || ECG_DrawView.reportPrintedFlag == 1) {
			// select result category on top panel
			Logger.e("ECG_Analysis.Code1:"+ECG_Analysis.Code1);
			if (ECG_Analysis.Code1 != 0) {
				for (int i = 0; i < resultCodes.length; i++) {
					if (ECG_Analysis.Code1 == resultCodes[i]) {
						diagnosisSelector.setCheckedIndex(i);
						break;
					}
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.menu_re_analysis, menu);
		return true;
	}
	@Override
	protected void onDestroy() {
		// Releases the last query cursor and the database opened in onCreate.
		if (vibrator != null) vibrator.cancel();
		if (cursor != null) cursor.close();
		dbHelper.closeDatabase();
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back discards marker changes by restoring domLine before the default handling finishes
		// the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && 
				event.getRepeatCount() == 0) {
			for (int i = 0; i < 5; i++)
				ECG_Analysis.domLine[i] = savedDomLines[i];
			saved = false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_action_save) {
			int resultCode = 0;
			String resultClassify = "";
			// Non-empty diagnosis text requires a checked category; the save is then refused with
			// a message.
			if (diagnosisSelector.getCheckedIndex() < 0 &&
					!resultEdit.getText().toString().isEmpty()) {
				AppUtils.showCenteredToast(this, 
						"Must select one ECG diagnosis.");
			} else  {
				// The P-wave choice is stored even when no diagnosis is saved.
				ECG_Analysis.result[12] = pExist;
				ECG_Analysis.PExist = pExist;
				// Given the check above, this block runs only when a category is checked, so
				// selectedClass is a valid index into resultNames and resultCodes.
				if (diagnosisSelector.getCheckedIndex() >= 0 
						|| !resultEdit.getText().toString().isEmpty()) {
					int selectedClass = diagnosisSelector.getCheckedIndex();
					resultClassify = resultNames[selectedClass] + "&";
					resultCode = resultCodes[selectedClass];
					ECG_Analysis.analysis_Result = AppUtils.replaceSeparator(resultEdit.getText().toString(), "\n", "&");
					ECG_Analysis.analysis_Classfly = resultClassify;
					ECG_Analysis.Code1  = resultCode;
					ECG_DrawView.reportPrintedFlag = 1;
	
					//Persist reports saved status
					EcgDatabaseHelper dbHelper = new EcgDatabaseHelper(this);
			    	// Marks the current recording as saved by setting SaveSource to 1 on its
			    	// ECG_DATA_TAB row, matched by the quoted file name.
			    	dbHelper.updateValues("ECG_DATA_TAB", 
			    			new String[]{"SaveSource"}, new String[]{"1"}, 
			    			new String[]{"FileName"}, new String []{"'"+ECG_DrawView.xmlFileName+"'"});
			    	dbHelper.closeDatabase();
				}
				
				if (reAnalyzed) {
					for (int i = 0; i < 13; i++) {
						ECG_Analysis.setAnalysisResultValue(i,
								(reAnalysisResult == 0 ? ECG_Analysis.result[i] : 0));
					}
				}
				saved = true;
				setResult(RESULT_OK);
				finish();
			}
		} else if (item.getItemId() == R.id.menu_action_cancel) {
			// Cancel restores the marker offsets from before any reanalysis and reports nothing
			// saved.
			for (int i = 0; i < 5; i++)
				ECG_Analysis.domLine[i] = savedDomLines[i];
			saved = false;
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Down picks a marker, move shifts it by the distance since the last event and requests a
		// reanalysis, and up ends the drag and runs it. Returning true keeps the move and up
		// events coming after a down.
		if (event != null) {
			switch (event.getAction()) {
			
			case MotionEvent.ACTION_DOWN:
				dragging = hitDomLine(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_MOVE:
				if (dragging) {
					reanalysisRequested = true;
					moveDomLine(selectedDomLine, event.getX() - lastTouchX);
					lastTouchX = event.getX();
				}
				break;
			case MotionEvent.ACTION_UP:
				dragging = false;
				reAnalyze();
				break;
			}
		} 
		return true;
	}
	
	/**
	 * Phrase tree node: a name plus child links; depth is copied from the parent at attach time,
	 * so a parent must already be attached before it gets children, as loadOutline does.
	 */
	class OutlineNode {
		public String name;
		public int depth;
		public OutlineNode parent;
		public boolean isLeaf;
		public boolean hasChildren;
		public boolean expanded;
		public ArrayList<OutlineNode> children = new ArrayList<OutlineNode>();

		public OutlineNode(String dispVal) {
			name = dispVal;
			depth = 0;
			isLeaf = true;
			hasChildren = false;
			parent = null;
		}

		public void addChild(OutlineNode child) {
			children.add(child);
			isLeaf = false;
			hasChildren = true;
			child.parent = this;
			child.depth = depth + 1;
		}
	}
	/**
	 * Shows outlineItems as indented rows with an expand or collapse icon and a highlighted
	 * selected row; it shares the list passed in, and getItem returns the position rather than the
	 * node.
	 */
	class OutlineAdapter extends ArrayAdapter {
		private LayoutInflater inflater;
		private int layoutId;
		private Bitmap expandBitmap;
		private Bitmap collapseBitmap;
		private List<OutlineNode> items;
		public int selectedPosition = -1;
		
		public OutlineAdapter(Context context,
				int layoutId, List objects) {
			super(context, layoutId, objects);
			this.layoutId = layoutId;
			inflater = LayoutInflater.from(context);
			items = (List<OutlineNode>)objects;
			collapseBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.outline_list_collapse);
			expandBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.outline_list_expand);
		}
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses row views through a ViewHolder so the child lookups run once per inflated
			// row.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(layoutId, null);
				holder = new ViewHolder();
				holder.nameView = (TextView)convertView.findViewById(R.id.item_name);
				holder.iconView = (ImageView)convertView.findViewById(R.id.item_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			OutlineNode node = items.get(position);
			// Indents by 25 pixels per level, starting at 25 for the root.
			holder.iconView.setPadding((node.depth + 1) * 25, 
					holder.iconView.getPaddingTop(), 0, 
					holder.iconView.getPaddingBottom());
			holder.nameView.setText(node.name);
			if (node.hasChildren  && !node.expanded) {
				holder.iconView.setImageBitmap(collapseBitmap);
				holder.iconView.setVisibility(View.VISIBLE);
			} else if (node.hasChildren && node.expanded) {
				holder.iconView.setImageBitmap(expandBitmap);
				holder.iconView.setVisibility(View.VISIBLE);
			} else if (!node.hasChildren) {
				holder.iconView.setImageBitmap(collapseBitmap);
				holder.iconView.setVisibility(View.INVISIBLE);
			}
			// Only the row at selectedPosition is highlighted; -1 highlights none.
			convertView.setBackgroundColor(selectedPosition == position  ? 
					Color.rgb(0x4f, 0xaa, 0xf4) :Color.rgb(0x52, 0x52, 0x52));
			return convertView;
		}
		
		class ViewHolder {
			TextView nameView;
			ImageView iconView;
		}
	}
}
