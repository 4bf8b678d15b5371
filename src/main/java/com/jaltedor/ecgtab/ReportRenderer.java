/*
 * Renders one electrocardiogram report page, either onto an A4-sized off-screen bitmap at 10
 * pixels per millimetre or into an A4 PDF through iText; the constructor picks the target once.
 * Header, millimetre grid, lead traces with calibration pulses, measurement panel and footer are
 * drawn by separate public methods. These share a moving vertical cursor (cursorY) and per-column
 * and per-slot position tables. Layout methods fill those tables and the row gain budget, then
 * drawLeads walks the sample buffer one grid unit per step; an optional dry run first derives
 * per-lead gain levels. finishOutput releases the bitmap or closes the PDF.
 */
package com.jaltedor.ecgtab;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;

import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Utilities;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import common.util.log.Logger;

/**
 * Each instance targets one output. In bitmap mode document, font and pdfContent stay null; in PDF
 * mode canvas, bitmap and the paints stay null. Each method must therefore be called only for the
 * mode the instance was built in. drawBitmapHeader, drawLeadLayout, drawInfoPanel,
 * drawBitmapFooter, drawLogoBar, toRgbBytes and saveJpeg need the bitmap. drawPdfLeadLayout,
 * drawPdfInfoPanel, drawPdfInfoBlock, drawPdfBottom and drawPdfLogoAndText need the PDF. drawGrid
 * and drawLeads take an isBitmap flag that has to match.
 */
public class ReportRenderer {
	/**
	 * Static, so shared by all instances; both header methods draw it, so the caller has to assign
	 * it before rendering.
	 */
	public static String reportTitle;
	/**
	 * Static and overwritten with a resource string by every constructor call.
	 */
	public static String setDateTitle;
	/**
	 * Static table filled by computeLeadRanges with each lead's max-minus-min span, one entry per
	 * lead index, shared by all instances.
	 */
	public static short[] leadAmplitudes = new short[12];

	/**
	 * Source of patient, hospital, filter, measurement and diagnosis fields read by the
	 * text-drawing methods.
	 */
	public GenerateData reportData;
	/**
	 * Private copy of the leading samples, stored lead after lead; computeLeadRanges reads it in
	 * blocks of m_nDomDataLength per lead.
	 */
	public short[] samples;

	private Document document;
	private BaseFont font;
	private PdfContentByte pdfContent;

	private Context context;
	private int sensitivity;
	private int paperSpeed;
	private float gridUnit; // 0.2mm
	private float mediumGridUnit; // 1mm
	private float largeGridUnit; // 5mm
	/**
	 * Height of the measurement panel: 560 px (56 mm) in bitmap mode, 160 pt in PDF mode.
	 */
	private float stripHeight;

	/**
	 * Grid size in large 5 mm squares: 38 x 36 in portrait and 54 x 32 in landscape, the same in
	 * both output modes; gridHeight and gridWidth are these counts times largeGridUnit.
	 */
	private float gridColumns;
	private float gridRows;
	private float gridHeight;
	private float gridWidth;
	/**
	 * Left edge of the grid, chosen so gridWidth is centred on the page width.
	 */
	private float originX;
	/**
	 * Vertical drawing cursor that every section reads and advances. In bitmap mode it is a pixel
	 * row that grows downwards. In PDF mode it is in points from the bottom of the page and grows
	 * upwards, so the same += steps move towards the top of the sheet.
	 */
	private float cursorY;

	/**
	 * Localised captions fetched once in the constructor; leadLabel depends on whether the
	 * waveform has 12 leads.
	 */
	private String ageLabel;
	private String leadLabel;
	private String reportInfoLabel;
	private String durationLabel;
	private String hrInfoLabel;
	private String analysisLabel;
	private String intervalLabel;
	private String axisLabel;
	private String printTimeLabel;
	private String reportNameLabel;
	private String rhythmLabel;
	private boolean portrait;

	private Bitmap bitmap;
	private Canvas canvas;
	/**
	 * Bitmap-mode paints. textPaint is left-aligned except inside drawLeadLayout, which switches
	 * it to centre for lead names and back at the end.
	 */
	private Paint textPaint;
	private Paint rightTextPaint;
	private Paint linePaint;
	/**
	 * Set by every layout call from hasHighAmplitude. When true, leads above index 5 are drawn at
	 * half height, and their calibration pulses are halved to match.
	 */
	private boolean halfGain = false;
	/**
	 * Left x of the trace area per column, one large square right of the column's left edge so the
	 * pulse and name fit before it. Indices 0-3 are lead columns; 4 (or 2 in mode 4) is the
	 * full-width rhythm strip.
	 */
	private float[] columnStartX = new float[5];
	/**
	 * Vertical centre line per slot: 0-11 the leads, 12-14 the rhythm rows.
	 */
	private float[] rowCenterY = new float[15];

	/**
	 * Height budget of one lead row, set by the layout methods as grid height in millimetre units
	 * times 100, divided by the number of rows. adjustLeadSlots compares sample magnitudes against
	 * it.
	 */
	private short gainLimit;
	private float[] traceX = new float[15]; // last plotted y per slot
	/**
	 * An x equal to columnStartX, or to columnStartX minus one large square, marks the start of a
	 * row; the draw methods then only seed the previous y instead of drawing.
	 */
	private float[] traceY = new float[5]; // current x per column
	/**
	 * Right end per column; the sample loops stop or wrap once x reaches one grid unit before it.
	 */
	private float[] columnEndX = new float[5];
	private Rect drawBounds;
	private boolean compactMode = false;
	/**
	 * Per-slot gain level fed to gain(). Only drawLeadsWithGains writes it, and it fills the table
	 * only when sensitivity is 8; the value scales both traces and calibration pulses.
	 */
	private int[] leadGain = new int[15];
	/**
	 * Copied from printFlag; it hides measurement and result text, while patient fields are still
	 * drawn.
	 */
	private boolean showInfo = true;
	/**
	 * Per-slot depth below zero remembered by adjustLeadSlots for the row beneath; -1 means none
	 * recorded yet.
	 */
	private int[] pendPeakVal = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};

	/**
	 * Sets up report rendering. If bmpFlag is true, draws to an off-screen A4 bitmap;
	 * otherwise opens a PDF document written to filePath.
	 */
	public ReportRenderer(Context ctx, String filePath, boolean portrait, boolean bmpFlag, GenerateData data,
			short[] rawSamples, int samplesPerPeriod, int paperSpeed, int sensitivity, boolean printFlag, boolean isAdjustPrint) {
		reportData = data;
		// samplesPerPeriod must not exceed rawSamples.length, or the arraycopy throws.
		samples = new short[samplesPerPeriod];
		System.arraycopy(rawSamples, 0, samples, 0, samplesPerPeriod);
		this.paperSpeed = paperSpeed;
		this.sensitivity = sensitivity;
		showInfo = printFlag;
		context = ctx;

		ageLabel = ctx.getResources().getString(R.string.prompt_age);
		// Any lead count other than 12 takes the 6-lead caption.
		leadLabel = ctx.getResources().getString(data.m_Waveform.m_nLeads != 12 ? R.string.prompt_6leadHeart : R.string.prompt_12leadHeart);
		reportInfoLabel = ctx.getResources().getString(R.string.prompt_reportinfo);
		durationLabel = ctx.getResources().getString(R.string.prompt_duration);
		hrInfoLabel = ctx.getResources().getString(R.string.analysis_hrinfo);
		analysisLabel = ctx.getResources().getString(R.string.analysis_analysisresult);
		intervalLabel = ctx.getResources().getString(R.string.prompt_interval);
		axisLabel = ctx.getResources().getString(R.string.prompt_axis);
		printTimeLabel = ctx.getResources().getString(R.string.prompt_printTime);
		reportNameLabel = ctx.getResources().getString(R.string.prompt_report_name);
		// Writes the static field, so every instance sees the latest constructor's value.
		setDateTitle = ctx.getResources().getString(R.string.prompt_setdate_title);
		rhythmLabel = ctx.getResources().getString(R.string.mode_rhythm);

		this.portrait = portrait;
		// Bitmap mode works in pixels at 10 px per mm on a 2100 x 2970 sheet: gridUnit 2 px (0.2
		// mm), medium square 10 px, large square 50 px.
		if (bmpFlag) {
			gridUnit = 2;
			mediumGridUnit = gridUnit * 5;
			largeGridUnit = mediumGridUnit * 5;
			stripHeight = 560;

			if (portrait) {
				// Portrait grid is 1900 x 1800 px, so originX = (2100 - 1900) / 2 = 100 and
				// cursorY = (2970 - 1800 - 1000) / 2 = 85, which leaves 1000 px for header and
				// panel.
				gridColumns = 38;
				gridRows = 36;
				gridHeight = gridRows * largeGridUnit;
				gridWidth = gridColumns * largeGridUnit;

				originX = (2100 - gridWidth) / 2;  //相对bitmap的位置
				cursorY = (2970 - gridHeight - 1000) / 2; //相对bitmap的位置
			} else {
				// Landscape grid is 2700 x 1600 px, so originX = (2970 - 2700) / 2 = 135 and
				// cursorY = (2100 - 1600 - 400) / 2 = 50.
				gridColumns = 54;
				gridRows = 32;
				gridHeight = gridRows * largeGridUnit;
				gridWidth = gridColumns * largeGridUnit;

				originX = (2970 - gridWidth) / 2;
				cursorY = (2100 - gridHeight - 400) / 2;
			}

			// Width and height swap with orientation; the page is then filled white before
			// anything is drawn.
			bitmap = Bitmap.createBitmap(portrait ? 2100 : 2970, portrait ? 2970 : 2100, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
			canvas.drawColor(Color.WHITE);

			textPaint = new Paint();
			textPaint.setColor(Color.BLACK);
			textPaint.setTextAlign(Paint.Align.LEFT);
			textPaint.setTextSize(30);
			rightTextPaint = new Paint();
			rightTextPaint.setColor(Color.BLACK);
			rightTextPaint.setTextAlign(Paint.Align.RIGHT);
			rightTextPaint.setTextSize(30);
			// Both text paints use the application typeface held statically by ECG_DrawView.
			textPaint.setTypeface(ECG_DrawView.appTypeface);
			rightTextPaint.setTypeface(ECG_DrawView.appTypeface);

			linePaint = new Paint();
			linePaint.setStyle(Paint.Style.STROKE);
			linePaint.setColor(Color.GRAY);
			// Grid and trace strokes are one grid unit (0.2 mm) wide in bitmap mode; setPenStyle
			// later changes only the colour.
			linePaint.setStrokeWidth(gridUnit);
		} else {
			// PDF mode works in points: 0.2 mm is about 0.567 pt, so a medium square is about 2.83
			// pt and a large one about 14.17 pt.
			gridUnit = Utilities.millimetersToPoints(0.2f); // 0.2mm
			Logger.e(isAdjustPrint ? "isAdjustPrint" : "not isAdjustPrint");
			mediumGridUnit = gridUnit * 5;
			largeGridUnit = mediumGridUnit * 5;
			stripHeight = 160;

			if (portrait) {
				gridColumns = 38;
				gridRows = 36;
				gridHeight = gridRows * largeGridUnit;
				gridWidth = gridColumns * largeGridUnit;

				// Portrait grid is about 38 x 14.17 = 538.6 pt wide, giving originX of about (595
				// - 538.6) / 2 = 28.2 pt.
				originX = (PageSize.A4.getWidth() - gridWidth) / 2;
				document = new Document(PageSize.A4);
			} else {
				gridColumns = 54;
				gridRows = 32;
				gridHeight = gridRows * largeGridUnit;
				gridWidth = gridColumns * largeGridUnit;

				// Landscape uses the rotated page, whose width is the A4 height of 842 pt; the
				// grid is about 765.4 pt wide, so originX is about 38.3 pt.
				originX = (PageSize.A4.getHeight() - gridWidth) / 2;
				document = new Document(PageSize.A4.rotate());
			}
			// PDF drawing starts 5 mm (about 14.17 pt) above the bottom edge and moves upwards as
			// sections are added.
			cursorY = Utilities.millimetersToPoints(5);
			try {
				BaseFont windowBaseFont = null;
				// The device type picks which embedded font asset is read. The asset is read in
				// one read() sized by available() and handed to iText as an embedded Identity-H
				// font.
				if (ECG_Main_Activity.deviceType == 0) {
					InputStream windowsfontstream = ctx.getResources().getAssets().open("fonts/simhei.ttf");
					int windowssize = windowsfontstream.available();
					byte[] windowsbuffer = new byte[windowssize];
					windowsfontstream.read(windowsbuffer);
					windowsfontstream.close();
					windowBaseFont = BaseFont.createFont("simhei.ttf", BaseFont.IDENTITY_H, true, false, windowsbuffer, null);
				} else {
					InputStream sannuofontstream = ctx.getResources().getAssets().open("fonts/SourceHanSans-Normal.otf");
					int windowssize = sannuofontstream.available();
					byte[] windowsbuffer = new byte[windowssize];
					sannuofontstream.read(windowsbuffer);
					sannuofontstream.close();
					windowBaseFont = BaseFont.createFont("SourceHanSans-Normal.otf", BaseFont.IDENTITY_H, true, false, windowsbuffer, null);
				}
				font = windowBaseFont;
				// The writer streams into filePath. The document must be opened before content is
				// drawn, and it stays open until finishOutput closes it.
				PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(filePath));
				document.open();
				pdfContent = writer.getDirectContent();
			} catch (DocumentException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Scales a length by the amplitude setting (5, 10, 40, 80, 160; others unchanged).
	 */
	private float scaleBySensitivity(float largeGridUnit, int sensitivity) {
		// Worked values in bitmap mode, with a 50 px large square: 5 gives 200, 10 gives 100, 40
		// gives 25, 80 gives 12.5, 160 gives 6.25, and any other value, such as 20, keeps 50. The
		// layout methods use the result as half the calibration pulse height.
		switch (sensitivity) {
			case 5:
				return largeGridUnit * 4;
			case 10:
				return largeGridUnit * 2;
			case 40:
				return largeGridUnit / 2;
			case 80:
				return largeGridUnit / 4;
			case 160:
				return largeGridUnit / 8;
		}
		return largeGridUnit;
	}

	/**
	 * Computes the number of samples needed to fill the trace area for the given lead mode.
	 */
	private int pixelsForStrip(int leadMode, float samplesPerPx) {
		// Each x step of one grid unit consumes samplesPerPx samples, so width / gridUnit *
		// samplesPerPx is the sample count for one row. Rhythm rows that wrap add one large square
		// per continuation row, because those rows restart one large square left of columnStartX.
		switch (leadMode) {
			case 0:
			case 6:
				return (int) ((columnEndX[0] - columnStartX[0]) / gridUnit * samplesPerPx);
			case 1:
				// Six rows: the first spans w and the other five w + L (L = one large square), 6(w
				// + L) - L in all. Example in a landscape bitmap with samplesPerPx 1: w = 2650 and
				// L = 50, so 2700 / 2 * 6 - 25 = 8075 samples.
				return (int) ((columnEndX[0] - columnStartX[0] + largeGridUnit) / gridUnit * samplesPerPx * 6 - largeGridUnit / gridUnit * samplesPerPx);
			case 7:
				// The same rule with three rows.
				return (int) ((columnEndX[0] - columnStartX[0] + largeGridUnit) / gridUnit * samplesPerPx * 3 - largeGridUnit / gridUnit * samplesPerPx);
			case 2:
				// Mode 2 sizes the three-row rhythm strip in column 4; the 3 x 4 block runs
				// alongside it and stops on its own flag.
				return (int) ((columnEndX[4] - columnStartX[4] + largeGridUnit) / gridUnit * samplesPerPx * 3 - largeGridUnit / gridUnit * samplesPerPx);
			case 3:
				// In portrait the rhythm column is sampled at AppUtils.getSpeedPixels(0) instead
				// of samplesPerPx, matching rhythmGainThis in drawLeadsWithSlots.
				if (portrait) {
					return (int) ((columnEndX[4] - columnStartX[4]) / gridUnit * AppUtils.getSpeedPixels(0));
				}
				return (int) ((columnEndX[4] - columnStartX[4]) / gridUnit * samplesPerPx);
			case 4:
				if (portrait) {
					return (int) ((columnEndX[2] - columnStartX[2]) / gridUnit * AppUtils.getSpeedPixels(0));
				}
				return (int) ((columnEndX[2] - columnStartX[2]) / gridUnit * samplesPerPx);
			case 5:
				// One rhythm row, so the expression reduces to w / gridUnit * samplesPerPx.
				return (int) ((columnEndX[4] - columnStartX[4] + largeGridUnit) / gridUnit * samplesPerPx - largeGridUnit / gridUnit * samplesPerPx);
			default:
				// Unknown modes yield 0 samples, so drawLeadsWithSlots runs no iterations and
				// draws nothing.
				return 0;
		}
	}

	/**
	 * Returns an empty string when value equals emptyValue, so a zero measurement prints blank.
	 * Example: (120, 0) gives "120" and (0, 0) gives "".
	 */
	private String textIfDiffers(int value, int emptyValue) {
		return value == emptyValue ? "" : String.valueOf(value);
	}

	/**
	 * Routes one sample to the bitmap or PDF path; both read and update the same traceX entry for
	 * the slot.
	 */
	private void drawTrace(int rowIndex, int slotIdx, int lead, int sampleValue, float lineScale, boolean isBitmap) {
		if (isBitmap) {
			drawBitmapTrace(rowIndex, slotIdx, lead, sampleValue, lineScale);
		} else {
			drawPdfTrace(rowIndex, slotIdx, lead, sampleValue, lineScale);
		}
	}

	/**
	 * Draws the calibration pulse in front of a lead on the bitmap.
	 */
	private void drawMarker(int rowIndex, int slotIdx, int lead, boolean highAmplitude, float lineScale) {
		// Leads above index 5 are drawn at half gain when highAmplitude is set, so their pulse is
		// halved to stay on the same scale as the trace.
		if (highAmplitude && lead > 5) {
			lineScale /= 2;
		}
		// Ten points form five segments in x,y pairs. The baseline runs from 45 to 35 px left of
		// the column start at centre + lineScale, then rises to centre - lineScale, crosses to 15
		// px left, drops back and continues to 5 px left. Bitmap y grows downwards, so the pulse
		// rises 2 x lineScale and is 20 px (2 mm) wide. With lineScale 50 it is 100 px (10 mm)
		// tall.
		float[] points = new float[20];
		points[0] = columnStartX[rowIndex] - 45;
		points[1] = rowCenterY[slotIdx] + lineScale;
		points[2] = columnStartX[rowIndex] - 35;
		points[3] = rowCenterY[slotIdx] + lineScale;
		points[4] = columnStartX[rowIndex] - 35;
		points[5] = rowCenterY[slotIdx] + lineScale;
		points[6] = columnStartX[rowIndex] - 35;
		points[7] = rowCenterY[slotIdx] - lineScale;
		points[8] = columnStartX[rowIndex] - 35;
		points[9] = rowCenterY[slotIdx] - lineScale;
		points[10] = columnStartX[rowIndex] - 15;
		points[11] = rowCenterY[slotIdx] - lineScale;
		points[12] = columnStartX[rowIndex] - 15;
		points[13] = rowCenterY[slotIdx] - lineScale;
		points[14] = columnStartX[rowIndex] - 15;
		points[15] = rowCenterY[slotIdx] + lineScale;
		points[16] = columnStartX[rowIndex] - 15;
		points[17] = rowCenterY[slotIdx] + lineScale;
		points[18] = columnStartX[rowIndex] - 5;
		points[19] = rowCenterY[slotIdx] + lineScale;
		canvas.drawLines(points, linePaint);
	}

	/**
	 * Draws a centered lead label into the PDF.
	 */
	private void drawPdfLabel(String label, float x, float y) {
		// Each label is its own text object, so it must not be called while another text object is
		// open. The font must already be set; drawPdfLeadLayout sets it first.
		pdfContent.beginText();
		pdfContent.showTextAligned(PdfContentByte.ALIGN_CENTER, label, x, y, 0);
		pdfContent.endText();
	}

	/**
	 * Draws "&"-separated result lines, at most maxLines, truncating each to maxWidth.
	 */
	private void drawWrappedText(String text, float x, float y, int lineStep, int maxLines, boolean isBitmap, int maxWidth) {
		// Does nothing for null or empty text. In PDF mode it only issues showTextAligned calls,
		// so the caller must have a text object open. lineStep is negative there because PDF y
		// grows upwards.
		if (text != null && !text.isEmpty()) {
			String[] lines = text.split("&");
			// Marks that entries exist beyond maxLines, so the last visible entry gets an ellipsis
			// suffix.
			boolean truncated = lines.length > maxLines;
			int lineIdx = 0;
			for (int row = 0; row < maxLines; row++) {
				// When automatic analysis is off and the report flag is not 1, at most the first
				// entry is drawn, and only when resultClassify is set; every later row prints
				// nothing.
				if (!SettingsManager.analysisAuto && ECG_DrawView.reportPrintedFlag != 1) {
					if (SettingsManager.resultClassify || ECG_DrawView.reportPrintedFlag == 1) {
						float firstX;
						// Landscape moves the first entry right (250 px on the bitmap, 80 pt in
						// the PDF) and one lineStep back, onto the line before the list; portrait
						// keeps it at the list origin.
						if (!portrait) {
							firstX = isBitmap ? x + 250 : x + 80;
						} else {
							firstX = x;
						}
						float firstY = !portrait ? y - lineStep : y;
						if (row == 0) {
							if (isBitmap) {
								canvas.drawText(lines[row], firstX, firstY, textPaint);
							} else {
								pdfContent.showTextAligned(PdfContentByte.ALIGN_LEFT, lines[row], firstX, firstY, 0);
							}
						}
					}
				} else {
					// diagnosisSummary puts result 0 first under this same condition, so lines[0]
					// is printed apart on row 0. The next entry follows at (x, y) in the same
					// iteration, which consumes two entries.
					if (row == 0 && (SettingsManager.resultClassify || ECG_DrawView.reportPrintedFlag == 1)) {
						float firstX;
						if (!portrait) {
							firstX = isBitmap ? x + 250 : x + 80;
						} else {
							firstX = x;
						}
						float firstY = !portrait ? y - lineStep : y;
						if (isBitmap) {
							canvas.drawText(lines[lineIdx], firstX, firstY, textPaint);
						} else {
							pdfContent.showTextAligned(PdfContentByte.ALIGN_LEFT, lines[lineIdx], firstX, firstY, 0);
						}
						lineIdx++;
						// Portrait places the second entry one line after the first. In landscape
						// the first sits on the line before, so the second stays at y. Together
						// with the step at the end of the loop, portrait advances two lines on row
						// 0.
						if (portrait) {
							y += lineStep;
						}
						if (lineIdx < lines.length && lineIdx < maxLines) {
							if (!isBitmap) {
								pdfContent.showTextAligned(PdfContentByte.ALIGN_LEFT, lines[lineIdx], x, y, 0);
							} else {
								canvas.drawText(lines[lineIdx], x, y, textPaint);
							}
							lineIdx++;
						}
					} else if (lineIdx < lines.length && lineIdx < maxLines) {
						if (lineIdx == maxLines - 1 && truncated) {
							lines[lineIdx] = lines[lineIdx] + "......";
						}
						if (!isBitmap) {
							pdfContent.showTextAligned(PdfContentByte.ALIGN_LEFT, AppUtils.ellipsizePdf(lines[lineIdx], font, 9, maxWidth), x, y, 0);
						} else {
							canvas.drawText(AppUtils.ellipsizeEnd(lines[lineIdx], textPaint, maxWidth), x, y, textPaint);
						}
						lineIdx++;
					}
				}
				// y advances on every iteration, even when a row draws nothing, so rows keep fixed
				// positions.
				y += lineStep;
			}
		}
	}

	/**
	 * In bitmap mode only the colour changes; the stroke width stays as set in the constructor. In
	 * PDF mode the pending path is stroked first, so it keeps the previous pen, and only later
	 * segments use the new width and colour. drawGrid relies on this to give thin and bold lines
	 * different pens.
	 */
	private void setPenStyle(boolean isGraping, int color, float penWidth) {
		if (isGraping) {
			linePaint.setColor(color);
		} else {
			pdfContent.stroke();
			pdfContent.setLineWidth(penWidth);
			pdfContent.setColorStroke(new BaseColor(color));
		}
	}

	/**
	 * Raises the gain reduction level of a slot group (0 -> 2 -> 3) while its sample would
	 * overflow the available lead height, and tracks the offset carried to the next slot.
	 */
	private void adjustLeadSlots(LeadSlot[] slots, int[] slotTable, int[] samp, int zone, int sampleValue, int rhythmRepeat) {
		// A sample of 32767 marks a gap and skips all sizing; the else branch only passes on the
		// remembered depth.
		if (sampleValue != 32767) {
			// Top row of a column group, or first pass of a rhythm strip: only the positive
			// excursion counts, and it must stay under half the row budget. Example: gainLimit
			// 1333 gives 666. A sample of 1500 at level 0 is at least 666, so the level goes to 2;
			// 750 still is, so it goes to 3 and the loop stops at the lowest gain.
			if (slots[zone].kind == 1 && slots[zone].index == 0 || slots[zone].kind != 1 && rhythmRepeat == 0) {
				while (slotTable[zone] != 3 && (sampleValue < 0 ? 0 : sampleValue)
						* (slotTable[zone] == 2 ? 0.5F : slotTable[zone] == 3 ? 0.25F : 1.0F) >= gainLimit / 2) {
					// Levels only step 0 -> 2 -> 3 and never rise again. The new level is copied
					// to every slot of the same group so a column keeps one scale. Slots never
					// assigned keep group 0, so they also follow group 0.
					slotTable[zone] = slotTable[zone] == 0 ? 2 : 3;
					for (int i = 0; i < 15; i++) {
						if (slots[i].group == slots[zone].group) {
							slotTable[i] = slotTable[zone];
						}
					}
				}
			}
			// Lower rows, or later rhythm passes: the sample's height plus the depth carried from
			// the row above (samp[0]) must fit in one full row budget. Example: depth 400 and
			// sample 1000 at level 0 give 1400, which reaches 1333, so the level drops to 2 and
			// 700 fits.
			if (slots[zone].kind == 1 && slots[zone].index > 0 || slots[zone].kind != 1 && rhythmRepeat > 0) {
				while (slotTable[zone] != 3) {
					float scale = slotTable[zone] == 2 ? 0.5F : slotTable[zone] == 3 ? 0.25F : 1.0F;
					if (!(((sampleValue < 0 ? 0 : sampleValue) + samp[0]) * scale >= gainLimit)) {
						break;
					}
					slotTable[zone] = slotTable[zone] == 0 ? 2 : 3;
					for (int i = 0; i < 15; i++) {
						if (slots[i].group == slots[zone].group) {
							slotTable[i] = slotTable[zone];
						}
					}
				}
			}
			// Every row except the last remembers how far it dips below zero (0 for positive
			// samples). This becomes the carry for the next row processed in the same step, kept
			// in samp[0] and also in pendPeakVal for later gap samples.
			if (slots[zone].kind == 1 && slots[zone].index < slots[zone].limit
					|| slots[zone].kind != 1 && rhythmRepeat < slots[zone].kind - 1) {
				int value = 0 - sampleValue;
				if (value < 0) {
					value = 0;
				}
				samp[0] = value;
				pendPeakVal[zone] = value;
			}
			// Last row: nothing sits below it, so only its own depth must fit in half a row
			// budget. The method returns as soon as it fits.
			if (slots[zone].kind == 1 && slots[zone].index == slots[zone].limit
					|| slots[zone].kind != 1 && rhythmRepeat == slots[zone].kind - 1) {
				while (slotTable[zone] != 3) {
					float scale = slotTable[zone] == 2 ? 0.5F : slotTable[zone] == 3 ? 0.25F : 1.0F;
					int value = 0 - sampleValue;
					if (value < 0) {
						value = 0;
					}
					if (!(value * scale >= gainLimit / 2)) {
						return;
					}
					slotTable[zone] = slotTable[zone] == 0 ? 2 : 3;
					for (int i = 0; i < 15; i++) {
						if (slots[i].group == slots[zone].group) {
							slotTable[i] = slotTable[zone];
						}
					}
				}
			}
		} else if (slots[zone].kind == 1 && slots[zone].index < slots[zone].limit
				|| slots[zone].kind != 1 && rhythmRepeat < slots[zone].kind - 1) {
			// A gap in a non-last row carries the depth remembered from an earlier real sample, or
			// 0 if none has been seen yet.
			if (pendPeakVal[zone] != -1) {
				samp[0] = pendPeakVal[zone];
			} else {
				samp[0] = 0;
			}
		}
	}

	/**
	 * True when chest leads (V1-V6) exceed the threshold and should be drawn at half gain.
	 */
	private boolean hasHighAmplitude(int displaySpeed, short threshold) {
		// Compact mode, set by sensitivity 6 or 7, always reports high amplitude.
		if (compactMode) {
			return true;
		}
		// Otherwise high amplitude is reported only with the printQrsHalve setting and sensitivity
		// 1, when any of leads 6-11 has a qrs_Amplitude above 1.25 x threshold. The product uses
		// integer arithmetic, so a threshold of 1333 gives a cut-off of 6665 / 4 = 1666.
		if (SettingsManager.printQrsHalve && sensitivity == 1 || compactMode) {
			for (int lead = 6; lead < 12; lead++) {
				if (ECG_Analysis.qrs_Amplitude[lead] > threshold * 5 / 4) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Draws one ECG sample segment into the PDF, clipped to the grid; 32767 marks a gap
	 * and is drawn as a red tick.
	 */
	private void drawPdfTrace(int rowIndex, int slotIdx, int lead, int sampleValue, float lineScale) {
		// A gap is drawn only if the last y is at or below the grid top. It is a red stroke from
		// 15 grid units (3 mm) below to 15 above the last y, slanting one grid unit in x. Pending
		// segments are stroked first so they stay black, and black is restored afterwards; traceX
		// is left unchanged.
		if (sampleValue == 32767) {
			if (traceX[slotIdx] <= cursorY) {
				pdfContent.stroke();
				pdfContent.setColorStroke(new BaseColor(Color.RED));
				float topY = traceX[slotIdx] + 3 * gridUnit * 5;
				pdfContent.moveTo(traceY[rowIndex] - gridUnit, traceX[slotIdx] - gridUnit * 3 * 5);
				pdfContent.lineTo(traceY[rowIndex], topY);
				pdfContent.stroke();
				pdfContent.setColorStroke(new BaseColor(Color.BLACK));
			}
			return;
		}
		// Sample units per point are lineScale / gridUnit, and doubling the divisor halves leads
		// above index 5 under halfGain. PDF y grows upwards, so positive samples plot above
		// rowCenterY.
		float unitsPerPoint = lineScale / gridUnit;
		if (lead > 5 && halfGain) {
			unitsPerPoint *= 2;
		}
		// At a row start nothing is drawn; the else branch only seeds the previous y so the next
		// step has a start point.
		if (traceY[rowIndex] != columnStartX[rowIndex] && traceY[rowIndex] != columnStartX[rowIndex] - largeGridUnit) {
			float newY = sampleValue / unitsPerPoint + rowCenterY[slotIdx];
			float previousY = traceX[slotIdx];
			float fromY = 0;
			float toY = 0;
			boolean skip = false;
			// Rising segment, clipped to the band from cursorY - gridHeight up to cursorY. It is
			// skipped when it starts above the top or ends below the bottom. It is cut at the top
			// when it crosses it, and starts at the bottom when it comes up from below.
			if (newY > previousY) {
				if (previousY > cursorY) {
					skip = true;
				} else if (newY < cursorY - gridHeight) {
					skip = true;
				} else if (newY > cursorY) {
					fromY = previousY;
					toY = cursorY;
				} else {
					fromY = previousY < cursorY - gridHeight ? cursorY - gridHeight : previousY;
					toY = newY;
				}
			} else if (newY < previousY) {
				// Falling segment, clipped the same way: cut at the bottom edge, or started at the
				// top edge when it enters from above.
				if (previousY < cursorY - gridHeight || newY > cursorY) {
					skip = true;
				} else if (newY < cursorY - gridHeight) {
					fromY = previousY;
					toY = cursorY - gridHeight;
				} else if (previousY > cursorY) {
					toY = newY;
					fromY = cursorY;
				} else {
					fromY = previousY;
					toY = newY;
				}
			} else {
				// A flat step is drawn only when it lies inside the band.
				if (!(newY <= cursorY) || !(newY >= cursorY - gridHeight)) {
					skip = true;
				} else {
					fromY = previousY;
					toY = newY;
				}
			}
			// Each segment runs from one grid unit left of the current x to x and is stroked at
			// once.
			if (!skip) {
				pdfContent.moveTo(traceY[rowIndex] - gridUnit, fromY);
				pdfContent.lineTo(traceY[rowIndex], toY);
				pdfContent.stroke();
			}
			// The unclipped y is kept even when nothing was drawn, so the trace resumes at the
			// right height once it comes back into the band.
			traceX[slotIdx] = newY;
		} else {
			traceX[slotIdx] = sampleValue / unitsPerPoint + rowCenterY[slotIdx];
		}
	}

	/**
	 * Draws the calibration pulse in front of a lead in the PDF.
	 */
	private void drawPdfMarker(int rowIndex, int slotIdx, int lead, boolean highAmplitude, float lineScale) {
		// The same halving as drawMarker. PDF y grows upwards, so the baseline is rowCenterY -
		// lineScale and the pulse top rowCenterY + lineScale. The pulse spans 4.5 mm to 0.5 mm
		// left of the column start, with a 2 mm wide top between 3.5 mm and 1.5 mm.
		if (lead > 5 && highAmplitude) {
			lineScale /= 2;
		}
		pdfContent.moveTo(columnStartX[rowIndex] - Utilities.millimetersToPoints(4.5f), rowCenterY[slotIdx] - lineScale);
		pdfContent.lineTo(columnStartX[rowIndex] - Utilities.millimetersToPoints(3.5f), rowCenterY[slotIdx] - lineScale);
		pdfContent.lineTo(columnStartX[rowIndex] - Utilities.millimetersToPoints(3.5f), rowCenterY[slotIdx] + lineScale);
		pdfContent.lineTo(columnStartX[rowIndex] - Utilities.millimetersToPoints(1.5f), rowCenterY[slotIdx] + lineScale);
		pdfContent.lineTo(columnStartX[rowIndex] - Utilities.millimetersToPoints(1.5f), rowCenterY[slotIdx] - lineScale);
		pdfContent.lineTo(columnStartX[rowIndex] - Utilities.millimetersToPoints(0.5f), rowCenterY[slotIdx] - lineScale);
		pdfContent.stroke();
	}

	/**
	 * Gain factor for a gain level: 1 doubles, 2 halves, 3 quarters, others unchanged.
	 */
	private float gain(int level) {
		// The layout methods multiply pulse height and label offset by this factor, and
		// drawLeadsWithSlots multiplies each sample by it, so pulse and trace change scale
		// together.
		float result = 1;
		switch (level) {
			case 1:
				result = 2;
				break;
			case 2:
				result = 0.5F;
				break;
			case 3:
				result = 0.25F;
				break;
		}
		return result;
	}

	/**
	 * Assembles the filter summary: high-pass, low-pass or EMG, notch, speed and gain.
	 */
	private String filterSummary() {
		// The result is one line: high-pass label, " - " and low-pass label, " AC " and notch
		// label, then paper speed with mm/s and sensitivity with mm/mV. High-pass type 19 prints
		// as 0Hz.
		StringBuilder summary = new StringBuilder();
		int hpType = reportData.m_Filter.m_nHPType;
		summary.append(hpType == 19 ? "0Hz" : AppUtils.getFilterLabel(hpType));
		FilterInfo filter = reportData.m_Filter;
		String lowPass;
		// EMG type 12 leaves the upper band to the low-pass setting, whose own type 12 prints as
		// 350Hz; any other EMG type supplies the label instead.
		if (filter.m_nEMGType == 12) {
			if (filter.m_nLPType == 12) {
				lowPass = " - 350Hz";
			} else {
				lowPass = " - " + AppUtils.getBandwidthLabel(reportData.m_Filter.m_nLPType);
			}
		} else {
			lowPass = " - " + AppUtils.getHzLabel(reportData.m_Filter.m_nEMGType);
		}
		// paperSpeed goes through getAmplitudeLabel and sensitivity through getSpeedLabel, each
		// with the unit suffix shown.
		return summary.append(lowPass).append(" AC " + AppUtils.getFrequencyLabel50(reportData.m_Filter.m_nNotchType))
				.append(" " + AppUtils.getAmplitudeLabel(paperSpeed) + "mm/s")
				.append(" " + AppUtils.getSpeedLabel(sensitivity) + "mm/mV").toString();
	}

	/**
	 * Joins the diagnosis texts with "&"; the first one only when enabled.
	 */
	private String diagnosisSummary() {
		String summary = "";
		// Null results are skipped, and result 0 appears only with resultClassify or
		// reportPrintedFlag 1. drawWrappedText splits on the "&" separators. No results give an empty
		// string.
		for (int i = 0; i < reportData.m_Result.length; i++) {
			if ((SettingsManager.resultClassify || ECG_DrawView.reportPrintedFlag == 1 || i != 0) && reportData.m_Result[i] != null) {
				if (!summary.isEmpty()) {
					summary = summary + "&";
				}
				summary = summary + reportData.m_Result[i].m_sDiagnosisText;
			}
		}
		return summary;
	}

	/**
	 * A heart rate of 0 counts as no analysis; every measurement field then prints only its unit.
	 */
	private boolean hasMeasurements() {
		return reportData.m_Param.m_nHR != 0;
	}

	/**
	 * Modes 2 and 5 keep the initial "3 x 4 + 1R", modes 1 and 7 use the localised rhythm caption,
	 * and unknown modes give an empty name.
	 */
	public String layoutName(int leadMode) {
		String name = "3 x 4 + 1R";
		switch (leadMode) {
			case 0:
				name = reportData.m_Waveform.m_nLeads == 12 ? "12 x 1" : "6 x 1";
				break;
			case 1:
			case 7:
				name = rhythmLabel;
				break;
			case 2:
			case 5:
				break;
			case 3:
				name = "3 x 4 + 3R";
				break;
			case 4:
				name = "6 x 2 + 1R";
				break;
			case 6:
				name = "3 x 4";
				break;
			default:
				name = "";
				break;
		}
		return name;
	}

	/**
	 * Lets patient fields that were never filled print as blank.
	 */
	public String nullToEmpty(String text) {
		return text == null ? "" : text;
	}

	/**
	 * Draws the measurement and analysis panel below the grid on the bitmap.
	 */
	public void drawInfoPanel() {
		// Leaves a 10 px gap under the grid, then frames a panel of stripHeight (560 px) across
		// the grid width with the grid pen. Example in portrait: a grid ending at 2205 gives a
		// panel from 2215 to 2775, where cursorY ends.
		cursorY += 10f;
		canvas.drawRect(originX, cursorY, originX + gridWidth, cursorY + stripHeight, linePaint);

		float infoLine0Y = cursorY + 80;
		// Labels start 20 px in, with values right-aligned 200 px further. The second label column
		// starts 110 px after that, its values ending 380 px to the right of its label.
		float labelCol0X = originX + 20;
		float valueCol0X = labelCol0X + 200;
		float labelCol1X = valueCol0X + 110;

		textPaint.setTextSize(30);
		StringBuilder infoStringBuilder = new StringBuilder();

		// Section captions are wrapped in corner brackets, one at the panel top and one 250 px
		// down above the result list.
		if (showInfo) {
			infoStringBuilder.append("\u3010");
			infoStringBuilder.append(hrInfoLabel);
			infoStringBuilder.append("\u3011");
			canvas.drawText(infoStringBuilder.toString(), labelCol0X - 20, cursorY + 40, textPaint);
			infoStringBuilder.delete(0, (infoStringBuilder.length()));
			infoStringBuilder.append("\u3010");
			infoStringBuilder.append(analysisLabel);
			infoStringBuilder.append("\u3011");
			canvas.drawText(infoStringBuilder.toString(), labelCol0X - 20, cursorY + 250, textPaint);

			canvas.drawText("HR", labelCol0X, infoLine0Y, textPaint);
			canvas.drawText(":", labelCol0X + 70, infoLine0Y, rightTextPaint);
			// Values are right-aligned against fixed x positions so differing widths line up; with
			// no measurements only the unit is printed.
			String szHR = hasMeasurements() ? (reportData.m_Param.m_nHR) + "" : "";
			canvas.drawText(szHR + " bpm", valueCol0X, infoLine0Y, rightTextPaint);
			canvas.drawText("QT/QTc", labelCol1X, infoLine0Y, textPaint);
			canvas.drawText(":", labelCol1X + 130, infoLine0Y, rightTextPaint);
			infoStringBuilder.delete(0, (infoStringBuilder.length()));
			if (hasMeasurements()) {
				infoStringBuilder.append(reportData.m_Param.m_nQTInterval); // ms
				infoStringBuilder.append("/");
				infoStringBuilder.append(reportData.m_Param.m_nQTcInterval); // ms
			}
			infoStringBuilder.append(" ms");
			canvas.drawText(infoStringBuilder.toString(), labelCol1X + 380, infoLine0Y, rightTextPaint);
		}

		float infoLine1Y = infoLine0Y + 40;
		if (showInfo) {
			canvas.drawText("P", labelCol0X, infoLine1Y, textPaint);
			canvas.drawText(":", labelCol0X + 70, infoLine1Y, rightTextPaint);
			// P-wave values print "*" when m_bPExits is false, and blank when the stored width is
			// 0.
			canvas.drawText((hasMeasurements() ? (reportData.m_Param.m_bPExits ? textIfDiffers(reportData.m_Param.m_nPWidth, 0) : "*") : "") + " ms ", valueCol0X, infoLine1Y, rightTextPaint);
			canvas.drawText("P/QRS/T", labelCol1X, infoLine1Y, textPaint);
			canvas.drawText(":", labelCol1X + 130, infoLine1Y, rightTextPaint);
			infoStringBuilder.delete(0, (infoStringBuilder.length()));
			if (hasMeasurements()) {
				infoStringBuilder.append(reportData.m_Param.m_bPExits ? textIfDiffers(reportData.m_Param.m_nPAxis, 0) : "*");
				infoStringBuilder.append("/");
				infoStringBuilder.append(reportData.m_Param.m_nQRSAxis);
				infoStringBuilder.append("/");
				infoStringBuilder.append(reportData.m_Param.m_nTAxis);
			}
			infoStringBuilder.append(" \u00b0");
			canvas.drawText(infoStringBuilder.toString(), labelCol1X + 380, infoLine1Y, rightTextPaint);
		}

		float infoLine2Y = infoLine1Y + 40;
		if (showInfo) {
			canvas.drawText("PR", labelCol0X, infoLine2Y, textPaint);
			canvas.drawText(":", labelCol0X + 70, infoLine2Y, rightTextPaint);
			canvas.drawText((hasMeasurements() ? (reportData.m_Param.m_bPExits ? textIfDiffers(reportData.m_Param.m_nPRInterval, 0) : "*") : "") + " ms ", valueCol0X, infoLine2Y, rightTextPaint);

			// The RV5/SV1 rows exist only for 12-lead records.
			if (reportData.m_Waveform.m_nLeads == 12) {
				canvas.drawText("RV5/SV1", labelCol1X, infoLine2Y, textPaint);
				canvas.drawText(":", labelCol1X + 130, infoLine2Y, rightTextPaint);
				infoStringBuilder.delete(0, (infoStringBuilder.length()));
				if (hasMeasurements()) {
					infoStringBuilder.append(ECG_Analysis.floatToString(reportData.m_Param.m_nRV5 / 1000.0f));
					infoStringBuilder.append("/");
					infoStringBuilder.append(ECG_Analysis.floatToString(reportData.m_Param.m_nSV1 / 1000.0f));
				}
				infoStringBuilder.append(" mV");
				canvas.drawText(infoStringBuilder.toString(), labelCol1X + 380, infoLine2Y, rightTextPaint);
			}
		}

		float infoLine3Y = infoLine2Y + 40;
		if (showInfo) {
			canvas.drawText("QRS", labelCol0X, infoLine3Y, textPaint);
			canvas.drawText(":", labelCol0X + 70, infoLine3Y, rightTextPaint);
			canvas.drawText((hasMeasurements() ? reportData.m_Param.m_nQRSDuration + "" : "") + " ms ", valueCol0X, infoLine3Y, rightTextPaint);

			if (reportData.m_Waveform.m_nLeads == 12) {
				canvas.drawText("RV5+SV1", labelCol1X, infoLine3Y, textPaint);
				canvas.drawText(":", labelCol1X + 130, infoLine3Y, rightTextPaint);
				// Magnitudes are added, so a negative SV1 still increases the sum. Stored values
				// are divided by 1000 for display; for example 1800 and -900 give 1.8 + 0.9 = 2.7.
				float sum = Math.abs(reportData.m_Param.m_nRV5 / 1000f) + Math.abs(reportData.m_Param.m_nSV1 / 1000f);
				String szHRC = hasMeasurements() ? ECG_Analysis.floatToString(sum) : "";
				canvas.drawText(szHRC + " mV", labelCol1X + 380, infoLine3Y, rightTextPaint);
			}
		}

		float resultY = infoLine3Y + 90;
		if (showInfo) {
			// Results start 90 px below the last measurement row, 40 px apart, at most five. Each
			// is ellipsized to the panel width minus a right margin of 350 or 400 px, depending on
			// device type.
			drawWrappedText(diagnosisSummary(), labelCol0X, resultY, 40, 5, true, (int) (originX + gridWidth - (ECG_Main_Activity.deviceType == 0 ? 350 : 400) - labelCol0X));
		}

		cursorY += stripHeight;
	}

	/**
	 * Draws one ECG sample segment on the bitmap, clipped to the draw bounds; 32767 marks
	 * a gap and is drawn as a red tick.
	 */
	public void drawBitmapTrace(int rowIndex, int slotIdx, int lead, int sampleValue, float lineScale) {
		// A gap draws a red vertical tick 15 grid units (3 mm) above and below the last y, one
		// grid unit left of x, only when the last y is not above the grid top. traceX is not
		// moved, so the trace resumes from the old y.
		if (sampleValue == 32767) {
			if (traceX[slotIdx] >= drawBounds.top) {
				linePaint.setColor(Color.RED);
				float bottomY = traceX[slotIdx] + 3 * gridUnit * 5;
				canvas.drawLine(traceY[rowIndex] - gridUnit, traceX[slotIdx] - gridUnit * 3 * 5, traceY[rowIndex] - gridUnit, bottomY, linePaint);
				linePaint.setColor(Color.BLACK);
			}
			return;
		}
		// Sample units per pixel are lineScale / 2, 2 being the bitmap gridUnit, which gives the
		// same ratio as drawPdfTrace. The sign is flipped below because bitmap y grows downwards.
		// Example: lineScale 10 and sample 200 give 200 / 5 = 40 px above rowCenterY.
		float unitsPerPixel = lineScale / 2;
		if (lead > 5 && halfGain) {
			unitsPerPixel *= 2;
		}
		if (traceY[rowIndex] != columnStartX[rowIndex] && traceY[rowIndex] != columnStartX[rowIndex] - largeGridUnit) {
			float newY = -sampleValue / unitsPerPixel + rowCenterY[slotIdx];
			float previousY = traceX[slotIdx];
			int top = drawBounds.top;
			int bottom = drawBounds.bottom;
			boolean skip = false;
			float fromY = 0;
			float toY = 0;
			// Rising on screen (smaller y). The segment is skipped if it starts above
			// drawBounds.top or ends below the bottom. Crossing the top, it is cut one grid unit
			// inside it; entering from below, it starts one grid unit above the bottom, keeping
			// strokes off the border lines.
			if (newY < previousY) {
				if (previousY < top) {
					skip = true;
				} else if (newY > bottom) {
					skip = true;
				} else if (newY < top) {
					fromY = previousY;
					toY = top + gridUnit;
				} else {
					fromY = previousY > bottom ? bottom - gridUnit : previousY;
					toY = newY;
				}
			} else if (newY > previousY) {
				// Falling on screen: the mirror case, cut one grid unit above the bottom or
				// started one grid unit below the top.
				if (previousY > bottom) {
					skip = true;
				} else if (newY < top) {
					skip = true;
				} else if (newY > bottom) {
					fromY = previousY;
					toY = bottom - gridUnit;
				} else {
					fromY = previousY < top ? top + gridUnit : previousY;
					toY = newY;
				}
			} else {
				// A flat step is drawn only inside the bounds.
				if (!(newY >= top) || !(newY <= bottom)) {
					skip = true;
				} else {
					fromY = previousY;
					toY = newY;
				}
			}
			if (!skip) {
				canvas.drawLine(traceY[rowIndex] - gridUnit, fromY, traceY[rowIndex], toY, linePaint);
			}
			// Keeps the unclipped y, as drawPdfTrace does.
			traceX[slotIdx] = newY;
		} else {
			traceX[slotIdx] = -sampleValue / unitsPerPixel + rowCenterY[slotIdx];
		}
	}

	/**
	 * Plain drawing pass without gain computation.
	 */
	public void drawLeads(int leadMode, int sampleOffset, int yOffset, int dataLen, int sampleCount, short[] rawData, float samplesPerPx, float displaySpeed, int[] channelMap, boolean isBitmap) {
		drawLeadsWithSlots(leadMode, sampleOffset, yOffset, dataLen, sampleCount, rawData, samplesPerPx, displaySpeed, channelMap, isBitmap, false, null);
	}

	/**
	 * Draws the traces of the given lead mode; with enableSlots, only computes the gain
	 * levels per lead into slotTable instead of drawing.
	 */
	public void drawLeadsWithSlots(int leadMode, int sampleOffset, int yOffset, int dataLen, int sampleCount, short[] rawData, float samplesPerPx, float displaySpeed, int[] channelMap, boolean isBitmap, boolean enableSlots, int[] slotTable) {
		// Sensitivity 6 and 7 turn on compactMode, which stays set for later calls. Sensitivity 7
		// also halves the scale handed down as lineScale.
		if (sensitivity == 6) {
			compactMode = true;
		} else if (sensitivity == 7) {
			compactMode = true;
			displaySpeed = displaySpeed / 2;
		}
		// Clamp the window so it ends inside the data. Example: dataLen 5000, yOffset 0, px 3000
		// and sampleOffset 4000 reach 7000, so sampleOffset becomes 2000. With px 6000 the start
		// would be -1000, below yOffset, so all 5000 samples from yOffset are used instead.
		int px = pixelsForStrip(leadMode, samplesPerPx);
		int dataEnd = dataLen + yOffset;
		if (sampleOffset + px >= dataEnd) {
			sampleOffset = dataEnd - px;
			if (sampleOffset < yOffset) {
				px = dataLen;
				sampleOffset = yOffset;
			}
		}
		// In portrait, the rhythm strips of modes 3 and 4 advance at AppUtils.getSpeedPixels(0)
		// samples per step instead of samplesPerPx; the same rate is used to pick their peaks.
		float rhythmGainThis;
		if (portrait && (leadMode == 3 || leadMode == 4)) {
			rhythmGainThis = AppUtils.getSpeedPixels(0);
		} else {
			rhythmGainThis = samplesPerPx;
		}

		// Slot descriptions are filled only for the gain pass; in a drawing pass they stay at
		// their defaults and are never read.
		LeadSlot[] slots = new LeadSlot[15];
		for (int i = 0; i < 15; i++) {
			slots[i] = new LeadSlot();
		}
		if (enableSlots && slotTable != null) {
			switch (leadMode) {
				// Mode 0: one group holding every lead top to bottom, with the last lead index as
				// limit.
				case 0: {
					int leadCount = this.reportData.m_Waveform.m_nLeads != 12 ? 6 : 12;
					for (int leadIdx = 0; leadIdx < leadCount; leadIdx++) {
						slots[leadIdx].kind = 1;
						slots[leadIdx].index = leadIdx;
						slots[leadIdx].limit = leadCount - 1;
						slots[leadIdx].group = 0;
					}
					break;
				}
				// Mode 1: a single rhythm slot passed six times (kind 6), so rhythmRepeat 0 is its
				// top row and 5 its last.
				case 1: {
					slots[12].kind = 6;
					slots[12].index = 0;
					slots[12].limit = 0;
					slots[12].group = 0;
					break;
				}
				case 2: {
					for (int col = 0; col < 4; col++) {
						for (int row = 0; row < 3; row++) {
							int slotIdx = col * 3 + row;
							slots[slotIdx].kind = 1;
							slots[slotIdx].index = row;
							slots[slotIdx].limit = 2;
							slots[slotIdx].group = col;
						}
					}
					// The layout puts leads col * 3 .. col * 3 + 2
					// in column col. Each column is its own group with rows 0..2, and the rhythm
					// strip over three rows is kind 3.
					slots[12].kind = 3;
					slots[12].index = 0;
					slots[12].limit = 0;
					slots[12].group = 4;
					break;
				}
				// Mode 3: the three separate rhythm leads in slots 12-14 form group 4, treated as
				// one column of three rows.
				case 3: {
					for (int col = 0; col < 4; col++) {
						for (int row = 0; row < 3; row++) {
							int slotIdx = col * 3 + row;
							slots[slotIdx].kind = 1;
							slots[slotIdx].index = row;
							slots[slotIdx].limit = 2;
							slots[slotIdx].group = col;
						}
					}
					slots[12].kind = 1;
					slots[12].index = 0;
					slots[12].limit = 2;
					slots[12].group = 4;
					slots[13].kind = 1;
					slots[13].index = 1;
					slots[13].limit = 2;
					slots[13].group = 4;
					slots[14].kind = 1;
					slots[14].index = 2;
					slots[14].limit = 2;
					slots[14].group = 4;
					break;
				}
				// Mode 4: two columns of six leads in groups 0 and 1. The rhythm slot is alone in
				// group 2, with index and limit both 0, so it is checked as top and last row at
				// once.
				case 4: {
					for (int col = 0; col < 2; col++) {
						for (int row = 0; row < 6; row++) {
							int slotIdx = col * 6 + row;
							slots[slotIdx].kind = 1;
							slots[slotIdx].index = row;
							slots[slotIdx].limit = 5;
							slots[slotIdx].group = col;
						}
					}
					slots[12].kind = 1;
					slots[12].index = 0;
					slots[12].limit = 0;
					slots[12].group = 2;
					break;
				}
				// Mode 5: the same 3 x 4 grouping as mode 2; its single rhythm row is both top and
				// last of group 4.
				case 5: {
					for (int col = 0; col < 4; col++) {
						for (int row = 0; row < 3; row++) {
							int slotIdx = col * 3 + row;
							slots[slotIdx].kind = 1;
							slots[slotIdx].index = row;
							slots[slotIdx].limit = 2;
							slots[slotIdx].group = col;
						}
					}
					slots[12].kind = 1;
					slots[12].index = 0;
					slots[12].limit = 0;
					slots[12].group = 4;
					break;
				}
				case 6: {
					for (int col = 0; col < 4; col++) {
						for (int row = 0; row < 3; row++) {
							int slotIdx = col * 3 + row;
							slots[slotIdx].kind = 1;
							slots[slotIdx].index = row;
							slots[slotIdx].limit = 2;
							slots[slotIdx].group = col;
						}
					}
					break;
				}
				// Mode 7: the rhythm slot repeated over three rows (kind 3).
				case 7: {
					slots[12].kind = 3;
					slots[12].index = 0;
					slots[12].limit = 0;
					slots[12].group = 0;
					break;
				}
			}
		}

		// samp[0] carries the depth of the row just processed to the next slot handled in the same
		// time step.
		int[] samp = new int[3000];
		AppUtils.resetPeakFlags();

		boolean finished = false;
		boolean fullRowFlag = false;
		int rhythmRepeat = 0;

		// i counts raw samples, and a step happens only when i is a multiple of samplesPerPx
		// (float modulo). Each x step of one grid unit therefore covers samplesPerPx samples.
		// rawData holds lead after lead, sampleCount each, hence the lead * sampleCount offsets.
		for (int i = 0; !finished && i < px; i++) {
			if (i % samplesPerPx == 0.0F) {
				switch (leadMode) {
					case 0: { // 12 x 1 / 6 x 1
						for (int lead = 0; lead < (this.reportData.m_Waveform.m_nLeads != 12 ? 6 : 12); lead++) {
							short sampV = AppUtils.pickPeak(lead, lead * sampleCount + sampleOffset + i, rawData, samplesPerPx);
							if (enableSlots) {
								adjustLeadSlots(slots, slotTable, samp, lead, sampV, rhythmRepeat);
							} else {
								// Gap samples bypass the gain so the 32767 marker reaches the draw
								// methods unchanged.
								int renderV = sampV;
								if (renderV != 32767) {
									renderV = (int) (renderV * gain(leadGain[lead]));
								}
								drawTrace(0, lead, lead, renderV, displaySpeed, isBitmap);
							}
						}
						// All leads share column 0, so x advances once per step, after every lead
						// has drawn its point.
						traceY[0] += gridUnit;
						if (traceY[0] >= columnEndX[0] - gridUnit) {
							finished = true;
						}
						break;
					}
					// The rhythm lead channelMap[0] fills rows 0-5 one after another, its slot
					// index being the current row.
					case 1: { // rhythm, 6 rows
						short sampL = AppUtils.pickPeak(channelMap[0], channelMap[0] * sampleCount + sampleOffset + i, rawData, samplesPerPx);
						if (enableSlots) {
							adjustLeadSlots(slots, slotTable, samp, 12, sampL, rhythmRepeat);
						} else {
							int renderV = sampL;
							if (renderV != 32767) {
								renderV = (int) (renderV * gain(leadGain[12]));
							}
							drawTrace(0, rhythmRepeat, channelMap[0], renderV, displaySpeed, isBitmap);
						}
						traceY[0] += gridUnit;
						// At a row end x restarts one large square left of the column start, which
						// the draw methods treat as a fresh row start. The next row index then
						// takes over.
						if (traceY[0] >= columnEndX[0] - gridUnit) {
							traceY[0] = columnStartX[0] - largeGridUnit;
							rhythmRepeat += 1;
						}
						if (rhythmRepeat > 5) {
							finished = true;
						}
						break;
					}
					// Mode 2: the 3 x 4 block and the three-row rhythm strip advance together. The
					// block stops once column 0 reaches its end (fullRowFlag), while the rhythm
					// goes on; the pass ends after three wraps.
					case 2: { // 3 x 4 + 1R, rhythm over 3 rows
						if (!fullRowFlag) {
							for (int col = 0; col < 4; col++) {
								for (int row = 0; row < 3; row++) {
									int limbIdx = col * 3 + row;
									short sampV = AppUtils.pickPeak(limbIdx, limbIdx * sampleCount + sampleOffset + i, rawData, samplesPerPx);
									if (enableSlots) {
										adjustLeadSlots(slots, slotTable, samp, limbIdx, sampV, rhythmRepeat);
									} else {
										int renderV = sampV;
										if (renderV != 32767) {
											renderV = (int) (renderV * gain(leadGain[limbIdx]));
										}
										drawTrace(col, limbIdx, limbIdx, renderV, displaySpeed, isBitmap);
									}
								}
								traceY[col] += gridUnit;
							}
							if (traceY[0] >= columnEndX[0] - gridUnit) {
								fullRowFlag = true;
							}
						}
						// Rhythm rows draw into slots 12, 13 and 14 in turn (rhythmRepeat + 12),
						// while adjustLeadSlots always sees slot 12 with rhythmRepeat naming the
						// row.
						short sampV = AppUtils.pickPeak(12, channelMap[0] * sampleCount + sampleOffset + i, rawData, samplesPerPx);
						if (enableSlots) {
							adjustLeadSlots(slots, slotTable, samp, 12, sampV, rhythmRepeat);
						} else {
							int renderV = sampV;
							if (renderV != 32767) {
								renderV = (int) (renderV * gain(leadGain[12]));
							}
							drawTrace(4, rhythmRepeat + 12, channelMap[0], renderV, displaySpeed, isBitmap);
						}
						traceY[4] += gridUnit;
						if (traceY[4] >= columnEndX[4] - gridUnit) {
							traceY[4] = columnStartX[4] - largeGridUnit;
							rhythmRepeat += 1;
						}
						if (rhythmRepeat > 2) {
							finished = true;
						}
						break;
					}
					// Mode 3: three rhythm leads (channelMap[1..3]) in slots 12-14 run in parallel
					// along column 4 without wrapping, and the pass ends when that column is full.
					case 3: { // 3 x 4 + 3R
						if (!fullRowFlag) {
							for (int col = 0; col < 4; col++) {
								for (int row = 0; row < 3; row++) {
									int limbIdx = col * 3 + row;
									short sampV = AppUtils.pickPeak(limbIdx, limbIdx * sampleCount + sampleOffset + i, rawData, samplesPerPx);
									if (enableSlots) {
										adjustLeadSlots(slots, slotTable, samp, limbIdx, sampV, rhythmRepeat);
									} else {
										int renderV = sampV;
										if (renderV != 32767) {
											renderV = (int) (renderV * gain(leadGain[limbIdx]));
										}
										drawTrace(col, limbIdx, limbIdx, renderV, displaySpeed, isBitmap);
									}
								}
								traceY[col] += gridUnit;
							}
							if (traceY[0] >= columnEndX[0] - gridUnit) {
								fullRowFlag = true;
							}
						}
						if (i % rhythmGainThis == 0.0f) {
							for (int rhythmRow = 1; rhythmRow < 4; rhythmRow++) {
								int limbIdx = rhythmRow + 11;
								int renderV = AppUtils.pickPeak(limbIdx, channelMap[rhythmRow] * sampleCount + sampleOffset + i, rawData, rhythmGainThis);
								if (enableSlots) {
									adjustLeadSlots(slots, slotTable, samp, limbIdx, renderV, rhythmRepeat);
								} else {
									if (renderV != 32767) {
										renderV = (int) (renderV * gain(leadGain[limbIdx]));
									}
									drawTrace(4, limbIdx, channelMap[rhythmRow], renderV, displaySpeed, isBitmap);
								}
							}
							traceY[4] += gridUnit;
							if (traceY[4] >= columnEndX[4] - gridUnit) {
								finished = true;
							}
						}
						break;
					}
					// Mode 4: two columns of six leads, plus one full-width rhythm row in column 2
					// that ends the pass.
					case 4: { // 6 x 2 + 1R
						if (!fullRowFlag) {
							for (int col = 0; col < 2; ++col) {
								for (int row = 0; row < 6; ++row) {
									int b = col * 6 + row;
									short sampV = AppUtils.pickPeak(b, b * sampleCount + sampleOffset + i, rawData, samplesPerPx);
									if (enableSlots) {
										adjustLeadSlots(slots, slotTable, samp, b, sampV, rhythmRepeat);
									} else {
										int renderV = sampV;
										if (renderV != 32767) {
											renderV = (int) (renderV * gain(leadGain[b]));
										}
										drawTrace(col, b, b, renderV, displaySpeed, isBitmap);
									}
								}
								traceY[col] += gridUnit;
							}
							if (traceY[0] >= columnEndX[0] - gridUnit) {
								fullRowFlag = true;
							}
						}
						if (i % rhythmGainThis == 0.0f) {
							short sampV = AppUtils.pickPeak(12, channelMap[0] * sampleCount + sampleOffset + i, rawData, rhythmGainThis);
							if (enableSlots) {
								adjustLeadSlots(slots, slotTable, samp, 12, sampV, rhythmRepeat);
							} else {
								int renderV = sampV;
								if (renderV != 32767) {
									renderV = (int) (renderV * gain(leadGain[12]));
								}
								drawTrace(2, 12, channelMap[0], renderV, displaySpeed, isBitmap);
							}
							traceY[2] += gridUnit;
							if (traceY[2] >= columnEndX[2] - gridUnit) {
								finished = true;
							}
						}
						break;
					}
					// Mode 5: like mode 2 but with one rhythm row, so the first wrap ends the
					// pass.
					case 5: { // 3 x 4 + 1R
						if (!fullRowFlag) {
							for (int col = 0; col < 4; col++) {
								for (int row = 0; row < 3; row++) {
									int limbIdx = col * 3 + row;
									short sampV = AppUtils.pickPeak(limbIdx, limbIdx * sampleCount + sampleOffset + i, rawData, samplesPerPx);
									if (enableSlots) {
										adjustLeadSlots(slots, slotTable, samp, limbIdx, sampV, rhythmRepeat);
									} else {
										int renderV = sampV;
										if (renderV != 32767) {
											renderV = (int) (renderV * gain(leadGain[limbIdx]));
										}
										drawTrace(col, limbIdx, limbIdx, renderV, displaySpeed, isBitmap);
									}
								}
								traceY[col] += gridUnit;
							}
							if (traceY[0] >= columnEndX[0] - gridUnit) {
								fullRowFlag = true;
							}
						}
						short sampV = AppUtils.pickPeak(12, channelMap[0] * sampleCount + sampleOffset + i, rawData, samplesPerPx);
						if (enableSlots) {
							adjustLeadSlots(slots, slotTable, samp, 12, sampV, rhythmRepeat);
						} else {
							int renderV = sampV;
							if (renderV != 32767) {
								renderV = (int) (renderV * gain(leadGain[12]));
							}
							drawTrace(4, 12 + rhythmRepeat, channelMap[0], renderV, displaySpeed, isBitmap);
						}
						traceY[4] += gridUnit;
						if (traceY[4] >= columnEndX[4] - gridUnit) {
							traceY[4] = columnStartX[4] - largeGridUnit;
							rhythmRepeat += 1;
						}
						if (rhythmRepeat > 0) {
							finished = true;
						}
						break;
					}
					// Mode 6: no rhythm strip and no early exit; the pass ends when i reaches px,
					// which pixelsForStrip sized to one column width.
					case 6: { // 3 x 4
						for (int col = 0; col < 4; col++) {
							for (int row = 0; row < 3; row++) {
								int limbIdx = col * 3 + row;
								short sampV = AppUtils.pickPeak(limbIdx, limbIdx * sampleCount + sampleOffset + i, rawData, samplesPerPx);
								if (enableSlots) {
									adjustLeadSlots(slots, slotTable, samp, limbIdx, sampV, rhythmRepeat);
								} else {
									int renderV = sampV;
									if (renderV != 32767) {
										renderV = (int) (renderV * gain(leadGain[limbIdx]));
									}
									drawTrace(col, limbIdx, limbIdx, renderV, displaySpeed, isBitmap);
								}
							}
							traceY[col] += gridUnit;
						}
						if (traceY[0] >= columnEndX[0] - gridUnit) {
							fullRowFlag = true;
						}
						break;
					}
					// Mode 7: like mode 1 with three rows.
					case 7: { // rhythm, 3 rows
						short sampL = AppUtils.pickPeak(channelMap[0], channelMap[0] * sampleCount + sampleOffset + i, rawData, samplesPerPx);
						if (enableSlots) {
							adjustLeadSlots(slots, slotTable, samp, 12, sampL, rhythmRepeat);
						} else {
							int renderV = sampL;
							if (renderV != 32767) {
								renderV = (int) (renderV * gain(leadGain[12]));
							}
							drawTrace(0, rhythmRepeat, channelMap[0], renderV, displaySpeed, isBitmap);
						}
						traceY[0] += gridUnit;
						if (traceY[0] >= columnEndX[0] - gridUnit) {
							traceY[0] = columnStartX[0] - largeGridUnit;
							rhythmRepeat += 1;
						}
						if (rhythmRepeat > 2) {
							finished = true;
						}
						break;
					}
					default:
						break;
				}
			}
		}
	}

	/**
	 * Layout pass that also draws lead names and calibration pulses.
	 */
	public void layoutLeads(int leadMode, int[] channelMap, int speed) {
		drawLeadLayout(leadMode, channelMap, speed, true);
	}

	/**
	 * Positions the lead rows and columns on the bitmap and, if showAll, draws the lead
	 * names and calibration pulses.
	 */
	public void drawLeadLayout(int leadMode, int[] channel, int spz, boolean showAll) {
		// Needs drawBounds from drawBitmapHeader. Sensitivity 7 halves the scale key before the
		// pulse size is looked up: spz 20 becomes 10, so atv doubles from 50 to 100 px.
		if (sensitivity == 6) {
			compactMode = true;
		} else if (sensitivity == 7) {
			spz = spz / 2;
			compactMode = true;
		}
		// Lead names are centred half a large square (25 px) left of the column start.
		int labelOffset = (int) (largeGridUnit / 2);
		textPaint.setTextAlign(Paint.Align.CENTER);
		float atv = scaleBySensitivity(largeGridUnit, spz);
		// Refreshes the static leadAmplitudes; it reads twelve leads even for 6-lead records.
		computeLeadRanges(12);

		switch (leadMode) {
			case 0: {
				// Half-row unit: 12 leads give height / 24, and lead k is centred at (2k + 1)
				// units. Example: a 1600 px grid gives 66 px units (integer division), so centres
				// sit 66, 198, 330 px and so on below the top.
				int rowHeight = drawBounds.height() / (reportData.m_Waveform.m_nLeads != 12 ? 12 : 24);
				traceY[0] = (columnStartX[0] = drawBounds.left + largeGridUnit);
				columnEndX[0] = drawBounds.right;
				// Row budget for a 12-lead landscape grid: 1600 px / 10 px per mm x 100 / 12 =
				// 1333, stored as short.
				gainLimit = (short) (int) (drawBounds.height() * 100 / mediumGridUnit / (reportData.m_Waveform.m_nLeads != 12 ? 6 : 12));
				halfGain = hasHighAmplitude(spz, gainLimit);
				for (int lead = 0; lead < (reportData.m_Waveform.m_nLeads != 12 ? 6 : 12); lead++) {
					rowCenterY[lead] = drawBounds.top + (lead * 2 + 1) * rowHeight;
					if (showAll) {
						drawMarker(0, lead, lead, halfGain, atv * gain(leadGain[lead]));
						canvas.drawText(AppUtils.leadNames[lead], columnStartX[0] - labelOffset, rowCenterY[lead] - gain(leadGain[lead]) * atv - 5, textPaint);
					}
				}
				break;
			}
			case 1: {
				int rowHeight = drawBounds.height() / 12;
				traceY[0] = (columnStartX[0] = drawBounds.left + largeGridUnit);
				columnEndX[0] = drawBounds.right;
				gainLimit = (short) (int) (drawBounds.height() * 100 / mediumGridUnit / 6.0F);
				halfGain = hasHighAmplitude(spz, gainLimit);
				for (int row = 0; row < 6; row++) {
					rowCenterY[row] = drawBounds.top + (row * 2 + 1) * rowHeight;
					if (row == 0 && showAll) {
						canvas.drawText(AppUtils.leadNames[channel[0]], columnStartX[0] - labelOffset, rowCenterY[0] - gain(leadGain[12]) * atv - 5, textPaint);
						drawMarker(0, 0, channel[0], halfGain, atv * gain(leadGain[12]));
					}
				}
				break;
			}
			case 2:
			case 3: {
				// Six rows: three for the 3 x 4 block and three for rhythm rows, whose centres use
				// row numbers 3-5.
				int rowHeight = drawBounds.height() / 12;
				gainLimit = (short) (int) (drawBounds.height() * 100 / mediumGridUnit / 6.0F);
				halfGain = hasHighAmplitude(spz, gainLimit);
				for (int col = 0; col < 4; col++) {
					// Four columns of a quarter width each, the first large square of each kept
					// for pulse and name. Example in landscape: left 135 and width 2700 give
					// column 1 from 135 + 50 + 675 = 860 to 135 + 1350 = 1485.
					traceY[col] = (columnStartX[col] = drawBounds.left + largeGridUnit + drawBounds.width() * col / 4);
					columnEndX[col] = drawBounds.left + drawBounds.width() * (col + 1) / 4;
					for (int row = 0; row < 3; row++) {
						int idx = col * 3 + row;
						rowCenterY[idx] = drawBounds.top + (row * 2 + 1) * rowHeight;
						if (showAll) {
							drawMarker(col, idx, idx, halfGain, atv * gain(leadGain[idx]));
							canvas.drawText(AppUtils.leadNames[idx], columnStartX[col] - labelOffset, rowCenterY[idx] - gain(leadGain[idx]) * atv - 5, textPaint);
						}
					}
				}
				traceY[4] = (columnStartX[4] = drawBounds.left + largeGridUnit);
				columnEndX[4] = drawBounds.right;
				for (int rhythmRow = 1; rhythmRow < 4; rhythmRow++) {
					int slotIdx = rhythmRow + 11;
					rowCenterY[slotIdx] = drawBounds.top + ((rhythmRow + 2) * 2 + 1) * rowHeight;
					// Mode 2 shows pulse and name only on its first rhythm row, since one lead
					// wraps through all three; mode 3 labels each of its three leads.
					if (leadMode == 2) {
						if (rhythmRow == 1 && showAll) {
							drawMarker(4, slotIdx, channel[0], halfGain, atv * gain(leadGain[slotIdx]));
							canvas.drawText(AppUtils.leadNames[channel[0]], columnStartX[4] - labelOffset, rowCenterY[slotIdx] - gain(leadGain[slotIdx]) * atv - 5, textPaint);
						}
					} else {
						if (!showAll) continue;
						// In portrait these rhythm rows use their own sampling rate (see
						// drawLeadsWithSlots). A speed caption from getAmplitudeLabel(0) is placed
						// 50 px above the first pulse, right of the column start.
						if (portrait && rhythmRow == 1) {
							canvas.drawText(AppUtils.getAmplitudeLabel(0) + "mm/s", columnStartX[4] + labelOffset, rowCenterY[slotIdx] - gain(leadGain[slotIdx]) * atv - 50, textPaint);
						}
						drawMarker(4, slotIdx, channel[rhythmRow], halfGain, atv * gain(leadGain[slotIdx]));
						canvas.drawText(AppUtils.leadNames[channel[rhythmRow]], columnStartX[4] - labelOffset, rowCenterY[slotIdx] - gain(leadGain[slotIdx]) * atv - 5, textPaint);
					}
				}
				break;
			}
			case 4: {
				// Seven rows: six lead rows in two columns and a full-width rhythm row centred at
				// 13 half-row units.
				int rowHeight = drawBounds.height() / 14;
				gainLimit = (short) (int) (drawBounds.height() * 100 / mediumGridUnit / 7.0F);
				halfGain = hasHighAmplitude(spz, gainLimit);
				for (int col = 0; col < 2; col++) {
					traceY[col] = (columnStartX[col] = drawBounds.left + largeGridUnit + drawBounds.width() * col / 2);
					columnEndX[col] = drawBounds.left + drawBounds.width() * (col + 1) / 2;
					for (int row = 0; row < 6; row++) {
						int idx = col * 6 + row;
						rowCenterY[idx] = drawBounds.top + (row * 2 + 1) * rowHeight;
						if (showAll) {
							drawMarker(col, idx, idx, halfGain, atv * gain(leadGain[idx]));
							canvas.drawText(AppUtils.leadNames[idx], columnStartX[col] - labelOffset, rowCenterY[idx] - gain(leadGain[idx]) * atv - 5, textPaint);
						}
					}
				}
				traceY[2] = (columnStartX[2] = drawBounds.left + largeGridUnit);
				columnEndX[2] = drawBounds.right;
				rowCenterY[12] = drawBounds.top + rowHeight * 13;
				if (showAll) {
					if (portrait) {
						canvas.drawText(AppUtils.getAmplitudeLabel(0) + "mm/s", columnStartX[2] + labelOffset, rowCenterY[12] - gain(leadGain[12]) * atv - 50, textPaint);
					}
					drawMarker(2, 12, channel[0], halfGain, atv * gain(leadGain[12]));
					canvas.drawText(AppUtils.leadNames[channel[0]], columnStartX[2] - labelOffset, rowCenterY[12] - atv * gain(leadGain[12]) - 5, textPaint);
				}
				break;
			}
			case 5: {
				// Four rows: three lead rows and one rhythm row centred at 7 half-row units.
				int rowHeight = drawBounds.height() / 8;
				gainLimit = (short) (int) (drawBounds.height() * 100 / mediumGridUnit / 4.0F);
				halfGain = hasHighAmplitude(spz, gainLimit);
				for (int col = 0; col < 4; col++) {
					traceY[col] = (columnStartX[col] = drawBounds.left + largeGridUnit + drawBounds.width() * col / 4);
					columnEndX[col] = drawBounds.left + drawBounds.width() * (col + 1) / 4;
					for (int row = 0; row < 3; row++) {
						int idx = col * 3 + row;
						rowCenterY[idx] = drawBounds.top + (row * 2 + 1) * rowHeight;
						if (showAll) {
							drawMarker(col, idx, idx, halfGain, atv * gain(leadGain[idx]));
							canvas.drawText(AppUtils.leadNames[idx], columnStartX[col] - labelOffset, rowCenterY[idx] - gain(leadGain[idx]) * atv - 5, textPaint);
						}
					}
				}
				traceY[4] = (columnStartX[4] = drawBounds.left + largeGridUnit);
				columnEndX[4] = drawBounds.right;
				rowCenterY[12] = drawBounds.top + rowHeight * 7;
				if (showAll) {
					drawMarker(4, 12, channel[0], halfGain, atv * gain(leadGain[12]));
					canvas.drawText(AppUtils.leadNames[channel[0]], columnStartX[4] - labelOffset, rowCenterY[12] - atv * gain(leadGain[12]) - 5, textPaint);
				}
				break;
			}
			case 6: {
				// Three rows only, with no rhythm strip.
				int rowHeight = drawBounds.height() / 6;
				gainLimit = (short) (int) (drawBounds.height() * 100 / mediumGridUnit / 3.0F);
				halfGain = hasHighAmplitude(spz, gainLimit);
				for (int col = 0; col < 4; col++) {
					traceY[col] = (columnStartX[col] = drawBounds.left + largeGridUnit + drawBounds.width() * col / 4);
					columnEndX[col] = drawBounds.left + drawBounds.width() * (col + 1) / 4;
					for (int row = 0; row < 3; row++) {
						int idx = col * 3 + row;
						rowCenterY[idx] = drawBounds.top + (row * 2 + 1) * rowHeight;
						if (showAll) {
							drawMarker(col, idx, idx, halfGain, atv * gain(leadGain[idx]));
							canvas.drawText(AppUtils.leadNames[idx], columnStartX[col] - labelOffset, rowCenterY[idx] - gain(leadGain[idx]) * atv - 5, textPaint);
						}
					}
				}
				break;
			}
			case 7: {
				// Six centres are computed, but drawLeadsWithSlots uses only rows 0-2 in this
				// mode.
				int rowHeight = drawBounds.height() / 6;
				traceY[0] = (columnStartX[0] = drawBounds.left + largeGridUnit);
				columnEndX[0] = drawBounds.right;
				gainLimit = (short) (int) (drawBounds.height() * 100 / mediumGridUnit / 3.0F);
				halfGain = hasHighAmplitude(spz, gainLimit);
				for (int row = 0; row < 6; row++) {
					rowCenterY[row] = drawBounds.top + (row * 2 + 1) * rowHeight;
					if (row == 0 && showAll) {
						canvas.drawText(AppUtils.leadNames[channel[0]], columnStartX[0] - labelOffset, rowCenterY[0] - gain(leadGain[12]) * atv - 5, textPaint);
						drawMarker(0, 0, channel[0], halfGain, atv * gain(leadGain[12]));
					}
				}
				break;
			}
			default:
				break;
		}
		// Anti-aliasing is turned on for the traces drawn after layout, and alignment returns to
		// LEFT, which the other bitmap text methods expect.
		linePaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.LEFT);
	}

	/**
	 * Recycles the bitmap in bitmap mode, or closes the PDF document.
	 */
	public void finishOutput(boolean isBitmap) {
		// Must be the last call. Recycling frees the pixels that toRgbBytes and saveJpeg read, and
		// closing the PDF completes the file.
		if (isBitmap) {
			if (bitmap != null) {
				bitmap.recycle();
			}
		} else {
			document.close();
		}
	}

	/**
	 * Draws the header with hospital name, patient fields, measurements and analysis results
	 * on the bitmap, and sets the grid bounds below it.
	 */
	public void drawBitmapHeader() {
		Rect area;
		// Two header layouts chosen by an ECG_Main_Activity flag. Both end by placing the grid
		// directly under the text and setting drawBounds, which every later bitmap layout and
		// trace call needs.
		if (!ECG_Main_Activity.isSannuo) {
			// Worked position in landscape: cursorY 50 gives startY 200 and rows at 240, 280, 320
			// and 360. cursorY then becomes 370, so the grid runs from 370 to 1970 px on the 2100
			// px sheet.
			float startY = cursorY + 150;
			float startX1 = originX + 450;
			float startX2 = startX1 + 200;
			float startX3 = startX2 + 130;
			float lastY;

			// With this flag set no header text is drawn, and only the same 160 px of space is
			// reserved.
			if (!ECG_Main_Activity.isSonka) {
				textPaint.setTextAlign(Paint.Align.CENTER);
				textPaint.setTextSize(40);
				String info = "";
				// launchMode 1 takes the hospital text from settings, other modes from the record.
				// A missing value, or "none" in any case, prints nothing before the lead caption.
				if (ECG_Main_Activity.launchMode == 1) {
					if (SettingsManager.hospitalInformation != null && !SettingsManager.hospitalInformation.equalsIgnoreCase("none")) {
						info += SettingsManager.hospitalInformation;
					}
				} else {
					if (reportData.m_Hospital.m_sHospitalName != null && !reportData.m_Hospital.m_sHospitalName.equalsIgnoreCase("none")) {
						info += reportData.m_Hospital.m_sHospitalName;
					}
				}
				info += leadLabel;
				canvas.drawText(info, originX + gridWidth / 2, cursorY + 50, textPaint);
				textPaint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText(reportTitle, originX, startY, textPaint);
				textPaint.setTextSize(30);
				StringBuilder infoStringBuilder = new StringBuilder();

				// Landscape puts the measurements in columns beside the patient fields (startX1,
				// startX2, startX3); portrait draws none of them here.
				if (!portrait && showInfo) {
					infoStringBuilder.append("\u3010");
					infoStringBuilder.append(hrInfoLabel);
					infoStringBuilder.append("\u3011");
					canvas.drawText(infoStringBuilder.toString(), startX1 - 10, startY, textPaint);
					infoStringBuilder.delete(0, (infoStringBuilder.length()));
					infoStringBuilder.append("\u3010");
					infoStringBuilder.append(analysisLabel);
					infoStringBuilder.append("\u3011");
					canvas.drawText(infoStringBuilder.toString(), startX3 + 380 + 50, startY, textPaint);
				}
				float line1Y = startY + 40;
				infoStringBuilder.delete(0, (infoStringBuilder.length()));
				infoStringBuilder.append(AppUtils.timeFormat);
				infoStringBuilder.append(String.format("%04d/%02d/%02d %02d:%02d:%02d",
						Integer.valueOf(reportData.m_Hospital.m_CheckDate.m_Date.m_nYear), Integer.valueOf(reportData.m_Hospital.m_CheckDate.m_Date.m_nMonth),
						Integer.valueOf(reportData.m_Hospital.m_CheckDate.m_Date.m_nDay), Integer.valueOf(reportData.m_Hospital.m_CheckDate.m_Time.m_nHours),
						Integer.valueOf(reportData.m_Hospital.m_CheckDate.m_Time.m_nMinutes), Integer.valueOf(reportData.m_Hospital.m_CheckDate.m_Time.m_nSeconds)));
				// Width of the check-time text; portrait keeps this much free on the right when
				// ellipsizing the patient fields.
				int bitmapTextWidth = AppUtils.getTextWidth(infoStringBuilder.toString(), rightTextPaint);
				if (!ECG_Main_Activity.isSonka) {
					canvas.drawText(AppUtils.reportTitle, originX, line1Y, textPaint);
					float limitRight;
					float limitOffset;
					if (portrait) {
						limitRight = originX + gridWidth;
						limitOffset = bitmapTextWidth;
					} else {
						limitRight = startX1 - originX - 160;
						limitOffset = 10;
					}
					// Patient text is cut in the middle to fit. Portrait allows up to the computed
					// limit minus the time width; landscape allows the space before the
					// measurement columns minus 10 px.
					canvas.drawText(AppUtils.ellipsizeMiddle(nullToEmpty(reportData.m_Patient.m_sFName), textPaint, (int) (limitRight - limitOffset)), originX + 160, line1Y, textPaint);
					if (!portrait && showInfo) {
						canvas.drawText("HR", startX1, line1Y, textPaint);
						canvas.drawText(":", startX1 + 70, line1Y, rightTextPaint);
						canvas.drawText((hasMeasurements() ? reportData.m_Param.m_nHR : "") + " bpm", startX2, line1Y, rightTextPaint);
						canvas.drawText("QT/QTc", startX3, line1Y, textPaint);
						canvas.drawText(":", startX3 + 130, line1Y, rightTextPaint);
						infoStringBuilder.delete(0, (infoStringBuilder.length()));
						if (hasMeasurements()) {
							infoStringBuilder.append(reportData.m_Param.m_nQTInterval); // ms
							infoStringBuilder.append("/");
							infoStringBuilder.append(reportData.m_Param.m_nQTcInterval); // ms
						}
						infoStringBuilder.append(" ms");
						canvas.drawText(infoStringBuilder.toString(), startX3 + 380, line1Y, rightTextPaint);
						float resultX = startX3 + 380 + 60;
						// Landscape results start 60 px right of the QT/QTc values and leave 800
						// or 850 px on the right for the signature area drawn on the last row.
						drawWrappedText(diagnosisSummary(), resultX, line1Y, 40, 5, true, (int) (originX + gridWidth - (ECG_Main_Activity.deviceType == 0 ? 800 : 850) - resultX));
					}
				}

				float line2Y = line1Y + 40;
				canvas.drawText(AppUtils.phoneLabel, originX, line2Y, textPaint);
				float valueX = originX + 160;
				canvas.drawText(AppUtils.ellipsizeMiddle(nullToEmpty(reportData.m_Patient.m_sPID), textPaint, portrait ? (int) (originX + gridWidth - bitmapTextWidth) : (int) (startX1 - originX - 160 - 10)), valueX, line2Y, textPaint);
				if (!portrait && showInfo) {
					canvas.drawText("P", startX1, line2Y, textPaint);
					canvas.drawText(":", startX1 + 70, line2Y, rightTextPaint);
					canvas.drawText((hasMeasurements() ? (reportData.m_Param.m_bPExits ? textIfDiffers(reportData.m_Param.m_nPWidth, 0) : "*") : "") + " ms ", startX2, line2Y, rightTextPaint);
					canvas.drawText("P/QRS/T", startX3, line2Y, textPaint);
					canvas.drawText(":", startX3 + 130, line2Y, rightTextPaint);
					infoStringBuilder.delete(0, (infoStringBuilder.length()));
					if (hasMeasurements()) {
						// Unlike the panel and the P width, the P axis is printed even when it is
						// 0.
						infoStringBuilder.append(reportData.m_Param.m_bPExits ? (Object) reportData.m_Param.m_nPAxis : "*");
						infoStringBuilder.append("/");
						infoStringBuilder.append(reportData.m_Param.m_nQRSAxis);
						infoStringBuilder.append("/");
						infoStringBuilder.append(reportData.m_Param.m_nTAxis);
					}
					infoStringBuilder.append(" \u00b0");
					canvas.drawText(infoStringBuilder.toString(), startX3 + 380, line2Y, rightTextPaint);
				}
				float line3Y = line2Y + 40;
				canvas.drawText(AppUtils.doctorName, originX, line3Y, textPaint);
				canvas.drawText(nullToEmpty(AppUtils.getSexLabel(reportData.m_Patient.m_nSex)), valueX, line3Y, textPaint);
				if (!portrait && showInfo) {
					canvas.drawText("PR", startX1, line3Y, textPaint);
					canvas.drawText(":", startX1 + 70, line3Y, rightTextPaint);
					canvas.drawText((hasMeasurements() ? (reportData.m_Param.m_bPExits ? textIfDiffers(reportData.m_Param.m_nPRInterval, 0) : "*") : "") + " ms ", startX2, line3Y, rightTextPaint);
					if (reportData.m_Waveform.m_nLeads == 12) {
						canvas.drawText("RV5/SV1", startX3, line3Y, textPaint);
						canvas.drawText(":", startX3 + 130, line3Y, rightTextPaint);
						infoStringBuilder.delete(0, (infoStringBuilder.length()));
						if (hasMeasurements()) {
							infoStringBuilder.append(ECG_Analysis.floatToString(reportData.m_Param.m_nRV5 / 1000.0f));
							infoStringBuilder.append("/");
							infoStringBuilder.append(ECG_Analysis.floatToString(reportData.m_Param.m_nSV1 / 1000.0f));
						}
						infoStringBuilder.append(" mV");
						canvas.drawText(infoStringBuilder.toString(), startX3 + 380, line3Y, rightTextPaint);
					}
				}
				infoStringBuilder.delete(0, (infoStringBuilder.length()));
				infoStringBuilder.append(AppUtils.timeFormat);
				infoStringBuilder.append(String.format("%04d/%02d/%02d %02d:%02d:%02d",
						Integer.valueOf(reportData.m_Hospital.m_CheckDate.m_Date.m_nYear), Integer.valueOf(reportData.m_Hospital.m_CheckDate.m_Date.m_nMonth),
						Integer.valueOf(reportData.m_Hospital.m_CheckDate.m_Date.m_nDay), Integer.valueOf(reportData.m_Hospital.m_CheckDate.m_Time.m_nHours),
						Integer.valueOf(reportData.m_Hospital.m_CheckDate.m_Time.m_nMinutes), Integer.valueOf(reportData.m_Hospital.m_CheckDate.m_Time.m_nSeconds)));
				canvas.drawText(infoStringBuilder.toString(), originX + gridWidth, line3Y, rightTextPaint);
				lastY = line3Y + 40;
				canvas.drawText(AppUtils.ageLabel, originX, lastY, textPaint);
				// An age of -1 means none was given, and nothing is printed.
				if (reportData.m_Patient.m_Age.nNumber != -1) {
					canvas.drawText("" + reportData.m_Patient.m_Age.nNumber, valueX, lastY, textPaint);
				}

				if (!portrait && showInfo) {
					canvas.drawText("QRS", startX1, lastY, textPaint);
					canvas.drawText(":", startX1 + 70, lastY, rightTextPaint);
					canvas.drawText((hasMeasurements() ? reportData.m_Param.m_nQRSDuration : "") + " ms ", startX2, lastY, rightTextPaint);
					if (reportData.m_Waveform.m_nLeads == 12) {
						canvas.drawText("RV5+SV1", startX3, lastY, textPaint);
						canvas.drawText(":", startX3 + 130, lastY, rightTextPaint);
						float sum = Math.abs(reportData.m_Param.m_nRV5 / 1000f) + Math.abs(reportData.m_Param.m_nSV1 / 1000f);
						String szHRC = hasMeasurements() ? ECG_Analysis.floatToString(sum) : "";
						canvas.drawText(szHRC + " mV", startX3 + 380, lastY, rightTextPaint);
					}
				}

				infoStringBuilder.delete(0, (infoStringBuilder.length()));
				// The current date's dashes become slashes so the print time matches the
				// check-time format.
				infoStringBuilder.append(printTimeLabel).append(AppUtils.getCurrentDateString(false).replace("-", "/")).append(" " + AppUtils.getCurrentTimeString(false));
				canvas.drawText(infoStringBuilder.toString(), originX + gridWidth, lastY, rightTextPaint);
				if (!portrait) {
					canvas.drawText(reportNameLabel, originX + gridWidth - (ECG_Main_Activity.deviceType == 0 ? 800 : 850), lastY, textPaint);
					String auditDoctor = ECG_DrawView.auditDoctor;
					String auditDoctorName = ECG_DrawView.auditDoctorName;
					// With neither auditor name set, a blank signature line is drawn; otherwise
					// auditDoctor takes precedence over auditDoctorName.
					if ((auditDoctor == null || auditDoctor.isEmpty()) && (auditDoctorName == null || auditDoctorName.isEmpty())) {
						canvas.drawLine(originX + gridWidth - 650, lastY, originX + gridWidth - 420, lastY, linePaint);
					} else {
						String auditName;
						if (auditDoctor == null || auditDoctor.isEmpty()) {
							auditName = auditDoctorName;
						} else {
							auditName = auditDoctor;
						}
						canvas.drawText(auditName, originX + gridWidth - 650, lastY, textPaint);
					}
				}
			} else {
				lastY = 160 + startY;
			}
			// The grid starts 10 px below the last header row.
			cursorY = lastY + 10;
			area = new Rect((int) originX, (int) cursorY, (int) (originX + gridWidth), (int) (cursorY + gridHeight));
		} else {
			// Alternate layout without patient fields: measurement rows start at the grid's left
			// edge. cursorY ends 10 px below the fourth row, which is 370 px in landscape, as in
			// the other layout.
			float startY = cursorY + 150;
			float startX1 = originX + 200;
			float startX2 = startX1 + 130;
			textPaint.setTextAlign(Paint.Align.CENTER);
			textPaint.setTextSize(40);
			String info = "";
			if (ECG_Main_Activity.launchMode == 1) {
				if (SettingsManager.hospitalInformation != null && !SettingsManager.hospitalInformation.equalsIgnoreCase("none")) {
					info += SettingsManager.hospitalInformation;
				}
			} else {
				if (reportData.m_Hospital.m_sHospitalName != null && !reportData.m_Hospital.m_sHospitalName.equalsIgnoreCase("none")) {
					info += reportData.m_Hospital.m_sHospitalName;
				}
			}
			info += leadLabel;
			canvas.drawText(info, originX + gridWidth / 2, cursorY + 50, textPaint);
			textPaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(reportTitle, originX, cursorY + 50, textPaint);
			textPaint.setTextSize(30);
			StringBuilder infoStringBuilder = new StringBuilder();
			if (!portrait) {
				infoStringBuilder.append("\u3010");
				infoStringBuilder.append(hrInfoLabel);
				infoStringBuilder.append("\u3011");
				canvas.drawText(infoStringBuilder.toString(), originX - 10, startY, textPaint);
				infoStringBuilder.delete(0, (infoStringBuilder.length()));
				infoStringBuilder.append("\u3010");
				infoStringBuilder.append(analysisLabel);
				infoStringBuilder.append("\u3011");
				canvas.drawText(infoStringBuilder.toString(), startX2 + 380 + 50, startY, textPaint);
			}

			float line1Y = startY + 40;
			if (!portrait) {
				canvas.drawText("HR", originX, line1Y, textPaint);
				canvas.drawText(":", originX + 70, line1Y, rightTextPaint);
				canvas.drawText((hasMeasurements() ? reportData.m_Param.m_nHR : "") + " bpm", startX1, line1Y, rightTextPaint);
				canvas.drawText("QT/QTc", startX2, line1Y, textPaint);
				canvas.drawText(":", startX2 + 130, line1Y, rightTextPaint);
				infoStringBuilder.delete(0, (infoStringBuilder.length()));
				if (hasMeasurements()) {
					infoStringBuilder.append(reportData.m_Param.m_nQTInterval); // ms
					infoStringBuilder.append("/");
					infoStringBuilder.append(reportData.m_Param.m_nQTcInterval); // ms
				}
				infoStringBuilder.append(" ms");
				canvas.drawText(infoStringBuilder.toString(), startX2 + 380, line1Y, rightTextPaint);
				float resultX = startX2 + 380 + 60;
				drawWrappedText(diagnosisSummary(), resultX, line1Y, 40, 5, true, (int) (originX + gridWidth - (ECG_Main_Activity.deviceType == 0 ? 800 : 850) - resultX));
			}
			float line2Y = line1Y + 40;
			if (!portrait) {
				canvas.drawText("P", originX, line2Y, textPaint);
				canvas.drawText(":", originX + 70, line2Y, rightTextPaint);
				canvas.drawText((hasMeasurements() ? (reportData.m_Param.m_bPExits ? textIfDiffers(reportData.m_Param.m_nPWidth, 0) : "*") : "") + " ms ", startX1, line2Y, rightTextPaint);
				canvas.drawText("P/QRS/T", startX2, line2Y, textPaint);
				canvas.drawText(":", startX2 + 130, line2Y, rightTextPaint);
				infoStringBuilder.delete(0, (infoStringBuilder.length()));
				if (hasMeasurements()) {
					infoStringBuilder.append(reportData.m_Param.m_bPExits ? (Object) reportData.m_Param.m_nPAxis : "*");
					infoStringBuilder.append("/");
					infoStringBuilder.append(reportData.m_Param.m_nQRSAxis);
					infoStringBuilder.append("/");
					infoStringBuilder.append(reportData.m_Param.m_nTAxis);
				}
				infoStringBuilder.append(" \u00b0");
				canvas.drawText(infoStringBuilder.toString(), startX2 + 380, line2Y, rightTextPaint);
			}
			float line3Y = line2Y + 40;
			if (!portrait) {
				canvas.drawText("PR", originX, line3Y, textPaint);
				canvas.drawText(":", originX + 70, line3Y, rightTextPaint);
				canvas.drawText((hasMeasurements() ? (reportData.m_Param.m_bPExits ? textIfDiffers(reportData.m_Param.m_nPRInterval, 0) : "*") : "") + " ms ", startX1, line3Y, rightTextPaint);
				if (reportData.m_Waveform.m_nLeads == 12) {
					canvas.drawText("RV5/SV1", startX2, line3Y, textPaint);
					canvas.drawText(":", startX2 + 130, line3Y, rightTextPaint);
					infoStringBuilder.delete(0, (infoStringBuilder.length()));
					if (hasMeasurements()) {
						infoStringBuilder.append(ECG_Analysis.floatToString(reportData.m_Param.m_nRV5 / 1000.0f));
						infoStringBuilder.append("/");
						infoStringBuilder.append(ECG_Analysis.floatToString(reportData.m_Param.m_nSV1 / 1000.0f));
					}
					infoStringBuilder.append(" mV");
					canvas.drawText(infoStringBuilder.toString(), startX2 + 380, line3Y, rightTextPaint);
				}
			}

			infoStringBuilder.delete(0, (infoStringBuilder.length()));
			infoStringBuilder.append(AppUtils.timeFormat);
			infoStringBuilder.append(String.format("%04d/%02d/%02d %02d:%02d:%02d",
					Integer.valueOf(reportData.m_Hospital.m_CheckDate.m_Date.m_nYear), Integer.valueOf(reportData.m_Hospital.m_CheckDate.m_Date.m_nMonth),
					Integer.valueOf(reportData.m_Hospital.m_CheckDate.m_Date.m_nDay), Integer.valueOf(reportData.m_Hospital.m_CheckDate.m_Time.m_nHours),
					Integer.valueOf(reportData.m_Hospital.m_CheckDate.m_Time.m_nMinutes), Integer.valueOf(reportData.m_Hospital.m_CheckDate.m_Time.m_nSeconds)));
			canvas.drawText(infoStringBuilder.toString(), originX + gridWidth, line3Y, rightTextPaint);

			float line4Y = line3Y + 40;
			if (!portrait) {
				canvas.drawText("QRS", originX, line4Y, textPaint);
				canvas.drawText(":", originX + 70, line4Y, rightTextPaint);
				canvas.drawText((hasMeasurements() ? reportData.m_Param.m_nQRSDuration : "") + " ms ", startX1, line4Y, rightTextPaint);
				if (reportData.m_Waveform.m_nLeads == 12) {
					canvas.drawText("RV5+SV1", startX2, line4Y, textPaint);
					canvas.drawText(":", startX2 + 130, line4Y, rightTextPaint);
					float sum = Math.abs(reportData.m_Param.m_nRV5 / 1000f) + Math.abs(reportData.m_Param.m_nSV1 / 1000f);
					String szHRC = hasMeasurements() ? ECG_Analysis.floatToString(sum) : "";
					canvas.drawText(szHRC + " mV", startX2 + 380, line4Y, rightTextPaint);
				}
			}

			infoStringBuilder.delete(0, (infoStringBuilder.length()));
			infoStringBuilder.append(printTimeLabel).append(AppUtils.getCurrentDateString(false).replace("-", "/")).append(" " + AppUtils.getCurrentTimeString(false));
			canvas.drawText(infoStringBuilder.toString(), originX + gridWidth, line4Y, rightTextPaint);
			cursorY = line4Y + 10;
			area = new Rect((int) originX, (int) cursorY, (int) (originX + gridWidth), (int) (cursorY + gridHeight));
		}
		drawBounds = area;
	}

	/**
	 * Computes and caches per-lead peak-to-peak amplitudes from the sample data.
	 */
	public void computeLeadRanges(int leadCount) {
		// samples must hold leadCount x m_nDomDataLength values, lead after lead. Example: with
		// domLength 500, lead 2 scans indices 1000-1499.
		for (int c = 0; c < leadCount; c++) {
			short maxV = -30000;
			short minV = 30000;
			short domLength = reportData.m_Waveform.m_nDomDataLength;
			int len = domLength * (c + 1);
			for (int x = c * domLength; x < len; x++) {
				maxV = (short) Math.max(maxV, samples[x]);
				minV = (short) Math.min(minV, samples[x]);
			}
			// max - min is narrowed to short, so spans above 32767 wrap. With domLength 0 nothing
			// is scanned, and the stored value is (short)(-30000 - 30000) = 5536.
			leadAmplitudes[c] = (short) (maxV - minV);
		}
	}

	/**
	 * With sensitivity 8, lays out the leads and computes the automatic gain per lead.
	 */
	public void drawLeadsWithGains(int leadMode, int sampleOffset, int yOffset, int dataLen, int sampleCount, short[] rawData, float samplesPerPx, float displaySpeed, int[] channelMap, boolean isBitmap) {
		// Gains are cleared first, so any sensitivity other than 8 draws every slot at level 0
		// (factor 1).
		for (int gi = 0; gi < 15; gi++) {
			leadGain[gi] = 0;
		}
		if (sensitivity == 8) {
			// The layout call runs without labels only to position rows and set gainLimit, which
			// the gain pass compares against.
			if (isBitmap) {
				drawLeadLayout(leadMode, channelMap, (int) displaySpeed, false);
			} else {
				drawPdfLeadLayout(leadMode, channelMap, (int) displaySpeed, false);
			}
			int[] tempGain = new int[15];
			for (int gi = 0; gi < 15; gi++) {
				tempGain[gi] = 0;
			}
			// Gain-only pass: nothing is drawn, but the traceY columns advance, so a layout call
			// must run again before the drawing pass. That call also sizes the pulses with the new
			// gains.
			drawLeadsWithSlots(leadMode, sampleOffset, yOffset, dataLen, sampleCount, rawData, samplesPerPx, displaySpeed, channelMap, false, true, tempGain);
			for (int gi = 0; gi < 15; gi++) {
				// Copied only after the whole pass, so a level lowered late in the pass applies to
				// every row of its group.
				leadGain[gi] = tempGain[gi];
			}
		}
	}

	public void drawPdfLayout(int leadMode, int[] channel, int spz) {
		drawPdfLeadLayout(leadMode, channel, spz, true);
	}

	/**
	 * Positions the lead rows and columns in the PDF and, if showAll, draws the lead
	 * names and calibration pulses.
	 */
	public void drawPdfLeadLayout(int leadMode, int[] channel, int spz, boolean showAll) {
		// Sensitivity 6 and 7 set compactMode, and 7 halves the scale key before the pulse size is
		// looked up, as in drawLeadLayout.
		if (sensitivity == 6) {
			compactMode = true;
		} else if (sensitivity == 7) {
			spz = spz / 2;
			compactMode = true;
		}
		// lL and lR are the grid's side edges. topY is the grid top, since drawGrid leaves cursorY
		// one gridHeight above where it started and PDF y grows upwards.
		float lL = originX;
		float lR = lL + gridWidth;
		float topY = cursorY;

		// Amplitude translator: points per 0.1 mV
		float atv = scaleBySensitivity(largeGridUnit, spz);
		// Sets the font for the drawPdfLabel calls, which open their own text objects.
		pdfContent.setFontAndSize(font, 9);
		computeLeadRanges(12);

		float tV;

		switch (leadMode) {
			case 0:
				// Row centres go downwards from topY: lead k sits at topY - (2k + 1) x tV. Example
				// for portrait with 12 leads: gridHeight of about 510.2 pt gives tV of about 21.3
				// pt.
				tV = gridHeight / (this.reportData.m_Waveform.m_nLeads != 12 ? 12 : 24);
				traceY[0] = (columnStartX[0] = lL + largeGridUnit);
				columnEndX[0] = lR;

				gainLimit = (short) (int) (gridHeight * 100 / mediumGridUnit / (this.reportData.m_Waveform.m_nLeads != 12 ? 6 : 12));
				halfGain = hasHighAmplitude(spz, gainLimit);

				for (int lead = 0; lead < (this.reportData.m_Waveform.m_nLeads != 12 ? 6 : 12); ++lead) {
					rowCenterY[lead] = topY - (lead * 2 + 1) * tV;
					if (showAll) {
						// Lead names sit 2.5 mm left of the column start and 2 pt above the pulse
						// top.
						drawPdfLabel(AppUtils.leadNames[lead], columnStartX[0] - Utilities.millimetersToPoints(2.5f), rowCenterY[lead] + gain(leadGain[lead]) * atv + 2);
						drawPdfMarker(0, lead, lead, halfGain, atv * gain(leadGain[lead]));
					}
				}
				break;

			case 1:
				tV = gridHeight / 12.0F;
				traceY[0] = (columnStartX[0] = lL + largeGridUnit);
				columnEndX[0] = lR;

				gainLimit = (short) (int) (gridHeight * 100 / mediumGridUnit / 6.0F);
				halfGain = hasHighAmplitude(spz, gainLimit);
				for (int row = 0; row < 6; ++row) {
					rowCenterY[row] = topY - (row * 2 + 1) * tV;
					if (row == 0 && showAll) {
						drawPdfLabel(AppUtils.leadNames[channel[0]], columnStartX[0] - Utilities.millimetersToPoints(2.5f), rowCenterY[0] + gain(leadGain[12]) * atv + 2);
						drawPdfMarker(0, 0, channel[0], halfGain, atv * gain(leadGain[12]));
					}
				}
				break;

			case 2:
			case 3:
				tV = gridHeight / 12.0F;
				gainLimit = (short) (int) (gridHeight * 100 / mediumGridUnit / 6.0F);
				halfGain = hasHighAmplitude(spz, gainLimit);
				for (int col = 0; col < 4; ++col) {
					// Column edges use float quarters of gridWidth, unlike the integer pixel
					// arithmetic of the bitmap layout.
					traceY[col] = (columnStartX[col] = largeGridUnit + lL + col * gridWidth / 4.0F);
					columnEndX[col] = (col + 1) * gridWidth / 4.0F + lL;
					for (int row = 0; row < 3; ++row) {
						rowCenterY[col * 3 + row] = topY - (row * 2 + 1) * tV;
						if (showAll) {
							drawPdfLabel(AppUtils.leadNames[col * 3 + row], columnStartX[col] - Utilities.millimetersToPoints(2.5f), rowCenterY[col * 3 + row] + gain(leadGain[col * 3 + row]) * atv + 2);
							drawPdfMarker(col, col * 3 + row, col * 3 + row, halfGain, atv * gain(leadGain[col * 3 + row]));
						}
					}
				}

				traceY[4] = (columnStartX[4] = lL + largeGridUnit);
				columnEndX[4] = lR;

				for (int rhythmRow = 1; rhythmRow < 4; ++rhythmRow) {
					rowCenterY[11 + rhythmRow] = topY - ((rhythmRow + 2) * 2 + 1) * tV;
					if (leadMode == 2) {
						if (rhythmRow == 1 && showAll) {
							drawPdfLabel(AppUtils.leadNames[channel[0]], columnStartX[4] - Utilities.millimetersToPoints(2.5f), rowCenterY[11 + rhythmRow] + gain(leadGain[11 + rhythmRow]) * atv + 2);
							drawPdfMarker(4, 11 + rhythmRow, channel[0], halfGain, atv * gain(leadGain[11 + rhythmRow]));
						}
					} else {
						if (!showAll) continue;
						if (portrait && rhythmRow == 1) {
							// Portrait speed caption for the separately sampled rhythm rows, 20 pt
							// above the first pulse and right of the column start.
							drawPdfLabel(AppUtils.getAmplitudeLabel(0) + "mm/s", columnStartX[4] + Utilities.millimetersToPoints(2.5f), rowCenterY[11 + rhythmRow] + gain(leadGain[11 + rhythmRow]) * atv + 20);
						}
						drawPdfLabel(AppUtils.leadNames[channel[rhythmRow]], columnStartX[4] - Utilities.millimetersToPoints(2.5f), rowCenterY[11 + rhythmRow] + gain(leadGain[11 + rhythmRow]) * atv + 2);
						drawPdfMarker(4, 11 + rhythmRow, channel[rhythmRow], halfGain, atv * gain(leadGain[11 + rhythmRow]));
					}
				}
				break;

			case 4:
				tV = gridHeight / 14.0F;
				gainLimit = (short) (int) (gridHeight * 100 / mediumGridUnit / 7.0F);
				halfGain = hasHighAmplitude(spz, gainLimit);
				for (int col = 0; col < 2; ++col) {
					traceY[col] = (columnStartX[col] = largeGridUnit + lL + col * gridWidth / 2.0F);
					columnEndX[col] = (col + 1) * gridWidth / 2.0F + lL;
					for (int row = 0; row < 6; ++row) {
						rowCenterY[col * 6 + row] = topY - (row * 2 + 1) * tV;
						if (showAll) {
							drawPdfLabel(AppUtils.leadNames[col * 6 + row], columnStartX[col] - Utilities.millimetersToPoints(2.5f), rowCenterY[col * 6 + row] + gain(leadGain[col * 6 + row]) * atv + 2);
							drawPdfMarker(col, col * 6 + row, col * 6 + row, halfGain, atv * gain(leadGain[col * 6 + row]));
						}
					}
				}

				traceY[2] = (columnStartX[2] = lL + largeGridUnit);
				columnEndX[2] = lR;

				rowCenterY[12] = topY - tV * 13;
				if (showAll) {
					if (portrait) {
						drawPdfLabel(AppUtils.getAmplitudeLabel(0) + "mm/s", columnStartX[2] + Utilities.millimetersToPoints(2.5f), rowCenterY[12] + gain(leadGain[12]) * atv + 20);
					}
					drawPdfLabel(AppUtils.leadNames[channel[0]], columnStartX[2] - Utilities.millimetersToPoints(2.5f), rowCenterY[12] + gain(leadGain[12]) * atv + 2);
					drawPdfMarker(2, 12, channel[0], halfGain, atv * gain(leadGain[12]));
				}
				break;

			case 5:
				tV = gridHeight / 8.0F;
				gainLimit = (short) (int) (gridHeight * 100 / mediumGridUnit / 4.0F);
				halfGain = hasHighAmplitude(spz, gainLimit);
				for (int col = 0; col < 4; ++col) {
					traceY[col] = (columnStartX[col] = largeGridUnit + lL + col * gridWidth / 4.0F);
					columnEndX[col] = (col + 1) * gridWidth / 4.0F + lL;
					for (int row = 0; row < 3; ++row) {
						rowCenterY[col * 3 + row] = topY - (row * 2 + 1) * tV;
						if (showAll) {
							drawPdfLabel(AppUtils.leadNames[col * 3 + row], columnStartX[col] - Utilities.millimetersToPoints(2.5f), rowCenterY[col * 3 + row] + gain(leadGain[col * 3 + row]) * atv + 2);
							drawPdfMarker(col, col * 3 + row, col * 3 + row, halfGain, atv * gain(leadGain[col * 3 + row]));
						}
					}
				}

				traceY[4] = (columnStartX[4] = lL + largeGridUnit);
				columnEndX[4] = lR;

				rowCenterY[12] = topY - tV * 7;
				if (showAll) {
					drawPdfLabel(AppUtils.leadNames[channel[0]], columnStartX[4] - Utilities.millimetersToPoints(2.5f), rowCenterY[12] + gain(leadGain[12]) * atv + 2);
					drawPdfMarker(4, 12, channel[0], halfGain, atv * gain(leadGain[12]));
				}
				break;

			case 6:
				tV = gridHeight / 6.0F;
				gainLimit = (short) (int) (gridHeight * 100 / mediumGridUnit / 3.0F);
				halfGain = hasHighAmplitude(spz, gainLimit);
				for (int col = 0; col < 4; ++col) {
					traceY[col] = (columnStartX[col] = largeGridUnit + lL + col * gridWidth / 4.0F);
					columnEndX[col] = (col + 1) * gridWidth / 4.0F + lL;
					for (int row = 0; row < 3; ++row) {
						rowCenterY[col * 3 + row] = topY - (row * 2 + 1) * tV;
						if (showAll) {
							drawPdfLabel(AppUtils.leadNames[col * 3 + row], columnStartX[col] - Utilities.millimetersToPoints(2.5f), rowCenterY[col * 3 + row] + gain(leadGain[col * 3 + row]) * atv + 2);
							drawPdfMarker(col, col * 3 + row, col * 3 + row, halfGain, atv * gain(leadGain[col * 3 + row]));
						}
					}
				}
				break;

			case 7:
				tV = gridHeight / 6.0F;
				traceY[0] = (columnStartX[0] = lL + largeGridUnit);
				columnEndX[0] = lR;

				gainLimit = (short) (int) (gridHeight * 100 / mediumGridUnit / 3.0F);
				halfGain = hasHighAmplitude(spz, gainLimit);
				for (int row = 0; row < 6; ++row) {
					rowCenterY[row] = topY - (row * 2 + 1) * tV;
					if (row == 0 && showAll) {
						drawPdfLabel(AppUtils.leadNames[channel[0]], columnStartX[0] - Utilities.millimetersToPoints(2.5f), rowCenterY[0] + gain(leadGain[12]) * atv + 2);
						drawPdfMarker(0, 0, channel[0], halfGain, atv * gain(leadGain[12]));
					}
				}
				break;
		}
	}

	/**
	 * Draws the footer line, signature, filter summary and logo bar on the bitmap.
	 */
	public void drawBitmapFooter(String tag) {
		// Rule 10 px below cursorY across the grid width.
		canvas.drawLine(originX, cursorY + 10, originX + gridWidth, cursorY + 10, linePaint);

		// The filter line is placed one gridHeight above cursorY (plus stripHeight in portrait),
		// then 40 px lower. It lands near the grid top when the grid, or grid and panel, were the
		// last sections drawn.
		float startY = cursorY - gridHeight + 40;
		if (portrait) {
			startY = startY - stripHeight;
			if (!ECG_Main_Activity.isSonka && !ECG_Main_Activity.isSannuo) {
				canvas.drawText(reportNameLabel, originX + gridWidth - (ECG_Main_Activity.deviceType == 0 ? 350 : 400), cursorY - 40, textPaint);
				// These reads have no null check, so both auditor names must be non-null here.
				if (ECG_DrawView.auditDoctor.isEmpty() && ECG_DrawView.auditDoctorName.isEmpty()) {
					canvas.drawLine(originX + gridWidth - 190, cursorY - 40, originX + gridWidth, cursorY - 40, linePaint);
				} else {
					String auditName;
					if (ECG_DrawView.auditDoctor.isEmpty()) {
						auditName = ECG_DrawView.auditDoctorName;
					} else {
						auditName = ECG_DrawView.auditDoctor;
					}
					canvas.drawText(auditName, originX + gridWidth - 190, cursorY - 40, textPaint);
				}
			}
		}
		// The larger size is reset to 30 right after the filter line, leaving later right-aligned
		// text unchanged.
		if (ECG_Main_Activity.isBiochem) {
			rightTextPaint.setTextSize(45);
		}
		canvas.drawText(filterSummary(), originX + gridWidth, startY, rightTextPaint);
		if (ECG_Main_Activity.isBiochem) {
			rightTextPaint.setTextSize(30);
		}
		if (!ECG_Main_Activity.isSonka) {
			drawLogoBar(tag);
			canvas.drawText(reportInfoLabel, originX + gridWidth, cursorY + 50, rightTextPaint);
		}
	}

	/**
	 * Draws the grid (thin lines or dots, then bold lines) and advances past it.
	 */
	public void drawGrid(boolean isBitmap) {
		// With grid printing off nothing is drawn, but cursorY still moves past the grid area.
		if (SettingsManager.printGridLine) {
			int color_5 = SettingsManager.printThinGridColor;
			int color_25 = SettingsManager.printWideGridColor;
			// Monochrome printing replaces the configured colours: near-black dots, or light grey
			// thin lines with dark grey bold lines.
			if (!SettingsManager.printColour) {
				if (SettingsManager.printPoint) {
					color_25 = Color.rgb(20, 20, 20);
					color_5 = Color.BLACK;
				} else {
					color_5 = Color.rgb(210, 210, 210);
					color_25 = Color.rgb(60, 60, 60);
				}
			}
			setPenStyle(isBitmap, color_5, 0.1F);
			// Counts in 1 mm steps: 38 x 5 = 190 columns and 36 x 5 = 180 rows in portrait. Every
			// fifth line is skipped here and left to the bold pass.
			int columns = (int) (gridColumns * 5.0f);
			int rows = (int) (gridRows * 5.0f);

			if (!SettingsManager.printPoint) {
				// thin lines
				for (int c = 0; c < columns; c++) {
					if (c % 5 == 0) continue;
					if (isBitmap) canvas.drawLine(originX + c * mediumGridUnit, cursorY, originX + c * mediumGridUnit, cursorY + gridHeight, linePaint);
					else {
						pdfContent.moveTo(originX + c * mediumGridUnit, cursorY);
						pdfContent.lineTo(originX + c * mediumGridUnit, cursorY + gridHeight);
					}
				}
				for (int r = 0; r < rows; r++) {
					if (r % 5 == 0) continue;
					if (isBitmap) canvas.drawLine(originX, cursorY + r * mediumGridUnit, originX + gridWidth, cursorY + r * mediumGridUnit, linePaint);
					else {
						pdfContent.moveTo(originX, cursorY + r * mediumGridUnit);
						pdfContent.lineTo(originX + gridWidth, cursorY + r * mediumGridUnit);
					}
				}
			} else {
				// dots
				for (int c = 0; c < columns; c++) {
					if (c % 5 == 0) continue;
					for (int r = 0; r < rows; r++) {
						if (r % 5 == 0) continue;
						if (isBitmap) canvas.drawPoint(originX + c * mediumGridUnit, cursorY + r * mediumGridUnit, linePaint);
						else {
							// Each PDF dot is a vertical stroke one grid unit long.
							pdfContent.moveTo(originX + c * mediumGridUnit, cursorY + r * mediumGridUnit - gridUnit);
							pdfContent.lineTo(originX + c * mediumGridUnit, cursorY + r * mediumGridUnit);
						}
					}
				}
			}

			// bold grid
			setPenStyle(isBitmap, color_25, 0.2F);
			// Bold 5 mm lines include both outer edges (<= columns), giving 39 verticals in
			// portrait.
			for (int c = 0; c <= columns; c += 5) {
				if (isBitmap) canvas.drawLine(originX + c * mediumGridUnit, cursorY, originX + c * mediumGridUnit, cursorY + gridHeight, linePaint);
				else {
					pdfContent.moveTo(originX + c * mediumGridUnit, cursorY);
					pdfContent.lineTo(originX + c * mediumGridUnit, cursorY + gridHeight);
				}
			}
			for (int r = 0; r <= rows; r += 5) {
				if (isBitmap) canvas.drawLine(originX, cursorY + r * mediumGridUnit, originX + gridWidth, cursorY + r * mediumGridUnit, linePaint);
				else {
					pdfContent.moveTo(originX, cursorY + r * mediumGridUnit);
					pdfContent.lineTo(originX + gridWidth, cursorY + r * mediumGridUnit);
				}
			}
			// In PDF mode this call strokes the bold lines with their own colour and leaves a
			// black 0.5 pt pen for the traces.
			setPenStyle(isBitmap, Color.BLACK, 0.5F);
		}

		// The bitmap grid spans downwards from cursorY and the PDF grid upwards; either way
		// cursorY ends on its far edge.
		cursorY += gridHeight;
	}

	/**
	 * Draws the logo bitmap and the tag text on the bitmap.
	 */
	public void drawLogoBar(String tag) {
		float sX = 0.2F;
		float sY = 1;
		float X;
		float Y;
		float X1;
		float Y1;
		String path;
		// isJinco picks the logo asset and scale: set draws it at 0.2 both ways, unset at
		// full size.
		if (ECG_Main_Activity.isJinco) {
			X = originX;
			Y = cursorY + 12;
			X1 = originX + 220;
			path = "bmps/jinco_logo.png";
			Y1 = cursorY + 80;
			sY = 0.2F;
		} else {
			X = originX;
			Y = cursorY + 12;
			X1 = originX + 220;
			path = "bmps/jaltedor_logo.png";
			Y1 = cursorY + 55;
			sX = 1;
		}

		Bitmap logoBitmap = AppUtils.loadAssetBitmap(context, path);
		// The matrix scales first, then moves the scaled logo so its corner lands at (X, Y).
		Matrix m = new Matrix();
		m.setScale(sX, sY);
		m.postTranslate(X, Y);

		// Drawn only when none of the four flags is set; the tag text goes 220 px right of the
		// logo's left edge.
		if (!ECG_Main_Activity.isNeutral && !ECG_Main_Activity.isLandscape && !ECG_Main_Activity.isSunrise && !ECG_Main_Activity.isJinco) {
			canvas.drawBitmap(logoBitmap, m, null);
			canvas.drawText(tag, X1, Y1, textPaint);
		}
		// Recycled after use; by then its pixels have already been drawn into the page bitmap.
		logoBitmap.recycle();
	}

	/**
	 * Returns the RGB byte array of the offscreen bitmap.
	 */
	public byte[] toRgbBytes() {
		// Needs the bitmap, so it must run before finishOutput. Landscape gives 2970 x 2100 =
		// 6,237,000 pixels, so 18,711,000 output bytes plus an int buffer of the same pixel count.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int count = width * height;
		byte[] rgb = new byte[count * 3];
		int[] pixels = new int[count];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		// Rows are packed top to bottom, three bytes per pixel in R, G, B order, and alpha is
		// dropped.
		for (int i = 0; i < pixels.length; i++) {
			int pos = i * 3;
			rgb[pos] = (byte) Color.red(pixels[i]);
			rgb[pos + 1] = (byte) Color.green(pixels[i]);
			rgb[pos + 2] = (byte) Color.blue(pixels[i]);
		}
		return rgb;
	}

	/**
	 * Draws the measurement and analysis panel in the PDF.
	 */
	public void drawPdfInfoPanel() {
		// The panel spans stripHeight (160 pt) upwards from cursorY. cursorY then moves 5 pt above
		// its top, and text rows go downwards from 20 pt below that.
		pdfContent.rectangle(originX, cursorY, gridWidth, stripHeight);

		cursorY += stripHeight + 5;

		float labelCol0X = 5 + originX;
		float labelCol1X = labelCol0X + 110;
		float infoLine0Y = cursorY - 20;

		String info;
		// The text object opened here is closed at the end under the same showInfo test, so both
		// stay paired.
		if (showInfo) {
			pdfContent.beginText();
			pdfContent.setFontAndSize(font, 9);
			info = "\u3010" + hrInfoLabel + "\u3011";
			pdfContent.showTextAligned(PdfContentByte.ALIGN_LEFT, info, labelCol0X, infoLine0Y, 0);
			info = "\u3010" + analysisLabel + "\u3011";
			pdfContent.showTextAligned(PdfContentByte.ALIGN_LEFT, info, labelCol0X, infoLine0Y - 70, 0);
		}

		// Rows are 12 pt apart going down the page, since y decreases.
		float infoLine1Y = infoLine0Y - 12;
		if (showInfo) {
			pdfContent.showTextAligned(PdfContentByte.ALIGN_LEFT, "HR:", labelCol0X, infoLine1Y, 0);
			info = hasMeasurements() ? reportData.m_Param.m_nHR + "" : "";
			pdfContent.showTextAligned(PdfContentByte.ALIGN_RIGHT, info + " bpm", labelCol0X + 60, infoLine1Y, 0);
			pdfContent.showTextAligned(PdfContentByte.ALIGN_LEFT, "QT/QTc:", labelCol1X, infoLine1Y, 0);
			info = "";
			if (hasMeasurements()) {
				info = (int) (reportData.m_Param.m_nQTInterval) + "/" + (int) (reportData.m_Param.m_nQTcInterval); // ms
			}
			info += " ms";
			pdfContent.showTextAligned(PdfContentByte.ALIGN_RIGHT, info, labelCol1X + 110, infoLine1Y, 0);
		}

		float infoLine2Y = infoLine1Y - 12;
		if (showInfo) {
			pdfContent.showTextAligned(PdfContentByte.ALIGN_LEFT, "P:", labelCol0X, infoLine2Y, 0);
			info = (hasMeasurements() ? (reportData.m_Param.m_bPExits ? textIfDiffers(reportData.m_Param.m_nPWidth, 0) : "*") : "") + " ms ";
			pdfContent.showTextAligned(PdfContentByte.ALIGN_RIGHT, info, labelCol0X + 60, infoLine2Y, 0);
			pdfContent.showTextAligned(PdfContentByte.ALIGN_LEFT, "P/QRS/T:", labelCol1X, infoLine2Y, 0);
			info = hasMeasurements() ? (reportData.m_Param.m_bPExits ? (int) reportData.m_Param.m_nPAxis + "" : "*") + "/" + (int) reportData.m_Param.m_nQRSAxis + "/" + (int) reportData.m_Param.m_nTAxis : "";
			pdfContent.showTextAligned(PdfContentByte.ALIGN_RIGHT, info + " \u00b0", labelCol1X + 110, infoLine2Y, 0);
		}

		float infoLine3Y = infoLine2Y - 12;
		if (showInfo) {
			pdfContent.showTextAligned(PdfContentByte.ALIGN_LEFT, "PR:", labelCol0X, infoLine3Y, 0);
			info = (hasMeasurements() ? (reportData.m_Param.m_bPExits ? textIfDiffers(reportData.m_Param.m_nPRInterval, 0) : "*") : "") + " ms ";
			pdfContent.showTextAligned(PdfContentByte.ALIGN_RIGHT, info, labelCol0X + 60, infoLine3Y, 0);

			if (reportData.m_Waveform.m_nLeads == 12) {
				pdfContent.showTextAligned(PdfContentByte.ALIGN_LEFT, "RV5/SV1:", labelCol1X, infoLine3Y, 0);
				info = hasMeasurements() ? (ECG_Analysis.floatToString(reportData.m_Param.m_nRV5 / 1000.0f) + "/" + ECG_Analysis.floatToString(reportData.m_Param.m_nSV1 / 1000.0f)) : "";
				pdfContent.showTextAligned(PdfContentByte.ALIGN_RIGHT, info + " mV", labelCol1X + 110, infoLine3Y, 0);
			}
		}

		float infoLine4Y = infoLine3Y - 12;
		if (showInfo) {
			pdfContent.showTextAligned(PdfContentByte.ALIGN_LEFT, "QRS:", labelCol0X, infoLine4Y, 0);
			pdfContent.showTextAligned(PdfContentByte.ALIGN_RIGHT, (hasMeasurements() ? reportData.m_Param.m_nQRSDuration + "" : "") + " ms ", labelCol0X + 60, infoLine4Y, 0);
			if (reportData.m_Waveform.m_nLeads == 12) {
				pdfContent.showTextAligned(PdfContentByte.ALIGN_LEFT, "RV5+SV1:", labelCol1X, infoLine4Y, 0);
				float sum = Math.abs(reportData.m_Param.m_nRV5 / 1000f) + Math.abs(reportData.m_Param.m_nSV1 / 1000f);
				info = hasMeasurements() ? ECG_Analysis.floatToString(sum) : "";
				pdfContent.showTextAligned(PdfContentByte.ALIGN_RIGHT, info + " mV", labelCol1X + 110, infoLine4Y, 0);
			}
		}

		// Results start 35 pt below the last row with lineStep -12, inside this same text object,
		// which drawWrappedText's PDF branch needs.
		float resultY = infoLine4Y - 35;
		if (showInfo) {
			drawWrappedText(diagnosisSummary(), labelCol0X, resultY, -12, 5, false, (int) (originX + gridWidth - (ECG_Main_Activity.deviceType == 0 ? 100 : 120) - labelCol0X));
			pdfContent.endText();
		}
	}

	/**
	 * Saves the bitmap as JPEG and, unless disabled, registers it in the media gallery. Returns
	 * false when the file could not be written.
	 */
	public boolean saveJpeg(String path) {
		FileOutputStream out = null;
		boolean written = false;
		try {
			File file = new File(path);
			out = new FileOutputStream(file);
			// written is compress's own result at JPEG quality 50; the flush and close still run
			// if it is false.
			written = bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
			out.flush();
			out.close();
			out = null;
			if (!ECG_Main_Activity.isSonka) {
				MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), path, null);
				context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
						Uri.parse("file://" + path.substring(0, path.lastIndexOf("/") + 1))));
			}
			// Fixed 100 ms pause before returning; an interrupt is printed and the result is still
			// returned.
			Thread.sleep(100L);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			// Closes the stream only when an exception skipped the normal close; out is nulled
			// after that close, so it is never closed twice.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return written;
	}

	/**
	 * Draws the PDF header block: filter summary, patient fields, measurements, print and
	 * check times, and the centered hospital title.
	 */
	public void drawPdfInfoBlock() {
		String info;
		String savedHospitalName = "";
		// Rows stack upwards from cursorY in 12 pt steps, since PDF y grows upwards, so the age
		// row is lowest and the title rows end on top. The filter summary goes 12 pt below the
		// starting cursor, right-aligned.
		if (!ECG_Main_Activity.isSannuo) {
			pdfContent.beginText();
			pdfContent.setFontAndSize(font, 9);
			StringBuilder infoStringBuilder = new StringBuilder();

			// The larger font applies only to the filter line.
			if (ECG_Main_Activity.isBiochem) {
				pdfContent.setFontAndSize(font, 15);
			}
			pdfContent.showTextAligned(PdfContentByte.ALIGN_RIGHT, filterSummary(), originX + gridWidth - 5, cursorY - 12, 0);
			if (ECG_Main_Activity.isBiochem) {
				pdfContent.setFontAndSize(font, 9);
			}
			float startX = originX;
			float startX1 = startX + 125;
			float startX2 = startX1 + 100;
			// The first row sits 5 pt above the starting cursor.
			cursorY += 5;

			pdfContent.showTextAligned(PdfContentByte.ALIGN_LEFT, AppUtils.ageLabel, startX, cursorY, 0);
			if (reportData.m_Patient.m_Age.nNumber != -1) {
				pdfContent.showTextAligned(PdfContentByte.ALIGN_LEFT, "" + reportData.m_Patient.m_Age.nNumber, startX + 45, cursorY, 0);
			}

			if (!portrait && showInfo) {
				pdfContent.showTextAligned(PdfContentByte.ALIGN_LEFT, "QRS:", startX1, cursorY, 0);
				pdfContent.showTextAligned(PdfContentByte.ALIGN_RIGHT, (hasMeasurements() ? reportData.m_Param.m_nQRSDuration + "" : "") + " ms ", startX1 + 60, cursorY, 0);
				if (reportData.m_Waveform.m_nLeads == 12) {
					pdfContent.showTextAligned(PdfContentByte.ALIGN_LEFT, "RV5+SV1:", startX2, cursorY, 0);
					float sum = Math.abs(reportData.m_Param.m_nRV5 / 1000f) + Math.abs(reportData.m_Param.m_nSV1 / 1000f);
					info = hasMeasurements() ? ECG_Analysis.floatToString(sum) : "";
					pdfContent.showTextAligned(PdfContentByte.ALIGN_RIGHT, info + " mV", startX2 + 110, cursorY, 0);
				}
			}
			infoStringBuilder.delete(0, (infoStringBuilder.length()));
			infoStringBuilder.append(printTimeLabel);
			infoStringBuilder.append(AppUtils.getCurrentDateString(false).replace("-", "/"));
			infoStringBuilder.append(" " + AppUtils.getCurrentTimeString(false));
			pdfContent.showTextAligned(PdfContentByte.ALIGN_RIGHT, infoStringBuilder.toString(), originX + gridWidth, cursorY, 0);
			// Width of the print-time text; portrait keeps this much free on the right when
			// ellipsizing name and ID.
			int textWidth = AppUtils.getPdfTextWidth(infoStringBuilder.toString(), font, 9);

			if (!portrait) {
				pdfContent.showTextAligned(PdfContentByte.ALIGN_LEFT, reportNameLabel, originX + gridWidth - (ECG_Main_Activity.deviceType == 0 ? 230 : 245), cursorY, 0);
				String auditDoctor = ECG_DrawView.auditDoctor;
				String auditDoctorName = ECG_DrawView.auditDoctorName;
				// Path operators are not allowed inside a PDF text object, so the text block is
				// closed for the blank signature line and then reopened.
				if ((auditDoctor == null || auditDoctor.isEmpty()) && (auditDoctorName == null || auditDoctorName.isEmpty())) {
					pdfContent.endText();
					pdfContent.moveTo(originX + gridWidth - 185, cursorY);
					pdfContent.lineTo(originX + gridWidth - 135, cursorY);
					pdfContent.stroke();
					pdfContent.beginText();
				} else {
					String auditName;
					if (auditDoctor == null || auditDoctor.isEmpty()) {
						auditName = auditDoctorName;
					} else {
						auditName = auditDoctor;
					}
					pdfContent.showTextAligned(PdfContentByte.ALIGN_LEFT, auditName, originX + gridWidth - 185, cursorY, 0);
				}
			}

			cursorY += 12;
			pdfContent.showTextAligned(PdfContentByte.ALIGN_LEFT, AppUtils.doctorName, startX, cursorY, 0);
			float valueX = startX + 45;
			pdfContent.showTextAligned(PdfContentByte.ALIGN_LEFT, nullToEmpty(AppUtils.getSexLabel(reportData.m_Patient.m_nSex)), valueX, cursorY, 0);

			if (!portrait && showInfo) {
				pdfContent.showTextAligned(PdfContentByte.ALIGN_LEFT, "PR:", startX1, cursorY, 0);
				info = (hasMeasurements() ? (reportData.m_Param.m_bPExits ? textIfDiffers(reportData.m_Param.m_nPRInterval, 0) : "*") : "") + " ms ";
				pdfContent.showTextAligned(PdfContentByte.ALIGN_RIGHT, info, startX1 + 60, cursorY, 0);
				if (reportData.m_Waveform.m_nLeads == 12) {
					pdfContent.showTextAligned(PdfContentByte.ALIGN_LEFT, "RV5/SV1:", startX2, cursorY, 0);
					info = hasMeasurements() ? (ECG_Analysis.floatToString(reportData.m_Param.m_nRV5 / 1000.0f) + "/" + ECG_Analysis.floatToString(reportData.m_Param.m_nSV1 / 1000.0f)) : "";
					pdfContent.showTextAligned(PdfContentByte.ALIGN_RIGHT, info + " mV", startX2 + 110, cursorY, 0);
				}
			}

			infoStringBuilder.delete(0, (infoStringBuilder.length()));
			infoStringBuilder.append(AppUtils.timeFormat);
			infoStringBuilder.append(String.format("%04d/%02d/%02d %02d:%02d:%02d",
					Integer.valueOf(reportData.m_Hospital.m_CheckDate.m_Date.m_nYear), Integer.valueOf(reportData.m_Hospital.m_CheckDate.m_Date.m_nMonth),
					Integer.valueOf(reportData.m_Hospital.m_CheckDate.m_Date.m_nDay), Integer.valueOf(reportData.m_Hospital.m_CheckDate.m_Time.m_nHours),
					Integer.valueOf(reportData.m_Hospital.m_CheckDate.m_Time.m_nMinutes), Integer.valueOf(reportData.m_Hospital.m_CheckDate.m_Time.m_nSeconds)));
			pdfContent.showTextAligned(PdfContentByte.ALIGN_RIGHT, infoStringBuilder.toString(), originX + gridWidth, cursorY, 0);

			cursorY += 12;
			pdfContent.showTextAligned(PdfContentByte.ALIGN_LEFT, AppUtils.phoneLabel, startX, cursorY, 0);
			float limitRight;
			float limitOffset;
			if (portrait) {
				limitRight = originX + gridWidth;
				limitOffset = textWidth;
			} else {
				limitRight = startX1 - startX - 45;
				limitOffset = 10;
			}
			pdfContent.showTextAligned(PdfContentByte.ALIGN_LEFT, AppUtils.ellipsizeMiddlePdf(nullToEmpty(reportData.m_Patient.m_sPID), font, 9, (int) (limitRight - limitOffset)), valueX, cursorY, 0);

			if (!portrait && showInfo) {
				pdfContent.showTextAligned(PdfContentByte.ALIGN_LEFT, "P:", startX1, cursorY, 0);
				info = (hasMeasurements() ? (reportData.m_Param.m_bPExits ? textIfDiffers(reportData.m_Param.m_nPWidth, 0) : "*") : "") + " ms ";
				pdfContent.showTextAligned(PdfContentByte.ALIGN_RIGHT, info, startX1 + 60, cursorY, 0); // ms
				pdfContent.showTextAligned(PdfContentByte.ALIGN_LEFT, "P/QRS/T:", startX2, cursorY, 0);
				info = hasMeasurements() ? (reportData.m_Param.m_bPExits ? (int) reportData.m_Param.m_nPAxis + "" : "*") + "/" + (int) reportData.m_Param.m_nQRSAxis + "/" + (int) reportData.m_Param.m_nTAxis : "";
				pdfContent.showTextAligned(PdfContentByte.ALIGN_RIGHT, info + " \u00b0", startX2 + 110, cursorY, 0);
			}

			cursorY += 12;
			pdfContent.showTextAligned(PdfContentByte.ALIGN_LEFT, AppUtils.reportTitle, startX, cursorY, 0);
			pdfContent.showTextAligned(PdfContentByte.ALIGN_LEFT, AppUtils.ellipsizeMiddlePdf(nullToEmpty(reportData.m_Patient.m_sFName), font, 9, portrait ? (int) (originX + gridWidth - textWidth) : (int) (startX1 - startX - 45 - 10)), valueX, cursorY, 0);
			if (!portrait && showInfo) {
				pdfContent.showTextAligned(PdfContentByte.ALIGN_LEFT, "HR:", startX1, cursorY, 0);
				pdfContent.showTextAligned(PdfContentByte.ALIGN_RIGHT, (hasMeasurements() ? reportData.m_Param.m_nHR : "") + " bpm", startX1 + 60, cursorY, 0);
				pdfContent.showTextAligned(PdfContentByte.ALIGN_LEFT, "QT/QTc:", startX2, cursorY, 0);
				info = hasMeasurements() ? (int) (reportData.m_Param.m_nQTInterval) + "/" + (int) (reportData.m_Param.m_nQTcInterval) : "";
				pdfContent.showTextAligned(PdfContentByte.ALIGN_RIGHT, info + " ms", startX2 + 110, cursorY, 0);
				float resultX = startX2 + 110 + 20;
				// Results start 20 pt right of the QT/QTc column and list downwards (lineStep -12)
				// inside the open text object.
				drawWrappedText(diagnosisSummary(), resultX, cursorY, -12, 5, false, (int) (originX + gridWidth - (ECG_Main_Activity.deviceType == 0 ? 230 : 245) - resultX));
			}

			cursorY += 12;
			if (!portrait && showInfo) {
				pdfContent.showTextAligned(PdfContentByte.ALIGN_LEFT, "\u3010" + hrInfoLabel + "\u3011", startX1 - 5, cursorY, 0);
				pdfContent.showTextAligned(PdfContentByte.ALIGN_LEFT, "\u3010" + analysisLabel + "\u3011", startX2 + 110 + 15, cursorY, 0);
			}

			// The title rows use 12 pt text 30 pt higher up: reportTitle goes back on the caption
			// line, and the hospital caption on the new line.
			pdfContent.endText();
			cursorY += 30;
			pdfContent.beginText();
			pdfContent.setFontAndSize(font, 12);
			pdfContent.showTextAligned(PdfContentByte.ALIGN_LEFT, reportTitle, startX, cursorY - 30, 0);
			if (ECG_Main_Activity.launchMode == 1) {
				if (SettingsManager.hospitalInformation != null && !SettingsManager.hospitalInformation.equalsIgnoreCase("none")) {
					savedHospitalName = "" + SettingsManager.hospitalInformation;
				}
			} else {
				if (reportData.m_Hospital.m_sHospitalName != null && !reportData.m_Hospital.m_sHospitalName.equalsIgnoreCase("none")) {
					savedHospitalName = reportData.m_Hospital.m_sHospitalName;
				}
			}
		} else {
			// Alternate layout without patient fields; measurement rows start at the grid's left
			// edge and stack upwards the same way.
			pdfContent.beginText();
			pdfContent.setFontAndSize(font, 9);
			StringBuilder infoStringBuilder = new StringBuilder();

			if (ECG_Main_Activity.isBiochem) {
				pdfContent.setFontAndSize(font, 15);
			}
			pdfContent.showTextAligned(PdfContentByte.ALIGN_RIGHT, filterSummary(), originX + gridWidth - 5, cursorY - 12, 0);
			if (ECG_Main_Activity.isBiochem) {
				pdfContent.setFontAndSize(font, 9);
			}
			float startX = originX;
			float startX1 = startX + 100;
			cursorY += 5;

			if (!portrait) {
				pdfContent.showTextAligned(PdfContentByte.ALIGN_LEFT, "QRS:", startX, cursorY, 0);
				pdfContent.showTextAligned(PdfContentByte.ALIGN_RIGHT, (hasMeasurements() ? reportData.m_Param.m_nQRSDuration + "" : "") + " ms ", startX + 60, cursorY, 0);
				if (reportData.m_Waveform.m_nLeads == 12) {
					pdfContent.showTextAligned(PdfContentByte.ALIGN_LEFT, "RV5+SV1:", startX1, cursorY, 0);
					float sum = Math.abs(reportData.m_Param.m_nRV5 / 1000f) + Math.abs(reportData.m_Param.m_nSV1 / 1000f);
					info = hasMeasurements() ? ECG_Analysis.floatToString(sum) : "";
					pdfContent.showTextAligned(PdfContentByte.ALIGN_RIGHT, info + " mV", startX1 + 110, cursorY, 0);
				}
			}
			infoStringBuilder.delete(0, (infoStringBuilder.length()));
			infoStringBuilder.append(printTimeLabel);
			infoStringBuilder.append(AppUtils.getCurrentDateString(false).replace("-", "/"));
			infoStringBuilder.append(" " + AppUtils.getCurrentTimeString(false));
			pdfContent.showTextAligned(PdfContentByte.ALIGN_RIGHT, infoStringBuilder.toString(), originX + gridWidth, cursorY, 0);

			cursorY += 12;
			if (!portrait) {
				pdfContent.showTextAligned(PdfContentByte.ALIGN_LEFT, "PR:", startX, cursorY, 0);
				info = (hasMeasurements() ? (reportData.m_Param.m_bPExits ? textIfDiffers(reportData.m_Param.m_nPRInterval, 0) : "*") : "") + " ms ";
				pdfContent.showTextAligned(PdfContentByte.ALIGN_RIGHT, info, startX + 60, cursorY, 0);
				if (reportData.m_Waveform.m_nLeads == 12) {
					pdfContent.showTextAligned(PdfContentByte.ALIGN_LEFT, "RV5/SV1:", startX1, cursorY, 0);
					info = hasMeasurements() ? (ECG_Analysis.floatToString(reportData.m_Param.m_nRV5 / 1000.0f) + "/" + ECG_Analysis.floatToString(reportData.m_Param.m_nSV1 / 1000.0f)) : "";
					pdfContent.showTextAligned(PdfContentByte.ALIGN_RIGHT, info + " mV", startX1 + 110, cursorY, 0);
				}
			}

			infoStringBuilder.delete(0, (infoStringBuilder.length()));
			infoStringBuilder.append(AppUtils.timeFormat);
			infoStringBuilder.append(String.format("%04d/%02d/%02d %02d:%02d:%02d",
					Integer.valueOf(reportData.m_Hospital.m_CheckDate.m_Date.m_nYear), Integer.valueOf(reportData.m_Hospital.m_CheckDate.m_Date.m_nMonth),
					Integer.valueOf(reportData.m_Hospital.m_CheckDate.m_Date.m_nDay), Integer.valueOf(reportData.m_Hospital.m_CheckDate.m_Time.m_nHours),
					Integer.valueOf(reportData.m_Hospital.m_CheckDate.m_Time.m_nMinutes), Integer.valueOf(reportData.m_Hospital.m_CheckDate.m_Time.m_nSeconds)));
			pdfContent.showTextAligned(PdfContentByte.ALIGN_RIGHT, infoStringBuilder.toString(), originX + gridWidth, cursorY, 0);

			cursorY += 12;
			if (!portrait) {
				pdfContent.showTextAligned(PdfContentByte.ALIGN_LEFT, "P:", startX, cursorY, 0);
				info = (hasMeasurements() ? (reportData.m_Param.m_bPExits ? textIfDiffers(reportData.m_Param.m_nPWidth, 0) : "*") : "") + " ms ";
				pdfContent.showTextAligned(PdfContentByte.ALIGN_RIGHT, info, startX + 60, cursorY, 0); // ms
				pdfContent.showTextAligned(PdfContentByte.ALIGN_LEFT, "P/QRS/T:", startX1, cursorY, 0);
				info = hasMeasurements() ? (reportData.m_Param.m_bPExits ? (int) reportData.m_Param.m_nPAxis + "" : "*") + "/" + (int) reportData.m_Param.m_nQRSAxis + "/" + (int) reportData.m_Param.m_nTAxis : "";
				pdfContent.showTextAligned(PdfContentByte.ALIGN_RIGHT, info + " \u00b0", startX1 + 110, cursorY, 0);
			}

			cursorY += 12;
			if (!portrait) {
				pdfContent.showTextAligned(PdfContentByte.ALIGN_LEFT, "HR:", startX, cursorY, 0);
				pdfContent.showTextAligned(PdfContentByte.ALIGN_RIGHT, (hasMeasurements() ? reportData.m_Param.m_nHR : "") + " bpm", startX + 60, cursorY, 0);
				pdfContent.showTextAligned(PdfContentByte.ALIGN_LEFT, "QT/QTc:", startX1, cursorY, 0);
				info = hasMeasurements() ? (int) (reportData.m_Param.m_nQTInterval) + "/" + (int) (reportData.m_Param.m_nQTcInterval) : "";
				float qtX = startX1 + 110;
				pdfContent.showTextAligned(PdfContentByte.ALIGN_RIGHT, info + " ms", qtX, cursorY, 0);
				float resultX = qtX + 20;
				drawWrappedText(diagnosisSummary(), resultX, cursorY, -12, 5, false, (int) (originX + gridWidth - (ECG_Main_Activity.deviceType == 0 ? 230 : 245) - resultX));
			}

			cursorY += 12;
			if (!portrait) {
				pdfContent.showTextAligned(PdfContentByte.ALIGN_LEFT, "\u3010" + hrInfoLabel + "\u3011", startX - 5, cursorY, 0);
				pdfContent.showTextAligned(PdfContentByte.ALIGN_LEFT, "\u3010" + analysisLabel + "\u3011", startX1 + 110 + 15, cursorY, 0);
			}

			pdfContent.endText();
			cursorY += 30;
			pdfContent.beginText();
			pdfContent.setFontAndSize(font, 12);
			pdfContent.showTextAligned(PdfContentByte.ALIGN_LEFT, reportTitle, startX, cursorY, 0);
			if (ECG_Main_Activity.launchMode == 1) {
				if (SettingsManager.hospitalInformation != null && !SettingsManager.hospitalInformation.equalsIgnoreCase("none")) {
					savedHospitalName = "" + SettingsManager.hospitalInformation;
				}
			} else {
				if (reportData.m_Hospital.m_sHospitalName != null && !reportData.m_Hospital.m_sHospitalName.equalsIgnoreCase("none")) {
					savedHospitalName = reportData.m_Hospital.m_sHospitalName;
				}
			}
		}
		// Centred on the grid, since (2 x originX + gridWidth) / 2 is its midpoint.
		pdfContent.showTextAligned(PdfContentByte.ALIGN_CENTER, savedHospitalName + leadLabel, (originX * 2 + gridWidth) / 2, cursorY, 0);
		pdfContent.endText();
	}

	/**
	 * Draws the PDF footer: logo, report info label, signature and bottom line.
	 */
	public void drawPdfBottom(String tag) {
		// The logo is added only when none of the four flags is set.
		if (!ECG_Main_Activity.isNeutral && !ECG_Main_Activity.isLandscape && !ECG_Main_Activity.isSunrise && !ECG_Main_Activity.isJinco) {
			drawPdfLogoAndText(tag);
		}

		pdfContent.beginText();
		pdfContent.setFontAndSize(font, 10);
		// The report info label is right-aligned at cursorY; in portrait the signature caption
		// sits 25 pt higher.
		pdfContent.showTextAligned(PdfContentByte.ALIGN_RIGHT, reportInfoLabel, originX + gridWidth, cursorY, 0);
		if (portrait) {
			if (!ECG_Main_Activity.isSannuo) {
				pdfContent.showTextAligned(PdfContentByte.ALIGN_LEFT, reportNameLabel, originX + gridWidth - (ECG_Main_Activity.deviceType == 0 ? 100 : 120), cursorY + 25, 0);
				// Auditor names are read without a null check here, so both must be non-null.
				if (!ECG_DrawView.auditDoctor.isEmpty() || !ECG_DrawView.auditDoctorName.isEmpty()) {
					String auditName;
					if (ECG_DrawView.auditDoctor.isEmpty()) {
						auditName = ECG_DrawView.auditDoctorName;
					} else {
						auditName = ECG_DrawView.auditDoctor;
					}
					pdfContent.showTextAligned(PdfContentByte.ALIGN_LEFT, auditName, originX + gridWidth - 50, cursorY + 25, 0);
				}
			}
		}
		pdfContent.endText();

		// Strokes any pending path with the old pen before switching to a black 1 pt pen for the
		// bottom rule.
		pdfContent.stroke();
		pdfContent.setColorStroke(new BaseColor(Color.BLACK));
		pdfContent.setLineWidth(1f);

		// The rule goes 10 pt above the text line, across the grid width; with no auditor name, a
		// 50 pt blank signature line goes 15 pt above it.
		cursorY = cursorY + 10;
		pdfContent.moveTo(originX, cursorY);
		pdfContent.lineTo(originX + gridWidth, cursorY);
		if (portrait) {
			if (!ECG_Main_Activity.isSannuo) {
				if (ECG_DrawView.auditDoctor.isEmpty() && ECG_DrawView.auditDoctorName.isEmpty()) {
					// blank signature line
					pdfContent.moveTo(originX + gridWidth - 50, cursorY + 15);
					pdfContent.lineTo(originX + gridWidth, cursorY + 15);
				}
			}
		}
		pdfContent.stroke();
		// Width returns to 0.5 pt, and cursorY ends 13 pt above where it started.
		pdfContent.setLineWidth(0.5f);

		cursorY = cursorY + 3;
	}

	/**
	 * Adds the logo image and the tag text to the PDF.
	 */
	public void drawPdfLogoAndText(String tag) {
		float scale;
		float X = originX;
		float Y;
		float X1;
		float Y1;
		String path;
		// scale is a percentage for iText's scalePercent, 5 or 20 per cent of the asset's pixel
		// size, and the tag baseline sits a few points above the image's bottom edge.
		if (ECG_Main_Activity.isJinco) {
			scale = 5;
			Y = cursorY - 12;
			X1 = originX + 50;
			Y1 = cursorY - 6;
			path = "bmps/jinco_logo.png";
		} else {
			scale = 20;
			Y1 = cursorY;
			Y = Y1 - 9;
			X1 = originX + 45;
			path = "bmps/jaltedor_logo.png";
		}

		Bitmap logoBitmap = AppUtils.loadAssetBitmap(context, path);
		// The Android bitmap is re-encoded as lossless PNG bytes, from which iText builds an
		// Image.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		logoBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		try {
			Image image = Image.getInstance(out.toByteArray());
			image.scalePercent(scale);
			// An absolute position places the image at (X, Y) on the current page, independent of
			// the document's text flow.
			image.setAbsolutePosition(X, Y);
			document.add(image);
			pdfContent.beginText();
			pdfContent.setFontAndSize(font, 10);
			pdfContent.showTextAligned(PdfContentByte.ALIGN_LEFT, tag, X1, Y1, 0);
			pdfContent.endText();
			logoBitmap.recycle();
		} catch (BadElementException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (DocumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Placement of a lead in the gain computation: kind 1 is a lead in a column (index and
	 * limit within its group), other kinds are rhythm strips repeated kind times.
	 */
	private static class LeadSlot {
		/**
		 * 1 for a lead in a column group; for a rhythm strip, the number of rows it wraps over (3
		 * or 6). Unassigned slots keep 0.
		 */
		int kind;
		/**
		 * Row within its group, 0 at the top.
		 */
		int index;
		/**
		 * Index of the group's last row; 0 makes the slot both top and last.
		 */
		int limit;
		/**
		 * Slots sharing a group share one gain level.
		 */
		int group;
	}
}
