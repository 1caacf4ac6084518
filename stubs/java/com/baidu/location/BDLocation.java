// Stand-in for the Baidu location SDK fix: a position from Android's location service (no address lookup).
package com.baidu.location;

public class BDLocation {
    static final int TypeGpsLocation = 61;
    static final int TypeNetWorkLocation = 161;

    private final double mLatitude;
    private final double mLongitude;
    private final float mRadius;
    private final int mLocType;

    BDLocation(double latitude, double longitude, float radius, int locType) {
        mLatitude = latitude;
        mLongitude = longitude;
        mRadius = radius;
        mLocType = locType;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public float getRadius() {
        return mRadius;
    }

    public int getLocType() {
        return mLocType;
    }

    /**
     * Null in this stub; the Baidu SDK gives the address when one was requested.
     */
    public String getAddrStr() {
        return null;
    }

    public String getCity() {
        return null;
    }
}
