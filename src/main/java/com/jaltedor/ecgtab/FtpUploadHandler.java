/*
 * Runs the FTP side of an upload. Transfer callbacks arrive as codes 101, 102 and 105; 104 starts
 * FileUploadRunnable on a new thread, 106 stops and deletes the temporary files, and 109 names the
 * next file in the progress dialog title. prefixQueue and fileGuidQueue hold one entry per file in
 * transfer order. Their heads are peeked on success and polled on success, failure and abort, so
 * the two queues stay aligned. A success is forwarded to staticUploadHandler with the keys that
 * DrawViewHandler's code 101 reads.
 */
package com.jaltedor.ecgtab;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jaltedor.ecgtab.activity.DatabaseActivity;
import common.util.log.Logger;

/**
 * files:     com/jaltedor/ecgtab/FtpUploadHandler.java
 * function:  To handle the message in FtpUploadThread.
 */

class FtpUploadHandler extends Handler {
    final FtpUploadThread uploader;

    FtpUploadHandler(FtpUploadThread uploader){
        this.uploader = uploader;
    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
            // If FTP file upload succeed
            case 101:
                Logger.e("FTP_Upload - FTP_UPLOAD_SUCCESS");
                String origVal = FtpUploadThread.prefixQueue.peek();
                String uploadFileGuid = FtpUploadThread.fileGuidQueue.peek(); // filename without '.xml'
                Logger.e("FTP_Upload - FTP_UPLOAD_SUCCESS - prefix:" + origVal + ",tmpStr: " + uploadFileGuid);
                if (uploadFileGuid != null && !uploadFileGuid.isEmpty()) {
                    Message uploadMsg = new Message();
                    uploadMsg.what = 101;
                    Bundle bundle = new Bundle();
                    bundle.putString("UploadedFileName", uploadFileGuid);
                    // IsLastFile is computed before completedFiles is incremented; with 3 files
                    // and 2 completed, 2 + 1 >= 3 marks this one as the last.
                    bundle.putBoolean("IsLastFile", uploader.completedFiles + 1 >= uploader.totalFiles);
                    bundle.putBoolean("IsUpperJudge", origVal.equalsIgnoreCase("Upper_"));
                    uploadMsg.setData(bundle);
                    Logger.e("FTP_Upload - FTP_UPLOAD_SUCCESS - sendMessage");
                    FtpUploadThread.staticUploadHandler.sendMessage(uploadMsg);
                }
                // The temporary files are deleted once every file has completed.
                if (++uploader.completedFiles == uploader.totalFiles) {
                    AppUtils.deleteFilesList(AppUtils.AppPaths.tempDir, uploader.fileList, true);
                }
                FtpUploadThread.prefixQueue.poll();
                FtpUploadThread.fileGuidQueue.poll();
                break;

            // If FTP file upload failed, stop all work.
            case 102:
            // Failure and abort set uploadFinished to -1, which ends UploadProgressRunnable's loop
            // and makes code 107 report failure.
            case 105:
                FtpUploadThread.prefixQueue.poll();
                FtpUploadThread.fileGuidQueue.poll();
                FtpUploadThread.uploadFinished = -1;
                break;

            // Start the file upload thread
            case 104:
                Thread thread = new Thread(new FileUploadRunnable(this));
                thread.start();
                break;

            // Stop all work and delete the temporary files
            case 106:
                FtpUploadThread.prefixQueue.poll();
                FtpUploadThread.fileGuidQueue.poll();
                FtpUploadThread.uploadFinished = -1;
                AppUtils.deleteFilesList(AppUtils.AppPaths.tempDir, uploader.fileList, true);
                break;

            case 109:
                String tmpValue = (String) FtpUploadThread.fileNameQueue.poll();
                ProgressDialogs.getDialog().setTitle(String.format(DatabaseActivity.uploadingFilePrompt, tmpValue + ".xml"));
                break;

            default:
                break;
        }
    }
}
