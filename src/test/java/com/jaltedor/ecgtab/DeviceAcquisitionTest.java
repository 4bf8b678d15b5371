/*
 * Drives DataAcquisition against the simulated ECG device, either over Bluetooth through the bound
 * iBridge service or over USB through the SimUsbConnection shadow. setUp resets the static state
 * that the tests share (session and failure flags, the draw view's write index, and the filter
 * settings), then binds the service, whose listener hands the adapter to the acquisition object. A
 * test connects with startAcquisition, polls the static flags from the test thread under a time
 * limit, calls start, and then calls readFrames repeatedly. It compares what lands in
 * ECG_DrawView.rawSamples with a fresh SyntheticEcg. The last test instead fills the ring buffer
 * and positions by hand to exercise the frame search on its own.
 */
package com.jaltedor.ecgtab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.Parcelable;

import com.brt.bluetooth.ibridge.BluetoothIBridgeAdapter;
import com.brt.ibridge.ServiceBinder;

import ecgsim.EcgDeviceSimulator;
import ecgsim.SyntheticEcg;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The acquisition job: DataAcquisition with BluetoothOperation (or UsbEcgDevice) against the simulated
 * ECG device, through the iBridge stand-in bound as ECG_Main_Activity binds it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SimUsbConnection.class)
public class DeviceAcquisitionTest
{
    /**
     * The key under which each simulator is attached as a peer and to which the acquisition
     * connects.
     */
    private static final String ADDRESS = "00:11:22:33:44:55";

    private final Context context = RuntimeEnvironment.getApplication();
    private ServiceBinder binder;
    private DataAcquisition acquisition;

    @Before
    public void setUp()
    {
        // The native library must be loaded before any frame is decoded.
        assertTrue(ECG_Analysis.loadLibrary());
        // Filters off, so the decoded leads are the device's own.
        SettingsManager.filterBaseline = AppUtils.FILTER_OFF;
        SettingsManager.filterEmg = AppUtils.CUT_OFF;
        SettingsManager.filterAc = 2;
        SettingsManager.filterLowPass = AppUtils.BAND_OFF;
        AppUtils.prefs = context.getSharedPreferences("ECGTAB_CONFIG", 0);
        BluetoothOperation.adapter = BluetoothAdapter.getDefaultAdapter();
        // These statics outlive a test, so they are reset to stop a session or a failure left by
        // an earlier test from ending the next test's wait loops at once.
        DataAcquisition.sessionActive = false;
        DataAcquisition.usbMode = false;
        BluetoothOperation.connectFailed = false;
        // Reset so that readSamples counts from zero and assertLeads reads rawSamples from index
        // 0.
        ECG_DrawView.writeIndex = 0;
        acquisition = new DataAcquisition(context);
        binder = new ServiceBinder(context);
        // The listener is the only path by which the acquisition gets its adapter, and destruction
        // clears it again.
        binder.registerBluetoothAdapterListener(new ServiceBinder.BluetoothAdapterListener()
        {
            @Override
            public void onBluetoothAdapterCreated(BluetoothIBridgeAdapter adapter)
            {
                acquisition.setAdapter(adapter);
            }

            @Override
            public void onBluetoothAdapterDestroyed()
            {
                acquisition.setAdapter(null);
            }
        });
        binder.doBindService();
        // Lets the bind and the adapter callback run before the test body, so startAcquisition
        // finds an adapter.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown()
    {
        binder.doUnbindService();
    }

    /**
     * Attaches the simulator under ADDRESS, starts the connection and polls every 10 ms until the
     * session is active, the connection fails, or 10 s pass; returning sessionActive makes both
     * failure and timeout come back false.
     */
    private boolean connect(EcgDeviceSimulator device) throws InterruptedException
    {
        BluetoothIBridgeAdapter.attachPeer(ADDRESS, "JALTEDOR", device);
        acquisition.startAcquisition(ADDRESS);
        long start = System.currentTimeMillis();
        while (!DataAcquisition.sessionActive && !BluetoothOperation.connectFailed && System.currentTimeMillis() - start < 10000)
            Thread.sleep(10);
        return DataAcquisition.sessionActive;
    }

    // Parses until n samples stand in ECG_DrawView.rawSamples; returns the last readFrames result
    private int readSamples(int n) throws InterruptedException
    {
        // Stays -1 if writeIndex already holds n samples and the loop never runs.
        int result = -1;
        long start = System.currentTimeMillis();
        // The 15 s cap turns a stalled stream into a failed assertion in assertLeads instead of a
        // hung test.
        while (ECG_DrawView.writeIndex < n && System.currentTimeMillis() - start < 15000)
        {
            result = acquisition.readFrames();
            Thread.sleep(2);
        }
        return result;
    }

    // The leads the device's channels give (I, II, V1..V6 → the 12 leads), against rawSamples
    private static void assertLeads(int n)
    {
        // Built with the same argument as the simulators' generators, and used only in tests where
        // the device is started once, so its samples line up with what the device sent from the
        // first sample on.
        SyntheticEcg expected = new SyntheticEcg(75);
        int[] ch = new int[8];
        for (int i = 0; i < n; i++)
        {
            expected.next(ch);
            // III = II − I, aVR = −(I+II)/2, aVL = I − II/2 and aVF = II − I/2, with Java's
            // truncating division; for example I=100 and II=60 give III=−40, aVR=−80, aVL=70 and
            // aVF=10. The tolerance of 5 absorbs rounding differences from the program's own
            // arithmetic.
            int[] leads = { ch[0], ch[1], ch[1] - ch[0], -(ch[0] + ch[1]) / 2, ch[0] - ch[1] / 2, ch[1] - ch[0] / 2,
                            ch[2], ch[3], ch[4], ch[5], ch[6], ch[7] };
            for (int k = 0; k < 12; k++)
                assertEquals("lead " + k + " sample " + i, leads[k], ECG_DrawView.rawSamples[k * ECG_DrawView.bufferLength + i], 5);
        }
    }

    @Test
    public void challengeDeviceIsAcceptedAfterItsAnswer() throws Exception
    {
        // The session is only reported active after the exchange completes, and protocolType ends
        // up as the byte the simulator was built with.
        assertTrue(connect(new EcgDeviceSimulator(new SyntheticEcg(75), (byte) 0x50, false)));
        assertEquals(0x50, DataAcquisition.protocolType);
    }

    @Test
    public void noDeviceAtTheAddressFailsTheConnection() throws Exception
    {
        // With no name and no device, nothing answers at the address, so only connectFailed can
        // end the wait.
        BluetoothIBridgeAdapter.attachPeer(ADDRESS, null, null);
        acquisition.startAcquisition(ADDRESS);
        long start = System.currentTimeMillis();
        while (!BluetoothOperation.connectFailed && System.currentTimeMillis() - start < 5000)
            Thread.sleep(10);
        assertTrue(BluetoothOperation.connectFailed);
        assertFalse(DataAcquisition.sessionActive);
    }

    @Test
    public void leadOffFrameGivesLeadOffText() throws Exception
    {
        EcgDeviceSimulator device = new EcgDeviceSimulator(new SyntheticEcg(75), (byte) 0x52, false);
        assertTrue(connect(device));
        device.setLeadOff(0b100000101); // F, L and C6 off
        // The lead-off mask is set before streaming begins, so the first frames already carry it.
        acquisition.start();
        int result = -1;
        long start = System.currentTimeMillis();
        // readFrames returns a positive value only once a frame with lead-off bits has been
        // parsed.
        while (result <= 0 && System.currentTimeMillis() - start < 10000)
        {
            result = acquisition.readFrames();
            Thread.sleep(2);
        }
        // The returned value is the mask exactly as set on the device, and leadNames lists each
        // flagged lead followed by a space.
        assertEquals(0b100000101, result);
        assertEquals("F L C6 ", acquisition.leadNames);
    }

    @Test
    public void usbDeviceStreamsLeadsIntoDrawView() throws Exception
    {
        // Bit 7 of the endpoint address marks direction, so 0x81 is the bulk IN endpoint and 0x01
        // the bulk OUT endpoint.
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbEndpoint out = new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbInterface data = new UsbInterface(0, 0, "data", 255, 0, 0);
        data.setEndpoints(new Parcelable[] { in, out });
        UsbConfiguration configuration = new UsbConfiguration(1, "config", 0, 50);
        configuration.setInterfaces(new Parcelable[] { data });
        // UsbDevice has no public constructor, so the hidden one is called by reflection, and the
        // argument list must match its signature in the SDK that Robolectric runs.
        UsbDevice bridge = ReflectionHelpers.callConstructor(UsbDevice.class,
                ClassParameter.from(String.class, "/dev/bus/usb/001/002"), ClassParameter.from(int.class, 0x10C4),
                ClassParameter.from(int.class, 0xEA60), ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
                ClassParameter.from(int.class, 0), ClassParameter.from(String.class, "Silicon Labs"),
                ClassParameter.from(String.class, "CP2102"), ClassParameter.from(String.class, "1.0"),
                ClassParameter.from(UsbConfiguration[].class, new UsbConfiguration[] { configuration }),
                ClassParameter.from(IUsbSerialReader.class, new IUsbSerialReader.Default()),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false));
        // Passing true also grants permission, so checkUsbDevice needs no permission request.
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(bridge, true);
        SimUsbConnection.device = new EcgDeviceSimulator(new SyntheticEcg(75), (byte) 0x52, true);

        assertTrue(acquisition.checkUsbDevice());
        // Unlike the Bluetooth path, the USB session is active as soon as startAcquisition
        // returns, so no polling is needed.
        acquisition.startAcquisition("none");
        assertTrue(DataAcquisition.sessionActive);
        acquisition.start();
        readSamples(600);
        acquisition.stop();
        // After stop the simulator is no longer sampling, which shows that stop reached the
        // device.
        assertFalse(SimUsbConnection.device.isSampling());
        assertLeads(600);
        acquisition.disconnect();
    }

    @Test
    public void resyncNearTheWritePointerParsesNoFrameBeyondIt()
    {
        // 68 bytes with no header, then a header at the end of the data; a frame's worth of older
        // stream bytes lies behind the write pointer, as it does once the ring has gone round.
        java.util.Arrays.fill(DataAcquisition.ringBuffer, (byte) 0);
        DataAcquisition.ringBuffer[68] = 0x55;
        DataAcquisition.ringBuffer[69] = (byte) 0xAA;
        DataAcquisition.ringBuffer[102] = 0x55;
        DataAcquisition.ringBuffer[103] = (byte) 0xAA;
        DataAcquisition.protocolType = 0x52;
        DataAcquisition.usbMode = true;
        DataAcquisition.warmedUp = true;
        DataAcquisition.readPosition = 0;
        DataAcquisition.writePosition = 70;
        acquisition.readFrames();
        // The search stops at the header at 68: the bytes from 70 on lie past the write pointer,
        // so the frame that starts there is not complete and is left for a later call.
        assertEquals(68, DataAcquisition.readPosition);
    }
}
