/*
 * Connects JavaScript in the app's web pages to native code. Each @JavascriptInterface method
 * turns a page call into an Intent, an analytics event, an HTTP post or a payment SDK request,
 * always through the BaseActivity given at construction. Payments follow two paths. toPayRecord
 * starts Alipay or WeChat from JSON the page supplies, and AliHandler handles the Alipay result.
 * The order path posts order details, then GetPaySignHandler starts the payment, and Alipay
 * results come back through mTimeHandler to checkPayResult, which asks the server for the final
 * state. The orderId field links GetPaySignHandler to checkPayResult, and count and
 * mCartGoodsCount link the cart request to CartAddHandler.
 */
package com.dallara.entity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.alipay.sdk.app.PayTask;
import com.norveren.activity.R;
import com.dallara.activity.CircleActivity;
import com.dallara.activity.EventActivity;
import com.dallara.activity.ExchangeListActivity;
import com.dallara.activity.GoodsDetailActivity2;
import com.dallara.activity.HomeActivity;
import com.dallara.activity.IdentifyLoginActivity;
import com.dallara.activity.JustWebActivity;
import com.dallara.activity.KnowledgeActivity;
import com.dallara.activity.MallActivity;
import com.dallara.activity.PromotionActivity;
import com.dallara.activity.SearchResultActivity2;
import com.dallara.activity.SeeLocActivity;
import com.dallara.activity.ShopGoodsActivity;
import com.dallara.activity.TopicDetailActivity;
import com.dallara.activity.TryDrinkActivity;
import com.dallara.activity.ZeroBuyActivity;
import com.dallara.activity.paySuccess2Activity;
import com.dallara.address.activity.AddressManagementActivity;
import com.dallara.base.BaseActivity;
import com.dallara.base.BaseApplication;
import com.dallara.diy.activity.DiySceneListActivity;
import com.dallara.diy_teapot.activity.TeapotArtisanListActivity;
import com.dallara.entity.eventbusEntity.EventMessage;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.MyActivityManager;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.DisplayUtil;
import com.dallara.util.IntentUtils;
import com.dallara.util.LogUtil;
import com.dallara.util.LoginChecker;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: JsHandler 
 * @Description: web端所有的跳转js接口
 */
public class JsHandler {
    /**
     * Message code for Alipay results. Both AliHandler and TimeHandler switch on it, so the
     * senders in aliPay and doAliPay must use this same value.
     */
    private static final int MSG_ALI_PAY_RESULT = 6000;
    /**
     * Owner screen for every action here: it starts screens, shows toasts and progress dialogs,
     * and is handed to the payment SDK.
     */
    private BaseActivity mActivity;
    /**
     * Compared with JustWebConfig.TYPE_COIN so that leaving a coin-type page for an exchange or
     * zero-buy screen also closes that web page.
     */
    private int mWebType = 0;
    /**
     * Running total that CartAddHandler grows on each accepted add. It starts at 0 for each
     * JsHandler, so the posted number counts only adds made through this instance.
     */
    public int mCartGoodsCount = 0;// 购物车中商品的件数
    /**
     * Set by GetPaySignHandler from the order reply and sent by checkPayResult, so it stays null
     * until an order reply has succeeded.
     */
    private String orderId;
    /**
     * Quantity of the most recent cart request. CartAddHandler reads it when the reply arrives,
     * not when the request is sent.
     */
    public int count = 1;
    /**
     * Created with the JsHandler, so with the no-argument Handler constructor it is bound to the
     * Looper of the constructing thread; it carries doAliPay results and the delayed poll in
     * checkPayResult.
     */
    private TimeHandler mTimeHandler = new TimeHandler();

    /**
     * 
     * @ClassName: JsHandler
     * @Description: 所有js的跳转接口
     * @param activity
     * @param webType
     */
    public JsHandler(BaseActivity activity, int webType) {
        mActivity = activity;
        mWebType = webType;
    }
    @JavascriptInterface
    public void refreshReward() {
    	// Finds the live HomeActivity through the activity manager; when none is registered, the
    	// call does nothing.
    	HomeActivity home=(HomeActivity) MyActivityManager.getInstance().getActivity(HomeActivity.class);
    	if(home!=null){
    		home.getGiftWarn();
    	}
    }
    @JavascriptInterface
    public void gotoLogin() {
    	mActivity.startActivity(new Intent(mActivity,IdentifyLoginActivity.class));
    }

    /**
     * 
     * @ClassName: JsHandler
     * @Description: 打开另一个web界面
     * @param title
     * @param url
     */
    @JavascriptInterface
    public void toAnotherWebPage(String title, String url) {
        // The page sends a path that is appended as-is to a fixed shop base address, with no slash
        // added or removed, so the page must match the base's trailing slash.
        Intent intent = new Intent(mActivity, JustWebActivity.class);
        intent.putExtra("config",
                new JustWebConfig(title, "http://shop.example:8080/tea-shop/" + url));
        mActivity.startActivity(intent);
    }

    /**
     * 
     * @ClassName: JsHandler
     * @Description:打开商品详情页面
     * @param goodsType
     * @param goodsId
     */
    @JavascriptInterface
    public void toGoodDetailWithTypeGoodsId(String goodsType, String goodsId) {
        // Opens the same detail screen under the same "goodsId" extra as toGoodDetailWithGoodId.
        Intent intent = new Intent(mActivity, GoodsDetailActivity2.class);
        intent.putExtra("goodsId", goodsId);
        mActivity.startActivity(intent);
    }

    /**
     * 
     * @ClassName: JsHandler
     * @Description: 跳转到茶币兑换列表页面
     */
    @JavascriptInterface
    public void toCoinExchange() {
        // The exchange list is started first; only after that is a coin-type web page closed, so
        // back navigation from the list skips it.
        mActivity.startActivity(new Intent(mActivity,
                ExchangeListActivity.class));
        if (mWebType == JustWebConfig.TYPE_COIN) {
            MyActivityManager.getInstance().finishWebActivity(JustWebConfig.TYPE_COIN);
        }
    }

    /**
     * 
     * @ClassName: JsHandler
     * @Description: 跳转到0元购列表界面
     * @param title
     * @param url
     */
    @JavascriptInterface
    public void toZeroBuyWithTitleUrl(String title, String url) {
        // Extras use TYPE_MAIN; closing a coin-type page follows the same rule as toCoinExchange.
        Intent intent = new Intent(mActivity, ZeroBuyActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("type", ZeroBuyActivity.TYPE_MAIN);
        mActivity.startActivity(intent);
        if (mWebType == JustWebConfig.TYPE_COIN) {
            MyActivityManager.getInstance().finishWebActivity(JustWebConfig.TYPE_COIN);
        }
    }

    /**
     * 
     * @ClassName: JsHandler
     * @Description: 打开地址管理
     */
    @JavascriptInterface
    public void toAddressManage() {
        Intent intent = new Intent();
        intent.putExtra("selectType", 8);
        intent.setClass(mActivity, AddressManagementActivity.class);
        mActivity.startActivity(intent);
    }

    /**
     * 
     * @ClassName: JsHandler
     * @Description: 返回前一个页面
     */
    @JavascriptInterface
    public void comBackward() {
        // Refreshes the web page at index size-2 before this one finishes. Example: with 3 open
        // pages, index 1 is refreshed. With 0 or 1 open, only the finish happens.
        ArrayList<BaseActivity> list = MyActivityManager.getInstance()
                .getActivityList(JustWebActivity.class);
        if (list.size() >= 2) {
            JustWebActivity activity = (JustWebActivity) list
                    .get(list.size() - 2);
            activity.refreshUrl();
        }
        // Runs in every case, whether or not a page was refreshed.
        mActivity.finish();
    }

    /**
     * 
     * @ClassName: JsHandler
     * @Description: 可以打开任意的url
     * @param title
     * @param url
     */
    @JavascriptInterface
    public void toAllUrl(String title, String url) {
        // Unlike toAnotherWebPage, the URL is used exactly as given, with no base prefix.
        Intent intent = new Intent(mActivity, JustWebActivity.class);
        intent.putExtra("config", new JustWebConfig(title, url));
        mActivity.startActivity(intent);
    }

    /**
     * 
     * @ClassName: JsHandler
     * @Description: 支付商家修改支付订单
     * @param orderId
     * @param payType
     * @param payInfo
     */
    @JavascriptInterface
    public void toPayRecord(String orderId, String payType, String payInfo) {
        // Stored before branching so that AliHandler can read it with getOrderId when the Alipay
        // result arrives later.
        PrefersConfig.getInstance().setOrderId(orderId);
        // "1" selects Alipay and "2" selects WeChat. Any other value only stores the order id, and
        // a null payType throws before any branch.
        if (payType.equals("1")) {
            try {
                // payInfo must hold string keys aliPayInfo and aliPaySign. A missing key or bad
                // JSON is logged, and no payment starts.
                JSONObject object = new JSONObject(payInfo);
                aliPay(object.getString("aliPayInfo"),
                        object.getString("aliPaySign"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (payType.equals("2")) {// wx pay
            try {
                // For WeChat, the pay fields sit in a nested object under wxPayInfo.
                wxPay(new JSONObject(payInfo).getJSONObject("wxPayInfo"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 
     * @ClassName: JsHandler
     * @Description: 微信支付
     * @param jObject
     */
    private void wxPay(JSONObject jObject) {
        // Every getString runs before sendReq, so one missing field aborts the request before
        // anything is sent to WeChat.
        LogUtil.e("wxpayinfo", jObject.toString());
        IWXAPI wxIwxapi = WXAPIFactory.createWXAPI(BaseApplication.getInstance(),
                null);
        try {
            PayReq pReq = new PayReq();
            pReq.appId = "YOUR_WECHAT_APP_ID";
            pReq.partnerId = jObject.getString("partnerId");
            pReq.prepayId = jObject.getString("prepayId");
            pReq.packageValue = jObject.getString("packageValue");
            pReq.nonceStr = jObject.getString("nonceStr");
            pReq.timeStamp = jObject.getString("timeStamp");
            pReq.sign = jObject.getString("sign");
            // The app is registered with the same id as pReq.appId before the request is sent.
            wxIwxapi.registerApp("YOUR_WECHAT_APP_ID");
            wxIwxapi.sendReq(pReq);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 
     * @ClassName: JsHandler
     * @Description: 支付宝支付
     * @param orderInfo
     * @param signInfoAliPay
     */
    private void aliPay(String orderInfo, String signInfoAliPay) {
        // AliHandler keeps the activity only through a SoftReference and is built per payment, so
        // each result goes to the handler of its own request.
        final AliHandler handler = new AliHandler(mActivity);
        try {
            // UTF-8 is a charset every Java platform must support, so the catch below is not
            // reached in practice. Example: orderInfo a=1 with sign x+y gives payInfo
            // a=1&sign="x%2By"&sign_type="RSA".
            String sign = URLEncoder.encode(signInfoAliPay, "UTF-8");
            // 加上调用支付宝支付接口的方式
            final String payInfo = orderInfo + "&sign=\"" + sign
                    + "\"&sign_type=\"RSA\"";
            // PayTask.pay blocks until the user finishes in the Alipay flow, so it runs on a new
            // thread and passes the result string back through the handler.
            Runnable payRunnable = new Runnable() {

                @Override
                public void run() {
                    // 构造PayTask 对象
                    PayTask alipay = new PayTask(mActivity);
                    // 调用支付接口，获取支付结果
                    String result = alipay.pay(payInfo);
                    // 支付结果信息成功
                    Message msg = Message.obtain();
                    msg.what = MSG_ALI_PAY_RESULT;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            };
            // 必须异步调用
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 
     * @ClassName: JsHandler
     * @Description: 跳转到茶知识列表页面
     */
    @JavascriptInterface
    public void toKnowledge() {
        mActivity.startActivity(new Intent(mActivity, KnowledgeActivity.class));
    }

    /**
     * 
     * @ClassName: JsHandler
     * @Description: 跳转到热卖商城页面
     */
    @JavascriptInterface
    public void toHotSale() {
        mActivity.startActivity(new Intent(mActivity, MallActivity.class));
    }

    /**
     * 
     * @ClassName: JsHandler
     * @Description: 跳转到试喝页面
     */
    @JavascriptInterface
    public void toTryDrink() {
        mActivity.startActivity(new Intent(mActivity, TryDrinkActivity.class));
    }

    /**
     * 
     * @ClassName: JsHandler
     * @Description: 规格参数
     * @param title
     * @param url
     * @param shareUrl
     */
    @JavascriptInterface
    public void toTestFitTeaWithTitleUrlShareurl(String title, String url,
            String shareUrl) {
        // Opens a common-type web page with sharing enabled on shareUrl; the null argument is
        // passed unchanged to JustWebConfig.
        Intent intent = new Intent(mActivity, JustWebActivity.class);
        JustWebConfig webConfig = new JustWebConfig(title, url, JustWebConfig.CAN, shareUrl,
                null, JustWebConfig.TYPE_COMMON);
        intent.putExtra("config", webConfig);
        mActivity.startActivity(intent);
    }

    /**
     * 
     * @ClassName: JsHandler
     * @Description: 抽奖大轮盘
     * @param title
     * @param url
     * @param shareUrl
     */
    @JavascriptInterface
    public void toLotteryPanelWithTitleUrlShareurl(String title, String url,
            String shareUrl) {
        // Builds the same config as toTestFitTeaWithTitleUrlShareurl; only the method name the
        // page calls differs.
        Intent intent = new Intent(mActivity, JustWebActivity.class);
        JustWebConfig webConfig = new JustWebConfig(title, url, JustWebConfig.CAN, shareUrl,
                null, JustWebConfig.TYPE_COMMON);
        intent.putExtra("config", webConfig);
        mActivity.startActivity(intent);
    }

    /**
     * 
     * @ClassName: JsHandler
     * @Description: 登陆后打开url（已登陆状态跳转，未登陆状态跳转登陆界面）
     * @param title 标题
     * @param url  跳转地址
     */
    @JavascriptInterface
    public void linkAfterLoginWithTitleUrl(String title, String url) {
        // The page opens only when loginCheck returns true; otherwise this method does nothing
        // further.
        if(LoginChecker.loginCheck(mActivity)){
            Intent intent = new Intent(mActivity, JustWebActivity.class);
            intent.putExtra("config", new JustWebConfig(title, url));
            mActivity.startActivity(intent);
        }
    }

    /**
     * 
     * @ClassName: JsHandler
     * @Description: 打开任意url,启用分享
     * @param title
     * @param url
     * @param shareTitle
     * @param shareContent
     * @param sharePhotoUrl
     * @param shareUrl
     */
    @JavascriptInterface
    public  void toCommonShareWithTitleUrlShareTitleShareContentSharePhotoUrlShareUrl(
            String title, String url, String shareTitle, String shareContent,
            String sharePhotoUrl, String shareUrl) {
        Intent intent = new Intent(mActivity, JustWebActivity.class);
        JustWebConfig webConfig = null;
        // An empty or null shareUrl turns sharing off, and the share title, content and photo are
        // then ignored.
        if (TextUtils.isEmpty(shareUrl)) {
            webConfig = new JustWebConfig(title, url, JustWebConfig.CANOT);
        } else {
            webConfig = new JustWebConfig(title, url, JustWebConfig.CAN, shareUrl, shareTitle,
                    shareContent, sharePhotoUrl, JustWebConfig.TYPE_COMMON);
        }
        intent.putExtra("config", webConfig);
        mActivity.startActivity(intent);
    }

    /**
     * 
     * @ClassName: JsHandler
     * @Description: 友盟统计
     * @param event_id
     */
    @JavascriptInterface
    public void mobClickEvent(String event_id) {
        MobclickAgent.onEvent(mActivity, event_id);
    }

    /**
     * 
     * @ClassName: JsHandler
     * @Description: 友盟统计
     * @param event_id
     * @param key
     */
    @JavascriptInterface
    public void mobClickEventWithKey(String event_id, String key) {
        // An empty key sends a plain event. Otherwise the key is attached as one attribute.
        // Example: key "green" sends the map {"key": "green"}.
        if (TextUtils.isEmpty(key)) {
            MobclickAgent.onEvent(mActivity, event_id);
        } else {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("key", key);
            MobclickAgent.onEvent(mActivity, event_id, map);
        }
    }

    /**
     * 
     * @ClassName: JsHandler
     * @Description: 跳转diy场景列表
     */
    @JavascriptInterface
    public void toDiySceneList() {
        mActivity.startActivity(new Intent(mActivity, DiySceneListActivity.class));// 跳转到DIY场景列表
    }

    /**
     * 
     * @ClassName: JsHandler
     * @Description: 跳转壶艺手列表
     * @param sellerId
     */
    @JavascriptInterface
    public void toTeapotDiy(String sellerId) {
        // The seller id is passed straight to the artisan list screen's own entry method.
        TeapotArtisanListActivity.intoActivity(mActivity, sellerId);
    }

    /**
     * 
     * @ClassName: JsHandler
     * @Description: 跳转社交圈
     */
    @JavascriptInterface
    public void toCirlceList() {
        mActivity.startActivity(new Intent(mActivity, CircleActivity.class));
    }

    /**
     * 
     * @ClassName: JsHandler 
     * @Description: 跳轉商品详情界面
     * @param goodId
     */
    @JavascriptInterface
    public  void toGoodDetailWithGoodId(String goodId) {
        Intent intent = new Intent(mActivity, GoodsDetailActivity2.class);
        intent.putExtra("goodsId", goodId);
        mActivity.startActivity(intent);
    }

    @JavascriptInterface
    public  void toCircleDetailWithShareId(String shareId) {
        Intent intent = new Intent(mActivity, TopicDetailActivity.class);
        intent.putExtra("shareId", shareId);
        mActivity.startActivity(intent);
    }

    @JavascriptInterface
    public  void toPastThemeList() {
        mActivity.startActivity(new Intent(mActivity, PromotionActivity.class));
    }

    @JavascriptInterface
    public  void toSearchWithKeyword(String keyword) {
        Intent intent = new Intent(mActivity, SearchResultActivity2.class);
        intent.putExtra("key", keyword);
        mActivity.startActivity(intent);
    }

    @JavascriptInterface
    public  void toShopWithShopId(String shopId) {
        Intent intent = new Intent(mActivity, ShopGoodsActivity.class);
        intent.putExtra("shopId", shopId);
        mActivity.startActivity(intent);
    }

    @JavascriptInterface
    public  void addGoodToCartWithGoodIdSkuidSkuDesIsDiyBigSpecPackIdBuyCount(
            String goodId, String skuid, String skuDes, String isDiy,
            String bigSpec, String packId, String buyCount) {
        // The request is built and sent only when loginCheck returns true.
        if(LoginChecker.loginCheck(mActivity)){
            JSONObject object = new JSONObject();
            try {
                object.put("goodsId", goodId);
                // Every field is sent as a string, including buyCount, which the server receives
                // unparsed.
                object.put("phoneNum", PrefersConfig.getInstance().getAccountPhone());
                object.put("buyCount", buyCount);
                object.put("skuid", skuid);
                object.put("skuDes", skuDes);
                object.put("isDiy", isDiy);
                object.put("packId", packId);
                object.put("bigSpec", bigSpec);
                try {
                    // Example: "3" sets count to 3, while "" or "abc" sets it to 1. The local
                    // count only feeds the badge total.
                    count = Integer.parseInt(buyCount);
                } catch (NumberFormatException ne) {
                    count = 1;
                }
                AbHttpTask
                        .getInstance()
                        .post2(
                                "http://203.0.113.10:54321/service/teabubble/business?methods=addToShoppingCart",
                                object.toString(), new CartAddHandler(mActivity));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
    }

    @JavascriptInterface
    public  void toActivityList() {
        IntentUtils.to(mActivity, EventActivity.class);
    }

    @JavascriptInterface
    public void callWithPhoneNumber(String phoneNumber) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
        mActivity.startActivity(new Intent(Intent.ACTION_DIAL, Uri
                .parse("tel:" + phoneNumber)));// 调用拨号界面拨号
    }

    @JavascriptInterface
    public void gotoMapViewWithLatitudeLongitudeAddressTitleAddressDes(
            String latitude, String longitude, String addressTitle,
            String addressDes) {
        Intent intent = new Intent();
        // Longitude is passed first, and the result is read as index 0 for longitude and index 1
        // for latitude. A non-numeric coordinate throws NumberFormatException before any screen
        // opens.
        double[] doubles = DisplayUtil.gaoDeToBaidu(Double.parseDouble(longitude), Double.parseDouble(latitude));
        // Title and description are joined with no separator.
        intent.putExtra("Addr", addressTitle + addressDes);
        intent.putExtra("Lon", String.valueOf(doubles[0]));
        intent.putExtra("Lat", String.valueOf(doubles[1]));
        intent.setClass(mActivity, SeeLocActivity.class);
        mActivity.startActivity(intent);
    }

    @JavascriptInterface
    public  void payOrderWithGoodsIdUserIdRecvPhoneNumRecvPersonNameRecvPersonAddressMessageType(
            String goodsId, String userId, String recvPhoneNum,
            String recvPersonName, String recvPersonAddress, String message,
            String type) {
        // The post sits after this try, so it is sent even if filling the object fails.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("goodsId", goodsId);
            jsonObject.put("userid", userId);
            jsonObject.put("recvPhoneNum", recvPhoneNum);
            jsonObject.put("recvPersonName", recvPersonName);
            jsonObject.put("recvPersonAddress", recvPersonAddress);
            jsonObject.put("message", message);
            jsonObject.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The type string goes to GetPaySignHandler, which uses it to pick the payment SDK once
        // the signed data returns.
        AbHttpTask
                .getInstance()
                .post2(
                        "http://203.0.113.10:54321/service/teabubble/shop_pass_inter?methods=generateCHYOrder",
                        jsonObject.toString(), new GetPaySignHandler(
                                (BaseActivity) mActivity,type));
    }

    /**
     * Turns the order reply into a payment. On success it saves orderId in both the field and
     * preferences, then starts Alipay or WeChat according to type.
     */
    private class GetPaySignHandler extends NetHandler {
        private String type;

        public GetPaySignHandler(BaseActivity activity, String mtype) {
            mActivity = activity;
            type = mtype;
        }

        @Override
        public void netNull() {
            mActivity.showToast(R.string.no_net);
        }

        @Override
        public void netSuccess(Message msg) {
            try {
                JSONObject object = new JSONObject((String) msg.obj);
                // "GOOD" means the reply carries order data under content; any other code puts a
                // message under content, which is shown.
                if (object.getString("code").equals("GOOD")) {
                    object = object.getJSONObject("content");
                    orderId = object.getString("orderId");
                    PrefersConfig.getInstance().setSampleOrderId(orderId);// 记录样品订单的id，方便以后查询
                    // In this path "2" selects Alipay and "1" selects WeChat. Any other type saves
                    // the order id but starts no payment.
                    if (type.equals("2")) {
                        mActivity.removeProgressDialog();
                        // Arguments follow doAliPay's order: signature first, then order info.
                        doAliPay(object.getString("signInfoAliPay"),
                                object.getString("orderInfo"));
                    } else if (type.equals("1")) {
                        mActivity.removeProgressDialog();
                        doWxPay(object.getString("signInfoWxPay"));
                    }
                } else {
                    mActivity.showToast(object.getString("content"));
                    mActivity.removeProgressDialog();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void netFailure() {
            mActivity.showToast(R.string.unknown_error);
            mActivity.removeProgressDialog();
        }
    }

    /**
     * 支付宝支付
     * 
     * @param signInfoAliPay
     * @param orderInfo
     */
    private void doAliPay(String signInfoAliPay, String orderInfo) {
        // Builds payInfo the same way as aliPay, but the result goes to mTimeHandler, which leads
        // to a server check instead of the result page.
        try {
            String sign = URLEncoder.encode(signInfoAliPay, "UTF-8");
            // 加上调用支付宝支付接口的方式
            final String payInfo = orderInfo + "&sign=\"" + sign
                    + "\"&sign_type=\"RSA\"";
            // PayTask.pay blocks, so it runs off the calling thread; obtainMessage attaches the
            // result string as obj.
            Runnable payRunnable = new Runnable() {

                @Override
                public void run() {
                    // 构造PayTask 对象
                    PayTask alipay = new PayTask(mActivity);
                    // 调用支付接口，获取支付结果
                    String result = alipay.pay(payInfo);
                    // 支付结果信息成功
                    mTimeHandler.obtainMessage(MSG_ALI_PAY_RESULT, result)
                            .sendToTarget();
                }
            };
            // 必须异步调用
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 微信支付
     * 
     * @param signInfoWxPay
     */
    private void doWxPay(String signInfoWxPay) {
        // Only sends the request; the payment result is not handled here.
        final IWXAPI wxIwxapi = WXAPIFactory.createWXAPI(BaseApplication.getInstance(),
                null);
        try {
            JSONObject jObject = new JSONObject(signInfoWxPay);
            PayReq pReq = new PayReq();
            pReq.appId = "YOUR_WECHAT_APP_ID";
            pReq.partnerId = jObject.getString("partnerId");
            pReq.prepayId = jObject.getString("prepayId");
            pReq.packageValue = jObject.getString("packageValue");
            pReq.nonceStr = jObject.getString("nonceStr");
            pReq.timeStamp = jObject.getString("timeStamp");
            pReq.sign = jObject.getString("sign");
            wxIwxapi.registerApp("YOUR_WECHAT_APP_ID");
            wxIwxapi.sendReq(pReq);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives doAliPay results on the Looper it was created on.
     */
    @SuppressLint("HandlerLeak")
    private class TimeHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_ALI_PAY_RESULT:
                // 支付宝支付结果
                AliPayResult payResult = new AliPayResult((String) msg.obj);
                // TextUtils.equals accepts null, so a missing status simply fails both tests. Only
                // "9000" or "8000" leads to checkPayResult; every other status shows the failure
                // toast.
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                if (TextUtils.equals(resultStatus, "9000")
                        || TextUtils.equals(resultStatus, "8000")) {
                    checkPayResult();
                } else {
                    mActivity.showToast(R.string.pay_failure);
                }
                break;

            default:
                break;
            }
        }

    }

    /**
     * Shows the progress dialog, then after 2000 ms asks the server for the result of orderId.
     * With org.json, putting a null value removes the key, so a null orderId sends an empty
     * object.
     */
    public void checkPayResult() {
        final JSONObject jObject = new JSONObject();
        try {
            jObject.put("orderId", orderId);
            // 开启progressdialog
            mActivity.showProgressDialog(R.string.is_submitting);
            // The delayed post runs on mTimeHandler's thread, and the reply goes to
            // CheckPayResultHandler.
            mTimeHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AbHttpTask
                            .getInstance()
                            .post2(
                                    "http://203.0.113.10:54321/service/teabubble/shop_pass?methods=getPayResult",
                                    jObject.toString(),
                                    new CheckPayResultHandler(mActivity));
                }
            }, 2000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends the payment screen in every outcome: success opens the pay-success screen marked
     * "sample", while failure, no network or a parse error show a toast and finish.
     */
    private class CheckPayResultHandler extends NetHandler {

        public CheckPayResultHandler(BaseActivity activity) {
            mActivity = activity;
        }

        @Override
        public void netNull() {
            mActivity.showToast(R.string.pay_wait_guarantee_for_net_error);
            mActivity.finish();
        }

        @Override
        public void netSuccess(Message msg) {
            try {
                String content = (String) msg.obj;
                JSONObject object = new JSONObject(content);
                String code = object.getString("code");
                // Only "GOOD" counts as paid; any other code shows the "see later" failure text.
                if (code.equals("GOOD")) {
                    mActivity.showToast(R.string.pay_success);
                    Intent intent = new Intent();
                    // 跳转支付成功界面
                    intent.putExtra("inType", "sample");
                    intent.setClass(mActivity, paySuccess2Activity.class);
                    mActivity.startActivity(intent);
                    mActivity.finish();
                } else {
                    mActivity.showToast(R.string.pay_failure_later_see);
                    mActivity.finish();
                }
            } catch (JSONException e) {
                mActivity.showToast(R.string.data_parse_error);
                e.printStackTrace();
                mActivity.finish();
            }
        }

        @Override
        public void netFailure() {
            mActivity.showToast(R.string.pay_wait_guarantee_for_net_error);
            mActivity.finish();
        }

    }

    /**
     * Static, so it holds no JsHandler reference. It reads the activity through the SoftReference
     * and drops the result if that reference has been cleared.
     */
    private static final class AliHandler extends Handler {
        private SoftReference<BaseActivity> reference;

        public AliHandler(BaseActivity activity) {
            reference = new SoftReference<BaseActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_ALI_PAY_RESULT:
                // On success it navigates only when the activity is a JustWebActivity, using the
                // order id that toPayRecord saved; other activities get no action on success.
                BaseActivity activity = reference.get();
                if (activity != null) {
                    // 支付宝支付结果
                    AliPayResult payResult = new AliPayResult((String) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")
                            || TextUtils.equals(resultStatus, "8000")) {
                        // 跳转到支付结果页
                        if (activity instanceof JustWebActivity) {
                            ((JustWebActivity) activity).toPayResultPage(PrefersConfig.getInstance()
                                    .getOrderId());
                        }
                    } else {
                        activity.showToast("支付失败");
                    }
                }
                break;

            default:
                break;
            }
        }
    }

    /**
     * Shows the progress dialog in netStart and removes it in netFinish. Each callback first
     * checks that the activity is still reachable.
     */
    private class CartAddHandler extends NetHandler {
        private SoftReference<BaseActivity> ref;

        public CartAddHandler(BaseActivity act) {
            this.ref = new SoftReference<BaseActivity>(act);
        }

        @Override
        public void netNull() {
            if (ref.get() != null) {
                ref.get().showToast(R.string.no_net);
            }
        }

        @Override
        public void netStart() {
            if (ref.get() != null) {
                ref.get().showProgressDialog(R.string.is_submitting);
            }
        }

        @Override
        public void netSuccess(Message msg) {
            // The activity is read once so that the whole reply is handled against a single
            // reference.
            BaseActivity act = ref.get();
            if (act != null) {
                try {
                    JSONObject object = new JSONObject((String) msg.obj);
                    if (object.getString("code").equals("GOOD")) {
                        act.showToast("已加入购物车"); // 加入购物车成功

                        // 发出消息，提醒购物车改变了一个商品数目
                        mCartGoodsCount += count;
                        // Adds count when the reply arrives. Example: a total of 2 plus a count of
                        // 3 posts EventMessage(5).
                        EventBus.getDefault().post(
                                new EventMessage(mCartGoodsCount));
                    } else {
                        // On a non-GOOD code, the server's content text is shown as the reason.
                        act.showToast(object.getString("content"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    act.showToast(R.string.data_parse_error);
                }
            }
        }

        @Override
        public void netFailure() {
            if (ref.get() != null) {
                ref.get().showToast(R.string.unknown_error);
            }
        }

        @Override
        public void netFinish() {
            if (ref.get() != null) {
                ref.get().removeProgressDialog();
            }
        }

    }
}
