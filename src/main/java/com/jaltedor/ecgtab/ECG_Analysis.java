/*
 * Wraps the native ECG analysis library and keeps its results in static fields shared across the
 * app. loadLibrary has to succeed before native methods are used; it loads the library, stores its
 * version text on ECG_DrawView and marks it usable only when the native check passes.
 * setAnalysisResultValue copies indexed float results into named fields, and the getters turn
 * those fields into display strings. Other helpers reset filters, hand direct buffers to native
 * code, measure QRS amplitudes and derive a machine code.
 */
package com.jaltedor.ecgtab;

import common.util.log.Logger;
import android.content.Context;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.text.DecimalFormat;
import java.util.Random;

public class ECG_Analysis {

	/**
	 * Stays false after a failed load or check, so a later loadLibrary call tries again.
	 */
	public static boolean isLoadLibrary = false;

	public static final int BUFFERSIZE = 50;

	public static int lengthParam = 0;
	/**
	 * initAnalysisValue resets only indices below this, matching cases 0-14 of
	 * setAnalysisResultValue.
	 */
	public static final int LENGTHPARAM_INDEX = 15;

	public static int analysis_HR;
	public static int QRS_Axis;
	public static int P_Axis;
	public static int T_Axis;
	public static int PR_Interval;
	public static int QRS_Duration;
	public static int QT_Interval;
	public static int QTc_Interval;
	public static float RV5;
	public static float SV1;
	public static float RV5SV1;
	public static float RV6;
	public static float SV2;
	public static int PWidth;
	public static int PExist;

	public static int Code1;
	
	/**
	 * One value per lead, so getQRSamp's channel must be at most 12.
	 */
	public static short[] qrs_Amplitude = new short[12];
	
	public static String analysis_Classfly; // 诊断分类
	public static String analysis_Result; // 分析诊断结果

	public static boolean isAnalysisSucess = false;
	public static boolean isSampleDone = false;

	public static float result[] = new float[BUFFERSIZE];

	/**
	 * getQRSamp reads channel * lengthParam samples, which must stay within these 24000.
	 */
	public static short[] DomData = new short[15 * 1600];
	public static short[] domLine = new short[5];
	public static short[] leadsDomLine = new short[12 * 5];
	public static LeadMeasInfo[] leadsMeasInfo = new LeadMeasInfo[12];

	public static ByteBuffer inBuffer;
	public static ByteBuffer playSoundMark;
    public static ShortBuffer outBuffer;

	public static int heartRate;

	public static final double AD_COEFF_ADS1298_AMP2 = 2.288818359375;
	public static final double AD_COEFF_ADS1298_AMP3 = 1.5258789;
	public static final int ZERO_VALUE_ADS1298 = (1024 * 512) ;

	public static final double AD_COEFF_50 = 4.107306985294118;
	public static final double AD_COEFF_51 = 4.250919117647059;
	public static final double AD_COEFF_52 = 4.107306985294118;
	public static final int ZERO_VALUE_50 = 2119;
	public static final int ZERO_VALUE_51 = 2056;
	public static final int ZERO_VALUE_52 = 2119;

	/**
	 * An UnsatisfiedLinkError is caught and reported as false instead of propagating.
	 */
	public static boolean loadLibrary() {
		if (!isLoadLibrary) {
			try {
				System.loadLibrary("ecg_analyse");
				ECG_DrawView.libVersionText = "LibVersion: " + GetLibVersion();
				// If this check fails, the library stays loaded but isLoadLibrary remains false.
				if (AuthProtocol(DecodeNumber(GetNumber()))) {
					isLoadLibrary = true;
				}
			} catch (UnsatisfiedLinkError e) {
				isLoadLibrary = false;
			}
		}
		return isLoadLibrary;
	}

	public static int ReSetFilterParam(int LPFilter, int HPFilter, int notchFilter, int leadModel) {
		SetFilter(LPFilter, HPFilter, notchFilter, leadModel);
		ResetFilter();
		int res = GetFilterLength();
		// Adds the remainder mod 12 to the native length: 30 gives 30 + 6 = 36, and 24 stays 24.
		int filterLength = res + res % 12;
		Logger.e("ReSetFilterParam:" + filterLength);
		return filterLength;
	}

	/**
	 * Allocates each buffer only while it is null and reuses it after that, but every call passes
	 * all three again to GetBufferPtr.
	 */
	public static void SetDataBuffer(int channelNum, double adCoeff, byte leadModel) {
		if (inBuffer == null) {
			inBuffer = ByteBuffer.allocateDirect(53);
			inBuffer.order(ByteOrder.nativeOrder());
		}
		if (playSoundMark == null) {
			playSoundMark = ByteBuffer.allocateDirect(1);
			playSoundMark.order(ByteOrder.nativeOrder());
		}
		if (outBuffer == null) {
			// 192 bytes viewed as 96 shorts; the view takes the native order set on the line
			// above.
			ByteBuffer byteBuf = ByteBuffer.allocateDirect(4 * 12 * 4);
			byteBuf.order(ByteOrder.nativeOrder());
			outBuffer = byteBuf.asShortBuffer();
		}
		GetBufferPtr(playSoundMark, inBuffer, outBuffer, channelNum, adCoeff, leadModel);
	}

	public static void initAnalysisValue() {
		isAnalysisSucess = false;
		isSampleDone = false;
		Code1 = 0;
		analysis_Classfly = "";
		analysis_Result = "";
		for (int i = 0; i < BUFFERSIZE; i++) {
			// The loop spans BUFFERSIZE, but only the first LENGTHPARAM_INDEX passes do anything.
			if (i < LENGTHPARAM_INDEX) {
				setAnalysisResultValue(i, 0);
			}
		}
	}

	/**
	 * Integer fields truncate the float (72.9 becomes 72), indices 8-10, 13 and 14 keep it, and
	 * any other index is ignored; index 1 is the P axis and 2 the QRS axis.
	 */
	public static void setAnalysisResultValue(int index, float value) {
		switch (index) {
		case 0:
			analysis_HR = (int) value;
			break;
		case 1:
			P_Axis = (int) value;
			break;
		case 2:
			QRS_Axis = (int) value;
			break;
		case 3:
			T_Axis = (int) value;
			break;
		case 4:
			PR_Interval = (int) value;
			break;
		case 5:
			QRS_Duration = (int) value;
			break;
		case 6:
			QT_Interval = (int) value;
			break;
		case 7:
			QTc_Interval = (int) value;
			break;
		case 8:
			RV5 = value;
			break;
		case 9:
			SV1 = value;
			break;
		case 10:
			RV5SV1 = value;
			break;
		case 11:
			PWidth = (int) value;
			break;
		case 12:
			PExist = (int) value;
			break;
		case 13:
			RV6 = value;
			break;
		case 14:
			SV2 = value;
			break;
		default:
			break;
		}
	}

	/**
	 * With show true, intervals at 4-7 and 11 are halved by integer division (PR 321 shows 160),
	 * and voltages at 8-10 are scaled by 1000 before formatting; any index outside 0-12 gives "0".
	 */
	public static String getAnalysisResultValue(int index, boolean show) {
		int temp = 0;
		float rv5sv1 = 0;
		String v5v6 = "";
		switch (index) {
		case 0:
			temp = analysis_HR;
			break;
		case 1:
			temp = P_Axis;
			break;
		case 2:
			temp = QRS_Axis;
			break;
		case 3:
			temp = T_Axis;
			break;
		case 4:
			if (!show) {
				temp = PR_Interval;
			} else {
				temp = PR_Interval / 2;
			}
			break;
		case 5:
			if (!show) {
				temp = QRS_Duration;
			} else {
				temp = QRS_Duration / 2;
			}
			;
			break;
		case 6:
			if (!show) {
				temp = QT_Interval;
			} else {
				temp = QT_Interval / 2;
			}
			break;
		case 7:
			if (!show) {
				temp = QTc_Interval;
			} else {
				temp = QTc_Interval / 2;
			}
			break;
		case 8:
			rv5sv1 = RV5;
			if (show) {
				rv5sv1 *= 1000;
			}
			v5v6 = floatToString(rv5sv1);
			break;
		case 9:
			if (show) {
				rv5sv1 = SV1 * 1000;
			} else {
				rv5sv1 = SV1;
			}
			v5v6 = floatToString(rv5sv1);
			break;
		case 10:
			rv5sv1 = RV5SV1;
			if (show) {
				rv5sv1 *= 1000;
			}
			v5v6 = floatToString(rv5sv1);
			break;
		case 11:
			if (!show) {
				temp = PWidth;
			} else {
				temp = PWidth / 2;
			}
			break;
		case 12:
			temp = PExist;
			break;
		default:
			break;
		}
		return (index == 8 || index == 9 || index == 10) ? v5v6 : String.valueOf(temp);
	}

	/**
	 * All rows are empty while analysis_HR is 0. Rows 1, 2 and the P part of row 5 show "*" when
	 * PExist or the value is 0; row 4 joins QT and QTc, e.g. "380/410".
	 */
	public static String getResultValue(int index) {
		if (!getResultValueVisibility(index)) {
			return "";
		}
		int result = 0;
		float ruxian = 0;
		String v5v6 = "";
		String pterr = "";
		boolean isHaveP = PWidth != 0 && PExist != 0;
		switch (index) {
		case 0:
			result = analysis_HR;
			break;
		case 1:
			if (isHaveP) {
				result = PWidth;
			} else {
				return "*";
			}
			break;
		case 2:
			if (PR_Interval != 0 && PExist != 0) {
				result = PR_Interval;
			} else {
				return "*";
			}
			break;
		case 3:
			result = QRS_Duration;
			break;
		case 4:
			pterr += String.valueOf(QT_Interval);
			pterr += "/";
			pterr += String.valueOf(QTc_Interval);
			return pterr;
		case 5:
			pterr += (P_Axis != 0 && PExist != 0 ? String.valueOf(P_Axis) : "*");
			pterr += "/";
			pterr += String.valueOf(QRS_Axis);
			pterr += "/";
			pterr += String.valueOf(T_Axis);
			return pterr;
		case 6:
			ruxian = RV5;
			v5v6 = floatToString(ruxian);
			break;
		case 7:
			ruxian = SV1;
			v5v6 = floatToString(ruxian);
			break;
		case 8:
			ruxian = RV5SV1;
			v5v6 = floatToString(ruxian);
			break;
		default:
			return "";
		}
		return (index == 6 || index == 7 || index == 8) ? v5v6 : String.valueOf(result);
	}

	/**
	 * The index is unused: a row is visible exactly when the heart rate is non-zero.
	 */
	public static boolean getResultValueVisibility(int index) {
		boolean result = analysis_HR != 0;
		return result;
	}

	public static String getResult_Unit(int index) {
		String unit = "";
		switch (index) {
		case 0:
			unit = " bpm";
			break;
		case 1:
		case 2:
		case 3:
		case 4:
			unit = " ms";
			break;
		case 5:
			unit = " °";
			break;
		case 6:
		case 7:
		case 8:
			unit = " mV";
			break;
		default:
			unit = "";
			break;
		}
		return unit;
	}

	/**
	 * Going through the float's decimal string keeps digits: 1.234f gives "1.234", while its
	 * double value 1.2339999... rounded DOWN would give "1.233". Rounding truncates toward zero,
	 * and the separator follows the default locale.
	 */
	public static String floatToString(float fValue) {
		String value = "";
		BigDecimal bdecimal = new BigDecimal(String.valueOf(fValue));
		DecimalFormat decimalFormat = new DecimalFormat("0.000");
		decimalFormat.setRoundingMode(RoundingMode.DOWN);
		value = decimalFormat.format(bdecimal);
		return value;
	}

	/**
	 * Lead n covers DomData[n * lengthParam, (n + 1) * lengthParam), e.g. lengthParam 100 puts
	 * lead 2 at 200-299; the lead's max minus min is stored.
	 */
	public static void getQRSamp(int channel) {
		short ecgMax = -30000;
		short ecgMin = 30000;
		for (int nLead = 0; nLead < channel; ++nLead) {
			ecgMax = -30000;
			ecgMin = 30000;
			for (int nPoint = nLead * lengthParam; nPoint < (nLead + 1) * lengthParam; ++nPoint) {
				ecgMax = (short) Math.max(ecgMax, DomData[nPoint]);
				ecgMin = (short) Math.min(ecgMin, DomData[nPoint]);
			}
			qrs_Amplitude[nLead] = (short) (ecgMax - ecgMin);
		}
	}

	/**
	 * Returns empty when both inputs are under 0.001 in size. Otherwise it adds 0.6 unless the
	 * gender text matches the male label ignoring case, then truncates and groups (R - S) * 10 *
	 * QRS_Duration: 1.5 and 0.5 with QRS 90 give "900" for a male, else "1,440".
	 */
	public static String calCornell(float Rfratio_v3, float Sratio_v3) {
		String cornell = "";
		float temp = Rfratio_v3 - Sratio_v3;
		if (ECG_DrawView.patientGenderText.equalsIgnoreCase(AppUtils.maleLabel)) {
			temp += 0;
		} else {
			temp += 0.6f;
		}

		if ((int) (Rfratio_v3 * 1000f) == 0 && (int) (Sratio_v3 * 1000f) == 0) {// 均为0
			cornell = "";
		} else {
			int value = (int) (temp * 10.0 * QRS_Duration);
			cornell = new DecimalFormat("#,##0").format(value);
		}
		return cornell;
	}

	/**
	 * Passes the length plus 2 to the native call as its separator index.
	 */
	public static String getSerialNum(String str, int lenght) {
		return GetSerialNum(str, lenght + 2);
	}

	/**
	 * If any identifier is "none", all three are replaced: addr by 12 random characters, the
	 * others by AppUtils values with random fallbacks. Only when all three are non-empty are they
	 * committed synchronously to preferences and the native code built from addr + cpu_info and
	 * device_id; otherwise "" is returned.
	 */
	public static String getMachineCode(Context context, String addr, String device_id, String cpu_info) {
		String programCode = "";
		if (addr.equalsIgnoreCase("none") || device_id.equalsIgnoreCase("none") || cpu_info.equalsIgnoreCase("none")) {
			addr = getRandomString(12);
			device_id = AppUtils.getDeviceId();
			if (device_id == null || device_id.isEmpty()) {
				device_id = getRandomString(12);
			}
			Logger.log("Bluetooth mac address: " + device_id);
			cpu_info = AppUtils.getCpuSerial();
			if (cpu_info == null || cpu_info.isEmpty()) {
				cpu_info = getRandomString(10);
			}
		}

		if (addr != null && !addr.isEmpty() && cpu_info != null && !cpu_info.isEmpty() && device_id != null && !device_id.isEmpty()) {
			String serial = addr + cpu_info;
			AppUtils.prefs.edit().putString("LOCAL_WIFI_ADDRESS", addr).putString("LOCAL_BLUETOOTH_ADDRESS", device_id)
					.putString("LOCAL_CUP_INFO", cpu_info).commit();
			programCode = GetMachineCode(serial, device_id);
		}

		return programCode;
	}

	/**
	 * Picks length characters uniformly from 62 letters and digits; a length of 0 or less gives
	 * "".
	 */
	public static String getRandomString(int length) { // length表示生成字符串的长度
		String base = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		Random random = new Random();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length; i++) {
			int number = random.nextInt(base.length());
			sb.append(base.charAt(number));
		}
		return sb.toString();
	}

	/**
	 * Native entry points in ecg_analyse; calling one before the library is loaded throws
	 * UnsatisfiedLinkError.
	 */
	public static native void SetFilter(int leadModel, int LPFilter, int HPFilter, int notchFilter);

	public static native boolean GetBufferPtr(ByteBuffer playSoundMark, ByteBuffer dataBuffer, ShortBuffer loadBuffer, int channelNum, double adCoeff, byte leadModel);

	public static native void SetECGMode(int wavemode);

	public static native void SetPacemaker(int pacemaker);

	public static native int AnalysisEcgData(float[] result, short[] dataBuffer, short[] beatLoc, short[] pWaveLoc, int length, int bufferLen, int gain,
											 int SampleRate, int channel, int leadModel);

	public static native int AnalysisEcgDataEx(float[] result, short[] dataBuffer, short[] beatLoc, short[] pWaveLoc, int length, int bufferLen,
											   int gain, int SampleRate, int channel, int leadModel);

	public static native int DecodeNumber(int num);

	public static native int GetLeadEcgData(boolean isRealData);

	public static native void ResetFilter();

	public static native int GetFilterLength();


	public static native int ReAnalysis(short[] DomData, int nLead, short[] beatQ, int nPoint, int nCode, int nAmp, float[] result, int leadModel);


	public static native int GetHeartRate();

	public static native int GetLibVersion();

	public static native String GetMachineCode(String serialNum, String addr);

	public static native String GetSerialNum(String str, int sepIndex);

	public static native int GetNumber();

	public static native boolean AuthProtocol(int programCode);

}
