/*
 * Records a demo ECG on the main screen and answers the print options dialog with print mode 8. It
 * then checks that the PDF report rendered into the temporary folder reaches the recording
 * PrintManager shadow byte for byte. Rendering runs on the worker thread, and print is called from
 * the main looper, so the test polls the shadow's static job while idling that looper. It then
 * drives the captured adapter's onWrite itself and compares the output with the rendered file.
 */
package com.jaltedor.ecgtab;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Print from the main screen after a recording: the print dialog's answer renders the PDF report and hands it to the PrintManager. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi", shadows = ReportRecords.RecordingPrintManager.class)
public class ReportPrintTest {
	@Test
	public void printHandsThePdfReportToThePrintManager() throws Exception {
		// Demo mode is committed before MainScreen.start so the activity finds it when it comes
		// up.
		RuntimeEnvironment.getApplication().getSharedPreferences("ECGTAB_CONFIG", Context.MODE_PRIVATE).edit()
				.putBoolean("IsDemoMode", true).commit();
		ECG_Main_Activity activity = MainScreen.start();
		activity.findViewById(R.id.START).performClick();
		MainScreen.pump(14000);
		// The shadow keeps its job in a static field, so it is cleared here. The poll below then
		// waits only for the job from this print request, not one left by an earlier test.
		ReportRecords.RecordingPrintManager.job = null;
		Bundle answer = new Bundle();
		answer.putInt("PrintMode", 8);
		new PrintOptionsCallback(activity).onResult(true, answer);
		// EcgWorkerTask renders on its own thread; the dismiss handler prints on the main looper.
		for (int i = 0; i < 300 && ReportRecords.RecordingPrintManager.job == null; i++) {
			// At most 300 rounds of 50 ms, about 15 seconds, pass before the job assertion below
			// fails.
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("TabletEcgPdfPrint", ReportRecords.RecordingPrintManager.job);
		// Layout 8 and up is landscape.
		assertEquals(PrintAttributes.MediaSize.UNKNOWN_LANDSCAPE, ReportRecords.RecordingPrintManager.attributes.getMediaSize());
		// The rendered report lies in the temporary folder under the record's name, with .pdf in
		// place of .xml.
		File pdf = new File(AppUtils.AppPaths.tempDir + ECG_DrawView.xmlFileName.replace(".xml", ".pdf"));
		File printed = File.createTempFile("printed", ".pdf");
		ParcelFileDescriptor fd = ParcelFileDescriptor.open(printed, ParcelFileDescriptor.MODE_READ_WRITE);
		// A one-element array lets the anonymous callback hand the written pages back. It stays
		// null if onWrite never reports finishing, which assertNotNull catches.
		final PageRange[][] written = new PageRange[1][];
		ReportRecords.RecordingPrintManager.adapter.onWrite(new PageRange[] { PageRange.ALL_PAGES }, fd, new CancellationSignal(),
				new PrintDocumentAdapter.WriteResultCallback() {
					@Override
					public void onWriteFinished(PageRange[] pages) {
						written[0] = pages;
					}
				});
		fd.close();
		assertNotNull(written[0]);
		assertArrayEquals(Files.readAllBytes(pdf.toPath()), Files.readAllBytes(printed.toPath()));
	}
}
