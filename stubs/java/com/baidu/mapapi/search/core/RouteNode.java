// Stand-in for the Baidu search SDK route end point.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class RouteNode {
    private final LatLng mLocation;

    public RouteNode(LatLng location) {
        mLocation = location;
    }

    public LatLng getLocation() {
        return mLocation;
    }
}
