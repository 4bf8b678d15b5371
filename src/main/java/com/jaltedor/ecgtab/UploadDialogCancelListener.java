/*
 * Marks the upload as cancelled when its progress dialog is cancelled, so uploadFiles stops before
 * taking its next file.
 */
package com.jaltedor.ecgtab;

import android.content.DialogInterface;

class UploadDialogCancelListener implements DialogInterface.OnCancelListener {

    final EcgUploadThread uploader;
    UploadDialogCancelListener(EcgUploadThread uploadThread) {
        this.uploader = uploadThread;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        EcgUploadThread.cancelled = true;
    }
}
