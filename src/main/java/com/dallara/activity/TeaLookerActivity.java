/*
 * Shows, in a grid, the people who browsed one product, whose id comes in the "activityId" intent
 * extra, and lets a logged-in user open a member's profile. doOtherEvents posts the account id and
 * that product id to the server. The NetHandler callback parses "browseList" with Gson, replaces
 * nicknames with friend notes, and builds a new adapter over the list. That list is dataList,
 * which the item click listener indexes by grid position. onLowMemory and onRestart switch the
 * adapter's default-picture mode using the inherited hasReleased flag.
 */
package com.dallara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveren.activity.R;
import com.dallara.adapter.TeaLookerAdapter;
import com.dallara.base.BaseActivity;
import com.dallara.entity.ActivityMemberInfo;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.FriendNoteUtil;
import com.dallara.util.JumpToFriendDetailUtil;
import com.dallara.util.LoginChecker;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TeaLookerActivity extends BaseActivity{
	private View view_back; //关闭 
	private GridView mGridView; //成员列表
	private TeaLookerAdapter mActMemAdapter;
	
	private List<ActivityMemberInfo> dataList = new ArrayList<ActivityMemberInfo>(); //数据源
	private String activityId = ""; //活动id
	
	@Override
	protected int findContentView() {
		return R.layout.activity_act_mem;
	}
	
	@Override
	protected void findViews() {
		view_back = findViewById(R.id.rl_back);
		mGridView = (GridView)findViewById(R.id.gv_act_mem);
	}
	
	@Override
	protected void setViews(Bundle savedInstanceState) {
		activityId = getIntent().getStringExtra("activityId");
	}
	
	@Override
	protected void registerListeners() {
		view_back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				if (LoginChecker.loginCheck(TeaLookerActivity.this)) {
					ActivityMemberInfo member = dataList.get(position);
					// Compares the logged-in account id with the entry's memberId: another member
					// opens through JumpToFriendDetailUtil with their account and nickname, while
					// the user's own entry opens MyInfoActivity.
					if(!PrefersConfig.getInstance().getAccountId().equals(member.getMemberId())){
						JumpToFriendDetailUtil.getOneNumStatus(TeaLookerActivity.this, PrefersConfig.getInstance().getAccountId(), member.getMemberAccount(),member.getNickName());
					} else {
						Intent intent = new Intent(TeaLookerActivity.this,MyInfoActivity.class);
				    	startActivity(intent);
					}
					
				}
			}
			
		});
	}
	
	@Override
	protected void doOtherEvents() {
		requestGetActivityMemberList(activityId);
	}
	
	private void requestGetActivityMemberList(String activityId){
		NetHandler handler = new NetHandler() {
			
			@Override
			public void netNull() {
				showToast(R.string.no_net);
			}
			
			@Override
			public void netStart() {
				showProgressDialog(R.string.is_loading);
			}
			
			@Override
			public void netFinish() {
				removeProgressDialog();
			}
			
			@Override
			public void netSuccess(Message msg) {
				try {
					JSONObject jObject = new JSONObject((String)msg.obj);
					// Success is the string code "000"; any other code shows a failure toast and
					// closes the screen.
					if (jObject.getString("result").equals("000")) {
						Type type = new TypeToken<List<ActivityMemberInfo>>(){}.getType();
						Gson gson = new Gson();
						// dataList is replaced here, and the new adapter gets this same list, so
						// click positions keep matching grid cells.
						dataList = gson.fromJson(jObject.getString("browseList"), type);
						switchName(dataList);
						mActMemAdapter = new TeaLookerAdapter(TeaLookerActivity.this, dataList);
						mGridView.setAdapter(mActMemAdapter);
					} else {
						showToast("查询浏览者列表失败");
						finish();
					}
				} catch (JSONException e) {
					showToast("数据解析错误");
					e.printStackTrace();
				}
			}
		};
		
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("memberId", PrefersConfig.getInstance().getAccountId());
			jObject.put("productId", activityId);
			AbHttpTask.getInstance().post("http://www.shop.example:8099/tea/androidProduct/queryProductBrowsePeopleList.do?",jObject.toString(), handler);
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Overwrites each nickname in place with FriendNoteUtil.getNote for that memberId, passing the
	 * current nickname along. A null list, as Gson returns for a JSON null, is skipped.
	 */
	private void switchName(List<ActivityMemberInfo> list){
		if (list != null) {
			for (ActivityMemberInfo item : list) {
				item.setNickName(FriendNoteUtil.getNote(item.getMemberId(), item.getNickName()));	
			}
		}
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		
		// Uses default pictures only while the screen is in the background and an adapter exists,
		// and records this in hasReleased so onRestart can undo it.
		if (!isForeground && mActMemAdapter != null) {
			mActMemAdapter.setUseDefaultPic(true);
			hasReleased = true;
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Within this class hasReleased becomes true only when the adapter is non-null. Clearing
		// it means a later restart leaves the pictures alone.
		if (hasReleased) {
			mActMemAdapter.setUseDefaultPic(false);
			hasReleased = false;
		}
	}
}
