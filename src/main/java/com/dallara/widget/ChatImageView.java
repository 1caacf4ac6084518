/*
 * Sizes an image from its drawable's intrinsic size, shrinking the larger side to 40% of screen
 * width and scaling the other side to keep the aspect ratio. setImageBitmap forces a new layout so
 * that a new bitmap's size takes effect.
 */
package com.dallara.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dallara.util.DisplayUtil;

public class ChatImageView extends ImageView {

	public ChatImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			int width = drawable.getIntrinsicWidth();
			int height = drawable.getIntrinsicHeight();
			// Example: screen 1000 px, image 800x400, so width becomes 400 and height 400*400/800
			// = 200. Images under the limit keep their own size.
			if (width >= height && width >= DisplayUtil.screenWPx() * 0.4) {
				width = (int) (DisplayUtil.screenWPx() * 0.4);
				height = (int) (width * 1.0 * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
			} else if (height >= width && height >= (DisplayUtil.screenWPx() * 0.4)) {
				height = (int) (DisplayUtil.screenWPx() * 0.4);
				width = (int) (height * 1.0 * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight());
			}
			// EXACTLY specs replace whatever size the parent offered.
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// Needed because a bitmap of a different size changes the measured size.
		requestLayout();
	}

}
