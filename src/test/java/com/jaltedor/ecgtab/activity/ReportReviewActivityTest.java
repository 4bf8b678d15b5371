/*
 * Writes two small JPEG pages into the data folder, opens the review screen on them through intent
 * extras, and walks its options menu. On the first page only next is enabled, after one next only
 * the previous-page item is, and print hands a job to the recording PrintManager shadow. The menu
 * is a RoboMenu filled by onCreateOptionsMenu and driven through onOptionsItemSelected, so the
 * enabled states checked are the ones the activity sets on that same object.
 */
package com.jaltedor.ecgtab.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Menu;
import com.jaltedor.ecgtab.AppUtils;
import com.jaltedor.ecgtab.R;
import com.jaltedor.ecgtab.ReportRecords;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;

/** Review of a two-page image report: page navigation by menu index, and print of the page shown. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReportRecords.RecordingPrintManager.class)
public class ReportReviewActivityTest {
	@Test
	public void pagesAndPrint() throws Exception {
		new File(AppUtils.AppPaths.dataDir).mkdirs();
		for (String name : new String[] { "page1.jpg", "page2.jpg" }) {
			try (FileOutputStream f = new FileOutputStream(AppUtils.AppPaths.dataDir + name)) {
				// Each page is a blank 297 by 210 bitmap compressed to JPEG at quality 80, which
				// is enough for the activity to load.
				Bitmap.createBitmap(297, 210, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, f);
			}
		}
		Intent intent = new Intent().putExtra("ImageReportFile1Name", "page1.jpg").putExtra("ImageReportFile2Name", "page2.jpg")
				.putExtra("NumberOfPages", 2);
		ReportReviewActivity activity = Robolectric.buildActivity(ReportReviewActivity.class, intent).setup().get();
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		// On page one of two, the previous-page item (menu_action_last_page) is off and next is
		// on; after one next they swap.
		assertFalse(menu.findItem(R.id.menu_action_last_page).isEnabled());
		assertTrue(menu.findItem(R.id.menu_action_next_page).isEnabled());
		activity.onOptionsItemSelected(menu.findItem(R.id.menu_action_next_page));
		assertTrue(menu.findItem(R.id.menu_action_last_page).isEnabled());
		assertFalse(menu.findItem(R.id.menu_action_next_page).isEnabled());
		// Cleared so the assertion below sees only the job started by this print click.
		ReportRecords.RecordingPrintManager.job = null;
		activity.onOptionsItemSelected(menu.findItem(R.id.menu_action_print));
		assertEquals("TabletEcgPrint", ReportRecords.RecordingPrintManager.job);
	}
}
