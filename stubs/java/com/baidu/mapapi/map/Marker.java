// Stand-in for the Baidu map SDK marker overlay.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
    private final LatLng mPosition;
    private final BitmapDescriptor mIcon;

    Marker(LatLng position, BitmapDescriptor icon) {
        mPosition = position;
        mIcon = icon;
    }
}
