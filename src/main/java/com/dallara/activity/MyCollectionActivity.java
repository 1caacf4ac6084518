/*
 * Shows the user's saved articles in a pull-to-refresh list that loads ten items per request,
 * keyed by a cursor. A pull on the header resets the cursor to "0" and reloads the first page. A
 * pull on the footer sends the order id of the last item, so new results are appended. Tapping an
 * item opens it in the in-app web screen with its share data and raises its view count in memory.
 * The first load starts from doOtherEvents, which triggers a header refresh.
 */
package com.dallara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveren.activity.R;
import com.dallara.adapter.DoctorAdapter;
import com.dallara.base.BaseActivity;
import com.dallara.entity.JustWebConfig;
import com.dallara.entity.TeaDoctor;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.PrefersConfig;
import com.dallara.widget.pullrefreshview.AbPullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** <p>类型描述：我的收藏 </p>  
*/ 

public class MyCollectionActivity extends BaseActivity {
	
	private ImageView iv_back;							// 返回
	private AbPullToRefreshView pull_view;			// 拉刷新控件
	private ListView list_view;						// 列表
	private RelativeLayout rl_no_collection;			// 没有收藏
	
	private DoctorAdapter mAdapter;
	private ArrayList<TeaDoctor> mList;
	
	/**
	 * Paging cursor sent to the server. "0" means the first page, which clears the list and drives
	 * the empty-state panel.
	 */
	private String beginId = "0";

	@Override
	protected int findContentView() {
		return R.layout.activity_my_collection;
	}

	@Override
	protected void findViews() {
		iv_back = (ImageView) findAndCastView(R.id.iv_back);
		pull_view = (AbPullToRefreshView) findAndCastView(R.id.pull_view);
		list_view = (ListView) findAndCastView(R.id.list_view);
		rl_no_collection = (RelativeLayout) findAndCastView(R.id.rl_no_collection);
	}

	@Override
	protected void setViews(Bundle savedInstanceState) {
		mList = new ArrayList<TeaDoctor>();
		mAdapter = new DoctorAdapter(mList, this);
		list_view.setAdapter(mAdapter);
	}

	@Override
	protected void registerListeners() {
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		pull_view.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				MobclickAgent.onEvent(MyCollectionActivity.this, "my_collect_list_refresh");
				beginId = "0";
				getCollectionList();
			}
		});
		pull_view.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {
			@Override
			public void onFooterLoad(AbPullToRefreshView view) {
				MobclickAgent.onEvent(MyCollectionActivity.this, "my_collect_list_load_more");
				// With 10 items whose last order id is "57", this sends beginId "57"; an empty
				// list falls back to "0" and acts like a refresh.
				beginId = mList.isEmpty() ? "0" : mList.get(mList.size() - 1).getOrderId();
				getCollectionList();
			}
		});
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MobclickAgent.onEvent(MyCollectionActivity.this, "my_collect_list_item");
				Intent intent = new Intent(MyCollectionActivity.this, JustWebActivity.class);
				TeaDoctor teaTalk = mList.get(position);
				
				// Title, page URL and share data come from the tapped item; the article title is
				// used both for the screen title and as the share title.
				JustWebConfig config = 
						new JustWebConfig(teaTalk.getArticleTitle(), teaTalk.getArticleUrl(), 
								JustWebConfig.CAN, teaTalk.getShareUrl(), teaTalk.getArticleTitle(), teaTalk.getArticleDescribe(), teaTalk.getSharePhotoUrl(), JustWebConfig.TYPE_COMMON);
				intent.putExtra("config", config);
				startActivity(intent);
				
				// Changes only the in-memory item, and the adapter is told to redraw so the new
				// count shows.
				teaTalk.addViewCount();
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void doOtherEvents() {
		// Starts the first load through the header refresh listener, which sets beginId to "0".
		pull_view.headerRefreshing();
	}
	
	/**
	 * 获取我的收藏列表
	 */
	private void getCollectionList() {
		NetHandler netHandler = new NetHandler() {
			@Override
			public void netNull() {
				showToast(R.string.no_net);
				// isRefreshing tells a header refresh from a footer load, so only the active
				// spinner is stopped.
				if (pull_view.isRefreshing()) {
					pull_view.onHeaderRefreshFinish();
				} else {
					pull_view.onFooterLoadFinish();
				}
			}
			@Override
			public void netSuccess(Message msg) {
				try {
					JSONObject jObject = new JSONObject((String) msg.obj);
					// Here success is the integer 0 in the result field.
					if (jObject.getInt("result") == 0) {
						// The anonymous TypeToken subclass keeps the generic List<TeaDoctor> type
						// for Gson, because the type argument is otherwise erased at runtime.
						Type type = new TypeToken<List<TeaDoctor>>(){}.getType();  
						final Gson gson = new Gson();
						List<TeaDoctor> tmpList = gson.fromJson(jObject.getString("teaDoctorList"), type);
						// An empty first page shows "no data" and the empty panel. An empty later
						// page only says everything is loaded, and the list stays as it is.
						if (tmpList.isEmpty()) {
							if (beginId.equals("0")) {
								showToast(R.string.no_data);
								rl_no_collection.setVisibility(View.VISIBLE);
							} else {
								showToast(R.string.already_all_data);
							}
						}
						// A first page replaces the list. For example, a refresh that returns 4
						// items gives 4 rows, while a footer load that returns 4 items after 10
						// gives 14.
						if (beginId.equals("0")) {
							mList.clear();
							if (!tmpList.isEmpty()) {
								rl_no_collection.setVisibility(View.GONE);
							}
						}
						mList.addAll(tmpList);
						mAdapter.notifyDataSetChanged();
					} else {
						showToast(R.string.load_failure);
					}
				} catch (JSONException e) {
					showToast(R.string.data_parse_error);
					e.printStackTrace();
				}
			}
			@Override
			public void netFailure() {
				// Only a toast here; stopping the pull view is left to netFinish.
				showToast(R.string.unknown_error);
			}
			@Override
			public void netFinish() {
				if (pull_view.isRefreshing()) {
					pull_view.onHeaderRefreshFinish();
				} else {
					pull_view.onFooterLoadFinish();
				}
			}
		};
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("beginId", this.beginId);
			// The page size is fixed at 10 items, along with the account's phone and member id.
			jObject.put("count", 10);
			jObject.put("phoneNum", PrefersConfig.getInstance().getAccountPhone());
			jObject.put("memberId", PrefersConfig.getInstance().getAccountId());
			AbHttpTask.getInstance().post("http://api.sample.example:8099/tea/clientShare/getMyTeaTalkList.do", jObject.toString(), netHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
}
