// Stand-in for the Alibaba IM SDK browsing tracker: records nothing and answers success.
package com.alibaba.mobileim.utility;

import com.alibaba.mobileim.channel.event.IWxCallback;

public class YWTrackUtil {
    public static void init(String userId, String appKey, IWxCallback callback) {
    }

    public static void addTrack(String title, String url, IWxCallback callback) {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public static void reportTrackTime(long time, IWxCallback callback) {
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
