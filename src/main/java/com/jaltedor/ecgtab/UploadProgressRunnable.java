package com.jaltedor.ecgtab;

/**
 * files:     com/jaltedor/ecgtab/UploadProgressRunnable.java
 * function:  To update the progress in DelimiterConfig.
 */
class UploadProgressRunnable implements Runnable {
    final DelimiterConfig uploader;

    UploadProgressRunnable(DelimiterConfig uploader){
        this.uploader = uploader;
    }

    @Override
    public void run() {
        // Polls every 100 ms until uploadFinished leaves 0.
        while (DelimiterConfig.uploadFinished == 0) {
            if (DelimiterConfig.uploadCancelled) {
                // On cancel, waits until fileGuidQueue is empty, then posts 400 and quits the
                // upload looper so no further upload messages run.
                while (DelimiterConfig.fileGuidQueue.peek() != null) {
                }
                DelimiterConfig.staticUploadHandler.sendEmptyMessage(400);
                DelimiterConfig.uploadHandler.getLooper().quit();
                return;
            }
            // The bar is set only for indexes below totalFiles.
            if (DelimiterConfig.uploadIndex < uploader.totalFiles) {
                ProgressDialogs.getDialog().setProgress(DelimiterConfig.uploadIndex);
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e2) {
            }
        }
    }
}
