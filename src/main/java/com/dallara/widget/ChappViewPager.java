/*
 * A ViewPager whose touch handling catches IllegalArgumentException thrown by the superclass and
 * logs it instead of letting it propagate. The intercept path and the touch path handle it the
 * same way.
 */
package com.dallara.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

// 捕获ViewPager触摸处理中抛出的IllegalArgumentException
public class ChappViewPager extends ViewPager {

	public ChappViewPager(Context context) {
		super(context);
		Log.d("ChappViewPager", "self define ViewPager：" + context.getPackageName());
	}

	public ChappViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.d("ChappViewPager", "self define ViewPager：" + context.getPackageName());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		// If the exception is caught, the event is reported as not consumed (false).
		try {
			result = super.onTouchEvent(event);
		} catch (IllegalArgumentException ex) {
			Log.e("ChappViewPager", ex.getMessage());
			ex.printStackTrace();
		}

		return result;

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returning false when interception fails lets the child views keep receiving the event.
		boolean result = false;
		try {
			result = super.onInterceptTouchEvent(event);
		} catch (IllegalArgumentException ex) {
			Log.e("ChappViewPager", ex.getMessage());
			ex.printStackTrace();
		}
		return result;
	}

}
