/*
 * Throttles repeated clicks with one static timestamp shared by both overloads, so a click checked
 * with one interval also counts against the other.
 */
package com.dallara.util;

public class OnClickUtil {
	private static long lastTime;
	private static final long INTERVAL = 500;
	
	/**
	 * 用于判断按钮是否过快点击了.
	 * 
	 * @return true: 即是过快. false:nothing.
	 */
	public static boolean isTooFast() {
		long nowTime = System.currentTimeMillis();
		// Example: with the last accepted click at 1000 ms, a click at 1300 ms gives 300 < 500, so
		// it returns true and lastTime stays 1000. At 1600 ms it returns false and records 1600. A
		// non-positive gap also counts as not too fast.
		if ( (nowTime - lastTime) > 0 && (nowTime - lastTime) < INTERVAL) {
			return true;
		}
		lastTime = System.currentTimeMillis();
		return false;
	}
	/**
	 * 用于判断按钮是否过快点击了.
	 * 
	 * @return true: 即是过快. false:nothing.
	 */
	public static boolean isTooFast(int own_interval) {
		long nowTime = System.currentTimeMillis();
		if ((nowTime - lastTime) > 0 && (nowTime - lastTime) < own_interval) {
			return true;
		}
		lastTime = System.currentTimeMillis();
		return false;
	}
}
