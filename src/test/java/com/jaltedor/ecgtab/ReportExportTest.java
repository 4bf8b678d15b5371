package com.jaltedor.ecgtab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.BitmapFactory;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * PDF and JPG reports and the old-XML and BKG exports, through EcgExporter as EcgWorkerTask and ECG_DrawView call it, of the
 * record that a recording on the main screen saves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ReportExportTest {
	private static final int[] LEADS = { 1, 6, 10, 0 };
	/** The record of one recording and its heart rate, shared by the tests of this class. */
	private static String record;
	private static int heartRate;
	private final String in = AppUtils.AppPaths.dataDir;
	private final String out = AppUtils.AppPaths.exportDir;
	private Context context;

	@Before
	public void setUp() {
		// The main screen sets the report labels (loadStrings); the first test records on it.
		RuntimeEnvironment.getApplication().getSharedPreferences("ECGTAB_CONFIG", Context.MODE_PRIVATE).edit()
				.putBoolean("IsDemoMode", true).commit();
		ECG_Main_Activity main = MainScreen.start();
		context = main;
		if (record == null) {
			ECG_DrawView.patientNameText = "Alice Smith";
			main.findViewById(R.id.START).performClick();
			MainScreen.pump(14000);
			record = ECG_DrawView.xmlFileName;
			heartRate = ECG_Analysis.analysis_HR;
		}
	}

	@Test
	public void pdfReportShowsPatientAndHeartRateInEveryLayout() throws Exception {
		for (int layout = 0; layout < 16; layout++) {
			String pdf = EcgExporter.exportReport(in, record, out, context, layout, LEADS, 2, 4, 0, 1, 1, false);
			assertEquals(record.replace(".xml", ".pdf"), pdf);
			String text = PdfTextExtractor.getTextFromPage(new PdfReader(out + pdf), 1);
			assertTrue(layout + ": " + text, text.contains("Alice Smith"));
			assertTrue(layout + ": " + text, text.contains(heartRate + " bpm"));
			// Paper speed 1 and gain 1 print as 25 mm/s and 10 mm/mV.
			assertTrue(layout + ": " + text, text.contains("25mm/s 10mm/mV"));
		}
	}

	@Test
	public void jpgReportHasThePageSizeOfItsLayout() throws Exception {
		for (int layout : new int[] { 3, 11 }) {
			String jpg = EcgExporter.exportJpeg(in, record, out, context, layout, LEADS, 2, 4, 0, 1, 1);
			assertEquals(record.replace(".xml", ".jpg"), jpg);
			BitmapFactory.Options size = new BitmapFactory.Options();
			size.inJustDecodeBounds = true;
			try (FileInputStream f = new FileInputStream(out + jpg)) {
				BitmapFactory.decodeStream(f, null, size);
			}
			// Layouts 0..7 are A4 portrait, 8..15 landscape, at 10 px/mm.
			assertEquals(layout < 8 ? 2100 : 2970, size.outWidth);
			assertEquals(layout < 8 ? 2970 : 2100, size.outHeight);
		}
		// A folder that isn't there gets no report, and the export says so.
		assertEquals("", EcgExporter.exportJpeg(in, record, out + "missing/", context, 3, LEADS, 2, 4, 0, 1, 1));
	}

	@Test
	public void oldXmlAndBkgExportsWriteTheRecord() throws Exception {
		assertTrue(EcgExporter.exportOldXml(in, record, out));
		String old = new String(Files.readAllBytes(new File(out + record).toPath()), "UTF-8");
		assertTrue(old, old.contains("<Name>Alice Smith</Name>"));
		assertTrue(old, old.contains("HeartRate=\"" + heartRate + "\""));
		assertTrue(EcgExporter.exportBkg(in, record, out));
		assertTrue(new File(out + record.replace(".xml", ".bkg")).length() > 0);
	}
}
