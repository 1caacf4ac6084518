/*
 * Base for overlay groups: a subclass supplies the options, addToMap draws them and keeps the
 * returned Overlay handles, and removeFromMap removes exactly those handles.
 */
package com.dallara.util;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理一组覆盖物，统一添加到地图和从地图移除
 */
public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {

	protected BaiduMap mBaiduMap;
	private List<Overlay> mOverlayList = new ArrayList<Overlay>();

	public OverlayManager(BaiduMap baiduMap) {
		mBaiduMap = baiduMap;
	}

	/** 要添加的覆盖物 */
	public abstract List<OverlayOptions> getOverlayOptions();

	public final void addToMap() {
		// Clearing first means a repeated call replaces the drawn set instead of stacking
		// duplicates.
		removeFromMap();
		for (OverlayOptions options : getOverlayOptions()) {
			mOverlayList.add(mBaiduMap.addOverlay(options));
		}
	}

	public final void removeFromMap() {
		for (Overlay overlay : mOverlayList) {
			overlay.remove();
		}
		mOverlayList.clear();
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returns false, so marker clicks are not consumed here.
		return false;
	}
}
