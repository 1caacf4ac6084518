/*
 * Converts dp and sp to pixels, reads screen width, converts map coordinates and sizes voice
 * bubbles.
 */
package com.dallara.util;

import android.content.Context;

import com.dallara.base.BaseApplication;

/**
 * 尺寸换算工具
 */
public class DisplayUtil {

	/** dp转px */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to nearest: 11dp at density 1.5 is 16.5, plus 0.5 is
		// 17px.
		return (int) (dpValue * scale + 0.5f);
	}

	/** sp转px */
	public static int sp2px(Context context, float spValue) {
		float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	/** 屏幕宽度（px） */
	public static int screenWPx() {
		return BaseApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 高德(GCJ-02)坐标转百度(BD-09)坐标
	 * @return {经度, 纬度}
	 */
	public static double[] gaoDeToBaidu(double lng, double lat) {
		double xPi = Math.PI * 3000.0 / 180.0;
		double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * xPi);
		double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * xPi);
		return new double[] { z * Math.cos(theta) + 0.0065, z * Math.sin(theta) + 0.006 };
	}

	/**
	 * 语音气泡的宽度（px）：最短60dp，60秒及以上为屏幕宽度的一半
	 */
	public static int getVoiceViewLength(int seconds) {
		int min = dip2px(BaseApplication.getInstance(), 60);
		int max = screenWPx() / 2;
		if (seconds >= 60) {
			return max;
		}
		// Scales linearly between min and max, multiplying before dividing to keep integer
		// precision. With min 120, max 360 and 30 s: 120 + 240*30/60 = 240. Negative seconds clamp
		// to the minimum.
		return min + (max - min) * Math.max(seconds, 0) / 60;
	}
}
