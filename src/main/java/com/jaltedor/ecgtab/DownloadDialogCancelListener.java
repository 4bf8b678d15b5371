/*
 * Marks the download as cancelled when its progress dialog is cancelled, by setting the shared
 * static flag that the download loop and the progress poller check.
 */
package com.jaltedor.ecgtab;

import android.content.DialogInterface;

class DownloadDialogCancelListener implements DialogInterface.OnCancelListener {

    final FtpDownloadThread downloader;
    DownloadDialogCancelListener(FtpDownloadThread downloadThread) {
        this.downloader = downloadThread;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        FtpDownloadThread.cancelled = true;
    }
}
