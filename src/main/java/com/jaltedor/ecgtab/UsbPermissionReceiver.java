/*
 * Handles two USB broadcasts for the ECG acquisition device. A permission result either connects
 * the device UsbEcgDevice is holding or, when refused, shows a toast, disconnects, exits the
 * activity and kills the process. A detach of the matching device clears the shared acquisition
 * flags and disconnects.
 */
package com.jaltedor.ecgtab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

class UsbPermissionReceiver extends BroadcastReceiver {

    final UsbEcgDevice deviceManager;

    UsbPermissionReceiver(UsbEcgDevice deviceManager) {
        this.deviceManager = deviceManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("com.android.jaltedor.USB_PERMISSION")) {
            boolean permission = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
            if(permission){
                deviceManager.connect(deviceManager.currentDevice);
            }else{
                AppUtils.showCenteredToast(context,"采集设备需要你的确认权限");
                deviceManager.disconnect();
                ((ECG_Main_Activity)context).exitActivity();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        } else if (action.equals("android.hardware.usb.action.USB_DEVICE_DETACHED")) {
            UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            // Detaches of other USB devices are ignored.
            if (usbDevice.getVendorId() == 4292
                    && (usbDevice.getProductId() == 60001 || usbDevice.getProductId() == 60000)) {
                DataAcquisition.usbMode = false;
                DataAcquisition.sessionActive = false;
                AppUtils.showCenteredToast(context, "采集设备已断开");
                deviceManager.disconnect();
            }
        }
    }
}
