package com.dallara.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 高度随宽度变化的 ImageView：高 = 宽 × proportion（默认 1，正方形）。
 */
public class SetHtoWImageView extends ImageView {

	private float mProportion = 1f;

	public SetHtoWImageView(Context context) {
		super(context);
	}

	public SetHtoWImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProportion(float proportion) {
		mProportion = proportion;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		setMeasuredDimension(width, (int) (width * mProportion));
	}
}
