/*
 * Simulated ECG device: the stand-in for the Bluetooth (SPP) or USB ECG hardware. Over Bluetooth it is
 * reached through the stand-in iBridge adapter by its address
 * (BluetoothIBridgeAdapter.attachPeer(address, name, simulator)); over USB a connection that hands it
 * the bulk transfers does the same through the Peer and Link calls.
 *
 * It answers the device protocol of the app, one command byte at a time:
 *  0x66 stops sampling; 0xAA asks the device type, answered with the type byte (0x52 needs nothing
 *  more); 0x43 and 8 bytes c is the challenge of the 0x50/0x51 devices, answered in one chunk with
 *  r[i] = c[m[i][0]]/2 + c[m[i][1]]/2, after which the host's 8 acknowledgement bytes are skipped;
 *  0xCC starts sampling; 0xDA/0xDB/0xDC (pacemaker level) and 0x00 (heartbeat) need no answer.
 * While sampling it sends, in real time at 500 samples/s, back-to-back 34-byte frames "55 AA" + 32
 * payload bytes in the format shared with the stand-in of libecg_analyse's GetLeadEcgData. The counts
 * are the ADC counts round(µV / adCoeff) of channels ch = 0..7 (I, II, V1..V6), starting from 0 at
 * each 0xCC:
 *  - Bluetooth, 4 samples a frame: byte 2 + s*8 + ch (s = 0..3) is the int8 change of the count since
 *    the sample before, clamped to +-127; the count kept is the one sent, so nothing drifts. -128
 *    (0x80) is never a change: byte 2 + i = 0x80 marks electrode i (F, R, L, C1..C6 for i = 0..8) off
 *    and counts as no change.
 *  - USB, 2 samples a frame: bytes 2 + s*16 + ch*2 hold the count as int16 little-endian.
 */
package ecgsim;

import com.brt.bluetooth.ibridge.BluetoothIBridgeAdapter;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class EcgDeviceSimulator implements BluetoothIBridgeAdapter.Peer
{
    public static final int FRAME_LENGTH = 34;
    private static final int SAMPLE_RATE = 500;
    private static final int[][] SCRAMBLE = { { 7, 6 }, { 2, 3 }, { 6, 2 }, { 3, 1 }, { 5, 0 }, { 0, 7 }, { 4, 4 }, { 1, 5 } };

    private final SampleSource source;
    private final byte deviceType;
    private final boolean usb;
    private final int samplesPerFrame;
    private final double adCoeff;
    private final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "ecg-device");
        thread.setDaemon(true);
        return thread;
    });

    private BluetoothIBridgeAdapter.Link host;
    private final byte[] challenge = new byte[8];
    private int challengeBytes = -1; // challenge bytes still to come, -1 when none is pending
    private int skipBytes;           // acknowledgement bytes still to skip
    private int leadOff;             // bits F, R, L, C1..C6 of the electrodes that are off
    private final int[] sample = new int[SampleSource.CHANNELS];
    private final int[] counts = new int[SampleSource.CHANNELS];
    private ScheduledFuture<?> sampling;
    private long startNanos;
    private long framesSent;

    /**
     * @param deviceType the answer to the type query: 0x52 ('R'), or 0x50/0x51 for the challenge
     * @param usb        frames of 2 int16 samples (USB) instead of 4 int8 changes (Bluetooth)
     */
    public EcgDeviceSimulator(SampleSource source, byte deviceType, boolean usb)
    {
        this.source = source;
        this.deviceType = deviceType;
        this.usb = usb;
        samplesPerFrame = usb ? 2 : 4;
        adCoeff = deviceType == 0x51 ? 4.250919117647059 : 4.107306985294118;
    }

    /** Electrodes off from now on, bits F, R, L, C1..C6 (Bluetooth frames only). */
    public synchronized void setLeadOff(int electrodes)
    {
        leadOff = electrodes;
    }

    public synchronized boolean isSampling()
    {
        return sampling != null;
    }

    @Override
    public synchronized void onConnected(BluetoothIBridgeAdapter.Link host)
    {
        this.host = host;
        challengeBytes = -1;
        skipBytes = 0;
    }

    @Override
    public synchronized void onDisconnected()
    {
        stopSampling();
        host = null;
    }

    @Override
    public synchronized void onHostBytes(byte[] data, int length)
    {
        for (int i = 0; i < length; i++)
        {
            byte b = data[i];
            if (skipBytes > 0)
            {
                skipBytes--;
            }
            else if (challengeBytes > 0)
            {
                challenge[8 - challengeBytes--] = b;
                if (challengeBytes == 0)
                    answerChallenge();
            }
            else if (b == (byte) 0x66)
            {
                stopSampling();
            }
            else if (b == (byte) 0xAA)
            {
                send(new byte[] { deviceType });
            }
            else if (b == (byte) 0x43)
            {
                challengeBytes = 8;
            }
            else if (b == (byte) 0xCC)
            {
                startSampling();
            }
        }
    }

    private void answerChallenge()
    {
        byte[] answer = new byte[8];
        for (int i = 0; i < 8; i++)
            answer[i] = (byte) ((challenge[SCRAMBLE[i][0]] / 2) + (challenge[SCRAMBLE[i][1]] / 2));
        challengeBytes = -1;
        skipBytes = 8;
        send(answer);
    }

    private void send(byte[] data)
    {
        if (host != null)
            host.toHost(data, data.length);
    }

    private void startSampling()
    {
        if (sampling != null)
            return;
        java.util.Arrays.fill(counts, 0);
        framesSent = 0;
        startNanos = System.nanoTime();
        sampling = clock.scheduleAtFixedRate(this::sendDueFrames, 0, 20, TimeUnit.MILLISECONDS);
    }

    private void stopSampling()
    {
        if (sampling != null)
        {
            sampling.cancel(false);
            sampling = null;
        }
    }

    private synchronized void sendDueFrames()
    {
        if (sampling == null)
            return;
        long due = (System.nanoTime() - startNanos) * SAMPLE_RATE / 1_000_000_000L / samplesPerFrame;
        int frames = (int) (due - framesSent);
        if (frames <= 0)
            return;
        byte[] chunk = new byte[frames * FRAME_LENGTH];
        for (int f = 0; f < frames; f++)
            writeFrame(chunk, f * FRAME_LENGTH);
        framesSent += frames;
        send(chunk);
    }

    private void writeFrame(byte[] out, int at)
    {
        out[at] = 0x55;
        out[at + 1] = (byte) 0xAA;
        for (int s = 0; s < samplesPerFrame; s++)
        {
            source.next(sample);
            for (int ch = 0; ch < SampleSource.CHANNELS; ch++)
            {
                int target = (int) Math.round(sample[ch] / adCoeff);
                if (usb)
                {
                    int pos = at + 2 + s * 16 + ch * 2;
                    out[pos] = (byte) target;
                    out[pos + 1] = (byte) (target >> 8);
                    continue;
                }
                int pos = s * 8 + ch;
                if (pos < 9 && (leadOff & (1 << pos)) != 0)
                {
                    out[at + 2 + pos] = (byte) 0x80;
                    continue;
                }
                int change = Math.max(-127, Math.min(127, target - counts[ch]));
                counts[ch] += change;
                out[at + 2 + pos] = (byte) change;
            }
        }
    }
}
