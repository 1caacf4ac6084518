// Stand-in for the Alibaba wxlib process helper: the app runs in one process.
package com.alibaba.wxlib.util;

public class SysUtil {
    public static boolean isMainProcess() {
        return true;
    }
}
