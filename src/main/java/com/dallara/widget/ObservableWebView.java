package com.dallara.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 可以监听滚动的 WebView：回调 onScroll(dx, dy) 中 dy 为当前的纵向滚动位置。
 */
public class ObservableWebView extends WebView {

	private OnScrollChangedCallback mOnScrollChangedCallback;

	public ObservableWebView(Context context) {
		super(context);
	}

	public ObservableWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollChangedCallback != null) {
			mOnScrollChangedCallback.onScroll(l, t);
		}
	}

	public void setOnScrollChangedCallback(OnScrollChangedCallback callback) {
		mOnScrollChangedCallback = callback;
	}

	public interface OnScrollChangedCallback {
		void onScroll(int dx, int dy);
	}
}
