/*
 * Shows one page of the device settings screen, chosen by the host activity's selectedIndex, and
 * moves values between that page's widgets and the static fields of SettingsManager. onCreateView
 * picks a layout from one of five page arrays according to global ECG_Main_Activity flags, fills
 * the widgets from SettingsManager and registers this fragment as click listener on each row.
 * onClick either flips a switch in place, opens a dialog, or pushes a selection fragment that
 * receives the current position under "Index". onActivityResult writes a returned position back
 * through lastClickedId, and saveSettings reads the current page's text fields and switches before
 * persisting. The static label arrays hold labels only after initOptions has run, and
 * drawGridBackground paints a sample grid and waveform for the display color page.
 */
package com.jaltedor.ecgtab.dialog;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.jaltedor.ecgtab.R;
import com.jaltedor.ecgtab.SettingsManager;
import com.jaltedor.ecgtab.ECG_DrawView;
import com.jaltedor.ecgtab.ECG_Main_Activity;
import com.jaltedor.ecgtab.AppUtils;
import com.jaltedor.ecgtab.EcgXmlStore;
import com.jaltedor.ecgtab.WEB_ClientInterface;
import com.jaltedor.ecgtab.activity.SettingActivity;
import com.jaltedor.ecgtab.LoginManager;

import java.io.IOException;

/**
 * Implementing View.OnClickListener lets every row registered in onCreateView share the single
 * onClick dispatcher, which tells rows apart by view id. The fields currentLayoutId, rootView and
 * lastClickedId tie onCreateView, onClick, onActivityResult and saveSettings to the page that is
 * currently inflated.
 */
public class SettingContentFragment extends Fragment implements View.OnClickListener {

    /**
     * Page list used when no special flag applies. onCreateView indexes it with
     * SettingActivity.selectedIndex, so position 3 opens the print page here, and a selectedIndex
     * of 9 or more would throw ArrayIndexOutOfBoundsException.
     */
    private int[] layoutsDefault = new int[] {
            R.layout.fragment_setting_hospital_info,
            R.layout.fragment_setting_ecg_record,
            R.layout.fragment_setting_rhythm_lead,
            R.layout.fragment_setting_print,
            R.layout.fragment_setting_display_mode,
            R.layout.fragment_setting_display_color,
            R.layout.fragment_setting_filter,
            R.layout.fragment_setting_auto_analysis,
            R.layout.fragment_setting_others,
    };

    /**
     * Seven pages, without the hospital info and print pages, used when isMsunsoft is set. The
     * same selectedIndex lands on a different page here: index 3 gives the display color page
     * instead of print, and index 0 gives the ECG record page.
     */
    private int[] layoutsNoHospitalNoPrint = new int[] {
            R.layout.fragment_setting_ecg_record,
            R.layout.fragment_setting_rhythm_lead,
            R.layout.fragment_setting_display_mode,
            R.layout.fragment_setting_display_color,
            R.layout.fragment_setting_filter,
            R.layout.fragment_setting_auto_analysis,
            R.layout.fragment_setting_others,
    };

    /**
     * Eight pages, the default list without the auto analysis page, used when isStandardMode is
     * false. The others page moves from position 8 to position 7.
     */
    private int[] layoutsNoAutoAnalysis = new int[] {
            R.layout.fragment_setting_hospital_info,
            R.layout.fragment_setting_ecg_record,
            R.layout.fragment_setting_rhythm_lead,
            R.layout.fragment_setting_print,
            R.layout.fragment_setting_display_mode,
            R.layout.fragment_setting_display_color,
            R.layout.fragment_setting_filter,
            R.layout.fragment_setting_others,
    };

    /**
     * Eight pages used when both isWebEnabled and isEcgNet are set. It keeps the filter and auto
     * analysis pages and leaves out the print page, so index 3 opens display mode and index 7
     * opens others.
     */
    private int[] layoutsNoFilter = new int[] {
            R.layout.fragment_setting_hospital_info,
            R.layout.fragment_setting_ecg_record,
            R.layout.fragment_setting_rhythm_lead,
            R.layout.fragment_setting_display_mode,
            R.layout.fragment_setting_display_color,
            R.layout.fragment_setting_filter,
            R.layout.fragment_setting_auto_analysis,
            R.layout.fragment_setting_others,
    };

    /**
     * Seven pages used when launchMode is 2, without the filter and auto analysis pages; position
     * 6 is the others page.
     */
    private int[] layoutsNoAutoNoFilter = new int[] {
            R.layout.fragment_setting_hospital_info,
            R.layout.fragment_setting_ecg_record,
            R.layout.fragment_setting_rhythm_lead,
            R.layout.fragment_setting_print,
            R.layout.fragment_setting_display_mode,
            R.layout.fragment_setting_display_color,
            R.layout.fragment_setting_others,
    };

    /**
     * Layout resource chosen in onCreateView. saveSettings compares against it to decide which
     * widgets to read; pages with no branch there (rhythm lead, display mode, display color,
     * filter) keep their values only through onActivityResult writes.
     */
    private int currentLayoutId;

    /**
     * Inflated page view. saveSettings and onClick look every widget up through it, so both depend
     * on onCreateView having run for the current page.
     */
    View rootView = null;

    /**
     * Becomes true the first time a returned display mode differs from the stored one. No code in
     * this class sets it back to false, so once raised it stays raised for this instance.
     */
    public boolean displayModeChanged = false;
    public boolean unusedFlag = false;

    /**
     * View id of the last clicked row, recorded by onClick before it branches. onActivityResult
     * uses it to decide which setting a returned position belongs to, so only one selection can be
     * pending at a time; a later click on any row, even a switch toggle, overwrites it.
     */
    private int lastClickedId;
    /**
     * Label arrays are static and shared by every instance. Each one is indexed directly, or
     * through a SettingsManager mapping, when onCreateView labels a button, so a stored value
     * outside an array's size throws ArrayIndexOutOfBoundsException while the page is built.
     */
    public static String[] selectionModeOptions = new String[2];
    public static String[] uploadModeOptions = new String[2];
    public static String[] uploadMethodOptions = new String[2];
    public static String[] datFormatOptions = new String[6];
    public static String[] imgFormatOptions = new String[3];
    public static String[] dicomFormatOptions = new String[4];
    public static String[] preSampleOptions = new String[5];
    public static String[] leadOptions = new String[12];
    public static String[] printModeOptions = new String[16];
    public static String[] printMode6x1Options = new String[2];
    public static String[] displayModeOptions = new String[7];
    public static String[] speedOptions = new String[6];
    public static String[] gainOptions = new String[9];
    public static String[] speedGainSelectOptions = new String[2];
    public static String[] displayColorOptions = new String[3];
    public static String[] acFilterOptions = new String[3];
    public static String[] blFilterOptions = new String[7];
    public static String[] emgFilterOptions = new String[7];
    public static String[] lpFilterOptions = new String[4];
    public static String[] pacemakerOptions = new String[4];
    /**
     * Set on the first initOptions call, so the arrays are filled once per process and keep the
     * strings resolved from that first Context.
     */
    public static boolean optionsInitialized = false;
    /**
     * Holds the dialog built by the latest showColorPicker call; each call replaces the reference.
     */
    private com.jaltedor.ecgtab.ColorPickerDialog colorPickerDialog;
    /**
     * Texts for the clear-worklist, rematch and password dialogs. This class only reads these
     * static strings, passing them to the show*Dialog methods.
     */
    public static String wideGridColorName;
    public static String clearWorklistTitle;
    public static String clearWorklistMessage;
    public static String rematchTitle;
    public static String rematchMessage;
    public static String passwordModifyTitle;
    public static String passwordModifyMessage;

    public static String alertTitleUnused;
    public static String alertMessageUnused;
    public static String deviceNameUnused;
    public static String alertButtonUnused;

    /**
     * Fills every label array from resources or fixed literals. The flag is raised before any
     * assignment and checked first, so later calls return at once even if the Context's language
     * differs.
     */
    public static void initOptions(Context c) {
        if (optionsInitialized) return;
        optionsInitialized = true;

        selectionModeOptions[0] = c.getResources().getString(R.string.selection_mode_auto);
        selectionModeOptions[1] = c.getResources().getString(R.string.selection_mode_manual);
        // Fixed literals rather than resources; onCreateView shows them only in EcgNet mode,
        // indexed by ServerConfig.uploadType.
        uploadModeOptions[0] = "上级判读";
        uploadModeOptions[1] = "网络存储";

        // Position 0 ("FTP") is the value onCreateView checks to decide whether the data and image
        // format rows are shown.
        uploadMethodOptions[0] = "FTP";
        uploadMethodOptions[1] = "DICOM";

        // Position 0 is the localized "off" label. The same array labels both uploadDatFormat and
        // exportDatFormat, so both settings share this position order.
        datFormatOptions[0] = c.getResources().getString(R.string.selection_off);
        datFormatOptions[1] = "EM-XML";
        datFormatOptions[2] = "SCP";
        datFormatOptions[3] = "DICOM";
        datFormatOptions[4] = "FDA-XML";
        datFormatOptions[5] = "BKG";

        // Position 0 is again the "off" label, shared by uploadImgFormat and exportImgFormat.
        imgFormatOptions[0] = c.getResources().getString(R.string.selection_off);
        imgFormatOptions[1] = "PDF";
        imgFormatOptions[2] = "JPEG";

        dicomFormatOptions[0] = "DICOM-12L";
        dicomFormatOptions[1] = "DICOM-STANDARD";
        dicomFormatOptions[2] = "DICOM-PDF";
        dicomFormatOptions[3] = "DICOM-IMAGE";

        // Five pre-sample choices indexed directly by ServerConfig.recordPreSample.
        preSampleOptions[0] = c.getResources().getString(R.string.selection_off);
        preSampleOptions[1] = c.getResources().getString(R.string.selection_pre_sample_3s);
        preSampleOptions[2] = c.getResources().getString(R.string.selection_pre_sample_5s);
        preSampleOptions[3] = c.getResources().getString(R.string.selection_pre_sample_10s);
        preSampleOptions[4] = c.getResources().getString(R.string.selection_pre_sample_unlimited);

        // The twelve standard lead names in the order singleLead, firstLead, secondLead and
        // thirdLead are indexed; a stored lead of 12 or more has no label.
        leadOptions[0] = "I";
        leadOptions[1] = "II";
        leadOptions[2] = "III";
        leadOptions[3] = "aVR";
        leadOptions[4] = "aVL";
        leadOptions[5] = "aVF";

        leadOptions[6] = "V1";
        leadOptions[7] = "V2";
        leadOptions[8] = "V3";
        leadOptions[9] = "V4";
        leadOptions[10] = "V5";
        leadOptions[11] = "V6";

        // The print mode button is labelled through SettingsManager.toLeadCode(outputPrintFormat),
        // and a returned position is converted back with SettingsManager.fromLeadCode, so this
        // array's order has to agree with those two mappings.
        printModeOptions[0] = c.getResources().getString(R.string.st_print_mode_p_12x1);
        printModeOptions[1] = c.getResources().getString(R.string.st_print_mode_p_6x2_1r);
        printModeOptions[2] = c.getResources().getString(R.string.st_print_mode_p_3x4_1r_1l);
        printModeOptions[3] = c.getResources().getString(R.string.st_print_mode_p_3x4_1r_3l);
        printModeOptions[4] = c.getResources().getString(R.string.st_print_mode_p_3x4_3r);
        printModeOptions[5] = c.getResources().getString(R.string.st_print_mode_p_1r_3l);
        printModeOptions[6] = c.getResources().getString(R.string.st_print_mode_p_1r_6l);
        printModeOptions[7] = c.getResources().getString(R.string.st_print_mode_l_12x1);
        printModeOptions[8] = c.getResources().getString(R.string.st_print_mode_l_6x2_1r);
        printModeOptions[9] = c.getResources().getString(R.string.st_print_mode_l_3x4_1r_1l);
        printModeOptions[10] = c.getResources().getString(R.string.st_print_mode_l_3x4_1r_3l);
        printModeOptions[11] = c.getResources().getString(R.string.st_print_mode_l_3x4_3r);
        printModeOptions[12] = c.getResources().getString(R.string.st_print_mode_l_1r_3l);
        printModeOptions[13] = c.getResources().getString(R.string.st_print_mode_l_1r_6l);

        printMode6x1Options[0] = c.getResources().getString(R.string.st_print_mode_p_6x1);
        printMode6x1Options[1] = c.getResources().getString(R.string.st_print_mode_l_6x1);

        // Indexed directly by ServerConfig.displayMode, with seven positions from 0 to 6.
        displayModeOptions[0] = "12 x 1";
        displayModeOptions[1] = "6 x 2";
        displayModeOptions[2] = "6 x 2 + 1R";
        displayModeOptions[3] = "3 x 4";
        displayModeOptions[4] = "3 x 4 + 1R";
        displayModeOptions[5] = "3 x 4 + 3R";
        displayModeOptions[6] = "1R";

        // Labelled through SettingsManager.toSpeedIndex(speed); a returned position is stored
        // through SettingsManager.toPaceIndex, so position 4 reads "25 mm/s" only while both
        // mappings agree with this order.
        speedOptions[0] = "5 mm/s";
        speedOptions[1] = "6.25 mm/s";
        speedOptions[2] = "10 mm/s";
        speedOptions[3] = "12.5 mm/s";
        speedOptions[4] = "25 mm/s";
        speedOptions[5] = "50 mm/s";

        // Labelled through SettingsManager.toGainIndex(gain) and written back through
        // SettingsManager.fromGainIndex; position 8 is the AGC entry.
        gainOptions[0] = "1.25 mm/mV";
        gainOptions[1] = "2.5 mm/mV";
        gainOptions[2] = "5 mm/mV";
        gainOptions[3] = "10 mm/mV";
        gainOptions[4] = "10/5 mm/mV";
        gainOptions[5] = "20/10 mm/mV";
        gainOptions[6] = "20 mm/mV";
        gainOptions[7] = "40 mm/mV";
        gainOptions[8] = "AGC";

        // Position 0 is the "common" choice: onClick passes IsCommon as true exactly when
        // speedSelect or gainSelect is 0.
        speedGainSelectOptions[0] = c.getResources().getString(R.string.selection_speed_gain_select_common);
        speedGainSelectOptions[1] = c.getResources().getString(R.string.selection_speed_gain_select_all);

        displayColorOptions[0] = c.getResources().getString(R.string.selection_color_1);
        displayColorOptions[1] = c.getResources().getString(R.string.selection_color_2);
        displayColorOptions[2] = c.getResources().getString(R.string.selection_color_3);

        // The four filter arrays are labelled through SettingsManager.toLeadIndex of the stored
        // filter value, and returned positions go through lookupLeadTable with table numbers 0 to
        // 3 for AC, baseline, EMG and low-pass.
        acFilterOptions[0] = "OFF";
        acFilterOptions[1] = "50 Hz";
        acFilterOptions[2] = "60 Hz";

        blFilterOptions[0] = "OFF";
        blFilterOptions[1] = "0.05 Hz";
        blFilterOptions[2] = "0.16 Hz";
        blFilterOptions[3] = "0.25 Hz";
        blFilterOptions[4] = "0.32 Hz";
        blFilterOptions[5] = "0.50 Hz";
        blFilterOptions[6] = "0.67 Hz";

        emgFilterOptions[0] = "OFF";
        emgFilterOptions[1] = "20 Hz";
        emgFilterOptions[2] = "25 Hz";
        emgFilterOptions[3] = "30 Hz";
        emgFilterOptions[4] = "35 Hz";
        emgFilterOptions[5] = "40 Hz";
        emgFilterOptions[6] = "45 Hz";

        lpFilterOptions[0] = "OFF";
        lpFilterOptions[1] = "75 Hz";
        lpFilterOptions[2] = "100 Hz";
        lpFilterOptions[3] = "150 Hz";

        // Indexed directly by SettingsManager.paceMarker, which onActivityResult stores without
        // mapping.
        pacemakerOptions[0] = c.getResources().getString(R.string.st_pacemake_off);
        pacemakerOptions[1] = c.getResources().getString(R.string.st_pacemake_low);
        pacemakerOptions[2] = c.getResources().getString(R.string.st_pacemake_middle);
        pacemakerOptions[3] = c.getResources().getString(R.string.st_pacemake_high);
    }

    /**
     * Drawing state shared by drawGridBackground and drawWaveSegment. drawGridBackground sets the
     * clip rectangle, start x and baseline before its first drawWaveSegment call, and
     * drawWaveSegment keeps the previous y in lastWaveY between calls.
     */
    private android.graphics.Rect waveRect = new Rect();
    private float waveX, waveStartX, waveEndX;
    private float lastWaveY, waveBaseY;

    /**
     * Builds a bitmap the size of the view with a fine grid, a wide grid, one channel of demo ECG
     * and a scale label, and sets it as the view background. Bitmap.createBitmap rejects a zero
     * width or height, so the view must already be laid out when this runs.
     */
    void drawGridBackground(ImageView imageview) {
        if (imageview == null) {
            return;
        }

        android.graphics.Canvas canvas = new Canvas();
        int left, top;
        // ecgWidth and ecgHeight equal the view size, so the centring arithmetic below gives left
        // and top of 0 and the grid fills the whole view.
        int ecgWidth = imageview.getWidth();
        int ecgHeight = imageview.getHeight();
        left = (imageview.getWidth() - ecgWidth) / 2;
        top = (imageview.getHeight() - ecgHeight) / 2;

        android.graphics.Bitmap bitmap = Bitmap.createBitmap(imageview.getWidth(), imageview.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        // Background, grid, wave and text colors all come from SettingsManager, which onCreateView
        // sets from the chosen color scheme before the page is shown.
        canvas.drawColor(SettingsManager.bkColor);

        Paint pBlack = new Paint();
        Paint pRed = new Paint();
        Paint pText = new Paint();
        Paint mPaint = new Paint();

        pBlack.setColor(SettingsManager.thinGridColor);
        pRed.setColor(SettingsManager.wideGridColor);
        mPaint.setColor(SettingsManager.waveColor);
        pText.setColor(SettingsManager.textColor);
        pText.setTextSize(20);
        pText.setFakeBoldText(true);
        mPaint.setAntiAlias(true);

        int index = 0;
        // Fine vertical lines sit every gridStep pixels, skipping every 25th index; with a
        // gridStep of 10 and a width of 400, i runs 0 to 39 and lines appear at x = 10 through
        // 390, leaving x = 0 for the wide grid.
        for (int i = 0; i * ECG_DrawView.gridStep < ecgWidth; i++) {
            int startX = i * ECG_DrawView.gridStep + left;
            int startY = top;
            int stopY = top + ecgHeight;
            if ((i % 25) != 0) {
                // 普通竖线
                canvas.drawLine(startX, startY, startX, stopY, pBlack);
            }
        }
        // Same rule for horizontal lines, one per gridStep down the height, skipping every 25th
        // index.
        for (int i = 0; i * ECG_DrawView.gridStep < ecgHeight; i++) {
            int startX = left;
            int stopX = left + ecgWidth;
            int startY = i * ECG_DrawView.gridStep + top;
            if ((i % 25) != 0) {
                // 普通横线
                canvas.drawLine(startX, startY, stopX, startY, pBlack);
            }
        }
        // Wide lines every fifth step, drawn after the fine lines so they sit on top. The <= test
        // also draws a line exactly on the right edge when the width is a multiple of gridStep.
        for (int i = 0; i * ECG_DrawView.gridStep <= ecgWidth; i += 5) {
            int startX = i * ECG_DrawView.gridStep + left;
            int startY = top;
            int stopY = top + ecgHeight;
            // 深色竖线
            canvas.drawLine(startX, startY, startX, stopY, pRed);
        }
        for (int i = 0; i * ECG_DrawView.gridStep <= ecgHeight; i += 5) {
            int startX = left;
            int stopX = left + ecgWidth;
            int startY = i * ECG_DrawView.gridStep + top;
            // 深色横线
            canvas.drawLine(startX, startY, stopX, startY, pRed);
        }

        // Twelve channel texts are parsed into one buffer of 60000 shorts, twelve blocks of 5000.
        // sampleLength starts at 5000 and each parseShortLine call returns the value used for the
        // next channel.
        String[] channelTexts = new String[12];
        short[] demoSamples = new short[60000];
        int sampleLength;
        try {
            // The demo file is read from the app's assets; any IOException from opening or reading
            // it lands in the catch below.
            EcgXmlStore.readChannelTexts(getActivity().getResources().getAssets().open("demodata/DemoData.xml"), channelTexts);
            sampleLength = 5000;
            for (int channelIndex = 0; channelIndex < 12; channelIndex++)
                sampleLength = ECG_DrawView.parseShortLine(channelTexts[channelIndex], demoSamples, sampleLength, channelIndex);
        } catch (IOException e) {
            e.printStackTrace();
            // On failure sampleLength is 0, so the draw loop still runs and its buffer offsets
            // reduce to index alone.
            sampleLength = 0;
        }

        // waveX counts pixels from 0 while waveStartX is the left edge; drawWaveSegment treats
        // waveX == waveStartX as the first point, which holds on the first call because left is 0
        // here.
        waveX = 0;
        waveStartX = left;
        waveEndX = waveStartX + ecgWidth;
        waveBaseY = top + (ecgHeight / 2);
        waveRect.set(left, top, left + ecgWidth, top + ecgHeight);
        // Channel 1 is read from offset sampleLength * channel + index, so with sampleLength 5000
        // the samples start at 5000, the second block of the buffer.
        int channel = 1;
        // Each step consumes scaleFactor samples and advances x by ECG_DrawView.scale; with a
        // scale of 1 and a width of 800, about 799 steps read about 3196 samples.
        int scaleFactor = 4;
        // Draw the demo waveform of one channel across the preview
        while (waveX < ecgWidth - 1) {
            int sampleValue = AppUtils.pickPeakWindow(channel, sampleLength * channel + index, demoSamples, (float) scaleFactor, sampleLength);
            drawWaveSegment(sampleValue, canvas, false, null, mPaint);

            index += scaleFactor;
            waveX += ECG_DrawView.scale;
        }

        // ecgWidth is reused as the label's x position, 180 pixels left of the right edge, with
        // the text baseline at y = 20.
        ecgWidth -= 180;
        canvas.drawText("25mm/S 10mm/mV", ecgWidth, 20, pText);

        // View.setBackground exists from API 16 (JELLY_BEAN); older versions need
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            imageview.setBackground(new BitmapDrawable(null, bitmap));
        } else {
            imageview.setBackgroundDrawable(new BitmapDrawable(null, bitmap));
        }
    }

    /**
     * Copies the widgets of the page named by currentLayoutId into SettingsManager, then persists.
     * Selection results were already written by onActivityResult, so pages without a branch here
     * only need the final persist call.
     */
    public void saveSettings() {
        if (currentLayoutId == R.layout.fragment_setting_hospital_info) {
            // In EcgNet mode onCreateView hides or disables these fields, and this branch skips
            // them so the stored server settings stay as they are.
            if (!ECG_Main_Activity.isEcgNet) {
                // Hospital text is limited by AppUtils.truncateToBytes with a limit of 63; the
                // server fields below are stored exactly as typed, including empty text.
                SettingsManager.hospitalInformation = AppUtils.truncateToBytes(((EditText) rootView.findViewById(R.id.et_setting_hospital_info)).getText().toString(), 63);
                SettingsManager.ServerConfig.ftpAddress = ((EditText) rootView.findViewById(R.id.et_setting_ftp_address)).getText().toString();
                SettingsManager.ServerConfig.ftpPort = ((EditText) rootView.findViewById(R.id.et_setting_ftp_port)).getText().toString();
                SettingsManager.ServerConfig.ftpName = ((EditText) rootView.findViewById(R.id.et_setting_ftp_username)).getText().toString();
                SettingsManager.ServerConfig.ftpPassword = ((EditText) rootView.findViewById(R.id.et_setting_ftp_password)).getText().toString();
                SettingsManager.ServerConfig.getReportUrl = ((EditText) rootView.findViewById(R.id.et_setting_report_url)).getText().toString();
                SettingsManager.ServerConfig.getPatientUrl = ((EditText) rootView.findViewById(R.id.et_setting_patient_url)).getText().toString();
                SettingsManager.ServerConfig.dicomAddress = ((EditText) rootView.findViewById(R.id.et_setting_dicom_address)).getText().toString();
                SettingsManager.ServerConfig.dicomPort = ((EditText) rootView.findViewById(R.id.et_setting_dicom_port)).getText().toString();
                SettingsManager.ServerConfig.dicomRemoteAe = ((EditText) rootView.findViewById(R.id.et_setting_dicom_remote_ae)).getText().toString();
                SettingsManager.ServerConfig.dicomLocalAe = ((EditText) rootView.findViewById(R.id.et_setting_dicom_local_ae)).getText().toString();
                SettingsManager.ServerConfig.worklistAddress = ((EditText) rootView.findViewById(R.id.et_setting_worklist_address)).getText().toString();
                SettingsManager.ServerConfig.worklistPort = ((EditText) rootView.findViewById(R.id.et_setting_worklist_port)).getText().toString();
                SettingsManager.ServerConfig.worklistRemoteAe = ((EditText) rootView.findViewById(R.id.et_setting_worklist_remote_ae)).getText().toString();
                SettingsManager.ServerConfig.worklistLocalAe = ((EditText) rootView.findViewById(R.id.et_setting_worklist_local_ae)).getText().toString();
                // The field should hold a decimal integer. Empty or non-numeric text keeps the
                // current value. The value is clamped to 0..1000, so 1500 is stored as 1000 and
                // -3 as 0.
                SettingsManager.ServerConfig.worklistMaxItems = parseIntOr(((EditText) rootView.findViewById(R.id.et_setting_worklist_max_items)).getText().toString(), SettingsManager.ServerConfig.worklistMaxItems);
                if (SettingsManager.ServerConfig.worklistMaxItems < 0) SettingsManager.ServerConfig.worklistMaxItems = 0;
                if (SettingsManager.ServerConfig.worklistMaxItems > 1000) SettingsManager.ServerConfig.worklistMaxItems = 1000;
                SettingsManager.ServerConfig.worklistEnable = ((Switch) rootView.findViewById(R.id.switch_setting_worklist_enable)).isChecked();
                SettingsManager.ServerConfig.hl7Address = ((EditText) rootView.findViewById(R.id.et_setting_hl7_address)).getText().toString();
                SettingsManager.ServerConfig.hl7Port = ((EditText) rootView.findViewById(R.id.et_setting_hl7_port)).getText().toString();
                SettingsManager.ServerConfig.hl7Enable = ((Switch) rootView.findViewById(R.id.switch_setting_hl7_enable)).isChecked();
                SettingsManager.ServerConfig.ecgNetQueryEnable = ((Switch) rootView.findViewById(R.id.switch_setting_ecgnet_query_enable)).isChecked();
            }
        } else if (currentLayoutId == R.layout.fragment_setting_ecg_record) {
            // removeIllegalChars runs before truncateToBytes, so the 15 limit applies to the
            // cleaned text.
            SettingsManager.machineNum = AppUtils.truncateToBytes(AppUtils.removeIllegalChars(((EditText) rootView.findViewById(R.id.et_setting_machine_num)).getText().toString()), 15);
            // Same parse-then-clamp rule as the worklist count, with a range of 10 to 300: "5"
            // becomes 10, "600" becomes 300, and "abc" keeps the previous value, which is then
            // clamped too.
            SettingsManager.ServerConfig.recordAutoTime = parseIntOr(((EditText) rootView.findViewById(R.id.et_setting_auto_record_time)).getText().toString(), SettingsManager.ServerConfig.recordAutoTime);
            if (SettingsManager.ServerConfig.recordAutoTime < 10) SettingsManager.ServerConfig.recordAutoTime = 10;
            if (SettingsManager.ServerConfig.recordAutoTime > 300) SettingsManager.ServerConfig.recordAutoTime = 300;
            // Export preview switch; onClick only flips it, so the stored value changes here.
            SettingsManager.ServerConfig.exportImgPreview = ((Switch) rootView.findViewById(R.id.switch_setting_export_img_preview)).isChecked();
        } else if (currentLayoutId == R.layout.fragment_setting_print) {
            // Print page switches are read back as shown, including any pairs onClick has forced
            // off.
            SettingsManager.printGridLine = ((Switch) rootView.findViewById(R.id.switch_print_grid)).isChecked();
            SettingsManager.printColour = ((Switch) rootView.findViewById(R.id.switch_print_color)).isChecked();
            SettingsManager.printPoint = ((Switch) rootView.findViewById(R.id.switch_print_dot)).isChecked();
            SettingsManager.printQrsHalve = ((Switch) rootView.findViewById(R.id.switch_qrs_halve)).isChecked();
            SettingsManager.ServerConfig.agcEnable = ((Switch) rootView.findViewById(R.id.switch_agc_enable)).isChecked();
            SettingsManager.ServerConfig.autoPrint = ((Switch) rootView.findViewById(R.id.switch_auto_print)).isChecked();
        } else if (currentLayoutId == R.layout.fragment_setting_auto_analysis) {
            // Auto analysis page: two switches copied straight into SettingsManager.
            SettingsManager.analysisAuto = ((Switch) rootView.findViewById(R.id.switch_setting_auto_analysis)).isChecked();
            SettingsManager.resultClassify = ((Switch) rootView.findViewById(R.id.switch_setting_result_classify)).isChecked();
        } else if (currentLayoutId == R.layout.fragment_setting_others) {
            // Old demo and ECG mode values are captured before overwriting so the changes can be
            // detected below.
            boolean previousDemoMode = SettingsManager.demoMode;
            int previousEcgMode = SettingsManager.ServerConfig.ecgMode;

            SettingsManager.demoMode = ((Switch) rootView.findViewById(R.id.switch_setting_demo)).isChecked();
            // True exactly when demo mode changed in either direction; then
            // DataAcquisition.sessionActive is set to false. Setting the switch to its previous
            // value leaves the session flag alone.
            if ((previousDemoMode && !SettingsManager.demoMode) || (!previousDemoMode && SettingsManager.demoMode))
                com.jaltedor.ecgtab.DataAcquisition.sessionActive = false;

            // ecgMode is stored as 1 when the six-lead switch is checked and 0 otherwise, matching
            // the ecgMode == 1 test in onCreateView; any change also clears sessionActive.
            SettingsManager.ServerConfig.ecgMode = ((Switch) rootView.findViewById(R.id.switch_setting_6leadmode)).isChecked() ? 1 : 0;
            if (previousEcgMode != SettingsManager.ServerConfig.ecgMode) com.jaltedor.ecgtab.DataAcquisition.sessionActive = false;

            SettingsManager.lossWarning = ((Switch) rootView.findViewById(R.id.switch_setting_lead_0ff_alarm)).isChecked();
            SettingsManager.heartSound = ((Switch) rootView.findViewById(R.id.switch_setting_heart_beat_sound)).isChecked();
            // Huankang builds hide the password database row, so its switch is not read back
            // there.
            if (!ECG_Main_Activity.isHuankang)
                SettingsManager.ServerConfig.passwordDatabaseEnable = ((Switch) rootView.findViewById(R.id.switch_setting_password_database)).isChecked();
        }

        // Persists every SettingsManager value, not only the ones from this page.
        SettingsManager.saveSettings();
    }

    /**
     * Returns the fallback for any text Integer.parseInt rejects: "", " 12", "12.5" or
     * "2147483648" all keep the caller's current value.
     */
    private static int parseIntOr(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Draws one segment of the preview wave from (waveX - scale, lastWaveY) to (waveX, new y),
     * clipped against waveRect. The first parameter is a sample value, not a position. When
     * VDrawFlag is true the same line is also drawn on canvas2, so canvas2 must be non-null then.
     */
    public void drawWaveSegment(int index, Canvas canvas, boolean VDrawFlag, Canvas canvas2, android.graphics.Paint mPaint) {
        float waveY;
        if (waveX == waveStartX) {
            // Java applies the minus before the integer division, so a sample of 250 gives -250 /
            // 20 = -12, times scale, added to the baseline; samples from -19 to 19 all give 0 and
            // draw on the baseline.
            waveY = -index / 20 * ECG_DrawView.scale + waveBaseY;
        } else {
            waveY = -index / 20 * ECG_DrawView.scale + waveBaseY;

            float startY = lastWaveY;
            float endY = 0;
            boolean errorFlag = false;

            // A smaller y is higher on screen, so this branch handles a rising segment. If it lies
            // wholly above the top or wholly below the bottom it is skipped; if it leaves through
            // the top, the end is pinned to top + scale; if it enters from below, the start is
            // pinned to bottom - scale.
            if (waveY < lastWaveY) {
                if (lastWaveY < waveRect.top) {
                    errorFlag = true;
                } else if (waveY > waveRect.bottom) {
                    errorFlag = true;
                } else {
                    if (waveY < waveRect.top) {
                        endY = waveRect.top + ECG_DrawView.scale;
                    } else {
                        if (lastWaveY > waveRect.bottom) {
                            startY = waveRect.bottom - ECG_DrawView.scale;
                        }
                        endY = waveY;
                    }
                }
            } else if (waveY > lastWaveY) {
                if (lastWaveY > waveRect.bottom) {
                    errorFlag = true;
                } else if (waveY < waveRect.top) {
                    errorFlag = true;
                } else {
                    if (waveY > waveRect.bottom) {
                        endY = waveRect.bottom - ECG_DrawView.scale;
                    } else {
                        if (lastWaveY < waveRect.top) {
                            startY = waveRect.top + ECG_DrawView.scale;
                        }
                        endY = waveY;
                    }
                }
            } else {
                if ((waveY >= waveRect.top) && (waveY <= waveRect.bottom)) {
                    endY = waveY;
                } else {
                    errorFlag = true;
                }
            }

            // 绘制直线波形
            if (!errorFlag) {
                // drawGridBackground passes false and null, so the second canvas is only touched
                // by callers that set the flag.
                if (VDrawFlag) {
                    canvas2.drawLine(waveX - ECG_DrawView.scale, startY, waveX, endY, mPaint);
                }
                canvas.drawLine(waveX - ECG_DrawView.scale, startY, waveX, endY, mPaint);
            }
        }

        // The unclipped y is kept even when nothing was drawn, so the next segment starts from the
        // true previous point rather than a pinned one.
        lastWaveY = waveY;
    }

    /**
     * Acts only on RESULT_OK and reads the chosen position from the "Index" extra, defaulting to
     * 0. The target setting comes from lastClickedId, not requestCode. Values are written to
     * SettingsManager in memory; this method does not call SettingsManager.saveSettings.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            common.util.log.Logger.e("onActivityResult - Index: " + data.getIntExtra("Index", 0));
            if (lastClickedId == R.id.layout_setting_upload_mode) {
                // The upload mode row stands for two settings: uploadType in EcgNet mode and
                // uploadMode otherwise, matching what onClick sent as the starting "Index".
                if (ECG_Main_Activity.isEcgNet)
                    SettingsManager.ServerConfig.uploadType = data.getIntExtra("Index", 0);
                else
                    SettingsManager.ServerConfig.uploadMode = data.getIntExtra("Index", 0);
            } else if (lastClickedId == R.id.layout_setting_upload_method) {
                SettingsManager.ServerConfig.uploadMethod = data.getIntExtra("Index", 0);
            } else if (lastClickedId == R.id.layout_setting_upload_dat_format) {
                SettingsManager.ServerConfig.uploadDatFormat = data.getIntExtra("Index", 0);
            } else if (lastClickedId == R.id.layout_setting_upload_img_format) {
                SettingsManager.ServerConfig.uploadImgFormat = data.getIntExtra("Index", 0);
            } else if (lastClickedId == R.id.layout_setting_dicom_format) {
                SettingsManager.ServerConfig.dicomFormat = data.getIntExtra("Index", 0);
            } else if (lastClickedId == R.id.layout_setting_record_mode) {
                SettingsManager.ServerConfig.recordMode = data.getIntExtra("Index", 0);
            } else if (lastClickedId == R.id.layout_setting_pre_sample) {
                SettingsManager.ServerConfig.recordPreSample = data.getIntExtra("Index", 0);
            } else if (lastClickedId == R.id.layout_setting_export_mode) {
                SettingsManager.ServerConfig.exportMode = data.getIntExtra("Index", 0);
            } else if (lastClickedId == R.id.layout_setting_export_dat_format) {
                SettingsManager.ServerConfig.exportDatFormat = data.getIntExtra("Index", 0);
            } else if (lastClickedId == R.id.layout_setting_export_img_format) {
                SettingsManager.ServerConfig.exportImgFormat = data.getIntExtra("Index", 0);
            } else if (lastClickedId == R.id.layout_single_rhythm_lead) {
                SettingsManager.singleLead = data.getIntExtra("Index", 0);
            } else if (lastClickedId == R.id.layout_triple_rhythm_lead_1) {
                SettingsManager.firstLead = data.getIntExtra("Index", 0);
            } else if (lastClickedId == R.id.layout_triple_rhythm_lead_2) {
                SettingsManager.secondLead = data.getIntExtra("Index", 0);
            } else if (lastClickedId == R.id.layout_triple_rhythm_lead_3) {
                SettingsManager.thirdLead = data.getIntExtra("Index", 0);
            } else if (lastClickedId == R.id.layout_print_mode) {
                // Print mode positions are converted with fromLeadCode, the reverse of the
                // toLeadCode call onClick used for the starting position.
                int leadIndex = data.getIntExtra("Index", 0);
                SettingsManager.ServerConfig.outputPrintFormat = SettingsManager.fromLeadCode(leadIndex);
            } else if (lastClickedId == R.id.layout_display_mode) {
                // The old display mode is read before overwriting so the flag is raised only for a
                // real change; choosing the same mode again leaves it untouched.
                int previousDisplayFormat = SettingsManager.ServerConfig.displayMode;
                SettingsManager.ServerConfig.displayMode = data.getIntExtra("Index", 0);
                if (!displayModeChanged && previousDisplayFormat != SettingsManager.ServerConfig.displayMode) {
                    displayModeChanged = true;
                }
            } else if (lastClickedId == R.id.layout_speed) {
                // Position is converted through toPaceIndex, while onClick sent the starting
                // position through toSpeedIndex.
                int speedIndex = data.getIntExtra("Index", 0);
                SettingsManager.speed = SettingsManager.toPaceIndex(speedIndex);
            } else if (lastClickedId == R.id.layout_gain) {
                int gainIndex = data.getIntExtra("Index", 0);
                SettingsManager.gain = SettingsManager.fromGainIndex(gainIndex);
            } else if (lastClickedId == R.id.layout_speed_select) {
                // Choosing the common range (0) resets the speed to SettingsManager.defaultSpeed()
                // whenever isBasicPreset rejects the current speed; choosing 1 leaves the speed as
                // it is.
                int displayRange = data.getIntExtra("Index", 0);
                SettingsManager.ServerConfig.speedSelect = displayRange;
                if (SettingsManager.ServerConfig.speedSelect == 0 && !SettingsManager.isBasicPreset(SettingsManager.speed))
                    SettingsManager.speed = SettingsManager.defaultSpeed();
            } else if (lastClickedId == R.id.layout_gain_select) {
                int gainRange = data.getIntExtra("Index", 0);
                SettingsManager.ServerConfig.gainSelect = gainRange;
                // Same rule for gain: range 0 with a gain that isValidPreset rejects falls back to
                // SettingsManager.defaultGain().
                if (SettingsManager.ServerConfig.gainSelect == 0 && !SettingsManager.isValidPreset(SettingsManager.gain))
                    SettingsManager.gain = SettingsManager.defaultGain();
            } else if (lastClickedId == R.id.layout_display_color) {
                // Only the scheme number is stored here; the matching colors are written into
                // SettingsManager the next time onCreateView builds the display color page.
                SettingsManager.systemDefaultSetting = data.getIntExtra("Index", 0);
            } else if (lastClickedId == R.id.layout_filter_ac) {
                // Each filter position is mapped through lookupLeadTable with its own table
                // number: 0 for AC, 1 for baseline, 2 for EMG and 3 for low-pass.
                int filterAcIndex = data.getIntExtra("Index", 0);
                SettingsManager.filterAc = SettingsManager.lookupLeadTable(filterAcIndex, 0);
            } else if (lastClickedId == R.id.layout_filter_bl) {
                int filterBaselineIndex = data.getIntExtra("Index", 0);
                SettingsManager.filterBaseline = SettingsManager.lookupLeadTable(filterBaselineIndex, 1);
            } else if (lastClickedId == R.id.layout_filter_emg) {
                int filterIndex = data.getIntExtra("Index", 0);
                SettingsManager.filterEmg = SettingsManager.lookupLeadTable(filterIndex, 2);
            } else if (lastClickedId == R.id.layout_filter_lp) {
                int filterIndex = data.getIntExtra("Index", 0);
                SettingsManager.filterLowPass = SettingsManager.lookupLeadTable(filterIndex, 3);
            } else if (lastClickedId == R.id.layout_pace_sensitivity) {
                // Pacemaker sensitivity is stored as the raw position, the same value used to
                // label the button.
                int paceSensitivity = data.getIntExtra("Index", 0);
                SettingsManager.paceMarker = paceSensitivity;
            }
        }
    }

    /**
     * Dispatches a row click. Switch rows flip in place and return, dialog rows open a dialog and
     * return, and selection rows build a child fragment with the current value under "Index" and
     * push it in place of this page.
     */
    @Override
    public void onClick(View v) {
        common.util.log.Logger.e("SettingContentFragment - button clicked.");

        // Uses the activity's fragment manager. The transaction is begun before the branches, and
        // branches that return early simply never commit it.
        FragmentManager fm = getActivity().getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The four animators are enter, exit, pop-enter and pop-exit, so going back slides the
        // page in the opposite direction.
        ft.setCustomAnimations(
                R.animator.fragment_slide_in_from_right,
                R.animator.fragment_slide_out_to_left,
                R.animator.fragment_slide_in_from_left,
                R.animator.fragment_slide_out_to_right);

        Fragment f = null;
        Bundle bundle = null;
        // Recorded for every click, including switch rows, so onActivityResult always refers to
        // the most recent row.
        lastClickedId = v.getId();
        if (v.getId() == R.id.layout_setting_upload_mode) {
            bundle = new Bundle();

            // EcgNet mode opens a different selection fragment and starts it from uploadType
            // instead of uploadMode, matching the split in onActivityResult.
            if (ECG_Main_Activity.isEcgNet) {
                bundle.putInt("Index", SettingsManager.ServerConfig.uploadType);
                f = new UploadTypeSelectionFragment();
            } else {
                bundle.putInt("Index", SettingsManager.ServerConfig.uploadMode);
                f = new AutoSelectionFragment();
            }
        } else if (v.getId() == R.id.layout_setting_upload_method) {
            bundle = new Bundle();
            bundle.putInt("Index", SettingsManager.ServerConfig.uploadMethod);
            f = new UploadMethodSelectionFragment();
        } else if (v.getId() == R.id.layout_setting_upload_dat_format) {
            bundle = new Bundle();
            bundle.putInt("Index", SettingsManager.ServerConfig.uploadDatFormat);
            f = new DataFormatSelectionFragment();
        } else if (v.getId() == R.id.layout_setting_upload_img_format) {
            bundle = new Bundle();
            bundle.putInt("Index", SettingsManager.ServerConfig.uploadImgFormat);
            f = new ImgFormatSelectionFragment();
        } else if (v.getId() == R.id.layout_setting_dicom_format) {
            bundle = new Bundle();
            bundle.putInt("Index", SettingsManager.ServerConfig.dicomFormat);
            f = new DicomFormatSelectionFragment();
        } else if (v.getId() == R.id.layout_clear_worklist) {
            showClearWorklistDialog();
            return;
        } else if (v.getId() == R.id.layout_setting_worklist_enable) {
            ((Switch) rootView.findViewById(R.id.switch_setting_worklist_enable)).toggle();
            if (((Switch) rootView.findViewById(R.id.switch_setting_worklist_enable)).isChecked()) {
                ((Switch) rootView.findViewById(R.id.switch_setting_hl7_enable)).setChecked(false);
                ((Switch) rootView.findViewById(R.id.switch_setting_ecgnet_query_enable)).setChecked(false);
            }
            return;
        } else if (v.getId() == R.id.layout_setting_hl7_enable) {
            ((Switch) rootView.findViewById(R.id.switch_setting_hl7_enable)).toggle();
            if (((Switch) rootView.findViewById(R.id.switch_setting_hl7_enable)).isChecked()) {
                ((Switch) rootView.findViewById(R.id.switch_setting_worklist_enable)).setChecked(false);
                ((Switch) rootView.findViewById(R.id.switch_setting_ecgnet_query_enable)).setChecked(false);
            }
            return;
        } else if (v.getId() == R.id.layout_setting_ecgnet_query_enable) {
            ((Switch) rootView.findViewById(R.id.switch_setting_ecgnet_query_enable)).toggle();
            if (((Switch) rootView.findViewById(R.id.switch_setting_ecgnet_query_enable)).isChecked()) {
                ((Switch) rootView.findViewById(R.id.switch_setting_worklist_enable)).setChecked(false);
                ((Switch) rootView.findViewById(R.id.switch_setting_hl7_enable)).setChecked(false);
            }
            return;
        } else if (v.getId() == R.id.layout_setting_record_mode) {
            bundle = new Bundle();
            bundle.putInt("Index", SettingsManager.ServerConfig.recordMode);
            f = new AutoSelectionFragment();
        } else if (v.getId() == R.id.layout_setting_pre_sample) {
            bundle = new Bundle();
            bundle.putInt("Index", SettingsManager.ServerConfig.recordPreSample);
            f = new PreSampleSelectionFragment();
        } else if (v.getId() == R.id.layout_setting_export_mode) {
            bundle = new Bundle();
            bundle.putInt("Index", SettingsManager.ServerConfig.exportMode);
            f = new AutoSelectionFragment();
        } else if (v.getId() == R.id.layout_setting_export_dat_format) {
            bundle = new Bundle();
            bundle.putInt("Index", SettingsManager.ServerConfig.exportDatFormat);
            f = new DataFormatSelectionFragment();
        } else if (v.getId() == R.id.layout_setting_export_img_format) {
            bundle = new Bundle();
            bundle.putInt("Index", SettingsManager.ServerConfig.exportImgFormat);
            f = new ImgFormatSelectionFragment();
        } else if (v.getId() == R.id.layout_setting_export_img_preview) {
            ((Switch) rootView.findViewById(R.id.switch_setting_export_img_preview)).toggle();
            return;
        } else if (v.getId() == R.id.layout_setting_rematch_device) {
            showRematchDialog();
            return;
        } else if (v.getId() == R.id.layout_single_rhythm_lead) {
            bundle = new Bundle();
            bundle.putInt("Index", SettingsManager.singleLead);
            f = new LeadSelectionFragment();
        } else if (v.getId() == R.id.layout_triple_rhythm_lead_1) {
            bundle = new Bundle();
            bundle.putInt("Index", SettingsManager.firstLead);
            f = new LeadSelectionFragment();
        } else if (v.getId() == R.id.layout_triple_rhythm_lead_2) {
            bundle = new Bundle();
            bundle.putInt("Index", SettingsManager.secondLead);
            f = new LeadSelectionFragment();
        } else if (v.getId() == R.id.layout_triple_rhythm_lead_3) {
            bundle = new Bundle();
            bundle.putInt("Index", SettingsManager.thirdLead);
            f = new LeadSelectionFragment();
        } else if (v.getId() == R.id.layout_print_mode) {
            bundle = new Bundle();
            bundle.putInt("Index", SettingsManager.toLeadCode(SettingsManager.ServerConfig.outputPrintFormat));
            f = new SelectionPrintModeFragment();
        } else if (v.getId() == R.id.layout_print_grid) {
            ((Switch) rootView.findViewById(R.id.switch_print_grid)).toggle();
            return;
        } else if (v.getId() == R.id.layout_print_color) {
            ((Switch) rootView.findViewById(R.id.switch_print_color)).toggle();
            return;
        } else if (v.getId() == R.id.layout_print_dot) {
            ((Switch) rootView.findViewById(R.id.switch_print_dot)).toggle();
            return;
        } else if (v.getId() == R.id.layout_qrs_halve) {
            ((Switch) rootView.findViewById(R.id.switch_qrs_halve)).toggle();
            if (((Switch) rootView.findViewById(R.id.switch_agc_enable)).isChecked()) {
                ((Switch) rootView.findViewById(R.id.switch_agc_enable)).setChecked(false);
            }
            return;
        } else if (v.getId() == R.id.layout_agc_enable) {
            ((Switch) rootView.findViewById(R.id.switch_agc_enable)).toggle();
            if (((Switch) rootView.findViewById(R.id.switch_qrs_halve)).isChecked()) {
                ((Switch) rootView.findViewById(R.id.switch_qrs_halve)).setChecked(false);
            }
            return;
        } else if (v.getId() == R.id.layout_auto_print) {
            ((Switch) rootView.findViewById(R.id.switch_auto_print)).toggle();
            return;
        } else if (v.getId() == R.id.layout_wide_grid_color) {
            common.util.log.Logger.e("layout_wide_grid_color is clicked");
            showColorPicker(rootView.findViewById(R.id.iv_wide_grid_color), SettingsManager.printWideGridColor, 1);
            return;
        } else if (v.getId() == R.id.layout_thin_grid_color) {
            common.util.log.Logger.e("layout_thin_grid_color is clicked");
            showColorPicker(rootView.findViewById(R.id.iv_thin_grid_color), SettingsManager.printThinGridColor, 0);
            return;
        } else if (v.getId() == R.id.btn_default_color) {
            showAlertDialog(getActivity(), SettingsManager.colorSettingPrompt, SettingsManager.colorDefaultPrompt);
            return;
        } else if (v.getId() == R.id.layout_display_mode) {
            bundle = new Bundle();
            bundle.putInt("Index", SettingsManager.ServerConfig.displayMode);
            f = new DisplayModeSelectionFragment();
        } else if (v.getId() == R.id.layout_speed) {
            // Besides the current position, the speed and gain fragments receive IsCommon, which
            // is true when the matching select setting is 0.
            bundle = new Bundle();
            bundle.putInt("Index", SettingsManager.toSpeedIndex(SettingsManager.speed));
            bundle.putBoolean("IsCommon", SettingsManager.ServerConfig.speedSelect == 0);
            f = new SpeedSelectionFragment();
        } else if (v.getId() == R.id.layout_gain) {
            bundle = new Bundle();
            bundle.putInt("Index", SettingsManager.toGainIndex(SettingsManager.gain));
            bundle.putBoolean("IsCommon", SettingsManager.ServerConfig.gainSelect == 0);
            f = new GainSelectionFragment();
        } else if (v.getId() == R.id.layout_speed_select) {
            bundle = new Bundle();
            bundle.putInt("Index", SettingsManager.ServerConfig.speedSelect);
            f = new SpeedGainSelectionFragment();
        } else if (v.getId() == R.id.layout_gain_select) {
            bundle = new Bundle();
            bundle.putInt("Index", SettingsManager.ServerConfig.gainSelect);
            f = new SpeedGainSelectionFragment();
        } else if (v.getId() == R.id.layout_display_color) {
            bundle = new Bundle();
            bundle.putInt("Index", SettingsManager.systemDefaultSetting);
            f = new DisplayColorSelectionFragment();
        } else if (v.getId() == R.id.layout_filter_ac) {
            bundle = new Bundle();
            bundle.putInt("Index", SettingsManager.toLeadIndex(SettingsManager.filterAc));
            f = new AcFilterSelectionFragment();
        } else if (v.getId() == R.id.layout_filter_bl) {
            bundle = new Bundle();
            bundle.putInt("Index", SettingsManager.toLeadIndex(SettingsManager.filterBaseline));
            f = new BlFilterSelectionFragment();
        } else if (v.getId() == R.id.layout_filter_emg) {
            bundle = new Bundle();
            bundle.putInt("Index", SettingsManager.toLeadIndex(SettingsManager.filterEmg));
            f = new EmgFilterSelectionFragment();
        } else if (v.getId() == R.id.layout_filter_lp) {
            bundle = new Bundle();
            bundle.putInt("Index", SettingsManager.toLeadIndex(SettingsManager.filterLowPass));
            f = new LpFilterSelectionFragment();
        } else if (v.getId() == R.id.layout_setting_auto_analysis) {
            ((Switch) rootView.findViewById(R.id.switch_setting_auto_analysis)).toggle();
            return;
        } else if (v.getId() == R.id.layout_setting_result_classify) {
            ((Switch) rootView.findViewById(R.id.switch_setting_result_classify)).toggle();
            return;
        } else if (v.getId() == R.id.layout_setting_demo) {
            ((Switch) rootView.findViewById(R.id.switch_setting_demo)).toggle();
            return;
        } else if (v.getId() == R.id.layout_setting_6leadmode) {
            ((Switch) rootView.findViewById(R.id.switch_setting_6leadmode)).toggle();
            return;
        } else if (v.getId() == R.id.layout_setting_lead_0ff_alarm) {
            ((Switch) rootView.findViewById(R.id.switch_setting_lead_0ff_alarm)).toggle();
            return;
        } else if (v.getId() == R.id.layout_setting_heart_beat_sound) {
            ((Switch) rootView.findViewById(R.id.switch_setting_heart_beat_sound)).toggle();
            return;
        } else if (v.getId() == R.id.layout_pace_sensitivity) {
            bundle = new Bundle();
            bundle.putInt("Index", SettingsManager.paceMarker);
            f = new PaceSelectionFragment();
        } else if (v.getId() == R.id.layout_setting_password_modify) {
            showPasswordDialog(getActivity(),passwordModifyTitle, passwordModifyMessage);
            return;
        } else if (v.getId() == R.id.layout_setting_about) {
            bundle = new Bundle();
            f = new AboutFragment();
        } else if (v.getId() == R.id.layout_setting_password_database) {
            ((Switch) rootView.findViewById(R.id.switch_setting_password_database)).toggle();
        }

        // Unmatched ids and the branches above that do not build a fragment end here without
        // touching the back stack.
        if (f == null || bundle == null) {
            return;
        }
        f.setArguments(bundle);
        // Request code 0 is the same for every child; onActivityResult tells them apart through
        // lastClickedId instead.
        f.setTargetFragment(this, 0);
        // Replacing the content container and adding to the back stack lets Back return to this
        // page; the fragment's view is recreated then, so onCreateView reloads the buttons from
        // SettingsManager and shows the value onActivityResult wrote.
        ft.replace(R.id.ly_setting_content, f);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Only forwards to the base class; the page state lives in SettingsManager and the static
     * arrays.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                       Bundle savedInstanceState) {

        // The host must be SettingActivity for this cast to succeed. The flags are checked in a
        // fixed order, so isMsunsoft wins over every other flag: with isMsunsoft set,
        // selectedIndex 0 opens the ECG record page, not hospital info.
        int currentId = ((SettingActivity)getActivity()).selectedIndex;
        if (ECG_Main_Activity.isMsunsoft) {
            currentLayoutId = layoutsNoHospitalNoPrint[currentId];
        } else if (!ECG_Main_Activity.isStandardMode) {
            currentLayoutId = layoutsNoAutoAnalysis[currentId];
        } else if (ECG_Main_Activity.isWebEnabled && ECG_Main_Activity.isEcgNet) {
            currentLayoutId = layoutsNoFilter[currentId];
        } else if (ECG_Main_Activity.launchMode == 2) {
            currentLayoutId = layoutsNoAutoNoFilter[currentId];
        } else {
            currentLayoutId = layoutsDefault[currentId];
        }
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(currentLayoutId, container, false);

        // Load values from SettingsManager
        if (currentLayoutId == R.layout.fragment_setting_hospital_info) {
            ((EditText) rootView.findViewById(R.id.et_setting_ftp_address)).setText(SettingsManager.ServerConfig.ftpAddress);
            ((EditText) rootView.findViewById(R.id.et_setting_ftp_port)).setText(SettingsManager.ServerConfig.ftpPort);
            ((EditText) rootView.findViewById(R.id.et_setting_ftp_username)).setText(SettingsManager.ServerConfig.ftpName);
            ((EditText) rootView.findViewById(R.id.et_setting_ftp_password)).setText(SettingsManager.ServerConfig.ftpPassword);

            // In EcgNet mode the upload row is hidden for diagnostic levels 1 and 4 and for any
            // non-admin user; otherwise it is shown and labelled from uploadModeOptions by
            // uploadType.
            if (ECG_Main_Activity.isEcgNet) {
                int userType = WEB_ClientInterface.GetDiagnosticLevel(LoginManager.userType);
                if (userType == 1 ||
                        userType == 4 ||
                        !LoginManager.isAdmin) {
                    rootView.findViewById(R.id.layout_setting_upload).setVisibility(View.GONE);
                } else {
                    rootView.findViewById(R.id.layout_setting_upload).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.layout_setting_upload_mode).setOnClickListener(this);
                    ((Button) rootView.findViewById(R.id.btn_setting_upload_mode)).setText(uploadModeOptions[SettingsManager.ServerConfig.uploadType]);
                }
            } else {
                // Outside EcgNet the same row is labelled from selectionModeOptions by uploadMode.
                rootView.findViewById(R.id.layout_setting_upload_mode).setOnClickListener(this);
                ((Button) rootView.findViewById(R.id.btn_setting_upload_mode)).setText(selectionModeOptions[SettingsManager.ServerConfig.uploadMode]);
            }

            // EcgNet mode hides the hospital, format, URL, DICOM, worklist, query, HL7 and web
            // service sections and disables the FTP fields, which saveSettings also skips in this
            // mode.
            if (ECG_Main_Activity.isEcgNet) {
                rootView.findViewById(R.id.layout_setting_hospital).setVisibility(View.GONE);
                rootView.findViewById(R.id.view_gap_upload_mode).setVisibility(View.GONE);
                rootView.findViewById(R.id.layout_setting_upload_method).setVisibility(View.GONE);
                rootView.findViewById(R.id.view_setting_gap_upload_dat_format).setVisibility(View.GONE);
                rootView.findViewById(R.id.layout_setting_upload_dat_format).setVisibility(View.GONE);
                rootView.findViewById(R.id.view_setting_gap_upload_img_format).setVisibility(View.GONE);
                rootView.findViewById(R.id.layout_setting_upload_img_format).setVisibility(View.GONE);
                rootView.findViewById(R.id.layout_setting_url).setVisibility(View.GONE);
                rootView.findViewById(R.id.layout_setting_dicom).setVisibility(View.GONE);
                rootView.findViewById(R.id.layout_setting_worklist).setVisibility(View.GONE);
                rootView.findViewById(R.id.layout_setting_ecgnet_query).setVisibility(View.GONE);
                rootView.findViewById(R.id.layout_setting_hl7).setVisibility(View.GONE);
                rootView.findViewById(R.id.layout_setting_webservice).setVisibility(View.GONE);
                rootView.findViewById(R.id.et_setting_ftp_address).setEnabled(false);
                rootView.findViewById(R.id.et_setting_ftp_port).setEnabled(false);
                rootView.findViewById(R.id.et_setting_ftp_username).setEnabled(false);
                rootView.findViewById(R.id.et_setting_ftp_password).setEnabled(false);
            } else {
                ((EditText) rootView.findViewById(R.id.et_setting_hospital_info)).setText(SettingsManager.hospitalInformation);

                rootView.findViewById(R.id.layout_setting_upload_method).setOnClickListener(this);
                ((Button) rootView.findViewById(R.id.btn_setting_upload_method)).setText(uploadMethodOptions[SettingsManager.ServerConfig.uploadMethod]);

                rootView.findViewById(R.id.layout_setting_upload_dat_format).setOnClickListener(this);
                ((Button) rootView.findViewById(R.id.btn_setting_upload_dat_format)).setText(datFormatOptions[SettingsManager.ServerConfig.uploadDatFormat]);

                rootView.findViewById(R.id.layout_setting_upload_img_format).setOnClickListener(this);
                ((Button) rootView.findViewById(R.id.btn_setting_upload_img_format)).setText(imgFormatOptions[SettingsManager.ServerConfig.uploadImgFormat]);

                ((EditText) rootView.findViewById(R.id.et_setting_report_url)).setText(SettingsManager.ServerConfig.getReportUrl);
                ((EditText) rootView.findViewById(R.id.et_setting_patient_url)).setText(SettingsManager.ServerConfig.getPatientUrl);

                ((EditText) rootView.findViewById(R.id.et_setting_dicom_address)).setText(SettingsManager.ServerConfig.dicomAddress);
                ((EditText) rootView.findViewById(R.id.et_setting_dicom_port)).setText(SettingsManager.ServerConfig.dicomPort);
                ((EditText) rootView.findViewById(R.id.et_setting_dicom_remote_ae)).setText(SettingsManager.ServerConfig.dicomRemoteAe);
                ((EditText) rootView.findViewById(R.id.et_setting_dicom_local_ae)).setText(SettingsManager.ServerConfig.dicomLocalAe);

                ((EditText) rootView.findViewById(R.id.et_setting_worklist_address)).setText(SettingsManager.ServerConfig.worklistAddress);
                ((EditText) rootView.findViewById(R.id.et_setting_worklist_port)).setText(SettingsManager.ServerConfig.worklistPort);
                ((EditText) rootView.findViewById(R.id.et_setting_worklist_remote_ae)).setText(SettingsManager.ServerConfig.worklistRemoteAe);
                ((EditText) rootView.findViewById(R.id.et_setting_worklist_local_ae)).setText(SettingsManager.ServerConfig.worklistLocalAe);
                ((EditText) rootView.findViewById(R.id.et_setting_worklist_max_items)).setText(String.valueOf(SettingsManager.ServerConfig.worklistMaxItems));
                // The clear-worklist row and the one-of-three switch rows get listeners only here,
                // so they stay inert on EcgNet builds.
                rootView.findViewById(R.id.layout_clear_worklist).setOnClickListener(this);

                rootView.findViewById(R.id.layout_setting_dicom_format).setOnClickListener(this);
                ((Button) rootView.findViewById(R.id.btn_setting_dicom_format)).setText(dicomFormatOptions[SettingsManager.ServerConfig.dicomFormat]);

                ((Switch) rootView.findViewById(R.id.switch_setting_worklist_enable)).setChecked(SettingsManager.ServerConfig.worklistEnable);
                rootView.findViewById(R.id.layout_setting_worklist_enable).setOnClickListener(this);

                ((EditText) rootView.findViewById(R.id.et_setting_hl7_address)).setText(SettingsManager.ServerConfig.hl7Address);
                ((EditText) rootView.findViewById(R.id.et_setting_hl7_port)).setText(SettingsManager.ServerConfig.hl7Port);
                ((Switch) rootView.findViewById(R.id.switch_setting_hl7_enable)).setChecked(SettingsManager.ServerConfig.hl7Enable);
                ((Switch) rootView.findViewById(R.id.switch_setting_ecgnet_query_enable)).setChecked(SettingsManager.ServerConfig.ecgNetQueryEnable);
                rootView.findViewById(R.id.layout_setting_hl7_enable).setOnClickListener(this);
                rootView.findViewById(R.id.layout_setting_ecgnet_query_enable).setOnClickListener(this);

                // Data and image format rows appear only when uploadMethod is 0, the "FTP"
                // position; any other method hides both rows and their gap views. The choice is
                // made once per inflation.
                if (SettingsManager.ServerConfig.uploadMethod == 0 &&
                        !(ECG_Main_Activity.isWebEnabled && ECG_Main_Activity.isEcgNet)) {
                    rootView.findViewById(R.id.view_setting_gap_upload_dat_format).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.layout_setting_upload_dat_format).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.view_setting_gap_upload_img_format).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.layout_setting_upload_img_format).setVisibility(View.VISIBLE);
                } else {
                    rootView.findViewById(R.id.view_setting_gap_upload_dat_format).setVisibility(View.GONE);
                    rootView.findViewById(R.id.layout_setting_upload_dat_format).setVisibility(View.GONE);
                    rootView.findViewById(R.id.view_setting_gap_upload_img_format).setVisibility(View.GONE);
                    rootView.findViewById(R.id.layout_setting_upload_img_format).setVisibility(View.GONE);
                }

                // With web features on, regular builds show upload, FTP and DICOM, show the URL
                // block only for Zkys, and show worklist and HL7 only when launchMode is 0. Ybt
                // builds show only the URL block and relabel the report URL field with a fixed
                // literal. Without web features every server section is hidden.
                if (ECG_Main_Activity.isWebEnabled) {
                    if (!ECG_Main_Activity.isYbt) {
                        rootView.findViewById(R.id.layout_setting_upload).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.layout_setting_ftp).setVisibility(View.VISIBLE);
                        if (ECG_Main_Activity.isZkys) {
                            rootView.findViewById(R.id.layout_setting_url).setVisibility(View.VISIBLE);
                        } else {
                            rootView.findViewById(R.id.layout_setting_url).setVisibility(View.GONE);
                        }
                        rootView.findViewById(R.id.layout_setting_dicom).setVisibility(View.VISIBLE);

                        if (ECG_Main_Activity.launchMode != 0) {
                            rootView.findViewById(R.id.layout_setting_worklist).setVisibility(View.GONE);
                            rootView.findViewById(R.id.layout_setting_hl7).setVisibility(View.GONE);
                        } else {
                            rootView.findViewById(R.id.layout_setting_worklist).setVisibility(View.VISIBLE);
                            rootView.findViewById(R.id.layout_setting_hl7).setVisibility(View.VISIBLE);
                        }
                        rootView.findViewById(R.id.layout_setting_webservice).setVisibility(View.GONE);
                        rootView.findViewById(R.id.layout_setting_ecgnet_query).setVisibility(View.GONE);
                    } else {
                        ((TextView) rootView.findViewById(R.id.tv_setting_report_url)).setText("上传报告URL");
                        rootView.findViewById(R.id.layout_setting_upload).setVisibility(View.GONE);
                        rootView.findViewById(R.id.layout_setting_ftp).setVisibility(View.GONE);
                        rootView.findViewById(R.id.layout_setting_url).setVisibility(View.VISIBLE);

                        rootView.findViewById(R.id.layout_setting_dicom).setVisibility(View.GONE);
                        rootView.findViewById(R.id.layout_setting_worklist).setVisibility(View.GONE);
                        rootView.findViewById(R.id.layout_setting_ecgnet_query).setVisibility(View.GONE);
                        rootView.findViewById(R.id.layout_setting_hl7).setVisibility(View.GONE);
                        rootView.findViewById(R.id.layout_setting_webservice).setVisibility(View.GONE);
                    }
                } else {
                    rootView.findViewById(R.id.layout_setting_upload).setVisibility(View.GONE);
                    rootView.findViewById(R.id.layout_setting_ftp).setVisibility(View.GONE);
                    rootView.findViewById(R.id.layout_setting_url).setVisibility(View.GONE);
                    rootView.findViewById(R.id.layout_setting_dicom).setVisibility(View.GONE);
                    rootView.findViewById(R.id.layout_setting_worklist).setVisibility(View.GONE);
                    rootView.findViewById(R.id.layout_setting_ecgnet_query).setVisibility(View.GONE);
                    rootView.findViewById(R.id.layout_setting_hl7).setVisibility(View.GONE);
                    rootView.findViewById(R.id.layout_setting_webservice).setVisibility(View.GONE);
                }
            }

        } else if (currentLayoutId == R.layout.fragment_setting_ecg_record) {
            ((EditText) rootView.findViewById(R.id.et_setting_machine_num)).setText(SettingsManager.machineNum);
            ((EditText) rootView.findViewById(R.id.et_setting_auto_record_time)).setText("" + SettingsManager.ServerConfig.recordAutoTime);
            rootView.findViewById(R.id.layout_setting_record_mode).setOnClickListener(this);
            ((Button) rootView.findViewById(R.id.btn_setting_record_mode)).setText(selectionModeOptions[SettingsManager.ServerConfig.recordMode]);
            rootView.findViewById(R.id.layout_setting_pre_sample).setOnClickListener(this);
            ((Button) rootView.findViewById(R.id.btn_setting_pre_sample)).setText(preSampleOptions[SettingsManager.ServerConfig.recordPreSample]);
            rootView.findViewById(R.id.layout_setting_export_mode).setOnClickListener(this);
            ((Button) rootView.findViewById(R.id.btn_setting_export_mode)).setText(selectionModeOptions[SettingsManager.ServerConfig.exportMode]);
            rootView.findViewById(R.id.layout_setting_export_dat_format).setOnClickListener(this);
            ((Button) rootView.findViewById(R.id.btn_setting_export_dat_format)).setText(datFormatOptions[SettingsManager.ServerConfig.exportDatFormat]);
            rootView.findViewById(R.id.layout_setting_export_img_format).setOnClickListener(this);
            ((Button) rootView.findViewById(R.id.btn_setting_export_img_format)).setText(imgFormatOptions[SettingsManager.ServerConfig.exportImgFormat]);
            ((Switch) rootView.findViewById(R.id.switch_setting_export_img_preview)).setChecked(SettingsManager.ServerConfig.exportImgPreview);
            rootView.findViewById(R.id.layout_setting_export_img_preview).setOnClickListener(this);
            rootView.findViewById(R.id.layout_setting_rematch_device).setOnClickListener(this);
            EditText editTextAutoRecordTime = ((EditText) rootView.findViewById(R.id.et_setting_auto_record_time));

            // The auto record time row appears only for record mode 0, the "auto" position of
            // selectionModeOptions.
            if (SettingsManager.ServerConfig.recordMode == 0) {
                rootView.findViewById(R.id.view_gap_auto_record_time).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.layout_setting_auto_record_time).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.view_gap_auto_record_time).setVisibility(View.GONE);
                rootView.findViewById(R.id.layout_setting_auto_record_time).setVisibility(View.GONE);
            }
            // Web plus EcgNet builds hide the export block.
            if (ECG_Main_Activity.isWebEnabled && ECG_Main_Activity.isEcgNet) {
                rootView.findViewById(R.id.layout_setting_export).setVisibility(View.GONE);
            }

            // launchMode 2 hides the record group and the device rematch group.
            if (ECG_Main_Activity.launchMode == 2) {
                rootView.findViewById(R.id.layout_setting_record_group).setVisibility(View.GONE);
                rootView.findViewById(R.id.layout_setting_rematch_device_group).setVisibility(View.GONE);
            }
        } else if (currentLayoutId == R.layout.fragment_setting_rhythm_lead) {
            // Each rhythm lead row gets a listener and a label from leadOptions; all four rows
            // open LeadSelectionFragment and differ only in the field onActivityResult writes.
            rootView.findViewById(R.id.layout_single_rhythm_lead).setOnClickListener(this);
            ((Button) rootView.findViewById(R.id.btn_single_rhythm_lead)).setText(leadOptions[SettingsManager.singleLead]);
            rootView.findViewById(R.id.layout_triple_rhythm_lead_1).setOnClickListener(this);
            ((Button) rootView.findViewById(R.id.btn_triple_rhythm_lead_1)).setText(leadOptions[SettingsManager.firstLead]);
            rootView.findViewById(R.id.layout_triple_rhythm_lead_2).setOnClickListener(this);
            ((Button) rootView.findViewById(R.id.btn_triple_rhythm_lead_2)).setText(leadOptions[SettingsManager.secondLead]);
            rootView.findViewById(R.id.layout_triple_rhythm_lead_3).setOnClickListener(this);
            ((Button) rootView.findViewById(R.id.btn_triple_rhythm_lead_3)).setText(leadOptions[SettingsManager.thirdLead]);
        } else if (currentLayoutId == R.layout.fragment_setting_print) {
            ((Switch) rootView.findViewById(R.id.switch_print_grid)).setChecked(SettingsManager.printGridLine);
            ((Switch) rootView.findViewById(R.id.switch_print_color)).setChecked(SettingsManager.printColour);
            ((Switch) rootView.findViewById(R.id.switch_print_dot)).setChecked(SettingsManager.printPoint);
            ((Switch) rootView.findViewById(R.id.switch_qrs_halve)).setChecked(SettingsManager.printQrsHalve);
            ((Switch) rootView.findViewById(R.id.switch_agc_enable)).setChecked(SettingsManager.ServerConfig.agcEnable);
            ((Switch) rootView.findViewById(R.id.switch_auto_print)).setChecked(SettingsManager.ServerConfig.autoPrint);

            rootView.findViewById(R.id.layout_print_mode).setOnClickListener(this);
            ((Button) rootView.findViewById(R.id.btn_print_mode)).setText(printModeOptions[SettingsManager.toLeadCode(SettingsManager.ServerConfig.outputPrintFormat)]);
            rootView.findViewById(R.id.layout_print_grid).setOnClickListener(this);
            rootView.findViewById(R.id.layout_print_color).setOnClickListener(this);
            rootView.findViewById(R.id.layout_print_dot).setOnClickListener(this);
            rootView.findViewById(R.id.layout_qrs_halve).setOnClickListener(this);
            rootView.findViewById(R.id.layout_agc_enable).setOnClickListener(this);
            rootView.findViewById(R.id.layout_auto_print).setOnClickListener(this);

            // Swatches show the stored print grid colors; the color picker receives the same
            // values as its starting colors.
            rootView.findViewById(R.id.iv_wide_grid_color).setBackgroundColor(SettingsManager.printWideGridColor);
            rootView.findViewById(R.id.iv_thin_grid_color).setBackgroundColor(SettingsManager.printThinGridColor);
            rootView.findViewById(R.id.layout_wide_grid_color).setOnClickListener(this);
            rootView.findViewById(R.id.layout_thin_grid_color).setOnClickListener(this);
            ((Button) rootView.findViewById(R.id.btn_default_color)).setOnClickListener(this);

            // launchMode 2 hides the auto print row, though its switch is still read back by
            // saveSettings.
            if (ECG_Main_Activity.launchMode == 2) {
                rootView.findViewById(R.id.layout_setting_auto_print).setVisibility(View.GONE);
            }
        } else if (currentLayoutId == R.layout.fragment_setting_display_mode) {
            // Display mode page: buttons are labelled through the same mappings onClick uses to
            // pick starting positions.
            rootView.findViewById(R.id.layout_display_mode).setOnClickListener(this);
            ((Button) rootView.findViewById(R.id.btn_display_mode)).setText(displayModeOptions[SettingsManager.ServerConfig.displayMode]);
            rootView.findViewById(R.id.layout_speed).setOnClickListener(this);
            ((Button) rootView.findViewById(R.id.btn_speed)).setText(speedOptions[SettingsManager.toSpeedIndex(SettingsManager.speed)]);
            rootView.findViewById(R.id.layout_gain).setOnClickListener(this);
            ((Button) rootView.findViewById(R.id.btn_gain)).setText(gainOptions[SettingsManager.toGainIndex(SettingsManager.gain)]);
            rootView.findViewById(R.id.layout_speed_select).setOnClickListener(this);
            ((Button) rootView.findViewById(R.id.btn_speed_select)).setText(speedGainSelectOptions[SettingsManager.ServerConfig.speedSelect]);
            rootView.findViewById(R.id.layout_gain_select).setOnClickListener(this);
            ((Button) rootView.findViewById(R.id.btn_gain_select)).setText(speedGainSelectOptions[SettingsManager.ServerConfig.gainSelect]);
        } else if (currentLayoutId == R.layout.fragment_setting_display_color) {
            rootView.findViewById(R.id.layout_display_color).setOnClickListener(this);
            ((Button) rootView.findViewById(R.id.btn_display_color)).setText(displayColorOptions[SettingsManager.systemDefaultSetting]);

            // Applies the chosen scheme to SettingsManager's screen colors every time this page is
            // built. Schemes 0 and 2 differ only in waveColor; any other value leaves the current
            // colors unchanged. drawGridBackground reads these fields.
            switch (SettingsManager.systemDefaultSetting) {
                case 0:
                    SettingsManager.bkColor = android.graphics.Color.BLACK;
                    SettingsManager.previewWaveColor = android.graphics.Color.YELLOW;
                    SettingsManager.waveColor = android.graphics.Color.GREEN;
                    SettingsManager.wideGridColor = android.graphics.Color.rgb(45, 45, 45);
                    SettingsManager.thinGridColor = android.graphics.Color.rgb(27, 27, 27);
                    SettingsManager.textColor = android.graphics.Color.WHITE;
                    SettingsManager.itemColor = android.graphics.Color.rgb(180, 180, 180);
                    SettingsManager.startColor = android.graphics.Color.rgb(18, 18, 18);
                    SettingsManager.endColor = android.graphics.Color.DKGRAY;
                    SettingsManager.rateHeartColor = android.graphics.Color.GREEN;
                    SettingsManager.rateHeartErrColor = android.graphics.Color.RED;
                    break;
                case 1:
                    SettingsManager.bkColor = android.graphics.Color.WHITE;
                    SettingsManager.previewWaveColor = android.graphics.Color.BLACK;
                    SettingsManager.waveColor = android.graphics.Color.BLACK;
                    SettingsManager.wideGridColor = android.graphics.Color.rgb(240, 143, 143);
                    SettingsManager.thinGridColor = android.graphics.Color.rgb(255, 224, 223);
                    SettingsManager.textColor = android.graphics.Color.BLACK;
                    SettingsManager.itemColor = android.graphics.Color.rgb(102, 102, 102);
                    SettingsManager.startColor = android.graphics.Color.GRAY;
                    SettingsManager.endColor = android.graphics.Color.LTGRAY;
                    SettingsManager.rateHeartColor = android.graphics.Color.rgb(255, 102, 0);
                    SettingsManager.rateHeartErrColor = android.graphics.Color.RED;
                    break;
                case 2:
                    SettingsManager.bkColor = android.graphics.Color.BLACK;
                    SettingsManager.previewWaveColor = android.graphics.Color.YELLOW;
                    SettingsManager.waveColor = android.graphics.Color.rgb(255, 255, 60);
                    SettingsManager.wideGridColor = android.graphics.Color.rgb(45, 45, 45);
                    SettingsManager.thinGridColor = android.graphics.Color.rgb(27, 27, 27);
                    SettingsManager.textColor = android.graphics.Color.WHITE;
                    SettingsManager.itemColor = android.graphics.Color.rgb(180, 180, 180);
                    SettingsManager.startColor = android.graphics.Color.rgb(18, 18, 18);
                    SettingsManager.endColor = android.graphics.Color.DKGRAY;
                    SettingsManager.rateHeartColor = android.graphics.Color.GREEN;
                    SettingsManager.rateHeartErrColor = android.graphics.Color.RED;
                    break;
            }

            // A plain background matching the scheme is shown until the preview bitmap replaces
            // it.
            ImageView imageView = (ImageView) rootView.findViewById(R.id.iv_display_example);
            switch (SettingsManager.systemDefaultSetting) {
                case 0:
                    imageView.setBackgroundColor(Color.BLACK);
                    break;
                case 1:
                    imageView.setBackgroundColor(Color.WHITE);
                    break;
                case 2:
                    imageView.setBackgroundColor(Color.BLACK);
                    break;
            }

            // 延迟调用，此时实际View的宽高已布局完成
            rootView.post(new com.jaltedor.ecgtab.dialog.ImageUpdateTask(this, imageView));
        } else if (currentLayoutId == R.layout.fragment_setting_filter) {
            // Filter page: each button is labelled through toLeadIndex of the stored filter value.
            rootView.findViewById(R.id.layout_filter_ac).setOnClickListener(this);
            ((Button) rootView.findViewById(R.id.btn_filter_ac)).setText(acFilterOptions[SettingsManager.toLeadIndex(SettingsManager.filterAc)]);
            rootView.findViewById(R.id.layout_filter_bl).setOnClickListener(this);
            ((Button) rootView.findViewById(R.id.btn_filter_bl)).setText(blFilterOptions[SettingsManager.toLeadIndex(SettingsManager.filterBaseline)]);
            rootView.findViewById(R.id.layout_filter_emg).setOnClickListener(this);
            ((Button) rootView.findViewById(R.id.btn_filter_emg)).setText(emgFilterOptions[SettingsManager.toLeadIndex(SettingsManager.filterEmg)]);
            rootView.findViewById(R.id.layout_filter_lp).setOnClickListener(this);
            ((Button) rootView.findViewById(R.id.btn_filter_lp)).setText(lpFilterOptions[SettingsManager.toLeadIndex(SettingsManager.filterLowPass)]);
        } else if (currentLayoutId == R.layout.fragment_setting_auto_analysis) {
            ((Switch) rootView.findViewById(R.id.switch_setting_auto_analysis)).setChecked(SettingsManager.analysisAuto);
            ((Switch) rootView.findViewById(R.id.switch_setting_result_classify)).setChecked(SettingsManager.resultClassify);
            rootView.findViewById(R.id.layout_setting_auto_analysis).setOnClickListener(this);
            rootView.findViewById(R.id.layout_setting_result_classify).setOnClickListener(this);
        } else if (currentLayoutId == R.layout.fragment_setting_others) {
            // Huankang builds hide both password sections and register none of their listeners, so
            // the About row also stays inert there. Otherwise the password database row is shown
            // only when databaseEnabled is set.
            if (ECG_Main_Activity.isHuankang) {
                rootView.findViewById(R.id.layout_setting_other_password).setVisibility(View.GONE);
                rootView.findViewById(R.id.layout_setting_other_password_database).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.layout_setting_other_password).setVisibility(View.VISIBLE);
                if (ECG_Main_Activity.databaseEnabled) {
                    rootView.findViewById(R.id.layout_setting_other_password_database).setVisibility(View.VISIBLE);
                } else {
                    rootView.findViewById(R.id.layout_setting_other_password_database).setVisibility(View.GONE);
                }
                rootView.findViewById(R.id.layout_setting_password_modify).setOnClickListener(this);
                rootView.findViewById(R.id.layout_setting_about).setOnClickListener(this);
                ((Switch) rootView.findViewById(R.id.switch_setting_password_database)).setChecked(SettingsManager.ServerConfig.passwordDatabaseEnable);
                rootView.findViewById(R.id.layout_setting_password_database).setOnClickListener(this);
            }

            ((Switch) rootView.findViewById(R.id.switch_setting_demo)).setChecked(SettingsManager.demoMode);
            ((Switch) rootView.findViewById(R.id.switch_setting_6leadmode)).setChecked(SettingsManager.ServerConfig.ecgMode == 1);
            ((Switch) rootView.findViewById(R.id.switch_setting_lead_0ff_alarm)).setChecked(SettingsManager.lossWarning);
            ((Switch) rootView.findViewById(R.id.switch_setting_heart_beat_sound)).setChecked(SettingsManager.heartSound);
            rootView.findViewById(R.id.layout_setting_demo).setOnClickListener(this);
            rootView.findViewById(R.id.layout_setting_6leadmode).setOnClickListener(this);
            rootView.findViewById(R.id.layout_setting_lead_0ff_alarm).setOnClickListener(this);
            rootView.findViewById(R.id.layout_setting_heart_beat_sound).setOnClickListener(this);
            rootView.findViewById(R.id.layout_pace_sensitivity).setOnClickListener(this);
            ((Button) rootView.findViewById(R.id.btn_pace_sensitivity)).setText(pacemakerOptions[SettingsManager.paceMarker]);

            // launchMode 2 hides the demo, six-lead, lead sound and pace sensitivity groups.
            if (ECG_Main_Activity.launchMode == 2) {
                rootView.findViewById(R.id.layout_setting_demo_group).setVisibility(View.GONE);
                rootView.findViewById(R.id.layout_setting_6leadmode_group).setVisibility(View.GONE);
                rootView.findViewById(R.id.layout_setting_lead_sound_group).setVisibility(View.GONE);
                rootView.findViewById(R.id.layout_pace_sensitivity_group).setVisibility(View.GONE);
            }
        }

        // The same view is stored in rootView, which later lookups depend on.
        return rootView;
    }

    /**
     * Creates a new picker for each click and keeps it in colorPickerDialog. The view, type and
     * this fragment go to ColorPickListener, which receives the picked color.
     */
    public void showColorPicker(View v, int color, final int type) {
        colorPickerDialog = new com.jaltedor.ecgtab.ColorPickerDialog(getActivity(), color, "ColorPickerDialog", new ColorPickListener(this, type, v));

        colorPickerDialog.show();
    }

    /**
     * Inflates the shared alert layout, using the activity's alerdlg view as parent, wires
     * WorklistTabClickListener to the left button and ConfirmClickListener to the right, and shows
     * it titled with the static clear-worklist strings.
     */
    public void showClearWorklistDialog() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dlgView = inflater.inflate(R.layout.dialog_alert, (ViewGroup) getActivity().findViewById(R.id.alerdlg));
        ((Button) dlgView.findViewById(R.id.left_button)).setOnClickListener(new WorklistTabClickListener(this));
        ((Button) dlgView.findViewById(R.id.right_button)).setOnClickListener(new ConfirmClickListener(this));
        com.jaltedor.ecgtab.AppUtils.showTitledDialog(getActivity(), dlgView, clearWorklistTitle, clearWorklistMessage);
    }

    /**
     * Same alert layout with ResetColorClickListener on the left and SimpleClickListener on the
     * right. Inflation always uses getActivity(); the activity argument is used only to show the
     * dialog.
     */
    public void showAlertDialog(Context activity, String strTitle, String strMessage) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dlgView = inflater.inflate(R.layout.dialog_alert, (ViewGroup) getActivity().findViewById(R.id.alerdlg));
        ((Button) dlgView.findViewById(R.id.left_button)).setOnClickListener(new ResetColorClickListener(this));
        ((Button) dlgView.findViewById(R.id.right_button)).setOnClickListener(new SimpleClickListener(this));
        com.jaltedor.ecgtab.AppUtils.showTitledDialog(activity, dlgView, strTitle, strMessage);
    }

    /**
     * The left button gets PasswordChangeListener with the context and title; the right gets
     * CloseClickListener.
     */
    public void showPasswordDialog(Context activity, String strTitle, String strMessage) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dlgView = inflater.inflate(R.layout.dialog_alert, (ViewGroup) getActivity().findViewById(R.id.alerdlg));
        ((Button) dlgView.findViewById(R.id.left_button)).setOnClickListener(new PasswordChangeListener(this, activity, strTitle));
        ((Button) dlgView.findViewById(R.id.right_button)).setOnClickListener(new CloseClickListener(this));
        com.jaltedor.ecgtab.AppUtils.showTitledDialog(activity, dlgView, strTitle, strMessage);
    }

    /**
     * Rematch confirmation: ExitClickListener on the left, ResumeClickListener on the right,
     * titled with the static rematch strings.
     */
    public void showRematchDialog() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dlgView = inflater.inflate(R.layout.dialog_alert, (ViewGroup) getActivity().findViewById(R.id.alerdlg));
        ((Button) dlgView.findViewById(R.id.left_button)).setOnClickListener(new ExitClickListener(this));
        ((Button) dlgView.findViewById(R.id.right_button)).setOnClickListener(new ResumeClickListener(this));
        com.jaltedor.ecgtab.AppUtils.showTitledDialog(getActivity(), dlgView, rematchTitle, rematchMessage);
    }

    /**
     * Single-button variant: the right button is hidden and the left one gets CancelClickListener.
     */
    public void showInfoDialog(Context activity, String strTitle, String strMessage) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dlgView = inflater.inflate(R.layout.dialog_alert, (ViewGroup) getActivity().findViewById(R.id.alerdlg));
        ((Button) dlgView.findViewById(R.id.left_button)).setOnClickListener(new CancelClickListener(this));
        ((Button) dlgView.findViewById(R.id.right_button)).setVisibility(View.GONE);
        com.jaltedor.ecgtab.AppUtils.showTitledDialog(activity, dlgView, strTitle, strMessage);
    }
}
