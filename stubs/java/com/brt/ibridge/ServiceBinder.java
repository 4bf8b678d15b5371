/*
 * Stand-in for the service binder of the vendor iBridge Bluetooth SDK (com.brt.ibridge, not served).
 * The SDK runs its adapter in a service of its own; here binding hands the listeners the shared
 * stand-in BluetoothIBridgeAdapter on the main thread, as a service connection would; unbinding tells
 * them it is gone and ends it, as the end of the service would.
 */
package com.brt.ibridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brt.bluetooth.ibridge.BluetoothIBridgeAdapter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServiceBinder
{
    public interface BluetoothAdapterListener
    {
        void onBluetoothAdapterCreated(BluetoothIBridgeAdapter adapter);
        void onBluetoothAdapterDestroyed();
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BluetoothAdapterListener> listeners = new CopyOnWriteArrayList<>();
    private boolean bound;

    public ServiceBinder(Context context)
    {
        this.context = context;
    }

    public void registerBluetoothAdapterListener(BluetoothAdapterListener listener)
    {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void unregisterBluetoothAdapterListener(BluetoothAdapterListener listener)
    {
        listeners.remove(listener);
    }

    /** The adapter lives in this process, so there is no service to start. */
    public void doStartService()
    {
    }

    public void doBindService()
    {
        if (bound)
            return;
        bound = true;
        mainHandler.post(() -> {
            BluetoothIBridgeAdapter adapter = BluetoothIBridgeAdapter.sharedInstance(context);
            for (BluetoothAdapterListener listener : listeners)
                listener.onBluetoothAdapterCreated(adapter);
        });
    }

    public void doUnbindService()
    {
        if (!bound)
            return;
        bound = false;
        for (BluetoothAdapterListener listener : listeners)
            listener.onBluetoothAdapterDestroyed();
        BluetoothIBridgeAdapter.destroySharedInstance();
    }
}
