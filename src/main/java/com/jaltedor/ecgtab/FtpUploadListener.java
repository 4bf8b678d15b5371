/*
 * Turns ftp4j transfer callbacks into messages for FtpUploadThread.uploadHandler: completed sends
 * 101, failed 102 and aborted 105, while started and transferred do nothing.
 */
package com.jaltedor.ecgtab;

import it.sauronsoftware.ftp4j.FTPDataTransferListener;

/**
 * files:     com/jaltedor/ecgtab/FtpUploadListener.java
 * function:  To handle the FTP listener related event in FtpUploadThread.
*/

class FtpUploadListener implements FTPDataTransferListener {
    final FtpUploadThread uploader;

    FtpUploadListener(FtpUploadThread uploader){
        this.uploader = uploader;
    }

    @Override
    public void completed() {
        FtpUploadThread.uploadHandler.sendEmptyMessage(101);
    }

    /**
     * Byte progress is ignored; the dialog progress follows uploadIndex instead.
     */
    @Override
    public void transferred(int i) {

    }

    @Override
    public void started() {

    }

    @Override
    public void failed() {
        FtpUploadThread.uploadHandler.sendEmptyMessage(102);
    }

    @Override
    public void aborted() {
        FtpUploadThread.uploadHandler.sendEmptyMessage(105);
    }
}
