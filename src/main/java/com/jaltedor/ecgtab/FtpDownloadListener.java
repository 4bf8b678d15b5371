package com.jaltedor.ecgtab;

import common.util.log.Logger;

/**
 * Callbacks go to whichever handler was last stored in the static workerHandler, not necessarily
 * this listener's downloader.
 */
class FtpDownloadListener implements b.a.a.j
{
    final FtpDownloadThread downloader;

    FtpDownloadListener(FtpDownloadThread downloadThread) {
        this.downloader = downloadThread;
    }

    @Override
    public void a(int readCount) {
    }

    @Override
    public void a() {
        Logger.e("completed");
        FtpDownloadThread.workerHandler.sendEmptyMessage(301);
    }

    @Override
    public void b() {

    }

    @Override
    public void c() {
        Logger.e("failed");

        FtpDownloadThread.workerHandler.sendEmptyMessage(302);
    }

    @Override
    public void d() {
        FtpDownloadThread.workerHandler.sendEmptyMessage(305);
    }
}
