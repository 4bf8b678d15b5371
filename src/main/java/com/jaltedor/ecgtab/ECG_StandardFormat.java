/*
 * Declares integer codes shared with the native standard-format library: lead systems, storage
 * layouts, patient data units, filter settings, classification states, pacemaker, image and file
 * types. Alongside them are the native methods that create, parse, convert and edit ECG files
 * using those codes. loadLibrary has to run before any native call; it records no state and
 * returns nothing, only logging the library version or a failure message.
 */
package com.jaltedor.ecgtab;

import android.util.Log;

public class ECG_StandardFormat {
	/**
	 * Codes 0-7 carry no lead-count prefix, 8-10 the LEAD15 prefix and 11-12 the LEAD18 prefix,
	 * all in one sequence.
	 */
	public static final int LEAD_SYSTEM_STANDARD = 0;
	public static final int LEAD_SYSTEM_PW = 1;
	public static final int LEAD_SYSTEM_R_PECTORAL = 2;
	public static final int LEAD_SYSTEM_R_PECTORAL_PW = 3;
	public static final int LEAD_SYSTEM_UP_INTERCOSTAL = 4;
	public static final int LEAD_SYSTEM_DOWN_INTERCOSTAL = 5;
	public static final int LEAD_SYSTEM_CABRERA = 6;
	public static final int LEAD_SYSTEM_CUSTOMIZE = 7;
	public static final int LEAD15_SYSTEM_STANDARD_1 = 8;
	public static final int LEAD15_SYSTEM_STANDARD_2 = 9;
	public static final int LEAD15_SYSTEM_STANDARD_3 = 10;
	public static final int LEAD18_SYSTEM_STANDARD_1 = 11;
	public static final int LEAD18_SYSTEM_STANDARD_2 = 12;

	/**
	 * Layout codes are 1, -1 and 0, not in declaration order, so compare against the constants
	 * rather than ranges.
	 */
	public static final int LEAD_LEAD_STORE = 1;
	public static final int SPACE_LEAD_LEAD_STORE = -1;
	public static final int POINT_POINT_STORE = 0;

	/**
	 * SEX_M is 0 and SEX_F is 1; other and unknown follow as 2 and 3.
	 */
	public static final int SEX_F = 1;
	public static final int SEX_M = 0;
	public static final int SEX_O = 2;
	public static final int SEX_UN = 3;

	public static final int RACE_UNSPECIFIED = 0;
	public static final int RACE_CAUCASIAN = 1;
	public static final int RACE_BLACK = 2;
	public static final int RACE_ORIENTAL = 3;
	public static final int RACE_OTHER = 4;

	/**
	 * Each unit group starts at 0 for unspecified.
	 */
	public static final int UNIT_BLOOD_UNSPECIFIED = 0;
	public static final int UNIT_BLOOD_MM_HG = 1;

	public static final int UNIT_HEIGHT_UNSPECIFIED = 0;
	public static final int UNIT_HEIGHT_CENTIMETERS = 1;
	public static final int UNIT_HEIGHT_INCHES = 2;
	public static final int UNIT_HEIGHT_MILLIMETERS = 3;
	public static final int UNIT_HEIGHT_METERS = 4;

	public static final int UNIT_WEIGHT_UNSPECIFIED = 0;
	public static final int UNIT_WEIGHT_KILOGRAM = 1;
	public static final int UNIT_WEIGHT_GRAM = 2;
	public static final int UNIT_WEIGHT_POUND = 3;
	public static final int UNIT_WEIGHT_OUNCE = 4;
	// FilterCode
	public static final int FILTER_LP_20HZ = 3;
	/**
	 * Filter codes share one number space without overlap: notch 0-2, low-pass 3-12 and 20-22,
	 * high-pass 13-19, so a single code identifies both the filter kind and its setting.
	 */
	public static final int FILTER_LP_25HZ = 4;
	public static final int FILTER_LP_30HZ = 5;
	public static final int FILTER_LP_35HZ = 6;
	public static final int FILTER_LP_40HZ = 7;
	public static final int FILTER_LP_45HZ = 8;
	public static final int FILTER_LP_75HZ = 9;
	public static final int FILTER_LP_100HZ = 10;
	public static final int FILTER_LP_150HZ = 11;
	public static final int FILTER_LP_CLOSE = 12;
	public static final int FILTER_HP_005HZ = 13;
	public static final int FILTER_HP_016HZ = 14;
	public static final int FILTER_HP_025HZ = 15;
	public static final int FILTER_HP_032HZ = 16;
	public static final int FILTER_HP_050HZ = 17;
	public static final int FILTER_HP_067HZ = 18;
	public static final int FILTER_HP_CLOSE = 19;
	public static final int FILTER_LP_270HZ = 20;
	public static final int FILTER_LP_300HZ = 21;
	public static final int FILTER_LP_350HZ = 22;
	public static final int FILTER_NOTCH_50HZ = 0;
	public static final int FILTER_NOTCH_60HZ = 1;
	public static final int FILTER_NOTCH_CLOSE = 2;
	// ///////DICM
	public static final int DCM_LEADS12_FORMAT = 0;
	/**
	 * Format codes 0-2 and age units 0-5 both start at 0, so which is meant depends on where the
	 * value is used.
	 */
	public static final int DCM_GENERAL_FORMAT = 1;
	public static final int DCM_PDF_FORMAT = 2;
	public static final int UNIT_AGE_UNSPECIFIED = 0;
	public static final int UNIT_AGE_YEARS = 1;
	public static final int UNIT_AGE_MONTHS = 2;
	public static final int UNIT_AGE_WEEKS = 3;
	public static final int UNIT_AGE_DAYS = 4;
	public static final int UNIT_AGE_HOURS = 5;
	/**
	 * 0 is normal and each other state is negative, its magnitude summing 1 for EXC, 2 for POS and
	 * 4 for CRISIS, e.g. CS_CRISIS_POS_EXC = -(4 + 2 + 1) = -7.
	 */
	public static final int CS_NORMAL = 0;
	public static final int CS_EXCEPTION = -1;
	public static final int CS_POSITIVE = -2;
	public static final int CS_POS_EXC = -3;
	public static final int CS_CRISIS = -4;
	public static final int CS_CRISIS_EXC = -5;
	public static final int CS_CRISIS_POS = -6;
	public static final int CS_CRISIS_POS_EXC = -7;
	// //////////PACEMAKER TYPE
	public static final int PACE_UNSPECIFIED_TYPE = 0;
	public static final int PACE_AAI_TYPE = 1;
	public static final int PACE_VVI_TYPE = 2;
	public static final int PACE_DDD_TYPE = 3;

	// //////////Image Type
	public static final int CIT_RGB_ORIGIN = 0;
	public static final int CIT_RGB_PALETTE = 1;
	public static final int CIT_RGB_GRAY = 2;
	// //////////file format
	public static final int FILE_FORMAT_INVALID = -1;
	/**
	 * IMAGE_ECG and STANDARD_BKG both equal 3, so a switch over these codes cannot hold both as
	 * case labels.
	 */
	public static final int IMAGE_ECG = 3;
	public static final int STANDARD_FDA_XML = 0;
	public static final int STANDARD_EM_XML = 1;
	public static final int STANDARD_SCP = 2;
	public static final int STANDARD_BKG = 3;
	public static final int STANDARD_DCM = 4;
	public static final int STANDARD_NET_XML = 5;
	public static final int STANDARD_CSE_TEXT = 6;
	public static final int STANDARD_CSE_DAT = 7;
	public static final int STANDARD_WINCE_XML = 8;
	public static final int STANDARD_VCG_FDA_XML = 9;
	/**
	 * OEM formats start at 20, leaving 10-19 unused.
	 */
	public static final int STANDARD_OEM_XML = 20;
	public static final int STANDARD_OEM_RCS_XML = 21;
	public static final int STANDARD_OEM_WFH_XML = 22;

	/**
	 * Both the load and the version query sit inside the try, so an UnsatisfiedLinkError from
	 * either is caught and logged rather than thrown.
	 */
	public static void loadLibrary() {
		try {
			System.loadLibrary("ecg_standard_format");
			Log.d("mylog", "library version is " + GetFileFormatLibVersion());
		} catch (UnsatisfiedLinkError e) {
			Log.d("mylog", "Load library failed!");
		}
	}

	public static native int GetFileFormatLibVersion();

	/**
	 * Takes two DataStoreInfo and buffer pairs in the same order as ParseStandardFile, with
	 * disLead passed through to native code.
	 */
	public static native boolean CreateStandardFile(int format,
			String filePath, GenerateData generateData, DataStoreInfo dataInfo,
			short[] dataBuffer, DataStoreInfo dataInfo1, short[] dataBuffer1,
			boolean disLead);

	public static native boolean CreateStandardXML(String fileName,
			GenerateData generateData, DataStoreInfo dataInfo,
			short[] dataBuffer, DataStoreInfo dataInfo1, short[] dataBuffer1,
			LeadWavePos[] img, int len);

	/**
	 * Returns an array of LeadWavePos, the same type CreateStandardXML accepts along with its
	 * length.
	 */
	public static native LeadWavePos[] GetBeatInfoSets();

	public static native PatientInformation GetPatientInfo(String filePath);

	public static native boolean ModifyPatientInfo(String filePath,
			PatientInformation patientInfo);

	public static native boolean ModifyHospitalInfo(String filePath,
			HospitalInfo hospitalInfo);

	public static native boolean ModifyAnalysisResult(String filePath,
			AnalysisDiagnosis[] analysisDiag, int nDiagNumber,
			AnalysisMeasurements measure, WaveformDataInfo waveInfo,
			boolean has40stand, HospitalInfo hospitalInfo);

	public static native boolean ConverStandardFileFormat(String fileInPath,
			int fileInFormat ,String fileOutPath , int fileOutFormat, boolean withContent);

	public static native PacemakerInfo[] GetPacemakerInfo(boolean isReAnalysis);

	public static native GenerateData ParsePartJaltedorXML(String filePath);

	public static native GenerateData ParseStandardFile(int format,
			String filePath, DataStoreInfo dataInfo, short[] dataBuffer,
			DataStoreInfo dataInfo1, short[] dataBuffer1, boolean disLead);

	public static native boolean ConverDICMFileFormat(String fileIDPath,
			String filePath, int fileFormat, String genFilePath);

	public static native boolean ConverToImageDICMFileFormat(String fileDCMPath,
			String filePath, int imageType, int tagCode, int tagValue,
			int scaling, byte[] shareKey);
}
