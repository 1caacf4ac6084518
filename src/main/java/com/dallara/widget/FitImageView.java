/*
 * An ImageView that keeps the width it is given and sets its height from the drawable's aspect
 * ratio. While setHide is on, its height is zero.
 */
package com.dallara.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 固定宽度并进行高度自适应的ImageView类
 * 
 */
public class FitImageView extends ImageView {
	private boolean inHide;

	public FitImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable drawable = getDrawable();
		if (inHide) {
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
		} else {
			if (drawable == null) {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			} else {
				// Content width without padding; e.g. a width of 400 with a 1200x600 image gives a
				// height of 200.
				int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
				int height = (int) (1.0f * width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());

				// The vertical padding offsets are added on top of the scaled height.
				super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height + getTopPaddingOffset()
						+ getBottomPaddingOffset(), MeasureSpec.EXACTLY));
			}
		}
	}

	public void setHide(boolean on) {
		inHide = on;
		// requestLayout is needed because inHide is only read in onMeasure.
		requestLayout();
	}
}
