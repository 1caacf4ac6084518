// Stand-in for the Alipay SDK (billing): every pay answers unpaid (resultStatus 6001, cancelled).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public String pay(String payInfo) {
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
