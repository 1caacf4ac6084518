/*
 * Shows a member's profile (nickname or local remark, formatted phone account, avatar,
 * shared-picture grid and optional product grid) along with chat, add-friend and friend-option
 * actions. At start-up the page reads userId and targetPhone from the intent. doOtherEvents then
 * either loads the profile directly or first resolves the member id from the phone and chains into
 * getBaseInfo. The profile response fills baseInfo, mNick, mRemark, mTargetPhone and mHeadUrl,
 * which the click handlers later pass to the topic, shop, chat and remark pages. Friend deletion
 * and the remark and add-friend results update the same views in place.
 */
package com.dallara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.norveren.activity.R;
import com.dallara.adapter.SharePicAdapter;
import com.dallara.base.BaseActivity;
import com.dallara.db.FriendNameDBManager;
import com.dallara.db.TalkRecordDBManager;
import com.dallara.entity.MemberInfo;
import com.dallara.entity.SyncBundle;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.MyActivityManager;
import com.dallara.manager.MyFragmentManager;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.FriendNoteUtil;
import com.dallara.util.LoginChecker;
import com.dallara.util.OnClickUtil;
import com.dallara.util.StrUtil;
import com.dallara.widget.ExpandGridView;
import com.dallara.widget.pop.ExpandOptionsPop;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人详情页面，显示某人的信息，好友名字、备注、账号、头像、发表的话题
 */
public class PersonDetailActivity extends BaseActivity {
	private ExpandGridView gv_share, gv_product;// 分享图片列表、产品图片列表
	private TextView tv_nick, tv_account, tv_group_chat, tv_single_chat;// 备注/好友名、账号
	private TextView tv_add_friend;// 添加朋友
	/**
	 * Stays false unless a local account id exists and equals mUserId; it controls whether the
	 * single-chat button is shown.
	 */
	private boolean isSelf;// 是否是本人
	private MemberInfo baseInfo;// 基本信息
	/**
	 * Server nickname, kept apart from mRemark so it can be restored as the title after the friend
	 * is deleted.
	 */
	private String mNick;// 原网络昵称
	private String mRemark;// 备注
	private String mUserId;// 用户Id
	/**
	 * Comes from the intent, then is overwritten by the member account from the profile response;
	 * the shop page receives whichever value is current.
	 */
	private String mTargetPhone;// 手机号
	private String mHeadUrl;// 头像地址
	private ImageView iv_more_options;
	private View view_back;
	private ImageView iv_head;
	private RelativeLayout rl_topic;// 话题列表
	private SharePicAdapter shareAdapter, productAdapter;
	private RelativeLayout rl_product;// 商品列表
	private ExpandOptionsPop optionsPop;// 操作列表（删除、修改备注名）
	/**
	 * Set when the local account id is non-empty; only then is the displayed name looked up as a
	 * friend note instead of the raw nickname.
	 */
	private boolean hasLogined;// 是否登陆，默认为否
	private static final int REQUEST_CODE_ADD_FRIEND = 200;// 添加好友
	private static final int REQUEST_CODE_MODIFY_REMARK = 201;// 修改备注
	private View view_cover_0, view_cover_1, view_line;
	@Override
	protected int findContentView() {
		return R.layout.activity_person_detail;
	}

	@Override
	protected void findViews() {
		view_back = findViewById(R.id.rl_back);
		iv_more_options = (ImageView) findViewById(R.id.iv_more_options);
		iv_head = (ImageView) findAndCastView(R.id.iv_head);
		tv_account = (TextView) findViewById(R.id.tv_account);
		tv_nick = (TextView) findViewById(R.id.tv_nick);
		tv_single_chat = (TextView) findViewById(R.id.tv_single_chat);
		tv_group_chat = (TextView) findViewById(R.id.tv_group_chat);
		tv_add_friend = (TextView) findViewById(R.id.tv_add_friend);
		gv_share = (ExpandGridView) findViewById(R.id.gv_share_pics);
		gv_product = (ExpandGridView) findViewById(R.id.gv_product_pics);
		rl_topic = (RelativeLayout) findViewById(R.id.rl_topic);
		rl_product = (RelativeLayout) findViewById(R.id.rl_product);
		view_cover_0 = findViewById(R.id.view_cover_0);
		view_cover_1 = findViewById(R.id.view_cover_1);
		view_line = findViewById(R.id.view_line);
	}

	@Override
	protected void setViews(Bundle savedInstanceState) {
		// Either extra may be absent; doOtherEvents uses which one is present to pick the loading
		// path.
		mUserId = getIntent().getStringExtra("userId");
		mTargetPhone = getIntent().getStringExtra("targetPhone");
		// Without a user id, the login and self checks wait until getTargetIdByTargetPhone
		// resolves one.
		if (!TextUtils.isEmpty(mUserId)) {
			String localId = PrefersConfig.getInstance().getAccountId();
			if (!localId.isEmpty()) {
				hasLogined = true;
				isSelf = localId.equals(mUserId);
			}
			// isSelf is still false when no one is logged in, so visitors also see the single-chat
			// button.
			if (!isSelf) {
				tv_single_chat.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void registerListeners() {
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignores rapid repeated taps so a double tap does not open two pages or send two
				// requests.
				if (OnClickUtil.isTooFast()) {
					return;
				}
				Intent intent;
				switch (v.getId()) {
				case R.id.rl_back:
					finish();
					break;
				case R.id.iv_more_options:
					toggleOptionsPop();
					break;
				// The topic row and its cover view share one action. The profile must already have
				// loaded, because sex and account are read from baseInfo.
				case R.id.rl_topic:
				case R.id.view_cover_0:
					MobclickAgent.onEvent(PersonDetailActivity.this,
							"person_topic_in");
					if (baseInfo == null) {
						showToast("数据获取失败");
						return;
					}
					intent = new Intent(PersonDetailActivity.this,
							TopicListActivity.class);
					intent.putExtra("userId", mUserId);
					intent.putExtra("headUrl", mHeadUrl);
					intent.putExtra("nick", mNick);
					intent.putExtra("sex", baseInfo.getMemberSex());
					intent.putExtra("tel", baseInfo.getMemberAccount());
					startActivity(intent);
					break;
				// Opens the shop page keyed by phone number. Unlike the topic page this does not
				// require baseInfo, so mTargetPhone may still be the intent value.
				case R.id.rl_product:
				case R.id.view_cover_1:
					MobclickAgent.onEvent(PersonDetailActivity.this,
							"person_product_in");
					intent = new Intent(PersonDetailActivity.this,
							ShopDetailActivity.class);
					intent.putExtra("phoneNum", mTargetPhone);
					startActivity(intent);
					break;
				case R.id.tv_single_chat:
					MobclickAgent.onEvent(PersonDetailActivity.this,
							"person_single_chat");
					// Before a new single chat opens, any open single or group chat activity is
					// finished, and this page closes too, so back from the chat does not return
					// here.
					if (LoginChecker.loginCheck(PersonDetailActivity.this)) {
						MyActivityManager.getInstance().finishActivity(SingleChatActivity.class);
						MyActivityManager.getInstance().finishActivity(GroupChatActivity.class);
						Intent singleChatIntent = new Intent(PersonDetailActivity.this,
								SingleChatActivity.class);
						singleChatIntent.putExtra("targetId", mUserId);
						singleChatIntent.putExtra("targetName",mNick);
						singleChatIntent.putExtra("targetHeadUrl",mHeadUrl);
						startActivity(singleChatIntent);
						finish();
					}
					break;
				// Starts group creation with this member pre-selected in stableMemberIds; unlike
				// single chat, no login check is made here.
				case R.id.tv_group_chat:
					MyActivityManager.getInstance().finishActivity(SingleChatActivity.class);
					MyActivityManager.getInstance().finishActivity(GroupChatActivity.class);
					Intent groupAddIntent = new Intent(PersonDetailActivity.this,
							GroupAddMemberActivity.class);
					groupAddIntent.putExtra("isCreated", true);
					ArrayList<String> stableIds = new ArrayList<String>();
					stableIds.add(mUserId);
					groupAddIntent.putStringArrayListExtra("stableMemberIds",
							stableIds);
					startActivity(groupAddIntent);
					finish();
					
					break;
				case R.id.tv_add_friend:
					MobclickAgent.onEvent(PersonDetailActivity.this,
							"person_add_friend");// 添加好友事件
					if (LoginChecker.loginCheck(PersonDetailActivity.this)) {// 若判断当前用户已登录(Y)；
						// 跳入 SendInfoToAddFriendActivity.
						intent = new Intent(PersonDetailActivity.this,
								SendInfoToAddFriendActivity.class);
						intent.putExtra("TgtId", mUserId);
						// The result is handled in onActivityResult, where RESULT_OK hides the
						// add-friend button.
						startActivityForResult(intent, REQUEST_CODE_ADD_FRIEND);
					}
					break;
				default:
					break;
				}
			}
		};

		view_back.setOnClickListener(listener);
		iv_more_options.setOnClickListener(listener);
		tv_single_chat.setOnClickListener(listener);
		tv_group_chat.setOnClickListener(listener);
		tv_add_friend.setOnClickListener(listener);
		rl_topic.setOnClickListener(listener);
		rl_product.setOnClickListener(listener);
		view_cover_0.setOnClickListener(listener);
		view_cover_1.setOnClickListener(listener);
	}

	@Override
	protected void doOtherEvents() {
		// The phone lookup runs only when there is no user id but a phone is given. Example:
		// userId empty and targetPhone set goes to getTargetIdByTargetPhone; userId "42" goes to
		// getBaseInfo; both empty also go to getBaseInfo, with no id.
		if (!TextUtils.isEmpty(mUserId) || TextUtils.isEmpty(mTargetPhone)) {
			getBaseInfo();
		} else {
			getTargetIdByTargetPhone();
		}
	}

	/**
	 * onActivityResult回调函数, 接收SendInfoToAddFriendActivity和ModifyFriendRemarkActivity的返回结果。
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_ADD_FRIEND && resultCode == RESULT_OK) {// 若requestCode和resultCode均正确；
			tv_add_friend.setVisibility(View.INVISIBLE);			
		} else if (requestCode == REQUEST_CODE_MODIFY_REMARK &&
				   resultCode == RESULT_OK) {// 若requestCode和resultCode均正确；		
			// Re-reads the stored note instead of using the returned intent, so the title shows
			// whatever ModifyFriendRemarkActivity saved.
			mRemark = FriendNoteUtil.getNote(mUserId, mNick);
			tv_nick.setText(mRemark);
		}
	}
	
	/**
	 * 如果调出菜单，则收回，如果处于收回状态，则调出菜单
	 */
	private void toggleOptionsPop() {
		// The popup is built once on first use and reused; later taps only toggle it.
		if (optionsPop == null) {
			optionsPop = new ExpandOptionsPop(this, getResources()
					.getStringArray(R.array.friend_options), null);
			optionsPop
					.setOnOptionClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Positions follow the order of the friend_options array: 0 edits the
							// remark, 1 deletes the friend.
							if (position == 0) {// 修改备注
								MobclickAgent.onEvent(PersonDetailActivity.this,
										"person_friend_note_modify");// 修改备注事件									
								Intent intent; // 跳入ModifyFriendRemarkActivity.
								intent = new Intent(PersonDetailActivity.this,
										ModifyFriendRemarkActivity.class);
								intent.putExtra("FriendName", mRemark);
								intent.putExtra("FriendMemId", mUserId);
								startActivityForResult(intent, REQUEST_CODE_MODIFY_REMARK);
							} else if (position == 1) {// 删除好友
								MobclickAgent.onEvent(PersonDetailActivity.this,
										"person_remove_friend");// 删除好友事件
								delFriend();//执行删除好友操作
							}
							// Dismissed after any option, including positions other than 0 and 1.
							optionsPop.dismiss();
						}
					});
		}
		optionsPop.toggleDisplay(iv_more_options);
	}
	/**
	 * 获取基本信息
	 */
	private void getBaseInfo() {
		// The callbacks show and hide the loading dialog around the request and toast on no
		// network or failure; netSuccess parses the profile.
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
				JSONObject jObject;
				try {
					jObject = new JSONObject((String) msg.obj);
					// A result other than "000" is treated as a load failure and no views change.
					if (jObject.getString("result").equals("000")) {
						Gson gson = new Gson();
						baseInfo = gson.fromJson(
								jObject.getString("memberInfo"),
								MemberInfo.class);
						mNick = baseInfo.getNickName();
						// When not logged in, no local notes apply, so the nickname is shown as
						// is.
						if(hasLogined){
							mRemark = FriendNoteUtil.getNote(mUserId, mNick);
						}else{
							mRemark = mNick;
						}						
						tv_nick.setText(mRemark);
						mTargetPhone = baseInfo.getMemberAccount();
						// Appends rather than sets, so any text already in the account view stays
						// in front of the formatted phone.
						tv_account.append(StrUtil.formatTel(mTargetPhone));
						mHeadUrl = baseInfo.getMemberPhotoString();
						Glide.with(PersonDetailActivity.this)
								.load(mHeadUrl)
								.placeholder(R.drawable.default_head_round)
								.centerCrop().into(iv_head);
						// Friend: hide add-friend and show the options menu. Own profile: hide
						// add-friend. Anyone else: show add-friend.
						if (baseInfo.getIsFriend().equals("1")) {// 是好友
							tv_add_friend.setVisibility(View.INVISIBLE);
							iv_more_options.setVisibility(View.VISIBLE);
						} else if (LoginChecker.isSelf(mUserId)) {// 如果是本人
							tv_add_friend.setVisibility(View.INVISIBLE);
						}else{
							tv_add_friend.setVisibility(View.VISIBLE);
						}
						// hasProduct "0" hides the product row and its divider. Any other value
						// expects a productList array, and a missing array throws JSONException,
						// which is caught below as a parse error.
						if (baseInfo.getHasProduct().equals("0")) {//无商品
							rl_product.setVisibility(View.GONE);
							view_line.setVisibility(View.GONE);
						} else {
							// 产品列表
							JSONArray array = jObject.getJSONArray("productList");
							List<String> list = new ArrayList<String>();
							for (int i = 0; i < array.length(); i++) {
								list.add(array.getString(i));
							}
							productAdapter = new SharePicAdapter(PersonDetailActivity.this, list);
							gv_product.setAdapter(productAdapter);
						}
						// 分享图片列表
						JSONArray array = jObject.getJSONArray("shareList");
						List<String> list = new ArrayList<String>();
						for (int i = 0; i < array.length(); i++) {
							list.add(array.getString(i));
						}
						shareAdapter = new SharePicAdapter(PersonDetailActivity.this, list);
						gv_share.setAdapter(shareAdapter);						
					} else {
						showToast(R.string.load_failure);
					}
				} catch (JSONException e) {
					showToast(R.string.data_parse_error);
					e.printStackTrace();
				}
			}
		};
		JSONObject jObject = new JSONObject();
		try {
			// The request body carries the viewed member id together with the local account id.
			jObject.put("memberId", mUserId);
			jObject.put("loginMemberId",
					PrefersConfig.getInstance().getAccountId());
			AbHttpTask.getInstance()
					.post("http://www.server.example:8099/tea/clientMember/getPersonalInfo.do", jObject.toString(),
							handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 删除好友
	 */
	private void delFriend() {
		// 删除好友，连带聊天记录
		NetHandler handler = new NetHandler() {
			@Override
			public void netNull() {
				showToast("请检查网络");
			}

			@Override
			public void netStart() {
				showProgressDialog("正在提交……");
			}

			@Override
			public void netFinish() {
				removeProgressDialog();
			}

			@Override
			public void netSuccess(Message msg) {
				JSONObject jObject;
				try {
					jObject = new JSONObject((String) msg.obj);
					// This endpoint reports success under resultCode, not result.
					if (jObject.getString("resultCode").equals("000")) {	
						showToast("删除成功");
						// On success, local state follows the server: the chat record with this
						// member is deleted, the friend-only menu is hidden and add-friend is
						// shown again.
						TalkRecordDBManager.getInstance().deleteSingleRecord(
								mUserId);
						iv_more_options.setVisibility(View.INVISIBLE);
						tv_add_friend.setVisibility(View.VISIBLE);
						tv_nick.setText(mNick);// 重新使用原昵称
						FriendNameDBManager.getInstance().delete(mUserId);//删除好友备注
						// Runs after the delete so the rebuilt note cache no longer holds this
						// friend.
						FriendNameDBManager.getInstance().cacheFriendNoteList();//更新缓存
						// 通知其他页面好友已删除
						SyncBundle bundle = new SyncBundle(SyncBundle.TYPE_DELETE_FRIEND);
						// Open activities and fragments both receive TYPE_DELETE_FRIEND with the
						// friend id under key_friend_id.
						bundle.add("key_friend_id", mUserId);
						MyActivityManager.getInstance().sync(bundle);
						MyFragmentManager.getInstance().sync(bundle);
					} else {
						showToast("删除失败");
					}
				} catch (JSONException e) {
					// A parse failure here shows no toast, unlike the profile load.
					e.printStackTrace();
				}
			}
		};
		JSONObject jObject = new JSONObject();
		try {
			// memberId is the local account and friendId is the member shown, the reverse of the
			// roles in the profile request.
			jObject.put("memberId", PrefersConfig.getInstance().getAccountId());
			jObject.put("friendId", mUserId);
			AbHttpTask.getInstance().post(
					"http://www.server.example:8099/tea/androidGoodFriend/deleteFriend.do", jObject.toString(), handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Only a page in the background is released. The inherited hasReleased flag records this
		// so onRestart can undo it.
		if (!isForeground) {// 释放
			if (shareAdapter != null) {
				shareAdapter.setLowMemory(true);
			}
			if (productAdapter != null) {
				productAdapter.setLowMemory(true);
			}
			hasReleased = true;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Restores normal image loading only if onLowMemory released it; adapters that were never
		// created are skipped.
		if (hasReleased) {
			if (shareAdapter != null) {
				shareAdapter.setLowMemory(false);
			}
			if (productAdapter != null) {
				productAdapter.setLowMemory(false);
			}
			hasReleased = false;
		}
	}
	/**
	 * 通过手机号获取memberId
	 */
	private void getTargetIdByTargetPhone() {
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
			public void netSuccess(Message msg) {
				JSONObject jObject;
				try {
					jObject = new JSONObject((String) msg.obj);
					// Success here is the integer 0, unlike the string "000" used by the profile
					// call.
					if (jObject.getInt("result") == 0) {
						mUserId = jObject.getString("memberId");
						// Repeats the login and self checks from setViews, which were skipped
						// there because no user id was known yet.
						String localId = PrefersConfig.getInstance().getAccountId();
						if (!localId.isEmpty()) {
							hasLogined = true;
							isSelf = localId.equals(mUserId);
						}
						if (!isSelf) {
							tv_single_chat.setVisibility(View.VISIBLE);
						}
						// Chained only after the id is known, because the profile request needs
						// memberId.
						getBaseInfo();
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
				removeProgressDialog();
			}

		};
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("phoneNum", mTargetPhone);
			AbHttpTask.getInstance().post("http://www.server.example:8099/tea/androidMember/getMemberId.do",
					jObject.toString(), handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
