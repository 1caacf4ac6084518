/*
 * Hosts the mall screen: a header with back and search icons and two tab areas, above a ViewPager.
 * The pager adapter serves pages from the fragments array, which holds only a HotSaleFragment, and
 * reports a count of one. The search icon logs an analytics event and opens SearchProductActivity;
 * the back icon finishes the screen.
 */
package com.dallara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.base.BaseFragment;
import com.dallara.tab.HotSaleFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * 商城
 */
public class MallActivity extends BaseActivity{
    private ImageView iv_back;
    private RelativeLayout rl_hot;
    private RelativeLayout rl_nearby;
    private TextView tv_hot;
    private TextView tv_nearby;
    private View view_hot_line;
    private View view_nearby_line;
    private ImageView iv_search;

    private ViewPager view_pager;

    /**
     * Also stored as the only element of fragments, which the pager adapter reads.
     */
    private HotSaleFragment hotSaleFragment;
    // Fragment集合
    private BaseFragment[] fragments;

    private int mIndex;

    @Override
    protected int findContentView() {
        return R.layout.activity_mall;
    }

    @Override
    protected void findViews() {
        iv_back = findAndCastView(R.id.iv_back);
        rl_hot = findAndCastView(R.id.rl_hot);
        rl_nearby = findAndCastView(R.id.rl_nearby);
        tv_hot = findAndCastView(R.id.tv_hot_sale);
        tv_nearby = findAndCastView(R.id.tv_nearby_shop);
        view_hot_line = findAndCastView(R.id.view_line_hot);
        view_nearby_line = findAndCastView(R.id.view_line_nearby);
        iv_search = findAndCastView(R.id.iv_search);
        view_pager = findAndCastView(R.id.view_pager);
    }

    @Override
    protected void setViews(Bundle savedInstanceState) {
        hotSaleFragment = new HotSaleFragment();
        fragments = new BaseFragment[]{hotSaleFragment};

        // getItem indexes fragments by page position, so the reported count must not exceed the
        // array length. With one element, position 0 is the only page.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return 1;
            }
        };
        view_pager.setAdapter(adapter);
    }

    @Override
    protected void registerListeners() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves all four header views, choosing its action by the clicked
                // view's id; rl_hot moves the pager to page 0.
                switch (v.getId()) {
                    case R.id.iv_back:
                        finish();
                        break;
                    case R.id.iv_search:
                        // The event is logged before the search screen starts. This activity is
                        // not finished here, so it stays underneath the search screen.
                        MobclickAgent.onEvent(MallActivity.this, "mall_search");
                        startActivity(new Intent(MallActivity.this, SearchProductActivity.class));
                        break;
                    case R.id.rl_hot:
                        view_pager.setCurrentItem(0);
                        break;
                    case R.id.rl_nearby:
                        view_pager.setCurrentItem(1);
                        break;
                }
            }
        };

        iv_back.setOnClickListener(listener);
        rl_hot.setOnClickListener(listener);
        rl_nearby.setOnClickListener(listener);
        iv_search.setOnClickListener(listener);
    }

    @Override
    protected void doOtherEvents() {
        // Sets the inherited hasFragment flag to true; no other work runs in this step.
        hasFragment = true;
    }
}
