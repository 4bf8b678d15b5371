/*
 * Part of the simulated ECG device (ecgsim.EcgDeviceSimulator, the stand-in for the ECG hardware):
 * where its samples come from.
 */
package ecgsim;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The device's eight channels of one sample at 500 Hz, in µV: I, II, V1..V6. */
public interface SampleSource
{
    int CHANNELS = 8;

    void next(int[] microvolts);

    /**
     * A text file of leads in µV, one sample a line, played in a loop: 8 values (I, II, V1..V6) or 12
     * (I, II, III, aVR, aVL, aVF, V1..V6) split by spaces, tabs, commas or semicolons. Lines that do
     * not start with a number (a header) are skipped.
     */
    static SampleSource fromFile(String path) throws IOException
    {
        List<int[]> samples = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(path)))
        {
            String line;
            while ((line = reader.readLine()) != null)
            {
                String[] values = line.trim().split("[\\s,;]+");
                if (values.length < CHANNELS || !values[0].matches("-?\\d+(\\.\\d*)?"))
                    continue;
                int first = values.length >= 12 ? 6 : 2; // where V1 stands
                int[] sample = new int[CHANNELS];
                sample[0] = (int) Math.round(Double.parseDouble(values[0]));
                sample[1] = (int) Math.round(Double.parseDouble(values[1]));
                for (int v = 0; v < 6; v++)
                    sample[2 + v] = (int) Math.round(Double.parseDouble(values[first + v]));
                samples.add(sample);
            }
        }
        if (samples.isEmpty())
            throw new IOException("no samples in " + path);
        return new SampleSource()
        {
            private int index;

            @Override
            public void next(int[] microvolts)
            {
                System.arraycopy(samples.get(index), 0, microvolts, 0, CHANNELS);
                index = (index + 1) % samples.size();
            }
        };
    }
}
