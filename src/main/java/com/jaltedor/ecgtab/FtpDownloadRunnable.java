/*
 * Performs one FTP session on its own thread: login, then download. A failure at either step posts
 * 306 to FtpDownloadThread.workerHandler, and disconnect is called on success and on failure.
 */
package com.jaltedor.ecgtab;

import common.util.log.Logger;

class FtpDownloadRunnable implements Runnable {
	
	final com.jaltedor.ecgtab.DownloadQueueHandler handler;

	@Override
	public void run() {
		boolean flag = handler.downloadQueue.login();
		if (flag) {
			Logger.e("FTP download file begin.");
			flag = handler.downloadQueue.downloadFiles();
		}
		if (!flag) {
			Logger.e("FTP download file failed.");
			FtpDownloadThread.workerHandler.sendEmptyMessage(306);
		}
		handler.downloadQueue.disconnect();
	}

	FtpDownloadRunnable(com.jaltedor.ecgtab.DownloadQueueHandler handler) {
		super();
		this.handler = handler;
	}
}
