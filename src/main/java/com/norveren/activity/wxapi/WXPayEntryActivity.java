/*
 * Receives payment results from the WeChat SDK. onCreate and onNewIntent pass the intent to the
 * API, which calls back onResp. On a successful pay response it asks any live pay screen that
 * MyActivityManager still tracks to check the result. When the web screen is on top, it routes by
 * the stored order ids. It finishes after every response.
 */
package com.norveren.activity.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dallara.activity.DoPayActivity;
import com.dallara.activity.DoPayActivity2;
import com.dallara.activity.JustWebActivity;
import com.dallara.diy.activity.DiyDoPayActivity;
import com.dallara.manager.MyActivityManager;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.LogUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
    private IWXAPI api;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the latest delivery when the activity is reused.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		LogUtil.e("wxpay", resp.toString() + "@@" + resp.errCode + "@@" + resp.errStr);
		// 5: pay-by-WeChat response
		if(resp.getType() == 5){
			// 0 means success. The -1 and -2 branches do nothing, so those responses just close
			// this screen.
			if(resp.errCode == 0){
				Activity act = MyActivityManager.getInstance().getActivity(DoPayActivity.class);
				if(act != null){
					DoPayActivity dpAct = (DoPayActivity)act;
					dpAct.checkPayResult();
				}
				Activity diyPayAct = MyActivityManager.getInstance().getActivity(DiyDoPayActivity.class);
				if(diyPayAct != null){
					DiyDoPayActivity dpAct = (DiyDoPayActivity)diyPayAct;
					dpAct.checkPayResult();
				}
				Activity topAct = MyActivityManager.getInstance().currentActivity();
				if(topAct != null && topAct instanceof JustWebActivity){
					// An empty custom order id sends the stored sample order id to the result
					// check.
					if(PrefersConfig.getInstance().getOrderId().isEmpty()){
						//表明是样衣订单
						((JustWebActivity)topAct).checkPayResult(PrefersConfig.getInstance().getSampleOrderId());
					}else{
						//定制订单
						((JustWebActivity)topAct).toPayResultPage(PrefersConfig.getInstance().getOrderId());
						// Clearing the id means the next payment follows the sample-order path
						// unless a new id is stored.
						PrefersConfig.getInstance().setOrderId("");
					}
				}
				
				Activity payAct = MyActivityManager.getInstance().getActivity(DoPayActivity2.class);
				if(payAct != null){
					DoPayActivity2 dpAct = (DoPayActivity2)payAct;
					dpAct.checkPayResult();
				}
				
			}else if(resp.errCode == -1){
			}else if(resp.errCode == -2){
			}
		}
		// Finishes for every response type, including ones that are not payments.
		finish();
	}
}
