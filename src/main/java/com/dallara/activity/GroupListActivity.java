/*
 * Lists the groups the current account belongs to and opens a group's chat when one is tapped.
 * doOtherEvents requests the list from the server once. The success handler refills mList, which
 * the list adapter shares, and list positions index into it. A popup from the options icon starts
 * group creation, and group renames made elsewhere arrive through sync and update the matching
 * entry in place.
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
import com.dallara.adapter.GroupListAdapter;
import com.dallara.base.BaseActivity;
import com.dallara.entity.MemberGroup;
import com.dallara.entity.SyncBundle;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.PrefersConfig;
import com.dallara.widget.pop.ExpandOptionsPop;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupListActivity extends BaseActivity {

	private View view_back;
	private ImageView iv_more_options;
	private ListView lv;

	private ExpandOptionsPop pop;

	/**
	 * Shared with GroupListAdapter, so after setViews creates it, it is only cleared and refilled
	 * and never reassigned.
	 */
	private ArrayList<MemberGroup> mList;
	private GroupListAdapter mAdapter;

	@Override
	protected int findContentView() {
		return R.layout.activity_group_list;
	}

	@Override
	protected void findViews() {
		view_back = findViewById(R.id.rl_back);
		lv = (ListView) findViewById(R.id.lv);
		iv_more_options = (ImageView) findAndCastView(R.id.iv_more_options);
	}

	@Override
	protected void setViews(Bundle savedInstanceState) {
		mList = new ArrayList<MemberGroup>();
		mAdapter = new GroupListAdapter(mList, this);
		lv.setAdapter(mAdapter);
	}

	@Override
	protected void registerListeners() {
		view_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		iv_more_options.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(GroupListActivity.this, "group_create_in");
				showMoreOptions();
			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The chat screen receives the group id and the value of getProperName as its name
				// extra.
				Intent intent = new Intent(GroupListActivity.this, GroupChatActivity.class);
				intent.putExtra("groupId", mList.get(position).getGroupId());
				intent.putExtra("groupName", mList.get(position).getProperName());
				startActivity(intent);
			}
		});
	}

	@Override
	protected void doOtherEvents() {
		getGroupList();
	}

	@Override
	public void sync(SyncBundle bundle) {
		switch (bundle.getType()) {
		case SyncBundle.TYPE_MODIFY_GROUP_NAME:
			// Stops at the first group whose id matches. The adapter is refreshed only when a
			// match is found, and other event types are ignored.
			for (MemberGroup group : mList) {
				if (group.getGroupId().equals(bundle.getString("key_group_id"))) {
					group.setGroupName(bundle.getString("key_group_name"));
					mAdapter.notifyDataSetChanged();
					break;
				}
			}
			break;
		}
	}

	private void showMoreOptions() {
		// Built once and reused. Only the first option acts: it opens the add-member screen in
		// create mode with the user's own id as the only fixed member, then closes both the popup
		// and this list.
		if (pop == null) {
			pop = new ExpandOptionsPop(this, getResources().getStringArray(R.array.create_group_chat), null);
			pop.setOnOptionClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (position == 0) {
						ArrayList<String> list = new ArrayList<String>();
						list.add(PrefersConfig.getInstance().getAccountId());
						Intent intent = new Intent(GroupListActivity.this, GroupAddMemberActivity.class);
						intent.putExtra("isCreated", true);
						intent.putStringArrayListExtra("stableMemberIds", list);
						startActivity(intent);
						pop.dismiss();
						finish();
					}
				}
			});
		}
		pop.toggleDisplay(iv_more_options);
	}

	public void getGroupList() {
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
			public void netFailure() {
				showToast(R.string.load_failure);
			}

			@Override
			public void netSuccess(Message msg) {
				try {
					JSONObject jObject = new JSONObject((String) msg.obj);
					// Only a result of "000" replaces the list, with myMemberGroupList parsed by
					// Gson into MemberGroup objects through the TypeToken. Any other result, or a
					// JSON error, keeps the old list and shows a load failure.
					if (jObject.getString("result").equals("000")) {
						Type type = new TypeToken<List<MemberGroup>>() {
						}.getType();
						List<MemberGroup> tmpList = new Gson().fromJson(jObject.getString("myMemberGroupList"), type);
						mList.clear();
						mList.addAll(tmpList);
						mAdapter.notifyDataSetChanged();
					} else {
						showToast(R.string.load_failure);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast(R.string.load_failure);
				}
			}
		};

		// The request carries only the account id; if building it fails, nothing is sent.
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("memberId", PrefersConfig.getInstance().getAccountId());
			AbHttpTask.getInstance().post("http://www.groupapp.example:8099/tea/androidGroup/getMyMemberGroupList.do",
					jObject.toString(), handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
