/*
 * Logs in, runs the transfer only if login succeeded, posts 106 to FtpUploadThread.uploadHandler
 * if either step failed, then calls disconnect on the same object.
 */
package com.jaltedor.ecgtab;

import common.util.log.Logger;

class FileUploadRunnable implements Runnable
{
    final FtpUploadHandler uploader;

    FileUploadRunnable(FtpUploadHandler uploadHandler) {
        uploader = uploadHandler;
    }

    public void run() {
        boolean isTransferSuccess = uploader.uploader.login();
        if (isTransferSuccess) {
            Logger.e("FTP upload file begin.");
            isTransferSuccess = uploader.uploader.downloadFiles();
        }
        if (!isTransferSuccess) {
            Logger.e("FTP upload file failed.");
            FtpUploadThread.uploadHandler.sendEmptyMessage(106);
        }
        uploader.uploader.disconnect();
    }
}
