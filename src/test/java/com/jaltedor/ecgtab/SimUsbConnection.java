/*
 * Stands in for UsbDeviceConnection under Robolectric so the app's USB code talks to an in-process
 * ECG simulator. Claiming the interface registers a callback that queues a copy of each chunk the
 * simulator sends. OUT bulk transfers go straight to the simulator, and IN transfers hand out
 * queued chunks, splitting a chunk larger than the caller's buffer across calls. The static device
 * must be set before claimInterface, and close tells it the host has gone.
 */
package com.jaltedor.ecgtab;
import android.hardware.usb.*;
import ecgsim.EcgDeviceSimulator;
import java.util.Arrays;
import java.util.concurrent.*;
import org.robolectric.annotation.*;
/** Test shadow: a USB connection (the CP210x bridge of the ECG device) whose bulk transfers reach the simulated ECG device. */
@Implements(UsbDeviceConnection.class)
public class SimUsbConnection {
  public static EcgDeviceSimulator device;
  private final BlockingQueue<byte[]> fromDevice = new LinkedBlockingQueue<>();
  private byte[] pending;
  @Implementation protected boolean claimInterface(UsbInterface usbInterface, boolean force) {
    device.onConnected((data, length) -> fromDevice.add(Arrays.copyOf(data, length))); return true; }
  @Implementation protected int controlTransfer(int type, int request, int value, int index, byte[] buffer, int length, int timeout) { return length; }
  @Implementation protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) throws InterruptedException {
    if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) { device.onHostBytes(Arrays.copyOf(buffer, length), length); return length; }
    // A leftover tail is served before the queue is polled, so bytes keep their order. Otherwise
    // the read waits up to the timeout, and getting nothing returns 0.
    byte[] chunk = pending != null ? pending : fromDevice.poll(timeout, TimeUnit.MILLISECONDS);
    if (chunk == null) return 0;
    int n = Math.min(length, chunk.length);
    System.arraycopy(chunk, 0, buffer, 0, n);
    // For example, a 100-byte chunk read with length 64 returns 64 and keeps the last 36 bytes for
    // the next call.
    pending = n < chunk.length ? Arrays.copyOfRange(chunk, n, chunk.length) : null;
    return n; }
  @Implementation protected void close() { device.onDisconnected(); }
}
