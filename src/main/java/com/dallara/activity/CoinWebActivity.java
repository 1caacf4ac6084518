/*
 * Hosts a web page in a WebView with JavaScript enabled, taking the title and address from the
 * launching Intent's "title" and "url" extras, and adds the account phone as a phoneNum query
 * parameter when the address has none. Links tapped inside the page are not loaded here but passed
 * to IntentUtils.toLink, downloads go to an external viewer, and the back key first steps back
 * through the WebView history. Page script reaches the app through the annotated methods exposed
 * under the name "Cpp", which open other screens. Most of them then close this screen through
 * MyActivityManager.
 */
package com.dallara.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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

import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.entity.JustWebConfig;
import com.dallara.manager.MyActivityManager;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.IntentUtils;
import com.dallara.util.OnClickUtil;

/**
 * 通用的WEB页面（完善资料、零元购、邀请、兑换）
 */
@SuppressLint("SetJavaScriptEnabled")
public class CoinWebActivity extends BaseActivity {
    
    private ImageView iv_back;
    
    private TextView tv_title;
    
    private WebView wv;
    
    private ProgressBar pb;
    
    @Override
    protected int findContentView() {
        return R.layout.activity_coin_web;
    }
    
    @Override
    protected void findViews() {
        iv_back = (ImageView) findAndCastView(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        wv = (WebView) findViewById(R.id.wv);
        pb = (ProgressBar) findAndCastView(R.id.progressbar);
    }
    
    @Override
    protected void setViews(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // The title is taken straight from the "title" extra, so a missing extra leaves the title
        // empty.
        tv_title.setText(intent.getStringExtra("title"));
        // JavaScript must be on for the page to call the Cpp interface added below, and DOM
        // storage lets page scripts keep data in localStorage.
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setDomStorageEnabled(true);
        wv.getSettings().setAppCacheEnabled(false);
        wv.setWebViewClient(new WebViewClient() {
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation the page starts goes to IntentUtils.toLink along with this
                // screen's original "url" extra. Returning true stops the WebView from loading the
                // new address itself.
                IntentUtils.toLink(CoinWebActivity.this, view, getIntent().getStringExtra("url"), url);
                return true;
            }
            
        });
        wv.setWebChromeClient(new WebChromeClient() {
            
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // With the default max of 100, a progress of 40 shows the bar at 40, and 100 hides
                // it. A later load that reports below max makes the bar visible again.
                if (newProgress == pb.getMax())
                    pb.setVisibility(View.GONE);
                else {
                    if (pb.getVisibility() == View.GONE) {
                        pb.setVisibility(View.VISIBLE);
                    }
                    pb.setProgress(newProgress);
                }
            }
            
            // 此处可以显示网页传过到安卓的提示信息
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Alerts fall through to the default WebChromeClient handling unchanged.
                return super.onJsAlert(view, url, message, result);
            }
            
        });
        String url = intent.getStringExtra("url");
        
        // 未携带手机号时追加phoneNum参数
        if (!url.contains("phoneNum")) {
            // The check is a plain substring test, so "page" becomes "page?phoneNum=…" and
            // "page?a=1" becomes "page?a=1&phoneNum=…". Any address already containing "phoneNum"
            // anywhere is left as is.
            if (url.contains("?")) {
                url += "&phoneNum=" + PrefersConfig.getInstance().getAccountPhone();
            } else {
                url += "?phoneNum=" + PrefersConfig.getInstance().getAccountPhone();
            }
        }
        // The interface is added before loadUrl so that the first page loaded already sees the Cpp
        // object. WebView exposes only the @JavascriptInterface methods of this activity to
        // script.
        wv.addJavascriptInterface(this, "Cpp");
        wv.loadUrl(url);
    }
    
    @Override
    protected void registerListeners() {
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that come too quickly after the previous one are ignored before any action
                // runs.
                if (OnClickUtil.isTooFast()) {
                    return;
                }
                switch (v.getId()) {
                    case R.id.iv_back:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        };
        iv_back.setOnClickListener(onClick);
        wv.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                long contentLength) {
                // The download address is handed to whichever app handles ACTION_VIEW for it, so
                // the file is never fetched inside this WebView.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        wv.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean flag = false;
                // Only the key-down of BACK is checked. If the WebView has history, it goes back
                // one page and consumes the key. Otherwise the listener returns false and the
                // activity handles back normally.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (wv.canGoBack()) {
                        wv.goBack();// 返回前一个页面
                        return true;
                    }
                }
                return flag;
            }
        });
    }
    
    @Override
    protected void doOtherEvents() {
    }
    
    /**
     * 新建一个WEB界面
     *
     * @param title
     * @param url
     */
    @JavascriptInterface
    public void toAllUrl(String title, String url) {
        // Opens a fresh instance of this same screen on top of the current one, which stays open,
        // so the new page also gets the phoneNum handling and the Cpp interface.
        Intent intent = new Intent(this, CoinWebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        startActivity(intent);
    }
    
    /**
     * 进入完善资料界面
     */
    @JavascriptInterface
    public void toFinishInfo() {
        // The target screen is started first, and then this screen is finished by class through
        // MyActivityManager, so the user does not return to the web page.
        startActivity(new Intent(this, SetHeadActivity.class));
        MyActivityManager.getInstance().finishActivity(CoinWebActivity.class);
    }
    
    /**
     * 进入元宝兑换
     */
    @JavascriptInterface
    public void toCoinExchange() {
        // This follows the same start-then-finish pattern as toFinishInfo, leading to the exchange
        // list.
        startActivity(new Intent(this, ExchangeListActivity.class));
        MyActivityManager.getInstance().finishActivity(CoinWebActivity.class);
    }
    
    /**
     * 进入邀请领取元宝
     */
    @JavascriptInterface
    public void toInviteHasGift() {
        // This follows the same start-then-finish pattern, leading to the invitation screen.
        startActivity(new Intent(this, InvitationActivity.class));
        MyActivityManager.getInstance().finishActivity(CoinWebActivity.class);
    }
    
    /**
     * 进入茶麻匹配小测试
     *
     * @param title
     * @param url
     * @param shareurl
     */
    @JavascriptInterface
    public void toTestFitTeaWithTitleUrlShareurl(String title, String url, String shareurl) {
        Intent intent = new Intent(this, JustWebActivity.class);
        // The page opens in JustWebActivity as a shareable (CAN) common page with the given share
        // link and null in the fifth slot. The lottery method below builds an identical config.
        JustWebConfig config = new JustWebConfig(title, url, JustWebConfig.CAN, shareurl, null, JustWebConfig.TYPE_COMMON);
        intent.putExtra("config", config);
        startActivity(intent);
        MyActivityManager.getInstance().finishActivity(CoinWebActivity.class);
    }
    
    /**
     * 进入零元购列表界面
     */
    @JavascriptInterface
    public void toZeroBuyWithTitleUrl(String title, String url) {
        Intent intent = new Intent(this, ZeroBuyActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        // TYPE_MAIN tells ZeroBuyActivity which mode to open in, alongside the title and url
        // extras.
        intent.putExtra("type", ZeroBuyActivity.TYPE_MAIN);
        startActivity(intent);
        MyActivityManager.getInstance().finishActivity(CoinWebActivity.class);
    }

    /**
     * 进入大转盘抽奖界面
     * @param title
     * @param url
     * @param shareurl
     */
    @JavascriptInterface
    public void toLotteryPanelWithTitleUrlShareurl(String title, String url, String shareurl) {
        Intent intent = new Intent(this, JustWebActivity.class);
        JustWebConfig config = new JustWebConfig(title, url, JustWebConfig.CAN, shareurl, null, JustWebConfig.TYPE_COMMON);
        intent.putExtra("config", config);
        startActivity(intent);
        MyActivityManager.getInstance().finishActivity(CoinWebActivity.class);
    }
    
    /**
     * 模板化分享方法
     *
     * @param title 这个界面的title
     * @param url 这个界面的访问路径
     * @param shareTitle 分享出去的标题
     * @param shareContent 分享出去的文案内容
     * @param sharePhotoUrl 分享出去的缩略图
     * @param shareurl 分享出去的点击后打开的链接
     */
    @JavascriptInterface
    public void toCommonShareWithTitleUrlShareTitleShareContentSharePhotoUrlShareUrl(String title, String url,
        String shareTitle, String shareContent, String sharePhotoUrl, String shareurl) {
        Intent intent = new Intent(this, JustWebActivity.class);
        JustWebConfig config;
        // An empty or null share link produces a non-shareable CANOT config holding only title and
        // url. Otherwise every share field is passed on. Unlike most methods here, this screen
        // stays open afterward.
        if (TextUtils.isEmpty(shareurl)) {
            config = new JustWebConfig(title, url, JustWebConfig.CANOT);
        } else {
            config = new JustWebConfig(title, url, JustWebConfig.CAN, shareurl, shareTitle, shareContent, sharePhotoUrl, JustWebConfig.TYPE_COMMON);
        }
        intent.putExtra("config", config);
        startActivity(intent);
    }
    
}
