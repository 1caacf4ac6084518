/*
 * Shows one chat group's name and members, loaded from the server by group id, and lets the user
 * leave the group, add members, rename it or remove members. doOtherEvents reads the group id and
 * name from the launching intent and then calls getGroupDetail. Its success handler refills the
 * shared mList that the grid adapter displays and sets isCreater from the response. Each server
 * call posts a JSON body through AbHttpTask with a NetHandler that shows a progress dialog and
 * toasts on failure, and only a result of "000" counts as success. Adding members returns through
 * onActivityResult, which reloads the detail, and renames made elsewhere arrive through sync.
 */
package com.dallara.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveren.activity.R;
import com.dallara.adapter.GroupMemberAdapter;
import com.dallara.base.BaseActivity;
import com.dallara.entity.GroupMember;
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

public class GroupDetailActivity extends BaseActivity {

	/**
	 * Request code that ties the add-member screen's result back to onActivityResult, where only
	 * this code together with RESULT_OK triggers a reload.
	 */
	private static final int REQUEST_CODE_ADD_MEMBER = 100;

	private View view_back;
	private ImageView iv_more_options;
	private LinearLayout ll_group_name;
	private TextView tv_group_name;
	private ImageView iv_group_name_arrow;
	private TextView tv_member_add;
	private TextView tv_member_remove;
	private GridView gv;

	private ExpandOptionsPop optionsPop;

	/**
	 * Members shown in the grid. The adapter holds this same list, so it is cleared and refilled
	 * in place rather than replaced, and grid positions index straight into it.
	 */
	private ArrayList<GroupMember> mList;
	private GroupMemberAdapter mAdapter;

	private String mGroupId;
	private String mGroupName;

	/**
	 * True only when the logged-in account matched createUser in the last detail response. It
	 * gates opening the rename screen and starts false, so nothing is editable until the detail
	 * loads.
	 */
	private boolean isCreater = false;

	@Override
	protected int findContentView() {
		return R.layout.activity_group_detail;
	}

	@Override
	protected void findViews() {
		view_back = findViewById(R.id.rl_back);
		iv_more_options = (ImageView) findViewById(R.id.iv_more_options);
		ll_group_name = (LinearLayout) findViewById(R.id.ll_group_name);
		tv_group_name = (TextView) findViewById(R.id.tv_group_name);
		iv_group_name_arrow = (ImageView) findViewById(R.id.iv_group_name_arrow);
		tv_member_add = (TextView) findViewById(R.id.tv_member_add);
		tv_member_remove = (TextView) findViewById(R.id.tv_member_remove);
		gv = (GridView) findViewById(R.id.gv);
	}

	@Override
	protected void setViews(Bundle savedInstanceState) {
		mList = new ArrayList<GroupMember>();
		mAdapter = new GroupMemberAdapter(mList, this);
		gv.setAdapter(mAdapter);
	}

	@Override
	protected void registerListeners() {
		// One listener serves all five clickable views by switching on the view id. A tap on the
		// group name by a non-creator is logged but does nothing else.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.rl_back:
					finish();
					break;
				case R.id.iv_more_options:
					MobclickAgent.onEvent(GroupDetailActivity.this, "group_secede");
					toggleOptionsPop();
					break;
				case R.id.ll_group_name:
					MobclickAgent.onEvent(GroupDetailActivity.this, "group_name_modify_in");
					if (isCreater) {
						Intent intent = new Intent(GroupDetailActivity.this, ChangeGroupNameActivity.class);
						intent.putExtra("groupId", mGroupId);
						intent.putExtra("groupName", mGroupName);
						startActivity(intent);
					}
					break;
				case R.id.tv_member_add:
					MobclickAgent.onEvent(GroupDetailActivity.this, "group_add_member");
					addMember();
					break;
				case R.id.tv_member_remove:
					MobclickAgent.onEvent(GroupDetailActivity.this, "group_remove_member");
					// Flips the adapter between normal and remove mode; the grid item handler
					// reads the same flag to decide what a tap means.
					mAdapter.setRemoveMode(!mAdapter.isRemoveMode());
					break;
				}
			}
		};
		view_back.setOnClickListener(listener);
		iv_more_options.setOnClickListener(listener);
		ll_group_name.setOnClickListener(listener);
		tv_member_add.setOnClickListener(listener);
		tv_member_remove.setOnClickListener(listener);

		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In remove mode a tap removes that member. Otherwise it opens the member's
				// profile, except for the user's own tile, which is ignored.
				if (mAdapter.isRemoveMode()) {
					removeMember(position);
				} else {
					String userId = mList.get(position).getMemberId();
					if (!PrefersConfig.getInstance().getAccountId().equals(userId)) {
						Intent intent = new Intent(GroupDetailActivity.this, PersonDetailActivity.class);
						intent.putExtra("userId", userId);
						startActivity(intent);
					}
				}
			}
		});
	}

	@Override
	protected void doOtherEvents() {
		// The caller must supply both extras. The group id keys every request, and the name is
		// shown and also sent with quit and remove requests.
		mGroupId = getIntent().getStringExtra("groupId");
		mGroupName = getIntent().getStringExtra("groupName");

		tv_group_name.setText(mGroupName);
		getGroupDetail();
	}

	private void toggleOptionsPop() {
		// The popup is built once on first use and reused afterwards, so later taps just toggle
		// it. Every option leads to the leave-group confirmation, since the tapped position isn't
		// checked.
		if (optionsPop == null) {
			optionsPop = new ExpandOptionsPop(this, getResources().getStringArray(R.array.group_options), null);
			optionsPop.setOnOptionClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					optionsPop.dismiss();
					secedeAlert();
				}
			});
		}
		optionsPop.toggleDisplay(iv_more_options);
	}

	/**
	 * Only the positive button calls secedeFromGroup; the negative button just closes the dialog.
	 */
	private void secedeAlert() {
		new AlertDialog.Builder(this).setMessage("退出群聊，将不能接收和发送群聊信息")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						secedeFromGroup();
					}
				}).setNegativeButton("取消", null).create().show();
	}

	private void secedeFromGroup() {
		NetHandler handler = new NetHandler() {
			@Override
			public void netNull() {
				showToast(R.string.no_net);
			}

			@Override
			public void netStart() {
				showProgressDialog(R.string.is_submitting);
			}

			@Override
			public void netFinish() {
				removeProgressDialog();
			}

			@Override
			public void netFailure() {
				showToast(R.string.submit_failure);
			}

			@Override
			public void netSuccess(Message msg) {
				try {
					JSONObject jObject = new JSONObject((String) msg.obj);
					// On success the activity reports RESULT_OK to its caller and closes, because
					// the user is no longer in this group.
					if (jObject.getString("result").equals("000")) {
						showToast(R.string.submit_success);
						setResult(RESULT_OK);
						finish();
					} else {
						showToast(R.string.submit_failure);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast(R.string.submit_failure);
				}
			}
		};

		// The request identifies the current account and the group and also carries the group name
		// and the account's nickname. If building the JSON fails, nothing is sent and no message
		// is shown.
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("memberId", PrefersConfig.getInstance().getAccountId());
			jObject.put("groupId", mGroupId);
			jObject.put("groupName", mGroupName);
			jObject.put("nickName", PrefersConfig.getInstance().getAccountNick());
			AbHttpTask.getInstance().post("http://www.groupapp.example:8099/tea/androidGroup/quitGroup.do",
					jObject.toString(), handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void addMember() {
		// Collects the current member ids, which the add screen receives as stableMemberIds. The
		// isCreated extra is false here, which marks this as adding to an existing group rather
		// than creating one.
		ArrayList<String> list = new ArrayList<String>();
		for (GroupMember gm : mList) {
			list.add(gm.getMemberId());
		}

		Intent intent = new Intent(this, GroupAddMemberActivity.class);
		intent.putExtra("isCreated", false);
		intent.putStringArrayListExtra("stableMemberIds", list);
		intent.putExtra("groupId", mGroupId);
		intent.putExtra("groupName", mGroupName);
		startActivityForResult(intent, REQUEST_CODE_ADD_MEMBER);
	}

	private void getGroupDetail() {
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
					if (jObject.getString("result").equals("000")) {
						JSONObject childObject = jObject.getJSONObject("memberGroup");
						// The account is the creator when its id equals createUser, and only then
						// are the name arrow and the remove button shown. This code only ever sets
						// them visible.
						if (PrefersConfig.getInstance().getAccountId().equals(childObject.getString("createUser"))) {
							isCreater = true;
							iv_group_name_arrow.setVisibility(View.VISIBLE);
							tv_member_remove.setVisibility(View.VISIBLE);
						} else {
							isCreater = false;
						}
						// Gson needs the TypeToken to know the element type of the generic list.
						// groupMemberList is read as a JSON string and parsed into GroupMember
						// objects.
						Type type = new TypeToken<List<GroupMember>>() {
						}.getType();
						List<GroupMember> tmpList = new Gson().fromJson(jObject.getString("groupMemberList"), type);
						// The list is refilled in place so the adapter picks up the new members
						// after notifyDataSetChanged; each reload replaces the whole list.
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

		JSONObject jObject = new JSONObject();
		try {
			jObject.put("groupId", mGroupId);
			jObject.put("memberId", PrefersConfig.getInstance().getAccountId());
			AbHttpTask.getInstance().post("http://www.groupapp.example:8099/tea/androidGroup/getMemberGroupInfo.do",
					jObject.toString(), handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The position is final because the success handler later removes by that same index. For
	 * example, tapping the third tile sends that member's id and nickname, and on success removes
	 * mList entry 2.
	 */
	private void removeMember(final int position) {
		// tapping yourself in remove mode means leaving the group
		if (mList.get(position).getMemberId().equals(PrefersConfig.getInstance().getAccountId())) {
			secedeAlert();
		} else {
			NetHandler handler = new NetHandler() {
				@Override
				public void netNull() {
					showToast(R.string.no_net);
				}

				@Override
				public void netStart() {
					showProgressDialog(R.string.is_submitting);
				}

				@Override
				public void netFinish() {
					removeProgressDialog();
				}

				@Override
				public void netFailure() {
					showToast(R.string.submit_failure);
				}

				@Override
				public void netSuccess(Message msg) {
					try {
						JSONObject jObject = new JSONObject((String) msg.obj);
						if (jObject.getString("result").equals("000")) {
							showToast(R.string.submit_success);
							mList.remove(position);
							mAdapter.notifyDataSetChanged();
						} else {
							showToast(R.string.submit_failure);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};

			JSONObject jObject = new JSONObject();
			try {
				jObject.put("memberId", PrefersConfig.getInstance().getAccountId());
				jObject.put("removedMemberId", mList.get(position).getMemberId());
				jObject.put("nickName", mList.get(position).getNickName());
				jObject.put("groupId", mGroupId);
				jObject.put("groupName", mGroupName);
				AbHttpTask.getInstance().post("http://www.groupapp.example:8099/tea/androidGroup/removeGroupMember.do",
						jObject.toString(), handler);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only group-rename events are handled, and only when the bundle's group id matches this
	 * screen's. Both the title and the name sent in later requests then use the new name.
	 */
	@Override
	public void sync(SyncBundle bundle) {
		switch (bundle.getType()) {
		case SyncBundle.TYPE_MODIFY_GROUP_NAME:
			if (bundle.getString("key_group_id").equals(mGroupId)) {
				mGroupName = bundle.getString("key_group_name");
				tv_group_name.setText(mGroupName);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads the full detail after members were added instead of merging the add screen's
		// result.
		if (REQUEST_CODE_ADD_MEMBER == requestCode && RESULT_OK == resultCode) {
			getGroupDetail();
		}
	}

}
