/*
 * On click, starts the activity's QR code scan at once if camera access needs no runtime request
 * or is already granted; otherwise it asks for the camera permission with request code 3.
 */
package com.jaltedor.ecgtab;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

class CameraPermissionListener implements View.OnClickListener
{
	 final ECG_Main_Activity activity;
	
     CameraPermissionListener(ECG_Main_Activity a)
	 {
		this.activity = a;
	 }
		
	 /**
	  * After a permission request the scan is not started here; Android sends the request result
	  * back to the activity.
	  */
	 public void onClick(final View v)
	 {
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (ContextCompat.checkSelfPermission(this.activity,Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) //judgement weither Android 6.0 version or later and weither is there a right
	    	ActivityCompat.requestPermissions(this.activity, new String[]{Manifest.permission.CAMERA}, 3);
	    else
	    	this.activity.startQrCodeScan();
	 }
}
