// Stand-in for the Baidu location SDK options (kept, not acted on).
package com.baidu.location;

public class LocationClientOption {
    private boolean mOpenGps;
    private String mCoorType;
    private int mScanSpan;
    private String mAddrType;

    public void setOpenGps(boolean openGps) {
        mOpenGps = openGps;
    }

    public void setCoorType(String coorType) {
        mCoorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        mScanSpan = scanSpan;
    }

    public void setAddrType(String addrType) {
        mAddrType = addrType;
    }
}
