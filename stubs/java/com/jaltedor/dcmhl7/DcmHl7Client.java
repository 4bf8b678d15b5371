/*
 * Stand-in for the maker's DICOM/HL7 client library (not to be had). The work is handed on to
 * served libraries: PixelMed (Debian libpixelmed-java) for the DICOM Modality Worklist C-FIND SCU
 * and the C-STORE SCU, HAPI (ca.uhn.hapi) for the HL7 v2 patient query (QRY^A19 answered by
 * ADR^A19, over MLLP).
 */
package com.jaltedor.dcmhl7;

import ca.uhn.hl7v2.DefaultHapiContext;
import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.HapiContext;
import ca.uhn.hl7v2.app.Connection;
import ca.uhn.hl7v2.llp.LLPException;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.v25.message.QRY_A19;
import ca.uhn.hl7v2.model.v25.segment.QRD;
import ca.uhn.hl7v2.util.Terser;

import com.pixelmed.dicom.Attribute;
import com.pixelmed.dicom.AttributeList;
import com.pixelmed.dicom.AttributeTag;
import com.pixelmed.dicom.DicomException;
import com.pixelmed.dicom.SequenceAttribute;
import com.pixelmed.dicom.SetOfDicomFiles;
import com.pixelmed.dicom.TagFromName;
import com.pixelmed.network.DicomNetworkException;
import com.pixelmed.network.FindSOPClassSCU;
import com.pixelmed.network.IdentifierHandler;
import com.pixelmed.network.MultipleInstanceTransferStatusHandler;
import com.pixelmed.network.StorageSOPClassSCU;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Wraps PixelMed and HAPI calls, and each failure comes back as an error code in the result, or as
 * false from DicomUpload, rather than as an exception. WorklistQuery sends a C-FIND whose empty
 * attributes ask the SCP to return those values. A set date filter forms a DICOM range such as
 * "20240101-" when only the start is given. The query keeps the first maxItems answers, each
 * converted by toPatient. DicomUpload judges success from the last transfer-status counts it saw.
 * Hl7v2QueryById maps MSA-1 to an error code, or reads PID fields into the result's patient. The
 * helpers text and ymd turn absent or malformed values into "" or 0/0/0.
 */
public class DcmHl7Client
{
  private static final String MODALITY_WORKLIST_FIND = "1.2.840.10008.5.1.4.31";
  private static final AttributeTag SCHEDULED_PROCEDURE_STEP_SEQUENCE = new AttributeTag(0x0040, 0x0100);

  public static String VersionCode()
  {
    return "1.0";
  }

  /**
   * Asks the worklist SCP for the scheduled procedure steps that match the filter and returns at
   * most maxItems of them. outXmlPath is not written.
   */
  public static DicomQueryResult WorklistQuery(String host, int port, String localAe, String remoteAe, int maxItems,
      DicomQueryFilter filter, String outXmlPath)
  {
    final DicomQueryResult result = new DicomQueryResult();
    final List<DicomPatientInfo> patients = new ArrayList<DicomPatientInfo>();
    final int limit = maxItems;
    try
    {
      AttributeList identifier = new AttributeList();
      put(identifier, TagFromName.PatientName, "");
      put(identifier, TagFromName.PatientID, filter.isEnableId ? filter.id : "");
      put(identifier, TagFromName.PatientSex, "");
      put(identifier, TagFromName.PatientBirthDate, "");
      put(identifier, TagFromName.PatientAge, "");
      AttributeList step = new AttributeList();
      put(step, TagFromName.Modality, "");
      String start = filter.isEnableExamDateStart ? date(filter.examDateStart_Year, filter.examDateStart_Month, filter.examDateStart_Day) : "";
      String end = filter.isEnableExamDateEnd ? date(filter.examDateEnd_Year, filter.examDateEnd_Month, filter.examDateEnd_Day) : "";
      put(step, TagFromName.ScheduledProcedureStepStartDate, start.isEmpty() && end.isEmpty() ? "" : start + "-" + end);
      put(step, TagFromName.ScheduledProcedureStepStartTime, "");
      SequenceAttribute steps = new SequenceAttribute(SCHEDULED_PROCEDURE_STEP_SEQUENCE);
      steps.addItem(step);
      identifier.put(steps);

      new FindSOPClassSCU(host, port, remoteAe, localAe, MODALITY_WORKLIST_FIND, identifier, new IdentifierHandler()
      {
        @Override
        public void doSomethingWithIdentifier(AttributeList answer)
        {
          if (patients.size() < limit)
            patients.add(toPatient(answer));
        }
      });
    }
    catch (IOException e)
    {
      result.errCode = DicomQueryResult.ErrCode_Connect;
    }
    catch (DicomNetworkException e)
    {
      // PixelMed reports a refused TCP connection as an aborted association.
      result.errCode = e.toString().contains("ConnectException") ? DicomQueryResult.ErrCode_Connect : DicomQueryResult.ErrCode_Association;
    }
    catch (DicomException e)
    {
      result.errCode = DicomQueryResult.ErrCode_Query;
    }
    result.patientInfo = patients.toArray(new DicomPatientInfo[0]);
    result.patientCnt = result.patientInfo.length;
    return result;
  }

  /**
   * Sends one DICOM Part-10 file to the storage SCP; its SOP class, instance and transfer syntax come
   * from the file's meta information. True when the SCP stored it (success or warning status).
   */
  public static boolean DicomUpload(String host, int port, String filePath, String remoteAe, String localAe)
  {
    final int[] counts = new int[3];
    try
    {
      SetOfDicomFiles files = new SetOfDicomFiles();
      if (files.add(filePath) == null)
        return false;
      StorageSOPClassSCU scu = new StorageSOPClassSCU(host, port, remoteAe, localAe, files, 0,
          new MultipleInstanceTransferStatusHandler()
          {
            @Override
            public void updateStatus(int remaining, int completed, int failed, int warning, String sopInstanceUID)
            {
              counts[0] = completed;
              counts[1] = failed;
              counts[2] = warning;
            }
          });
      return !scu.encounteredTrappedExceptions() && counts[1] == 0 && counts[0] + counts[2] > 0;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  /** Asks the HL7 server for the demographics of one patient (QRY^A19, QRD-8 = the id). */
  public static Hl7v2QueryResult Hl7v2QueryById(String host, int port, String patientId)
  {
    Hl7v2QueryResult result = new Hl7v2QueryResult();
    HapiContext context = new DefaultHapiContext();
    // An executor of its own, so that closing the context leaves other HAPI users of the process running.
    context.setExecutorService(Executors.newCachedThreadPool());
    Connection connection = null;
    try
    {
      QRY_A19 query = new QRY_A19();
      query.initQuickstart("QRY", "A19", "P");
      QRD qrd = query.getQRD();
      qrd.getQueryDateTime().getTime().setValue(new Date());
      qrd.getQueryFormatCode().setValue("R");
      qrd.getQueryPriority().setValue("I");
      qrd.getQueryID().setValue(query.getMSH().getMessageControlID().getValue());
      qrd.getQuantityLimitedRequest().getQuantity().setValue("1");
      qrd.getQuantityLimitedRequest().getUnits().getIdentifier().setValue("RD");
      qrd.getWhoSubjectFilter(0).getIDNumber().setValue(patientId);
      qrd.getWhatSubjectFilter(0).getIdentifier().setValue("DEM");

      connection = context.newClient(host, port, false);
      Message answer = connection.getInitiator().sendAndReceive(query);
      Terser terser = new Terser(answer);
      String ack = terser.get("/MSA-1");
      if ("AE".equals(ack) || "CE".equals(ack))
        result.errCode = Hl7v2QueryResult.ErrCode_Error;
      else if ("AR".equals(ack) || "CR".equals(ack))
        result.errCode = Hl7v2QueryResult.ErrCode_Reject;
      else
      {
        DicomPatientInfo patient = result.patientInfo;
        patient.id = text(terser, "/.PID-3-1");
        patient.familyName = text(terser, "/.PID-5-1");
        patient.givenName = text(terser, "/.PID-5-2");
        patient.sex = text(terser, "/.PID-8");
        int[] birth = ymd(text(terser, "/.PID-7-1"));
        patient.birthDate_Year = birth[0];
        patient.birthDate_Month = birth[1];
        patient.birthDate_Day = birth[2];
      }
    }
    catch (HL7Exception e)
    {
      result.errCode = connection == null || e.getCause() instanceof IOException ? Hl7v2QueryResult.ErrCode_Connect : Hl7v2QueryResult.ErrCode_Message;
    }
    catch (LLPException e)
    {
      result.errCode = Hl7v2QueryResult.ErrCode_Connect;
    }
    catch (IOException e)
    {
      result.errCode = Hl7v2QueryResult.ErrCode_Connect;
    }
    finally
    {
      try
      {
        if (connection != null)
          connection.close();
        context.close();
      }
      catch (IOException ignored)
      {
      }
    }
    return result;
  }

  // The value at the path, "" when it or its segment is absent (an answer without PID: no patient).
  private static String text(Terser terser, String path)
  {
    try
    {
      String value = terser.get(path);
      return value == null ? "" : value;
    }
    catch (HL7Exception e)
    {
      return "";
    }
  }

  private static void put(AttributeList list, AttributeTag tag, String value) throws DicomException
  {
    Attribute attribute = list.putNewAttribute(tag);
    if (!value.isEmpty())
      attribute.addValue(value);
  }

  private static String date(int year, int month, int day)
  {
    return String.format("%04d%02d%02d", year, month, day);
  }

  // "YYYYMMDD" (a longer value may follow) into year, month, day; 0/0/0 when absent or malformed.
  private static int[] ymd(String value)
  {
    try
    {
      return new int[] { Integer.parseInt(value.substring(0, 4)), Integer.parseInt(value.substring(4, 6)), Integer.parseInt(value.substring(6, 8)) };
    }
    catch (RuntimeException e)
    {
      return new int[3];
    }
  }

  private static DicomPatientInfo toPatient(AttributeList answer)
  {
    DicomPatientInfo patient = new DicomPatientInfo();
    patient.id = Attribute.getSingleStringValueOrEmptyString(answer, TagFromName.PatientID);
    String[] name = Attribute.getSingleStringValueOrEmptyString(answer, TagFromName.PatientName).split("\\^", -1);
    patient.familyName = name[0];
    patient.givenName = name.length > 1 ? name[1] : "";
    patient.sex = Attribute.getSingleStringValueOrEmptyString(answer, TagFromName.PatientSex);
    int[] birth = ymd(Attribute.getSingleStringValueOrEmptyString(answer, TagFromName.PatientBirthDate));
    patient.birthDate_Year = birth[0];
    patient.birthDate_Month = birth[1];
    patient.birthDate_Day = birth[2];
    String age = Attribute.getSingleStringValueOrEmptyString(answer, TagFromName.PatientAge);
    if (age.matches("\\d{3}[DWMY]"))
    {
      patient.ageValue = Integer.parseInt(age.substring(0, 3));
      patient.ageUnit = "DWMY".indexOf(age.charAt(3)) + 1;
    }
    AttributeList step = SequenceAttribute.getAttributeListFromWithinSequenceWithSingleItem(answer, SCHEDULED_PROCEDURE_STEP_SEQUENCE);
    if (step != null)
    {
      patient.modality = Attribute.getSingleStringValueOrEmptyString(step, TagFromName.Modality);
      int[] exam = ymd(Attribute.getSingleStringValueOrEmptyString(step, TagFromName.ScheduledProcedureStepStartDate));
      patient.examDate_Year = exam[0];
      patient.examDate_Month = exam[1];
      patient.examDate_Day = exam[2];
      String time = Attribute.getSingleStringValueOrEmptyString(step, TagFromName.ScheduledProcedureStepStartTime).replace(":", "");
      int[] hms = new int[3];
      for (int i = 0; i < 3 && time.length() >= 2 * i + 2; i++)
        hms[i] = Integer.parseInt(time.substring(2 * i, 2 * i + 2));
      patient.examTime_Hour = hms[0];
      patient.examTime_Minute = hms[1];
      patient.examTime_Second = hms[2];
    }
    return patient;
  }
}
