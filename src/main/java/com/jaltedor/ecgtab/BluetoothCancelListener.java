package com.jaltedor.ecgtab;

import android.content.SharedPreferences;
import android.view.View;

/**
 * files:     com/jaltedor/ecgtab/BluetoothCancelListener.java
 * function:  The listener for the BlueTooth search dialog that clears the saved address and releases the device.
 */
class BluetoothCancelListener implements View.OnClickListener {
    final ECG_DrawView drawView;

    BluetoothCancelListener(ECG_DrawView view) {
        this.drawView = view;
    }

    @Override
    public void onClick(View v) {
        // commit() writes synchronously, so the address is already "none" when the device is
        // released and startConnectDevice runs.
        SharedPreferences.Editor editor = AppUtils.prefs.edit();
        editor.putString("BlueTooth_Address", "none");
        editor.commit();
        drawView.acquisition.disconnect();
        DataAcquisition.sessionActive = false;
        drawView.startConnectDevice(false);
        AppUtils.dismissDialog();
    }
}
