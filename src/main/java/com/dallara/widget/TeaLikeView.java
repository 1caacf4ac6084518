/*
 * Draws a square button as a filled circle with centered text taken from the teaLike text
 * attribute, with a larger circle, an outer ring and bigger text when in favor. setInFavor and
 * toggleFavor change the state and redraw.
 */
package com.dallara.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.norveren.activity.R;
import com.dallara.util.DisplayUtil;

/**
 * 喜欢相关view
 * 
 * 
 */
public class TeaLikeView extends View {

	private String mText;
	private boolean inFavor;
	private Paint mPaint;

	/**
	 * 初始变量
	 * 
	 * @param context
	 * @param attrs
	 */
	public TeaLikeView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray tArray = context
				.obtainStyledAttributes(attrs, R.styleable.teaLike);
		mText = tArray.getString(R.styleable.teaLike_text);
		inFavor = tArray.getBoolean(R.styleable.teaLike_inFavor, false);
		// The TypedArray is recycled once both attributes are read.
		tArray.recycle();

		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Uses the width spec for both dimensions so the view is square and all drawing can center
		// on width / 2.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The outer radius leaves a 5 dp inset; e.g. width 200 px at density 2 gives 100 - 10 =
		// 90.
		float radius = getMeasuredWidth() / 2.0f
				- DisplayUtil.dip2px(getContext(), 5);
		float textSize;

		// 喜欢
		if (inFavor) {
			// 绘制外圈
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(10);
			mPaint.setColor(getResources().getColor(R.color.green_light));
			canvas.drawCircle(getMeasuredWidth() / 2.0f,
					getMeasuredWidth() / 2.0f, radius, mPaint);
			// 减小半径,绘制内部圆
			radius -= DisplayUtil.dip2px(getContext(), 1.0f);
			textSize = DisplayUtil.sp2px(getContext(), 20);
		} else {
			radius -= DisplayUtil.dip2px(getContext(), 5.0f);
			textSize = DisplayUtil.sp2px(getContext(), 16);
		}

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(getResources().getColor(R.color.green_deep));
		canvas.drawCircle(getMeasuredWidth() / 2.0f, getMeasuredWidth() / 2.0f,
				radius, mPaint);
		mPaint.setColor(getResources().getColor(R.color.white));
		mPaint.setStrokeWidth(DisplayUtil.dip2px(getContext(), 1));
		mPaint.setTextSize(textSize);
		// x centers the measured text width; y moves the baseline by half of ascent plus descent
		// so the glyphs are vertically centered.
		canvas.drawText(
				mText,
				getMeasuredWidth() / 2.0f - mPaint.measureText(mText) / 2.0f,
				getMeasuredWidth() / 2.0f
						- (mPaint.ascent() + mPaint.descent()) / 2.0f, mPaint);
	}

	public String getText() {
		return mText;
	}

	public boolean isInFavor() {
		return inFavor;
	}

	public void setInFavor(boolean like) {
		inFavor = like;
		invalidate();
	}

	public void toggleFavor() {
		inFavor = !inFavor;
		invalidate();
	}
}
