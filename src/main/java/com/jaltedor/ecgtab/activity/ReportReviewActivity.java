/*
 * Shows one or two report page images, named by Intent extras and read from
 * AppUtils.AppPaths.dataDir, in a zoomable WebView. Menu items switch pages, print the current
 * page or go back. Page setup runs in onCreateOptionsMenu rather than onCreate because it enables
 * and disables menu items and so needs the inflated menu. Each page's aspect ratio is compared
 * with the view's once, and the result picks how loadPageHtml scales that page each time it is
 * shown. currentPage records which page is on screen so printing uses the same file.
 */
package com.jaltedor.ecgtab.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.print.PrintHelper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.webkit.WebView;

import common.util.log.Logger;
import com.jaltedor.ecgtab.AppUtils;
import com.jaltedor.ecgtab.ECG_Main_Activity;
import com.jaltedor.ecgtab.R;

public class ReportReviewActivity extends Activity
{
	/**
	 * File names relative to dataDir; each stays empty when its extra is missing or empty.
	 */
	private String imageFile1Name = "";
	private String imageFile2Name = "";
	private int numberOfPages = 0;
	/**
	 * 1 or 2 once a page is loaded; stays 0 when NumberOfPages is out of range.
	 */
	private int currentPage = 0;

	private Menu menu;

	private WebView webView = null;

	/**
	 * Whether each page is scaled to the view's width (true) or to its height (false), as decided
	 * by isWithinBounds.
	 */
	boolean page1Fits = false;
	boolean page2Fits = false;

	/**
	 * Wraps the image in a minimal HTML page; the file URL doubles as the base URL, so the img src
	 * resolves to the same local file.
	 */
	private void loadPageHtml(WebView wv, String filePath, boolean fitInWindow)
	{
		String imagePath = "file://" + filePath;
		String html = "";

		// Fit mode stretches the image to full width with proportional height; otherwise it fills
		// the full height and the width follows.
		if (fitInWindow)
			html = "<HTML><div align=\"center\" style=\"width: 100%; height: auto\"; margin=\"0px\"><img src=\"" + imagePath + "\" style=\"width: 100%; height: auto; margin: auto\"/></div>";
		else
			html = "<HTML><div align=\"center\" style=\"width: auto; height: 100%\"; margin=\"0px\"><img src=\"" + imagePath + "\" style=\"width: auto; height: 100%; margin: auto\"/></div>";

		wv.loadDataWithBaseURL(imagePath, html, "text/html", "utf-8", null);
	}

	private void readImageSize(String filePath, int[] imageSize)
	{
		BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
		// inJustDecodeBounds reads only the image header, so no pixel memory is allocated; if
		// decoding fails, BitmapFactory reports -1 for width and height.
		bmpOptions.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(filePath, bmpOptions);

		imageSize[0] = bmpOptions.outWidth;
		imageSize[1] = bmpOptions.outHeight;
	}

	/**
	 * Returns true when the bitmap is at least as wide, relative to its height, as the view.
	 * Example: a 1920x1200 view (1.6) with a 2000x1000 page (2.0) gives true, so the page is
	 * fitted to width; a 1000x1000 page (1.0) gives false and is fitted to height.
	 */
	private boolean isWithinBounds(int viewWidth, int viewHeight, int bmpWidth, int bmpHeight)
	{
		double viewRatio = (double)viewWidth * 1.0 / (double)viewHeight;
		double bmpRatio = (double)bmpWidth * 1.0 / (double)bmpHeight;

		if (viewRatio > bmpRatio)
			return false;

		return true;
	}

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Full backlight only when bright screen is enabled outside standard mode.
        if (ECG_Main_Activity.brightScreenEnabled && (ECG_Main_Activity.isStandardMode == false)){
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.screenBrightness = 1.0f;
            getWindow().setAttributes(lp);
        }
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Both branches lock to landscape; the sensor variant also allows the reversed landscape
		// orientation.
		if (ECG_Main_Activity.isLandscape) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		else
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
        setContentView(R.layout.activity_report_review);

		if (ECG_Main_Activity.hideActionBarIcon)
			getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		
        // Default result handed back to the caller; nothing in this activity replaces it.
        setResult(RESULT_CANCELED);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_report_review, menu);

		this.menu = menu;

		webView = (WebView)findViewById(R.id.web_view_report);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);

		int viewWidth = webView.getWidth();
		int viewHeight = webView.getHeight();
		if ((viewWidth == 0) || (viewHeight == 0))
		{
			// The view is not laid out yet, so the screen size stands in for its size.
			viewWidth = getResources().getDisplayMetrics().widthPixels;
			viewHeight = getResources().getDisplayMetrics().heightPixels;
		}

		Intent starterIntent = getIntent();
		if (starterIntent != null)
		{
			String fileName = starterIntent.getStringExtra("ImageReportFile1Name");
			if ((fileName != null) && (!fileName.isEmpty()))
			{
				imageFile1Name = fileName;
			}
			fileName = starterIntent.getStringExtra("ImageReportFile2Name");
			if ((fileName != null) && (!fileName.isEmpty()))
			{
				imageFile2Name = fileName;
			}
			// Defaults to 0 when absent, which the range check below treats as having no pages.
			numberOfPages = starterIntent.getIntExtra("NumberOfPages",0);
		}

		Logger.e("ReportReviewActivity ImageReportFile1Name: " + imageFile1Name);
		Logger.e("ReportReviewActivity ImageReportFile2Name: " + imageFile2Name);
		Logger.e("ReportReviewActivity NumberOfPages: " + numberOfPages);

		// Menu items are addressed by position. Indexes 2 and 3 are toggled as the previous- and
		// next-page items, and item 1 is disabled as well when there is nothing to show.
		if ((numberOfPages > 0) && (numberOfPages <= 2))
		{
			if (numberOfPages == 1)
			{
				// A single page needs neither page-switch item.
				menu.getItem(2).setEnabled(false);
				menu.getItem(3).setEnabled(false);

				int[] bmpSize = new int[2];
				readImageSize(AppUtils.AppPaths.dataDir + imageFile1Name, bmpSize);
				page1Fits = isWithinBounds(viewWidth, viewHeight, bmpSize[0], bmpSize[1]);
			}
			else
			{
				// Two pages start on page 1, so only the previous-page item is disabled. Both
				// pages' fit modes are computed now, so switching later needs no further file
				// access.
				menu.getItem(2).setEnabled(false);

				int[] bmpSize = new int[2];
				readImageSize(AppUtils.AppPaths.dataDir + imageFile1Name, bmpSize);
				page1Fits = isWithinBounds(viewWidth, viewHeight, bmpSize[0], bmpSize[1]);
				Logger.e("viewWidth: " + viewWidth + ". viewHeight: " + viewHeight);
				Logger.e("bmpWidth: " + bmpSize[0] + ". bmpHeight: " + bmpSize[1]);

				bmpSize = new int[2];
				readImageSize(AppUtils.AppPaths.dataDir + imageFile2Name, bmpSize);
				page2Fits = isWithinBounds(viewWidth, viewHeight, bmpSize[0], bmpSize[1]);
			}
			// Page 1 is shown first in both cases.
			loadPageHtml(webView,AppUtils.AppPaths.dataDir + imageFile1Name,page1Fits);
			currentPage = 1;
		}
		else
		{
			// A page count outside 1 to 2 loads nothing and leaves currentPage at 0.
			menu.getItem(1).setEnabled(false);
			menu.getItem(2).setEnabled(false);
			menu.getItem(3).setEnabled(false);
		}

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == R.id.menu_action_back) {
			// Handed to ReportReviewBackRunnable on a new thread; the event still goes on to the
			// superclass.
			ReportReviewBackRunnable runnable = new ReportReviewBackRunnable(this);
			Thread backKeyThread = new Thread(runnable);
			backKeyThread.start();
            return super.onOptionsItemSelected(item);
        } else if (id == R.id.menu_action_print) {
			PrintHelper photoPrinter = new PrintHelper(this);
			// SCALE_MODE_FIT scales the whole bitmap onto the paper without cropping.
			photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);
			Bitmap bitmap;
			// Prints whichever page is on screen; any value other than 1 prints the second file.
			if (currentPage == 1)
				bitmap = BitmapFactory.decodeFile(AppUtils.AppPaths.dataDir + imageFile1Name);
			else
				bitmap = BitmapFactory.decodeFile(AppUtils.AppPaths.dataDir + imageFile2Name);
			photoPrinter.printBitmap("TabletEcgPrint", bitmap);
		} else if (id == R.id.menu_action_last_page) {
			// Switching pages reloads the stored file with its precomputed fit mode and flips
			// which page item is enabled, leaving only the move to the other page available.
			loadPageHtml(webView,AppUtils.AppPaths.dataDir + imageFile1Name,page1Fits);
			menu.getItem(2).setEnabled(false);
			menu.getItem(3).setEnabled(true);
			currentPage = 1;
		} else if (id == R.id.menu_action_next_page) {
			loadPageHtml(webView,AppUtils.AppPaths.dataDir + imageFile2Name,page2Fits);
			menu.getItem(2).setEnabled(true);
			menu.getItem(3).setEnabled(false);
			currentPage = 2;
		}

        return super.onOptionsItemSelected(item);
    }
}
