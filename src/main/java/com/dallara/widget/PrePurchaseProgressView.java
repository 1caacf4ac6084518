/*
 * Draws a capsule-shaped progress bar: a 2 px outline of two half-circle ends joined by straight
 * lines, filled from the left by mProgress. mProgress is a fraction that starts at 0.5, and
 * setProgress changes it and triggers a redraw.
 */
package com.dallara.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.norveren.activity.R;

/**
 * PP进度条
 * 
 */
public class PrePurchaseProgressView extends View {

	private Paint mPaint;

	private RectF mLeftRectF;
	private RectF mRightRectF;

	private double mProgress = 0.5;

	public PrePurchaseProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(getResources().getColor(R.color.text_brown));

		mLeftRectF = new RectF();
		mRightRectF = new RectF();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();

		// The end caps sit in squares of side height - 4, inset 2 px so the stroke stays inside
		// the view.
		mLeftRectF.set(2, 2, height - 2, height - 2);

		mRightRectF.set(width - height + 2, 2, width - 2, height - 2);

		mPaint.setStrokeWidth(2);
		mPaint.setStyle(Paint.Style.STROKE);
		canvas.drawArc(mLeftRectF, 90, 180, false, mPaint);
		canvas.drawArc(mRightRectF, -90, 180, false, mPaint);
		canvas.drawLine(height / 2f, 2, width - height / 2f, 2, mPaint);
		canvas.drawLine(height / 2f, height - 2, width - height / 2f, height - 2, mPaint);

		if (mProgress != 0) {
			// Fill end in pixels, clamped between the two cap centres; e.g. width 204, height 40
			// and progress 0.5 give 200*0.5 = 100, which lies within 18 to 182.
			int progress = (int) ((width - 4) * mProgress);

			if (progress < height / 2f - 2) {
				progress = (int) (height / 2f - 2);
			} else if (progress > width - height / 2f - 2) {
				progress = (int) (width - height / 2f - 2);
			}

			mPaint.setStyle(Paint.Style.FILL);
			// The left cap is filled for any non-zero progress, so small values still show a
			// rounded start.
			canvas.drawArc(mLeftRectF, 90, 180, true, mPaint);

			if (progress > height / 2f - 2) {
				canvas.drawRect(height / 2f, 2, progress + 2, height - 2, mPaint);
			}

			// The right cap is filled only at exactly 1; below that, the fill ends with a straight
			// edge.
			if (mProgress == 1) {
				mPaint.setStrokeWidth(2);
				canvas.drawArc(mRightRectF, -90, 180, true, mPaint);
			}
		}
	}

	public void setProgress(double progress) {
		mProgress = progress;
		invalidate();
	}
}
