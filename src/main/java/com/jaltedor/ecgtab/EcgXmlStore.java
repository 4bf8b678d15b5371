package com.jaltedor.ecgtab;

import android.util.Xml;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class EcgXmlStore {
   public EcgReportData data;
   public EcgReportData.MeasureResult config = new EcgReportData.MeasureResult();
   private String optionTag = "Option";
   private String channelTag = "Ch";
   private int mode = 0;
   
   public EcgXmlStore()
   {
      this.mode = 0;
      this.data = new EcgReportData();
   }
   
   public static File getFileInDir(String paramString)
   {
      String str = ECG_Main_Activity.isSonka ? AppUtils.AppPaths.xmlDir : AppUtils.AppPaths.dataDir;
      return createFile(str, paramString);
   }
   
   public static File createFile(String paramString1, String paramString2)
   {
      try
      {
         AppUtils.ensureDir(paramString1);
         File localFile = new File(paramString1 + paramString2);
         if (!localFile.exists()) {
            localFile.createNewFile();
         }
         return localFile;
      }
      catch (IOException localIOException) {
        localIOException.printStackTrace();
      }
      return null;
   }
   
   public static void readChannelTexts(InputStream paramInputStream, String[] paramArrayOfString)
   {
      try
      {
         XmlPullParserFactory localXmlPullParserFactory = XmlPullParserFactory.newInstance();
         XmlPullParser localXmlPullParser = localXmlPullParserFactory.newPullParser();
         localXmlPullParser.setInput(paramInputStream, "UTF-8");
         for (int i = localXmlPullParser.getEventType(); i != XmlPullParser.END_DOCUMENT; i = localXmlPullParser.next())
         {
            if (i == XmlPullParser.START_TAG)
            {
               String str = localXmlPullParser.getName();
               boolean bool = false;
               for (int j = 0; j < 12; j++) {
                  if (str.equalsIgnoreCase("Ch" + j))
                  {
                     paramArrayOfString[j] = localXmlPullParser.nextText();
                     bool = true;
                  }
                  if (bool) {
                     break;
                  }
               }
            }
         }
      }
      catch (XmlPullParserException localXmlPullParserException)
      {
         localXmlPullParserException.printStackTrace();
      }
      catch (Throwable localThrowable) {
         localThrowable.printStackTrace();
      }
   }
   
   private void writeOptions(XmlSerializer paramXmlSerializer)
      throws IOException
   {
      for (int i = 0; i < 8; i++) {
         writeElement(paramXmlSerializer, this.optionTag + i, this.data.textArrayT[i], null, null);
      }
   }  
      
   private void writeLeadParams(XmlSerializer paramXmlSerializer, int i) throws IOException 
   {
      paramXmlSerializer.startTag("", "PParam");
      paramXmlSerializer.attribute("", "Pamp", String.valueOf(this.data.measureResults[i].leadIndex));
      paramXmlSerializer.attribute("", "Pamp2", String.valueOf(this.data.measureResults[i].startPos));
      paramXmlSerializer.attribute("", "PDur", String.valueOf(this.data.measureResults[i].endPos));
      paramXmlSerializer.attribute("", "PDur2", String.valueOf(this.data.measureResults[i].peakPos));
      paramXmlSerializer.endTag("", "PParam");
      
      paramXmlSerializer.startTag("", "QRSParam");
      paramXmlSerializer.attribute("", "Qamp", String.valueOf(this.data.measureResults[i].onsetPos));
      paramXmlSerializer.attribute("", "Ramp", String.valueOf(this.data.measureResults[i].offsetPos));
      paramXmlSerializer.attribute("", "Samp", String.valueOf(this.data.measureResults[i].amplitudeMv));
      paramXmlSerializer.attribute("", "Ramp2", String.valueOf(this.data.measureResults[i].widthMs));
      paramXmlSerializer.attribute("", "Samp2", String.valueOf(this.data.measureResults[i].slopeValue));
      paramXmlSerializer.attribute("", "QDur", String.valueOf(this.data.measureResults[i].areaValue));
      paramXmlSerializer.attribute("", "RDur", String.valueOf(this.data.measureResults[i].baseline));
      paramXmlSerializer.attribute("", "SDur", String.valueOf(this.data.measureResults[i].maxValue));
      paramXmlSerializer.attribute("", "RDur2", String.valueOf(this.data.measureResults[i].minValue));
      paramXmlSerializer.attribute("", "SDur2", String.valueOf(this.data.measureResults[i].meanValue));
      paramXmlSerializer.attribute("", "VAT", String.valueOf(this.data.measureResults[i].countValue));
      paramXmlSerializer.attribute("", "QRSArea", String.valueOf(this.data.measureResults[i].typeCode));
      paramXmlSerializer.attribute("", "AreaRatio", String.valueOf(this.data.measureResults[i].scale));
      paramXmlSerializer.attribute("", "QRSName", String.valueOf(this.data.measureResults[i].label));
      paramXmlSerializer.endTag("", "QRSParam");
      
      paramXmlSerializer.startTag("", "TParam");
      paramXmlSerializer.attribute("", "Tamp", String.valueOf(this.data.measureResults[i].channelNo));
      paramXmlSerializer.attribute("", "Tamp2", String.valueOf(this.data.measureResults[i].sampleNo));
      paramXmlSerializer.attribute("", "TampMode", String.valueOf(this.data.measureResults[i].windowStart));
      paramXmlSerializer.attribute("", "Tup", String.valueOf(this.data.measureResults[i].windowEnd));
      paramXmlSerializer.endTag("", "TParam");
      
      paramXmlSerializer.startTag("", "STParam");
      paramXmlSerializer.attribute("", "STj", String.valueOf(this.data.measureResults[i].threshold));
      paramXmlSerializer.attribute("", "STmid", String.valueOf(this.data.measureResults[i].gainValue));
      paramXmlSerializer.attribute("", "STend", String.valueOf(this.data.measureResults[i].offsetValue));
      paramXmlSerializer.attribute("", "ST40", String.valueOf(this.data.measureResults[i].noiseLevel));
      paramXmlSerializer.attribute("", "ST60", String.valueOf(this.data.measureResults[i].extraFlag));
      paramXmlSerializer.endTag("", "STParam");
   }
   
   private void writeElement(XmlSerializer paramXmlSerializer, String paramString1, String paramString2, String[] paramArrayOfString1, String[] paramArrayOfString2)
      throws IOException
   {
      paramXmlSerializer.startTag("", paramString1);
      if ((paramArrayOfString1 != null) && (paramArrayOfString1.length > 0) && (paramArrayOfString2 != null) && (paramArrayOfString2.length > 0)) {
         for (int i = 0; i < paramArrayOfString1.length; i++) {
            paramXmlSerializer.attribute("", paramArrayOfString1[i], paramArrayOfString2[i]);
         }
      }
      if ((paramString2 != null) && (!paramString2.isEmpty())) {
         paramXmlSerializer.text(paramString2);
      }
      paramXmlSerializer.endTag("", paramString1);
   }
   
   private void writeElementWithAttrs(XmlSerializer paramXmlSerializer, String paramString1, String paramString2, String[] paramArrayOfString1, String[] paramArrayOfString2, String[] paramArrayOfString3, String[] paramArrayOfString4)
      throws IOException
   {
      paramXmlSerializer.startTag("", paramString1);
      if ((paramArrayOfString1 != null) && (paramArrayOfString1.length == 3) && (paramArrayOfString3 != null) && (paramArrayOfString3.length == 3))
      {
         for (int i = 0; i < 3; i++) {
            paramXmlSerializer.attribute("", paramArrayOfString1[i], paramArrayOfString3[i]);
         }
         for (int i = 0; i < 3; i++) {
            paramXmlSerializer.attribute("", paramArrayOfString2[i], paramArrayOfString4[i]);
         }
      }
      if ((paramString2 != null) && (!paramString2.isEmpty())) {
         paramXmlSerializer.text(paramString2);
      }
      paramXmlSerializer.endTag("", paramString1);
   }
   
   private void writeWavePositions(XmlSerializer paramXmlSerializer, String[] paramArrayOfString)
      throws IOException
   {
      paramXmlSerializer.attribute("", "PStart", paramArrayOfString[0]);
      paramXmlSerializer.attribute("", "PEnd", paramArrayOfString[1]);
      paramXmlSerializer.attribute("", "QRSStart", paramArrayOfString[2]);
      paramXmlSerializer.attribute("", "QRSEnd", paramArrayOfString[3]);
      paramXmlSerializer.attribute("", "TEnd", paramArrayOfString[4]);
   }
   
   public boolean save(File paramFile)
   {
      FileOutputStream localFileOutputStream = null;
      try
      {
         localFileOutputStream = new FileOutputStream(paramFile);
         OutputStreamWriter localOutputStreamWriter = new OutputStreamWriter(localFileOutputStream, "UTF-8");
         BufferedWriter localBufferedWriter = new BufferedWriter(localOutputStreamWriter);
         XmlSerializer localXmlSerializer = Xml.newSerializer();
         localXmlSerializer.setOutput(localBufferedWriter);
         localXmlSerializer.setOutput(localFileOutputStream, "UTF-8");
         localXmlSerializer.startDocument("UTF-8", true);
         localXmlSerializer.startTag("", "ECG");
         localXmlSerializer.attribute("", "Version", String.valueOf(this.data.valueE));
         localXmlSerializer.attribute("", "LS", String.valueOf(this.data.valueF));
         localXmlSerializer.attribute("", "SAMPLERATE", String.valueOf(ECG_DrawView.sampleRate));
         localXmlSerializer.attribute("", "FNotch", String.valueOf(this.data.valueG));
         localXmlSerializer.attribute("", "FHP", String.valueOf(this.data.valueH));
         localXmlSerializer.attribute("", "FLP", String.valueOf(this.data.valueI));
         localXmlSerializer.attribute("", "LoginName", this.data.textJ);
         localXmlSerializer.attribute("", "LoginPassword", this.data.textK);
         localXmlSerializer.startTag("", "Patient");
         writeElement(localXmlSerializer, "ID", this.data.textQ, null, null);
         writeElement(localXmlSerializer, "Age", this.data.valueL == -1 ? null : String.valueOf(this.data.valueL), null, null);
         writeElement(localXmlSerializer, "Name", this.data.textR, null, null);
         writeElement(localXmlSerializer, "Gender", String.valueOf(AppUtils.parseSex(this.data.textS)), null, null);
         if (ECG_Main_Activity.isZkys || ECG_Main_Activity.isGoodwill) {
            writeElement(localXmlSerializer, "DepartmentName", this.data.textW, null, null);
         }
         writeElement(localXmlSerializer, "RecordSecond", this.data.valueM == 0 ? null : String.valueOf(this.data.valueM), null, null);
         writeElement(localXmlSerializer, "Birthday", null, new String[] { "Year", "Month", "Day" }, new String[] { String.valueOf(this.data.valueN), String.valueOf(this.data.valueO), String.valueOf(this.data.valueP) });
         writeElementWithAttrs(localXmlSerializer, "CheckTime", null, new String[] { "Year", "Month", "Day" }, new String[] { "Hour", "Minute", "Second" }, this.data.textArrayU, this.data.textArrayV);
         writeOptions(localXmlSerializer);
         localXmlSerializer.endTag("", "Patient");
         for (int i = 0; i < 12; i++)
         {
            localXmlSerializer.startTag("", channelTag + i);
            localXmlSerializer.text(this.data.textArrayA[i]);
            localXmlSerializer.endTag("", channelTag + i);
         }
         localXmlSerializer.startTag("", "HeartBeat");
         localXmlSerializer.attribute("", "PStart", String.valueOf(this.data.intervalInfos[0].pStart));
         localXmlSerializer.attribute("", "PEnd", String.valueOf(this.data.intervalInfos[0].pEnd));
         localXmlSerializer.attribute("", "QRSStart", String.valueOf(this.data.intervalInfos[0].qrsStart));
         localXmlSerializer.attribute("", "QRSEnd", String.valueOf(this.data.intervalInfos[0].qrsEnd));
         localXmlSerializer.attribute("", "TEnd", String.valueOf(this.data.intervalInfos[0].tEnd));
         localXmlSerializer.attribute("", "RRInterval", String.valueOf(this.data.intervalInfos[0].rrInterval));
         localXmlSerializer.attribute("", "Morph", String.valueOf(this.data.intervalInfos[0].morph));
         localXmlSerializer.endTag("", "HeartBeat");
         localXmlSerializer.startTag("", "DMData");
         writeWavePositions(localXmlSerializer, new String[] { String.valueOf(this.data.shortX), String.valueOf(this.data.flagB), String.valueOf(this.data.shortY), String.valueOf(this.data.shortZ), String.valueOf(this.data.flagA) });
         for (int i = 0; i < 12; i++)
         {
            localXmlSerializer.startTag("", channelTag + i);
            writeWavePositions(localXmlSerializer, new String[] { String.valueOf(this.data.leadInfos[i].pStart), String.valueOf(this.data.leadInfos[i].pEnd), String.valueOf(this.data.leadInfos[i].qrsStart), String.valueOf(this.data.leadInfos[i].qrsEnd), String.valueOf(this.data.leadInfos[i].tEnd) });
            localXmlSerializer.text(this.data.leadInfos[i].dataText);
            localXmlSerializer.endTag("", channelTag + i);
         }
         localXmlSerializer.endTag("", "DMData");
         localXmlSerializer.startTag("", "Parameter");
         localXmlSerializer.attribute("", "AnalysisState", String.valueOf(this.data.prDuration));
         localXmlSerializer.attribute("", "PWidth", String.valueOf(this.data.filterMode));
         localXmlSerializer.attribute("", "PExist", String.valueOf(this.data.samplingCount));
         localXmlSerializer.attribute("", "RRInterval", String.valueOf(this.data.qrsDuration));
         localXmlSerializer.attribute("", "HeartRate", String.valueOf(this.data.durationSeconds));
         localXmlSerializer.attribute("", "PRInterval", String.valueOf(this.data.heartRateValue));
         localXmlSerializer.attribute("", "QRSDuration", String.valueOf(this.data.qtDuration));
         localXmlSerializer.attribute("", "QTD", String.valueOf(this.data.qtcDuration));
         localXmlSerializer.attribute("", "QTC", String.valueOf(this.data.pAxis));
         localXmlSerializer.attribute("", "PAxis", String.valueOf(this.data.qrsAxis));
         localXmlSerializer.attribute("", "QRSAxis", String.valueOf(this.data.tAxis));
         localXmlSerializer.attribute("", "TAxis", String.valueOf(this.data.rrInterval));
         localXmlSerializer.attribute("", "RV5V6", this.data.patientId);
         localXmlSerializer.attribute("", "SV1V2", this.data.patientName);
         localXmlSerializer.attribute("", "RV1SV5", this.data.hospitalName);
         localXmlSerializer.attribute("", "RV5SV1", this.data.rv5Sv1);
         localXmlSerializer.attribute("", "RV5", this.data.reportTime);
         localXmlSerializer.attribute("", "SV1", this.data.deviceSerial);
         for (int i = 0; i < 12; i++)
         {
            localXmlSerializer.startTag("", channelTag + i);
            writeLeadParams(localXmlSerializer, i);
            localXmlSerializer.endTag("", channelTag + i);
         }
         localXmlSerializer.endTag("", "Parameter");
         writeElement(localXmlSerializer, "ResCode", this.data.conclusionText, new String[] { "Code1" }, new String[] { String.valueOf(this.data.pageCount) });
         writeOptions(localXmlSerializer);
         localXmlSerializer.endTag("", "ECG");
         localXmlSerializer.endDocument();
         localFileOutputStream.close();
         return true;
      }
      catch (IllegalArgumentException localIllegalArgumentException)
      {
         localIllegalArgumentException.printStackTrace();
      }
      catch (IllegalStateException localIllegalStateException)
      {
         localIllegalStateException.printStackTrace();
      }
      catch (IOException localIOException)
      {
         localIOException.printStackTrace();
      }
      finally
      {
         if (localFileOutputStream != null) {
            try { localFileOutputStream.close(); } catch (IOException localCloseException) { localCloseException.printStackTrace(); }
         }
      }
      return false;
   }
}
