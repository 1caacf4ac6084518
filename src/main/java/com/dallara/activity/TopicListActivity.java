/*
 * Lists one member's shared topics under a header showing that member's avatar, sex icon,
 * formatted phone and note name, all passed in the launching intent. Paging is cursor based. A
 * header pull sends direction 0 with an empty beginId and replaces the list; a footer pull sends
 * direction -1 with the last loaded shareId and appends, 10 per page. A broadcast receiver
 * registered in doOtherEvents and removed in onDestroy patches the loaded rows when follow
 * changes, comment or like counts, or deleted topics are reported, without refetching. Tapping a
 * row opens TopicDetailActivity with that topic's id and its like and follow flags.
 */
package com.dallara.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveren.activity.R;
import com.dallara.adapter.TopicAdapter;
import com.dallara.base.BaseActivity;
import com.dallara.entity.ShareInfo;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.FriendNoteUtil;
import com.dallara.util.StrUtil;
import com.dallara.widget.RoundImageView;
import com.dallara.widget.pullrefreshview.AbPullToRefreshView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 话题列表
 */
public class TopicListActivity extends BaseActivity
{	
	private RelativeLayout rl_back;
	private AbPullToRefreshView pullview;
	private ListView listview;
	private RoundImageView iv_head;
	private TextView tv_nick;
	private TextView tv_tel;
	private ImageView iv_sex;
	 
	private TopicAdapter mAdapter;
	private ArrayList<ShareInfo> mList;
	private SyncTopicReceiver syncReceiver;
	 
	private String headUrl, userId;
	
	@Override
	protected int findContentView() 
	{
		return R.layout.activity_topic_list;
	}

	@Override
	protected void findViews() 
	{
		rl_back = (RelativeLayout) findAndCastView(R.id.rl_back);
		pullview = (AbPullToRefreshView) findAndCastView(R.id.pullview);
		listview = (ListView) findAndCastView(R.id.listview);
		// The header is added here, before setAdapter in setViews, so position 0 is the header and
		// data rows start at 1.
		View headerView=getLayoutInflater().inflate(R.layout.header_topic_list, listview, false);
		iv_head = (RoundImageView) headerView.findViewById(R.id.iv_head);
		iv_sex = (ImageView) headerView.findViewById(R.id.iv_sex);
		tv_nick = (TextView) headerView.findViewById(R.id.tv_nick);
		tv_tel = (TextView) headerView.findViewById(R.id.tv_tel);
		iv_head.setType(0);
		iv_head.setProportion(1);
		listview.addHeaderView(headerView);
	}

	@Override
	protected void setViews(Bundle savedInstanceState) 
	{
		mList = new ArrayList<ShareInfo>();
		mAdapter = new TopicAdapter(mList, this);
		listview.setAdapter(mAdapter);
		
		Intent intent=getIntent();
		userId=intent.getStringExtra("userId");
		headUrl=intent.getStringExtra("headUrl");
		String sex=intent.getStringExtra("sex");
		String tel=intent.getStringExtra("tel");
		String nick=intent.getStringExtra("nick");
		Glide.with(this).load(headUrl).centerCrop().into(iv_head);
		// Sex 1 selects the male icon; any other value selects the female one.
		iv_sex.setImageResource(sex.equals("1")?R.drawable.my_man:R.drawable.my_woman);
		tv_tel.setText(StrUtil.formatTel(tel));
		tv_nick.setText(FriendNoteUtil.getNote(userId, nick));
	}	
	
	@Override
	protected void registerListeners() 
	{
		rl_back.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		pullview.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() 
		{
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) 
			{
				direction="0";
				beginId="";
				getTopicList();
			}
		});
		
		pullview.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() 
		{
			@Override
			public void onFooterLoad(AbPullToRefreshView view) 
			{
				if(mList.isEmpty())
				{
					direction="0";
					beginId="";
				}
				else
				{
					direction="-1";
					// The cursor is the shareId of the last loaded row; direction -1 asks for the
					// page that continues from it.
					beginId=mList.get(mList.size()-1).getShareId();
				}
				getTopicList();
			}
		});
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				if(position==0)
					return;
				Intent intent=new Intent(TopicListActivity.this, TopicDetailActivity.class);
				ShareInfo clickItem=mList.get(position-1);
				intent.putExtra("shareId",clickItem.getShareId());
				// Flags are sent as booleans, true only when the stored string is 1.
				intent.putExtra("favor", clickItem.getHasPraise().equals("1"));
				intent.putExtra("attent", clickItem.getHasAttent().equals("1"));
				startActivity(intent);
			}			
		});
		
		listview.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view,int scrollState) 
			{		
				// Tells the adapter whether the list is moving; only the idle state counts as not
				// scrolling.
				if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				{
					mAdapter.setScorllState(false);
				}
				else
				{
					mAdapter.setScorllState(true);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {}
		});
	}	
	
	@Override
	protected void doOtherEvents() 
	{		
		pullview.headerRefreshing();
		
		syncReceiver=new SyncTopicReceiver();
		IntentFilter filter=new IntentFilter();
		filter.addAction("sync_attent");
		filter.addAction("sync_comment_or_favor");
		filter.addAction("sync_has_just_delete_topic");
		registerReceiver(syncReceiver, filter);
	}
	
	/** 接收同步触发上一个页面的数据及UI更新 **/
	private class SyncTopicReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// Updates every row by the same author, since one follow change applies to all of that
			// person's topics.
			if(intent.getAction().equals("sync_attent"))
			{
				for(ShareInfo item:mList)
				{
					if(item.getSharePeopleId().equals(intent.getStringExtra("attent_id")))
						item.setHasAttent(intent.getBooleanExtra("has_attent", false)?"1":"0");
				}
				mAdapter.notifyDataSetChanged();
			}
			else if(intent.getAction().equals("sync_comment_or_favor"))
			{
				for(ShareInfo item:mList)
				{
					// Only the first row with a matching shareId is changed, because of the break
					// below.
					if(item.getShareId().equals(intent.getStringExtra("shareId")))
					{
						boolean isPlus=intent.getBooleanExtra("plus_or_minus", false);
						// comment_or_favor true means the comment count changes, false the like
						// count; plus_or_minus picks +1 or -1, so reviewNum 5 with plus becomes 6.
						if(intent.getBooleanExtra("comment_or_favor", false))
						{//评论
							int num=Integer.parseInt(item.getReviewNum())+(isPlus?1:-1);
							item.setReviewNum(num+"");
						}
						else
						{//点赞
							int num=Integer.parseInt(item.getPraiseNum())+(isPlus?1:-1);
							item.setPraiseNum(num+"");
							// The like flag follows the direction of the change.
							item.setHasPraise(isPlus?"1":"0");
						}
						break;
					}
				}
				mAdapter.notifyDataSetChanged();
			}
			else if(intent.getAction().equals("sync_has_just_delete_topic"))
			{//删除了这个话题
				for(ShareInfo item:mList)
				{
					if(item.getShareId().equals(intent.getStringExtra("shareId")))
					{
						// Breaking right after remove ends the for-each loop before its iterator
						// is used again, which would otherwise throw
						// ConcurrentModificationException.
						mList.remove(item);
						break;
					}
				}
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	protected void onDestroy()
	{
		// Unregisters only a receiver that doOtherEvents actually created and registered.
		if(syncReceiver!=null)
			unregisterReceiver(syncReceiver);
		super.onDestroy();
	}
	
	
	/**
	 * Paging cursor and direction, set by the pull listeners before each getTopicList and read
	 * again in netSuccess, where direction 0 means a fresh load.
	 */
	private String beginId="";
	private String direction="0";
	private void getTopicList()
	{
		JSONObject jObject = new JSONObject();
		try
		{
			jObject.put("maxSize", 10);
			jObject.put("beginId", beginId);
			jObject.put("direction", direction);
			jObject.put("loginMemberId", PrefersConfig.getInstance().getAccountId());
			jObject.put("memberId",userId);
			// The request is sent inside the try, so a failed put skips the request entirely.
			AbHttpTask.getInstance().post("http://www.shop.example:8099/tea/clientMember/searchPersonalShareList.do",jObject.toString(), mHandler);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	private NetHandler mHandler = new NetHandler()
	{

		@Override
		public void netSuccess(Message msg) 
		{
			try 
			{
				JSONObject jObject = new JSONObject((String) msg.obj);
				// result 0 marks success, and shareList holds the JSON array of topics.
				if (jObject.getInt("result")==0) 
				{																	
						Type type = new TypeToken<List<ShareInfo>>() {}.getType();
						Gson gson = new Gson();
						List<ShareInfo> tmpList = gson.fromJson(jObject.getString("shareList"),type);
						// An empty page on a fresh load means there is no data, and on a footer
						// load that everything is loaded; a fresh load still clears the list
						// below.
						if(tmpList.isEmpty())
						{
							if(direction.equals("0"))
							{
								showToast("暂时没有数据");
							}
							else
							{
								showToast("已是全部数据");
							}
						}	
						if(direction.equals("0"))
						{
							mList.clear();
						}
						mList.addAll(tmpList);
						mAdapter.notifyDataSetChanged();
					} 
				else 
				{
					showToast(R.string.load_failure);
				}
			} catch (JSONException e)
			{
				showToast(R.string.data_parse_error);
				e.printStackTrace();
			}
		}

		@Override
		public void netNull() 
		{
			// Whichever indicator is active is closed so the next pull can start.
			if (pullview.isRefreshing()) 
			{
				pullview.onHeaderRefreshFinish();
			} 
			else 
			{
				pullview.onFooterLoadFinish();
			}
			showToast(R.string.no_net);
		}

		@Override
		public void netFinish() 
		{
			if (pullview.isRefreshing()) 
			{
				pullview.onHeaderRefreshFinish();
			} 
			else 
			{
				pullview.onFooterLoadFinish();
			}
		}

		@Override
		public void netFailure() 
		{
			showToast(R.string.unknown_error);
		}
		
	};
	
}
