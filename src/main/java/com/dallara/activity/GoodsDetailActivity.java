/*
 * Shows a goods, dynamic-post or pre-purchase detail page in a WebView, picking the page address
 * from the goodsType extra and adding goodsId and the account phone as query parameters. findViews
 * fills the view fields that setViews and registerListeners then configure, so it has to run
 * first. Share and customer-service clicks both need mProduct; while it is null they call
 * getGoodsInfo, and the shared isShare flag tells its success handler whether to continue with
 * getShareBmp or askCustomService. For goodsType "3" the activity is exposed to page JavaScript,
 * and updateBridge adds or removes that bridge as navigation enters or leaves the shop address.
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
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.utility.YWTrackUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.db.AttentDBManager;
import com.dallara.entity.JustWebConfig;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.LogUtil;
import com.dallara.util.LoginChecker;
import com.dallara.util.OnClickUtil;
import com.dallara.util.ShareHelper;
import com.dallara.widget.dialog.ShareDialog;
import com.dallara.yunwang.ChattingOperationCustomSample;
import com.dallara.yunwang.LoginSampleHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品、动态、预购详情页
 */
@SuppressLint("SetJavaScriptEnabled")
public class GoodsDetailActivity extends BaseActivity {

    private WebView wv;
    private ImageView iv_back;
    private ImageView iv_share;
    private ProgressBar pb;
    private TextView tv_title;
    private TextView tv_place_order;
    private TextView tv_to_follow;
    private ImageView iv_custom_service;

    /**
     * Prefix of the shop pages: updateBridge keeps the JavaScript bridge only while the URL starts
     * with it, and toAnotherWebPage resolves relative paths against it.
     */
    private static final String SHOP_BASE_URL = "http://shop.example:8080/tea-shop/";
    private static final String BRIDGE_NAME = "CppB";

    /**
     * Goods data parsed from the goodsInfo response; null until getGoodsInfo succeeds, which is
     * how the click handlers decide whether to fetch first.
     */
    private ProductInfoInner mProduct;
    /**
     * Set only for goodsType 3; while false, updateBridge returns at once, so other page types
     * never get the bridge.
     */
    private boolean hasBridge;

    private String goodsId;
    /**
     * Built once in setViews and reused as the tracking URL, the fallback share link and the
     * goodsDetailUrl sent to customer service.
     */
    private String detailUrl;
    /**
     * Time of the latest onResume; onPause subtracts it to report how long the page was visible.
     */
    private long ywBeginTime;
    /**
     * Read by getGoodsInfo's success handler: true continues to sharing, false to the
     * customer-service chat. Each click path sets it just before fetching.
     */
    private boolean isShare = true;

    @Override
    protected int findContentView() {
        return R.layout.activity_goods_detail;
    }

    @Override
    protected void findViews() {
        iv_back = (ImageView) findAndCastView(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_share = (ImageView) findAndCastView(R.id.iv_share);
        wv = (WebView) findViewById(R.id.wv);
        pb = (ProgressBar) findAndCastView(R.id.progressbar);
        tv_to_follow = (TextView) findAndCastView(R.id.tv_follow);
        tv_place_order = (TextView) findAndCastView(R.id.tv_place_order);
        iv_custom_service = (ImageView) findAndCastView(R.id.iv_custom_service);
    }

    @Override
    protected void setViews(Bundle savedInstanceState) {
        Intent intent = getIntent();
        goodsId = intent.getStringExtra("goodsId");
        // The branches below handle "0" to "3"; any other value or a missing extra leaves
        // detailUrl empty.
        String goodsType = intent.getStringExtra("goodsType");

        // Only the non-shop types make the share icon visible here.
        if (!"3".equals(goodsType)) {
            iv_share.setVisibility(View.VISIBLE);
        }

        //允许访问javaScript
        wv.getSettings().setJavaScriptEnabled(true);
        // DOM storage lets page scripts use localStorage, while the application cache is turned
        // off.
        wv.getSettings().setDomStorageEnabled(true);
        wv.getSettings().setAppCacheEnabled(false);
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                updateBridge(url);
                view.loadUrl(url);
                return true;
            }
        });
        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress runs from 0 to 100; reaching the bar's maximum hides it, and any lower
                // value shows it again in case a new load started after it was hidden.
                if (newProgress == pb.getMax()) {
                    pb.setVisibility(View.GONE);
                } else {
                    if (pb.getVisibility() == View.GONE) pb.setVisibility(View.VISIBLE);
                    pb.setProgress(newProgress);
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

        // Each branch picks a page and appends goodsId, the type and the logged-in phone; e.g.
        // goodsType "1" with goodsId "42" gives detail.html?goodsId=42&goodsType=1&phoneNum=
        // followed by the phone.
        StringBuilder sb = new StringBuilder();
        if ("0".equals(goodsType)) {
            sb.append("http://static.example/151203/chapp-time/teaAbout.html")
                    .append("?goodsId=").append(goodsId)
                    .append("&goodsType=0&phoneNum=").append(PrefersConfig.getInstance().getAccountPhone());
        } else if ("1".equals(goodsType)) {
            sb.append("http://static.example/151203/chapp-dongtai/detail.html")
                    .append("?goodsId=").append(goodsId)
                    .append("&goodsType=1&phoneNum=").append(PrefersConfig.getInstance().getAccountPhone());
        } else if ("2".equals(goodsType)) {
            sb.append("http://static.example/151203/chapp-detail/index.html")
                    .append("?goodsId=").append(goodsId)
                    .append("&goodsType=2&phoneNum=").append(PrefersConfig.getInstance().getAccountPhone());
        } else if ("3".equals(goodsType)) {
            // The shop page takes buyerNum instead of phoneNum and no goodsType. This is the only
            // branch that registers the bridge, and hasBridge lets later navigations add or remove
            // it.
            sb.append(SHOP_BASE_URL)
                    .append("index.html")
                    .append("?goodsId=").append(goodsId)
                    .append("&buyerNum=").append(PrefersConfig.getInstance().getAccountPhone());
            hasBridge = true;
            wv.addJavascriptInterface(this, BRIDGE_NAME);//供页面JS调用的接口
        }

        detailUrl = sb.toString();
        wv.loadUrl(detailUrl);
    }

    @Override
    protected void registerListeners() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks for which OnClickUtil.isTooFast returns true are ignored, so they start
                // no requests.
                if (OnClickUtil.isTooFast()) return;
                switch (v.getId()) {
                    case R.id.iv_back:
                        finish();
                        break;
                    case R.id.iv_share:
                        MobclickAgent.onEvent(GoodsDetailActivity.this, "web_share");
                        if (LoginChecker.loginCheck(GoodsDetailActivity.this)) {
                            // Without product data the share path fetches it first; isShare true
                            // makes the success handler go on to getShareBmp.
                            if (mProduct == null) {
                                isShare = true;
                                getGoodsInfo();
                            } else {
                                getShareBmp();
                            }
                        }

                        break;
                    case R.id.tv_place_order:
                        MobclickAgent.onEvent(GoodsDetailActivity.this, "web_prepurchase");
                        if (LoginChecker.loginCheck(GoodsDetailActivity.this)) {
                            Intent intent = new Intent(GoodsDetailActivity.this, PlaceOrderActivity.class);
                            intent.putExtra("goodsId", goodsId);
                            startActivity(intent);
                            // This page closes after opening the order screen, so going back from
                            // there does not return here.
                            GoodsDetailActivity.this.finish();
                        }
                        break;
                    case R.id.tv_follow:
                        MobclickAgent.onEvent(GoodsDetailActivity.this, "web_attent");
                        if (LoginChecker.loginCheck(GoodsDetailActivity.this)) {
                            // The request is sent only while the label still shows the follow
                            // text; on success it becomes already_follow, so later taps do
                            // nothing.
                            if (tv_to_follow.getText().toString().equals(getString(R.string.follow)))
                                followPrePurchase();
                        }
                        break;
                    case R.id.iv_custom_service:
                        MobclickAgent.onEvent(GoodsDetailActivity.this, "custom_service_detail");
                        if (LoginChecker.loginCheck(GoodsDetailActivity.this)) {
                            // Same fetch-first path as sharing, but isShare false makes the
                            // success handler open the chat instead.
                            if (mProduct == null) {
                                isShare = false;
                                getGoodsInfo();
                            } else {
                                askCustomService();
                            }
                        }
                        break;
                }
            }
        };

        iv_back.setOnClickListener(listener);
        iv_share.setOnClickListener(listener);
        tv_to_follow.setOnClickListener(listener);
        tv_place_order.setOnClickListener(listener);
        iv_custom_service.setOnClickListener(listener);

        wv.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are handed to whichever app handles ACTION_VIEW for the URL rather
                // than being saved by the WebView.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        wv.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean back = false;
                // The back key pops WebView history while there is some. The bridge is set for the
                // previous entry's URL before goBack, so it already matches the page being
                // returned to. Returning false otherwise lets the activity handle back normally.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && wv.canGoBack()) {
                    android.webkit.WebBackForwardList history = wv.copyBackForwardList();
                    updateBridge(history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl());
                    wv.goBack();
                    back = true;
                }
                return back;
            }
        });
    }

    @Override
    protected void doOtherEvents() {
        isWeb = true;
    }

    /**
     * 仅在商城页面中提供JS接口
     */
    private void updateBridge(String url) {
        // Non-shop pages never had the bridge, so nothing changes for them. On the shop, following
        // an outside link removes CppB, and returning to a URL under SHOP_BASE_URL adds it again.
        if (!hasBridge) return;
        if (url != null && url.startsWith(SHOP_BASE_URL)) {
            wv.addJavascriptInterface(this, BRIDGE_NAME);
        } else {
            wv.removeJavascriptInterface(BRIDGE_NAME);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The WebView is resumed and paused together with the activity, and ywBeginTime starts the
        // visit timer that onPause closes.
        wv.onResume();
        ywBeginTime = System.currentTimeMillis();
        // Records the visit under the current title and detailUrl; the callback only logs success.
        YWTrackUtil.addTrack(tv_title.getText().toString(), detailUrl, new IWxCallback() {
            @Override
            public void onSuccess(Object... arg0) {
                LogUtil.d("ywtrack", "addTrack");
            }

            @Override
            public void onError(int code, String info) {

            }

            @Override
            public void onProgress(int progress) {

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

        wv.onPause();
        // Reports the elapsed visible time, e.g. resumed at 10000 ms and paused at 25000 ms gives
        // 15000 ms.
        YWTrackUtil.reportTrackTime(System.currentTimeMillis() - ywBeginTime, new IWxCallback() {
            @Override
            public void onSuccess(Object... arg0) {
                LogUtil.d("ywtrack", "reportTrackTime");
            }

            @Override
            public void onError(int code, String info) {

            }

            @Override
            public void onProgress(int progress) {

            }
        });
    }

    /**
     * Posts goodsId and phone to the goodsInfo method. On the share path the progress dialog shown
     * in netStart stays up after a successful parse until getShareBmp has the image; every other
     * outcome removes it here.
     */
    private void getGoodsInfo() {
        NetHandler handler = new NetHandler() {
            @Override
            public void netNull() {
                showToast(R.string.no_net);
            }

            @Override
            public void netStart() {
                showProgressDialog(R.string.is_loading);
            }

            @Override
            public void netSuccess(Message msg) {
                try {
                    JSONObject jObject = new JSONObject((String) msg.obj);
                    // Only code GOOD carries product JSON in content; for any other code, content
                    // holds a message shown as a toast.
                    if (jObject.getString("code").equals("GOOD")) {
                        mProduct = new Gson().fromJson(jObject.getString("content"), ProductInfoInner.class);
                        if (mProduct != null) {
                            // The title text set here is also what onResume passes to tracking on
                            // later visits.
                            tv_title.setText(mProduct.getGoodsName());
                            if (!isShare) {
                                removeProgressDialog();
                                askCustomService();
                            } else {
                                getShareBmp();
                            }
                        } else {
                            removeProgressDialog();
                        }
                    } else {    //其它情况
                        removeProgressDialog();
                        showToast(jObject.getString("content"));
                    }
                } catch (JSONException e) {
                    removeProgressDialog();
                    showToast(R.string.data_parse_error);
                    e.printStackTrace();
                }

            }

            @Override
            public void netFailure() {
                removeProgressDialog();
                showToast(R.string.unknown_error);
            }
        };

        JSONObject jObject = new JSONObject();
        try {
            jObject.put("goodsId", goodsId);
            jObject.put("phoneNum", PrefersConfig.getInstance().getAccountPhone());
            AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/prepare_shop?methods=goodsInfo",
                    jObject.toString(), handler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取分享所需的图标
     */
    private void getShareBmp() {
        // Glide's get() blocks until the 200x200 centre-cropped bitmap is ready, so loading is
        // queued as a task on AbHttpTask instead of running inline.
        AbHttpTask.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                Bitmap bmp = null;
                try {
                    bmp = Glide.with(GoodsDetailActivity.this)
                            .load(mProduct.getGoodsImageUrl())
                            .asBitmap()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .centerCrop()
                            .into(200, 200)
                            .get();
                    if (bmp != null) {
                        removeProgressDialog();
                        // The bitmap is copied into a final local so the UI-thread runnable can
                        // capture it; the share dialog has to be shown on the UI thread.
                        final Bitmap finalBmp = bmp;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                shareToFriend(finalBmp);
                            }
                        });
                    }
                } catch (InterruptedException e) {
                    // Either failure closes the dialog and shows an error through
                    // showShareBmpError.
                    removeProgressDialog();
                    showShareBmpError();
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    removeProgressDialog();
                    showShareBmpError();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Called from the image-loading task, so the toast is posted to the UI thread.
     */
    private void showShareBmpError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(R.string.unknown_error);
            }
        });
    }

    /**
     * Builds the share link when a dialog item is picked, so the chosen position and the bitmap
     * loaded by getShareBmp reach ShareHelper together.
     */
    private void shareToFriend(final Bitmap bmp) {
        ShareDialog dialog = new ShareDialog(this);
        dialog.setItemListener(new ShareDialog.ShareItemListener() {
            @Override
            public void onItemClick(int position) {
                String shareUrl;
                // A share URL that is null, empty or only whitespace falls back to detailUrl.
                if (TextUtils.isEmpty(mProduct.getGoodsShareUrl()) || TextUtils.isEmpty(mProduct.getGoodsShareUrl().trim())) {
                    shareUrl = detailUrl;
                } else {
                    shareUrl = mProduct.getGoodsShareUrl();
                }

                // The URL-encoded description is added as shareContent, joined with & when a query
                // already exists and with ? otherwise; e.g. a.html?goodsId=5 becomes
                // a.html?goodsId=5&shareContent= followed by the encoded text.
                if (shareUrl.contains("?")) {
                    shareUrl += "&shareContent=" + Uri.encode(mProduct.getGoodsDes());
                } else {
                    shareUrl += "?shareContent=" + Uri.encode(mProduct.getGoodsDes());
                }

                // Position 0 is passed as true to toWechat, every other position as false.
                ShareHelper.toWechat(position == 0, shareUrl, mProduct.getGoodsName(), mProduct.getGoodsDes(), bmp);
            }
        });

        dialog.show();
    }

    /**
     * Invoked by page scripts through CppB, on a thread other than the UI thread. url is relative
     * to SHOP_BASE_URL, so "cart.html" opens SHOP_BASE_URL plus cart.html in JustWebActivity under
     * the given title.
     */
    @JavascriptInterface
    public void toAnotherWebPage(String title, String url) {
        Intent intent = new Intent(this, JustWebActivity.class);

        JustWebConfig config = new JustWebConfig(title, SHOP_BASE_URL + url);
        intent.putExtra("config", config);
        startActivity(intent);
    }

    /**
     * 关注预购商品
     */
    private void followPrePurchase() {
        // Unlike getGoodsInfo, this handler closes the progress dialog in netFinish rather than in
        // each outcome branch.
        NetHandler handler = new NetHandler() {
            @Override
            public void netNull() {
                showToast(R.string.no_net);
            }

            @Override
            public void netStart() {
                showProgressDialog(R.string.is_submitting);
            }

            @Override
            public void netSuccess(Message msg) {
                try {
                    JSONObject jObject = new JSONObject((String) msg.obj);
                    if (jObject.getString("code").equals("GOOD")) {
                        tv_to_follow.setText(R.string.already_follow);
                        // The seller's phone is stored locally only if product data was already
                        // fetched, since following can succeed before any share or chat click.
                        if (mProduct != null) AttentDBManager.getInstance().add(mProduct.getSellerPhoneNum());
                        Toast.makeText(GoodsDetailActivity.this, R.string.where_see_follow, Toast.LENGTH_LONG).show();
                    } else {    //其它情况
                        showToast(jObject.getString("content"));
                    }
                } catch (JSONException e) {
                    showToast(R.string.data_parse_error);
                    e.printStackTrace();
                }

            }

            @Override
            public void netFailure() {
                showToast(R.string.unknown_error);
            }

            @Override
            public void netFinish() {
                removeProgressDialog();
            }
        };

        JSONObject jObject = new JSONObject();
        try {
            jObject.put("goodsId", goodsId);
            jObject.put("phoneNum", PrefersConfig.getInstance().getAccountPhone());
            AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/prepare_shop?methods=focus",
                    jObject.toString(), handler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 向客服询问
     */
    private void askCustomService() {
        // Callers reach this only after mProduct is set. The goods card JSON is registered as an
        // automatic message keyed by goodsId; if building it fails, the card is skipped but the
        // chat still opens.
        try {
            JSONObject goodsObj = new JSONObject();
            goodsObj.put("customMsgType", "custom_goods");
            goodsObj.put("goodsId", goodsId);
            goodsObj.put("goodsName", mProduct.getGoodsName());
            // The price gets a yuan sign prefix, e.g. "38.00" becomes "￥38.00".
            goodsObj.put("goodsPrice", "￥" + mProduct.getGoodsPrice());
            goodsObj.put("goodsImageUrl", mProduct.getGoodsImageUrl());
            goodsObj.put("goodsDetailUrl", detailUrl);
            ChattingOperationCustomSample.setAutoMsg(ChattingOperationCustomSample.TYPE_GOODS, "商品咨询", goodsObj.toString(), goodsId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        EServiceContact contact = new EServiceContact("原茶app", 0);
        // The chat intent comes from the IM kit held by LoginSampleHelper's singleton.
        Intent intent = LoginSampleHelper.getInstance().getIMKit().getChattingActivityIntent(contact);
        startActivity(intent);
    }

    /**
     * Target of Gson parsing for the goodsInfo content; Gson maps JSON keys to these fields by
     * name, so renaming a field breaks parsing of that key.
     */
    static class ProductInfoInner {

        private String goodsDes;
        private String goodsId;
        private String goodsPrice;
        private String sellerPhoneNum;
        private String goodsName;
        private List<String> goodsImageUrl;
        private String status;
        private String goodsShareUrl;

        public String getGoodsId() {
            return goodsId;
        }

        public String getGoodsDes() {
            return goodsDes;
        }

        public String getSellerPhoneNum() {
            return sellerPhoneNum;
        }

        public String getGoodsImageUrl() {
            // The image list yields its first entry, or an empty string when it is missing or
            // empty, so Glide and the chat card always receive a string.
            return (goodsImageUrl == null || goodsImageUrl.isEmpty()) ? "" : goodsImageUrl.get(0);
        }

        public String getGoodsName() {
            return goodsName;
        }

        public String getGoodsShareUrl() {
            return goodsShareUrl;
        }

        public String getStatus() {
            return status;
        }

        public String getGoodsPrice() {
            return goodsPrice;
        }
    }
}
