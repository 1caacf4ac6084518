/*
 * Shows a paged list of DIY scenes with pull-to-refresh and load-more. mBeginId is the paging
 * cursor: "0" for a first page or refresh, otherwise the bySort value of the last loaded item.
 * getSceneList posts that cursor, a page size of 20 and the account phone. ListHandler parses the
 * returned content with Gson into models and passes them to refreshList, which replaces the list
 * or appends to it depending on the cursor. Tapping a row opens DiySceneDetailActivity with the
 * extras that screen reads for its page and for sharing.
 */
package com.dallara.diy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.diy.adapter.DiySceneListAdapter;
import com.dallara.diy.entity.DiySceneListModel;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.LoginChecker;
import com.dallara.widget.pullrefreshview.AbPullToRefreshView;

import java.lang.ref.SoftReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DiySceneListActivity extends BaseActivity {
	
	/**
	 * Read again by refreshList when the response arrives, so it must still hold the cursor of the
	 * request in flight.
	 */
	private String mBeginId = "0";
	
	private ListHandler mHandler;
	private ArrayList<DiySceneListModel> mList;
	private DiySceneListAdapter mAdapter;
	
	private ImageView mIvBack;
	private TextView mTvWork;
	private AbPullToRefreshView mPullView;
	private ListView mListView;
	
	@Override
	protected int findContentView() {
		return R.layout.activity_diy_scene_list;
	}

	@Override
	protected void findViews() {
		mIvBack = findAndCastView(R.id.iv_back);
		mTvWork = findAndCastView(R.id.tv_my_work);
		mPullView = findAndCastView(R.id.pull_view);
		mListView = findAndCastView(R.id.list_view);
	}

	@Override
	protected void setViews(Bundle savedInstanceState) {
		mList = new ArrayList<DiySceneListModel>();
		mAdapter = new DiySceneListAdapter(this, mList);
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void registerListeners() {
		mIvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mTvWork.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (LoginChecker.loginCheck(DiySceneListActivity.this)) {
					startActivity(new Intent(DiySceneListActivity.this, WorkListActivity.class));
				}
			}
		});
		
		mPullView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				// A refresh restarts from the first page, so refreshList will clear the old rows.
				mBeginId = "0";
				getSceneList();
			}
		});
		
		mPullView.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {
			@Override
			public void onFooterLoad(AbPullToRefreshView view) {
				// With nothing loaded, a footer load is treated as a first-page request.
				if(mList.isEmpty()){
					mBeginId = "0";
				}else{
					mBeginId = mList.get(mList.size() - 1).getBySort();
				}
				getSceneList();
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// These extras are the ones DiySceneDetailActivity reads: url, sceneId and the
				// share fields.
				Intent intent = new Intent(DiySceneListActivity.this, DiySceneDetailActivity.class);
				DiySceneListModel model = mList.get(position);
				intent.putExtra("url", model.getDetailUrl());
				intent.putExtra("sceneId",model.getSceneId());
				intent.putExtra("shareTitle", model.getShareTitle());
				intent.putExtra("shareDes", model.getShareDes());
				intent.putExtra("shareBmpUrl", model.getShareImgUrl());
				intent.putExtra("shareUrl", model.getShareDetailUrl());
				startActivity(intent);
			}
		});
	}

	@Override
	protected void doOtherEvents() {
		// Starts the header refresh on the pull view for the first load.
		mPullView.headerRefreshing();
	}
	
	private void getSceneList(){
		// Created once and reused for every page request.
		if(mHandler == null){
			mHandler = new ListHandler(this);
		}
		try {
			JSONObject object = new JSONObject();
			object.put("beginId", mBeginId);
			// Page size: each request asks for up to 20 scenes.
			object.put("count", 20);
			object.put("phoneNum", PrefersConfig.getInstance().getAccountPhone());
			AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/diy?methods=sceneList", object.toString(), mHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stops whichever pull animation is running, checking the header refresh first.
	 */
	private void stopViewAnim(){
		if(mPullView.isRefreshing()){
			mPullView.onHeaderRefreshFinish();
		}else if(mPullView.isLoading()){
			mPullView.onFooterLoadFinish();
		}
	}
	
	private void refreshList(List<DiySceneListModel> list){
		// An empty first page means no data at all; an empty later page means everything is
		// already loaded.
		if(list.isEmpty()){
			if(mBeginId.equals("0")){
				showToast(R.string.no_data);
			}else{
				showToast(R.string.already_all_data);
			}
		}
		
		// On a first page the old rows are dropped, so a refresh replaces the list while a footer
		// load appends to it.
		if(mBeginId.equals("0")){
			mList.clear();
		}
		mList.addAll(list);
		mAdapter.notifyDataSetChanged();
	}
	
	private static class ListHandler extends NetHandler{
		
		/**
		 * A SoftReference lets the activity be reclaimed while a request is pending; each callback
		 * checks for null first.
		 */
		private SoftReference<DiySceneListActivity> mReference;
		public ListHandler(DiySceneListActivity act){
			mReference = new SoftReference<DiySceneListActivity>(act);
		}
		@Override
		public void netNull() {
			if(mReference.get() != null){
				mReference.get().showToast(R.string.no_net);
				// With no network the toast is shown and the pull animation is stopped at once.
				mReference.get().stopViewAnim();
			}
		}
		@Override
		public void netSuccess(Message msg) {
			DiySceneListActivity act = mReference.get();
			if(act != null){
				try {
					JSONObject result = new JSONObject((String)msg.obj);
					if(result.getString("code").equals("GOOD")){
						// A TypeToken is needed so Gson can build a List of DiySceneListModel
						// rather than raw maps.
						Type listType = new TypeToken<List<DiySceneListModel>>(){}.getType();
						List<DiySceneListModel> tmpList = new Gson().fromJson(result.getString("content"), listType);
						act.refreshList(tmpList);
					}else{
						// For a code other than "GOOD", the content string is shown as the message
						// and the list is left unchanged.
						act.showToast(result.getString("content"));
					}
				} catch (JSONException e) {
					// A body that is not valid JSON, or lacks "code" or "content", shows a
					// parse-error toast instead.
					act.showToast(R.string.data_parse_error);
					e.printStackTrace();
				}
			}
		}
		@Override
		public void netFailure() {
			if(mReference.get() != null){
				mReference.get().showToast(R.string.unknown_error);
			}
		}
		@Override
		public void netFinish() {
			// Stops the pull animation after any response, successful or not.
			if(mReference.get() != null){
				mReference.get().stopViewAnim();
			}
		}
	}

}
