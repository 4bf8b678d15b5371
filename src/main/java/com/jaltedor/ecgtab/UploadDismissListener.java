/*
 * When the upload dialog is dismissed, reports the result with message 107 and quits the looper of
 * the upload handler's thread.
 */
package com.jaltedor.ecgtab;

import android.content.DialogInterface;

/**
 * files:     com/jaltedor/ecgtab/UploadDismissListener.java
 * function:  To handle the upload dismiss event in FtpUploadThread.
 */
class UploadDismissListener implements DialogInterface.OnDismissListener {
    final FtpUploadThread uploader;

    UploadDismissListener(FtpUploadThread uploader){
        this.uploader = uploader;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // A cancelled upload returns early, since UploadProgressRunnable then sends 400 and quits
        // that looper itself.
        if(FtpUploadThread.uploadCancelled) {
            return;
        }
        FtpUploadThread.staticUploadHandler.sendEmptyMessage(107);
        FtpUploadThread.uploadHandler.getLooper().quit();
    }
}
