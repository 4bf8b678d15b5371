/*
 * A ScrollView that does not take over touches landing on up to three registered child views (a
 * list, a text field and an image), so those views can scroll or react to the touch themselves.
 * onInterceptTouchEvent checks each registered view's on-screen bounds against the touch and uses
 * ScrollView's normal handling only when the touch hits none of them.
 */
package com.jaltedor.ecgtab.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;

public class ListScrollView extends ScrollView {

	private EditText editText;
	private ListView listView;
	private ImageView imageView;

	/**
	 * Compares raw screen coordinates with the view's on-screen box using strict bounds: for left
	 * 100 and width 50, x must be between 101 and 149, so edge pixels count as outside.
	 */
	private boolean isTouchInside(View view, MotionEvent event) {
		if (view != null) {
			float viewX = event.getRawX();
			float viewY = event.getRawY();

			final int[] location = new int[2];
			view.getLocationOnScreen(location);

			/* get the location of the view */
			int left = location[0];
			int right = left + view.getWidth();
			int top = location[1];
			int bottom = top + view.getHeight();

			if ((left < viewX && viewX < right) && (top < viewY && viewY < bottom)) {
				return true;
			}
		}
		return false;
	}

	public ListScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The list is always replaced, even with null, but a null text field or image keeps the one
	 * set earlier.
	 */
	public void setTouchExemptViews(ListView lv, EditText et, ImageView iv) {
		listView = lv;

		if (et != null)
			editText = et;
		if (iv != null)
			imageView = iv;
	}

	/**
	 * Returning false leaves the event with the child under the touch instead of scrolling this
	 * view.
	 */
	@Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
	{
	    if ((listView != null) && isTouchInside(listView, ev)) {
	    	// touch of list will be handled by itself
	    	return false;
	    }
	    if ((editText != null) && isTouchInside(editText, ev)) {
	    	// touch of text edit will be handled by itself
	    	return false;
	    }
	    if ((imageView != null) && isTouchInside(imageView, ev)) {
	    	// touch of image view will be handled by itself
	    	return false;
	    }
	    return super.onInterceptTouchEvent(ev);
	}

	/**
	 * Replaces only the list, keeping any text field and image set earlier.
	 */
	public void setListView(ListView lv) {
		setTouchExemptViews(lv, null, null);
	}
}
