// Stand-in for the Baidu map SDK status change: a new centre and/or a zoom step.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
    private final LatLng mTarget;
    private final float mZoomBy;

    MapStatusUpdate(LatLng target, float zoomBy) {
        mTarget = target;
        mZoomBy = zoomBy;
    }

    MapStatus apply(MapStatus status) {
        float zoom = Math.max(3f, Math.min(21f, status.zoom + mZoomBy));
        return new MapStatus(mTarget != null ? mTarget : status.target, zoom);
    }
}
