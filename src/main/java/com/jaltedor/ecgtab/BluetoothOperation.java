/*
 * Manages the Bluetooth link to an ECG board through the iBridge adapter, from discovery or a
 * direct connect, through a handshake, to streaming samples into DataAcquisition's ring buffer.
 * open resets shared acquisition state and calls connectDevice. connectDevice either starts
 * discovery or reuses or creates a connection. The connection callbacks then call
 * setState(stateOpened), which sends the poll and start bytes. onDataReceived works as a state
 * machine on state: in stateOpened it scans the reply for a type byte, then either streams at once
 * or sends a random challenge and waits in stateAuthed; in stateIdle each chunk is appended to the
 * ring buffer. Outcomes are published through static flags such as connectFailed, connectPending
 * and DataAcquisition.sessionActive, and every send blocks its thread for 100 ms.
 */
package com.jaltedor.ecgtab;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import common.util.log.Logger;
import com.brt.bluetooth.ibridge.BluetoothIBridgeAdapter;
import com.brt.bluetooth.ibridge.BluetoothIBridgeDevice;

import java.util.List;

/**
 * One object is registered as both the event receiver and the data receiver. The instance fields
 * hold the handshake state of the current connection, while the static fields are shared with the
 * rest of the app.
 */
@SuppressLint("NewApi")
public class BluetoothOperation implements BluetoothIBridgeAdapter.EventReceiver, BluetoothIBridgeAdapter.DataReceiver
{
    /**
     * Cleared once a connection is made, is found already open, or is lost.
     */
    public static boolean connectPending;
    /**
     * Set true by a connect failure, by discovery finishing without a name match, by an unusable
     * address, or by running out of handshake retries. open and stopDiscovery reset it to false.
     */
    public static boolean connectFailed;
    /**
     * Platform adapter used by enableBluetooth and bondDevice. Both dereference it directly, so it
     * must be assigned before either is called.
     */
    public static BluetoothAdapter adapter;
    /**
     * Address of the first device whose name matched during discovery; bondDevice saves it and
     * connects to it.
     */
    public static String bluetoothAddress;
    /**
     * Only used as the progress dialog message when discovery starts.
     */
    public static String targetAddress;
    public static String primaryName;
    public static String secondaryName;
    public static String tertiaryName;
    public static String quaternaryName;
    public static String quinaryName;
    public static String senderKeyByte;

    /**
     * Single-byte commands written to the board. cmdPoll is sent before cmdStart and before
     * cmdAuth, and writeStartAd picks one of the pace bytes.
     */
    private final byte cmdFinish = (byte)0xCC;
    private final byte cmdPoll = (byte)0x66;
    private final byte cmdStart = (byte)0xAA;
    private final byte cmdAuth = (byte)0x43;
    private final byte cmdIdle = (byte)0x88;
    private final byte cmdPaceThree = (byte)0xDA;
    private final byte cmdPaceDefault = (byte)0xDB;
    private final byte cmdPaceOne = (byte)(0xDC);
    /**
     * Length of one challenge, and of each reply block that verifyResponse compares.
     */
    private final int blockSize = 8;
    /**
     * Row i names two source positions whose halves are summed into output byte i; for row 0 {7,
     * 6}, out[0] = in[7]/2 + in[6]/2. The same map derives the expected reply from the sent
     * challenge, and the answer sent back from that expected reply.
     */
    private final int[][] shuffleMap = { { 7, 6 },
                                         { 2, 3 },
                                         { 6, 2 },
                                         { 3, 1 },
                                         { 5, 0 },
                                         { 0, 7 },
                                         { 4, 4 },
                                         { 1, 5 } };
    /**
     * stateIdle streams incoming bytes into the ring buffer, stateOpened waits for a board type
     * byte, and stateAuthed waits for the challenge reply.
     */
    private final int stateIdle = 0;
    private final int stateOpened = 1;
    private final int stateAuthed = 2;
    /**
     * Exact, case-sensitive names that onDeviceFound accepts during discovery.
     */
    private final String[] deviceNames = new String[] { "WT12-A", "JALTEDOR", "SAN-EI" };


    /**
     * Starts at 0, which is stateIdle, until open, setState or the handshake changes it.
     */
    private int state;
    /**
     * iBridge adapter this object is registered with; it stays null until attachAdapter.
     */
    private BluetoothIBridgeAdapter adapter2 = null;
    /**
     * Device that sendBytes writes to. While it is null or not connected, sends are skipped
     * without error.
     */
    private BluetoothIBridgeDevice device = null;
    /**
     * Expected reply to the last challenge. sendChallenge fills it and verifyResponse compares
     * against it.
     */
    private byte[] challenge = new byte[blockSize];
    /**
     * Set by the first name match, so later matches neither overwrite bluetoothAddress nor stop
     * discovery again.
     */
    public boolean deviceFound = false;
    public boolean discovering = false;
    /**
     * Each counter allows 10 resends before connectFailed is set; open and stopDiscovery reset
     * both.
     */
    private int authRetries = 0;
    private int challengeRetries = 0;
    /**
     * Cast to ECG_Main_Activity when a 0xA0 type byte switches the display mode, so in that path
     * it must be that activity.
     */
    private Context context = null;

    public BluetoothOperation(Context context)
    {
        this.context = context;
    }

    /**
     * If the adapter is off, requests enabling and polls its state every 500 ms. Returns false if
     * STATE_ON is not reached within 10 s, otherwise true after a further 200 ms settle. An
     * interrupt is only printed and still ends in true, and the method blocks the calling thread.
     */
    public static boolean enableBluetooth()
    {
        if (!adapter.isEnabled())
        {
            try
            {
                adapter.enable();
                long timeStart = System.currentTimeMillis();
                while (adapter.getState() != BluetoothAdapter.STATE_ON)
                {
                    if ((System.currentTimeMillis() - timeStart) > 10000) { return false; }
                    Thread.sleep(500);
                }
                Thread.sleep(200);
            }
            catch (InterruptedException ex)
            {
                ex.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Sends one poll byte and forgets the device, without calling the adapter's disconnectDevice.
     * Because device is now null, later sends are skipped.
     */
    public void disconnect()
    {
        if ((device != null) && device.isConnected() && (adapter2 != null))
        {
            sendByte(cmdPoll);
            device = null;
        }
    }

    public void sendByte(byte data)
    {
        sendBytes(new byte[] { data });
    }

    /**
     * The state is stored before the bytes go out, so a reply that comes back quickly is handled
     * under the new state. Each send sleeps 100 ms, so this takes about 200 ms.
     */
    public void setState(int state)
    {
        this.state = state;
        sendByte(cmdPoll);
        sendByte(cmdStart);
    }

    /**
     * Enables the adapter if needed and asks for link-key authentication only below SDK level 10.
     * detachAdapter runs before registering, so this object is not registered twice on the same
     * adapter. Passing null only clears adapter2.
     */
    public void attachAdapter(BluetoothIBridgeAdapter adapter)
    {
        adapter2 = adapter;

        if (adapter2 != null)
        {
            if (!adapter2.isEnabled()) { adapter2.setEnabled(true); }
            adapter2.setLinkKeyNeedAuthenticated(Build.VERSION.SDK_INT >= 10 ? false : true);
            detachAdapter();
            adapter2.registerEventReceiver(this);
            adapter2.registerDataReceiver(this);
        }
    }

    /**
     * The address decides the path: "none" starts discovery, and onDeviceFound and
     * onDiscoveryFinished carry on from there. An address that is already connected goes straight
     * to the handshake. A valid new address gets an asynchronous connect, and anything else sets
     * connectFailed at once.
     */
    public void connectDevice(String address)
    {
        BluetoothIBridgeDevice device2;
        Logger.e("BT_Operation - connectDev");

        if (address.equalsIgnoreCase("none"))
        {
            Logger.e("BT_Operation - connectDev - address.equalsIgnoreCase(\"none\")");
            AppUtils.sleepMs(100);
            deviceFound = false;
            discovering = true;
            ProgressDialogs.setMessage(targetAddress);
            adapter2.startDiscovery();
        }
        else
        {
            Logger.e("BT_Operation - connectDev - else");

            // An existing connection is kept only if its address equals the requested one exactly
            // (case-sensitive). Otherwise every device is disconnected so the new connect starts
            // from nothing.
            List<BluetoothIBridgeDevice> connectedDevices = adapter2.getCurrentConnectedDevices();

            if(connectedDevices != null)
            {
                Logger.e("BT_Operation - connectDev - connectedDevices.size() == " + connectedDevices.size());

                if (connectedDevices.size() == 1)
                {
                    device = connectedDevices.get(0);
                    Logger.e("BT_Operation - connectDev - mDevice.getDeviceAddress() == " + device.getDeviceAddress() + ". Address == " + address);
                    if (!address.equals(device.getDeviceAddress()))
                    {
                        device = null;
                        disconnectAllDevices();
                    }
                }
                else if (connectedDevices.size() > 1)
                {
                    // If several connected devices match, the loop keeps the last one.
                    boolean withThisDeviceAddress = false;
                    for (BluetoothIBridgeDevice connectedDevice : connectedDevices)
                    {
                        if(address.equals(connectedDevice.getDeviceAddress()))
                        {
                            device = connectedDevice;
                            withThisDeviceAddress = true;
                        }
                    }
                    if (withThisDeviceAddress == false)
                    {
                        device = null;
                        disconnectAllDevices();
                    }
                }
                else
                {
                    device = null;
                    disconnectAllDevices();
                }
            }
            else
            {
                Logger.e("BT_Operation - connectDev - connectedDevices.size() == null");
            }

            // Already connected: no connect is needed, so the handshake starts right away through
            // setState.
            if ((device != null) && device.isConnected() && (adapter2 != null))
            {
                ECG_Main_Activity.bluetoothAddress = device.getDeviceAddress();
                connectPending = false;
                setState(stateOpened);
            }
            else if ((address != null) && !address.equalsIgnoreCase("none") && BluetoothAdapter.checkBluetoothAddress(address))
            {
                // The result of this connect arrives later in onDeviceConnected or
                // onDeviceConnectFailed.
                device2 = BluetoothIBridgeDevice.createBluetoothIBridgeDevice(address, BluetoothIBridgeDevice.DEVICE_TYPE_CLASSIC);
                device = device2;
                Logger.e("BT_Operation - connectDev - connectDevice: " + device.getDeviceAddress());
                adapter2.connectDevice(device2);
            }
            else
            {
                // Neither connected nor a valid address, so failure is reported without any
                // attempt.
                DataAcquisition.sessionActive = false;
                connectFailed = true;
            }
        }
    }



    /**
     * The 100 ms sleep happens even when nothing was sent, which paces consecutive commands to the
     * board.
     */
    public void sendBytes(byte[] data)
    {

        if ((adapter2 != null) && (device != null) && device.isConnected())
        {
            adapter2.send(device, data, data.length);
        }
        AppUtils.sleepMs(100);
    }



    /**
     * Gets the shared adapter instance on first use, then always enables Bluetooth and resets the
     * acquisition buffers. If a session is still active, it only records the address. It always
     * returns true; failure is reported later through connectFailed.
     */
    public boolean open(String address, Context context)
    {
        Logger.e("BT_Operation - openDev");
        if (adapter2 == null)
        {
            Logger.e("BT_Operation - openDev - mAdapter == null");
            detachAdapter();
            BluetoothIBridgeAdapter adapter = BluetoothIBridgeAdapter.sharedInstance(context);
            attachAdapter(adapter);
            // A freshly attached adapter cannot carry a running session, so the flag is cleared
            // before the check below.
            DataAcquisition.sessionActive = false;
        }
        enableBluetooth();
        DataAcquisition.warmedUp = false;
        DataAcquisition.reset();
        if (DataAcquisition.sessionActive)
        {
            Logger.e("BT_Operation - openDev - if (DataAcquisition.sessionActive)");
            ECG_Main_Activity.bluetoothAddress = address;
            return true;
        }
        // Resets the handshake so that connectDevice starts at stateOpened with both retry
        // counters at 0.
        state = stateOpened;
        discovering = false;
        connectFailed = false;
        challengeRetries = 0;
        authRetries = 0;
        DataAcquisition.sessionActive = false;
        connectDevice(address);
        return true;
    }

    @Override
    public void onBluetoothOff()
    {
        Logger.e("BT_Operation - onBluetoothOff");
    }

    @Override
    public void onBluetoothOn()
    {
        Logger.e("BT_Operation - onBluetoothOn");
    }

    /**
     * Dispatches on state: stateIdle stores samples, stateOpened identifies the board type, and
     * stateAuthed checks the challenge reply.
     */
    @Override
    public void onDataReceived(BluetoothIBridgeDevice device2, byte[] data, int length)
    {
        int i;
        switch (state)
        {
            case stateIdle:
                ECG_DrawView.receivedCount = 0;
                // The count is clamped to between 0 and data.length. The next check keeps one slot
                // empty so that equal positions mean empty: with bufferSize 1024, write 10 and
                // read 1000, used = (10 - 1000 + 1024) % 1024 = 34 and free = 1024 - 1 - 34 = 989.
                int received = Math.max(0, Math.min(length, data.length));
                // A chunk larger than the free space is dropped, so unread bytes are not overwritten.
                if (received > DataAcquisition.bufferSize - 1 - (DataAcquisition.writePosition - DataAcquisition.readPosition + DataAcquisition.bufferSize) % DataAcquisition.bufferSize)
                    break;
                int ringLength = DataAcquisition.ringBuffer.length;
                if (ringLength > 0)
                {
                    int copyPosition = DataAcquisition.writePosition;
                    int copied = 0;
                    // Copies in at most two pieces across the wrap: with ringLength 1024,
                    // writePosition 1020 and received 10, four bytes go to 1020..1023,
                    // copyPosition wraps to 0, and six bytes go to 0..5.
                    while (copied < received)
                    {
                        int chunk = Math.min(received - copied, ringLength - copyPosition);
                        System.arraycopy(data, copied, DataAcquisition.ringBuffer, copyPosition, chunk);
                        copied += chunk;
                        copyPosition = (copyPosition + chunk) % ringLength;
                    }
                }
                DataAcquisition.writePosition = (DataAcquisition.writePosition + received) % DataAcquisition.bufferSize;
                break;
            // The first matching byte wins because of the break. If i reaches length, nothing
            // matched; a zero-length reply counts as a miss.
            case stateOpened:
                Logger.e("BT_Operation - onDataReceived - case AUTH_BOARD:" + length);
                // Look for the board's type byte in the reply
                for (i = 0; i < length; i++)
                {
                    // EcgNet accepts only 0x58 and the alternate board only 0x57; otherwise the
                    // list below applies.
                    if (!ECG_Main_Activity.isEcgNet)
                    {
                        if(ECG_Main_Activity.isAlternateBoard != true)
                        {
                            // These two types need the challenge handshake; sendChallenge moves
                            // state to stateAuthed.
                            if ((data[i] == 0x50) || (data[i] == 0x51))
                            { 
                                DataAcquisition.protocolType = data[i];
                                ECG_DrawView.setSampleRate(500);
                                sendChallenge(stateAuthed);
                                break;
                            }
                            else if ((data[i] == 0x52) ||
                                      (ECG_Main_Activity.isVendorF && (data[i] == 0x59)) ||
                                      (ECG_Main_Activity.isAlternateBoard && (data[i] == 0x57)) ||
                                      (ECG_Main_Activity.isLandscape && (data[i] == 0x55)) ||
                                      (AppUtils.isRunning() && (data[i] == 0x58)))
                            {
                                // These types start streaming without a challenge. 0x52 always
                                // matches here; the others match only when their flag is set.
                                DataAcquisition.protocolType = data[i];
                                ECG_DrawView.setSampleRate(500);
                                ECG_Analysis.SetDataBuffer(2_119, 4.107306985294118, (byte)0x52);
                                ECG_DrawView.dirtyDataCount = ECG_Analysis.ReSetFilterParam(SettingsManager.filterBaseline, SettingsManager.filterEmg, SettingsManager.filterAc, SettingsManager.filterLowPass);
                                state = stateIdle;
                                DataAcquisition.sessionActive = true;
                                break;
                            }
                            else if (data[i] == (byte)0xA0)
                            {
                                // 0xA0 forces ecgMode 1, saves it and sends message 1 to the
                                // activity, only when the mode differs. The board is then handled
                                // as type 0x52.
                                if (SettingsManager.ServerConfig.ecgMode != 1)
                                {
                                    SettingsManager.ServerConfig.ecgMode = 1;
                                    SettingsManager.applyDisplayMode(SettingsManager.ServerConfig.ecgMode);
                                    ((ECG_Main_Activity)context).messageHandler.sendEmptyMessage(1);
                                    AppUtils.prefs.edit().putInt("EcgMode", SettingsManager.ServerConfig.ecgMode).commit();
                                }
                                DataAcquisition.protocolType = 0x52;
                                ECG_DrawView.setSampleRate(500);
                                ECG_Analysis.SetDataBuffer(2_119, 4.107306985294118, (byte)0x52);
                                ECG_DrawView.dirtyDataCount = ECG_Analysis.ReSetFilterParam(SettingsManager.filterBaseline, SettingsManager.filterEmg, SettingsManager.filterAc, SettingsManager.filterLowPass);
                                state = stateIdle;
                                DataAcquisition.sessionActive = true;
                                break;
                            }
                            else if ((length >= 4) && ((data[3] == (byte)0x90) || (data[3] == (byte)0x91)))
                            {
                                // This test reads fixed index 3 rather than data[i], so it can
                                // match on any pass once the reply has at least 4 bytes. It
                                // selects 1000 Hz and a scale that depends on 0x90 versus 0x91.
                                DataAcquisition.protocolType = data[3];
                                ECG_DrawView.setSampleRate(1000);
                                ECG_Analysis.SetDataBuffer(524_288, (data[3] == (byte)0x90) ? 1.5258789 : 2.288818359375, (byte)0x90);
                                ECG_DrawView.dirtyDataCount = ECG_Analysis.ReSetFilterParam(SettingsManager.filterBaseline, SettingsManager.filterEmg, SettingsManager.filterAc, SettingsManager.filterLowPass);
                                state = stateIdle;
                                DataAcquisition.sessionActive = true;
                                break;
                            }
                        }
                        else
                        {
                            // The alternate board accepts only 0x57.
                            if (data[i] == 0x57)
                            {
                                DataAcquisition.protocolType = data[i];
                                ECG_DrawView.setSampleRate(500);
                                ECG_Analysis.SetDataBuffer(2_119, 4.107306985294118, (byte)0x52);
                                ECG_DrawView.dirtyDataCount = ECG_Analysis.ReSetFilterParam(SettingsManager.filterBaseline, SettingsManager.filterEmg, SettingsManager.filterAc, SettingsManager.filterLowPass);
                                state = stateIdle;
                                DataAcquisition.sessionActive = true;
                                break;
                            }
                        }
                    }
                    else if (data[i] == 0x58)
                    {
                        // EcgNet accepts only 0x58.
                        DataAcquisition.protocolType = data[i];
                        ECG_DrawView.setSampleRate(500);
                        ECG_Analysis.SetDataBuffer(2_119, 4.107306985294118, (byte)0x52);
                        ECG_DrawView.dirtyDataCount = ECG_Analysis.ReSetFilterParam(SettingsManager.filterBaseline, SettingsManager.filterEmg, SettingsManager.filterAc, SettingsManager.filterLowPass);
                        state = stateIdle;
                        DataAcquisition.sessionActive = true;
                        break;
                    }
                }

                // No known type byte found: ask again or give up
                if (i == length)
                {
                    // Each retry resends poll and start through setState. After 10 retries, the
                    // next miss gives up.
                    if (authRetries < 10)
                    {
                        setState(stateOpened);
                        authRetries++;
                    }
                    else
                    {
                        DataAcquisition.sessionActive = false;
                        connectFailed = true;
                    }
                }
                break;
            case stateAuthed:
                // Each mismatch sends a new random challenge, which replaces the expected reply;
                // this happens up to 10 times.
                if (!verifyResponse(data, length, DataAcquisition.protocolType))
                {
                    if (challengeRetries < 10)
                    {
                        sendChallenge(stateAuthed);
                        challengeRetries++;
                    }
                    else
                    {
                        DataAcquisition.sessionActive = false;
                        connectFailed = true;
                    }
                }
                break;
        }
    }

    @Override
    public void onDeviceBondNone(BluetoothIBridgeDevice device)
    {

    }

    @Override
    public void onDeviceBonded(BluetoothIBridgeDevice device)
    {

    }

    @Override
    public void onDeviceBonding(BluetoothIBridgeDevice device)
    {

    }

    /**
     * Marks the session inactive and reports the failure to whoever polls connectFailed.
     */
    @Override
    public void onDeviceConnectFailed(BluetoothIBridgeDevice device, String str)
    {
        Logger.e("BT_Operation - onDeviceConnectFailed");
        DataAcquisition.sessionActive = false;
        connectFailed = true;
    }

    /**
     * Records the address and starts the type-byte handshake.
     */
    @Override
    public void onDeviceConnected(BluetoothIBridgeDevice device2)
    {
        Logger.e("BT_Operation - onDeviceConnected");
        ECG_Main_Activity.bluetoothAddress = device2.getDeviceAddress();
        connectPending = false;
        setState(stateOpened);
    }

    /**
     * Ends the session but leaves connectFailed unchanged.
     */
    @Override
    public void onDeviceDisconnected(BluetoothIBridgeDevice device, String str)
    {
        Logger.e("BT_Operation - onDeviceDisconnected");
        connectPending = false;
        DataAcquisition.sessionActive = false;
    }

    /**
     * Matches the name exactly against deviceNames. The parameter hides the device field, so the
     * field is not changed here.
     */
    @Override
    public void onDeviceFound(BluetoothIBridgeDevice device)
    {
        Logger.e("BT_Operation - onDeviceFound");
        if (device != null)
        {
            String name = device.getDeviceName();
            Logger.e("BT_Operation - onDeviceFound - name:" + name);
            if (name != null)
            {
                for (int i = 0; i < deviceNames.length; i++)
                {
                    if (name.equals(deviceNames[i]))
                    {
                        if (!deviceFound)
                        {
                            bluetoothAddress = device.getDeviceAddress();
                            deviceFound = true;
                            adapter2.stopDiscovery();
                        }
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onLeServiceDiscovered(BluetoothIBridgeDevice device, String str)
    {

    }

    /**
     * Acts only on discovery started by connectDevice("none"). stopDiscovery clears discovering,
     * so a finish after it is ignored. On a match, the flags are cleared and bondDevice connects.
     */
    @Override
    public void onDiscoveryFinished()
    {
        Logger.e("BT_Operation - onDiscoveryFinished");
        if (discovering)
        {
            if (!deviceFound)
            {
                DataAcquisition.sessionActive = false;
                connectFailed = true;
            }
            else
            {
                deviceFound = false;
                discovering = false;
                bondDevice();
            }
        }
    }

    /**
     * A failed write ends the session without setting connectFailed.
     */
    @Override
    public void onWriteFailed(BluetoothIBridgeDevice device, String str)
    {
        DataAcquisition.sessionActive = false;
    }

    /**
     * Asks the adapter to disconnect every connected device; each disconnect then arrives through
     * onDeviceDisconnected.
     */
    public void disconnectAllDevices()
    {
        Logger.e("disconnectAllDevices");

        if (adapter2 != null)
        {
            List<BluetoothIBridgeDevice> connectedDevices = adapter2.getCurrentConnectedDevices();
            if(connectedDevices != null && connectedDevices.size() > 0)
            {
                Logger.e("disconnectAllDevices - connectedDevices.size(): " + connectedDevices.size());
                for (BluetoothIBridgeDevice connectedDevice : connectedDevices)
                {
                    Logger.e("disconnectAllDevices - disconnect " + connectedDevice.getDeviceAddress());
                    adapter2.disconnectDevice(connectedDevice);
                }
            }
        }
    }

    // Sends random challenge bytes; the expected echo is kept in challenge
    public void sendChallenge(int nextState)
    {
        // The state is set before sending so that a fast reply is already checked as stateAuthed.
        state = nextState;
        byte[] challengeAsBytes = new byte[blockSize];
        for (int i = 0; i < blockSize; i++)
        {
            // Values 0..127 stay positive in a signed byte, and halving before summing keeps each
            // result at or below 127. For example, in[7] = 100 and in[6] = 51 give 50 + 25 = 75.
            challengeAsBytes[i] = (byte)(128.0d * Math.random());
        }
        for (int i = 0; i < blockSize; i++)
        {
            challenge[i] = (byte)((challengeAsBytes[shuffleMap[i][0]] / 2) + (challengeAsBytes[shuffleMap[i][1]] / 2));
        }
        // The order is poll, auth, then the 8 challenge bytes, with a 100 ms wait after each
        // write.
        sendByte(cmdPoll);
        sendByte(cmdAuth);
        sendBytes(challengeAsBytes);
    }

    // Every 8-byte block of the reply must match the expected challenge
    public boolean verifyResponse(byte[] response, int length, byte deviceCode)
    {
        // The reply must be a non-empty multiple of 8 bytes, and every block must equal challenge;
        // with length 16, both blocks must match. The inner break leaves only its own block, but
        // authorized stays false.
        if ((length >= 8) && ((length % 8) == 0))
        {
            boolean authorized = true;
            int blockCount = length / 8;
            for (int i = 0; i < blockCount; i++)
            {
                for (int j = 0; j < 8; j++)
                {
                    if (challenge[j] != response[ (i * 8) + j ])
                    {
                        authorized = false;
                        break;
                    }
                }
            }

            if (authorized)
            {
                // Applies shuffleMap again, this time to the expected reply, and writes the answer
                // over the first 8 bytes of the caller's array before sending it.
                for (int i = 0; i < 8; i++)
                {
                    response[i] = (byte)((challenge[shuffleMap[i][0]] / 2) + (challenge[shuffleMap[i][1]] / 2));
                }
                sendBytes(response);

                // Type 0x50 gets one buffer setup, and every other code, in practice 0x51, gets
                // the other.
                ECG_Analysis.SetDataBuffer((deviceCode == 0x50) ? 2_119 : 2_056, (deviceCode == 0x50) ? 4.107306985294118 : 4.250919117647059, deviceCode);
                ECG_DrawView.dirtyDataCount = ECG_Analysis.ReSetFilterParam(SettingsManager.filterBaseline, SettingsManager.filterEmg, SettingsManager.filterAc, SettingsManager.filterLowPass);
                state = stateIdle;
                // authorized is true here, so the session becomes active.
                DataAcquisition.sessionActive = authorized;
            }
            return authorized;
        }
        else
        {
            return false;
        }
    }

    /**
     * Saves the address and the pairing flag to preferences. If the device is unbonded, it starts
     * bonding, which Android does asynchronously, and waits 1 s. It then connects through
     * connectDevice, which takes the direct-connect path.
     */
    public void bondDevice()
    {
        SharedPreferences.Editor editor = AppUtils.prefs.edit();
        editor.putString("BlueTooth_Address", bluetoothAddress);
        editor.putBoolean("IsPairDevice", true);
        editor.commit();
        BluetoothDevice mDevice = adapter.getRemoteDevice(bluetoothAddress);
        if (mDevice.getBondState() == BluetoothDevice.BOND_NONE )
        {
            mDevice.createBond();
            AppUtils.sleepMs(1_000);
        }
        connectDevice(bluetoothAddress);
    }

    /**
     * Performs the same reset as open without connecting. Clearing discovering makes
     * onDiscoveryFinished ignore this discovery's end.
     */
    public void stopDiscovery()
    {
        Logger.e("BT_Operation - stopDiscovery");
        DataAcquisition.warmedUp = false;
        DataAcquisition.reset();
        if (adapter2 != null) {
            adapter2.stopDiscovery();
        }
        AppUtils.sleepMs(100);
        state = stateOpened;
        discovering = false;
        connectFailed = false;
        challengeRetries = 0;
        authRetries = 0;
        DataAcquisition.sessionActive = false;
    }

    /**
     * adapter2 itself is kept, so attachAdapter can register the same object again later.
     */
    public void detachAdapter()
    {
        if (adapter2 != null)
        {
            adapter2.unregisterEventReceiver(this);
            adapter2.unregisterDataReceiver(this);
        }
    }

    /**
     * Sends cmdFinish on its own.
     */
    public void resetDevice()
    {
        sendByte(cmdFinish);
    }

    /**
     * A pace byte is sent only in launch mode 1 with a nonzero paceMarker, or in mode 0 after
     * dobChanged. paceMarker 1 maps to cmdPaceOne and 3 to cmdPaceThree; any other value,
     * including 0 in mode 0, maps to cmdPaceDefault. The pacemaker setting and cmdFinish always
     * follow.
     */
    public void writeStartAd()
    {
        Logger.e("BT_Operation - writeStartAD");
        boolean needSendPace = false;
        if (((ECG_Main_Activity.launchMode == 1) && (SettingsManager.paceMarker != 0)) || ((ECG_Main_Activity.launchMode == 0) && ECG_Main_Activity.dobChanged))
        {
            needSendPace = true;
            switch (SettingsManager.paceMarker)
            {
                case 1:
                    sendByte(cmdPaceOne);
                    break;
                default:
                    sendByte(cmdPaceDefault);
                    break;
                case 3:
                    sendByte(cmdPaceThree);
                    break;
            }
        }
        ECG_Analysis.SetPacemaker(needSendPace ? SettingsManager.paceMarker : 0);
        sendByte(cmdFinish);
    }

    /**
     * One poll byte followed by the 100 ms send delay.
     */
    public void sendPoll()
    {
        sendByte(cmdPoll);
    }
}
