package com.jaltedor.ecgtab;

/**
 * files:     com/jaltedor/ecgtab/FtpUploadListener.java
 * function:  To handle the FTP listener related event in DelimiterConfig.
*/

class FtpUploadListener implements b.a.a.j {
    /**
     * Each callback only posts a code to uploadHandler: 101 for a finished file, 102 or 105 to end
     * the run with failure. The others do nothing.
     */
    final DelimiterConfig uploader;

    FtpUploadListener(DelimiterConfig uploader){
        this.uploader = uploader;
    }

    @Override
    public void a() {
        DelimiterConfig.uploadHandler.sendEmptyMessage(101);
    }

    @Override
    public void a(int i) {

    }

    @Override
    public void b() {

    }

    @Override
    public void c() {
        DelimiterConfig.uploadHandler.sendEmptyMessage(102);
    }

    @Override
    public void d() {
        DelimiterConfig.uploadHandler.sendEmptyMessage(105);
    }
}
