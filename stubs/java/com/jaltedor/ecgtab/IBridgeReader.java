/*
 * Stand-in for the reader of an ECG device wired to a serial port of a rooted tablet (the device and
 * its port can't be had here). It is used only when ECG_Main_Activity.needRoot is set, which it is
 * not by default: there is no port, so read() delivers no bytes and the rest does nothing.
 */
package com.jaltedor.ecgtab;

public class IBridgeReader
{
    public void initReader()
    {
    }

    /** The number of bytes read into the ring at writePos. */
    public int read(byte[] ring, int writePos)
    {
        return 0;
    }

    public void startReader()
    {
    }

    public void pauseReader()
    {
    }

    public void resumeReader()
    {
    }

    public void stopReader()
    {
    }

    public void release()
    {
    }
}
