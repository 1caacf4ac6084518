// Stand-in for the Alibaba IM SDK auto-login store: nothing is stored between runs, so there is no earlier login.
package com.alibaba.mobileim.utility;

public class IMAutoLoginInfoStoreUtil {
    public static String getLoginUserId() {
        return null;
    }

    public static String getAppkey() {
        return null;
    }
}
