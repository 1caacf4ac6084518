/*
 * Shows a paged list of goods awaiting review. A header pull resets the cursor mBeginId to "0",
 * and a footer pull sets it to the last item's goodsId. getList posts that cursor with a page size
 * of 20, and ListHandler passes the parsed page to setList. setList replaces the list when the
 * cursor is "0" and appends otherwise. ListHandler holds the activity through a SoftReference and
 * checks it before each callback, and netFinish ends whichever refresh indicator is active.
 */
package com.dallara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveren.activity.R;
import com.dallara.adapter.RemarkCenterAdapter;
import com.dallara.base.BaseActivity;
import com.dallara.entity.RemarkGoods;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.PrefersConfig;
import com.dallara.widget.pullrefreshview.AbPullToRefreshView;

import java.lang.ref.SoftReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论中心
 */
public class RemarkCenterActivity extends BaseActivity {
	public static final int CODE_FOR_WRITE_REMARK = 0x1B59;
	private ListView mListView;
	private ImageView mIvBack;
	private AbPullToRefreshView mPullView;

	private ArrayList<RemarkGoods> mList;
	private RemarkCenterAdapter mAdapter;

	/**
	 * Paging cursor: "0" means first page; otherwise it is the goodsId of the last loaded item.
	 */
	private String mBeginId = "0";

	@Override
	protected int findContentView() {
		return R.layout.activity_remark_center;
	}

	@Override
	protected void findViews() {
		mIvBack = findAndCastView(R.id.iv_back);
		mPullView = findAndCastView(R.id.pull_view);
		mListView = findAndCastView(R.id.list_view);
	}

	@Override
	protected void setViews(Bundle savedInstanceState) {
		mList = new ArrayList<RemarkGoods>();
		mAdapter = new RemarkCenterAdapter(this, mList);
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

		mPullView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				mBeginId = "0";
				getList();
			}
		});

		mPullView.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {
			@Override
			public void onFooterLoad(AbPullToRefreshView view) {
				if (mList.isEmpty()) {
					mBeginId = "0";
				} else {
					// The next page starts after the last item already shown; with an empty list,
					// the footer pull loads the first page instead.
					mBeginId = mList.get(mList.size() - 1).getGoodsId();
				}
				getList();
			}
		});
	}

	@Override
	protected void doOtherEvents() {
		// The screen opens in the header-refresh state, the same state a pull-down produces.
		mPullView.headerRefreshing();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning with RESULT_OK from the write-review screen reloads the list from the top.
		if (requestCode == CODE_FOR_WRITE_REMARK
			&& resultCode == RESULT_OK) {

			// 返回的时候刷新列表
			mPullView.headerRefreshing();
		}
	}

	/**
	 * 结束刷新
	 */
	private void stopRefresh() {
		// Only one indicator is ended; the header state is checked first.
		if (mPullView.isRefreshing()) {
			mPullView.onHeaderRefreshFinish();
		} else if (mPullView.isLoading()) {
			mPullView.onFooterLoadFinish();
		}
	}

	/**
	 * 请求评论列表
	 */
	private void getList() {
		JSONObject object = new JSONObject();
		try {
			object.put("phoneNum", PrefersConfig.getInstance().getAccountPhone());
			object.put("beginId", mBeginId);
			object.put("count", 20);

			AbHttpTask.getInstance().post2(
				"http://203.0.113.10:54321/service/shop/business?methods=commentsCenter",
				object.toString(),
				new ListHandler(this)
			);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置评论列表
	 *
	 * @param list
	 */
	private void setList(List<RemarkGoods> list) {
		// An empty first page means there is nothing to review, while an empty later page means
		// everything is already loaded.
		if (list.isEmpty()) {
			if (mBeginId.equals("0")) {
				showToast("暂无可评价商品");
			} else {
				showToast(R.string.already_all_data);
			}
		}
		// A cursor of "0" replaces the contents; otherwise the page is appended after the existing
		// items.
		if (mBeginId.equals("0")) {
			mList.clear();
		}
		mList.addAll(list);
		mAdapter.notifyDataSetChanged();
	}

	private static class ListHandler extends NetHandler {
		/**
		 * The reference is checked before every callback, so a response arriving after the
		 * activity is gone does nothing.
		 */
		private SoftReference<RemarkCenterActivity> ref;

		public ListHandler(RemarkCenterActivity act) {
			ref = new SoftReference<RemarkCenterActivity>(act);
		}

		@Override
		public void netNull() {
			if (ref.get() != null) {
				ref.get().showToast(R.string.no_net);
				ref.get().stopRefresh();
			}
		}

		@Override
		public void netSuccess(Message msg) {
			RemarkCenterActivity act = ref.get();
			if (act != null) {
				try {
					JSONObject object = new JSONObject((String) msg.obj);
					// On "GOOD", "content" holds the item array; on any other code, "content" is
					// shown to the user as the message.
					if (object.getString("code").equals("GOOD")) {
						Type type = new TypeToken<List<RemarkGoods>>() {
						}.getType();
						List<RemarkGoods> list = new Gson().fromJson(object
							.getString("content"), type);
						act.setList(list);
					} else {
						act.showToast(object.getString("content"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					act.showToast(R.string.data_parse_error);
				}
			}
		}

		@Override
		public void netFailure() {
			if (ref.get() != null) {
				ref.get().showToast(R.string.unknown_error);
			}
		}

		@Override
		public void netFinish() {
			if (ref.get() != null) {
				ref.get().stopRefresh();
			}
		}
	}
}
