/*
 * Shows one product's detail screen. The screen is built as two stacked "pages" inside one
 * OuterScrollView: a first page with a picture pager, name, spec, price, coupon row and remarks,
 * and a detail page that switches between two WebViews. doOtherEvents posts the goods id;
 * MyHandler parses the reply with Gson and hands it to setDetailInfo, which fills the views and
 * measures the layout to set mDetailTop and mToFirstPageEndScrollY. The scroll view's touch
 * listener uses those two values to snap between the pages. Add-to-cart, buy-now, coupon, shop and
 * service taps all read mDetail, so before the reply arrives they do nothing.
 */
package com.dallara.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveren.activity.R;
import com.dallara.adapter.RemarkAdapter;
import com.dallara.base.BaseActivity;
import com.dallara.diy_teapot.widget.OuterScrollView;
import com.dallara.entity.Coupon;
import com.dallara.entity.GoodsDetail;
import com.dallara.entity.GoodsForOrder;
import com.dallara.entity.RemarkInfo;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.DisplayUtil;
import com.dallara.util.LoginChecker;
import com.dallara.util.OnClickUtil;
import com.dallara.util.ShareHelper;
import com.dallara.widget.ExpandListView;
import com.dallara.widget.dialog.CouponDialog;
import com.dallara.widget.dialog.ShareDialog;
import com.dallara.yunwang.LoginSampleHelper;

import java.lang.ref.SoftReference;
import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsDetailActivity2 extends BaseActivity {

    /**
     * Product id taken from the "goodsId" intent extra; it is sent in the detail and add-to-cart
     * requests and appended to both web page queries.
     */
    private String mGoodsId;

    private ImageView mIvBack;
    private TextView mTvShare;
    private View mViewTitleDivider;
    private LinearLayout mLlCustomerService;
    private LinearLayout mLlShop;
    private RelativeLayout mRlShoppingCart;
    private TextView mTvCartGoodsCount;
    private TextView mTvAddToCart;
    private TextView mTvBuyAtOnce;
    private View mViewBottomDivider;
    private ImageView mIvToTop;

    private OuterScrollView mScrollView;
    private ViewPager mVpGoodsPic;
    private TextView mTvPicNum;
    private TextView mTvName;
    private TextView mTvPrice;
    private TextView tv_standard;
    private RelativeLayout mRlGetCoupon;
    private ImageView mIvMinus;
    private TextView mTvBuyCount;
    private ImageView mIvPlus;
    private LinearLayout mLlRemark;
    private TextView mTvNoRemark;
    private TextView mTvGoodRemarkLabel;
    private TextView mTvGoodRemark;
    private ExpandListView mLvRemark;
    private TextView mTvPullUpTip;
    private LinearLayout mNoProduct;

    private View mViewDetail;
    /**
     * Parallel to mWvs: index 0 is the description tab and index 1 is the remark tab, and
     * switchDetailWeb indexes both arrays with the same value.
     */
    private TextView[] mTvsDetail;
    private WebView[] mWvs;

    /**
     * Index of the visible detail tab; it starts at 0 to match setViews, which loads only web view
     * 0.
     */
    private int mDetailIndex = 0;
    /**
     * True while the scroll view is snapped to the detail page; the ACTION_UP handler reads it to
     * pick which snap rule applies.
     */
    private boolean mInDetail = false;

    /**
     * Quantity for cart and order; it starts at 1 and the minus button never lets it drop below 1.
     */
    private int mBuyCount = 1;
    private int mCartGoodsCount = 0;

    /**
     * Stays null until MyHandler delivers a parsed reply; click handlers test it before using it.
     */
    private GoodsDetail mDetail;
    /**
     * Scroll Y at which the detail page starts; computed after layout in setDetailInfo and 0 until
     * then.
     */
    private int mDetailTop;
    /**
     * Largest scroll Y that still counts as the first page; it is 0 when the first page fits on
     * one screen.
     */
    private int mToFirstPageEndScrollY;
    /**
     * Number of real product pictures; the pager holds one more page than this.
     */
    private int mGoodsPicSize;
    /**
     * Drag distance in pixels past a page boundary needed before a release snaps to the other
     * page.
     */
    private final int mThreshold = 300;

    /**
     * Read from the "type" extra (default 0) and only appended to the description page query.
     */
    private int type;

    @Override
    protected int findContentView() {
        return R.layout.activity_goods_detail2;
    }

    @Override
    protected void findViews() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mTvShare = (TextView) findViewById(R.id.tv_share);
        mViewTitleDivider = findViewById(R.id.view_title_divider);
        mLlCustomerService = (LinearLayout) findViewById(R.id.ll_customer_service);
        mLlShop = (LinearLayout) findViewById(R.id.ll_shop);
        mRlShoppingCart = (RelativeLayout) findViewById(R.id.rl_shopping_cart);
        mTvCartGoodsCount = (TextView) findViewById(R.id.tv_cart_goods_count);
        mTvAddToCart = (TextView) findViewById(R.id.tv_add_to_cart);
        mTvBuyAtOnce = (TextView) findViewById(R.id.tv_buy_at_once);
        mViewBottomDivider = findViewById(R.id.view_bottom_divider);
        mIvToTop = findAndCastView(R.id.iv_to_top);

        mScrollView = (OuterScrollView) findViewById(R.id.scrollView);
        mVpGoodsPic = (ViewPager) findViewById(R.id.vp_goods_pic);
        mTvPicNum = (TextView) findViewById(R.id.tv_pic_num);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvPrice = (TextView) findViewById(R.id.tv_price);
        mRlGetCoupon = (RelativeLayout) findViewById(R.id.rl_get_coupon);
        mIvMinus = (ImageView) findViewById(R.id.iv_minus);
        mTvBuyCount = (TextView) findViewById(R.id.tv_buy_count);
        mIvPlus = (ImageView) findViewById(R.id.iv_plus);
        mLlRemark = findAndCastView(R.id.ll_remark);
        mTvNoRemark = (TextView) findViewById(R.id.tv_no_remark);
        mTvGoodRemarkLabel = findAndCastView(R.id.tv_good_remark_label);
        mTvGoodRemark = (TextView) findViewById(R.id.tv_good_remark);
        mLvRemark = (ExpandListView) findViewById(R.id.lv_remark);
        mTvPullUpTip = (TextView) findViewById(R.id.tv_pull_up_tip);
        mNoProduct =findAndCastView(R.id.ll_no_product);
        tv_standard=findAndCastView(R.id.tv_standard);

        mViewDetail = findViewById(R.id.rl_detail_root);
        mTvsDetail = new TextView[]{
                (TextView) findViewById(R.id.tv_goods_describe),
                (TextView) findViewById(R.id.tv_goods_remark)
        };
        mWvs = new WebView[]{
                (WebView) findViewById(R.id.wv_goods_describe),
                (WebView) findViewById(R.id.wv_goods_remark)
        };
    }

    @Override
    protected void setViews(Bundle savedInstanceState) {
        // Both web views get JavaScript and DOM storage with app cache off, and a client that
        // keeps every link inside the view.
        for (WebView wv : mWvs) {
            wv.getSettings().setJavaScriptEnabled(true);
            wv.getSettings().setDomStorageEnabled(true);
            wv.getSettings().setAppCacheEnabled(false);
            wv.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    // After in-page navigation the outer scroll is frozen so gestures reach the
                    // web content; the web view touch listener turns it back on once that page is
                    // at its top.
                    mScrollView.setCanScroll(false);
                    return true;
                }
            });
        }

        mGoodsId = getIntent().getStringExtra("goodsId");
        type = getIntent().getIntExtra("type",0);
        // Only the description page loads up front; the remark page loads on its first selection
        // in switchDetailWeb.
        mWvs[0].loadUrl("http://images.shop-assets.example/yuanchaPlatform/promise/index.html?goodsId="+mGoodsId+"&type="+type);
        // The cart badge starts hidden for logged-out users, though a successful getCartNum reply
        // with a nonzero count can show it again.
        if (!LoginChecker.isLogined()) {
            mTvCartGoodsCount.setVisibility(View.GONE);
        }
    }

    @Override
    protected void registerListeners() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every click on this shared listener is dropped when OnClickUtil.isTooFast()
                // reports a too-quick repeat.
                if (!OnClickUtil.isTooFast()) {
                    switch (v.getId()) {
                        case R.id.iv_back:
                            finish();
                            break;
                        case R.id.tv_share:
                            getshareBmp();
                            break;
                        case R.id.iv_plus:
                            mBuyCount++;
                            mTvBuyCount.setText("" + mBuyCount);
                            break;
                        case R.id.iv_minus:
                            // Lower bound: from 1 a tap gives 0, which is reset to 1, so the label
                            // stays "1".
                            mBuyCount--;
                            if (mBuyCount <= 0) {
                                mBuyCount = 1;
                            }
                            mTvBuyCount.setText("" + mBuyCount);
                            break;
                        case R.id.rl_get_coupon:
                            if (mDetail != null && LoginChecker.loginCheck(GoodsDetailActivity2.this)) {
                                getCouponList(mDetail.getShopId());
                            }
                            break;
                        case R.id.ll_remark:
                            // Tapping the remark block scrolls to the detail page and selects the
                            // remark tab (index 1).
                            mScrollView.smoothScrollTo(0, mDetailTop);
                            switchDetailWeb(1);
                            break;
                        case R.id.iv_to_top:
                            mScrollView.smoothScrollTo(0, 0);
                            mIvToTop.setVisibility(View.INVISIBLE);
                            break;
                        case R.id.tv_goods_describe:
                            switchDetailWeb(0);
                            break;
                        case R.id.tv_goods_remark:
                            switchDetailWeb(1);
                            break;
                        case R.id.ll_customer_service:
                            if (mDetail != null && LoginChecker.loginCheck(GoodsDetailActivity2.this)) {
                                LoginSampleHelper.getInstance().intoEServicePage(mDetail.getServiceId(), GoodsDetailActivity2.this);
                            }
                            break;
                        case R.id.ll_shop:
                            if (mDetail != null && LoginChecker.loginCheck(GoodsDetailActivity2.this)) {
                                Intent intent = new Intent(GoodsDetailActivity2.this, ShopGoodsActivity.class);
                                intent.putExtra("shopId", mDetail.getShopId());
                                startActivity(intent);
                            }
                            break;
                        case R.id.rl_shopping_cart:
                            // The cart lives inside HomeActivity and is chosen with the "cart"
                            // value under the "key" extra.
                            Intent cartIntent = new Intent(GoodsDetailActivity2.this, HomeActivity.class);
                            cartIntent.putExtra("key","cart");
                            startActivity(cartIntent);
                            break;
                        case R.id.tv_add_to_cart:
                            //如果未下架未售馨
                            if (mDetail != null && mDetail.getSaleOut() != null&&mDetail.getIsUp()!=null) {
                                // Both flags must equal "1"; a null flag or any other value makes
                                // the tap do nothing, and login is checked only after that.
                                if ((mDetail.getSaleOut().equals("1"))&& (mDetail.getIsUp().equals("1"))) {
                                    if (LoginChecker.loginCheck(GoodsDetailActivity2.this)) {
                                        addToCart();
                                    }
                                }
                            }

                            break;
                        case R.id.tv_buy_at_once:

                            if (mDetail != null && mDetail.getSaleOut() != null&& mDetail.getIsUp() != null) {
                                if ((mDetail.getSaleOut().equals("1"))&& (mDetail.getIsUp().equals("1"))) {
                                    if (LoginChecker.loginCheck(GoodsDetailActivity2.this)) {
                                        // Buy-now skips the cart and passes the quantity and the
                                        // whole detail object to the order screen inside a
                                        // GoodsForOrder.
                                        GoodsForOrder goods = new GoodsForOrder(mGoodsId, mBuyCount, 0, mDetail);
                                        Intent intent = new Intent(GoodsDetailActivity2.this, DirectOrderActivity.class);
                                        intent.putExtra("goods", goods);
                                        startActivity(intent);
                                    }
                                }
                            }
                            break;
                    }
                }
            }
        };

        mIvBack.setOnClickListener(listener);
        mTvShare.setOnClickListener(listener);
        mRlGetCoupon.setOnClickListener(listener);
        mIvPlus.setOnClickListener(listener);
        mIvMinus.setOnClickListener(listener);
        mLlRemark.setOnClickListener(listener);
        mLlCustomerService.setOnClickListener(listener);
        mLlShop.setOnClickListener(listener);
        mRlShoppingCart.setOnClickListener(listener);
        mTvAddToCart.setOnClickListener(listener);
        mTvBuyAtOnce.setOnClickListener(listener);
        for (TextView item : mTvsDetail) {
            item.setOnClickListener(listener);
        }
        mIvToTop.setOnClickListener(listener);

        // The outer scroll is enabled only while the touched web view sits at scroll Y 0, so
        // swiping inside a scrolled page moves that page and not the outer view. Returning false
        // leaves the event for the web view itself.
        for (final  WebView wv :mWvs){
            wv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(wv.getScrollY()==0){
                        mScrollView.setCanScroll(true);
                    }  else {
                        mScrollView.setCanScroll(false);
                    }
                    return false;
                }
            });
        }

        // Snap rule on release, traced with mDetailTop=1500, mToFirstPageEndScrollY=800 and
        // threshold 300. On the first page, a release at or below 800 returns false and scrolls
        // normally; a release at 900 (≤1100) snaps back to 800; a release at 1200 snaps to 1500
        // and shows the top button. On the detail page, a release at 1300 (gap 200) snaps back to
        // 1500, and a release at 1100 (gap 400) returns to 0.
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean flag = false;
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    int upScrollY = mScrollView.getScrollY();
                    if(mInDetail) { //图文
                        if(mDetailTop-upScrollY >= mThreshold) {
                            mScrollView.smoothScrollTo(0, 0);
                            mInDetail = false;
                            mIvToTop.setVisibility(View.INVISIBLE);
                        } else {
                            mScrollView.smoothScrollTo(0, mDetailTop);
                            mInDetail = true;
                        }
                        flag = true;
                    } else {
                        if(upScrollY <= mToFirstPageEndScrollY) return flag;
                        if(upScrollY <= mToFirstPageEndScrollY+mThreshold) {
                            mScrollView.smoothScrollTo(0, mToFirstPageEndScrollY);
                            mInDetail = false;
                        } else if(upScrollY > mToFirstPageEndScrollY+mThreshold) {
                            mScrollView.smoothScrollTo(0, mDetailTop);
                            mInDetail = true;
                            mIvToTop.setVisibility(View.VISIBLE);
                        }
                        flag = true;
                    }
                }
                // Returning true consumes the ACTION_UP, so the scroll view's own touch handling
                // does not also process the release on top of the smooth scroll.
                return flag;
            }
        });

        mVpGoodsPic.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                // The check runs once per swipe, when the pager starts settling, using the scroll
                // offset reached at that moment.
                if(state == ViewPager.SCROLL_STATE_SETTLING) {
                    int scrollX = mVpGoodsPic.getScrollX();
                    final int position = mVpGoodsPic.getCurrentItem();

                    // With 3 pictures and a 1080 px screen the limit is 1080×2.15=2322. The last
                    // real page starts at 2160, so dragging about 15% of a screen into the extra
                    // trailing page opens GoodsDetailActivity3 with the detail and cart count.
                    if(scrollX >= DisplayUtil.screenWPx()*(mGoodsPicSize-0.85)) {
                        Intent intent = new Intent(GoodsDetailActivity2.this, GoodsDetailActivity3.class);
                        intent.putExtra("detail", mDetail);
                        intent.putExtra("cartNum", mCartGoodsCount);
                        intent.putExtra("type",0);
                        startActivity(intent);
                    }
                    // The trailing page (index mGoodsPicSize) is never left showing: the pager is
                    // sent back to the last real picture, posted so the change runs after this
                    // callback returns.
                    if(position == mGoodsPicSize) {
                        mVpGoodsPic.post(new Runnable() {
                            @Override
                            public void run() {
                                mVpGoodsPic.setCurrentItem(mGoodsPicSize-1);
                            }
                        });
                    } else {
                        // The counter is 1-based; position 0 of 3 shows "1/3".
                        mTvPicNum.setText((position+1) + "/" + mGoodsPicSize);
                    }
                }
            }
        });



    }

    @Override
    protected void doOtherEvents() {
        // The detail request and the cart-count request run independently, so getCartNum fires
        // whatever the detail call returns; only building the JSON can throw here.
        JSONObject object = new JSONObject();
        try {
            object.put("goodsId", mGoodsId);
            AbHttpTask.getInstance().post2(
                    "http://203.0.113.10:54321/service/teabubble/business?methods=goodsDetailInfos",
                    object.toString(),
                    new MyHandler(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getCartNum();
    }

    /**
     * The only consumer of the detail reply; it stores the reply in mDetail before the
     * availability check and the pager setup, since both read that field.
     */
    private void setDetailInfo(GoodsDetail detail) {
        mDetail = detail;
        hasProduct();
        setGoodsPics();
        mTvName.setText(getString(R.string.name_describe_with_bracket, detail.getGoodsName(), detail.getGoodsDes()));
        StringBuilder builder=new StringBuilder(  );
        // Spec and dynamic properties are joined by ";" with null parts turned into empty text, so
        // spec "500g" with null properties shows "500g;".
        builder.append(detail.getGoodsSpec()==null?"":detail.getGoodsSpec()).append(";").append(detail.getGoodsDynamicProperties()==null?"":detail.getGoodsDynamicProperties());
        tv_standard.setText(builder);
        mTvPrice.setText("￥" + detail.getGoodsPrice());

        // The coupon row is only ever made visible, and only when hasCoupon is exactly "1".
        if (detail.getHasCoupon().equals("1")) {
            mRlGetCoupon.setVisibility(View.VISIBLE);
        }

        String goodRemark = detail.getGoodRemark();
        // An empty rating or "0%" counts as no remarks; otherwise the label and the rating text
        // are shown together.
        if (TextUtils.isEmpty(goodRemark) || goodRemark.equals("0%")) {
            mTvNoRemark.setVisibility(View.VISIBLE);
        } else {
            mTvGoodRemarkLabel.setVisibility(View.VISIBLE);
            mTvGoodRemark.setVisibility(View.VISIBLE);
            mTvGoodRemark.setText(goodRemark);
        }
        List<RemarkInfo> remarkList = detail.getRemarkList();
        // The remark list gets an adapter only when the reply holds at least one remark.
        if (remarkList != null && !remarkList.isEmpty()) {
            mLvRemark.setAdapter(new RemarkAdapter(this, remarkList));
        }

        // Posted so it runs after layout, when the divider and tip positions hold measured values.
        // Example: contentTop=100 and contentBottom=1700 give a 1600 px visible area. A tip bottom
        // of 1200 gives a 400 margin, which pushes the tip down so the first page fills the
        // screen, with mDetailTop=1600 and end 0. A tip bottom of 2000 gives margin 0,
        // mDetailTop=2000 and end 400.
        mIvBack.post(new Runnable() {
            @Override
            public void run() {
                int contentTop = mViewTitleDivider.getBottom();
                int contentBottom = mViewBottomDivider.getTop();
                int pullTipBottom = mTvPullUpTip.getBottom();
                int pullTipMarginTop = Math.max(contentBottom - contentTop - pullTipBottom, 0);

                if (pullTipMarginTop == 0) {
                    mDetailTop = pullTipBottom;
                    mToFirstPageEndScrollY = pullTipBottom - (contentBottom - contentTop);
                } else {
                    mDetailTop = contentBottom - contentTop;
                    mToFirstPageEndScrollY = 0;
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                            mTvPullUpTip.getLayoutParams();
                    params.topMargin = pullTipMarginTop;
                    mTvPullUpTip.setLayoutParams(params);
                }
                // The detail page is sized to exactly one visible area, so snapping to mDetailTop
                // shows it edge to edge.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mViewDetail.getLayoutParams();
                params.height = contentBottom - contentTop;
                mViewDetail.setLayoutParams(params);

                // The scroll view receives the detail page start and turns on slow fling only
                // after the offsets are known.
                mScrollView.setThreshold(mDetailTop);
                mScrollView.setSlowFling(true);
            }
        });

        // Tapping any remark row does the same as tapping the remark block.
        mLvRemark.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mScrollView.smoothScrollTo(0, mDetailTop);
                switchDetailWeb(1);
            }
        });
    }

    /**
     * A "0" in either flag shows the unavailable banner and greys both buy buttons. Nothing here
     * reverts them, and the click handlers check the same flags on their own.
     */
    private void hasProduct() {
        if(mDetail!=null&&mDetail.getSaleOut()!=null&&mDetail.getIsUp()!=null){
            if(mDetail.getIsUp().equals("0")||mDetail.getSaleOut().equals("0")){
                mNoProduct.setVisibility(View.VISIBLE);
                mTvAddToCart.setBackgroundColor(getResources().getColor(R.color.no_product_gray));
                mTvBuyAtOnce.setBackgroundColor(getResources().getColor(R.color.no_product_gray));
            }
        }

    }

    /**
     * Splits the comma-separated URLs; "a,b,c" gives 3 pictures, the counter "1/3" and 4 pager
     * pages.
     */
    private void setGoodsPics() {
        ViewPager.LayoutParams picParams = new ViewPager.LayoutParams();
        picParams.width = ViewPager.LayoutParams.MATCH_PARENT;
        picParams.height = ViewPager.LayoutParams.MATCH_PARENT;

        final String[] urlArray = mDetail.getGoodsImgUrls().split(",");
        final int goodsImgSize = urlArray.length;
        mGoodsPicSize = goodsImgSize;
        mTvPicNum.setText("1/" + goodsImgSize);

        // The pages are built once and kept: one Glide-loaded ImageView per URL plus a final
        // static image that leads into the detail screen.
        final View[] views = new View[goodsImgSize + 1];
        for (int i = 0; i <= goodsImgSize; i++) {
            ImageView iv = new ImageView(this);
            iv.setLayoutParams(picParams);
            views[i] = iv;
            if (i < goodsImgSize) {
                Glide.with(this).load(urlArray[i]).centerCrop()
                        .placeholder(R.drawable.default_tea_large)
                        .into(iv);
            } else {
                iv.setImageResource(R.drawable.left_scroll_to_detail);
            }
        }

        // The adapter reuses the stored views: instantiateItem adds views[position] and
        // destroyItem removes it, so revisiting a page re-adds the same ImageView without
        // reloading it.
        PagerAdapter adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return goodsImgSize + 1;
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(views[position]);
                return views[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(views[position]);
            }
        };
        mVpGoodsPic.setAdapter(adapter);
    }

    /**
     * Selecting the tab already shown does nothing. Otherwise the outer scroll is frozen until a
     * touch finds the new web view at its top, visibility and tab colours swap, and the remark
     * page loads only the first time it is shown (while its URL is still empty).
     */
    private void switchDetailWeb(int index) {
        if(index != mDetailIndex) {
            mScrollView.setCanScroll(false);
            mWvs[mDetailIndex].setVisibility(View.INVISIBLE);
            mWvs[index].setVisibility(View.VISIBLE);
            mTvsDetail[mDetailIndex].setTextColor(getResources().getColor(R.color.text_dark_2));
            mTvsDetail[index].setTextColor(getResources().getColor(R.color.text_green_1));

            if (TextUtils.isEmpty(mWvs[index].getUrl()) && index == 1){
                mWvs[index].loadUrl("http://images.shop-assets.example/yuanchaPlatform/evaluation/index.html?goodsId=" + mGoodsId);
            }
            mDetailIndex = index;
        }
    }

    /**
     * Needs mDetail for the icon URL. With no icon it shares at once without a picture; otherwise
     * Glide's blocking get() runs on an AbHttpTask task, loading a 200×200 centre-cropped bitmap.
     * Both success and failure go back through runOnUiThread, because the share dialog must be
     * built on the UI thread, and a failed load still shares without a picture.
     */
    private void getshareBmp(){
        if (mDetail == null) {
            return;
        }
        final String shareBmpUrl = mDetail.getShareIconUrl();
        if(TextUtils.isEmpty(shareBmpUrl)) {
            shareToFriend(null);
        } else {
            AbHttpTask.getInstance().addTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        final Bitmap bmp = Glide.with(GoodsDetailActivity2.this)
                                .load(shareBmpUrl)
                                .asBitmap()
                                .centerCrop()
                                .into(200,200)
                                .get();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                shareToFriend(bmp);
                            }
                        });
                    } catch (InterruptedException | ExecutionException e) {
                        e.printStackTrace();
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
     * Each dialog item builds the link by adding the percent-encoded share description as
     * shareContent, with "&" when the URL already has a query and "?" otherwise. It then passes
     * whether item 0 was chosen to ShareHelper.toWechat.
     */
    private void shareToFriend(final Bitmap bmp) {
        ShareDialog d = new ShareDialog(this);
        d.setItemListener(new ShareDialog.ShareItemListener() {
            @Override
            public void onItemClick(int position) {
                String shareUrl = mDetail.getShareUrl();
                if(shareUrl.contains("?")) {
                    shareUrl += "&shareContent="+Uri.encode(mDetail.getShareDes());
                } else {
                    shareUrl += "?shareContent="+Uri.encode(mDetail.getShareDes());
                }
                ShareHelper.toWechat(position==0,shareUrl,mDetail.getShareTitle(), mDetail.getShareDes(),bmp);
            }
        });
        d.show();
    }

    /**
     * The cart count is requested by the stored account phone number; CartNumHandler applies the
     * reply.
     */
    private void getCartNum() {
        JSONObject object = new JSONObject();
        try {
            object.put("phoneNum", PrefersConfig.getInstance().getAccountPhone());
            AbHttpTask.getInstance().post2(
                    "http://203.0.113.10:54321/service/teabubble/business?methods=goodsInCratCount",
                    object.toString(),
                    new CartNumHandler(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A count of 0 hides the badge; any other value shows it with that number.
     */
    private void setCartGoodsCount(int count) {
        mCartGoodsCount = count;
        if(count == 0) {
            mTvCartGoodsCount.setVisibility(View.GONE);
        } else {
            mTvCartGoodsCount.setVisibility(View.VISIBLE);
            mTvCartGoodsCount.setText("" + count);
        }
    }

    /**
     * Updates the badge locally instead of fetching again: 2 in the cart plus a buy count of 3
     * shows 5.
     */
    private void addCartGoodsCount() {
        mCartGoodsCount += mBuyCount;
        mTvCartGoodsCount.setVisibility(View.VISIBLE);
        mTvCartGoodsCount.setText("" + mCartGoodsCount);
    }

    /**
     * Sends the current quantity with the sku id and bigSpec from mDetail; skuDes and packId go
     * out empty and isDiy as 0.
     */
    private void addToCart() {
        JSONObject object = new JSONObject();
        try {
            object.put("goodsId", mGoodsId);
            object.put("phoneNum", PrefersConfig.getInstance().getAccountPhone());
            object.put("buyCount", mBuyCount);
            object.put("skuid", mDetail.getSkuid());
            object.put("skuDes", "");
            object.put("isDiy", 0);
            object.put("packId", "");
            object.put("bigSpec", mDetail.getBigSpec());
            AbHttpTask.getInstance().post2(
                    "http://203.0.113.10:54321/service/teabubble/business?methods=addToShoppingCart",
                    object.toString(),
                    new CartAddHandler(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Looks up coupons for the product's shop; CouponHandler shows them in a dialog.
     */
    private void getCouponList(String shopId) {
        JSONObject object = new JSONObject();
        try {
            object.put("phoneNum", PrefersConfig.getInstance().getAccountPhone());
            object.put("shopId", shopId);
            AbHttpTask.getInstance().post2(
                    "http://203.0.113.10:54321/service/teabubble/business?methods=storeCouponInfos",
                    object.toString(),
                    new CouponHandler(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each response handler holds the activity only through a SoftReference, and every callback
     * re-reads it and does nothing once it has been cleared.
     */
    private static class CouponHandler extends NetHandler {
        private SoftReference<GoodsDetailActivity2> ref;

        public CouponHandler (GoodsDetailActivity2 act) {
            ref = new SoftReference<>(act);
        }

        @Override
        public void netNull() {
            if(ref.get() != null) {
                ref.get().showToast(R.string.no_net);
            }
        }

        @Override
        public void netStart() {
            if(ref.get() != null) {
                ref.get().showProgressDialog(R.string.is_loading);
            }
        }

        /**
         * On code "GOOD" it reads content.couponList as a List<Coupon>, using a TypeToken because
         * a generic list type cannot be given as a plain class; any other code shows content as a
         * toast.
         */
        @Override
        public void netSuccess(Message msg) {
            GoodsDetailActivity2 act = ref.get();
            if(act != null) {
                try {
                    JSONObject object = new JSONObject((String) msg.obj);
                    if(object.getString("code").equals("GOOD")) {
                        object = object.getJSONObject("content");
                        Type type = new TypeToken<List<Coupon>>(){}.getType();
                        List<Coupon> list = new Gson().fromJson(object.getString("couponList"), type);
                        new CouponDialog(act, list).show();
                    } else {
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
            if(ref.get() != null) {
                ref.get().showToast(R.string.unknown_error);
            }
        }

        @Override
        public void netFinish() {
            if(ref.get() != null) {
                ref.get().removeProgressDialog();
            }
        }
    }

    /**
     * Handles the detail reply: it shows a progress dialog for the request and passes a parsed
     * GoodsDetail to setDetailInfo.
     */
    private static class MyHandler extends NetHandler {
        private SoftReference<GoodsDetailActivity2> mRef;

        public MyHandler(GoodsDetailActivity2 act) {
            mRef = new SoftReference<>(act);
        }

        @Override
        public void netNull() {
            if(mRef.get() != null) {
                mRef.get().showToast(R.string.no_net);
            }
        }

        @Override
        public void netStart() {
            if(mRef.get() != null) {
                mRef.get().showProgressDialog(R.string.is_loading);
            }
        }

        @Override
        public void netSuccess(Message msg) {
            GoodsDetailActivity2 act = mRef.get();
            if(act != null) {
                try {
                    JSONObject object = new JSONObject((String) msg.obj);
                    if(object.getString("code").equals("GOOD")) {
                        // The content string becomes a GoodsDetail; a null result is ignored,
                        // leaving the screen unfilled.
                        GoodsDetail detail = new Gson().fromJson(object.getString("content"), GoodsDetail.class);
                        if(detail != null) {
                            act.setDetailInfo(detail);
                        }
                    } else {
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
            if(mRef.get() != null) {
                mRef.get().showToast(R.string.unknown_error);
            }
        }

        @Override
        public void netFinish() {
            if(mRef.get() != null) {
                mRef.get().removeProgressDialog();
            }
        }
    }

    /**
     * Overrides only netSuccess, so a failed or offline count request shows nothing and leaves the
     * badge as it was.
     */
    private static class CartNumHandler extends NetHandler {
        private SoftReference<GoodsDetailActivity2> ref;

        public CartNumHandler (GoodsDetailActivity2 act) {
            ref = new SoftReference<>(act);
        }

        @Override
        public void netSuccess(Message msg) {
            GoodsDetailActivity2 act = ref.get();
            if(act != null) {
                try {
                    JSONObject object = new JSONObject((String) msg.obj);
                    if(object.getString("code").equals("GOOD")) {
                        // On "GOOD", content holds the count as an integer; any other code is
                        // ignored silently.
                        act.setCartGoodsCount(object.getInt("content"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Handles the add-to-cart reply; its progress dialog uses the submitting text instead of the
     * loading text.
     */
    private static class CartAddHandler extends NetHandler {
        private SoftReference<GoodsDetailActivity2> ref;

        public CartAddHandler (GoodsDetailActivity2 act) {
            ref = new SoftReference<>(act);
        }

        @Override
        public void netNull() {
            if(ref.get() != null) {
                ref.get().showToast(R.string.no_net);
            }
        }

        @Override
        public void netStart() {
            if(ref.get() != null) {
                ref.get().showProgressDialog(R.string.is_submitting);
            }
        }

        @Override
        public void netSuccess(Message msg) {
            GoodsDetailActivity2 act = ref.get();
            if(act != null) {
                try {
                    JSONObject object = new JSONObject((String) msg.obj);
                    if(object.getString("code").equals("GOOD")) {
                        act.showToast("已加入购物车");
                        // After a successful add the badge grows by the current buy count without
                        // asking the server again.
                        act.addCartGoodsCount();
                    } else {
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
            if(ref.get() != null) {
                ref.get().showToast(R.string.unknown_error);
            }
        }

        @Override
        public void netFinish() {
            if(ref.get() != null) {
                ref.get().removeProgressDialog();
            }
        }
    }
}
