/*
 * Shows a paged list of rewards for the share id passed in the intent. A header pull resets
 * beginId and direction to "0". A footer pull sets beginId to the last item's rewardId and
 * direction to "1". getManList posts these values with a page size of 15. Its handler clears the
 * list only when direction is "0", then appends the page and ends whichever refresh indicator is
 * active.
 */
package com.dallara.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveren.activity.R;
import com.dallara.adapter.RewardManAdapter;
import com.dallara.base.BaseActivity;
import com.dallara.entity.RewardInfo;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.PrefersConfig;
import com.dallara.widget.pullrefreshview.AbPullToRefreshView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardManActivity extends BaseActivity {

	private ImageView iv_back;
	private AbPullToRefreshView pull_view;
	private ListView list_view;

	private ArrayList<RewardInfo> mList;
	private RewardManAdapter mAdapter;
	private String shareId;
	/**
	 * Cursor for the next request: "0" for the first page, otherwise the rewardId of the last
	 * loaded item.
	 */
	private String beginId = "0";
	/**
	 * "0" means reload from the start and replace the list; "1" means append the page after
	 * beginId.
	 */
	private String direction = "0";

	@Override
	protected int findContentView() {
		return R.layout.activity_reward_man;
	}

	@Override
	protected void findViews() {
		iv_back = findAndCastView(R.id.iv_back);
		pull_view = findAndCastView(R.id.pull_view);
		list_view = findAndCastView(R.id.list_view);
	}

	@Override
	protected void setViews(Bundle savedInstanceState) {
		shareId = getIntent().getStringExtra("shareId");
		mList = new ArrayList<RewardInfo>();
		mAdapter = new RewardManAdapter(this, mList);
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

		pull_view
			.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {

				@Override
				public void onHeaderRefresh(AbPullToRefreshView view) {
					beginId = "0";
					direction = "0";
					getManList();
				}
			});

		pull_view
			.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {

				@Override
				public void onFooterLoad(AbPullToRefreshView view) {
					// With an empty list, the previous beginId and direction are reused unchanged.
					if (!mList.isEmpty()) {
						beginId = mList.get(mList.size() - 1).getRewardId();
						direction = "1";
					}
					getManList();
				}
			});
	}

	@Override
	protected void doOtherEvents() {
		pull_view.headerRefreshing();
	}

	private void getManList() {
		NetHandler handler = new NetHandler() {

			@Override
			public void netNull() {
				showToast(R.string.no_net);
				if (pull_view.isRefreshing()) {
					pull_view.onHeaderRefreshFinish();
				} else if (pull_view.isLoading()) {
					pull_view.onFooterLoadFinish();
				}
			}

			@Override
			public void netSuccess(Message msg) {
				try {
					JSONObject jObject = new JSONObject((String) msg.obj);
					// Success is an integer result of 0. Any other value shows a load-failure
					// toast, and the list stays as it is.
					if (jObject.getInt("result") == 0) {
						Type type = new TypeToken<List<RewardInfo>>() {
						}.getType();
						List<RewardInfo> tmpList = new Gson().fromJson(
							jObject.getString("rewardList"), type);
						// The end-of-data toast appears only when loading more; an empty first
						// page just shows an empty list.
						if (tmpList.isEmpty()) {
							if (direction.equals("1")) {
								showToast(R.string.already_all_data);
							}
						}
						// Only a reload clears the list, so a footer page is added after the rows
						// already shown.
						if (direction.equals("0")) {
							mList.clear();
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
				showToast(R.string.unknown_error);
			}

			@Override
			public void netFinish() {
				if (pull_view.isRefreshing()) {
					pull_view.onHeaderRefreshFinish();
				} else if (pull_view.isLoading()) {
					pull_view.onFooterLoadFinish();
				}
			}
		};
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("beginId", beginId);
			jObject.put("memberId", PrefersConfig.getInstance().getAccountId());
			jObject.put("direction", direction);
			jObject.put("maxSize", 15);
			// shareId comes from the launching intent and may be null if the extra was not given.
			jObject.put("shareId", shareId);
			AbHttpTask.getInstance().post(
				"http://www.shop.example:8099/tea/clientShare/getShareRewardList.do",
				jObject.toString(),
				handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
