/*
 * Requests a location fix as soon as an instance is built and hands address, longitude, latitude
 * and city to the subclass's doAfterGetLoc. The constructor starts the client. The inner listener
 * copies the first fix into fields, calls the callback, then unregisters itself and stops the
 * client, so later scans are not delivered to this instance.
 */
package com.dallara.util;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dallara.base.BaseApplication;

/**
 * 获取当前地理位置信息的帮助类
 */
public abstract class LocationHelper {
	private LocationClient mLocClient;
	private String addr;
	private String city;
	private String lng;
	private String lat;
	
	private class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix still stops the client, but doAfterGetLoc is then not called.
			if (location != null) {
				addr = location.getAddrStr();
				city = location.getCity();
				lng = String.valueOf(location.getLongitude());
				lat = String.valueOf(location.getLatitude());
				doAfterGetLoc(addr, lng, lat, city);
			}
			mLocClient.unRegisterLocationListener(this);
			mLocClient.stop();
		}
	}

	public LocationHelper() {
		MyLocationListenner mLocListener = new MyLocationListenner();
		startLoc(mLocListener);
	}

	public void startLoc(MyLocationListenner mLocListener) {
		// 定位初始化
		mLocClient = new LocationClient(BaseApplication.getInstance());
		mLocClient.registerLocationListener(mLocListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll");
		// A 1000 ms scan span asks for repeated fixes, but the listener stops the client after the
		// first callback.
		option.setScanSpan(1000);
		option.setAddrType("all");
		mLocClient.setLocOption(option);
		mLocClient.start();
	}
	
	/**
	 * Called from the listener with longitude and latitude already converted to decimal strings.
	 */
	public abstract void doAfterGetLoc(String addr, String lng, String lat, String city);
}
