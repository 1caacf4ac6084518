/*
 * Shows a paged grid of shared posts for one tag, fetched from a server. The tag comes from the
 * "tagText" intent extra, or again through onNewIntent, and is also used as the title. A header
 * pull resets the paging cursor and reloads the list, while a footer pull asks for items after the
 * last one shown. getTopicList posts the cursor and the tag, and mHandler parses the reply into
 * mList, which the adapter shows. The handler then ends whichever pull is active; tapping an item
 * opens a detail screen.
 */
package com.dallara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveren.activity.R;
import com.dallara.adapter.SearchTopicAdapter;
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

public class SearchTopicActivity extends BaseActivity {

	private RelativeLayout rl_back;
	private TextView tv_title;
	private AbPullToRefreshView pullview;
	private GridView gridview;
	
	private ArrayList<ShareInfo> mList;
	private SearchTopicAdapter mAdapter;
	private String tagText;
	/**
	 * Paging cursor: an empty beginId with direction "0" asks for the first page, while a footer
	 * load sends the last item's shareId with direction "-1".
	 */
	private String beginId = "";
	private String direction = "0";

	@Override
	protected int findContentView() {
		return R.layout.activity_search_topic;
	}

	@Override
	protected void findViews() {
		rl_back = findAndCastView(R.id.rl_back);
		tv_title = findAndCastView(R.id.tv_title);
		pullview = findAndCastView(R.id.pullview);
		gridview = findAndCastView(R.id.gridview);
	}

	@Override
	protected void setViews(Bundle savedInstanceState) {
		tagText = getIntent().getStringExtra("tagText");
		tv_title.setText(tagText);
		
		mList = new ArrayList<ShareInfo>();
		mAdapter = new SearchTopicAdapter(mList, this);
		gridview.setAdapter(mAdapter);
	}

	@Override
	protected void registerListeners() {
		rl_back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		pullview.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener(){

			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				// netSuccess clears mList only when direction is "0", so resetting it here makes
				// the reply replace the list instead of appending to it.
				beginId = "";
				direction = "0";
				getTopicList();
			}
		});
		
		pullview.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener(){

			@Override
			public void onFooterLoad(AbPullToRefreshView view) {
				// On an empty list beginId keeps its previous value, which is "" after a header
				// refresh.
				if(!mList.isEmpty()){
					beginId = mList.get(mList.size() - 1).getShareId();
				}
				direction = "-1";
				getTopicList();
			}
		});
		
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Intent intent = new Intent(SearchTopicActivity.this,TopicDetailActivity.class);
				intent.putExtra("shareId", mList.get(position).getShareId());
				// The praise and attention flags are passed as booleans that are true only when
				// the field is exactly "1".
				intent.putExtra("favor", mList.get(position).getHasPraise().equals("1"));
				intent.putExtra("attent", mList.get(position).getHasAttent().equals("1"));
				startActivity(intent);
			}
			
		});
	}

	@Override
	protected void doOtherEvents() {
		pullview.headerRefreshing();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(intent != null){
			tagText = intent.getStringExtra("tagText");
			tv_title.setText(tagText);
			
			pullview.headerRefreshing();
		}
	}

	private void getTopicList(){
		JSONObject jObject = new JSONObject();
		try {
			// Each request asks for at most 10 items.
			jObject.put("maxSize", 10);
			jObject.put("beginId", beginId);
			jObject.put("direction", direction);
			jObject.put("memberId", PrefersConfig.getInstance()
						.getAccountId());
			jObject.put("tagName", tagText);
			AbHttpTask.getInstance().post("http://api.shop.example:8099/tea/clientShare/getShareListByTagName.do",
					jObject.toString(), mHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private NetHandler mHandler = new NetHandler() {
		@Override
		public void netNull() {
			showToast(R.string.no_net);
			if(pullview.isRefreshing()){
				pullview.onHeaderRefreshFinish();
			}else if(pullview.isLoading()){
				pullview.onFooterLoadFinish();
			}
			
		}

		@Override
		public void netSuccess(Message msg) {
			try {
				JSONObject jObject = new JSONObject((String) msg.obj);
				// A result of 0 means success; any other value only shows a load-failure toast and
				// leaves the list unchanged.
				if (jObject.getInt("result") == 0) {
					Type type = new TypeToken<List<ShareInfo>>(){}.getType();
					List<ShareInfo> tmpList = new Gson().fromJson(jObject.getString("shareList"), type);
					// An empty page shows "no data yet" on a first-page load, or "all data already
					// loaded" when paging forward.
					if(tmpList.isEmpty()){
						if(direction.equals("0"))
							showToast("暂时没有数据");
						else
							showToast("已是全部数据");
					}
					// Clearing must come before addAll. For example, with 10 items shown, a footer
					// reply of 10 gives 20 items, but a header reply of 10 gives 10.
					if(direction.equals("0"))
						mList.clear();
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
			showToast(R.string.unknown_error);
		}

		@Override
		public void netFinish() {
			// Only one pull state is closed: a header refresh takes precedence over a footer load.
			if(pullview.isRefreshing()){
				pullview.onHeaderRefreshFinish();
			}else if(pullview.isLoading()){
				pullview.onFooterLoadFinish();
			}
		}
	};
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// The adapter drops into low-memory mode only while the screen is in the background.
		// hasReleased records this so that onRestart can switch it back.
		if (!isForeground) {
			mAdapter.setLowMemory(true);
			hasReleased = true;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (hasReleased) {
			mAdapter.setLowMemory(false);
			hasReleased = false;
		}
	}
	
}
