/*
 * Sends a patient lookup to a SOAP 1.1 web service through ksoap2 and copies part of the reply
 * into a Result_Info holder. getPatientResult packs the authority level and three ID strings into
 * a Patient_Info, wraps it in an ecgGetPatientInformation request and posts it over HTTP. Each
 * text value read from the reply goes through getString, which turns empty ksoap2 values into
 * null, or into "0" for numbers, and passes other text to Public_Class.parseChinese. A failed call
 * yields null instead of a partly filled result.
 */
package com.jaltedor.ecgtab;

import java.io.IOException;
import java.util.Hashtable;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class CallWebService {
	public static int iAuthority = 1;
	public static String medicalRecordNum;

	public static String diagnosingTime;

	public static String bedNum;

	public static String clinicalNum;

	public static String department;

	public static String section;

	public static String testDoctor;

	public static String diagnostician;

	public static String forTheDoctor;
	
	/**
	 * The request element and the type mapping for Patient_Info both use this namespace, so they
	 * must stay the same value.
	 */
	private final String NAMESPACE = "http://tempuri.org/ns.xsd";

	private final String URL = "http://192.168.1.80:8080";

	private final String METHODNAME = "ecgGetPatientInformation";

	/**
	 * ksoap2 serializes this object by index, so the 0 to 3 order must match across getProperty,
	 * getPropertyInfo and setProperty, and getPropertyCount must equal the number of indices.
	 */
	class Patient_Info implements KvmSerializable {
		public int iAuthority;

		public String pIDNumber1;
		public String pIDNumber2;
		public String pIDNumber3;

		@Override
		public Object getProperty(int arg0) {
			switch (arg0) {
			case 0:
				return iAuthority;
			case 1:
				return pIDNumber1;
			case 2:
				return pIDNumber2;
			case 3:
				return pIDNumber3;
			}
			return null;
		}

		@Override
		public int getPropertyCount() {
			return 4;
		}

		@SuppressWarnings("rawtypes")
		@Override
		public void getPropertyInfo(int arg0, Hashtable arg1, PropertyInfo propertyInfo) {
			switch (arg0) {
			case 0:
				propertyInfo.type = PropertyInfo.INTEGER_CLASS;
				propertyInfo.name = "iAuthority";
				break;
			case 1:
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.name = "pIDNumber1";
				break;
			case 2:
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.name = "pIDNumber2";
				break;
			case 3:
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.name = "pIDNumber3";
				break;
			default:
				break;
			}
		}

		@Override
		public void setProperty(int arg0, Object arg1) {
			if (arg1 == null) {
				return;
			}
			switch (arg0) {
			case 0:
				iAuthority = (Integer) arg1;
				break;
			case 1:
				pIDNumber1 = arg1.toString();
				break;
			case 2:
				pIDNumber2 = arg1.toString();
				break;
			case 3:
				pIDNumber3 = arg1.toString();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Plain date and time holder; every field starts at 0, and getPatientResult sets only Day,
	 * Month and Year.
	 */
	class Time {
		public short DayOfWeek;

		public short Day;

		public short Month;

		public short Year;

		public short Hour;

		public short Minute;

		public short Second;

		public short Milliseconds;
	}

	/**
	 * Only some fields are filled by getPatientResult; the rest stay null after a successful call.
	 */
	class Result_Info {
		// ================患者信息结构===========================================
		// //病人姓名
		public String pName;
		// //年龄
		public String pAge;
		// //性别
		public String pSex;
		// //出生时间
		public Time pBirthTime = new Time();
		// //住院号
		public String pPatientNum;
		// //就诊卡号
		public String pCardNum;
		// //主管医生
		public String pDoctorName1;
		// //主任医生
		public String pDoctorName2;
		// //主治医生
		public String pDoctorName3;
		// //诊断结果ID
		public String pDiagnoseNum;
		// //诊断结果文字说明
		public String pDiagnoseText;
		// //病人类型
		public String pPatientType;
		// //身份证号
		public String pIDNumber;
		// //科室编号
		public String pSectionNum;
		// //科室名称
		public String pSectionName;
		// //床号
		public String pBedNum;
		// //地址
		public String pAddress;
		// //电话号码
		public String pPhone;
		// //区域编号
		public String pAreaNum;
		// //区域名称
		public String pAreaName;
		// //诊断结果1
		public String pDiagnoseName;
		// //诊断医生1
		public String pDoctorID1;
		// //诊断医生2
		public String pDoctorID2;
		// //诊断医生3
		public String pDoctorID3;
		// //HIS医院代码1
		public String pHisNum1;
		// //HIS医院代码2
		public String pHisNum2;
		// //HIS医院代码3
		public String pHisNum3;
		// //保留1
		public String pReserve1;
		// //保留2
		public String pReserve2;
		// //保留3
		public String pReserve3;
		// //保留4
		public String pReserve4;
		// //保留5
		public String pReserve5;
		// //保留6
		public String pReserve6;
		// //诊断日期和时间
		public Time stuDiagnoseTime = new Time();
		// //报告路径
		public String pXmlPath;
		// //上传Jpg图片绝对路径
		public String pJpgPath;
		// //上传Pdf文档绝对路径
		public String pPdfPath;
	}

	/**
	 * Blocks until the reply arrives or the timeout ends, so it should not run on a thread that
	 * must stay responsive. If the service returns no body, the result still comes back, but every
	 * field is null and the birth date is all zero.
	 */
	public Result_Info getPatientResult(int iAuthority, String pIDNumber1, String pIDNumber2, String pIDNumber3) {
		Patient_Info patientObject = new Patient_Info();
		Result_Info result = new Result_Info();
		patientObject.iAuthority = iAuthority;
		patientObject.pIDNumber1 = pIDNumber1;
		patientObject.pIDNumber2 = pIDNumber2;
		patientObject.pIDNumber3 = pIDNumber3;

		final SoapObject request = new SoapObject(NAMESPACE, METHODNAME);
		// The patient object is sent as one complex element named "str-in", not as four separate
		// parameters.
		request.addProperty("str-in", patientObject);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.bodyOut = request;

		// Without this mapping, ksoap2 would not know which XML type name to write for
		// Patient_Info.
		envelope.addMapping(NAMESPACE, "nsPatientID", patientObject.getClass());

		// The second argument is the timeout in milliseconds, so this call waits at most ten
		// seconds.
		HttpTransportSE httpTransport = new HttpTransportSE(URL, 10000);

		try {
			// No SOAPAction is passed; the service must route on the body's operation name.
			httpTransport.call(null, envelope);
			SoapObject object = (SoapObject) envelope.getResponse();
			if (object != null) {
				result.pName = getString(object.getProperty("pName").toString(), false);
				result.pAge = getString(object.getProperty("pAge").toString(), false);
				result.pSex = getString(object.getProperty("pSex").toString(), false);
				result.pPatientNum = getString(object.getProperty("pPatientNum").toString(), false);
				result.pCardNum = getString(object.getProperty("pCardNum").toString(), false);
				result.pDoctorName1 = getString(object.getProperty("pDoctorName1").toString(), false);
				result.pDoctorName2 = getString(object.getProperty("pDoctorName2").toString(), false);
				result.pDoctorName3 = getString(object.getProperty("pDoctorName3").toString(), false);
				result.pDiagnoseName = getString(object.getProperty("pDiagnoseName").toString(), false);
				result.pSectionNum = getString(object.getProperty("pSectionNum").toString(), false);
				result.pSectionName = getString(object.getProperty("pSectionName").toString(), false);
				// The birth date arrives as a nested object with wDay, wMonth and wYear children.
				// Example: wYear "1985" passes through getString unchanged and becomes Year 1985,
				// and an empty "anyType{}" becomes "0", which gives 0.
				SoapObject Birth = (SoapObject) object.getProperty("pBirthTime");
				if (Birth != null) {
					result.pBirthTime.Day = Short.parseShort(getString(Birth.getProperty("wDay").toString(), true));
					result.pBirthTime.Month = Short.parseShort(getString(Birth.getProperty("wMonth").toString(), true));
					result.pBirthTime.Year = Short.parseShort(getString(Birth.getProperty("wYear").toString(), true));
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			// Parse errors, SOAP faults and network errors all return null, so callers must check
			// for null before reading fields.
			return null;
		} catch (SoapFault e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return result;
	}

	/**
	 * 获取值，如果为空或者"anyType{}"字符串，赋默认值null(数字0)
	 * 
	 * @param str
	 *            将要处理的源字符串
	 * @param isNumber
	 *            目标字符串是否为数字
	 * @return 目标字符串
	 */
	private String getString(String str, boolean isNumber) {
		// Example: "anyType{}" or "ANYTYPE{}" gives null when isNumber is false and "0" when it is
		// true. Any other text is returned unchanged for numbers, so Short.parseShort can read it.
		String temp = str;
		if (temp == null || temp.equalsIgnoreCase("anyType{}")) {
			if (isNumber)
				temp = "0";
			else
				temp = null;
		} else {
			// Only text fields go through parseChinese; numeric strings skip it so their digits
			// reach the parser as they arrived.
			if (!isNumber){
				temp=Public_Class.parseChinese(temp);
			}
		}
		return temp;
	}
}
