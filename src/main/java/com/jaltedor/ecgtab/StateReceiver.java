package com.jaltedor.ecgtab;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * System events the main screen listens to: when the screen goes off, the device shuts down or
 * Bluetooth is turned off, the running acquisition is stopped.
 */
class StateReceiver extends BroadcastReceiver {
    final ECG_Main_Activity activity;

    StateReceiver(ECG_Main_Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_OFF.equals(action) || Intent.ACTION_SHUTDOWN.equals(action)
                || (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)
                && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF)) {
            activity.stopDrawing();
        }
    }
}
