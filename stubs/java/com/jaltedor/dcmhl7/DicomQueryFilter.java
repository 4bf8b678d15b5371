/*
 * Stand-in for the maker's DICOM/HL7 client library (not to be had): the matching keys of a
 * worklist query. A key is sent as a filter only when its isEnable flag is set.
 */
package com.jaltedor.dcmhl7;

public class DicomQueryFilter
{
  public boolean isEnableId;
  public String id = "";

  public boolean isEnableExamDateStart;
  public int examDateStart_Year;
  public int examDateStart_Month;
  public int examDateStart_Day;

  public boolean isEnableExamDateEnd;
  public int examDateEnd_Year;
  public int examDateEnd_Month;
  public int examDateEnd_Day;
}
