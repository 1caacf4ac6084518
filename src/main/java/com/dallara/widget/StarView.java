/*
 * Draws five stars in a row as a rating. The whole part of mSteps gives filled stars, a fractional
 * remainder gives one star with a filled left half, and the remaining stars are outlined. The
 * constructor reads the star height and gap and precomputes vertex offsets that onDraw reuses,
 * tracing every star into one shared Path that is reset first.
 */
package com.dallara.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.norveren.activity.R;

public class StarView extends View {
	private Path mPath;
	private Paint mPaint;
	private int mSpace = 10, mHeight;
	private float mSteps, mRadius, tmp1, tmp2, tmp3;

	public StarView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(getResources().getColor(R.color.text_brown));
		mPath = new Path();

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.starView);
		// Index 1 is the gap and index 0 is the star height, both in pixels, with defaults 10 and
		// 20. This overwrites the field initializer of mSpace.
		mSpace = typedArray.getDimensionPixelOffset(1, 10);
		mHeight = typedArray.getDimensionPixelOffset(0, 20);
		typedArray.recycle();

		mRadius = mHeight / 2f;
		// mRadius is the outer radius. tmp1 and tmp2 are the vertical and horizontal offsets of
		// the upper inner vertices from the centre, and tmp3 is their distance from it, the inner
		// radius. For example, height 20 gives R = 10, tmp1 ≈ 3.09, tmp2 ≈ 2.25 and tmp3 ≈ 3.82.
		tmp1 = mRadius * (float) Math.cos((Math.PI * 2) / 5);
		tmp2 = tmp1 * (float) Math.tan(Math.PI / 5);
		tmp3 = (float) Math.sqrt(Math.pow(tmp1, 2) + Math.pow(tmp2, 2));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Parent specs are ignored: the view is five star widths plus four gaps wide by one star
		// high, for example 5·20 + 4·10 = 140 by 20 px.
		super.onMeasure(MeasureSpec.makeMeasureSpec(mHeight * 5 + mSpace * 4,
				MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mHeight,
				MeasureSpec.EXACTLY));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// For example, mSteps 3.5 fills slots 0 to 2, half-fills slot 3 and outlines slots 3 and
		// 4, while a whole value such as 3 skips the partial branch.
		int fullStep = (int) mSteps;
		float xDelta = 0;

		mPaint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < fullStep; i++) {
			xDelta = i * (mRadius * 2 + mSpace);
			mPath.reset();
			// Starting at the top point, the path visits outer and inner vertices alternately
			// clockwise. Every x is shifted by slot × (star width + gap).
			mPath.moveTo(mRadius + xDelta, 0);
			mPath.lineTo(mRadius + xDelta + tmp2, mRadius - tmp1);
			mPath.lineTo(mRadius + xDelta
					+ mRadius * (float) Math.sin((Math.PI * 2) / 5), mRadius
					- tmp1);
			mPath.lineTo(mRadius + xDelta + tmp3
					* (float) Math.cos((Math.PI * 2) / 20), mRadius + tmp3
					* (float) Math.sin((Math.PI * 2) / 20));

			mPath.lineTo(mRadius + xDelta + mRadius
					* (float) Math.sin((Math.PI * 2) / 10), mRadius + mRadius
					* (float) Math.cos((Math.PI * 2) / 10));
			mPath.lineTo(mRadius + xDelta, mRadius + tmp3);
			mPath.lineTo(mRadius + xDelta - mRadius
					* (float) Math.sin((Math.PI * 2) / 10), mRadius + mRadius
					* (float) Math.cos((Math.PI * 2) / 10));
			mPath.lineTo(mRadius + xDelta - tmp3
					* (float) Math.cos((Math.PI * 2) / 20), mRadius + tmp3
					* (float) Math.sin((Math.PI * 2) / 20));
			mPath.lineTo(mRadius + xDelta - mRadius
					* (float) Math.sin((Math.PI * 2) / 5), mRadius - mRadius
					* (float) Math.cos((Math.PI * 2) / 5));
			mPath.lineTo(mRadius + xDelta - tmp2, mRadius - tmp1);

			mPath.lineTo(mRadius + xDelta, 0);
			mPath.close();

			canvas.drawPath(mPath, mPaint);
		}
		if (fullStep != mSteps) {
			// the partial star sits in the slot right after the full ones
			xDelta = fullStep * (mRadius * 2 + mSpace);

			// Left half only: from the bottom inner vertex around the left points to the top, then
			// straight down the centre line, drawn with the FILL style still set.
			mPath.reset();
			mPath.moveTo(mRadius + xDelta, mRadius + tmp3);
			mPath.lineTo(mRadius + xDelta - mRadius
					* (float) Math.sin((Math.PI * 2) / 10), mRadius + mRadius
					* (float) Math.cos((Math.PI * 2) / 10));
			mPath.lineTo(mRadius + xDelta - tmp3
					* (float) Math.cos((Math.PI * 2) / 20), mRadius + tmp3
					* (float) Math.sin((Math.PI * 2) / 20));
			mPath.lineTo(mRadius + xDelta - mRadius
					* (float) Math.sin((Math.PI * 2) / 5), mRadius - mRadius
					* (float) Math.cos((Math.PI * 2) / 5));
			mPath.lineTo(mRadius + xDelta - tmp2, mRadius - tmp1);
			mPath.lineTo(mRadius + xDelta, 0);
			mPath.lineTo(mRadius + xDelta, mRadius + tmp3);
			mPath.close();

			canvas.drawPath(mPath, mPaint);

			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(2);

			// The right half is stroked as a closed outline that ends back on the centre line.
			mPath.reset();
			mPath.moveTo(mRadius + xDelta, 0);
			mPath.lineTo(mRadius + xDelta + tmp2, mRadius - tmp1);
			mPath.lineTo(mRadius + xDelta
					+ mRadius * (float) Math.sin((Math.PI * 2) / 5), mRadius
					- tmp1);
			mPath.lineTo(mRadius + xDelta + tmp3
					* (float) Math.cos((Math.PI * 2) / 20), mRadius + tmp3
					* (float) Math.sin((Math.PI * 2) / 20));

			mPath.lineTo(mRadius + xDelta + mRadius
					* (float) Math.sin((Math.PI * 2) / 10), mRadius + mRadius
					* (float) Math.cos((Math.PI * 2) / 10));
			mPath.lineTo(mRadius + xDelta, mRadius + tmp3);

			mPath.lineTo(mRadius + xDelta, 0);
			mPath.close();

			canvas.drawPath(mPath, mPaint);
		}

		// The style is set again because FILL is still active when there is no partial star. The
		// loop starts at slot fullStep, so a partial star also gets a full outline.
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(2);
		for (int i = fullStep + 1; i <= 5; i++) {
			xDelta = (i - 1) * (mRadius * 2 + mSpace);
			mPath.reset();
			mPath.moveTo(mRadius + xDelta, 0);
			mPath.lineTo(mRadius + xDelta + tmp2, mRadius - tmp1);
			mPath.lineTo(mRadius + xDelta
					+ mRadius * (float) Math.sin((Math.PI * 2) / 5), mRadius
					- tmp1);
			mPath.lineTo(mRadius + xDelta + tmp3
					* (float) Math.cos((Math.PI * 2) / 20), mRadius + tmp3
					* (float) Math.sin((Math.PI * 2) / 20));

			mPath.lineTo(mRadius + xDelta + mRadius
					* (float) Math.sin((Math.PI * 2) / 10), mRadius + mRadius
					* (float) Math.cos((Math.PI * 2) / 10));
			mPath.lineTo(mRadius + xDelta, mRadius + tmp3);
			mPath.lineTo(mRadius + xDelta - mRadius
					* (float) Math.sin((Math.PI * 2) / 10), mRadius + mRadius
					* (float) Math.cos((Math.PI * 2) / 10));
			mPath.lineTo(mRadius + xDelta - tmp3
					* (float) Math.cos((Math.PI * 2) / 20), mRadius + tmp3
					* (float) Math.sin((Math.PI * 2) / 20));
			mPath.lineTo(mRadius + xDelta - mRadius
					* (float) Math.sin((Math.PI * 2) / 5), mRadius - mRadius
					* (float) Math.cos((Math.PI * 2) / 5));
			mPath.lineTo(mRadius + xDelta - tmp2, mRadius - tmp1);

			mPath.lineTo(mRadius + xDelta, 0);
			mPath.close();

			canvas.drawPath(mPath, mPaint);
		}
	}

	public void setSteps(float steps) {
		// Only values above 5 are clamped, and invalidate runs only when the value actually
		// changes.
		if (steps > 5) {
			steps = 5;
		}
		if (mSteps != steps) {
			mSteps = steps;
			invalidate();
		}
	}
}
