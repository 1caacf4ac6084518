package com.dallara.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * 圆形（type 0，默认）或圆角矩形（type 1）的 ImageView；setProportion 后高 = 宽 × proportion。
 */
public class RoundImageView extends ImageView {

	private static final int TYPE_CIRCLE = 0;

	private int mType = TYPE_CIRCLE;
	/** 圆角半径，单位 dp */
	private int mBorderRadius = 10;
	/** 高宽比，0 表示按普通 ImageView 测量 */
	private float mProportion;
	private Path mPath = new Path();
	private RectF mRect = new RectF();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setType(int type) {
		if (mType != type) {
			mType = type;
			invalidate();
		}
	}

	public void setBorderRadius(int borderRadius) {
		if (mBorderRadius != borderRadius) {
			mBorderRadius = borderRadius;
			invalidate();
		}
	}

	public void setProportion(float proportion) {
		if (mProportion != proportion) {
			mProportion = proportion;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mProportion > 0) {
			int width = getMeasuredWidth();
			setMeasuredDimension(width, (int) (width * mProportion));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		mPath.reset();
		if (mType == TYPE_CIRCLE) {
			mPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		} else {
			float r = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mBorderRadius, getResources().getDisplayMetrics());
			mRect.set(0, 0, w, h);
			mPath.addRoundRect(mRect, r, r, Path.Direction.CW);
		}
		canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
