// Stand-in for the Baidu map SDK location layer data.
package com.baidu.mapapi.map;

public class MyLocationData {
    public final double latitude;
    public final double longitude;
    public final float accuracy;

    MyLocationData(double latitude, double longitude, float accuracy) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
    }

    public static class Builder {
        private double mLatitude;
        private double mLongitude;
        private float mAccuracy;

        public Builder accuracy(float accuracy) {
            mAccuracy = accuracy;
            return this;
        }

        public Builder latitude(double latitude) {
            mLatitude = latitude;
            return this;
        }

        public Builder longitude(double longitude) {
            mLongitude = longitude;
            return this;
        }

        public MyLocationData build() {
            return new MyLocationData(mLatitude, mLongitude, mAccuracy);
        }
    }
}
