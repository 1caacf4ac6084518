package com.dallara.widget.pullrefreshview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载：包住一个 ListView / GridView（或 ScrollView），头部和尾部在代码中生成。
 * 头部以负的 topMargin 藏在上方，拉动时改变这个 margin；松手超过头部高度即刷新，尾部同理。
 */
public class AbPullToRefreshView extends LinearLayout {

	private static final int STATE_PULL = 0;
	private static final int STATE_RELEASE = 1;
	private static final int STATE_REFRESHING = 2;

	private LinearLayout mHeaderView, mFooterView;
	private TextView mHeaderText, mFooterText;
	private ProgressBar mHeaderProgress, mFooterProgress;
	private int mHeaderHeight, mFooterHeight;
	private View mContentView;

	private int mHeaderState = STATE_PULL;
	private int mFooterState = STATE_PULL;
	private boolean mEnablePullRefresh = true;
	private boolean mEnableLoadMore = true;
	/** 正在拉动：1 下拉，-1 上拉，0 没有 */
	private int mPulling;
	private float mLastY, mDownX, mDownY;
	private int mTouchSlop;

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterLoadListener mOnFooterLoadListener;
	private View.OnTouchListener mMyTouchListener;

	public AbPullToRefreshView(Context context) {
		super(context);
		init(context);
	}

	public AbPullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
		mFooterHeight = mHeaderHeight;

		mHeaderView = createBar(context);
		mHeaderProgress = (ProgressBar) mHeaderView.getChildAt(0);
		mHeaderText = (TextView) mHeaderView.getChildAt(1);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		params.topMargin = -mHeaderHeight;
		addView(mHeaderView, 0, params);
		updateHeader();
	}

	private LinearLayout createBar(Context context) {
		LinearLayout bar = new LinearLayout(context);
		bar.setGravity(Gravity.CENTER);
		ProgressBar pb = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		pb.setVisibility(View.GONE);
		bar.addView(pb);
		TextView tv = new TextView(context);
		tv.setTextColor(Color.parseColor("#666666"));
		tv.setTextSize(14);
		tv.setPadding(mHeaderHeight / 5, 0, 0, 0);
		bar.addView(tv);
		return bar;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// 头部之后的第一个子控件就是要包住的列表
		if (getChildCount() > 1) {
			mContentView = getChildAt(1);
		}
		mFooterView = createBar(getContext());
		mFooterProgress = (ProgressBar) mFooterView.getChildAt(0);
		mFooterText = (TextView) mFooterView.getChildAt(1);
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterHeight));
		updateFooter();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mMyTouchListener != null) {
			mMyTouchListener.onTouch(this, ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = mLastY = ev.getY();
			mPulling = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mDownY;
			if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(ev.getX() - mDownX)
					&& !isRefreshing() && !isLoading()) {
				if (dy > 0 && mEnablePullRefresh && isPullDown()) {
					mPulling = 1;
				} else if (dy < 0 && mEnableLoadMore && mFooterView != null && isAtBottom()) {
					mPulling = -1;
				}
				if (mPulling != 0) {
					mLastY = ev.getY();
					return true;
				}
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_MOVE:
			// 阻尼：手指移动距离的一半
			int delta = (int) ((event.getY() - mLastY) / 2);
			mLastY = event.getY();
			int margin = getHeaderTopMargin() + delta;
			if (mPulling == 1) {
				setHeaderTopMargin(Math.max(margin, -mHeaderHeight));
				mHeaderState = getHeaderTopMargin() >= 0 ? STATE_RELEASE : STATE_PULL;
				updateHeader();
			} else if (mPulling == -1) {
				setHeaderTopMargin(Math.min(margin, -mHeaderHeight));
				mFooterState = getHeaderTopMargin() <= -(mHeaderHeight + mFooterHeight) ? STATE_RELEASE : STATE_PULL;
				updateFooter();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPulling == 1) {
				if (mHeaderState == STATE_RELEASE) {
					headerRefreshing();
				} else {
					setHeaderTopMargin(-mHeaderHeight);
				}
			} else if (mPulling == -1) {
				if (mFooterState == STATE_RELEASE) {
					footerLoading();
				} else {
					setHeaderTopMargin(-mHeaderHeight);
				}
			}
			mPulling = 0;
			return true;
		}
		return super.onTouchEvent(event);
	}

	/** 列表是否已在顶部（此时可以下拉） */
	public boolean isPullDown() {
		return mContentView == null || !mContentView.canScrollVertically(-1);
	}

	private boolean isAtBottom() {
		return mContentView == null || !mContentView.canScrollVertically(1);
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		mHeaderView.setLayoutParams(params);
	}

	private void updateHeader() {
		mHeaderProgress.setVisibility(mHeaderState == STATE_REFRESHING ? View.VISIBLE : View.GONE);
		if (mHeaderState == STATE_REFRESHING) {
			mHeaderText.setText("正在刷新...");
		} else if (mHeaderState == STATE_RELEASE) {
			mHeaderText.setText("松开刷新");
		} else {
			mHeaderText.setText("下拉刷新");
		}
	}

	private void updateFooter() {
		mFooterProgress.setVisibility(mFooterState == STATE_REFRESHING ? View.VISIBLE : View.GONE);
		if (mFooterState == STATE_REFRESHING) {
			mFooterText.setText("正在加载...");
		} else if (mFooterState == STATE_RELEASE) {
			mFooterText.setText("松开加载");
		} else {
			mFooterText.setText("上拉加载更多");
		}
	}

	/** 显示头部并开始刷新（回调 onHeaderRefresh） */
	public void headerRefreshing() {
		mHeaderState = STATE_REFRESHING;
		setHeaderTopMargin(0);
		updateHeader();
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerLoading() {
		mFooterState = STATE_REFRESHING;
		setHeaderTopMargin(-(mHeaderHeight + mFooterHeight));
		updateFooter();
		if (mOnFooterLoadListener != null) {
			mOnFooterLoadListener.onFooterLoad(this);
		}
	}

	/** 刷新结束，收起头部 */
	public void onHeaderRefreshFinish() {
		mHeaderState = STATE_PULL;
		setHeaderTopMargin(-mHeaderHeight);
		updateHeader();
	}

	/** 加载结束，收起尾部 */
	public void onFooterLoadFinish() {
		mFooterState = STATE_PULL;
		setHeaderTopMargin(-mHeaderHeight);
		if (mFooterText != null) {
			updateFooter();
		}
	}

	public boolean isRefreshing() {
		return mHeaderState == STATE_REFRESHING;
	}

	public boolean isLoading() {
		return mFooterState == STATE_REFRESHING;
	}

	/** 是否可以下拉刷新；关闭后 headerRefreshing() 仍然有效 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	/** 是否可以上拉加载 */
	public void setLoadMoreEnable(boolean enable) {
		mEnableLoadMore = enable;
	}

	/** 内容区域的触摸都会先交给这个监听（不影响拉动） */
	public void setMyTouchListener(View.OnTouchListener listener) {
		mMyTouchListener = listener;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterLoadListener(OnFooterLoadListener listener) {
		mOnFooterLoadListener = listener;
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(AbPullToRefreshView view);
	}

	public interface OnFooterLoadListener {
		void onFooterLoad(AbPullToRefreshView view);
	}
}
