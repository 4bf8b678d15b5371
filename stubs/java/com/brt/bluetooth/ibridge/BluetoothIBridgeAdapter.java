/*
 * Stand-in for the adapter of the vendor iBridge Bluetooth SDK (com.brt.bluetooth.ibridge, not
 * served), with the members the app calls. There is no radio here: the devices in range are the
 * peers attached to an address with attachPeer (e.g. the simulated ECG device ecgsim.EcgDeviceSimulator).
 * Discovery finds them, connectDevice links to the one with that address, send hands it the host's
 * bytes and what it answers reaches the DataReceivers. Every callback runs in order on one worker
 * thread, as the SDK's own do. Enabling hands on to Android's BluetoothAdapter.
 */
package com.brt.bluetooth.ibridge;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BluetoothIBridgeAdapter
{
    public interface EventReceiver
    {
        void onBluetoothOff();
        void onBluetoothOn();
        void onDeviceBondNone(BluetoothIBridgeDevice device);
        void onDeviceBonded(BluetoothIBridgeDevice device);
        void onDeviceBonding(BluetoothIBridgeDevice device);
        void onDeviceConnectFailed(BluetoothIBridgeDevice device, String reason);
        void onDeviceConnected(BluetoothIBridgeDevice device);
        void onDeviceDisconnected(BluetoothIBridgeDevice device, String reason);
        void onDeviceFound(BluetoothIBridgeDevice device);
        void onLeServiceDiscovered(BluetoothIBridgeDevice device, String uuid);
        void onDiscoveryFinished();
        void onWriteFailed(BluetoothIBridgeDevice device, String reason);
    }

    public interface DataReceiver
    {
        void onDataReceived(BluetoothIBridgeDevice device, byte[] data, int length);
    }

    /** A device in range, reached by its address. */
    public interface Peer
    {
        void onConnected(Link host);
        void onHostBytes(byte[] data, int length);
        void onDisconnected();
    }

    /** The device's end of a link: what it sends here reaches the host. */
    public interface Link
    {
        void toHost(byte[] data, int length);
    }

    private static final class PeerEntry
    {
        final String name;
        final Peer peer;

        PeerEntry(String name, Peer peer)
        {
            this.name = name;
            this.peer = peer;
        }
    }

    private static final Map<String, PeerEntry> peers = new ConcurrentHashMap<>();
    private static BluetoothIBridgeAdapter instance;

    private final List<EventReceiver> eventReceivers = new CopyOnWriteArrayList<>();
    private final List<DataReceiver> dataReceivers = new CopyOnWriteArrayList<>();
    private final List<BluetoothIBridgeDevice> connectedDevices = new CopyOnWriteArrayList<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "iBridge");
        thread.setDaemon(true);
        return thread;
    });
    private volatile boolean discovering;

    private BluetoothIBridgeAdapter()
    {
    }

    public static synchronized BluetoothIBridgeAdapter sharedInstance(Context context)
    {
        if (instance == null)
            instance = new BluetoothIBridgeAdapter();
        return instance;
    }

    /**
     * Puts a device in range under an address and a name (null takes it away). A link to a device
     * that stood there before is lost.
     */
    public static void attachPeer(String address, String name, Peer peer)
    {
        PeerEntry before = peer == null ? peers.remove(address) : peers.put(address, new PeerEntry(name, peer));
        BluetoothIBridgeAdapter adapter;
        synchronized (BluetoothIBridgeAdapter.class)
        {
            adapter = instance;
        }
        if (before != null && adapter != null)
        {
            for (BluetoothIBridgeDevice device : adapter.connectedDevices)
                if (device.getDeviceAddress().equals(address))
                    adapter.drop(device, before.peer);
        }
    }

    /** Ends the shared adapter, as the SDK's service does when it is unbound: its links close. */
    public static synchronized void destroySharedInstance()
    {
        if (instance == null)
            return;
        instance.discovering = false;
        instance.eventReceivers.clear();
        instance.dataReceivers.clear();
        for (BluetoothIBridgeDevice device : instance.connectedDevices)
        {
            PeerEntry entry = peers.get(device.getDeviceAddress());
            instance.drop(device, entry == null ? null : entry.peer);
        }
        instance.worker.shutdown();
        instance = null;
    }

    public boolean isEnabled()
    {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public void setEnabled(boolean enabled)
    {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null)
            return;
        if (enabled)
            adapter.enable();
        else
            adapter.disable();
    }

    /** Pairing is not simulated: no link key is asked for either way. */
    public void setLinkKeyNeedAuthenticated(boolean needAuthenticated)
    {
    }

    public void registerEventReceiver(EventReceiver receiver)
    {
        if (!eventReceivers.contains(receiver))
            eventReceivers.add(receiver);
    }

    public void unregisterEventReceiver(EventReceiver receiver)
    {
        eventReceivers.remove(receiver);
    }

    public void registerDataReceiver(DataReceiver receiver)
    {
        if (!dataReceivers.contains(receiver))
            dataReceivers.add(receiver);
    }

    public void unregisterDataReceiver(DataReceiver receiver)
    {
        dataReceivers.remove(receiver);
    }

    /** Reports each device in range, then the end of the search, unless stopDiscovery ends it first. */
    public void startDiscovery()
    {
        discovering = true;
        worker.execute(() -> {
            for (Map.Entry<String, PeerEntry> entry : peers.entrySet())
            {
                if (!discovering)
                    return;
                BluetoothIBridgeDevice device = BluetoothIBridgeDevice.createBluetoothIBridgeDevice(entry.getKey(), BluetoothIBridgeDevice.DEVICE_TYPE_CLASSIC);
                device.name = entry.getValue().name;
                for (EventReceiver receiver : eventReceivers)
                    receiver.onDeviceFound(device);
            }
            if (discovering)
            {
                discovering = false;
                for (EventReceiver receiver : eventReceivers)
                    receiver.onDiscoveryFinished();
            }
        });
    }

    public void stopDiscovery()
    {
        if (!discovering)
            return;
        discovering = false;
        worker.execute(() -> {
            for (EventReceiver receiver : eventReceivers)
                receiver.onDiscoveryFinished();
        });
    }

    public List<BluetoothIBridgeDevice> getCurrentConnectedDevices()
    {
        return new ArrayList<>(connectedDevices);
    }

    public boolean connectDevice(BluetoothIBridgeDevice device)
    {
        worker.execute(() -> {
            PeerEntry entry = peers.get(device.getDeviceAddress());
            if (entry == null || !isEnabled())
            {
                for (EventReceiver receiver : eventReceivers)
                    receiver.onDeviceConnectFailed(device, entry == null ? "no device at this address" : "Bluetooth is off");
                return;
            }
            device.name = entry.name;
            device.connected = true;
            connectedDevices.add(device);
            entry.peer.onConnected((data, length) -> {
                byte[] chunk = Arrays.copyOf(data, length);
                worker.execute(() -> {
                    if (!device.connected)
                        return;
                    for (DataReceiver receiver : dataReceivers)
                        receiver.onDataReceived(device, chunk, chunk.length);
                });
            });
            for (EventReceiver receiver : eventReceivers)
                receiver.onDeviceConnected(device);
        });
        return true;
    }

    public void disconnectDevice(BluetoothIBridgeDevice device)
    {
        worker.execute(() -> {
            PeerEntry entry = peers.get(device.getDeviceAddress());
            drop(device, entry == null ? null : entry.peer);
        });
    }

    private void drop(BluetoothIBridgeDevice device, Peer peer)
    {
        if (!device.connected)
            return;
        device.connected = false;
        connectedDevices.remove(device);
        if (peer != null)
            peer.onDisconnected();
        worker.execute(() -> {
            for (EventReceiver receiver : eventReceivers)
                receiver.onDeviceDisconnected(device, "disconnected");
        });
    }

    /** Hands the bytes to the linked device; a write to a device no longer linked fails. */
    public void send(BluetoothIBridgeDevice device, byte[] data, int length)
    {
        PeerEntry entry = peers.get(device.getDeviceAddress());
        if (!device.connected || entry == null)
        {
            worker.execute(() -> {
                for (EventReceiver receiver : eventReceivers)
                    receiver.onWriteFailed(device, "not connected");
            });
            return;
        }
        entry.peer.onHostBytes(Arrays.copyOf(data, length), length);
    }
}
