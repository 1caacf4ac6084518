/*
 * Drives a teapot customization screen: a first page with pictures, body and capacity pickers and
 * an options row, and a detail page with three tabbed WebViews that is appended below it once
 * layout is measured. After layout, doOtherEvents posts a request for the pot's custom info.
 * MyHandler parses the reply with Gson and hands it to setDiyInfo, which splits the flat item list
 * into body, capacity and option groups. List taps, the options popup and activity results change
 * shared indexes and DiyType state, and refreshTimeAndPrice recomputes days, price and return
 * status from that state. The buy button, or swiping past the last picture, builds a dash-joined
 * id string and opens the order or detail activity.
 */
package com.dallara.diy_teapot.activity;

import android.content.Intent;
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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.conversation.EServiceContact;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.diy_teapot.adapter.MaterialAdapter;
import com.dallara.diy_teapot.entity.DiyType;
import com.dallara.diy_teapot.entity.Material;
import com.dallara.diy_teapot.widget.OuterScrollView;
import com.dallara.diy_teapot.widget.TeapotDiyOptionsPop;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.util.DisplayUtil;
import com.dallara.util.LoginChecker;
import com.dallara.util.MoneyDecimalUtil;
import com.dallara.util.OnClickUtil;
import com.dallara.widget.HorizontialListView;
import com.dallara.yunwang.ChattingOperationCustomSample;
import com.dallara.yunwang.LoginSampleHelper;

import java.lang.ref.SoftReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TeapotDiyActivity extends BaseActivity {
    /**
     * onActivityResult treats a result with this request code as an option selection carrying
     * "type" and "selectId" extras.
     */
    public static int REQUEST_CODE_PIC_SHOW = 0x9FB;
    /**
     * Set by setDiyInfo from the server reply; refreshTimeAndPrice, setGoodsPics and
     * toPlaceOrderPage all read it.
     */
    private DiyInfo mInfo;
    /**
     * Totals rebuilt from scratch on every refreshTimeAndPrice call and passed unchanged to the
     * next activity.
     */
    private double mPrice;
    private int mTime;
    /**
     * Set in setDiyInfo when the item list holds each kind of option group; they drive the options
     * label and are passed to the popup.
     */
    private boolean mHasPack;
    private boolean mHasText;
    private boolean mHasDraw;
    /**
     * The pager shows these images plus one trailing tip page, so the tip page's index equals this
     * list's size.
     */
    private ArrayList<GoodsImg> mCurrPugImgList; // 当前壶坯的图片
    /* 首页 */
    private ImageView mIvBack;
    private View mViewDividerTitle;
    private OuterScrollView mScrollView;
    private LinearLayout mLlScroll;
    private RelativeLayout mRlPackage;
    private LinearLayout mLlPackExpand;
    private ImageView mIvPackageCheck;
    private TextView mTvPackage;
    private ImageView mIvExpandArrow;
    private TextView mTvExpandText;
    private TextView mTvTeapot;
    private TextView mTvArtisan;
    private ViewPager mVpGoodsPics;
    private TextView mTvPicNum;
    private TextView mTvProduceTime;
    private TextView mTvTotalPrice;
    private TextView mTvReturnGoods;
    private HorizontialListView mLvPug;
    private HorizontialListView mLvCapacity;
    private TextView mTvPullUpTip;
    private View mViewOptionDivider;
    private LinearLayout mLlCustomerService;
    private TextView mTvToBuy;
    private ImageView mIvToTop;
    /* 详情页面 */
    private View mViewDetail;
    /**
     * Parallel to mWvs: the tab at index i controls the WebView at index i, and mDetailIndex marks
     * the visible pair.
     */
    private TextView[] mTvsDetail;
    private int mDetailIndex = 0;
    private WebView[] mWvs;
    /**
     * Scroll Y at which the detail page starts; computed only after layout in doOtherEvents.
     */
    private int mDetailTop;
    /**
     * Scroll Y where the first page's content ends; a release beyond it by more than mThreshold
     * snaps to the detail page.
     */
    private int mToFirstPageEndScrollY;
    private boolean mInDetail = false; // 判断当前是否在详情页面
    private final int mThreshold = 300; // 滚动阈值
    /* 壶坯容量 */
    private ArrayList<Material> mPugList = new ArrayList<>();
    private ArrayList<Material> mCapacityList = new ArrayList<>();
    private MaterialAdapter mPugAdapter;
    private MaterialAdapter mCapacityAdapter;
    /**
     * Each index points at the one item in its list whose isChecked is true; the item click
     * handlers keep these in step.
     */
    private int mPugIndex = 0;
    private int mCapacityIndex = 0;
    /* 包装、刻字、刻画 */
    private TeapotDiyOptionsPop mPop;
    /**
     * After setDiyInfo this always holds three entries in the order pack, engrave, draw, with null
     * for any group the server did not send, so every loop over it skips nulls.
     */
    private ArrayList<DiyType> mDiyList = new ArrayList<>();
    /* 传入参数 */
    private String mPotId;

    /**
     * @param act   启动的activity
     * @param potId 壶型ID
     */
    public static void intoActivity(BaseActivity act, String potId) {
        Intent intent = new Intent(act, TeapotDiyActivity.class);
        // The "potId" key must match the one read back in setViews.
        intent.putExtra("potId", potId);
        act.startActivity(intent);
    }

    @Override
    protected int findContentView() {
        return R.layout.activity_teapot_diy;
    }

    @Override
    protected void findViews() {
        // 首页
        mIvBack = (ImageView) findAndCastView(R.id.iv_back);
        mViewDividerTitle = findAndCastView(R.id.view_title_divider);
        mScrollView = (OuterScrollView) findAndCastView(R.id.scrollView);
        mLlScroll = (LinearLayout) findAndCastView(R.id.ll_scroll);
        mRlPackage = (RelativeLayout) findAndCastView(R.id.rl_package);
        mLlPackExpand = (LinearLayout) findAndCastView(R.id.ll_pack_expand);
        mIvPackageCheck = (ImageView) findAndCastView(R.id.iv_package_check);
        mTvPackage = (TextView) findAndCastView(R.id.tv_pack);
        mIvExpandArrow = (ImageView) findAndCastView(R.id.iv_expand_arrow);
        mTvExpandText = (TextView) findAndCastView(R.id.tv_expand_text);
        mTvTeapot = (TextView) findAndCastView(R.id.tv_teapot);
        mTvArtisan = (TextView) findAndCastView(R.id.tv_artisan);
        mVpGoodsPics = (ViewPager) findAndCastView(R.id.vp_goods_pic);
        mTvPicNum = (TextView) findAndCastView(R.id.tv_pic_num);
        mTvProduceTime = (TextView) findAndCastView(R.id.tv_produce_time);
        mTvTotalPrice = (TextView) findAndCastView(R.id.tv_total_price);
        mTvReturnGoods = (TextView) findAndCastView(R.id.tv_return_goods);
        mLvPug = (HorizontialListView) findAndCastView(R.id.lv_material);
        mLvCapacity = (HorizontialListView) findAndCastView(R.id.lv_capacity);
        mTvPullUpTip = (TextView) findAndCastView(R.id.tv_pull_up_tip);
        mViewOptionDivider = findAndCastView(R.id.view_option_divider);
        mLlCustomerService = (LinearLayout) findAndCastView(R.id.ll_customer_service);
        mTvToBuy = (TextView) findAndCastView(R.id.tv_to_buy);
        mIvToTop = (ImageView) findAndCastView(R.id.iv_to_top);
        // 详情页, 布局实例化
        mViewDetail = getLayoutInflater().inflate(R.layout.page_teapot_detail, mLlScroll, false);
        // 详情页, 切换标签
        mTvsDetail = new TextView[]{
                (TextView) mViewDetail.findViewById(R.id.tv_goods_describe),
                (TextView) mViewDetail.findViewById(R.id.tv_goods_remark),
                (TextView) mViewDetail.findViewById(R.id.tv_goods_promise)
        };
        // 详情页, 各标签对应的网页
        mWvs = new WebView[]{
                (WebView) mViewDetail.findViewById(R.id.wv_goods_describe),
                (WebView) mViewDetail.findViewById(R.id.wv_goods_remark),
                (WebView) mViewDetail.findViewById(R.id.wv_goods_promise)
        };
    }

    @Override
    protected void setViews(Bundle savedInstanceState) {
        mPotId = getIntent().getStringExtra("potId");
        mPugAdapter = new MaterialAdapter(this, mPugList);
        mCapacityAdapter = new MaterialAdapter(this, mCapacityList);
        mLvPug.setAdapter(mPugAdapter);
        mLvCapacity.setAdapter(mCapacityAdapter);
        // Each detail WebView runs scripts and DOM storage with the app cache turned off.
        for (final WebView wv : mWvs) {
            wv.getSettings().setJavaScriptEnabled(true);
            wv.getSettings().setDomStorageEnabled(true);
            wv.getSettings().setAppCacheEnabled(false);
            // 设置在WebView内部跳转链接和加载动作
            wv.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    mScrollView.setCanScroll(false);
                    return true;
                }
            });
        }
        // Only the first tab loads up front; the other two load the first time switchDetailWeb
        // shows them.
        mWvs[0].loadUrl("http://picture.pot-shop.example/dingzhi/zishaDingzhi/comIntroduct.html?goodsId=" + mPotId);
    }

    @Override
    protected void registerListeners() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rapid repeat taps are dropped before any action runs.
                if (OnClickUtil.isTooFast()) {
                    return;
                }
                switch (view.getId()) {
                    case R.id.iv_back:
                        finish();
                        break;
                    case R.id.ll_customer_service:
                        // Chat and ordering both require a logged-in user; loginCheck decides
                        // whether to go on.
                        if (LoginChecker.loginCheck(TeapotDiyActivity.this)) {
                            ChattingOperationCustomSample.setAutoMsg(ChattingOperationCustomSample.TYPE_COMMON, null, null, null);
                            EServiceContact contact = new EServiceContact("demo_service");
                            Intent intent = LoginSampleHelper.getInstance().getIMKit()
                                    .getChattingActivityIntent(contact);
                            startActivity(intent);
                        }
                        break;
                    case R.id.tv_to_buy:
                        if (LoginChecker.loginCheck(TeapotDiyActivity.this)) {
                            toPlaceOrderPage(true);
                        }
                        break;
                    case R.id.iv_to_top:
                        // Scrolling to the very top also leaves the detail page, so the to-top
                        // button is hidden.
                        mScrollView.smoothScrollTo(0, 0);
                        mIvToTop.setVisibility(View.INVISIBLE);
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
                    // Tapping the expand row or the check icon both open the same options popup.
                    case R.id.ll_pack_expand:
                    case R.id.iv_package_check:
                        showPackageDiyPop();
                        break;
                }
            }
        };
        mIvBack.setOnClickListener(listener);
        mLlPackExpand.setOnClickListener(listener);
        mIvPackageCheck.setOnClickListener(listener);
        mLlCustomerService.setOnClickListener(listener);
        mTvToBuy.setOnClickListener(listener);
        for (TextView item : mTvsDetail) item.setOnClickListener(listener);
        mIvToTop.setOnClickListener(listener);

        // 壶坯
        mLvPug.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A tap on the current item is ignored; otherwise the old item is unchecked before
                // the new one is checked, so exactly one stays checked. Price and days are
                // recomputed, and the pictures are rebuilt because images are filtered by body id.
                if (position != mPugIndex) {
                    mPugList.get(mPugIndex).setIsChecked(false);
                    mPugList.get(position).setIsChecked(true);
                    mPugAdapter.notifyDataSetChanged();
                    mPugIndex = position;
                    refreshTimeAndPrice();
                    setGoodsPics();
                }
            }
        });
        // 容量
        mLvCapacity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Same single-selection swap as the body list, but capacity does not change the
                // pictures, so only time and price are refreshed.
                if (position != mCapacityIndex) {
                    mCapacityList.get(mCapacityIndex).setIsChecked(false);
                    mCapacityList.get(position).setIsChecked(true);
                    mCapacityAdapter.notifyDataSetChanged();
                    mCapacityIndex = position;
                    refreshTimeAndPrice();
                }
            }
        });
        // wv 滑动操作
        for (final WebView wv : mWvs) {
            wv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // The outer scroll view may move only while this WebView sits at its own top,
                    // so pulling down there can return to the first page. Returning false lets the
                    // WebView still handle the touch.
                    if (wv.getScrollY() == 0) mScrollView.setCanScroll(true);
                    else mScrollView.setCanScroll(false);
                    return false;
                }
            });
        }
        // scrollView 滑动操作
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent me) {
                // Only the finger release triggers snapping; every other event returns false so
                // normal scrolling goes on.
                if (me.getAction() == MotionEvent.ACTION_UP) {
                    int upScrollY = mScrollView.getScrollY();
                    if (mInDetail) {
                        // 在详情页向下拉超过阈值, 回到首页顶部
                        if (mDetailTop - upScrollY >= mThreshold) {
                            mScrollView.smoothScrollTo(0, 0);
                            mInDetail = false;
                            mIvToTop.setVisibility(View.INVISIBLE);
                        }
                        // 在详情页上, 滚动没有超过阈值, 则停留在详情页
                        else {
                            mScrollView.smoothScrollTo(0, mDetailTop);
                            mInDetail = true;
                        }
                    } else {
                        // 仍在第一页范围内, 不需要回弹
                        if (upScrollY <= mToFirstPageEndScrollY) return false;
                        // 拉起幅度<mThreshold, 回弹到首页
                        if (upScrollY <= mToFirstPageEndScrollY + mThreshold) {
                            mScrollView.smoothScrollTo(0, mToFirstPageEndScrollY);
                            mInDetail = false;
                        }
                        // 拉起幅度>mThreshold, 滚动到详情页
                        else if (upScrollY > mToFirstPageEndScrollY + mThreshold) {
                            mScrollView.smoothScrollTo(0, mDetailTop);
                            mInDetail = true;
                            mIvToTop.setVisibility(View.VISIBLE);
                        }
                    }
                    // Consuming the release keeps the scroll view's own onTouchEvent from handling
                    // it, so only the smoothScrollTo above moves the content.
                    return true;
                }
                return false;
            }
        });
        // viewPager 滑动操作
        mVpGoodsPics.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                // Checks run once the pager starts settling after a drag.
                if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    int scrollX = mVpGoodsPics.getScrollX();
                    int position = mVpGoodsPics.getCurrentItem();
                    // 向最后一张左滑
                    if (scrollX >= DisplayUtil.screenWPx() * (mCurrPugImgList.size() - 0.85)) {
                        toPlaceOrderPage(false);
                    }
                    // 停在末尾的提示页时, 退回到最后一张图片
                    if (position == mCurrPugImgList.size()) {
                        mVpGoodsPics.post(new Runnable() {
                            @Override
                            public void run() {
                                mVpGoodsPics.setCurrentItem(mCurrPugImgList.size() - 1);
                            }
                        });
                    } else mTvPicNum.setText((position + 1) + "/" + mCurrPugImgList.size());
                }
            }
        });
    }

    @Override
    protected void doOtherEvents() {
        // Posting to a view defers the measurement until after layout, when the bottoms and tops
        // below hold real values.
        mIvBack.post(new Runnable() {
            @Override
            public void run() {
                // outer_height is the visible band between the title divider and the option
                // divider, and it becomes the detail page's height. mDetailTop is the larger of
                // that band and the tip's bottom. For example, a tip bottom of 2500 and a band of
                // 1750 give mDetailTop 2500, a top margin of 0 and a first-page end of 750.
                mDetailTop = Math.max(mTvPullUpTip.getBottom(), mViewOptionDivider.getTop() -
                        mViewDividerTitle.getBottom());
                int header_height = mDetailTop - mTvPullUpTip.getBottom();
                int outer_height = mViewOptionDivider.getTop() - mViewDividerTitle.getBottom();
                mToFirstPageEndScrollY = mDetailTop - outer_height;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        outer_height);
                // When the first page is shorter than one band, header_height pads the detail page
                // down so its top still lands at mDetailTop.
                params.topMargin = header_height;
                mLlScroll.addView(mViewDetail, params);
                // Hands mDetailTop and slow flinging to the custom scroll view before any snapping
                // happens.
                mScrollView.setThreshold(mDetailTop);
                mScrollView.setSlowFling(true);
            }
        });
        // The request body is a JSON object holding only potId; MyHandler receives the start,
        // success, failure and finish callbacks.
        JSONObject object = new JSONObject();
        try {
            object.put("potId", mPotId);
            AbHttpTask.getInstance().post2("http://203.0.113.7:54321/service/shop/custom?methods=getCustomPotInfo",
                    object.toString(), new MyHandler(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The returned type picks the matching DiyType and only the first match is updated; the
        // popup then redraws from the same shared list.
        if (requestCode == REQUEST_CODE_PIC_SHOW) {
            if (resultCode == RESULT_OK && data != null) {
                String type = data.getStringExtra("type");
                String selectId = data.getStringExtra("selectId");
                for (DiyType item : mDiyList) {
                    if (item != null && item.getType().equals(type)) {
                        item.setSelectId(selectId);
                        break;
                    }
                }
                mPop.refresh();
            }
        }
    }

    // ************************************** static class **************************************
    private static class MyHandler extends NetHandler {
        private SoftReference<TeapotDiyActivity> actRef;

        public MyHandler(TeapotDiyActivity act) {
            actRef = new SoftReference<>(act);
        }

        @Override
        public void netNull() {
            if (actRef.get() != null) actRef.get().showToast(R.string.no_net);
        }

        @Override
        public void netStart() {
            if (actRef.get() != null) actRef.get().showProgressDialog(R.string.is_loading);
        }

        @Override
        public void netSuccess(Message msg) {
            TeapotDiyActivity act = actRef.get();
            if (act == null) return;
            try {
                // A reply whose "code" is "GOOD" carries a "content" object. It is parsed twice:
                // once into DiyInfo by field name and once for its "itemList" array as a list of
                // Material. Any other code shows "content" as a message.
                JSONObject object = new JSONObject((String) msg.obj);
                if (object.getString("code").equals("GOOD")) {
                    Gson gson = new Gson();
                    DiyInfo info = gson.fromJson(object.getString("content"), DiyInfo.class);
                    object = object.getJSONObject("content");
                    // The anonymous TypeToken subclass keeps the generic List<Material> type that
                    // Gson needs.
                    Type type = new TypeToken<List<Material>>() {
                    }.getType();
                    List<Material> list = gson.fromJson(object.getString("itemList"), type);
                    act.setDiyInfo(info, list);
                } else act.showToast(object.getString("content"));
            } catch (JSONException e) {
                act.showToast(R.string.data_parse_error);
                e.printStackTrace();
            }
        }

        @Override
        public void netFailure() {
            if (actRef.get() != null) actRef.get().showToast(R.string.unknown_error);
        }

        @Override
        public void netFinish() {
            if (actRef.get() != null) actRef.get().removeProgressDialog();
        }
    }

    /**
     * Filled by Gson from the reply's "content" object, matching JSON keys to these field names;
     * it is read-only afterwards.
     */
    private static class DiyInfo {
        private String potName;
        private String craftsmanName;
        private float lowerPrice;
        private int cycleTime; // 制作时长(天)
        private String engraveTips;
        private List<GoodsImg> imgList;

        public String getPotName() {
            return potName;
        }

        public String getCraftsmanName() {
            return craftsmanName;
        }

        public float getLowerPrice() {
            return lowerPrice;
        }

        public int getCycleTime() {
            return cycleTime;
        }

        public String getEngraveTips() {
            return engraveTips;
        }

        public List<GoodsImg> getImgList() {
            return imgList;
        }
    }

    /**
     * id ties an image to a body item's itemId, and value is the image address that Glide loads.
     */
    private static class GoodsImg {
        private String id; // 壶坯ID
        private String value;
        private String orderId; // 展示顺序（从小到大）

        public String getOrderId() {
            return orderId;
        }

        public String getId() {
            return id;
        }

        public String getValue() {
            return value;
        }

        private static Comparator<GoodsImg> getComparator() {
            return new Comparator<GoodsImg>() {
                @Override
                public int compare(GoodsImg o1, GoodsImg o2) {
                    // orderId is compared as text, so "10" sorts before "9".
                    return o1.getOrderId().compareTo(o2.getOrderId());
                }
            };
        }
    }

    // ************************************** private method **************************************
    private void setDiyInfo(DiyInfo info, List<Material> list) {
        mInfo = info;
        mTvTeapot.setText("壶型：" + info.getPotName());
        mTvArtisan.setText("匠人：" + info.getCraftsmanName());
        String typeOut = "";
        DiyType diyType = null;
        DiyType packType = null;
        DiyType textType = null;
        DiyType drawType = null;
        // Body and capacity items go to their own lists. Other items are grouped while consecutive
        // items share a type, so pack, pack, engrave gives a pack group of two and an engrave
        // group of one. Any type besides pack and engrave becomes the 刻画 group, and a type that
        // reappears later starts a new group.
        for (Material item : list) {
            String type = item.getItemType();
            if (type.equals("potPug")) mPugList.add(item);
            else if (type.equals("potCapacity")) mCapacityList.add(item);
            else {
                if (type.equals(typeOut)) {
                    if (diyType != null) diyType.addOptionItem(item);
                } else {
                    typeOut = type;
                    if (type.equals("potPack")) {
                        mHasPack = true;
                        diyType = new DiyType("包装", type);
                        packType = diyType;
                    } else if (type.equals("potEngrave")) {
                        mHasText = true;
                        diyType = new DiyType("刻字", type);
                        diyType.setDrawHint(info.getEngraveTips());
                        textType = diyType;
                    } else {
                        mHasDraw = true;
                        diyType = new DiyType("刻画", type);
                        drawType = diyType;
                    }
                    diyType.addOptionItem(item);
                    if (type.equals("potPack")) {
                        // The first pack option starts selected, and the check icon reflects
                        // whether that option changes the price: a zero price shows the unchecked
                        // icon.
                        diyType.setSelectedIndex(0); // 初始化包装的第一个选项
                        if (item.getAffectPrice() == 0) {
                            mIvPackageCheck.setImageResource(R.drawable.notchoice);
                        } else mIvPackageCheck.setImageResource(R.drawable.dochoice);
                    }
                }
            }
        }
        // Fixed slot order pack, engrave, draw; a missing group leaves null in its slot.
        mDiyList.add(packType);
        mDiyList.add(textType);
        mDiyList.add(drawType);
        // Index 0 is the default for both lists, matching the initial mPugIndex and
        // mCapacityIndex; capacities are sorted first so the default is the first in that order.
        mPugList.get(0).setIsChecked(true);
        mPugAdapter.notifyDataSetChanged();
        Collections.sort(mCapacityList, DiyType.getCapacityOrder());
        mCapacityList.get(0).setIsChecked(true);
        mCapacityAdapter.notifyDataSetChanged();
        // With no pack but both engraving options, the label builds as "·刻字·刻画" and the leading
        // dot is stripped to "刻字·刻画".
        String packLabel = "";
        if (mHasPack) packLabel += "包装";
        if (mHasText) packLabel += "·刻字";
        if (mHasDraw) packLabel += "·刻画";
        if (packLabel.startsWith("·")) packLabel = packLabel.substring(1);
        mTvPackage.setText(packLabel);
        refreshTimeAndPrice();
        setGoodsPics();
    }

    /**
     * Builds one ImageView per image of the chosen body, plus a tip image at the end, and installs
     * a new adapter over those fixed views. The new adapter restarts at page 0, matching the "1/n"
     * counter.
     */
    private void setGoodsPics() {
        ViewPager.LayoutParams picParams = new ViewPager.LayoutParams();
        picParams.width = ViewPager.LayoutParams.MATCH_PARENT;
        picParams.height = ViewPager.LayoutParams.MATCH_PARENT;
        List<GoodsImg> listAll = mInfo.getImgList();
        // 先根据壶坯id筛选出对应的图片
        String id = mPugList.get(mPugIndex).getItemId();
        ArrayList<GoodsImg> list = new ArrayList<>();
        // Only images whose id equals the selected body's itemId are kept, then ordered by
        // orderId.
        for (GoodsImg item : listAll) if (item.getId().equals(id)) list.add(item);
        Collections.sort(list, GoodsImg.getComparator());
        mCurrPugImgList = list;
        final int goodsImgSize = list.size();
        mTvPicNum.setText("1/" + goodsImgSize);
        final View[] views = new View[list.size() + 1];
        for (int i = 0; i <= goodsImgSize; i++) {
            ImageView iv = new ImageView(this);
            iv.setLayoutParams(picParams);
            views[i] = iv;
            // 加载商品图片
            if (i < goodsImgSize) Glide.with(this).load(list.get(i).getValue()).into(iv);
            else iv.setImageResource(R.drawable.left_scroll_to_detail);
        }
        mVpGoodsPics.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // One page more than the images, for the trailing tip page that the page-change
                // listener bounces back from.
                return goodsImgSize + 1;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The views are built once per adapter, so pages are attached and detached rather
                // than recreated.
                container.addView(views[position]);
                return views[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(views[position]);
            }
        });
    }

    private void refreshTimeAndPrice() {
        // Days are the pot's base cycle plus the chosen body's and capacity's days plus each
        // option group's time. For example, 10 + 3 + 2 with a 5-day engraving gives "20天周期". Price
        // starts from the body and capacity prices and adds each group's price through
        // MoneyDecimalUtil.sum.
        mTime = (mInfo.getCycleTime() + mPugList.get(mPugIndex).getCycleTime())
                + mCapacityList.get(mCapacityIndex).getCycleTime();
        mPrice = MoneyDecimalUtil.sum(mPugList.get(mPugIndex).getAffectPrice(),
                mCapacityList.get(mCapacityIndex).getAffectPrice());
        int returnAble = 0;
        for (DiyType item : mDiyList) {
            if (item == null) continue;
            mTime += item.getTime();
            mPrice = MoneyDecimalUtil.sum(mPrice, item.getPrice());
            // Any group reporting a non-zero isReturnAble makes the whole order "不可退货".
            returnAble += item.isReturnAble();
        }
        mTvProduceTime.setText(mTime + "天周期");
        mTvTotalPrice.setText("￥" + mPrice);
        if (returnAble == 0) mTvReturnGoods.setText("可退货");
        else mTvReturnGoods.setText("不可退货");
    }

    /**
     * Hides the old WebView, shows the chosen one and swaps the tab colors. The outer scroll is
     * frozen so the chosen page takes the gestures.
     */
    private void switchDetailWeb(int index) {
        if (index != mDetailIndex) {
            mScrollView.setCanScroll(false);
            mWvs[mDetailIndex].setVisibility(View.INVISIBLE);
            mWvs[index].setVisibility(View.VISIBLE);
            mTvsDetail[mDetailIndex].setTextColor(getResources().getColor(R.color.text_dark_2));
            mTvsDetail[index].setTextColor(getResources().getColor(R.color.text_green_1));
            // 选中的webView第一次切换到时才加载网页, 之后不再加载
            if (TextUtils.isEmpty(mWvs[index].getUrl())) {
                if (index == 1) {
                    mWvs[index].loadUrl(
                            "http://picture.pot-shop.example/dingzhi/zishaDingzhi/dzpingjia.html?goodsId=" + mPotId);
                } else if (index == 2) {
                    mWvs[index].loadUrl("http://picture.pot-shop.example/dingzhi/zishaDingzhi/ptotectImgList.html?goodsId=" + mPotId);
                }
            }
            mDetailIndex = index;
        }
    }

    /**
     * 显示包装信息
     */
    private void showPackageDiyPop() {
        // A new popup is built on each open over the shared mDiyList, so selections made in it
        // change the same DiyType objects that pricing and ordering read.
        mPop = new TeapotDiyOptionsPop(this, mDiyList, mHasPack, mHasText, mHasDraw);
        mPop.showAsDropDown(mRlPackage, 0, 3);
        mTvExpandText.setText("收起");
        mIvExpandArrow.setImageResource(R.drawable.click_close_arrow);
        mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // On close, the check icon shows chosen if any group is checked, totals are
                // recomputed, and the expand row returns to its collapsed text and arrow.
                boolean isChecked = false;
                for (DiyType diyItem : mDiyList) {
                    if (diyItem != null && diyItem.isChecked()) {
                        isChecked = true;
                        break;
                    }
                }
                mIvPackageCheck.setImageResource(isChecked ? R.drawable.dochoice : R.drawable.notchoice);
                refreshTimeAndPrice();
                mTvExpandText.setText("展开");
                mIvExpandArrow.setImageResource(R.drawable.click_open_arrow);
            }
        });
    }

    private void toPlaceOrderPage(boolean toOrder) {
        String customId = "";
        String customStr = "";
        String drawText = "";
        DiyType packType = null;
        DiyType textType = null;
        DiyType drawType = null;
        // Groups are found by exact type string; the draw group counts only when its type is
        // exactly "potDraw".
        for (DiyType item : mDiyList) {
            if (item == null) continue;
            String type = item.getType();
            if (type.equals("potPack")) packType = item;
            else if (type.equals("potEngrave")) textType = item;
            else if (type.equals("potDraw")) drawType = item;
        }
        if (packType != null) {
            customStr += "·包装";
            // 有包装时, 选中了则取选中项的Id, 否则取第一项的Id
            if (packType.isChecked()) customId += "-" + packType.getCheckId();
            else customId = customId + "-" + packType.getFirstItemId();
        }
        if (textType != null && textType.isChecked()) {
            customStr = customStr + "·刻字";
            customId += "-" + textType.getCheckId();
            drawText = textType.getDrawText();
            // Choosing engraving with no text shows a prompt and stops before any page opens.
            if (TextUtils.isEmpty(drawText)) {
                showToast("请输入您的刻字内容");
                return;
            }
        }
        if (drawType != null && drawType.isChecked()) {
            customStr = customStr + "·刻画";
            customId += "-" + drawType.getCheckId();
        }
        customId += "-" + mPugList.get(mPugIndex).getItemId(); // 壶坯
        customId += "-" + mCapacityList.get(mCapacityIndex).getItemId(); // 容量
        if (customStr.startsWith("·")) customStr = customStr.substring(1);
        // Dropping the leading dash turns "-p1-t2-u3-c4" into "p1-t2-u3-c4"; body and capacity
        // always add entries, so the string is never empty here.
        customId = customId.substring(1);
        // true comes from the buy button and opens the order page; false comes from swiping past
        // the last picture and opens the detail page. Both get the current body's first image as
        // the cover.
        if (toOrder) {
            TeapotPlaceOrderActivity.intoActivity(this, mPotId, mCurrPugImgList.get(0).getValue(),
                    mInfo.getPotName(), mInfo.getCraftsmanName(), customId, customStr, drawText,
                    mPrice, mTime);
        } else {
            TeapotDetailActivity.intoActivity(this, mPotId, mCurrPugImgList.get(0).getValue(),
                    mInfo.getPotName(), mInfo.getCraftsmanName(), customId, customStr, drawText,
                    mPrice, mTime);
        }
    }
}
