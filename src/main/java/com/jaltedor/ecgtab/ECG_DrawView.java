/*
 * Renders a 12-lead ECG on a SurfaceView and keeps the current record's patient, analysis and
 * sample state in static fields. layoutGrid sizes the header and the wave area. draw_BG then
 * paints the grid and labels into backBitmap and copies it to waveBitmap. Later drawing restores
 * the affected region from backBitmap or an overlay before drawing into waveCanvas. Live frames
 * read the per-lead ring buffer rawSamples at per-column cursors, and review frames read
 * displaySamples from previousIndex. postToSurface copies regions to the surface under a lock on
 * the holder, and setInfoToSfo and loadPatientInfo move fields, analysis results and samples to
 * and from an EcgExporter file model.
 */
package com.jaltedor.ecgtab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import common.util.log.Logger;

import com.jaltedor.dcmhl7.Hl7v2QueryResult;
import com.jaltedor.ecgtab.activity.DatabaseActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

public class ECG_DrawView extends SurfaceView implements SurfaceHolder.Callback
{
  /**
   * Patient, request and record fields are static, so one record's state is shared by every
   * instance and can be reached without a view reference. clearPatientInfo resets only the
   * live-entry subset of them.
   */
  public static String bedNumber;
  public static String serverHost;
  public static String examNumber;
  public static String applyDateTime;
  public static String applyHospital;
  public static String applyBranch;
  public static String applyDepartment;
  public static String applyDoctor;
  public static String serverUser;
  public static int patientAge;
  public static String serverPassword;
  public static int birthYear;
  public static String serverPath;
  public static int birthMonth;
  public static String uploadPath;
  public static int birthDay;
  public static String downloadPath;
  /**
   * -1 marks that nothing has been recorded yet, and clearPatientInfo sets it back to -1.
   * restartWave and resetPosition use 0 for a fresh acquisition. drawHeartRate clamps it to 0..300
   * for display. stopDrawing and loadPatientInfo multiply it by sampleRate to get totalSamples, so
   * 10 s at 1000 Hz gives 10000.
   */
  public static int recordSeconds = -1;
  public static String reportPath;
  /**
   * Samples per lead in the shown record. updateScrollRange compares it with the samples column 0
   * can hold to decide whether review must scroll, and refreshScreen divides by it to place the
   * scroll thumb. It is positive whenever overflowScroll is set, because it must exceed
   * columnSamples for that to happen.
   */
  public static int totalSamples;
  public static String checkDoctor;
  /**
   * Index in displaySamples where the record starts. loadPatientInfo and stopDrawing both set it
   * to 0. Scrolling, the scroll bar and the exports all measure positions relative to it.
   */
  public static int startOffset;
  public static String auditDoctor = "";
  /**
   * Holds what ECG_Analysis.ReSetFilterParam returned at the most recent filter reset. That reset
   * happens in get_Configuration_Params, and in redrawHeader unless the caller asks it to skip.
   */
  public static int dirtyDataCount;
  public static String hospitalName;
  public static int reportPrintedFlag;
  public static String checkBranch;
  public static int patientHeight;
  public static String checkDepartment;
  public static int patientWeight;
  public static String patientId;
  public static int systolicPressure;
  public static String patientName;
  public static int diastolicPressure;
  public static String patientSexText;
  public static int urgent;
  public static String lastRecordNote;
  public static int paid;
  public static String hospitalizationNumber;
  public static String outpatientNumber;
  public static String checkNumber;
  public static String bedNumberOther;
  public static String examNumberOther;
  public static String applyDateText;
  // Pixels per millimetre of the ECG grid
  public static int gridStep = 5;
  public static String ageText;
  public static String applyHospitalName;
  /**
   * Horizontal pixels a cursor advances per drawn column, and also the multiplier on each sample's
   * vertical offset. getMatchSize sets it to gridStep / 5, which gives 1.0 by default and 1.6 on
   * screens wider than 1280 pixels, and scales every text size by it.
   */
  public static float scale = 1.0F;
  public static String applyBranchName;
  /**
   * Samples per second per lead. setSampleRate replaces it with a loaded record's rate.
   * getDemoData sizes its buffer as 12 times this value, and the record length in samples is
   * recordSeconds times this value.
   */
  public static int sampleRate = 1000;
  public static String applyDepartmentName;
  // Samples kept per lead in the ring buffer
  public static int bufferLength = 315000;
  public static String applyDoctorName;
  public static String appTitle;
  public static Typeface appTypeface;
  public static int patientAgeValue;
  public static String reportTitle;
  public static int birthYearValue;
  public static String checkDate;
  /**
   * Next slot to fill in every lead's ring of rawSamples, shared by all 12 leads. shiftSamples
   * advances it modulo bufferLength, so slot 314999 is followed by 0. initBuffers sets it back to
   * 0 before acquisition starts.
   */
  public static int writeIndex;
  public static int birthMonthValue;
  public static String checkTime;
  public static int birthDayValue;
  public static String xmlFileName;
  public static int hrUpperLimit;
  public static int patientHeightCm;
  public static String uploadFileName;
  public static int hrLowerLimit;
  public static int patientWeightKg;
  public static String reportFileName;
  public static String promptSaving;
  public static int systolicValue;
  public static boolean netSavePassword;
  public static String loginPromptText;
  public static int diastolicValue;
  public static boolean netAutoLogin;
  public static String promptUploading;
  public static int netLoginType;
  public static String promptUploaded;
  public static int netServerType;
  public static String promptUploadFailed;
  public static int netRecordCount;
  public static int netPrintMode;
  public static String promptDownloading;
  public static boolean netQueryDone;
  public static boolean netManualLogin;
  public static String promptDownloaded;
  public static int reviewHpType;
  public static int leadCount;
  public static String promptDownloadFailed;
  public static int reviewEmgType;
  public static String auditDoctorText;
  public static String promptQuerying;
  public static int reviewNotchType;
  public static String auditDoctorName = "";
  public static String promptQueryFailed;
  public static int reviewLpType;
  public static String patientIdText;
  public static String promptNoRecord;
  public static String netRecordId;
  public static String patientNameText;
  public static String promptDeleted;
  public static String netReportId;
  public static String patientGenderText;
  public static String promptLoginFailed;
  public static String netReportUrl;
  public static String hospitalizationNumberText;
  public static String statusFormat;
  public static Hl7v2QueryResult hl7Result;
  public static String outpatientNumberText;
  public static String statusOffline;
  public static NetPatientInfo netPatientInfo;
  public static String checkNumberText;
  public static String statusOnline;
  // Prompts the main screen loads from its strings (ECG_Main_Activity.loadStrings).
  public static String generatingPrompt, exportingPrompt, preparingPrompt, exportSuccessPrompt, exportFailedPrompt;
  public static String reportGettingPrompt, reportFailNetworkPrompt, reportFailErrCodePrompt, reportFailUrlPrompt;
  public static String reportDownloadingPrompt, reportDownloadFailPrompt, reportExistTitle, reportExistContent, previousAgeText, saveSuccessMsg;
  // Extras of an OEM launch that the record does not keep.
  public static String previousApplyDoctor, previousHospitalName, previousBedNumber, previousExamNumber, previousCheckNumber, reportFileNameBase;
  // Query inputs of the new-patient dialog: the HL7 patient id, the ECG-net patient id and check number.
  public static String patientIdInputValue = "", patientIdValue = "", checkNoValue = "";
  public static String libVersionText;
  public static String urgentFlag;
  public static String urlReportFileName;
  // The report a request produced (file path), and what prints or previews it.
  public static String checkTimeOther = "";
  public static int reportStartIndex, reportEndIndex, reportFilter;
  public static boolean reportSaved, historyMode, trendMode;
  public static int reportLineCount;
  // Set by the live loop once data flows; the start request waits for them.
  public static boolean playSoundPending, isSecondAdd, pacemakerFlag, specialMarkFlag;
  public static int lastDrawnIndex;
  /**
   * Answers to the eight custom items, paired by index with LoginManager.customNames. That pairing
   * is used when a record goes to the database or into the file model.
   */
  public static String[] customAnswers = { "", "", "", "", "", "", "", "" };
  /**
   * Default recording length. get_Configuration_Params overwrites it once with the parsed
   * SettingsManager.recordTime, which must be a decimal integer or Integer.parseInt throws.
   */
  public static int recordTime = 10;
  // Acquired samples, one ring buffer of bufferLength per lead
  public static short[] rawSamples = new short[3780000];
  // Recorded samples, one block of bufferLength per lead
  public static short[] displaySamples = new short[3780000];
  public static int receivedCount = 0;
  /**
   * Delay in milliseconds before the refresh runnable first runs; startDrawing passes it to
   * Handler.postDelayed.
   */
  public static int refreshDelay = 16;
  public static boolean soundEnabled = false;
  public static boolean hrAlarmEnabled = false;
  public static boolean paceDetect = false;
  public static boolean signalStable = false;
  // Non-zero draws the live wave in the preview colour until the signal is stable.
  public static int colorMode;
  public static int connectState = 0;
  public static String[] customItemNames = { "", "", "", "", "", "", "", "" };
  public static String[] customItemContents = { "", "", "", "", "", "", "", "" };
  /**
   * Set by layoutGrid. The four filter rows sit at one, two, three and four quarters of the header
   * height, each raised by half a text size.
   */
  private int baselineFilterY;
  public String saveDoneText;
  private int emgFilterY;
  public String saveFailText;
  private int lowPassFilterY;
  public String measureTitle;
  /**
   * Baseline of the heart-rate and seconds figures: two thirds of the header height, less half a
   * text size.
   */
  private int hrTextY;
  public String diagnosisTitle;
  private int sixthWidth;
  public String uploadDoneText;
  /**
   * layoutGrid computes these column edges as percentages of the grid width. Each ColumnX is where
   * a left-aligned label starts, and the matching ValueRight is where the right-aligned value
   * ends, which keeps values clear of the next column's label.
   */
  private int idColumnX;
  public String uploadFailText;
  private int idValueRight;
  public String printDoneText;
  private int ageColumnX;
  public String printFailText;
  private int ageValueRight;
  /**
   * Overlays exist only in layouts with a rhythm strip (modes 2, 4, 5 and 6), and initBuffers
   * creates them. Each overlay holds the background plus only its own group's traces. After
   * erasing the strip ahead of one group's cursor, waveBitmap is restored from the other group's
   * overlay, so the other group's trace that crosses the same vertical strip survives.
   */
  private Canvas leadsCanvas;
  private int speedColumnX;
  private Canvas rhythmCanvas;
  /**
   * Width kept free on the right for the measurement panel in standard mode, and 0 otherwise.
   * Review drawing, the scroll bar and touch tests stop at screenWidth minus this width.
   */
  int analysisPanelWidth;
  private int speedValueRight;
  private Bitmap leadsBitmap;
  private int speedUnitX;
  private Bitmap rhythmBitmap;
  short lastSample;
  private int filterColumnX;
  private int filterValueRight;
  private int hrValueRight;
  private int hrUnitX;
  private int recordLabelX;
  private Rect gridRect;
  private int recordValueX;
  private Canvas gridCanvas;
  private int recordUnitX;
  /**
   * Area the waves are drawn in. initialWaveRect keeps the value from layoutGrid, so live drawing
   * can go back to it after initDraw has widened waveRect for review.
   */
  public Rect waveRect;
  private int statusRight;
  public Rect initialWaveRect;
  private int statusTop;
  private int statusWidth;
  /**
   * Snapshot of the settings, taken on each get_Configuration_Params call and written back by
   * restoreSettings. filterType holds SettingsManager.filterAc, filterEMGtype holds
   * filterBaseline, filterNotch holds filterEmg and filterLP holds filterLowPass.
   */
  private int filterType;
  private int statusHeight;
  private int filterEMGtype;
  private int statusBaseline;
  private int filterNotch;
  private int waveTop;
  private int filterLP;
  /**
   * Time the scroll bar was last drawn. In review mode, once scrollPending is set and this time is
   * more than scrollHideDelay milliseconds old, the draw thread sends message 7.
   */
  private long scrollShownTime;
  /**
   * In the same snapshot, savedOffset holds SettingsManager.gain and savedGain holds
   * SettingsManager.speed.
   */
  private int savedOffset;
  /**
   * While this is true, the draw thread posts waveRect to the surface on every loop pass without
   * sleeping. stop and stopDisconnectDevice clear it.
   */
  public boolean drawingActive;
  private int savedGain;
  /**
   * True while a stored record is shown. Drawing then uses the record's patient fields and filter
   * types, and never uses the preview colour.
   */
  public boolean reviewMode;
  /**
   * Together with the lead's gain, this divisor turns a raw sample into a pixel offset.
   * get_Configuration_Params, redrawHeader and initBuffers set it from SettingsManager.gain.
   */
  public int sensitivity;
  public boolean scrollPending;
  /**
   * Samples folded into one drawn column, derived from SettingsManager.speed. drawStoredWave draws
   * a column only at positions divisible by it, and updateScrollRange divides it by scale to turn
   * pixel widths into sample counts.
   */
  public int samplesPerPixel;
  /**
   * updateScrollRange sets this when the record has more samples than column 0 can show.
   * refreshScreen then draws the scroll bar.
   */
  public boolean overflowScroll;
  /**
   * Samples that fit across column 0 and across the widest strip of the current layout. In layouts
   * with a rhythm strip, the lead columns stop after columnSamples while the strip continues up to
   * rowSamples.
   */
  private int columnSamples;
  private int rowSamples;
  /**
   * First sample drawn in review. scrollWave keeps it between startOffset and totalSamples +
   * startOffset - columnSamples. Exports pass it minus startOffset as the start of the printed
   * window.
   */
  int previousIndex;
  int lastTouchDelta;
  private int scrollBarX;
  private int scrollThumbWidth;
  /**
   * Request code of the last startRequest call. It is stored before the progress dialog is shown
   * with requestTask.
   */
  int pendingRequestType;
  /**
   * Becomes true at the end of the first get_Configuration_Params call. After that, paints are not
   * set up again and surfaceCreated no longer runs layoutGrid, which keeps getMatchSize from
   * scaling the text sizes a second time.
   */
  private boolean configLoaded;
  public int touchVelocity;
  boolean acquiring;
  /**
   * scrollWave sets one of these when it clamps at an end, so further scrolling that way returns
   * without redrawing. Moving the other way clears the flag.
   */
  private boolean atScrollStart;
  private boolean atScrollEnd;
  boolean pendingDraw;
  boolean waveDirty;
  Canvas waveCanvas;
  private Bitmap backBitmap;
  public Bitmap[] buttonBitmaps;
  private Bitmap gridBitmap;
  /**
   * End of the recorded span in each lead's ring. stopDrawing rounds it down to a multiple of 12
   * before copying the span out.
   */
  int drawPosition;
  private Bitmap waveBitmap;
  int analysisIndex;
  Bitmap scrollBarBitmap;
  private int headerRow1Y;
  public String disconnectedText;
  public String infoTextB, infoTextC, resultTitleA, resultTitleB, resultTitleE, resultTitleF, resultTitleH;
  private int headerRow2Y;
  public String connectedText;
  private int acFilterY;
  public String holterText;
  /**
   * Layout sizes for screens up to 1280 pixels wide. getMatchSize replaces the grid sizes on wider
   * screens and multiplies each text size by scale.
   */
  private int headerHeight = 100;
  private int bigGridStep = 25;
  private int legendWidth = 30;
  private int smallTextSize = 16;
  private int textSize = 18;
  private int statusTextSize = 14;
  private int recordTextSize = 30;
  private int hrTextSize = 40;
  private int panelTextSize = 20;
  private final int buttonNum = 11;
  private final int depend = 20;
  /**
   * Demo samples stored as 12 consecutive blocks of demoLength values, one block per lead.
   * demoReadIndex is the shared read position, and shiftSamples wraps it at demoLength.
   */
  short[] demoData = null;
  private int demoReadIndex = 0;
  private int demoLength = 0;
  int packetSize = 84;
  public DrawBackgroundThread drawThread = null;
  public Rect clipRect = new Rect();
  /**
   * Per-trace arrays of 15 entries: indices 0 to 11 are the twelve leads and 12 to 14 the rhythm
   * rows. lastY holds each trace's previous unclipped y, and baseY holds its zero line.
   */
  float[] leadGains = new float[15];
  int dragState = 0;
  private float[] lastY = new float[15];
  private float[] baseY = new float[15];
  /**
   * Per-column cursors of 5 entries: four lead columns plus the rhythm strip at index 4, or at
   * index 2 in mode 2. Each cursor runs from startX toward endX and wraps back to startX.
   */
  private float[] cursorX = new float[5];
  private float[] startX = new float[5];
  private float[] endX = new float[5];
  /**
   * Lead blocks shown in the rhythm rows: index 0 feeds the single strip, and indices 1 to 3 feed
   * the three strips of mode 5. Each value serves as a block number in the sample arrays and as an
   * index into AppUtils.leadNames. get_Configuration_Params replaces these defaults from the
   * settings.
   */
  public int[] leadSourceType = { 1, 1, 6, 8 };
  private Paint textPaint = new Paint();
  private Paint textPaint2 = new Paint();
  private Paint infoPaint = new Paint();
  private Paint headerPaint = new Paint();
  private Paint wavePaint = new Paint();
  private Paint rateValuePaint = new Paint();
  /**
   * Milliseconds the scroll bar stays visible after the last review redraw.
   */
  private int scrollHideDelay = 2000;
  private Rect cursorRect = new Rect();
  String statusText = "";
  int statusCode = 0;
  public boolean connectingFlag = false;
  public boolean disconnectingFlag = false;
  public boolean resetFlag = false;
  @SuppressLint("NewApi")
  public Handler uiHandler = new DrawViewHandler(this);
  private Runnable requestTask = new EcgWorkerTask(this);
  private Runnable refreshTask = new RefreshRunnable(this);
  /**
   * Every use casts this to ECG_Main_Activity, so the view works only when it is inflated in that
   * activity.
   */
  Context contextRef;
  /**
   * draw_BG rebuilds the background, the grid copy and the wave bitmap only while this is false.
   * restartWave and initDraw clear it to force a rebuild after a mode or settings change.
   */
  public boolean backgroundDrawn;
  public int pressedIndex = -1;
  public boolean dataChanged, dataReady, confirmed;
  // Upload list of the record (names separated by FtpUploadThread.separator) and its count.
  public String emptyText = "";
  public int resultIndex;
  public EcgWebService.PatientInfo patientReport;
  public AppUtils.ReportResult surfaceHolderCallbackA;
  public AppUtils.DownloadResult surfaceHolderCallbackB;
  public DataAcquisition acquisition;
  private SurfaceHolder surfaceHolder;
  private Bitmap scrollBitmap;

  /**
   * This constructor leaves acquisition, surfaceHolder and the font unset and registers no holder
   * callback. Methods that lock surfaceHolder or call acquisition therefore need the two-argument
   * constructor.
   */
  public ECG_DrawView(Context context)
  {
    super(context);
  }

  /**
   * Builds the title from the app name plus the package version name and clears the live patient
   * fields. It then creates the acquisition object and registers this view for surface callbacks,
   * so surfaceCreated drives the layout and the draw thread.
   */
  public ECG_DrawView(Context context, AttributeSet set)
  {
    super(context, set);
    Logger.debug("ECG_DrawView - ECG_DrawView");
    try
    {
      appTitle = getResources().getString(R.string.app_name_ecg);
      // If the package lookup fails, appTitle keeps the bare app name and construction continues.
      appTitle = appTitle + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      e.printStackTrace();
    }
    this.contextRef = context;
    this.backgroundDrawn = false;
    clearPatientInfo();
    this.acquisition = new DataAcquisition(context);
    this.surfaceHolder = getHolder();
    this.surfaceHolder.addCallback(this);
    this.scrollBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.scrollview);
    // The language is detected before the font is chosen. Language 0 gets one bundled font and
    // every other language gets the other. appTypeface is static, so the last constructed view
    // sets it for all paints.
    ECG_Main_Activity.language = AppUtils.detectLanguage();
    AssetManager assets;
    String fontPath;
    if (ECG_Main_Activity.language == 0)
    {
      assets = this.contextRef.getAssets();
      fontPath = "fonts/simhei.ttf";
    }
    else
    {
      assets = this.contextRef.getAssets();
      fontPath = "fonts/SourceHanSans-Normal.otf";
    }
    appTypeface = Typeface.createFromAsset(assets, fontPath);
  }

  /**
   * Parses space-separated shorts from line into target, starting at row * stride, and returns how
   * many it wrote. For example, row 2, stride 1000 and "5 -3" set target[2000] = 5 and
   * target[2001] = -3 and return 2. A non-numeric token throws NumberFormatException.
   */
  public static int parseShortLine(String line, short[] target, int stride, int row)
  {
    StringTokenizer tokenizer = new StringTokenizer(line, " ");
    int count = 0;
    while (tokenizer.hasMoreTokens())
    {
      target[row * stride + count] = Short.parseShort(tokenizer.nextToken());
      count++;
    }
    return count;
  }

  // Entry points for the handler and worker classes, which cannot reach the private methods
  static void callUpdateScrollRange(ECG_DrawView view, boolean resetIndex)
  {
    view.updateScrollRange(resetIndex);
  }

  static void callShiftSamples(ECG_DrawView view, short[] samples)
  {
    view.shiftSamples(samples);
  }

  /**
   * Writes text to XML_FileName_List.txt in the platform default charset, appending when append is
   * true and replacing the file otherwise. Open and write failures are only printed, so the caller
   * gets no signal that the list was not updated.
   */
  public static void appendFileNameList(String text, boolean append)
  {
    try
    {
      File file = EcgXmlStore.getFileInDir("XML_FileName_List.txt");
      FileOutputStream stream = new FileOutputStream(file, append);
      try
      {
        stream.write(text.getBytes());
      }
      finally
      {
        // Closing in finally releases the stream even when the write throws.
        stream.close();
      }
    }
    catch (FileNotFoundException e)
    {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  // Copies one demo sample per lead into the acquisition ring buffer
  private void shiftSamples(short[] samples)
  {
    // A null array does nothing and leaves writeIndex unchanged. With demoLength 1000,
    // demoReadIndex 999 and writeIndex 314999, lead k copies samples[999 + 1000k] into
    // rawSamples[314999 + 315000k], and then both indices wrap to 0.
    if (samples != null)
    {
      int offset = 0;
      int sourceOffset = 0;
      for (int lead = 0; lead < 12; lead++)
      {
        rawSamples[writeIndex + offset] = samples[this.demoReadIndex + sourceOffset];
        offset += bufferLength;
        sourceOffset += this.demoLength;
      }
      writeIndex = (writeIndex + 1) % bufferLength;
      this.demoReadIndex = (this.demoReadIndex + 1) % this.demoLength;
    }
  }

  /**
   * Cuts a horizontal strip image from assets into count equal cells and turns each cell into a
   * button bitmap. The Biochem and 2Snails branches scale the cells and return exactly count
   * bitmaps. The default branch centres each cell unscaled on a width by height canvas and can add
   * one or two extra buttons.
   */
  private Bitmap[] loadButtonBitmaps(int width, int height, int count, String assetPath)
  {
    if (ECG_Main_Activity.isBiochem)
    {
      Bitmap[] bitmaps = new Bitmap[count];
      Bitmap strip = AppUtils.loadAssetBitmap(this.contextRef, assetPath);
      int cellWidth = strip.getWidth() / count;
      int cellHeight = strip.getHeight();
      // Scales each cell to the given height and keeps its aspect ratio; scaledHeight reduces to
      // height because cellHeight cancels. For example, an 1100x60 strip with 11 cells gives
      // 100x60 cells, and at height 90 these become 150x90.
      int scaledWidth = cellWidth * height / cellHeight;
      int scaledHeight = height * cellHeight / cellHeight;
      for (int n = 0; n < count; n++)
      {
        bitmaps[n] = Bitmap.createBitmap(strip, cellWidth * n, 0, cellWidth, cellHeight);
        bitmaps[n] = Bitmap.createScaledBitmap(bitmaps[n], scaledWidth, scaledHeight, true);
      }
      return bitmaps;
    }
    if (ECG_Main_Activity.is2Snails)
    {
      Bitmap[] bitmaps = new Bitmap[count];
      Bitmap strip = AppUtils.loadAssetBitmap(this.contextRef, assetPath);
      int cellWidth = strip.getWidth() / count;
      int cellHeight = strip.getHeight();
      float cellWidthF = cellWidth;
      // Uses the smaller of the two ratios, so the cell fits inside width by height. A 100x60 cell
      // in a 120x90 slot has ratios 1.2 and 1.5, uses 1.2, and becomes 120x72.
      float ratio = width / cellWidthF;
      float cellHeightF = cellHeight;
      float heightRatio = height / cellHeightF;
      if (!(ratio < heightRatio))
        ratio = heightRatio;
      for (int n = 0; n < count; n++)
      {
        bitmaps[n] = Bitmap.createBitmap(strip, cellWidth * n, 0, cellWidth, cellHeight);
        bitmaps[n] = Bitmap.createScaledBitmap(bitmaps[n], (int)(cellWidthF * ratio), (int)(cellHeightF * ratio), true);
      }
      return bitmaps;
    }
    // Reserves two extra slots when isEcgNet is set, one when only isWebEnabled is set, and none
    // otherwise. The extra buttons sit after the count strip cells.
    Bitmap[] bitmaps = new Bitmap[(ECG_Main_Activity.isEcgNet ? 2 : !ECG_Main_Activity.isWebEnabled ? 0 : 1) + count];
    Bitmap strip = AppUtils.loadAssetBitmap(this.contextRef, assetPath);
    int cellWidth = strip.getWidth() / count;
    int cellHeight = strip.getHeight();
    int extraWidth = width - cellWidth;
    int offsetX;
    // A cell larger than the slot is not centred but placed at 0, so its right or bottom part is
    // cut off by the slot bitmap.
    if (extraWidth > 0)
      offsetX = extraWidth / 2;
    else
      offsetX = 0;
    int extraHeight = height - cellHeight;
    int offsetY;
    if (extraHeight > 0)
      offsetY = extraHeight / 2;
    else
      offsetY = 0;
    for (int n = 0; n < count; n++)
    {
      Bitmap cell = Bitmap.createBitmap(strip, cellWidth * n, 0, cellWidth, cellHeight);
      Bitmap button = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      new Canvas(button).drawBitmap(cell, offsetX, offsetY, null);
      bitmaps[n] = button;
    }
    // The extra images reuse the offsets computed from the strip cell size, so they line up with
    // the regular buttons. The upload or judge image goes at index count, and the ECG-net store
    // image goes at count + 1.
    if (ECG_Main_Activity.isEcgNet || ECG_Main_Activity.isWebEnabled)
    {
      Bitmap image = AppUtils.loadAssetBitmap(this.contextRef,
              ECG_Main_Activity.isEcgNet ? "bmps/btn_upper_judge_cn.png"
              : ECG_Main_Activity.language == 0 ? "bmps/btn_upload_cn.png" : "bmps/btn_upload_en.png");
      Bitmap button = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(button);
      float x = offsetX;
      float y = offsetY;
      canvas.drawBitmap(image, x, y, null);
      bitmaps[count] = button;
      if (ECG_Main_Activity.isEcgNet)
      {
        Bitmap storeImage = AppUtils.loadAssetBitmap(this.contextRef, "bmps/btn_net_store_cn.png");
        Bitmap storeButton = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(storeButton).drawBitmap(storeImage, x, y, null);
        bitmaps[1 + count] = storeButton;
      }
    }
    return bitmaps;
  }

  // Draws one live column of every lead at the cursors for the given layout mode
  private void drawRealtimeFrame(int mode, int index)
  {
    // Layouts: mode 0 has one column of 6 or 12 leads, 1 has two columns of 6, 3 has four columns
    // of 3, and 6 has only one rhythm strip. Modes 2 and 4 add one full-width rhythm strip, and
    // mode 5 adds three. Each column first erases the strip ahead of its cursor, draws one sample
    // per trace, then advances and wraps its cursor.
    int rhythm = 1;
    switch (mode)
    {
    case 0:
      {
        drawButtonBitmap(0, this.backBitmap, this.waveCanvas);
        // sourceMode 1 records six leads, so only the first six rows are drawn.
        for (int lead = 0; lead < (SettingsManager.sourceMode == 1 ? 6 : 12); lead++)
        {
          // pickPeak gets the absolute offset of this lead's slot at ring position index, together
          // with the samples-per-pixel count.
          drawSample(mode, lead, AppUtils.pickPeak(lead, bufferLength * lead + index, rawSamples, this.samplesPerPixel), this.waveCanvas, false, null);
        }
        // The cursor moves scale pixels per frame and jumps back to startX once it reaches endX,
        // giving a sweeping display over the old trace.
        this.cursorX[0] += scale;
        if (this.cursorX[0] >= this.endX[0])
          this.cursorX[0] = this.startX[0];
        break;
      }
    case 1:
      for (int column = 0; column < 2; column++)
      {
        drawButtonBitmap(column, this.backBitmap, this.waveCanvas);
        for (int row = 0; row < 6; row++)
        {
          int lead = column * 6 + row;
          drawSample(column, lead, AppUtils.pickPeak(lead, bufferLength * lead + index, rawSamples, this.samplesPerPixel), this.waveCanvas, false, null);
        }
        this.cursorX[column] += scale;
        if (this.cursorX[column] >= this.endX[column])
          this.cursorX[column] = this.startX[column];
      }
      break;
    case 2:
      {
        for (int column = 0; column < 2; column++)
        {
          // The lead columns are cleared in their own overlay, and the wave bitmap strip is
          // rebuilt from the rhythm overlay so the rhythm trace stays. Samples then go to both the
          // wave bitmap and the leads overlay, which keeps the overlays current for the next
          // sweep.
          drawButtonBitmap(column, this.backBitmap, this.leadsCanvas);
          drawButtonBitmap(column, this.rhythmBitmap, this.waveCanvas);
          for (int row = 0; row < 6; row++)
          {
            int lead = column * 6 + row;
            drawSample(column, lead, AppUtils.pickPeak(lead, bufferLength * lead + index, rawSamples, this.samplesPerPixel), this.waveCanvas, true, this.leadsCanvas);
          }
          this.cursorX[column] += scale;
          if (this.cursorX[column] >= this.endX[column])
            this.cursorX[column] = this.startX[column];
        }
        drawButtonBitmap(2, this.backBitmap, this.rhythmCanvas);
        drawButtonBitmap(2, this.leadsBitmap, this.waveCanvas);
        // The strip reads the block chosen by leadSourceType[0] but is drawn as trace 12, so it
        // uses trace 12's gain, baseline and last y.
        drawSample(2, 12, AppUtils.pickPeak(12, this.leadSourceType[0] * bufferLength + index, rawSamples, this.samplesPerPixel), this.waveCanvas, true, this.rhythmCanvas);
        this.cursorX[2] += scale;
        if (this.cursorX[2] >= this.endX[2])
          this.cursorX[2] = this.startX[2];
        break;
      }
    case 3:
      for (int column = 0; column < 4; column++)
      {
        drawButtonBitmap(column, this.backBitmap, this.waveCanvas);
        for (int row = 0; row < 3; row++)
        {
          int lead = column * 3 + row;
          drawSample(column, lead, AppUtils.pickPeak(lead, bufferLength * lead + index, rawSamples, this.samplesPerPixel), this.waveCanvas, false, null);
        }
        this.cursorX[column] += scale;
        if (this.cursorX[column] >= this.endX[column])
          this.cursorX[column] = this.startX[column];
      }
      break;
    case 4:
      {
        for (int column = 0; column < 4; column++)
        {
          drawButtonBitmap(column, this.backBitmap, this.leadsCanvas);
          drawButtonBitmap(column, this.rhythmBitmap, this.waveCanvas);
          for (int row = 0; row < 3; row++)
          {
            int lead = column * 3 + row;
            drawSample(column, lead, AppUtils.pickPeak(lead, bufferLength * lead + index, rawSamples, this.samplesPerPixel), this.waveCanvas, true, this.leadsCanvas);
          }
          this.cursorX[column] += scale;
          if (this.cursorX[column] >= this.endX[column])
            this.cursorX[column] = this.startX[column];
        }
        drawButtonBitmap(4, this.backBitmap, this.rhythmCanvas);
        drawButtonBitmap(4, this.leadsBitmap, this.waveCanvas);
        drawSample(4, 12, AppUtils.pickPeak(12, this.leadSourceType[0] * bufferLength + index, rawSamples, this.samplesPerPixel), this.waveCanvas, true, this.rhythmCanvas);
        this.cursorX[4] += scale;
        if (this.cursorX[4] >= this.endX[4])
          this.cursorX[4] = this.startX[4];
        break;
      }
    case 5:
      {
        for (int column = 0; column < 4; column++)
        {
          drawButtonBitmap(column, this.backBitmap, this.leadsCanvas);
          drawButtonBitmap(column, this.rhythmBitmap, this.waveCanvas);
          for (int row = 0; row < 3; row++)
          {
            int lead = column * 3 + row;
            drawSample(column, lead, AppUtils.pickPeak(lead, bufferLength * lead + index, rawSamples, this.samplesPerPixel), this.waveCanvas, true, this.leadsCanvas);
          }
          this.cursorX[column] += scale;
          if (this.cursorX[column] >= this.endX[column])
            this.cursorX[column] = this.startX[column];
        }
        drawButtonBitmap(4, this.backBitmap, this.rhythmCanvas);
        drawButtonBitmap(4, this.leadsBitmap, this.waveCanvas);
        // The rhythm counter starts at 1, so traces 12, 13 and 14 read the blocks chosen by
        // leadSourceType[1], [2] and [3].
        for (; rhythm < 4; rhythm++)
        {
          int lead = rhythm + 11;
          drawSample(4, lead, AppUtils.pickPeak(lead, this.leadSourceType[rhythm] * bufferLength + index, rawSamples, this.samplesPerPixel), this.waveCanvas, true, this.rhythmCanvas);
        }
        this.cursorX[4] += scale;
        if (this.cursorX[4] >= this.endX[4])
          this.cursorX[4] = this.startX[4];
        break;
      }
    case 6:
      {
        drawButtonBitmap(0, this.backBitmap, this.rhythmCanvas);
        drawButtonBitmap(0, this.leadsBitmap, this.waveCanvas);
        drawSample(0, 12, AppUtils.pickPeak(12, this.leadSourceType[0] * bufferLength + index, rawSamples, this.samplesPerPixel), this.waveCanvas, true, this.rhythmCanvas);
        this.cursorX[0] += scale;
        if (this.cursorX[0] >= this.endX[0])
          this.cursorX[0] = this.startX[0];
        break;
      }
    default:
      break;
    }
  }

  /**
   * Redraws the review screen from sample index. It wipes the wave area up to the analysis panel,
   * redraws the stored wave, draws the scroll bar when the record overflows, and, if asked,
   * redraws the header, heart rate and panel. It then posts the dirty region.
   */
  final void refreshScreen(int mode, int index, boolean updateHeader)
  {
    Logger.debug("currentIndex:" + index);
    Rect rect = this.waveRect;
    Rect dirty = new Rect(rect.left, rect.top, ECG_Main_Activity.screenWidth - this.analysisPanelWidth, getBottom());
    this.waveCanvas.drawBitmap(this.backBitmap, dirty, dirty, null);
    drawStoredWave(mode, index);
    if (this.overflowScroll)
    {
      // The thumb position is proportional to the offset into the record. With 1077 drawable
      // pixels, 10000 samples and an offset of 2500, scrollBarX is 269.
      this.scrollBarX = (int)((float)(index - startOffset) * (ECG_Main_Activity.screenWidth - this.analysisPanelWidth) / totalSamples);
      this.clipRect.set(this.waveRect.left, this.waveRect.bottom - this.scrollBitmap.getHeight(), this.waveRect.right, this.waveRect.bottom);
      // Keeps a copy of the wave strip under the bar, taken before the thumb is drawn over it.
      this.scrollBarBitmap = Bitmap.createBitmap(this.waveBitmap, this.waveRect.left, this.waveRect.bottom - this.scrollBitmap.getHeight(), this.waveRect.width(), this.scrollBitmap.getHeight());
      this.clipRect.set(this.scrollBarX + this.waveRect.left, this.waveRect.bottom - this.scrollBitmap.getHeight(), this.waveRect.left + this.scrollBarX + this.scrollThumbWidth - 1, this.waveRect.bottom);
      this.waveCanvas.drawBitmap(this.scrollBitmap, null, this.clipRect, null);
      this.clipRect.set(this.waveRect.left, this.waveRect.bottom - this.scrollBitmap.getHeight(), this.waveRect.right, this.waveRect.bottom);
      // Starts the hide timer that the draw thread checks.
      this.scrollShownTime = System.currentTimeMillis();
      this.scrollPending = true;
    }
    if (updateHeader)
    {
      redrawHeader(false);
      showHeartRate(ECG_Analysis.analysis_HR, recordSeconds);
      if (ECG_Main_Activity.isStandardMode)
      {
        drawAnalyseResult(this.analysisPanelWidth);
        // When the panel is redrawn, the dirty region widens to the right edge of the view so the
        // panel is posted too.
        dirty.set(this.waveRect.left, this.waveTop, getRight(), getBottom());
      }
    }
    postRect(dirty);
  }

  static void callDrawRealtimeFrame(ECG_DrawView view, int mode, int index)
  {
    view.drawRealtimeFrame(mode, index);
  }

  // Redraws the recorded wave from the given sample index
  private void drawStoredWave(int mode, int index)
  {
    // A negative index falls back to the start of the record.
    if (index < 0)
      index = startOffset;
    // Draws rowSamples - 1 samples, or fewer when the record ends sooner. With totalSamples 10000,
    // startOffset 0 and rowSamples 2500, index 5000 draws 2499 samples and index 8000 draws 1999.
    int count = index <= totalSamples - this.rowSamples + startOffset ? this.rowSamples - 1 : totalSamples + startOffset - index - 1;
    resetCursors(mode);
    AppUtils.resetPeakFlags();
    for (int step = 0; step < count; step++)
    {
      int position = step + index;
      // Columns fall on absolute positions divisible by samplesPerPixel. At 4 samples per pixel,
      // an index of 6 draws its first column at position 8.
      if (position % this.samplesPerPixel == 0)
      {
        switch (mode)
        {
        case 0:
          for (int lead = 0; lead < (SettingsManager.sourceMode == 1 ? 6 : 12); lead++)
          {
            drawSample(mode, lead, AppUtils.pickPeak(lead, bufferLength * lead + position, displaySamples, this.samplesPerPixel), this.waveCanvas, false, null);
          }
          this.cursorX[0] += scale;
          break;
        case 1:
          for (int column = 0; column < 2; column++)
          {
            for (int row = 0; row < 6; row++)
            {
              int lead = column * 6 + row;
              drawSample(column, lead, AppUtils.pickPeak(lead, bufferLength * lead + position, displaySamples, this.samplesPerPixel), this.waveCanvas, false, null);
            }
            this.cursorX[column] += scale;
          }
          break;
        case 2:
          // Lead columns stop after columnSamples steps while the full-width rhythm strip goes on,
          // because the strip covers the width of all the columns together.
          if (step <= this.columnSamples)
          {
            for (int column = 0; column < 2; column++)
            {
              for (int row = 0; row < 6; row++)
              {
                int lead = column * 6 + row;
                drawSample(column, lead, AppUtils.pickPeak(lead, bufferLength * lead + position, displaySamples, this.samplesPerPixel), this.waveCanvas, false, null);
              }
              this.cursorX[column] += scale;
            }
          }
          drawSample(2, 12, AppUtils.pickPeak(12, this.leadSourceType[0] * bufferLength + position, displaySamples, this.samplesPerPixel), this.waveCanvas, false, null);
          this.cursorX[2] += scale;
          break;
        case 3:
          for (int column = 0; column < 4; column++)
          {
            for (int row = 0; row < 3; row++)
            {
              int lead = column * 3 + row;
              drawSample(column, lead, AppUtils.pickPeak(lead, bufferLength * lead + position, displaySamples, this.samplesPerPixel), this.waveCanvas, false, null);
            }
            this.cursorX[column] += scale;
          }
          break;
        case 4:
          if (step <= this.columnSamples)
          {
            for (int column = 0; column < 4; column++)
            {
              for (int row = 0; row < 3; row++)
              {
                int lead = column * 3 + row;
                drawSample(column, lead, AppUtils.pickPeak(lead, bufferLength * lead + position, displaySamples, this.samplesPerPixel), this.waveCanvas, false, null);
              }
              this.cursorX[column] += scale;
            }
          }
          drawSample(4, 12, AppUtils.pickPeak(12, this.leadSourceType[0] * bufferLength + position, displaySamples, this.samplesPerPixel), this.waveCanvas, false, null);
          this.cursorX[4] += scale;
          break;
        case 5:
          if (step <= this.columnSamples)
          {
            for (int column = 0; column < 4; column++)
            {
              for (int row = 0; row < 3; row++)
              {
                int lead = column * 3 + row;
                drawSample(column, lead, AppUtils.pickPeak(lead, bufferLength * lead + position, displaySamples, this.samplesPerPixel), this.waveCanvas, false, null);
              }
              this.cursorX[column] += scale;
            }
          }
          for (int rhythm = 1; rhythm < 4; rhythm++)
          {
            int lead = rhythm + 11;
            drawSample(4, lead, AppUtils.pickPeak(lead, this.leadSourceType[rhythm] * bufferLength + position, displaySamples, this.samplesPerPixel), this.waveCanvas, false, null);
          }
          this.cursorX[4] += scale;
          break;
        case 6:
          drawSample(0, 12, AppUtils.pickPeak(12, this.leadSourceType[0] * bufferLength + position, displaySamples, this.samplesPerPixel), this.waveCanvas, false, null);
          this.cursorX[0] += scale;
          break;
        default:
          break;
        }
      }
    }
  }

  // Distance from index "from" forward to index "to" in the ring buffer
  final int ringDistance(int to, int from)
  {
    // Example: with bufferLength 315000, going forward from 314990 to 10 is 20 samples.
    if (to >= from)
      return to - from;
    return to + bufferLength - from;
  }

  private void resetCursors(int mode)
  {
    // Mode 5 has the same cursor count as mode 4 and mode 6 the same as mode 0, so the loop resets
    // columns 0 through that number. Mode 4 resets five cursors and mode 2 resets three.
    int column = 0;
    if (mode == 5)
      mode--;
    else if (mode == 6)
      mode = 0;
    for (; column <= mode; column++)
      this.cursorX[column] = this.startX[column];
  }

  private void updateScrollRange(boolean resetIndex)
  {
    // Maps the layout mode to its widest column index, the same way resetCursors does: 5 becomes 4
    // and 6 becomes 0.
    int column = SettingsManager.savedSpeed;
    if (column == 5)
      column--;
    else if (column == 6)
      column = 0;
    // Pixel widths times samplesPerPixel / scale (float division) give sample counts. A 950-pixel
    // column at 4 samples per pixel and scale 1 holds 3800 samples.
    this.rowSamples = (int)((this.endX[column] - this.startX[column]) * (this.samplesPerPixel / scale));
    this.columnSamples = (int)((this.endX[0] - this.startX[0]) * (this.samplesPerPixel / scale));
    this.overflowScroll = false;
    if (totalSamples > this.columnSamples)
    {
      int lastStart = totalSamples - this.columnSamples + startOffset;
      int width = ECG_Main_Activity.screenWidth - this.analysisPanelWidth;
      // The thumb width is the visible share of the record. With 10000 samples, 3800 visible and
      // 1000 drawable pixels, the thumb is 380 pixels wide.
      this.scrollThumbWidth = width - (int)((float)(lastStart - startOffset) * width / totalSamples);
      this.overflowScroll = true;
      if (resetIndex)
      {
        // resetIndex jumps to the last full row. With 10000 samples and rowSamples 7600,
        // previousIndex becomes 2400.
        if (totalSamples > this.rowSamples)
          this.previousIndex = totalSamples - this.rowSamples + startOffset;
        else
          this.previousIndex = startOffset;
      }
    }
    else
    {
      // A record that fits needs no scrolling, so review always starts at the first sample and
      // overflowScroll stays false.
      this.previousIndex = startOffset;
    }
  }

  private void layoutGrid(int width, int height)
  {
    // getMatchSize must run first because the grid step, header height and text sizes used below
    // depend on it.
    getMatchSize();
    int step = this.bigGridStep;
    // Rounds the area down to whole big grid cells. At 1280x700 with step 25, the grid is
    // 1275x700.
    int gridWidth = width / step * step;
    int gridHeight = height / step * step;
    if (ECG_Main_Activity.isStandardMode)
      this.analysisPanelWidth = width - gridWidth + (step * 8 - (int)(scale * 2.0F));
    else
      this.analysisPanelWidth = 0;
    int left = (width - gridWidth) / 2;
    // The wave area starts below the header. At 1280x700 the top is 700 - 700 - 4 + 100 = 96, so
    // waveRect becomes (2, 96, 1277, 696).
    int top = height - gridHeight - 4 + this.headerHeight;
    this.sixthWidth = width / 6;
    int half = top / 2;
    int size = this.textSize;
    // With top 96 and text size 18, the two header rows fall at 39 and 66, the filter rows at 15,
    // 39, 63 and 87, and the heart-rate row at 55.
    this.headerRow1Y = half - size / 2;
    this.headerRow2Y = half + size;
    int quarter = top / 4;
    this.acFilterY = quarter - size / 2;
    this.baselineFilterY = quarter * 2 - size / 2;
    this.emgFilterY = quarter * 3 - size / 2;
    this.lowPassFilterY = quarter * 4 - size / 2;
    this.hrTextY = top / 3 * 2 - size / 2;
    int language = ECG_Main_Activity.language;
    int filterWidth = 15;
    int idWidth = 24;
    int recordWidth = 7;
    int speedWidth = 16;
    int speedUnitGap = 6;
    int hrOffset = 5;
    int hrWidth;
    int margin;
    // Column widths are percentages of the grid width and differ between language 0, language 3
    // and the others. With language 0 and a grid 1275 wide, idValueRight is left + 242 and
    // ageColumnX is left + 280.
    if (language == 0)
    {
      idWidth = 22;
      hrWidth = 17;
      filterWidth = 16;
      speedUnitGap = 5;
      hrOffset = 7;
      margin = 3;
    }
    else
    {
      if (language == 3)
      {
        speedWidth = 18;
        hrWidth = 13;
        recordWidth = 5;
        hrOffset = 4;
      }
      else
      {
        hrWidth = 14;
        recordWidth = 9;
      }
      margin = 2;
    }
    this.idColumnX = left;
    int idX = this.idColumnX;
    this.idValueRight = idX + (idWidth - margin) * gridWidth / 100;
    this.ageColumnX = idX + idWidth * gridWidth / 100;
    int ageX = this.ageColumnX;
    this.ageValueRight = (13 - margin) * gridWidth / 100 + ageX;
    this.speedColumnX = ageX + gridWidth * 13 / 100;
    int speedX = this.speedColumnX;
    this.speedValueRight = (speedWidth - speedUnitGap - margin) * gridWidth / 100 + speedX;
    this.speedUnitX = this.speedValueRight;
    this.filterColumnX = speedX + speedWidth * gridWidth / 100;
    int filterX = this.filterColumnX;
    this.filterValueRight = (filterWidth - margin) * gridWidth / 100 + filterX;
    this.hrValueRight = (hrOffset + filterWidth) * gridWidth / 100 + filterX;
    this.hrUnitX = this.hrValueRight;
    this.recordLabelX = filterX + (filterWidth + hrWidth) * gridWidth / 100;
    int recordX = this.recordLabelX;
    this.recordValueX = recordWidth * gridWidth / 100 + recordX;
    this.recordUnitX = this.recordValueX + gridWidth * 5 / 100;
    this.waveTop = top;
    // The network status box sits at the top of the record column, spanning from the record label
    // to the record unit.
    int right = this.statusRight = this.recordUnitX;
    this.statusTop = 3;
    this.statusWidth = right - recordX;
    this.statusHeight = this.statusTextSize;
    this.waveRect = new Rect(left, top, gridWidth + left, height - 4);
    this.initialWaveRect = new Rect(this.waveRect);
    // backBitmap covers the whole view and is what every later restore copies from.
    this.backBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    // Loading the configuration last lets it use the text sizes and layout computed above.
    get_Configuration_Params();
  }

  final void startConnectDevice(boolean showDialog)
  {
    Logger.debug("ECG_DV startConnectDevice");
    // A holter link on a web-enabled build starts acquisition without an address and skips the USB
    // and Bluetooth checks.
    if (ECG_Main_Activity.isWebEnabled && ECG_Main_Activity.isHolter)
    {
      this.acquisition.startAcquisition("none");
      startRequest("Connecting holter......", 2, -1);
      return;
    }
    boolean connecting = this.connectingFlag;
    boolean usb = false;
    // A pending connect request clears the session and USB flags and goes straight to Bluetooth.
    // Otherwise a USB device is probed first.
    if (connecting)
      DataAcquisition.sessionActive = DataAcquisition.usbMode = false;
    else
      usb = this.acquisition.checkUsbDevice();
    String message;
    if (!usb)
    {
      Logger.debug("Bluetooth");
      Logger.debug("USB");
      String address = AppUtils.prefs.getString("BlueTooth_Address", "none");
      // With no saved Bluetooth address there is nothing to connect to, so the method shows the
      // alert only if asked and returns without starting a request.
      if (address.equalsIgnoreCase("none"))
      {
        if (showDialog)
          showAlertDialog((ECG_Main_Activity)this.contextRef, this.resultTitleE, this.resultTitleF, showDialog);
        return;
      }
      message = !DataAcquisition.sessionActive && address.equalsIgnoreCase("none") ? this.infoTextB : this.connectedText;
      this.acquisition.startAcquisition(address);
    }
    else
    {
      message = !DataAcquisition.sessionActive ? this.infoTextB : this.connectedText;
      this.acquisition.startAcquisition("none");
    }
    // Both device paths end in request type 2 with the message chosen above.
    startRequest(message, 2, -1);
  }

  /**
   * Re-enables the start and new-patient buttons and stops the refresh runnable. Unlike stop, it
   * does not call acquisition.stop.
   */
  final void stopDisconnectDevice(boolean showToast)
  {
    Logger.debug("ECG_DV stopDisconnectDevice");
    ((ECG_Main_Activity)this.contextRef).startButton.setEnabled(true);
    ((ECG_Main_Activity)this.contextRef).newPatientButton.setEnabled(true);
    this.drawingActive = false;
    this.uiHandler.removeCallbacks(this.refreshTask);
    if (showToast)
      AppUtils.showCenteredToast(this.contextRef, this.disconnectedText);
  }

  private void getColorConfiguration()
  {
  }

  private void getDemoData()
  {
    // Reads 12 channel texts from the demo asset and parses them into demoData. On IOException the
    // error is printed and demoLength keeps its previous value.
    String[] texts = new String[12];
    this.demoData = new short[sampleRate * 12];
    try
    {
      EcgXmlStore.readChannelTexts(this.contextRef.getResources().getAssets().open("demodata/DemoData.xml"), texts);
      int count = 0;
      for (int lead = 0; lead < 12; lead++)
        count = parseShortLine(texts[lead], this.demoData, count, lead);
      this.demoLength = count;
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  private void get_Configuration_Params()
  {
    // Paints are set up once. Colours, rhythm leads, the settings snapshot and the scale factors
    // are refreshed on every call, so a settings change reaches them when initDraw calls this
    // again.
    if (!this.configLoaded)
    {
      recordTime = Integer.parseInt(SettingsManager.recordTime);
      if (SettingsManager.demoMode)
        ECG_Analysis.SetDataBuffer(2119, 4.107306985294118, (byte)80);
      this.textPaint.setTextSize(this.textSize);
      this.textPaint.setAntiAlias(true);
      this.textPaint.setTypeface(appTypeface);
      this.textPaint2.setTextSize(this.smallTextSize);
      this.textPaint2.setAntiAlias(true);
      this.textPaint2.setTypeface(appTypeface);
      this.infoPaint.setTextSize(this.textSize);
      this.infoPaint.setAntiAlias(true);
      this.infoPaint.setTypeface(appTypeface);
      this.headerPaint.setTextSize(this.statusTextSize);
      this.headerPaint.setAntiAlias(true);
      this.headerPaint.setTypeface(appTypeface);
      this.headerPaint.setTextAlign(Paint.Align.RIGHT);
      // The bottom of the font plus one pixel is kept so drawNetStatus can lift the status text
      // above the bottom edge of its box.
      this.statusBaseline = (int)(this.headerPaint.getFontMetrics().bottom + 1.0F);
      this.wavePaint.setAntiAlias(true);
      this.wavePaint.setDither(true);
      this.rateValuePaint.setColor(Color.GREEN);
      this.rateValuePaint.setTextAlign(Paint.Align.RIGHT);
      this.rateValuePaint.setTypeface(appTypeface);
      this.rateValuePaint.setTextSize(this.hrTextSize);
      this.rateValuePaint.setAntiAlias(true);
      this.rateValuePaint.setFakeBoldText(true);
      this.configLoaded = true;
    }
    this.textPaint.setColor(SettingsManager.textColor);
    this.headerPaint.setColor(SettingsManager.textColor);
    this.textPaint2.setColor(SettingsManager.itemColor);
    int color;
    // -1 is opaque white as an Android colour int.
    if (ECG_Main_Activity.isXiekang)
      color = -1;
    else
      color = SettingsManager.textColor;
    this.infoPaint.setColor(color);
    this.wavePaint.setColor(SettingsManager.waveColor);
    // Rhythm rows take their leads from the settings here, and getLeadGains below receives them.
    this.leadSourceType[0] = SettingsManager.singleLead;
    this.leadSourceType[1] = SettingsManager.firstLead;
    this.leadSourceType[2] = SettingsManager.secondLead;
    this.leadSourceType[3] = SettingsManager.thirdLead;
    // Snapshot of the settings for restoreSettings; see the field comments for which setting each
    // field holds.
    this.filterType = SettingsManager.filterAc;
    this.filterEMGtype = SettingsManager.filterBaseline;
    this.filterNotch = SettingsManager.filterEmg;
    this.filterLP = SettingsManager.filterLowPass;
    this.savedOffset = SettingsManager.gain;
    this.savedGain = SettingsManager.speed;
    // Button bitmaps are rebuilt on each call, and message 8 is sent to uiHandler afterwards.
    setPaceTypeOrButtons();
    this.uiHandler.sendEmptyMessage(8);
    // These three values must be refreshed together, because drawSample divides by sensitivity
    // times the lead gain and drawing steps by samplesPerPixel.
    this.samplesPerPixel = AppUtils.getSpeedPixels(SettingsManager.speed);
    this.sensitivity = AppUtils.getSensitivityValue(SettingsManager.gain);
    this.leadGains = AppUtils.getLeadGains(SettingsManager.gain, SettingsManager.savedSpeed, this.leadSourceType);
    if (SettingsManager.demoMode)
      getDemoData();
    dirtyDataCount = ECG_Analysis.ReSetFilterParam(SettingsManager.filterBaseline, SettingsManager.filterEmg, SettingsManager.filterAc, SettingsManager.filterLowPass);
    Logger.debug("dirtyDataCount" + dirtyDataCount);
  }

  public static void clearPatientInfo()
  {
    // Resets the live-entry fields. An age of -1 means no age, which drawPatientInfo skips.
    // recordSeconds returns to -1, and a heart rate of 0 shows as "---" because drawHeartRate
    // prints dashes for values up to 0.
    patientNameText = "";
    patientGenderText = "";
    patientAge = -1;
    ageText = "";
    patientIdText = "";
    birthYear = 1900;
    birthMonth = 1;
    birthDay = 1;
    recordSeconds = -1;
    ECG_Analysis.analysis_HR = 0;
  }

  /**
   * After a record is saved: with automatic upload the upload request runs (it exports or prints
   * afterwards); otherwise the report is exported automatically, or printed when only auto print
   * is on.
   */
  final void checkReportType()
  {
    ECG_Main_Activity.uploadRequested = false;
    if (ECG_Main_Activity.isWebEnabled && SettingsManager.ServerConfig.uploadMode == 0)
      startRequest(AppUtils.saveMessage, 10, -1);
    else if (SettingsManager.ServerConfig.exportMode == 0)
      generateReport();
    else if (SettingsManager.ServerConfig.autoPrint)
      printReport();
  }

  /**
   * Exports the record as the export dialog's choice would, with the data and image formats and
   * the preview of the settings.
   */
  final void generateReport()
  {
    // The bundle carries the preview flag and the data and image formats from the settings. The
    // callback receives true as the dialog's result.
    Bundle args = new Bundle();
    args.putBoolean("IsNeedPreview", SettingsManager.ServerConfig.exportImgPreview);
    args.putInt("DatFormat", SettingsManager.ServerConfig.exportDatFormat);
    args.putInt("ImgFormat", SettingsManager.ServerConfig.exportImgFormat);
    new PreviewOptionsCallback((ECG_Main_Activity)this.contextRef).onResult(true, args);
  }

  /**
   * Prints the record's report as the print dialog would, with the print layout of the settings.
   */
  final void printReport()
  {
    new PrintOptionsCallback((ECG_Main_Activity)this.contextRef).onResult(true, new Bundle());
  }

  private void setPaceTypeOrButtons()
  {
    // Each of the 11 buttons gets an equal share of the screen width, so 1280 pixels gives 116 per
    // button. The height is read from the laid-out image_button view, so this must run after the
    // activity's layout pass.
    int width = ECG_Main_Activity.screenWidth / 11;
    int height = ((ECG_Main_Activity)this.contextRef).findViewById(R.id.image_button).getHeight();
    Logger.debug("ECG_Main_Activity.screenWidth:" + ECG_Main_Activity.screenWidth + ". ECG_Main_Activity.screenHeight" + ECG_Main_Activity.screenHeight);
    Logger.debug("BUTTONCOUNT:11. getHeight()" + getHeight());
    // Brand flags are checked in a fixed order and the first match wins. Xiekang buttons are twice
    // the height, and the default strip depends on the language.
    if (ECG_Main_Activity.isXiekang)
    {
      this.buttonBitmaps = loadButtonBitmaps(width, height * 2, 11, "bmps/btn_xiekang.png");
    }
    else if (ECG_Main_Activity.isHyhs)
    {
      this.buttonBitmaps = loadButtonBitmaps(width, height, 11, "bmps/btn_hyhs.png");
    }
    else if (ECG_Main_Activity.isDatawe)
    {
      this.buttonBitmaps = loadButtonBitmaps(width, height, 11, "bmps/btn_datawe.png");
    }
    else if (ECG_Main_Activity.isZc)
    {
      this.buttonBitmaps = loadButtonBitmaps(width, height, 11, "bmps/btn_zc.png");
    }
    else if (ECG_Main_Activity.is2Snails)
    {
      this.buttonBitmaps = loadButtonBitmaps(width, height, 11, "bmps/btn_2snails.png");
    }
    else
    {
      int language = ECG_Main_Activity.language;
      this.buttonBitmaps = loadButtonBitmaps(width, height, 11,
              language == 0 ? "bmps/btn_normal_cn.png" : language == 3 ? "bmps/btn_normal_fr.png" : "bmps/btn_normal_en.png");
    }
  }

  final void saveData()
  {
    // Re-enables start and save, shows save request type 1 with a 10000 timeout, then disables
    // save while the request runs.
    Logger.debug("saveData()");
    ((ECG_Main_Activity)this.contextRef).startButton.setEnabled(true);
    ((ECG_Main_Activity)this.contextRef).saveButton.setEnabled(true);
    startRequest(AppUtils.saveMessage, 1, 10000);
    ((ECG_Main_Activity)this.contextRef).saveButton.setEnabled(false);
  }

  final void startDrawing()
  {
    // Buffers are reset before the source starts so the ring fills from index 0. Demo mode runs a
    // redraw loop thread instead of the device, and in both cases the refresh runnable is
    // scheduled.
    initBuffers();
    if (!SettingsManager.demoMode)
      this.acquisition.start();
    this.acquiring = true;
    if (SettingsManager.demoMode)
      new Thread(new EcgRedrawLoop(this)).start();
    this.uiHandler.postDelayed(this.refreshTask, refreshDelay);
  }

  public static void setSampleRate(int rate)
  {
    Logger.debug("setSampleRate: " + rate);
    sampleRate = rate;
  }

  public void onStartPressed()
  {
    // Clears the fling velocity and disables start and new patient. The actual start happens when
    // the handler receives message 2.
    this.touchVelocity = -1;
    ((ECG_Main_Activity)this.contextRef).startButton.setEnabled(false);
    ((ECG_Main_Activity)this.contextRef).newPatientButton.setEnabled(false);
    this.uiHandler.sendEmptyMessage(2);
  }

  public void onScroll(float startX, float endX, float velocity)
  {
    // The delta is the horizontal drag in pixels, and the velocity is divided by 100 in integer
    // arithmetic. A fling thread starts only for drags longer than 200 pixels with velocity of at
    // least 2100; 2500 qualifies but 2099 gives 20 and does not.
    this.lastTouchDelta = (int)(endX - startX);
    this.touchVelocity = Math.abs((int)velocity / 100);
    if ((Math.abs(this.lastTouchDelta) > 200) && (this.touchVelocity > 20))
      new Thread(new DrawViewTicker(this)).start();
  }

  public void drawLeadLabels(int mode)
  {
    // Draws on backBitmap only, so it works before waveCanvas exists in draw_BG.
    Canvas canvas = new Canvas();
    canvas.setBitmap(this.backBitmap);
    // Copying the clean grid back from waveTop down erases the old labels but keeps the header
    // above the wave area.
    canvas.drawBitmap(this.gridBitmap, new Rect(0, this.waveTop, this.backBitmap.getWidth(), this.backBitmap.getHeight()),
            new Rect(0, this.waveTop, this.gridBitmap.getWidth(), this.gridBitmap.getHeight()), null);
    this.textPaint.setColor(SettingsManager.itemColor);
    this.textPaint.setTextAlign(Paint.Align.CENTER);
    this.textPaint2.setTextAlign(Paint.Align.CENTER);
    int rhythm = 1;
    String label;
    switch (mode)
    {
    case 0:
      for (int lead = 0; lead < (SettingsManager.sourceMode == 1 ? 6 : 12); lead++)
      {
        // Each label sits one big grid cell left of its column's start, centred on the trace's
        // zero line, with the gain suffix one small text height below.
        canvas.drawText(AppUtils.leadNames[lead], this.startX[0] - this.bigGridStep, this.baseY[lead], this.textPaint);
        String gainLabel = AppUtils.getGainSuffix(SettingsManager.gain, lead);
        if (!gainLabel.isEmpty())
          canvas.drawText(gainLabel, this.startX[0] - this.bigGridStep, this.baseY[lead] + this.smallTextSize, this.textPaint2);
      }
      break;
    case 1:
      for (int column = 0; column < 2; column++)
      {
        for (int row = 0; row < 6; row++)
        {
          int lead = column * 6 + row;
          canvas.drawText(AppUtils.leadNames[lead], this.startX[column] - this.bigGridStep, this.baseY[lead], this.textPaint);
          String gainLabel = AppUtils.getGainSuffix(SettingsManager.gain, lead);
          if (!gainLabel.isEmpty())
            canvas.drawText(gainLabel, this.startX[column] - this.bigGridStep, this.baseY[lead] + this.smallTextSize, this.textPaint2);
        }
      }
      break;
    case 2:
      for (int column = 0; column < 2; column++)
      {
        for (int row = 0; row < 6; row++)
        {
          int lead = column * 6 + row;
          canvas.drawText(AppUtils.leadNames[lead], this.startX[column] - this.bigGridStep, this.baseY[lead], this.textPaint);
          String gainLabel = AppUtils.getGainSuffix(SettingsManager.gain, lead);
          if (!gainLabel.isEmpty())
            canvas.drawText(gainLabel, this.startX[column] - this.bigGridStep, this.baseY[lead] + this.smallTextSize, this.textPaint2);
        }
      }
      // Rhythm labels name the lead in leadSourceType rather than the trace index, so a strip
      // showing lead II reads II.
      canvas.drawText(AppUtils.leadNames[this.leadSourceType[0]], this.startX[2] - this.bigGridStep, this.baseY[12], this.textPaint);
      label = AppUtils.getGainSuffix(SettingsManager.gain, this.leadSourceType[0]);
      if (!label.isEmpty())
        canvas.drawText(label, this.startX[2] - this.bigGridStep, this.baseY[12] + this.smallTextSize, this.textPaint2);
      break;
    case 3:
      for (int column = 0; column < 4; column++)
      {
        for (int row = 0; row < 3; row++)
        {
          int lead = column * 3 + row;
          canvas.drawText(AppUtils.leadNames[lead], this.startX[column] - this.bigGridStep, this.baseY[lead], this.textPaint);
          String gainLabel = AppUtils.getGainSuffix(SettingsManager.gain, lead);
          if (!gainLabel.isEmpty())
            canvas.drawText(gainLabel, this.startX[column] - this.bigGridStep, this.baseY[lead] + this.smallTextSize, this.textPaint2);
        }
      }
      break;
    case 4:
      for (int column = 0; column < 4; column++)
      {
        for (int row = 0; row < 3; row++)
        {
          int lead = column * 3 + row;
          canvas.drawText(AppUtils.leadNames[lead], this.startX[column] - this.bigGridStep, this.baseY[lead], this.textPaint);
          String gainLabel = AppUtils.getGainSuffix(SettingsManager.gain, lead);
          if (!gainLabel.isEmpty())
            canvas.drawText(gainLabel, this.startX[column] - this.bigGridStep, this.baseY[lead] + this.smallTextSize, this.textPaint2);
        }
      }
      canvas.drawText(AppUtils.leadNames[this.leadSourceType[0]], this.startX[4] - this.bigGridStep, this.baseY[12], this.textPaint);
      label = AppUtils.getGainSuffix(SettingsManager.gain, this.leadSourceType[0]);
      if (!label.isEmpty())
        canvas.drawText(label, this.startX[4] - this.bigGridStep, this.baseY[12] + this.smallTextSize, this.textPaint2);
      break;
    case 5:
      for (int column = 0; column < 4; column++)
      {
        for (int row = 0; row < 3; row++)
        {
          int lead = column * 3 + row;
          canvas.drawText(AppUtils.leadNames[lead], this.startX[column] - this.bigGridStep, this.baseY[lead], this.textPaint);
          String gainLabel = AppUtils.getGainSuffix(SettingsManager.gain, lead);
          if (!gainLabel.isEmpty())
            canvas.drawText(gainLabel, this.startX[column] - this.bigGridStep, this.baseY[lead] + this.smallTextSize, this.textPaint2);
        }
      }
      for (; rhythm < 4; rhythm++)
      {
        int row = rhythm + 11;
        canvas.drawText(AppUtils.leadNames[this.leadSourceType[rhythm]], this.startX[4] - this.bigGridStep, this.baseY[row], this.textPaint);
        String gainLabel = AppUtils.getGainSuffix(SettingsManager.gain, this.leadSourceType[rhythm]);
        if (!gainLabel.isEmpty())
          canvas.drawText(gainLabel, this.startX[4] - this.bigGridStep, this.baseY[row] + this.smallTextSize, this.textPaint2);
      }
      break;
    case 6:
      canvas.drawText(AppUtils.leadNames[this.leadSourceType[0]], this.startX[0] - this.bigGridStep, this.baseY[12], this.textPaint);
      label = AppUtils.getGainSuffix(SettingsManager.gain, this.leadSourceType[0]);
      if (!label.isEmpty())
        canvas.drawText(label, this.startX[0] - this.bigGridStep, this.baseY[12] + this.smallTextSize, this.textPaint2);
      break;
    default:
      break;
    }
    // The paint is returned to the left alignment and text colour that the other header drawing
    // expects.
    this.textPaint.setTextAlign(Paint.Align.LEFT);
    this.textPaint.setColor(SettingsManager.textColor);
  }

  public void showHeartRate(int heartRate, int seconds)
  {
    // Always posts the updated region straight away.
    drawHeartRate(heartRate, seconds, true);
  }

  public void drawSample(int column, int lead, int value, Canvas canvas, boolean alsoOverlay, Canvas overlay)
  {
    // A value of 32767 marks an event; it is drawn as a red tick
    if (value == 32767)
    {
      // The tick is drawn only when the trace's last y is at or below the top of the wave area. It
      // spans three grid steps above and below that y at the current cursor, and the paint then
      // returns to the wave colour.
      if (this.lastY[lead] >= this.waveRect.top)
      {
        this.wavePaint.setColor(Color.RED);
        float y = this.lastY[lead];
        int step = gridStep;
        float top = y - step * 3;
        float bottom = this.lastY[lead] + step * 3;
        if (alsoOverlay)
          overlay.drawLine(this.cursorX[column], top, this.cursorX[column], bottom, this.wavePaint);
        canvas.drawLine(this.cursorX[column], top, this.cursorX[column], bottom, this.wavePaint);
        this.wavePaint.setColor(SettingsManager.waveColor);
      }
      return;
    }
    int color;
    // The preview colour is used only in live mode with colorMode set while the signal is not yet
    // stable.
    if (!this.reviewMode && colorMode != 0 && !signalStable)
      color = SettingsManager.previewWaveColor;
    else
      color = SettingsManager.waveColor;
    this.wavePaint.setColor(color);
    if (this.cursorX[column] == this.startX[column])
    {
      // At a column start there is no previous point, so only the y is recorded. y = baseY - value
      // / (sensitivity * gain) * scale; with value 200, sensitivity 10, gain 1, scale 1 and baseY
      // 300, y is 280.
      this.lastY[lead] = -value / (this.sensitivity * this.leadGains[lead]) * scale + this.baseY[lead];
    }
    else
    {
      float offset = -value / (this.sensitivity * this.leadGains[lead]);
      float step = scale;
      float newY = offset * step + this.baseY[lead];
      float previous = this.lastY[lead];
      float from = 0.0F;
      boolean skip = false;
      float to;
      // Clip the segment to the wave area
      if (newY < previous)
      {
        // Rising segment: it is skipped if it starts above the top or ends below the bottom. If it
        // ends above the top it is cut to top + scale; from 120 to 80 with top 96 and scale 1, the
        // line runs from 120 to 97. If it starts below the bottom it begins at bottom - scale.
        Rect rect = this.waveRect;
        int top = rect.top;
        if (previous < top)
        {
          to = 0.0F;
          skip = true;
        }
        else
        {
          int bottom = rect.bottom;
          if (newY > bottom)
          {
            to = 0.0F;
            skip = true;
          }
          else if (newY < top)
          {
            from = this.lastY[lead];
            to = step + top;
          }
          else
          {
            if (this.lastY[lead] > bottom)
              from = bottom - step;
            else
              from = this.lastY[lead];
            to = newY;
          }
        }
      }
      else if (newY > this.lastY[lead])
      {
        // Falling segment, mirroring the rising case: skipped when it starts below the bottom or
        // ends above the top, cut to bottom - scale when it ends below, and started at top + scale
        // when it starts above.
        Rect rect = this.waveRect;
        int bottom = rect.bottom;
        if (previous > bottom)
        {
          to = 0.0F;
          skip = true;
        }
        else
        {
          int top = rect.top;
          if (newY < top)
          {
            to = 0.0F;
            skip = true;
          }
          else if (newY > bottom)
          {
            from = this.lastY[lead];
            to = bottom - step;
          }
          else
          {
            if (this.lastY[lead] < top)
              from = top + step;
            else
              from = this.lastY[lead];
            to = newY;
          }
        }
      }
      else
      {
        // A flat segment is drawn only when its y lies inside the wave area.
        Rect rect = this.waveRect;
        if (!(newY >= rect.top) || !(newY <= rect.bottom))
        {
          to = 0.0F;
          skip = true;
        }
        else
        {
          from = this.lastY[lead];
          to = newY;
        }
      }
      if (!skip)
      {
        // When an overlay is given, the same segment is drawn there too, keeping it in step with
        // the wave bitmap.
        if (alsoOverlay)
        {
          Logger.debug("isAdd");
          overlay.drawLine(this.cursorX[column] - scale, from, this.cursorX[column], to, this.wavePaint);
        }
        canvas.drawLine(this.cursorX[column] - scale, from, this.cursorX[column], to, this.wavePaint);
      }
      // The unclipped y is kept so that a trace that left the area re-enters at its true height.
      this.lastY[lead] = newY;
    }
  }

  public void drawHeartRate(int heartRate, int seconds, boolean post)
  {
    Rect rect;
    // With ECG-net on a web build, the cleared area starts below the status strip so the login
    // status stays visible.
    if (ECG_Main_Activity.isEcgNet && ECG_Main_Activity.isWebEnabled)
      rect = new Rect(this.filterValueRight + 1, this.statusHeight + 1, this.recordUnitX, this.waveTop);
    else
      rect = new Rect(this.filterValueRight + 1, 0, this.recordUnitX, this.waveTop);
    // Locks on the holder, as postToSurface does, so this redraw and a surface copy do not
    // overlap.
    synchronized (this.surfaceHolder)
    {
      this.waveCanvas.drawBitmap(this.backBitmap, rect, rect, null);
      this.rateValuePaint.setTextAlign(Paint.Align.RIGHT);
      // The alarm colour applies when alarms are on and the rate is outside the configured limits.
      // Rates of 0 or less print as "---".
      if (hrAlarmEnabled && (heartRate < hrLowerLimit || heartRate > hrUpperLimit))
        this.rateValuePaint.setColor(SettingsManager.rateHeartErrColor);
      else if (ECG_Main_Activity.isXiekang)
        this.rateValuePaint.setColor(-1);
      else
        this.rateValuePaint.setColor(SettingsManager.rateHeartColor);
      this.rateValuePaint.setTextSize(this.hrTextSize);
      this.waveCanvas.drawText(heartRate <= 0 ? "---" : Integer.toString(heartRate), this.hrValueRight, this.hrTextY + this.textSize / 3, this.rateValuePaint);
      if (ECG_Main_Activity.isXiekang)
        this.rateValuePaint.setColor(-1);
      else
        this.rateValuePaint.setColor(SettingsManager.rateHeartColor);
      this.rateValuePaint.setTextAlign(Paint.Align.LEFT);
      this.rateValuePaint.setTextSize(this.recordTextSize);
      // The seconds are clamped to 0..300 and printed with three digits, so 7 shows as 007 and 450
      // as 300.
      if (seconds > 300)
        seconds = 300;
      else if (seconds <= 0)
        seconds = 0;
      this.waveCanvas.drawText(String.format("%03d", seconds), this.recordValueX, this.hrTextY + this.textSize / 3, this.rateValuePaint);
    }
    if (post)
      postRect(rect);
  }

  // Restores the strip just ahead of the cursor from the given bitmap
  public void drawButtonBitmap(int column, Bitmap source, Canvas canvas)
  {
    // The cleared strip is one big grid cell ahead of the cursor and scale wide. Past endX it
    // wraps to the column start: exactly one pixel past becomes startX - 1 with two extra pixels,
    // otherwise x shifts back by endX - startX. With start 52, end 652, cursor 640 and step 25, x
    // becomes 65.
    float x = this.cursorX[column] + this.bigGridStep;
    float width = this.cursorX[column] + scale - this.cursorX[column];
    if (x > this.endX[column])
    {
      if (x == this.endX[column] + 1.0F)
      {
        x = this.startX[column] - 1.0F;
        width += 2.0F;
      }
      else
      {
        x = x - this.endX[column] + this.startX[column];
      }
    }
    // The rectangle reaches two pixels left of x and covers the full wave height, so every trace
    // in the column is wiped at that x.
    this.cursorRect.set((int)x - 2, this.waveRect.top, (int)(x + width), this.waveRect.bottom);
    canvas.drawBitmap(source, this.cursorRect, this.cursorRect, null);
  }

  public void layoutLeads(int mode, Rect rect, Paint paint, Canvas canvas)
  {
    // Sets each column's start, end and cursor and each trace's zero line for the layout mode.
    // Columns start two big cells into their share of the width, which leaves room for the labels.
    // paint returns to left alignment at the end, but textPaint2 stays centred.
    paint.setTextAlign(Paint.Align.CENTER);
    this.textPaint2.setTextAlign(Paint.Align.CENTER);
    int left = rect.left + this.bigGridStep * 2;
    int row = 0;
    switch (mode)
    {
    case 0:
      {
        // Zero lines sit at odd multiples of height / (2 * rows); in mode 3 with height 600 the
        // rows fall at top + 100, 300 and 500.
        int spacing = rect.height() / (SettingsManager.sourceMode == 1 ? 12 : 24);
        this.cursorX[0] = this.startX[0] = left;
        this.endX[0] = rect.right;
        for (; row < (SettingsManager.sourceMode == 1 ? 6 : 12); row++)
          this.baseY[row] = rect.top + (row * 2 + 1) * spacing;
        break;
      }
    case 1:
      {
        int spacing = rect.height() / 12;
        for (int column = 0; column < 2; column++)
        {
          // Column c covers the c-th equal share of the width. With width 1200 and left 0, mode
          // 1's second column starts at 650 and ends at 1200.
          this.cursorX[column] = this.startX[column] = rect.width() * column / 2 + left;
          this.endX[column] = rect.left + rect.width() * (column + 1) / 2;
          for (int r = 0; r < 6; r++)
            this.baseY[column * 6 + r] = rect.top + (r * 2 + 1) * spacing;
        }
        break;
      }
    case 2:
      {
        // Fourteen units give six rows at 1, 3 … 11 and the rhythm strip at 13. Mode 4 uses 8
        // units with the strip at 7, and mode 5 uses 12 with the strips at 7, 9 and 11.
        int spacing = rect.height() / 14;
        for (int column = 0; column < 2; column++)
        {
          this.cursorX[column] = this.startX[column] = rect.width() * column / 2 + left;
          this.endX[column] = rect.left + rect.width() * (column + 1) / 2;
          for (int r = 0; r < 6; r++)
            this.baseY[column * 6 + r] = rect.top + (r * 2 + 1) * spacing;
        }
        this.cursorX[2] = this.startX[2] = left;
        this.endX[2] = rect.right;
        this.baseY[12] = rect.top + spacing * 13;
        break;
      }
    case 3:
      {
        int spacing = rect.height() / 6;
        for (int column = 0; column < 4; column++)
        {
          this.cursorX[column] = this.startX[column] = rect.width() * column / 4 + left;
          this.endX[column] = rect.left + rect.width() * (column + 1) / 4;
          for (int r = 0; r < 3; r++)
            this.baseY[column * 3 + r] = rect.top + (r * 2 + 1) * spacing;
        }
        break;
      }
    case 4:
      {
        int spacing = rect.height() / 8;
        for (int column = 0; column < 4; column++)
        {
          this.cursorX[column] = this.startX[column] = rect.width() * column / 4 + left;
          this.endX[column] = rect.left + rect.width() * (column + 1) / 4;
          for (int r = 0; r < 3; r++)
            this.baseY[column * 3 + r] = rect.top + (r * 2 + 1) * spacing;
        }
        this.cursorX[4] = this.startX[4] = left;
        this.endX[4] = rect.right;
        this.baseY[12] = rect.top + spacing * 7;
        break;
      }
    case 5:
      {
        int spacing = rect.height() / 12;
        for (int column = 0; column < 4; column++)
        {
          this.cursorX[column] = this.startX[column] = rect.width() * column / 4 + left;
          this.endX[column] = rect.left + rect.width() * (column + 1) / 4;
          for (int r = 0; r < 3; r++)
            this.baseY[column * 3 + r] = rect.top + (r * 2 + 1) * spacing;
        }
        this.cursorX[4] = this.startX[4] = left;
        this.endX[4] = rect.right;
        for (int rhythm = 1; rhythm < 4; rhythm++)
          this.baseY[rhythm + 11] = rect.top + ((rhythm + 2) * 2 + 1) * spacing;
        break;
      }
    case 6:
      {
        // The single strip of mode 6 sits halfway down the area.
        int spacing = rect.height() / 2;
        this.cursorX[0] = this.startX[0] = left;
        this.endX[0] = rect.right;
        this.baseY[12] = rect.top + spacing;
        break;
      }
    default:
      break;
    }
    paint.setTextAlign(Paint.Align.LEFT);
  }

  public void showAlertDialog(Activity activity, String title, String message, boolean showDialog)
  {
    // Inflates the alert layout, attaches the three button listeners and makes the middle button
    // visible before showing the dialog with the given title and message.
    View view = activity.getLayoutInflater().inflate(R.layout.dialog_alert, (ViewGroup)findViewById(R.id.alerdlg));
    ((Button)view.findViewById(R.id.left_button)).setOnClickListener(new SearchDialogLeftListener(this));
    ((Button)view.findViewById(R.id.right_button)).setOnClickListener(new DrawViewClickListener(this));
    ((Button)view.findViewById(R.id.middle_button)).setOnClickListener(new BluetoothCancelListener(this));
    view.findViewById(R.id.middle_button).setVisibility(View.VISIBLE);
    AppUtils.showTitledDialog(activity, view, title, message);
  }

  public void drawPatientHeader(Canvas canvas)
  {
    // Draws the fixed header labels on the given canvas, normally backBitmap. drawPatientInfo and
    // redrawHeader later print the values at the matching right edges. The first label is the
    // address label when isYst is set and the phone label otherwise.
    canvas.drawText(ECG_Main_Activity.isYst ? AppUtils.addressLabel : AppUtils.phoneLabel, this.idColumnX, this.headerRow1Y, this.infoPaint);
    canvas.drawText(AppUtils.reportTitle, this.idColumnX, this.headerRow2Y, this.infoPaint);
    canvas.drawText(AppUtils.ageLabel, this.ageColumnX, this.headerRow1Y, this.infoPaint);
    canvas.drawText(AppUtils.doctorName, this.ageColumnX, this.headerRow2Y, this.infoPaint);
    canvas.drawText(AppUtils.deviceNumber, this.speedColumnX, this.headerRow1Y, this.infoPaint);
    canvas.drawText(AppUtils.operatorName, this.speedColumnX, this.headerRow2Y, this.infoPaint);
    canvas.drawText(" mm/s", this.speedUnitX, this.headerRow1Y, this.infoPaint);
    canvas.drawText(" mm/mV", this.speedUnitX, this.headerRow2Y, this.infoPaint);
    canvas.drawText(AppUtils.acFilterLabel, this.filterColumnX, this.acFilterY, this.infoPaint);
    canvas.drawText(AppUtils.remarkText, this.filterColumnX, this.baselineFilterY, this.infoPaint);
    canvas.drawText(AppUtils.conclusionText, this.filterColumnX, this.emgFilterY, this.infoPaint);
    canvas.drawText(AppUtils.summaryText, this.filterColumnX, this.lowPassFilterY, this.infoPaint);
    this.rateValuePaint.setTextAlign(Paint.Align.LEFT);
    this.rateValuePaint.setTextSize(this.hrTextSize);
    int color;
    if (ECG_Main_Activity.isXiekang)
      color = -1;
    else
      color = SettingsManager.itemColor;
    this.rateValuePaint.setColor(color);
    canvas.drawText(" bpm", this.hrUnitX, this.hrTextY + this.textSize / 3, this.rateValuePaint);
    // The rate colour is put back because drawHeartRate expects it.
    this.rateValuePaint.setColor(SettingsManager.rateHeartColor);
    canvas.drawText(AppUtils.heartRateLabel, this.recordLabelX, this.hrTextY, this.infoPaint);
    canvas.drawText(AppUtils.rhythmLabel, this.recordUnitX, this.hrTextY, this.infoPaint);
  }

  public void postRect(Rect rect)
  {
    postToSurface(rect, false);
  }

  public void loadPatientInfo(EcgExporter sfo)
  {
    // Copies a parsed record into the review fields, which are separate from the live-entry fields
    // such as patientNameText. It also copies the analysis results into ECG_Analysis and the
    // samples into displaySamples, and sets totalSamples so review can scroll.
    patientSexText = AppUtils.getSexLabel(sfo.ecgData.m_Patient.m_nSex);
    PatientInformation patient = sfo.ecgData.m_Patient;
    Date birth = patient.m_Birth;
    birthYearValue = birth.m_nYear;
    birthMonthValue = birth.m_nMonth;
    birthDayValue = birth.m_nDay;
    patientAgeValue = patient.m_Age.nNumber;
    patientId = patient.m_sPID;
    patientName = patient.m_sFName;
    hospitalizationNumber = patient.m_sHospitalizationNumber;
    outpatientNumber = patient.m_sOutpatientNumber;
    checkNumber = patient.m_sCheckNumber;
    examNumberOther = patient.m_sExamNumber;
    bedNumberOther = patient.m_sBedNumber;
    applyDepartmentName = patient.m_sApplyDepartment;
    applyHospitalName = patient.m_sApplyHospital;
    applyBranchName = patient.m_sApplyBranch;
    applyDateText = AppUtils.formatDateTime(patient.m_ApplyDate, false);
    PatientInformation patientMeasures = sfo.ecgData.m_Patient;
    applyDoctorName = patientMeasures.m_sApplyDoctor;
    patientHeightCm = patientMeasures.m_Height.nNumber;
    patientWeightKg = patientMeasures.m_Weight.nNumber;
    systolicValue = patientMeasures.m_HighPressure.nNumber;
    diastolicValue = patientMeasures.m_LowPressure.nNumber;
    for (int item = 0; item < 8; item++)
    {
      // A custom item is stored as name@content. Because split drops trailing empty parts,
      // "Weight@" gives the name Weight with empty content, and text without @ gives empty
      // content.
      String[] parts = sfo.ecgData.m_Patient.m_sUserDefined[item].split("@");
      if (parts.length > 0 && parts[0] != null)
        customItemNames[item] = parts[0];
      else
        customItemNames[item] = "";
      if (parts.length > 1 && parts[1] != null)
        customItemContents[item] = parts[1];
      else
        customItemContents[item] = "";
    }
    HospitalInfo hospital = sfo.ecgData.m_Hospital;
    checkDoctor = hospital.m_sCheckDoctor;
    hospitalName = hospital.m_sHospitalName;
    checkBranch = hospital.m_sCheckBranch;
    checkDepartment = hospital.m_sDepartment;
    // The audit doctor falls back to the diagnose doctor and then to the judge doctor when the
    // earlier one is empty.
    auditDoctor = !hospital.m_sAuditDoctor.isEmpty() ? sfo.ecgData.m_Hospital.m_sAuditDoctor
            : !sfo.ecgData.m_Hospital.m_sDiagnoseDoctor.isEmpty() ? sfo.ecgData.m_Hospital.m_sDiagnoseDoctor
            : sfo.ecgData.m_Hospital.m_sJudgeDoctor;
    checkDate = AppUtils.formatDateObj(sfo.ecgData.m_Hospital.m_CheckDate.m_Date, false);
    checkTime = AppUtils.formatTimeObj(sfo.ecgData.m_Hospital.m_CheckDate.m_Time, false);
    GenerateData data = sfo.ecgData;
    FilterInfo filter = data.m_Filter;
    reviewHpType = filter.m_nHPType;
    reviewEmgType = filter.m_nEMGType;
    reviewNotchType = filter.m_nNotchType;
    reviewLpType = filter.m_nLPType;
    AnalysisMeasurements param = data.m_Param;
    ECG_Analysis.PExist = param.m_bPExits ? 1 : 0;
    ECG_Analysis.analysis_HR = param.m_nHR;
    ECG_Analysis.P_Axis = param.m_nPAxis;
    ECG_Analysis.QRS_Axis = param.m_nQRSAxis;
    ECG_Analysis.T_Axis = param.m_nTAxis;
    ECG_Analysis.PR_Interval = param.m_nPRInterval;
    ECG_Analysis.QRS_Duration = param.m_nQRSDuration;
    ECG_Analysis.QT_Interval = param.m_nQTInterval;
    ECG_Analysis.QTc_Interval = param.m_nQTcInterval;
    ECG_Analysis.PWidth = param.m_nPWidth;
    // Amplitudes are stored as whole thousandths, so 1850 becomes 1.85.
    ECG_Analysis.RV5 = param.m_nRV5 / 1000.0F;
    ECG_Analysis.SV1 = param.m_nSV1 / 1000.0F;
    ECG_Analysis.RV6 = param.m_nRV6 / 1000.0F;
    ECG_Analysis.SV2 = param.m_nSV2 / 1000.0F;
    float rv5 = ECG_Analysis.RV5;
    float rv5Abs = !(rv5 >= 0.0F) ? -rv5 : rv5;
    float sv1 = ECG_Analysis.SV1;
    // The sum uses magnitudes: RV5 1.85 and SV1 -0.9 give 2.75.
    ECG_Analysis.RV5SV1 = rv5Abs + (!(sv1 >= 0.0F) ? -sv1 : sv1);
    ECG_Analysis.analysis_Classfly = "";
    ECG_Analysis.analysis_Result = "";
    // Reads at most ten diagnoses and stops at the first missing or empty one. The first goes to
    // the classification with its code, the rest go to the result, and each is followed by "&"; A,
    // B, C give "A&" and "B&C&".
    for (int n = 0; n < 10; n++)
    {
      AnalysisDiagnosis[] results = sfo.ecgData.m_Result;
      if (results[n] == null || results[n].m_sDiagnosisText.isEmpty())
        break;
      if (n == 0)
      {
        ECG_Analysis.analysis_Classfly = ECG_Analysis.analysis_Classfly + sfo.ecgData.m_Result[n].m_sDiagnosisText + "&";
        ECG_Analysis.Code1 = sfo.ecgData.m_Result[n].m_nDiagnosisCode;
      }
      else
      {
        ECG_Analysis.analysis_Result = ECG_Analysis.analysis_Result + sfo.ecgData.m_Result[n].m_sDiagnosisText + "&";
      }
    }
    WaveformDataInfo waveform = sfo.ecgData.m_Waveform;
    leadCount = waveform.m_nLeads;
    recordSeconds = waveform.m_nSaveSecond;
    setSampleRate(waveform.m_nSampleRate);
    // Ten seconds at 1000 Hz gives 10000 samples per lead.
    totalSamples = recordSeconds * sampleRate;
    startOffset = 0;
    WaveformDataInfo waveformPos = sfo.ecgData.m_Waveform;
    ECG_Analysis.lengthParam = waveformPos.m_nDomDataLength;
    short[] domLine = ECG_Analysis.domLine;
    LeadWavePos globalPos = waveformPos.m_GlobalWavePos;
    domLine[0] = globalPos.m_nPStart;
    domLine[1] = globalPos.m_nPEnd;
    domLine[2] = globalPos.m_nQRSStart;
    domLine[3] = globalPos.m_nQRSEnd;
    domLine[4] = globalPos.m_nTEnd;
    int lead = 0;
    while (true)
    {
      WaveformDataInfo leadWaveform = sfo.ecgData.m_Waveform;
      if (lead >= leadWaveform.m_nLeads)
        break;
      short[] leadsDomLine = ECG_Analysis.leadsDomLine;
      // Each lead has five wave positions in leadsDomLine, starting at lead * 5.
      int base = lead * 5;
      LeadWavePos[] leadPos = leadWaveform.m_LeadWavePos;
      leadsDomLine[base] = leadPos[lead].m_nPStart;
      leadsDomLine[base + 1] = leadPos[lead].m_nPEnd;
      leadsDomLine[base + 2] = leadPos[lead].m_nQRSStart;
      leadsDomLine[base + 3] = leadPos[lead].m_nQRSEnd;
      leadsDomLine[base + 4] = leadPos[lead].m_nTEnd;
      lead++;
    }
    ECG_Analysis.isAnalysisSucess = true;
    int sourceMode = SettingsManager.sourceMode;
    if (sourceMode == 0)
    {
      short[] ecgData = sfo.samples;
      System.arraycopy(ecgData, 0, displaySamples, 0, ecgData.length);
    }
    else if (sourceMode == 1)
    {
      // In six-lead mode the file keeps lead n at n * length / 6 and the display keeps it at n *
      // length / 12. This matches the layout setInfoToSfo writes, so a round trip places each lead
      // in the same block.
      for (int n = 0; n < 6; n++)
      {
        short[] ecgData = sfo.samples;
        System.arraycopy(ecgData, ecgData.length / 6 * n, displaySamples, ecgData.length / 12 * n, ecgData.length / 12);
      }
    }
    short[] domData = sfo.secondarySamples;
    // The secondary data is copied in full, so ECG_Analysis.DomData must be at least as long as
    // the file's secondary array.
    System.arraycopy(domData, 0, ECG_Analysis.DomData, 0, domData.length);
  }

  public void changeScale(boolean changeGain)
  {
    // Steps either gain or speed through the print values, then relabels the leads and redraws the
    // header without a filter reset. Review redraws in place at the current index; live mode
    // clears the wave area and restarts the cursors.
    if (changeGain)
      SettingsManager.gain = SettingsManager.toPrintGain(SettingsManager.gain);
    else
      SettingsManager.speed = SettingsManager.toPrintSpeed(SettingsManager.speed);
    drawLeadLabels(SettingsManager.savedSpeed);
    redrawHeader(true);
    if (this.reviewMode)
    {
      updateScrollRange(false);
      refreshScreen(SettingsManager.savedSpeed, this.previousIndex, false);
    }
    else
    {
      resetCursors(SettingsManager.savedSpeed);
      int mode = SettingsManager.savedSpeed;
      // Only layouts with overlays (modes 2, 4, 5 and 6) need the overlays cleared as well.
      if (mode > 1 && mode != 3)
        clearOverlayCanvases();
      this.waveCanvas.drawBitmap(this.backBitmap, this.waveRect, this.waveRect, null);
      postRect(new Rect(0, this.waveTop, this.backBitmap.getWidth(), this.backBitmap.getHeight()));
    }
  }

  public void recycleBitmaps(Bitmap[] bitmaps)
  {
    // A null array is ignored, but every element must be non-null.
    if (bitmaps != null)
    {
      for (int n = 0; n < bitmaps.length; n++)
        bitmaps[n].recycle();
    }
  }

  public boolean scrollWave(float delta)
  {
    // Positive deltas scroll forward and are clamped so the last screen ends at the record's end.
    // With index 6000, 3800 visible, 10000 total and a delta of 500, the index becomes 6200 and
    // the end flag is set. The method returns false on every path.
    if (delta > 0.0F)
    {
      if (this.atScrollEnd)
        return false;
      int index = this.previousIndex;
      int visible = this.columnSamples;
      int total = totalSamples;
      int start = startOffset;
      if (index + visible + delta >= total + start)
      {
        this.previousIndex = total + start - visible;
        this.atScrollEnd = true;
      }
      else
      {
        this.previousIndex = (int)(index + delta);
      }
      this.atScrollStart = false;
    }
    else
    {
      if (this.atScrollStart)
        return false;
      int index = this.previousIndex;
      int start = startOffset;
      // Negative or zero deltas scroll back and are clamped at the first sample. Each direction
      // clears the opposite end flag.
      if (index + delta <= start)
      {
        this.previousIndex = start;
        this.atScrollStart = true;
      }
      else
      {
        this.previousIndex = (int)(index + delta);
      }
      this.atScrollEnd = false;
    }
    refreshScreen(SettingsManager.savedSpeed, this.previousIndex, false);
    return false;
  }

  public boolean isTouchInside(float x, float y)
  {
    Rect rect = this.waveRect;
    // Bounds are inclusive, and the right bound is the start of the analysis panel rather than
    // waveRect.right.
    return !(rect.left > x) && !(ECG_Main_Activity.screenWidth - this.analysisPanelWidth < x) && !(rect.top > y) && !(rect.bottom < y);
  }

  public boolean createEmXmlFile(Context context)
  {
    Logger.debug("createEmXmlFile()");
    StringBuilder builder = new StringBuilder();
    // The file name depends on the build flags. The default is device or machine number, patient
    // id, and the digits of the check date and time, followed by .xml.
    if (ECG_Main_Activity.nameInFileName)
    {
      builder.append(patientNameText + "_" + patientIdText + "_");
      builder.append(AppUtils.replaceSeparator(checkDate, "-", ""));
      builder.append(AppUtils.replaceSeparator(checkTime, ":", ""));
      // Drops the last two characters, which are the seconds when checkTime has the
      // hours:minutes:seconds form that setInfoToSfo parses.
      builder.delete(builder.length() - 2, builder.length());
    }
    else if (ECG_Main_Activity.isSonka)
    {
      builder.append("-");
      builder.append(AppUtils.replaceSeparator(checkDate, "-", ""));
      builder.append(AppUtils.replaceSeparator(checkTime, ":", ""));
    }
    else if (ECG_Main_Activity.isZkys)
    {
      builder.append(SettingsManager.machineNum + "_" + patientIdText + "_");
      // Zkys names have no date; machine M1, patient 42, check number C7 and an urgent flag give
      // M1_42_C7(JZ).xml.
      if (!checkNumberText.isEmpty())
        builder.append(checkNumberText);
      if (urgent == 1)
        builder.append("(JZ)");
    }
    else
    {
      String device;
      if (ECG_Main_Activity.isEcgNet)
        device = SettingsManager.deviceModel;
      else
        device = SettingsManager.machineNum;
      builder.append(device + "_" + patientIdText + "_");
      builder.append(AppUtils.replaceSeparator(checkDate, "-", ""));
      builder.append(AppUtils.replaceSeparator(checkTime, ":", ""));
    }
    builder.append(".xml");
    String path = AppUtils.AppPaths.dataDir + builder.toString();
    xmlFileName = builder.toString();
    File dir = new File(AppUtils.AppPaths.dataDir);
    if (!dir.exists())
      dir.mkdirs();
    int leads = 12;
    // The exporter holds 12 full ring blocks of samples and 12 blocks of the secondary length;
    // setInfoToSfo fills it from the current fields.
    EcgExporter sfo = new EcgExporter(bufferLength * 12, ECG_Analysis.lengthParam * 12);
    setInfoToSfo(sfo);
    boolean created = sfo.saveStandardFile(1, path);
    Logger.debug("Create EM-XML file res: " + created);
    if (created)
      AppUtils.scanMediaFile(path, context);
    // sourceMode 0 records 12 leads and any other mode records 6.
    leadCount = SettingsManager.sourceMode != 0 ? 6 : leads;
    // A database row is added only when the file was written and the database is enabled.
    if (created && ECG_Main_Activity.databaseEnabled)
    {
      EcgDatabaseHelper helper = new EcgDatabaseHelper(context);
      ContentValues values = new ContentValues();
      String id = patientIdText;
      if (id != null)
        values.put("ID", id);
      String name = patientNameText;
      if (name != null)
        values.put("Name", name);
      String sex = patientGenderText;
      if (sex != null)
        values.put("Gender", sex);
      values.put("Age", ECG_Main_Activity.ageAsText ? String.valueOf(ageText) : String.valueOf(patientAge));
      values.put("Urgent", Integer.valueOf(urgent));
      values.put("Paid", Integer.valueOf(paid));
      values.put("Birthday_Year", Integer.valueOf(birthYear));
      values.put("Birthday_Month", Integer.valueOf(birthMonth));
      values.put("Birthday_Day", Integer.valueOf(birthDay));
      values.put("Height", String.valueOf(patientHeight));
      values.put("Weight", String.valueOf(patientWeight));
      values.put("BloodPressure_Sys", String.valueOf(systolicPressure));
      values.put("BloodPressure_Dia", String.valueOf(diastolicPressure));
      values.put("HospitalizationNumber", hospitalizationNumberText);
      values.put("OutpatientNumber", outpatientNumberText);
      values.put("CheckNumber", checkNumberText);
      values.put("BedNumber", bedNumber);
      values.put("ExamNumber", examNumber);
      values.put("ApplyDateTime", applyDateTime);
      values.put("ApplyHospital", applyHospital);
      values.put("ApplyBranch", applyBranch);
      values.put("ApplyDepartment", applyDepartment);
      values.put("ApplyDoctor", applyDoctor);
      String[] itemKeys = { "Custom1Item", "Custom2Item", "Custom3Item", "Custom4Item", "Custom5Item", "Custom6Item",
              "Custom7Item", "Custom8Item" };
      String[] contentKeys = { "Custom1Content", "Custom2Content", "Custom3Content", "Custom4Content", "Custom5Content",
              "Custom6Content", "Custom7Content", "Custom8Content" };
      int item = 0;
      int count;
      // Copies the first customNameCount items and pads the rest of the eight keys with empty
      // strings, so every row has all sixteen custom columns.
      while (true)
      {
        count = LoginManager.customNameCount;
        if (item >= count)
          break;
        values.put(itemKeys[item], LoginManager.customNames[item]);
        values.put(contentKeys[item], customAnswers[item]);
        item++;
      }
      for (; count < 8; count++)
      {
        values.put(itemKeys[count], "");
        values.put(contentKeys[count], "");
      }
      values.put("CustomNumber", String.valueOf(LoginManager.customNameCount));
      if (ECG_Main_Activity.isWebEnabled && ECG_Main_Activity.isEcgNet)
      {
        values.put("CheckDoctor", auditDoctorText);
        values.put("CheckHospital", LoginManager.userHospital);
        values.put("CheckBranch", LoginManager.userBranch);
        values.put("CheckDepartment", LoginManager.userDept);
      }
      else
      {
        values.put("CheckDoctor", auditDoctorText);
        values.put("CheckHospital", "");
        values.put("CheckBranch", "");
        values.put("CheckDepartment", "");
      }
      values.put("AuditDoctor", "");
      values.put("EcgMode", Integer.valueOf(SettingsManager.sourceMode));
      values.put("PatientInfoOnly", Integer.valueOf(0));
      values.put("checkDate", checkDate);
      values.put("checkTime", checkTime);
      values.put("RecordSecond", Integer.valueOf(recordSeconds));
      values.put("HeartRate", Integer.valueOf(ECG_Analysis.analysis_HR));
      values.put("FileName", xmlFileName);
      values.put("SaveSource", Integer.valueOf(0));
      values.put("UpLoadMark", Integer.valueOf(0));
      values.put("EcgNetDownloadMark", Integer.valueOf(0));
      values.put("SynchronizationMark", Integer.valueOf(0));
      values.put("ExportMark", Integer.valueOf(0));
      values.put("UrlReportFileName", "");
      // A new record starts unprinted. drawAnalyseResult then shows the diagnoses only where the
      // settings allow.
      reportPrintedFlag = 0;
      helper.insertRow("ECG_DATA_TAB", values);
      helper.close();
      lastRecordNote = "";
    }
    // The file name is appended to savedFileNames with "&" after it, whether or not the file was
    // created.
    ECG_Main_Activity.savedFileNames = ECG_Main_Activity.savedFileNames + xmlFileName + "&";
    return created;
  }

  public boolean parseEmXmlFile(Context context, String name, boolean notify)
  {
    String path = AppUtils.AppPaths.dataDir + name;
    Logger.debug("parseEmXmlFile()" + path);
    // Loads the named record from the data directory into the review fields. With notify set, the
    // handler gets message 14 for a record whose lead count is not 12, and message 13 in every
    // other case, including a parse failure or a missing file.
    if (new File(path).exists())
    {
      EcgExporter sfo = new EcgExporter(bufferLength * 12, 24000);
      // The store type is set to -1 before loading.
      sfo.targetStore.m_nStoreType = -1;
      boolean parsed = sfo.loadStandardFile(1, path);
      if (parsed)
      {
        Logger.info("parseEmXmlFile() successful");
        loadPatientInfo(sfo);
        if (!notify)
          return parsed;
        if (leadCount != 12)
        {
          this.uiHandler.sendEmptyMessage(14);
          return parsed;
        }
      }
      else
      {
        Logger.info("parseEmXmlFile() failed");
        if (!notify)
          return parsed;
      }
      this.uiHandler.sendEmptyMessage(13);
      return parsed;
    }
    Logger.info("parseEmXmlFile() file isn't exist");
    if (notify)
      this.uiHandler.sendEmptyMessage(13);
    return false;
  }

  public boolean draw_BG(Rect rect, boolean post)
  {
    Logger.debug("draw_BG - isDraw_BG: " + (this.backgroundDrawn ? "true" : "false"));
    // Builds the background once until backgroundDrawn is cleared. It fills the colour, draws the
    // grid, lays out the leads, draws labels and header labels, and then makes the wave bitmap. It
    // returns true in every case.
    if (!this.backgroundDrawn)
    {
      Canvas canvas = new Canvas();
      Paint thinPaint = new Paint();
      Paint widePaint = new Paint();
      thinPaint.setColor(SettingsManager.thinGridColor);
      widePaint.setColor(SettingsManager.wideGridColor);
      canvas.setBitmap(this.backBitmap);
      canvas.drawColor(SettingsManager.bkColor);
      if (ECG_Main_Activity.isXiekang)
      {
        Paint headerBackground = new Paint();
        headerBackground.setColor(Color.rgb(24, 94, 251));
        canvas.drawRect(0.0F, 0.0F, this.backBitmap.getWidth(), rect.top - 1, headerBackground);
      }
      // Thin lines fall every gridStep except on big-cell boundaries; with step 5 they fall at 5,
      // 10, 15 and 20 while 0 and 25 are left for wide lines.
      for (int x = rect.left; x < rect.right; x += gridStep)
      {
        if ((x - rect.left) % this.bigGridStep != 0)
        {
          float xF = x;
          canvas.drawLine(xF, rect.top, xF, rect.bottom, thinPaint);
        }
      }
      for (int y = rect.top; y < rect.bottom; y += gridStep)
      {
        if ((y - rect.top) % this.bigGridStep != 0)
        {
          float leftF = rect.left;
          float yF = y;
          canvas.drawLine(leftF, yF, rect.right, yF, thinPaint);
        }
      }
      // Wide lines fall every five steps and include the right and bottom edges.
      for (int x = rect.left; x <= rect.right; x += gridStep * 5)
      {
        float xF = x;
        canvas.drawLine(xF, rect.top, xF, rect.bottom, widePaint);
      }
      for (int y = rect.top; y <= rect.bottom; y += gridStep * 5)
      {
        float leftF = rect.left;
        float yF = y;
        canvas.drawLine(leftF, yF, rect.right, yF, widePaint);
      }
      this.textPaint.setColor(SettingsManager.itemColor);
      this.gridRect = rect;
      this.gridCanvas = canvas;
      // gridBitmap is copied before labels and header are drawn, so drawLeadLabels can restore a
      // clean grid.
      this.gridBitmap = Bitmap.createBitmap(this.backBitmap);
      layoutLeads(SettingsManager.savedSpeed, rect, this.textPaint, canvas);
      drawLeadLabels(SettingsManager.savedSpeed);
      drawPatientHeader(canvas);
      this.textPaint.setColor(SettingsManager.textColor);
      this.backgroundDrawn = true;
      // The wave bitmap is copied after everything is drawn, so drawing starts on the complete
      // background.
      this.waveBitmap = Bitmap.createBitmap(this.backBitmap);
      Logger.debug("canvas_Wav = new Canvas(waveBitmap);");
      this.waveCanvas = new Canvas(this.waveBitmap);
    }
    // Posting null copies the whole backBitmap to the surface.
    if (post)
      postRect(null);
    return true;
  }

  public boolean startRequest(String message, int requestType, int timeout)
  {
    return startRequestWithViews(message, requestType, timeout, null, null, null, null);
  }

  public boolean startRequestWithViews(String message, int requestType, int timeout, TextView view, TextView view1, Spinner spinner, MyDateSpinner dateSpinner)
  {
    // Stores the request code, then shows the progress dialog that runs requestTask. A
    // DismissHandler receives the optional views and spinners; startRequest passes null for all of
    // them.
    this.pendingRequestType = requestType;
    return ProgressDialogs.showDialog(this.contextRef, this.uiHandler, message, this.requestTask, null,
            new DismissHandler(this, view1, view, spinner, dateSpinner), false, timeout, 0);
  }

  public void resetPlaybackState()
  {
    // Resets the network login options (server type 2, print mode from the saved first lead) and
    // starts the login request.
    netSavePassword = false;
    netAutoLogin = false;
    netLoginType = 0;
    netServerType = 2;
    netPrintMode = SettingsManager.savedFirstLead;
    netManualLogin = false;
    startRequest(loginPromptText, 4, -1);
  }

  public void drawAnalyseResult(int width)
  {
    Logger.debug("drawAnalyse_ResultBG");
    Paint paint = new Paint();
    // Draws the panel at the right edge: a gradient title band, nine measurement rows, a second
    // title band, and then the diagnosis text. With row height 20 and top 96, the bands span 96 to
    // 136 and 316 to 356, and the text starts at 356.
    int left = getRight() - width;
    int top = this.waveRect.top;
    int right = getRight();
    int rowHeight = this.panelTextSize;
    int titleHeight = rowHeight * 2;
    int measureTop = top + titleHeight;
    int diagnosisTitleTop = measureTop + rowHeight * 9;
    int diagnosisTop = diagnosisTitleTop + titleHeight;
    this.textPaint.setColor(SettingsManager.textColor);
    this.textPaint.setTextAlign(Paint.Align.CENTER);
    this.textPaint.setTextSize(this.panelTextSize);
    float leftF = left;
    float topF = top;
    float measureTopF = measureTop;
    paint.setShader(new LinearGradient(leftF, topF, leftF, measureTopF, SettingsManager.startColor, SettingsManager.endColor, Shader.TileMode.REPEAT));
    float boxLeft = left + 4;
    float rightF = right;
    this.waveCanvas.drawRect(boxLeft, topF, rightF, measureTopF, paint);
    float centerX = width / 2 + left;
    this.waveCanvas.drawText(this.measureTitle, centerX, top + this.panelTextSize + gridStep, this.textPaint);
    float diagnosisTitleTopF = diagnosisTitleTop;
    float diagnosisTopF = diagnosisTop;
    paint.setShader(new LinearGradient(leftF, diagnosisTitleTopF, leftF, diagnosisTopF, SettingsManager.startColor, SettingsManager.endColor, Shader.TileMode.REPEAT));
    this.waveCanvas.drawRect(boxLeft, diagnosisTitleTopF, rightF, diagnosisTopF, paint);
    this.waveCanvas.drawText(this.diagnosisTitle, centerX, diagnosisTitleTop + this.panelTextSize + gridStep, this.textPaint);
    paint.setShader(null);
    this.textPaint.setTextAlign(Paint.Align.RIGHT);
    this.textPaint.setTextSize(this.textSize);
    paint.setAntiAlias(true);
    paint.setColor(SettingsManager.itemColor);
    paint.setTextSize(this.textSize);
    paint.setTextAlign(Paint.Align.LEFT);
    int count = AppUtils.paramLabels.length;
    if (1 == SettingsManager.sourceMode)
      count -= 3;
    // Six-lead mode shows three fewer rows. Units are drawn left-aligned at valueRight and values
    // right-aligned ending there, with row 5 leaving less room for its unit; values appear only
    // after a successful analysis.
    for (int row = 0; row < count; row++)
    {
      int unitWidth = row == 5 ? this.panelTextSize : this.panelTextSize * 2;
      int y = (int)((row + 0.8F) * this.panelTextSize) + measureTop;
      float valueRight = right - unitWidth;
      float yF = y;
      this.waveCanvas.drawText(ECG_Analysis.getResult_Unit(row), valueRight, yF, paint);
      this.waveCanvas.drawText(AppUtils.paramLabels[row], gridStep + left, yF, paint);
      if (ECG_Analysis.isAnalysisSucess)
        this.waveCanvas.drawText(ECG_Analysis.getResultValue(row), valueRight, yF, this.textPaint);
    }
    this.textPaint.setTextAlign(Paint.Align.LEFT);
    this.textPaint.setColor(SettingsManager.itemColor);
    this.textPaint.setColor(SettingsManager.textColor);
    String classify = ECG_Analysis.analysis_Classfly;
    String empty = "";
    if (classify != "" || ECG_Analysis.analysis_Result != "")
    {
      // The classification is shown when the setting allows it or the report was printed, and the
      // same rule applies to the result. The joined text is cut to 12 lines of the panel width,
      // and each "&" becomes a line break.
      String text = AppUtils.ellipsizeLines((!SettingsManager.resultClassify && reportPrintedFlag != 1 ? "" : ECG_Analysis.analysis_Classfly)
              + (!SettingsManager.analysisAuto && reportPrintedFlag != 1 ? "" : ECG_Analysis.analysis_Result), this.textPaint, width, 12);
      // When the heart-rate alarm is on and the first diagnosis has this code, that diagnosis is
      // printed in red on its own. The rest is moved down 20 pixels.
      if (hrAlarmEnabled && ECG_Analysis.Code1 == 9140)
      {
        this.textPaint.setColor(Color.RED);
        String first = AppUtils.replaceSeparator(!SettingsManager.resultClassify && reportPrintedFlag != 1 ? "" : ECG_Analysis.analysis_Classfly, "&", "\n");
        this.waveCanvas.drawText(first, left + 5, diagnosisTop + 17, this.textPaint);
        this.textPaint.setColor(SettingsManager.textColor);
        text = AppUtils.ellipsizeLines(SettingsManager.analysisAuto || reportPrintedFlag == 1 ? ECG_Analysis.analysis_Result : empty, this.textPaint, width, 12);
        diagnosisTop += 20;
      }
      String lines = AppUtils.replaceSeparator(text, "&", "\n");
      TextPaint layoutPaint = new TextPaint(this.textPaint);
      this.waveCanvas.save();
      // StaticLayout wraps the text to the panel width. The canvas is translated for drawing and
      // restored afterwards.
      StaticLayout layout = new StaticLayout(lines, layoutPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
      this.waveCanvas.translate(left + 5, diagnosisTop);
      layout.draw(this.waveCanvas);
      this.waveCanvas.restore();
    }
  }

  // Copies the off-screen bitmap to the surface
  public void postToSurface(Rect rect, boolean fullScreen)
  {
    // A null rect locks the whole surface and copies backBitmap. Otherwise waveBitmap is copied,
    // either over the whole surface or only within rect. Exceptions are printed, and the canvas is
    // posted in finally only when one was obtained.
    Canvas canvas = null;
    try
    {
      synchronized (this.surfaceHolder)
      {
        if (rect == null)
        {
          canvas = this.surfaceHolder.lockCanvas();
          canvas.drawBitmap(this.backBitmap, 0.0F, 0.0F, null);
        }
        else
        {
          if (fullScreen)
            canvas = this.surfaceHolder.lockCanvas();
          else
            canvas = this.surfaceHolder.lockCanvas(rect);
          if (canvas != null && this.waveBitmap != null)
            canvas.drawBitmap(this.waveBitmap, 0.0F, 0.0F, null);
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (canvas != null)
        this.surfaceHolder.unlockCanvasAndPost(canvas);
    }
  }

  public void redrawHeader(boolean skipFilterReset)
  {
    if (ECG_Main_Activity.isXiekang)
      this.textPaint.setColor(-1);
    this.textPaint.setTextAlign(Paint.Align.RIGHT);
    // Refreshes the scale factors here, so a gain or speed change reaches drawSample before the
    // next frame.
    this.samplesPerPixel = AppUtils.getSpeedPixels(SettingsManager.speed);
    this.sensitivity = AppUtils.getSensitivityValue(SettingsManager.gain);
    this.leadGains = AppUtils.getLeadGains(SettingsManager.gain, SettingsManager.savedSpeed, this.leadSourceType);
    // changeScale passes true, so a gain or speed change leaves the filter state alone.
    if (!skipFilterReset)
      dirtyDataCount = ECG_Analysis.ReSetFilterParam(SettingsManager.filterBaseline, SettingsManager.filterEmg, SettingsManager.filterAc, SettingsManager.filterLowPass);
    Rect rect = new Rect(this.speedColumnX, 0, this.filterValueRight + 1, this.waveTop);
    this.waveCanvas.drawBitmap(this.backBitmap, rect, rect, null);
    // Shows the speed setting's label on the first row, next to mm/s, and the gain setting's label
    // on the second, next to mm/mV. The four filter rows show the record's filters in review and
    // the settings otherwise.
    this.waveCanvas.drawText(AppUtils.getAmplitudeLabel(SettingsManager.speed), this.speedValueRight, this.headerRow1Y, this.textPaint);
    this.waveCanvas.drawText(AppUtils.getSpeedLabel(SettingsManager.gain), this.speedValueRight, this.headerRow2Y, this.textPaint);
    this.waveCanvas.drawText(AppUtils.getFrequencyLabel50(this.reviewMode ? reviewNotchType : SettingsManager.filterAc), this.filterValueRight, this.acFilterY, this.textPaint);
    this.waveCanvas.drawText(AppUtils.getFilterLabel(this.reviewMode ? reviewHpType : SettingsManager.filterBaseline), this.filterValueRight, this.baselineFilterY, this.textPaint);
    this.waveCanvas.drawText(AppUtils.getHzLabel(this.reviewMode ? reviewEmgType : SettingsManager.filterEmg), this.filterValueRight, this.emgFilterY, this.textPaint);
    this.waveCanvas.drawText(AppUtils.getBandwidthLabel(this.reviewMode ? reviewLpType : SettingsManager.filterLowPass), this.filterValueRight, this.lowPassFilterY, this.textPaint);
    this.textPaint.setTextAlign(Paint.Align.LEFT);
    // Posts the header region and the whole wave area.
    postRect(rect);
    postRect(this.waveRect);
    if (ECG_Main_Activity.isXiekang)
      this.textPaint.setColor(SettingsManager.itemColor);
  }

  public boolean modifyEmXmlFile(Context context)
  {
    Logger.debug("modifyEmXmlFile()");
    // Rebuilds the file model from the current fields and analysis results.
    EcgExporter sfo = new EcgExporter(bufferLength * 12, ECG_Analysis.lengthParam * 12);
    setInfoToSfo(sfo);
    // The file named by xmlFileName is rewritten from the current fields.
    return sfo.updateAnalysisResult(AppUtils.AppPaths.dataDir + xmlFileName);
  }

  public void drawNetStatus()
  {
    // Only ECG-net on a web build has a status box. It is cleared each time, and the text is drawn
    // only while LoginManager.loginInProgress is set. The box is posted either way, so clearing is
    // visible too.
    if (ECG_Main_Activity.isEcgNet && ECG_Main_Activity.isWebEnabled)
    {
      int right = this.statusRight;
      int top = this.statusTop;
      Rect rect = new Rect(right - this.statusWidth, top, right, this.statusHeight + top);
      synchronized (this.surfaceHolder)
      {
        this.waveCanvas.drawBitmap(this.backBitmap, rect, rect, null);
        if (LoginManager.loginInProgress)
          this.waveCanvas.drawText(String.format(statusFormat, !LoginManager.autoLogin ? statusOnline : statusOffline), this.statusRight, this.statusTop + this.statusHeight - this.statusBaseline, this.headerPaint);
      }
      postRect(rect);
    }
  }

  public void restartWave(int mode)
  {
    // Returns without effect until draw_BG has created waveCanvas.
    if (this.waveCanvas == null)
      return;
    resetCursors(mode);
    recordSeconds = 0;
    ECG_Analysis.analysis_HR = -1;
    // Leaving review disables upload and rebuilds the background at the original wave rectangle;
    // live mode just wipes the wave area. In both cases the seconds are set to 0 and the heart
    // rate to -1, which shows as "---".
    if (this.reviewMode)
    {
      this.reviewMode = false;
      ((ECG_Main_Activity)this.contextRef).uploadButton.setEnabled(false);
      this.backgroundDrawn = false;
      this.waveRect.set(this.initialWaveRect);
      draw_BG(this.waveRect, true);
    }
    else
    {
      this.waveCanvas.drawBitmap(this.backBitmap, this.waveRect, this.waveRect, null);
    }
    drawPatientInfo();
    redrawHeader(false);
    showHeartRate(ECG_Analysis.analysis_HR, recordSeconds);
    drawNetStatus();
  }

  public void stopDrawing(boolean keepRecord)
  {
    Logger.debug("ECG_DrawView - stop()");
    stop();
    ((ECG_Main_Activity)this.contextRef).newPatientButton.setEnabled(true);
    ((ECG_Main_Activity)this.contextRef).settingButton.setEnabled(true);
    ((ECG_Main_Activity)this.contextRef).databaseButton.setEnabled(true);
    ImageButton filterButton = ((ECG_Main_Activity)this.contextRef).filterButton;
    int lead = 0;
    filterButton.setEnabled(false);
    ((ECG_Main_Activity)this.contextRef).stopButton.setEnabled(false);
    ((ECG_Main_Activity)this.contextRef).reAnalysisButton.setEnabled(false);
    ((ECG_Main_Activity)this.contextRef).uploadButton.setEnabled(true);
    this.drawingActive = false;
    // Copies the last recordSeconds * sampleRate samples before drawPosition out of each lead's
    // ring into displaySamples. With a 315000 ring, end 5000 and length 10000, the start is
    // 310000, and the copy takes 5000 samples from there and then 5000 from 0.
    if (keepRecord)
    {
      int seconds = recordSeconds;
      int rate = sampleRate;
      totalSamples = seconds * rate;
      int position = this.drawPosition;
      this.drawPosition = position - position % 12;
      startOffset = 0;
      int aligned = this.drawPosition - this.drawPosition % 12;
      int length = seconds * rate;
      int size = bufferLength;
      // Start of the recorded span inside the ring buffer
      int start = (aligned + size - length) % size;
      for (; lead < 12; lead++)
      {
        int block = bufferLength;
        // Copies in one piece when the span does not reach the ring's end, and in two otherwise.
        // The length must not exceed bufferLength.
        if (start + length < block)
        {
          System.arraycopy(rawSamples, lead * block + start, displaySamples, block * lead, length);
        }
        else
        {
          System.arraycopy(rawSamples, lead * block + start, displaySamples, lead * block, block - start);
          System.arraycopy(rawSamples, lead * block, displaySamples, lead * block + (block - start), length - (block - start));
        }
      }
      ECG_Analysis.initAnalysisValue();
      // Only recordings of at least 10 seconds enable re-analysis and start request type 7.
      if (recordSeconds >= 10)
      {
        ((ECG_Main_Activity)this.contextRef).reAnalysisButton.setEnabled(true);
        startRequest(ECG_Main_Activity.isStandardMode ? AppUtils.departmentLabel : AppUtils.saveMessage, 7, -1);
      }
    }
  }

  public void drawPatientInfo()
  {
    // Draws the live or review name, sex, id and age at the right edges of their columns and then
    // posts that region. Name and id are shortened to fit between the right edge and the width of
    // their label, and empty values are skipped.
    if (ECG_Main_Activity.isXiekang)
      this.textPaint.setColor(-1);
    this.textPaint.setTextAlign(Paint.Align.RIGHT);
    Rect rect = new Rect(this.idColumnX, 0, this.speedColumnX - 1, this.waveTop);
    this.waveCanvas.drawBitmap(this.backBitmap, rect, rect, null);
    String name;
    if (this.reviewMode)
      name = patientName;
    else
      name = patientNameText;
    if (!name.isEmpty())
    {
      int labelWidth = AppUtils.getTextWidth(AppUtils.reportTitle, this.infoPaint);
      this.waveCanvas.drawText(AppUtils.ellipsizeEnd(name, this.textPaint, this.idValueRight - this.idColumnX - labelWidth), this.idValueRight, this.headerRow2Y, this.textPaint);
    }
    String sex;
    if (this.reviewMode)
      sex = patientSexText;
    else
      sex = patientGenderText;
    if (!sex.isEmpty())
      this.waveCanvas.drawText(sex, this.ageValueRight, this.headerRow2Y, this.textPaint);
    String id;
    if (this.reviewMode)
      id = patientId;
    else
      id = patientIdText;
    if (!id.isEmpty())
    {
      int labelWidth = AppUtils.getTextWidth(AppUtils.phoneLabel, this.infoPaint);
      this.waveCanvas.drawText(AppUtils.ellipsizeEnd(id, this.textPaint, this.idValueRight - this.idColumnX - labelWidth), this.idValueRight, this.headerRow1Y, this.textPaint);
    }
    if (ECG_Main_Activity.ageAsText)
    {
      String age;
      if (this.reviewMode)
        age = String.valueOf(patientAgeValue);
      else
        age = ageText;
      if (age != "")
        this.waveCanvas.drawText(age, this.ageValueRight, this.headerRow1Y, this.textPaint);
    }
    else
    {
      int age;
      if (this.reviewMode)
        age = patientAgeValue;
      else
        age = patientAge;
      if (age != -1)
        this.waveCanvas.drawText(String.valueOf(age), this.ageValueRight, this.headerRow1Y, this.textPaint);
    }
    this.textPaint.setTextAlign(Paint.Align.LEFT);
    postRect(rect);
    if (ECG_Main_Activity.isXiekang)
      this.textPaint.setColor(SettingsManager.itemColor);
  }

  public void initBuffers()
  {
    // Resets the ring positions and counters before a new acquisition.
    this.drawPosition = 0;
    writeIndex = 0;
    this.lastSample = 0;
    this.analysisIndex = 0;
    receivedCount = 0;
    soundEnabled = false;
    int mode = SettingsManager.savedSpeed;
    // Overlays are made for layouts with a rhythm strip and start as copies of backBitmap, so this
    // must run after draw_BG.
    if (mode > 1 && mode != 3)
    {
      this.leadsBitmap = Bitmap.createBitmap(this.backBitmap);
      this.rhythmBitmap = Bitmap.createBitmap(this.backBitmap);
      this.leadsCanvas = new Canvas(this.leadsBitmap);
      this.rhythmCanvas = new Canvas(this.rhythmBitmap);
    }
    this.samplesPerPixel = AppUtils.getSpeedPixels(SettingsManager.speed);
    this.sensitivity = AppUtils.getSensitivityValue(SettingsManager.gain);
    this.leadGains = AppUtils.getLeadGains(SettingsManager.gain, SettingsManager.savedSpeed, this.leadSourceType);
  }

  public void clearOverlayCanvases()
  {
    // Restores the wave area of both overlays from the background. Missing overlays are skipped,
    // so it can run before initBuffers has made them.
    Canvas canvas = this.leadsCanvas;
    if (canvas != null)
    {
      Bitmap background = this.backBitmap;
      if (background != null)
      {
        Rect rect = this.waveRect;
        if (rect != null)
          canvas.drawBitmap(background, rect, rect, null);
      }
    }
    Canvas rhythm = this.rhythmCanvas;
    if (rhythm != null)
    {
      Bitmap background = this.backBitmap;
      if (background != null)
      {
        Rect rect = this.waveRect;
        if (rect != null)
          rhythm.drawBitmap(background, rect, rect, null);
      }
    }
  }

  public void exportFiles()
  {
    ECG_Main_Activity activity = (ECG_Main_Activity)this.contextRef;
    // Deletes the files from the previous export and report and clears their paths before writing
    // new ones.
    if (activity.exportFilePath != null && !activity.exportFilePath.isEmpty())
    {
      File file = new File(activity.exportFilePath);
      if (file.exists())
        file.delete();
      activity.exportFilePath = "";
    }
    if (activity.reportFilePath != null && !activity.reportFilePath.isEmpty())
    {
      File file = new File(activity.reportFilePath);
      if (file.exists())
        file.delete();
      activity.reportFilePath = "";
    }
    if (ECG_Main_Activity.isSonka)
    {
      File xmlDir = new File(AppUtils.AppPaths.xmlDir);
      if (!xmlDir.exists())
        xmlDir.mkdirs();
      File reportDir = new File(AppUtils.AppPaths.pdfDir);
      if (!reportDir.exists())
        reportDir.mkdirs();
      File imageDir = new File(AppUtils.AppPaths.jpegDir);
      if (!imageDir.exists())
        imageDir.mkdirs();
    }
    String baseName = xmlFileName.substring(0, 0);
    // Data export: old XML when requested; otherwise dataFormatType 0 exports nothing, a record
    // that is not 12-lead always goes out as EM-XML, and formats 1 to 5 give EM-XML, SCP, DICOM,
    // FDA XML and BKG.
    if (ECG_Main_Activity.exportRequested)
    {
      Logger.debug("Generating old XML.");
      EcgExporter.exportOldXml(AppUtils.AppPaths.dataDir, xmlFileName, ECG_Main_Activity.isSonka ? AppUtils.AppPaths.xmlDir : AppUtils.AppPaths.exportDir);
      activity.exportFilePath = (ECG_Main_Activity.isSonka ? AppUtils.AppPaths.xmlDir : AppUtils.AppPaths.exportDir) + xmlFileName;
    }
    else if (ECG_Main_Activity.dataFormatType != 0)
    {
      Logger.debug("Generating new data file.");
      if (leadCount != 12)
      {
        EcgExporter.exportEmXml(AppUtils.AppPaths.dataDir, xmlFileName, AppUtils.AppPaths.exportDir, false);
        activity.exportFilePath = AppUtils.AppPaths.exportDir + xmlFileName;
      }
      else
      {
        int format = ECG_Main_Activity.dataFormatType;
        if (format != 1)
        {
          if (format == 2)
          {
            EcgExporter.exportScp(AppUtils.AppPaths.dataDir, xmlFileName, AppUtils.AppPaths.exportDir);
            // The new extension replaces the last four characters, ".xml", so A_1.xml becomes
            // A_1.scp.
            activity.exportFilePath = AppUtils.AppPaths.exportDir + xmlFileName.substring(0, xmlFileName.length() - 4) + ".scp";
          }
          else if (format == 3)
          {
            // The DICOM variant comes from the settings. The PDF and image variants also get the
            // current layout, scale factors and start offset.
            int dicomType = SettingsManager.ServerConfig.dicomFormat;
            if (dicomType == 0)
              EcgExporter.exportDicom12Lead(AppUtils.AppPaths.dataDir, xmlFileName, AppUtils.AppPaths.exportDir);
            else if (dicomType == 1)
              EcgExporter.exportDicomStandard(AppUtils.AppPaths.dataDir, xmlFileName, AppUtils.AppPaths.exportDir, AppUtils.AppPaths.tempDir);
            else if (dicomType == 2)
              EcgExporter.exportDicomPdf(AppUtils.AppPaths.dataDir, xmlFileName, AppUtils.AppPaths.exportDir, AppUtils.AppPaths.tempDir, this.contextRef, SettingsManager.savedFirstLead, this.leadSourceType, this.sensitivity, this.samplesPerPixel, this.previousIndex - startOffset, SettingsManager.speed, SettingsManager.gain);
            else if (dicomType == 3)
              EcgExporter.exportDicomImage(AppUtils.AppPaths.dataDir, xmlFileName, AppUtils.AppPaths.exportDir, AppUtils.AppPaths.tempDir, this.contextRef, SettingsManager.savedFirstLead, this.leadSourceType, this.sensitivity, this.samplesPerPixel, this.previousIndex - startOffset, SettingsManager.speed, SettingsManager.gain);
            activity.exportFilePath = AppUtils.AppPaths.exportDir + xmlFileName.substring(0, xmlFileName.length() - 4) + ".dcm";
          }
          else if (format == 4)
          {
            EcgExporter.exportFdaXml(AppUtils.AppPaths.dataDir, xmlFileName, AppUtils.AppPaths.exportDir);
            activity.exportFilePath = AppUtils.AppPaths.exportDir + xmlFileName;
          }
          else if (format == 5)
          {
            EcgExporter.exportBkg(AppUtils.AppPaths.dataDir, xmlFileName, AppUtils.AppPaths.exportDir);
            activity.exportFilePath = AppUtils.AppPaths.exportDir + xmlFileName.substring(0, xmlFileName.length() - 4) + ".bkg";
          }
        }
        else
        {
          EcgExporter.exportEmXml(AppUtils.AppPaths.dataDir, xmlFileName, AppUtils.AppPaths.exportDir, false);
          activity.exportFilePath = AppUtils.AppPaths.exportDir + xmlFileName;
        }
      }
    }
    // Report format 1 writes a PDF and 2 a JPEG. The exporter returns the report's name, and the
    // name is joined to its folder.
    int reportFormat = ECG_Main_Activity.imageFormatType;
    if (reportFormat != 0)
    {
      String reportName;
      if (reportFormat == 1)
      {
        reportName = EcgExporter.exportPdf(AppUtils.AppPaths.dataDir, xmlFileName, ECG_Main_Activity.isSonka ? AppUtils.AppPaths.pdfDir : AppUtils.AppPaths.exportDir, this.contextRef, SettingsManager.savedFirstLead, this.leadSourceType, this.sensitivity, this.samplesPerPixel,
                this.previousIndex - startOffset, SettingsManager.speed, SettingsManager.gain);
        activity.reportFilePath = (ECG_Main_Activity.isSonka ? AppUtils.AppPaths.pdfDir : AppUtils.AppPaths.exportDir) + reportName;
      }
      else if (reportFormat == 2)
      {
        reportName = EcgExporter.exportJpeg(AppUtils.AppPaths.dataDir, xmlFileName, ECG_Main_Activity.isSonka ? AppUtils.AppPaths.jpegDir : AppUtils.AppPaths.exportDir, this.contextRef, SettingsManager.savedFirstLead, this.leadSourceType, this.sensitivity, this.samplesPerPixel,
                this.previousIndex - startOffset, SettingsManager.speed, SettingsManager.gain);
        activity.reportFilePath = (ECG_Main_Activity.isSonka ? AppUtils.AppPaths.jpegDir : AppUtils.AppPaths.exportDir) + reportName;
      }
    }
    AppUtils.scanMediaFile(AppUtils.AppPaths.exportDir, this.contextRef);
    if (ECG_Main_Activity.isSonka)
    {
      AppUtils.scanMediaFile(AppUtils.AppPaths.xmlDir, this.contextRef);
      AppUtils.scanMediaFile(AppUtils.AppPaths.pdfDir, this.contextRef);
      AppUtils.scanMediaFile(AppUtils.AppPaths.jpegDir, this.contextRef);
    }
  }

  // Removes the files that exports and uploads left in the temporary folder.
  public void cleanupTempFiles()
  {
    AppUtils.deleteDir(AppUtils.AppPaths.tempDir);
  }

  public void getMatchSize()
  {
    // Screens wider than 1280 pixels use 8-pixel steps, 40-pixel big cells, a 120-pixel header and
    // scale 1.6. The text sizes are multiplied by scale on every call, so 18 becomes 28 and 40
    // becomes 64.
    if (ECG_Main_Activity.screenWidth > 1280)
    {
      gridStep = 8;
      int step = gridStep;
      this.bigGridStep = step * 5;
      this.headerHeight = this.bigGridStep * 3;
      scale = step / 5.0F;
    }
    float size = this.textSize;
    float factor = scale;
    this.textSize = (int)(size * factor);
    this.statusTextSize = (int)(this.statusTextSize * factor);
    this.recordTextSize = (int)(this.recordTextSize * factor);
    this.hrTextSize = (int)(this.hrTextSize * factor);
    this.panelTextSize = (int)(this.panelTextSize * factor);
  }

  public void initDraw()
  {
    Logger.debug("ECG_DrawView - initDraw()");
    // After a settings change the configuration is reloaded and the background is forced to
    // rebuild.
    if (SettingsManager.settingsChanged)
    {
      this.backgroundDrawn = false;
      get_Configuration_Params();
      SettingsManager.settingsChanged = false;
    }
    // Review widens the wave area to run from x = 1 to the start of the analysis panel. A pending
    // database open goes to the handler as message 6. Otherwise the scroll range is recomputed,
    // reset once if resetFlag asks, and the record is redrawn.
    if (this.reviewMode)
    {
      this.backgroundDrawn = false;
      Rect current = this.waveRect;
      Rect rect = new Rect(1, current.top, ECG_Main_Activity.screenWidth - this.analysisPanelWidth, current.bottom);
      this.waveRect.set(rect);
      draw_BG(rect, true);
      if (DatabaseActivity.openRecordPending)
      {
        DatabaseActivity.openRecordPending = false;
        this.uiHandler.sendEmptyMessage(6);
      }
      else
      {
        updateScrollRange(this.resetFlag);
        if (this.resetFlag)
          this.resetFlag = false;
        refreshScreen(SettingsManager.savedSpeed, this.previousIndex, true);
      }
    }
    else
    {
      this.waveRect.set(this.initialWaveRect);
      this.backgroundDrawn = false;
      draw_BG(this.waveRect, true);
    }
    // A pending restore writes the settings snapshot back and sends message 2. Otherwise the
    // header, heart rate, patient fields and status are redrawn.
    if (DatabaseActivity.restoreSettingsPending)
    {
      DatabaseActivity.restoreSettingsPending = false;
      restoreSettings();
      this.uiHandler.sendEmptyMessage(2);
    }
    else
    {
      redrawHeader(false);
      showHeartRate(ECG_Analysis.analysis_HR, recordSeconds);
      drawPatientInfo();
      drawNetStatus();
    }
  }

  public void resetPosition()
  {
    // Clears the fling velocity and restarts the sweep on an empty wave area, with the seconds and
    // last sample reset.
    this.touchVelocity = -1;
    resetCursors(SettingsManager.savedSpeed);
    int mode = SettingsManager.savedSpeed;
    if (mode > 1 && mode != 3)
      clearOverlayCanvases();
    this.waveCanvas.drawBitmap(this.backBitmap, this.waveRect, this.waveRect, null);
    recordSeconds = 0;
    this.lastSample = 0;
  }

  public void restoreSettings()
  {
    // Writes the snapshot from get_Configuration_Params back in the same pairing, undoing any
    // setting changes made since.
    SettingsManager.filterAc = this.filterType;
    SettingsManager.filterBaseline = this.filterEMGtype;
    SettingsManager.filterEmg = this.filterNotch;
    SettingsManager.filterLowPass = this.filterLP;
    SettingsManager.gain = this.savedOffset;
    SettingsManager.speed = this.savedGain;
  }

  public void stop()
  {
    // Clears the drawing flags, stops the device outside demo mode, clears toasts and cancels the
    // refresh runnable.
    this.drawingActive = false;
    this.acquiring = false;
    if (!SettingsManager.demoMode)
      this.acquisition.stop();
    AppUtils.clearAllToasts();
    this.uiHandler.removeCallbacks(this.refreshTask);
  }

  public void setInfoToSfo(EcgExporter sfo)
  {
    // Fills the exporter's data model from the live-entry fields rather than the review ones, from
    // the settings and from ECG_Analysis. It then copies the samples.
    sfo.ecgData = new GenerateData();
    GenerateData data = sfo.ecgData;
    data.m_nLeadSystem = 0;
    data.m_Patient = new PatientInformation();
    PatientInformation patient = sfo.ecgData.m_Patient;
    patient.m_bPaid = false;
    patient.m_bUrgent = urgent == 1;
    // Sex values 0 and 1 pass through, and anything else is stored as 2.
    if (AppUtils.parseSex(patientGenderText) == 0)
      sfo.ecgData.m_Patient.m_nSex = 0;
    else if (AppUtils.parseSex(patientGenderText) == 1)
      sfo.ecgData.m_Patient.m_nSex = 1;
    else
      sfo.ecgData.m_Patient.m_nSex = 2;
    patient.m_nRace = 3;
    patient.m_Birth = new Date();
    Date birth = patient.m_Birth;
    birth.m_nYear = birthYear;
    birth.m_nMonth = birthMonth;
    birth.m_nDay = birthDay;
    patient.m_ApplyDate = AppUtils.parseDateTime(applyDateTime, false);
    // Age, height, weight and both pressures are stored with unit 1.
    patient.m_Age = new ComplexNumber();
    ComplexNumber age = patient.m_Age;
    age.nNumber = patientAge;
    age.nUnit = 1;
    patient.m_Height = new ComplexNumber();
    ComplexNumber height = patient.m_Height;
    height.nNumber = patientHeight;
    height.nUnit = 1;
    patient.m_Weight = new ComplexNumber();
    ComplexNumber weight = patient.m_Weight;
    weight.nNumber = patientWeight;
    weight.nUnit = 1;
    patient.m_LowPressure = new ComplexNumber();
    ComplexNumber lowPressure = patient.m_LowPressure;
    lowPressure.nNumber = diastolicPressure;
    lowPressure.nUnit = 1;
    patient.m_HighPressure = new ComplexNumber();
    ComplexNumber highPressure = patient.m_HighPressure;
    highPressure.nNumber = systolicPressure;
    highPressure.nUnit = 1;
    patient.m_sPID = patientIdText;
    patient.m_sFName = patientNameText;
    patient.m_sLName = "";
    patient.m_sSLName = "";
    patient.m_sHospitalizationNumber = hospitalizationNumberText;
    patient.m_sOutpatientNumber = outpatientNumberText;
    patient.m_sCheckNumber = checkNumberText;
    patient.m_sBedNumber = bedNumber;
    patient.m_sExamNumber = examNumber;
    patient.m_sApplyHospital = applyHospital;
    patient.m_sApplyDepartment = applyDepartment;
    patient.m_sApplyBranch = applyBranch;
    patient.m_sApplyDoctor = applyDoctor;
    patient.m_sUserDefined = new String[8];
    int item = 0;
    int count;
    while (true)
    {
      count = LoginManager.customNameCount;
      if (item >= count)
        break;
      // Only the first customCount slots carry data, and the remaining slots up to 8 are set to
      // "". customCount must not exceed 8, the length of this array and of customAnswers.
      sfo.ecgData.m_Patient.m_sUserDefined[item] = LoginManager.customNames[item] + "@" + customAnswers[item];
      item++;
    }
    for (; count < 8; count++)
      sfo.ecgData.m_Patient.m_sUserDefined[count] = "";
    sfo.ecgData.m_Hospital = new HospitalInfo();
    if (ECG_Main_Activity.isWebEnabled && ECG_Main_Activity.isEcgNet)
    {
      HospitalInfo hospital = sfo.ecgData.m_Hospital;
      hospital.m_sCheckDoctor = auditDoctorText;
      hospital.m_sCheckBranch = LoginManager.userBranch;
      hospital.m_sHospitalName = LoginManager.userHospital;
      hospital.m_sDepartment = LoginManager.userDept;
    }
    else
    {
      HospitalInfo hospital = sfo.ecgData.m_Hospital;
      hospital.m_sCheckDoctor = auditDoctorText;
      hospital.m_sHospitalName = SettingsManager.hospitalInformation;
      hospital.m_sDepartment = applyDepartment;
      hospital.m_sCheckBranch = "";
    }
    sfo.ecgData.m_Hospital.m_CheckDate = new DateTime();
    sfo.ecgData.m_Hospital.m_CheckDate.m_Date = new Date();
    // checkDate must have the year-month-day form with "-" and checkTime the hours:minutes:seconds
    // form with ":". Otherwise parseInt or the array access throws.
    String[] dateParts = checkDate.split("-");
    sfo.ecgData.m_Hospital.m_CheckDate.m_Date.m_nYear = Integer.parseInt(dateParts[0]);
    sfo.ecgData.m_Hospital.m_CheckDate.m_Date.m_nMonth = Integer.parseInt(dateParts[1]);
    sfo.ecgData.m_Hospital.m_CheckDate.m_Date.m_nDay = Integer.parseInt(dateParts[2]);
    sfo.ecgData.m_Hospital.m_CheckDate.m_Time = new Time();
    String[] timeParts = checkTime.split(":");
    sfo.ecgData.m_Hospital.m_CheckDate.m_Time.m_nHours = Integer.parseInt(timeParts[0]);
    sfo.ecgData.m_Hospital.m_CheckDate.m_Time.m_nMinutes = Integer.parseInt(timeParts[1]);
    sfo.ecgData.m_Hospital.m_CheckDate.m_Time.m_nSeconds = Integer.parseInt(timeParts[2]);
    HospitalInfo hospital = sfo.ecgData.m_Hospital;
    hospital.m_sAuditDoctor = auditDoctorName;
    hospital.m_sAuditHospital = "";
    hospital.m_sAuditDepartment = "";
    hospital.m_sAuditBranch = "";
    hospital.m_sJudgeDoctor = "";
    hospital.m_sDiagnoseDoctor = "";
    hospital.m_AuditDate = new DateTime();
    sfo.ecgData.m_Hospital.m_AuditDate.m_Date = new Date();
    sfo.ecgData.m_Hospital.m_AuditDate.m_Time = new Time();
    sfo.ecgData.m_Device = new DeviceInfo();
    sfo.ecgData.m_Device.m_nAnalysisLibVer = ECG_Analysis.GetLibVersion();
    GenerateData deviceData = sfo.ecgData;
    DeviceInfo device = deviceData.m_Device;
    device.m_nAcquisitionDeviceVer = 82;
    device.m_sDeviceID = SettingsManager.machineNum;
    device.m_sProgramVer = AppUtils.AppPaths.accountId;
    device.m_sModelName = "Tablet ECG";
    device.m_sManufacturerName = "EXAMPLE MED";
    device.m_sCustomTagName = "";
    device.m_sCustomTagValue = "";
    deviceData.m_Filter = new FilterInfo();
    GenerateData filterData = sfo.ecgData;
    FilterInfo filter = filterData.m_Filter;
    filter.m_nHPType = SettingsManager.filterBaseline;
    filter.m_nEMGType = SettingsManager.filterEmg;
    filter.m_nNotchType = SettingsManager.filterAc;
    filter.m_nLPType = SettingsManager.filterLowPass;
    filterData.m_Param = new AnalysisMeasurements();
    if (ECG_Analysis.PExist != 0)
      sfo.ecgData.m_Param.m_bPExits = true;
    else
      sfo.ecgData.m_Param.m_bPExits = false;
    AnalysisMeasurements param = sfo.ecgData.m_Param;
    param.m_nHR = (short)ECG_Analysis.analysis_HR;
    param.m_nPAxis = (short)ECG_Analysis.P_Axis;
    param.m_nQRSAxis = (short)ECG_Analysis.QRS_Axis;
    param.m_nTAxis = (short)ECG_Analysis.T_Axis;
    param.m_nPRInterval = (short)ECG_Analysis.PR_Interval;
    param.m_nQRSDuration = (short)ECG_Analysis.QRS_Duration;
    param.m_nQTInterval = (short)ECG_Analysis.QT_Interval;
    param.m_nQTcInterval = (short)ECG_Analysis.QTc_Interval;
    param.m_nPWidth = (short)ECG_Analysis.PWidth;
    // Amplitudes go back to thousandths as shorts, so 1.85 is stored as 1850.
    param.m_nRV5 = (short)(int)(ECG_Analysis.RV5 * 1000.0F);
    param.m_nSV1 = (short)(int)(ECG_Analysis.SV1 * 1000.0F);
    param.m_nRV6 = (short)(int)(ECG_Analysis.RV6 * 1000.0F);
    param.m_nSV2 = (short)(int)(ECG_Analysis.SV2 * 1000.0F);
    param.m_nRAVL = 0;
    param.m_nSV3 = 0;
    // The state is 0 when a heart rate is present and -1 when it is zero.
    param.m_nCrisisState = (short)(param.m_nHR != 0 ? 0 : -1);
    // Up to ten diagnoses come from splitting the joined text on "&"; "A&" plus "B&C&" gives A, B
    // and C. The first gets Code1 and the others a fixed code, and empty entries leave their slot
    // null.
    String[] diagnoses = (ECG_Analysis.analysis_Classfly + ECG_Analysis.analysis_Result).split("&");
    sfo.ecgData.m_Result = new AnalysisDiagnosis[diagnoses.length < 10 ? diagnoses.length : 10];
    for (int n = 0; n < 10 && n < diagnoses.length; n++)
    {
      if (!diagnoses[n].isEmpty())
      {
        sfo.ecgData.m_Result[n] = new AnalysisDiagnosis();
        AnalysisDiagnosis diagnosis;
        int code;
        if (n == 0)
        {
          diagnosis = sfo.ecgData.m_Result[n];
          code = ECG_Analysis.Code1;
        }
        else
        {
          diagnosis = sfo.ecgData.m_Result[n];
          code = 29999;
        }
        diagnosis.m_nDiagnosisCode = code;
        sfo.ecgData.m_Result[n].m_sDiagnosisText = diagnoses[n];
      }
    }
    sfo.ecgData.m_Waveform = new WaveformDataInfo();
    // sourceMode 0 stores 12 leads and any other mode 6. The ECG length is seconds times rate, so
    // 10 seconds at 1000 Hz gives 10000.
    sfo.ecgData.m_Waveform.m_nLeads = SettingsManager.sourceMode == 0 ? 12 : 6;
    WaveformDataInfo waveform = sfo.ecgData.m_Waveform;
    waveform.m_nSaveSecond = recordSeconds;
    int rate = sampleRate;
    waveform.m_nSampleRate = (short)rate;
    waveform.m_nECGDataLength = waveform.m_nSaveSecond * rate;
    waveform.m_nDomDataLength = (short)ECG_Analysis.lengthParam;
    waveform.m_GlobalWavePos = new LeadWavePos();
    WaveformDataInfo waveformPos = sfo.ecgData.m_Waveform;
    LeadWavePos globalPos = waveformPos.m_GlobalWavePos;
    short[] domLine = ECG_Analysis.domLine;
    globalPos.m_nPStart = domLine[0];
    globalPos.m_nPEnd = domLine[1];
    globalPos.m_nQRSStart = domLine[2];
    globalPos.m_nQRSEnd = domLine[3];
    globalPos.m_nTEnd = domLine[4];
    // Per-lead wave positions come five at a time from leadsDomLine. Measurements are copied only
    // for leads whose measurement info exists.
    int leads = waveformPos.m_nLeads;
    waveformPos.m_LeadWavePos = new LeadWavePos[leads];
    waveformPos.m_MeasInfo = new LeadMeasInfo[leads];
    int lead = 0;
    while (true)
    {
      WaveformDataInfo leadWaveform = sfo.ecgData.m_Waveform;
      if (lead >= leadWaveform.m_nLeads)
        break;
      leadWaveform.m_LeadWavePos[lead] = new LeadWavePos();
      WaveformDataInfo measWaveform = sfo.ecgData.m_Waveform;
      LeadWavePos[] leadPos = measWaveform.m_LeadWavePos;
      LeadWavePos pos = leadPos[lead];
      short[] leadsDomLine = ECG_Analysis.leadsDomLine;
      int base = lead * 5;
      pos.m_nPStart = leadsDomLine[base];
      leadPos[lead].m_nPEnd = leadsDomLine[base + 1];
      leadPos[lead].m_nQRSStart = leadsDomLine[base + 2];
      leadPos[lead].m_nQRSEnd = leadsDomLine[base + 3];
      leadPos[lead].m_nTEnd = leadsDomLine[base + 4];
      if (ECG_Analysis.leadsMeasInfo[lead] != null)
      {
        measWaveform.m_MeasInfo[lead] = new LeadMeasInfo();
        LeadMeasInfo[] measInfo = sfo.ecgData.m_Waveform.m_MeasInfo;
        LeadMeasInfo info = measInfo[lead];
        LeadMeasInfo[] leadsMeasInfo = ECG_Analysis.leadsMeasInfo;
        info.m_nPDuration = leadsMeasInfo[lead].m_nPDuration;
        measInfo[lead].m_nPRInterval = leadsMeasInfo[lead].m_nPRInterval;
        measInfo[lead].m_nQRSDuration = leadsMeasInfo[lead].m_nQRSDuration;
        measInfo[lead].m_nQTInterval = leadsMeasInfo[lead].m_nQTInterval;
        measInfo[lead].m_nQDuration = leadsMeasInfo[lead].m_nQDuration;
        measInfo[lead].m_nRDuration = leadsMeasInfo[lead].m_nRDuration;
        measInfo[lead].m_nSDuration = leadsMeasInfo[lead].m_nSDuration;
        measInfo[lead].m_nR2Duration = leadsMeasInfo[lead].m_nR2Duration;
        measInfo[lead].m_nS2Duration = leadsMeasInfo[lead].m_nS2Duration;
        measInfo[lead].m_nQAmplitude = leadsMeasInfo[lead].m_nQAmplitude;
        measInfo[lead].m_nRAmplitude = leadsMeasInfo[lead].m_nRAmplitude;
        measInfo[lead].m_nSAmplitude = leadsMeasInfo[lead].m_nSAmplitude;
        measInfo[lead].m_nR2Amplitude = leadsMeasInfo[lead].m_nR2Amplitude;
        measInfo[lead].m_nS2Amplitude = leadsMeasInfo[lead].m_nS2Amplitude;
        measInfo[lead].m_nJAmplitude = leadsMeasInfo[lead].m_nJAmplitude;
        measInfo[lead].m_nPAmplitude = leadsMeasInfo[lead].m_nPAmplitude;
        measInfo[lead].m_nP2Amplitude = leadsMeasInfo[lead].m_nP2Amplitude;
        measInfo[lead].m_nTAmplitude = leadsMeasInfo[lead].m_nTAmplitude;
        measInfo[lead].m_nT2Amplitude = leadsMeasInfo[lead].m_nT2Amplitude;
        measInfo[lead].m_nSTSlope = leadsMeasInfo[lead].m_nSTSlope;
        measInfo[lead].m_nPMorphology = leadsMeasInfo[lead].m_nPMorphology;
        measInfo[lead].m_nTMorphology = leadsMeasInfo[lead].m_nTMorphology;
        measInfo[lead].m_nIDuration = leadsMeasInfo[lead].m_nIDuration;
        measInfo[lead].m_nKDuration = leadsMeasInfo[lead].m_nKDuration;
        measInfo[lead].m_nIntrinsicoidDeflection = leadsMeasInfo[lead].m_nIntrinsicoidDeflection;
        measInfo[lead].m_nRecordConditinon = leadsMeasInfo[lead].m_nRecordConditinon;
        measInfo[lead].m_nJST20Amplitude = leadsMeasInfo[lead].m_nJST20Amplitude;
        measInfo[lead].m_nJST60Amplitude = leadsMeasInfo[lead].m_nJST60Amplitude;
        measInfo[lead].m_nJST80Amplitude = leadsMeasInfo[lead].m_nJST80Amplitude;
        measInfo[lead].m_nJST1_16AveRRInterAmp = leadsMeasInfo[lead].m_nJST1_16AveRRInterAmp;
        measInfo[lead].m_nJST1_8AveRRInterAmp = leadsMeasInfo[lead].m_nJST1_8AveRRInterAmp;
        measInfo[lead].m_sQRSName = leadsMeasInfo[lead].m_sQRSName;
      }
      lead++;
    }
    int sourceMode = SettingsManager.sourceMode;
    // Twelve-lead mode copies from startOffset onward and fills all but startOffset values of the
    // array.
    if (sourceMode == 0)
    {
      short[] source = displaySamples;
      int start = startOffset;
      short[] ecgData = sfo.samples;
      System.arraycopy(source, start, ecgData, 0, ecgData.length - start);
    }
    else if (sourceMode == 1)
    {
      // Six-lead mode moves lead n from display block n * length / 12 to file block n * length /
      // 6, the layout loadPatientInfo reads back.
      for (int n = 0; n < 6; n++)
      {
        short[] source = displaySamples;
        int start = startOffset;
        short[] ecgData = sfo.samples;
        System.arraycopy(source, start + ecgData.length / 12 * n, ecgData, ecgData.length / 6 * n, ecgData.length / 12);
      }
    }
    short[] domSource = ECG_Analysis.DomData;
    short[] domData = sfo.secondarySamples;
    System.arraycopy(domSource, 0, domData, 0, domData.length);
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
  {
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder)
  {
    Logger.debug("surfaceCreated");
    // Layout runs only before the configuration has been loaded, using the screen width and this
    // view's height.
    if (!this.configLoaded)
      layoutGrid(ECG_Main_Activity.screenWidth, getHeight());
    // A recreated surface gets a new draw thread, because surfaceDestroyed sets the field to null.
    if (this.drawThread == null)
    {
      this.drawThread = new DrawBackgroundThread();
      DrawBackgroundThread thread = this.drawThread;
      thread.running = true;
      thread.start();
    }
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder)
  {
    // Tells the thread to stop by clearing its flag without waiting for it, then stops drawing
    // without keeping a record.
    DrawBackgroundThread thread = this.drawThread;
    if (thread != null)
    {
      thread.running = false;
      this.drawThread = null;
    }
    stopDrawing(false);
  }

  /**
   * Loop that prepares the screen off the UI thread and then keeps the surface updated. While
   * drawing is active it plays a pending beat sound and posts the wave area without sleeping.
   * Otherwise it sleeps 200 ms between checks and hides the idle scroll bar in review.
   */
  class DrawBackgroundThread extends Thread
  {
    public boolean running;

    @Override
    public void run()
    {
      Logger.debug("DrawBGThread - run()");
      ECG_DrawView.this.getColorConfiguration();
      ECG_DrawView.this.initDraw();
      // An auto start is handed to the handler as message 11. A launch with a data file switches
      // to review and sends message 6.
      if (ECG_Main_Activity.autoStartAd)
      {
        ECG_DrawView.this.uiHandler.sendEmptyMessage(11);
        ECG_Main_Activity.autoStartAd = false;
      }
      else if (ECG_Main_Activity.launchMode == 2 && ECG_Main_Activity.hasDataFile)
      {
        ECG_Main_Activity.hasDataFile = false;
        ECG_DrawView view = ECG_DrawView.this;
        view.reviewMode = true;
        view.uiHandler.sendEmptyMessage(6);
      }
      while (this.running)
      {
        if (ECG_DrawView.this.drawingActive)
        {
          // The sound flag is cleared before the sound plays, so each mark sounds once, and only
          // when sound is enabled.
          if (!SettingsManager.demoMode && ECG_Analysis.playSoundMark.get(0) == 1)
          {
            ECG_Analysis.playSoundMark.put(0, (byte)0);
            if (ECG_DrawView.soundEnabled)
              ECG_DrawView.this.acquisition.playSound(0);
          }
          ECG_DrawView view = ECG_DrawView.this;
          // Posts the wave area with a full-surface lock, so the whole view is refreshed on each
          // pass.
          view.postToSurface(view.waveRect, true);
          continue;
        }
        try
        {
          Thread.sleep(200L);
          // Hide the scroll bar once it has been idle long enough
          if (ECG_DrawView.this.scrollPending && System.currentTimeMillis() - ECG_DrawView.this.scrollShownTime > ECG_DrawView.this.scrollHideDelay
                  && ECG_DrawView.this.reviewMode)
          {
            // Message 7 is sent at most once per redraw, because scrollPending is cleared right
            // after.
            ECG_DrawView.this.uiHandler.sendEmptyMessage(7);
            ECG_DrawView.this.scrollPending = false;
          }
        }
        catch (InterruptedException e)
        {
          e.printStackTrace();
        }
      }
    }
  }
}
