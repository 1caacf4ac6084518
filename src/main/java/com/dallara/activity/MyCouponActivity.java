/*
 * Shows three coupon lists in a swipeable pager under a header of three labels, with an underline
 * indicator that slides beneath the selected label. BaseActivity's hooks supply the layout, bind
 * the views, build the three MyCouponTab pages and attach the listeners. Label taps and swipes
 * both end in onPageSelected, which calls switchPage to recolor the labels, animate the underline
 * and ask the newly shown tab to judgeRefresh. mCurrIndex is the shared state that records which
 * page the indicator currently sits under.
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
import com.dallara.tab.MyCouponTab;
import com.dallara.util.DisplayUtil;

public class MyCouponActivity extends BaseActivity {

	/**
	 * Header labels in page order; switchPage indexes this array by pager position, so its order
	 * must match the pages.
	 */
	private TextView[] mTvTypes;
	private ImageView mIvCurrentLine;
	private ViewPager mViewPager;
	private ImageView mIvBack;

	/**
	 * Page that the indicator and the highlighted label belong to; starts at 0, the page shown
	 * first.
	 */
	private int mCurrIndex;
	/**
	 * One tab per page, created once and reused; the adapter only attaches and detaches their root
	 * views.
	 */
	private MyCouponTab[] mTabs;

	@Override
	protected int findContentView() {
		return R.layout.activity_my_coupon;
	}

	@Override
	protected void findViews() {
		mIvBack = (ImageView) findViewById(R.id.iv_back);
		mTvTypes = new TextView[] { (TextView) findViewById(R.id.tv_available_coupon),
				(TextView) findViewById(R.id.tv_deprecated_coupon), (TextView) findViewById(R.id.tv_used_coupon), };
		mIvCurrentLine = (ImageView) findViewById(R.id.iv_current_line);
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
	}

	@Override
	protected void setViews(Bundle savedInstanceState) {
		// The third argument is the page position 0..2, in the same order as mTvTypes.
		mTabs = new MyCouponTab[] { new MyCouponTab(this, mViewPager, 0), new MyCouponTab(this, mViewPager, 1),
				new MyCouponTab(this, mViewPager, 2), };

		mViewPager.setAdapter(new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				// Fixed at three, and must stay equal to the lengths of mTabs and mTvTypes.
				return 3;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The tab's root view is also returned as the page key, so the identity check in
				// isViewFromObject matches it.
				container.addView(mTabs[position].getRootView());
				return mTabs[position].getRootView();
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Only detaches the view; the tab object stays in mTabs, so its state survives
				// when the user pages back.
				container.removeView(mTabs[position].getRootView());
			}
		});
		// No page-selected callback arrives for the first page here, so the first tab is asked to
		// refresh directly.
		mTabs[0].judgeRefresh();

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mIvCurrentLine.getLayoutParams();
		// The indicator spans one label, a third of the screen; for example, 1080 px gives 360 px.
		params.width = (int) (DisplayUtil.screenWPx() / 3f);
		mIvCurrentLine.setLayoutParams(params);
	}

	@Override
	protected void registerListeners() {
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.iv_back:
					MyCouponActivity.this.finish();
					break;
				case R.id.tv_available_coupon:
					// setCurrentItem leads to onPageSelected and then switchPage, so the highlight
					// is not changed here.
					mViewPager.setCurrentItem(0);
					break;
				case R.id.tv_deprecated_coupon:
					mViewPager.setCurrentItem(1);
					break;
				case R.id.tv_used_coupon:
					mViewPager.setCurrentItem(2);
					break;
				}
			}
		};
		mIvBack.setOnClickListener(listener);
		for (TextView item : mTvTypes) {
			item.setOnClickListener(listener);
		}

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

	/**
	 * 根据滑动的页面，切换活动内容及动画
	 */
	private void switchPage(int index) {
		// Selecting the page already shown does nothing.
		if (index != mCurrIndex) {
			mTvTypes[index].setTextColor(getResources().getColor(R.color.text_green_1));
			mTvTypes[mCurrIndex].setTextColor(getResources().getColor(R.color.text_dark_1));

			float offset = DisplayUtil.screenWPx() / 3f;
			// Offsets are measured from the indicator's laid-out position at the left edge,
			// because fill-after moves only the drawing. Going from page 0 to page 2 on a 1080 px
			// screen runs from 0 to 720 px.
			Animation animation = new TranslateAnimation(mCurrIndex * offset, index * offset, 0f, 0f);
			animation.setFillAfter(true);
			animation.setDuration(300);
			mIvCurrentLine.startAnimation(animation);

			// Updated only after the animation has used the old index as its start.
			mCurrIndex = index;
			mTabs[index].judgeRefresh();
		}
	}
}
