// Stand-in for the Alibaba IM (YWAPI/OpenIM) SDK entry point: one in-memory kit per user id.
package com.alibaba.mobileim;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public class YWAPI {
    private static final Map<String, YWIMKit> sKits = new HashMap<String, YWIMKit>();

    public static void init(Application application, String appKey) {
        YWChannel.sApplication = application;
        // the kits live in the app's process
        synchronized (YWAPI.class) {
            sKits.clear();
        }
    }

    public static synchronized YWIMKit getIMKitInstance(String userId, String appKey) {
        YWIMKit kit = sKits.get(userId);
        if (kit == null) {
            kit = new YWIMKit(userId);
            sKits.put(userId, kit);
        }
        return kit;
    }

    public static void enableSDKLogOutput(boolean enable) {
    }
}
