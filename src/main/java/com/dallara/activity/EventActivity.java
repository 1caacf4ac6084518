/*
 * Lists activities from the server in a pull-to-refresh list and sends a tap to a screen chosen by
 * the item's type. Pull-down and pull-up both call getEventList. The shared handler replaces mList
 * with the whole returned list and refreshes the adapter. When the list is empty on first show,
 * doOtherEvents starts a header refresh. The top-right text opens MyEventActivity once the login
 * check passes.
 */
package com.dallara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveren.activity.R;
import com.dallara.adapter.EventAdapter;
import com.dallara.base.BaseActivity;
import com.dallara.entity.ActivityListInfo;
import com.dallara.entity.JustWebConfig;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.util.IntentUtils;
import com.dallara.util.LoginChecker;
import com.dallara.widget.pullrefreshview.AbPullToRefreshView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EventActivity extends BaseActivity {
	private TextView back, title, tvRight;
	private AbPullToRefreshView pullView;
	private ListView lv;
	/**
	 * Backing list shared with EventAdapter; only netSuccess changes it, clearing it before adding
	 * the new items.
	 */
	private List<ActivityListInfo> mList = new ArrayList<ActivityListInfo>();
	private EventAdapter adapter;

	@Override
	protected int findContentView() {
		return R.layout.activity_event;
	}

	@Override
	protected void findViews() {
		back = findAndCastView(R.id.back);
		title = findAndCastView(R.id.title);
		tvRight = findAndCastView(R.id.tv_right);
		lv = findAndCastView(R.id.list_view);
		pullView = findAndCastView(R.id.pull_view);
	}

	@Override
	protected void setViews(Bundle savedInstanceState) {
		title.setText("活动");
		tvRight.setText("我的活动");
	}

	@Override
	protected void registerListeners() {
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.back:
					finish();
					break;

				case R.id.tv_right:
					// When the login check fails, nothing more happens here.
					if (LoginChecker.loginCheck(EventActivity.this)) {
						IntentUtils.to(EventActivity.this, MyEventActivity.class);
					}
					break;
				}
			}
		};
		tvRight.setOnClickListener(listener);
		back.setOnClickListener(listener);
		pullView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				getEventList();
			}
		});
		pullView.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {

			@Override
			public void onFooterLoad(AbPullToRefreshView view) {
				getEventList();
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Type "1" opens a web page, "2" opens TeaSendListActivity and "3" opens
				// TeaMeetListActivity, with the activity description as "desc"; any other type
				// does nothing.
				switch (mList.get(position).getType()) {
					case "1":
						// A count of "" or "0" means nothing is available, so a toast is shown
						// instead of opening a screen.
						if (!mList.get(position).getCount().isEmpty() && !mList.get(position).getCount().equals("0")) {
							JustWebConfig config = new JustWebConfig("众筹", mList.get(position).getUrl());
							Intent intent = new Intent(EventActivity.this, JustWebActivity.class);
							intent.putExtra("config", config);
							startActivity(intent);
						} else {
							showToast("暂时没有原茶众筹活动");
						}
						break;
					case "2":
						if (!mList.get(position).getCount().isEmpty() && !mList.get(position).getCount().equals("0")) {
							Bundle bundle1 = new Bundle();
							bundle1.putString("desc", mList.get(position).getActivtiyDes());
							IntentUtils.to(EventActivity.this, TeaSendListActivity.class, bundle1);
						} else {
							showToast("暂时没有派发样品活动");
						}
						break;
					case "3":
						if (!mList.get(position).getCount().isEmpty() && !mList.get(position).getCount().equals("0")) {
							Bundle bundle = new Bundle();
							bundle.putString("desc", mList.get(position).getActivtiyDes());
							IntentUtils.to(EventActivity.this, TeaMeetListActivity.class, bundle);
						} else {
							showToast("暂时没有茶话会活动");
						}
						break;

				}
			}
		});
	}

	@Override
	protected void doOtherEvents() {
		adapter = new EventAdapter(mList, this);
		lv.setAdapter(adapter);
		// Starts a header refresh only when the list has no data yet, as on first show.
		if (mList.isEmpty()) pullView.headerRefreshing();
	}

	/**
	 * One handler serves both pull directions, so it checks isRefreshing to tell them apart.
	 * netNull ends the indicator itself, and netFinish ends it for the other outcomes.
	 */
	private NetHandler handler = new NetHandler() {
		@Override
		public void netNull() {
			// A running header refresh is ended here; otherwise the request is taken to be a
			// footer load.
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
				if (jObject.getString("code").equals("GOOD")) {
					Type type = new TypeToken<List<ActivityListInfo>>() {
					}.getType();
					List<ActivityListInfo> list = new Gson().fromJson(jObject.getString("content"), type);
					// The list is cleared even when the reply is empty or null, so an empty reply
					// empties the screen, and a footer load replaces the items rather than adding
					// to them.
					mList.clear();
					if (list != null && list.size() > 0) {
						mList.addAll(list);
					}
					adapter.notifyDataSetChanged();
				} else {
					// When the code is not "GOOD", "content" is a message and the list stays as it
					// was.
					showToast(jObject.getString("content"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showToast(R.string.unknown_error);
			}
		}

		@Override
		public void netFailure() {
			showToast(R.string.unknown_error);
		}

		@Override
		public void netFinish() {
			if (pullView.isRefreshing()) {
				pullView.onHeaderRefreshFinish();
			} else {
				pullView.onFooterLoadFinish();
			}
		}

	};

	/**
	 * The body is an empty JSON object with no paging fields, so every call asks for the same full
	 * list.
	 */
	private void getEventList() {
		JSONObject jsonObject = new JSONObject();
		AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/shop_pass_inter" +
						"?methods=getActivityList",
				jsonObject.toString(), handler);
	}


}
