/*
 * Hosts two tabs in a ViewPager, one listing all redeemable items and one listing the user's own
 * exchanges. Tapping a title only pages the pager; the page-change listener then restyles the
 * titles through switchTitle, which tracks the highlighted page in mIndex and asks the my-exchange
 * fragment whether to refresh when its page is shown. The coin label opens a web page about the
 * user's coins after a login check, passing phone and avatar URL as query parameters.
 */
package com.dallara.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.base.BaseFragment;
import com.dallara.manager.PrefersConfig;
import com.dallara.tab.AllExchangeFragment;
import com.dallara.tab.MyExchangeFragment;
import com.dallara.util.LoginChecker;
import com.umeng.analytics.MobclickAgent;

/**
 * 兑换列表页面
 */
public class ExchangeListActivity extends BaseActivity {
	private RelativeLayout rl_back;
	private TextView tv_account_coin, tv_all_exchange, tv_my_exchange;
	private ViewPager view_pager;

	/**
	 * Built once in setViews; the adapter hands back these same instances, so position 0 is all
	 * items and 1 is the user's exchanges.
	 */
	private BaseFragment[] fragments;
	private AllExchangeFragment allExchangeFragment;
	private MyExchangeFragment myExchangeFragment;
	/**
	 * Index of the highlighted title; starting at 0 matches the pager's first page.
	 */
	private int mIndex = 0;

	@Override
	protected int findContentView() {
		return R.layout.activity_exchange_list;
	}

	@Override
	protected void findViews() {
		rl_back = findAndCastView(R.id.rl_back);
		tv_account_coin = findAndCastView(R.id.tv_account_coin);
		tv_all_exchange = findAndCastView(R.id.tv_all_exchange);
		tv_my_exchange = findAndCastView(R.id.tv_my_exchange);
		view_pager = findAndCastView(R.id.view_pager);
	}

	@Override
	protected void setViews(Bundle savedInstanceState) {
		allExchangeFragment = new AllExchangeFragment();
		myExchangeFragment = new MyExchangeFragment();
		fragments = new BaseFragment[] { allExchangeFragment, myExchangeFragment };

		FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				// Fixed at 2 to match the length of fragments.
				return 2;
			}

			@Override
			public Fragment getItem(int position) {
				return fragments[position];
			}
		};
		view_pager.setAdapter(adapter);
	}

	@Override
	protected void registerListeners() {
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.rl_back:
					finish();
					break;
				case R.id.tv_account_coin:
					MobclickAgent.onEvent(ExchangeListActivity.this, "exchange_money_in");
					// Opens the coin page only when loginCheck returns true.
					if (LoginChecker.loginCheck(ExchangeListActivity.this)) {
						Intent first = new Intent(ExchangeListActivity.this, CoinWebActivity.class);
						first.putExtra("title", "我的茶币");
						// Uri.encode escapes the phone and avatar URL so characters such as & or
						// spaces don't break the query string.
						first.putExtra("url", "http://picture.shop.example/151211/chabi/index.html" + "?phoneNum="
								+ Uri.encode(PrefersConfig.getInstance().getAccountPhone()) + "&headUrl="
								+ Uri.encode(PrefersConfig.getInstance().getAccountHeadUrl()));
						startActivity(first);
					}
					break;
				case R.id.tv_all_exchange:
					// Title taps only move the pager; highlighting follows from onPageSelected, so
					// taps and swipes share one path.
					view_pager.setCurrentItem(0);
					break;
				case R.id.tv_my_exchange:
					view_pager.setCurrentItem(1);
					break;
				}
			}
		};
		rl_back.setOnClickListener(listener);
		tv_account_coin.setOnClickListener(listener);
		tv_all_exchange.setOnClickListener(listener);
		tv_my_exchange.setOnClickListener(listener);

		view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
				// Skips restyling when the selected page is already highlighted.
				if (position != mIndex)
					switchTitle(position);
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	protected void doOtherEvents() {
		hasFragment = true;
	}

	/**
	 * First returns the old title to green text on white, then fills the new one with white text
	 * on green; moving from 0 to 1 reverts the all-items title, highlights the other and calls
	 * judgeRefresh. An index other than 0 or 1 only updates mIndex.
	 */
	private void switchTitle(int index) {
		if (mIndex == 0) {
			tv_all_exchange.setTextColor(getResources().getColor(R.color.text_green_1));
			tv_all_exchange.setBackgroundResource(R.color.white);
		} else if (mIndex == 1) {
			tv_my_exchange.setTextColor(getResources().getColor(R.color.text_green_1));
			tv_my_exchange.setBackgroundResource(R.color.white);
		}
		if (index == 0) {
			tv_all_exchange.setTextColor(getResources().getColor(R.color.white));
			tv_all_exchange.setBackgroundResource(R.color.text_green_1);
		} else if (index == 1) {
			tv_my_exchange.setTextColor(getResources().getColor(R.color.white));
			tv_my_exchange.setBackgroundResource(R.color.text_green_1);
			myExchangeFragment.judgeRefresh();
		}
		mIndex = index;
	}
}
