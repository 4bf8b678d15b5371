/*
 * Polls the shared download state every 100 ms while stopFlag is 0, copying the static progress
 * into the dialog only while it is below maxProgress. On cancellation it waits until pendingNames
 * is empty, posts 400 to uiHandler, quits the worker looper and stops polling.
 */
package com.jaltedor.ecgtab;

class FtpDownloadProgressRunnable implements Runnable {

    final FtpDownloadThread downloader;

    FtpDownloadProgressRunnable(FtpDownloadThread downloadThread) {
        this.downloader = downloadThread;
    }

    @Override
    public void run() {
        while (FtpDownloadThread.stopFlag == 0) {
            if (FtpDownloadThread.cancelled) {
                // wait until the pending queue has been drained
                while (FtpDownloadThread.pendingNames.peek() != null) {
                }
                FtpDownloadThread.uiHandler.sendEmptyMessage(400);
                FtpDownloadThread.workerHandler.getLooper().quit();
                break;
            } else {
                ProgressDialogs.setMessage("asdasd");
                if (FtpDownloadThread.progress < downloader.maxProgress)
                    ProgressDialogs.getDialog().setProgress(FtpDownloadThread.progress);

                try {
                    Thread.sleep(100);
                } catch (InterruptedException ignored) {
                }
            }

        }
    }

}
