// Stand-in for the Baidu map SDK map controller: keeps the overlays, status, location layer and listeners it is given.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private final List<Overlay> mOverlays = new ArrayList<Overlay>();
    private MapStatus mMapStatus = new MapStatus(null, 12f);
    private OnMapStatusChangeListener mStatusListener;
    private OnMarkerClickListener mMarkerClickListener;
    private MyLocationConfiguration mLocationConfig;
    private MyLocationData mLocationData;
    private boolean mMyLocationEnabled;

    BaiduMap() {
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlay.mMap = this;
        mOverlays.add(overlay);
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        mOverlays.remove(overlay);
    }

    public void clear() {
        mOverlays.clear();
    }

    /**
     * The status is applied at once and only the finish callback fires, while the SDK also reports
     * start and change as the map moves.
     */
    public void setMapStatus(MapStatusUpdate update) {
        mMapStatus = update.apply(mMapStatus);
        if (mStatusListener != null) {
            mStatusListener.onMapStatusChangeFinish(mMapStatus);
        }
    }

    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        mStatusListener = listener;
    }

    /**
     * The listener is never called in this stub, while the SDK calls it on a marker tap.
     */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void setMyLocationConfigeration(MyLocationConfiguration config) {
        mLocationConfig = config;
    }

    public void setMyLocationData(MyLocationData data) {
        mLocationData = data;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }
}
