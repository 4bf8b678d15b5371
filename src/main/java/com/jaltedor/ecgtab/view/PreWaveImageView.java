/*
 * Draws a preview of an ECG-style strip: a two-level grid, one waveform trace read from the shared
 * sample buffer in AppUtils, and a fixed scale label. onMeasure must run first, because it sets
 * the size, the sweep range, the centre line and the clipping bounds that onDraw and drawWaveform
 * read. All colours come from static AppSettings fields. setSystemSelectColors overwrites those
 * fields with one of three schemes, so the change affects anything else that reads them.
 */
package com.jaltedor.ecgtab.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.jaltedor.ecgtab.ECG_DrawView;
import com.jaltedor.ecgtab.AppUtils;
import com.jaltedor.ecgtab.AppSettings;

public class PreWaveImageView extends AppCompatImageView {

    /**
     * Each colour table holds three entries, one per scheme position 0 to 2. setSystemSelectColors
     * takes the same index from every table, so the tables must stay the same length and order.
     */
    private static final int[] blackWhiteBlackColors = {
            Color.BLACK, Color.WHITE, Color.BLACK};

    private static final int[] yellowBlackYellowColors = {
            Color.YELLOW, Color.BLACK, Color.YELLOW};


    private static final int[] greenBlackYellowColors = {
            Color.GREEN, Color.BLACK, Color.rgb(255, 255, 60)};

    private static final int[] grayPinkGrayColors = {
            Color.rgb(45,45, 45), Color.rgb(240, 143, 143), Color.rgb(45, 45, 45)};


    private static final int[] darkGrayPinkColors = {
            Color.rgb(27, 27, 27), Color.rgb(255, 224, 223), Color.rgb(27, 27,27)};

    private static final int[] whiteBlackWhiteColors = {
            Color.WHITE, Color.BLACK, Color.WHITE};

    private static final int[] lightGrayColors = {
            Color.rgb(180, 180, 180), Color.rgb(102, 102, 102), Color.rgb(180, 180, 180)};

    private static final int[] darkGrayColors = {
            Color.rgb(18, 18, 18), Color.GRAY, Color.rgb(18, 18, 18), };

    private static final int[] dimGrayColors = {
            Color.DKGRAY, Color.LTGRAY, Color.DKGRAY};


    private static final int[] greenOrangeGreenColors = {
            Color.GREEN, Color.rgb(255, 102, 0), Color.GREEN};

    private static final int[] redColors = {
            Color.RED, Color.RED, Color.RED};

    private float sweepX; // start x of the sweep
    private float sweepEnd;  // sweepEnd = X + sweepWidth
    private float centerY; // y of flat line
    /**
     * Clip rectangle for the trace, created in onMeasure. drawWaveform reads it without a null
     * check.
     */
    private Rect bounds;
    private int viewWidth; // measured size from onMeasure
    private int viewHeight;

    public PreWaveImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fills the background first, so anything drawn before this call is covered.
     */
    private void drawGrid(Canvas canvas) {

        Paint light_color = new Paint();
        Paint dark_color = new Paint();

        light_color.setColor(AppSettings.minorGridColor);
        dark_color.setColor(AppSettings.majorGridColor);

        canvas.drawColor(AppSettings.backgroundColor);

        // minor lines, skipping those that fall on a block boundary
        for (int i = 0; i * ECG_DrawView.gridStep < viewWidth; i++) {

            int x = i * ECG_DrawView.gridStep;
            // Minor lines that fall on a block boundary are skipped, so the major line drawn later
            // is not overdrawn by the lighter colour.
            if (i % ECG_DrawView.gridBlockCells != 0) {
                canvas.drawLine(x, 0, x, viewHeight, light_color);
            }
        }

        // Horizontal minor lines; here x holds a y coordinate.
        for (int i = 0; i * ECG_DrawView.gridStep < viewHeight; i++) {

            int x = i * ECG_DrawView.gridStep;
            if (i % ECG_DrawView.gridBlockCells != 0) {
                canvas.drawLine(0, x, viewWidth, x, light_color);
            }
        }

        // major lines every 5 cells
        for(int i = 0; i * ECG_DrawView.gridStep <= viewWidth; i += 5)
        {
            // Major lines use <= so a line can land exactly on the far edge. For example, with a
            // gridStep of 10 and a width of 100, lines fall at 0, 50 and 100.
            int x = i * ECG_DrawView.gridStep;
            canvas.drawLine(x, 0, x, viewHeight, dark_color);
        }

        for(int i = 0; i * ECG_DrawView.gridStep <= viewHeight; i += 5)
        {
            int x = i * ECG_DrawView.gridStep;
            canvas.drawLine(0, x, viewWidth, x, dark_color);
        }
    }

    /**
     * Steps x across the sweep in drawScale increments and reads one sample per step. Each sample
     * maps to y = centerY - sample / YScale * drawScale, so positive samples rise above the centre
     * line. Each step joins the previous point to the new one.
     */
    private void drawWaveform(Canvas canvas) {

        Paint paint = new Paint();
        paint.setColor(AppSettings.waveColor);
        paint.setAntiAlias(true);

        int miniStep = AppUtils.getSampleStep(1, 500);
        float YScale = AppUtils.getAmplitudeScale(3);

        int dataLen = AppUtils.waveBuffer.length;
        int count = 0; // sample offset into the buffer
        boolean bAbortionFram = false;
        float startY = 0; // y of the previous sample
        float fromY = 0;
        float toY = 0;

        for (float x = sweepX; x < sweepEnd - 1.0f; x += ECG_DrawView.drawScale) {
            short sData = AppUtils.getSample(1, AppUtils.waveBufferSize + count, AppUtils.waveBuffer, miniStep, dataLen);

            // The first step only records a starting point; no segment is drawn for it.
            if (x == sweepX) {
                // get ready the first point
                startY = -sData / YScale * ECG_DrawView.drawScale + centerY;
            } else {
                float step = ECG_DrawView.drawScale;
                float newY = centerY + -sData / YScale * step;

                // A point counts as visible only when it lies strictly between the top and bottom
                // of bounds.
                boolean bSartY = startY > bounds.top && startY < bounds.bottom;
                boolean bNewY = newY > bounds.top && newY < bounds.bottom;

                // The flag is cleared after each segment, so only a segment with both ends out of
                // view is skipped.
                if (!bSartY && !bNewY) {
                    // both points out of view: this segment is not drawn
                    bAbortionFram = true;
                } else if (!bSartY) {
                    // The old point is off screen but the new one is visible, so the old point is
                    // pulled one step inside the edge it crossed.
                    if (startY <= bounds.top) {
                        startY = bounds.top + step;
                    } else if (startY >= bounds.bottom) {
                        startY = bounds.bottom - step;
                    } else {
                        startY = fromY;
                    }
                    fromY = startY;
                    toY = newY;
                } else if (!bNewY) {
                    // The new point is off screen, so only the drawn end is clamped. For example,
                    // with bounds 0..200, drawScale 2 and newY 250, toY becomes 198.
                    if (newY <= bounds.top) {
                        toY = bounds.top + step;
                    } else if (newY >= bounds.bottom) {
                        toY = bounds.bottom - step;
                    }
                    fromY = startY;
                } else {
                    fromY = startY;
                    toY = newY;
                }

                if (!bAbortionFram) {
                    canvas.drawLine(x - step, fromY, x, toY, paint);
                }
                bAbortionFram = false;
                // The unclamped value is carried forward, so the next segment's visibility test
                // uses the real position.
                startY = newY;
            }
            // Advances the offset by miniStep samples per drawn step and wraps it at
            // waveBufferSize.
            count = (count + miniStep) % AppUtils.waveBufferSize;
        }
    }

    public void setSystemSelectColors(int position){
        // Positions outside 0 to 2 are ignored and leave every colour unchanged.
        if (position < 0 || position >= 3)
            return;

        // Only the shared fields change; this method does not call invalidate, so the new colours
        // show on the next draw.
        AppSettings.backgroundColor = blackWhiteBlackColors[position];
        AppSettings.highlightColor = yellowBlackYellowColors[position];
        AppSettings.waveColor = greenBlackYellowColors[position];
        AppSettings.majorGridColor = grayPinkGrayColors[position];
        AppSettings.minorGridColor = darkGrayPinkColors[position];
        AppSettings.textColor = whiteBlackWhiteColors[position];
        AppSettings.secondaryTextColor = lightGrayColors[position];
        AppSettings.panelColor = darkGrayColors[position];
        AppSettings.borderColor = dimGrayColors[position];
        AppSettings.accentColor = greenOrangeGreenColors[position];
        AppSettings.alertColor = redColors[position];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The size stays zero until onMeasure runs, and bounds is still null at that point.
        if (viewWidth <= 0 || viewHeight <= 0) {

            return;
        }

        // The grid paints the background, so it must come first; the trace and the label are drawn
        // over it.
        drawGrid(canvas);
        drawWaveform(canvas);

        // scale reference label
        Paint textPaint = new Paint();

        textPaint.setColor(AppSettings.textColor);

        textPaint.setTextSize(20);
        textPaint.setFakeBoldText(true);

        // The position is in fixed pixels: 180 from the right edge, with the baseline 20 from the
        // top.
        canvas.drawText("25mm/S 10mm/mV", (int)viewWidth - 180, 20, textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The size is taken straight from the spec, whatever its mode, not from the dimension that
        // super chose.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        sweepX = 0;
        sweepEnd = sweepX + viewWidth;
        centerY = viewHeight / 2.0f;
        // Rebuilt on every measure, so the clipping always matches the latest size.
        bounds = new Rect(0,0,viewWidth, viewHeight);
    }
}
