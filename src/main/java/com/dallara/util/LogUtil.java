/*
 * Wraps Android's log levels so each message is prefixed with the calling class and line number,
 * taken from a fresh stack trace.
 */
package com.dallara.util;

import android.util.Log;

/**
 *实现任意界面打印出Log的类...说明在任意界面打印出Log都能够定位到哪一行的打印出来了
 *只需要调用该类中的静态方法即可在自己的界面中打印出
 *传递两个参数,第一个需要打印的TAG,即类名,第二个参数说log输出的信息
 */
public class LogUtil {
	
	public static void d(String tag, String info) {
		Log.d(tag, getTraceInfo() + info);
	}
	
	public static void i(String tag, String info) {
		Log.i(tag, getTraceInfo() + info);
	}
	
	public static void w(String tag, String info) {
		Log.w(tag, getTraceInfo() + info);
	}
	
	public static void e(String tag, String info) {
		Log.e(tag, getTraceInfo() + info);
	}
	
	private static String getTraceInfo() {
		StackTraceElement[] stacks = (new Throwable()).getStackTrace();
		// Frame 0 is getTraceInfo and frame 1 is the d/i/w/e wrapper, so frame 2 is the wrapper's
		// caller. Calling getTraceInfo through another layer would report the wrong frame.
		return "<" + stacks[2].getClassName() + ".#" + stacks[2].getLineNumber() + ">\n\t";
	}
}
