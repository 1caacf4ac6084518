/*
 * Lists the user's orders in five swipeable OrderTab pages, with a row of titles and a sliding
 * underline. Tapping a title and swiping both move the ViewPager. onPageSelected then restyles the
 * titles, slides the line and asks the new tab to judgeRefresh, while mCurrIndex tracks the
 * highlighted title. sync receives order-status broadcasts and refreshes only the affected tabs.
 * The low-memory hooks let the tabs release content while in the background and restore it on
 * restart.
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
import com.dallara.tab.OrderTab;
import com.dallara.util.DisplayUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 订单历史页面
 * 
 */
public class OrderHistoryActivity extends BaseActivity {
	private ViewPager view_pager;
	private ImageView iv_back, iv_select_line;
	/** 全部、待付款、待发货、待收货、待评价 */
	private TextView[] tvStateTitles;

	private OrderTab[] tabs;
	/**
	 * Serves as both the highlighted title index and the underline's start offset; only
	 * switchTitleStyle updates it.
	 */
	private int mCurrIndex = 0;// 当前滑动页面的索引

	protected int findContentView() {
		return R.layout.activity_order_history;
	}

	@Override
	protected void findViews() {
		iv_back = findAndCastView(R.id.iv_back);
		iv_select_line = findAndCastView(R.id.iv_select_line);
		view_pager = findAndCastView(R.id.view_pager);
		tvStateTitles = new TextView[] {
				findAndCastView(R.id.tv_all),
				findAndCastView(R.id.tv_wait_pay),
				findAndCastView(R.id.tv_wait_delivery),
				findAndCastView(R.id.tv_wait_receive),
				findAndCastView(R.id.tv_wait_comment) };
	}

	@Override
	protected void setViews(Bundle savedInstanceState) {
		// 设置滑动线的长度
		ViewGroup.LayoutParams para = iv_select_line.getLayoutParams();
		// The underline is one fifth of the screen width, one slot per title. switchTitleStyle
		// uses the same factor to position it.
		para.width = (int) (DisplayUtil.screenWPx() / 5f);
		iv_select_line.setLayoutParams(para);
		
		// Each OrderTab gets index 0–4 in the same order as tvStateTitles, so page, title and sync
		// indexes all line up.
		tabs = new OrderTab[] { new OrderTab(this, view_pager, 0), new OrderTab(this, view_pager, 1), new OrderTab(this, view_pager, 2), new OrderTab(this, view_pager, 3), new OrderTab(this, view_pager, 4) };
		final View[] views = new View[] { tabs[0].getView(), tabs[1].getView(),
				tabs[2].getView(), tabs[3].getView(), tabs[4].getView() };
		// The pages are the five prebuilt views. instantiateItem and destroyItem only attach and
		// detach them, so each tab's view object is reused rather than rebuilt.
		PagerAdapter adapter = new PagerAdapter() {
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView(views[position]);
			}

			public Object instantiateItem(ViewGroup container, int position) {
				View view = views[position];
				container.addView(view);
				return view;
			}

			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			public int getCount() {
				return views.length;
			}
		};
		
		// A limit of 4 with five pages keeps every page attached whichever one is shown.
		view_pager.setOffscreenPageLimit(4);
		view_pager.setAdapter(adapter);
	}

	@Override
	protected void registerListeners() {
		View.OnClickListener listener = new View.OnClickListener() {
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

				default:
					break;
				}
			}
		};
		iv_back.setOnClickListener(listener);
		for (TextView tv : tvStateTitles) {
			tv.setOnClickListener(listener);
		}

		view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// Skips restyling and reloading when the selected page is already the highlighted
				// one.
				if (arg0 != mCurrIndex) {
					switchTitleStyle(arg0);
					tabs[arg0].judgeRefresh();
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
		int index = getIntent().getIntExtra("index", 0);
		// Index 0 is loaded directly because the pager already shows page 0 and the guard in
		// onPageSelected would skip it. Any other index goes through the listener: index 2 leads
		// to setCurrentItem(2), then onPageSelected(2), then switchTitleStyle(2) and
		// tabs[2].judgeRefresh().
		if (index == 0) {
			tabs[0].judgeRefresh();
		} else {
			view_pager.setCurrentItem(index);
		}
	}

	/**
	 * 低内存策略：前台的ViewPager的每个页面应按设计需求指定离屏缓存页面数量； 后台释放全部缓存页面
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Acts only while the activity is in the background. hasReleased records the release so
		// that onRestart restores each tab exactly once.
		if (!isForeground) {
			for (OrderTab item : tabs) {
				item.setLowMemory(true);
			}
			hasReleased = true;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (hasReleased) {
			for (OrderTab item : tabs) {
				item.setLowMemory(false);
			}
			hasReleased = false;
		}
	}

	@Override
	public void sync(SyncBundle bundle) {
		if (bundle.getType() == SyncBundle.TYPE_ORDER_STATUS_CHANGE) {
			// The values come from broadcasts such as OrderDetailActivity2's (0 on cancel, 5 on
			// confirmed receipt). A value with no branch, including 3, refreshes nothing.
			int newStatus = bundle.getInt("key_order_new_status");
			if (newStatus == 0) {// 取消订单
				tabs[0].justRefresh();
				tabs[1].justRefresh();
			} else if (newStatus == 1) {// 等待付款
				tabs[0].justRefresh();// 全部
				tabs[1].justRefresh();// 待付款
			} else if (newStatus == 2) {// 等待发货
				tabs[0].justRefresh();// 全部
				tabs[1].justRefresh();// 待付款
				tabs[2].justRefresh();// 待发货
			} else if (newStatus == 4) {// 等待评价
				tabs[0].justRefresh();// 全部
				tabs[3].justRefresh();// 待收货
				tabs[4].justRefresh();// 待评价
			} else if (newStatus == 5) {// 交易成功
				tabs[0].justRefresh();// 全部
				tabs[4].justRefresh();// 待评价
			}
		}
	}

	/**
	 * 切换标题样式
	 * 
	 * @param position 选中页面的索引
	 */
	private void switchTitleStyle(int position) {
		MobclickAgent.onEvent(this, "order_tab_" + position);
		tvStateTitles[mCurrIndex].setTextColor(getResources().getColor(
				R.color.text_dark_1));
		tvStateTitles[position].setTextColor(getResources().getColor(
				R.color.text_brown));
		// On a 1080 px screen px5 = 216, so moving from tab 1 to tab 3 slides the line from 216 to
		// 648 over 300 ms. setFillAfter keeps it at 648 afterwards. The old title is recoloured
		// before mCurrIndex is overwritten.
		float px5 = DisplayUtil.screenWPx() / 5.0f;
		Animation animation = new TranslateAnimation(mCurrIndex * px5, position
				* px5, 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(300);
		iv_select_line.startAnimation(animation);
		mCurrIndex = position;
	}
	
	@Override
	protected void onDestroy() {
		// Tabs 0 and 1 remove their handlers before the base class teardown runs.
		tabs[0].removeHandler();
		tabs[1].removeHandler();
		super.onDestroy();
	}
}
