/*
 * Calls SOAP services that look up patient data and upload ECG reports, and maps the replies into
 * small result holders. fetchPatientInfo and fetchPatientRecord use ksoap2 envelopes,
 * downloadHeartInfo uses ksoap2 and then parses the reply text, and applyBill builds its envelope
 * by hand over HttpURLConnection. Where a reply carries escaped XML inside one element, the text
 * is parsed twice with a pull parser: once to pull out that element's text, then again to read the
 * tags inside it. Most failures are caught and printed or logged rather than thrown, so callers
 * see them as status "-1" or null fields. Server addresses come from SettingsManager.
 */
package com.jaltedor.ecgtab;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import common.util.log.Logger;

public class EcgWebService
{
	public static int version = 0x01;

	private final String namespace = "http://tempuri.org/ns.xsd";
	/**
	 * A field initializer, so the address is read once when the instance is built; later changes
	 * to the setting do not reach an existing instance.
	 */
	private final String endpoint = SettingsManager.webServiceUrl;

	private final String methodName = "ecgGetPatientInformation";

	/**
	 * The status field stays "-1" until a value is read from a response, which lets a caller tell
	 * an unanswered call apart.
	 */
	static class DownloadResult
	{
		public String status = "-1";
		public String message;
	}

	/**
	 * Shared by fetchPatientRecord and applyBill, which fill different subsets: only applyBill
	 * sets deptName, and only fetchPatientRecord sets applyDoctor and branch.
	 */
	static class BillApplyResult
	{
		public String status = "-1";
		public String message;
		public String patientId;
		public String checkNumber;
		public String patientName;
		public String patientAge;
		public String patientGender;
		public String deptName;
		public String applyDoctor;					// 申请医生
		public String branch;					// 检查类型
	}

	/**
	 * fetchPatientInfo fills only birthTime, so extraTime keeps its zero year, month and day.
	 */
	class SystemTime
	{
		public short year;
		public short month;
		public short day;
	}

	// ecgGetPatientInformation 的请求参数: iAuthority, pIDNumber1, pIDNumber2, pIDNumber3
	class PatientIdRequest implements KvmSerializable
	{
		public int authority;
		public String idNumber1;
		public String idNumber2;
		public String idNumber3;

		/**
		 * ksoap2 serializes the request by index 0 to 3 through this count, getProperty and
		 * getPropertyInfo, so each index must mean the same field in all three switches; a new
		 * field needs a new count and a case in each.
		 */
		@Override
		public int getPropertyCount()
		{
			return 4;
		}

		@Override
		public Object getProperty(int i)
		{
			// An index outside 0 to 3 yields null.
			Object object = null;
			switch(i)
			{
				case 0:
					object = authority;
					break;
				case 1:
					object = idNumber1;
					break;
				case 2:
					object = idNumber2;
					break;
				case 3:
					object = idNumber3;
					break;
			}
			return object;
		}

		@Override
		public void setProperty(int i, Object o)
		{
			// A null value leaves the field unchanged; at index 0 anything other than an Integer
			// throws ClassCastException.
			if (o == null)
				return;

			switch (i)
			{
				case 0:
					authority = (Integer) o;
					break;
				case 1:
					idNumber1 = o.toString();
					break;
				case 2:
					idNumber2 = o.toString();
					break;
				case 3:
					idNumber3 = o.toString();
					break;
			}
		}

		@Override
		public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo propertyInfo)
		{
			// These are the element names written on the wire; the Java field names never reach
			// the server.
			switch (i)
			{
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
			}
		}
	}

	/**
	 * Every String field stays null when the call fails or returns no response.
	 */
	class PatientInfo
	{
		public String name;
		public String age;
		public String sex;
		public String patientNum;
		public String cardNum;
		public String doctorName1;
		public String doctorName2;
		public String doctorName3;
		public String diagnoseName;
		public String sectionNum;
		public String sectionName;

		public SystemTime birthTime = new SystemTime();
		public SystemTime extraTime = new SystemTime();
	}

	/**
	 * Always returns a PatientInfo, filled only as far as the call and the reply allow.
	 */
	public PatientInfo fetchPatientInfo(int authority, String idNumber1, String idNumber2,
											 String idNumber3)
	{
		PatientIdRequest patientIdRequest = new PatientIdRequest();
		PatientInfo patientInfo = new PatientInfo();

		patientIdRequest.authority = authority;
		patientIdRequest.idNumber1 = idNumber1;
		patientIdRequest.idNumber2 = idNumber2;
		patientIdRequest.idNumber3 = idNumber3;

		/*
        * 根据方法, 命名空间, 建立 soap 对象
        * 设置调用方法的参数值
        * 添加参数值
        */
		SoapObject rpc = new SoapObject(namespace, methodName);
		// The part name "str-in" together with the "nsPatientID" mapping below ties this parameter
		// to PatientIdRequest for serialization.
		rpc.addProperty("str-in", patientIdRequest);

		/*
        * 根据 SoapObject 创建序列化用的 SoapSerializationEnvelope 对象
        * bodyOut 设置上面创建好的 rpc 对象, bodyOut 是发送 Request SOAP 消息用的
        */
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.bodyOut = rpc;

		/*
		 * 为参数 str-in 的类型 nsPatientID 注册一个类型映射
        */
		envelope.addMapping(namespace, "nsPatientID", PatientIdRequest.class);

		/*
        * 初始化参数为服务端地址和超时响应时间
        */
		HttpTransportSE httpTransport = new HttpTransportSE(endpoint, 10000);

		try
		{
			/*
            * 基于 HttpTransportSE 对象的 call() 对 Web Service 进行访问,
            * 此处不设置 SOAPAction
            */
			httpTransport.call(null, envelope);

			// 获取返回信息
			SoapObject result = (SoapObject) envelope.getResponse();

			// Each text field goes through formatField with false, so an empty reply value becomes
			// null and any other value is passed to AppUtils.gbkFromLatin.
			if (result != null)
			{
				patientInfo.name = formatField(result.getProperty("pName").toString(), false);
				patientInfo.age = formatField(result.getProperty("pAge").toString(), false);
				patientInfo.sex = formatField(result.getProperty("pSex").toString(), false);
				patientInfo.patientNum = formatField(result.getProperty("pPatientNum").toString(),
						false);
				patientInfo.cardNum = formatField(result.getProperty("pCardNum").toString(), false);
				patientInfo.doctorName1 = formatField(result.getProperty("pDoctorName1").toString(),
						false);
				patientInfo.doctorName2 = formatField(result.getProperty("pDoctorName2").toString(),
						false);
				patientInfo.doctorName3 = formatField(result.getProperty("pDoctorName3").toString(),
						false);
				patientInfo.diagnoseName = formatField(result.getProperty("pDiagnoseName")
						.toString(), false);
				patientInfo.sectionNum = formatField(result.getProperty("pSectionNum").toString(),
						false);
				patientInfo.sectionName = formatField(result.getProperty("pSectionName").toString()
						, false);

				SoapObject soapRecvBirthTime = (SoapObject) result.getProperty("pBirthTime");

				if (soapRecvBirthTime != null)
				{
					// formatField with true turns an empty value into "0", so a missing wDay gives
					// day 0 rather than a parse of an empty string.
					patientInfo.birthTime.day = Short.parseShort(formatField(soapRecvBirthTime
							.getProperty("wDay").toString(), true));
					patientInfo.birthTime.month = Short.parseShort(formatField(soapRecvBirthTime
							.getProperty("wMonth").toString(), true));
					patientInfo.birthTime.year = Short.parseShort(formatField(soapRecvBirthTime
							.getProperty("wYear").toString(), true));
				}
			}

		}
		catch (XmlPullParserException e)
		{
			// These three handlers only print the stack trace; the method still returns
			// patientInfo with whatever was filled before the failure.
			e.printStackTrace();
		}
		catch (SoapFault soapFault)
		{
			soapFault.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return patientInfo;
	}

	/**
	 * 调用 HuoQuXinDianXinXi 接口，下载病人信息
	 * Input: 体检号, 姓名
	 * Output: 病人ID, 申请单号, 性别, 年龄, 检查类型, 申请医生, 姓名
	 */
	public static BillApplyResult fetchPatientRecord(String checkNo, String patientName)
	{
		// These locals shadow the instance fields of the same names; this static method could not
		// reach those fields anyway.
		final String serverUrl = SettingsManager.ServerConfig.getPatientUrl;
		final String methodName = "HuoQuXinDianXinXi";
		final String namespace = "http://tempuri.org/";
		final String soapAction = namespace + methodName;
		BillApplyResult billApplyResult = new BillApplyResult();

		SoapObject soapSendObject = new SoapObject(namespace, methodName);
		soapSendObject.addProperty("strTiJianHao", checkNo);
		soapSendObject.addProperty("strXingMing", patientName);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
		envelope.bodyOut = soapSendObject;
		// With dotNet set, ksoap2 writes the parameters in the namespace-qualified form that .NET
		// web services expect.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(soapSendObject);

		HttpTransportSE httpTransport = new HttpTransportSE(serverUrl, 10000);
		SoapObject result;
		try
		{
			// The SOAPAction sent is the namespace followed by the method name.
			httpTransport.call(soapAction, envelope);
			result = (SoapObject) envelope.getResponse();
		}
		catch (HttpResponseException e)
		{
			e.printStackTrace();
			String str = e.toString();
			Logger.e(str);
			// After any transport or envelope failure, status keeps "-1" and every other field
			// stays null.
			return billApplyResult;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			String str = e.toString();
			Logger.e(str);
			return billApplyResult;
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
			String str = e.toString();
			Logger.e(str);
			return billApplyResult;
		}

		try
		{
			// The reply is read as one element holding "msg" (with "code" and "error") and "row"
			// (with the patient fields). Any missing or mistyped property throws and is caught
			// below, so fields set before it keep their values: if "row" is absent, status and
			// message are set but every patient field stays null.
			SoapObject soapObject = (SoapObject) result.getProperty(0);

			SoapObject responseMsg = (SoapObject) soapObject.getProperty("msg");
			billApplyResult.status = responseMsg.getProperty("code").toString();
			billApplyResult.message = responseMsg.getProperty("error").toString();

			soapObject = (SoapObject) soapObject.getProperty("row");

			billApplyResult.patientId = soapObject.getProperty("patientid").toString();
			billApplyResult.checkNumber = soapObject.getProperty("seqid").toString();
			billApplyResult.patientGender = soapObject.getProperty("sex").toString();
			billApplyResult.patientAge = soapObject.getProperty("age").toString();
			// Integer.decode reads a 0x prefix as hex and a leading 0 as octal: "12" gives 12,
			// "0x12" gives 18, "012" gives 10. If it throws, branch, applyDoctor and patientName stay
			// null while the earlier fields keep their values.
			int type = Integer.decode(soapObject.getProperty("jctype").toString());

			billApplyResult.branch = AppUtils.getVisitTypeName(type);
			billApplyResult.applyDoctor = soapObject.getProperty("reqdoc").toString();
			billApplyResult.patientName = soapObject.getProperty("pname").toString();
		}
		catch (Exception e)
		{
			String error = e.toString();
			Logger.e(error);
		}

		return billApplyResult;
	}

	/**
	 * 调取IHIS 接口 applyBill，下载病人信息
	 * Input: 申请单号, 病人ID
	 * Output: Result, Message, 病人ID, 申请单号, 姓名, 年龄, 性别, 申请科室
	 */
	public static BillApplyResult applyBill(String applyNo, String patientId)
	{
		// Posts a hand-built SOAP envelope, then reads the "return" element of a 200 reply as a
		// second XML document whose tags fill the result.
		BillApplyResult billApplyResult = new BillApplyResult();
		HttpURLConnection urlConnection = null;
		try
		{
			String urlPath = SettingsManager.ServerConfig.getPatientUrl;

			// Values are escaped because they are spliced into XML text; "A<1" is sent as
			// "A&lt;1". A null value passes through escapeXml as null and string concatenation
			// writes it as the text "null".
			String strXml = "<![CDATA[<root><applyNo>" + escapeXml(applyNo) + "</applyNo>" +
					"<visitType></visitType>" +
					"<patientId>" + escapeXml(patientId) + "</patientId>" +
					"<visitNo></visitNo>" +
					"</root>]]>";

			urlConnection = (HttpURLConnection) new URL(urlPath).openConnection();
			String soapRequestData = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
					"<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
					"xmlns:ihis=\"http://ihis.ecg.ws\">" +
					"<soapenv:Header/>" +
					"<soapenv:Body>" +
					"<ihis:applyBill><arg0>" + strXml +
					"</arg0>" +
					" </ihis:applyBill></soapenv:Body></soapenv:Envelope>";

			// getBytes() uses the platform default charset, which on Android is UTF-8, so this
			// length matches the bytes the UTF-8 writer below sends.
			urlConnection.setRequestProperty("Content-Length", String.valueOf(soapRequestData.getBytes().length));
			urlConnection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			urlConnection.setRequestProperty("soapActionString", "http://ihis.ecg.ws/applyBill");
			urlConnection.setRequestMethod("POST");
			urlConnection.setConnectTimeout(10 * 1000);
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			urlConnection.setUseCaches(false);
			urlConnection.connect();

			BufferedWriter out = new BufferedWriter(new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8"));
			try
			{
				out.write(soapRequestData);
			}
			finally
			{
				// Closing the writer flushes the whole body before getResponseCode waits for the
				// reply.
				out.close();
			}

			// Only a 200 response body is parsed; any other code returns status "-1".
			int responseCode = urlConnection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK)
			{
				String str = readStream(urlConnection.getInputStream());
				try
				{
					String ret = "";
					XmlPullParser parser = Xml.newPullParser();
					parser.setInput(new StringReader(str));
					int event = parser.getEventType();

					// First pass: nextText returns the text of "return" with one level of entities
					// already decoded, and the replaceAll calls turn any &lt; or &gt; still left
					// into < and > so the text can be parsed as XML. Setting END_DOCUMENT and
					// using continue leaves the loop without another parser.next(). With no
					// "return" tag, ret stays "".
					while (event != XmlPullParser.END_DOCUMENT)
					{
						switch (event)
						{
							case XmlPullParser.START_TAG:
								String tag = parser.getName();
								if ("return".equals(tag))
								{
									ret = parser.nextText();
									ret = ret.replaceAll("&lt;", "<");
									ret = ret.replaceAll("&gt;", ">");
									event = XmlPullParser.END_DOCUMENT;
									continue;
								}
								break;
						}
						event = parser.next();
					}
					Logger.e(ret);

					parser.setInput(new StringReader(ret));
					event = parser.getEventType();

					// Second pass: each matching start tag copies its text, and nextText leaves
					// the parser on that tag's end, so the next() below moves past it. Names are
					// case-sensitive; "<Result>0</Result><Message>ok</Message>" gives status "0"
					// and message "ok".
					while (event != XmlPullParser.END_DOCUMENT)
					{
						switch (event)
						{
							case XmlPullParser.START_DOCUMENT:
								break;
							case XmlPullParser.START_TAG:
								String tag = parser.getName();
								if ("Result".equals(tag))
									billApplyResult.status = parser.nextText();
								else if ("Message".equals(tag))
									billApplyResult.message = parser.nextText();
								else if ("patientId".equals(tag))
									billApplyResult.patientId = parser.nextText();
								else if ("applyNo".equals(tag))
									billApplyResult.checkNumber = parser.nextText();
								else if ("patientName".equals(tag))
									billApplyResult.patientName = parser.nextText();
								else if ("age".equals(tag))
									billApplyResult.patientAge = parser.nextText();
								else if ("sex".equals(tag))
									billApplyResult.patientGender = parser.nextText();
								else if ("applyDeptName".equals(tag))
									billApplyResult.deptName = parser.nextText();
								break;

						}
						event = parser.next();
					}
					// This returns even when no tag matched, so status can still be "-1".
					return billApplyResult;
				}
				catch (Exception e)
				{
					e.printStackTrace();
					String string = e.toString();
					Logger.e(string);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			String str = e.toString();
			Logger.e(str);
		}
		finally
		{
			// Runs on every path, including the early return after a successful parse.
			if (urlConnection != null)
			{
				urlConnection.disconnect();
			}
		}

		return billApplyResult;
	}

	// 转义 XML 特殊字符, 以便安全地拼入请求
	private static String escapeXml(String value)
	{
		// Null passes through unchanged.
		if (value == null)
		{
			return null;
		}
		// The ampersand must be replaced first; otherwise the "&lt;" produced for "<" would become
		// "&amp;lt;".
		return value.replace("&", "&amp;")
				.replace("<", "&lt;")
				.replace(">", "&gt;")
				.replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	/**
	 * 调用 XiaZaiXinDianXinXi 接口
	 * Input: 体检号, 诊断结论, 图片路径(图片以 base64 发送), 检查医生
	 * Output: msg, result
	 */
	public static DownloadResult downloadHeartInfo(String tiJianHao, String result,
													String mImagePath, String jianChaYiShi){
		String SERVICE_URL = SettingsManager.ServerConfig.getReportUrl;
		final String MEHTODNAME = "XiaZaiXinDianXinXi";
		final String NAME_SPACE = "http://tempuri.org/";
		final String SOAP_ACTION = NAME_SPACE + MEHTODNAME;

		DownloadResult downloadResult = new DownloadResult();

		String imagePath = mImagePath;
		// This runs before any try block, so the image must decode: BitmapFactory.decodeFile
		// returns null for a file it cannot read, and encodeImageBase64 then throws to the caller.
		String base64Str = encodeImageBase64(imagePath);

		SoapObject rpc = new SoapObject(NAME_SPACE, MEHTODNAME);
		rpc.addProperty("strTiJianHao", tiJianHao);
		rpc.addProperty("strResult", result);
		rpc.addProperty("strBase64", base64Str);
		rpc.addProperty("strJianChaYiShi", jianChaYiShi);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
		envelope.bodyOut = rpc;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(rpc);

		HttpTransportSE ht 	= new HttpTransportSE(SERVICE_URL,10 * 1000);
		String soapResponseStr;
		try
		{
			ht.call(SOAP_ACTION, envelope);

			// The first property of the incoming body is taken as text, and that text is searched
			// below for the result element.
			SoapObject soapObject = (SoapObject) envelope.bodyIn;

			Object property = soapObject.getProperty(0);
			soapResponseStr = property.toString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			String string = e.toString();
			Logger.e(string);
			// An empty string lets the parsing below run, and status stays "-1" whether or not
			// that parsing succeeds.
			soapResponseStr = "";
		}

		try
		{
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(soapResponseStr));
			int event = parser.getEventType();

			while (event != XmlPullParser.END_DOCUMENT)
			{
				switch (event)
				{
					case XmlPullParser.START_TAG:
						String tag = parser.getName();
						// The element sought is the method name followed by "Result"; its text is
						// decoded the same way as in applyBill.
						if ("XiaZaiXinDianXinXiResult".equals(tag))
						{
							soapResponseStr = parser.nextText();
							soapResponseStr = soapResponseStr.replaceAll("&lt;", "<");
							soapResponseStr = soapResponseStr.replaceAll("&gt;", ">");
							event = XmlPullParser.END_DOCUMENT;
							continue;
						}
						break;

				}
				event = parser.next();
			}

			Logger.e(soapResponseStr);

			parser.setInput(new StringReader(soapResponseStr));
			event = parser.getEventType();

			while (event != XmlPullParser.END_DOCUMENT)
			{
				switch (event)
				{
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String tag = parser.getName();
						// Note the crossing names: the "msg" tag fills status and the "result" tag
						// fills message.
						if ("msg".equals(tag))
							downloadResult.status = parser.nextText();
						else if ("result".equals(tag))
							downloadResult.message = parser.nextText();
						break;
				}
				event = parser.next();
			}
			return downloadResult;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			String string = e.toString();
			Logger.e(string);
		}

		return downloadResult;
	}

	/**
	 * readLine drops line breaks and the lines are joined with nothing between them, so "<a>\n<b>"
	 * becomes "<a><b>"; the result is trimmed, and a read error gives "".
	 */
	public static String readStream(InputStream is) {
		try {
			InputStreamReader isr = new InputStreamReader(is, "utf-8");

			BufferedReader reader = new BufferedReader(isr);

			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			return sb.toString().trim();

		} catch (Exception e) {
			e.printStackTrace();
			String string = e.toString();
			Logger.e(string);
		}
		return "";
	}

	/**
	 * Whatever the source format, the image is re-encoded as PNG, where the quality value of 100
	 * has no effect, and Base64.DEFAULT breaks the output into lines.
	 */
	public static String encodeImageBase64(String filename) {

		Bitmap bitmap = BitmapFactory.decodeFile(filename);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] bytes = baos.toByteArray();
		bytes = Base64.encode(bytes, Base64.DEFAULT);
		return new String(bytes);

	}

	/**
	 * With notnull true, a missing or "anyType{}" value becomes "0" and any other text is kept as
	 * is, so "anyType{}" leads to 0 after Short.parseShort. With notnull false, a missing value
	 * becomes null and any other text goes through AppUtils.gbkFromLatin.
	 */
	private String formatField(String field, boolean notnull)
	{
		if (field == null || field.equalsIgnoreCase("anyType{}"))
		{
			return notnull ? "0" : null;
		}
		else
		{
			return notnull ? field : AppUtils.gbkFromLatin(field);
		}
	}
}
