/*
 * Stand-in for the maker's DICOM/HL7 client library (not to be had): one patient of a worklist or
 * HL7 answer. Unknown dates are 0/0/0.
 */
package com.jaltedor.dcmhl7;

public class DicomPatientInfo
{
  public static final int AgeUnit_None = 0;
  public static final int AgeUnit_Day = 1;
  public static final int AgeUnit_Week = 2;
  public static final int AgeUnit_Month = 3;
  public static final int AgeUnit_Year = 4;

  public String id = "";
  public String familyName = "";
  public String givenName = "";
  public String sex = "";
  public String modality = "";

  public int ageUnit = AgeUnit_None;
  public int ageValue;

  public int birthDate_Year;
  public int birthDate_Month;
  public int birthDate_Day;

  public int examDate_Year;
  public int examDate_Month;
  public int examDate_Day;
  public int examTime_Hour;
  public int examTime_Minute;
  public int examTime_Second;
}
