/*
 * Hosts a single WebView page set up from a JustWebConfig passed in the launching Intent under
 * "config", plus an optional product under "product". setViews reads the config, picks the visible
 * bottom buttons by its type, appends the account phone to the URL, exposes a JsHandler to page
 * script, and loads the page; registerListeners wires the buttons, downloads and in-page back
 * navigation. Native code talks to the page by loading javascript: URLs into the same WebView, fed
 * by EventBus events (registered in onCreate, unregistered in onDestroy), login syncs and payment
 * calls. For goods-type pages, ywBeginTime is set in onResume and read in onPause to report how
 * long the page was visited.
 */
package com.dallara.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.utility.YWTrackUtil;
import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.db.AttentDBManager;
import com.dallara.entity.JsHandler;
import com.dallara.entity.JustWebConfig;
import com.dallara.entity.PrePurchaseProductSeri;
import com.dallara.entity.SyncBundle;
import com.dallara.entity.eventbusEntity.EventMessage;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.MyActivityManager;
import com.dallara.manager.PrefersConfig;
import com.dallara.tab.AllExchangeFragment;
import com.dallara.util.IntentUtils;
import com.dallara.util.LogUtil;
import com.dallara.util.LoginChecker;
import com.dallara.util.OnClickUtil;
import com.dallara.util.ShareHelper;
import com.dallara.widget.dialog.ShareDialog;
import com.dallara.yunwang.ChattingOperationCustomSample;
import com.dallara.yunwang.LoginSampleHelper;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.lang.ref.SoftReference;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 只有一个web的Activity
 */
@SuppressLint("SetJavaScriptEnabled")
public class JustWebActivity extends BaseActivity {
    private WebView wv;
    private TextView tv_to_exchange;
    private TextView tv_to_follow;
    private TextView tv_place_order;

    private View view_back;
    private TextView tv_title;
    private ImageView iv_share;
    private ImageView iv_custom_service;
    private ProgressBar pb;
    private RelativeLayout rl_bottom_options;

    /**
     * Read once in setViews from the Intent; later methods dereference it directly, and only sync
     * checks it for null.
     */
    private JustWebConfig mWebConfig;
    /**
     * Optional product; onResume falls back to the title when it is null, but the order, follow
     * and customer-service paths read it directly.
     */
    private PrePurchaseProductSeri mProduct;
    /**
     * Config URL after the phoneNum parameter is added; reused for reloads, link routing, visit
     * tracking and the goods card's detail link.
     */
    private String mUrl;

    /**
     * Start of the current visit, e.g. resumed at 10000 ms and paused at 25000 ms reports a stay
     * of 15000 ms.
     */
    private long ywBeginTime;
    @Override
    protected int findContentView() {

        return R.layout.activity_just_web;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate so onEventMainThread can receive address events;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void findViews() {
        view_back = findViewById(R.id.rl_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_share = findAndCastView(R.id.iv_share);
        wv = (WebView) findViewById(R.id.wv);
        pb = findAndCastView(R.id.progressbar);
        rl_bottom_options = findAndCastView(R.id.rl_bottom_options);
        tv_to_exchange = findAndCastView(R.id.tv_to_exchange);
        tv_to_follow = findAndCastView(R.id.tv_follow);
        tv_place_order = findAndCastView(R.id.tv_place_order);
        iv_custom_service = findAndCastView(R.id.iv_custom_service);
    }

    @Override
    @SuppressLint("AddJavascriptInterface")
    protected void setViews(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // The Intent must carry "config", because getTitle below is called on it without a null
        // check.
        mWebConfig = intent.getParcelableExtra("config");
        mProduct = (PrePurchaseProductSeri) intent.getSerializableExtra("product");
        tv_title.setText(mWebConfig.getTitle());
        // INVISIBLE keeps the icon's space in the title bar, so the title does not shift when
        // sharing is off.
        if (mWebConfig.IsCanShare())
            iv_share.setVisibility(View.VISIBLE);
        else {
            iv_share.setVisibility(View.INVISIBLE);
        }
        // The type picks the bottom bar: exchange shows only the exchange button, prepurchase
        // shows follow and order, hot sale, try drink and nearby show only order, and any other
        // type keeps the layout's defaults.
        if (mWebConfig.getType() == JustWebConfig.TYPE_EXCHANGE) {
            rl_bottom_options.setVisibility(View.VISIBLE);
            tv_to_exchange.setVisibility(View.VISIBLE);
            tv_to_follow.setVisibility(View.INVISIBLE);
            tv_place_order.setVisibility(View.INVISIBLE);
        }else if (mWebConfig.getType() == JustWebConfig.TYPE_PREPURCHASE){
            rl_bottom_options.setVisibility(View.VISIBLE);
            tv_to_exchange.setVisibility(View.GONE);
            tv_to_follow.setVisibility(View.VISIBLE);
            tv_place_order.setVisibility(View.VISIBLE);
            //判断是否关注
            if (AttentDBManager.getInstance().hasAttent(mProduct.getSellerPhoneNum())){
                tv_to_follow.setText(R.string.already_follow);
            }
        }else if (mWebConfig.getType() == JustWebConfig.TYPE_HOT_SALE
                || mWebConfig.getType() == JustWebConfig.TYPE_TRY_DRINK
                || mWebConfig.getType() == JustWebConfig.TYPE_NEARBY){
            rl_bottom_options.setVisibility(View.VISIBLE);
            tv_to_exchange.setVisibility(View.GONE);
            tv_to_follow.setVisibility(View.GONE);
            tv_place_order.setVisibility(View.VISIBLE);
        }

        // The four goods types listed in isGoodsType get the customer-service icon; other types
        // keep the layout's default visibility.
        if(isGoodsType()){
            iv_custom_service.setVisibility(View.VISIBLE);
        }

        WebSettings webSettings = wv.getSettings();
        // JavaScript must be on for the JsHandler bridge and for the javascript: URLs loaded
        // later; DOM storage lets page scripts keep local state.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(false);

        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link the page follows goes to IntentUtils.toLink with the current start
                // URL and the target; returning true stops the WebView from loading it itself.
                IntentUtils.toLink(JustWebActivity.this, view, mUrl, url);
                return true;
            }
        });
        //设置WebChromeClient
        wv.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Hides the bar once progress equals its max, and shows it again on any lower
                // value, e.g. a new load reporting 10 after an earlier one reached the max.
                if(newProgress == pb.getMax()) {
                    pb.setVisibility(View.GONE);
                } else {
                    if(pb.getVisibility() == View.GONE)
                        pb.setVisibility(View.VISIBLE);
                    pb.setProgress(newProgress);
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view,url,message,result);
            }
        });
        mUrl = mWebConfig.getUrl();
        if(mUrl != null){
            LogUtil.d("weburl",mUrl);
            // The parameter is added only if "phoneNum" appears nowhere in the URL, and the
            // separator depends on an existing query, e.g. "page?id=5" becomes
            // "page?id=5&phoneNum=<phone>" while "page" becomes "page?phoneNum=<phone>".
            if(!mUrl.contains("phoneNum"))
            if(mUrl.contains("?")){
                mUrl += "&phoneNum="+ PrefersConfig.getInstance().getAccountPhone();
            }else{
                mUrl += "?phoneNum="+PrefersConfig.getInstance().getAccountPhone();
            }

            // Nearby pages see the bridge as "CppB" and every other type as "Cpp"; the handler
            // also receives the type.
            if (mWebConfig.getType() == JustWebConfig.TYPE_NEARBY) {
                wv.addJavascriptInterface(new JsHandler(this, mWebConfig.getType()), "CppB");
            }else {
                wv.addJavascriptInterface(new JsHandler(this, mWebConfig.getType()), "Cpp");
            }
            LogUtil.d("weburlhandled",mUrl);
        }

        wv.loadUrl(mUrl);
    }

    /**
     * Called by EventBus on the main thread by method-name convention, so the WebView can be
     * touched here directly.
     */
    public void onEventMainThread(EventMessage event){
        setAddress(event.name, event.tel, event.address);
    }

    @Override
    protected void registerListeners() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops clicks that OnClickUtil reports as too fast, so a double tap cannot start
                // two activities.
                if(!OnClickUtil.isTooFast()){
                    switch (v.getId()){
                        case R.id.rl_back:
                            // Starts HomeActivity only when the activity manager has none, so
                            // closing this page still leaves the home screen behind it.
                            if (MyActivityManager.getInstance().getActivity(HomeActivity.class) == null) {
                                startActivity(new Intent(JustWebActivity.this, HomeActivity.class));
                            }
                            finish();
                            break;
                        case R.id.tv_to_exchange:
                            MobclickAgent.onEvent(JustWebActivity.this, "web_exchange");
                            goToExchange();
                            break;
                        case R.id.tv_follow:
                            // The follow button only records an analytics event here.
                            MobclickAgent.onEvent(JustWebActivity.this, "web_attent");
                            break;
                        case R.id.tv_place_order:
                            MobclickAgent.onEvent(JustWebActivity.this, "web_prepurchase");
                            // Time-limited products are checked first: leftDays "-1" shows the
                            // not-yet-started toast, and leftDays "0" or a remaining count of "0"
                            // shows the ended toast; both stop before the login check.
                            if (mProduct.isNeedJudgeTime()) {
                                if (mProduct.getLeftDays().equals("-1")) {
                                    showToast(R.string.pre_purchase_will_start);
                                    return;
                                } else if (mProduct.getLeftDays().equals("0") || mProduct.getRemainCount().equals("0")) {
                                    showToast(R.string.pre_purchase_already_end);
                                    return;
                                }
                            }
                            // Only a logged-in user reaches PlaceOrderActivity with the goods id,
                            // and this page finishes after starting it.
                            if (LoginChecker.loginCheck(JustWebActivity.this)) {
                                Intent it = new Intent(JustWebActivity.this, PlaceOrderActivity.class);
                                it.putExtra("goodsId", mProduct.getGoodsId());
                                startActivity(it);
                                finish();
                            }
                            break;
                        case R.id.iv_share:
                            MobclickAgent.onEvent(JustWebActivity.this, "web_share");
                            getshareBmp();
                            break;
                        case R.id.iv_custom_service:
                            // 自定义商品卡片事例代码
                            MobclickAgent.onEvent(JustWebActivity.this, "custom_service_detail");
                            // Customer service also needs a login; if the check fails, no chat is
                            // opened.
                            if(LoginChecker.loginCheck(JustWebActivity.this)){
                                askCustomService();
                            }
                    }
                }
            }
        };
        view_back.setOnClickListener(listener);
        iv_share.setOnClickListener(listener);
        tv_to_exchange.setOnClickListener(listener);
        tv_to_follow.setOnClickListener(listener);
        tv_place_order.setOnClickListener(listener);
        iv_custom_service.setOnClickListener(listener);

        // Downloads are handed to whatever app handles ACTION_VIEW for the URL rather than saved
        // by the WebView.
        wv.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        wv.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consumes only the back key's ACTION_DOWN, and only while the WebView has
                // history; otherwise false lets onBackPressed close the page.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK&&wv.canGoBack())
                    {
                        wv.goBack();  //后退
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    protected void doOtherEvents() {
        isWeb=true;
    }

    @Override
    protected void onResume() {
        // Page analytics are keyed by the config title and closed by onPageEnd in onPause.
        MobclickAgent.onPageStart(mWebConfig.getTitle()); //开始统计页面
        MobclickAgent.onResume(this);
        super.onResume();
        // Resumes the WebView's own timers and scripts, which onPause suspends.
        wv.onResume();
        if(isGoodsType()){
            ywBeginTime = System.currentTimeMillis();
            // The track name is the title when there is no product, otherwise the name and price
            // joined directly, e.g. "Tea" and "12" give "Tea12".
            YWTrackUtil.addTrack(mProduct == null? tv_title.getText().toString():mProduct.getGoodsName()+mProduct.getGoodsPrice(),mUrl,new IWxCallback() {
                @Override
                public void onSuccess(Object... objects) {
                    LogUtil.d("ywtrack", "addTrack");
                }

                @Override
                public void onError(int i, String s) {

                }

                @Override
                public void onProgress(int i) {

                }
            });
        }
    }
    
    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd(mWebConfig.getTitle()); //统计页面
        MobclickAgent.onPause(this);
        super.onPause();
        wv.onPause();
        if(isGoodsType()){
            // Reports the time since the matching onResume set ywBeginTime.
            YWTrackUtil.reportTrackTime(System.currentTimeMillis()-ywBeginTime,new IWxCallback() {
                @Override
                public void onSuccess(Object... objects) {

                }

                @Override
                public void onError(int i, String s) {

                }

                @Override
                public void onProgress(int i) {

                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Same home-screen check as the back button in the title bar.
        if (MyActivityManager.getInstance().getActivity(HomeActivity.class) == null) {
            startActivity(new Intent(JustWebActivity.this, HomeActivity.class));
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Exposes the config type to callers outside this activity; mWebConfig must already be set.
     */
    public int getConfigType() {
        return mWebConfig.getType();
    }

    public void refreshUrl(){
        // Loads the adjusted start URL again, including the phoneNum parameter, instead of calling
        // reload on the WebView.
        wv.loadUrl(mUrl);
    }

    private void goToExchange() {
        // When the user is logged in, opens ExchangeActivity only if the shared SEE_DETAIL_ITEM is
        // set, but finishes this page in both cases; when the login check fails, the page stays.
        if(LoginChecker.loginCheck(this)){
            if(AllExchangeFragment.SEE_DETAIL_ITEM != null){
                Intent intent = new Intent(this,ExchangeActivity.class);
                intent.putExtra("exchangeItem", AllExchangeFragment.SEE_DETAIL_ITEM);
                startActivity(intent);
            }
            finish();
        }
    }

    private void getshareBmp() {
        final String shareBmpUrl = mWebConfig.getSharePhotoUrl();
        // Without a share image the dialog opens at once with no bitmap; otherwise Glide loads a
        // 200x200 center-cropped bitmap on an AbHttpTask worker, since get blocks until it is
        // ready.
        if(TextUtils.isEmpty(shareBmpUrl)){
            shareToFriend(null);
        }else{
            AbHttpTask.getInstance().addTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        final Bitmap bmp = Glide.with(JustWebActivity.this).load(shareBmpUrl)
                                .asBitmap()
                                .centerCrop()
                                .into(200, 200)
                                .get();
                        // The dialog must be built on the UI thread, so the loaded bitmap is
                        // passed back through runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                shareToFriend(bmp);
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // If the load fails or is interrupted, the share still goes ahead without
                        // a picture.
                        shareWithoutBmp();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                        shareWithoutBmp();
                    }
                }
            });
        }
    }

    private void shareWithoutBmp() {
        // Posts to the UI thread because it is called from the image worker's catch blocks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                shareToFriend(null);
            }
        });
    }

    private void shareToFriend(final Bitmap bmp) {
        ShareDialog dialog = new ShareDialog(JustWebActivity.this);
        dialog.setItemListener(new ShareDialog.ShareItemListener() {
            @Override
            public void onItemClick(int position) {
                // Built on each click from the config, with the description URL-encoded, e.g.
                // "s?a=1" and "hi there" give "s?a=1&shareContent=hi%20there".
                String shareUrl = mWebConfig.getShareUrl();
                if(shareUrl.contains("?")){
                    shareUrl += "&shareContent="+ Uri.encode(mWebConfig.getShareDescribe());
                }else{
                    shareUrl += "?shareContent=" + Uri.encode(mWebConfig.getShareDescribe());
                }
                // Item 0 passes true and every other item false; the bitmap may be null.
                ShareHelper.toWechat(position == 0,
                        shareUrl,
                        mWebConfig.getShareTitle(),
                        mWebConfig.getShareDescribe(),
                        bmp);
            }
        });
        dialog.show();
    }

    @Override
    public void sync(SyncBundle bundle){
        // After a login sync, passes the account phone to the page's sendUserPhone function, but
        // only once a config has been set.
        if(bundle.getType() == SyncBundle.TYPE_JUST_LOGIN){
            if(mWebConfig!=null) {
                wv.loadUrl("javascript:sendUserPhone(" + PrefersConfig.getInstance().getAccountPhone() + ")");
            }
        }
    }

    public void setAddress(String name, String tel, String address) {
        // 以JS字符串字面量传入，避免引号等字符破坏脚本
        wv.loadUrl("javascript:selectAddress("+JSONObject.quote(name)+","+JSONObject.quote(tel)+","+JSONObject.quote(address)+")");
    }

    public void toPayResultPage(String recordId) {
        // The record id is quoted as a JavaScript string, as in setAddress.
        wv.loadUrl("javascript:queryPayResult("+JSONObject.quote(recordId)+")");
    }

    public void checkPayResult(String orderId) {
        // Sends {"orderId": ...} as the body; the progress dialog is shown first, and every
        // handler outcome finishes this page.
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("orderId", orderId);
            showProgressDialog(R.string.is_submitting);
            AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/business?methods=payOrderResult",jObject.toString(), new CheckPayResultHandler(JustWebActivity.this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the activity through a SoftReference and checks get before each use, so a reply that
     * arrives after the activity is gone does nothing.
     */
    private class CheckPayResultHandler extends NetHandler {
        private SoftReference<JustWebActivity> mRef;
        public CheckPayResultHandler(JustWebActivity act){
            mRef = new SoftReference<>(act);
        }

        @Override
        public void netNull() {
            // A null response is handled like a network failure: a wait toast, then the page
            // finishes.
            if(mRef.get() != null){
                mRef.get().showToast(R.string.pay_wait_guarantee_for_net_error);
                mRef.get().finish();
            }
        }

        @Override
        public void netSuccess(Message msg) {
            JustWebActivity act = mRef.get();
            if(act != null) {
                try {
                    JSONObject jResult = new JSONObject((String) msg.obj);
                    // A reply code of "GOOD" opens paySuccess2Activity with inType "sample", any
                    // other code shows the failure toast, and an unparsable body shows the parse
                    // error; all three finish the page.
                    if (jResult.getString("code").equals("GOOD")) {
                        mRef.get().showToast(R.string.pay_success);
                        Intent intent=new Intent();
                        intent.putExtra("inType","sample");
                        intent.setClass(act, paySuccess2Activity.class);
                        mRef. get().startActivity(intent);
                        mRef. get().finish();
                    } else {
                        mRef.get().showToast(R.string.pay_failure_later_see);
                        mRef.get().finish();
                    }
                } catch (JSONException e) {
                    mRef. get().showToast(R.string.data_parse_error);
                    e.printStackTrace();
                    mRef. get().finish();
                }
            }
        }

        @Override
        public void netFailure() {
            if(mRef.get() != null){
                mRef.get().showToast(R.string.pay_wait_guarantee_for_net_error);
                mRef.get().finish();
            }
        }
    }

    private boolean isGoodsType(){
        // Nearby, hot sale, prepurchase and try drink count as goods pages; exchange and any other
        // type do not.
        return mWebConfig.getType() == JustWebConfig.TYPE_NEARBY
                || mWebConfig.getType() == JustWebConfig.TYPE_HOT_SALE
                || mWebConfig.getType() == JustWebConfig.TYPE_PREPURCHASE
                || mWebConfig.getType() == JustWebConfig.TYPE_TRY_DRINK;
    }

    private void askCustomService(){
        try {
            // Builds the goods card sent to customer service, with the price prefixed by "￥", e.g.
            // "12" becomes "￥12", and the start URL as the detail link; it is stored as an auto
            // message keyed by the goods id.
            JSONObject goodsObj = new JSONObject();
            goodsObj.put("customMsgType","custom_goods");
            goodsObj.put("goodsId",mProduct.getGoodsId());
            goodsObj.put("goodsName",mProduct.getGoodsName());
            goodsObj.put("goodsPrice", "￥"+mProduct.getGoodsPrice());
            goodsObj.put("goodsImageUrl",mProduct.getOneProductPic());
            goodsObj.put("goodsDetailUrl",mUrl);
            ChattingOperationCustomSample.setAutoMsg(ChattingOperationCustomSample.TYPE_GOODS, "商品咨询", goodsObj.toString(),mProduct.getGoodsId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The chat opens even when building the card failed with a JSONException, just without the
        // card.
        EServiceContact contact = new EServiceContact("example_shop", 0);
        Intent yWIntent = LoginSampleHelper.getInstance().getIMKit().getChattingActivityIntent(contact);
        startActivity(yWIntent);
    }
}
