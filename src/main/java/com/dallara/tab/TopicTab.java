/*
 * Shows one view pager page that loads shares from a server into a pull-to-refresh list. Header
 * pulls reset the paging fields and reload from the start, footer pulls page past the last loaded
 * item, and both call getTopicList, which posts those fields with mHandler as the callback. When a
 * response arrives, mHandler reads the same direction field to decide whether to replace mList or
 * append to it; mList is the list the adapter shows. The public refresh methods patch loaded rows
 * in place after actions elsewhere.
 */
package com.dallara.tab;

import android.content.Intent;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveren.activity.R;
import com.dallara.activity.TopicDetailActivity;
import com.dallara.adapter.TopicAdapter;
import com.dallara.base.BaseActivity;
import com.dallara.entity.ShareInfo;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.PrefersConfig;
import com.dallara.widget.pullrefreshview.AbPullToRefreshView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicTab {

	private BaseActivity mActivity;
	private View rootView;
	private AbPullToRefreshView pullview;
	private ListView listview;
	private ArrayList<ShareInfo> mList;
	private TopicAdapter mAdapter;
	/**
	 * Fixed page position; it selects the endpoint and type in getTopicList and the behaviour of
	 * refreshAttent.
	 */
	private int mIndex = 0;
	private String maxSize = "10";
	private String beginId = "";
	private String direction = "0"; // "0" 从头刷新，"-1" 加载 beginId 之前的数据

	public TopicTab(BaseActivity activity, ViewPager vp, int index) {
		mActivity = activity;
		mIndex = index;
		rootView = LayoutInflater.from(activity).inflate(R.layout.page_topic,
				vp, false);
		pullview = (AbPullToRefreshView) rootView.findViewById(R.id.pullview);
		listview = (ListView) rootView.findViewById(R.id.listview);
		mList = new ArrayList<>();
		mAdapter = new TopicAdapter(mList, activity);
		listview.setAdapter(mAdapter);
		pullview.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				direction = "0";
				beginId = "";
				getTopicList();
			}
		});
		pullview.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {
			@Override
			public void onFooterLoad(AbPullToRefreshView view) {
				direction = "-1";
				// With no rows loaded, beginId keeps its current value, which is empty after any
				// header refresh.
				if (!mList.isEmpty()) {
					beginId = mList.get(mList.size() - 1).getShareId();
				}
				getTopicList();
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mActivity, TopicDetailActivity.class);
				// The clicked position indexes mList directly; the praise and follow flags are
				// passed as booleans that are true only for the string "1".
				intent.putExtra("shareId", mList.get(position).getShareId());
				intent.putExtra("favor", mList.get(position).getHasPraise()
						.equals("1"));
				intent.putExtra("attent", mList.get(position).getHasAttent()
						.equals("1"));
				mActivity.startActivity(intent);
			}
		});
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The adapter is told the list is moving during touch scrolling and flinging, and
				// not moving once it is idle.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					mAdapter.setScorllState(false);
				} else {
					mAdapter.setScorllState(true);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	public View getView() {
		return rootView;
	}
	
	public AbPullToRefreshView getPullView(){
		return pullview;
	}

	/**
	 * Refreshes only while nothing is loaded, so later calls keep existing rows; justRefresh below
	 * refreshes unconditionally.
	 */
	public void judgeRefresh() {
		if (mList.isEmpty()) {
			pullview.headerRefreshing();
		}
	}

	public void justRefresh() {
		pullview.headerRefreshing();
	}

	private NetHandler mHandler = new NetHandler() {

		@Override
		public void netNull() {
			// Closes whichever indicator is active, the header if it is refreshing and otherwise
			// the footer; netFinish does the same.
			if (pullview.isRefreshing()) {
				pullview.onHeaderRefreshFinish();
			} else {
				pullview.onFooterLoadFinish();
			}
			mActivity.showToast(R.string.no_net);
		}

		@Override
		public void netSuccess(Message msg) {
			try {
				JSONObject jObject = new JSONObject((String) msg.obj);
				// A result of 0 means success; any other value shows a failure toast and leaves
				// mList unchanged.
				if (jObject.getInt("result") == 0) {
					Type type = new TypeToken<List<ShareInfo>>() {
					}.getType();
					List<ShareInfo> tmpList = new Gson().fromJson(
							jObject.getString("shareList"), type);
					// An empty page only adds a toast, worded differently for refresh and
					// load-more; processing continues, so an empty refresh still clears the list.
					if (tmpList.isEmpty()) {
						if (direction.equals("0")) {
							mActivity.showToast("暂时没有数据");
						} else {
							mActivity.showToast("已是全部数据");
						}
					}
					// For example, with 10 rows loaded, a refresh returning 10 leaves 10 rows and
					// a load-more returning 10 leaves 20.
					if (direction.equals("0")) {
						mList.clear();
					}
					mList.addAll(tmpList);
					mAdapter.notifyDataSetChanged();
				} else {
					mActivity.showToast(R.string.load_failure);
				}
			} catch (JSONException e) {
				mActivity.showToast(R.string.data_parse_error);
				e.printStackTrace();
			}
		}

		@Override
		public void netFailure() {
			mActivity.showToast(R.string.unknown_error);
		}

		@Override
		public void netFinish() {
			if (pullview.isRefreshing()) {
				pullview.onHeaderRefreshFinish();
			} else {
				pullview.onFooterLoadFinish();
			}
		}
	};

	public void getTopicList() {
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("maxSize", maxSize);
			jObject.put("beginId", beginId);
			jObject.put("direction", direction);
			jObject.put("memberId", PrefersConfig.getInstance().getAccountId());
			// Index 0 sends type "1" and index 1 sends type "0" to the same endpoint; any other
			// index posts to a second endpoint without a type field. A JSONException is printed
			// and nothing is sent.
			if (mIndex == 0) {
				jObject.put("type", "1");
				AbHttpTask.getInstance().post(
						"http://www.service-host.example:8099/tea/clientShare/searchShareInfoList.do",
						jObject.toString(), mHandler);
			} else if (mIndex == 1) {
				jObject.put("type", "0");
				AbHttpTask.getInstance().post(
						"http://www.service-host.example:8099/tea/clientShare/searchShareInfoList.do",
						jObject.toString(), mHandler);
			} else {
				AbHttpTask.getInstance().post(
						"http://www.service-host.example:8099/tea/clientShare/getMyAttentShareInfoList.do",
						jObject.toString(), mHandler);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Changes by one the comment count or, when isComment is false, the praise count and hasPraise
	 * flag of the first row whose id matches. Counts are strings that must parse as integers; for
	 * example "5" with isPlus false becomes "4". The adapter is notified even if no row matches.
	 */
	public void refreshCommentOrFavor(String shareId, boolean isComment,
			boolean isPlus) {
		for (ShareInfo item : mList) {
			if (item.getShareId().equals(shareId)) {
				if (isComment) {
					int num = Integer.parseInt(item.getReviewNum());
					num = num + (isPlus ? 1 : -1);
					item.setReviewNum(num + "");
				} else {
					int num = Integer.parseInt(item.getPraiseNum());
					num = num + (isPlus ? 1 : -1);
					item.setPraiseNum(num + "");
					item.setHasPraise(isPlus ? "1" : "0");
				}
				break;
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Index 2 starts a header refresh instead of editing rows; other pages set hasAttent on every
	 * row whose sharePeopleId matches, not just the first.
	 */
	public void refreshAttent(String attentId, Boolean hasAttent) {
		if (mIndex == 2) {
			pullview.headerRefreshing();
		} else {

			for (ShareInfo item : mList) {
				if (item.getSharePeopleId().equals(attentId)) {
					item.setHasAttent(hasAttent ? "1" : "0");
				}
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	public void refreshAfterDelete(String shareId) {
		if (!mList.isEmpty()) {
			for (ShareInfo item : mList) {
				if (item.getShareId().equals(shareId)) {
					// The break right after remove stops the for-each before its iterator advances
					// past the change, which avoids a ConcurrentModificationException.
					mList.remove(item);
					break;
				}
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	public void setDefultPic(boolean useDefault) {
		mAdapter.setLowMemory(useDefault);
	}

	public void switchName() {
		if (!mList.isEmpty()) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Only the first matching row gets the reward count and flag, and the adapter is notified only
	 * when a row matches.
	 */
	public void justRewardedToRefresh(String shareId, int count) {
		for (ShareInfo item : mList) {
			if (item.getShareId().equals(shareId)) {
				item.addRewardNum(count);
				item.setHasReward("1");
				mAdapter.notifyDataSetChanged();
				break;
			}
		}
	}
}
