/*
 * Part of the stand-in for the QR scan view library the app was built with (not served): a camera
 * preview with a scan box. While spotting, each preview frame (NV21, whose first width*height bytes
 * are the luminance) is decoded off the main thread by the subclass; the first text found goes to the
 * delegate on the main thread and ends the spotting. The camera is Android's android.hardware.Camera;
 * under Robolectric its frames come from the camera shadow's preview callback.
 */
package com.jaltedor.qrcode.core;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows a camera preview with a scan box over it. While spotting, it sends at most one frame at a
 * time to processData on a single daemon thread and posts the result back to the main thread,
 * where the first non-null text clears spotting and goes to the delegate. Brightness is judged
 * from every (pixels / 1000)th luminance byte and is reported only when it crosses DARK_LUMINANCE.
 * startCamera or startSpot must open the camera before any frames arrive, and onDestroy ends the
 * decode thread for good.
 */
public abstract class QRCodeView extends FrameLayout implements Camera.PreviewCallback, SurfaceHolder.Callback
{
    public interface Delegate
    {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    private static final int DARK_LUMINANCE = 60;

    protected Camera camera;
    private final SurfaceView preview;
    private final ScanBoxView scanBoxView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService decoder = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "qr-decode");
        thread.setDaemon(true);
        return thread;
    });
    private Delegate delegate;
    private boolean spotting;
    private boolean decoding;
    private Boolean dark;

    public QRCodeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        preview = new SurfaceView(context);
        preview.getHolder().addCallback(this);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scanBoxView = new ScanBoxView(context);
        addView(scanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The text of the code in the frame, looked for only inside area, or null when there is none. */
    protected abstract String processData(byte[] data, int width, int height, Rect area);

    public void setDelegate(Delegate delegate)
    {
        this.delegate = delegate;
    }

    public ScanBoxView getScanBoxView()
    {
        return scanBoxView;
    }

    public void startCamera()
    {
        if (camera != null)
            return;
        try
        {
            camera = Camera.open();
        }
        catch (RuntimeException e)
        {
            camera = null;
        }
        if (camera == null)
        {
            if (delegate != null)
                delegate.onScanQRCodeOpenCameraError();
            return;
        }
        startPreview();
    }

    private void startPreview()
    {
        try
        {
            camera.setPreviewDisplay(preview.getHolder());
        }
        catch (IOException e)
        {
            // The surface is not there yet: surfaceCreated starts the preview again
        }
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    public void stopCamera()
    {
        stopSpotAndHiddenRect();
        if (camera != null)
        {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void startSpot()
    {
        spotting = true;
        startCamera();
    }

    public void stopSpot()
    {
        spotting = false;
    }

    public void startSpotAndShowRect()
    {
        startSpot();
        showScanRect();
    }

    public void stopSpotAndHiddenRect()
    {
        stopSpot();
        hiddenScanRect();
    }

    public void showScanRect()
    {
        scanBoxView.setVisibility(VISIBLE);
    }

    public void hiddenScanRect()
    {
        scanBoxView.setVisibility(GONE);
    }

    public void openFlashlight()
    {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void closeFlashlight()
    {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    private void setFlashMode(String mode)
    {
        if (camera == null)
            return;
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(mode);
        camera.setParameters(parameters);
    }

    public void changeToScanBarcodeStyle()
    {
        scanBoxView.setBarcodeStyle(true);
    }

    public void changeToScanQRCodeStyle()
    {
        scanBoxView.setBarcodeStyle(false);
    }

    public void onDestroy()
    {
        stopCamera();
        decoder.shutdownNow();
        delegate = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera)
    {
        if (!spotting || decoding || delegate == null || data == null)
            return;
        Camera.Size size = camera.getParameters().getPreviewSize();
        int width = size.width;
        int height = size.height;
        if (data.length < width * height)
            return;
        reportBrightness(data, width * height);
        Rect area = scanBoxView.isOnlyDecodeScanBoxArea() ? scanBoxView.boxIn(width, height) : new Rect(0, 0, width, height);
        byte[] frame = data.clone();
        decoding = true;
        decoder.execute(() -> {
            String text = processData(frame, width, height, area);
            mainHandler.post(() -> {
                decoding = false;
                if (text != null && spotting && delegate != null)
                {
                    spotting = false;
                    delegate.onScanQRCodeSuccess(text);
                }
            });
        });
    }

    // Tells the delegate when the mean luminance of the frames crosses into dark or back
    private void reportBrightness(byte[] data, int pixels)
    {
        long sum = 0;
        int step = Math.max(1, pixels / 1000);
        int count = 0;
        for (int i = 0; i < pixels; i += step, count++)
            sum += data[i] & 0xFF;
        boolean isDark = sum / count < DARK_LUMINANCE;
        if (dark == null || dark != isDark)
        {
            dark = isDark;
            delegate.onCameraAmbientBrightnessChanged(isDark);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        if (camera != null)
            startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        if (camera != null)
            camera.stopPreview();
    }
}
