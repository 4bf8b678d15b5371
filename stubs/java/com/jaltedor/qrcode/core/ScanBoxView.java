/*
 * Part of the stand-in for the QR scan view library the app was built with (not served): the scan
 * box drawn over the camera preview, a square for QR codes or a wide box for bar codes, which can
 * also bound the part of each frame that is decoded.
 */
package com.jaltedor.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public class ScanBoxView extends View
{
    private final Paint paint = new Paint();
    private boolean barcodeStyle;
    private boolean onlyDecodeScanBoxArea;

    public ScanBoxView(Context context)
    {
        super(context);
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
    }

    public void setOnlyDecodeScanBoxArea(boolean onlyDecodeScanBoxArea)
    {
        this.onlyDecodeScanBoxArea = onlyDecodeScanBoxArea;
    }

    public boolean isOnlyDecodeScanBoxArea()
    {
        return onlyDecodeScanBoxArea;
    }

    void setBarcodeStyle(boolean barcodeStyle)
    {
        this.barcodeStyle = barcodeStyle;
        invalidate();
    }

    /** The box within an area of this size, centred: the view when drawn, a camera frame when decoded. */
    Rect boxIn(int width, int height)
    {
        int boxWidth = barcodeStyle ? width * 4 / 5 : Math.min(width, height) * 3 / 5;
        int boxHeight = barcodeStyle ? height * 3 / 10 : boxWidth;
        int left = (width - boxWidth) / 2;
        int top = (height - boxHeight) / 2;
        return new Rect(left, top, left + boxWidth, top + boxHeight);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        canvas.drawRect(boxIn(getWidth(), getHeight()), paint);
    }
}
