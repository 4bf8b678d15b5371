/*
 * Renders a 12-lead ECG report as an A4 page, either as a JPEG bitmap drawn with Android Canvas or
 * as a PDF drawn with iText. The format is chosen once in the constructor, and the same isJPEG
 * flag must be passed again to the shared drawGrid, draw and close methods. Layout state is
 * carried in startY: the patient-info, grid, analysis-box and PDF-footer methods each draw at its
 * current value and then advance it, downward in JPEG pixels or upward in PDF points whose origin
 * is the bottom-left corner. The lead-layout initializers fill the shared left, right, pos,
 * baseline and isGainHalf state. draw then walks that state column by column and sends each
 * reduced sample to jpeg_draw_Wave or pdf_draw_Wave.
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

/**
 * 12导心电PDF与JPEG文件生成与保存
 */
public class PDFandJPG_Class {
	/**
	 * PDF document; it is created only in PDF mode, so it is null for a JPEG instance and
	 * close(false) or pdf_draw_logo need a PDF instance.
	 */
	private Document doc;
	private Context context;
	
	/**
	 * Page bitmap size in pixels: 297 mm × 210 mm at 10 px per mm, the JPEG value of ONE_MM. The
	 * constructor swaps the two for portrait.
	 */
	private final int A4_WIDTH = 2970;
	private final int A4_HEIGHT = 2100;
	
	/**
	 * In JPEG this is a pixel y that grows down the page; in PDF it is a point y that grows up
	 * from the bottom margin.
	 */
	private float startX; //网格线开始左边坐标,横坐标
	private float startY; //网格线开始上面坐标，纵坐标
	
	private PdfContentByte canvas;
	/**
	 * Font embedded from the assets with Identity-H encoding, so CJK labels can be shown; set
	 * before any PDF text call.
	 */
	private BaseFont bfFixedsys; //中文字体
	/**
	 * Read by both patient-info methods but never assigned in this class, so it must be set before
	 * they run.
	 */
	public static String tx_LeadInfo;
	private String tx_PromptAge, tx_12LeadHeart, tx_ReportInfo, tx_Duration;
	private String tx_TestValue, tx_TestName, tx_Interval, tx_Axis, tx_PrintTime;
	private String tx_ReportName;
	public static String tx_setDateTitle;
	
	/**
	 * Portrait when true; it chooses the grid size, the page orientation and which measurement
	 * columns the header draws.
	 */
	private boolean isVertical; //是否为纵向
	/**
	 * Width of one wave column and the step by which draw moves pos: 2 px in JPEG, or 0.2 mm
	 * (about 0.567 pt) in PDF.
	 */
	private float ONE_PIXEL; //一个像素
	private float ONE_MM; // 1毫米
	/**
	 * One big 5 mm square: 50 px in JPEG or about 14.17 pt in PDF. It is also the left inset kept
	 * free for each row's calibration pulse and lead name.
	 */
	private float ITEM_WIDTH; //5个格子宽
	/**
	 * Height of the analysis box: 560 px for JPEG or 160 pt for PDF.
	 */
	private float rectHeight;
	/**
	 * Grid size in 5 mm squares: 38 × 36 for portrait, 54 × 32 for landscape.
	 */
	private float grid_WidthCount;
	private float grid_HeightCount;
	private float grid_h; //网格高度
	private float grid_w; //网格宽度
	
	
	
	/**
	 * Per-column x state, indexed by the drawMode slot: left is where a trace starts, pos is the
	 * current x, and right is where it stops. Slots 0–3 are grid columns, and slot 4 (or 2 in mode
	 * 4) is the full-width rhythm row.
	 */
	private float []left = new float[5];
	/**
	 * Zero-line y of each trace row: indices 0–11 hold the twelve grid leads and 12–14 hold the
	 * full-width rows below them.
	 */
	private float []baseline = new float[15];
	/**
	 * Last y drawn for each baseline index; every new segment starts here.
	 */
	private float []preData = new float[15];
	private float []pos = new float[5];
	private float []right = new float[5];
	
	/**
	 * Value derived from the row height by the InitLeadTextPos methods; it sets the threshold in
	 * isDrawHalfStandard.
	 */
	private short space_Microvolt;
	/**
	 * Decided in the InitLeadTextPos methods and read again by both wave methods. When true, leads
	 * with index above 5 are drawn at half amplitude.
	 */
	private boolean isGainHalf = false; //是否需要限幅0.1～0.2mV
	
	/**
	 * JPEG wave area; it is created by jpeg_drawPatientInfo and stays null until then.
	 */
	private Rect rect;
	private Bitmap bmp_JPG;
	private Canvas jpg_canvas;
	/**
	 * pt_Info_Item is left-aligned for labels and values, and pt_Result is right-aligned. pt_Line
	 * strokes the grid, pulses and waves, and its color and anti-alias state change as drawing
	 * proceeds.
	 */
	private Paint pt_Info_Item, pt_Result, pt_Line;
	
	
	/**
	 * Loads the label strings and then sets units and geometry for one format. A JPEG instance
	 * leaves doc, canvas and bfFixedsys null, and a PDF instance leaves bmp_JPG, jpg_canvas and
	 * the paints null. Every later call must therefore match the format chosen here.
	 */
	public PDFandJPG_Class(Context ctx, String path, boolean isVer, boolean isJPEG) {
		context = ctx;
		tx_PromptAge = ctx.getResources().getString(R.string.prompt_age);
		tx_12LeadHeart = ctx.getResources().getString(R.string.prompt_12leadHeart);
		tx_ReportInfo = ctx.getResources().getString(R.string.prompt_reportinfo);
		tx_Duration = ctx.getResources().getString(R.string.prompt_duration);
		tx_TestValue = ctx.getResources().getString(R.string.analysis_hrinfo);
		tx_TestName = ctx.getResources().getString(R.string.analysis_analysisresult);
		tx_Interval = ctx.getResources().getString(R.string.prompt_interval);
		tx_Axis = ctx.getResources().getString(R.string.prompt_axis);
		tx_PrintTime = ctx.getResources().getString(R.string.prompt_printTime);
		tx_ReportName = ctx.getResources().getString(R.string.prompt_report_name);
		// tx_setDateTitle is static, so each new instance overwrites the value that all its
		// readers see.
		tx_setDateTitle = ctx.getResources().getString(R.string.prompt_setdate_title);
		
		isVertical = isVer;
		
		// JPEG units: 1 pixel column = 2 px, 1 mm = 10 px, and 1 big square = 50 px.
		if(isJPEG) {
			ONE_PIXEL = 2.0f;
			ONE_MM = ONE_PIXEL * 5.0f;
			ITEM_WIDTH = ONE_MM *5.0f;
			rectHeight = 560.0f;

			if(isVer) { //纵向报表
				grid_WidthCount = 38.0f; //A4竖向
				grid_HeightCount = 36.0f; //A4竖向
			}
			else { //横向报表
				grid_WidthCount = 54.0f; //A4横向
				grid_HeightCount =32.0f; //A4横向
			}
			
			// Worked sizes: portrait 36 × 50 = 1800 px high and 38 × 50 = 1900 px wide; landscape
			// 1600 × 2700 px.
			grid_h = grid_HeightCount * ITEM_WIDTH;
			grid_w = grid_WidthCount * ITEM_WIDTH;
			
			// The grid is centred horizontally, and vertical room is held back for the header and
			// footer (1000 px portrait, 400 px landscape). Portrait gives startX (2100 − 1900) / 2
			// = 100 and startY (2970 − 1800 − 1000) / 2 = 85. Landscape gives startX 135 and
			// startY 50.
			if (isVer) {
				startX = (A4_HEIGHT - grid_w) / 2;
				startY = (A4_WIDTH - grid_h - 1000) / 2;
			}
			else {
				startX = (A4_WIDTH - grid_w) / 2;
				startY = (A4_HEIGHT - grid_h - 400) / 2;
			}
			
			// The bitmap is 2100 × 2970 for portrait and 2970 × 2100 for landscape, and it is
			// cleared to white so unpainted areas stay white in the JPEG.
			bmp_JPG = Bitmap.createBitmap( (isVer) ? A4_HEIGHT : A4_WIDTH,
										   (!isVer) ? A4_HEIGHT : A4_WIDTH, Bitmap.Config.ARGB_8888);
			jpg_canvas = new Canvas(bmp_JPG);
			jpg_canvas.drawColor(Color.WHITE);
			
			pt_Info_Item = new Paint();
			pt_Info_Item.setColor(Color.BLACK);
			pt_Info_Item.setTextAlign(Paint.Align.LEFT);
			pt_Info_Item.setTextSize(30.0f);
			
			pt_Result = new Paint();
			pt_Result.setColor(Color.BLACK);
			pt_Result.setTextAlign(Paint.Align.RIGHT);
			pt_Result.setTextSize(30.0f);
			
			// Both text paints use ECG_DrawView's font_Fixedsys typeface, which must already be
			// loaded.
			pt_Info_Item.setTypeface(ECG_DrawView.font_Fixedsys);
			pt_Result.setTypeface(ECG_DrawView.font_Fixedsys);
			
			pt_Line = new Paint();
			pt_Line.setStyle(Paint.Style.STROKE);
			pt_Line.setColor(Color.GRAY);
			pt_Line.setStrokeWidth(ONE_PIXEL);
		}
		else {
			// PDF units in points: 0.2 mm ≈ 0.567 pt, 1 mm ≈ 2.835 pt, and 1 big square ≈ 14.17
			// pt.
			ONE_PIXEL = Utilities.millimetersToPoints(0.2f);
			ONE_MM = ONE_PIXEL * 5.0f;
			ITEM_WIDTH = ONE_MM *5.0f;
			rectHeight = 160.0f;
			
			if(isVer) { //纵向报表
				grid_WidthCount = 38.0f; //A4竖向
				grid_HeightCount = 36.0f; //A4竖向
				
				grid_h = ITEM_WIDTH * grid_HeightCount;
				grid_w = ITEM_WIDTH * grid_WidthCount;
				
				// Portrait example: the grid is 38 × 14.17 ≈ 538.6 pt wide, so startX ≈ (595 −
				// 538.6) / 2 ≈ 28.2 pt.
				startX = (PageSize.A4.getWidth() - grid_w) / 2; //横坐标
				
				doc = new Document(PageSize.A4);
			}
			else { //横向报表
				grid_WidthCount = 54.0f; //A4横向
				grid_HeightCount = 32.0f; //A4横向

				grid_h = grid_HeightCount * ITEM_WIDTH;
				grid_w = grid_WidthCount * ITEM_WIDTH;
				
				// Landscape uses the rotated page, whose width is the A4 height: (842 − 765.4) / 2
				// ≈ 38.3 pt.
				startX = (PageSize.A4.getHeight() - grid_w) / 2; //横坐标
				
				doc = new Document(PageSize.A4.rotate());
			}
			
			// The PDF layout starts 5 mm (about 14.17 pt) above the bottom edge and grows upward.
			startY = Utilities.millimetersToPoints(5.0f);
			
			//加载中文字体并创建PDF文件
			try {
				// The whole font asset is read into memory so BaseFont can embed it from bytes
				// instead of from a file path.
				InputStream is = ctx.getResources().getAssets().open("fonts/simhei.ttf");
				byte[] data = new byte[is.available()]; 
				is.read(data);
				is.close();
				// The font is embedded (third argument true) and is not cached, using the bytes
				// just read.
				bfFixedsys = BaseFont.createFont("simhei.ttf", BaseFont.IDENTITY_H, true, false, data, null);
				
				// On any failure in this block the stack trace is printed and the constructor
				// throws, so no drawing runs with a null canvas or bfFixedsys.
				PdfWriter w = PdfWriter.getInstance(doc, new FileOutputStream(Public_Class.PDF_FILE_DIR + path));
				// The document must be opened before content written through the direct content
				// reaches the page.
				doc.open();
				
				canvas = w.getDirectContent();
			}
			catch (DocumentException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
			catch (IOException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
		}
		
	}
	
	//绘制报表信息
	public void jpeg_drawVersion(String version) {
		// Draws the JPEG footer: a rule 10 px below startY, the filter/speed/gain line placed back
		// inside the top of the grid, and the report info right-aligned. It reads startY without
		// moving it, so startY must sit below the grid. Landscape example: after drawGrid startY
		// is 1970, so the filter line lands at 1970 − 1600 + 40 = 410, which is rect.top + 40.
		jpg_canvas.drawLine(startX, startY + 10, startX + grid_w, startY + 10, pt_Line);
		//滤波设置
		float y = startY - grid_h + 40.0f;
		if(isVertical) {
			// In portrait the analysis box also lies between the grid and the footer, so its
			// height is taken off too. For example, startY 2775 gives 2775 − 1800 + 40 − 560 =
			// 455, which is rect.top + 50. The report-name label and signature rule sit 40 px
			// above startY, inside the bottom of that box.
			y -= rectHeight;
			jpg_canvas.drawText(tx_ReportName, startX + grid_w - 350.0f, startY - 40, pt_Info_Item);
			jpg_canvas.drawLine(startX + grid_w - 190.0f, startY - 40, startX + grid_w, startY - 40, pt_Line);
		}
		// pt_Result is right-aligned, so this text ends exactly at the grid's right edge.
		jpg_canvas.drawText(getFilterString(), startX + grid_w, y, pt_Result);

		jpg_canvas.drawText(tx_ReportInfo, startX + grid_w, startY + 50.0f, pt_Result);
		
		if(isVertical) {
			jpg_canvas.drawText(tx_ReportInfo, startX + grid_w, startY + 50.0f, pt_Result);
			jpg_canvas.drawText(tx_ReportInfo, startX + grid_w, startY + 50.0f, pt_Result);
			jpg_canvas.drawText(tx_ReportInfo, startX + grid_w, startY + 50.0f, pt_Result);
			jpg_canvas.drawText(tx_ReportInfo, startX + grid_w, startY + 50.0f, pt_Result);
		}
		else {
			jpg_canvas.drawText(tx_ReportInfo, startX + grid_w, startY + 50.0f, pt_Result);
			jpg_canvas.drawText(tx_ReportInfo, startX + grid_w, startY + 50.0f, pt_Result);
			jpg_canvas.drawText(tx_ReportInfo, startX + grid_w, startY + 50.0f, pt_Result);
			jpg_canvas.drawText(tx_ReportInfo, startX + grid_w, startY + 50.0f, pt_Result);
		}
	}
	
	
	//保存JPEG文件
	// Returns false when the file could not be written.
	public boolean jpeg_saveJPEG(String path) {
		// Compresses the whole page bitmap as a quality-50 JPEG into Public_Class.JPEG_FILE_DIR +
		// path. It then inserts the file into the MediaStore image collection with path as its
		// title and asks the media scanner to rescan the directory. The result is what compress
		// returned. An interrupted sleep is only logged and still returns that result. This must
		// run before close(true), which recycles the bitmap.
		FileOutputStream fileout = null;
		boolean written = false;
		try {
			File file = new File(Public_Class.JPEG_FILE_DIR + path);
			fileout = new FileOutputStream(file);
			written = bmp_JPG.compress(Bitmap.CompressFormat.JPEG, 50, fileout);
			fileout.flush();
			fileout.close();
			// The stream is nulled after a successful close, so the finally block closes it only
			// when an exception skipped this point.
			fileout = null;
			// If this throws FileNotFoundException the method returns false, even though the JPEG
			// file was already written.
			MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), path, null);
			
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Public_Class.JPEG_FILE_DIR)));
			//成功
			Thread.sleep(100);
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			if (fileout != null) {
				try {
					fileout.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return written;
	}
	
	//是否需要绘制限幅
	private boolean isDrawHalfStandard(int Uv_Per_Pixel, short space) {
		// Returns true only when the isQRShalve setting is on, the gain is Uv_Per_Pixel 20, and
		// one of ECG_Analysis.qrs_Amplitude[6..11] exceeds space × 5 / 4 in int arithmetic. For
		// example, JPEG portrait mode 0 yields space 1500, so the threshold is 1875. Any other
		// gain returns false without looking at the amplitudes.
		boolean isDraw =false;
		
		//选择限幅0.1~0.2mV
		if(Setting_Activity.isQRShalve == true) {
			if(Uv_Per_Pixel == 20) {
				for(int i = 6; i < 12; i++) {
					if(ECG_Analysis.qrs_Amplitude[i] > (space*5/4)) {
						isDraw = true;
						break;
					}
				}
			}
		}
		return isDraw;
	}
	
	/**
	 * Returns the calibration pulse's half-height for the chosen gain: 10 doubles it, 40 halves
	 * it, and any other value (such as 20) keeps it. In JPEG, 20 gives 50 px and a 100 px (10 mm)
	 * pulse. That matches jpeg_draw_Wave, where a sample of 1000 moves the trace 1000 / (20 / 2) =
	 * 100 px.
	 */
	private float getItemWidth(float item_width, int Uv_Per_Pixel) {
		switch (Uv_Per_Pixel) {
		case 10:
			item_width *= 2.0f;
			break;
		case 40:
			item_width /= 2.0f;
			break;
		}
		return item_width;
	}
	
	//绘制ECG波形标准
	public void jpeg_InitLeadTextPos(int mode, int []leadAdd, int Uv_Per_Pixel) {
		// Builds the JPEG lead layout for mode by filling left, pos, right and baseline, deciding
		// isGainHalf, and drawing each labelled row's calibration pulse and lead name. rect must
		// already exist, and draw must follow with the same mode because it walks exactly the
		// slots set here. offset_X centres each name half a square left of the trace start, over
		// the pulse.
		int offset_X = (int)(ITEM_WIDTH / 2);
		
		// Names are centred here, and the alignment is set back to LEFT at the end for the text
		// methods that follow.
		pt_Info_Item.setTextAlign(Paint.Align.CENTER);
		
		float item_Width = getItemWidth(ITEM_WIDTH, Uv_Per_Pixel);

		//标准波形
		switch(mode) {
		case 0: { //1,12
			// rect.height() is an int, so row spacing truncates. Portrait 1800 / 24 = 75 puts
			// baselines at rect.top + 75, 225, …, 1725, the centres of twelve 150 px rows;
			// landscape gets 1600 / 24 = 66.
			int temp = rect.height() / 24;
			pos[0] =  left[0] = (rect.left + ITEM_WIDTH);
			right[0] = rect.right;
			// The int product is divided in float and then cast to short. Portrait: 100 × 1800 /
			// 10 / 12 = 1500.
			space_Microvolt = (short)(100 * rect.height() / ONE_MM / 12.0f);
			isGainHalf = isDrawHalfStandard(Uv_Per_Pixel, space_Microvolt);
			for(int i = 0; i < 12; i++) {
				baseline[i] = rect.top + (i * 2 + 1) * temp;
				
				jpeg_DrawStandard(0, i, i, isGainHalf, item_Width);
				// Each name sits 5 px above the top of its pulse.
				jpg_canvas.drawText(Public_Class.LeadName[i], left[0] - offset_X, baseline[i] - item_Width - 5, pt_Info_Item);
			}
			break;
		}
		case 1: { //1,6-L
			// Mode 1 is one lead, leadAdd[0], spread over six rows. Only the first row gets a
			// pulse and a name, because draw wraps the same trace onto the following rows.
			int temp = rect.height() / 12;
			pos[0] =  left[0] = (rect.left + ITEM_WIDTH);
			right[0] = rect.right;
			space_Microvolt = (short)(100 * rect.height() / ONE_MM / 6.0f);
			isGainHalf = isDrawHalfStandard(Uv_Per_Pixel, space_Microvolt);
			for(int i = 0; i < 6; i++) {
				baseline[i] = rect.top + (i * 2 + 1) * temp;
				if(i == 0) {
					jpg_canvas.drawText(Public_Class.LeadName[leadAdd[0]], left[0] - offset_X, baseline[0] - item_Width - 5, pt_Info_Item);
					jpeg_DrawStandard(0, 0, leadAdd[0], isGainHalf, item_Width);
				}
			}
			break;
		}
		case 2: //4,3,4-L
		case 3: { //3,4-R模式
			int temp = rect.height() / 12;
			space_Microvolt = (short)(100 * rect.height() / ONE_MM / 6.0f);
			isGainHalf = isDrawHalfStandard(Uv_Per_Pixel, space_Microvolt);
			for(int i = 0; i < 4; i++) {
				// There are four equal columns. Landscape example: rect.width() 2700 / 4 = 675, so
				// column i spans rect.left + 675·i + 50 to rect.left + 675·(i + 1).
				pos[i] =  left[i] = (rect.left + ITEM_WIDTH + i * rect.width() / 4);
				right[i] = rect.left + (i + 1) * rect.width() / 4;
				for(int j = 0; j < 3; j++) { 
					// Column i holds leads 3i to 3i+2 in the upper three of six rows, and lead
					// index equals baseline index here.
					baseline[i * 3 + j] = rect.top + (j * 2 + 1) * temp;
					jpeg_DrawStandard(i, i * 3 + j, i * 3 + j, isGainHalf, item_Width);
					jpg_canvas.drawText(Public_Class.LeadName[i * 3 + j], left[i] - offset_X, baseline[i * 3 + j] - item_Width - 5, pt_Info_Item);
				}
			}
			//Add
			pos[4] =  left[4] = rect.left + ITEM_WIDTH;
			right[4] = rect.right;
			for(int i = 1; i < 4; i++) {
				baseline[i + 11] = rect.top + ((i + 2) * 2 + 1) * temp;
					
				// Mode 2 shows one rhythm lead that wraps over the three lower rows, labelled
				// once. Mode 3 shows three separate rhythm leads taken from leadAdd[1..3].
				if(mode == 2) {
					if(i == 1) {
						jpeg_DrawStandard(4, i + 11, leadAdd[0], isGainHalf, item_Width);
						jpg_canvas.drawText(Public_Class.LeadName[leadAdd[0]], left[4] - offset_X, baseline[i + 11] - item_Width - 5, pt_Info_Item);
					}
				}
				else {
					if(isVertical == true && i == 1) {
						// In portrait the first rhythm row also gets a speed label from
						// Public_Class.getStringOfSpeed(0), placed 50 px above the pulse top. This
						// matches draw and calDrawCount, which use SetMsPerPixel(0) for that row
						// in portrait.
						jpg_canvas.drawText(Public_Class.getStringOfSpeed(0) + "mm/s", left[4] + offset_X, baseline[i + 11] - item_Width - 50, pt_Info_Item);
					}
					jpeg_DrawStandard(4, i + 11, leadAdd[i], isGainHalf, item_Width);
					jpg_canvas.drawText(Public_Class.LeadName[leadAdd[i]], left[4] - offset_X, baseline[i + 11] - item_Width - 5, pt_Info_Item);
				}
			}
			break;
		}
		case 4: { //2,6-L模式
			// Mode 4 has seven rows (temp = height / 14): two columns of six leads, then one
			// full-width rhythm row at baseline 12 = rect.top + 13 × temp.
			int temp = rect.height() / 14;
			space_Microvolt = (short)(100 * rect.height() / ONE_MM / 7.0f);
			isGainHalf = isDrawHalfStandard(Uv_Per_Pixel, space_Microvolt);
			for(int i = 0; i < 2; i++) {
				pos[i] = left[i] = (rect.left + ITEM_WIDTH + i * rect.width() /2);
				right[i] =  rect.left + (i + 1) * rect.width() /2 ;
				for(int j = 0; j < 6; j++) {
					baseline[i * 6 + j] = rect.top + (j * 2 + 1) * temp;
					jpeg_DrawStandard(i, i * 6 + j, i * 6 + j, isGainHalf, item_Width);
					jpg_canvas.drawText(Public_Class.LeadName[i * 6 + j], left[i] - offset_X, baseline[i * 6 + j] - item_Width - 5, pt_Info_Item);
				}
			}
			//Add
			pos[2] = left[2] = rect.left + ITEM_WIDTH;
			right[2] = rect.right;
			baseline[12] = rect.top + 13 * temp;
			
			if(isVertical == true ) {
				jpg_canvas.drawText(Public_Class.getStringOfSpeed(0) + "mm/s", left[2] + offset_X, baseline[12] - item_Width - 50, pt_Info_Item);
			}
			jpeg_DrawStandard(2, 12, leadAdd[0], isGainHalf, item_Width);
			jpg_canvas.drawText(Public_Class.LeadName[leadAdd[0]], left[2] - offset_X, baseline[12] - item_Width - 5, pt_Info_Item);
			break;
			}
		}
		
		// Anti-aliasing is turned on only after the pulses, so it affects the wave lines drawn
		// later.
		pt_Line.setAntiAlias(true); //抗锯齿
		pt_Info_Item.setTextAlign(Paint.Align.LEFT);
	}
	
	//绘制标准电压	item_Width:标准电压的高度
	private void jpeg_DrawStandard(int mode, int index, int lead, boolean isGainHalf, float item_width) {
		// Draws the calibration pulse as four connected segments, given as pairs of endpoints,
		// from left[mode] − 45 px to − 5 px (4.5 mm to 0.5 mm left of the trace). It is low at
		// baseline + item_width and high at baseline − item_width, so its height is 2 ×
		// item_width. mode picks the column, index the row, and lead decides whether halving
		// applies.
		if(isGainHalf == true && lead > 5) {
			item_width /= 2.0f;
		}

		float []pts = {
			 left[mode] - 45, baseline[index] + item_width,
			 left[mode] - 35, baseline[index] + item_width,
			 
			 left[mode] - 35, baseline[index] + item_width,
			 left[mode] - 35, baseline[index] - item_width,
			 
			 left[mode] - 35, baseline[index] - item_width,
			 left[mode] - 15, baseline[index] - item_width,
			 
			 left[mode] - 15, baseline[index] - item_width,
			 left[mode] - 15, baseline[index] + item_width,
			 
			 left[mode] - 15, baseline[index] + item_width,
			 left[mode] -  5, baseline[index] + item_width,
		};
		
		jpg_canvas.drawLines(pts, pt_Line);
	}

	/**
	 * Draws one column of one trace as a segment from preData[i] at pos[mode] − ONE_PIXEL to the
	 * new y at pos[mode]. It does not move pos; draw does that once per column. Canvas y grows
	 * downward, so the sample is subtracted from the baseline. Segments are clipped to rect with a
	 * one-pixel inset, and a segment with both ends past the same edge is skipped.
	 */
	public void jpeg_draw_Wave(int mode, int i, int lead, int data, int Uv_Per_Pixel) {
		float y0 = 0;
		float y1 = 0;
		boolean isNoDraw = false;
		//超出量程,用红色波形表示
		if(data == 0x7fff) {
			if(preData[i] >= rect.top) { //超出量程
				pt_Line.setColor(Color.RED);
				y0 = preData[i] - ONE_PIXEL * 3 * 5;
				y1 = preData[i] + ONE_PIXEL * 3 * 5;
				jpg_canvas.drawLine(pos[mode] - ONE_PIXEL, y0, pos[mode] - ONE_PIXEL, y1, pt_Line);
				pt_Line.setColor(Color.BLACK);
			}
		}
		else {
			// With gain 20, scale is 10 px per 1000 units, and isGainHalf doubles it to 20 for
			// leads above 5. The division is integer, so offsets truncate toward zero.
			int scale = Uv_Per_Pixel / 2;
			if(lead > 5 && isGainHalf == true) {
				scale *= 2;
			}
			
			// At the first column of a row, pos equals left (its start) or left − ITEM_WIDTH
			// (where draw puts it after wrapping). Only the y is stored, so no segment joins one
			// row's end to the next row's start. The exact float comparison works because pos was
			// just assigned.
			if(pos[mode] == left[mode] || pos[mode] == (left[mode] - ITEM_WIDTH)) { //不需要画线, 移动坐标，保存上一次数据即可
				preData[i] = baseline[i] + -(data / (scale));
			}
			else
			{
				float temp = baseline[i] + -(data / (scale));
				// A smaller y means the trace moves up the page.
				if(temp < preData[i]) {//向上画线
					if(preData[i] < rect.top || temp > rect.bottom) { //全部超出量程
						isNoDraw = true;
					}
					else { //仅部分超出上或下边界	
						// Example: preData 500, temp 350 and rect.top 370 give a segment from 500
						// to 372, stopping one pixel inside the top edge.
						if(temp < rect.top) {
							y0 = preData[i];
							y1 = rect.top + ONE_PIXEL;
						}
						else if(preData[i] > rect.bottom) {
							y0 = rect.bottom - ONE_PIXEL;
							y1 = temp;
						}
						else {
							y0 = preData[i];
							y1 = temp;
						}
					}
				}
				else if(temp > preData[i]) {//向下画线   |
					if(preData[i] > rect.bottom || temp < rect.top) {
						isNoDraw = true;
					}
					else {
						if(temp > rect.bottom) { //只有结束点的y坐标超出下边界
							y0 = preData[i];
							y1 = rect.bottom - ONE_PIXEL;
						}
						else if(preData[i] < rect.top) {//只有开始点的y坐标超出上边界
							y0 = rect.top + ONE_PIXEL;
							y1 = temp;
						}
						else {
							y0 = preData[i];
							y1 = temp;
						}
					}
				}
				else { //画水平线或者不画
					if(temp < rect.top || temp > rect.bottom) { //全部超出量程
						isNoDraw = true;
					}
					else {
						y0 = preData[i];
						y1 = temp;
					}
				}
					
				if(isNoDraw == false) {
					jpg_canvas.drawLine(pos[mode] - (ONE_PIXEL), y0, pos[mode], y1, pt_Line);
				}
					
				// The unclamped y is stored, so the trace resumes at the right height when it
				// comes back into range.
				preData[i] = temp;
			}
		}
	}
	
	/**
	 * For JPEG this only recolours pt_Line and leaves its width alone. For PDF it first strokes
	 * the pending path, so lines queued so far keep the old colour and width, and then sets the
	 * new ones for the next path.
	 */
	private void setColor(boolean isJPEG, int color, float lineWidth) {
		if(isJPEG == true) {
			pt_Line.setColor(color);
		}
		else {
			canvas.stroke();
			canvas.setLineWidth(lineWidth);
			canvas.setColorStroke(new BaseColor(color));
		}
	}
	
	/**
	 * Draws the paper grid of grid_WidthCount × grid_HeightCount squares from startY toward larger
	 * y, and always advances startY by grid_h, even when grid printing is off. In PDF this leaves
	 * startY at the grid's top edge, which pdf_InitLeadTextPos and pdf_draw_Wave use as their
	 * upper bound. In JPEG it leaves startY at the grid bottom, where the analysis box and footer
	 * go.
	 */
	public void drawGrid(boolean isJPEG) {
		if(Setting_Activity.isPrintGridLine == true) {
			int thin_Color = Setting_Activity.print_ThinColor;
			int wide_Color = Setting_Activity.print_WideColor;
			
			// Monochrome printing replaces the configured colours with greys, darker for the dot
			// style than for the line style.
			if(Setting_Activity.isPrintColour == false) {
				if(Setting_Activity.isPrintPoint) {
					thin_Color = Color.BLACK;
					wide_Color = Color.rgb(20,20, 20);
				}
				else {
					thin_Color = Color.rgb(210,210, 210);
					wide_Color = Color.rgb(60,60, 60);
				}
			}
			
			setColor(isJPEG, thin_Color, 0.1f);
			
			// These are counts of 1 mm lines, for example 190 columns and 180 rows in portrait.
			// Thin lines skip every multiple of 5, so 190 columns give 152 thin verticals.
			float temp_w = grid_WidthCount * 5;	
			float temp_h = grid_HeightCount * 5;
			if(Setting_Activity.isPrintPoint == false) { /*画网格*/
				for(int i = 0; i < temp_w; i++) {
					if(i % 5 != 0) {
						if(isJPEG) {
							jpg_canvas.drawLine(startX + i * ONE_MM, startY, startX + i * ONE_MM, startY + grid_h, pt_Line);
						}
						else {
							canvas.moveTo(startX + i * ONE_MM, startY);
							canvas.lineTo(startX + i * ONE_MM, startY + grid_h);
						}
					}
				}
				for(int j = 0; j < temp_h; j++) {
					if(j % 5 != 0) {
						if(isJPEG) {
							jpg_canvas.drawLine(startX, startY + j * ONE_MM, startX + grid_w, startY + j * ONE_MM, pt_Line);
						}
						else {
							canvas.moveTo(startX, startY + j * ONE_MM);
							canvas.lineTo(startX + grid_w, startY + j * ONE_MM);
						}
					}
				}
			}
			else {/*画点*/
				// The dot style marks only the crossings of thin lines. In PDF each dot is drawn
				// as a vertical stroke ONE_PIXEL long.
				for(int i = 0; i < temp_w; i++) {
					if(i % 5 != 0) {
						for(int j = 0; j < temp_h; j++) {
							if(j % 5 != 0) {
								if(isJPEG) {
									jpg_canvas.drawPoint(startX + i * ONE_MM, startY + j * ONE_MM, pt_Line);
								}
								else {
									canvas.moveTo(startX + i * ONE_MM, startY + j * ONE_MM - ONE_PIXEL);
									canvas.lineTo(startX + i * ONE_MM, startY + j * ONE_MM);
								}
							}
						}
					}
				}
			}
			
			// In PDF this call also strokes the queued thin lines in the thin colour. The thick
			// lines then follow every 5 mm including both edges (<=), so 0, 5, …, 190 gives 39
			// verticals, which is grid_WidthCount + 1.
			setColor(isJPEG, wide_Color, 0.2f); 
			//画粗线
			for(int i = 0; i <= temp_w; i+=5) {
				if(isJPEG) {
					jpg_canvas.drawLine(startX + i * ONE_MM, startY, startX + i * ONE_MM, startY + grid_h, pt_Line);
				}
				else {
					canvas.moveTo(startX + i * ONE_MM, startY);
					canvas.lineTo(startX + i * ONE_MM, startY + grid_h);
				}
			}
			for(int i = 0; i <= temp_h; i+=5) {
				if(isJPEG) {
					jpg_canvas.drawLine(startX, startY + i * ONE_MM, startX + grid_w, startY + i * ONE_MM, pt_Line);
				}
				else {
					canvas.moveTo(startX, startY + i * ONE_MM);
					canvas.lineTo(startX + grid_w, startY + i * ONE_MM);
				}
			}
			
			// In PDF this strokes the thick lines and leaves a black 0.5 pt pen for the waves; in
			// JPEG it leaves pt_Line black.
			setColor(isJPEG, Color.BLACK, 0.5f);
		}
		
		startY += grid_h;
	}
	
	//left, bottom: 第一行的坐标,下一行从同一个left开始
	//Interval: 一行显示的间隙
	//lines：最多显示的行数
	private void draw_AnalysisResult(String result, float left, float bottom, int Interval, int lines, boolean isJPEG) {
		// Draws the '&'-separated analysis text as up to lines rows starting at (left, bottom) and
		// stepping by Interval. Interval is +40 px for JPEG and −12 pt for PDF; both move down the
		// page. Null or empty text draws nothing, and at most lines pieces are ever drawn.
		String tempResult[];
		int resIndex = 0;
		
		if(result == null || result.isEmpty()) return;
		
		tempResult = result.split("&");
		
		//当lines行显示不完时，添加省略号...
		boolean isOverResultLen = false;
		
		// When there are more pieces than rows, the last shown piece gets an ellipsis.
		if(tempResult.length > lines) {
			isOverResultLen = true;
		}
		
		for(int i = 0; i < lines; i++) {
			float leftPos = 0;
			float bottomPos = 0;
			// With automatic analysis off, only the first piece is drawn, and only when
			// classification display is on. In landscape it goes one row above bottom and is
			// shifted right by 250 px (JPEG) or 80 pt (PDF).
			if(Setting_Activity.isAnalysisAuto == false) {
				if(Setting_Activity.isAnalysisResult_Classify == true) {
					leftPos = (isVertical) ? left : ((isJPEG) ? (left + 250) : (left + 80));
					bottomPos = (!isVertical) ? bottom - Interval : bottom;
					if(i == 0) {
						if(isJPEG) {
							jpg_canvas.drawText(tempResult[i], leftPos, bottomPos, pt_Info_Item);
						}
						else {
							canvas.showTextAligned(PdfContentByte.ALIGN_LEFT, tempResult[i], leftPos, bottomPos, 0);
						}
					}
				}
			}
			else { //第一行为描述
				if(i == 0) {
					if(Setting_Activity.isAnalysisResult_Classify == true) {
						leftPos = (isVertical) ? left : ((isJPEG) ? (left + 250) : (left + 80));
						bottomPos = (!isVertical) ? bottom - 1 * Interval : bottom;
						if(isJPEG) {
							jpg_canvas.drawText(tempResult[resIndex], leftPos, bottomPos, pt_Info_Item);
						}
						else {
							canvas.showTextAligned(PdfContentByte.ALIGN_LEFT, tempResult[resIndex], leftPos, bottomPos, 0);
						}

						resIndex++;

						if(isVertical) {
							bottom += Interval;
						}
						
						if(tempResult != null && resIndex < tempResult.length && resIndex < lines) {
							if(isJPEG) {
								jpg_canvas.drawText(tempResult[resIndex], left, bottom, pt_Info_Item);
							}
							else {
								canvas.showTextAligned(PdfContentByte.ALIGN_LEFT, tempResult[resIndex], left, bottom, 0);
							}
							resIndex++;
						}
					}
				}
				else 
				{
					// If classification is off, row 0 draws nothing and resIndex stays 0, so the
					// pieces start on the second row.
					if(tempResult != null && resIndex < tempResult.length && resIndex < lines) {
						// resIndex reaches lines − 1 only when that piece is the last one allowed,
						// so the ellipsis marks the cut-off point.
						if(resIndex == (lines - 1) && isOverResultLen == true) {
							tempResult[resIndex] += "......";
						}
						
						if(isJPEG) {
							jpg_canvas.drawText(tempResult[resIndex], left, bottom, pt_Info_Item);
						}
						else {
							canvas.showTextAligned(PdfContentByte.ALIGN_LEFT, tempResult[resIndex], left, bottom, 0);
						}
						resIndex++;
					}
				}
			}

			bottom += Interval;
		}
	}
	
	//绘制标准电压
	private void pdf_DrawStandard(int drawMode, int dataIndex, int lead, boolean isGainHalf, float item_width) {
		//限幅时标准电压高度减半
		if(lead > 5 && isGainHalf == true) {
			// Draws the PDF calibration pulse. y grows upward, so the pulse is low at baseline −
			// width and high at baseline + width. Its x runs from 4.5 mm to 0.5 mm left of the
			// column, and it is stroked at once.
			item_width /= 2.0f;
		}
		
		canvas.moveTo(left[drawMode] - Utilities.millimetersToPoints(4.5f), baseline[dataIndex] - item_width);
		canvas.lineTo(left[drawMode] - Utilities.millimetersToPoints(3.5f), baseline[dataIndex] - item_width);
		canvas.lineTo(left[drawMode] - Utilities.millimetersToPoints(3.5f), baseline[dataIndex] + item_width);
		canvas.lineTo(left[drawMode] - Utilities.millimetersToPoints(1.5f), baseline[dataIndex] + item_width);
		canvas.lineTo(left[drawMode] - Utilities.millimetersToPoints(1.5f), baseline[dataIndex] - item_width);
		canvas.lineTo(left[drawMode] - Utilities.millimetersToPoints(0.5f), baseline[dataIndex] - item_width);
		canvas.stroke();
	}
	
	/**
	 * Each label gets its own text object, using whatever font was last set with setFontAndSize (9
	 * pt in pdf_InitLeadTextPos).
	 */
	private void drawText(String leadName, float x, float y) {
		canvas.beginText();
		canvas.showTextAligned(PdfContentByte.ALIGN_CENTER, leadName, x, y, 0);
		canvas.endText();
	}
	
	//绘制ECG波形标准
		public void pdf_InitLeadTextPos(int mode, int []leadAdd, int Uv_Per_Pixel) {
			// The PDF counterpart of jpeg_InitLeadTextPos. It uses startY, which must be the grid
			// top left by drawGrid, as the top, lays rows downward with float spacing, and puts
			// names 2 pt above each pulse. Portrait example: grid_h = 36 × 14.17 ≈ 510.2 pt, so
			// mode 0 spaces baselines 2 × 21.26 ≈ 42.5 pt apart.
			float height = grid_h;
			float width = grid_w;
			float left_Pos = startX;
			float right_Pos = startX + grid_w;
			float top_Pos = startY;
			
			float item_Width = getItemWidth(ITEM_WIDTH, Uv_Per_Pixel);
			
			canvas.setFontAndSize(bfFixedsys, 9.0f); 
			//标准波形
			switch(mode) {
			case 0: { //1,12
				float temp = height / 24;
				pos[0] =  left[0] = (ITEM_WIDTH + left_Pos);
				right[0] = right_Pos;
				space_Microvolt = (short)(100 * height / ONE_MM / 12.0f);
				isGainHalf = isDrawHalfStandard(Uv_Per_Pixel, space_Microvolt);
				for(int i = 0; i < 12; i++) {
					// Baselines step down from the grid top because PDF y decreases toward the
					// bottom of the page.
					baseline[i] = top_Pos - (i * 2 + 1) * temp;

					drawText(Public_Class.LeadName[i], left[0] - Utilities.millimetersToPoints(2.5f), baseline[i] + item_Width + 2);
					pdf_DrawStandard(0, i, i, isGainHalf, item_Width);
				}
				break;
			}
			case 1: { //1,6-L
				float temp = height / 12;
				pos[0] =  left[0] = (ITEM_WIDTH + left_Pos);
				right[0] = right_Pos;
				space_Microvolt = (short)(100 * height / ONE_MM / 6.0f);
				isGainHalf = isDrawHalfStandard(Uv_Per_Pixel, space_Microvolt);
				for(int i = 0; i < 6; i++) {
					baseline[i] = top_Pos - (i * 2 + 1) * temp;
					
					if(i == 0) {
						drawText(Public_Class.LeadName[leadAdd[0]], left[0] - Utilities.millimetersToPoints(2.5f), baseline[0] + item_Width + 2);
						pdf_DrawStandard(0, 0, leadAdd[0], isGainHalf, item_Width);
					}
				}
				break;
			}
			case 2: //4,3,4-L
			case 3: { //3,4-R模式
				float temp = height / 12;
				space_Microvolt = (short)(100 * height / ONE_MM / 6.0f);
				isGainHalf = isDrawHalfStandard(Uv_Per_Pixel, space_Microvolt);
				for(int i = 0; i < 4; i++) {
					pos[i] =  left[i] = (ITEM_WIDTH + left_Pos + i * width / 4);
					right[i] = (i + 1) * width / 4 + left_Pos;
					for(int j = 0; j < 3; j++) { 
						baseline[i * 3 + j] = top_Pos - (j * 2 + 1) * temp;

						drawText(Public_Class.LeadName[i * 3 + j], left[i] - Utilities.millimetersToPoints(2.5f), baseline[i * 3 + j] + item_Width + 2);
						pdf_DrawStandard(i, i * 3 + j, i * 3 + j, isGainHalf, item_Width);
					}
				}
				//Add
				pos[4] =  left[4] = (ITEM_WIDTH + left_Pos);
				right[4] = right_Pos;
				for(int i = 1; i < 4; i++) {
					baseline[i + 11] = top_Pos - ((i + 2) * 2 + 1) * temp;
					
					if(mode == 2) {
						if(i == 1) {
							drawText(Public_Class.LeadName[leadAdd[0]], left[4] - Utilities.millimetersToPoints(2.5f), baseline[i + 11] + item_Width + 2);
							pdf_DrawStandard(4, i + 11, leadAdd[0], isGainHalf, item_Width);
						}
					}
					else {
						if(isVertical == true && i == 1) {
							// The portrait speed label sits 20 pt above the first rhythm pulse.
							drawText(Public_Class.getStringOfSpeed(0) + "mm/s", left[4] + Utilities.millimetersToPoints(2.5f), baseline[i + 11] + item_Width + 20);
						}
						drawText(Public_Class.LeadName[leadAdd[i]], left[4] - Utilities.millimetersToPoints(2.5f), baseline[i + 11] + item_Width + 2);
						pdf_DrawStandard(4, i + 11, leadAdd[i], isGainHalf, item_Width);
					}
				}
				break;
			}
			case 4: { //2,6-L模式
				float temp = height / 14;
				space_Microvolt = (short)(100 * height / ONE_MM / 7.0f);
				isGainHalf = isDrawHalfStandard(Uv_Per_Pixel, space_Microvolt);
				for(int i = 0; i < 2; i++) {
					pos[i] = left[i] = (ITEM_WIDTH + left_Pos + i * width /2);
					right[i] =  (i + 1) * width / 2 + left_Pos;
					for(int j = 0; j < 6; j++) {
						baseline[i * 6 + j] =  top_Pos - (j * 2 + 1) * temp;
						drawText(Public_Class.LeadName[i * 6 + j], left[i] - Utilities.millimetersToPoints(2.5f), baseline[i * 6 + j] + item_Width + 2);
						pdf_DrawStandard(i, i * 6 + j, i * 6 + j, isGainHalf, item_Width);
					}
				}
				//Add
				pos[2] = left[2] = (ITEM_WIDTH + left_Pos);
				right[2] = right_Pos;
				baseline[12] = top_Pos - 13 * temp;
				
				if(isVertical == true ) {
					drawText(Public_Class.getStringOfSpeed(0) + "mm/s", left[2] + Utilities.millimetersToPoints(2.5f),  baseline[12] + item_Width + 20);
				}

				drawText(Public_Class.LeadName[leadAdd[0]], left[2] - Utilities.millimetersToPoints(2.5f), baseline[12] + item_Width + 2);
				pdf_DrawStandard(2, 12, leadAdd[0], isGainHalf, item_Width);
				break;
			}
			}
		}
		
		//计算每个心电通道的绘制点数
		private int calDrawCount(int mode, int m_Ms_Per_Pixel) {
			// Returns how many samples draw may consume: pixel columns × ms per pixel. Example,
			// JPEG landscape mode 0: right[0] − left[0] = 2700 − 50 = 2650 px, which is 1325
			// columns; with m_Ms_Per_Pixel 2 that is 2650 samples.
			int drawCount = 0;
			switch (mode) {
			case 0: {// 1,12
				drawCount = (int) ((right[0] - left[0]) / ONE_PIXEL * m_Ms_Per_Pixel);
				break;
			}
			case 1: {// 1,6-L
				// Rows after the first start ITEM_WIDTH further left, so six rows give 6 × (w +
				// ITEM_WIDTH) − ITEM_WIDTH. Landscape: 6 × 1350 − 25 = 8075 columns × ms per
				// pixel.
				drawCount = (int) (((right[0] - left[0] + ITEM_WIDTH) / ONE_PIXEL) * m_Ms_Per_Pixel * 6.0f - (ITEM_WIDTH / ONE_PIXEL) * m_Ms_Per_Pixel);
				break;
			}
			case 2: {// 4,3,4-L
				drawCount = (int) (((right[4] - left[4] + ITEM_WIDTH) / ONE_PIXEL) * m_Ms_Per_Pixel * 3.0f - (ITEM_WIDTH / ONE_PIXEL) * m_Ms_Per_Pixel);
				break;
			}
			case 3: {// 3,4-R
				// Only the rhythm row sets the length, because the shorter grid columns read the
				// same sample window. Portrait uses SetMsPerPixel(0) instead of the caller's rate.
				drawCount = (int) (((right[4] - left[4]) / ONE_PIXEL) * m_Ms_Per_Pixel);
				if(isVertical == true) {
					drawCount = (int) ((right[4] - left[4]) / ONE_PIXEL * Public_Class.SetMsPerPixel(0));
				}
				break;
			}
			case 4: {// 6,2-L
				drawCount = (int) (((right[2] - left[2]) / ONE_PIXEL) * m_Ms_Per_Pixel);
				if(isVertical == true) {
					drawCount = (int) ((right[2] - left[2]) / ONE_PIXEL * Public_Class.SetMsPerPixel(0));
				}
				break;
			}
			}
			
			return drawCount;
		}
		
		/**
		 * Sends the column to the renderer matching isJPEG, which must agree with the
		 * constructor's format.
		 */
		private void drawWave(int mode, int i, int lead, int data, int Uv_Per_Pixel, boolean isJPEG) {
			if(isJPEG == true) {
				jpeg_draw_Wave(mode, i, lead, data, Uv_Per_Pixel);
				
			}
			else {
				pdf_draw_Wave(mode, i, lead, data, Uv_Per_Pixel);
			}
		}
		
		/**
		 * Traces the section chosen by mode from DataBuffer, where lead c's samples start at
		 * offset c × Rang. One column is drawn for each m_Ms_Per_Pixel samples, using the value
		 * returned by Public_Class.findMaxOrMinPoint. The matching InitLeadTextPos call must come
		 * first: this advances the pos values it set and stops once they reach right − ONE_PIXEL.
		 */
		public void draw(int mode, int drawIndex, int saveIndex, int saveCount, int Rang, short[] DataBuffer, int m_Ms_Per_Pixel, int m_Uv_Per_Pixel, int []leadAdd, boolean isJPEG) {
			int drawCount = 0;
			int add_Ms_Per_Pixel = m_Ms_Per_Pixel;
			
			drawCount = calDrawCount(mode, m_Ms_Per_Pixel);

			// Keeps the window inside the saved samples. Example: saveIndex 0, saveCount 10000,
			// drawIndex 9000 and drawCount 2650 move drawIndex back to 7350. If saveCount is below
			// drawCount, drawing starts at saveIndex and covers only saveCount samples.
			if((drawIndex + drawCount) >= (saveCount + saveIndex))
			{
				if((saveCount + saveIndex - drawCount) >= saveIndex) 
				{
					drawIndex = saveCount + saveIndex - drawCount;
				}
				else {
					drawIndex = saveIndex;
					drawCount = saveCount;
				}
			}
			
			// Portrait rhythm rows in modes 3 and 4 use their own sampling rate, the one also used
			// for their length in calDrawCount.
			if(isVertical == true && (mode == 3 || mode == 4))
			{
				add_Ms_Per_Pixel = Public_Class.SetMsPerPixel(0);
			}

			int baseline_index = 0; //baseline[i]
			int maxdata;            //读取出的点
			
			boolean isOnlyDrawAdd = false; //是否只绘制Add导联

			boolean isExit = false;
			
			switch (mode) {
			case 0: {// 1,12
				// The loop ends at drawCount samples or at the row's right end, whichever comes
				// first.
				for (int i = 0; isExit != true && i < drawCount; i++) {
					if (i % m_Ms_Per_Pixel != 0) {
						continue;
					}
					
					// All twelve leads share one x column, pos[0], which moves only after every
					// lead is drawn.
					for (int c = 0; c < 12; c++) {
						maxdata = Public_Class.findMaxOrMinPoint(c, (c * Rang + drawIndex + i ), DataBuffer, m_Ms_Per_Pixel);
						drawWave(mode, c, c, maxdata, m_Uv_Per_Pixel, isJPEG);
					}
					
					pos[0] += ONE_PIXEL;
					
					if(pos[0] >= (right[0] - ONE_PIXEL)) {
						isExit = true;
					}
				}
				break;
			}
			case 1: {// 1,6-L
				for (int i = 0; isExit != true && i < drawCount; i++) {
					if (i % m_Ms_Per_Pixel != 0) {
						continue;
					}
				
					maxdata = Public_Class.findMaxOrMinPoint(leadAdd[0], (leadAdd[0] * Rang + drawIndex + i ), DataBuffer, m_Ms_Per_Pixel);
					drawWave(0, baseline_index, leadAdd[0], maxdata, m_Uv_Per_Pixel, isJPEG);
					
					pos[0] += ONE_PIXEL;
					
					if(pos[0] >= (right[0] - ONE_PIXEL)) {
						// On reaching the row end, the same lead continues on the next baseline,
						// starting ITEM_WIDTH further left. The wave method treats that position
						// as a row start, so it draws no joining line.
						pos[0] = left[0] - ITEM_WIDTH;
						baseline_index++;
					}

					if(baseline_index > 5) {
						isExit = true;
					}
				}
				break;
			}
			case 2: {// 4,3,4-L
				for (int i = 0; isExit != true && i < drawCount; i++) {
					if (i % m_Ms_Per_Pixel != 0) {
						continue;
					}
				
					if(isOnlyDrawAdd == false) {
						for(int c = 0; c < 4; c++) {
							for(int k = 0; k < 3; k++) {
								maxdata = Public_Class.findMaxOrMinPoint(c * 3 + k, ((c * 3 + k) * Rang + drawIndex + i ), DataBuffer, m_Ms_Per_Pixel);
								drawWave(c, c * 3 + k, c * 3 + k, maxdata, m_Uv_Per_Pixel, isJPEG);
							}
							pos[c] += ONE_PIXEL;
						}
						
						// All four columns are the same width and advance together, so column 0
						// reaching its end means the grid part is finished; only the rhythm lead
						// then keeps going.
						if(pos[0] >= (right[0] - ONE_PIXEL)) {
							isOnlyDrawAdd = true;
						}
					}
					
					// The rhythm lead wraps through baselines 12–14; the loop exits after the
					// third row.
					maxdata = Public_Class.findMaxOrMinPoint(12, (leadAdd[0] * Rang + drawIndex + i ), DataBuffer, m_Ms_Per_Pixel);
					drawWave(4, baseline_index + 12, leadAdd[0], maxdata, m_Uv_Per_Pixel, isJPEG);
					
					pos[4] += ONE_PIXEL;
					
					if(pos[4] >= (right[4] - ONE_PIXEL)) {
						pos[4] = left[4] - ITEM_WIDTH;
						baseline_index++;
					}
					
					if(baseline_index > 2) {
						isExit = true;
					}
				}
				break;
			}
			case 3: {// 3,4-R
				for (int i = 0; isExit != true && i < drawCount; i++) {
					if (i % m_Ms_Per_Pixel != 0) {
						continue;
					}
					if(isOnlyDrawAdd == false) {
						for(int c = 0; c < 4; c++) {
							for(int k = 0; k < 3; k++) {
								maxdata = Public_Class.findMaxOrMinPoint(c * 3 + k, ((c * 3 + k) * Rang + drawIndex + i ), DataBuffer, m_Ms_Per_Pixel);
								drawWave(c, c * 3 + k, c * 3 + k, maxdata, m_Uv_Per_Pixel, isJPEG);
							}
							pos[c] += ONE_PIXEL;
						}
						
						if(pos[0] >= (right[0] - ONE_PIXEL)) {
							isOnlyDrawAdd = true;
						}
					}
					
					// In portrait mode 3 the rhythm leads advance only on samples divisible by
					// both rates, while the grid columns keep the caller's rate.
					if((i % add_Ms_Per_Pixel) != 0) {
						continue;
					}
					
					for(int c = 1; c < 4; c++) {
						// The three rhythm leads share pos[4], so they stay aligned and end
						// together.
						maxdata = Public_Class.findMaxOrMinPoint(c + 11, (leadAdd[c] * Rang + drawIndex + i ), DataBuffer, add_Ms_Per_Pixel);
						drawWave(4, c + 11, leadAdd[c], maxdata, m_Uv_Per_Pixel, isJPEG);
					}
					
					pos[4] += ONE_PIXEL;
					if(pos[4] >= (right[4] - ONE_PIXEL)) {
						isExit = true;
					}
				}
				break;
			}
			case 4: {// 6,2-L
				for (int i = 0; isExit != true && i < drawCount; i++) {
					if (i % m_Ms_Per_Pixel != 0) {
						continue;
					}
					if(isOnlyDrawAdd == false) {
						for(int c = 0; c < 2; c++) {
							for(int k = 0; k < 6; k++) {
								maxdata = Public_Class.findMaxOrMinPoint(c * 6 + k, ((c * 6 + k) * Rang + drawIndex + i ), DataBuffer, m_Ms_Per_Pixel);
								drawWave(c, c * 6 + k, c * 6 + k, maxdata, m_Uv_Per_Pixel, isJPEG);
							}
							pos[c] += ONE_PIXEL;
						}
							
						if(pos[0] >= (right[0] - ONE_PIXEL)) {
							isOnlyDrawAdd = true;
						}
					}
					
					// Mode 4's single rhythm row samples at add_Ms_Per_Pixel and ends the loop
					// when it reaches its right edge.
					if(i % add_Ms_Per_Pixel == 0) {
						maxdata = Public_Class.findMaxOrMinPoint(12, (leadAdd[0] * Rang + drawIndex + i ), DataBuffer, add_Ms_Per_Pixel);
						drawWave(2, 12, leadAdd[0], maxdata, m_Uv_Per_Pixel, isJPEG);
						
						pos[2] += ONE_PIXEL;
						
						if(pos[2] >= (right[2] - ONE_PIXEL)) {
							isExit = true;
						}
					}
				}
				break;
			}
			}
		}
		
	/**
	 * The PDF counterpart of jpeg_draw_Wave. y grows upward, so the sample is added to the
	 * baseline. Clipping is exactly at startY (the top) and startY − grid_h (the bottom), and each
	 * segment is stroked at once. Scale example: (int)(20 / 0.567) = 35, so 1000 gives 28 pt,
	 * close to the 28.35 pt pulse.
	 */
	private void pdf_draw_Wave(int mode, int i, int lead, int data, int m_Uv_Per_Pixel) {
		
		//每个点对应的微伏数
		int scale;
		scale = (int) (m_Uv_Per_Pixel / ONE_PIXEL);
		
		
		
		float y0 = 0, y1 = 0;
		boolean isNoDraw = false;
		
		//超出量程,用红色波形表示
		if(data == 0x7fff) {
			// The strokes before and after the colour change limit the red to this tick. It is
			// drawn only when the last y is at or below the grid top.
			if(preData[i] <= startY) { //全部, 超出量程
				canvas.stroke();
				canvas.setColorStroke(new BaseColor(Color.RED));
				y0 = preData[i] - ONE_PIXEL * 3 * 5;
				y1 = preData[i] + ONE_PIXEL * 3 * 5;
				
				canvas.moveTo(pos[mode] - ONE_PIXEL, y0);
				canvas.lineTo(pos[mode], y1);
				canvas.stroke();
				canvas.setColorStroke(new BaseColor(Color.BLACK));
			}
		}
		else {
			if(lead > 5 && isGainHalf == true) {
				scale *= 2;
			}
			
			// As in the JPEG version, a row start only records y, so rows are never joined.
			if((pos[mode] == left[mode]) || pos[mode] == (left[mode] - ITEM_WIDTH)) { //不需要画线, 移动坐标，保存上一次数据即可
				preData[i] = baseline[i] + data / scale;
			}
			else
			{
				float temp = baseline[i] + data / scale;
				// A larger y means the trace moves up the page in PDF.
				if(temp > preData[i]) {//向上画线
					if(preData[i] > startY || temp < (startY - grid_h)) { //全部超出量程
						isNoDraw = true;
					}
					else { //仅部分超出上或下边界	
						if(temp > startY) {
							y0 = preData[i];
							y1 = startY;
						}
						else if(preData[i] < startY - grid_h) {
							y0 = startY - grid_h;
							y1 = temp;
						}
						else {
							y0 = preData[i];
							y1 = temp;
						}
					}
				}
				else if(temp < preData[i]) {//向下画线   |
					if(preData[i] < (startY - grid_h) || temp > startY) {
						isNoDraw = true;
					}
					else {
						if(temp < (startY - grid_h)) { //只有结束点的y坐标超出下边界
							y0 = preData[i];
							y1 = startY - grid_h;
						}
						else if(preData[i] > startY) //只有开始点的y坐标超出上边界
						{
							y0 = startY;
							y1 = temp;
						}
						else {
							y0 = preData[i];
							y1 = temp;
						}
					}
				}
				else { //画水平线
					
					if(temp > startY || temp < (startY - grid_h)) { //全部超出量程
						isNoDraw = true;
					}
					else {
						y0 = preData[i];
						y1 = temp;
					}
				}
					
				if(isNoDraw == false) {
					
					canvas.moveTo(pos[mode] - (ONE_PIXEL), y0);
					canvas.lineTo(pos[mode], y1);
					
					canvas.stroke();
				}
					
				// The unclamped value is kept so clipping is measured from the true position next
				// time.
				preData[i] = temp;
			}
		}
	}
	
	/**
	 * Draws the PDF footer at the bottom margin: report info right-aligned, and four labelled
	 * doctor and time entries taken from ECG_DrawView at fixed x offsets. It then adds a black 1
	 * pt rule 10 pt above. startY ends 13 pt higher, with line width 0.5 pt for what follows.
	 */
	public void pdf_drawVersion(String version) {
		canvas.beginText();
		canvas.setFontAndSize(bfFixedsys, 10.0f); //正文使用字体
		float posX1 = 0, posX2 = 0, posX3 = 0, posX4 = 0;
		if(isVertical == true) {
			canvas.showTextAligned(PdfContentByte.ALIGN_RIGHT, tx_ReportInfo, startX + grid_w, startY + 15, 0);
			posX1 = startX; posX2 = startX + 100; posX3 = startX + 270; posX4 = startX + grid_w - 150;
		}
		else {
			canvas.showTextAligned(PdfContentByte.ALIGN_RIGHT, tx_ReportInfo, startX + grid_w, startY, 0);
			posX1 = startX; posX2 = startX + 120; posX3 = startX + 300; posX4 = startX + 420;
		}

		canvas.showTextAligned(PdfContentByte.ALIGN_LEFT, "检查医生:" + ECG_DrawView.checkDoctor, posX1, startY, 0);
		canvas.showTextAligned(PdfContentByte.ALIGN_LEFT, "检查时间:" + ECG_DrawView.checkDate + " " + ECG_DrawView.checkTime, posX2, startY, 0);
		canvas.showTextAligned(PdfContentByte.ALIGN_LEFT, "审查医生:" + ECG_DrawView.auditDoctor, posX3, startY, 0);
		canvas.showTextAligned(PdfContentByte.ALIGN_LEFT, "审查时间:" + ECG_DrawView.auditDate, posX4, startY, 0);
		canvas.endText();
		// Strokes any path still pending so it does not take on the rule's colour and width.
		canvas.stroke();
		
		canvas.setColorStroke(new BaseColor(Color.BLACK));
		canvas.setLineWidth(1.0f);
		startY += 10;
		canvas.moveTo(startX, startY);
		canvas.lineTo(startX + grid_w, startY);
		canvas.stroke();
		canvas.setLineWidth(0.5f);
		
		startY += 3;
	}

	
	/**
	 * For JPEG this recycles the bitmap, so no drawing or saving may follow. For PDF, closing the
	 * document finishes writing the file.
	 */
	public void close(boolean isJPEG) {
		if(isJPEG) {
			if(bmp_JPG != null) {
				bmp_JPG.recycle();
			}
		}
		else {
			doc.close();   //关闭文档
		}
	}
	
	/**
	 * Returns an empty string when value equals defaultValue, so for example a PR interval of 0 is
	 * shown blank before " ms".
	 */
	private String getString(int value, int defaultValue) {
		return (value == defaultValue) ? "" : String.valueOf(value);
	}
	
	/**
	 * Lets null patient fields print as an empty string.
	 */
	public String getString(String value) {
		return (value == null ) ? "" : value;
	}
	

	/**
	 * Draws the JPEG header from the top of the page: a centred title, then rows 40 px apart for
	 * name, ID, gender and birthday. In landscape it adds two measurement columns and the analysis
	 * text. It ends by moving startY below the header and creating rect, the wave area that the
	 * later JPEG wave calls need.
	 */
	public void jpeg_drawPatientInfo() { //JPEG格式
		// Column x positions: one_row = startX, two_row = startX + 450, and three_row = startX +
		// 830. Values are right-aligned at the column offset, and units are left-aligned from the
		// same x, so number and unit meet there.
		final float one_offset = 160, two_offset = 450 - 200, three_offset = 570 - 190;
		final float item_two_offset = 105, item_three_offset = 180;
		
		float pos_y = startY + 150;
		float one_row  = startX, two_row = one_row + 450, three_row = two_row + two_offset + 130;
		StringBuilder strbuilder = new StringBuilder();
		
		pt_Info_Item.setTextAlign(Paint.Align.CENTER);
		pt_Info_Item.setTextSize(40);
		
		String item_Hospital = "";
		// The hospital name prefixes the title unless it is null or "none" (ignoring case).
		if(Setting_Activity.hospital_Info != null && !Setting_Activity.hospital_Info.equalsIgnoreCase("none")) {
			item_Hospital += Setting_Activity.hospital_Info;
		}
		jpg_canvas.drawText(item_Hospital + tx_12LeadHeart, startX + grid_w / 2, startY + 50, pt_Info_Item);
		
		pt_Info_Item.setTextAlign(Paint.Align.LEFT);
		jpg_canvas.drawText(tx_LeadInfo, one_row, pos_y, pt_Info_Item);
		
		pt_Info_Item.setTextSize(30);
		// The measurement columns appear only in landscape; in portrait jpeg_drawAnalyseResult
		// draws the same values below the grid.
		if(isVertical == false) {
			strbuilder.append("【");
			strbuilder.append(tx_TestValue);
			strbuilder.append("】");
			jpg_canvas.drawText(strbuilder.toString(), two_row - 10, pos_y, pt_Info_Item);

			strbuilder.delete(0, strbuilder.length());
			strbuilder.append("【");
			strbuilder.append(tx_TestName);
			strbuilder.append("】");
			jpg_canvas.drawText(strbuilder.toString(), three_row + three_offset + 50, pos_y, pt_Info_Item);
		}
		
		pos_y += 40;
		jpg_canvas.drawText(Public_Class.tx_item_Name, one_row, pos_y, pt_Info_Item);
		jpg_canvas.drawText(getString(ECG_DrawView.patient_Name), one_row + one_offset, pos_y, pt_Info_Item);
		if(isVertical == false) {
			jpg_canvas.drawText("HR", two_row, pos_y, pt_Info_Item);
			jpg_canvas.drawText(":", two_row + item_two_offset, pos_y, pt_Result);
			jpg_canvas.drawText(String.valueOf(ECG_Analysis.analysis_HR), two_row + two_offset, pos_y, pt_Result);
			jpg_canvas.drawText(" bpm", two_row + two_offset, pos_y, pt_Info_Item);

			jpg_canvas.drawText("PR", three_row, pos_y, pt_Info_Item);
			jpg_canvas.drawText(tx_Interval, three_row + item_three_offset, pos_y, pt_Result);
			jpg_canvas.drawText(getString(ECG_Analysis.PR_Interval, 0) + " ms", three_row + three_offset, pos_y, pt_Result);
			
			// The analysis text starts on the name row at startX + 1270, with up to five rows 40
			// px apart.
			draw_AnalysisResult(ECG_Analysis.analysis_Classfly + ECG_Analysis.analysis_Result, three_row + three_offset + 60, pos_y, 40, 5, true);
		}
		
		pos_y += 40;
		jpg_canvas.drawText(Public_Class.tx_item_ID, one_row, pos_y, pt_Info_Item);
		jpg_canvas.drawText(getString(ECG_DrawView.patient_ID), one_row + one_offset, pos_y, pt_Info_Item);
		if(isVertical == false) {
			jpg_canvas.drawText("P", two_row, pos_y, pt_Info_Item);
			jpg_canvas.drawText(tx_Axis, two_row + item_two_offset, pos_y, pt_Result);
			jpg_canvas.drawText(getString(ECG_Analysis.P_Axis, 0), two_row + two_offset, pos_y, pt_Result);
			jpg_canvas.drawText(" °", two_row + two_offset, pos_y, pt_Info_Item);

			jpg_canvas.drawText("QRS", three_row, pos_y, pt_Info_Item);
			jpg_canvas.drawText(tx_Duration, three_row + item_three_offset, pos_y, pt_Result);
			jpg_canvas.drawText(ECG_Analysis.QRS_Duration + " ms", three_row + three_offset, pos_y, pt_Result);
		}
		
		pos_y += 40;
		jpg_canvas.drawText(Public_Class.tx_item_Gender, one_row, pos_y, pt_Info_Item);
		jpg_canvas.drawText(getString(ECG_DrawView.patient_Gender), one_row + one_offset, pos_y, pt_Info_Item);
		if(isVertical == false) {
			jpg_canvas.drawText("QRS", two_row, pos_y, pt_Info_Item);
			jpg_canvas.drawText(tx_Axis, two_row + item_two_offset, pos_y, pt_Result);
			jpg_canvas.drawText(String.valueOf(ECG_Analysis.QRS_Axis), two_row + two_offset, pos_y, pt_Result);
			jpg_canvas.drawText(" °", two_row + two_offset, pos_y, pt_Info_Item);

			jpg_canvas.drawText("QT/QTc", three_row, pos_y, pt_Info_Item);
			jpg_canvas.drawText(tx_Interval, three_row + item_three_offset, pos_y, pt_Result);

			strbuilder.delete(0, strbuilder.length());
			strbuilder.append(ECG_Analysis.QT_Interval);
			strbuilder.append("/");
			strbuilder.append(ECG_Analysis.QTc_Interval);
			strbuilder.append(" ms");
			jpg_canvas.drawText(strbuilder.toString(), three_row + three_offset, pos_y, pt_Result);
		}
		strbuilder.delete(0, strbuilder.length());

		strbuilder.append(Public_Class.tx_CheckTime);
		strbuilder.append(ECG_DrawView.checkDate.replace("-", "/"));
		strbuilder.append(" " + ECG_DrawView.checkTime);
		// The check date and time are right-aligned to the grid's right edge, with '-' replaced by
		// '/'.
		jpg_canvas.drawText(strbuilder.toString(), startX + grid_w, pos_y, pt_Result);
		
		
		pos_y += 40;
		jpg_canvas.drawText(Public_Class.tx_item_Birthday, one_row, pos_y, pt_Info_Item);

		// An age of −1 hides the whole birthday value. A year of 1900 drops the date and leaves
		// only the bracketed age.
		if(ECG_DrawView.patient_Age != -1) { //年龄不可用时不显示
			strbuilder.delete(0, strbuilder.length());
			if(ECG_DrawView.birthday_Year != 1900) {
				strbuilder.append(ECG_DrawView.birthday_Year);
				strbuilder.append("/");
				strbuilder.append(ECG_DrawView.birthday_Month);
				strbuilder.append("/");
				strbuilder.append(ECG_DrawView.birthday_Day);
			}
			strbuilder.append("(");
			
			strbuilder.append(ECG_DrawView.patient_Age);
			strbuilder.append(tx_PromptAge + ")");
			jpg_canvas.drawText(strbuilder.toString(), one_row + one_offset, pos_y, pt_Info_Item);
		}
		
		if(isVertical == false) {
			jpg_canvas.drawText("T", two_row, pos_y, pt_Info_Item);
			jpg_canvas.drawText(tx_Axis, two_row + item_two_offset, pos_y, pt_Result);
			jpg_canvas.drawText(String.valueOf(ECG_Analysis.T_Axis), two_row + two_offset, pos_y, pt_Result);
			jpg_canvas.drawText(" °", two_row + two_offset, pos_y, pt_Info_Item);

			jpg_canvas.drawText("RV5  +  SV1:", three_row, pos_y, pt_Info_Item);
			jpg_canvas.drawText(ECG_Analysis.floatToString(ECG_Analysis.RV5SV1) + " mV", three_row + three_offset, pos_y, pt_Result);
	    }
		
		strbuilder.delete(0, strbuilder.length());
		strbuilder.append(tx_PrintTime);
		strbuilder.append(Public_Class.getCurrentDate(false).replace("-", "/"));
		strbuilder.append(" " + Public_Class.getCurrentTime(false));
		jpg_canvas.drawText(strbuilder.toString(), startX + grid_w, pos_y, pt_Result);
		
		if(isVertical == false) {
			// The report-name label and signature rule are drawn on the last header row in
			// landscape only.
			jpg_canvas.drawText(tx_ReportName, startX + grid_w - 800, pos_y, pt_Info_Item);
			jpg_canvas.drawLine(startX + grid_w - 650, pos_y, startX + grid_w - 420, pos_y, pt_Line);
		}
		
		// pos_y ends 310 px below the old startY, so startY moves down by 320. Portrait example:
		// 85 becomes 405, giving rect (100, 405, 2000, 2205).
		startY = pos_y + 10;
		rect = new Rect((int)startX, (int)startY, (int)(startX + grid_w), (int)(startY + grid_h)); //绘制区域
	}
	
	/**
	 * Draws the JPEG measurement box 10 px below the grid and rectHeight tall, with two columns of
	 * values and the analysis text. startY moves by rectHeight past the box top, not by the 10 px
	 * gap. Portrait example: 2205 becomes 2215, the box runs to 2775, and startY ends at 2775.
	 */
	public void jpeg_drawAnalyseResult() {
		float one_offset = 270, two_offset = 480 - 110;
		float item_one_offset = 105, item_two_offset = 180;
		
		startY += 10;
		jpg_canvas.drawRect(startX, startY, startX + grid_w, startY + rectHeight, pt_Line);
		
		float pos_y = startY + 80;
		float one_row  = startX + 20, two_row = one_row + one_offset + 110;
		pt_Info_Item.setTextSize(30);
		
		StringBuilder strbuilder = new StringBuilder();
		strbuilder.append("【");
		strbuilder.append(tx_TestValue);
		strbuilder.append("】");
		// Section headings sit 40 px and 250 px below the box top.
		jpg_canvas.drawText(strbuilder.toString(), one_row - 20, startY + 40, pt_Info_Item);
		
		strbuilder.delete(0, strbuilder.length());
		strbuilder.append("【");
		strbuilder.append(tx_TestName);
		strbuilder.append("】");
		jpg_canvas.drawText(strbuilder.toString(), one_row - 20, startY + 250, pt_Info_Item);
		
		
		jpg_canvas.drawText("HR", one_row, pos_y, pt_Info_Item);
		jpg_canvas.drawText(":", one_row + item_one_offset, pos_y, pt_Result);
		jpg_canvas.drawText(String.valueOf(ECG_Analysis.analysis_HR), one_row + one_offset, pos_y, pt_Result);
		jpg_canvas.drawText(" bpm", one_row + one_offset, pos_y, pt_Info_Item);

		jpg_canvas.drawText("PR", two_row, pos_y, pt_Info_Item);
		jpg_canvas.drawText(tx_Interval, two_row + item_two_offset, pos_y, pt_Result);
		jpg_canvas.drawText(getString(ECG_Analysis.PR_Interval, 0) + " ms", two_row + two_offset, pos_y, pt_Result);
		
		pos_y += 40;
		jpg_canvas.drawText("P", one_row, pos_y, pt_Info_Item);
		jpg_canvas.drawText(tx_Axis, one_row + item_one_offset, pos_y, pt_Result);
		jpg_canvas.drawText(getString(ECG_Analysis.P_Axis, 0), one_row + one_offset, pos_y, pt_Result);
		jpg_canvas.drawText(" °", one_row + one_offset, pos_y, pt_Info_Item);

		jpg_canvas.drawText("QRS", two_row, pos_y, pt_Info_Item);
		jpg_canvas.drawText(tx_Duration, two_row + item_two_offset, pos_y, pt_Result);
		jpg_canvas.drawText(ECG_Analysis.QRS_Duration + " ms", two_row + two_offset, pos_y, pt_Result);
		
		pos_y += 40;
		jpg_canvas.drawText("QRS", one_row, pos_y, pt_Info_Item);
		jpg_canvas.drawText(tx_Axis, one_row + item_one_offset, pos_y, pt_Result);
		jpg_canvas.drawText(String.valueOf(ECG_Analysis.QRS_Axis), one_row + one_offset, pos_y, pt_Result);
		jpg_canvas.drawText(" °", one_row + one_offset, pos_y, pt_Info_Item);

		jpg_canvas.drawText("QT/QTc", two_row, pos_y, pt_Info_Item);
		jpg_canvas.drawText(tx_Interval, two_row + item_two_offset, pos_y, pt_Result);

		strbuilder.delete(0, strbuilder.length());
		strbuilder.append(ECG_Analysis.QT_Interval);
		strbuilder.append("/");
		strbuilder.append(ECG_Analysis.QTc_Interval);
		strbuilder.append(" ms");
		jpg_canvas.drawText(strbuilder.toString(), two_row + two_offset, pos_y, pt_Result);

		pos_y += 40;
		jpg_canvas.drawText("T", one_row, pos_y, pt_Info_Item);
		jpg_canvas.drawText(tx_Axis, one_row + item_one_offset, pos_y, pt_Result);
		jpg_canvas.drawText(String.valueOf(ECG_Analysis.T_Axis), one_row + one_offset, pos_y, pt_Result);
		jpg_canvas.drawText(" °", one_row + one_offset, pos_y, pt_Info_Item);

		jpg_canvas.drawText("RV5  +  SV1:", two_row, pos_y, pt_Info_Item);
		jpg_canvas.drawText(ECG_Analysis.floatToString(ECG_Analysis.RV5SV1) + " mV", two_row + two_offset, pos_y, pt_Result);
		
		pos_y += 90;
		// The analysis text starts 290 px below the box top, with up to five rows 40 px apart.
		draw_AnalysisResult(ECG_Analysis.analysis_Classfly + ECG_Analysis.analysis_Result, one_row, pos_y, 40, 5, true);
		
		startY += rectHeight;
	}
	
	//滤波，走纸速度，增益
	private String getFilterString() {
		// Builds the settings line in the form "<HP> - <LP> AC <AC> <speed>mm/s <gain>mm/mV". HP
		// code 10 and LP code 3 are written directly as "0.05Hz" and "150Hz"; other codes go
		// through the Public_Class lookups.
		StringBuilder strbuilder = new StringBuilder();

		if(Setting_Activity.filter_HP == 10) {
			strbuilder.append("0.05Hz");
		}
		else 
		{
			strbuilder.append(Public_Class.getStringOfHPFilter(Setting_Activity.filter_HP));
		}
		
		if(Setting_Activity.filter_LP == 3) {
			strbuilder.append(" - 150Hz");
		}
		else {
			strbuilder.append(" - " + Public_Class.getStringOfLPFilter(Setting_Activity.filter_LP));
		}
		
		strbuilder.append(" AC " +  Public_Class.getStringOfACFilter(Setting_Activity.filter_AC));
		strbuilder.append(" " + Public_Class.getStringOfSpeed(Setting_Activity.speed) + "mm/s");
		strbuilder.append(" " + Public_Class.getStringOfGain(Setting_Activity.gain) + "mm/mV");

		return strbuilder.toString();
	}
	
	/**
	 * Draws the PDF header upward from the grid top, so startY must be the value drawGrid left.
	 * The settings line goes 12 pt below, inside the grid. Rows are built upward 12 pt apart, so
	 * on the page they read top to bottom as name, ID, gender and birthday. startY ends 83 pt
	 * higher, at the title row.
	 */
	public void pdf_drawPatientInfo() {
		canvas.beginText();
		canvas.setFontAndSize(bfFixedsys, 9.0f); //正文使用字体
		StringBuilder strbuilder = new StringBuilder();
		
		canvas.showTextAligned(PdfContentByte.ALIGN_RIGHT, getFilterString(), startX + grid_w - 5, startY - 12, 0);

		// Column x positions: one_row = startX, two_row = startX + 125, and three_row = startX +
		// 225. Right-aligned values end at the offsets.
		float one_row  = startX, two_row = one_row + 125, three_row = two_row + 100;
		float one_offset = 45, two_offset = 77, three_offset = 105;
		
		startY += 5;
		canvas.showTextAligned(PdfContentByte.ALIGN_LEFT, Public_Class.tx_item_Birthday, one_row, startY, 0);
		if(ECG_DrawView.patient_Age != -1) { //年龄不可用时不显示
			strbuilder.delete(0, strbuilder.length());
			if(ECG_DrawView.birthday_Year != 1900) {
				strbuilder.append(ECG_DrawView.birthday_Year);
				strbuilder.append("/");
				strbuilder.append(ECG_DrawView.birthday_Month);
				strbuilder.append("/");
				strbuilder.append(ECG_DrawView.birthday_Day);
			}
			strbuilder.append("(");
			
			strbuilder.append(ECG_DrawView.patient_Age);
			strbuilder.append(tx_PromptAge + ")");
			canvas.showTextAligned(PdfContentByte.ALIGN_LEFT, strbuilder.toString(), one_row + one_offset, startY, 0);
		}
		
		if(isVertical == false) {
			canvas.showTextAligned(PdfContentByte.ALIGN_LEFT, "T" + "   " + tx_Axis, two_row, startY, 0);
			canvas.showTextAligned(PdfContentByte.ALIGN_RIGHT, String.valueOf(ECG_Analysis.T_Axis) + " ° ", two_row + two_offset, startY, 0);

			canvas.showTextAligned(PdfContentByte.ALIGN_LEFT, "RV5  +  SV1:", three_row, startY, 0);
			canvas.showTextAligned(PdfContentByte.ALIGN_RIGHT, ECG_Analysis.floatToString(ECG_Analysis.RV5SV1) + " mV", three_row + three_offset, startY, 0);
		}
		
		strbuilder.delete(0, strbuilder.length());
		strbuilder.append(tx_PrintTime);
		strbuilder.append(Public_Class.getCurrentDate(false).replace("-", "/"));
		strbuilder.append(" " + Public_Class.getCurrentTime(false));
		canvas.showTextAligned(PdfContentByte.ALIGN_RIGHT, strbuilder.toString(), startX + grid_w, startY, 0);
		
		startY += 12;
		canvas.showTextAligned(PdfContentByte.ALIGN_LEFT, Public_Class.tx_item_Gender, one_row, startY, 0);
		canvas.showTextAligned(PdfContentByte.ALIGN_LEFT, getString(ECG_DrawView.patient_Gender), one_row + one_offset, startY, 0);

		if(isVertical == false) {
			canvas.showTextAligned(PdfContentByte.ALIGN_LEFT, "QRS " + tx_Axis, two_row, startY, 0);
			canvas.showTextAligned(PdfContentByte.ALIGN_RIGHT, String.valueOf(ECG_Analysis.QRS_Axis) + " ° ", two_row + two_offset, startY, 0);
			
			canvas.showTextAligned(PdfContentByte.ALIGN_LEFT, "QT/QTc " + tx_Interval, three_row, startY, 0);
			canvas.showTextAligned(PdfContentByte.ALIGN_RIGHT, ECG_Analysis.QT_Interval + "/" + ECG_Analysis.QTc_Interval + " ms", three_row + three_offset, startY, 0);
		}
		
		strbuilder.delete(0, strbuilder.length());
		strbuilder.append(Public_Class.tx_CheckTime);
		strbuilder.append(ECG_DrawView.checkDate.replace("-", "/"));
		strbuilder.append(" " + ECG_DrawView.checkTime);
		canvas.showTextAligned(PdfContentByte.ALIGN_RIGHT, strbuilder.toString(), startX + grid_w, startY, 0);

		startY += 12;
		canvas.showTextAligned(PdfContentByte.ALIGN_LEFT, Public_Class.tx_item_ID, one_row, startY, 0);
		canvas.showTextAligned(PdfContentByte.ALIGN_LEFT, getString(ECG_DrawView.patient_ID), one_row + one_offset, startY, 0);

		if(isVertical == false) {
			canvas.showTextAligned(PdfContentByte.ALIGN_LEFT, "P" + "   " + tx_Axis, two_row, startY, 0);
			canvas.showTextAligned(PdfContentByte.ALIGN_RIGHT, getString(ECG_Analysis.P_Axis, 0) + " ° ", two_row + two_offset, startY, 0);
			
			canvas.showTextAligned(PdfContentByte.ALIGN_LEFT, "QRS    " + tx_Duration, three_row, startY, 0);
			canvas.showTextAligned(PdfContentByte.ALIGN_RIGHT, ECG_Analysis.QRS_Duration + " ms", three_row + three_offset, startY, 0);
		}
		
		startY += 12;
		canvas.showTextAligned(PdfContentByte.ALIGN_LEFT, Public_Class.tx_item_Name, one_row, startY, 0);
		canvas.showTextAligned(PdfContentByte.ALIGN_LEFT, getString(ECG_DrawView.patient_Name), one_row + one_offset, startY, 0);
		if(isVertical == false) {
			canvas.showTextAligned(PdfContentByte.ALIGN_LEFT, "HR    :", two_row, startY, 0);
			canvas.showTextAligned(PdfContentByte.ALIGN_RIGHT, String.valueOf(ECG_Analysis.analysis_HR) + " bpm", two_row + two_offset, startY, 0);

			canvas.showTextAligned(PdfContentByte.ALIGN_LEFT, "PR     " + tx_Interval, three_row, startY, 0);
			canvas.showTextAligned(PdfContentByte.ALIGN_RIGHT, getString(ECG_Analysis.PR_Interval, 0) + " ms", three_row + three_offset, startY, 0);
			
			// The analysis text starts at the name row and steps down 12 pt per row. A
			// classification heading, if shown, goes one row higher and 80 pt to the right.
			draw_AnalysisResult(ECG_Analysis.analysis_Classfly + ECG_Analysis.analysis_Result, three_row + three_offset + 20, startY,  -12, 5, false);
		}

		startY += 12;
		
		if(isVertical == false) {
			canvas.showTextAligned(PdfContentByte.ALIGN_LEFT, "【" + tx_TestValue + "】",  two_row - 5, startY, 0);
			canvas.showTextAligned(PdfContentByte.ALIGN_LEFT, "【" + tx_TestName + "】",   three_row + three_offset + 15, startY, 0);
		}
		
		canvas.endText();
		
		// The title row is 30 pt above the headings row; the lead info is drawn back down at
		// startY − 30, level with the headings.
		startY += 30;
		canvas.beginText();
		canvas.setFontAndSize(bfFixedsys, 12f);
		canvas.showTextAligned(PdfContentByte.ALIGN_LEFT, tx_LeadInfo, one_row, startY - 30, 0);
		
		String item_Hospital = "";
		if(Setting_Activity.hospital_Info != null && !Setting_Activity.hospital_Info.equalsIgnoreCase("none")) {
			item_Hospital += Setting_Activity.hospital_Info;
		}
		// (startX × 2 + grid_w) / 2 is the grid's horizontal centre.
		canvas.showTextAligned(PdfContentByte.ALIGN_CENTER, item_Hospital + tx_12LeadHeart, (startX * 2 + grid_w) / 2, startY, 0);
		
		canvas.endText();
	}
	
	/**
	 * Draws the PDF measurement box rectHeight tall starting at startY. canvas.rectangle only adds
	 * to the path, which is painted by the next stroke() on this canvas.
	 */
	public void pdf_drawAnalyseResult() {
		canvas.rectangle(startX, startY, grid_w, rectHeight);
		// startY moves to 5 pt above the box top. Text goes downward from there: headings 20 pt
		// and 90 pt below, four rows 12 pt apart, then the analysis text 35 pt lower.
		startY += rectHeight + 5;
		
		float one_row = startX + 5, two_row = one_row + 110;
		float one_offset = 87, two_offset = 110;
		
		float pos = startY - 20;
		canvas.beginText();
		canvas.setFontAndSize(bfFixedsys, 9.0f); //正文使用字体

		canvas.showTextAligned(PdfContentByte.ALIGN_LEFT, "【" + tx_TestValue + "】",  one_row, pos, 0);
		canvas.showTextAligned(PdfContentByte.ALIGN_LEFT, "【" + tx_TestName + "】",  one_row, pos - 70, 0);
		pos -= 12;
		
		canvas.showTextAligned(PdfContentByte.ALIGN_LEFT, "HR    :", one_row, pos, 0);
		canvas.showTextAligned(PdfContentByte.ALIGN_RIGHT, String.valueOf(ECG_Analysis.analysis_HR) + " bpm", one_row + one_offset, pos, 0);

		canvas.showTextAligned(PdfContentByte.ALIGN_LEFT, "PR     " + tx_Interval, two_row, pos, 0);
		canvas.showTextAligned(PdfContentByte.ALIGN_RIGHT, getString(ECG_Analysis.PR_Interval, 0) + " ms", two_row + two_offset, pos, 0);
		
		pos -= 12;
		canvas.showTextAligned(PdfContentByte.ALIGN_LEFT, "P" + "   " + tx_Axis, one_row, pos, 0);
		canvas.showTextAligned(PdfContentByte.ALIGN_RIGHT, getString(ECG_Analysis.P_Axis, 0) + " ° ", one_row + one_offset, pos, 0);
		
		canvas.showTextAligned(PdfContentByte.ALIGN_LEFT, "QRS    " + tx_Duration, two_row, pos, 0);
		canvas.showTextAligned(PdfContentByte.ALIGN_RIGHT, ECG_Analysis.QRS_Duration + " ms", two_row + two_offset, pos, 0);
		
		pos -= 12;
		canvas.showTextAligned(PdfContentByte.ALIGN_LEFT, "QRS " + tx_Axis, one_row, pos, 0);
		canvas.showTextAligned(PdfContentByte.ALIGN_RIGHT, String.valueOf(ECG_Analysis.QRS_Axis) + " ° ", one_row + one_offset, pos, 0);
		
		canvas.showTextAligned(PdfContentByte.ALIGN_LEFT, "QT/QTc " + tx_Interval, two_row, pos, 0);
		canvas.showTextAligned(PdfContentByte.ALIGN_RIGHT, ECG_Analysis.QT_Interval + "/" + ECG_Analysis.QTc_Interval + " ms", two_row + two_offset, pos, 0);
		
		pos -= 12;
		canvas.showTextAligned(PdfContentByte.ALIGN_LEFT, "T" + "   " + tx_Axis, one_row, pos, 0);
		canvas.showTextAligned(PdfContentByte.ALIGN_RIGHT, String.valueOf(ECG_Analysis.T_Axis) + " ° ", one_row + one_offset, pos, 0);

		canvas.showTextAligned(PdfContentByte.ALIGN_LEFT, "RV5  +  SV1:", two_row, pos, 0);
		canvas.showTextAligned(PdfContentByte.ALIGN_RIGHT, ECG_Analysis.floatToString(ECG_Analysis.RV5SV1) + " mV", two_row + two_offset, pos, 0);
	
		pos -= 35;
		draw_AnalysisResult(ECG_Analysis.analysis_Classfly + ECG_Analysis.analysis_Result, one_row, pos,  -12, 5, false);

		canvas.endText();
	}
	
	/**
	 * Places a logo image and the version text in the PDF at startY without moving it.
	 * ECG_Main_Activity.CUSTOMIZED picks between two logo assets, scales and offsets. The bitmap
	 * is re-encoded as PNG bytes because iText's Image is built from encoded image data. Failures
	 * are only logged.
	 */
	public void pdf_draw_logo(String version) {
		float scalePercent = 20; 
		float dx = startX, dy = startY - 9;
		String bmp_path = "bmps/jaltedor_logo.png";

		float version_x = startX + 45, version_y = startY;
		if(ECG_Main_Activity.CUSTOMIZED != 0) {
			scalePercent = 5.0f;
			dx = startX; dy =  startY - 12;
			
			bmp_path = "bmps/jinco_logo.png";
			version_x = startX + 50;
			version_y = startY - 6;
		}

		Bitmap bitmap = Public_Class.getBitmapFromAssetsFile(context, bmp_path);

		ByteArrayOutputStream bs = new ByteArrayOutputStream(); //缓存图片文件内容
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bs);
				
		//添加图片
		try {
			Image img = Image.getInstance(bs.toByteArray());
			img.scalePercent(scalePercent);
			img.setAbsolutePosition(dx, dy);
			
			// An image with an absolute position is placed at those page coordinates, not in the
			// text flow.
			doc.add(img);
			
			canvas.beginText();
			canvas.setFontAndSize(bfFixedsys, 10.0f); //正文使用字体
			canvas.showTextAligned(PdfContentByte.ALIGN_LEFT, version, version_x, version_y, 0);
			canvas.endText();
			
			bitmap.recycle();
		}
		catch (BadElementException e) {
			e.printStackTrace();
		}
		catch (MalformedURLException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (DocumentException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Draws a logo and the version text on the bitmap just below startY without moving it. The
	 * version text uses pt_Info_Item's current size and alignment.
	 */
	public void jpeg_draw_logo(String version) {
		float scalePercentX = 1 , scalePercentY = 1;
		float dx = startX, dy = startY + 12;
		String bmp_path = "bmps/jaltedor_logo.png";
		
		float version_x = startX + 220, version_y = startY + 55;
		if(ECG_Main_Activity.CUSTOMIZED != 0) {
			scalePercentX = scalePercentY = 0.2f;
			dx = startX; 
			dy =  startY + 12;
			
			bmp_path = "bmps/jinco_logo.png";
			
			version_x = startX + 220;
			version_y =  startY + 80;
		}
		
		Bitmap bitmap = Public_Class.getBitmapFromAssetsFile(context, bmp_path);

		Matrix matrix = new Matrix();
		// Scaling comes first and translation second, so the offset stays in page pixels;
		// reversing the order would scale the offset as well.
		matrix.setScale(scalePercentX, scalePercentY); //缩放倍率
		matrix.postTranslate(dx, dy); //平移的距离
		jpg_canvas.drawBitmap(bitmap, matrix, null);
		
		jpg_canvas.drawText(version, version_x, version_y, pt_Info_Item);
		
		// The decoded logo is released once it has been drawn into the page bitmap.
		bitmap.recycle();
	}
}
