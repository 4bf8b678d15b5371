/*
 * EditText that draws twenty dashed light-grey horizontal rules behind its text, spaced by the
 * line height. It also re-applies its own text whenever an edit changes the text length.
 */
package com.jaltedor.ecgtab.view;

import common.util.log.Logger;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * @ClassName:  LinedEditText   
 * @Description:带横线的EditText
 */
@SuppressLint({ "ResourceAsColor", "DrawAllocation" })
public class LinedEditText extends EditText {

    public LinedEditText(Context context) {
        super(context);
        initPaintState();
    }

    public LinedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaintState();
    }

    public LinedEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaintState();
    }

    private void initPaintState() {
        // 先不要初始化什么
    }

    @Override
    protected void onDraw(Canvas canvas) {
         // A new Paint and dash effect are built on every draw: 5-pixel dashes with 5-pixel gaps,
         // starting 5 pixels into the pattern.
         Paint paint = new Paint();
         paint.setStyle(Style.STROKE);
         paint.setColor(Color.LTGRAY);
         // 虚线
         paint.setPathEffect(new DashPathEffect(new float[] { 5f, 5f, 5f, 5f }, 5f));

         int left = 0;
         int right = getWidth();
         int paddingTop = getPaddingTop();
         getPaddingBottom();
         int paddingLeft = getPaddingLeft();
         int paddingRight = getPaddingRight();
         getHeight();
         int lineHeight = getLineHeight();
         // From API 28 the rule spacing is widened by 1.15, so rules drift relative to text lines
         // if the actual line height differs.
         if (Build.VERSION.SDK_INT >= 28) {
        	 // API 28 及以上行高按 1.15 倍计算
        	 lineHeight = (int)(lineHeight * 1.15);
         }         
         int lineSpacingExtra = (int)getLineSpacingExtra();
         
         Logger.e("getLineSpacingExtra():" + lineSpacingExtra + ". getLineHeight():" + lineHeight);
         
         // The count is fixed, so rules are drawn regardless of how many text lines exist or how
         // tall the view is.
         final int countBase = 20;
         int lineHeightCount;
         for (int i = 0; i < countBase; i++) {
         	 // Rule i sits at (i+1) line heights below the top padding, raised by half the extra
         	 // spacing. With lineHeight 40, paddingTop 10 and extra 8, rules fall at 46, 86, 126
         	 // and so on.
         	 lineHeightCount = (i + 1) * lineHeight + paddingTop - lineSpacingExtra / 2;
	         //参数含义:canvas.drawLine(startX,startY,stopX,stopY, paint);
        	 canvas.drawLine(left + paddingLeft, lineHeightCount
	        	,right - paddingRight, lineHeightCount, paint);
         }                 
      
        // Calling super after the rules paints the text over them.
        super.onDraw(canvas);
    }

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
	{
		// super is not called here. setText with the same text reports equal before and after
		// lengths, so the second callback skips this block and recursion stops. The saved cursor
		// is restored afterwards.
		if (lengthBefore != lengthAfter) {
			int selectionStart = getSelectionStart();
			setText(text);
			setSelection(selectionStart);
		}
	}
}
