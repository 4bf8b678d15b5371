/*
 * Polls every 100 ms while EcgUploadThread.uploadIndex stays 0 and shows completedCount in the
 * progress dialog. On cancellation it posts 400, quits the worker looper and stops.
 * TransferHandler ends the loop by setting uploadIndex to 1 or -1.
 */
package com.jaltedor.ecgtab;

class ProgressUpdater implements Runnable {
	
	final EcgUploadThread transferTask;

	ProgressUpdater(EcgUploadThread uploadTask) {
		super();
		transferTask = uploadTask;
	}

	@Override
	public void run() {
		while (EcgUploadThread.uploadIndex == 0) {
			if (EcgUploadThread.cancelled) {
				transferTask.uiHandler.sendEmptyMessage(400);
				transferTask.workerHandler.getLooper().quit();
				break;
			}
			
			if (transferTask.completedCount < transferTask.timeoutSeconds) {
				ProgressDialogs.getDialog().setProgress(transferTask.completedCount);//上传进度条弹框进度显示
			}

			try {
				Thread.sleep(100L);
			} catch (InterruptedException exception) {
			}
		}
	}
	
}
