/*
 * Starts the IM SDK in the main process only: it initializes with the app key, binds the custom
 * aspects, lets LoginSampleHelper restore a kit and install its callbacks, then turns on SDK log
 * output.
 */
package com.dallara.yunwang;

import android.app.Application;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.wxlib.util.SysUtil;

/**
 * 阿里百川应用启动时执行的操作
 */
public class InitHelper {

    /**
     * 应用启动时执行，建议放在 Application 的 onCreate()中
     * 初始化: 阿里百川IMSDK
     */
    public static void initYWSDK(Application application) {
        //只在主进程中初始化
        if (SysUtil.isMainProcess()) {
            /** 初始化sdk */
            YWAPI.init(application, LoginSampleHelper.APP_KEY);
            // Aspects are bound before initSDK_Sample, which may build an IMKit straight away.
            CustomSampleHelper.initCustom();

            LoginSampleHelper.getInstance().initSDK_Sample(application);

            YWAPI.enableSDKLogOutput(true);
        }
    }
}
