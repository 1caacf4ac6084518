/*
 * Reports whether the device has a connected active network, using the application-wide context.
 */
package com.dallara.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dallara.base.BaseApplication;

/**
 * 网络状态检查
 */
public class NetLooker {

	public static boolean isNetworkAvailable() {
		ConnectivityManager manager = (ConnectivityManager) BaseApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing system service and a missing active network both count as offline.
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
