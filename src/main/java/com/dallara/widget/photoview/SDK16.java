/*
 * Wraps View.postOnAnimation, which needs API 16, to run an action on the next animation frame.
 */
package com.dallara.widget.photoview;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {
	public static void postOnAnimation(View v, Runnable action){
		v.postOnAnimation(action);
	}
}
