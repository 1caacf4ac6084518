// Stand-in for the WeChat SDK (billing and share): no WeChat app takes requests, so no pay is ever made; handleIntent passes on a response the intent carries.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, true);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return false;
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
