/*
 * Builds the overlays for one driving route: the waypoints of every step are joined into one
 * polyline, and the route's terminal gets a marker. Call setData, then addToMap from
 * OverlayManager to draw; zoomToSpan fits the camera to the same points.
 */
package com.dallara.util;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.norveren.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 驾车路线：路线折线和终点标记
 */
public class DrivingRouteOverlay extends OverlayManager {

	private DrivingRouteLine mRouteLine;

	public DrivingRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public void setData(DrivingRouteLine line) {
		mRouteLine = line;
	}

	@Override
	public List<OverlayOptions> getOverlayOptions() {
		List<OverlayOptions> options = new ArrayList<OverlayOptions>();
		List<LatLng> points = getPoints();
		// A polyline needs at least two points, so a route with fewer points gets only the marker.
		if (points.size() >= 2) {
			// 0xAA is the alpha byte, so the line is drawn partly transparent.
			options.add(new PolylineOptions().points(points).color(0xAA3CB371).width(10));
		}
		if (mRouteLine != null && mRouteLine.getTerminal() != null) {
			options.add(new MarkerOptions().position(mRouteLine.getTerminal().getLocation())
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.red_point)));
		}
		return options;
	}

	/** 缩放地图，使整条路线可见 */
	public void zoomToSpan() {
		List<LatLng> points = getPoints();
		// With no points there are no bounds to build, so the camera is left where it is.
		if (points.isEmpty()) {
			return;
		}
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (LatLng point : points) {
			builder.include(point);
		}
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
	}

	private List<LatLng> getPoints() {
		List<LatLng> points = new ArrayList<LatLng>();
		if (mRouteLine != null && mRouteLine.getAllStep() != null) {
			// Waypoints are joined step by step in route order; a null step list or null waypoint
			// list adds nothing.
			for (DrivingRouteLine.DrivingStep step : mRouteLine.getAllStep()) {
				if (step.getWayPoints() != null) {
					points.addAll(step.getWayPoints());
				}
			}
		}
		return points;
	}
}
