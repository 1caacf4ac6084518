// Stand-in for the Alibaba IM SDK channel: holds the application and the auto-login callback.
package com.alibaba.mobileim;

import android.app.Application;

import com.alibaba.mobileim.channel.event.IWxCallback;

public class YWChannel {
    static Application sApplication;
    private static IWxCallback sAutoLoginCallback;

    public static Application getApplication() {
        return sApplication;
    }

    public static void setAutoLoginCallBack(IWxCallback callback) {
        sAutoLoginCallback = callback;
    }
}
