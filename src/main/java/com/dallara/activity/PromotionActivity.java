/*
 * Lists promotion themes that it fetches page by page from a server, and sends a tapped theme to a
 * web page, a goods detail, a topic detail or a search result. A header refresh resets beginId to
 * "0". A footer load uses the sort id of the last row in mList as beginId. Each getList call posts
 * beginId and count with a new ProHandler. On success the handler clears mList when beginId is
 * "0", appends the page and refreshes the adapter. Whatever the outcome, the handler closes the
 * active pull indicator when the request finishes.
 */
package com.dallara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveren.activity.R;
import com.dallara.adapter.PromotionAdapter;
import com.dallara.base.BaseActivity;
import com.dallara.entity.JustWebConfig;
import com.dallara.entity.OldThemeInfo;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.widget.pullrefreshview.AbPullToRefreshView;

import java.lang.ref.SoftReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionActivity extends BaseActivity {
	
	private AbPullToRefreshView pullview;
	private ListView listview;
	/**
	 * Both values are sent as strings: a beginId of "0" marks a first-page request, and count
	 * stays at "20".
	 */
	private String count = "20", beginId = "0";
	private PromotionAdapter mAdapter;
	private ArrayList<OldThemeInfo> mList;
	private ImageView iv_back;
	@Override
	protected int findContentView() {
		return R.layout.fragment_doctor;
	}

	@Override
	protected void findViews() {
		pullview=(AbPullToRefreshView) findAndCastView(R.id.pullview);
		listview=(ListView) findAndCastView(R.id.listview);
		iv_back=(ImageView) findAndCastView(R.id.iv_back);
	}

	@Override
	protected void setViews(Bundle savedInstanceState) {
		mList=new ArrayList<OldThemeInfo>();
		mAdapter=new PromotionAdapter(mList, PromotionActivity.this);
		listview.setAdapter(mAdapter);
	}

	@Override
	protected void registerListeners() {
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		pullview.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				count = "20";
				beginId = "0";
				getList();
			}
		});
		
		pullview.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {
			
			@Override
			public void onFooterLoad(AbPullToRefreshView view) {
				if(mList.isEmpty()){
					count = "20";
				}else{
					// Takes the sort id of the last loaded row; with an empty list, beginId keeps
					// whatever value it already has.
					beginId = mList.get(mList.size() - 1).getSortId();
				}
				getList();
			}
		});
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				OldThemeInfo item = mList.get(position);
				// themeType picks the target screen and themePara carries its argument. "0" opens
				// themePara as a web address, "1" passes a goods id, "2" passes a share id and "3"
				// passes a search key; any other value does nothing.
				String busiType = item.getThemeType();
				if (busiType.equals("0")) {
					Intent isIntent = new Intent(PromotionActivity.this,JustWebActivity.class);
					JustWebConfig webConfig = new JustWebConfig(item.getThemeTitle(), item.getThemePara(),JustWebConfig.CAN,
							item.getThemePara(), item.getThemeTitle(),
							null, null, JustWebConfig.TYPE_COMMON);
					isIntent.putExtra("config", webConfig);
					startActivity(isIntent);
				} else if (busiType.equals("1")) {
					Intent intent=new Intent(PromotionActivity.this,GoodsDetailActivity2.class);
					intent.putExtra("goodsId", item.getThemePara());
					startActivity(intent);
				} else if (busiType.equals("2")) {
					Intent intent=new Intent(PromotionActivity.this,TopicDetailActivity.class);
					intent.putExtra("shareId", item.getThemePara());
					startActivity(intent);
				} else if (busiType.equals("3")) {
					Intent intent=new Intent(PromotionActivity.this,SearchResultActivity2.class);
					intent.putExtra("key", item.getThemePara());
					startActivity(intent);
				}
				
			}
		});
	}
	
	/**
	 * As an inner class it reads pullview, mList, mAdapter and beginId of the enclosing activity
	 * directly; the soft reference is used only for showToast and for the null check in
	 * netSuccess.
	 */
	private class ProHandler extends NetHandler{
		
		private SoftReference<PromotionActivity> activityRef;
		public ProHandler(PromotionActivity activity) {
			activityRef = new SoftReference<PromotionActivity>(activity);
		}

		@Override
		public void netNull() {
			// When no header refresh is running, the footer load is treated as the active one and
			// is finished.
			if (pullview.isRefreshing()) {
				pullview.onHeaderRefreshFinish();
			} else {
				pullview.onFooterLoadFinish();
			}
			activityRef.get().showToast(R.string.no_net);
		}

		@Override
		public void netSuccess(Message msg) {
			PromotionActivity act = activityRef.get();
			if(act!=null){
				try {
					JSONObject object=new JSONObject((String)msg.obj);
					// A code other than GOOD leaves the list untouched and shows nothing, while
					// netFinish still closes the indicator.
					if(object.getString("code").equals("GOOD")){
						Type type = new TypeToken<List<OldThemeInfo>>(){}.getType();
						List<OldThemeInfo> tmpList=new Gson().fromJson(object.getString("content"), type);
						// Checked at response time: "0" means a refresh, so old rows go first, and
						// an empty or null page then leaves mList empty.
						if (beginId.equals("0")) {
							mList.clear();
						}
						if (tmpList!=null&&tmpList.size()>0) {
							mList.addAll(tmpList);
						}
						mAdapter.notifyDataSetChanged();
						
					}
				} catch (JSONException e) {
					act.showToast(R.string.data_parse_error);
					e.printStackTrace();
				}
			}
		}

		@Override
		public void netFailure() {
			activityRef.get().showToast(R.string.unknown_error);
		}

		@Override
		public void netFinish() {
			if (pullview.isRefreshing()) {
				pullview.onHeaderRefreshFinish();
			} else {
				pullview.onFooterLoadFinish();
			}
		}
		
	}

	@Override
	protected void doOtherEvents() {
		// Starts a header refresh only when nothing is loaded, so a list that already holds rows
		// is not fetched again here.
		if (mList.isEmpty()) {
			pullview.headerRefreshing();
		}
	}
	
	private void getList() {
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("beginId", beginId);
			jObject.put("count", count);
			// A new ProHandler is created for each request.
			AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/ad" + "?methods=searchThemePage", jObject.toString(), new ProHandler(PromotionActivity.this));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
