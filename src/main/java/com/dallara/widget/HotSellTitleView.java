/*
 * Draws a title strip: a brown shape on the left holding white text and a white shape filling the
 * rest, split by a slanted edge, with a brown line along the top of the white part. Every x
 * position comes from the text width plus 15 dp of padding on each side, and the slant's top end
 * sits one third of the view's height further right than its bottom end.
 */
package com.dallara.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.norveren.activity.R;
import com.dallara.util.DisplayUtil;

public class HotSellTitleView extends View {

	private Paint mPaint;
	private Path mPath;

	private static final String TEXT = "热卖商品";

	public HotSellTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPath = new Path();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// Text size is set before any measuring, since every x position below depends on
		// measureText at this size.
		mPaint.setTextSize(DisplayUtil.sp2px(getContext(), 18));
		mPaint.setStyle(Paint.Style.FILL);

		mPaint.setColor(getResources().getColor(R.color.text_brown));
		mPath.moveTo(0, 0);
		// The top x is text width + 30 dp + height/3 and the bottom x is text width + 30 dp; e.g.
		// 100 px of text, 15 dp = 30 px and height 60 give a top x of 190 and a bottom x of 160.
		mPath.lineTo(mPaint.measureText(TEXT) + DisplayUtil.dip2px(getContext(), 15) * 2 + getMeasuredHeight() / 3f, 0);
		mPath.lineTo(mPaint.measureText(TEXT) + DisplayUtil.dip2px(getContext(), 15) * 2, getMeasuredHeight());
		mPath.lineTo(0, getMeasuredHeight());
		mPath.lineTo(0, 0);
		mPath.close();
		canvas.drawPath(mPath, mPaint);

		mPaint.setColor(getResources().getColor(R.color.white));
		// Clears the brown outline so the white shape starts from an empty path.
		mPath.reset();
		mPath.moveTo(getMeasuredWidth(), 0);
		mPath.lineTo(getMeasuredWidth(), getMeasuredHeight());
		mPath.lineTo(mPaint.measureText(TEXT) + DisplayUtil.dip2px(getContext(), 15) * 2, getMeasuredHeight());
		mPath.lineTo(mPaint.measureText(TEXT) + DisplayUtil.dip2px(getContext(), 15) * 2 + getMeasuredHeight() / 3f, 0);
		mPath.lineTo(getMeasuredWidth(), 0);
		mPath.close();
		canvas.drawPath(mPath, mPaint);

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setStrokeWidth(DisplayUtil.dip2px(getContext(), 1));
		mPaint.setColor(getResources().getColor(R.color.white));
		// The baseline centres the text vertically: half the height minus the midpoint of ascent
		// and descent.
		canvas.drawText(TEXT, DisplayUtil.dip2px(getContext(), 15), getMeasuredHeight() / 2f - ((mPaint.descent() + mPaint.ascent()) / 2), mPaint);

		mPaint.setColor(getResources().getColor(R.color.text_brown));
		mPaint.setStrokeWidth(DisplayUtil.dip2px(getContext(), 1));
		// The line starts where the slant meets the top edge and runs to the right end.
		canvas.drawLine(mPaint.measureText(TEXT) + DisplayUtil.dip2px(getContext(), 15) * 2 + getMeasuredHeight() / 3f, 0, getMeasuredWidth(), 0, mPaint);
	}
}
