/*
 * Shows four full-screen guide images in a swipeable pager with a row of four dot indicators.
 * setViews builds the pages and a pager adapter over that fixed array. registerListeners keeps the
 * dots in step with the selected page. Tapping the last image closes the screen, and back presses
 * are swallowed.
 */
package com.dallara.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norveren.activity.R;
import com.dallara.base.BaseActivity;

public class GuideActivity extends BaseActivity {

	private ViewPager view_pager;
	private ImageView[] iv_points;
	private LinearLayout ll_points;

	/**
	 * Index of the page whose dot is drawn as checked; it starts at 0 to match the pager's first
	 * page.
	 */
	private int mCurrIndex = 0;

	@Override
	protected int findContentView() {
		return R.layout.activity_guide;
	}

	@Override
	protected void findViews() {
		view_pager = (ViewPager) findAndCastView(R.id.view_pager);
		iv_points = new ImageView[] { (ImageView) findAndCastView(R.id.iv_point_0),
				(ImageView) findAndCastView(R.id.iv_point_1), (ImageView) findAndCastView(R.id.iv_point_2),
				(ImageView) findAndCastView(R.id.iv_point_3) };
		ll_points = (LinearLayout) findAndCastView(R.id.ll_points);
	}

	@Override
	protected void setViews(Bundle savedInstanceState) {
		// One layout params object is shared by all four images so each one fills the pager.
		ViewPager.LayoutParams picParams = new ViewPager.LayoutParams();
		picParams.width = ViewPager.LayoutParams.MATCH_PARENT;
		picParams.height = ViewPager.LayoutParams.MATCH_PARENT;

		ImageView iv_0 = new ImageView(this);
		iv_0.setLayoutParams(picParams);
		iv_0.setScaleType(ImageView.ScaleType.FIT_XY);
		iv_0.setImageResource(R.drawable.guide1);
		iv_0.setBackgroundResource(R.color.white);

		ImageView iv_1 = new ImageView(this);
		iv_1.setLayoutParams(picParams);
		iv_1.setScaleType(ImageView.ScaleType.FIT_XY);
		iv_1.setImageResource(R.drawable.guide2);
		iv_1.setBackgroundResource(R.color.white);

		ImageView iv_2 = new ImageView(this);
		iv_2.setLayoutParams(picParams);
		iv_2.setScaleType(ImageView.ScaleType.FIT_XY);
		iv_2.setImageResource(R.drawable.guide3);
		iv_2.setBackgroundResource(R.color.white);

		ImageView iv_3 = new ImageView(this);
		iv_3.setLayoutParams(picParams);
		iv_3.setScaleType(ImageView.ScaleType.FIT_XY);
		iv_3.setImageResource(R.drawable.guide4);
		iv_3.setBackgroundResource(R.color.white);
		iv_3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		final View[] views = new View[] { iv_0, iv_1, iv_2, iv_3 };
		// The adapter uses the prebuilt views themselves as page keys, so isViewFromObject is a
		// plain identity check. instantiateItem and destroyItem add and remove the same view for a
		// given position.
		PagerAdapter adapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return views.length;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(views[position]);
				return views[position];
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(views[position]);
			}
		};
		view_pager.setAdapter(adapter);
	}

	@Override
	protected void registerListeners() {
		view_pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Moves the checked dot from the old page to the new one. For example, swiping
				// from page 0 to 1 checks dot 1, unchecks dot 0 and sets mCurrIndex to 1. Reaching
				// page 3 hides the dot row, and leaving it shows the row again.
				if (mCurrIndex != position) {
					iv_points[position].setImageResource(R.drawable.shape_guide_checked);
					iv_points[mCurrIndex].setImageResource(R.drawable.shape_guide_unchecked);
					mCurrIndex = position;

					// the indicator is hidden on the last page
					if (mCurrIndex == 3) {
						ll_points.setVisibility(View.GONE);
					} else {
						ll_points.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	@Override
	protected void doOtherEvents() {

	}

	/**
	 * Not calling super makes Back do nothing, so in this code the screen closes only when the
	 * last image is tapped.
	 */
	@Override
	public void onBackPressed() {
	}
	
}
