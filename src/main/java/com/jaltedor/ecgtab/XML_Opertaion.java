/*
 * Stores one ECG recording as an XML file and reads it back into an XML_Data_Class instance.
 * CreateXML streams xml_data out with an XmlSerializer as an ECG root that holds patient tags,
 * twelve raw lead channels, a heartbeat, wave-analysis points (DMData), per-lead parameters
 * (Parameter) and a result code. ParseXML walks the same layout with an XmlPullParser and fills
 * xml_data again. It uses markTag to tell which parent the shared Ch0..Ch11 tags sit under, and
 * param as a scratch record for each lead's parameters. The static changeResult and
 * changeParentInfo load an existing file into a DOM, edit chosen nodes and rewrite the whole file,
 * while parseXML_DemoData pulls only lead text from a stream.
 */
package com.jaltedor.ecgtab;

import android.util.Xml;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class XML_Opertaion
{
    /**
     * Prefix for the eight option elements Option0 to Option7, built as TAG_OPtion + index by
     * createOption and matchOptionTag.
     */
    private String TAG_OPtion = "Option";
    /**
     * Prefix for lead elements Ch0 to Ch11; the same names serve for raw lead data, for each lead
     * inside DMData and for each lead inside Parameter.
     */
    private String TAG_CH = "Ch";
    /**
     * Scratch record filled by the PParam, QRSParam, TParam and STParam handlers while a Parameter
     * lead is open, then handed to xml_data when that lead's end tag arrives; the same instance
     * serves every lead, so each lead's children overwrite the previous values.
     */
    public XML_Data_Class.Parameter param;
    /**
     * The recording that CreateXML serializes and ParseXML fills; callers read or set its fields
     * directly.
     */
    public XML_Data_Class xml_data;
    /**
     * ParseXML sets it to 1 on the DMData start tag, 2 on the Parameter start tag and -1 on either
     * end tag; matchLeadTag switches on it to decide what a Ch tag means.
     */
    private int markTag ;/*标识符，0: 普通tag，1： DMData标，2： 参数tag， -1： 其它tag*/

    /**
     * Starting markTag at 0 makes the top-level Ch tags, which come before DMData in the layout
     * CreateXML writes, parse as raw lead data.
     */
    public XML_Opertaion()
    {
        markTag = 0;
        param = new XML_Data_Class.Parameter();
        xml_data = new XML_Data_Class();
    }

    /**创建XML文件*/
    public static File CreateFile(String FileName)
    {
        // Returns null when the folder cannot be created or file creation throws; an existing file
        // is returned as it is, not emptied. FileName is appended straight to XML_FILE_DIR, so any
        // path separator must already be part of one of the two strings.
        File newFile = null;
        try {
            if(Public_Class.createFolders(Public_Class.XML_FILE_DIR))
            {
                newFile = new File(Public_Class.XML_FILE_DIR + FileName);
                if(newFile.exists() == false)
                {
                    newFile.createNewFile();
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            newFile = null;
        }
        return newFile;
    }

    /**修改诊断结果节点的数据*/
    public static void changeResult(File xmlFile, String resultValue, String resultAttribute, boolean isReAnalysis) {
        // Loads the whole file into a DOM, edits the first ResCode element and, when isReAnalysis
        // is set, the DMData and Parameter attributes, then writes the DOM back over the same
        // file. Failures are only printed, so the caller gets no result to check.
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = (Document) db.parse(xmlFile);

            //----------------------修改结果-------------------------
            NodeList listResult = doc.getElementsByTagName("ResCode");
            if (null != listResult) {
                // Only the first ResCode is looked at; CreateXML writes exactly one.
                Element resultElement = (Element) listResult.item(0);
                // CreateXML writes ResCode with no text child when the result was empty, so a
                // missing first child means there was no earlier result.
                Node textNode = resultElement.getFirstChild();
                if (textNode != null)   //如果已经有结果节点
                {
                    //更新诊断结果属性值
                    resultElement.setAttribute("Code1", resultAttribute);
                    //更新诊断结果文本值
                    textNode.setNodeValue(resultValue);
                }
                else    //之前没有结果
                {
                    // A null or empty new result leaves the empty ResCode untouched; otherwise a
                    // fresh ResCode carrying Code1 and the text takes the old one's place.
                    if(resultValue != null && !resultValue.isEmpty())   //新添结果
                    {
                        Element root = doc.getDocumentElement();
                        Element resElement = doc.createElement("ResCode");
                        //添加结果属性
                        resElement.setAttribute("Code1", resultAttribute);
                        //添加结果的文本数据
                        Text resText = doc.createTextNode(resultValue);
                        resElement.appendChild(resText);
                        // replaceChild keeps the element's position among the root's children, so
                        // ResCode stays between Parameter and the trailing options.
                        root.replaceChild(resElement, resultElement);
                    }
                    //else ： 原来没有结果，现在也不添加新的结果
                }
            }

            //修改波形分析的点的信息。
            if(isReAnalysis)
            {
                // The five names follow the order of ECG_Analysis.domLine, so domLine[0] becomes
                // PStart and domLine[4] becomes TEnd.
                String[] dmAttributeTag = {"PStart", "PEnd", "QRSStart", "QRSEnd", "TEnd"};
                // Entry i is filled from getAnalysisResultValue(i + 1, true), so PAxis takes
                // result index 1 and PExist index 12; reordering this array changes which result
                // lands in which attribute.
                String[] paramAttributeTag = {"PAxis", "QRSAxis", "TAxis", "PRInterval", "QRSDuration", "QTD", "QTC",
                        "RV5", "SV1", "RV5SV1", "PWidth", "PExist"};
                NodeList listDMData = doc.getElementsByTagName("DMData");
                if (null != listDMData) {
                    Element dmParamElement = (Element) listDMData.item(0);
                    // Attributes are rewritten only when DMData has children, which files written
                    // by CreateXML give it through Ch0..Ch11.
                    if(dmParamElement.getFirstChild() != null){
                        for(int i =0; i < dmAttributeTag.length; i++){
                            dmParamElement.setAttribute(dmAttributeTag[i], String.valueOf(ECG_Analysis.domLine[i]));
                        }
                    }
                }

                NodeList listParamter = doc.getElementsByTagName("Parameter");
                if (null != listParamter) {
                    Element paramElement = (Element) listParamter.item(0);
                    if(paramElement.getFirstChild() != null){
                        for(int i =0; i < paramAttributeTag.length; i++){
                            paramElement.setAttribute(paramAttributeTag[i], ECG_Analysis.getAnalysisResultValue(i + 1, true));
                        }
                    }
                }
            }

            //写xml
            TransformerFactory tfs = TransformerFactory.newInstance();
            Transformer tf = tfs.newTransformer();
            DOMSource source = new DOMSource(doc);
            // Opening the stream empties the file, so this comes only after all DOM edits are
            // done; the finally closes it even when transform throws.
            FileOutputStream fos = new FileOutputStream(xmlFile);
            try {
                tf.transform(source, new StreamResult(fos));
            } finally {
                fos.close();
            }

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }
    }

    /* 修改父节点tag 下的所有子节点信息 */
    public static boolean changeParentInfo(File xmlFile, String tag, String[] tagText, String[] valueText,
                                    String[] tagAttribute, String[] valueAttribute)
    {
        // The tag and all four arrays must be non-null, or the method returns false without
        // touching the file. tagText and valueText are read as pairs by index, as are tagAttribute
        // and valueAttribute, so each value array must be at least as long as its name array.
        if(tag != null && valueText != null && valueAttribute != null &&
                tagText != null && tagAttribute != null)
        {
            // 得到DOM解析器的工厂实例
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db;
            try {
                //从DOM工厂中获得DOM解析器
                db = dbf.newDocumentBuilder();
                // 根据XML 文件得到DOM 树
                Document doc = db.parse(xmlFile);
                // Only the first element named tag is edited; for example tag "Patient" with
                // tagText {"ID","Name"} and valueText {"P01","Test"} rewrites those two children
                // of Patient.
                NodeList list = doc.getElementsByTagName(tag);
                if (null != list) {
                    Element parentElement = (Element) list.item(0);
                    for(int j =0; j < tagText.length; j++)
                    {
                        // The child is looked up at any depth below the parent, taking the first
                        // match.
                        Node childNode = parentElement.getElementsByTagName(tagText[j]).item(0);
                        // A child written empty by createTag has no text node; then a fresh
                        // element with the text replaces it, while a null or empty value leaves it
                        // empty.
                        Node textNode = childNode.getFirstChild();
                        if(textNode != null)
                        {
                            textNode.setNodeValue(valueText[j]);   //更新值
                        }
                        else if(valueText[j] != null && !valueText[j].isEmpty())  //原来无存这个节点
                        {
                            Element newChildElement = doc.createElement(tagText[j]);
                            Text resText = doc.createTextNode(valueText[j]);
                            newChildElement.appendChild(resText);
                            parentElement.replaceChild(newChildElement, childNode);
                        }
                    }
                    // The attribute pairs go to the first Birthday below the parent whatever tag
                    // is; with tag "Patient" and tagAttribute {"Year","Month","Day"} this rewrites
                    // the birth date that CreateXML stores as attributes.
                    NodeList birthdyList = parentElement.getElementsByTagName("Birthday");
                    if(birthdyList != null)
                    {
                        Element birthdayElement = (Element)birthdyList.item(0);
                        for(int j =0; j < tagAttribute.length; j++)
                            birthdayElement.setAttribute(tagAttribute[j], valueAttribute[j]);
                    }
                }

                //写xml
                TransformerFactory tfs = TransformerFactory.newInstance();
                Transformer tf = tfs.newTransformer();
                DOMSource source = new DOMSource(doc);
                // As in changeResult, the file is emptied only here, after the DOM edits; true is
                // returned only once the transform finished and the stream was closed.
                FileOutputStream fos = new FileOutputStream(xmlFile);
                try {
                    tf.transform(source, new StreamResult(fos));
                } finally {
                    fos.close();
                }
                return true;

            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (TransformerConfigurationException e) {
                e.printStackTrace();
            } catch (TransformerException e) {
                e.printStackTrace();
            }
            // Parse, I/O and transform failures all end here with false after the stack trace is
            // printed.
            return false;
        }
        else
            return false;
    }



    /**创建普通Tag节点*/
    private void createTag(XmlSerializer serializer, String Tag, String value, String[] attributeTag,
                                  String[] attributeValue) throws IllegalArgumentException, IllegalStateException, IOException
    {
        // With a null or empty value the element is written with no text, which ParseXML and the
        // DOM editors treat as no value.
        serializer.startTag("", Tag);
        // Attributes need both arrays non-empty; the loop runs over attributeTag.length, so
        // attributeValue must hold at least as many entries. They go before the text because
        // XmlSerializer accepts attributes only right after startTag.
        if(attributeTag  != null && attributeTag.length > 0 &&
           attributeValue != null && attributeValue.length > 0)//添加Tag的属性
        {
            for(int i=0; i<attributeTag.length; i++)
                serializer.attribute("", attributeTag[i], attributeValue[i]);
        }
        if(value != null && !value.isEmpty() )
            serializer.text(value);
        serializer.endTag("", Tag);
    }

    /**创建时间Tag节点*/
    private void createCheckDateTime(XmlSerializer serializer, String Tag, String value, String[] dateTag, String[] timeTag, String[] dateValue,
                                     String[] timeValue) throws IllegalArgumentException, IllegalStateException, IOException
    {
        // Writes date attributes then time attributes on one element, so CheckTime gets Year,
        // Month, Day, Hour, Minute, Second in that order.
        serializer.startTag("", Tag);
        // Only the date arrays are checked, for exactly three entries each; timeTag and timeValue
        // are then read at indexes 0 to 2 and so must hold three entries too. When the date check
        // fails no attributes are written at all.
        if(dateTag  != null && dateTag.length == 3 &&
                dateValue != null && dateValue.length == 3 )//添加Tag的属性
        {
            for(int i=0; i<3; i++)
                serializer.attribute("", dateTag[i], dateValue[i]);
            for(int i=0; i<3; i++)
                serializer.attribute("", timeTag[i], timeValue[i]);
        }
        if(value != null && !value.isEmpty() )
            serializer.text(value);
        serializer.endTag("", Tag);
    }

    /**创建DMData标签的属性值*/
    private void createDM_Attribute(XmlSerializer serializer, String[] value) throws IllegalArgumentException, IllegalStateException, IOException
    {
        // Expects five strings in the order PStart, PEnd, QRSStart, QRSEnd, TEnd, and must be
        // called right after startTag, before any text, since XmlSerializer accepts no attributes
        // after content. Both the DMData element and each of its Ch children use it.
        int index =0;
        serializer.attribute("", "PStart", value[index++]);
        serializer.attribute("", "PEnd", value[index++]);
        serializer.attribute("", "QRSStart", value[index++]);
        serializer.attribute("", "QRSEnd", value[index++]);
        serializer.attribute("", "TEnd", value[index++]);
    }

    /**创建Option标签*/
    private void createOption(XmlSerializer serializer) throws IllegalArgumentException, IllegalStateException, IOException
    {
        // Writes Option0 to Option7 from xml_data.Option[0..7]; a null or empty entry gives an
        // empty element. CreateXML calls it twice, so each option appears inside Patient and again
        // after ResCode, and ParseXML reads both into the same slot.
        for(int i =0; i < 8; i++)
            createTag(serializer, TAG_OPtion + i, xml_data.Option[i], null, null);
    }

    /**创建会话ECG_Parameter数组成员的属性值*/
    private void createParam_Attribute(XmlSerializer serializer, int index) throws IllegalArgumentException, IllegalStateException, IOException
    {
        // Writes four child elements under the currently open Ch tag for lead index; their
        // attribute names match those read back by the four match...ParamTag methods.
        serializer.startTag("", "PParam");
        serializer.attribute("", "Pamp", String.valueOf(xml_data.param[index].Pamp));
        serializer.attribute("", "Pamp2", String.valueOf(xml_data.param[index].Pamp2));
        serializer.attribute("", "PDur", String.valueOf(xml_data.param[index].PDur));
        serializer.attribute("", "PDur2", String.valueOf(xml_data.param[index].PDur2));
        serializer.endTag("", "PParam");

        serializer.startTag("", "QRSParam");
        serializer.attribute("", "Qamp", String.valueOf(xml_data.param[index].Qamp));
        serializer.attribute("", "Ramp", String.valueOf(xml_data.param[index].Ramp));
        serializer.attribute("", "Samp", String.valueOf(xml_data.param[index].Samp));
        serializer.attribute("", "Ramp2", String.valueOf(xml_data.param[index].Ramp2));
        serializer.attribute("", "Samp2", String.valueOf(xml_data.param[index].Samp2));
        serializer.attribute("", "QDur", String.valueOf(xml_data.param[index].QDur));
        serializer.attribute("", "RDur", String.valueOf(xml_data.param[index].RDur));
        serializer.attribute("", "SDur", String.valueOf(xml_data.param[index].SDur));
        serializer.attribute("", "RDur2", String.valueOf(xml_data.param[index].RDur2));
        serializer.attribute("", "SDur2", String.valueOf(xml_data.param[index].SDur2));
        serializer.attribute("", "VAT", String.valueOf(xml_data.param[index].VAT));
        serializer.attribute("", "QRSArea", String.valueOf(xml_data.param[index].QRSArea));
        serializer.attribute("", "AreaRatio", String.valueOf(xml_data.param[index].AreaRatio));
        serializer.attribute("", "QRSName", String.valueOf(xml_data.param[index].QRSName));
        serializer.endTag("", "QRSParam");

        serializer.startTag("", "TParam");
        serializer.attribute("", "Tamp", String.valueOf(xml_data.param[index].Tamp));
        serializer.attribute("", "Tamp2", String.valueOf(xml_data.param[index].Tamp2));
        serializer.attribute("", "TampMode", String.valueOf(xml_data.param[index].TampMode));
        serializer.attribute("", "Tup", String.valueOf(xml_data.param[index].Tup));
        serializer.endTag("", "TParam");

        serializer.startTag("", "STParam");
        serializer.attribute("", "STj", String.valueOf(xml_data.param[index].STj));
        serializer.attribute("", "STmid", String.valueOf(xml_data.param[index].STmid));
        serializer.attribute("", "STend", String.valueOf(xml_data.param[index].STend));
        serializer.attribute("", "ST40", String.valueOf(xml_data.param[index].ST40));
        serializer.attribute("", "ST60", String.valueOf(xml_data.param[index].ST60));
        serializer.endTag("", "STParam");
    }

    /**创建XML文件，存储会话信息*/
    public boolean CreateXML(File file)
    {
        // Returns true only when the whole document was written; serializer and I/O exceptions are
        // printed and give false, leaving a partly written file. ParseXML's markTag handling
        // relies on this element order: raw Ch tags must come before DMData and Parameter.
        FileOutputStream fileos = null;
        try
        {
            fileos = new FileOutputStream(file);
            OutputStreamWriter osw = new OutputStreamWriter(fileos,"UTF-8");
            BufferedWriter bw = new BufferedWriter(osw);
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(bw);
            serializer.setOutput(fileos, "UTF-8");
            // startDocument writes the XML declaration with UTF-8 and standalone set to yes.
            serializer.startDocument("UTF-8", true);

            serializer.startTag("", "ECG");//ECG根Tag
            serializer.attribute("", "Version", String.valueOf(xml_data.Version));/*  xml数据文档的版本  */
            serializer.attribute("", "LS", String.valueOf(xml_data.LS));//记录长度
            // The sample rate is written as the fixed value 500, and ParseXML does not read it
            // back.
            serializer.attribute("", "SAMPLERATE", String.valueOf(500)); /* 波形数据点的采样率 */
            serializer.attribute("", "FNotch", String.valueOf(xml_data.FNotch));
            serializer.attribute("", "FHP", String.valueOf(xml_data.FHP));
            serializer.attribute("", "FLP", String.valueOf(xml_data.FLP));
            serializer.attribute("", "LoginName", xml_data.LoginName);
            serializer.attribute("", "LoginPassword", xml_data.LoginPassword);

            serializer.startTag("", "Patient");
            {
                createTag(serializer, "ID", xml_data.ID, null, null);
                // An Age of -1 is written as an empty element, and ParseXML turns an empty Age
                // back into -1; likewise RecordSecond 0 is written empty and read back as 0
                // through getParseText.
                createTag(serializer, "Age", (xml_data.Age == -1? null : String.valueOf(xml_data.Age)), null, null);
                createTag(serializer, "Name", xml_data.Name, null, null);
                // Gender goes through Public_Class.parse_Gender here and again in ParseXML after
                // Integer.parseInt, so the text written must parse as an int or the whole parse
                // fails.
                createTag(serializer, "Gender", String.valueOf(Public_Class.parse_Gender(xml_data.Gender)), null, null);
                createTag(serializer, "RecordSecond", (xml_data.RecordSecond == 0 ? null : String.valueOf(xml_data.RecordSecond)), null, null);
                // Birthday carries no text, only Year, Month and Day attributes, which ParseXML
                // parses as ints and changeParentInfo can rewrite.
                createTag(serializer, "Birthday", null, new String[]{"Year", "Month", "Day"},
                        new String[]{String.valueOf(xml_data.Birthday_Year), String.valueOf(xml_data.Birthday_Month), String.valueOf(xml_data.Birthday_Day)});
                //checkTime ,checkDate
                createCheckDateTime(serializer, "CheckTime", null, new String[]{"Year", "Month", "Day"},
                        new String[]{"Hour", "Minute", "Second"}, xml_data.checkDate, xml_data.checkTime);
                createOption(serializer);
            }
            serializer.endTag("", "Patient");

            // Each Ch element holds that lead's xml_data.LeadString as text; ParseXML reads them
            // back while markTag is still 0.
            for(int i=0; i< 12; i++)//12导联原始数据波形数据
            {
                serializer.startTag("", TAG_CH + i);
                serializer.text(xml_data.LeadString[i]);
                serializer.endTag("", TAG_CH + i);
            }

            // Only heartBeat[0] is stored, and matchHeartBeat fills back only slot 0.
            serializer.startTag("", "HeartBeat");
            {
                serializer.attribute("", "PStart", String.valueOf(xml_data.heartBeat[0].PStart));
                serializer.attribute("", "PEnd", String.valueOf(xml_data.heartBeat[0].PEnd));
                serializer.attribute("", "QRSStart", String.valueOf(xml_data.heartBeat[0].QRSStart));
                serializer.attribute("", "QRSEnd", String.valueOf(xml_data.heartBeat[0].QRSEnd));
                serializer.attribute("", "TEnd", String.valueOf(xml_data.heartBeat[0].TEnd));
                serializer.attribute("", "RRInterval", String.valueOf(xml_data.heartBeat[0].RRInterval));
                serializer.attribute("", "Morph", String.valueOf(xml_data.heartBeat[0].Morph));
            }
            serializer.endTag("", "HeartBeat");

            serializer.startTag("", "DMData");
            {
                // The DMData element carries the overall analysis points, and each of its Ch
                // children carries that lead's points and lead string; getDM_Attribute(parser, -1)
                // and getDM_Attribute(parser, i) read the two cases back.
                createDM_Attribute(serializer, new String[]{String.valueOf(xml_data.dm_PStart), String.valueOf(xml_data.dm_PEnd),
                        String.valueOf(xml_data.dm_QRSStart), String.valueOf(xml_data.dm_QRSEnd), String.valueOf(xml_data.dm_TEnd)});//波形诊断的时间点数据
                for(int i=0; i< 12; i++)
                {
                    serializer.startTag("", TAG_CH + i);
                    createDM_Attribute(serializer, new String[]{String.valueOf(xml_data.dm_Data[i].PStart), String.valueOf(xml_data.dm_Data[i].PEnd),
                            String.valueOf(xml_data.dm_Data[i].QRSStart), String.valueOf(xml_data.dm_Data[i].QRSEnd), String.valueOf(xml_data.dm_Data[i].TEnd)});
                    serializer.text(xml_data.dm_Data[i].DM_LeadString);
                    serializer.endTag("", TAG_CH + i);
                }
            }
            serializer.endTag("", "DMData");

            // Parameter holds the summary values as attributes and one Ch child per lead, each
            // with the PParam, QRSParam, TParam and STParam children from createParam_Attribute.
            serializer.startTag("", "Parameter");//波形计算参数
            {
                serializer.attribute("", "AnalysisState", String.valueOf(xml_data.pm_AnalysisState));//分析的成功标志int
                serializer.attribute("", "PWidth", String.valueOf(xml_data.pm_PWidth));//P宽度
                serializer.attribute("", "PExist", String.valueOf(xml_data.pm_PExist));// 0:P波不存在，1：P波存在
                serializer.attribute("", "RRInterval", String.valueOf(xml_data.pm_RRInterval));// 信号的的窦性心律差
                serializer.attribute("", "HeartRate", String.valueOf(xml_data.pm_HeartRate));//心跳率

                serializer.attribute("", "PRInterval", String.valueOf(xml_data.pm_PRInterval));//P-R间期
                serializer.attribute("", "QRSDuration", String.valueOf(xml_data.pm_QRSDuration));//   QRS间期

                serializer.attribute("", "QTD", String.valueOf(xml_data.pm_QTD));//   QT间期
                serializer.attribute("", "QTC", String.valueOf(xml_data.pm_QTC));//   QTc间期
                serializer.attribute("", "PAxis", String.valueOf(xml_data.pm_PAxis));//   PAxis
                serializer.attribute("", "QRSAxis", String.valueOf(xml_data.pm_QRSAxis));//   QRSAxis
                serializer.attribute("", "TAxis", String.valueOf(xml_data.pm_TAxis));//   TAxis

                // These six values are already strings on xml_data and are written without
                // conversion; ParseXML stores them back unparsed.
                serializer.attribute("", "RV5V6", xml_data.pm_RV5V6);//   RV5,6位置的幅度
                serializer.attribute("", "SV1V2", xml_data.pm_SV1V2);//   SV1 ,2位置的幅度
                serializer.attribute("", "RV1SV5", xml_data.pm_RV1SV5);//   RV1或SV5的振幅(较大的)
                serializer.attribute("", "RV5SV1", xml_data.pm_RV5SV1);//   RV5/6 +,SV1或SV2 -
                serializer.attribute("", "RV5", xml_data.pm_RV5);//   V5振幅
                serializer.attribute("", "SV1", xml_data.pm_SV1);//   SV1 振幅

                for(int i=0; i< 12; i++)
                {
                    serializer.startTag("", TAG_CH + i);//12导联参数
                    createParam_Attribute(serializer, i);
                    serializer.endTag("", TAG_CH + i);
                }
            }
            serializer.endTag("", "Parameter");

            // ResCode carries the result text and its Code1 attribute; changeResult later edits
            // exactly this element.
            createTag(serializer, "ResCode", xml_data.analysisResult, new String[]{"Code1"}, new String[]{String.valueOf(xml_data.Code1)});//诊断结果
            createOption(serializer);
            serializer.endTag("", "ECG");
            serializer.endDocument();
            fileos.close();
            return true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileos != null) {
                try {
                    fileos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;

    }


    /**获取XML 节点中参数分析信息属性值*/
    private void getParam_Attribute(XmlPullParser parser)
    {
        // Reads the Parameter element's own attributes while the parser sits on its start tag;
        // each int field goes through Integer.parseInt, so a missing or non-numeric attribute
        // throws NumberFormatException, which ParseXML's Throwable catch turns into false.
        xml_data.pm_AnalysisState = Integer.parseInt(parser.getAttributeValue("", "AnalysisState"));//分析的成功标志int
        xml_data.pm_PWidth = Integer.parseInt(parser.getAttributeValue("", "PWidth"));//P宽度
        xml_data.pm_PExist = Integer.parseInt(parser.getAttributeValue("", "PExist"));// 0:P波不存在，1：P波存在
        xml_data.pm_RRInterval = Integer.parseInt(parser.getAttributeValue("", "RRInterval"));// 信号的的窦性心律差
        xml_data.pm_HeartRate = Integer.parseInt(parser.getAttributeValue("", "HeartRate"));//心跳率
        xml_data.pm_PRInterval = Integer.parseInt(parser.getAttributeValue("", "PRInterval"));//P-R间期
        xml_data.pm_QRSDuration = Integer.parseInt(parser.getAttributeValue("", "QRSDuration"));//   QRS间期
        xml_data.pm_QTD = Integer.parseInt(parser.getAttributeValue("", "QTD"));//   QT间期
        xml_data.pm_QTC = Integer.parseInt(parser.getAttributeValue("", "QTC"));//   QTc间期
        xml_data.pm_PAxis = Integer.parseInt(parser.getAttributeValue("", "PAxis"));//   PAxis
        xml_data.pm_QRSAxis = Integer.parseInt(parser.getAttributeValue("", "QRSAxis"));//   QRSAxis
        xml_data.pm_TAxis = Integer.parseInt(parser.getAttributeValue("", "TAxis"));//   TAxis

        xml_data.pm_AnalysisState = Integer.parseInt(parser.getAttributeValue("", "AnalysisState"));//分析的成功标志int
        // The six amplitude values are kept as read, null when an attribute is absent.
        xml_data.pm_RV5V6 = parser.getAttributeValue("", "RV5V6");//   RV5,6位置的幅度
        xml_data.pm_SV1V2 = parser.getAttributeValue("", "SV1V2");//   SV1 ,2位置的幅度
        xml_data.pm_RV1SV5 = parser.getAttributeValue("", "RV1SV5");//   RV1或SV5的振幅(较大的)
        xml_data.pm_RV5SV1 = parser.getAttributeValue("", "RV5SV1");//   RV5/6 +,SV1或SV2 -
        xml_data.pm_RV5 = parser.getAttributeValue("", "RV5");//   V5振幅
        xml_data.pm_SV1 = parser.getAttributeValue("", "SV1");//   SV1 振幅
    }

    /**不同的Tag匹配不同的节点解析*/
    private boolean matchPParamTag(XmlPullParser parser, String Tag)
    {
        // Returns false without reading anything unless Tag is PParam, compared ignoring case; on
        // a match the four int attributes go into the shared param record.
        boolean isMatch = false;
        if(Tag.equalsIgnoreCase("PParam"))
        {
            param.Pamp = Integer.parseInt(parser.getAttributeValue("", "Pamp"));
            param.Pamp2 = Integer.parseInt(parser.getAttributeValue("", "Pamp2"));
            param.PDur = Integer.parseInt(parser.getAttributeValue("", "PDur"));
            param.PDur2 = Integer.parseInt(parser.getAttributeValue("", "PDur2"));
            isMatch = true;
        }
        return isMatch;
    }

    /**不同的Tag匹配不同的节点解析*/
    private boolean matchQRSParamTag(XmlPullParser parser, String Tag)
    {
        // Same pattern for QRSParam; AreaRatio is the one float and QRSName the one string kept as
        // read.
        boolean isMatch = false;
        if(Tag.equalsIgnoreCase("QRSParam"))
        {
            param.Qamp = Integer.parseInt(parser.getAttributeValue("", "Qamp"));
            param.Ramp = Integer.parseInt(parser.getAttributeValue("", "Ramp"));
            param.Samp = Integer.parseInt(parser.getAttributeValue("", "Samp"));
            param.Ramp2 = Integer.parseInt(parser.getAttributeValue("", "Ramp2"));
            param.Samp2 = Integer.parseInt(parser.getAttributeValue("", "Samp2"));
            param.QDur = Integer.parseInt(parser.getAttributeValue("", "QDur"));
            param.RDur = Integer.parseInt(parser.getAttributeValue("", "RDur"));
            param.SDur = Integer.parseInt(parser.getAttributeValue("", "SDur"));
            param.RDur2 = Integer.parseInt(parser.getAttributeValue("", "RDur2"));
            param.SDur2 = Integer.parseInt(parser.getAttributeValue("", "SDur2"));
            param.VAT = Integer.parseInt(parser.getAttributeValue("", "VAT"));
            param.QRSArea = Integer.parseInt(parser.getAttributeValue("", "QRSArea"));
            param.AreaRatio = Float.parseFloat(parser.getAttributeValue("", "AreaRatio"));
            param.QRSName = parser.getAttributeValue("", "QRSName");
            isMatch = true;
        }
        return isMatch;
    }

    /**不同的Tag匹配不同的节点解析*/
    private boolean matchTParamTag(XmlPullParser parser, String Tag)
    {
        // Same pattern for TParam's four int attributes.
        boolean isMatch = false;
        if(Tag.equalsIgnoreCase("TParam"))
        {
            param.Tamp = Integer.parseInt(parser.getAttributeValue("", "Tamp"));
            param.Tamp2 = Integer.parseInt(parser.getAttributeValue("", "Tamp2"));
            param.TampMode = Integer.parseInt(parser.getAttributeValue("", "TampMode"));
            param.Tup = Integer.parseInt(parser.getAttributeValue("", "Tup"));
            isMatch = true;
        }
        return isMatch;
    }

    /**不同的Tag匹配不同的节点解析*/
    private boolean matchSTParamTag(XmlPullParser parser, String Tag)
    {
        // Same pattern for STParam's five int attributes; together the four handlers fill param
        // before the enclosing Ch end tag stores it.
        boolean isMatch = false;
        if(Tag.equalsIgnoreCase("STParam"))
        {
            param.STj = Integer.parseInt(parser.getAttributeValue("", "STj"));
            param.STmid = Integer.parseInt(parser.getAttributeValue("", "STmid"));
            param.STend = Integer.parseInt(parser.getAttributeValue("", "STend"));
            param.ST40 = Integer.parseInt(parser.getAttributeValue("", "ST40"));
            param.ST60 = Integer.parseInt(parser.getAttributeValue("", "ST60"));
            isMatch = true;
        }
        return isMatch;
    }

    /**不同的tag匹配不同的节点解析*/
    private boolean matchOptionTag(XmlPullParser parser, String Tag) throws XmlPullParserException, IOException
    {
        // Tries Option0 to Option7; on a match nextText reads the text and leaves the parser on
        // the end tag, so the main loop's next() moves past it.
        boolean isMatch =false;
        for(int i =0; i < 8; i++)
        {
            if(Tag.equalsIgnoreCase(TAG_OPtion + i))
            {
                xml_data.Option[i] = parser.nextText();
                isMatch = true;
                break;
            }
        }
        return isMatch;
    }

    /**不同的tag匹配不同的节点解析*/
    private boolean matchLeadTag(XmlPullParser parser, String Tag, boolean isStartTag) throws XmlPullParserException, IOException
    {
        // Maps a name Ch0..Ch11 to lead index i and acts by markTag. Example: inside DMData
        // (markTag 1) the start tag Ch3 reads lead 3's points and text; inside Parameter (markTag
        // 2) the start tag does nothing and the end tag Ch3 stores param as lead 3; at 0 the start
        // tag reads raw lead text. A matching name returns true even when its case does nothing.
        boolean isMatch = false;
        for(int i=0; i< 12; i++)
        {
            if(Tag.equalsIgnoreCase(TAG_CH + i))
            {
                switch(markTag)
                {
                    case 0:
                        if(isStartTag == true)
                            xml_data.setSrcData(i, parser.nextText());
                        break;
                    case 1:
                        if(isStartTag == true)
                            getDM_Attribute(parser, i);
                        break;
                    case 2:
                        // By this end tag all of this lead's parameter children have been read
                        // into param.
                        if(isStartTag == false)
                            xml_data.setSingelParamAttribute(i, param);
                        break;
                    default:
                        break;
                }
                isMatch = true;
            }
            if(isMatch) //匹配成功，退出。否则，继续
                break;
        }

        return isMatch;
    }

    /**不同的tag匹配不同的节点解析*/
    private boolean matchHeartBeat(XmlPullParser parser, String Tag)
    {
        // Builds a new HeartBeat from seven int attributes and stores it as heartbeat 0.
        boolean isMatch =false;
        if(Tag.equalsIgnoreCase("HeartBeat"))
        {
            XML_Data_Class.HeartBeat heartB = new XML_Data_Class.HeartBeat();
            heartB.PStart = Integer.parseInt(parser.getAttributeValue("", "PStart"));
            heartB.PEnd = Integer.parseInt(parser.getAttributeValue("", "PEnd"));
            heartB.QRSStart = Integer.parseInt(parser.getAttributeValue("", "QRSStart"));
            heartB.QRSEnd = Integer.parseInt(parser.getAttributeValue("", "QRSEnd"));
            heartB.TEnd = Integer.parseInt(parser.getAttributeValue("", "TEnd"));
            heartB.RRInterval = Integer.parseInt(parser.getAttributeValue("", "RRInterval"));
            heartB.Morph = Integer.parseInt(parser.getAttributeValue("", "Morph"));
            xml_data.setSingelHeartBeatAttribute(0, heartB);
            isMatch = true;
        }
        return isMatch;
    }

    /**获取XML 节点中波形诊断分析点的属性值*/
    private void getDM_Attribute(XmlPullParser parser, int index) throws XmlPullParserException, IOException
    {
        // Index -1 reads the overall points from the DMData element itself; any other index reads
        // one lead's Ch element. Values go through Short.valueOf, so a number outside -32768 to
        // 32767 or a missing attribute throws and ParseXML returns false.
        if(index == -1) //读取总的波形分析结果（分析点位置）。
        {
            xml_data.dm_PStart = Short.valueOf(parser.getAttributeValue(null, "PStart"));
            xml_data.dm_PEnd = Short.valueOf(parser.getAttributeValue(null, "PEnd"));
            xml_data.dm_QRSStart = Short.valueOf(parser.getAttributeValue(null, "QRSStart"));
            xml_data.dm_QRSEnd = Short.valueOf(parser.getAttributeValue(null, "QRSEnd"));
            xml_data.dm_TEnd = Short.valueOf(parser.getAttributeValue(null, "TEnd"));
        }else
        {
            XML_Data_Class.DM_Src_Data dmData = new XML_Data_Class.DM_Src_Data();
            dmData.PStart = Short.valueOf(parser.getAttributeValue(null, "PStart"));
            dmData.PEnd = Short.valueOf(parser.getAttributeValue(null, "PEnd"));
            dmData.QRSStart = Short.valueOf(parser.getAttributeValue(null, "QRSStart"));
            dmData.QRSEnd = Short.valueOf(parser.getAttributeValue(null, "QRSEnd"));
            dmData.TEnd = Short.valueOf(parser.getAttributeValue(null, "TEnd"));
            // Attributes are read first because they are only available while the parser sits on
            // the start tag, and nextText moves it to the end tag.
            dmData.DM_LeadString = parser.nextText();
            xml_data.setSingleDM_Src_Data(index, dmData);
        }
    }

    /**空文本时返回默认值（数字为"0"，否则为空串），方便以后转成数字并处理运算*/
    private String getParseText(String text, boolean isInt)
    {
        // For example null with isInt true gives "0", so RecordSecond becomes 0; an empty ID with
        // isInt false stays "".
        if(text == null || text.equalsIgnoreCase(""))
            text = isInt ? "0": "";
        return  text;
    }

    /*读取Demo的波形数据*/
    public static void parseXML_DemoData(InputStream inStream, String[] domeData)
    {
        // Copies the text of any Ch0..Ch11 element, at any depth, into domeData at that index, so
        // domeData needs at least twelve slots and a later element with the same name overwrites
        // an earlier one. The stream is not closed here, and errors are only printed.
        XmlPullParserFactory factory;
        try
        {
            factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(inStream, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String tag = parser.getName();
                        boolean isMatch = false;
                        // nextText leaves the parser on the end tag, and the loop's parser.next()
                        // then moves on.
                        for(int i=0; i< 12; i++)
                        {
                            if (tag.equalsIgnoreCase("Ch" + i)) {
                                domeData[i] = parser.nextText();
                                isMatch = true;
                            }
                            if(isMatch) //匹配成功，退出。否则，继续
                                break;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /**解析存储在的XML文档*/
    public boolean ParseXML(File file)
    {
        // Reads the file start to end and sends each start tag through an if-else chain where the
        // first match wins, so matchLeadTag is tried before the DMData and Parameter checks and
        // the parameter handlers after them. Returns true only when END_DOCUMENT is reached; any
        // exception is caught as Throwable, printed and gives false, with xml_data keeping
        // whatever was filled so far.
        InputStream inStream = null;
        XmlPullParserFactory factory;
        try
        {
            inStream = new FileInputStream(file);
            factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(inStream, "UTF-8");
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String tag = parser.getName();
                        if (tag.equalsIgnoreCase("ECG")) {
                            // Root attributes are parsed as ints; SAMPLERATE is not read.
                            xml_data.Version = Integer.parseInt(parser.getAttributeValue(null, "Version"));/*  xml数据文档的版本  */
                            xml_data.LS = Integer.parseInt(parser.getAttributeValue(null, "LS"));//记录长度
                            xml_data.FNotch = Integer.parseInt(parser.getAttributeValue(null, "FNotch"));
                            xml_data.FHP = Integer.parseInt(parser.getAttributeValue(null, "FHP"));
                            xml_data.FLP = Integer.parseInt(parser.getAttributeValue(null, "FLP"));
                            xml_data.LoginName = parser.getAttributeValue(null, "LoginName");
                            xml_data.LoginPassword = parser.getAttributeValue(null, "LoginPassword");
                        } else if (tag.equalsIgnoreCase("ID")) {
                            xml_data.ID = getParseText(parser.nextText(), false);
                        } else if (tag.equalsIgnoreCase("Name")) {
                            xml_data.Name = getParseText(parser.nextText(), false);
                        } else if (tag.equalsIgnoreCase("Age")) {
                            // An empty Age maps back to -1, matching how CreateXML writes an Age
                            // of -1.
                            String ageText = parser.nextText();
                            xml_data.Age = (ageText == null || ageText.isEmpty()) ? -1 : Integer.parseInt(ageText);
                        } else if (tag.equalsIgnoreCase("Gender")) {
                            xml_data.Gender = Public_Class.parse_Gender(Integer.parseInt(parser.nextText()));
                        } else if (tag.equalsIgnoreCase("RecordSecond")) {
                            // An empty RecordSecond becomes "0" through getParseText and so 0.
                            xml_data.RecordSecond = Integer.parseInt(getParseText(parser.nextText(), true));
                        } else if (tag.equalsIgnoreCase("Birthday")) {
                            xml_data.Birthday_Year = Integer.parseInt(parser.getAttributeValue(null, "Year"));
                            xml_data.Birthday_Month = Integer.parseInt(parser.getAttributeValue(null, "Month"));
                            xml_data.Birthday_Day = Integer.parseInt(parser.getAttributeValue(null, "Day"));
                        } else if (tag.equalsIgnoreCase("CheckTime")) {
                            // Date and time parts stay strings, the same form CreateXML writes
                            // from checkDate and checkTime.
                            xml_data.checkDate[0] = parser.getAttributeValue(null, "Year");
                            xml_data.checkDate[1] = parser.getAttributeValue(null, "Month");
                            xml_data.checkDate[2] = parser.getAttributeValue(null, "Day");
                            xml_data.checkTime[0] = parser.getAttributeValue(null, "Hour");
                            xml_data.checkTime[1] = parser.getAttributeValue(null, "Minute");
                            xml_data.checkTime[2] = parser.getAttributeValue(null, "Second");
                        }
                        else if (matchOptionTag(parser, tag) == true) {

                        } else if (matchHeartBeat(parser, tag)) {
                        } else if (matchLeadTag(parser, tag, true) == true) {

                        } else if (tag.equalsIgnoreCase("DMData")) {
                            // Set before the Ch children arrive, so they are read as per-lead
                            // analysis points.
                            markTag = 1;
                            getDM_Attribute(parser, -1);
                        } else if (tag.equalsIgnoreCase("Parameter")) {
                            // Set before the lead tags, so each Ch end tag inside Parameter stores
                            // the param collected from its children.
                            markTag = 2;
                            getParam_Attribute(parser);
                        } else if (matchPParamTag(parser, tag) == true) {
                        } else if (matchQRSParamTag(parser, tag) == true) {
                        } else if (matchTParamTag(parser, tag) == true) {
                        } else if (matchSTParamTag(parser, tag) == true) {
                        } else if (tag.equalsIgnoreCase("ResCode")) {
                            // Code1 is read before nextText, which moves the parser off the start
                            // tag.
                            xml_data.Code1 = Integer.parseInt(parser.getAttributeValue("", "Code1"));
                            xml_data.analysisResult = parser.nextText();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Leaving DMData or Parameter sets markTag to -1, so a later Ch tag is
                        // matched but ignored; other end tags go to matchLeadTag, which acts on an
                        // end tag only for a Ch while markTag is 2.
                        tag = parser.getName();
                        if (tag.equalsIgnoreCase("DMData"))
                            markTag = -1;
                        else if (tag.equalsIgnoreCase("Parameter"))
                            markTag = -1;
                        else
                            matchLeadTag(parser, tag, false);
                        break;
                }
                eventType = parser.next();
            }
            return true;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (inStream != null) {
                try {
                    // Whenever the file stream was opened, it is closed here on success and
                    // failure alike.
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }
}
