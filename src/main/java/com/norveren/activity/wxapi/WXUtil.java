package com.norveren.activity.wxapi;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;

import java.io.ByteArrayOutputStream;

public class WXUtil {

	/** 分享的缩略图转为字节数组 */
	public static byte[] bmpToByteArray(Bitmap bmp) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(CompressFormat.PNG, 100, output);
		return output.toByteArray();
	}
}
