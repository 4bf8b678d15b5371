/*
 * Calls EcgUploadThread.uploadFiles on its own thread; TransferHandler starts it for message 204.
 */
package com.jaltedor.ecgtab;

class TransferStarter implements Runnable {
	
	final com.jaltedor.ecgtab.TransferHandler handler;
	
	TransferStarter(com.jaltedor.ecgtab.TransferHandler handler) {
		super();
		this.handler = handler;
	}

	@Override
	public void run() {
		handler.transferTask.uploadFiles();
	}
	
}
