/*
 * Shows a target location on a Baidu map and plans a driving route to it from the device's own
 * position. The target comes from the "Lat", "Lon" and "Addr" intent extras and is drawn as a red
 * marker. onCreate checks the GPS provider, sets up a reverse geocoder and schedules startLoc 100
 * ms later. The location listener stores only the first fix in mMyLat and mMyLon, which the route
 * button reads. The route reply replaces the map content with a route overlay, and onDestroy stops
 * location updates and releases the map and search objects.
 */
package com.dallara.activity;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.util.BaiduMapSet;
import com.dallara.util.DrivingRouteOverlay;
import com.dallara.util.MapUtilForMap;
import com.dallara.util.OverlayManager;

/**
 * 
 * 在地图上查看指定位置，并规划从当前位置出发的驾车路线
 * 
 */
public class SeeLocActivity extends BaseActivity implements
		OnGetRoutePlanResultListener {

	private View back;
	// 定位图层显示方式
	private MyLocationConfiguration.LocationMode mCurrentMode;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private LocationClient mLocClient;
	private MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Only the first fix is stored, so the route start point stays at that fix even though updates
	 * keep arriving every 5000 ms.
	 */
	private boolean isFirstLoc = true;// 是否首次定位
	/**
	 * Both coordinates stay 0 until the first fix; the route button treats a latitude of 0 as
	 * "still locating".
	 */
	private double mMyLon = 0;
	private double mMyLat = 0;
	private float mMyRadius;
	private String mCity;
	/**
	 * Set in doOtherEvents and used as the context for the GPS settings dialog.
	 */
	private SeeLocActivity mMapMainActivity;
	private RelativeLayout mRelativeLayout_zoom_in;
	private RelativeLayout mRelativeLayout_zoom_out;
	private Button mTypeChangeBtn;
	TextView mRouteTV;
	private TextView mAddrTV;
	private TextView isGpsText;
	private GeoCoder mSearch;
	RoutePlanSearch mRouteSearch = null;// 路径规划
	OverlayManager routeOverlay = null;

	BitmapDescriptor mBmpDes = BitmapDescriptorFactory
			.fromResource(R.drawable.zuobiao);

	Runnable mRun1 = null;
	/**
	 * Message 12 is the only case handled; onCreate sends it when the GPS provider is off.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 12:
				MapUtilForMap.showGpsSettingDialog(mMapMainActivity);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// Only the GPS provider is checked here; the location client may still deliver network
		// fixes.
		if (!locationManager
				.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
			mHandler.sendEmptyMessage(12);
		}

		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {

			}

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				// A failed result, or one with no address, clears mCity; otherwise the city is
				// stored and shown as a toast.
				if (result == null
						|| result.error != SearchResult.ERRORNO.NO_ERROR) {
					mCity = "";
				} else {
					if (result.getAddress() == null) {
						mCity = "";
					} else {
						mCity = result.getAddressDetail().city;
						showToast(mCity);
					}

				}
			}
		});

		mRun1 = new Runnable() {
			@Override
			public void run() {
				startLoc();
			}
		};
		// startLoc runs through mHandler, and onDestroy removes this pending runnable if the
		// screen closes first.
		mHandler.postDelayed(mRun1, 100);
	}
	
	@Override
	protected int findContentView() {
		return R.layout.activity_see_loc;
	}

	@Override
	protected void findViews() {
		mTypeChangeBtn = (Button) findViewById(R.id.button1);
		mRouteTV = (TextView) findViewById(R.id.tv_go_to);
		isGpsText = (TextView) findViewById(R.id.isGpsText);
		back = (View) findViewById(R.id.rl_back);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		new BaiduMapSet(mMapView, mBaiduMap, null).set();
		mRelativeLayout_zoom_in = (RelativeLayout) findViewById(R.id.rl_map_zoom_in);
		mRelativeLayout_zoom_out = (RelativeLayout) findViewById(R.id.rl_map_zoom_out);
		mAddrTV = (TextView) findViewById(R.id.tv_addr);
	}

	@Override
	protected void setViews(Bundle savedInstanceState) {

	}

	@Override
	protected void registerListeners() {
		mRouteTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (0 == mMyLat) {
					showToast("定位中,请稍后..");
				} else {
					PlanNode stNode = PlanNode.withLocation(new LatLng(mMyLat,
							mMyLon));
					// The "Lat" and "Lon" extras must be parseable decimal strings, since
					// Double.valueOf parses them again here.
					LatLng point = new LatLng(Double.valueOf(getIntent()
							.getStringExtra("Lat")), Double.valueOf(getIntent()
							.getStringExtra("Lon")));
					PlanNode enNode = PlanNode.withLocation(point);
					// The plan result arrives asynchronously in onGetDrivingRouteResult, because
					// this activity is registered as the listener below.
					mRouteSearch.drivingSearch((new DrivingRoutePlanOption())
							.from(stNode).to(enNode));
					showToast("路径规划中...");
				}
			}
		});

		// The search object must exist before the route button can be pressed, since its click
		// handler uses it.
		mRouteSearch = RoutePlanSearch.newInstance();
		mRouteSearch.setOnGetRoutePlanResultListener(this);

		mTypeChangeBtn.setOnClickListener(mLocTypeChangeListener);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mRelativeLayout_zoom_in.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomIn());
			}
		});
		mRelativeLayout_zoom_out.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomOut());
			}
		});
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {

			}

			@Override
			public void onMapStatusChangeFinish(MapStatus arg0) {

			}

			@Override
			public void onMapStatusChange(MapStatus arg0) {

			}
		});
	}

	@Override
	protected void doOtherEvents() {

		isGpsText.setVisibility(View.GONE);
		mMapMainActivity = this;

		mAddrTV.setText(getIntent().getStringExtra("Addr"));

		LatLng point = new LatLng(Double.valueOf(getIntent().getStringExtra(
				"Lat")), Double.valueOf(getIntent().getStringExtra("Lon")));
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
		mBaiduMap.animateMapStatus(u);
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.red_point);
		OverlayOptions option5 = new MarkerOptions().position(point).icon(
				bitmap);
		mBaiduMap.addOverlay(option5);
	}

	View.OnClickListener mLocTypeChangeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each press moves to the next mode in the cycle NORMAL to FOLLOWING to COMPASS and
			// back to NORMAL. The button icon is set to match the new mode.
			switch (mCurrentMode) {
			case NORMAL:
				mTypeChangeBtn
						.setBackgroundResource(R.drawable.btn_map_follow_normal);
				mCurrentMode = MyLocationConfiguration.LocationMode.FOLLOWING;
				mBaiduMap
						.setMyLocationConfigeration(new MyLocationConfiguration(
								mCurrentMode, true, null));
				break;
			case COMPASS:
				mTypeChangeBtn
						.setBackgroundResource(R.drawable.btn_map_reset_normal);
				mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
				mBaiduMap
						.setMyLocationConfigeration(new MyLocationConfiguration(
								mCurrentMode, true, null));
				break;
			case FOLLOWING:
				mTypeChangeBtn
						.setBackgroundResource(R.drawable.btn_map_compass_normal);
				mCurrentMode = MyLocationConfiguration.LocationMode.COMPASS;
				mBaiduMap
						.setMyLocationConfigeration(new MyLocationConfiguration(
								mCurrentMode, true, null));
				break;
			}
		}
	};

	/**
	 * Starts in FOLLOWING mode to match the initial button icon. The client uses GPS and bd09ll
	 * coordinates, reports every 5000 ms, and requests full address data so getAddrStr and getCity
	 * can return values.
	 */
	private void startLoc() {
		// 定位图层默认使用跟随模式
		mCurrentMode = MyLocationConfiguration.LocationMode.FOLLOWING;
		mTypeChangeBtn.setBackgroundResource(R.drawable.btn_map_follow_normal);

		// 启动定位
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(5000);
		option.setAddrType("all");
		mLocClient.setLocOption(option);
		mLocClient.start();

	}

	/**
	 * 更新我的位置
	 * 
	 */
	void updateMyLoc() {
		MyLocationData locData = new MyLocationData.Builder()
				.accuracy(mMyRadius).latitude(mMyLat).longitude(mMyLon).build();
		mBaiduMap.setMyLocationData(locData);

	}

	@Override
	protected void onPause() {
		// The map view is paused before and resumed after the activity's own lifecycle calls.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {

		try {
			// 退出时销毁定位
			if (mLocClient != null) {
				// mLocClient is still null if the screen closes before the delayed startLoc has
				// run.
				mLocClient.stop();
			}
			// 关闭定位图层
			mBaiduMap.setMyLocationEnabled(false);

			// 销毁地图
			mMapView.onDestroy();
			mSearch.destroy();
			if (mRouteSearch != null) {
				mRouteSearch.destroy();
			}
			// Clearing mMapView makes the listener ignore location callbacks that arrive after
			// destruction.
			mMapView = null;
			if (mRun1 != null) {
				mHandler.removeCallbacks(mRun1);
				mRun1 = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Fixes are ignored when the client reports nothing or the map is already gone.
			if (location == null || mMapView == null) {
				return;
			}
			if (isFirstLoc) {
				// 设置定位数据
				mMyLon = location.getLongitude();
				mMyLat = location.getLatitude();
				mMyRadius = location.getRadius();
				String addr = location.getAddrStr();
				// With no address string, mCity is cleared instead of being taken from the fix.
				if (null == addr || "".equals(addr)) {
					mCity = "";
				} else {
					mCity = location.getCity();
				}
				isFirstLoc = false;
			}
			// Location type 61 is labelled as GPS positioning, and every other type as network
			// positioning.
			if (location.getLocType() == 61) {
				isGpsText.setText("GPS定位");
			} else {
				isGpsText.setText("网络定位");
			}
		}
	}

	@Override
	public void onGetBikingRouteResult(BikingRouteResult arg0) {
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		// Any reply that is not NO_ERROR, including a missing one, shows "no route found" and
		// stops here.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			showToast("抱歉，未找到路径");
			return;
		}

		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			// 起终点或途经点地址有岐义
			showToast("获取路径错误");
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			// Any earlier route overlay is removed first, so only the latest route is drawn.
			if (routeOverlay != null) {
				routeOverlay.removeFromMap();
				routeOverlay = null;
			}
			DrivingRouteOverlay overlay = new DrivingRouteOverlay(mBaiduMap);
			routeOverlay = overlay;
			// Clearing the map also removes the red target marker, leaving only the route overlay.
			// The overlay takes marker clicks, draws the first returned route line and zooms to
			// fit it.
			mBaiduMap.clear();
			mBaiduMap.setOnMarkerClickListener(overlay);
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			overlay.zoomToSpan();
		}
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult arg0) {
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult arg0) {
	}

}
