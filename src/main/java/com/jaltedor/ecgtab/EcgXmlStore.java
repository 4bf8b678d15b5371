/*
 * Writes an EcgReportData report to an XML file and reads channel text back out of such XML. save
 * emits a fixed layout: an ECG root with header attributes, then Patient, twelve Ch elements, one
 * HeartBeat, per-lead wave positions in DMData, per-lead measurements in Parameter, ResCode, and
 * the options again. The private write helpers only add to the element that save currently has
 * open, so each must run between the matching startTag and endTag. getFileInDir and createFile
 * find the target file and create its directory and an empty file when needed.
 */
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
   /**
    * Report that save serializes; the constructor replaces it with a fresh empty instance.
    */
   public EcgReportData data;
   public EcgReportData.MeasureResult config = new EcgReportData.MeasureResult();
   /**
    * Joined with an index to form element names, e.g. Option0 to Option7.
    */
   private String optionTag = "Option";
   /**
    * Joined with a lead index to form Ch0 to Ch11.
    */
   private String channelTag = "Ch";
   private int mode = 0;
   
   public EcgXmlStore()
   {
      this.mode = 0;
      this.data = new EcgReportData();
   }
   
   /**
    * Uses the XML directory when ECG_Main_Activity.isSonka is set and the data directory
    * otherwise.
    */
   public static File getFileInDir(String fileName)
   {
      String dir = ECG_Main_Activity.isSonka ? AppUtils.AppPaths.xmlDir : AppUtils.AppPaths.dataDir;
      return createFile(dir, fileName);
   }
   
   /**
    * Returns the existing or newly created empty file, or null when an IOException is thrown.
    */
   public static File createFile(String dirPath, String fileName)
   {
      try
      {
         AppUtils.ensureDir(dirPath);
         // The path is joined by plain concatenation, so dirPath must already end with a separator
         // for the file to land inside that directory.
         File file = new File(dirPath + fileName);
         if (!file.exists()) {
            file.createNewFile();
         }
         return file;
      }
      catch (IOException e) {
        e.printStackTrace();
      }
      return null;
   }
   
   /**
    * Scans every start tag and copies the text of each tag named Ch0 to Ch11, compared without
    * regard to case, into the slot with the same index; slots for channels that never appear keep
    * their old contents. channelTexts needs at least twelve slots. A parse error is printed and
    * ends the scan, and entries filled before it are kept.
    */
   public static void readChannelTexts(InputStream in, String[] channelTexts)
   {
      try
      {
         XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
         XmlPullParser parser = factory.newPullParser();
         parser.setInput(in, "UTF-8");
         for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next())
         {
            if (eventType == XmlPullParser.START_TAG)
            {
               String tagName = parser.getName();
               boolean found = false;
               for (int j = 0; j < 12; j++) {
                  // Names are compared whole, so "ch3" fills slot 3 and "Ch10" can only match j =
                  // 10, never j = 1.
                  if (tagName.equalsIgnoreCase("Ch" + j))
                  {
                     channelTexts[j] = parser.nextText();
                     found = true;
                  }
                  // Each tag matches at most one index, so the search stops at the first hit.
                  if (found) {
                     break;
                  }
               }
            }
         }
      }
      catch (XmlPullParserException e)
      {
         e.printStackTrace();
      }
      catch (Throwable t) {
         t.printStackTrace();
      }
   }
   
   /**
    * Needs at least eight entries in data.textArrayT; a null or empty entry gives an empty
    * element.
    */
   private void writeOptions(XmlSerializer serializer)
      throws IOException
   {
      for (int i = 0; i < 8; i++) {
         writeElement(serializer, this.optionTag + i, this.data.textArrayT[i], null, null);
      }
   }  
      
   /**
    * Writes one lead's four parameter elements, all as attributes read from
    * data.measureResults[lead], so lead must be a valid index into that array. Each attribute name
    * is paired by position with the field read on its line, so reordering either side changes what
    * the file holds.
    */
   private void writeLeadParams(XmlSerializer serializer, int lead) throws IOException 
   {
      serializer.startTag("", "PParam");
      serializer.attribute("", "Pamp", String.valueOf(this.data.measureResults[lead].leadIndex));
      serializer.attribute("", "Pamp2", String.valueOf(this.data.measureResults[lead].startPos));
      serializer.attribute("", "PDur", String.valueOf(this.data.measureResults[lead].endPos));
      serializer.attribute("", "PDur2", String.valueOf(this.data.measureResults[lead].peakPos));
      serializer.endTag("", "PParam");
      
      serializer.startTag("", "QRSParam");
      serializer.attribute("", "Qamp", String.valueOf(this.data.measureResults[lead].onsetPos));
      serializer.attribute("", "Ramp", String.valueOf(this.data.measureResults[lead].offsetPos));
      serializer.attribute("", "Samp", String.valueOf(this.data.measureResults[lead].amplitudeMv));
      serializer.attribute("", "Ramp2", String.valueOf(this.data.measureResults[lead].widthMs));
      serializer.attribute("", "Samp2", String.valueOf(this.data.measureResults[lead].slopeValue));
      serializer.attribute("", "QDur", String.valueOf(this.data.measureResults[lead].areaValue));
      serializer.attribute("", "RDur", String.valueOf(this.data.measureResults[lead].baseline));
      serializer.attribute("", "SDur", String.valueOf(this.data.measureResults[lead].maxValue));
      serializer.attribute("", "RDur2", String.valueOf(this.data.measureResults[lead].minValue));
      serializer.attribute("", "SDur2", String.valueOf(this.data.measureResults[lead].meanValue));
      serializer.attribute("", "VAT", String.valueOf(this.data.measureResults[lead].countValue));
      serializer.attribute("", "QRSArea", String.valueOf(this.data.measureResults[lead].typeCode));
      serializer.attribute("", "AreaRatio", String.valueOf(this.data.measureResults[lead].scale));
      serializer.attribute("", "QRSName", String.valueOf(this.data.measureResults[lead].label));
      serializer.endTag("", "QRSParam");
      
      serializer.startTag("", "TParam");
      serializer.attribute("", "Tamp", String.valueOf(this.data.measureResults[lead].channelNo));
      serializer.attribute("", "Tamp2", String.valueOf(this.data.measureResults[lead].sampleNo));
      serializer.attribute("", "TampMode", String.valueOf(this.data.measureResults[lead].windowStart));
      serializer.attribute("", "Tup", String.valueOf(this.data.measureResults[lead].windowEnd));
      serializer.endTag("", "TParam");
      
      serializer.startTag("", "STParam");
      serializer.attribute("", "STj", String.valueOf(this.data.measureResults[lead].threshold));
      serializer.attribute("", "STmid", String.valueOf(this.data.measureResults[lead].gainValue));
      serializer.attribute("", "STend", String.valueOf(this.data.measureResults[lead].offsetValue));
      serializer.attribute("", "ST40", String.valueOf(this.data.measureResults[lead].noiseLevel));
      serializer.attribute("", "ST60", String.valueOf(this.data.measureResults[lead].extraFlag));
      serializer.endTag("", "STParam");
   }
   
   /**
    * Attributes are written only when both arrays are non-null and non-empty, and are paired by
    * index, so attrValues needs at least as many entries as attrNames. Null or empty text gives an
    * empty element, e.g. Age when valueL is -1.
    */
   private void writeElement(XmlSerializer serializer, String tag, String text, String[] attrNames, String[] attrValues)
      throws IOException
   {
      serializer.startTag("", tag);
      if ((attrNames != null) && (attrNames.length > 0) && (attrValues != null) && (attrValues.length > 0)) {
         for (int i = 0; i < attrNames.length; i++) {
            serializer.attribute("", attrNames[i], attrValues[i]);
         }
      }
      if ((text != null) && (!text.isEmpty())) {
         serializer.text(text);
      }
      serializer.endTag("", tag);
   }
   
   /**
    * The three date attributes and then the three time attributes are written only when the date
    * name and date value arrays both hold exactly three entries; the time arrays are not checked,
    * so they then need three entries too.
    */
   private void writeElementWithAttrs(XmlSerializer serializer, String tag, String text, String[] dateAttrNames, String[] timeAttrNames, String[] dateValues, String[] timeValues)
      throws IOException
   {
      serializer.startTag("", tag);
      if ((dateAttrNames != null) && (dateAttrNames.length == 3) && (dateValues != null) && (dateValues.length == 3))
      {
         for (int i = 0; i < 3; i++) {
            serializer.attribute("", dateAttrNames[i], dateValues[i]);
         }
         for (int i = 0; i < 3; i++) {
            serializer.attribute("", timeAttrNames[i], timeValues[i]);
         }
      }
      if ((text != null) && (!text.isEmpty())) {
         serializer.text(text);
      }
      serializer.endTag("", tag);
   }
   
   /**
    * Adds the five boundary attributes to the element already open on the serializer; positions
    * needs five entries in the order PStart, PEnd, QRSStart, QRSEnd, TEnd. It must run before any
    * text is written, because the serializer rejects attributes after text.
    */
   private void writeWavePositions(XmlSerializer serializer, String[] positions)
      throws IOException
   {
      serializer.attribute("", "PStart", positions[0]);
      serializer.attribute("", "PEnd", positions[1]);
      serializer.attribute("", "QRSStart", positions[2]);
      serializer.attribute("", "QRSEnd", positions[3]);
      serializer.attribute("", "TEnd", positions[4]);
   }
   
   /**
    * Serializes the whole report as UTF-8 and returns true on success. An argument, state or I/O
    * error is printed and false is returned, and a partly written file can be left behind, since
    * FileOutputStream has already truncated it.
    */
   public boolean save(File file)
   {
      FileOutputStream out = null;
      try
      {
         out = new FileOutputStream(file);
         OutputStreamWriter writer = new OutputStreamWriter(out, "UTF-8");
         BufferedWriter bufferedWriter = new BufferedWriter(writer);
         XmlSerializer serializer = Xml.newSerializer();
         serializer.setOutput(bufferedWriter);
         serializer.setOutput(out, "UTF-8");
         // Passing true makes the XML declaration mark the document as standalone.
         serializer.startDocument("UTF-8", true);
         serializer.startTag("", "ECG");
         serializer.attribute("", "Version", String.valueOf(this.data.valueE));
         serializer.attribute("", "LS", String.valueOf(this.data.valueF));
         // The sample rate comes from the static field on ECG_DrawView, not from data.
         serializer.attribute("", "SAMPLERATE", String.valueOf(ECG_DrawView.sampleRate));
         serializer.attribute("", "FNotch", String.valueOf(this.data.valueG));
         serializer.attribute("", "FHP", String.valueOf(this.data.valueH));
         serializer.attribute("", "FLP", String.valueOf(this.data.valueI));
         serializer.attribute("", "LoginName", this.data.textJ);
         serializer.attribute("", "LoginPassword", this.data.textK);
         serializer.startTag("", "Patient");
         writeElement(serializer, "ID", this.data.textQ, null, null);
         // An age of -1 is written as an empty Age element rather than as the number.
         writeElement(serializer, "Age", this.data.valueL == -1 ? null : String.valueOf(this.data.valueL), null, null);
         writeElement(serializer, "Name", this.data.textR, null, null);
         // The gender text is the value AppUtils.parseSex returns for the stored text.
         writeElement(serializer, "Gender", String.valueOf(AppUtils.parseSex(this.data.textS)), null, null);
         // DepartmentName is present only when ECG_Main_Activity.isZkys or isGoodwill is set.
         if (ECG_Main_Activity.isZkys || ECG_Main_Activity.isGoodwill) {
            writeElement(serializer, "DepartmentName", this.data.textW, null, null);
         }
         // A record length of 0 is likewise written as an empty element.
         writeElement(serializer, "RecordSecond", this.data.valueM == 0 ? null : String.valueOf(this.data.valueM), null, null);
         // Birthday carries no text, only the Year, Month and Day attributes from valueN, valueO
         // and valueP.
         writeElement(serializer, "Birthday", null, new String[] { "Year", "Month", "Day" }, new String[] { String.valueOf(this.data.valueN), String.valueOf(this.data.valueO), String.valueOf(this.data.valueP) });
         // textArrayU supplies the date parts and textArrayV the time parts; if textArrayU is not
         // a three-entry array, CheckTime is written with no attributes.
         writeElementWithAttrs(serializer, "CheckTime", null, new String[] { "Year", "Month", "Day" }, new String[] { "Hour", "Minute", "Second" }, this.data.textArrayU, this.data.textArrayV);
         writeOptions(serializer);
         serializer.endTag("", "Patient");
         // Each of the twelve channel elements takes its text from the entry of data.textArrayA
         // with the same index.
         for (int i = 0; i < 12; i++)
         {
            serializer.startTag("", channelTag + i);
            serializer.text(this.data.textArrayA[i]);
            serializer.endTag("", channelTag + i);
         }
         // Only the first entry of intervalInfos is written.
         serializer.startTag("", "HeartBeat");
         serializer.attribute("", "PStart", String.valueOf(this.data.intervalInfos[0].pStart));
         serializer.attribute("", "PEnd", String.valueOf(this.data.intervalInfos[0].pEnd));
         serializer.attribute("", "QRSStart", String.valueOf(this.data.intervalInfos[0].qrsStart));
         serializer.attribute("", "QRSEnd", String.valueOf(this.data.intervalInfos[0].qrsEnd));
         serializer.attribute("", "TEnd", String.valueOf(this.data.intervalInfos[0].tEnd));
         serializer.attribute("", "RRInterval", String.valueOf(this.data.intervalInfos[0].rrInterval));
         serializer.attribute("", "Morph", String.valueOf(this.data.intervalInfos[0].morph));
         serializer.endTag("", "HeartBeat");
         serializer.startTag("", "DMData");
         // DMData's own attributes come from the summary fields, passed in the order that
         // writeWavePositions expects.
         writeWavePositions(serializer, new String[] { String.valueOf(this.data.shortX), String.valueOf(this.data.flagB), String.valueOf(this.data.shortY), String.valueOf(this.data.shortZ), String.valueOf(this.data.flagA) });
         // For each lead the position attributes are written before the text, since no attribute
         // may follow text.
         for (int i = 0; i < 12; i++)
         {
            serializer.startTag("", channelTag + i);
            writeWavePositions(serializer, new String[] { String.valueOf(this.data.leadInfos[i].pStart), String.valueOf(this.data.leadInfos[i].pEnd), String.valueOf(this.data.leadInfos[i].qrsStart), String.valueOf(this.data.leadInfos[i].qrsEnd), String.valueOf(this.data.leadInfos[i].tEnd) });
            serializer.text(this.data.leadInfos[i].dataText);
            serializer.endTag("", channelTag + i);
         }
         serializer.endTag("", "DMData");
         serializer.startTag("", "Parameter");
         serializer.attribute("", "AnalysisState", String.valueOf(this.data.prDuration));
         serializer.attribute("", "PWidth", String.valueOf(this.data.filterMode));
         serializer.attribute("", "PExist", String.valueOf(this.data.samplingCount));
         serializer.attribute("", "RRInterval", String.valueOf(this.data.qrsDuration));
         serializer.attribute("", "HeartRate", String.valueOf(this.data.durationSeconds));
         serializer.attribute("", "PRInterval", String.valueOf(this.data.heartRateValue));
         serializer.attribute("", "QRSDuration", String.valueOf(this.data.qtDuration));
         serializer.attribute("", "QTD", String.valueOf(this.data.qtcDuration));
         serializer.attribute("", "QTC", String.valueOf(this.data.pAxis));
         serializer.attribute("", "PAxis", String.valueOf(this.data.qrsAxis));
         serializer.attribute("", "QRSAxis", String.valueOf(this.data.tAxis));
         serializer.attribute("", "TAxis", String.valueOf(this.data.rrInterval));
         serializer.attribute("", "RV5V6", this.data.patientId);
         serializer.attribute("", "SV1V2", this.data.patientName);
         serializer.attribute("", "RV1SV5", this.data.hospitalName);
         serializer.attribute("", "RV5SV1", this.data.rv5Sv1);
         serializer.attribute("", "RV5", this.data.reportTime);
         serializer.attribute("", "SV1", this.data.deviceSerial);
         // Each lead's measurements go in their own Ch element inside Parameter.
         for (int i = 0; i < 12; i++)
         {
            serializer.startTag("", channelTag + i);
            writeLeadParams(serializer, i);
            serializer.endTag("", channelTag + i);
         }
         serializer.endTag("", "Parameter");
         // ResCode holds the conclusion text and one Code1 attribute taken from data.pageCount.
         writeElement(serializer, "ResCode", this.data.conclusionText, new String[] { "Code1" }, new String[] { String.valueOf(this.data.pageCount) });
         // The same eight Option elements appear again here, as direct children of ECG after
         // ResCode.
         writeOptions(serializer);
         serializer.endTag("", "ECG");
         serializer.endDocument();
         // Closing here means an IOException on close still ends in false. Calling close again on
         // a FileOutputStream that is already closed has no effect.
         out.close();
         return true;
      }
      catch (IllegalArgumentException e)
      {
         e.printStackTrace();
      }
      catch (IllegalStateException e)
      {
         e.printStackTrace();
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }
      finally
      {
         // Closes the stream when an exception ended the method before the close above.
         if (out != null) {
            try { out.close(); } catch (IOException e) { e.printStackTrace(); }
         }
      }
      return false;
   }
}
