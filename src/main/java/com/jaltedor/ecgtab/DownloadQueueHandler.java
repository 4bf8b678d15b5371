/*
 * Runs FTP download control by message code. It starts the download runnable, passes each finished
 * file name to FtpDownloadThread.uiHandler and sets the progress dialog title. On a stop or
 * failure code it removes one pending name and sets FtpDownloadThread.stopFlag to -1.
 */
package com.jaltedor.ecgtab;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jaltedor.ecgtab.activity.DatabaseActivity;

class DownloadQueueHandler extends Handler {

	final FtpDownloadThread downloadQueue;

	DownloadQueueHandler(FtpDownloadThread downloadTask) {
		super();
		downloadQueue = downloadTask;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
			case 301:
				String completedData = FtpDownloadThread.pendingNames.poll();
				
				if (completedData != null 
						&& !completedData.isEmpty()) {
					Message downloadMessages = new Message();
					downloadMessages.what = 301;
					Bundle bundle = new Bundle();

					bundle.putString("DownloadedFileName", completedData);
					// The counter is read before it is increased below, so the +1 counts this
					// file: with maxProgress 3 and failCount 2 the flag is true.
					bundle.putBoolean("IsLastFile", (downloadQueue.failCount + 1) >= downloadQueue.maxProgress);

					downloadMessages.setData(bundle);
					FtpDownloadThread.uiHandler.sendMessage(downloadMessages);
				}

				// Increased even when no name was queued.
				downloadQueue.failCount += 1;

				if (downloadQueue.failCount >= downloadQueue.maxProgress) ;
				break;

			case 302:
			case 305:
				FtpDownloadThread.pendingNames.poll();
				FtpDownloadThread.stopFlag = -1;//停止标记
				break;

			case 304:
				new Thread(new FtpDownloadRunnable(this)).start();//创建下载文件的线程
				break;
			case 306:
				FtpDownloadThread.pendingNames.poll();
				FtpDownloadThread.stopFlag = -1;
				AppUtils.deleteFiles(downloadQueue.fileList);
				break;

			case 309:
				ProgressDialogs.getDialog()
						.setTitle(String.format(DatabaseActivity.downloadingFilePrompt, 
								FtpDownloadThread.completedNames.poll()));//进度弹框标题显示文件名

				break;
			default:
				break;
		}
	}
}
