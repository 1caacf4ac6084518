/*
 * Glide transformation that rescales the decoded bitmap to the ImageView's measured width, keeping
 * its aspect ratio, and raises the view's minimum height to the resulting height.
 */
package com.dallara.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.dallara.util.LogUtil;

import java.lang.ref.SoftReference;

public class ResizeViewTransformation extends BitmapTransformation {

	/**
	 * Held softly; once the view has been collected, transform returns the input unchanged.
	 */
	private SoftReference<ImageView> mIvRef;
	
	public ResizeViewTransformation(Context context, ImageView iv) {
		super(context);
		mIvRef = new SoftReference<>(iv);
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
		
		ImageView iv = mIvRef.get();
		if(iv != null) {
			LogUtil.e("bmpSize", toTransform.getWidth()+"#"+toTransform.getHeight());
			// For a view measured 1080 wide and an 800x600 bitmap, nHeight = 1080 * 600 / 800 =
			// 810; the view must already be measured with a positive width.
			int nHeight = (int) (1f*iv.getMeasuredWidth() * toTransform.getHeight() / toTransform.getWidth());
			iv.setMinimumHeight(nHeight);
			
			Config config;
			// getConfig can be null for some bitmap formats, so ARGB_8888 is the fallback.
			if(toTransform.getConfig() != null) {
				config = toTransform.getConfig();
			} else {
				config = Config.ARGB_8888;
			}
			
			Bitmap bmp = pool.get(iv.getMeasuredWidth(), nHeight, config);
			if(bmp == null) {
				bmp = Bitmap.createBitmap(iv.getMeasuredWidth(), nHeight, config);
			}
			RectF dst = new RectF(0,0,iv.getMeasuredWidth(),nHeight);
			Canvas canvas = new Canvas(bmp);
			// A null source rectangle draws the whole bitmap, scaled into the full output.
			canvas.drawBitmap(toTransform, null, dst, null);
			LogUtil.e("bmpSize", bmp.getWidth()+"#"+bmp.getHeight());
			return bmp;
		}
		
		return toTransform;
	}

	@Override
	public String getId() {
		return "resizeView";
	}

}
