package com.jaltedor.ecgtab;

import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Test helper: a PrintManager that keeps the job it is handed (Robolectric has no print service). */
public final class ReportRecords {
	private ReportRecords() {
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
