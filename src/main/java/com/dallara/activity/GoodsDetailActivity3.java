/*
 * Shows one product's detail page from the GoodsDetail passed in the launching Intent. Two
 * WebViews hold a describe page and a remark page, and the title tabs above them switch between
 * the two. A bottom bar offers back, share, customer service, shop, cart, add-to-cart and buy-now
 * actions. setViews reads the Intent extras and uses the view fields that findViews fills, so
 * findViews must run first. Every action reads mDetail. Sharing loads an icon on a worker task
 * before opening the dialog on the UI thread, and CartAddHandler raises the cart badge count when
 * an add succeeds.
 */
package com.dallara.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.entity.GoodsDetail;
import com.dallara.entity.GoodsForOrder;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.LoginChecker;
import com.dallara.util.OnClickUtil;
import com.dallara.util.ShareHelper;
import com.dallara.widget.dialog.ShareDialog;
import com.dallara.yunwang.LoginSampleHelper;

import java.lang.ref.SoftReference;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 普通产品详情
 */

public class GoodsDetailActivity3 extends BaseActivity {

    private ImageView mIvBack;
    private TextView mTvShare;
    private LinearLayout mLlCustomerService, mLlShop;
    private RelativeLayout mRlShoppingCart;
    private TextView mTvCartGoodsCount;
    private TextView mTvAddToCart, mTvBuyAtOnce;
    private ImageView mIvToTop;
    private LinearLayout mNoProduct;

    /**
     * mTvTitles and mWvs are parallel arrays: index 0 is the describe tab and index 1 the remark
     * tab.
     */
    private TextView[] mTvTitles;
    private WebView[] mWvs;
    /**
     * Index of the visible tab; it starts at 0 as an int default, the describe page.
     */
    private int mDetailIndex;

    private GoodsDetail mDetail;
    /**
     * Cart badge count, seeded from the "cartNum" extra and raised by addCartGoodsCount after each
     * successful add.
     */
    private int mCartGoodsCount;

    /**
     * Read from the "type" extra, defaulting to 1, and appended only to the describe page URL.
     */
    private int type;

    @Override
    protected int findContentView() {
        return R.layout.activity_goods_detail3;
    }

    @Override
    protected void findViews() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mTvShare = (TextView) findViewById(R.id.tv_share);
        mLlCustomerService = (LinearLayout) findViewById(R.id.ll_customer_service);
        mLlShop = (LinearLayout) findViewById(R.id.ll_shop);
        mRlShoppingCart = (RelativeLayout) findViewById(R.id.rl_shopping_cart);
        mTvCartGoodsCount = (TextView) findViewById(R.id.tv_cart_goods_count);
        mTvAddToCart = (TextView) findViewById(R.id.tv_add_to_cart);
        mTvBuyAtOnce = (TextView) findViewById(R.id.tv_buy_at_once);
        mIvToTop = (ImageView) findViewById(R.id.iv_to_top);
        mNoProduct= (LinearLayout) findAndCastView(R.id.ll_no_product);

        mTvTitles = new TextView[2];
        mTvTitles[0] = (TextView) findViewById(R.id.tv_goods_describe);
        mTvTitles[1] = (TextView) findViewById(R.id.tv_goods_remark);
        mWvs = new WebView[2];
        mWvs[0] = (WebView) findViewById(R.id.wv_goods_describe);
        mWvs[1] = (WebView) findViewById(R.id.wv_goods_remark);
    }

    @Override
    protected void setViews(Bundle savedInstanceState) {
        // The "detail" extra is required, since later steps call methods on mDetail without a null
        // check.
        mDetail = getIntent().getParcelableExtra("detail");
        mCartGoodsCount = getIntent().getIntExtra("cartNum", 0);
        type = getIntent().getIntExtra("type", 1);
        // The badge shows only when the user is logged in and the count is positive: "cartNum" 3
        // shows "3", while 0 or a missing extra hides it.
        if (LoginChecker.isLogined()) {
            if (mCartGoodsCount > 0) {
                mTvCartGoodsCount.setVisibility(View.VISIBLE);
                mTvCartGoodsCount.setText("" + mCartGoodsCount);
            } else {
                mTvCartGoodsCount.setVisibility(View.GONE);
            }
        } else {
            mTvCartGoodsCount.setVisibility(View.GONE);
        }

        // Both WebViews get the same settings: JavaScript on, no cache, DOM storage on.
        for (WebView wv : mWvs) {
            wv.getSettings().setJavaScriptEnabled(true);//设置WebView支持JavaScript
            wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//不加载缓存内容
            wv.getSettings().setDomStorageEnabled(true);//开启本地DOM存储
            wv.getSettings().setAppCacheEnabled(false);
            wv.setWebViewClient(new WebViewClient() {
                // Loading the link here and returning true keeps every navigated page inside the
                // same WebView.
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
        }

        // Only the describe page loads up front; the remark page loads the first time its tab is
        // chosen.
        mWvs[0].loadUrl("http://picture.shop.example/yuanchaPlatform/promise/index.html?goodsId=" + mDetail.getGoodsId()+"&type="+type);
        // Both flags must be non-null before they are compared; if either equals "0", the
        // no-product panel shows and both buy buttons turn grey.
        if(mDetail.getSaleOut()!=null&&mDetail.getIsUp()!=null){
            if(mDetail.getIsUp().equals("0")||mDetail.getSaleOut().equals("0")){
                mNoProduct.setVisibility(View.VISIBLE);
                mTvAddToCart.setBackgroundColor(getResources().getColor(R.color.color_666666));
                mTvBuyAtOnce.setBackgroundColor(getResources().getColor(R.color.color_666666));
            }
        }
    }

    @Override
    protected void doOtherEvents() {

    }

    @Override
    protected void registerListeners() {
        // One listener serves every control and dispatches on view id; OnClickUtil.isTooFast drops
        // clicks that come too quickly.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!OnClickUtil.isTooFast()) {
                    switch (v.getId()) {
                        case R.id.iv_back:
                            finish();
                            break;
                        case R.id.tv_share:
                            getshareBmp();
                            break;
                        case R.id.ll_customer_service:
                            // Customer service, shop, add-to-cart and buy-now all pass through
                            // loginCheck first, but the cart icon does not.
                            if (LoginChecker.loginCheck(GoodsDetailActivity3.this)) {
                                LoginSampleHelper.getInstance().intoEServicePage(mDetail.getServiceId(), GoodsDetailActivity3.this);
                            }
                            break;
                        case R.id.tv_goods_describe:
                            switchDetailWeb(0);
                            break;
                        case R.id.tv_goods_remark:
                            switchDetailWeb(1);
                            break;
                        case R.id.ll_shop:
                            if (LoginChecker.loginCheck(GoodsDetailActivity3.this)) {
                                Intent intent = new Intent(GoodsDetailActivity3.this, ShopGoodsActivity.class);
                                intent.putExtra("shopId", mDetail.getShopId());
                                startActivity(intent);
                            }
                            break;
                        case R.id.rl_shopping_cart:
                            // The cart opens through HomeActivity with the extra key "cart" rather
                            // than a separate screen.
                            Intent cartIntent = new Intent(GoodsDetailActivity3.this, HomeActivity.class);
                            cartIntent.putExtra("key", "cart");
                            startActivity(cartIntent);
                            break;
                        case R.id.tv_add_to_cart:
                            if (LoginChecker.loginCheck(GoodsDetailActivity3.this)) {
                                addToCart();
                            }
                            break;
                        case R.id.tv_buy_at_once:
                            if (LoginChecker.loginCheck(GoodsDetailActivity3.this)) {
                                // Buy-now skips the cart and hands DirectOrderActivity a
                                // GoodsForOrder built from the goods id, 1, 0 and the detail.
                                GoodsForOrder goods = new GoodsForOrder(mDetail.getGoodsId(), 1, 0, mDetail);
                                Intent intent = new Intent(GoodsDetailActivity3.this, DirectOrderActivity.class);
                                intent.putExtra("goods", goods);
                                startActivity(intent);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        };

        mIvBack.setOnClickListener(listener);
        mTvShare.setOnClickListener(listener);
        mLlCustomerService.setOnClickListener(listener);
        mLlShop.setOnClickListener(listener);
        mRlShoppingCart.setOnClickListener(listener);
        mTvAddToCart.setOnClickListener(listener);
        mTvBuyAtOnce.setOnClickListener(listener);
        // Both tab titles share the listener, which routes them to switchDetailWeb with their
        // index.
        for (TextView item : mTvTitles) {
            item.setOnClickListener(listener);
        }
    }

    /**
     * 切换详情内容
     *
     * @param index
     */
    private void switchDetailWeb(int index) {
        // Choosing the visible tab again does nothing. Going from 0 to 1 hides the describe view,
        // shows the remark view and swaps the title colours.
        if (index != mDetailIndex) {
            mWvs[mDetailIndex].setVisibility(View.INVISIBLE);
            mWvs[index].setVisibility(View.VISIBLE);
            mTvTitles[mDetailIndex].setTextColor(getResources().getColor(R.color.text_dark_2));
            mTvTitles[index].setTextColor(getResources().getColor(R.color.text_green_1));

            // The remark page loads only when index is 1 and its WebView has no URL yet, so later
            // switches keep the loaded page.
            if (TextUtils.isEmpty(mWvs[index].getUrl()) && index == 1) {
                mWvs[index].loadUrl("http://picture.shop.example/yuanchaPlatform/evaluation/index.html?goodsId=" + mDetail.getGoodsId());
            }

            // Updated last, because the steps above use the old index to reset the previous tab.
            mDetailIndex = index;
        }
    }

    /**
     * With no share icon URL, the dialog opens at once with a null bitmap.
     */
    private void getshareBmp() {
        final String shareBmpUrl = mDetail.getShareIconUrl();
        if (TextUtils.isEmpty(shareBmpUrl)) {
            shareToFriend(null);
        } else {
            AbHttpTask.getInstance().addTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Glide's get() blocks, so it runs on an AbHttpTask worker and returns a
                        // 200 by 200 centre-cropped bitmap.
                        final Bitmap bmp = Glide.with(GoodsDetailActivity3.this).load(shareBmpUrl).asBitmap().centerCrop().into(200, 200).get();
                        // The dialog must be shown on the UI thread, so the result is posted back
                        // with runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                shareToFriend(bmp);
                            }
                        });
                    } catch (InterruptedException | ExecutionException e) {
                        e.printStackTrace();
                        // A failed icon load still opens the dialog, with no thumbnail.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                shareToFriend(null);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * 分享
     */
    private void shareToFriend(final Bitmap bmp) {
        ShareDialog dialog = new ShareDialog(this);
        dialog.setItemListener(new ShareDialog.ShareItemListener() {
            @Override
            public void onItemClick(int position) {
                // The URL is rebuilt from mDetail on every click, so parameters never pile up.
                // "a?b=1" becomes "a?b=1&shareContent=…", and "a" becomes "a?shareContent=…".
                String shareUrl = mDetail.getShareUrl();
                if (shareUrl.contains("?")) {
                    // Uri.encode escapes the description so its spaces and symbols do not break
                    // the query string.
                    shareUrl += "&shareContent=" + Uri.encode(mDetail.getShareDes());
                } else {
                    shareUrl += "?shareContent=" + Uri.encode(mDetail.getShareDes());
                }
                // Which item was tapped reaches ShareHelper.toWechat only as the boolean position
                // == 0.
                ShareHelper.toWechat(position == 0, shareUrl, mDetail.getShareTitle(), mDetail.getShareDes(), bmp);
            }
        });
        dialog.show();
    }

    /**
     * Called only from CartAddHandler after a successful add; it shows the badge even if it was
     * hidden, so a count of 0 becomes a visible "1".
     */
    private void addCartGoodsCount() {
        mCartGoodsCount++;
        mTvCartGoodsCount.setVisibility(View.VISIBLE);
        mTvCartGoodsCount.setText("" + mCartGoodsCount);
    }

    /**
     * 添加购物车
     */
    private void addToCart() {
        // The request always adds one unit, with an empty skuDes and packId and isDiy 0; the sku
        // id and bigSpec come from mDetail.
        JSONObject object = new JSONObject();
        try {
            object.put("goodsId", mDetail.getGoodsId());
            object.put("phoneNum", PrefersConfig.getInstance().getAccountPhone());
            object.put("buyCount", 1);
            object.put("skuid", mDetail.getSkuid());
            object.put("skuDes", "");
            object.put("isDiy", 0);
            object.put("packId", "");
            object.put("bigSpec", mDetail.getBigSpec());
            // The handler receives the request's start, result and finish callbacks; a
            // JSONException above skips the request entirely.
            AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/business?methods=addToShoppingCart", object.toString(), new CartAddHandler(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 加入购物车回调
     */
    private static class CartAddHandler extends NetHandler {

        /**
         * A SoftReference keeps a pending request from holding the activity strongly, so each
         * callback checks get() and does nothing once it is cleared.
         */
        private SoftReference<GoodsDetailActivity3> ref;

        public CartAddHandler(GoodsDetailActivity3 act) {
            ref = new SoftReference<GoodsDetailActivity3>(act);
        }

        @Override
        public void netNull() {
            if (ref.get() != null) {
                // netNull reports a missing network with a toast.
                ref.get().showToast(R.string.no_net);
            }
        }

        @Override
        public void netStart() {
            if (ref.get() != null) {
                // The progress dialog opened here is closed in netFinish.
                ref.get().showProgressDialog(R.string.is_submitting);
            }
        }

        @Override
        public void netSuccess(Message msg) {
            // The reference is read once into a local so the activity cannot be cleared between
            // the check and its use.
            GoodsDetailActivity3 act = ref.get();
            if (act != null) {
                try {
                    // The response body arrives as a String in msg.obj.
                    JSONObject object = new JSONObject((String) msg.obj);
                    // Only code "GOOD" counts as success and raises the badge; any other code
                    // shows the server's "content" text.
                    if (object.getString("code").equals("GOOD")) {
                        act.showToast("已加入购物车");
                        act.addCartGoodsCount();
                    } else {
                        act.showToast(object.getString("content"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed body, or a missing "code" or "content" key, falls through to the
                    // parse error toast.
                    act.showToast(R.string.data_parse_error);
                }
            }
        }

        @Override
        public void netFailure() {
            if (ref.get() != null) {
                // netFailure shows a generic unknown-error toast.
                ref.get().showToast(R.string.unknown_error);
            }
        }

        @Override
        public void netFinish() {
            if (ref.get() != null) {
                // Closes the progress dialog opened in netStart.
                ref.get().removeProgressDialog();
            }
        }
    }

}
