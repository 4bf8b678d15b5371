/*
 * A Dialog whose only content is an inner custom view. The view keeps the current colour as an HSV
 * triple seeded from the initial colour, redraws the square, hue bar, markers and swatches from it
 * on each invalidate, and changes it from touches. The callback is reached only from an up-touch
 * on the right half of the swatch row, so dragging in the square or bar never reports a colour;
 * the dialog just updates its right swatch.
 */
package com.jaltedor.ecgtab;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour picker of the print page's grid colours: a saturation/brightness square, a hue bar and
 * a swatch row below them (left: the colour on entry, right: the colour picked). Touching the
 * right swatch hands the picked colour to the callback and closes the dialog; the left one closes
 * it unchanged.
 */
public class ColorPickerDialog extends Dialog
{
    public interface ColorCallback
    {
        void onColorSelected(int color);
    }

    private final int initialColor;
    private final ColorCallback callback;

    public ColorPickerDialog(Context context, int initialColor, String title, ColorCallback callback)
    {
        super(context);
        this.initialColor = initialColor;
        this.callback = callback;
        setTitle(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(new PickerView(getContext()));
    }

    private class PickerView extends View
    {
        /**
         * Sizes are given in dp and turned into pixels here; at density 2 the square is 480 px,
         * the bar 64, the margin 24 and the swatch row 96.
         */
        private final float density = getResources().getDisplayMetrics().density;
        private final int squareSize = (int) (240 * density);
        private final int barWidth = (int) (32 * density);
        private final int margin = (int) (12 * density);
        private final int swatchHeight = (int) (48 * density);
        private final float[] hsv = new float[3];
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        PickerView(Context context)
        {
            super(context);
            Color.colorToHSV(initialColor, hsv);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
        {
            // The measure specs are ignored. The width is the square, the bar and three margins
            // (left, between, right), and the height the square, the swatches and three margins;
            // at density 1 that is 308 by 324 px.
            setMeasuredDimension(squareSize + barWidth + 3 * margin, squareSize + swatchHeight + 3 * margin);
        }

        private int pickedColor()
        {
            return Color.HSVToColor(hsv);
        }

        @Override
        protected void onDraw(Canvas canvas)
        {
            int left = margin, top = margin, right = margin + squareSize, bottom = margin + squareSize;
            // Saturation grows to the right, brightness to the top
            Shader saturation = new LinearGradient(left, top, right, top, Color.WHITE,
                    Color.HSVToColor(new float[] {hsv[0], 1f, 1f}), Shader.TileMode.CLAMP);
            Shader brightness = new LinearGradient(left, top, left, bottom, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
            // Multiplying white-to-black (top to bottom) by white-to-pure-hue (left to right)
            // gives the pure hue at the top-right corner, white at the top-left and black along
            // the bottom edge.
            paint.setShader(new ComposeShader(brightness, saturation, PorterDuff.Mode.MULTIPLY));
            canvas.drawRect(left, top, right, bottom, paint);

            int barLeft = right + margin;
            int[] hues = new int[7];
            // Seven stops at 0, 60, … 300 and 360 % 360 = 0, so the bar starts and ends on the
            // same red and covers the whole hue circle from top to bottom.
            for (int i = 0; i < hues.length; i++)
                hues[i] = Color.HSVToColor(new float[] {i * 60f % 360f, 1f, 1f});
            paint.setShader(new LinearGradient(barLeft, top, barLeft, bottom, hues, null, Shader.TileMode.CLAMP));
            canvas.drawRect(barLeft, top, barLeft + barWidth, bottom, paint);
            paint.setShader(null);

            // Markers of the current hue and saturation/brightness
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * density);
            // The ring is black on bright colours (value above 0.5) and white on dark ones, so it
            // stays visible.
            paint.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
            // x follows saturation and y the inverse of value, since brightness grows upward; at
            // density 1, saturation 0.5 and value 0.25 put the ring at (132, 192).
            canvas.drawCircle(left + hsv[1] * squareSize, top + (1f - hsv[2]) * squareSize, 6 * density, paint);
            paint.setColor(Color.BLACK);
            float hueY = top + hsv[0] / 360f * squareSize;
            canvas.drawRect(barLeft, hueY - 2 * density, barLeft + barWidth, hueY + 2 * density, paint);
            paint.setStyle(Paint.Style.FILL);

            // The swatch row splits at half the measured width, the same split onTouchEvent tests.
            int swatchTop = bottom + margin, middle = getMeasuredWidth() / 2;
            paint.setColor(initialColor);
            canvas.drawRect(margin, swatchTop, middle, swatchTop + swatchHeight, paint);
            paint.setColor(pickedColor());
            canvas.drawRect(middle, swatchTop, getMeasuredWidth() - margin, swatchTop + swatchHeight, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event)
        {
            float x = event.getX(), y = event.getY();
            int bottom = margin + squareSize;
            // Touches below the square's bottom margin belong to the swatch row. Down and move are
            // consumed without action so that the up event still arrives.
            if (y > bottom + margin) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (x >= getMeasuredWidth() / 2)
                        callback.onColorSelected(pickedColor());
                    dismiss();
                }
                return true;
            }
            float fy = clamp((y - margin) / squareSize);
            // The dividing line is halfway through the gap between square and bar: left of it
            // edits saturation and value, right of it edits hue.
            if (x <= margin + squareSize + margin / 2) {
                hsv[1] = clamp((x - margin) / squareSize);
                hsv[2] = 1f - fy;
            } else {
                // The hue is capped just under 360 so that a touch at the bar's bottom stays at
                // the bottom instead of mapping to the 360 end of the range.
                hsv[0] = Math.min(fy * 360f, 359.9f);
            }
            // Redraws so that the markers and the right swatch follow the touch.
            invalidate();
            return true;
        }

        private float clamp(float value)
        {
            return Math.max(0f, Math.min(1f, value));
        }
    }
}
