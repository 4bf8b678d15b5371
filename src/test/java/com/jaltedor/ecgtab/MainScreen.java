package com.jaltedor.ecgtab;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the program as the host does: the manifest's launcher intent (with a caller's extras),
 * the permissions a user grants at the first start, and the drawing surface once it exists.
 */
public final class MainScreen
{
    private MainScreen()
    {
    }

    public static ECG_Main_Activity start()
    {
        return start(null);
    }

    public static ECG_Main_Activity start(Intent extras)
    {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.CAMERA");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (extras != null)
            launch.putExtras(extras);
        ECG_Main_Activity activity = Robolectric.buildActivity(ECG_Main_Activity.class, launch).setup().get();
        ECG_DrawView view = activity.drawView;
        SurfaceHolder holder = view.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks())
        {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, view.getWidth(), view.getHeight());
        }
        pump(300);
        return activity;
    }

    /** Lets the program run for about ms milliseconds: its threads in real time, the main looper alongside. */
    public static void pump(long ms)
    {
        long end = System.currentTimeMillis() + ms;
        do
        {
            try
            {
                Thread.sleep(10);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        while (System.currentTimeMillis() < end);
    }
}
