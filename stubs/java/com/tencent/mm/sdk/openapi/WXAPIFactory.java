// Stand-in for the WeChat SDK (billing and share), answering as WeChat does when it is on the phone: a pay request
// comes back to the app's wxapi.WXPayEntryActivity as cancelled (no pay is ever made); a share request prints its
// scene, title and link. handleIntent passes on a response the intent carries.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, true);
    }

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                try {
                    context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
                if (req instanceof PayReq) {
                    // 5: the pay response; -2: the person cancelled
                    String entry = context.getPackageName() + ".wxapi.WXPayEntryActivity";
                    System.out.println("(WeChat pay " + ((PayReq) req).prepayId + ": cancelled, answered at " + entry + ")");
                    context.startActivity(new Intent().setClassName(context, entry).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra(BaseResp.EXTRA_TYPE, 5).putExtra(BaseResp.EXTRA_ERR_CODE, -2));
                } else if (req instanceof SendMessageToWX.Req) {
                    SendMessageToWX.Req share = (SendMessageToWX.Req) req;
                    System.out.println("(WeChat share, scene " + share.scene + ": " + share.message.title + " "
                            + share.message.mediaObject.webpageUrl + ")");
                }
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                Bundle extras = intent == null ? null : intent.getExtras();
                if (extras == null || !extras.containsKey(BaseResp.EXTRA_TYPE)) {
                    return false;
                }
                final int type = extras.getInt(BaseResp.EXTRA_TYPE);
                BaseResp resp = new BaseResp() {
                    @Override
                    public int getType() {
                        return type;
                    }
                };
                resp.errCode = extras.getInt(BaseResp.EXTRA_ERR_CODE);
                resp.errStr = extras.getString(BaseResp.EXTRA_ERR_STR);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
