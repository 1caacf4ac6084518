/*
 * Crops a bitmap to a circle cut from its centred square, and the output has that square's size.
 */
package com.dallara.image;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class ImageUtil {

	/**
	 * 将图片裁剪为圆形（取中间的正方形部分）
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		RectF dst = new RectF(0, 0, size, size);
		// The oval goes down first as a mask; SRC_IN then keeps bitmap pixels only where the mask
		// is opaque, so the corners stay transparent.
		canvas.drawOval(dst, paint);
		paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
		// Centres the crop on the longer side: a 200x300 input gives size 200, left 0, top 50, so
		// the source rect runs from 0,50 to 200,250.
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), dst, paint);
		return output;
	}
}
