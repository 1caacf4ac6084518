/*
 * Lists the current user's tea parties in a pull-to-refresh list and opens a detail screen on tap.
 * Pulling the header reloads from the start and pulling the footer fetches the next block. Both
 * post a JSON request carrying the account phone, a start offset and a count of 20, and the shared
 * handler parses the reply into mList. The beginId field links request and reply: it is set before
 * each request and read on success to decide between replacing and appending.
 */
package com.dallara.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveren.activity.R;
import com.dallara.adapter.MyTeaMeetAdapter;
import com.dallara.base.BaseActivity;
import com.dallara.entity.MyTeaMeetListInfo;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.IntentUtils;
import com.dallara.widget.pullrefreshview.AbPullToRefreshView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的茶话会列表
 */
public class MyTeaMeetListActivity extends BaseActivity {

	private TextView back;
	private TextView title;
	private ListView lv;
	private AbPullToRefreshView pullView;
	private MyTeaMeetAdapter adapter;
	private List<MyTeaMeetListInfo> mList = new ArrayList<MyTeaMeetListInfo>();
	/**
	 * Start offset for the next request; 0 means reload from the top.
	 */
	private int beginId;

	@Override
	protected int findContentView() {
		return R.layout.activity_teameetlist;
	}

	@Override
	protected void findViews() {
		back = findAndCastView(R.id.back);
		title = findAndCastView(R.id.title);
		lv = findAndCastView(R.id.list_view);
		pullView = findAndCastView(R.id.pull_view);
	}

	@Override
	protected void setViews(Bundle savedInstanceState) {
		title.setText("我的茶话会");
	}

	@Override
	protected void registerListeners() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		pullView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				beginId = 0;
				getMeetList();
			}
		});
		pullView.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {

			@Override
			public void onFooterLoad(AbPullToRefreshView view) {
				if (mList.isEmpty()) {
					beginId = 0;
				} else {
					// The offset is the number of items already held, e.g. after two full pages of
					// 20 the next request asks from 40.
					beginId = mList.size();
				}
				getMeetList();
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// The cast requires the list element type to be Serializable at runtime.
				bundle.putSerializable("detail", (Serializable) mList.get(position));
				IntentUtils.to(MyTeaMeetListActivity.this, TeaMeetDetailActivity.class, bundle);
			}
		});
	}

	@Override
	protected void doOtherEvents() {
		// The adapter wraps mList itself, so later changes to that list only need a notify call.
		adapter = new MyTeaMeetAdapter(mList, this);
		lv.setAdapter(adapter);
		// On first display the list is empty, so the header refresh is started to load the first
		// page.
		if (mList.isEmpty()) {
			pullView.headerRefreshing();
		}
	}

	private void getMeetList() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("phoneNum", PrefersConfig.getInstance().getAccountPhone());
			jsonObject.put("beginId", beginId);
			jsonObject.put("count", 20);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AbHttpTask.getInstance().post2(
				"http://203.0.113.1:54321/service/teabubble/shop_pass_inter?methods=getMyTeaPartyList",
				jsonObject.toString(), handler);
	}

	private NetHandler handler = new NetHandler() {

		@Override
		public void netNull() {
			if (pullView.isRefreshing()) {
				pullView.onHeaderRefreshFinish();
			} else {
				pullView.onFooterLoadFinish();
			}
			showToast(R.string.no_net);
		}

		@Override
		public void netSuccess(Message msg) {
			try {
				JSONObject jObject = new JSONObject((String) msg.obj);
				// A reply with code "GOOD" carries the item array as a JSON string in "content";
				// any other code carries a message there, which is shown instead.
				if (jObject.getString("code").equals("GOOD")) {
					java.lang.reflect.Type type = new TypeToken<List<MyTeaMeetListInfo>>() {
					}.getType();
					List<MyTeaMeetListInfo> list = new Gson().fromJson(jObject.getString("content"), type);
					// A header refresh replaces the list, while a footer load appends to it.
					if (beginId == 0) {
						mList.clear();
					}
					// A null or empty page leaves the existing items as they are, though the
					// adapter is still notified.
					if (null != list && list.size() > 0) {
						mList.addAll(list);
					}
					adapter.notifyDataSetChanged();
				} else {
					showToast(jObject.getString("content"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void netFailure() {
			showToast(R.string.unknown_error);
		}

		@Override
		public void netFinish() {
			// Ends whichever pull gesture is in progress, so the indicator stops once the request
			// completes.
			if (pullView.isRefreshing()) {
				pullView.onHeaderRefreshFinish();
			} else {
				pullView.onFooterLoadFinish();
			}
		}
	};
}
