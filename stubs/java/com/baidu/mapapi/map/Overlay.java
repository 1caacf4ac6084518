// Stand-in for the Baidu map SDK overlay on a BaiduMap.
package com.baidu.mapapi.map;

public class Overlay {
    BaiduMap mMap;

    public void remove() {
        if (mMap != null) {
            mMap.removeOverlay(this);
            mMap = null;
        }
    }
}
