/*
 * Shows the user's vouchers as three swipeable pages, each backed by a VoucherTab built on the
 * shared ViewPager with a page index from 0 to 2. A header row of three tabs mirrors the pager.
 * Clicking a tab only moves the pager, and the pager's page-selected callback then calls
 * switchTab. switchTab recolours the header and calls judgeRefresh on the newly shown tab, while
 * mIndex remembers which header tab is highlighted so the old one can be dimmed.
 */
package com.dallara.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.tab.VoucherTab;
import com.dallara.widget.ChappViewPager;

public class MyVoucherActivity extends BaseActivity {

	private TextView txtCanUse, txtUsed, txtOverTime;
	private View lineCanUse, lineUsed, lineOverTime;
	private LinearLayout tabCanUse, tabUsed, tabOverTime;
	private RelativeLayout layoutBack;

	private ChappViewPager mViewPager;

	/**
	 * Index of the highlighted header tab; starts at 0 to match the page the pager opens on.
	 */
	private int mIndex = 0;

	/**
	 * Indexed by page position, so tabs[i] owns the view shown at pager position i.
	 */
	private VoucherTab[] tabs;
	private VoucherTab tab0,tab1,tab2;

	@Override
	protected int findContentView() {
		return R.layout.activity_my_voucher;
	}

	@Override
	protected void findViews() {
		layoutBack = findAndCastView(R.id.myVoucher_btn__back);
		tabCanUse = findAndCastView(R.id.myVouche_tab_canUse);
		tabUsed = findAndCastView(R.id.myVouche_tab_used);
		tabOverTime = findAndCastView(R.id.myVouche_tab_overTime);
		txtCanUse = findAndCastView(R.id.txt_tab_canUse);
		txtUsed = findAndCastView(R.id.txt_tab_used);
		txtOverTime = findAndCastView(R.id.txt_tab_overTime);
		lineCanUse = findAndCastView(R.id.line_tab_canUse);
		lineUsed = findAndCastView(R.id.line_tab_used);
		lineOverTime = findAndCastView(R.id.line_tab_overTime);
		mViewPager = findAndCastView(R.id.myVoucher_viewPager);
	}

	@Override
	protected void setViews(Bundle savedInstanceState) {

		tab0 = new VoucherTab(MyVoucherActivity.this, mViewPager,0);
		tab1 = new VoucherTab(MyVoucherActivity.this, mViewPager,1);
		tab2 = new VoucherTab(MyVoucherActivity.this, mViewPager,2);

		tabs = new VoucherTab[] { tab0,tab1, tab2 };

		// The three page views are built once; the adapter below only attaches and detaches these
		// same instances.
		final View[] views = { tab0.getView(), tab1.getView(),
				tab2.getView() };

		PagerAdapter pagerAdapter = new PagerAdapter() {

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				// The view stays in the array, so a later instantiateItem for this position
				// re-adds the same instance.
				container.removeView(views[position]);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View tempView = views[position];
				container.addView(tempView);
				return tempView;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the view itself, so identity comparison matches page to
				// object.
				return view == object;
			}

			@Override
			public int getCount() {
				return views.length;
			}

		};

		// With three pages, a limit of two keeps every other page in range of whichever page is
		// selected, so all three views stay attached.
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.setAdapter(pagerAdapter);
		// The pager opens on page 0 without firing onPageSelected, so the first tab is refreshed
		// directly here; later tabs are refreshed from switchTab.
		tab0.judgeRefresh();
	}

	@Override
	protected void registerListeners() {
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.myVoucher_btn__back:
					finish();
					break;
				// Tab clicks only move the pager; the resulting onPageSelected call does the
				// highlighting, so swipes and clicks share one path.
				case R.id.myVouche_tab_canUse:
					mViewPager.setCurrentItem(0);
					break;
				case R.id.myVouche_tab_used:
					mViewPager.setCurrentItem(1);
					break;
				case R.id.myVouche_tab_overTime:
					mViewPager.setCurrentItem(2);
					break;
				default:
					break;
				}
			}
		};
		tabCanUse.setOnClickListener(listener);
		tabUsed.setOnClickListener(listener);
		tabOverTime.setOnClickListener(listener);
		layoutBack.setOnClickListener(listener);

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				switchTab(arg0);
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
	 * Highlights the header tab at index, dims the previous one and refreshes the new tab; a call
	 * with the current index does nothing. Example: going from page 0 to 2 shows lineOverTime and
	 * turns txtOverTime green, hides lineCanUse and turns txtCanUse dark, calls
	 * tabs[2].judgeRefresh() and stores 2 in mIndex.
	 */
	private void switchTab(int index) {
		if (index != mIndex) {
			switch (index) {
			case 0:
				lineCanUse.setVisibility(View.VISIBLE);
				txtCanUse.setTextColor(getResources().getColor(
						R.color.text_green_1));
				break;
			case 1:
				lineUsed.setVisibility(View.VISIBLE);
				txtUsed.setTextColor(getResources()
						.getColor(R.color.text_green_1));
				break;
			case 2:
				lineOverTime.setVisibility(View.VISIBLE);
				txtOverTime.setTextColor(getResources().getColor(
						R.color.text_green_1));
				break;
			default:
				break;
			}
			switch (mIndex) {
			case 0:
				// INVISIBLE rather than GONE keeps the underline's space in the layout.
				lineCanUse.setVisibility(View.INVISIBLE);
				txtCanUse.setTextColor(getResources().getColor(
						R.color.text_dark_1));
				break;
			case 1:
				lineUsed.setVisibility(View.INVISIBLE);
				txtUsed.setTextColor(getResources().getColor(R.color.text_dark_1));
				break;
			case 2:
				lineOverTime.setVisibility(View.INVISIBLE);
				txtOverTime.setTextColor(getResources().getColor(
						R.color.text_dark_1));
				break;
			default:
				break;
			}
			tabs[index].judgeRefresh();
			mIndex = index;
		}
	}

	@Override
	protected void doOtherEvents() {
	}

}
