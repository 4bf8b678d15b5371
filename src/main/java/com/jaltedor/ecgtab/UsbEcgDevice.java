/*
 * Finds USB serial bridges with fixed vendor and product ids, gets permission for them, opens one
 * and identifies the attached ECG unit before marking a DataAcquisition session active.
 * scanDevices fills devices. requestConnect then either asks for permission or calls connect.
 * connect configures the port, gets a model byte from detectModel, or from detectHighSpeedModel at
 * a higher baud rate, and sets the ECG_Analysis buffer and sample rate to match. All transfers go
 * through one connection, with writes serialized on writeLock and reads on readLock. After a
 * session starts, readData moves streamed bytes into a caller's ring buffer.
 */
package com.jaltedor.ecgtab;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.HashMap;
import java.util.Vector;

import common.util.log.Logger;

/**
 * Controller object to handle and communicate with ECG device via Usb,
 * including searching device, permission applying, send command, etc...
 */
public class UsbEcgDevice {
    /**
     * Single-byte commands sent through sendCommand; both model detectors send cmdQuery then
     * cmdSync, and verifyScramble sends cmdQuery then cmdCheck.
     */
    private final byte cmdQuery = 0x66;
    private final byte cmdStop = -0x78;
    private final byte cmdSync = -0x56;
    private final byte cmdCheck = 0x43;

    /**
     * Pacemaker commands chosen by applyPacemaker, which sends cmdPaceOff last on every call.
     */
    private final byte cmdPaceOff = -0x34;
    private final byte cmdPaceLevel0 = -0x25;
    private final byte cmdPaceLevel1 = -0x24;
    private final byte cmdPaceLevel2 = -0x26;

    private final int blockSize = 8;
    /**
     * Each row names two positions in an 8-byte packet, and verifyScramble combines the halves of
     * those two bytes into one byte of the expected reply.
     */
    private final int[][] scrambleTable = {{7, 6}, {2, 3}, {6, 2}, {3, 1}, {5, 0}, {0, 7}, {4, 4}, {1, 5}};
    /**
     * Set by findInterface; transfers use them without a null check, so findInterface must have
     * run for the current device.
     */
    private UsbEndpoint inEndpoint = null;
    private UsbEndpoint outEndpoint = null;

    /**
     * Obtained lazily in scanDevices; requestConnect does nothing while it is still null.
     */
    public UsbManager usbManager = null;
    /**
     * Candidates from the last scanDevices call; the list is cleared again once a session starts.
     */
    public Vector<UsbDevice> devices = new Vector<>();
    /**
     * findInterface reads the interfaces from this device, so it must match the device passed to
     * connect.
     */
    public UsbDevice currentDevice = null;
    /**
     * Null whenever no device is open; sendBulk, readData, readPacket and readFixed check for
     * that, while sendControl and sendBaudRate assume an open connection.
     */
    private UsbDeviceConnection connection = null;

    /**
     * 16 KiB scratch area that every bulk read lands in first; readData, readPacket and readFixed
     * hold readLock while they use it.
     */
    protected byte[] readBuffer;
    protected byte[] writeBuffer;
    protected final Object readLock = new Object();
    protected final Object writeLock = new Object();
    /**
     * Lets registerReceiver and unregisterReceiver keep the receiver registered at most once at a
     * time.
     */
    public boolean receiverRegistered = false;

    /**
     * Receives the permission-result broadcast and device-detach events once registerReceiver has
     * run.
     */
    private BroadcastReceiver permissionReceiver = new UsbPermissionReceiver(this);
    private Context context;

    /**
     * Registering here lets permission replies arrive as soon as the object exists; the receiver
     * stays registered against context until unregisterReceiver runs.
     */
    public UsbEcgDevice(Context context){
        this.context = context;
        this.receiverRegistered = false;
        readBuffer = new byte[1024*16];
        writeBuffer = new byte[1024*16];
        this.registerReceiver();
    }

    /**
     * Sends a class-specific control command to the USB device.
     */
    private int sendControl(int value, int index) {
        // Passes the value and index straight to controlTransfer with no data stage and a 5-second
        // timeout; every caller shown ignores the returned length.
        return connection.controlTransfer(0x41, value, index, 0, null, 0, 5000);
    }

    /**
     * Sends a single byte command to the USB device.
     */
    private void sendCommand(byte data) {
        byte[] buffer = new byte[1];
        buffer[0] = data;
        sendBulk(buffer);
    }

    /**
     * Performs a bulk transfer to send data to the USB device.
     */
    private void sendBulk(byte[] buffer) {
        // With no open connection, the write is dropped silently.
        if (connection != null) {
            synchronized (writeLock) {
                connection.bulkTransfer(outEndpoint, buffer, buffer.length, 200);
            }
            // The 100 ms pause follows every write, outside the lock, so each sendCommand costs at
            // least 100 ms and detectModel waits about 200 ms before its first read.
            AppUtils.sleepMs(100);
        }
    }

    /**
     * Sends baud rate control request to configure the device's serial port speed.
     */
    private boolean sendBaudRate(int baudRate) {
        // Packs the rate little-endian: 115200 is 0x0001C200, which gives the bytes 0x00, 0xC2,
        // 0x01, 0x00.
        byte[] msg = new byte[]{(byte) (baudRate & 0xff), (byte) ((baudRate >> 8) & 0xff),
                (byte) ((baudRate >> 16) & 0xff), (byte) ((baudRate >> 24) & 0xff)};
        // The four bytes go out as the data stage, and success means controlTransfer returned zero
        // or more.
        int ret = connection.controlTransfer(0x41, 0x1e, 0, 0, msg, 4, 5000);
        return ret >= 0;
    }

    /**
     * Configures the USB-Serial bridge with the specified baud, data bits, stop bits, and parity.
     */
    private boolean configurePort(int baudRate, int dataBits, int stopBits, int parity) {
        // Only the baud step can make this method fail; the three control writes below are not
        // checked.
        if (sendBaudRate(baudRate)) {
            int value;
            // value builds up in stages, with data bits in the upper byte, then parity bits, then
            // a stop-bit flag, and each stage resends the whole value. For example, 7 data bits,
            // parity 2 and 2 stop bits send 0x700, 0x720 and 0x722, while connect's 8, 1, 0 sends
            // 0x800 three times.
            switch (dataBits) {
                case 5: value = 0x500; break;
                case 6: value = 0x600; break;
                case 7: value = 0x700; break;
                // Any count other than 5, 6 or 7 falls back to 8 data bits.
                default: value = 0x800; break;
            }
            sendControl(0x03, value);
            // Parity 1 and 2 set different bits, and any other value leaves the parity bits clear.
            switch (parity) {
                case 1: value |= 0x10; break;
                case 2: value |= 0x20; break;
                default: break;
            }
            sendControl(0x03, value);
            switch (stopBits) {
                // Only 2 selects two stop bits; every other value keeps one.
                case 2: value |= 0x02; break;
                default: break;
            }
            sendControl(0x03, value);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Locates the USB data interface and its bulk input/output endpoints on the connected device.
     */
    private UsbInterface findInterface() {
        UsbInterface usbInterface = null;
        if (currentDevice != null) {
            // Data interface is the last interface
            usbInterface = currentDevice.getInterface(currentDevice.getInterfaceCount() - 1);
            // When several bulk endpoints point in one direction, the last one found wins; the
            // fields are never cleared, so an interface without bulk endpoints keeps those of an
            // earlier device.
            for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
                UsbEndpoint ep = usbInterface.getEndpoint(i);
                if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
                        inEndpoint = ep;
                    } else {
                        outEndpoint = ep;
                    }
                }
            }
        }
        // Null when currentDevice is null.
        return usbInterface;
    }

    /**
     * Sends query commands and reads a packet to identify the attached ECG device model type.
     */
    public byte detectModel() {
        byte[] receivePacket;
        sendCommand(cmdQuery);
        sendCommand(cmdSync);
        // readPacket returns the first non-empty read, so the model byte may follow other bytes in
        // the reply.
        receivePacket = readPacket();
        if (receivePacket != null) {
            // Scans from the first byte and returns the first accepted one; the set of accepted
            // bytes depends on the mode flags, tested in the order isEcgNet, isAlternateBoard,
            // isVendorF, then the default set.
            for (int i = 0; i < receivePacket.length; i++) {
                if (ECG_Main_Activity.isEcgNet) {
                    if ('X' == receivePacket[i]) {
                        return receivePacket[i];
                    }
                } else if (ECG_Main_Activity.isAlternateBoard) {
                    if ('W' == receivePacket[i]) {
                        return receivePacket[i];
                    }
                } else if (ECG_Main_Activity.isVendorF) {
                    if ('Y' == receivePacket[i]) {
                        return receivePacket[i];
                    }
                } else if ('P' == receivePacket[i] || 'Q' == receivePacket[i] ||
                        'R' == receivePacket[i] || -96 == receivePacket[i]
                        || (AppUtils.isRunning() && 'X' == receivePacket[i])
                        || (ECG_Main_Activity.isLandscape && 'U' == receivePacket[i])) {
                    // In the default mode, 'P', 'Q', 'R' and -96 always match, 'X' matches only
                    // while AppUtils.isRunning() is true, and 'U' only in landscape.
                    return receivePacket[i];
                }
            }
        }

        // -1 means no reply or no accepted byte, which makes connect retry at the higher baud
        // rate.
        return -1;
    }

    /**
     * Does one bulk read of at most the smaller of the two buffer lengths, copies it into the
     * caller's ring buffer starting at readLength, and returns the byte count, which is 0 on
     * failure or without a connection.
     */
    public int readData(byte[] readBuffer, int readLength) {
        int numBytesRead = 0;

        if (connection != null) {
            synchronized (readLock) {
                // Capping at the caller's length keeps readSize no larger than the ring, so the
                // wrap below writes each byte at most once.
                int bytesRead = Math.min(readBuffer.length, this.readBuffer.length);
                int readSize;

                readSize = connection.bulkTransfer(inEndpoint, this.readBuffer, bytesRead, 200);
                Logger.logBytes(this.readBuffer, readSize);

                if (readSize >= 0) {
                    // Wrap around to the start of the ring buffer when the data does not fit
                    if (readLength + readSize > readBuffer.length ) {
                        // With a 100-byte ring, readLength 90 and 25 bytes read, source bytes 0..9
                        // go to ring positions 90..99 and bytes 10..24 go to positions 0..14.
                        System.arraycopy(this.readBuffer, 0, readBuffer, readLength, readBuffer.length - readLength);
                        System.arraycopy(this.readBuffer, readBuffer.length - readLength, readBuffer, 0, readSize - (readBuffer.length-readLength));
                    } else {
                        System.arraycopy(this.readBuffer, 0, readBuffer, readLength, readSize);
                    }
                    // The caller must advance its own write position by this count, because
                    // readLength is not stored here.
                    numBytesRead = readSize;
                }
            }
        }

        return numBytesRead;
    }

    /**
     * Connects to the ECG device via USB, claims the interface, configures the serial port,
     * detects the device model, and sets up the signal processing algorithm accordingly.
     */
    public void connect(UsbDevice usbDevice) {
        // The reset happens before the session check, so calling connect during an active session
        // still clears warmedUp and resets DataAcquisition.
        DataAcquisition.warmedUp = false;
        DataAcquisition.reset();

        // An active session returns here, outside the try, so the open connection is left alone.
        if (DataAcquisition.sessionActive) {
            return;
        }

        // Any return inside this try before sessionActive is set goes through the finally block,
        // which closes the half-opened connection.
        try {
            connection = usbManager.openDevice(usbDevice);
            // findInterface reads currentDevice instead of usbDevice, so currentDevice must
            // already be this device; passing true to claimInterface detaches a kernel driver if
            // needed.
            if (connection == null || !connection.claimInterface(findInterface(), true)) {
                return;
            }

            // Default USB configuration
            sendControl(0x00, 0x01);
            sendControl(0x07, 0x0303);
            sendControl(0x01, 0x0180);

            // The standard speed is tried first; if no model answers, the port is reconfigured to
            // 921600 further down.
            if (!configurePort(115200, 8, 1, 0)) {
                return;
            }

            byte model = detectModel();
            // In EcgNet mode, only an 'X' reply completes the setup; any other reply closes the
            // connection through the finally block.
            if (ECG_Main_Activity.isEcgNet)
            {
                if(-1 == model)
                {
                    return;
                }
                // protocolType and the sample rate are stored before the 'X' check, so they stay
                // set even when that check returns.
                DataAcquisition.protocolType = model;
                ECG_DrawView.setSampleRate(500);

                if('X' != model)
                {
                    return;
                }
                ECG_Analysis.SetDataBuffer(2119, 4.107306985294118, (byte) 'R');
                // dirtyDataCount takes the value returned when the filter settings are reapplied,
                // and every successful branch repeats this step right after SetDataBuffer.
                ECG_DrawView.dirtyDataCount = ECG_Analysis.ReSetFilterParam(SettingsManager.filterBaseline, SettingsManager.filterEmg, SettingsManager.filterAc, SettingsManager.filterLowPass);
            }
            else if(-1 != model) {
                DataAcquisition.protocolType = model;
                ECG_DrawView.setSampleRate(500);

                // These models share one buffer setup; each mode-specific letter is accepted only
                // with its matching flag, as in detectModel.
                if ('R' == model || (ECG_Main_Activity.isVendorF && 'Y' == model) || (ECG_Main_Activity.isAlternateBoard && 'W' == model)
                        || (ECG_Main_Activity.isLandscape && 'U' == model) || (AppUtils.isRunning() && 'X' == model))
                {
                    ECG_Analysis.SetDataBuffer(2119, 4.107306985294118, (byte) 'R');
                    ECG_DrawView.dirtyDataCount = ECG_Analysis.ReSetFilterParam(SettingsManager.filterBaseline, SettingsManager.filterEmg, SettingsManager.filterAc, SettingsManager.filterLowPass);
                } else if (-96 == model) {
                    // A -96 device forces ecgMode to 1 only when it differs: the mode is applied,
                    // message 1 goes to the activity's handler, and it is saved under the EcgMode
                    // preference. The cast needs the constructor's context to be the
                    // ECG_Main_Activity.
                    if (SettingsManager.ServerConfig.ecgMode != 1) {
                        SettingsManager.ServerConfig.ecgMode = 1;
                        SettingsManager.applyDisplayMode(SettingsManager.ServerConfig.ecgMode);
                        ((ECG_Main_Activity) context).messageHandler.sendEmptyMessage(1);
                        AppUtils.prefs.edit().putInt("EcgMode", SettingsManager.ServerConfig.ecgMode).commit();
                    }
                    ECG_Analysis.SetDataBuffer(2119, 4.107306985294118, (byte) 'R');
                    ECG_DrawView.dirtyDataCount = ECG_Analysis.ReSetFilterParam(SettingsManager.filterBaseline, SettingsManager.filterEmg, SettingsManager.filterAc, SettingsManager.filterLowPass);
                } else {
                    // 'P' and 'Q' models must pass the scramble check
                    if (('P' != model && 'Q' != model) || !verifyScramble()) {
                        return;
                    }
                    // 'P' uses 2119 with the first factor and 'Q' uses 2056 with the second, and
                    // the model byte itself is passed as the last argument.
                    ECG_Analysis.SetDataBuffer('P' == model ? 2119 : 2056, 'P' == model ? 4.107306985294118 : 4.250919117647059, model);
                    ECG_DrawView.dirtyDataCount = ECG_Analysis.ReSetFilterParam(SettingsManager.filterBaseline, SettingsManager.filterEmg, SettingsManager.filterAc, SettingsManager.filterLowPass);
                }
            }
            else
            {
                // No answer at the normal speed, try a high speed device
                if (!configurePort(921600, 8, 1, 0)) {
                    return;
                }

                // Only -112 and -111 are accepted here. Both set the sample rate to 1000, pass
                // 524288 as the first buffer argument and pass -112 as the type, and they differ
                // only in the factor.
                model = detectHighSpeedModel();
                if (-1 == model) {
                    return;
                }
                if (-112 == model || -111 == model) {
                    DataAcquisition.protocolType = model;
                    ECG_DrawView.setSampleRate(1000);
                    ECG_Analysis.SetDataBuffer(524288, (-112 == model) ? 1.5258789 : 2.288818359375, (byte) -112);
                    ECG_DrawView.dirtyDataCount = ECG_Analysis.ReSetFilterParam(SettingsManager.filterBaseline, SettingsManager.filterEmg, SettingsManager.filterAc, SettingsManager.filterLowPass);
                } else {
                    return;
                }
            }

            // Set last, so the finally block keeps the connection open only after full success.
            DataAcquisition.sessionActive = true;
        } finally {
            if (!DataAcquisition.sessionActive) {
                closeConnection();
            }
        }
    }

    /**
     * Sends a query command and then sends sync command to check for valid response
     * for high speed ECG devices.
     */
    public byte detectHighSpeedModel() {
        byte[] receivePacket;
        sendCommand(cmdQuery);
        sendCommand(cmdSync);
        // readFixed always returns 10 bytes, zero-filled where nothing arrived, so reading index 3
        // stays inside the array and an empty reply yields -1.
        receivePacket = readFixed();
        if(receivePacket[3] != -112 && receivePacket[3] != -111) {
            return -1;
        }

        return receivePacket[3];
    }

    /**
     * Sends random data to verify device model using a scramble table and checks the response consistency.
     */
    public boolean verifyScramble() {
        byte[] sendPacket = new byte[8];
        byte[] cmpPacket = new byte[8];
        byte[] receivePacket;
        boolean pass = true;

        // Generate random data
        for (int i = 0; i < 8; i++){
            // Values stay in 0..127, so two halves added later never exceed 126 and the cast to
            // byte stays non-negative.
            sendPacket[i] = (byte) (Math.random() * 128);
        }

        // Generate compare data depending on the scramble table
        for (int i = 0; i < 8; i++){
            // Each byte is halved before adding, so odd remainders drop: 101 and 51 give 50 + 25 =
            // 75, while halving the sum would give 76.
            cmpPacket[i] = (byte)((sendPacket[scrambleTable[i][0]]/2) + (sendPacket[scrambleTable[i][1]]/2));
        }

        // Send random data to the device and fetch the device response
        sendCommand(cmdQuery);
        sendCommand(cmdCheck);
        sendBulk(sendPacket);

        // The reply must arrive in a single read of exactly 8 bytes to be compared.
        receivePacket = readPacket();
        if (receivePacket == null || (receivePacket.length != 8)) {
            pass = false;
            return pass;
        }

        // Compare the device response with the compare data
        for (int i = 0; i < 8; i++) {
            if (cmpPacket[i] != receivePacket[i]) {
                pass = false;
                break;
            }
        }

        // Send the compare data scrambled once more back to the device
        if (pass) {
            // On a match, the expected bytes are scrambled a second time with the same table and
            // written back; nothing is read after that.
            for (int i = 0; i < 8; i++) {
                sendPacket[i] = (byte) ((cmpPacket[scrambleTable[i][0]] / 2) + (cmpPacket[scrambleTable[i][1]] / 2));
            }
            sendBulk(sendPacket);
        }

        return pass;
    }

    /**
     * Sends the appropriate pacemaker command to the device based on marker type and user settings.
     */
    public void applyPacemaker() {
        int paceMarker = 0;

        // A level is sent in launch mode 1 when paceMarker is nonzero, or in launch mode 0 when
        // dobChanged is set; otherwise ECG_Analysis receives 0.
        if (ECG_Main_Activity.launchMode==1&&(SettingsManager.paceMarker!=0) || ECG_Main_Activity.launchMode==0&&ECG_Main_Activity.dobChanged)
        {
            // paceMarker 3 maps to cmdPaceLevel2 and 1 maps to cmdPaceLevel1; any other value,
            // including 0 and 2, maps to cmdPaceLevel0.
            switch (SettingsManager.paceMarker) {
                case 3:
                    sendCommand(cmdPaceLevel2);
                    break;
                case 1:
                    sendCommand(cmdPaceLevel1);
                    break;
                default:
                    sendCommand(cmdPaceLevel0);
                    break;
            }

            paceMarker = SettingsManager.paceMarker;
        }

        ECG_Analysis.SetPacemaker(paceMarker);
        // Written on every call, after the level command when one was sent.
        sendCommand(cmdPaceOff);
    }

    public void sendQuery() {
        sendCommand(cmdQuery);
    }

    public void disconnect() {
        closeConnection();
        // Cleared after closing, so a later connect or requestConnect can proceed.
        DataAcquisition.sessionActive = false;
    }

    /**
     * Stops the input/output streams and disconnects from the USB device.
     */
    public void closeConnection() {
        if (connection != null) {
            // One control write and one 200 ms read run before close, taking up a pending reply.
            // Setting the field to null then makes sendBulk, readData, readPacket and readFixed do
            // nothing.
            sendControl(0x00, 0x00);
            connection.bulkTransfer(inEndpoint, readBuffer, readBuffer.length, 200);
            connection.close();
            connection = null;
        }
    }

    /**
     * Scans for ECG devices.
     */
    public boolean scanDevices() {
        // Emptied first, so a false return always leaves the list empty.
        devices.clear();

        if (usbManager == null) {
            usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        }

        HashMap<String, UsbDevice> usbDevices = usbManager.getDeviceList();
        if (usbDevices.isEmpty()){
            return false;
        }

        // Search USB device
        for (UsbDevice device : usbDevices.values()) {
            // Silicon Labs CP210X USB-Serial Bridge
            if (device.getVendorId() == 0x10C4 && (device.getProductId() == 0xEA61 || device.getProductId() ==  0xEA60)) {
                devices.add(device);
            }
        }

        if (devices.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Initiates a connection to scanned ECG devices by requesting USB permissions.
     */
    public void requestConnect() {

        // A no-op when already registered, but it restores the receiver after an
        // unregisterReceiver call.
        this.registerReceiver();

        // usbManager stays null until scanDevices has run, so a scan must come first.
        if(DataAcquisition.sessionActive || this.usbManager == null){
            return;
        }

        for (int index = 0; index < devices.size(); index++) {
            currentDevice = devices.get(index);
            // The first device without permission ends the call; its answer arrives later at
            // permissionReceiver through this intent's action, and the remaining devices are not
            // tried now.
            if (!usbManager.hasPermission(currentDevice)) {
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("com.android.jaltedor.USB_PERMISSION"), 0);
                usbManager.requestPermission(currentDevice, pendingIntent);
                return;
            }
            // currentDevice was set just above, which connect needs for findInterface.
            connect(currentDevice);
            if (DataAcquisition.sessionActive) {
                // Clearing the list stops a later requestConnect from trying other devices, and
                // currentDevice stays the connected one.
                devices.clear();
                break;
            }
        }
    }

    /**
     * Reads response from USB device
     */
    public byte[] readPacket() {
        byte[] receivePacket = null;
        int readSize = 0;

        if (connection != null) {
            // Makes up to 10 reads, each with a 200 ms timeout and a 100 ms pause, about 3 s in
            // all. Returns a copy of the first non-empty read, or null.
            for (int i = 0; i < 10; i++) {
                synchronized (readLock) {
                    readSize = connection.bulkTransfer(inEndpoint, readBuffer, readBuffer.length, 200);
                    if (readSize > 0) {
                        receivePacket = new byte[readSize];
                        System.arraycopy(readBuffer, 0, receivePacket, 0, readSize);
                        break;
                    }
                }
                AppUtils.sleepMs(100);
            }
        }

        return receivePacket;
    }


    public byte[] readFixed(){
        int readSize = 0;
        int bytesRead = 0;
        byte[] bytes = new byte[10];
        if (connection != null) {
            // Collects up to 10 bytes over at most 5 reads, each followed by a 50 ms pause. Reads
            // of 4 and 6 bytes fill positions 0..3 and 4..9. Reaching exactly 10 does not stop the
            // loop; a later read that pushes the total past 10 ends it without being copied.
            for (int i = 0; i < 5; i++) {
                synchronized (readLock) {
                    readSize = connection.bulkTransfer(inEndpoint, readBuffer, readBuffer.length, 200);
                    if (readSize > 0) {
                        bytesRead += readSize;
                        if(bytesRead > 10){
                            break;
                        }
                        System.arraycopy(readBuffer, 0, bytes, bytesRead - readSize, readSize);
                    }
                }
                AppUtils.sleepMs(50);
            }
        }
        // Positions never filled stay 0, including when no connection is open.
        return bytes;
    }


    public void registerReceiver() {

        if(this.receiverRegistered) {
            return;
        }
        // One filter covers both the permission action and device detach, so permissionReceiver
        // handles both.
        IntentFilter filter = new IntentFilter("com.android.jaltedor.USB_PERMISSION");
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        context.registerReceiver(permissionReceiver, filter);
        this.receiverRegistered = true;
    }


    public void unregisterReceiver() {

        if(!this.receiverRegistered) {
            return;
        }
        context.unregisterReceiver(permissionReceiver);
        this.receiverRegistered = false;
    }
}
