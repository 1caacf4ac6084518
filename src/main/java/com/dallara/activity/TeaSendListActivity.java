/*
 * Shows a pull-to-refresh list of tea samples being handed out, fetched page by page from a POST
 * endpoint, with an optional description header above the rows. A header pull resets the offset
 * beginId to zero and replaces the list. A footer pull sets beginId to the current row count so
 * the next page of up to 20 is appended. One NetHandler parses the JSON reply into mList, which
 * the adapter reads, and closes whichever refresh indicator is active. Tapping a row opens
 * TeaWebDetailActivity with a page address built from that row's activity and seller ids and the
 * stored account phone.
 */
package com.dallara.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveren.activity.R;
import com.dallara.adapter.TeaSampleAdapter;
import com.dallara.base.BaseActivity;
import com.dallara.entity.TeaSampleListInfo;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.IntentUtils;
import com.dallara.util.LoginChecker;
import com.dallara.widget.pullrefreshview.AbPullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TeaSendListActivity extends BaseActivity 
{
	
	private TextView back;
	private TextView tvRight;
	private TextView title;
	private ListView lv;
	private View headView;
	private TextView headTitle;
	private TextView headDesc;
	private AbPullToRefreshView pullView;
	
	/**
	 * Passed to the adapter in doOtherEvents; the handler clears and appends to this same instance
	 * before calling notifyDataSetChanged.
	 */
	private List<TeaSampleListInfo> mList = new ArrayList<TeaSampleListInfo>();
	private TeaSampleAdapter adapter;
	private String desc;
	/**
	 * Row offset of the first item to request, where 0 means the first page. The pull listeners
	 * set it before each getSendList, and netSuccess reads it again to choose between replacing
	 * and appending.
	 */
	private int beginId;
	
	@Override
	protected int findContentView()
	{
		return R.layout.activity_teameetlist;
	}

	@Override
	protected void findViews()
	{
		back = findAndCastView(R.id.back);
		tvRight = findAndCastView(R.id.tv_right);
		title = findAndCastView(R.id.title);
		lv = findAndCastView(R.id.list_view);
		pullView = findAndCastView(R.id.pull_view);
	}

	@Override
	protected void setViews(Bundle savedInstanceState)
	{
		tvRight.setText("我的活动");
		title.setText("派发样品");
	}
	
	private NetHandler handler = new NetHandler()
	{
		
		@Override
		public void netSuccess(Message msg)
		{
			try
			{
				JSONObject jObject = new JSONObject((String) msg.obj);
				// Only a code of GOOD carries a list in content; otherwise content holds a message
				// that is shown as a toast.
				if(jObject.getString("code").equals("GOOD"))
				{
					List<TeaSampleListInfo> list = new Gson().fromJson(jObject.getString("content"), new TypeToken<List<TeaSampleListInfo>>(){}.getType());
					// beginId still holds the value used for this request, so 0 means a fresh load
					// and the old rows are dropped; a null or empty page then leaves the list
					// empty.
					if(beginId==0)
					{
						mList.clear();
					}
					if(list!=null && list.size()>0)
					{
						mList.addAll(list);
					}
					adapter.notifyDataSetChanged();
				}
				else
				{
					showToast(jObject.getString("content"));
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
				showToast(R.string.unknown_error);
			}
		}
		
		@Override
		public void netNull()
		{
			// Whichever indicator is active is closed so the view can accept the next pull.
			if (pullView.isRefreshing()) 
			{
				pullView.onHeaderRefreshFinish();
			} 
			else 
			{
				pullView.onFooterLoadFinish();
			}
			showToast(R.string.no_net);
		}
		
		@Override
		public void netFinish()
		{
			if (pullView.isRefreshing()) 
			{
				pullView.onHeaderRefreshFinish();
			} 
			else 
			{
				pullView.onFooterLoadFinish();
			}
		}
		
		@Override
		public void netFailure()
		{
			showToast(R.string.unknown_error);
		}
	};
	
	@Override
	protected void registerListeners()
	{
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		tvRight.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(LoginChecker.loginCheck(TeaSendListActivity.this))
				{
					IntentUtils.to(TeaSendListActivity.this, MyEventActivity.class);
				}
			}
		});
		
		pullView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener()
		{
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view)
			{
				beginId = 0;
				getSendList();
			}
		});
		
		pullView.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener()
		{
			@Override
			public void onFooterLoad(AbPullToRefreshView view)
			{
				// The offset equals the rows already loaded; for example, after two full pages of
				// 20 the next request starts at beginId 40.
				if(mList.isEmpty())
				{
					beginId = 0;
				}
				else
				{
					beginId = mList.size();
				}
				getSendList();
			}
		});
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// Position 0 is the description header added in doOtherEvents, so data rows are
				// shifted by one and position-1 indexes mList.
				if(position>0)
				{
					Bundle bundle = new Bundle();
					bundle.putString("inType", "sample");
					// The detail page address carries activityId, sellerId, a fixed type and the
					// account phone as query parameters; inType sample selects the detail screen's
					// title.
					bundle.putString("url", "http://picture.shop.example/chashangtong/sample/index.html?activityId="+mList.get(position-1).getActivityId()+"&sellerId="+mList.get(position-1).getSellerId()+"&type=100&phoneNum="+PrefersConfig.getInstance().getAccountPhone());
					IntentUtils.to(TeaSendListActivity.this, TeaWebDetailActivity.class, bundle);
				}
			}
		});
	}

	@Override
	protected void doOtherEvents()
	{
		desc = getIntent().getStringExtra("desc");
		// Inflated with lv as parent but not attached, so its layout params suit a ListView
		// header.
		headView = LayoutInflater.from(this).inflate(R.layout.item_meet_head, lv, false);
		headTitle = (TextView) headView.findViewById(R.id.tv_head);
		headDesc = (TextView) headView.findViewById(R.id.tv_head_desc);
		headTitle.setText("【派发样品说明】");
		// An empty or missing desc hides both texts, but the header view is still added below,
		// keeping the position offset of one constant.
		if(TextUtils.isEmpty(desc))
		{
			headTitle.setVisibility(View.GONE);
			headDesc.setVisibility(View.GONE);
		}
		else
		{
			headTitle.setVisibility(View.VISIBLE);
			headDesc.setVisibility(View.VISIBLE);
			headDesc.setText(desc);
		}
		lv.addHeaderView(headView);
		adapter = new TeaSampleAdapter(this, mList);
		lv.setAdapter(adapter);
		// Starts the header refresh on first display, while nothing is loaded yet.
		if(mList.isEmpty())
		{
			pullView.headerRefreshing();
		}
	}
	
	private void getSendList()
	{
		JSONObject jsonObject = new JSONObject();
		try
		{
			// beginId is a row offset and count a page size of 20; a failed put is only logged and
			// the request still goes out.
			jsonObject.put("beginId", beginId);
			jsonObject.put("count", 20);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/shop_pass_inter?methods=getTeaSamplesList", jsonObject.toString(), handler);
	}

}
