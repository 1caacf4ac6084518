// Stand-in for the Baidu search SDK route planner: a driving search answers a straight line between its two nodes.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RoutePlanSearch {
    private OnGetRoutePlanResultListener mListener;

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        mListener = listener;
    }

    /**
     * No route service is asked, so unlike the SDK an error result is never given, and the
     * callback comes later on the main thread.
     */
    public boolean drivingSearch(DrivingRoutePlanOption option) {
        LatLng from = option.mFrom.mLocation;
        LatLng to = option.mTo.mLocation;
        List<DrivingRouteLine.DrivingStep> steps = new ArrayList<DrivingRouteLine.DrivingStep>();
        steps.add(new DrivingRouteLine.DrivingStep(Arrays.asList(from, to)));
        List<DrivingRouteLine> lines = new ArrayList<DrivingRouteLine>();
        lines.add(new DrivingRouteLine(new RouteNode(from), new RouteNode(to), steps));
        final DrivingRouteResult result = new DrivingRouteResult(lines);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetDrivingRouteResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        mListener = null;
    }
}
