/*
 * Collects the static helpers and shared state behind an ECG tablet app: lookup tables that turn
 * setting indexes into display labels, gains and pixel steps; text fitting for screen Paint and
 * PDF BaseFont output; date and time parsing and formatting; file, zip, download and media-scan
 * helpers; toasts and dialogs; and device identity queries. Much of it is global mutable state
 * with no locking. The fields lastValues and peakFlags are shared by resetPeakFlags and
 * pickPeakWindow. dialogStack pairs each show*Dialog call with one dismissDialog. chineseNameKey,
 * set by detectLanguage, chooses the column that queryResultNames reads.
 */
package com.jaltedor.ecgtab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.itextpdf.text.pdf.BaseFont;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import common.util.log.Logger;
import app.reflect.util.helper.Reflector;

public class AppUtils {
	/**
	 * These report and label strings start null until assigned; in the code shown, getSexLabel and
	 * parseSex read maleLabel and femaleLabel, and showMessage reads noDataMessage.
	 */
	public static String reportTitle;
	public static String hospitalName;
	public static String hospitalAddress;

	public static String doctorName;
	public static String deviceNumber;

	public static String remarkText;
	public static String conclusionText;

	public static String summaryText;
	public static String findingsText;

	public static String heartRateLabel;
	public static String rhythmLabel;
	public static String axisLabel;

	public static String operatorName; 

	public static String noDataMessage;
	public static String saveMessage;
	public static String acFilterLabel;

	public static SharedPreferences prefs;

	public static String maleLabel;
	public static String femaleLabel;

	public static String unitMm;
	public static String dateFormat;
	public static String timeFormat;

	public static String patientIdLabel;
	public static String ageLabel;
	public static String heightLabel;
	public static String weightLabel;
	public static String departmentLabel;
	public static String visitTypeLabel;
	public static String reviewerLabel;
	public static String machineLabel;
	public static String printerLabel;
	public static String emailLabel;
	public static String phoneLabel;
	public static String addressLabel;

	/**
	 * One carried sample per channel (15 channels) that pickPeakWindow hands back on the next call
	 * for the same index.
	 */
	public static short[] lastValues = new short[15];
	/**
	 * Per-channel flag that pickPeakWindow sets after its first call; while false, samples equal
	 * to 0x7FFF are not taken as the maximum, and resetPeakFlags clears all 15 again.
	 */
	public static boolean[] peakFlags = new boolean[15];

	/**
	 * Twelve display names, while the per-channel arrays and getLeadGains use 15 slots.
	 */
	public static String[] leadNames={"I","II","III","aVR","aVL","aVF","V1","V2","V3","V4","V5","V6"};

	public static String[] paramLabels = {"HR:","P:","PR:","QRS:","QT/QTC:","P/QRS/T:","RV5:","SV1:","RV5+SV1:"};

	/**
	 * Built once at class load from the external storage root; AppPaths.rootDir resolves to the
	 * same folder, and xmlDir here matches AppPaths.xmlDir.
	 */
	public static String dataDir = Environment.getExternalStorageDirectory() + File.separator + "ECGDATA" + File.separator;
	public static String jpegDir = dataDir + "JPEG" + File.separator;
	public static String pdfDir = dataDir + "PDF" + File.separator;
	public static String xmlDir = dataDir + "XML" + File.separator;

	/**
	 * Column name that queryResultNames reads from the result table; detectLanguage switches it to
	 * match the device language.
	 */
	public static String chineseNameKey = "ChineseName";

	/**
	 * Every dialog opened by showDialogView or showTitledDialogSized is pushed here, and
	 * dismissDialog closes the most recently pushed one, so opens and dismissals must pair up in
	 * last-in-first-out order.
	 */
	public static Stack<Dialog> dialogStack = new Stack<Dialog>();

	/**
	 * Scales by the display density, then truncates; for example 20 dp at density 2.0 gives 40 px.
	 */
	public static int dpToPx(Context context, float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	/**
	 * Maps a speed index 0 to 5 to a pixel step, and any other index to 0; ECG_DrawView.sampleRate
	 * 1000 doubles it, so index 3 gives 20, or 40 at that rate.
	 */
	public static int getSpeedPixels(int value) {
		int pixel = 0;
		switch (value) {
		case 0:
			pixel = 8;
			break;
		case 1:
			pixel = 4;
			break;
		case 2:
			pixel = 2;
			break;
		case 3:
			pixel = 20;
			break;
		case 4:
			pixel = 10;
			break;
		case 5:
			pixel = 16;
			break;
		}

		if(ECG_DrawView.sampleRate == 1000){
			return pixel * 2;
		}else
			return pixel;
	}

	/**
	 * Maps an index 0 to 5 to its label text; any other index gives an empty string.
	 */
	public static String getAmplitudeLabel(int value) {
		String frequency = "";
		switch (value) {
		case 0:
			frequency = "12.5";
			break;
		case 1:
			frequency = "25";
			break;
		case 2:
			frequency = "50";
			break;
		case 3:
			frequency = "5";
			break;
		case 4:
			frequency = "10";
			break;
		case 5:
			frequency = "6.25";
			break;
		default:
			frequency = "";
		}

		return frequency;
	}

	/**
	 * Accepts only the BAND_ codes 9 to 0xc; BAND_OFF shares the value 0xc with CUT_OFF.
	 */
	public static String getBandwidthLabel(int value) {
		String frequency = "";
		switch (value) {
		case BAND_75Hz:
			frequency = "75Hz";
			break;
		case BAND_100Hz:
			frequency = "100Hz";
			break;
		case BAND_150Hz:
			frequency = "150Hz";
			break;
		case BAND_OFF:
			frequency = "OFF";
			break;
		default:
			frequency = "";
		}

		return frequency;
	}

	/**
	 * Indexes 6, 7 and 8 share index 1's value of 20; unknown indexes give 0.
	 */
	public static int getSensitivityValue(int value) {
		int sensitivityValue = 0;
		switch (value) {
		case 0:
			sensitivityValue = 40;
			break;
		case 1:
		case 6:
		case 7:
		case 8:
			sensitivityValue = 20;
			break;
		case 2:
			sensitivityValue = 10;
			break;
		case 3:
			sensitivityValue = 80;
			break;
		case 4:
			sensitivityValue = 5;
			break;
		case 5:
			sensitivityValue = 160;
			break;
		default:
			sensitivityValue = 0;
		}

		return sensitivityValue;
	}

	/**
	 * Uses the same index layout as getSensitivityValue: 6, 7 and 8 fall through to index 1's
	 * "10", and unknown indexes give "".
	 */
	public static String getSpeedLabel(int value) {
		String speed = "";
		switch (value) {
		case 0:
			speed = "5";
			break;
		case 1:
		case 6:
		case 7:
		case 8:
			speed = "10";
			break;
		case 2:
			speed = "20";
			break;
		case 3:
			speed = "2.5";
			break;
		case 4:
			speed = "40";
			break;
		case 5:
			speed = "1.25";
			break;
		default:
			speed = "";
		}

		return speed;
	}

	/**
	 * Index 0 gives 50Hz, 1 gives 60Hz, 2 gives OFF, and anything else gives an empty string.
	 */
	public static String getFrequencyLabel50(int value) {
		String frequency = "";
		switch (value) {
		case 0:
			frequency = "50Hz";
			break;
		case 1:
			frequency = "60Hz";
			break;
		case 2:
			frequency = "OFF";
			break;
		default:
			frequency = "";
		}

		return frequency;
	}

	/**
	 * Takes the CUT_ codes 3 to 8 and 0xc, so passing a plain 0 to 5 index gives an empty string.
	 */
	public static String getHzLabel(int value) {
		String frequency = "";
		switch (value) {
		case CUT_20Hz:
			frequency = "20Hz";
			break;
		case CUT_25Hz:
			frequency = "25Hz";
			break;
		case CUT_30Hz:
			frequency = "30Hz";
			break;
		case CUT_35Hz:
			frequency ="35Hz" ;
			break;
		case CUT_40Hz:
			frequency = "40Hz";
			break;
		case CUT_45Hz:
			frequency = "45Hz";
			break;
		case CUT_OFF:
			frequency = "OFF";
			break;
		default:
			frequency = "";
		}

		return frequency;
	}

	/**
	 * Takes the FILTER_ codes 0xd to 0x13; any other value gives an empty string.
	 */
	public static String getFilterLabel(int value) {
		String frequency = "";
		switch (value) {
		case FILTER_005:
			frequency = "0.05Hz";
			break;
		case FILTER_016:
			frequency = "0.16Hz";
			break;
		case FILTER_025:
			frequency = "0.25Hz";
			break;
		case FILTER_032:
			frequency = "0.32Hz";
			break;
		case FILTER_050:
			frequency = "0.50Hz";
			break;
		case FILTER_067:
			frequency = "0.67Hz";
			break;
		case FILTER_OFF:
			frequency = "OFF";
			break;
		default:
			frequency = "";
		}

		return frequency;
	}

	/**
	 * Encodes each char to one ISO-8859-1 byte, then decodes that byte sequence as GBK, so pairs
	 * of bytes can become one character; a null input, or a charset the platform lacks, gives
	 * null.
	 */
	public static String gbkFromLatin(String src) {
		String str = null;

		if(src != null){
			try {
				String gbk = new String(src.getBytes("iso-8859-1"), "GBK");
				str = gbk;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		return str;
	}

	/**
	 * Returns null when the asset cannot be opened; the decoded bitmap itself may also be null if
	 * the stream is not an image.
	 */
	public static Bitmap loadAssetBitmap(Context context, String strName) {
		Bitmap image = null;
		AssetManager mngr = context.getResources().getAssets();
		InputStream in = null;
		try {
			in = mngr.open(strName);
			image = BitmapFactory.decodeStream(in);
			in.close();
		} catch (final IOException e) {
			e.printStackTrace();
		}

		return image;
	}

	/**
	 * Returns -1 when all four leads are present or none are; otherwise it returns the OR of the
	 * AER_ bits, for example II and V5 give 1 | 8 = 9.
	 */
	public static int encodeFlags(boolean hasII, boolean hasV1, boolean hasV2, boolean hasV5) {
		int flag = -1;
		if ((!hasII || !hasV1 || !hasV2 || !hasV5)&&(hasII || hasV1 || hasV2 || hasV5)) {
			flag = (hasII ? AER_HasII : 0) | (hasV1 ? AER_HasV1 : 0) | (hasV2 ? AER_HasV2 : 0) | (hasV5 ? AER_HasV5 : 0);
		}
		return flag;
	}

	/**
	 * Measures with the Paint's current size and typeface and truncates to whole pixels; null or
	 * empty text gives 0.
	 */
	public static int getTextWidth(String text, Paint textPaint) {
		if (text != null && text.length() > 0) {
			return (int) textPaint.measureText(text);
		}
		return 0;
	}

	/**
	 * Width in PDF points at the given font size, truncated to an int; null or empty text gives 0.
	 */
	public static int getPdfTextWidth(String text, BaseFont textFont, int textSize) {
		if (text != null && text.length() > 0) {
			return (int) textFont.getWidthPoint(text, textSize);
		}
		return 0;
	}

	/**
	 * Performs a blocking GET, so call it off the UI thread. success is true only when the server
	 * answers 200 and the body parses into a non-null GetReportHttpRes. The two reserved
	 * parameters are not sent.
	 */
	public static ReportResult getReport(String applyId, String reserved1, String reserved2) {
		ReportResult result = new ReportResult();
		String response = "";
		HttpURLConnection connection = null;
		BufferedReader reader = null;
		try {
			StringBuffer buffer = new StringBuffer();
			// applyId is appended to the query string as given, without URL encoding.
			connection = (HttpURLConnection) new URL(SettingsManager.ServerConfig.getReportUrl + "?applyId=" + applyId).openConnection();
			// Only the connect phase is bounded, to 5 seconds; reading the body has no timeout set
			// here.
			connection.setConnectTimeout(5000);
			connection.setRequestMethod("GET");
			connection.connect();
			// Any status other than 200 leaves response empty and success false; an exception also
			// leaves success at its default false.
			if (connection.getResponseCode() == 200) {
				InputStream inputStream = connection.getInputStream();
				reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
					// Each line's terminator is replaced by CRLF, which Gson ignores as
					// whitespace.
					buffer.append("\r\n");
				}
				reader.close();
				response = buffer.toString();
				result.success = true;
			} else {
				result.success = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(reader);
			if (connection != null) {
				connection.disconnect();
			}
		}
		if (result.success) {
			try {
				result.response = new Gson().fromJson(response, GetReportHttpRes.class);
			} catch (JsonParseException e) {
				e.printStackTrace();
			}
			// Gson returns null for an empty or blank body, so this also turns an empty 200 reply
			// into a failure.
			result.success = result.response != null;
		}
		return result;
	}

	/**
	 * Lets the finally blocks close streams that may never have been opened, and logs rather than
	 * throws a close failure.
	 */
	private static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Mode 6 marks values of 6 and above with "(x1/2)", mode 7 marks values below 6 with "(x2)",
	 * and every other combination gives no suffix.
	 */
	public static String getGainSuffix(int mode, int value) {
		String suffix = "";
		switch (mode) {
		case 6:
			if (value >= 6) {
				suffix = "(x1/2)";
			}
			break;
		case 7:
			if (value < 6) {
				suffix = "(x2)";
			}
			break;
		}
		return suffix;
	}

	/**
	 * Builds an '&'-terminated list of names for the codes in ECG_Analysis.result slots 20 to 29,
	 * for example "A&B&". Passing a code other than -1 first stores it into slot 20 and then looks
	 * up only that slot.
	 */
	public static String queryResultNames(Context context,int code){
		Cursor cursor = null;
		EcgDatabaseHelper dbHelper = new EcgDatabaseHelper(context);
		String str = "" ;
		int index = 20;
		if(code!=-1){
			// This write into the shared analysis array persists after the call.
			ECG_Analysis.result[20] = code;
		}
		while (index < 30){
			// Slots holding -1 are treated as empty and skipped; codes with no matching row add
			// nothing.
			if ((int) ECG_Analysis.result[index] != -1) {
				cursor = dbHelper.queryRaw("select * from ECG_RESULT_TAB where ManualInputMark  = 0 and Code = ? ",
						new String[] {String.valueOf((int) ECG_Analysis.result[index])});
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						// The column is chosen by chineseNameKey, so detectLanguage must already
						// have run for names to come out in the device language.
						str += cursor.getString(cursor.getColumnIndex(chineseNameKey));
						str += "&";
					}
					cursor.close();
				}
			}
			// With an explicit code, the loop stops after slot 20.
			if(code!=-1){
				break;
			}
			index++;
		}

		dbHelper.closeDatabase();

		return str;
	}

	/**
	 * Returns the last newline-terminated line found in the first 1024 bytes of /proc/cpuinfo,
	 * trimmed and including its label; for example "...\nSerial : 00ab\n" gives "Serial : 00ab".
	 */
	public static String getCpuSerial() {
		String cpuInfo = "";
		String cpuSerial = "";
		try {
			int bufferSize = 1024; 
			RandomAccessFile reader = new RandomAccessFile("/proc/cpuinfo", "r");
			byte[] byteArray = new byte[bufferSize];
			reader.read(byteArray);

			cpuInfo = new String(byteArray);
			// The unread part of the buffer is zero bytes, so text stops at the first NUL.
			int stringEndIndex = cpuInfo.indexOf(0);
			if (stringEndIndex != -1) {
				cpuSerial = cpuInfo.substring(0, stringEndIndex);
			}else{
				cpuSerial = cpuInfo;
			}
			// The first substring drops everything from the last line feed on. Searching that
			// shorter text for its own last line feed finds where the final complete line starts.
			int newLineCharIndex = cpuSerial.lastIndexOf(10);
			cpuInfo = cpuSerial.substring(0, newLineCharIndex);
			cpuSerial = cpuSerial.substring(cpuInfo.lastIndexOf(10) + 1, cpuSerial.length());                 
			cpuInfo = cpuSerial.trim();
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		return cpuInfo;  
	}

	/**
	 * Returns 15 per-channel gain factors. Speeds 0 to 5 and 8 give all 1. Speed 6 doubles
	 * channels 6 to 11, and speed 7 halves channels 0 to 5. Any slot a branch never writes keeps
	 * Java's default 0, as every slot does for an unknown speed or format.
	 */
	public static float[] getLeadGains(int speedIndex, int formatIndex, int[] values) {
		float[] gains = new float[15];
		switch (speedIndex) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			for (int i = 0; i < 15; i++)
				gains[i] = 1;
			break;
		// Formats 0, 1 and 3 fix channels 12 to 14. Formats 2 and 4 let values[0] decide channel
		// 12 only. Format 5 decides each of 12 to 14 from values[1] to values[3].
		case 6:
			switch (formatIndex) {
			case 0:
			case 1:
			case 3:
				for (int i = 0; i < 6; i++)
					gains[i] = 1;
				for (int i = 6; i < 12; i++)
					gains[i] = 2;
				for (int i = 12; i < 15; i++)
					gains[i] = 1;
				break;
			case 2:
			case 4:
				for (int i = 0; i < 6; i++)
					gains[i] = 1;
				for (int i = 6; i < 12; i++)
					gains[i] = 2;
				// Only values[0] is read here, so values needs at least one element, and four
				// elements for format 5.
				if (values[0] < 6) {
					gains[12] = 1;
					gains[13] = 1;
					gains[14] = 1;
				} else {
					gains[12] = 2;
					gains[13] = 1;
					gains[14] = 1;
				}
				break;
			case 5:
				for (int i = 0; i < 6; i++)
					gains[i] = 1;
				for (int i = 6; i < 12; i++)
					gains[i] = 2;
				if (values[1] < 6)
					gains[12] = 1;
				else
					gains[12] = 2;
				if (values[2] < 6)
					gains[13] = 1;
				else
					gains[13] = 2;
				if (values[3] < 6)
					gains[14] = 1;
				else
					gains[14] = 2;
				break;
			// Format 6 writes only channels 12 to 14, leaving channels 0 to 11 at 0.
			case 6:
				if (values[0] < 6) {
					gains[12] = 1;
					gains[13] = 1;
					gains[14] = 1;
				} else {
					gains[12] = 2;
					gains[13] = 1;
					gains[14] = 1;
				}
				break;
			default:
				break;
			}
			break;
		// Mirrors speed 6 one step lower: where speed 6 uses 1 and 2, this uses 0.5 and 1.
		case 7:
			switch (formatIndex) {
			case 0:
			case 1:
			case 3:
				for (int i = 0; i < 6; i++)
					gains[i] = 0.5f;
				for (int i = 6; i < 12; i++)
					gains[i] = 1;
				for (int i = 12; i < 15; i++)
					gains[i] = 1;
				break;
			case 2:
			case 4:
				for (int i = 0; i < 6; i++)
					gains[i] = 0.5f;
				for (int i = 6; i < 12; i++)
					gains[i] = 1;
				if (values[0] < 6) {
					gains[12] = 0.5f;
					gains[13] = 1;
					gains[14] = 1;
				} else {
					gains[12] = 1;
					gains[13] = 1;
					gains[14] = 1;
				}
				break;
			case 5:
				for (int i = 0; i < 6; i++)
					gains[i] = 0.5f;
				for (int i = 6; i < 12; i++)
					gains[i] = 1;
				if (values[1] < 6)
					gains[12] = 0.5f;
				else
					gains[12] = 1;
				if (values[2] < 6)
					gains[13] = 0.5f;
				else
					gains[13] = 1;
				if (values[3] < 6)
					gains[14] = 0.5f;
				else
					gains[14] = 1;
				break;
			case 6:
				if (values[0] < 6) {
					gains[12] = 0.5f;
					gains[13] = 1;
					gains[14] = 1;
				} else {
					gains[12] = 1;
					gains[13] = 1;
					gains[14] = 1;
				}
				break;
			default:
				break;
			}
			break;
		case 8:
			for (int i = 0; i < 15; i++)
				gains[i] = 1;
			break;
		default:
			break;
		}
		return gains;
	}

	public static int getSdkVersion() {
		return android.os.Build.VERSION.SDK_INT;
	}

	/**
	 * Read once at class load from the first ABI the device reports.
	 */
	public static String cpuAbi = android.os.Build.CPU_ABI;

	/**
	 * Reports the brightScreenEnabled flag of the main activity.
	 */
	public static boolean isRunning() {
		if (ECG_Main_Activity.brightScreenEnabled)
			return true;
		else
			return false;
	}

	/**
	 * Keeps only digits and '-' in their order, so "HR: 72 bpm" gives "72" and "1-2" gives "1-2";
	 * a result that is empty or just "-" becomes "-1".
	 */
	public static String extractNumber(String str) {
		String result = "";
		Character character;
		for (int i = 0; i < str.length(); i++) {
			character = str.charAt(i);
			if ((str.charAt(i) >= '0' && str.charAt(i) <= '9') || str.charAt(i) == '-')
				result += str.charAt(i);
		}

		if (result.isEmpty() || result.equals("-")) {
			result = "-1";
		}

		return result;
	}

	/**
	 * Uses the decor view's window token, so it works whichever view has focus; HIDE_NOT_ALWAYS
	 * leaves a keyboard that the user opened explicitly on screen.
	 */
	public static void hideKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * A null date gives an empty string; otherwise it delegates to formatDateParts.
	 */
	public static String formatDateObj(Date tmDate, boolean isSimple) {
		StringBuilder date = new StringBuilder();
		if (tmDate != null) {
			date.append(formatDateParts(tmDate.m_nYear, tmDate.m_nMonth, tmDate.m_nDay, isSimple));
		}
		return date.toString();
	}

	public static String formatTimeObj(Time tmTime, boolean isSimple) {
		StringBuilder time = new StringBuilder();
		if (tmTime != null) {
			time.append(formatTimeString(tmTime.m_nHours, tmTime.m_nMinutes, tmTime.m_nSeconds, isSimple));
		}
		return time.toString();
	}

	public static int getYear() {
		Calendar calendar = Calendar.getInstance();
		return calendar.get(Calendar.YEAR);
	}

	/**
	 * Calendar months count from 0, hence the +1, so January returns 1.
	 */
	public static int getMonth() {
		Calendar calendar = Calendar.getInstance();
		return calendar.get(Calendar.MONTH) + 1;
	}

	public static int getDayOfMonth() {
		Calendar calendar = Calendar.getInstance();
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Adding one day lets Calendar roll over, so the last day of a year gives the next year. Each
	 * of these helpers reads the clock separately, so parts taken from separate calls can disagree
	 * if midnight passes between them.
	 */
	public static int getTomorrowYear() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(calendar.DATE, 1);
		return calendar.get(Calendar.YEAR);
	}

	public static int getTomorrowMonth() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(calendar.DATE, 1);
		return calendar.get(Calendar.MONTH) + 1;
	}

	public static int getTomorrowDay() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(calendar.DATE, 1);
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	public static int getYesterdayYear() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(calendar.DATE, -1);
		return calendar.get(Calendar.YEAR);
	}

	public static int getYesterdayMonth() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(calendar.DATE, -1);
		return calendar.get(Calendar.MONTH) + 1;
	}

	public static int getYesterdayDay() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(calendar.DATE, -1);
		return calendar.get(Calendar.DAY_OF_MONTH);
	}  

	/**
	 * Creates the output folder and any missing parents first. outPathString is later joined to
	 * entry names without a separator, so it should end with one.
	 */
	public static int unzipToDir(String zipFileString, String outPathString) {  
		File zipFile = new File(zipFileString);  
		File dest = new File(outPathString);
		if (!dest.exists()) {
			dest.mkdirs();
		}
		return unzipFile(zipFile, outPathString);
	}

	/**
	 * Extracts every entry under outPathString and always returns 0, even when an error stopped
	 * the extraction part-way. File entries are opened with FileOutputStream, which needs their
	 * folder to exist already, so folder entries must appear before their files.
	 */
	@SuppressWarnings("rawtypes")
	public static int unzipFile(File zipFile, String outPathString) {

		ZipFile zipFileReader = null;
		BufferedOutputStream out = null;
		BufferedInputStream in = null;
		try {

			zipFileReader = new ZipFile(zipFile);
			Enumeration enumeration = zipFileReader.entries();
			ZipEntry zipEntry = null;
			byte[] size = new byte[1024];
			int len = 0;


			while (enumeration.hasMoreElements()) {          
				zipEntry = (ZipEntry)enumeration.nextElement();
				if (zipEntry.isDirectory()) {                
					String name = outPathString + zipEntry.getName();

					// Only folder names are re-decoded from ISO-8859-1 bytes as GB2312; file entry
					// names are used as the zip library returns them.
					name = new String(name.getBytes("8859_1"), "GB2312");

					File folder = new File(name);
					// Entries whose canonical path would fall outside the output folder, such as
					// "../x", are skipped rather than written.
					if (!isInsideDir(outPathString, folder)) {
						continue;
					}
					folder.mkdir();

				} else {                  
					File target = new File(outPathString + zipEntry.getName());
					if (!isInsideDir(outPathString, target)) {
						continue;
					}
					out = new BufferedOutputStream(new FileOutputStream(target));
					in = new BufferedInputStream(zipFileReader.getInputStream(zipEntry));
					while ((len = in.read(size, 0, 1024)) != -1){
						out.write(size, 0, len);
					}
					in.close();
					out.close();
				}
			}
			zipFileReader.close();

		} catch (ZipException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(in);
			closeQuietly(out);
			if (zipFileReader != null) {
				try {
					zipFileReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Callers cannot tell success from failure from this return value.
		return 0;
	}

	/**
	 * Compares canonical paths, so "..", "." and symlinks are resolved before checking. The
	 * separator appended to base stops a sibling such as "/out2/x" from matching base "/out". An
	 * empty output path counts as the current directory. It throws IOException when a path cannot
	 * be resolved.
	 */
	private static boolean isInsideDir(String outPathString, File target) throws IOException {
		String base = new File(outPathString.isEmpty() ? "." : outPathString).getCanonicalPath();
		String path = target.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.equals(base) || path.startsWith(prefix);
	}

	/**
	 * Copies the image into the MediaStore with the full file name as its title, then asks the
	 * scanner to rescan the image's folder.
	 */
	public static void addImageToGallery(Context context, String filename) {

		File file = new File(filename);

		try {
			MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), filename, null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		// The substring keeps everything up to and including the last '/', so the scan target is
		// the containing folder rather than the file.
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filename.substring(0, filename.lastIndexOf("/") + 1)));
		context.sendBroadcast(intent);
	}

	/**
	 * Returns null when the package lookup fails, and the two getters below dereference the result
	 * directly.
	 */
	private static PackageInfo getPackageInfo(Context context){
		PackageInfo info=null;
		try{
			info=context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
		}catch(Exception e){
			e.printStackTrace();
		}
		return info;
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info.versionCode;
	}

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info.versionName;
	}

	/**
	 * Returns "" when Bluetooth cannot be enabled. From SDK 26 the value is the Build-derived
	 * UUID. SDK 23 to 25 read the adapter's private mService field by reflection and call its
	 * getAddress. Older versions ask the adapter directly.
	 */
	public static String getDeviceId() {
		String result = "";
		if (!BluetoothOperation.enableBluetooth()) {
			return "";
		}

		if (android.os.Build.VERSION.SDK_INT >= 26) {
			Logger.e("Android 8.0 (O)");
			result = getDeviceUuid();
		} else if (android.os.Build.VERSION.SDK_INT >= 23) {
			BluetoothAdapter defaultBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			// If mService is missing, only a log line is written; the next reflective call still
			// runs with null and yields no address, leaving result empty.
			Object bluetoothManagerService = new Reflector().on(defaultBluetoothAdapter).get().field("mService");
			if (bluetoothManagerService == null) {
				Logger.d("Couldn't find bluetoothManagerService.");
			}

			Object address = new Reflector().on(bluetoothManagerService).declared().method("getAddress").invoke();
			if (address != null && address instanceof String) {
				Logger.d("Using reflection to get the BT MAC address: " + address);
				result = (String) address;
			}
		} else {
			// BluetoothOperation.adapter must already be set, which enableBluetooth above is
			// expected to ensure.
			result = BluetoothOperation.adapter.getAddress();
		}

		return result;
	}

	/**
	 * The high 64 bits come from the hash of "35" followed by 13 digits, each the length mod 10 of
	 * one Build field; for example a 7-character BOARD contributes "7". The low 64 bits come from
	 * the hash of Build.SERIAL. Equal builds therefore give equal UUIDs.
	 */
	public static String getDeviceUuid() {
		String serial = null;

		String m_szDevIdShort = "35" + 
				Build.BOARD.length()%10 + Build.BRAND.length()%10 + 
				Build.CPU_ABI.length()%10 + Build.DEVICE.length()%10 + 
				Build.DISPLAY.length()%10 + Build.HOST.length()%10 + 
				Build.ID.length()%10 + Build.MANUFACTURER.length()%10 + 
				Build.MODEL.length()%10 + Build.PRODUCT.length()%10 + 
				Build.TAGS.length()%10 + Build.TYPE.length()%10 + 
				Build.USER.length()%10; 
		try {
			// SERIAL is read by reflection; if that fails, the fixed text "serial" is hashed
			// instead, so the fallback still returns a stable UUID.
			serial = android.os.Build.class.getField("SERIAL").get(null).toString();

			return new UUID(m_szDevIdShort.hashCode(), serial.hashCode()).toString();
		} catch (Exception e) {
			serial = "serial"; 
		}

		return new UUID(m_szDevIdShort.hashCode(), serial.hashCode()).toString();
	}

	/**
	 * 0 and 1 map to the configurable male and female labels; any other code gives "", matching
	 * parseSex's code 2 for unknown.
	 */
	public static String getSexLabel(int sex) {
		String label = "";
		switch (sex) {
		case 0:
			label = AppUtils.maleLabel;
			break;
		case 1:
			label = AppUtils.femaleLabel;
			break;
		}

		return label;
	}

	/**
	 * Returns 0 for male, 1 for female and 2 for null, empty or unrecognised text. Besides the
	 * configured labels it accepts fixed local-language words, "Male" or "Female" in any case, and
	 * "M" or "F" with or without one trailing space.
	 */
	public static int parseSex(String sex) {
		int iSex = 2;
		if (sex != null && !sex.isEmpty()) {
			if (sex.equals(AppUtils.maleLabel)) {
				iSex = 0;
			} else if (sex.equals("男")) {
				iSex = 0;
			} else if (sex.equals("男性")) {
				iSex = 0;
			} else if (sex.equalsIgnoreCase("Male")) {
				iSex = 0;
			} else if (sex.equals("M")) {
				iSex = 0;
			} else if (sex.equals("M ")) {
				iSex = 0;
			} else if (sex.equals(AppUtils.femaleLabel)) {
				iSex = 1;
			} else if (sex.equals("女")) {
				iSex = 1;
			} else if (sex.equals("女性")) {
				iSex = 1;
			} else if (sex.equalsIgnoreCase("Female")) {
				iSex = 1;
			} else if (sex.equals("F")) {
				iSex = 1;
			} else if (sex.equals("F ")) {
				iSex = 1;
			}
		}
		return iSex;
	}

	/**
	 * Requires the full "yyyy-MM-dd HH:mm:ss" shape with range-limited digit groups: month 01 to
	 * 12, day up to 31 for any month, and hour up to 24. It does not check that the day exists in
	 * that month.
	 */
	public static boolean isValidDateTime(String dateTime) {
		if (dateTime == null || dateTime.isEmpty()) {
			return false;
		}
		Pattern pattern = Pattern.compile("^([0-9]{4})-((0([1-9]{1}))|(1[0-2]))-(([0-2]([0-9]{1}))|(3[0|1])) (([0-1]([0-9]{1}))|(2[0-4])):([0-5]([0-9]{1})):([0-5]([0-9]{1}))");
		Matcher match = pattern.matcher(dateTime);
		return match.matches();
	}

	/**
	 * Maps the four literal visit names to 0 to 3, and anything else to 0. When
	 * ECG_Main_Activity.isYbt is set, the first and third names swap indexes 0 and 2.
	 * getVisitTypeName applies the same swap, so converting a name to an index and back returns
	 * the name in either mode.
	 */
	public static int getVisitTypeIndex(String visitName) {
		int type = 0;
		if (visitName != null && !visitName.isEmpty()) {
			if (visitName.equals("门诊")) {
				if (ECG_Main_Activity.isYbt)
					type = 2;
				else
					type = 0;
			} else if (visitName.equals("住院")) {
				type = 1;
			} else if (visitName.equals("急诊")) {
				if (ECG_Main_Activity.isYbt)
					type = 0;
				else
					type = 2;
			} else if (visitName.equals("体检")) {
				type = 3;
			}
		}

		return type;
	}

	/**
	 * Inverse of getVisitTypeIndex under the same isYbt swap; indexes outside 0 to 3 give "".
	 */
	public static String getVisitTypeName(int type) {
		String name = "";
		switch (type) {
		case 0:
			if (ECG_Main_Activity.isYbt)
				name = "急诊";
			else
				name = "门诊";
			break;
		case 1:
			name = "住院";
			break;
		case 2:
			if (ECG_Main_Activity.isYbt)
				name = "门诊";
			else
				name = "急诊";
			break;
		case 3:
			name = "体检";
			break;
		}

		return name;
	}

	/**
	 * Always returns a DateTime with non-null m_Date and m_Time. Input that is too short, or that
	 * fails the pattern in the long form, leaves them as freshly constructed. The simple form
	 * reads fixed positions of "yyyyMMddHHmmss"; the long form reads "yyyy-MM-dd HH:mm:ss".
	 */
	public static DateTime parseDateTime(String dateTime, boolean isSimple) {
		DateTime tmDateTime = new DateTime();
		tmDateTime.m_Date = new Date();
		tmDateTime.m_Time = new Time();

		if (dateTime != null && !dateTime.isEmpty()) {
			if (isSimple) {
				// The compact form has no pattern check, so a non-digit in the first 14 characters
				// makes parseInt throw NumberFormatException.
				if (dateTime.length() < 14) {
					return tmDateTime;
				}

				tmDateTime.m_Date.m_nYear = Integer.parseInt(dateTime.substring(0, 4));
				tmDateTime.m_Date.m_nMonth = Integer.parseInt(dateTime.substring(4, 6));
				tmDateTime.m_Date.m_nDay = Integer.parseInt(dateTime.substring(6, 8));
				tmDateTime.m_Time.m_nHours = Integer.parseInt(dateTime.substring(8, 10));
				tmDateTime.m_Time.m_nMinutes = Integer.parseInt(dateTime.substring(10, 12));
				tmDateTime.m_Time.m_nSeconds = Integer.parseInt(dateTime.substring(12, 14));
			} else {
				// isValidDateTime already guarantees the length, and its digit checks mean the
				// parseInt calls below cannot fail.
				if (dateTime.length() < 19 || !isValidDateTime(dateTime)) {
					return tmDateTime;
				}
				tmDateTime.m_Date.m_nYear = Integer.parseInt(dateTime.substring(0, 4));
				tmDateTime.m_Date.m_nMonth = Integer.parseInt(dateTime.substring(5, 7));
				tmDateTime.m_Date.m_nDay = Integer.parseInt(dateTime.substring(8, 10));
				tmDateTime.m_Time.m_nHours = Integer.parseInt(dateTime.substring(11, 13));
				tmDateTime.m_Time.m_nMinutes = Integer.parseInt(dateTime.substring(14, 16));
				tmDateTime.m_Time.m_nSeconds = Integer.parseInt(dateTime.substring(17, 19));
			}
		}

		return tmDateTime;
	}

	/**
	 * Pads each part below 10 with one leading zero, so month 3 and day 7 give "-03-07". The year
	 * is padded the same way, so year 5 becomes "05". isSimple drops the '-' separators.
	 */
	public static String formatDateParts(int year, int month, int day, boolean isSimple) {
		StringBuilder date = new StringBuilder();
		date.append(year < 10 ? "0" + year : year);
		if (!isSimple) {
			date.append("-");
		}
		date.append(month < 10 ? "0" + month : month);
		if (!isSimple) {
			date.append("-");
		}

		date.append(day < 10 ? "0" + day : day);
		return date.toString();
	}

	/**
	 * Drops one char at a time from the end until the encoding in the platform default charset
	 * fits maxBytes. With UTF-8, "ab" plus one 3-byte CJK char is 5 bytes, so a limit of 4 leaves
	 * "ab". A limit of 0 gives "".
	 */
	public static String truncateToBytes(String text, int maxBytes) {
		while (text.getBytes().length > maxBytes) {
			text = text.substring(0, text.length() - 1);
		}
		return text;
	}

	/**
	 * Returns text unchanged when it fits. Otherwise it keeps the longest prefix whose per-char
	 * widths, each rounded up, still fit in maxWidth minus the width of "...". Null or empty text
	 * gives "".
	 */
	public static String ellipsizeText(String text, Paint textPaint, int maxWidth) {
		if (text == null || text.length() <= 0) {
			return "";
		}
		if (textPaint.measureText(text) > maxWidth) {
			int iRet = 0;
			int iAllCount = text.length();
			// Reserving room for the ellipsis first means the cut prefix plus "..." stays within
			// the original maxWidth.
			maxWidth -= textPaint.measureText("...");
			float[] width = new float[iAllCount];
			textPaint.getTextWidths(text, width);
			for (int i = 0; i < iAllCount; i++) {
				// Rounding each glyph width up can only cut earlier, never overshoot.
				iRet += (int) Math.ceil(width[i]);
				if (iRet > maxWidth) {
					return text.substring(0, i) + "...";
				}
			}
			// Reached only when the rounded sum never exceeds the reduced width even though the
			// whole text measured too wide.
			return "";
		}
		return text;
	}

	// Breaks the text into lines ('&' forces a new line) and cuts it with "..." once maxLines is reached.
	public static String ellipsizeLines(String text, Paint textPaint, int lineWidth, int maxLines) {
		char[] chars = text.toCharArray();
		// Width of one wide CJK glyph, kept in reserve so a line breaks one character early rather
		// than letting a wide char overflow it.
		float charWidth = textPaint.measureText("\u4e00");
		String result = "";
		float lineLength = 0;
		boolean isNewLine = false;
		int lineCount = 1;
		for (int i = 0; i < chars.length; i++) {
			lineLength += textPaint.measureText(chars, i, 1);
			if (chars[i] == '&') {
				isNewLine = true;
			}
			// Every break, including the one forced at the last char, increments lineCount; the
			// '&' itself stays in the output.
			if (lineLength + charWidth >= lineWidth || lineLength >= lineWidth || isNewLine || i == chars.length - 1) {
				lineCount++;
				lineLength = 0;
				isNewLine = false;
			}
			// The char that reaches the limit is replaced by "..." rather than appended. For
			// "ab&cd" with maxLines 2, the '&' raises lineCount to 2, so the result is "ab...",
			// one visible line.
			if (lineCount >= maxLines && i < chars.length - 1) {
				result += "...";
				break;
			}
			result += chars[i];
		}
		return result;
	}

	/**
	 * When the text is too wide, chars are dropped from the end until text plus "..." fits, so an
	 * over-wide string can shrink to just "...". Unlike the Paint-based helpers, it has no null
	 * check.
	 */
	public static String ellipsizePdf(String text, BaseFont textFont, int textSize, int maxWidth) {
		if (textFont.getWidthPoint(text, textSize) > maxWidth) {
			while (text.length() > 0 && textFont.getWidthPoint(text, textSize) + textFont.getWidthPoint("...", textSize) > maxWidth) {
				text = text.substring(0, text.length() -1);
			}
			text += "...";
		}

		return text;
	}

	/**
	 * Paint counterpart of ellipsizePdf with the same trimming rule; text that already fits is
	 * returned untouched.
	 */
	public static String ellipsizeEnd(String text, Paint textPaint, int maxWidth) {
		if (textPaint.measureText(text) > maxWidth) {
			while (text.length() > 0 && textPaint.measureText(text) + textPaint.measureText("...") > maxWidth) {
				text = text.substring(0, text.length() -1);
			}
			text += "...";
		}
		return text;
	}

	/**
	 * Splits the text at its midpoint, then removes characters alternately from the start of the
	 * right half and the end of the left half, right first. For "abcdef", the halves "abc" and
	 * "def" go to "abc" and "ef", then "ab" and "ef". It stops when the three widths fit or a half
	 * is empty.
	 */
	public static String ellipsizeMiddle(String text, Paint textPaint, int maxWidth) {
		if (textPaint.measureText(text) > maxWidth) {
			String partLeft = text.substring(0, text.length() / 2);
			String partRight = text.substring(text.length() / 2, text.length());
			boolean isPartRight = true;

			while (partLeft.length() > 0 && partRight.length() > 0
					&& textPaint.measureText(partLeft) + textPaint.measureText("...") + textPaint.measureText(partRight) > maxWidth) {
				if (isPartRight) {
					partRight = partRight.substring(1, partRight.length());
				} else {
					partLeft = partLeft.substring(0, partLeft.length() -1);
				}
				isPartRight = !isPartRight;
			}

			return partLeft + "..." + partRight;
		}

		return text;
	}

	/**
	 * Same alternating middle trim as ellipsizeMiddle, measured in PDF points with the given font
	 * size.
	 */
	public static String ellipsizeMiddlePdf(String text, BaseFont textFont, int textSize, int maxWidth) {
		if (textFont.getWidthPoint(text, textSize) > maxWidth) {
			String partLeft = text.substring(0, text.length() / 2);
			String partRight = text.substring(text.length() / 2, text.length());
			boolean isPartRight = true;

			while (partLeft.length() > 0 && partRight.length() > 0
					&& textFont.getWidthPoint(partLeft, textSize) + textFont.getWidthPoint("...", textSize) + textFont.getWidthPoint(partRight, textSize) > maxWidth) {
				if (isPartRight) {
					partRight = partRight.substring(1, partRight.length());
				} else {
					partLeft = partLeft.substring(0, partLeft.length() -1);
				}
				isPartRight = !isPartRight;
			}

			text = partLeft + "..." + partRight;
		}
		return text;
	}

	/**
	 * Splits on any char in delimiters, so empty tokens vanish, and joins with separator; "a,,b"
	 * with delimiter "," and separator ";" gives "a;b". Null, empty or delimiter-only text gives
	 * "".
	 */
	public static String replaceSeparator(String text, String delimiters, String separator) {
		String result;
		if (text != null && !text.isEmpty()) {
			StringBuilder builder = new StringBuilder();
			StringTokenizer tokenizer = new StringTokenizer(text, delimiters);
			while (tokenizer.hasMoreTokens()) {
				builder.append(tokenizer.nextToken());
				builder.append(separator);
			}
			String joined = builder.toString();
			// Cutting at the last occurrence of separator removes the trailing one added by the
			// loop.
			result = joined.isEmpty() ? "" : joined.substring(0, joined.lastIndexOf(separator));
		} else {
			result = "";
		}
		return result;
	}

	// Returns the part before the first '(' or the part between the first '(' and the last ')'.
	public static String extractBracketed(String text, boolean beforeBracket) {
		if (text == null) {
			return "";
		}
		if (text.contains("(") && text.contains(")")) {
			int start = text.indexOf("(");
			if (beforeBracket) {
				return text.substring(0, start);
			}
			int end = text.lastIndexOf(")");
			start++;
			// Empty brackets such as "x()" leave end equal to start, and a ')' that comes before
			// the '(' leaves it lower; both return the text unchanged.
			if (end <= start) {
				return text;
			}
			text = text.substring(start, end);
		}
		return text;
	}

	/**
	 * Shortcut for the text between the first '(' and the last ')'.
	 */
	public static String extractBracketContent(String text) {
		return extractBracketed(text, false);
	}

	/**
	 * Zero-pads each field below 10, so 9, 5 and 0 give "09:05:00", or "090500" when isSimple is
	 * set.
	 */
	public static String formatTimeString(int nHour, int nMinute, int nSecond, boolean isSimple) {
		StringBuilder time = new StringBuilder();
		time.append(nHour < 10 ? "0" + nHour : nHour);
		if (!isSimple) {
			time.append(":");
		}
		time.append(nMinute < 10 ? "0" + nMinute : nMinute);
		if (!isSimple) {
			time.append(":");
		}
		time.append(nSecond < 10 ? "0" + nSecond : nSecond);

		return time.toString();
	}

	/**
	 * A null DateTime gives "". Otherwise the single space is always written, so a missing date or
	 * time leaves a leading or trailing space.
	 */
	public static String formatDateTime(DateTime dt, boolean isSimple) {
		StringBuilder dateTime = new StringBuilder();
		if (dt != null) {
			if (dt.m_Date != null) {
				Date tmDate = dt.m_Date;

				dateTime.append(formatDateParts(tmDate.m_nYear, tmDate.m_nMonth, tmDate.m_nDay, isSimple));
			}

			dateTime.append(" ");
			if (dt.m_Time != null) {
				Time tmTime = dt.m_Time;

				dateTime.append(formatTimeString(tmTime.m_nHours, tmTime.m_nMinutes, tmTime.m_nSeconds, isSimple));
			}

		}
		return dateTime.toString();
	}

	/**
	 * Uses HOUR_OF_DAY, so hours run 0 to 23 in the same format formatTimeString produces.
	 */
	public static String getCurrentTimeString(boolean isSimple) {
		Calendar calendar = Calendar.getInstance();
		return formatTimeString(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND), isSimple);
	}

	/**
	 * Today's date in formatDateParts layout, with the 0-based Calendar month shifted to 1 to 12.
	 */
	public static String getCurrentDateString(boolean isSimple) {
		Calendar calendar = Calendar.getInstance();
		return formatDateParts(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), isSimple);
	}

	/**
	 * Single reusable toast for showCenteredToast and cancelToast, kept apart from the two-slot
	 * pool used by showToast.
	 */
	private static Toast lastToast;

	/**
	 * Shows a long centred toast. size, when positive, sets the message text size in the
	 * TextView's default sp unit.
	 */
	public static void showToast(Context context, String content, int size) {
		// Cancelling the current slot before advancing removes the previous toast, so only one
		// pooled toast shows at a time.
		cancelToastAt(toastIndex);
		// Alternates the index between 0 and 1: from 0 it becomes 1, and from 1 it becomes 2 % 2 =
		// 0.
		toastIndex = ++toastIndex % 2;

		toastPool[toastIndex] = Toast.makeText(context, content, Toast.LENGTH_LONG);
		toastPool[toastIndex].setGravity(Gravity.CENTER, 0, 0);

		// A text toast has no view of its own from SDK 30 on: it keeps the system's size.
		if (size > 0 && toastPool[toastIndex].getView() != null) {
			TextView tv = (TextView) toastPool[toastIndex].getView().findViewById(android.R.id.message);
			tv.setTextSize(size);
		}

		toastPool[toastIndex].show();
	}

	/**
	 * Cancels both pool slots; showCenteredToast's toast is not touched.
	 */
	public static void clearAllToasts() {
		cancelToastAt(0);
		cancelToastAt(1);
	}

	public static void cancelToast() {
		if (lastToast != null)
			lastToast.cancel();
	}

	/**
	 * The first call creates the toast from its context; later calls reuse that toast and only
	 * change its text and duration, so it replaces itself instead of queueing.
	 */
	public static void showCenteredToast(Context context, String content) {
		if(lastToast == null){
			lastToast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
			lastToast.setText(content);
		}else{
			lastToast.setText(content);
			lastToast.setDuration(Toast.LENGTH_SHORT);
		}
		lastToast.setGravity(Gravity.CENTER, 0, 0);
		lastToast.show();
	}

	/**
	 * Pool slot used by the next showToast call.
	 */
	private static int toastIndex = 0;

	private static Toast[] toastPool = new Toast[2];

	public static void cancelToastAt(int index) {
		if (toastPool[index] != null)
			toastPool[index].cancel();
	}

	/**
	 * Shows view in a non-cancelable dialog pushed on dialogStack; only dismissDialog closes it.
	 * width is in dp, and the height is 95 percent of the display. isImportant alone slides it in
	 * from the left, rightDialog alone from the right, each 20 dp from that edge; other
	 * combinations keep the default placement.
	 */
	public static void showDialogView(Context context, View view, String message, int width, boolean isImportant, boolean rightDialog) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.mydialog);
		EditText et = new EditText(context);
		et.setEnabled(false);
		builder.setView(et);
		builder.setCancelable(false);
		builder.setInverseBackgroundForced(true);

		final Dialog dialog = builder.show();

		// Pushed right after show so that dismissDialog pops it in last-in order.
		dialogStack.push(dialog);

		dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// Below SDK 19 the window goes fullscreen; from 19 the status and navigation bars become
		// translucent instead.
		if (Build.VERSION.SDK_INT < 19) {
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}

		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

		if (width > 0) {
			lp.width = dpToPx(context, width);
		}

		if (isImportant && !rightDialog) {
			dialog.getWindow().setWindowAnimations(R.style.animate_dialog_left_in_out);
			dialog.getWindow().setGravity(Gravity.LEFT);
			lp.x = dpToPx(context, 20);
		}

		if (!isImportant && rightDialog) {
			dialog.getWindow().setWindowAnimations(R.style.animate_dialog_right_in_out);
			dialog.getWindow().setGravity(Gravity.RIGHT);
			lp.x = dpToPx(context, 20);
		}
		// The height is always set here, overriding any height from the style.
		lp.height = (int) (0.95 * dialog.getWindow().getWindowManager().getDefaultDisplay().getHeight());
		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	public static void showTitledDialog(Context context, View view, String title, String message) {
		showTitledDialogSized(context, view, title, message, 600, 250);
	}

	/**
	 * Shows view centred in a dialog width by height dp and pushes it on dialogStack; non-positive
	 * sizes leave the window default. view must contain R.id.tv_title; R.id.tv_message is looked
	 * up only when message is not null.
	 */
	public static void showTitledDialogSized(Context context, View view, String title, String message, int width, int height) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.mydialog);
		EditText et = new EditText(context);
		et.setEnabled(false);
		builder.setView(et);
		builder.setCancelable(false);
		builder.setInverseBackgroundForced(true);
		final Dialog dialog = builder.show();

		dialogStack.push(dialog);

		dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		if (Build.VERSION.SDK_INT < 19) {
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

		if (width > 0) {
			lp.width = dpToPx(context, width);
		}

		if (height > 0) {
			lp.height = dpToPx(context, height);
		}

		lp.gravity = Gravity.CENTER;

		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// Looked up in the caller's view after it is added, so a layout without tv_title fails
		// here with a NullPointerException.
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
		tvTitle.setText(title);

		if (message != null) {
			TextView tvMessage = (TextView) view.findViewById(R.id.tv_message);
			tvMessage.setText(message);
		}
	}

	/**
	 * Non-centred: type 0 shows noDataMessage, and other types show message formatted into
	 * BluetoothOperation.secondaryName. Centred: type 0 clears all pooled toasts and shows
	 * nothing, and other types behave as non-centred. Toast text is size 20.
	 */
	public static void showMessage(Context context, int type, String message, boolean isCenter) {
		if (!isCenter) {
			if (type != 0) {
				message = String.format(BluetoothOperation.secondaryName, message);
			} else {
				message = noDataMessage;
			}
			showToast(context, message, 20);
		} else {
			if (type == 0) {
				clearAllToasts();
			} else {
				message = String.format(BluetoothOperation.secondaryName, message);
				showToast(context, message, 20);
			}
		}
	}

	public static Intent openPdfFileIntent(String strPath, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Uri uri;
		if (Build.VERSION.SDK_INT >= 24) { 
			uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider",
					new File(strPath));
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			uri = Uri.fromFile(new File(strPath));
		}

		intent.setDataAndType(uri, "application/pdf");
		return intent;
	}

	/**
	 * Same as openPdfFileIntent but strPath is relative to AppPaths.exportDir, and the SDK 24
	 * branch writes a log line.
	 */
	public static Intent openPdfIntentLogged(String strPath, Context ctx) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Uri uri;
		if (Build.VERSION.SDK_INT >= 24) { 
			Logger.e("Build.VERSION.SDK_INT >= 24");
			uri = FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".fileprovider",
					new File(AppPaths.exportDir + strPath));
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			uri = Uri.fromFile(new File(AppPaths.exportDir + strPath));
		}

		intent.setDataAndType(uri, "application/pdf");

		return intent;
	}

	/**
	 * Opens a JPEG named relative to AppPaths.exportDir, with the same FileProvider or file URI
	 * choice as the PDF intents.
	 */
	public static Intent openImageIntent(String strFileName, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		Uri uri;
		if (Build.VERSION.SDK_INT >= 24) { 
			uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider",
					new File(AppPaths.exportDir + strFileName));
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			uri = Uri.fromFile(new File(AppPaths.exportDir + strFileName));
		}
		intent.setDataAndType(uri, "image/jpeg");

		return intent;
	}

	/**
	 * Creates the folder and any missing parents; an existing path, even a file, is left alone.
	 */
	public static void ensureDir(String path) {
		File dirFile = new File(path);
		if(!dirFile.exists()){
			dirFile.mkdirs();
		}
	}

	/**
	 * Closes the dialog opened most recently; with no dialog open, Stack.pop throws
	 * EmptyStackException.
	 */
	public static void dismissDialog() {
		Dialog dialog = dialogStack.pop();
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Recursion depth of the current deleteRecursive call, 1 for the directory passed in.
	 */
	private static int dialogDepth = 0;

	// Empties the directory tree; the top-level directory itself is kept.
	public static void deleteRecursive(File root) {
		// Depth rises on entry and falls on exit, so only nested directories, at depth 2 and
		// below, are removed once emptied.
		dialogDepth++;
		if (root != null && root.exists() && root.isDirectory()) {
			for (File child : root.listFiles()) {
				if (child.isFile()) {
					child.delete();
				} else if (child.isDirectory()) {
					deleteRecursive(child);
				}
			}
			// File.delete fails on non-empty folders, which is why the children are emptied first.
			if (dialogDepth > 1)
				root.delete();
		}
		dialogDepth--;
	}

	public static void deleteDir(String strDir) {
		File fileDir = new File(strDir);
		deleteRecursive(fileDir);
	}

	/**
	 * Deletes only a regular file. The scan broadcast still goes out when the file was already
	 * missing, so the media store can drop a stale entry. A null context skips the scan.
	 */
	public static void deleteFileAndScan(String strFile, Context context) {
		File file = new File(strFile);

		if (file.exists() && file.isFile()) {
			file.delete();
		}
		if (context != null) {
			scanMediaFile(strFile, context);
		}
	}

	public static void deleteFile(String strFile) {
		deleteFileAndScan(strFile, null);
	}

	/**
	 * The list is split on any char of FtpUploadThread.separator. For upload files, a leading
	 * "Upper_" or "Store_", in any case, is stripped before deletion.
	 */
	public static void deleteFilesList(String pathName, String strFilesList,
			boolean isUploadFile) {
		// pathName is joined to each name without a separator, so it should end with one.
		StringTokenizer token = new StringTokenizer(strFilesList,
				FtpUploadThread.separator);
		while (token.hasMoreTokens()) {
			String strFilePath = token.nextToken();

			// For example, "Upper_a.xml" and "STORE_a.xml" both delete "a.xml".
			if (isUploadFile && strFilePath.length() >= 6) {
				String strParse = strFilePath.substring(0, 6);
				if (strParse.equalsIgnoreCase("Upper_")
						|| strParse.equalsIgnoreCase("Store_")) {
					strFilePath = strFilePath.substring(6);
				}
			}

			// Delete failures, including missing files, are ignored.
			File file = new File(pathName + strFilePath);

			file.delete();
		}
	}

	/**
	 * Deletes the listed names from the XML folder without prefix stripping.
	 */
	public static void deleteFiles(String files) {
		deleteFilesList(xmlDir, files, false);
	}

	/**
	 * Broadcasts a scan request for one file so the media store picks up a new file or a removal.
	 */
	public static void scanMediaFile(String strFile, Context context) {
		Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.fromFile(new File(strFile));
		scanIntent.setData(uri);
		context.sendBroadcast(scanIntent);
	}

	public static boolean copyFileByPath(String strSrcPath, String strDestPath, boolean isDeleteSrc) {
		File fileSrc = new File(strSrcPath);
		File fileDest = new File(strDestPath);
		return copyFile(fileSrc, fileDest, isDeleteSrc);
	}

	/**
	 * Copies through a 1 KB buffer and returns true only after both streams close. The source is
	 * never deleted: isDeleteSrc only removes an existing destination first. Missing parent
	 * folders of the destination are created.
	 */
	public static boolean copyFile(File fileSrc, File fileDest, boolean isDeleteSrc) {
		boolean bSuccess = false;
		if (fileSrc.exists() && fileSrc.isFile() && fileSrc.canRead()) {
			if (!fileDest.getParentFile().exists()) {
				fileDest.getParentFile().mkdirs();
			}

			if (fileDest.exists() && isDeleteSrc) {
				fileDest.delete();
			}
			FileInputStream ins = null;
			FileOutputStream out = null;
			try {
				ins = new FileInputStream(fileSrc);
				out = new FileOutputStream(fileDest);
				byte[] buffer = new byte[1024];
				int len;
				// read returns 0 only for an empty buffer, so with this 1 KB buffer the loop ends
				// at -1.
				while ((len = ins.read(buffer)) > 0) {
					out.write(buffer, 0, len);
				}
				ins.close();
				out.close();
				bSuccess = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				closeQuietly(ins);
				closeQuietly(out);
			}
		}
		return bSuccess;
	}

	/**
	 * Downloads on the calling thread into AppPaths.urlDir, named after the text after the URL's
	 * last '/'. An existing file of that name is replaced. Null or empty URLs return success false
	 * with no path.
	 */
	public static DownloadResult downloadFile(String fileUrl) {
		DownloadResult result = new DownloadResult();
		if (fileUrl != null && !fileUrl.isEmpty()) {
			InputStream inputStream = null;
			FileOutputStream out = null;
			try {
				URLConnection connection = new URL(fileUrl).openConnection();
				inputStream = connection.getInputStream();
				connection.getContentLength();
				String dirPath = AppPaths.urlDir;
				File dir = new File(dirPath);
				if (!dir.exists()) {
					// mkdir creates only the last level, so rootDir must already exist.
					dir.mkdir();
				}
				String filePath = dirPath + fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
				// The path is recorded before the transfer, so a failed download can return a path
				// together with success false.
				result.filePath = filePath;
				File file = new File(filePath);
				if (file.exists()) {
					file.delete();
				}
				byte[] buffer = new byte[1024];
				out = new FileOutputStream(filePath);
				int len;
				while ((len = inputStream.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				out.close();
				inputStream.close();
				result.success = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeQuietly(out);
				closeQuietly(inputStream);
			}
			return result;
		}
		result.success = false;
		return result;
	}

	/**
	 * Strips each character in the class, for example "a:b_c" gives "abc"; a null name throws.
	 */
	public static String removeIllegalChars(String name) {
		return name.replaceAll("[\\/:*?\"<>|@&%_`;']", "");
	}

	/**
	 * An interrupt ends the sleep early and is only logged.
	 */
	public static void sleepMs(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * setBackground exists from API 16; older versions fall back to the deprecated
	 * setBackgroundDrawable.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public static void setBackgroundCompat(View view, Drawable d) {
		if (getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(d);
		} else {
			view.setBackgroundDrawable(d);
		}
	}

	/**
	 * Uses a fixed ring buffer capacity of 3780000 samples.
	 */
	public static short pickPeak(int index, int writeIndex, short[] data, float isHealthMonitor) {
		return pickPeakWindow(index, writeIndex, data, isHealthMonitor, 3780000);
	}

	/**
	 * Clearing the flags makes the next pickPeakWindow call for each channel start a new min or
	 * max pair without a carried value.
	 */
	public static void resetPeakFlags() {
		for (int i = 0; i < 15; i++)
			peakFlags[i] = false;
	}

	// Returns the minimum or maximum of the window and keeps the other one in lastValues for the next call.
	public static short pickPeakWindow(int index, int writeIndex, short[] data, float isHealthMonitor, int bufferCapacity) {
		int tempMaxIndex = 0;
		int tempMinIndex = 0;
		// These start at the short extremes, -32768 and 32767, so any real sample replaces them.
		short nMax = (short) 0x8000;
		short nMin = (short) 0x7FFF;

		// The window length arrives as a float; it reads samples from writeIndex onward, wrapping
		// at bufferCapacity.
		for (int i = 0; i < isHealthMonitor; i++) {
			int left = (writeIndex + i) % bufferCapacity;
			// Before a channel's first call, samples equal to 0x7FFF are not taken as the maximum;
			// after it they are.
			if (nMax < data[left] && (peakFlags[index] || data[left] != (short) 0x7FFF)) {
				nMax = data[left];
				tempMaxIndex = i;
			}
			if (nMin > data[left]) {
				nMin = data[left];
				tempMinIndex = i;
			}
		}

		// A window whose maximum is 0x7FFF returns 0x7FFF as is and leaves the channel's state
		// unchanged.
		if ((short) 0x7FFF == nMax) {
			return (short) 0x7FFF;
		}

		// When the carried value lies outside the new window's range, it is returned now and the
		// far extreme is kept. For example, with carry -2 and window [1, 4, 2], it returns -2 and
		// keeps 4.
		if (lastValues[index] < nMin && peakFlags[index]) {
			short toReturn = lastValues[index];
			lastValues[index] = (short) nMax;
			return toReturn;
		} else if (lastValues[index] > nMax && peakFlags[index]) {
			short toReturn = lastValues[index];
			lastValues[index] = (short) nMin;
			return toReturn;
		}
		peakFlags[index] = true;

		// The extreme seen first is returned and the other is carried. For example, on a fresh
		// channel with window [3, 9, -2], the max 9 comes at i = 1 before the min -2 at i = 2, so
		// it returns 9 and carries -2.
		if (tempMinIndex < tempMaxIndex) {
			lastValues[index] = nMax;
			return nMin;
		}

		lastValues[index] = nMin;
		return nMax;
	}

	/**
	 * Blocks the calling thread while Wi-Fi turns on, polling every 500 ms. It returns null when
	 * Wi-Fi is still enabling after 10 seconds, and otherwise returns the manager, even if
	 * enabling failed or the wait was interrupted.
	 */
	public static WifiManager ensureWifiEnabled(Context context) {
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		if (!wm.isWifiEnabled()) {
			try {
				wm.setWifiEnabled(true);
				long startTime = System.currentTimeMillis();

				// The loop ends as soon as the state leaves ENABLING, whether it reached enabled
				// or not.
				while (wm.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
					if (System.currentTimeMillis() - startTime > 10000) {
						return null;
					}
					Thread.sleep(500);
				}

				// Short extra pause after the state changes before the manager is handed back.
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		return wm;
	}

	/**
	 * Returns "" when Wi-Fi could not be enabled in time or there is no address.
	 */
	public static String getIpAddress(Context context) {

		WifiManager wifiManager = ensureWifiEnabled(context);
		if (wifiManager == null) return "";
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ipAddress = wifiInfo.getIpAddress();

		String ip = ipAddress != 0 ? ((ipAddress & 0xFF) + "." 
				+ ((ipAddress >> 8) & 0xFF) + "." 
				+ ((ipAddress >> 16) & 0xFF) + "." 
				+ (ipAddress >> 24 & 0xFF)) : "";

				return ip;
	}

	/**
	 * Returns 0 for Chinese, 3 for French and 1 for every other language, Japanese included. It
	 * also sets chineseNameKey to the matching name column, which changes what queryResultNames
	 * reads.
	 */
	public static int detectLanguage() {
		int lang = 1;

		String strLanguage = Locale.getDefault().getLanguage();

		Logger.e("getLanguage() - " + strLanguage);
		if (strLanguage.equalsIgnoreCase("ja")) {
			lang = 1;

			chineseNameKey = "EnglishName";
		} else {
			if (strLanguage.equalsIgnoreCase("zh")) {
				lang = 0;
				chineseNameKey = "ChineseName";
			} else {
				if (strLanguage.equalsIgnoreCase("en")) {
					lang = 1;
					chineseNameKey = "EnglishName";
				} else if (strLanguage.equalsIgnoreCase("fr")) {
					lang = 3;
					chineseNameKey = "FrenchName";
				} else {
					lang = 1;
					chineseNameKey = "EnglishName";
				}
			}
		}

		return lang;
	}

	/**
	 * Result of downloadFile: filePath is where the file was, or would have been, written.
	 */
	public static class DownloadResult {
		public String filePath;
		public boolean success = false;
	}

	/**
	 * Result of getReport: response is non-null exactly when success is true.
	 */
	public static class ReportResult {
		public GetReportHttpRes response;
		public boolean success = false;
	}

	/**
	 * Shared app paths and account strings; the account strings start empty, and the paths are
	 * fixed when the class loads.
	 */
	public static class AppPaths {
		public static String accountId = "";
		public static String accountName = "";
		public static String hospitalCode = "";
		public static String deviceCode = "";
		public static String appId = "";
		public static String appSecret = "";
		public static String cachedToken = "";

		/**
		 * Resolves to the same ECGDATA folder as AppUtils.dataDir; every folder below ends with a
		 * separator, so file names can be appended directly.
		 */
		public static final String rootDir = Environment.getExternalStorageDirectory() + File.separator + "ECGDATA" + File.separator;

		public static final String dataDir = rootDir + "DATA" + File.separator;
		public static final String exportDir = rootDir + "EXPORT" + File.separator;
		public static final String tempDir = rootDir + "TEMP" + File.separator;
		public static final String emailDir = rootDir + "EMAIL" + File.separator;

		public static final String returnDir = rootDir + "RETURN" + File.separator;

		public static final String urlDir = rootDir + "URL" + File.separator;
		public static final String xmlDir = rootDir + "XML" + File.separator;
		public static final String pdfDir = rootDir + "PDF" + File.separator;
		public static final String jpegDir = rootDir + "JPEG" + File.separator;
	}

	/**
	 * Bandwidth codes for getBandwidthLabel; BAND_OFF has the same value as CUT_OFF.
	 */
	public static final int BAND_75Hz=9;
	public static final int BAND_100Hz=0xa;
	public static final int BAND_150Hz=0xb;
	public static final int BAND_OFF=0xc;

	/**
	 * Cutoff codes for getHzLabel, 3 to 8 plus 0xc for OFF.
	 */
	public static final int CUT_20Hz=3;
	public static final int CUT_25Hz=4;
	public static final int CUT_30Hz=5;
	public static final int CUT_35Hz=6;
	public static final int CUT_40Hz=7;
	public static final int CUT_45Hz=8;
	public static final int CUT_OFF=0xc;

	/**
	 * Filter codes for getFilterLabel, contiguous from 0xd to 0x13.
	 */
	public static final int FILTER_005=0xd;
	public static final int FILTER_016=0xe;
	public static final int FILTER_025=0xf;
	public static final int FILTER_032=0x10;
	public static final int FILTER_050=0x11;
	public static final int FILTER_067=0x12;
	public static final int FILTER_OFF=0x13;

	/**
	 * One bit per lead, combined by encodeFlags.
	 */
	public static final int AER_HasII = 1 << 0;
	public static final int AER_HasV1 = 1 << 1;
	public static final int AER_HasV2 = 1 << 2;
	public static final int AER_HasV5 = 1 << 3;

}
