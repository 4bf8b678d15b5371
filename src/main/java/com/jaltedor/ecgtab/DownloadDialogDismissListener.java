package com.jaltedor.ecgtab;

import android.content.DialogInterface;

class DownloadDialogDismissListener implements DialogInterface.OnDismissListener {

    final FtpDownloadThread downloader;
    DownloadDialogDismissListener(FtpDownloadThread downloadThread) {
        this.downloader = downloadThread;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // A cancelled dialog returns here, so 307 is not sent and the worker looper keeps running.
        if (FtpDownloadThread.cancelled)
            return;

        // dismissed without cancelling: report the end of the transfer and stop the worker loop
        FtpDownloadThread.uiHandler.sendEmptyMessage(307);
        FtpDownloadThread.workerHandler.getLooper().quit();
    }
}
