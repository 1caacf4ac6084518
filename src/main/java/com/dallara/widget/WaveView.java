/*
 * Draws a circle that grows and fades in a repeating ripple. startAnim builds a ValueAnimator once
 * that takes alpha from 180 to 0 while the radius grows from a sixth to half the view width,
 * restarting forever; stopAnim and detaching from the window cancel it.
 */
package com.dallara.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class WaveView extends View {

	private float mRadius;
	private int mWidth;
	private Paint mPaint;
	private ValueAnimator mAnimator;
	/**
	 * Starts at 0, so nothing is visible until the animator sets it.
	 */
	private int mAlpha;

	public WaveView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setAlpha(0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The view is square, sized by its width spec; the resting radius is a sixth of that
		// width.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
		mWidth = MeasureSpec.getSize(widthMeasureSpec);
		mRadius = mWidth / 6.0f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mPaint.setAlpha(mAlpha);
		canvas.drawCircle(mWidth / 2.0f, mWidth / 2.0f, mRadius, mPaint);
	}

	public void startAnim() {
		if (mAnimator == null) {
			mAnimator = ValueAnimator.ofInt(180, 0);
			mAnimator.setDuration(1500);
			mAnimator.setRepeatCount(ValueAnimator.INFINITE);
			mAnimator.setRepeatMode(ValueAnimator.RESTART);
			mAnimator.setInterpolator(new DecelerateInterpolator());
			mAnimator.setStartDelay(1500);
			mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					mAlpha = (Integer) mAnimator.getAnimatedValue();
					// Radius grows as alpha falls, from width/6 to width/2; e.g. width 120 and
					// alpha 90 give 20 + 40 * 0.5 = 40.
					mRadius = mWidth / 6.0f + mWidth / 3.0f * (180 - mAlpha)
							/ 180.0f;
					invalidate();
				}
			});

			mAnimator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					mAlpha = 180;
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
					// Each repeat resets to the small, fully drawn circle.
					mRadius = mWidth / 6.0f;
					mAlpha = 180;
				}

				@Override
				public void onAnimationEnd(Animator animation) {
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
		}

		// A start waits 500 ms here plus the 1500 ms start delay, and is dropped if the view has
		// been detached meanwhile. A cancelled animator restarts through this path.
		if (!mAnimator.isStarted()) {
			postDelayed(new Runnable() {
				@Override
				public void run() {
					if (getWindowToken() != null)
						mAnimator.start();
				}
			}, 500);
		}
	}

	public void stopAnim() {
		if (mAnimator != null) {
			// Cancelling keeps the animator, so a later startAnim restarts the same one.
			mAnimator.cancel();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		super.onDetachedFromWindow();
	}
}
