/*
 * Shared static helpers for an ECG tablet app. They cover a single reused Toast and one tracked
 * dialog, radio-group index mapping, text truncation for drawing, code-to-label tables for gain,
 * speed and filters, per-lead waveform peak picking, file copy, zip and unzip under DATA_DIR,
 * database lookups and device info. Several static fields are shared state that must be set before
 * use. The tx_gender_* strings feed parse_Gender, sp backs the doctor list, and local backs the
 * Bluetooth address. language is set by getLanguage and picks the column read by getResultFromDB.
 * nPrevData carries the last point per lead between findMaxOrMinPoint calls.
 */
package com.jaltedor.ecgtab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class Public_Class {
	/**
	 * Last point kept per lead by findMaxOrMinPoint, indexed by lead, so lead must lie in 0..14.
	 */
	public static short[] nPrevData = new short[15];
	//12 Lead Info
	public static String[] LeadName = new String[] { "I", "II", "III",
			"aVR", "aVL", "aVF", "V1", "V2", "V3", "V4", "V5", "V6" };
	
	//Analyse Result
	public static String[] Analyse_Result_Info = new String[] { "HR:",
		"PR:", "QRS:", "QT/QTC:", "P/QRS/T:", "RV5:", "SV1:", "RV5+SV1:" };
	
	/**
	 * Display strings that are never assigned here; they stay null until other code fills them.
	 */
	public static String tx_item_ID, tx_item_Name, tx_item_Age,
			tx_item_Gender, tx_item_Birthday, tx_item_Record_Time,
			tx_item_Speed, tx_item_Gain, tx_item_AC_Filter, tx_item_HP_Filter,
			tx_item_LP_Filter, tx_item_Second, tx_analysising;

	/**
	 * parse_Gender compares against tx_gender_man and tx_gender_women, so those two must be set
	 * first; while they are null, every input maps to 2.
	 */
	public static String tx_gender_man, tx_gender_women, tx_input_age,
			tx_patient_info, tx_saving, tx_res_OK, tx_res_Cancel,
			tx_res_Query, tx_minnesotaCode, tx_CheckTime, tx_initdata,
			tx_connect_failed, tx_xml_parse_failed;

	/**
	 * Read by getLocalBluetoothAddress, which calls getAddress on it, so it must be non-null by
	 * then.
	 */
	public static BluetoothAdapter local = null;
	/**
	 * Backs setListData and getListData; both dereference it, so it must be assigned before either
	 * is called.
	 */
	public static SharedPreferences sp;
	// Fields
	// *******************************************************
	// ECG 存储数据-文件路径根目录
	public static String DATA_DIR = Environment
			.getExternalStorageDirectory() + File.separator + "ECGDATA" + File.
			separator;
	// JPEG（ECG波形截图）文件路径
	public static String JPEG_FILE_DIR = DATA_DIR + "JPEG" + File.
			separator;
	// PDF文件路径
	public static String PDF_FILE_DIR = DATA_DIR + "PDF" + File.
			separator;
	// XML文件路径
	public static String XML_FILE_DIR = DATA_DIR + "XML" + File.separator;
	// Zip文件路径
	public static String EMAIL_FILE_DIR = DATA_DIR + "EMAIL" + File.
			separator;
	/**
	 * Column name read by getResultFromDB. getLanguage replaces it only for ja, zh and en locales;
	 * any other locale keeps the current value.
	 */
	public static String language = "ChineseName";
	// Toast
	// *******************************************************
	private static Toast mToast;

	/**
	 * 移除Toast
	 */
	public static void closeTostMSG() {
		// Cancels only the shared Toast; before the first showTostMSG this does nothing.
		if (mToast != null) {
			mToast.cancel();
		}
	}

	/**
	 * 显示提示信息
	 * @param context
	 * @param strMsg
	 */
	public static void showTostMSG(Context context, String strMsg) {
		// One Toast instance is reused, so rapid calls replace the text instead of queuing several
		// toasts; the Context from the first call stays attached.
		if (mToast == null) {
			mToast = Toast.makeText(context,
					strMsg, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(strMsg);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		// Gravity is reapplied on every call, so the message is always centred whether the Toast
		// is new or reused.
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.show();
	}

	// AlertDialog
	// **************************************************************
	public static Dialog AlertDlg = null;

	/**
	 * Log
	 * @param msg
	 */
	public static void log(String msg) {
		Log.d("mylog", msg);
	}

	/**
	 * 显示自定义对话框
	 * @param context
	 * @param layout
	 * @param dlgTitle
	 * @param message
	 * @param PositiveButton_Listener
	 * @param PositiveButton_Text
	 */
	public static void showCustomDialog(Context context, View layout,
			String dlgTitle, String message,
			DialogInterface.OnClickListener PositiveButton_Listener, String
			PositiveButton_Text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(dlgTitle);
		if (layout != null) {
			builder.setView(layout);
		}
		if (message != null) {
			builder.setMessage(message);
		}
		builder.setIcon(R.drawable.ic_launcher);

		// Without a listener no button is added. Because the dialog is also non-cancelable, it can
		// then be closed only through closeAlertDialog or controls inside the supplied layout.
		if (PositiveButton_Listener != null) {
			builder.setPositiveButton(PositiveButton_Text, PositiveButton_Listener);
		}
		builder.setCancelable(false);
		builder.setInverseBackgroundForced(true);
		// Only the most recently shown dialog is remembered; showing another one leaves the
		// earlier dialog out of reach of closeAlertDialog.
		AlertDlg = builder.show();
	}

	/**
	 * 显示自定义对话框
	 * @param context
	 * @param layout
	 * @param dlgTitle
	 */
	public static void showCustomDialog(Context context, View layout,
			String dlgTitle) {
		// Passes null message and listener, so the dialog has no button and must be dismissed via
		// closeAlertDialog.
		showCustomDialog(context, layout, dlgTitle, null, null, null);
	}

	/**
	 * 显示自定义对话框
	 * @param context
	 * @param layout
	 * @param dlgTitle
	 * @param message
	 */
	public static void showCustomDialog(Context context, View layout,
			String dlgTitle, String message) {
		showCustomDialog(context, layout, dlgTitle, message, null, null);
	}

	/**
	 * 关闭AlertDialog
	 */
	public static void closeAlertDialog() {
		// The reference is not cleared after dismiss, so a later call dismisses the same dialog
		// again.
		if (AlertDlg != null) {
			AlertDlg.dismiss();
		}
	}

	/**
	*隐藏软键盘
	**/
	public static void hidde_Soft_Keyborad(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.
				getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the decor view's window token, so it works whichever view currently holds focus.
		imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().
				getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Pads the missing ids with -1 and delegates to the six-id form, which returns the 0-based
	 * position of the checked id among those given.
	 */
	public static int getChecked(RadioGroup group, int resid1, int resid2) {
		return getChecked(group, resid1, resid2, -1, -1, -1, -1);
	}

	public static int getChecked(RadioGroup group, int resid1, int resid2,
			int resid3) {
		return getChecked(group, resid1, resid2, resid3, -1, -1, -1);
	}

	public static int getChecked(RadioGroup group, int resid1, int resid2,
			int resid3, int resid4) {
		return getChecked(group, resid1, resid2, resid3, resid4, -1, -1);
	}

	public static int getChecked(RadioGroup group, int resid1, int resid2,
			int resid3, int resid4, int resid5) {
		return getChecked(group, resid1, resid2, resid3, resid4, resid5, -1);
	}

	/**
	 * Chosen over the six-int overload by the boolean argument. Positions 0..4 are returned as is,
	 * or shifted by 7 (giving 7..11) when isFilterHP is true; an unmatched id gives -1.
	 */
	public static int getChecked(RadioGroup group, int resid1, int resid2,
			int resid3, int resid4, int resid5, boolean isFilterHP) {
		int id = group.getCheckedRadioButtonId();
		if (id == resid1) {
			return isFilterHP ? 7 : 0;
		} else if (id == resid2) {
			return isFilterHP ? 8 : 1;
		} else if (id == resid3) {
			return isFilterHP ? 9 : 2;
		} else if (id == resid4) {
			return isFilterHP ? 10 : 3;
		} else if (id == resid5) {
			return isFilterHP ? 11 : 4;
		} else {
			return -1;
		}
	}

	public static int getChecked(RadioGroup group, int resid1, int resid2,
			int resid3, int resid4, int resid5, int resid6) {
		// Ids are tested in order and the first match wins, so a duplicated id always resolves to
		// its lowest position.
		int id = group.getCheckedRadioButtonId();
		if (id == resid1) {
			return 0;
		} else if (id == resid2) {
			return 1;
		} else if (id == resid3) {
			return 2;
		} else if (id == resid4) {
			return 3;
		} else if (id == resid5) {
			return 4;
		} else if (id == resid6) {
			return 5;
		} else {
			return -1;
		}
	}

	/**
	 * Pads with -1 and delegates. An index past the ids actually given, such as setChecked(g, a,
	 * b, 3), ends in group.check(-1), which on RadioGroup clears the selection.
	 */
	public static void setChecked(RadioGroup group, int resid1, int resid2,
			int selectIndex) {
		setChecked(group, resid1, resid2, -1, -1, -1, -1, selectIndex);
	}

	public static void setChecked(RadioGroup group, int resid1, int resid2,
			int resid3, int selectIndex) {
		setChecked(group, resid1, resid2, resid3, -1, -1, -1, selectIndex);
	}

	public static void setChecked(RadioGroup group, int resid1, int resid2,
			int resid3, int resid4, int selectIndex) {
		setChecked(group, resid1, resid2, resid3, resid4, -1, -1, selectIndex);
	}

	public static void setChecked(RadioGroup group, int resid1, int resid2,
			int resid3, int resid4, int resid5, int selectIndex) {
		setChecked(group, resid1, resid2, resid3, resid4, resid5, -1,
				selectIndex);
	}

	public static void setChecked(RadioGroup group, int resid1, int resid2,
			int resid3, int resid4, int resid5, int resid6, int selectIndex) {
		// Only indexes 0..5 act; any other value leaves the group as it is.
		switch (selectIndex) {
			case 0:
				group.check(resid1);
				break;
			case 1:
				group.check(resid2);
				break;
			case 2:
				group.check(resid3);
				break;
			case 3:
				group.check(resid4);
				break;
			case 4:
				group.check(resid5);
				break;
			case 5:
				group.check(resid6);
				break;
			default:
				break;
		}
	}

	/*
	 * @param src_String
	 * @param paint
	 * @param width
	 * @return
	 * 返回单行情况下，指定宽度显示的内容
	 */
	public static String getInterceptionString(String src_String, Paint paint,
			int width) {
		String reString = "";
		// 根据指定的宽度计算要截取的String长度
		int iRet = 0;
		// A null or empty source falls through and returns "".
		if (src_String != null && src_String.length() > 0) {
			if (paint.measureText(src_String) <= width) {
				return src_String;
			} else {
				int len = src_String.length();
				// Room left for text once the "..." suffix is reserved. For example, a width of
				// 100 with "..." measuring 12 leaves 88. With 10-pixel characters the sum first
				// exceeds 88 at j = 8, so 8 characters plus "..." are kept.
				int w = (int) (width - paint.measureText("..."));
				// 定义每个字符的宽度
				float[] widths = new float[len];
				paint.getTextWidths(src_String, widths);
				for (int j = 0; j < len; j++) {
					// Each character width is rounded up, so the cut errs on the short side and
					// the result never overflows the width.
					iRet += (int) Math.ceil(widths[j]);
					if (iRet > w) {
						reString = src_String.substring(0, j);
						reString = reString + "...";
						break;
					}
				}
			}
		}
		return reString;
	}

	/*
	 * @param content
	 * @param paint
	 * @param width
	 * @param line_Num
	 * @return
	 * 返回多行情况下，指定宽度显示的内容
	 */
	public static String getInterception_AnalysisResult(String content,
			Paint paint,
			int width,
			int line_Num) {
		// Walks the text character by character, summing widths to decide where lines would wrap,
		// and stops once line_Num lines are reached. content must not be null.
		String str = "";
		int lines = 1;
		float width_Total = 0f;
		// String to Char Array
		char[] texts = content.toCharArray();
		boolean isEnter = false;
		// The width of one wide CJK character serves as the reserve: a line is closed early if
		// that character would no longer fit.
		float one = paint.measureText("一");
		float cur = 0f;
		for (int i = 0; i < texts.length; i++) {
			cur = paint.measureText(texts, i, 1);
			width_Total = width_Total + cur;
			// '&' forces a line break; it is the separator that getResultFromDB puts after each
			// result text. The '&' itself is still copied into the output unless the ellipsis
			// replaces it.
			if (texts[i] == '&') {
				isEnter = true;
			}
			if (width_Total + one >= width || width_Total >= width || isEnter ||
					i == texts.length - 1) {
				width_Total = 0f;
				lines++;
				isEnter = false;
			}
			// Once line_Num lines have started, "..." replaces the rest. With line_Num of 1 or
			// less the result is only "...", unless the content is a single character.
			if (lines >= line_Num && i < texts.length - 1) {
				str = str + "...";
				break;
			} else {
				str = str + texts[i];
			}
		}
		return str;
	}

	/**
	 * 获取assets下的bitmap
	 * @param context
	 * @param fileName
	 * @return
	 */
	public static Bitmap getBitmapFromAssetsFile(final Context context,
			final String fileName) {
		InputStream inputStream;
		Bitmap bmp = null;
		try {
			// On an IOException the error is only logged and null is returned; BitmapFactory also
			// yields null for data it cannot decode.
			inputStream = context.getResources().getAssets().open(fileName);
			bmp = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bmp;
	}

	@SuppressLint("NewApi")
	public static void setBitmapGround(View v, Drawable drawable) {
		int version = android.os.Build.VERSION.SDK_INT;
		// setBackground exists from API 16; older devices fall back to the deprecated
		// setBackgroundDrawable.
		if (version >= 16) {
			v.setBackground(drawable);
		} else {
			v.setBackgroundDrawable(drawable);
		}
	}

	/**
	 * 将中文转换成网络字符串
	 * @param inString
	 * @return
	 */
	public static String parseChinese(String inString) {
		String chs = null;
		if (inString != null) {
			try {
				// Turns the characters back into their ISO-8859-1 bytes and decodes those bytes as
				// GBK. This recovers GBK text that had been read as Latin-1. Null input returns
				// null.
				chs = new String(inString.getBytes("iso-8859-1"), "GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return chs;
	}

	/**
	 * 正则表达式判断是否为整数数
	 * @Title: isIntString
	 * @return boolean
	 */
	public static boolean isIntString(String str) {
		// The pattern allows zero digits, so "" counts as an integer; signs are rejected and a
		// null argument throws.
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	/**
	 * 正则表达式判断是否为整数和小数
	 * @Title: isFloatString
	 * @return boolean
	 */
	public static boolean isFloatString(String str) {
		// Any mix of digits and dots matches, so "1.2.3", "." and "" all return true.
		Pattern pattern = Pattern.compile("[0-9.]*");
		return pattern.matcher(str).matches();
	}

	/**
	 * 获取PDFIntent
	 * @param fileName
	 * @return
	 */
	public static Intent getPdfFileIntent(String fileName) {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Uri uri = Uri.fromFile(new File(PDF_FILE_DIR + fileName));
		intent.setDataAndType(uri, "application/pdf");
		return intent;
	}

	/**
	 * 获取ImageIntent
	 * @param fileName
	 * @return
	 */
	public static Intent getImageFileIntent(String fileName) {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Uri uri = Uri.fromFile(new File(JPEG_FILE_DIR + fileName));
		intent.setDataAndType(uri, "image/jpeg");
		return intent;
	}

	/**
	 * 创建文件目录
	 * @param path
	 * @return
	 */
	public static boolean createFolders(String path) {
		// Returns true when the path already exists, even if it is a plain file; otherwise it
		// returns the result of mkdirs.
		boolean result = true;
		File dirFirstFile = new File(path);
		if (!dirFirstFile.exists()) {
			result = dirFirstFile.mkdirs();
		}
		return result;
	}

	public static int parse_Gender(String gender) {
		// Null, empty or unmatched text maps to 2; only an exact match to the localized man or
		// women string gives 0 or 1.
		if (gender != null && !gender.isEmpty()) {
			if (gender.equals(tx_gender_man)) {
				return 0;
			} else if (gender.equals(tx_gender_women)) {
				return 1;
			}
		}
		return 2;
	}

	public static String parse_Gender(int index) {
		// Any index other than 0 or 1, including 2 from the reverse mapping, gives "".
		String str = "";
		switch (index) {
			case 0:
				str = tx_gender_man;
				break;
			case 1:
				str = tx_gender_women;
				break;
		}
		return str;
	}

	/**
	 * 不足两位时前补"0"
	 * @param dateOrTime
	 * @return
	 */
	private static String getString(int dateOrTime) {
		// Pads to two digits: 7 becomes "07", while 12 stays "12".
		return dateOrTime < 10 ? "0" + dateOrTime : "" + dateOrTime;
	}

	/**
	 * 获取系统日期
	 * @param isNoSplit 是否不带"-"
	 * @return
	 */
	public static String getCurrentDate(boolean isNoSplit) {
		// Builds yyyy-MM-dd, or yyyyMMdd when isNoSplit is true.
		StringBuilder strDateTime = new StringBuilder();
		Calendar calendar = Calendar.getInstance();
		strDateTime.append(calendar.get(Calendar.YEAR));
		if (!isNoSplit) {
			strDateTime.append("-");
		}
		// Calendar.MONTH counts from 0, hence the +1.
		strDateTime.append(getString(calendar.get(Calendar.MONTH) + 1));
		if (!isNoSplit) {
			strDateTime.append("-");
		}
		strDateTime.append(getString(calendar.get(Calendar.DAY_OF_MONTH)));
		return strDateTime.toString();
	}

	/**
	 * 获取系统时间
	 * @param isNoSplit 是否不带":"
	 * @return
	 */
	public static String getCurrentTime(boolean isNoSplit) {
		// Builds HH:mm:ss on the 24-hour clock, or HHmmss when isNoSplit is true.
		Calendar calendar = Calendar.getInstance();
		StringBuilder strDateTime = new StringBuilder();
		strDateTime.append(getString(calendar.get(Calendar.HOUR_OF_DAY)));
		if (!isNoSplit) {
			strDateTime.append(":");
		}
		strDateTime.append(getString(calendar.get(Calendar.MINUTE)));
		if (!isNoSplit) {
			strDateTime.append(":");
		}
		strDateTime.append(getString(calendar.get(Calendar.SECOND)));
		return strDateTime.toString();
	}
	
	/**
	 * 获取增益(Gain)-String
	 * @param Gain
	 * @return
	 */
	public static String getStringOfGain(int Gain) {
		// Label in mm/mV for a gain index, in the same index order as SetUvPerPixel; an unknown
		// index gives "".
		String strGain = "";
		switch (Gain) {
			case 0:
				strGain = "5";
				break;
			case 1:
				strGain = "10";
				break;
			case 2:
				strGain = "20";
				break;
			case 3:
				strGain = "2.5";
				break;
			case 4:
				strGain = "50";
				break;
			default:
				break;
		}
		return strGain;
	}

	/**
	 * Converts a gain index into a per-pixel value. In every case the mm/mV figure times the
	 * result is 200 (5×40, 10×20, 20×10, 2.5×80, 50×4), so doubling the gain halves the value. An
	 * unknown index returns 0.
	 */
	public static int SetUvPerPixel(int Gain) {
		int gain = 0;

		switch (Gain) {
			case 0:
				// 5mm/mV
				gain = 40;
				break;
			case 1:
				// 10mm/mV
				gain = 20;
				break;
			case 2:
				// 20mm/mV
				gain = 10;
				break;
			case 3:
				// 2.5mm/mV
				gain = 80;
				break;
			case 4:
				// 50mm/mV
				gain = 4;
				break;
			default:
				break;
		}
		return gain;
	}

	/**
	 * 获取走纸速度(Speed)-String
	 * @param Speed
	 * @return
	 */
	public static String getStringOfSpeed(int Speed) {
		// Label in mm/s for a speed index, in the same index order as SetMsPerPixel; an unknown
		// index gives "".
		String strSpeed = "";
		switch (Speed) {
			case 0:
				strSpeed = "12.5";
				break;
			case 1:
				strSpeed = "25";
				break;
			case 2:
				strSpeed = "50";
				break;
			case 3:
				strSpeed = "5";
				break;
			case 4:
				strSpeed = "10";
				break;
			default:
				break;
		}
		return strSpeed;
	}

	/**
	 * Converts a speed index into a per-pixel value. In every case the mm/s figure times the
	 * result is 100 (12.5×8, 25×4, 50×2, 5×20, 10×10). An unknown index returns 0.
	 */
	public static int SetMsPerPixel(int Speed) {
		int speed = 0;

		switch (Speed) {
			case 0:
				// 12.5mm/s
				speed = 8;
				break;
			case 1:
				// 25mm/s
				speed = 4;
				break;
			case 2:
				// 50mm/s
				speed = 2;
				break;
			case 3:
				// 5mm/s
				speed = 20;
				break;
			case 4:
				// 10mm/s
				speed = 10;
				break;
			default:
				break;
		}
		return speed;
	}

	/*
	 * 获取高通滤波器(HP filter)-String
	 * 0.05Hz = 13 0.16Hz = 14 0.25Hz = 15 0.32Hz = 16 0.50Hz = 17 0.67Hz = 18
	 * OFF = 19
	 */
	public static String getStringOfHPFilter(int HPfilter) {
		// Accepts only the codes 13..19 listed above; any other value returns "".
		String strFilter = "";
		switch (HPfilter) {
			case 13:
				strFilter = "0.05Hz";
				break;
			case 14:
				strFilter = "0.16Hz";
				break;
			case 15:
				strFilter = "0.25Hz";
				break;
			case 16:
				strFilter = "0.32Hz";
				break;
			case 17:
				strFilter = "0.50Hz";
				break;
			case 18:
				strFilter = "0.67Hz";
				break;
			case 19:
				strFilter = "OFF";
				break;
			default:
				break;
		}
		return strFilter;
	}

	/*
	 * 获取低通滤波器(LP filter)-String
	 * 20Hz = 3,25Hz = 4,30Hz = 5,35Hz = 6,40Hz = 7,45Hz = 8,75Hz = 9,100Hz = 10,150Hz = 11,OFF = 12
	 */
	public static String getStringOfLPFilter(int LPfilter) {
		// Accepts only the codes 3..12 listed above; any other value returns "".
		String strFilter = "";
		switch (LPfilter) {
			case 3:
				strFilter = "20Hz";
				break;
			case 4:
				strFilter = "25Hz";
				break;
			case 5:
				strFilter = "30Hz";
				break;
			case 6:
				strFilter = "35Hz";
				break;
			case 7:
				strFilter = "40Hz";
				break;
			case 8:
				strFilter = "45Hz";
				break;
			case 9:
				strFilter = "75Hz";
				break;
			case 10:
				strFilter = "100Hz";
				break;
			case 11:
				strFilter = "150Hz";
				break;
			case 12:
				strFilter = "OFF";
				break;
			default:
				break;
		}
		return strFilter;
	}

	/*
	 * 获取工频滤波器（AC filter)-String
	 * 50Hz = 0,60Hz = 1,OFF = 2
	 */
	public static String getStringOfACFilter(int NOTCHfilter) {
		// Accepts only the codes 0..2 listed above; any other value returns "".
		String strFilter = "";
		switch (NOTCHfilter) {
			case 0:
				strFilter = "50Hz";
				break;
			case 1:
				strFilter = "60Hz";
				break;
			case 2:
				strFilter = "OFF";
				break;
			default:
				break;
		}
		return strFilter;
	}

	/**
	 * 判断取最大值或最小值
	 * @param Index
	 * @param DataBuffer
	 * @param lead
	 * @param Step
	 * @return
	 */
	public static short findMaxOrMinPoint(int lead, int Index,
			short[] DataBuffer,
			int Step) {
		// Scans Step samples from Index in a ring buffer of length 1800000, tracking the extremes
		// and their offsets. It then returns one point to draw and keeps another for this lead's
		// next call, so the trace joins both extremes of each window.
		short max = -32768;
		short min = 32767;
		int Maxloop = 0;
		int MinLoop = 0;
		int i = 0;
		int j = (Index % (1800000));
		int Ret = 32767;
		for (i = 0; i < Step; i++) {
			// Indexes wrap at 1800000, so DataBuffer must hold at least that many samples once
			// Index + Step passes the end.
			j = (Index + i) % (1800000);
			if (max < DataBuffer[j]) {
				max = DataBuffer[j];
				Maxloop = i;
			}
			if (min > DataBuffer[j]) {
				min = DataBuffer[j];
				MinLoop = i;
			}
		}
		if (32767 != max) {
			// If the previous point lies below the whole window, it is returned and the window max
			// becomes the new previous point. For example, previous 100 with a window of 120..180
			// returns 100 and stores 180. The branch that follows mirrors this for a previous
			// point above the window.
			if (Public_Class.nPrevData[lead] < min) {
				Ret = Public_Class.nPrevData[lead];
				Public_Class.nPrevData[lead] = max;
			} else if (Public_Class.nPrevData[lead] > max) {
				Ret = Public_Class.nPrevData[lead];
				Public_Class.nPrevData[lead] = min;
			} else {
				// If the previous point lies inside the window, whichever extreme came first is
				// returned and the later one is carried over, keeping the time order of the peak
				// and the trough.
				if (MinLoop < Maxloop) {
					Public_Class.nPrevData[lead] = (short) max;
					Ret = (short) min;
				} else {
					Public_Class.nPrevData[lead] = (short) min;
					Ret = (short) max;
				}
			}
		}
		return (short) Ret;
	}

	public static boolean copyFile(File fromFile, File toFile, boolean rewrite) {

		// false for a missing, non-regular or unreadable source, or when the copy fails.
		if (!fromFile.exists() || !fromFile.isFile() || !fromFile.canRead()) {
			return false;
		}

		// getParentFile is used unguarded, so toFile must have a parent path.
		if (!toFile.getParentFile().exists()) {
			toFile.getParentFile().mkdirs();
		}

		// Deletes the target first when rewrite is set.
		if (toFile.exists() && rewrite) {
			toFile.delete();
		}

		java.io.FileInputStream fosfrom = null;
		java.io.FileOutputStream fosto = null;
		try {
			fosfrom = new java.io.FileInputStream(
					fromFile);
			fosto = new FileOutputStream(toFile);

			byte bt[] = new byte[1024];
			int c;
			// Copies in 1 KiB chunks until read reports no more bytes.
			while ((c = fosfrom.read(bt)) > 0) {
				fosto.write(bt, 0, c);
			}
			// The streams are closed here and again in finally; a second close on these file
			// streams has no effect.
			fosfrom.close();
			fosto.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			closeQuietly(fosfrom);
			closeQuietly(fosto);
		}
		return true;

	}

	/**
	 * Ignores null and logs a failing close, so cleanup never throws.
	 */
	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @param folder 目录
	 * @param fileName 文件名
	 * @param zipOutputString 压缩实体
	 * @return 文件长度
	 */
	public static long ZipFolderOrFile(String folder, String fileName, String
			zipOutputString) {
		String xmlFileName = "";
		long result = -1;
		boolean isDelete = false;
		try {
			// The entry name is the zip name up to its first '.', plus ".xml". For example,
			// "A1.zip" with fileName "rec.xml" copies rec.xml to A1.xml, zips the copy and deletes
			// it afterwards. A name without '.' throws here, and the catch returns -1.
			xmlFileName = zipOutputString.substring(0, zipOutputString.indexOf(
					'.'));
			xmlFileName = xmlFileName + ".xml";
			// When fileName already equals that .xml name (ignoring case), the original is zipped
			// directly and kept.
			if (!xmlFileName.equalsIgnoreCase(fileName)) {
				isDelete = true;
			}
			if (isDelete) {
				if (!copyFile(new File(folder + fileName),
						new File(folder + xmlFileName), true)) {
					// A failed copy returns -1 before any zip is created.
					return result;
				}
			}
			// The archive is written into the same folder as the source.
			ZipOutputStream outZip = new ZipOutputStream(new FileOutputStream(
					folder + zipOutputString));
			try {
				result = ZipFiles(folder, xmlFileName, outZip, isDelete);
				outZip.finish();
			} finally {
				outZip.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 压缩文件或文件夹
	 * @param folderString 待压缩文件路径
	 * @param zipFileString 压缩文件名
	 * @param zipOutputSteam 文件输出流
	 * @param isDelete 是否删除
	 * @return 文件长度
	 */
	private static long ZipFiles(String folderString, String zipFileString, ZipOutputStream
			zipOutputSteam,
			boolean isDelete) {
		// Adds a file as one entry named by its relative path, or recurses into a directory. The
		// return value is the summed uncompressed length of the files added.
		long fileLength = 0;
		File file = new File(folderString + zipFileString);
		// 判断是不是文件
		if (file.isFile()) {
			ZipEntry zipEntry = new ZipEntry(zipFileString);
			FileInputStream inputStream;
			try {
				inputStream = new FileInputStream(file);
				byte[] buffer = new byte[4096];
				zipOutputSteam.putNextEntry(zipEntry);
				int len = 0;
				while ((len = inputStream.read(buffer)) != -1) {
					zipOutputSteam.write(buffer, 0, len);
				}
				zipOutputSteam.closeEntry();
				inputStream.close();
				// The length is read before an optional delete; with isDelete set only files are
				// removed, never directories.
				fileLength = file.length();
				if (isDelete) {
					file.delete();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {// 如果是文件夹或者目录
			// 目录下的所有文件
			String fileList[] = file.list();

			// An empty directory still gets an entry whose name ends in a separator, so it
			// survives in the archive.
			if (fileList.length <= 0) {// 如果是空文件夹
				ZipEntry zipEntry = new ZipEntry(zipFileString +
						File.separator);
				try {
					zipOutputSteam.putNextEntry(zipEntry);
					zipOutputSteam.closeEntry();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			for (int i = 0; i < fileList.length; i++) {
				fileLength += ZipFiles(folderString, zipFileString +
								File.separator + fileList[i], zipOutputSteam,
						isDelete);
			}
		}
		return fileLength;
	}

	@SuppressWarnings("resource")
	public static int upZipFile(File zipFile, String upZipDir) {
		// Always returns 0, whether extraction succeeds or fails; errors are only logged.
		ZipFile zfile = null;
		try {
			zfile = new ZipFile(zipFile);
			Enumeration<?> zList = zfile.entries();
			ZipEntry ze = null;
			byte[] buf = new byte[1024];
			while (zList.hasMoreElements()) {
				ze = (ZipEntry) zList.nextElement();
				if (ze.isDirectory()) {
					String dirstr = upZipDir + ze.getName();
					// Directory names are re-decoded from ISO-8859-1 bytes as GB2312 before mkdir,
					// which creates only the last path level.
					dirstr = new String(dirstr.getBytes("8859_1"), "GB2312");
					File f = new File(dirstr);
					f.mkdir();
					continue;
				}
				// The name is appended directly, so upZipDir must end with a separator. Otherwise
				// "dir" plus "x.txt" becomes "dirx.txt", fails the containment check below and is
				// skipped.
				File outFile = new File(upZipDir + ze.getName());
				// 跳过会解压到目标目录之外的条目
				if (!outFile.getCanonicalPath().startsWith(
						new File(upZipDir).getCanonicalPath() + File.separator)) {
					continue;
				}
				// Parent directories are not created here, so a file entry only extracts if its
				// directory entry came first or the directory already exists.
				OutputStream os = new BufferedOutputStream(new FileOutputStream(outFile));
				InputStream is = null;
				try {
					is = new BufferedInputStream(zfile.getInputStream(ze));
					int readLen = 0;
					while ((readLen = is.read(buf, 0,
							1024)) != -1) {
						os.write(buf, 0, readLen);
					}
					is.close();
					os.close();
				} finally {
					closeQuietly(is);
					closeQuietly(os);
				}
			}
			// Closed here and again in finally; the null check there covers a ZipFile that failed
			// to open.
			zfile.close();
		} catch (ZipException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (zfile != null) {
				try {
					zfile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return 0;
	}

	/**
	 * 获取数据库中指定ID的患者信息
	 * @param context
	 * @param id 患者ID
	 * @return
	 */
	public static String[] getPatientInfo(Context context, String id) {
		String[] patient_info = null;
		Cursor cursor = null;
		DataBase_Operation database = new DataBase_Operation(context);
		// Only rows flagged PatientInfoOnly = 1 are considered, and only the first match is read.
		cursor = database.queryRecord(
				"select * from ECG_DATA_TAB where PatientInfoOnly = 1 and ID = ? "
				, new String[] { id });
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			// Holds name, age, gender, birth year, birth month and birth day, in that order; null
			// is returned when no row matches.
			patient_info = new String[6];
			patient_info[0] = cursor.getString(cursor.
					getColumnIndex(
							"Name"));
			patient_info[1] = cursor.getInt(cursor.
					getColumnIndex(
							"Age")) + "";
			patient_info[2] = cursor.getString(cursor.
					getColumnIndex("Gender"));
			patient_info[3] = cursor.getInt(cursor.
					getColumnIndex("Birthday_Year")) + "";
			patient_info[4] = cursor.getInt(cursor.
					getColumnIndex("Birthday_Month")) + "";
			patient_info[5] = cursor.getInt(cursor.
					getColumnIndex("Birthday_Day")) + "";
		}
		if (cursor != null) {
			cursor.close();
		}
		database.closeDB();
		return patient_info;
	}

	/** 获取从数据库中取得的结果
	 * @param context
	 * @param queryCode 指定Code
	 * @return
	 */

	public static String getResultFromDB(Context context, int queryCode) {
		String analysis_result = "";
		Cursor cursor = null;
		DataBase_Operation database = new DataBase_Operation(context);
		if (queryCode != -1) {
			// A specific code is written into the shared ECG_Analysis.result[20], changing that
			// array for other readers.
			ECG_Analysis.result[20] = queryCode;
		}

		// Slots 20..29 hold result codes, with -1 meaning empty. Each code found adds its text
		// from the language column, followed by '&', the break that getInterception_AnalysisResult
		// splits on.
		for (int i = 20; i < 30; i++) {
			if ((int) ECG_Analysis.result[i] != -1) {
				cursor = database.queryRecord(
						"select * from ECG_RESULT_TAB where ManualInputMark  = 0 and Code = ? "
						,
						new String[] { String.valueOf((int) ECG_Analysis.result[i]) });
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						analysis_result = analysis_result +
								cursor.getString(cursor.
										getColumnIndex(language));
						analysis_result = analysis_result + '&';
					}
					cursor.close();
				}
			}
			// With a specific code, only slot 20 is looked up and the loop ends after one pass.
			if (queryCode != -1) {
				break;
			}
		}
		database.closeDB();
		return analysis_result;
	}
	/**
	 --------------------------------------------------------------------
	 GET SharedPreferences DATA
	 --------------------------------------------------------------------
	 */

	public static void setListData(String str) {
		// "none" marks an unset key. Names are joined with '@' and duplicates are kept, so a name
		// containing '@' would later split into two entries.
		String oldStr = sp.getString("TestDoctor", "none");
		if (oldStr.equals("none")) {
			sp.edit().putString("TestDoctor", str).commit();
		} else {
			sp.edit().
					putString(
							"TestDoctor", oldStr + '@' + str).
					commit();
		}
	}

	public static List<String> getListData() {
		List<String> data = new ArrayList<String>();
		String doctor = sp.getString("TestDoctor", "none");
		if (!doctor.equals("none")) {
			// StringTokenizer skips empty tokens, so consecutive '@' never produce empty names.
			StringTokenizer strData = new StringTokenizer(doctor, "@");
			while (strData.hasMoreTokens()) {
				String strSub = strData.nextToken();
				data.add(strSub);
			}
		}
		return data;
	}

	/**
	 * @param classType 目标对象
	 * @param isSuperclass 是否父类
	 * @param fieldName 成员名称
	 * @param fieldValue 成员值
	 */
	public static void setPrivateValue(Object classType, boolean isSuperclass,
			String fieldName, Object fieldValue) {
		Field field = null;
		try {
			if (isSuperclass) {
				// Looks only at the runtime class or its direct superclass, not further up. Lookup
				// and access failures are logged and the field is left unchanged.
				field = classType.getClass().getSuperclass().getDeclaredField(fieldName);
			} else {
				field = classType.getClass().getDeclaredField(fieldName);// 获取属性
			}
			field.setAccessible(true);// 设置打开
			field.set(classType, fieldValue);// 给它赋值
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

	}

	public static WifiManager open_WiFi_Device(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		boolean wifiEnabled = wifi.isWifiEnabled();
		try {
			// Enables Wi-Fi if it is off, then polls every 500 ms while the state is ENABLING.
			// After 10 s it gives up and returns null; the extra 200 ms pause follows a state
			// change. This blocks the calling thread, so it should not run on the UI thread.
			if (!wifiEnabled) {
				wifi.setWifiEnabled(true);
				long startTime = System.currentTimeMillis();
				while (WifiManager.WIFI_STATE_ENABLING == wifi.getWifiState()) {
					if (System.currentTimeMillis() - startTime > 10000) {
						return null;
					}
					Thread.sleep(500);
				}
				Thread.sleep(200);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return wifi;
	}

	public static String getWifiIPAddress(Context context) {
		WifiManager wifi = open_WiFi_Device(context);
		if (wifi == null) {
			return "";
		}
		// 获取IP地址
		WifiInfo wifiInfo = wifi.getConnectionInfo();
		int ipAddress = wifiInfo.getIpAddress();
		// 0 means no address is assigned, so "" is returned.
		if (ipAddress == 0) {
			return "";
		}
		// The int stores the first octet in its lowest byte: bytes b0..b3 from the low end print
		// as b0.b1.b2.b3. Masking with 0xFF drops the sign bits from the shift of the top byte.
		return (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "." +
				((ipAddress >> 16) & 0xFF) + "." + (ipAddress >> 24 & 0xFF);
	}

	/**
	 * 获取本机蓝牙地址
	 * @return
	 */
	public static String getLocalBluetoothAddress() {
		// Returns "" when BT_Operation.openBluetooth reports false; otherwise reads the address
		// from local.
		if (!BT_Operation.openBluetooth()) {
			return "";
		}
		return local.getAddress();
	}

	public static String get_LocalMacAddress(Context context) {
		WifiManager wifi = open_WiFi_Device(context);
		if (wifi == null) {
			return "";
		}
		// Uses the same enabling path as getWifiIPAddress and returns "" if Wi-Fi could not be
		// brought up.
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	public static int getDeviceVersion() {

		return Build.VERSION.SDK_INT;
	}
	public static String getString(String src, String oldSpilt, String newSpilt) {
		String str = "";
		if (src == null || src.isEmpty()) {
			return str;
		}
		StringBuilder strBuilder = new StringBuilder();
		// Each character of oldSpilt acts as a delimiter and empty tokens are dropped. For
		// example, "a,,b" with "," and "-" gives "a-b".
		StringTokenizer strData = new StringTokenizer(src, oldSpilt);
		while (strData.hasMoreTokens()) {
			strBuilder.append(strData.nextToken());
			strBuilder.append(newSpilt);
		}
		str = strBuilder.toString();
		if (str.length() > 0) {
			// Removes the separator appended after the last token. With an empty newSpilt,
			// lastIndexOf returns the full length, so nothing is cut.
			str = str.substring(0, str.lastIndexOf(newSpilt));
		}
		return str;
	}

	public static String parseDateTime(String dateTime, boolean isDate) {
		StringBuilder dateTime_Builder = new StringBuilder();
		// Expects a yyyyMMddHHmmss string: the date needs at least 8 characters, the time 14, or
		// substring throws.
		if (isDate) {
			dateTime_Builder.append(dateTime.substring(0, 4));
			dateTime_Builder.append("-");
			dateTime_Builder.append(dateTime.substring(4, 6));
			dateTime_Builder.append("-");
			dateTime_Builder.append(dateTime.substring(6, 8));
		} else {
			dateTime_Builder.append(dateTime.substring(8, 10));
			dateTime_Builder.append(":");
			dateTime_Builder.append(dateTime.substring(10, 12));
			dateTime_Builder.append(":");
			dateTime_Builder.append(dateTime.substring(12, 14));
		}
		return dateTime_Builder.toString();
	}

	public static int getLanguage() {
		String lan = Locale.getDefault().getLanguage();
		// Returns 0 for zh, 1 for en and 2 for ja. Any other locale also returns 0 and keeps the
		// previous column name.
		int lan_num = 0;
		if (lan.equalsIgnoreCase("ja")) {
			language = "JapaneseName";
			lan_num = 2;
		} else if (lan.equalsIgnoreCase("zh")) {
			language = "ChineseName";
			lan_num = 0;
		} else if (lan.equalsIgnoreCase("en")) {
			language = "EnglishName";
			lan_num = 1;
		}
		return lan_num;
	}

	public static String getCUPInfo() {
		String cpuInfo = "";
		String res = "";
		LineNumberReader input = null;
		InputStreamReader ir = null;
		Process pp = null;
		String[] infoTag = new String[] { "Features", "CPU implementer",
				"CPU architecture", "CPU variant", "CPU part", "CPU revision",
				"Hardware", "Revision", "Serial" };
		int i = 0;
		try {
			// Reads /proc/cpuinfo through a child process, which is always destroyed in finally.
			pp = Runtime.getRuntime().exec("cat /proc/cpuinfo");
			ir = new InputStreamReader(pp.getInputStream());
			input = new LineNumberReader(ir);
			while ((res = input.readLine()) != null) {
				// Tags are matched strictly in array order: only tag i is searched for until it is
				// found. A missing tag therefore stops all later ones from being collected.
				if (i < infoTag.length && res.indexOf(infoTag[i]) > -1) {
					// Keeps the text after the first ':', trimmed; the values are space-separated
					// and the result ends with a trailing space.
					res = res.substring((res.indexOf(":") + 1), res.length()).
							trim();
					cpuInfo = cpuInfo + res + " ";
					i++;
				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			closeQuietly(input);
			if (pp != null) {
				pp.destroy();
			}
		}
		return cpuInfo;
	}
}
