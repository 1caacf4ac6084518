/*
 * Runs a bottom-tab shell that keeps one fragment per tab inside fl_container and switches between
 * them with hide and show, never replace, so each tab keeps its state once created. Tab clicks
 * pass a rate check and a Umeng event before reaching switchFragment, which tracks the visible tab
 * in mCurrentIndex and swaps icon and text colour. Resume, EventBus messages and login trigger
 * server requests for cart count, gift-bag state and a dialog image. Their replies arrive on
 * static NetHandler subclasses that reach the activity only through weak or soft references. The
 * badge on the "my" tab merges gift state with local unread counts from several database managers.
 */
package com.dallara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveren.activity.R;
import com.dallara.address.util.AreaHolder;
import com.dallara.base.BaseActivity;
import com.dallara.db.NoticeDBManager;
import com.dallara.db.PromotionDBManager;
import com.dallara.db.TalkRecordDBManager;
import com.dallara.diy_teapot.widget.GoodsShowDialog;
import com.dallara.entity.SyncBundle;
import com.dallara.entity.eventbusEntity.EventMessage;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.image.ImageLoader;
import com.dallara.manager.FileHelper;
import com.dallara.manager.PrefersConfig;
import com.dallara.tab.CartFragment;
import com.dallara.tab.ClassifyFragment;
import com.dallara.tab.DiyFragment;
import com.dallara.tab.HomeFragment;
import com.dallara.tab.MyFragment2;
import com.dallara.util.LoginChecker;
import com.dallara.util.OnClickUtil;
import com.dallara.util.StrUtil;
import com.dallara.yunwang.YWLatestRecord;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity {
    private LinearLayout ll_home;
    private LinearLayout ll_circle;
    private RelativeLayout ll_cart;
    private ImageView iv_home;
    private ImageView iv_circle;
    private ImageView iv_cart;
    private ImageView iv_my;
    private ImageView iv_my_warn;
    private TextView tv_home;
    private TextView tv_circle;
    private TextView tv_cart;
    private TextView tv_my;
    private RelativeLayout rl_my;
    //自定义按钮
    private RelativeLayout mRlDiy;
    private ImageView mIvDiy;
    private TextView mTvDiy;
    private ImageView iv_tea;
    private FrameLayout rl_high;
    private HomeFragment homeFragment;
    private ClassifyFragment classifyFragment;
    private CartFragment cartFragment;
    private MyFragment2 myFragment;
    private DiyFragment mDiyFragment;
    /**
     * Tab index currently shown: 0 home, 1 classify, 2 cart, 3 my, 4 diy. It starts at 0 because
     * setViews puts homeFragment in the container.
     */
    private int mCurrentIndex = 0;
    private TextView iv_car_warn;

    private FragmentManager fManager;

    /**
     * Time of the last back press that did not exit. It starts at 0, so the first press always
     * shows the toast instead of leaving.
     */
    private long lastBackTime;
    /**
     * Holds the last count passed to setCartGoodsCount.
     */
    private int carNum;

    @Override
    protected int findContentView() {
        return R.layout.activity_home;
    }

    @Override
    protected void findViews() {
        ll_home = findAndCastView(R.id.ll_home);
        ll_circle = findAndCastView(R.id.ll_circle);
        ll_cart = findAndCastView(R.id.ll_cart);
        rl_my = findAndCastView(R.id.rl_my);

        iv_home = findAndCastView(R.id.iv_home);
        iv_circle = findAndCastView(R.id.iv_circle);
        iv_cart = findAndCastView(R.id.iv_cart);
        iv_my = findAndCastView(R.id.iv_my);
        iv_my_warn = findAndCastView(R.id.iv_my_wran);

        tv_home = findAndCastView(R.id.tv_home);
        tv_circle = findAndCastView(R.id.tv_circle);
        tv_cart = findAndCastView(R.id.tv_cart);
        tv_my = findAndCastView(R.id.tv_my);

        //diy对象
        mRlDiy = findAndCastView(R.id.rl_diy);
        mIvDiy = findAndCastView(R.id.iv_diy);
        mTvDiy = findAndCastView(R.id.tv_diy);
        iv_tea = findAndCastView(R.id.iv_tea);
        rl_high = findAndCastView(R.id.rl_high);

        iv_car_warn = findAndCastView(R.id.iv_car_warn);
    }

    @Override
    protected void setViews(Bundle savedInstanceState) {
        homeFragment = new HomeFragment();
        fManager = getSupportFragmentManager();
        // homeFragment is the only tab fragment created eagerly, and switchFragment case 0 relies
        // on it being non-null; the other tabs are added lazily on first selection.
        fManager.beginTransaction().replace(R.id.fl_container, homeFragment).commit();

        // When StrUtil.isFirstStart reports true, the rl_high overlay stays visible until tapped,
        // because onClickHighLight hides it on click.
        if (StrUtil.isFirstStart(this)) {
            rl_high.setVisibility(View.VISIBLE);
            onClickHighLight();
        } else {
            rl_high.setVisibility(View.GONE);
        }

        // Pairs with the unregister in onDestroy; while registered, onEventMainThread receives
        // EventMessage posts.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void registerListeners() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When OnClickUtil.isTooFast() returns true the click is dropped entirely, so no
                // analytics event or fragment transaction happens for it.
                if (!OnClickUtil.isTooFast()) {
                    switch (v.getId()) {
                        default:
                            break;
                        case R.id.ll_home:
                            /*首页 */
                            MobclickAgent.onEvent(HomeActivity.this, "navigate_0");
                            switchFragment(0);
                            break;
                        case R.id.ll_circle:
                            /*分类*/
                            MobclickAgent.onEvent(HomeActivity.this, "navigate_1");
                            switchFragment(1);
                            break;
                        case R.id.rl_diy:
                            /*自定义*/
                            MobclickAgent.onEvent(HomeActivity.this, "navigate_diy");
                            // The diy button maps to index 4, while cart and my keep indices 2 and
                            // 3.
                            switchFragment(4);
                            break;
                        case R.id.ll_cart:
                            /*购物车*/
                            MobclickAgent.onEvent(HomeActivity.this, "navigate_2");
                            switchFragment(2);
                            break;
                        case R.id.rl_my:
                            /*我的*/
                            MobclickAgent.onEvent(HomeActivity.this, "navigate_3");
                            switchFragment(3);
                            break;
                    }
                }
            }
        };
        ll_home.setOnClickListener(listener);
        ll_circle.setOnClickListener(listener);
        ll_cart.setOnClickListener(listener);
        rl_my.setOnClickListener(listener);
        mRlDiy.setOnClickListener(listener);
    }

    @Override
    protected void doOtherEvents() {
        hasFragment = true;
        //礼包提醒
        if (LoginChecker.isLogined()) {
            // Both tasks are posted on ll_home, so they run on the main thread. The gift check
            // waits 3 s and runs only if the user is already logged in; a later login reaches it
            // through sync instead.
            ll_home.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getGiftWarn();
                }
            }, 3000);
        }
        // 获取首页动态图
        ll_home.postDelayed(new Runnable() {
            @Override
            public void run() {
                getDynamicPage();
            }
        }, 10000);
    }

    private long mLastTeapotTime;

    @Override
    protected void onResume() {
        super.onResume();

        // Limits the dialog-image request to once per 60 s of resumes. mLastTeapotTime starts at
        // 0, so the first logged-in resume always fires; a resume at 130000 ms after one at 100000
        // ms is skipped because 30000 is not above 60000.
        if (LoginChecker.isLogined() && (System.currentTimeMillis() - mLastTeapotTime > (60000))) {
            mLastTeapotTime = System.currentTimeMillis();
            getTeapotImg();
        }
        // Recomputes the "my" badge from local counts without notifying any fragment.
        receiveNewPush(false);
        if (LoginChecker.isLogined()) {
            getCartNum();
        } else {
            // When logged out, no cart request is sent and the cart badge is simply hidden.
            iv_car_warn.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AreaHolder.AREAS = null;
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread. The event's content is never read: any non-null
     * EventMessage just refreshes the cart count while the user is logged in.
     */
    public void onEventMainThread(EventMessage event) {
        if (LoginChecker.isLogined()) {
            if (event != null) {//请求购物车数量
                getCartNum();
            }
        }
    }

    private void onClickHighLight() {
        rl_high.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_high.setVisibility(View.GONE);
            }
        });

    }
    boolean isFirstClick = true;

    /**
     * Reselecting the current tab does nothing except refresh home when it is tab 0. Otherwise a
     * single transaction shows or lazily adds the new fragment, hides the old one, then commits
     * and records the new index. For example, going from 0 to 2 the first time adds cartFragment,
     * hides homeFragment and sets mCurrentIndex to 2.
     */
    private void switchFragment(int index) {
        if (index == mCurrentIndex) {
            if (index == 0) {
                homeFragment.justRefresh();
            }
            return;
        }
        FragmentTransaction ft = fManager.beginTransaction();
        switch (index) {
            default:
                break;
            case 0:
                iv_home.setImageResource(R.drawable.shouye_selected);
                tv_home.setTextColor(getResources().getColor(R.color.text_green_1));
                ft.show(homeFragment);
                // Hide and show do not change userVisibleHint, so it is set by hand on each side
                // of the switch.
                homeFragment.setUserVisibleHint(true);
                break;
            case 1:
                iv_circle.setImageResource(R.drawable.classify_iconed);
                tv_circle.setTextColor(getResources().getColor(R.color.text_green_1));

                // A freshly added fragment is visible without show(), and its userVisibleHint
                // keeps the support-library default of true.
                if (classifyFragment == null) {
                    classifyFragment = new ClassifyFragment();
                    ft.add(R.id.fl_container, classifyFragment);
                } else {
                    ft.show(classifyFragment);
                    classifyFragment.setUserVisibleHint(true);
                }
                break;
            case 2:
                iv_cart.setImageResource(R.drawable.nav_shoppinged);
                tv_cart.setTextColor(getResources().getColor(R.color.text_green_1));
                if (cartFragment == null) {
                    cartFragment = new CartFragment();
                    ft.add(R.id.fl_container, cartFragment);
                } else {
                    ft.show(cartFragment);
                    cartFragment.setUserVisibleHint(true);
                }
                break;
            case 3:
                // Opening the "my" tab clears its badge dot until receiveNewPush or
                // refreshGiftWarn sets it again.
                iv_my_warn.setVisibility(View.INVISIBLE);
                iv_my.setImageResource(R.drawable.tea_my1);
                tv_my.setTextColor(getResources().getColor(R.color.text_green_1));
                if (myFragment == null) {
                    myFragment = new MyFragment2();
                    ft.add(R.id.fl_container, myFragment);
                } else {
                    ft.show(myFragment);
                    myFragment.setUserVisibleHint(true);
                }
                break;
            case 4:
                mIvDiy.setImageResource(R.drawable.navigate_custom_selected);
                mTvDiy.setTextColor(getResources().getColor(R.color.text_green_1));
                if (mDiyFragment == null) {
                    mDiyFragment = new DiyFragment();
                    ft.add(R.id.fl_container, mDiyFragment);
                } else {
                    ft.show(mDiyFragment);
                    mDiyFragment.setUserVisibleHint(true);
                }
                break;
        }

        // This switch must run before mCurrentIndex is reassigned, since it reads the old index.
        // Hiding the old fragment without a null check holds because the only way to leave a tab
        // is to have reached it through this method, which created its fragment.
        switch (mCurrentIndex) {
            default:
                break;
            case 0:
                iv_home.setImageResource(R.drawable.shouye_unselected);
                tv_home.setTextColor(getResources().getColor(R.color.text_gray_1));
                ft.hide(homeFragment);
                homeFragment.setUserVisibleHint(false);
                break;
            case 1:
                iv_circle.setImageResource(R.drawable.classify_icon);
                tv_circle.setTextColor(getResources().getColor(R.color.text_gray_1));
                ft.hide(classifyFragment);
                classifyFragment.setUserVisibleHint(false);
                break;
            case 2:
                iv_cart.setImageResource(R.drawable.nav_shopping);
                tv_cart.setTextColor(getResources().getColor(R.color.text_gray_1));
                ft.hide(cartFragment);
                cartFragment.setUserVisibleHint(false);
                break;
            case 3:
                iv_my.setImageResource(R.drawable.tea_my);
                tv_my.setTextColor(getResources().getColor(R.color.text_gray_1));
                ft.hide(myFragment);
                myFragment.setUserVisibleHint(false);
                break;
            case 4:
                mIvDiy.setImageResource(R.drawable.navigate_custome_unselected);
                mTvDiy.setTextColor(getResources().getColor(R.color.text_gray_1));
                ft.hide(mDiyFragment);
                mDiyFragment.setUserVisibleHint(false);
                break;
        }
        ft.commit();
        mCurrentIndex = index;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest extras.
        setIntent(intent);
        if (null != intent) {//寻找跳转目的地
            // Only a "key" extra equal to "cart" jumps to the cart tab; a missing or different
            // value leaves the current tab. The isEmpty check keeps equals from being called on
            // null.
            if (!TextUtils.isEmpty((intent.getStringExtra("key"))) && intent.getStringExtra("key").equals("cart")) {
                switchFragment(2);
            }
        }
    }

    @Override
    public void onBackPressed() {
        long t = System.currentTimeMillis();
        // A second press within 3000 ms clears the image cache and exits. For example, with a
        // press at 10000 a second at 12000 (gap 2000) exits, while one at 14000 (gap 4000) shows
        // the toast again and restarts the window.
        if (t - lastBackTime < 3000) {
            ImageLoader.getInstance().clearCache();
            super.onBackPressed();
        } else {
            showToast("再次点击退出");
            lastBackTime = t;
        }
    }

    /**
     * Sends the account phone and id as a JSON body; GiftWarnHandler handles the reply
     * asynchronously.
     */
    public void getGiftWarn() {
        NetHandler handler = new GiftWarnHandler(this);
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("memberAccount", PrefersConfig.getInstance().getAccountPhone());
            jObject.put("memberId", PrefersConfig.getInstance().getAccountId());
            AbHttpTask.getInstance().post("http://shop.example:8099/tea/clientGiftBag/getPersonalGiftBagInfo.do",
                    jObject.toString(), handler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sync(SyncBundle bundle) {
        // Only TYPE_JUST_LOGIN has an effect, re-running the gift check after login; every other
        // type is ignored.
        switch (bundle.getType()) {
            default:
                break;
            case SyncBundle.TYPE_JUST_LOGIN:
                getGiftWarn();
                break;
        }
    }

    /**
     * Static and holding a WeakReference, so a pending request does not keep the activity alive.
     * The gift flag is still saved to preferences when the activity has already gone.
     */
    private static class GiftWarnHandler extends NetHandler {
        private WeakReference<HomeActivity> reference;

        public GiftWarnHandler(HomeActivity act) {
            reference = new WeakReference<>(act);
        }

        @Override
        public void netSuccess(Message msg) {
            try {
                JSONObject jObject = new JSONObject((String) msg.obj);
                // Acts only when result is 0. Any non-zero count raises the warning: count 2 gives
                // true and count 0 gives false. A missing key throws JSONException, which is
                // printed and otherwise ignored.
                if (jObject.getInt("result") == 0) {
                    int count = jObject.getInt("count");
                    PrefersConfig.getInstance().setGiftWarn(count != 0);
                    HomeActivity act = reference.get();
                    if (act != null) {
                        act.refreshGiftWarn(count != 0);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A true value shows the dot. A false value does not simply hide it but reruns
     * receiveNewPush(false), so unread messages can still keep the dot visible. Either way the
     * "my" fragment is told when it is attached.
     */
    public void refreshGiftWarn(boolean warn) {
        if (warn) {
            iv_my_warn.setVisibility(View.VISIBLE);
        } else {
            receiveNewPush(false);
        }
        if (myFragment != null && myFragment.isAdded()) {
            myFragment.refreshGiftWarn();
        }
    }

    private void getDynamicPage() {
        NetHandler handler = new DynamicPageHandler();
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("picType", "android");
            AbHttpTask.getInstance().post("http://shop.example:8099/tea/common/getStartupPic.do",
                    jObject.toString(), handler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Has no activity reference; it only writes preferences and the cached image file.
     */
    private static class DynamicPageHandler extends NetHandler {

        @Override
        public void netSuccess(Message msg) {
            try {
                JSONObject jObject = new JSONObject((String) msg.obj);
                if (jObject.getInt("result") == 0) {
                    String newUrl = jObject.getString("picUrl");
                    // An empty picUrl clears both the stored picture URL and its link.
                    if (newUrl.isEmpty()) {
                        PrefersConfig.getInstance().setDynamicPageUrl("");
                        PrefersConfig.getInstance().setDynamicPageLink("");
                    } else {
                        // For an unchanged URL it only downloads when the file under
                        // "dynamic_page", named from the URL, is missing, and the stored link is
                        // left as it is. For a new URL it stores the URL and webUrl first, then
                        // downloads.
                        if (newUrl.equals(PrefersConfig.getInstance().getDynamicPageUrl())) {
                            String path = FileHelper.getInstance().getBitmapPath("dynamic_page", StrUtil.getNameFromUrl(newUrl));
                            if (!new File(path).exists()) {
                                AbHttpTask.getInstance().downloadImage(newUrl, "dynamic_page", StrUtil.getNameFromUrl(newUrl));
                            }
                        } else {
                            PrefersConfig.getInstance().setDynamicPageUrl(newUrl);
                            PrefersConfig.getInstance().setDynamicPageLink(jObject.getString("webUrl"));
                            AbHttpTask.getInstance().downloadImage(newUrl, "dynamic_page", StrUtil.getNameFromUrl(newUrl));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void getTeapotImg() {
        JSONObject object = new JSONObject();
        try {
            // Asks for a single record starting at 0 for the logged-in phone number.
            object.put("beginId", 0);
            object.put("count", 1);
            object.put("phoneNum", PrefersConfig.getInstance().getAccountPhone());
            AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/business?methods=impressPicListInfos",
                    object.toString(), new TeapotHandler(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static class TeapotHandler extends NetHandler {

        /**
         * The dialog needs only a BaseActivity as its context, and the soft reference lets the
         * activity be collected before the reply arrives.
         */
        private SoftReference<BaseActivity> actRef;

        public TeapotHandler(BaseActivity act) {
            actRef = new SoftReference<BaseActivity>(act);
        }

        @Override
        public void netSuccess(Message msg) {
            BaseActivity act = actRef.get();
            if (act != null) {
                JSONObject object = null;
                try {
                    object = new JSONObject((String) msg.obj);
                    // Requires code "GOOD" and reads the first element of content. An empty array
                    // makes getJSONObject(0) throw, and the exception is caught here. The dialog
                    // is shown for any effectState other than "1".
                    if (object.getString("code").equals("GOOD")) {
                        object = object.getJSONArray("content").getJSONObject(0);
                        if (!object.getString("effectState").equals("1")) {
                            String workId = object.getString("orderId");
                            String picUrl = object.getString("effectUrl");
                            String name = object.getString("potName");
                            new GoodsShowDialog(act, workId, name, picUrl).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void getCartNum() {
        JSONObject object = new JSONObject();
        try {
            object.put("phoneNum", PrefersConfig.getInstance().getAccountPhone());
            AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/business?methods=goodsInCratCount",
                    object.toString(), new CartNumHandler(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static class CartNumHandler extends NetHandler {
        private SoftReference<HomeActivity> ref;

        public CartNumHandler(HomeActivity act) {
            ref = new SoftReference<HomeActivity>(act);
        }

        @Override
        public void netSuccess(Message msg) {
            HomeActivity act = ref.get();
            if (act != null) {
                try {
                    JSONObject object = new JSONObject((String) msg.obj);
                    if (object.getString("code").equals("GOOD")) {
                        // The content field is read directly as an integer count.
                        act.setCartGoodsCount(object.getInt("content"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Zero hides the badge. The count is turned into a string before setText, because setText(int)
     * would treat the number as a resource id.
     */
    private void setCartGoodsCount(int goodsCount) {
        carNum = goodsCount;
        if (goodsCount == 0) {
            iv_car_warn.setVisibility(View.GONE);
        } else {
            iv_car_warn.setVisibility(View.VISIBLE);
            iv_car_warn.setText(goodsCount + "");
        }
    }

    /*重新本地计算未读数*/
    public void receiveNewPush(boolean affectMyFragment) {
        /*促销*/
        int promotionWarn = PromotionDBManager.getInstance().getUnreadCount();
        // Sources are checked in order: promotions, then YWLatestRecord, then notices, and the
        // first positive count shows the dot. Talk records are only checked when both promotions
        // and YWLatestRecord are zero. For example, with 0, 0, 0 and an unread talk record, the
        // dot is first set INVISIBLE and then made VISIBLE again.
        if (promotionWarn > 0) {
            showMsgWarn(affectMyFragment);
        } else {
            /* 云旺：*/
            int ywCount = YWLatestRecord.getUnreadCount();
            if (ywCount > 0) {
                showMsgWarn(affectMyFragment);
            } else {
                /*系统 消息*/
                int sysWarn = NoticeDBManager.getInstance().getUnreadCount();
                if (sysWarn > 0) {
                    showMsgWarn(affectMyFragment);
                } else {
                    iv_my_warn.setVisibility(View.INVISIBLE);
                }

                /*小纸条*/
                boolean hasTalkRecord = TalkRecordDBManager.getInstance().hasUnread();
                if (hasTalkRecord) {
                    showMsgWarn(affectMyFragment);
                }
            }
        }

    }

    /* 显示消息提示；affectMyFragment 为 true 时同时通知当前显示的页面*/
    private void showMsgWarn(boolean affectMyFragment) {
        // The dot is always shown. When affectMyFragment is true, only the first of my, home and
        // classify that is resumed and not hidden is notified; the cart and diy fragments are
        // never told.
        iv_my_warn.setVisibility(View.VISIBLE);
        if (affectMyFragment) {
            if (myFragment != null && myFragment.isResumed() && !myFragment.isHidden()) {
                myFragment.showMsgWarn();
            } else if (homeFragment != null && homeFragment.isResumed() && !homeFragment.isHidden()) {
                homeFragment.showMsgWarn();
            } else if (classifyFragment != null && classifyFragment.isResumed() && !classifyFragment.isHidden()) {
                classifyFragment.showMsgWarn();
            }
        }
    }

}
