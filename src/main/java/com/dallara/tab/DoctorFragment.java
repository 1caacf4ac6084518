/*
 * Lists tea-doctor articles in a pull-to-refresh list and opens a tapped article in
 * JustWebActivity. Pulling the header resets paging, and pulling the footer asks for the page
 * after the last loaded article. Both call getList, which posts a JSON request for up to 10 items,
 * and the shared handler parses the reply into mList. A reply to a "0" request replaces the list,
 * while "-1" appends to it. onResume loads automatically only while the list is empty. The
 * low-memory and foreground hooks switch the adapter between default and real pictures.
 */
package com.dallara.tab;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveren.activity.R;
import com.dallara.activity.JustWebActivity;
import com.dallara.adapter.DoctorAdapter;
import com.dallara.base.BaseFragment;
import com.dallara.entity.TeaDoctor;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.PrefersConfig;
import com.dallara.widget.pullrefreshview.AbPullToRefreshView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//健康
public class DoctorFragment extends BaseFragment {
	
	private AbPullToRefreshView pullview;
	private ListView listview;
	
	private ArrayList<TeaDoctor> mList;
	private DoctorAdapter mAdapter;
	
	/**
	 * direction and beginId are shared between the listeners and the handler. getList sends them,
	 * and netSuccess reads direction again to choose between clear and append. Changing them
	 * before a reply arrives changes how that reply is applied.
	 */
	private String direction = "0";
	private String beginId = "";

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_doctor, container, false);
		pullview = (AbPullToRefreshView) view.findViewById(R.id.pullview);
		listview = (ListView) view.findViewById(R.id.listview);
		
		mList = new ArrayList<TeaDoctor>();
		mAdapter = new DoctorAdapter(mList, mActivity);
		listview.setAdapter(mAdapter);
		
		registerListeners();
		return view;
	}

	private void registerListeners() {
		pullview.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				direction = "0";
				beginId = "";
				getList();
			}
		});
		pullview.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {
			
			@Override
			public void onFooterLoad(AbPullToRefreshView view) {
				direction = "-1";
				// Paging continues from the last loaded article. If the last item has id X, the
				// next request asks for items in direction "-1" from X.
				beginId = mList.get(mList.size() - 1).getArticleId();
				getList();
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mActivity, JustWebActivity.class);
				// These extras are passed to JustWebActivity: the url, the title as "name",
				// canShare set to true, and the description.
				intent.putExtra("url", mList.get(position).getArticleUrl());
				intent.putExtra("name", mList.get(position).getArticleTitle());
				intent.putExtra("canShare", true);
				intent.putExtra("describe", mList.get(position).getArticleDescribe());
				startActivity(intent);
			}
		});
		
	}
	

	@Override
	public void onResume() {
		super.onResume();
		// Loading is triggered only when nothing is shown yet, so coming back to the fragment
		// keeps the list that is already loaded.
		if(mList.isEmpty()) {
			pullview.headerRefreshing();
		}
	}
	
	private NetHandler handler = new NetHandler() {
		@Override
		public void netNull() {
			// isRefreshing tells a header refresh apart from a footer load, so the matching
			// indicator is closed.
			if(pullview.isRefreshing()) {
				pullview.onHeaderRefreshFinish();
			} else {
				pullview.onFooterLoadFinish();
			}
			mActivity.showToast(R.string.no_net);
		}
		
		@Override
		public void netSuccess(Message msg) {
			try {
				JSONObject jObject = new JSONObject((String)msg.obj);
				if(jObject.getInt("result") == 0) {
					// The TypeToken keeps the generic List<TeaDoctor> type, so Gson builds
					// TeaDoctor elements.
					Type type = new TypeToken<List<TeaDoctor>>(){}.getType();
					List<TeaDoctor> tmpList = new Gson().fromJson(jObject.getString("teaDoctorList"), type);
					// An empty page gives "no data" for a fresh load and "all data loaded" for a
					// footer load. Execution still continues, so a fresh load with an empty result
					// clears the old items.
					if(tmpList.isEmpty()) {
						if(direction.equals("0")) {
							mActivity.showToast(R.string.no_data);
						} else if(direction.equals("-1")) {
							mActivity.showToast(R.string.already_all_data);
						}
						
					}
					if(direction.equals("0")) {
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
			if(pullview.isRefreshing()) {
				pullview.onHeaderRefreshFinish();
			} else {
				pullview.onFooterLoadFinish();
			}
		}
	};
	
	private void getList() {
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("maxSize", 10);
			jObject.put("beginId", beginId);
			jObject.put("direction", direction);
			// memberId is the account id read from PrefersConfig.
			jObject.put("memberId", PrefersConfig.getInstance().getAccountId());
			AbHttpTask.getInstance().post("http://www.tea.example:8099/tea/clientShare/getTeaDoctorList.do", jObject.toString(), handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	// 以下方法 用于对不在foreground时提前释放资源
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Pictures are dropped only while the fragment is in the background. hasReleased records
		// this so setForeground can restore them.
		if(!isForeground) {
			mAdapter.setUseDefaultPic(true);
			hasReleased = true;
		}
	}
	@Override
	public void onStart() {
		super.onStart();
		// onStart leaves real pictures enabled and hasReleased false.
		hasReleased = true;
		mAdapter.setUseDefaultPic(false);
		hasReleased = false;
	}
	@Override
	public void setForeground(boolean isForeground) {
		super.setForeground(isForeground);
		// Real pictures come back only when the fragment becomes foreground after a release, which
		// avoids needless redraws.
		if(isForeground && hasReleased) {
			mAdapter.setUseDefaultPic(false);
			hasReleased = false;
		}
	}
	
}
