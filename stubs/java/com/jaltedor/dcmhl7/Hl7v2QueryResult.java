/*
 * Stand-in for the maker's DICOM/HL7 client library (not to be had): the answer of an HL7 patient
 * query. errCode 0 is success; patientInfo.id stays "" when no patient was found.
 */
package com.jaltedor.dcmhl7;

public class Hl7v2QueryResult
{
  public static final int ErrCode_None = 0;
  /** No MLLP connection to the server, or no answer in time. */
  public static final int ErrCode_Connect = 1;
  /** The answer could not be parsed. */
  public static final int ErrCode_Message = 2;
  /** The server answered with an AE (application error) acknowledgement. */
  public static final int ErrCode_Error = 3;
  /** The server answered with an AR (application reject) acknowledgement. */
  public static final int ErrCode_Reject = 4;

  public int errCode = ErrCode_None;
  public DicomPatientInfo patientInfo = new DicomPatientInfo();
}
