/*
 * Runs one group chat screen: it loads the group's history from the server, shows it in a list,
 * and sends text, picture and voice messages, each added to the list at once and then marked by
 * the server's reply. Pushed messages arrive through addPushMsg and are appended to the same
 * mChatRecordList that backs mChatAdapter. Every send path sets mType before calling
 * submitOneRecord, which reads it to choose the record id, the local fields and the payload. Voice
 * input is driven by touch events on the hold-to-talk button plus a 1-second countdown handler
 * that ends recording at 120 seconds. On pause, the newest record is saved as the conversation
 * summary.
 */
package com.dallara.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveren.activity.R;
import com.dallara.adapter.GroupChatAdapter;
import com.dallara.audio.SoundRecorder;
import com.dallara.base.BaseActivity;
import com.dallara.db.TalkRecordDBManager;
import com.dallara.entity.GroupChatInfo;
import com.dallara.entity.NoticeBean;
import com.dallara.entity.RecordBean;
import com.dallara.entity.SyncBundle;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.image.ImageLoader;
import com.dallara.manager.MyActivityManager;
import com.dallara.manager.MyInputManager;
import com.dallara.manager.PrefersConfig;
import com.dallara.push.Notifier;
import com.dallara.util.LogUtil;
import com.dallara.util.OnClickUtil;
import com.dallara.util.SingleChatUtil;
import com.dallara.util.StrUtil;
import com.dallara.widget.FaceHelper;
import com.dallara.widget.pullrefreshview.AbPullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupChatActivity extends BaseActivity {

	/**
	 * Request code for the group detail screen; the photo picker uses 5001, so the two results can
	 * be told apart in onActivityResult.
	 */
	private static final int REQUEST_CODE_GROUP_DETAIL = 5;

	private String mGroupId;
	private String mGroupName;

	private AbPullToRefreshView pv;
	private ListView mListView;
	EditText mTextInputET;
	private TextView faceBtn;

	private View view_face_expression;

	TextView mTextSendOrMoreBtn;
	TextView mSelectTextOrVoiceBtn;
	TextView mVoiceSendBtn;

	View mBackView;
	RelativeLayout mStartRecordRL;
	RelativeLayout mStopRecordRL;
	private RelativeLayout mRecordTips;
	/**
	 * Reference to this activity, set in findViews.
	 */
	GroupChatActivity mSingleChatActivity;

	/** 新消息记录集合 */
	ArrayList<GroupChatInfo> mChatRecordList;
	/** 消息数据来源, 与完整集合对应 */
	GroupChatAdapter mChatAdapter;
	/** 语音录制 **/
	private SoundRecorder mSoundRecorder;

	private ImageView iv_is_recording;
	private TextView tv_voice_countdown;
	private AnimationDrawable recordingAnim;

	InputMethodManager mInManager;

	private FaceHelper faceHelper;

	/** 录音帮助 */
	File mSoundSaveFile;
	TextView mNickNameTV;
	ImageView mSetIV;
	/**
	 * Overwritten on every submitOneRecord call; it is read again only later in that same call,
	 * when the payload is built.
	 */
	private String mRecordId;

	public String mMyHeadUrl = null;
	public String mTgtHeadUrl = null;

	/**
	 * Kind of the message about to be sent: "1" text, "2" picture, "3" voice. Every caller sets it
	 * just before submitOneRecord, which branches on it for the analytics event, record id, local
	 * fields and payload.
	 */
	private String mType = "1";

	/** 输入框区域当前是否展开 */
	private boolean optionAreaExpand = false;
	/** 列表区域原始底部位置 */
	private int pvOriginBottom;
	/** 录音倒计时 */
	private int countdownTime = 120;
	/** 录音倒计时消息标识 */
	private static final int MSG_COUNTDOWN = 4004;
	/**
	 * Ticks once a second while the talk button is held. Each message lowers countdownTime by one
	 * and queues the next tick, so starting from 120 the 120th tick reaches 0 and ends the
	 * recording.
	 */
	private Handler mVoiceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Decrements before the check, so the label counts down 119, 118, … and the zero
			// branch runs exactly once per recording.
			countdownTime--;

			if (countdownTime == 0) { // 录音到达最大时间
				mRecordTips.setVisibility(View.GONE);
				mStopRecordRL.setVisibility(View.GONE);
				// Recording is stopped before the dialog appears. ACTION_UP later sees
				// countdownTime 0 and leaves sending to this dialog.
				mSoundRecorder.stop();
				// 录音完成后做语音停止
				recordingAnim.stop();

				new AlertDialog.Builder(GroupChatActivity.this)
						.setPositiveButton("达到最大时长，发送？", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The clip is sent only if the user taps the positive button;
								// cancelling the dialog discards it.
								String voiceStr = mSoundRecorder.getEncodeContent();
								mType = "3";
								submitOneRecord(voiceStr, null);
							}
						}).setCancelable(true).create().show();
			} else {
				tv_voice_countdown.setText(String.valueOf(countdownTime));
				sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
			}
		};
	};

	/** 函数区 */
	public String getTargetId() {
		return mGroupId;
	}

	/** 增加推上来的聊天内容 */
	public void addPushMsg(NoticeBean data) {
		// Turns a pushed notice into a chat row. Push types 4, 5 and 6 become chat types 1, 2 and
		// 3 and keep the remark as content. Types 1, 2, 3, 7 and 8 become chat type 0, with a
		// notice sentence built from the sender's nickname and club name. For any other push type
		// the chat type is left unset, but the row is still appended.
		GroupChatInfo chatRecord = new GroupChatInfo();

		// 设置消息类型
		if (data.getType().equals("4")) { // 文字消息推送
			chatRecord.setChatType("1");
			chatRecord.setChatContent(data.getRemark());
		} else if (data.getType().equals("5")) { // 图片消息推送
			chatRecord.setChatType("2");
			chatRecord.setChatContent(data.getRemark());
		} else if (data.getType().equals("6")) { // 语音消息推送
			chatRecord.setChatType("3");
			chatRecord.setVoiceTime(data.getVoiceTime());
			chatRecord.setChatContent(data.getRemark());
		} else if (data.getType().equals("1")) { // 创建群聊推送
			chatRecord.setChatType("0");
			chatRecord.setChatContent(data.getSendNickName() + "创建了群聊" + data.getClubName());
		} else if (data.getType().equals("2")) { // 邀请入群推送
			chatRecord.setChatType("0");
			chatRecord.setChatContent(data.getSendNickName() + "邀请" + data.getClubName() + "加入群聊");
		} else if (data.getType().equals("3")){ // 主动退出推送
			chatRecord.setChatType("0");
			chatRecord.setChatContent(data.getSendNickName() + "删除退出了" + data.getClubName());
		} else if (data.getType().equals("7")) { // 被移除
			chatRecord.setChatType("0");
			chatRecord.setChatContent(data.getSendNickName() + "被移除");
		} else if (data.getType().equals("8")) { // 修改名称推送
			chatRecord.setChatType("0");
			chatRecord.setChatContent("群名称被改为" + data.getClubName());
			// A rename push also updates the title bar, in addition to adding the notice row.
			mNickNameTV.setText(data.getClubName());
		}

		// These fields are set for every push type, including notices, so even notice rows carry
		// sender info and a record id.
		chatRecord.setRecordId(data.getRecordId());
		chatRecord.setNowTime();
		// 设置消息头像及昵称
		chatRecord.setSpeaker(data.getSendId());
		chatRecord.setSpeakerNickName(data.getSendNickName());
		chatRecord.setSpeakerHeadUrl(data.getSendPhoto());
		chatRecord.setGroupId(data.getId());

		mChatRecordList.add(chatRecord);
		mChatAdapter.notifyDataSetChanged();
		// Posted so the selection runs after the list has laid out the new row; otherwise the last
		// index may not exist yet.
		mListView.post(new Runnable() {
			@Override
			public void run() {
				mListView.setSelection(mChatRecordList.size()-1);
			}
		});
	}

	/** 初始化区 */
	@Override
	protected int findContentView() {
		return R.layout.activity_group_chat;
	}

	@Override
	protected void findViews() {
		mSingleChatActivity = this;
		pv = (AbPullToRefreshView) findViewById(R.id.single_chat_content_pdv);
		mListView = (ListView) findViewById(R.id.lv);
		mListView.setSelector(R.color.transparent);
		mListView.setDivider(null);
		mTextInputET = (EditText) findViewById(R.id.text_input_et);
		mTextSendOrMoreBtn = (TextView) findViewById(R.id.text_send_or_pic_btn);
		mSelectTextOrVoiceBtn = (TextView) findViewById(R.id.select_text_or_voice_btn);
		mVoiceSendBtn = (TextView) findViewById(R.id.voice_input_btn);
		mBackView = findViewById(R.id.rl_back);
		mNickNameTV = (TextView) findViewById(R.id.nick_name_tv);
		mSetIV = (ImageView) findViewById(R.id.set_iv);
		view_face_expression = findAndCastView(R.id.view_face_expression);
		faceBtn = (TextView) findViewById(R.id.face_btn);

		mRecordTips = (RelativeLayout) findViewById(R.id.rl_record_tips);
		mStartRecordRL = (RelativeLayout) findViewById(R.id.rl_start_record);
		mStopRecordRL = (RelativeLayout) findViewById(R.id.rl_stop_record);
		iv_is_recording = (ImageView) findAndCastView(R.id.iv_is_recording);
		// This cast assumes the layout gives iv_is_recording an animation-list drawable;
		// recordingAnim is started and stopped on it during recording.
		recordingAnim = (AnimationDrawable) iv_is_recording.getDrawable();
		tv_voice_countdown = (TextView) findAndCastView(R.id.tv_voice_countdown);
	}

	@Override
	protected void setViews(Bundle savedInstanceState) {
		// Both extras are required: mGroupId is used with equals() in sync and sent in every
		// request.
		mGroupId = getIntent().getStringExtra("groupId");
		mGroupName = getIntent().getStringExtra("groupName");
		mNickNameTV.setText(mGroupName);

		mInManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The adapter shares this list instance, so every later add or addAll must be followed by
		// notifyDataSetChanged.
		mChatRecordList = new ArrayList<GroupChatInfo>();
		mChatAdapter = new GroupChatAdapter(this, mChatRecordList);
		mListView.setAdapter(mChatAdapter);
		// Only the pull-down header loads more (older) history; new messages come from sends and
		// pushes.
		pv.setLoadMoreEnable(false);
		// 将当前群聊置为已读
		TalkRecordDBManager.getInstance().updateUnreadCount(mGroupId, false);

		faceHelper = new FaceHelper(this, mTextInputET);
	}

	@Override
	protected void registerListeners() {

		pv.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				// With no rows there is no oldest record to page back from, so the header is
				// simply closed.
				if (mChatRecordList.size() == 0) {
					pv.onHeaderRefreshFinish();
				} else {
					// Asks for records before the current oldest row, using its record id and time
					// as the page anchor. Direction "-1" makes netSuccess prepend the result.
					getChatContentFromNet("-1",
							mChatRecordList.get(0).getRecordId(),
							mChatRecordList.get(0).getRecordTime());
				}
			}
		});

		mSetIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GroupChatActivity.this, GroupDetailActivity.class);
				intent.putExtra("groupId", mGroupId);
				intent.putExtra("groupName", mGroupName);
				// The detail screen is opened for a result; RESULT_OK from it closes this chat.
				startActivityForResult(intent, REQUEST_CODE_GROUP_DETAIL);
			}
		});

		mTextInputET.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Tapping the text field hides the emoji panel so it and the keyboard are not
				// shown together. Returning false lets the EditText still handle the touch and
				// raise the keyboard.
				if (view_face_expression.getVisibility() == View.VISIBLE) {
					view_face_expression.setVisibility(View.GONE);
				}
				return false;
			}
		});

		new SingleChatUtil(mTextInputET, mTextSendOrMoreBtn)
				.addTextChangedListener();

		mTextSendOrMoreBtn.setOnClickListener(mListener);

		// 输入方式切换
		new SingleChatUtil(mTextInputET, mTextSendOrMoreBtn, mSelectTextOrVoiceBtn, mVoiceSendBtn, view_face_expression, GroupChatActivity.this)
				.SelectTextOrVoice();

		// 语音录入
		View.OnTouchListener speakTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Each new press restarts the 120-second budget and clears any tick left from
					// an earlier press, so two countdowns never run at once.
					countdownTime = 120;
					tv_voice_countdown.setText(String.valueOf(countdownTime));
					mVoiceHandler.removeMessages(MSG_COUNTDOWN);
					mRecordTips.setVisibility(View.VISIBLE);
					mStartRecordRL.setVisibility(View.VISIBLE);
					// 开始录音就做语音动画
					recordingAnim.start();
					// A new recorder is created for every press. Code that runs later, such as the
					// max-length dialog and submitOneRecord, reads this latest instance.
					mSoundRecorder = new SoundRecorder();
					mSoundRecorder.start();
					mVoiceHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
					break;
				case MotionEvent.ACTION_UP:
					mVoiceHandler.removeMessages(MSG_COUNTDOWN);
					// countdownTime 0 means the handler has already stopped recording and shown
					// the send dialog, so releasing the finger does nothing more.
					if (countdownTime != 0) {
						// 录音完成后做语音停止
						stopRecording();
						// Clips shorter than one second are stopped but not sent.
						if (mSoundRecorder.getRecordTime() < 1) {
							showToast("录音时间过短");
							return true;
						} 
						String voiceStr = mSoundRecorder.getEncodeContent();
						// 手指上滑到按钮外松开时不发送
						if (event.getY() > 0) {
							mType = "3";
							submitOneRecord(voiceStr, null);
						}
					} else {
						return false; // 已到最大时长，由弹窗处理发送
					}
					break;
				// A cancelled gesture stops recording without sending, as a release above the
				// button does.
				case MotionEvent.ACTION_CANCEL:
					mVoiceHandler.removeMessages(MSG_COUNTDOWN);
					if (countdownTime != 0) {
						stopRecording();
					}
					break;
				case MotionEvent.ACTION_MOVE:
					// Negative Y means the finger is above the button's top edge. The view then
					// switches to the release-to-cancel hint, which matches the getY() > 0 check
					// on ACTION_UP.
					if (event.getY() < 0) {
						mStartRecordRL.setVisibility(View.GONE);
						mStopRecordRL.setVisibility(View.VISIBLE);
					} else {
						mStartRecordRL.setVisibility(View.VISIBLE);
						mStopRecordRL.setVisibility(View.GONE);
					}
					break;
				default:
					break;
				}
				return true;
			}
		};

		mVoiceSendBtn.setOnTouchListener(speakTouchListener);

		mBackView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		faceBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opening emoji input from voice mode first switches the bar back to the text
				// field, so the emoji panel has an input to write into.
				if (mVoiceSendBtn.getVisibility() == View.VISIBLE) {
					mSelectTextOrVoiceBtn.setBackgroundResource(R.drawable.btn_chat_voice);
					mSelectTextOrVoiceBtn.setText("语音");
					mVoiceSendBtn.setVisibility(View.GONE);
					mTextInputET.setVisibility(View.VISIBLE);
				}
				if (view_face_expression.getVisibility() == View.GONE) {
					MyInputManager.closeInput(GroupChatActivity.this);
					// The keyboard is closed first, and the panel is shown and the list scrolled
					// to the bottom 150 ms later, so the two are not shown together.
					mListView.postDelayed(new Runnable() {
						@Override
						public void run() {
							faceHelper.initExpressions();
							view_face_expression.setVisibility(View.VISIBLE);
							mListView.setSelection(mChatAdapter.getCount() - 1);
						}
					}, 150);
				} else {
					view_face_expression.setVisibility(View.GONE);
				}
			}
		});

		pv.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {

				// Records the list's bottom edge at the first non-zero layout as the resting
				// position. A later smaller bottom means the keyboard or emoji panel is taking
				// space.
				if (pvOriginBottom == 0 && bottom != 0) {
					pvOriginBottom = bottom;
				}

				// Example: the resting bottom is 1600 and the keyboard opens, so bottom becomes
				// 900; the flag is true until bottom returns to 1600.
				optionAreaExpand = pvOriginBottom != bottom; // 展开

				// Only when the list gets shorter, and only if there are rows, is it scrolled to
				// the last row, so the newest message stays visible above the input area.
				if (!mChatRecordList.isEmpty() && bottom < oldBottom) { // 高度变低
					LogUtil.d("layoutchange", "layoutchange");
					mListView.setSelection(mChatRecordList.size() - 1);
				}
			}
		});

		pv.setMyTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Touching the list while the input area is open collapses it: the keyboard closes
				// if the emoji panel is hidden, otherwise the panel is hidden. Returning false
				// keeps list scrolling working.
				if (optionAreaExpand) { // 展开

					if (view_face_expression.getVisibility() == View.GONE) {
						MyInputManager.closeInput(GroupChatActivity.this);
					} else {
						view_face_expression.setVisibility(View.GONE);
					}
				}
				return false;
			}
		});
	}

	private View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Fast repeated clicks are dropped, so one tap cannot send the same text twice.
			if (OnClickUtil.isTooFast())
				return;
			switch (v.getId()) {

			// 发送消息或选择图片
			case R.id.text_send_or_pic_btn: {
				// The button serves two roles: while its label is "加" it opens the photo picker
				// (result 5001), otherwise it sends the typed text.
				if (mTextSendOrMoreBtn.getText().toString().trim().equals("加")) {
					Intent intent = new Intent(GroupChatActivity.this,GetPhotoActivity.class);
					intent.putExtra("isCliped", false);
					startActivityForResult(intent, 5001);
				} else {
					String s = mTextInputET.getText().toString().trim();
					if (s.length() == 0) {
						showToast("尚未输入文字");
						return;
					}
					// The field is cleared before sending, and the trimmed text is what gets sent.
					mTextInputET.setText(null);
					mType = "1";
					submitOneRecord(s, null);
				}
				break;
			}

			default:
				break;
			}
		}
	};

	/** 业务区 */
	@Override
	protected void doOtherEvents() {
		// 将群聊通知取消
		Notifier.getInstance().cancel(Notifier.ID_GROUP_CHAT);
		// Initial load: direction "0" with empty anchors; netSuccess appends the result to the
		// still-empty list.
		getChatContentFromNet("0", "", "");
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		// Stores the newest row as the conversation's summary record, then refreshes the
		// conversation tab if that activity is still alive, so it shows the latest message.
		if (mChatRecordList != null && !mChatRecordList.isEmpty()) {
			RecordBean rBean = GroupChatInfo.transform(mChatRecordList.get(mChatRecordList.size() - 1), mGroupId, mGroupName);
			TalkRecordDBManager.getInstance().add(rBean, false, true);
			CommunicationActivity activity = (CommunicationActivity) 
					MyActivityManager.getInstance().getActivity(CommunicationActivity.class);
			if (activity != null) {
				activity.refreshTabTalk();
			}
		}
	}

	/** 松开或取消按住时停止录音并收起提示 */
	private void stopRecording() {
		mRecordTips.setVisibility(View.GONE);
		mStopRecordRL.setVisibility(View.GONE);
		recordingAnim.stop();
		mSoundRecorder.stop();
	}

	@Override
	protected void onDestroy() {
		// Pending countdown ticks are removed so the handler does not run after the views are
		// gone.
		mVoiceHandler.removeMessages(MSG_COUNTDOWN);
		// Visible record tips mean a recording is still running; only then is the recorder
		// stopped.
		if (mSoundRecorder != null && mRecordTips.getVisibility() == View.VISIBLE) {
			mSoundRecorder.stop();
		}
		super.onDestroy();
	}

	/**
	 * Fetches up to 20 records for this group. type is the direction ("0" initial, "-1" older),
	 * callId the anchor record id and pageHelp the anchor time. netFinish and netNull always close
	 * the pull header.
	 */
	private void getChatContentFromNet(final String type, final String callId ,final String pageHelp) {
		NetHandler netHandler = new NetHandler() {
			@Override
			public void netNull() {
				pv.onHeaderRefreshFinish();
				showToast(R.string.no_net);
			}

			@Override
			public void netFinish() {
				pv.onHeaderRefreshFinish();
			}

			@Override
			public void netSuccess(Message msg) {
				try {
					JSONObject jObject = new JSONObject((String) msg.obj);
					// Only result "000" is handled; other result codes and parse errors leave the
					// list unchanged.
					if (jObject.getString("result").equals("000")) {
						Type tmpType = new TypeToken<List<GroupChatInfo>>() {}.getType();
						List<GroupChatInfo> tmpRecords = new Gson().fromJson(jObject.getString("groupChatInfoList"), tmpType);
						GroupChatInfo.orderAsc(tmpRecords);

						// Initial records go to the end. Older pages are inserted at index 0,
						// ahead of the existing rows, so the list stays in one order.
						if (type.equals("0")) {
							mChatRecordList.addAll(tmpRecords);
						} else if (type.equals("-1")) {
							if (tmpRecords.size() == 0) {
								showToast("无更多记录");
							} else {
								mChatRecordList.addAll(0, tmpRecords);
							}
						}
						mChatAdapter.notifyDataSetChanged();
						if (!tmpRecords.isEmpty()) {
							// Selects the last record of this batch. After a prepend of 20 older
							// records this is index 19, the row just above the previous oldest
							// one, so the view stays near where the user was.
							mListView.setSelection(tmpRecords.size() - 1);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		JSONObject jObject = new JSONObject();
		try {
			jObject.put("beginId", callId);
			jObject.put("direction", type);
			jObject.put("maxSize", 20);
			jObject.put("memberId", PrefersConfig.getInstance().getAccountId());
			jObject.put("pageHelp", pageHelp);
			jObject.put("groupId", mGroupId);
			AbHttpTask.getInstance().post("http://api.example:8099/tea/androidGroup/searchGroupChatInfo.do", jObject.toString(), netHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 5001: // 选图返回
					// The picker writes the chosen image path to preferences, and it is read back
					// here. The bitmap is encoded to a string for the request, while the path is
					// kept for the local row and for retries.
					String path = PrefersConfig.getInstance().getPhotoPath();
					Bitmap bmp = ImageLoader.getInstance().getLocalBitmap(path, "orginal", false);
					String picStr = StrUtil.bitmapToString(bmp);
					mType = "2";
					submitOneRecord(picStr, path);
					break;
				// RESULT_OK from the detail screen closes the chat.
				case REQUEST_CODE_GROUP_DETAIL: // 已退出群聊
					finish();
					break;

				default:
					break;
			}
		}
	}

	/**
	 * Adds the message to the list at once with send state 1, scrolls to it, then posts it. The
	 * handler sets state 0 on result "000" and 2 on no network, request failure, another result
	 * code or unparsable JSON. content is the text, encoded image or encoded voice; localPicPath
	 * is used only for pictures.
	 */
	private void submitOneRecord(String content, String localPicPath) {
		if (mType.equals("1")) {
			MobclickAgent.onEvent(this, "group_chat_send_text");
		} else if (mType.equals("2")) {
			MobclickAgent.onEvent(this, "group_chat_send_pic");
		} else if (mType.equals("3")) {
			MobclickAgent.onEvent(this, "group_chat_send_sound");
		}
		String voiceTime = "0";
		if (mType.equals("3")) {
			// A voice message reuses the recorder's id and length, so the retry path can re-encode
			// the clip from the record id alone.
			mRecordId = mSoundRecorder.getRecordId();
			voiceTime = mSoundRecorder.getRecordTime() + "";
		} else {
			// For text and pictures the id is the account phone joined with the current
			// millisecond time.
			mRecordId = PrefersConfig.getInstance().getAccountPhone() + System.currentTimeMillis();
		}

		final GroupChatInfo newChat = new GroupChatInfo();
		newChat.setChatType(mType);
		newChat.setRecordId(mRecordId);
		newChat.setGroupId(mGroupId);
		newChat.setSpeaker(PrefersConfig.getInstance().getAccountId());
		newChat.setNowTime();
		newChat.setSpeakerHeadUrl(PrefersConfig.getInstance().getAccountHeadUrl());
		newChat.setSpeakerNickName(PrefersConfig.getInstance().getAccountNick());

		if (mType.equals("1")) {
			newChat.setChatContent(content);
		} else if (mType.equals("2")) {
			// Picture and voice rows keep empty content locally and are shown from the local path
			// or voice time; only the request carries the encoded data.
			newChat.setChatContent("");
			newChat.setLocalPicPath(localPicPath);
		} else if (mType.equals("3")) {
			newChat.setChatContent("");
			newChat.setVoiceTime(mSoundRecorder.getRecordTime() + "");
		}
		newChat.setSendState(1);
		mChatRecordList.add(newChat);
		mChatAdapter.notifyDataSetChanged();
		mListView.setSelection(mChatAdapter.getCount() - 1);

		NetHandler submitHandler = new NetHandler() {
			@Override
			public void netNull() {
				showToast(R.string.no_net);
				newChat.setSendState(2);
				mChatAdapter.notifyDataSetChanged();
			}

			@Override
			public void netFailure() {
				showToast(R.string.submit_failure);
				newChat.setSendState(2);
				mChatAdapter.notifyDataSetChanged();
			}

			@Override
			public void netSuccess(Message msg) {
				try {
					JSONObject jObject = new JSONObject((String) msg.obj);
					if (jObject.getString("result").equals("000")) {
						newChat.setSendState(0);
						mChatAdapter.notifyDataSetChanged();
					} else {
						showToast(R.string.submit_failure);
						newChat.setSendState(2);
						mChatAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					showToast(R.string.data_parse_error);
					e.printStackTrace();
					newChat.setSendState(2);
					mChatAdapter.notifyDataSetChanged();
				}
			}
		};

		// The request wraps a single message in the groupChatInfolist array, along with the
		// sender's account id, nickname, photo and the group id and name.
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("memberId", PrefersConfig.getInstance().getAccountId());
			jObject.put("groupId", mGroupId);
			jObject.put("groupName", mGroupName);
			jObject.put("nickName", PrefersConfig.getInstance().getAccountNick());
			jObject.put("photoUrl", PrefersConfig.getInstance().getAccountHeadUrl());
			JSONObject childObject = new JSONObject();
			childObject.put("recordId", mRecordId);
			childObject.put("chatType", mType);
			childObject.put("chatContent", content);
			childObject.put("voiceTime", voiceTime);
			JSONArray jArray = new JSONArray();
			jArray.put(childObject);
			jObject.put("groupChatInfolist", jArray);
			AbHttpTask.getInstance().post("http://api.example:8099/tea/androidGroup/createGroupChatInfo.do", jObject.toString(), submitHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resends a failed row. It is removed and added again so it moves to the end with state 1,
	 * then posted with the same state handling as submitOneRecord. It reuses the row's own record
	 * id, so no new id is made.
	 */
	public void submitFaiureRetry(final GroupChatInfo newChat) {
		mChatRecordList.remove(newChat);
		newChat.setSendState(1);
		mChatRecordList.add(newChat);
		mChatAdapter.notifyDataSetChanged();
		mListView.setSelection(mChatAdapter.getCount() - 1);
		NetHandler submitHandler = new NetHandler() {
			@Override
			public void netNull() {
				showToast(R.string.no_net);
				newChat.setSendState(2);
				mChatAdapter.notifyDataSetChanged();
			}

			@Override
			public void netFailure() {
				showToast(R.string.submit_failure);
				newChat.setSendState(2);
				mChatAdapter.notifyDataSetChanged();
			}

			@Override
			public void netSuccess(Message msg) {
				try {
					JSONObject jObject = new JSONObject((String) msg.obj);
					if (jObject.getString("result").equals("000")) {
						newChat.setSendState(0);
						mChatAdapter.notifyDataSetChanged();
					} else {
						showToast(R.string.submit_failure);
						newChat.setSendState(2);
						mChatAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					showToast(R.string.data_parse_error);
					e.printStackTrace();
					newChat.setSendState(2);
					mChatAdapter.notifyDataSetChanged();
				}
			}
		};
		String content = newChat.getChatContent();

		// Content is rebuilt from what the row kept. Voice is re-encoded from its record id with
		// its stored length. A picture is reloaded and re-encoded from its local path. Text is
		// sent as stored. A row of any other chat type is moved and set to state 1 but not posted.
		if ("3".equals(newChat.getChatType())) {
			String voiceTime = newChat.getVoiceTime();
			content = SoundRecorder.getEncodeContent(newChat.getRecordId());
			setParams(newChat, content, voiceTime, submitHandler);
		} else if ("2".equals(newChat.getChatType())) {

			Bitmap bmp = ImageLoader.getInstance().getLocalBitmap(
					newChat.getLocalPicPath(), "orginal", false);
			setParams(newChat, StrUtil.bitmapToString(bmp), "0", submitHandler);
		} else if ("1".equals(newChat.getChatType())) {
			setParams(newChat, content, "0", submitHandler);
		}
	}

	/**
	 * Builds and posts the same single-message payload as submitOneRecord, taking the record id
	 * and chat type from the given row instead of from mType and mRecordId.
	 */
	private void setParams(GroupChatInfo newChat, String content,
			String voiceTime, NetHandler submitHandler) {
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("memberId", PrefersConfig.getInstance().getAccountId());
			jObject.put("groupId", mGroupId);
			jObject.put("groupName", mGroupName);
			jObject.put("nickName", PrefersConfig.getInstance().getAccountNick());
			jObject.put("photoUrl", PrefersConfig.getInstance().getAccountHeadUrl());
			JSONObject childObject = new JSONObject();
			childObject.put("recordId", newChat.getRecordId());
			childObject.put("chatType", newChat.getChatType());
			childObject.put("chatContent", content);
			childObject.put("voiceTime", voiceTime);
			JSONArray jArray = new JSONArray();
			jArray.put(childObject);
			jObject.put("groupChatInfolist", jArray);
			AbHttpTask.getInstance().post("http://api.example:8099/tea/androidGroup/createGroupChatInfo.do", jObject.toString(), submitHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void sync(SyncBundle bundle) {
		// Only a rename for this group updates the title and the group name used in later
		// requests.
		switch (bundle.getType()) {
			case SyncBundle.TYPE_MODIFY_GROUP_NAME: // 群名修改
				if (mGroupId.equals(bundle.getString("key_group_id"))) {
					mGroupName = bundle.getString("key_group_name");
					mNickNameTV.setText(mGroupName);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Adapter memory is reduced only when the screen is in the background. hasReleased records
		// this so onRestart can undo it.
		if (!isForeground) {
			mChatAdapter.setLowMemory(true);
			hasReleased = true;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Restores the adapter only if onLowMemory reduced it while the screen was in the
		// background.
		if (hasReleased) {
			mChatAdapter.setLowMemory(false);
			hasReleased = false;
		}
	}
}
