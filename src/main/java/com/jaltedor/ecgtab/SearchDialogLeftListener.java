/*
 * Clears the saved Bluetooth address, flushes the transport, enables Bluetooth and reconnects. It
 * then starts request 2 with a display text and dismisses the dialog.
 */
package com.jaltedor.ecgtab;

import android.content.SharedPreferences;
import android.view.View;

import common.util.log.Logger;

/**
 * files:     com/jaltedor/ecgtab/SearchDialogLeftListener.java
 * function:  The listener for the left button of the BlueTooth search dialog: clears the saved address and connects again.
 */
class SearchDialogLeftListener implements View.OnClickListener {
    final ECG_DrawView drawView;

    SearchDialogLeftListener(ECG_DrawView view) {
        this.drawView = view;
    }

    @Override
    public void onClick(View v) {
        Logger.e("showSearchDialog left onclick");
        SharedPreferences.Editor editor = AppUtils.prefs.edit();
        editor.putString("BlueTooth_Address", "none");
        editor.commit();
        drawView.acquisition.flushTransport();
        // The address is read back after flushTransport, and that value is passed to
        // connectDevice. It also picks the text: infoTextB in USB mode or when an address is
        // stored, otherwise BluetoothOperation.targetAddress.
        String pref = AppUtils.prefs.getString("BlueTooth_Address", "none");
        DataAcquisition.sessionActive = false;
        BluetoothOperation.enableBluetooth();
        String address = (DataAcquisition.usbMode || !pref.equalsIgnoreCase("none")) ? drawView.infoTextB : BluetoothOperation.targetAddress;

        drawView.acquisition.bridge.connectDevice(pref);
        drawView.startRequest(address, 2, -1);
        AppUtils.dismissDialog();
    }
}
