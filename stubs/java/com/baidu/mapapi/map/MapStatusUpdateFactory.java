// Stand-in for the Baidu map SDK status change factory.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdateFactory {
    public static MapStatusUpdate zoomIn() {
        return new MapStatusUpdate(null, 1f);
    }

    public static MapStatusUpdate zoomOut() {
        return new MapStatusUpdate(null, -1f);
    }

    public static MapStatusUpdate newLatLng(LatLng point) {
        return new MapStatusUpdate(point, 0f);
    }

    /**
     * This only recentres, while the SDK also zooms to fit the bounds.
     */
    public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds) {
        return new MapStatusUpdate(bounds.getCenter(), 0f);
    }
}
