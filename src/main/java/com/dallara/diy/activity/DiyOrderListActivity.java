/*
 * Shows a five-page order list: a row of five title views over a ViewPager whose pages come from
 * five DiyOrderTab objects, with an underline image that slides under the selected title. Title
 * clicks and the starting "index" extra select a page, and selecting a page recolors the titles,
 * moves the underline and calls that tab's judgeRefresh. Order-status sync events call justRefresh
 * on the tabs a status affects. The tabs array is built in setViews, so doOtherEvents, sync, page
 * changes and onDestroy all need it to exist first.
 */
package com.dallara.diy.activity;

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
import com.dallara.diy.widget.DiyOrderTab;
import com.dallara.entity.SyncBundle;
import com.dallara.util.DisplayUtil;
import com.umeng.analytics.MobclickAgent;

public class DiyOrderListActivity extends BaseActivity {

    private ImageView iv_back;
    private ImageView iv_select_line;
    private ViewPager view_pager;

    private DiyOrderTab[] tabs;
    private TextView[] tvStateTitles;
    /**
     * Index of the highlighted title and of the underline slot; it starts at 0 to match the
     * ViewPager's first page.
     */
    private int mCurrIndex = 0;

    @Override
    protected int findContentView() {
        return R.layout.activity_order_history;
    }

    @Override
    protected void findViews() {
        iv_back = findAndCastView(R.id.iv_back);
        iv_select_line = findAndCastView(R.id.iv_select_line);
        view_pager = findAndCastView(R.id.view_pager);

        // The array order matches page positions 0 to 4, so switchTitleStyle can index it by page
        // number.
        tvStateTitles = new TextView[]{
                findAndCastView(R.id.tv_all),
                findAndCastView(R.id.tv_wait_pay),
                findAndCastView(R.id.tv_wait_delivery),
                findAndCastView(R.id.tv_wait_receive),
                findAndCastView(R.id.tv_wait_comment)
        };
    }

    @Override
    protected void setViews(Bundle savedInstanceState) {
        ViewGroup.LayoutParams param = iv_select_line.getLayoutParams();
        // The underline is one fifth of the screen wide, one slot per title; on a 1080 px screen
        // it is 216 px.
        param.width = (int) (DisplayUtil.screenWPx() / 5f);
        iv_select_line.setLayoutParams(param);

        tabs = new DiyOrderTab[]{
                new DiyOrderTab(this, view_pager, 0),
                new DiyOrderTab(this, view_pager, 1),
                new DiyOrderTab(this, view_pager, 2),
                new DiyOrderTab(this, view_pager, 3),
                new DiyOrderTab(this, view_pager, 4)
        };
        // Each page view is made once and reused, so instantiateItem and destroyItem add and
        // remove these same instances.
        final View[] views = {
                tabs[0].getView(),
                tabs[1].getView(),
                tabs[2].getView(),
                tabs[3].getView(),
                tabs[4].getView()
        };
        PagerAdapter adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return views.length;
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(views[position]);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View v = views[position];
                container.addView(v);
                return v;
            }
        };
        // A limit of 4 keeps the other four pages attached, so none of the five pages is destroyed
        // while swiping.
        view_pager.setOffscreenPageLimit(4);
        view_pager.setAdapter(adapter);
    }

    @Override
    protected void registerListeners() {
        View.OnClickListener clk = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_back:
                        finish();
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
                    case R.id.tv_wait_comment:
                        view_pager.setCurrentItem(4);
                        break;
                }
            }
        };
        iv_back.setOnClickListener(clk);
        for (TextView tv : tvStateTitles) {
            tv.setOnClickListener(clk);
        }

        view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int pos) {
                // Reselecting the page that is already highlighted neither restyles nor refreshes
                // it again.
                if (pos != mCurrIndex) {
                    switchTitleStyle(pos);
                    tabs[pos].judgeRefresh();
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

        });
    }

    @Override
    protected void doOtherEvents() {
        // Index 0 is already the shown page, and it equals mCurrIndex, so tab 0 is refreshed
        // directly. Any other index goes through setCurrentItem, and the page change then restyles
        // the title and refreshes that tab.
        int tabIndex = getIntent().getIntExtra("index", 0);
        if (tabIndex == 0) {
            tabs[0].judgeRefresh();
        } else {
            view_pager.setCurrentItem(tabIndex);
        }
    }

    @Override
    public void sync(SyncBundle bundle) {
        int type = bundle.getType();
        // Each known status refreshes tab 0 plus the tabs it touches: 0 and 1 refresh tab 1, 2
        // refreshes tabs 1 and 2, 4 refreshes tabs 3 and 4, and 5 refreshes tab 4. Any other value
        // refreshes nothing.
        if (type == SyncBundle.TYPE_ORDER_STATUS_CHANGE) {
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
            } else if (newStatus == 4) {
                tabs[0].justRefresh();
                tabs[3].justRefresh();
                tabs[4].justRefresh();
            } else if (newStatus == 5) {
                tabs[0].justRefresh();
                tabs[4].justRefresh();
            }
        }
    }

    private void switchTitleStyle(int newIndex) {
        MobclickAgent.onEvent(this, "order_tab_" + newIndex);

        // mCurrIndex still holds the old index here, so the previous title is reset before the new
        // one is highlighted.
        tvStateTitles[mCurrIndex].setTextColor(getResources().getColor(R.color
                .text_dark_1));
        tvStateTitles[newIndex].setTextColor(getResources().getColor(R.color
                .text_brown));

        float d5 = DisplayUtil.screenWPx() / 5f;
        // The move runs from the old slot to the new one in pixels. With a 1080 px width, going
        // from 1 to 3 moves from 216 to 648. Fill-after only keeps the drawn position, so the
        // start is recomputed from mCurrIndex each time.
        Animation animation = new TranslateAnimation(d5 * mCurrIndex, d5 * newIndex, 0, 0);
        animation.setFillAfter(true);
        animation.setDuration(300);

        iv_select_line.startAnimation(animation);
        // This is updated last because the lines above need the previous index.
        mCurrIndex = newIndex;
    }

    @Override
    protected void onDestroy() {
        // Each tab's handler is released before the activity is torn down.
        tabs[0].removeHandler();
        tabs[1].removeHandler();
        tabs[2].removeHandler();
        tabs[3].removeHandler();
        tabs[4].removeHandler();
        super.onDestroy();
    }

}
