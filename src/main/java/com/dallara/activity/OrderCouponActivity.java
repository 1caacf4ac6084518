/*
 * Hosts a two-page coupon picker whose available and unavailable coupon lists arrive as intent
 * extras, with each list's size shown on a tab label. Each list feeds one OrderCouponTab, whose
 * root view becomes a page of the ViewPager. Clicking a label jumps the pager to its page. Every
 * page change ends in switchPage, which recolours the labels and slides a half-screen underline
 * beneath the chosen label, keeping the last index in mCurrIndex.
 */
package com.dallara.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.entity.Coupon;
import com.dallara.tab.OrderCouponTab;
import com.dallara.util.DisplayUtil;

import java.util.ArrayList;

/**
 * 优惠券选择类
 * @description 优惠券选择
 *
 */
public class OrderCouponActivity extends BaseActivity {

    /** 返回按钮 */
    private ImageView mIvBack;
    /** 可用优惠券数 */
    private TextView mTvAvailableCoupon;
    /** 不可用优惠券数 */
    private TextView mTvUnavailableCoupon;
    /** 底线图片 */
    private ImageView mIvCurrentLine;
    /** viewPager */
    private ViewPager mViewPager;

    /** 可用优惠券页 */
    private OrderCouponTab mAbleTab;
    /** 不可用优惠券页 */
    private OrderCouponTab mUnableTab;

    /** 可用优惠券列表 */
    private ArrayList<Coupon> mAbleList;
    /** 不可用优惠券列表 */
    private ArrayList<Coupon> mUnableList;

    /** 当前选中的界面 */
    private int mCurrIndex = 0;

    @Override
    protected int findContentView() {
        return R.layout.activity_order_coupon;
    }

    @Override
    protected void findViews() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mTvAvailableCoupon = (TextView) findViewById(R.id.tv_available_coupon);
        mTvUnavailableCoupon = (TextView) findViewById(R.id.tv_unavailable_coupon);
        mIvCurrentLine = (ImageView) findViewById(R.id.iv_current_line);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
    }

    @Override
    protected void setViews(Bundle savedInstanceState) {
        // 获取可用的优惠券列表
        mAbleList = getIntent().getParcelableArrayListExtra("ableList");
        // 获取不可用的优惠券列表
        mUnableList = getIntent().getParcelableArrayListExtra("unableList");
        // Each label's format string gets the size of its list, so the counts reflect the lists
        // passed in the intent.
        mTvAvailableCoupon.setText(getString(R.string.available_coupon_count, mAbleList.size()));
        mTvUnavailableCoupon.setText(getString(R.string.unavailable_coupon_count, mUnableList.size()));
        // 设置底线宽度，均分屏幕宽度
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mIvCurrentLine.getLayoutParams();
        // The underline spans half the screen so that it covers exactly one of the two labels; on
        // a 1080 px wide screen it is 540 px.
        params.width = (int) (DisplayUtil.screenWPx() / 2.0F);
        mIvCurrentLine.setLayoutParams(params);
        // 初始化可用优惠券的页面
        mAbleTab = new OrderCouponTab(this, 0, mViewPager, mAbleList);
        // 初始化不可用优惠券的页面
        mUnableTab = new OrderCouponTab(this, 1, mViewPager, mUnableList);

        // The adapter serves the two tab root views built just above, so a page never builds its
        // own content.
        mViewPager.setAdapter(new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getCount() {
                // The two pages match the two tabs and the indices 0 and 1 that the click handler
                // and switchPage use.
                return 2;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = null;
                if (position == 0) {
                    view = mAbleTab.getRootView();
                } else {
                    view = mUnableTab.getRootView();
                }
                container.addView(view);
                // The view itself is returned as the page key, which is why isViewFromObject can
                // compare by identity.
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The root view held by the tab is removed here and added again by
                // instantiateItem, so a page keeps its content when it scrolls back into range.
                container.removeView(position == 0 ? mAbleTab.getRootView() : mUnableTab.getRootView());
            }

        });
    }

    @Override
    protected void registerListeners() {
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Label clicks only change the pager's current item, and the resulting
                // onPageSelected call does the restyling, so a swipe and a click end in the same
                // code.
                switch (view.getId()) {
                case R.id.iv_back: // 返回按钮
                    finish();
                    break;
                case R.id.tv_available_coupon: // 可用优惠券按钮
                    mViewPager.setCurrentItem(0);
                    break;
                case R.id.tv_unavailable_coupon: // 不可用优惠券按钮
                    mViewPager.setCurrentItem(1);
                    break;
                default:
                    break;
                }
            }

        };
        mIvBack.setOnClickListener(listener);
        mTvAvailableCoupon.setOnClickListener(listener);
        mTvUnavailableCoupon.setOnClickListener(listener);

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                switchPage(position);
            }
        });
    }

    @Override
    protected void doOtherEvents() {
    }

    /** 切换页面 */
    private void switchPage(int index) {
        // When the chosen index equals mCurrIndex, nothing changes, so no zero-length animation
        // runs. mCurrIndex starts at 0, so the first page is never restyled here.
        if (index == mCurrIndex) {
            return;
        }
        // 改变选中按钮效果
        switch (index) {
        case 0:
            mTvAvailableCoupon.setTextColor(getResources().getColor(R.color.text_green_1));
            mTvUnavailableCoupon.setTextColor(getResources().getColor(R.color.text_dark_1));
            break;
        case 1:
            mTvAvailableCoupon.setTextColor(getResources().getColor(R.color.text_dark_1));
            mTvUnavailableCoupon.setTextColor(getResources().getColor(R.color.text_green_1));
            break;
        default:
            break;
        }

        // 让底线移动到相应位置
        Animation animation = new TranslateAnimation(mCurrIndex * DisplayUtil.screenWPx() / 2.0F, index
                * DisplayUtil.screenWPx() / 2.0F, 0, 0);
        // The translation runs from the old offset to the new one, for example from 0 to 540 px
        // for index 0 to 1 on a 1080 px screen. Fill-after keeps the underline at the end point
        // because the animation does not move the view's layout position.
        animation.setFillAfter(true);
        animation.setDuration(300);
        mIvCurrentLine.startAnimation(animation);

        // mCurrIndex is updated only after the animation is built, because its start offset reads
        // the previous index.
        mCurrIndex = index;
    }

}
