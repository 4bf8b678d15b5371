/*
 * Holds one ECG record as public fields: patient and login data, recording settings, overall
 * measurements and per-lead arrays. The nested types group per-beat positions, per-lead boundary
 * points and per-lead amplitude and duration values. The setters store these by index into
 * fixed-size arrays.
 */
package com.jaltedor.ecgtab;

public class XML_Data_Class {
	
	public int Version;

	public String LoginName;
	public String LoginPassword;
	public String Name;
	public String Gender;
	public int Age;
	public int Birthday_Year;
	public int Birthday_Month;
	public int Birthday_Day;
	public String ID;
	public String[] checkDate = new String[3];
	public String[] checkTime = new String[3];
	public int RecordSecond;
	public int Code1;
	public int FLP;
	public int FHP;
	public int LS;
	public int FNotch;
	public String analysisResult;

	public int pm_AnalysisState;
	public int pm_HeartRate;
	public int pm_TAxis;
	public int pm_QRSAxis;
	public int pm_PAxis;
	public String pm_SV1;
	public String pm_RV5;
	public String pm_SV1V2;
	public String pm_RV5V6;
	public String pm_RV1SV5;
	public String pm_RV5SV1;
	public int pm_RRInterval;
	public int pm_PRInterval;
	public int pm_QRSDuration;
	public int pm_PExist;
	public int pm_PWidth;
	public int pm_QTC;
	public int pm_QTD;

	public short dm_PStart;
	public short dm_PEnd;
	public short dm_QRSStart;
	public short dm_QRSEnd;
	public short dm_TEnd;
	
	/**
	 * Twelve slots, the same length as dm_Data and param; checkDate and checkTime hold three parts
	 * each.
	 */
	public String[] LeadString = new String[12];

	public String[] Option = new String[8];
	/**
	 * There is only one heart-beat slot, so setSingelHeartBeatAttribute accepts index 0 alone.
	 */
	public HeartBeat[] heartBeat = new HeartBeat[1];
	public DM_Src_Data[] dm_Data = new DM_Src_Data[12];
	public Parameter[] param = new Parameter[12];
	static class HeartBeat{
		public int RRInterval;
		public int Morph;
		public int PStart;
		public int PEnd;
		public int QRSStart;
		public int QRSEnd;
		public int TEnd;
	}
	
	static class DM_Src_Data{
		public String DM_LeadString;
		public short PStart;
		public short PEnd;
		public short QRSStart;
		public short QRSEnd;
		public short TEnd;
	}
	static class Parameter{
		String QRSName;
		float AreaRatio;
		int QRSArea;
		int Qamp;
		int Ramp;
		int Ramp2;
		int Samp;
		int Samp2;
		int Tamp;
		int Tamp2;
		int Pamp;
		int Pamp2;
		int QDur;
		int RDur;
		int RDur2;
		int SDur;
		int SDur2;
		int PDur;
		int PDur2;
		int TampMode;
		int Tup;
		int STj;
		int ST40;
		int ST60;
		int STmid;
		int STend;
		int VAT;
	}
	
	
	/**
	 * Each setter ignores an index at or beyond the length of its array, without raising an error.
	 * A negative index still throws ArrayIndexOutOfBoundsException.
	 */
	public void setSrcData(int index ,String singleLeadString){
		if(index < 12)
			LeadString[index] = singleLeadString;
	}
	public void setSingelHeartBeatAttribute(int index,HeartBeat singleHeartBeat){
		if(index < 1)
			heartBeat[index] = singleHeartBeat;
	}
	public void setSingleDM_Src_Data(int index,DM_Src_Data singleData){
		if(index < 12)
			dm_Data[index] = singleData;
	}
	public void setSingelParamAttribute(int index,Parameter singleparam){
		if(index < 12)
			param[index] = singleparam;
	}
}
