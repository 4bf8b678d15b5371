/*
 * Passes the Bluetooth service's adapter lifecycle on to the activity's data acquisition. When the
 * adapter is created, it logs each currently connected device address, gives the adapter to the
 * acquisition object and clears the shared session flag. When the adapter is destroyed, it sets
 * the acquisition adapter back to null.
 */
package com.jaltedor.ecgtab;

import common.util.log.Logger;
import com.brt.bluetooth.ibridge.BluetoothIBridgeAdapter;
import com.brt.bluetooth.ibridge.BluetoothIBridgeDevice;
import com.brt.ibridge.ServiceBinder;

import java.util.List;

class BluetoothAdapterHandler implements ServiceBinder.BluetoothAdapterListener {

    final ECG_Main_Activity activity;

    BluetoothAdapterHandler(ECG_Main_Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onBluetoothAdapterCreated(BluetoothIBridgeAdapter adapter) {
        Logger.e("onBluetoothAdapterCreated");
        List<BluetoothIBridgeDevice> connectedDevices = adapter.getCurrentConnectedDevices();
        Logger.e("connectedDevices.size() == " + connectedDevices.size());
        for (BluetoothIBridgeDevice device: connectedDevices) {
            Logger.e("device: " + device.getDeviceAddress());
        }

        activity.drawView.acquisition.setAdapter(adapter);
        // Cleared on every new adapter, whatever devices are already connected.
        DataAcquisition.sessionActive = false;
    }

    @Override
    public void onBluetoothAdapterDestroyed() {
        Logger.e("onBluetoothAdapterDestroyed");
        activity.drawView.acquisition.setAdapter(null);
    }
}
