/*
 * Stand-in for the maker's DICOM/HL7 client library (not to be had): the answer of a worklist
 * query, errCode ErrCode_None on success.
 */
package com.jaltedor.dcmhl7;

public class DicomQueryResult
{
  public static final int ErrCode_None = 0;
  /** No TCP connection to the server. */
  public static final int ErrCode_Connect = 1;
  /** The association or the query failed: rejected, aborted, or a failure status. */
  public static final int ErrCode_Association = 2;
  /** The query or an answer could not be encoded or decoded. */
  public static final int ErrCode_Query = 3;

  public int errCode = ErrCode_None;
  public int patientCnt;
  public DicomPatientInfo[] patientInfo = new DicomPatientInfo[0];
}
