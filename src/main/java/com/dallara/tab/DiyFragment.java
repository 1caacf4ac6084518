/*
 * Shows two large category cards in a vertical pager, each card a DiyTypeTab built once per
 * position and cached in mTabs. A page transformer shrinks and fades the cards as they move away
 * from the centre.
 */
package com.dallara.tab;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norveren.activity.R;
import com.dallara.base.BaseFragment;
import com.dallara.util.DisplayUtil;
import com.dallara.widget.VerticalViewPager;

public class DiyFragment extends BaseFragment {

    private VerticalViewPager mVp;
    /**
     * Keyed by pager position; instantiateItem reuses the cached tab, so each position's view is
     * built once and re-added after destroyItem removes it.
     */
    private SparseArray<DiyTypeTab> mTabs = new SparseArray<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_diy, container, false);
        mVp = (VerticalViewPager) view.findViewById(R.id.vp_big_type);
        mVp.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);
        // With only two pages, a limit of 3 keeps both of them instantiated.
        mVp.setOffscreenPageLimit(3);
        mVp.setPageMargin(DisplayUtil.dip2px(mActivity, 5));
        setPageTransformer();
        mVp.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Fixed at two pages, matching the two positions for which DiyTypeTab sets click
                // actions.
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                DiyTypeTab tab = mTabs.get(position);
                if(tab == null) {
                    tab = new DiyTypeTab(mActivity, mVp, position);
                    mTabs.put(position, tab);
                }
                container.addView(tab.getView());
                return tab.getView();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(mTabs.get(position).getView());
            }
        });
        return view;
    }

    private void setPageTransformer() {
        ViewPager.PageTransformer transformer = new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View view, float position) {
                // Scale runs from 1 at the centre (position 0) down to 0.7 one page away and stays
                // 0.7 beyond that; alpha runs the same way from 1 down to 0.3. Example: position
                // -0.5 gives scale 0.85 and alpha 0.65.
                float scale = 0.7f;
                if(position >= -1f && position <= 1) {
                    scale += 0.3 * (1 - Math.abs(position));
                }
                view.setScaleX(scale);
                view.setScaleY(scale);

                // Pages at or above the centre scale about their bottom edge and pages below it
                // about their top edge, so neighbouring cards shrink toward the centre card.
                if (position <= 0f) {
                    view.setPivotY(view.getHeight() * 1f);
                } else {
                    view.setPivotY(view.getHeight() * 0f);
                }
                view.setPivotX(view.getWidth() * 0.5f);
                float alpha = 0.3f;
                if(position >= -1f && position <= 1) {
                    alpha += 0.7 * (1 - Math.abs(position));
                }
                view.setAlpha(alpha);
            }
        };
        mVp.setPageTransformer(false, transformer);
    }

}
