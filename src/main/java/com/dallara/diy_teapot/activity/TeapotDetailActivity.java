/*
 * Shows one teapot's detail page as three tabs: a description, remarks and a promise page, each in
 * its own WebView, with pages built from the pot id. Only the first page loads at start, and the
 * others load the first time their tab is picked. The tab labels and WebViews are parallel arrays
 * indexed 0 to 2, and mDetailIndex marks the visible pair. Every extra from intoActivity stays on
 * the intent, and the buy button passes them on to TeapotPlaceOrderActivity.
 */
package com.dallara.diy_teapot.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.mobileim.conversation.EServiceContact;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.util.LoginChecker;
import com.dallara.util.OnClickUtil;
import com.dallara.yunwang.ChattingOperationCustomSample;
import com.dallara.yunwang.LoginSampleHelper;

/**
 * 茶壶详情
 */
public class TeapotDetailActivity extends BaseActivity {

    /**
     * All order details travel as extras; this screen uses only potId itself, and toPlaceOrderPage
     * reads the rest back when the user buys.
     */
    public static void intoActivity(BaseActivity act,
                                     String potId,
                                     String goodsUrl,
                                     String goodsName,
                                     String artisanName,
                                     String customId,
                                     String customOptionStr,
                                     String drawText,
                                     double price,
                                     int time) {
        Intent intent = new Intent(act, TeapotDetailActivity.class);
        intent.putExtra("potId", potId);
        intent.putExtra("goodsUrl", goodsUrl);
        intent.putExtra("goodsName", goodsName);
        intent.putExtra("artisanName", artisanName);
        intent.putExtra("customId", customId);
        intent.putExtra("customOptionStr", customOptionStr);
        intent.putExtra("drawText", drawText);
        intent.putExtra("price", price);
        intent.putExtra("time", time);
        act.startActivity(intent);
    }

    private ImageView mIvBack;
    /**
     * Label i switches to WebView i; mDetailIndex starts at 0 because the first tab is the one
     * shown and loaded in setViews.
     */
    private TextView[] mTvsDetail;
    private int mDetailIndex = 0;
    private WebView[] mWvs;
    private LinearLayout mLlBottomOptions;
    private LinearLayout mLlCustomerService;
    private TextView mTvToBuy;
    private String mPotId;

    @Override
    protected int findContentView() {
        return R.layout.activity_teapot_detail;
    }

    @Override
    protected void findViews() {
        mIvBack = findAndCastView(R.id.iv_back);
        // This order must match the indexes that onClick passes to switchDetailWeb: describe 0,
        // remark 1, promise 2.
        mTvsDetail = new TextView[]{
                findAndCastView(R.id.tv_goods_describe),
                findAndCastView(R.id.tv_goods_remark),
                findAndCastView(R.id.tv_goods_promise),
        };
        mWvs = new WebView[]{
                findAndCastView(R.id.wv_goods_describe),
                findAndCastView(R.id.wv_goods_remark),
                findAndCastView(R.id.wv_goods_promise)
        };
        mLlBottomOptions = findAndCastView(R.id.ll_bottom_options);
        mLlCustomerService = findAndCastView(R.id.ll_customer_service);
        mTvToBuy = findAndCastView(R.id.tv_to_buy);
    }

    @Override
    protected void setViews(Bundle savedInstanceState) {
        mPotId = getIntent().getStringExtra("potId");
        mLlBottomOptions.setVisibility(View.VISIBLE);
        //WebViewClient保证通过webView打开连接，而不是跳转到浏览器
        for (WebView wv : mWvs) {
            // The same settings and in-app link handling are applied to all three WebViews, so
            // pages loaded later behave like the first.
            wv.getSettings().setJavaScriptEnabled(true);
            //开启DOM storage API功能
            wv.getSettings().setDomStorageEnabled(true);
            //关闭webview中缓存
            wv.getSettings().setAppCacheEnabled(false);
            wv.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;//防止打开系统浏览器
                }
            });
        }
        // Only the description tab loads now; switchDetailWeb loads the other two when they are
        // first shown.
        mWvs[0].loadUrl("http://picture.potshop.example/dingzhi/zishaDingzhi/comIntroduct.html?goodsId=" + mPotId);
    }

    @Override
    protected void registerListeners() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeat taps are ignored before any case is handled.
                if (OnClickUtil.isTooFast())
                    return;
                switch (v.getId()) {
                    case R.id.iv_back:
                        finish();
                        break;
                    case R.id.ll_customer_service:
                        if (LoginChecker.loginCheck(TeapotDetailActivity.this)) {
                            ChattingOperationCustomSample.setAutoMsg(ChattingOperationCustomSample.TYPE_COMMON, null, null, null);
                            EServiceContact contact = new EServiceContact("原茶app");
                            Intent yWIntent = LoginSampleHelper.getInstance().getIMKit().getChattingActivityIntent(contact);
                            startActivity(yWIntent);
                        }
                        break;
                    case R.id.tv_to_buy:
                        // Ordering needs a logged-in user; without one, loginCheck returns false
                        // and nothing opens.
                        if (LoginChecker.loginCheck(TeapotDetailActivity.this)) {
                            toPlaceOrderPage();
                        }
                        break;
                    case R.id.tv_goods_describe:
                        switchDetailWeb(0);
                        break;
                    case R.id.tv_goods_remark:
                        switchDetailWeb(1);
                        break;
                    case R.id.tv_goods_promise:
                        switchDetailWeb(2);
                        break;
                }
            }
        };
        mIvBack.setOnClickListener(listener);
        mLlCustomerService.setOnClickListener(listener);
        mTvToBuy.setOnClickListener(listener);
        for (TextView item : mTvsDetail) {
            item.setOnClickListener(listener);
        }
    }

    @Override
    protected void doOtherEvents() {

    }

    private void switchDetailWeb(int index) {
        // A tap on the tab that is already shown changes nothing.
        if (index != mDetailIndex) {
            mWvs[mDetailIndex].setVisibility(View.INVISIBLE);
            mWvs[index].setVisibility(View.VISIBLE);
            mTvsDetail[mDetailIndex].setTextColor(getResources().getColor(R.color.text_dark_2));
            mTvsDetail[index].setTextColor(getResources().getColor(R.color.text_green_1));
            // An empty URL means the page was never loaded, so each page loads once and later
            // switches reuse it. Index 0 never loads here because setViews already loaded it.
            if (TextUtils.isEmpty(mWvs[index].getUrl())) {
                if (index == 1) {
                    mWvs[index].loadUrl("http://picture.potshop.example/dingzhi/zishaDingzhi/dzpingjia.html?goodsId=" + mPotId);
                } else if (index == 2) {
                    mWvs[index].loadUrl("http://picture.potshop.example/dingzhi/zishaDingzhi/ptotectImgList.html?goodsId=" + mPotId);
                }
            }
            // Example: from tab 0, tapping the remark tab hides WebView 0, shows WebView 1, swaps
            // the two label colors, loads the remark page and sets this to 1. Tapping the
            // description tab again then shows WebView 0 without reloading it.
            mDetailIndex = index;
        }
    }

    /**
     * 跳到下单页面
     */
    private void toPlaceOrderPage() {
        // Reads the extras that intoActivity stored; a missing price or time comes back as 0.
        Intent intent = getIntent();
        TeapotPlaceOrderActivity.intoActivity(this,
                mPotId,
                intent.getStringExtra("goodsUrl"),
                intent.getStringExtra("goodsName"),
                intent.getStringExtra("artisanName"),
                intent.getStringExtra("customId"),
                intent.getStringExtra("customOptionStr"),
                intent.getStringExtra("drawText"),
                intent.getDoubleExtra("price", 0D),
                intent.getIntExtra("time", 0));
    }
}
