package com.jaltedor.ecgtab;

import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test helper: a saved record written through the app's own EcgExporter (and the record file stand-in), and a PrintManager
 * that keeps the job it is handed (Robolectric has no print service).
 */
public final class ReportRecords {
	static final String NAME = "rec0001.xml";

	private ReportRecords() {
	}

	/** Saves a 10 s, 500 Hz, 12-lead record of Alice Smith (HR 72) as dataDir + NAME, as ECG_DrawView saves one. */
	public static void saveRecord() {
		EcgExporter sfo = new EcgExporter(ECG_DrawView.bufferLength * 12, 600 * 12);
		GenerateData g = new GenerateData();
		g.m_Device = new DeviceInfo();
		g.m_Patient = new PatientInformation();
		g.m_Patient.m_sFName = "Alice Smith";
		g.m_Patient.m_sPID = "P123";
		g.m_Patient.m_nSex = 1;
		g.m_Patient.m_Age = number(44);
		g.m_Patient.m_Height = number(165);
		g.m_Patient.m_Weight = number(60);
		g.m_Patient.m_HighPressure = number(120);
		g.m_Patient.m_LowPressure = number(80);
		g.m_Patient.m_Birth = new Date();
		g.m_Patient.m_ApplyDate = dateTime();
		g.m_Patient.m_sUserDefined = new String[] { "", "", "", "", "", "", "", "" };
		g.m_Hospital = new HospitalInfo();
		g.m_Hospital.m_sHospitalName = "General Hospital";
		g.m_Hospital.m_sDepartment = "Cardiology";
		g.m_Hospital.m_CheckDate = dateTime();
		g.m_Hospital.m_AuditDate = dateTime();
		g.m_Hospital.m_CheckDate.m_Date.m_nYear = 2024;
		g.m_Hospital.m_CheckDate.m_Date.m_nMonth = 3;
		g.m_Hospital.m_CheckDate.m_Date.m_nDay = 5;
		g.m_Filter = new FilterInfo();
		g.m_Filter.m_nHPType = 13;
		g.m_Filter.m_nLPType = 10;
		g.m_Filter.m_nEMGType = 12;
		g.m_Filter.m_nNotchType = 1;
		g.m_Param = new AnalysisMeasurements();
		g.m_Param.m_nHR = 72;
		g.m_Param.m_bPExits = true;
		g.m_Param.m_nPRInterval = 160;
		g.m_Param.m_nQRSDuration = 90;
		g.m_Param.m_nQTInterval = 380;
		g.m_Param.m_nQTcInterval = 410;
		g.m_Param.m_nRV5 = 1200;
		g.m_Param.m_nSV1 = -800;
		g.m_Result = new AnalysisDiagnosis[10];
		g.m_Result[0] = new AnalysisDiagnosis();
		g.m_Result[0].m_sDiagnosisText = "Normal ECG";
		g.m_Result[1] = new AnalysisDiagnosis();
		g.m_Result[1].m_sDiagnosisText = "Sinus rhythm";
		g.m_Waveform = new WaveformDataInfo();
		g.m_Waveform.m_nLeads = 12;
		g.m_Waveform.m_nSampleRate = 500;
		g.m_Waveform.m_nSaveSecond = 10;
		g.m_Waveform.m_nECGDataLength = 5000;
		g.m_Waveform.m_nDomDataLength = 600;
		g.m_Waveform.m_GlobalWavePos = new LeadWavePos();
		g.m_Waveform.m_LeadWavePos = new LeadWavePos[12];
		g.m_Waveform.m_MeasInfo = new LeadMeasInfo[12];
		for (int i = 0; i < 12; i++) {
			g.m_Waveform.m_LeadWavePos[i] = new LeadWavePos();
			g.m_Waveform.m_MeasInfo[i] = new LeadMeasInfo();
		}
		sfo.ecgData = g;
		// One R spike every 833 ms (72 bpm) in every lead.
		for (int lead = 0; lead < 12; lead++) {
			for (int i = 0; i < 5000; i++) {
				sfo.samples[lead * ECG_DrawView.bufferLength + i] = (short) (i % 417 < 20 ? 1000 : 0);
			}
		}
		if (!sfo.saveStandardFile(1, AppUtils.AppPaths.dataDir + NAME)) {
			throw new AssertionError("record not saved");
		}
	}

	private static ComplexNumber number(int n) {
		ComplexNumber c = new ComplexNumber();
		c.nNumber = n;
		c.nUnit = 1;
		return c;
	}

	private static DateTime dateTime() {
		DateTime t = new DateTime();
		t.m_Date = new Date();
		t.m_Time = new Time();
		return t;
	}

	/** Keeps the last job handed to PrintManager.print. */
	@Implements(PrintManager.class)
	public static class RecordingPrintManager {
		public static String job;
		public static PrintDocumentAdapter adapter;
		public static PrintAttributes attributes;

		@Implementation
		protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes printAttributes) {
			job = printJobName;
			adapter = documentAdapter;
			attributes = printAttributes;
			return null;
		}
	}
}
