/*
 * Lets the user pick friends to start a new group or to invite into an existing one. doOtherEvents
 * reads the intent extras, attaches a floating initial popup to the window and fetches the friend
 * list. The response is merged into mList, grouped under letter header rows and shown by
 * GroupChatAddAdapter. Tapping rows toggles each friend's toAdd flag, the letter bar scrolls to a
 * section through mInitialMap, and Save collects the chosen friends into newAddmembers and posts
 * either a create or an invite request.
 */
package com.dallara.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveren.activity.R;
import com.dallara.adapter.GroupChatAddAdapter;
import com.dallara.base.BaseActivity;
import com.dallara.entity.FriendInfo;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.MyActivityManager;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.ChineseToPinyinHelper;
import com.dallara.util.FriendNoteUtil;
import com.dallara.util.OnClickUtil;
import com.dallara.widget.MyLetterListView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加群成员
 */
public class GroupAddMemberActivity extends BaseActivity {
	private View view_back;
	private TextView tv_save;
	private MyLetterListView my_lv;
	private ListView lv;

	private TextView tv_initial_pop;
	/**
	 * Maps an uppercase initial to the index of that section's header row in mList; stays null
	 * until groupAndSort runs on a non-empty list.
	 */
	private HashMap<String, Integer> mInitialMap;
	/**
	 * Created lazily on the first letter touch, together with mRunnable, which hides the popup.
	 */
	private Handler mHandler;
	private Runnable mRunnable;

	/**
	 * Backing list of the adapter, holding friends plus inserted header rows with member id "-1",
	 * so it is changed in place rather than replaced.
	 */
	private ArrayList<FriendInfo> mList;
	private GroupChatAddAdapter mAdapter;
	/**
	 * True when starting a new group, false when inviting into groupId; it selects the analytics
	 * event, the selection rule and the request endpoint.
	 */
	private boolean isCreated;
	private ArrayList<FriendInfo> newAddmembers;// 要创建/添加的群成员
	private String groupId; // 群id
	private String groupName; // 群名称
	/**
	 * Ids of people already in the group; matching friends are marked hasAdded in groupAndSort. It
	 * must be non-null when the friend list arrives, since it is iterated there.
	 */
	private ArrayList<String> stableMemberIds;// 稳定的群成员id

	@Override
	protected int findContentView() {
		return R.layout.activity_group_chat_add;
	}
	
	@Override
	protected void findViews() {
		view_back = findViewById(R.id.rl_back);
		tv_save = (TextView) findViewById(R.id.tv_save);
		lv = (ListView) findViewById(R.id.lv);
		my_lv = (MyLetterListView) findViewById(R.id.my_lv);
	}

	@Override
	protected void setViews(Bundle savedInstanceState) {
		mList = new ArrayList<FriendInfo>();
		mAdapter = new GroupChatAddAdapter(GroupAddMemberActivity.this, mList);
		lv.setAdapter(mAdapter);
	}

	@Override
	protected void registerListeners() {
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Drops the tap when OnClickUtil.isTooFast reports a repeated click, so Save does
				// not send two requests back to back.
				if (OnClickUtil.isTooFast()) {
					return;
				}

				switch (v.getId()) {
				case R.id.rl_back:
					finish();
					break;
				case R.id.tv_save: // 保存
					if (isCreated) {
						MobclickAgent.onEvent(GroupAddMemberActivity.this, "group_create");
					} else {
						MobclickAgent.onEvent(GroupAddMemberActivity.this, "group_add_member");
					}
					// newAddmembers is rebuilt from the current toggles on every save, so the
					// empty check below sees the latest selection.
					getNewAddMembers();
					if (newAddmembers.isEmpty()) {
						showToast("请选择至少一名成员");
						return;
					}
					addGroupChatMembers();
					break;
				}
			}
		};
		view_back.setOnClickListener(listener);
		tv_save.setOnClickListener(listener);

		my_lv.setOnTouchingLetterChangedListener(new MyLetterListView.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				if (mHandler == null) {
					mHandler = new Handler();
					mRunnable = new Runnable() {
						@Override
						public void run() {
							tv_initial_pop.setVisibility(View.INVISIBLE);
						}
					};
				}
				// The map holds header indexes: sorted keys "anna","bob" become [A, anna, B, bob]
				// with map {A:0, B:2}, so position + 1 scrolls to the first friend under that
				// letter.
				Integer position = mInitialMap == null ? null : mInitialMap.get(s);
				if (position != null) {
					lv.setSelection(position + 1);
					tv_initial_pop.setText(mList.get(position.intValue()).getRemarkName());
					tv_initial_pop.setVisibility(View.VISIBLE);
					// Restarting the delayed hide keeps the popup visible until 1500 ms after the
					// last letter touched.
					mHandler.removeCallbacks(mRunnable);
					mHandler.postDelayed(mRunnable, 1500);
				}
			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes mList directly, header rows included, because the adapter was
				// built on the same list.
				FriendInfo item = mList.get(position);
				item.setToAdd(!item.isToAdd());
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void doOtherEvents() {
		Intent intent = getIntent();
		isCreated = intent.getBooleanExtra("isCreated", false);
		stableMemberIds = intent.getStringArrayListExtra("stableMemberIds");
		groupId = intent.getStringExtra("groupId");
		groupName = intent.getStringExtra("groupName");

		// The popup must exist before the letter bar can be touched, and onDestroy removes this
		// same view.
		initOverlay();
		getFriendList();
	}

	private void initOverlay() {
		tv_initial_pop = (TextView) LayoutInflater.from(this).inflate(R.layout.overlay, null);
		tv_initial_pop.setVisibility(View.INVISIBLE);
		int width = WindowManager.LayoutParams.WRAP_CONTENT;
		int height = WindowManager.LayoutParams.WRAP_CONTENT;
		int type = WindowManager.LayoutParams.TYPE_APPLICATION;
		// Not focusable and not touchable, so the floating popup never takes input from the list
		// behind it.
		int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(width, height, type, flags, PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(tv_initial_pop, lp);
	}

	// Activity销毁时，执行
	@Override
	protected void onDestroy() {
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// WindowManager.removeView throws if the view was never attached, so this relies on
		// initOverlay having run.
		windowManager.removeView(tv_initial_pop);
		super.onDestroy();
	}

	/**
	 * 获取好友列表
	 */
	private void getFriendList() {
		NetHandler handler = new NetHandler() {
			@Override
			public void netSuccess(Message msg) {
				try {
					JSONObject jObject = new JSONObject((String) msg.obj);
					// Result "000" marks success; any other code leaves the list empty without a
					// message.
					if (jObject.getString("result").equals("000")) {
						Type type = new TypeToken<List<FriendInfo>>() {
						}.getType();
						List<FriendInfo> tmpList = new Gson().fromJson(jObject.getString("memberInfoList"), type);
						// The server list is appended to mList, which the adapter already shows,
						// and regrouped before the adapter is notified.
						mList.addAll(tmpList);
						groupAndSort(); // 分组、排序
						mAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("memberId", PrefersConfig.getInstance().getAccountId());
			AbHttpTask.getInstance().post("http://www.app-server.example:8099/tea/androidGoodFriend/queryMyFriendsList.do",
					jObject.toString(), handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 设置分组名称，并排序，滚动对象与邮件号属性一一对应 */
	private void groupAndSort() {
		/************* 设置分组名称 *************/
		for (FriendInfo item : mList) {
			String memberId = item.getMemberId();
			String nickName = item.getNickName();
			// The display name comes from FriendNoteUtil for the id and nickname; sorting and the
			// popup both use this remark name.
			String note = FriendNoteUtil.getNote(memberId, nickName);
			item.setRemarkName(note);

			// Marks friends who already belong to the group; in create mode they are submitted
			// without being tapped.
			for (String stableId : stableMemberIds) {
				if (item.getMemberId().equals(stableId)) {
					item.setHasAdded(true);
				}
			}
		}

		/************* 排序 *************/
		ChineseToPinyinHelper.setLegalCharactSet(getCharSet());
		for (int i = 0; i < mList.size(); i++) {
			// Each sort key is the first element of the helper's translation of the remark name,
			// lowercased with Locale.US so ordering does not depend on the device locale.
			mList.get(i).setSort(ChineseToPinyinHelper.translateMulti(mList.get(i).getRemarkName())[0].toLowerCase(Locale.US));
		}

		// 按字典对名字排序
		Comparator<FriendInfo> comparator = new Comparator<FriendInfo>() {
			@Override
			public int compare(FriendInfo s1, FriendInfo s2) {
				return s1.getSort().toLowerCase(Locale.US).compareTo(s2.getSort().toLowerCase(Locale.US));
			}
		};
		Collections.sort(mList, comparator);

		// Walks the sorted list from the front and relabels as "*" each key whose first character
		// compares below both "A" and "a", such as a digit, stopping at the first key that does
		// not.
		for (int i = 0; i < mList.size(); i++) {
			String s = mList.get(i).getSort().substring(0, 1);
			if (s.compareTo("A") >= 0 || s.compareTo("a") >= 0) {
				break;
			} else {
				mList.get(i).setSort("*");
			}
		}
		// maxIndex becomes the index of the last "*" entry; it stays -1 when the list is empty,
		// when no key is "*", or when every key is "*".
		int maxIndex = -1;
		for (int i = 0; i < mList.size(); i++) {
			String s = mList.get(i).getSort();
			if (!("*".equals(s))) {
				maxIndex = i - 1;
				break;
			}
		}
		// Appending the first maxIndex+1 entries and then removing that many from the front moves
		// the "*" block behind the letters in its own order, e.g. [*1,*2,a,b] with maxIndex 1
		// becomes [a,b,*1,*2].
		if (maxIndex >= 0) {
			for (int i = 0; i <= maxIndex; i++) {
				mList.add(mList.get(i));
			}
			for (int i = 0; i <= maxIndex; i++) {
				mList.remove(0);
			}
		}

		/************* 分组，但使得滚动对象与邮件号属性一一对应 *************/
		String lastInitial = "";
		int size = mList.size();
		// i and size are bumped after each header insertion so the loop skips the row it just
		// shifted down and still reaches the end of the grown list.
		for (int i = 0; i < size; i++) {
			if (i == 0) {
				mInitialMap = new HashMap<String, Integer>();
				lastInitial = mList.get(0).getSort().substring(0, 1);
				mInitialMap.put(lastInitial.toUpperCase(Locale.US), i);
				// Header rows use member id "-1" and carry the uppercase initial as their second
				// constructor argument.
				mList.add(0, new FriendInfo("-1", lastInitial.toUpperCase(Locale.US)));
				i++;
				size++;
			} else {
				String curInitial = mList.get(i).getSort().substring(0, 1);
				if (!curInitial.equals(lastInitial)) {
					lastInitial = curInitial;
					mInitialMap.put(lastInitial.toUpperCase(Locale.US), i);
					mList.add(i, new FriendInfo("-1", lastInitial.toUpperCase(Locale.US)));
					i++;
					size++;
				}
			}
		}
	}

	/** 设置有效字符集 */
	private Set<Character> getCharSet() {
		// Each resource entry contributes only its first character.
		Set<Character> set = new HashSet<Character>();
		String[] chars = getResources().getStringArray(R.array.vailable_charset);
		for (String ch : chars) {
			set.add(ch.charAt(0));
		}
		return set;
	}

	/**
	 * 得到要创建/添加的群成员
	 */
	private void getNewAddMembers() {
		if (newAddmembers == null) {
			newAddmembers = new ArrayList<FriendInfo>();
		}
		// Cleared on each call so repeated saves do not accumulate earlier choices.
		newAddmembers.clear();
		for (FriendInfo item : mList) {
			// Creating a group submits existing members plus newly toggled friends, while inviting
			// submits only toggled ones; the copies keep just id and nickname.
			if (isCreated) {
				if (item.isHasAdded() || item.isToAdd()) {
					FriendInfo tmpInfo = new FriendInfo(item.getMemberId(), item.getNickName());
					newAddmembers.add(tmpInfo);
				}
			} else {
				if (item.isToAdd()) {
					FriendInfo tmpInfo = new FriendInfo(item.getMemberId(), item.getNickName());
					newAddmembers.add(tmpInfo);
				}
			}
		}
	}

	/**
	 * 创建群/邀请他人加入群
	 */
	private void addGroupChatMembers() {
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
						if (isCreated) {
							MyActivityManager.getInstance().finishUponExceptCurrent(GroupChatActivity.class);

							// After creation, the chat screen opens with the groupId and groupName
							// returned by the server, not the intent values.
							Intent groupChatIntent = new Intent(GroupAddMemberActivity.this, GroupChatActivity.class);
							groupChatIntent.putExtra("groupId", jObject.getString("groupId"));
							groupChatIntent.putExtra("groupName", jObject.getString("groupName"));
							startActivity(groupChatIntent);

							// An open GroupListActivity, if the manager still holds one, reloads
							// its groups so the new group shows up.
							BaseActivity activity = MyActivityManager.getInstance().getActivity(GroupListActivity.class);
							if (activity != null) {
								((GroupListActivity) activity).getGroupList();
							}
						} else {
							// Invite mode reports RESULT_OK to the caller; both branches then
							// finish this screen.
							setResult(RESULT_OK);
						}
						finish();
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
			jObject.put("nickName", PrefersConfig.getInstance().getAccountNick());

			JSONArray jArray = new JSONArray();
			// Create sends only the caller's id, nickname and memberIds; invite also sends groupId
			// and groupName from the intent plus the joined names.
			if (isCreated) {
				for (FriendInfo item : newAddmembers) {
					jArray.put(item.getMemberId());
				}
				jObject.put("memberIds", jArray);
				AbHttpTask.getInstance().post("http://www.app-server.example:8099/tea/androidGroup/createGroup.do",
						jObject.toString(), handler);
			} else {
				jObject.put("groupId", groupId);
				jObject.put("groupName", groupName);
				// Names are joined with a leading comma that substring(1) drops: "Li","Wang" gives
				// ",Li,Wang" and then "Li,Wang". The save handler's empty check guarantees at
				// least one member, so the string is never empty here.
				String nickNames = "";
				for (FriendInfo item : newAddmembers) {
					jArray.put(item.getMemberId());
					nickNames += ("," + item.getRemarkName());
				}
				jObject.put("nickNameList", nickNames.substring(1));
				jObject.put("memberIds", jArray);
				AbHttpTask.getInstance().post("http://www.app-server.example:8099/tea/androidGroup/inviteJoinGroup.do",
						jObject.toString(), handler);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
