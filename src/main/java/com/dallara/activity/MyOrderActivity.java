/*
 * Shows a user's orders split across four status tabs in a swipeable pager, with a row of four
 * title labels and an underline image that slides beneath the selected label. Each tab is an
 * OrderTab2 whose view is built once and handed to a fixed-size adapter. Label clicks and page
 * swipes both go through the pager, and its page-change listener is the single place that restyles
 * the titles and asks the newly shown tab whether to reload. mCurrIndex records the selected tab
 * and is read by that guard, by the restyling and by the animation's start point. Incoming
 * order-status sync events refresh the tabs tied to the new status.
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
import android.widget.TextView;

import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.entity.SyncBundle;
import com.dallara.tab.OrderTab2;
import com.dallara.util.DisplayUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 我的订单
 */
public class MyOrderActivity extends BaseActivity {
    private ImageView iv_back;
    private ImageView iv_select_line;
    private ViewPager view_pager;
    private TextView[] tvStateTitles;
    private OrderTab2[] tabs;

    /**
     * Index of the tab currently highlighted; starts at 0 to match the pager's first page.
     */
    private int mCurrIndex = 0;

    @Override
    protected int findContentView() {
        return R.layout.activity_my_order;
    }

    @Override
    protected void findViews() {
        iv_back = findAndCastView(R.id.iv_back);
        iv_select_line = findAndCastView(R.id.iv_select_line);
        view_pager = findAndCastView(R.id.view_pager);
        // The order of these labels must match tab indices 0 to 3, since a page index is used
        // directly to pick a label.
        tvStateTitles = new TextView[]{findAndCastView(R.id.tv_all), findAndCastView(R.id.tv_wait_pay),
                findAndCastView(R.id.tv_wait_delivery), findAndCastView(R.id.tv_wait_receive)};
    }

    @Override
    protected void setViews(Bundle savedInstanceState) {
        ViewGroup.LayoutParams layoutParams = iv_select_line.getLayoutParams();
        // The underline spans one quarter of the screen, one label's width, e.g. 270 px on a 1080
        // px wide screen.
        layoutParams.width = (int) (DisplayUtil.screenWPx() / 4f);
        iv_select_line.setLayoutParams(layoutParams);

        tabs = new OrderTab2[]{new OrderTab2(this, view_pager, 0), new OrderTab2(this, view_pager, 1),
                new OrderTab2(this, view_pager, 2), new OrderTab2(this, view_pager, 3),};

        // Built once so the adapter hands out the same view instance for a page every time it is
        // asked.
        final View[] views = {tabs[0].getView(), tabs[1].getView(), tabs[2].getView(), tabs[3].getView(),};

        //pager适配
        PagerAdapter adapter = new PagerAdapter() {
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(views[position]);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The view itself is returned as the page key, which is why isViewFromObject
                // compares by identity.
                View view = views[position];
                container.addView(view);
                return view;
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                // Must equal the length of views, or instantiateItem would index past the array.
                return 4;
            }
        };
        // Keeps up to three pages on each side of the current one alive; with four pages that
        // covers all of them, so tab views are not torn down while switching.
        view_pager.setOffscreenPageLimit(3);
        view_pager.setAdapter(adapter);
    }

    @Override
    protected void registerListeners() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_back:
                        MyOrderActivity.this.finish();
                        break;
                    case R.id.tv_all:
                        view_pager.setCurrentItem(0);
                        break;
                    case R.id.tv_wait_pay:
                        view_pager.setCurrentItem(1);
                        break;
                    case R.id.tv_wait_delivery:
                        view_pager.setCurrentItem(2);
                        break;
                    case R.id.tv_wait_receive:
                        view_pager.setCurrentItem(3);
                        break;
                }
            }
        };
        iv_back.setOnClickListener(listener);
        for (TextView tv : tvStateTitles) {
            tv.setOnClickListener(listener);
        }

        view_pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Stops the tab that is already selected from being restyled and reloaded again.
                if (position != mCurrIndex) {
                    switchTitleStyle(position);

                    //判断刷新
                    tabs[position].judgeRefresh();
                }
            }

        });
    }

    @Override
    protected void doOtherEvents() {
        // An "index" extra picks the initial tab; a missing extra means tab 0.
        int index = getIntent().getIntExtra("index", 0);
        // Selecting page 0 while it is already current fires no page change, and the listener's
        // guard would skip it anyway, so tab 0's refresh check is called directly; other indices
        // reach it through onPageSelected.
        if (index == 0) {
            tabs[0].judgeRefresh();
        } else {
            view_pager.setCurrentItem(index);
        }
    }

    @Override
    public void sync(SyncBundle bundle) {
        // Only order status changes are handled, and tab 0 is refreshed for every listed status
        // alongside the tabs matching the new one; any other status value refreshes nothing.
        if (bundle.getType() == SyncBundle.TYPE_ORDER_STATUS_CHANGE) {
            int newStatus = bundle.getInt("key_order_new_status");
            if (newStatus == 0) {
                tabs[0].justRefresh();
                tabs[1].justRefresh();
            } else if (newStatus == 1) {
                tabs[0].justRefresh();
                tabs[1].justRefresh();
            } else if (newStatus == 2) {
                tabs[0].justRefresh();
                tabs[1].justRefresh();
                tabs[2].justRefresh();
            } else if (newStatus == 5) {
                tabs[0].justRefresh();
                tabs[3].justRefresh();
            }
        }
    }

    private void switchTitleStyle(int index) {
        // Logs an analytics event keyed by the target tab, e.g. "order_tab_2".
        MobclickAgent.onEvent(this, "order_tab_" + index);
        //老样式
        tvStateTitles[mCurrIndex].setTextColor(getResources().getColor(R.color.text_dark_1));
        //新样式
        tvStateTitles[index].setTextColor(getResources().getColor(R.color.text_green_1));

        float offset = DisplayUtil.screenWPx() / 4f;
        // Slides from the old slot to the new one: with a 270 px offset, going from tab 1 to tab 3
        // moves from 270 to 810 px. FillAfter keeps the line at the end position, since its layout
        // position never changes.
        Animation anim = new TranslateAnimation(mCurrIndex * offset, index * offset, 0f, 0f);
        anim.setFillAfter(true);
        anim.setDuration(300);
        iv_select_line.startAnimation(anim);
        // Updated last because the colour reset and the animation start both need the previous
        // index.
        mCurrIndex = index;
    }

    @Override
    protected void onDestroy() {
        tabs[0].removeHandler();
        tabs[1].removeHandler();
        super.onDestroy();
    }

}
