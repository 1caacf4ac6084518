/*
 * Application entry point that records itself as a static singleton. It then starts image loading,
 * push and messaging SDKs, in that order, on the main thread.
 */
package com.dallara.base;

import android.app.Application;

import com.dallara.constant.GlobalValue;
import com.dallara.image.ImageLoader;
import com.dallara.yunwang.InitHelper;

import cn.jpush.android.api.JPushInterface;

public class BaseApplication extends Application {

	private static BaseApplication instance;

	public static BaseApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// This is set before the SDK calls, so getInstance returns this object from here on. It
		// returns null before onCreate runs.
		instance = this;
		// 在主线程创建，ImageLoader的Handler需要主线程的Looper
		ImageLoader.getInstance();
		// 极光推送
		JPushInterface.setDebugMode(GlobalValue.PUSH_DEBUG);
		JPushInterface.init(this);
		// 阿里百川IM
		InitHelper.initYWSDK(this);
	}

	/** 状态栏高度（px），取不到时为0 */
	public int getStatusBarHeight() {
		// Looks up the framework's status bar dimension by name; an id of 0 means no such resource
		// exists.
		int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resId > 0 ? getResources().getDimensionPixelSize(resId) : 0;
	}
}
