// Stand-in for the Baidu location SDK client (a device): on start, reports Android's last known location once, when there is one.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context mContext;
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private LocationClientOption mOption;
    private boolean mStarted;

    public LocationClient(Context context) {
        mContext = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        mListeners.remove(listener);
    }

    /**
     * The option is kept but never read, so the scan span and GPS flag change nothing in this
     * stub.
     */
    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void start() {
        mStarted = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BDLocation location = lastKnownLocation();
                // With no last known fix, listeners hear nothing, while the SDK still calls back
                // with an error location type.
                if (!mStarted || location == null) {
                    return;
                }
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        mStarted = false;
    }

    private BDLocation lastKnownLocation() {
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};
        for (String provider : providers) {
            Location l;
            try {
                l = lm.getLastKnownLocation(provider);
            } catch (SecurityException | IllegalArgumentException e) {
                l = null;
            }
            if (l != null) {
                int type = LocationManager.GPS_PROVIDER.equals(provider) ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
                return new BDLocation(l.getLatitude(), l.getLongitude(), l.getAccuracy(), type);
            }
        }
        return null;
    }
}
