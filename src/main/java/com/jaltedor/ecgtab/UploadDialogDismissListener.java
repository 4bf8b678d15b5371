package com.jaltedor.ecgtab;

import android.content.DialogInterface;

class UploadDialogDismissListener implements DialogInterface.OnDismissListener {

    final EcgUploadThread uploader;
    UploadDialogDismissListener(EcgUploadThread uploadThread) {
        this.uploader = uploadThread;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Cancelling sets the flag first, so a cancelled dialog returns here without sending 207
        // or quitting the worker looper.
        if (EcgUploadThread.cancelled)
            return;

        // dismissed without cancelling: report the end of the transfer and stop the worker loop
        uploader.uiHandler.sendEmptyMessage(207);
        uploader.workerHandler.getLooper().quit();
    }
}
