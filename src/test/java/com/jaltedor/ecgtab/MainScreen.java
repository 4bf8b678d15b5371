package com.jaltedor.ecgtab;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import java.lang.reflect.Field;

import java.time.Duration;
import java.util.function.BooleanSupplier;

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
        // The host's part: Robolectric's holder emits no callbacks and locks no canvas, so the
        // view gets a surface backed by a bitmap, and the surface callbacks.
        ECG_DrawView view = activity.drawView;
        HostSurface surface = new HostSurface(view.getWidth(), view.getHeight());
        try
        {
            Field holder = ECG_DrawView.class.getDeclaredField("surfaceHolder");
            holder.setAccessible(true);
            holder.set(view, surface);
        }
        catch (ReflectiveOperationException e)
        {
            throw new AssertionError(e);
        }
        view.surfaceCreated(surface);
        view.surfaceChanged(surface, 0, view.getWidth(), view.getHeight());
        pump(300);
        return activity;
    }

    /** What the screen shows: the window's views with the drawing surface where the view lies. */
    public static Bitmap screen(ECG_Main_Activity activity) throws ReflectiveOperationException
    {
        View root = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        root.draw(canvas);
        Field holder = ECG_DrawView.class.getDeclaredField("surfaceHolder");
        holder.setAccessible(true);
        int[] at = new int[2];
        activity.drawView.getLocationInWindow(at);
        canvas.drawBitmap(((HostSurface) holder.get(activity.drawView)).bitmap, at[0], at[1], null);
        return shot;
    }

    /** A drawing surface of the host: a bitmap that lockCanvas hands out and posting keeps. */
    static final class HostSurface implements SurfaceHolder
    {
        final Bitmap bitmap;

        HostSurface(int width, int height)
        {
            bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        }

        @Override public Canvas lockCanvas() { return new Canvas(bitmap); }
        @Override public Canvas lockCanvas(Rect dirty) { Canvas canvas = new Canvas(bitmap); canvas.clipRect(dirty); return canvas; }
        @Override public void unlockCanvasAndPost(Canvas canvas) { }
        @Override public void addCallback(Callback callback) { }
        @Override public void removeCallback(Callback callback) { }
        @Override public boolean isCreating() { return false; }
        @Override public void setType(int type) { }
        @Override public void setFixedSize(int width, int height) { }
        @Override public void setSizeFromLayout() { }
        @Override public void setFormat(int format) { }
        @Override public void setKeepScreenOn(boolean screenOn) { }
        @Override public Rect getSurfaceFrame() { return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()); }
        @Override public Surface getSurface() { return null; }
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

    /** Lets the program run until done holds or ms milliseconds pass: the demo and the device run in real time, slower on a busy machine. */
    public static void pumpUntil(BooleanSupplier done, long ms)
    {
        for (long end = System.currentTimeMillis() + ms; !done.getAsBoolean() && System.currentTimeMillis() < end; )
            pump(100);
    }
}
