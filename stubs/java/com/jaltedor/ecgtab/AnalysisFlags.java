/*
 * Stand-in for the web Holter reader, which takes its ECG bytes from a server that can't be had here.
 * It is used only when ECG_Main_Activity.isWebEnabled and isHolter are both set, which they are not by
 * default: start() and stop() reach no server and no analysis ever finishes.
 */
package com.jaltedor.ecgtab;

public class AnalysisFlags
{
    public static boolean analysisFinished = false;

    public void start()
    {
    }

    public void stop()
    {
    }
}
