package com.jaltedor.ecgtab;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.SurfaceHolder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
  @Test
  public void launcherStartsMainScreen() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
        "android.permission.ACCESS_COARSE_LOCATION", "android.permission.CAMERA");
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    assertNotNull(launch);
    ActivityController<ECG_Main_Activity> controller = Robolectric.buildActivity(ECG_Main_Activity.class, launch).setup();
    ECG_Main_Activity activity = controller.get();
    ECG_DrawView view = activity.drawView;
    SurfaceHolder holder = view.getHolder();
    for (SurfaceHolder.Callback cb : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
      cb.surfaceCreated(holder);
      cb.surfaceChanged(holder, 0, view.getWidth(), view.getHeight());
    }
    Thread.sleep(2000);
    shadowOf(android.os.Looper.getMainLooper()).idle();
    android.view.View root = activity.getWindow().getDecorView();
    android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
    android.graphics.Canvas canvas = new android.graphics.Canvas(shot);
    root.draw(canvas);
    java.lang.reflect.Field f = ECG_DrawView.class.getDeclaredField("waveBitmap");
    f.setAccessible(true);
    android.graphics.Bitmap wave = (android.graphics.Bitmap) f.get(view);
    int[] loc = new int[2];
    view.getLocationInWindow(loc);
    if (wave != null) canvas.drawBitmap(wave, loc[0], loc[1], null);
    try (java.io.FileOutputStream out = new java.io.FileOutputStream("target/start-screen.png")) {
      shot.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("SIZE " + root.getWidth() + "x" + root.getHeight() + " wave=" + (wave == null ? null : wave.getWidth() + "x" + wave.getHeight()) + " at " + loc[0] + "," + loc[1]);
  }
}
