/*
 * Turns on the map's my-location layer in following mode, with an optional custom marker.
 */
package com.dallara.util;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;

/**
 * 地图的初始设置：打开定位图层，默认跟随模式
 */
public class BaiduMapSet {

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/** 定位图标，为null时使用默认图标 */
	private BitmapDescriptor mLocMarker;

	public BaiduMapSet(MapView mapView, BaiduMap baiduMap, BitmapDescriptor locMarker) {
		mMapView = mapView;
		mBaiduMap = baiduMap;
		mLocMarker = locMarker;
	}

	public void set() {
		// When no BaiduMap was passed in, it is taken from the MapView, so at least one of the two
		// must be non-null.
		if (mBaiduMap == null) {
			mBaiduMap = mMapView.getMap();
		}
		mBaiduMap.setMyLocationEnabled(true);
		// The true argument turns on the direction flag of the location configuration.
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				MyLocationConfiguration.LocationMode.FOLLOWING, true, mLocMarker));
	}
}
