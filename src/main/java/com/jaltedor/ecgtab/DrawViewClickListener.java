package com.jaltedor.ecgtab;

import android.view.View;

/**
 * files:     com/jaltedor/ecgtab/DrawViewClickListener.java
 * function:  Click listener that stops and disconnects the device.
 */
class DrawViewClickListener implements View.OnClickListener {
    final ECG_DrawView drawView;

    DrawViewClickListener(ECG_DrawView view) {
        this.drawView = view;
    }

    @Override
    public void onClick(View v) {
        // The device is stopped and disconnected before the session is marked inactive and the
        // dialog closed.
        drawView.stopDisconnectDevice(true);
        DataAcquisition.sessionActive = false;
        AppUtils.dismissDialog();
    }
}
