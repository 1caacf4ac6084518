// Stand-in for the Baidu map SDK marker image: the drawable resource it was made from.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    final int mResId;

    BitmapDescriptor(int resId) {
        mResId = resId;
    }
}
