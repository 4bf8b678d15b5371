package com.jaltedor.ecgtab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.lang.reflect.Field;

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

        View root = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        root.draw(canvas);
        // The surface shows the view's wave bitmap; the host copies it where the view lies.
        Field field = ECG_DrawView.class.getDeclaredField("waveBitmap");
        field.setAccessible(true);
        Bitmap wave = (Bitmap) field.get(activity.drawView);
        int[] at = new int[2];
        activity.drawView.getLocationInWindow(at);
        canvas.drawBitmap(wave, at[0], at[1], null);
        try (FileOutputStream out = new FileOutputStream(System.getProperty("start.png", "target/start-screen.png")))
        {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // The grid lines cross the wave area: a row through it holds the background and line colours.
        assertEquals(activity.drawView.getWidth(), wave.getWidth());
        java.util.Set<Integer> colours = new java.util.HashSet<>();
        for (int x = 0; x < wave.getWidth(); x++)
            colours.add(wave.getPixel(x, wave.getHeight() / 2));
        assertTrue("colours: " + colours.size(), colours.size() >= 3);
    }
}
