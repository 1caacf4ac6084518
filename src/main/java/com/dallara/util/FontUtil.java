/*
 * Lazily loads three typefaces from the app's asset fonts folder and caches each in a static
 * field, so later requests for the same type reuse one Typeface object.
 */
package com.dallara.util;

import android.graphics.Typeface;

import com.dallara.base.BaseApplication;

public class FontUtil {

	private static Typeface hei;
	private static Typeface song;
	private static Typeface kai;
	
	//0:宋体 1:黑体 2:楷体
	public static Typeface getTypeFace(int type) {
		Typeface typeface;
		if(type == 0) {
			if(song == null) {
				song = Typeface.createFromAsset(BaseApplication.getInstance().getAssets(), "fonts/fzssjt.ttf");//宋体
			}
			typeface = song;
		} else if (type == 1) {
			if(hei == null) {
				hei = Typeface.createFromAsset(BaseApplication.getInstance().getAssets(), "fonts/fzhtjt.ttf");// 黑体
			}
			typeface = hei;
		} else {
			// Any type other than 0 or 1, including negative values, falls through to this font.
			if(kai == null) {
				kai = Typeface.createFromAsset(BaseApplication.getInstance().getAssets(), "fonts/fzktjt.ttf");// 楷体
			}
			typeface = kai;
		}
		return typeface;
	}
}
