// Stand-in for the Baidu map SDK line options.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class PolylineOptions extends OverlayOptions {
    private List<LatLng> mPoints;
    private int mColor = 0xAA0000FF;
    private int mWidth = 5;

    public PolylineOptions points(List<LatLng> points) {
        mPoints = points;
        return this;
    }

    public PolylineOptions color(int color) {
        mColor = color;
        return this;
    }

    public PolylineOptions width(int width) {
        mWidth = width;
        return this;
    }

    @Override
    Overlay createOverlay() {
        return new Polyline(mPoints, mColor, mWidth);
    }
}
