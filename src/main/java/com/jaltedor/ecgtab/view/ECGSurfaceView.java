/*
 * Draws ECG data onto a SurfaceView from a background HandlerThread that is started when the
 * surface is created and stopped when it is destroyed. Callers queue requests by message code: 1
 * redraws a rectangle, 2 draws a buffer frame and 0 calls the subclass's onDrawRequested. Every
 * path ends in drawToCanvas, which locks the canvas and hands it to the registered
 * DrawFrameCallback. The static indices are shared by every instance and remember the last buffer
 * sent for drawing and analysis.
 */
package com.jaltedor.ecgtab.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.jaltedor.ecgtab.ECG_Analysis;
import com.jaltedor.ecgtab.ECG_DrawView;
import com.jaltedor.ecgtab.config.APP;

import handler.WorkerHandler;

public abstract class ECGSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Handler.Callback {

	protected abstract void onSurfaceSized();
	protected abstract void onSurfaceTornDown();
	protected abstract Rect computeDrawRect(boolean clear);
	protected abstract void onDrawRequested();

	public interface DrawFrameCallback {
		void onDrawFull(Canvas canvas, boolean clip);
		void onDrawPartial(Canvas canvas, Rect clip, Paint paint, int index, boolean clear);
	}
	private DrawFrameCallback drawFrameCallback;

	/**
	 * -1 means no buffer has been drawn or analysed yet; resetIndices restores it.
	 */
	public static int displayIndex = -1;
	public static int drawIndex = -1;
	public static int analysisIndex = -1;

	// Requests to draw on a specified area of the canvas
	private static final int DRAW_AREA = 1;
	private static final int DRAW_FRAME = 2;
	private static final int DRAW_DISPLAY_BUFFER = 0;

	private final Context context;
	private WorkerHandler drawHandler = null;
	private final SurfaceHolder surfaceHolder;
	private HandlerThread handlerThread = null;

	/**
	 * Mode 0 resets everything, 1 only drawIndex and displayIndex, and 2 only analysisIndex and
	 * ECG_Analysis.globalAnalysisInfo.h; any other mode changes nothing.
	 */
	public static void resetIndices(int mode) {
		if ((mode == 1) || (mode == 0)) {
			ECGSurfaceView.drawIndex = -1;
			ECGSurfaceView.displayIndex = -1;
		}

		if ((mode == 2) || (mode == 0)) {
			ECGSurfaceView.analysisIndex = -1;
			ECG_Analysis.globalAnalysisInfo.h = -1;
		}
	}

	public void drawArea(Rect rc) {
		drawToCanvas(rc, null, 0, false);
	}

	public void requestDrawRegion(Rect rc) {
		// Calls cancel with 1, the DRAW_AREA code, before queuing the new rectangle.
		drawHandler.cancel(1);
		drawHandler.send(drawHandler.obtain(DRAW_AREA, rc));
	}

	/**
	 * Skips repeats: with drawIndex 5, a call with index 5 and force false sends nothing, while
	 * force true sends again.
	 */
	public void setDisplayIndex(boolean force, int bufIndex, Paint paint) {
		if (force || (bufIndex != ECGSurfaceView.drawIndex)) {
			ECGSurfaceView.drawIndex = bufIndex;
			drawHandler.send(drawHandler.obtain(DRAW_FRAME, bufIndex, 0, paint));
		}
	}

	/**
	 * Unlike setDisplayIndex, it tracks analysisIndex and passes 1 with the index; handleMessage
	 * reads arg2 == 1 as the full flag.
	 */
	public void setAnalysisIndex(boolean force, int bufIndex, Paint paint) {
		if (force || (bufIndex != ECGSurfaceView.analysisIndex)) {
			ECGSurfaceView.analysisIndex = bufIndex;
			drawHandler.send(drawHandler.obtain(DRAW_FRAME, bufIndex, 1, paint));
		}
	}

	public void redrawArea(Rect rect) {
		drawArea(rect);
	}

	public void setDrawFrameCallback(DrawFrameCallback callback) {
		drawFrameCallback = callback;
	}

	/**
	 * Synchronizing on the holder keeps the worker thread and direct callers of drawArea from
	 * locking the surface at the same time.
	 */
	public void drawToCanvas(Rect rect, Paint paint, int bufIndex, boolean full) {
		synchronized (surfaceHolder) {
			Canvas canvas = null;
			try {
				if (drawFrameCallback != null) {
					// With no paint, the whole view is redrawn, clipped to the rectangle when one
					// is given; with a paint, a single buffer frame is drawn.
					if (paint == null) {
						if (rect != null) {
							canvas = surfaceHolder.lockCanvas(rect);
							drawFrameCallback.onDrawFull(canvas, true);
						} else {
							canvas = surfaceHolder.lockCanvas();
							drawFrameCallback.onDrawFull(canvas, false);
						}
					} else {
						// Lock only the area the subclass computes for this frame
						Rect frameRect = computeDrawRect(full);

						canvas = surfaceHolder.lockCanvas(frameRect);
						drawFrameCallback.onDrawPartial(canvas, frameRect, paint, bufIndex, full);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Posts only when the lock succeeded; with no callback or a failed lock, nothing
				// is posted.
				if (canvas != null) {
					surfaceHolder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		switch (msg.what) {
		case DRAW_AREA:
			drawArea((Rect)msg.obj);
			break;
		case DRAW_FRAME:
			drawToCanvas(null, (Paint)msg.obj, msg.arg1, (msg.arg2 == 1) ? true : false);
			break;
		case DRAW_DISPLAY_BUFFER:
			onDrawRequested();
			break;
		}
		// Unknown codes are ignored but still reported as handled.
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// When the check passes, the view's position in the window and its size are stored in
		// ECG_DrawView's static fields.
		if (APP.f()) {
			DisplayMetrics m = new DisplayMetrics();
			((Activity)context).getWindow().getWindowManager().getDefaultDisplay().getMetrics(m);
			final int location[] = new int[2];
			this.getLocationInWindow(location);
			ECG_DrawView.q3 = location[0];
			ECG_DrawView.r3 = location[1];
			ECG_DrawView.t3 = this.getHeight();
			ECG_DrawView.s3 = this.getWidth();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		onSurfaceSized();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Starts only one worker per surface life; surfaceDestroyed clears handlerThread so that
		// the next surfaceCreated starts a new one.
		if (handlerThread == null) {
			handlerThread = new HandlerThread("ECGSurfaceView");
			handlerThread.start();
			drawHandler = new WorkerHandler(handlerThread.getLooper(), this);
			// Queues code 0 so that onDrawRequested runs on the worker once the surface exists.
			drawHandler.sendEmpty(DRAW_DISPLAY_BUFFER);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (drawHandler != null)
			drawHandler.cancel(DRAW_AREA);

		// quitSafely lets messages already due finish before the looper stops.
		if (handlerThread != null) {
			handlerThread.quitSafely();
			handlerThread = null;
		}

		onSurfaceTornDown();
	}

	public ECGSurfaceView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ECGSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

		surfaceHolder = getHolder();
		// Registering this object as the callback is what drives the worker's start and stop.
		surfaceHolder.addCallback(this);
	}
}
