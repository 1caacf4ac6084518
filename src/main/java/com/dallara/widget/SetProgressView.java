/*
 * Circular progress indicator: a thick deep-green arc from the top, running clockwise, covers the
 * fraction mProgress, and a thin light-green arc covers the rest of the same circle. The truncated
 * percentage is centred inside. mProgress is read from the progressView styleable at construction
 * and is changed later through setProgress, which redraws.
 */
package com.dallara.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.norveren.activity.R;
import com.dallara.util.DisplayUtil;

public class SetProgressView extends View {
	private Paint mPaint;
	private RectF mRectF;
	private float outterRadius, innerRadius, mProgress;

	public SetProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.progressView);
		mProgress = typedArray.getFloat(0, 0);
		typedArray.recycle();

		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.STROKE);
		mRectF = new RectF();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The radius is half the width less 5 px, so the 6 px stroke stays inside the bounds. All
		// geometry uses the width only, so the view is drawn as if it were square.
		outterRadius = MeasureSpec.getSize(widthMeasureSpec) / 2f - 5;
		innerRadius = outterRadius;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(getResources().getColor(R.color.green_deep));
		mPaint.setStrokeWidth(6);

		mRectF.set(getMeasuredWidth() / 2f - outterRadius, getMeasuredWidth() / 2f
				- outterRadius, getMeasuredWidth() / 2f + outterRadius,
				getMeasuredWidth() / 2f + outterRadius);
		// The sweep is a fraction of 360 degrees starting at -90, the top. For example, 0.25 draws
		// a quarter ring ending at three o'clock, and the light arc starts where this one ends.
		canvas.drawArc(mRectF, -90, 360 * mProgress, false, mPaint);

		mPaint.setColor(getResources().getColor(R.color.green_light));
		mPaint.setStrokeWidth(3);

		mRectF.set(getMeasuredWidth() / 2f - innerRadius, getMeasuredWidth() / 2f
				- innerRadius, getMeasuredWidth() / 2f + innerRadius,
				getMeasuredWidth() / 2f + innerRadius);
		canvas.drawArc(mRectF, -90 + mProgress * 360, 360 - mProgress * 360,
				false, mPaint);

		// The value is truncated, not rounded: 0.456 shows "45%".
		String proText = (int) (mProgress * 100) + "%";

		mPaint.setColor(getResources().getColor(R.color.green_deep));
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextSize(DisplayUtil.sp2px(getContext(), 18));
		// The baseline sits half of -(ascent + descent) below the centre, which centres the glyphs
		// vertically.
		canvas.drawText(proText, getMeasuredWidth() / 2f - mPaint.measureText(proText) / 2,
				(getMeasuredWidth() / 2f - ((mPaint.descent() + mPaint.ascent()) / 2)), mPaint);
	}

	public void setProgress(float progress) {
		if (mProgress != progress) {
			mProgress = progress;
			invalidate();
		}
	}
}
