/*
 * Forwards ftp4j transfer callbacks to FtpDownloadThread's static workerHandler as messages: 301
 * on completion, 302 on failure and 305 on abort, while the start and byte-count callbacks do
 * nothing. workerHandler must exist before any download begins.
 */
package com.jaltedor.ecgtab;

import it.sauronsoftware.ftp4j.FTPDataTransferListener;

import common.util.log.Logger;

class FtpDownloadListener implements FTPDataTransferListener
{
    final FtpDownloadThread downloader;

    FtpDownloadListener(FtpDownloadThread downloadThread) {
        this.downloader = downloadThread;
    }

    @Override
    public void transferred(int readCount) {
    }

    @Override
    public void completed() {
        Logger.e("completed");
        FtpDownloadThread.workerHandler.sendEmptyMessage(301);
    }

    @Override
    public void started() {

    }

    @Override
    public void failed() {
        Logger.e("failed");

        FtpDownloadThread.workerHandler.sendEmptyMessage(302);
    }

    @Override
    public void aborted() {
        FtpDownloadThread.workerHandler.sendEmptyMessage(305);
    }
}
