package com.jaltedor.ecgtab;

import android.content.DialogInterface;

/**
 * files:     com/jaltedor/ecgtab/UploadCancelListener.java
 * function:  To handle the upload listener event in FtpUploadThread.
 */
class UploadCancelListener implements DialogInterface.OnCancelListener {
    final FtpUploadThread uploader;

    UploadCancelListener(FtpUploadThread uploader){
        this.uploader = uploader;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Only sets the flag. UploadProgressRunnable sees it within 100 ms and ends the run.
        FtpUploadThread.uploadCancelled = true;
    }
}
