package com.jaltedor.ecgtab;

import it.sauronsoftware.ftp4j.FTPDataTransferListener;

/**
 * files:     com/jaltedor/ecgtab/FtpUploadListener.java
 * function:  To handle the FTP listener related event in DelimiterConfig.
*/

class FtpUploadListener implements FTPDataTransferListener {
    /**
     * Each callback only posts a code to uploadHandler: 101 for a finished file, 102 or 105 to end
     * the run with failure. The others do nothing.
     */
    final DelimiterConfig uploader;

    FtpUploadListener(DelimiterConfig uploader){
        this.uploader = uploader;
    }

    @Override
    public void completed() {
        DelimiterConfig.uploadHandler.sendEmptyMessage(101);
    }

    @Override
    public void transferred(int i) {

    }

    @Override
    public void started() {

    }

    @Override
    public void failed() {
        DelimiterConfig.uploadHandler.sendEmptyMessage(102);
    }

    @Override
    public void aborted() {
        DelimiterConfig.uploadHandler.sendEmptyMessage(105);
    }
}
