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
import org.robolectric.Robolectric;

/** PDF and JPG reports and the export formats of a saved record, through EcgExporter as EcgWorkerTask calls it. */
@RunWith(RobolectricTestRunner.class)
public class ReportExportTest {
	private static final int[] LEADS = { 1, 6, 10, 0 };
	private final String in = AppUtils.AppPaths.dataDir;
	private final String out = AppUtils.AppPaths.exportDir;
	private final String tmp = AppUtils.AppPaths.tempDir;
	private Context context;

	@Before
	public void setUp() {
		// The main screen sets the report labels (loadStrings) and loads the file library.
		context = Robolectric.buildActivity(ECG_Main_Activity.class).setup().get();
		new File(in).mkdirs();
		ReportRecords.saveRecord();
	}

	@Test
	public void pdfReportShowsPatientAndHeartRateInEveryLayout() throws Exception {
		for (int layout = 0; layout < 16; layout++) {
			String pdf = EcgExporter.exportReport(in, ReportRecords.NAME, out, context, layout, LEADS, 2, 4, 0, 1, 1, false);
			assertEquals("rec0001.pdf", pdf);
			String text = PdfTextExtractor.getTextFromPage(new PdfReader(out + pdf), 1);
			assertTrue(layout + ": " + text, text.contains("Alice Smith"));
			assertTrue(layout + ": " + text, text.contains("72 bpm"));
			// Paper speed 1 and gain 1 print as 25 mm/s and 10 mm/mV.
			assertTrue(layout + ": " + text, text.contains("25mm/s 10mm/mV"));
		}
	}

	@Test
	public void jpgReportHasThePageSizeOfItsLayout() throws Exception {
		for (int layout : new int[] { 3, 11 }) {
			String jpg = EcgExporter.exportJpeg(in, ReportRecords.NAME, out, context, layout, LEADS, 2, 4, 0, 1, 1);
			assertEquals("rec0001.jpg", jpg);
			BitmapFactory.Options size = new BitmapFactory.Options();
			size.inJustDecodeBounds = true;
			try (FileInputStream f = new FileInputStream(out + jpg)) {
				BitmapFactory.decodeStream(f, null, size);
			}
			// Layouts 0..7 are A4 portrait, 8..15 landscape, at 10 px/mm.
			assertEquals(layout < 8 ? 2100 : 2970, size.outWidth);
			assertEquals(layout < 8 ? 2970 : 2100, size.outHeight);
		}
	}

	@Test
	public void everyExportFormatWritesItsFile() throws Exception {
		assertTrue(EcgExporter.exportEmXml(in, ReportRecords.NAME, out, false));
		assertTrue(new File(out + "rec0001.xml").length() > 0);
		assertTrue(EcgExporter.exportScp(in, ReportRecords.NAME, out));
		assertTrue(new File(out + "rec0001.scp").length() > 0);
		assertTrue(EcgExporter.exportBkg(in, ReportRecords.NAME, out));
		assertTrue(new File(out + "rec0001.bkg").length() > 0);
		assertTrue(EcgExporter.exportDicom12Lead(in, ReportRecords.NAME, out));
		assertDcm();
		assertTrue(EcgExporter.exportDicomStandard(in, ReportRecords.NAME, out, tmp));
		assertDcm();
		assertTrue(EcgExporter.exportDicomPdf(in, ReportRecords.NAME, out, tmp, context, 0, LEADS, 2, 4, 0, 1, 1));
		assertDcm();
		assertTrue(EcgExporter.exportDicomImage(in, ReportRecords.NAME, out, tmp, context, 0, LEADS, 2, 4, 0, 1, 1));
		assertDcm();
		// The temporary files of the DICOM conversions are gone.
		assertEquals(0, new File(tmp).listFiles((d, n) -> n.startsWith("rec0001")).length);
		assertTrue(EcgExporter.exportFdaXml(in, ReportRecords.NAME, out));
		assertTrue(new String(Files.readAllBytes(new File(out + ReportRecords.NAME).toPath())).contains("AnnotatedECG"));
		assertTrue(EcgExporter.exportOldXml(in, ReportRecords.NAME, out));
		String old = new String(Files.readAllBytes(new File(out + ReportRecords.NAME).toPath()), "UTF-8");
		assertTrue(old, old.contains("<Name>Alice Smith</Name>"));
		assertTrue(old, old.contains("HeartRate=\"72\""));
	}

	private void assertDcm() {
		File dcm = new File(out + "rec0001.dcm");
		assertTrue(dcm.length() > 132);
		assertTrue(dcm.delete());
	}
}
