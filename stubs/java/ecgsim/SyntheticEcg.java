/*
 * Part of the simulated ECG device (ecgsim.EcgDeviceSimulator, the stand-in for the ECG hardware): a
 * generator of a steady sinus rhythm, each beat a P wave, a QRS complex and a T wave made of Gaussian
 * bumps, scaled per channel.
 */
package ecgsim;

public class SyntheticEcg implements SampleSource
{
    // Lead II waves around the R peak: amplitude in mV, centre and width in seconds
    private static final double[][] WAVES = { { 0.15, -0.20, 0.025 },   // P
                                              { -0.10, -0.030, 0.008 }, // Q
                                              { 1.20, 0.0, 0.010 },     // R
                                              { -0.25, 0.030, 0.008 },  // S
                                              { 0.30, 0.28, 0.040 } };  // T
    // Scale of each channel against lead II: I, II, V1..V6
    private static final double[] GAINS = { 0.6, 1.0, -0.5, 0.4, 0.8, 1.2, 1.1, 0.9 };

    private final int samplesPerBeat;
    private long index;

    public SyntheticEcg(int beatsPerMinute)
    {
        samplesPerBeat = 500 * 60 / beatsPerMinute;
    }

    @Override
    public void next(int[] microvolts)
    {
        // The R peak stands a third into each beat, so the P wave fits before it
        double t = ((index++ % samplesPerBeat) - samplesPerBeat / 3) / 500.0;
        double millivolts = 0;
        for (double[] wave : WAVES)
        {
            double x = (t - wave[1]) / wave[2];
            millivolts += wave[0] * Math.exp(-x * x / 2);
        }
        for (int ch = 0; ch < CHANNELS; ch++)
            microvolts[ch] = (int) Math.round(1000 * millivolts * GAINS[ch]);
    }
}
