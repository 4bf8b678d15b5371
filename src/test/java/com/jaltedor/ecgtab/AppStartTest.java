package com.jaltedor.ecgtab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The program's start (README): the launcher activity of the manifest under Robolectric. It writes
 * a picture of the screen to target/start-screen.png (or the path in -Dstart.png).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class AppStartTest
{
    @Test
    public void launcherShowsTheMainScreenWithItsGrid() throws Exception
    {
        ECG_Main_Activity activity = MainScreen.start();
        assertTrue(ECG_Main_Activity.authPassed);
        assertTrue(activity.startButton.isEnabled());

        Bitmap shot = MainScreen.screen(activity);
        try (FileOutputStream out = new FileOutputStream(System.getProperty("start.png", "target/start-screen.png")))
        {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // The grid lines cross the wave area: a row through it holds the background and line colours.
        java.util.Set<Integer> colours = new java.util.HashSet<>();
        int[] at = new int[2];
        activity.drawView.getLocationInWindow(at);
        for (int x = 0; x < shot.getWidth(); x++)
            colours.add(shot.getPixel(x, at[1] + activity.drawView.getHeight() / 2));
        assertTrue("colours: " + colours.size(), colours.size() >= 3);
    }
}
