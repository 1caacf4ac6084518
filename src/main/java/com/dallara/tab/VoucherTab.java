/*
 * Builds one page of a voucher ViewPager: a pull-to-refresh list with a no-data text. The page
 * index, fixed at construction, selects both the request and the empty-state message. A header
 * pull sets direction "0" and a footer pull sets direction "-1". Both then call getTopicList,
 * which posts maxSize, beginId, direction and memberId, plus a type field for indexes 0 and 1.
 * mHandler switches between the list and the no-data view, clears on "0" or appends otherwise, and
 * closes the active pull indicator. Owners add getView() to the pager and call judgeRefresh or
 * justRefresh to start loading.
 */
package com.dallara.tab;

import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.norveren.activity.R;
import com.dallara.adapter.VoucherListAdapter;
import com.dallara.base.BaseActivity;
import com.dallara.entity.Voucher;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.PrefersConfig;
import com.dallara.widget.pullrefreshview.AbPullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电子券 
 */
public class VoucherTab {
	
	private BaseActivity mActivity;
	private View rootView;
	private AbPullToRefreshView pullview;
	private ListView listview;
	private TextView txtNoData;
	
	private ArrayList<Voucher> mList;
	private VoucherListAdapter mAdapter;
	/**
	 * The page's position in the pager: 0 for usable vouchers, 1 for used and 2 for expired, going
	 * by the request comments and empty texts.
	 */
	private int mIndex = 0;
	
	private String maxSize = "10";
	private String beginId = "";
	private String direction = "0";

	public VoucherTab(BaseActivity activity, ViewPager vp, int index) {
		mActivity = activity;
		mIndex = index;
		// The pager is passed only for layout parameters, with attachToRoot false, so the owner
		// must add rootView to the pager itself.
		rootView = LayoutInflater.from(activity).inflate(R.layout.voucher_list, vp, false);
		pullview = (AbPullToRefreshView) rootView.findViewById(R.id.voucherList_pullview);
		listview = (ListView) rootView.findViewById(R.id.voucherList_listView);
		txtNoData = (TextView) rootView.findViewById(R.id.voucherList_txt_noData);
		
		mList = new ArrayList<Voucher>();
		mAdapter = new VoucherListAdapter(mList, mActivity);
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
				beginId = "";
				getTopicList();
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
			}
		});
		
	}
	
	/**
	 * Hides the list and shows a message chosen by index. Indexes 0, 1 and 2 map to the usable,
	 * used and expired texts, and any other index falls back to the usable text.
	 */
	private void showNoDataView(int tabIndex){
		listview.setVisibility(View.GONE);
		txtNoData.setVisibility(View.VISIBLE);
		switch(tabIndex){
		case 0:
			txtNoData.setText(mActivity.getString(R.string.txt_voucher_noCanUse));
			break;
		case 1:
			txtNoData.setText(mActivity.getString(R.string.txt_voucher_noUsed));
			break;
		case 2:
			txtNoData.setText(mActivity.getString(R.string.txt_voucher_noOverTime));
			break;
			default:
				txtNoData.setText(mActivity.getString(R.string.txt_voucher_noCanUse));
				break;
		}
	}
	
	 private NetHandler mHandler = new NetHandler() {
		@Override
		public void netNull() {
			// No response closes whichever indicator is active and shows a no-network toast, but
			// leaves the list as it was.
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
					new TypeToken<List<Voucher>>(){}.getType();
					List<Voucher> tmpList = new ArrayList<Voucher>();
					// An empty page switches to the no-data view and shows a toast based on
					// direction. A non-empty page makes the list visible again, since an earlier
					// empty reply may have hidden it.
					if(tmpList.isEmpty()) {
						showNoDataView(mIndex);
						if(direction.equals("0")) {
							mActivity.showToast("暂时没有数据");
						} else  {
							mActivity.showToast("已是全部数据");
						}
					} else {
						listview.setVisibility(View.VISIBLE);
						txtNoData.setVisibility(View.GONE);
					}
					// A fresh load with direction "0" replaces the list, and a footer load appends
					// to it.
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
				// A parse error or a network failure also switches to the no-data view, unlike
				// netNull.
				showNoDataView(mIndex);
				e.printStackTrace();
			}
		}
		
		@Override
		public void netFailure() {
			mActivity.showToast(R.string.unknown_error);
			showNoDataView(mIndex);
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
	
	public void getTopicList() {
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("maxSize", maxSize);
			jObject.put("beginId", beginId);
			jObject.put("direction", direction);
			jObject.put("memberId", PrefersConfig.getInstance().getAccountId());
			// Index 0 sends type "1" and index 1 sends type "0", both to the same endpoint. Any
			// other index posts to a second endpoint with no type field.
			if(mIndex == 0) { // 可用的
				jObject.put("type", "1");
				AbHttpTask.getInstance().post("http://www.tea.example:8099/tea/clientShare/searchShareInfoList.do", jObject.toString(), mHandler);
			} else if(mIndex == 1){ // 已使用
				jObject.put("type", "0");
				AbHttpTask.getInstance().post("http://www.tea.example:8099/tea/clientShare/searchShareInfoList.do", jObject.toString(), mHandler);
			}else{ // 过期的
				AbHttpTask.getInstance().post("http://www.tea.example:8099/tea/clientShare/getMyAttentShareInfoList.do", jObject.toString(), mHandler);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public View getView() {
		return rootView;
	}
	/**
	 * Exposes the pull view so the owner can drive or query refresh state.
	 */
	public AbPullToRefreshView getPullView() {
		return pullview;
	}
	
	
	/**
	 * Loads only while the list is empty. justRefresh below starts a header refresh every time.
	 */
	public void judgeRefresh() {
		if(mList.isEmpty()) {
			pullview.headerRefreshing();
		}
	}
	public void justRefresh() {
		pullview.headerRefreshing();
	}
	
}
