/*
 * Handles upload control messages: 204 starts uploadFiles on a new thread and each 201 counts one
 * finished file. 202, 205 and 206 set EcgUploadThread.uploadIndex to -1, and 206 also deletes
 * fileList.
 */
package com.jaltedor.ecgtab;

import android.os.Handler;
import android.os.Message;

class TransferHandler extends Handler {

	final EcgUploadThread transferTask;

	TransferHandler(EcgUploadThread uploadTask) {
		super();
		transferTask = uploadTask;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
			case 201: {
				transferTask.completedCount += 1;
				// When the count reaches timeoutSeconds, for example 5 of 5, uploadIndex becomes
				// 1, which ends ProgressUpdater's loop, and the listed temp files are deleted.
				if (transferTask.completedCount == transferTask.timeoutSeconds) {
					EcgUploadThread.uploadIndex = 1;
					AppUtils.deleteFilesList(AppUtils.AppPaths.tempDir, transferTask.fileList, false);
				}
				break;
			}

			case 202:
			case 205: {
				EcgUploadThread.uploadIndex = -1;
				break;
			}

			case 204: {
				new Thread(new TransferStarter(this)).start();
				break;
			}

			case 206: {
				EcgUploadThread.uploadIndex = -1;
				AppUtils.deleteFiles(transferTask.fileList);
				break;
			}
			default: {
				break;
			}
		}
	}
}
