/*
 * Stand-in for the device class of the vendor iBridge Bluetooth SDK (com.brt.bluetooth.ibridge, not
 * served): a remote device known by its address, with the members the app calls. Its name and link
 * state are set by the stand-in BluetoothIBridgeAdapter.
 */
package com.brt.bluetooth.ibridge;

public class BluetoothIBridgeDevice
{
    public static final int DEVICE_TYPE_CLASSIC = 0;

    private final String address;
    volatile String name;
    volatile boolean connected;

    private BluetoothIBridgeDevice(String address)
    {
        this.address = address;
    }

    /** Only classic (SPP) links are made here, so the type is not kept. */
    public static BluetoothIBridgeDevice createBluetoothIBridgeDevice(String address, int deviceType)
    {
        return new BluetoothIBridgeDevice(address);
    }

    public boolean isConnected()
    {
        return connected;
    }

    public String getDeviceAddress()
    {
        return address;
    }

    public String getDeviceName()
    {
        return name;
    }
}
