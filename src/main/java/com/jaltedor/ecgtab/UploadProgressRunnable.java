/*
 * Polls every 100 ms while uploadFinished is 0, copying uploadIndex into the progress dialog while
 * it is below totalFiles.
 */
package com.jaltedor.ecgtab;

/**
 * files:     com/jaltedor/ecgtab/UploadProgressRunnable.java
 * function:  To update the progress in FtpUploadThread.
 */
class UploadProgressRunnable implements Runnable {
    final FtpUploadThread uploader;

    UploadProgressRunnable(FtpUploadThread uploader){
        this.uploader = uploader;
    }

    @Override
    public void run() {
        while (FtpUploadThread.uploadFinished == 0) {
            // On cancel it first waits until fileGuidQueue is empty, then sends 400 and quits the
            // upload looper.
            if (FtpUploadThread.uploadCancelled) {
                while (FtpUploadThread.fileGuidQueue.peek() != null) {
                }
                FtpUploadThread.staticUploadHandler.sendEmptyMessage(400);
                FtpUploadThread.uploadHandler.getLooper().quit();
                return;
            }
            if (FtpUploadThread.uploadIndex < uploader.totalFiles) {
                ProgressDialogs.getDialog().setProgress(FtpUploadThread.uploadIndex);
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e2) {
            }
        }
    }
}
