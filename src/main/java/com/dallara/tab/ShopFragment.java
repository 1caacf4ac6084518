/*
 * Shows a filterable, pageable product list under an auto-rotating advertisement pager and an
 * exchange-entry image. The filter fields (city, coordinates, identity, tea category, distance,
 * order) are kept as strings, and getProductList sends them all in one request whose reply
 * mHandler merges into mList. A pull-down refresh replaces the list and a pull-up load appends to
 * it, with mBeginId, mDirection and mPageHelp carrying the paging position between calls. Ads come
 * from requestAds, whose reply rebuilds the pager in refreshAds, while adHandler drives two
 * timers: one advances the page every 6 seconds and one refetches the ads every hour. Under low
 * memory while in the background, ad images are swapped for placeholders and hasReleased is set,
 * and onStart or setForeground reloads them.
 */
package com.dallara.tab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveren.activity.R;
import com.dallara.activity.ExchangeListActivity;
import com.dallara.activity.JustWebActivity;
import com.dallara.activity.ProductDetailActivity;
import com.dallara.activity.QueryAreaActivity;
import com.dallara.activity.ScreeningTeaActivity;
import com.dallara.adapter.TeaProductAdapter;
import com.dallara.base.BaseFragment;
import com.dallara.constant.GlobalValue;
import com.dallara.entity.AdColumn;
import com.dallara.entity.ProductOutlineInfo;
import com.dallara.entity.SyncBundle;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.image.ImageLoader;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.DisplayUtil;
import com.dallara.util.LocationHelper;
import com.dallara.widget.pullrefreshview.AbPullToRefreshView;
import com.dallara.widget.ChappViewPager;
import com.dallara.widget.pop.ExpandOptionsPop;
import com.dallara.widget.MyRelativeLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ShopFragment
 * 商城
 */

public class ShopFragment extends BaseFragment {

    /**
     * Message codes for adHandler: one advances the ad pager, the other refetches the ad list.
     */
    private static final int MSG_SWITCH_ADS = 1001;
    private static final int MSG_REQUEST_ADS = 1002;
    //广告切换延时
    private static final int ADS_SWITCH_DELAY = 6000;
    //广告请求延时
    private static final int ADS_REQUEST_DELAY = 1 * 60 * 60 * 1000;
    /**
     * Request codes that let onActivityResult tell the area picker's result from the tea-category
     * screen's result.
     */
    private static final int REQUEST_CODE_GET_AREA = 111;
    private static final int REQUEST_CODE_TEA_TYPE = 112;
    /**
     * Sent as maxSize, so each list request asks for at most ten products.
     */
    private static final String LOADSIZE = "10";

    /**
     * Dimming view handed to every ExpandOptionsPop.
     */
    private View view_dark;
    private LinearLayout ll_select_identify, ll_select_type, ll_select_distance, ll_select_order,
            ll_points;
    private TextView tv_select_identify, tv_select_type, tv_select_distance, tv_select_order,
            tv_location;
    private AbPullToRefreshView pullview;
    private ListView listView;
    private MyRelativeLayout rl_scroll;
    //限时兑换
    private ImageView iv_coin;
    //广告页
    private ViewPager vp_ads;
    private ProgressBar pb_ads;
    /**
     * Category positions returned by the tea screen, passed back to it so it reopens with the same
     * selection.
     */
    private int firstIndex = 0;
    private int secondIndex = 0;
    /**
     * Starts at -1 so the auto-switch message does nothing until an ad reply has set a real count.
     */
    private int adsCount = -1;
    //当前广告索引
    private int currIndex = 0;
    /**
     * Each ad has an entry at the same index in picViews (its pager image) and in pointViews (its
     * indicator dot), and the ad data itself is in adList; refreshAds rebuilds all three together.
     */
    private ArrayList<ImageView> picViews = new ArrayList<ImageView>(8);
    private ArrayList<ImageView> pointViews = new ArrayList<ImageView>(8);
    private ArrayList<AdColumn> adList = new ArrayList<AdColumn>(8);

    private TeaProductAdapter mAdapter;
    private ArrayList<ProductOutlineInfo> mList;
    private ExpandOptionsPop popIdentify;
    private ExpandOptionsPop popDistance;
    private ExpandOptionsPop popOrder;

    /**
     * An empty city means no city filter; setViews and onActivityResult leave it empty and show
     * the fallback label instead.
     */
    private String mCity = "";
    private String mLatitude = "";
    private String mLongitude = "";
    /**
     * Product id at the edge of the current list that paging starts from; it is empty for a first
     * load.
     */
    private String mBeginId = "";
    //0:刷新; -1:上拉加载;
    private String mDirection = "0";
    private String mDistance = "";
    private String mProductType = "";
    /**
     * "-1" is the value the tea-category result uses for "no second category" and is the initial
     * value for both codes.
     */
    private String mFirstTeaCode = "-1";
    private String mSecondTeaCode = "-1";
    //1:按照距离, 2:按照时间; 3:按照浏览量;
    private String mOrder = "2";
    /**
     * Sort key of the last listed item, sent so the server can continue a pull-up load; a header
     * refresh resets it to empty.
     */
    private String mPageHelp = "";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop, container, false);
        findViews(view);
        setViews(savedInstanceState);
        registerListeners();
        getLocation();
        // Removes any pending refetch before queueing a new one, so a recreated view does not
        // leave two hourly timers running.
        adHandler.removeMessages(MSG_REQUEST_ADS);
        adHandler.sendEmptyMessageDelayed(MSG_REQUEST_ADS, ADS_REQUEST_DELAY);
        // Fetches the ads right away; the delayed message only covers later refreshes.
        requestAds();
        return view;
    }

    private void findViews(View view) {
        ll_select_identify = (LinearLayout) view.findViewById(R.id.ll_select_identify);
        ll_select_type = (LinearLayout) view.findViewById(R.id.ll_select_type);
        ll_select_distance = (LinearLayout) view.findViewById(R.id.ll_select_distance);
        ll_select_order = (LinearLayout) view.findViewById(R.id.ll_select_order);
        tv_select_identify = (TextView) view.findViewById(R.id.tv_select_identify);
        tv_select_type = (TextView) view.findViewById(R.id.tv_select_type);
        tv_select_distance = (TextView) view.findViewById(R.id.tv_select_distance);
        tv_select_order = (TextView) view.findViewById(R.id.tv_select_order);
        pullview = (AbPullToRefreshView) view.findViewById(R.id.pullview);
        listView = (ListView) view.findViewById(R.id.listview);
        tv_location = (TextView) view.findViewById(R.id.tv_location);
        view_dark = view.findViewById(R.id.view_dark);
        rl_scroll = (MyRelativeLayout) view.findViewById(R.id.rl_scroll);
        vp_ads = (ChappViewPager) view.findViewById(R.id.vp_ads);
        pb_ads = (ProgressBar) view.findViewById(R.id.pb_ads);
        ll_points = (LinearLayout) view.findViewById(R.id.ll_points);
        iv_coin = (ImageView) view.findViewById(R.id.iv_coin);
    }

    private void setViews(Bundle savedInstanceState) {
        // Links the scroll container to the pull view it wraps.
        rl_scroll.setPullView(pullview);
        mList = new ArrayList<ProductOutlineInfo>();
        // mList is handed to the adapter, so later changes to mList show after
        // notifyDataSetChanged.
        mAdapter = new TeaProductAdapter(mActivity, mList, mActivity.getKeeper());
        listView.setAdapter(mAdapter);
        String city = PrefersConfig.getInstance().getDefaultCity();
        // Without a saved city, only the label shows the fallback text and mCity stays empty, so
        // no city filter is sent.
        if (city.isEmpty()) {
            city = "全国";
        } else {
            mCity = city;
        }
        tv_location.setText(city);
    }

    private void registerListeners() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ll_select_identify:
                        showIdentifyPop();
                        break;
                    case R.id.ll_select_type:
                        Intent teaIntent = new Intent(mActivity, ScreeningTeaActivity.class);
                        // Passes the current category positions so the screening screen can show
                        // the existing selection.
                        teaIntent.putExtra("firstIndex", firstIndex);
                        teaIntent.putExtra("secondIndex", secondIndex);
                        startActivityForResult(teaIntent, REQUEST_CODE_TEA_TYPE);
                        break;
                    case R.id.ll_select_distance:
                        showDistancePop();
                        break;
                    case R.id.ll_select_order:
                        showOrderPop();
                        break;
                    case R.id.tv_location:
                        Intent intent = new Intent(mActivity, QueryAreaActivity.class);
                        startActivityForResult(intent, REQUEST_CODE_GET_AREA);
                        break;
                    case R.id.iv_coin:
                        startActivity(new Intent(mActivity, ExchangeListActivity.class));
                        break;
                    default:
                        break;
                }
            }
        };
        tv_location.setOnClickListener(listener);
        ll_select_identify.setOnClickListener(listener);
        ll_select_type.setOnClickListener(listener);
        ll_select_distance.setOnClickListener(listener);
        ll_select_order.setOnClickListener(listener);
        iv_coin.setOnClickListener(listener);
        //刷新加载
        pullview.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(AbPullToRefreshView view) {
                // On an empty list the paging fields keep their current values, so a first load
                // uses an empty mBeginId.
                if (!mList.isEmpty()) {
                    mDirection = "0";
                    // A refresh starts from the first (newest shown) product id with direction
                    // "0", which netSuccess treats as replace.
                    mBeginId = mList.get(0).getProductId();
                }
                mPageHelp = "";
                getProductList();
            }
        });
        // A pull-up load needs a non-empty list to take the last product id and its sort key from.
        pullview.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {
            @Override
            public void onFooterLoad(AbPullToRefreshView view) {
                if (!mList.isEmpty()) {
                    mDirection = "-1";
                    // Direction "-1" makes netSuccess append rather than clear; refreshPageHelp
                    // reads the same last item.
                    mBeginId = mList.get(mList.size() - 1).getProductId();
                    refreshPageHelp();
                }
                getProductList();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mActivity, ProductDetailActivity.class);
                // The position indexes mList directly because this list view gets no header views
                // here.
                intent.putExtra("productId", mList.get(position).getProductId());
                intent.putExtra("viewType", "1");
                startActivity(intent);
            }
        });
        //广告自动切换
        vp_ads.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false below leaves the pager free to handle the swipe; this listener
                // only pauses and resumes the auto-switch timer.
                switch (event.getAction()) {
                    //按住
                    case MotionEvent.ACTION_DOWN:
                        //移动
                    case MotionEvent.ACTION_MOVE:
                        // While a finger is down or moving, the pending auto-advance is dropped so
                        // the page does not jump under the user.
                        adHandler.removeMessages(MSG_SWITCH_ADS);
                        break;
                    //移出|抬起
                    case MotionEvent.ACTION_OUTSIDE:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // When the touch ends the timer restarts, so the next auto-advance comes 6
                        // seconds after release.
                        adHandler.sendEmptyMessageDelayed(MSG_SWITCH_ADS, ADS_SWITCH_DELAY);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        vp_ads.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // Moves the highlight: the old page's dot gets point_checked and the new page's
                // dot gets msg_count_bg, matching the drawables refreshAds gives to the first dot
                // and to the rest.
                pointViews.get(currIndex).setImageResource(R.drawable.point_checked);
                pointViews.get(arg0).setImageResource(R.drawable.msg_count_bg);
                currIndex = arg0;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * 获取地址信息
     */
    private void getLocation() {
        //获取位置并请求数据
        new LocationHelper() {
            @Override
            public void doAfterGetLoc(String addr, String lng, String lat, String city) {
                // Live coordinates are kept for the list only when no city was chosen or the
                // chosen city is the one located, so results are not sorted by distance from a
                // different city.
                String defaultCity = PrefersConfig.getInstance().getDefaultCity();
                if (lng != null && !lng.isEmpty()) {
                    if (defaultCity.isEmpty() || defaultCity.equals(city)) {
                        mLatitude = lat;
                        mLongitude = lng;
                    }
                    // Coordinates that were found are saved every time, even when the chosen city
                    // differs.
                    PrefersConfig.getInstance().setLatitude(lat);
                    PrefersConfig.getInstance().setLongitude(lng);
                } else {
                    // With no usable fix, the last saved coordinates are used instead.
                    mLatitude = PrefersConfig.getInstance().getLatitude();
                    mLongitude = PrefersConfig.getInstance().getLongitude();
                }
                // Starts a header refresh once the coordinates are settled.
                pullview.headerRefreshing();
            }
        };
    }

    /**
     * 获取商城产品列表
     */
    private void getProductList() {
        JSONObject jObject = new JSONObject();
        try {
            // Each filter field goes into the request as a string, so an unset filter is sent as
            // an empty string or "-1" rather than left out.
            jObject.put("maxSize", LOADSIZE);
            jObject.put("beginId", mBeginId);
            jObject.put("direction", mDirection);
            jObject.put("lng", mLongitude);
            jObject.put("lat", mLatitude);
            jObject.put("city", mCity);
            jObject.put("productType", mProductType);
            jObject.put("pageHelp", mPageHelp);
            jObject.put("order", mOrder);
            jObject.put("firstCategoryCode", mFirstTeaCode);
            jObject.put("secondCategoryCode", mSecondTeaCode);
            jObject.put("distance", mDistance);
            // The reply goes to mHandler, which updates mList and closes whichever pull indicator
            // is active.
            AbHttpTask.getInstance().post("http://shop.example:8099/tea/androidProduct/queryProductList.do", jObject.toString(),
                    mHandler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private NetHandler mHandler = new NetHandler() {

        @Override
        public void netNull() {
            mActivity.showToast(R.string.no_net);
            // Closes whichever indicator is running so the pull view does not stay in its loading
            // state when there is no network.
            if (pullview.isRefreshing()) {
                pullview.onHeaderRefreshFinish();
            }
            if (pullview.isLoading()) {
                pullview.onFooterLoadFinish();
            }
        }

        @Override
        public void netSuccess(Message msg) {
            try {
                JSONObject jObject = new JSONObject((String) msg.obj);
                // The list is only touched when result equals "000"; any other value shows a
                // load-failure toast and keeps the current items.
                if (jObject.getString("result").equals("000")) {
                    Type type = new TypeToken<List<ProductOutlineInfo>>() {
                    }.getType();
                    List<ProductOutlineInfo> tmpList = new Gson().fromJson(jObject.getString(
                            "productOutlineList"), type);
                    // Directions "0" and "1" replace the list; any other value, such as "-1" from
                    // a pull-up load, appends the new page after the existing items.
                    if (mDirection.equals("1") || mDirection.equals("0")) {
                        mList.clear();
                    }
                    mList.addAll(tmpList);
                    mAdapter.notifyDataSetChanged();
                    if (mDirection.equals("1") || mDirection.equals("0")) {
                        // Scrolling to the top is posted so it runs after the list view has laid
                        // out the new data.
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                listView.setSelection(0);
                            }
                        });
                    }
                } else {
                    mActivity.showToast(R.string.load_failure);
                }
            } catch (JSONException e) {
                mActivity.showToast(R.string.data_parse_error);
                e.printStackTrace();
            }
        }

        @Override
        public void netFailure() {
            mActivity.showToast(R.string.unknown_error);
        }

        // Closes the refresh or load indicator after a request; netNull does the same on its own.
        @Override
        public void netFinish() {
            if (pullview.isRefreshing()) {
                pullview.onHeaderRefreshFinish();
            }
            if (pullview.isLoading()) {
                pullview.onFooterLoadFinish();
            }
        }
    };

    /**
     * 根据排序方式,记录分页参数
     */
    private void refreshPageHelp() {
        if (mOrder.equals("1")) {//按照距离
            mPageHelp = mList.get(mList.size() - 1).getDistance();
        } else if (mOrder.equals("2")) {//按照时间
            mPageHelp = mList.get(mList.size() - 1).getUpdateTime();
        } else if (mOrder.equals("3")) {//按照浏览量
            mPageHelp = mList.get(mList.size() - 1).getLookNum();
        }
    }

    /**
     * 显示身份选择pop
     */
    private void showIdentifyPop() {
        // The popup is built once and reused, so its click listener is set only on first use.
        if (popIdentify == null) {
            popIdentify = new ExpandOptionsPop(mActivity, GlobalValue.IDENTIFY_ARRAY,
                    view_dark);
            popIdentify.setOnOptionClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // IDENTIFY_FLAG and IDENTIFY_ARRAY are read at the same position, so the two
                    // arrays must line up; position 0 restores the placeholder label.
                    mProductType = GlobalValue.IDENTIFY_FLAG[position];
                    if (position == 0) {
                        tv_select_identify.setText("选身份");
                    } else {
                        tv_select_identify
                                .setText(GlobalValue.IDENTIFY_ARRAY[position]);
                    }
                    // Each choice triggers a fresh header refresh so the list reflects the new
                    // filter.
                    pullview.headerRefreshing();
                    popIdentify.dismiss();
                }
            });
        }
        popIdentify.toggleDisplay(ll_select_identify);
    }

    /**
     * 显示距离选择pop
     */
    private void showDistancePop() {
        if (popDistance == null) {
            popDistance = new ExpandOptionsPop(mActivity, GlobalValue.DISTANCE_ARRAY,
                    view_dark);
            popDistance.setOnOptionClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // DISTANCE_FLAG is read with the row position of DISTANCE_ARRAY, so both
                    // arrays must have matching order and length.
                    mDistance = GlobalValue.DISTANCE_FLAG[position];
                    if (position == 0) {
                        tv_select_distance.setText("选距离");
                    } else {
                        tv_select_distance
                                .setText(GlobalValue.DISTANCE_ARRAY[position]);
                    }
                    pullview.headerRefreshing();
                    popDistance.dismiss();
                }
            });
        }
        popDistance.toggleDisplay(ll_select_distance);
    }

    /**
     * 显示排序选择pop
     */
    private void showOrderPop() {
        if (popOrder == null) {
            popOrder = new ExpandOptionsPop(mActivity, GlobalValue.ORDER_TYPE,
                    view_dark);
            popOrder.setOnOptionClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Unlike the other popups there is no placeholder case: the chosen order's
                    // name is always shown.
                    mOrder = GlobalValue.ORDER_FLAG[position];
                    tv_select_order.setText(GlobalValue.ORDER_TYPE[position]);
                    pullview.headerRefreshing();
                    popOrder.dismiss();
                }
            });
        }
        popOrder.toggleDisplay(ll_select_order);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a changed saved city resets the list, for example going from a named city to none
        // sets the fallback label and clears mCity.
        if (requestCode == REQUEST_CODE_GET_AREA && resultCode == Activity.RESULT_OK) {
            String localCity = PrefersConfig.getInstance().getDefaultCity();
            if (!mCity.equals(localCity)) {
                mCity = localCity;
                if (mCity.isEmpty()) {
                    tv_location.setText("全国");
                } else {
                    tv_location.setText(mCity);
                }
                // Clears the list and paging state before locating again, so the refresh that
                // follows starts from scratch.
                mList.clear();
                mDirection = "0";
                mBeginId = "";
                getLocation();
            }
        }
        else if(requestCode == REQUEST_CODE_TEA_TYPE && resultCode == Activity.RESULT_OK){
            // The category names and codes are read with no defaults, so the tea screen is
            // expected to return all four extras.
            if(data != null){
                firstIndex = data.getIntExtra("firstIndex", 0);
                secondIndex = data.getIntExtra("secondIndex", 0);
                mFirstTeaCode = data.getStringExtra("firstCode");
                mSecondTeaCode = data.getStringExtra("secondCode");
                String firstName = data.getStringExtra("firstName");
                String secondName = data.getStringExtra("secondName");
                String showType;
                // With no second category ("-1") the first category's name is shown, otherwise the
                // second's; the "全部" name shows as the placeholder label instead.
                if(mSecondTeaCode.equals("-1")){
                    showType = firstName;
                } else{
                    showType = secondName;
                }
                if(showType.equals("全部")){
                    showType = "选品种";
                }
                tv_select_type.setText(showType);
                pullview.headerRefreshing();
            }
        }
    }

    @Override
    public void onDetach() {
        // The null token removes every pending message and callback, stopping both ad timers once
        // the fragment leaves its activity.
        adHandler.removeCallbacksAndMessages(null);
        super.onDetach();
    }

    private Handler adHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //广告切换
                case MSG_SWITCH_ADS:
                    // With a non-positive count nothing happens and the timer is not renewed;
                    // otherwise it wraps, so with three ads and currIndex 2 the next page is (2 +
                    // 1) % 3 = 0.
                    if (adsCount > 0) {
                        vp_ads.setCurrentItem((currIndex + 1) % adsCount);
                        adHandler.sendEmptyMessageDelayed(MSG_SWITCH_ADS, ADS_SWITCH_DELAY);
                    }
                    break;
                //广告请求
                case MSG_REQUEST_ADS:
                    // Refetches and queues the next refetch an hour (3,600,000 ms) later, making
                    // this a repeating timer.
                    requestAds();
                    adHandler.sendEmptyMessageDelayed(MSG_REQUEST_ADS, ADS_REQUEST_DELAY);
                    break;
            }
        }
    };


    /**
     * 请求广告及商城入口图片
     */
    private void requestAds() {
        NetHandler handler = new NetHandler() {
            @Override
            public void netNull() {
                mActivity.showToast(R.string.no_net);
            }

            @Override
            public void netSuccess(Message msg) {
                try {
                    JSONObject jObject = new JSONObject((String) msg.obj);
                    if (jObject.getString("result").equals("000")) {
                        // On a "000" result the progress bar hides before the pager is rebuilt;
                        // other results leave the current ads shown.
                        pb_ads.setVisibility(View.INVISIBLE);
                        //限时兑换入口图片
                        String exchangePicUrl = jObject.getString("mallEntryPicUrl");
                        ImageLoader.getInstance().loadImage(exchangePicUrl, "ads",
                                iv_coin, R.drawable.default_doctor, mActivity.getKeeper());
                        Type type = new TypeToken<List<AdColumn>>() {
                        }.getType();
                        List<AdColumn> tmpList = new Gson().fromJson(jObject.getString("adColumnList"), type);
                        // The old ads are dropped before the new list is added, so adsCount always
                        // equals the new reply's size.
                        adList.clear();
                        adList.addAll(tmpList);
                        adsCount = adList.size();
                        // An empty list still calls refreshAds to clear old pages and dots; since
                        // adsCount is 0 the switch timer it starts then does nothing.
                        if (adsCount == 0) {
                            currIndex = 0;
                            refreshAds();
                            return;
                        }
                        currIndex = 0;
                        //重新加载广告
                        refreshAds();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        JSONObject jObject = new JSONObject();
        try {
            // The ad request sends only the account id.
            jObject.put("memberId", PrefersConfig.getInstance().getAccountId());
            AbHttpTask.getInstance().post("http://shop.example:8099/tea/common/getMallAdColumnList.do", jObject.toString(), handler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 更新广告
     */
    private void refreshAds() {
        // Stops any pending auto-advance first so it cannot act on the pager while it is torn
        // down.
        adHandler.removeMessages(MSG_SWITCH_ADS);
        ll_points.removeAllViews();
        vp_ads.removeAllViews();
        picViews.clear();
        pointViews.clear();
        ViewPager.LayoutParams picParams = new ViewPager.LayoutParams();
        picParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Each ad image is full width and 90 dp high, converted to pixels for this screen.
        picParams.height = DisplayUtil.dip2px(mActivity, 90);
        LinearLayout.LayoutParams pointParams = new LinearLayout.LayoutParams(
                DisplayUtil.dip2px(mActivity, 8), DisplayUtil.dip2px(mActivity, 8)
        );
        // The dots are 8 dp square, but these margins are given in raw pixels.
        pointParams.setMargins(3, 0, 3, 0);
        // One shared listener opens the ad at currIndex, the page being shown, rather than tying
        // each image to its own ad.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, JustWebActivity.class);
                intent.putExtra("url", adList.get(currIndex).getAdUrl());
                intent.putExtra("name", adList.get(currIndex).getAdTitle());
                intent.putExtra("canShare", true);
                startActivity(intent);
            }
        };
        for (int i = 0; i < adsCount; i++) {
            ImageView iv = new ImageView(mActivity);
            iv.setLayoutParams(picParams);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            String url = adList.get(i).getAdCoverPhoto();
            ImageLoader.getInstance().loadImage(url, "ads", iv, R.drawable.default_ad,
                    mActivity.getKeeper());
            iv.setOnClickListener(listener);
            picViews.add(iv);
            ImageView iv1 = new ImageView(mActivity);
            iv1.setLayoutParams(pointParams);
            iv1.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Only the first dot starts with the current-page drawable, matching currIndex being
            // reset to 0 before this call.
            if (i == 0) {
                iv1.setImageResource(R.drawable.msg_count_bg);
            } else {
                iv1.setImageResource(R.drawable.point_checked);
            }
            pointViews.add(iv1);
            ll_points.addView(iv1, pointParams);
        }
        PagerAdapter pAdapter = new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return adsCount;
            }

            // The adapter reuses the prepared image for each position and returns it as the page
            // key, which is why isViewFromObject compares identity.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(picViews.get(position));
                return picViews.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        };
        vp_ads.setAdapter(pAdapter);
        adHandler.removeMessages(MSG_SWITCH_ADS);
        // Restarts the rotation so the first auto-advance comes 6 seconds after the rebuild.
        adHandler.sendEmptyMessageDelayed(MSG_SWITCH_ADS, ADS_SWITCH_DELAY);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Images are only released while the fragment is in the background; hasReleased records
        // this for onStart and setForeground.
        if (!isForeground) {
            mAdapter.setUseDefaultPic(true);
            for (ImageView view : picViews) {
                view.setImageResource(R.drawable.default_ad);
            }
            hasReleased = true;
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        if (hasReleased) {
            mAdapter.setUseDefaultPic(false);
            // Walks picViews and adList by the same index, reloading each cover photo after
            // showing the placeholder.
            int i = 0;
            for (ImageView iv : picViews) {
                iv.setImageResource(R.drawable.default_ad);
                String url = adList.get(i).getAdCoverPhoto();
                ImageLoader.getInstance().loadImage(url, "ads", iv, R.drawable.default_ad,
                        mActivity.getKeeper());
                i++;
            }
            hasReleased = false;
        }
    }


    @Override
    public void setForeground(boolean isForeground) {
        super.setForeground(isForeground);
        // Reloads released images only when the fragment becomes visible; hiding it does nothing
        // here.
        if (isForeground && hasReleased) {
            mAdapter.setUseDefaultPic(false);
            int i = 0;
            for (ImageView iv : picViews) {
                iv.setImageResource(R.drawable.default_ad);
                String url = adList.get(i).getAdCoverPhoto();
                ImageLoader.getInstance().loadImage(url, "ads", iv, R.drawable.default_ad,
                        mActivity.getKeeper());
                i++;
            }
            hasReleased = false;
        }
    }

    @Override
    public void sync(SyncBundle bundle) {
        // The two friend-change sync types only redraw the existing rows; an empty list or other
        // types are ignored.
        if (!mList.isEmpty()) {
            switch (bundle.getType()) {
                case SyncBundle.TYPE_DELETE_FRIEND:
                case SyncBundle.TYPE_MODIFY_FRIEND_NAME:
                    mAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }

}
