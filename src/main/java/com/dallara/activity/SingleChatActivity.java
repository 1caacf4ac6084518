/*
 * Runs a one-to-one chat screen with a single target user: it loads history, lets the user send
 * text, pictures and voice clips, and shows incoming pushed messages. On start, doOtherEvents
 * either fetches history right away or first resolves the target's member id from a phone number.
 * Every send builds a local ChatRecord marked as sending, appends it to mChatRecordList at once,
 * then posts it; the response handler changes its send state. Voice recording is driven by touch
 * events on the voice button together with a one-second countdown Handler. onPause saves the last
 * record as the conversation summary.
 */
package com.dallara.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.dallara.adapter.SingleChatAdapter;
import com.dallara.audio.SoundRecorder;
import com.dallara.base.BaseActivity;
import com.dallara.db.TalkRecordDBManager;
import com.dallara.entity.ChatRecord;
import com.dallara.entity.NoticeBean;
import com.dallara.entity.RecordBean;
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class SingleChatActivity extends BaseActivity {
	/**
	 * The only message code mVoiceHandler sends; it is removed on touch down, up, cancel and
	 * destroy, so a new press never leaves an older tick chain queued.
	 */
	private static final int MSG_COUNTDOWN = 4004;
	private AbPullToRefreshView pv;
	private ListView mListView;
	EditText mTextInputET;
	TextView mTextSendOrMoreBtn;
	TextView mSelectTextOrVoiceBtn;
	TextView mVoiceSendBtn;
	private SingleChatAdapter mChatAdapter;
	private ArrayList<ChatRecord> mChatRecordList;

	private String mTargetId;
	/**
	 * Chat type of the next outgoing record: the send paths set "1" for text, "2" for picture and
	 * "3" for voice. Each caller must set it before calling submitOneRecord, which reads it for
	 * the analytics event, the local record and the request.
	 */
	private String mType = "1";
	private String mTargetPhone;
	private String mTargetName;
	private String mRecordId;
	private View mBackView;
	private TextView mNickNameTV;
	private String mTargetHeadUrl;
	private ImageView mSetIV;
	private TextView faceBtn;
	private View view_face_expression;

	private SoundRecorder mSoundRecorder;

	private RelativeLayout mRecordTips, mStartRecordRL, mStopRecordRL; // 录音时的提示
	InputMethodManager mInManager;

	private FaceHelper faceHelper;
	/**
	 * First non-zero bottom edge seen on pv. It stays 0 until the first real layout and is never
	 * updated afterwards.
	 */
	private int pvOriginBottom;
	/* 录音动画 */
	private AnimationDrawable recordingAnim;
	private ImageView iv_is_recording;
	/**
	 * True while pv's bottom differs from pvOriginBottom, meaning the keyboard or the face panel
	 * has shrunk the chat area.
	 */
	private boolean optionAreaExpand = false;
	/**
	 * Seconds left in the current voice recording. It resets to 120 on each press, and 0 means the
	 * handler has already ended the recording.
	 */
	private int countdownTime = 120;
	private TextView tv_voice_countdown;
	/**
	 * Each tick lowers countdownTime by one and reschedules itself until it reaches zero. At zero
	 * it ends the recording instead of waiting for the finger to lift.
	 */
	private Handler mVoiceHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			countdownTime--;
			// The recorder and UI are stopped here, so the touch listener later sees countdownTime
			// == 0 and does not stop them a second time.
			if (countdownTime == 0) {
				mRecordTips.setVisibility(View.GONE);
				mStopRecordRL.setVisibility(View.GONE);
				mSoundRecorder.stop();
				recordingAnim.stop();
				// Only the positive button sends the clip. Dismissing the dialog drops the
				// recording, because nothing else sends it.
				new AlertDialog.Builder(SingleChatActivity.this)
						.setPositiveButton("达到最大时长，发送？", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String voiceStr = mSoundRecorder.getEncodeContent();
								mType = "3";
								submitOneRecord(voiceStr, null);

							}
						}).setCancelable(true).create().show();
			} else {
				tv_voice_countdown.setText(String.valueOf(countdownTime));
				// Example: pressing at t=0 shows 120; the tick at 1 s shows 119, and so on, until
				// the 120th tick at 120 s reaches zero and takes the branch above.
				this.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
			}
		}

	};

	public String getTargetId() {
		return mTargetId;
	}

	/**
	 * Turns a pushed notice into a ChatRecord and appends it to the end of the visible list.
	 */
	public void addPushMsg(NoticeBean data) {
		ChatRecord chatRecord = new ChatRecord();
		// Maps notice type letters to chat types: C gives "1", D gives "2", E gives "3". Any other
		// letter leaves chat_type unset.
		if (data.getType().equals("C")) {
			chatRecord.setChat_type("1");
		} else if (data.getType().equals("E")) {
			chatRecord.setChat_type("3");
		} else if (data.getType().equals("D")) {
			chatRecord.setChat_type("2");
		}

		chatRecord.setChat_content(data.getRemark());
		chatRecord.setNickName(data.getSendNickName());
		chatRecord.setRecord_id(data.getRecordId());
		chatRecord.setRecord_time(data.getCreateTime());
		chatRecord.setSpeaker(data.getSendId());
		chatRecord.setVoice_time(data.getVoiceTime());
		mChatRecordList.add(chatRecord);
		mChatAdapter.notifyDataSetChanged();
		// Posted so the selection runs after the ListView has laid out the new row; otherwise
		// size() - 1 could point past the rows it knows about.
		mListView.post(new Runnable() {

			@Override
			public void run() {
				mListView.setSelection(mChatRecordList.size() - 1);
			}
		});
	}

	@Override
	protected int findContentView() {
		return R.layout.activity_single_chat;
	}

	@Override
	protected void findViews() {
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
		faceBtn = (TextView) findViewById(R.id.face_btn);
		view_face_expression = findAndCastView(R.id.view_face_expression);

		// 录音时显示控件
		mRecordTips = (RelativeLayout) findViewById(R.id.rl_record_tips);
		mStartRecordRL = (RelativeLayout) findViewById(R.id.rl_start_record);
		mStopRecordRL = (RelativeLayout) findViewById(R.id.rl_stop_record);
		iv_is_recording = findAndCastView(R.id.iv_is_recording);
		// Requires the image of iv_is_recording to be an AnimationDrawable, or this cast throws.
		recordingAnim = (AnimationDrawable) iv_is_recording.getDrawable();
		tv_voice_countdown = findAndCastView(R.id.tv_voice_countdown);

	}

	@Override
	protected void setViews(Bundle savedInstanceState) {
		// targetId may be absent; doOtherEvents then resolves it from targetPhone before any
		// history is loaded.
		mTargetId = getIntent().getStringExtra("targetId");
		mTargetPhone = getIntent().getStringExtra("targetPhone");
		mTargetName = getIntent().getStringExtra("targetName");
		mTargetHeadUrl = getIntent().getStringExtra("targetHeadUrl");

		mNickNameTV.setText(mTargetName);
		mInManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		mChatRecordList = new ArrayList<ChatRecord>();
		mChatAdapter = new SingleChatAdapter(this, mChatRecordList, mTargetHeadUrl);
		mListView.setAdapter(mChatAdapter);
		// Only the pull-down header is used, and it loads older messages.
		pv.setLoadMoreEnable(false);
		TalkRecordDBManager.getInstance().updateUnreadCount(mTargetId, true);// 置0处理

		faceHelper = new FaceHelper(SingleChatActivity.this, mTextInputET);

	}

	@Override
	protected void registerListeners() {
		pv.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				// With no records there is no oldest id to page from. Finishing right away stops
				// the header from spinning forever.
				if (mChatRecordList.size() == 0) {
					pv.onHeaderRefreshFinish();
				} else {
					// Index 0 holds the oldest loaded record, so its id and time, together with
					// direction "-1", ask for records before it.
					getChatContentFromNet("-1", mChatRecordList.get(0).getRecord_id(), mChatRecordList.get(0)
							.getRecord_time());
				}
			}
		});
		mSetIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SingleChatActivity.this, PersonDetailActivity.class);
				intent.putExtra("userId", mTargetId);
				startActivity(intent);
			}
		});

		/* 输入框Touch */
		mTextInputET.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the face panel so it and the soft keyboard are not shown together.
				// Returning false lets the EditText still handle the touch and open the keyboard.
				if (view_face_expression.getVisibility() == View.VISIBLE)
					view_face_expression.setVisibility(View.GONE);
				return false;
			}
		});

		/* 输入框图片/发送 按钮监听 */
		new SingleChatUtil(mTextInputET, mTextSendOrMoreBtn).addTextChangedListener();
		mTextSendOrMoreBtn.setOnClickListener(mListener);

		/* 选择文本/语音输入 按钮监听 */
		new SingleChatUtil(mTextInputET, mTextSendOrMoreBtn, mSelectTextOrVoiceBtn, mVoiceSendBtn,
				view_face_expression, this).SelectTextOrVoice();

		/* 语音按钮 Touch */
		final View.OnTouchListener speakTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Each press starts with a fresh SoundRecorder and a full countdown, and the
					// first tick is queued one second later.
					countdownTime = 120;
					tv_voice_countdown.setText(String.valueOf(countdownTime));
					mVoiceHandler.removeMessages(MSG_COUNTDOWN);
					mRecordTips.setVisibility(View.VISIBLE);
					mStartRecordRL.setVisibility(View.VISIBLE);
					recordingAnim.start();
					mSoundRecorder = new SoundRecorder();
					mSoundRecorder.start();
					mVoiceHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
					break;
				case MotionEvent.ACTION_MOVE:
					// A negative y means the finger has slid above the button, so the tip switches
					// to the release-to-cancel view.
					if (event.getY() < 0f) {
						mStartRecordRL.setVisibility(View.GONE);
						mStopRecordRL.setVisibility(View.VISIBLE);
					} else {
						mStartRecordRL.setVisibility(View.VISIBLE);
						mStopRecordRL.setVisibility(View.GONE);
					}
					break;
				case MotionEvent.ACTION_UP:
					mVoiceHandler.removeMessages(MSG_COUNTDOWN);
					// If countdownTime is 0 the handler has already stopped everything and shown
					// the send dialog, so this path does nothing more.
					if (countdownTime != 0) {
						stopRecording();
						// Clips under one second are rejected with a toast and not sent.
						if (mSoundRecorder.getRecordTime() < 1) {// 一秒内
							showToast("录音时间过短");
						} else {
							String voiceStr = mSoundRecorder.getEncodeContent();
							// Released inside or below the button sends the clip. Released above
							// it (the cancel zone) discards it.
							if (event.getY() > 0f) {
								// 发送
								mType = "3";
								submitOneRecord(voiceStr, null);
							}
						}
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					mVoiceHandler.removeMessages(MSG_COUNTDOWN);
					if (countdownTime != 0) {
						stopRecording();
					}
					break;
				}
				return false;
			}
		};

		mVoiceSendBtn.setClickable(true);
		mVoiceSendBtn.setOnTouchListener(speakTouchListener);

		mBackView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		/* 表情按钮 */
		faceBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mVoiceSendBtn.getVisibility() == View.VISIBLE) {
					mSelectTextOrVoiceBtn.setBackgroundResource(R.drawable.btn_chat_voice);
					mSelectTextOrVoiceBtn.setText("语音");
					mVoiceSendBtn.setVisibility(View.GONE);
					mTextInputET.setVisibility(View.VISIBLE);
				}
				// The 150 ms delay gives the keyboard time to close before the panel appears, and
				// the list is then scrolled to the last message.
				if (view_face_expression.getVisibility() == View.GONE) {
					MyInputManager.closeInput(SingleChatActivity.this);
					mListView.postDelayed(new Runnable() {
						@Override
						public void run() {
							faceHelper.initExpressions();
							view_face_expression.setVisibility(View.VISIBLE);
							mListView.setSelection(mChatAdapter.getCount() - 1);
						}
					}, 150);
				} else
					view_face_expression.setVisibility(View.GONE);
			}
		});

		/* listview 文本框响应弹出键盘 */
		pv.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
					int oldRight, int oldBottom) {
				// 初始bottom为0
				if (pvOriginBottom == 0 && bottom != 0)
					pvOriginBottom = bottom;
				// Recomputed on every layout pass and read by the chat-area touch listener below.
				optionAreaExpand = (pvOriginBottom != bottom);

				if (mChatRecordList.isEmpty())
					return;
				// A smaller bottom means the keyboard or panel has just opened, so the list jumps
				// to the newest message to keep it visible.
				if (bottom < oldBottom) {
					LogUtil.d("layoutchange", "layoutchange");
					mListView.setSelection(mChatRecordList.size() - 1);
				}
			}
		});

		/* 聊天区 Touch 隐藏面板 */
		pv.setMyTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Tapping the chat area while it is shrunk closes the keyboard, or hides the face
				// panel if that is what is open. It never consumes the touch.
				if (optionAreaExpand) {
					if (view_face_expression.getVisibility() == View.GONE)
						MyInputManager.closeInput(SingleChatActivity.this);
					else
						view_face_expression.setVisibility(View.GONE);
				}
				return false;
			}
		});

	}

	@Override
	protected void doOtherEvents() {
		// Without an id, the lookup by phone repeats the else branch in its success handler once
		// mTargetId is known.
		if (TextUtils.isEmpty(mTargetId)) {
			getTargetIdByTargetPhone();
		} else {
			if (null == mTargetHeadUrl)
				getTargetHeadUrl();
			Notifier.getInstance().cancel(Notifier.ID_CHAT);
			getChatContentFromNet("0", "", "");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saves only the newest record as the conversation summary, and skips the save when
		// nothing was loaded or sent.
		if (mChatRecordList != null && !mChatRecordList.isEmpty()) {
			ChatRecord lastRecord = mChatRecordList.get(mChatRecordList.size() - 1);
			RecordBean rBean = ChatRecord.transform(lastRecord.getChat_type(), lastRecord.getChat_content(), mTargetId,
					mTargetName, mTargetHeadUrl);
			TalkRecordDBManager.getInstance().add(rBean, true, true);

			// If the conversation list screen is alive, its talk tab is refreshed so the new
			// summary shows without reopening it.
			CommunicationActivity activity = (CommunicationActivity) MyActivityManager.getInstance().getActivity(
					CommunicationActivity.class);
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
		mVoiceHandler.removeMessages(MSG_COUNTDOWN);
		// A visible record tip means a recording is still running; stopping it here releases the
		// recorder when the screen closes mid-press.
		if (mSoundRecorder != null && mRecordTips.getVisibility() == View.VISIBLE) {
			mSoundRecorder.stop();
		}
		super.onDestroy();
	}

	/**
	 * Loads up to 20 records for mTargetId. With type "0" it appends the first page; with "-1" it
	 * prepends records older than callId. Both paths finish the header refresh through netFinish
	 * or netNull.
	 */
	private void getChatContentFromNet(final String type, String callId, final String pageHelp) {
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
					if (jObject.getString("result").equals("000")) {
						Type tmpType = new TypeToken<List<ChatRecord>>() {
						}.getType();
						List<ChatRecord> tmpRecords = new Gson()
								.fromJson(jObject.getString("friendChatInfoList"), tmpType);
						// The first load appends in server order. Older pages go in front at index
						// 0 so the list stays oldest-first.
						if (type.equals("0")) {// 头部联系人聊天信息
							mChatRecordList.addAll(tmpRecords);
						} else if (type.equals("-1")) {
							if (tmpRecords.size() == 0)
								showToast("无更多记录");
							else
								mChatRecordList.addAll(0, tmpRecords);
						}
						mChatAdapter.notifyDataSetChanged();
						// After a prepend of n records this selects index n - 1, the last of the
						// new older block, so the view stays next to where the user was reading.
						if (!tmpRecords.isEmpty()) {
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
			jObject.put("theme_id", "");
			jObject.put("callId", callId);// 开始记录的ID
			jObject.put("speaker", PrefersConfig.getInstance().getAccountId());
			// 大于callId的记录还是小于
			jObject.put("direction", type);
			// 模式。0为圈子模式；1为聊天模式
			jObject.put("mode", "1");
			jObject.put("listener", mTargetId);
			// Page size. For example, a pull-down that returns 20 rows grows the list by 20 at the
			// front.
			jObject.put("maxSize", 20);
			AbHttpTask.getInstance().post("http://chat-server.example:8099/tea/androidGoodFriend/searchfriendChatInfo.do",
					jObject.toString(), netHandler);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 5001 is the request code mListener uses to start GetPhotoActivity. The photo is read
		// back from the path saved in PrefersConfig, not from the Intent.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 5001:
				String path = PrefersConfig.getInstance().getPhotoPath();
				Bitmap bitmap = ImageLoader.getInstance().getLocalBitmap(path, "local", false);
				String picStr = StrUtil.bitmapToString(bitmap);
				mType = "2";
				submitOneRecord(picStr, path);
				break;
			}
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Images are released only while the screen is in the background. hasReleased tells
		// onRestart to turn them back on.
		if (!isForeground) {
			mChatAdapter.setLowMemory(true);
			hasReleased = true;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (hasReleased) {
			mChatAdapter.setLowMemory(false);
			hasReleased = false;
		}
	}

	/**
	 * Shows the record right away with send state 1, then posts it. The handler flips the same
	 * newChat object to 0 on a "000" result or to 2 on any failure, so the adapter redraws that
	 * row.
	 */
	private void submitOneRecord(final String content, String localPicPath) {
		if (mType.equals("1"))
			MobclickAgent.onEvent(SingleChatActivity.this, "single_chat_send_text");
		else if (mType.equals("2"))
			MobclickAgent.onEvent(SingleChatActivity.this, "single_chat_send_pic");
		else if (mType.equals("3"))
			MobclickAgent.onEvent(SingleChatActivity.this, "single_chat_send_sound");
		String voiceTime = "0";
		// Voice records reuse the recorder's id so the clip can be re-encoded later by id. Other
		// types use the account phone joined with the current milliseconds.
		if (mType.equals("3")) {
			mRecordId = mSoundRecorder.getRecordId();
			voiceTime = mSoundRecorder.getRecordTime() + "";
		} else
			mRecordId = PrefersConfig.getInstance().getAccountPhone() + System.currentTimeMillis();
		final ChatRecord newChat = new ChatRecord();
		newChat.setChat_type(mType);
		newChat.setRecord_id(mRecordId);
		newChat.setSpeaker(PrefersConfig.getInstance().getAccountId());
		newChat.setNowTime();
		newChat.setNickName(PrefersConfig.getInstance().getAccountNick());
		// Pictures and voice keep empty local content. The encoded payload goes only into the
		// request, which is why retry rebuilds it from the local path or record id.
		if (mType.equals("1"))
			newChat.setChat_content(content);
		else if (mType.equals("2")) {
			newChat.setChat_content("");
			newChat.setLocal_pic_path(localPicPath);
		} else if (mType.equals("3")) {
			newChat.setChat_content("");
			newChat.setVoice_time(voiceTime);
		}
		// 发送状态：0成功，1发送中，2失败
		newChat.setSendState(1);
		mChatRecordList.add(newChat);
		mChatAdapter.notifyDataSetChanged();
		// Scrolls to the newly appended row, which is always last.
		mListView.setSelection(mChatAdapter.getCount() - 1);

		// The three failure paths (no network, request failure, non-"000" or unparsable reply) all
		// mark the record failed and redraw.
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
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("memberId", PrefersConfig.getInstance().getAccountId());
			jObject.put("photoUrl", PrefersConfig.getInstance().getAccountHeadUrl());
			JSONObject childObject = new JSONObject();
			childObject.put("mode", "1");// 专门聊天的方式
			childObject.put("listener", mTargetId);
			childObject.put("record_id", mRecordId);
			childObject.put("theme_id", "");
			childObject.put("chat_type", mType);
			childObject.put("nickName", PrefersConfig.getInstance().getAccountNick());
			childObject.put("chat_content", content);
			childObject.put("speaker", PrefersConfig.getInstance().getAccountId());
			childObject.put("voice_time", voiceTime);// 拟用来存放语音时长

			JSONArray jArray = new JSONArray();
			jArray.put(childObject);
			jObject.put("friendChatInfolist", jArray);
			AbHttpTask.getInstance().post("http://chat-server.example:8099/tea/androidGoodFriend/createFriendChatInfo.do",
					jObject.toString(), submitHandler);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resends a failed record. It is moved to the end of the list and set back to sending, and the
	 * response handler updates the same object exactly as submitOneRecord does.
	 */
	public void submitFaiureRetry(final ChatRecord newChat) {
		mChatRecordList.remove(newChat);// 删除
		newChat.setSendState(1);
		mChatRecordList.add(newChat);// 加到尾端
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
		String voiceTime = "0";
		String content = newChat.getChat_content();

		// Rebuilds the payload that was never stored locally: voice from the encoded clip for its
		// record id, and picture from the bitmap at its local path. Text resends chat_content as
		// stored.
		if ("3".equals(newChat.getChat_type())) {
			voiceTime = newChat.getVoice_time();
			content = SoundRecorder.getEncodeContent(newChat.getRecord_id());
		} else if ("2".equals(newChat.getChat_type())) {
			Bitmap bitmap = ImageLoader.getInstance()
					.getLocalBitmap(newChat.getLocal_pic_path(), "local", false);
			content = StrUtil.bitmapToString(bitmap);
		}

		JSONObject jObject = new JSONObject();
		try {
			jObject.put("memberId", PrefersConfig.getInstance().getAccountId());
			jObject.put("photoUrl", PrefersConfig.getInstance().getAccountHeadUrl());
			JSONObject childObject = new JSONObject();
			childObject.put("mode", "1");// 专门聊天的方式
			childObject.put("listener", mTargetId);
			childObject.put("record_id", newChat.getRecord_id());
			childObject.put("theme_id", "");
			childObject.put("chat_type", newChat.getChat_type());
			childObject.put("nickName", PrefersConfig.getInstance().getAccountNick());
			childObject.put("chat_content", content);
			childObject.put("speaker", PrefersConfig.getInstance().getAccountId());
			childObject.put("voice_time", voiceTime);// 拟用来存放语音时长

			JSONArray jArray = new JSONArray();
			jArray.put(childObject);
			jObject.put("friendChatInfolist", jArray);
			AbHttpTask.getInstance().post("http://chat-server.example:8099/tea/androidGoodFriend/createFriendChatInfo.do",
					jObject.toString(), submitHandler);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only a "000" reply changes anything. It stores the URL and passes it to the adapter; every
	 * other outcome leaves the head URL null.
	 */
	private void getTargetHeadUrl() {
		NetHandler handler = new NetHandler() {

			@Override
			public void netSuccess(Message msg) {
				try {
					JSONObject jObject = new JSONObject((String) msg.obj);
					if (jObject.getString("result").equals("000")) {
						mTargetHeadUrl = jObject.getString("otherUrl");
						mChatAdapter.setTargetHeadUrl(mTargetHeadUrl);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("memberId", PrefersConfig.getInstance().getAccountId());
			jObject.put("otherId", mTargetId);
			AbHttpTask.getInstance().post("http://chat-server.example:8099/tea/androidGoodFriend/getMemberPhoto.do",
					jObject.toString(), handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up the member id for mTargetPhone behind a progress dialog, which netFinish removes.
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
				try {
					JSONObject jObject = new JSONObject((String) msg.obj);
					// This endpoint's result is read as an integer 0, unlike the "000" string the
					// other endpoints return.
					if (jObject.getInt("result") == 0) {
						mTargetId = jObject.getString("memberId");
						if (null == mTargetHeadUrl)
							getTargetHeadUrl();
						Notifier.getInstance().cancel(Notifier.ID_CHAT);
						getChatContentFromNet("0", "", "");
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
			AbHttpTask.getInstance().post("http://chat-server.example:8099/tea/androidMember/getMemberId.do",
					jObject.toString(), handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private View.OnClickListener mListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Rapid repeated taps are dropped so one tap cannot send twice.
			if (OnClickUtil.isTooFast())
				return;
			switch (v.getId()) {
			case R.id.text_send_or_pic_btn:
				// The button label decides the action: the plus label opens the photo picker, and
				// any other label sends the typed text.
				if (mTextSendOrMoreBtn.getText().toString().trim().equals("加")) {// 加号
					Intent intent = new Intent(SingleChatActivity.this, GetPhotoActivity.class);
					intent.putExtra("isCliped", false);
					startActivityForResult(intent, 5001);
				} else {// 发送
					String s = mTextInputET.getText().toString().trim();
					if (s.length() == 0) {
						showToast("尚未输入文字");
						break;
					}
					// The input is cleared and mType set before submitting, so the trimmed text in
					// s is what gets sent.
					mTextInputET.setText(null);
					mType = "1";
					submitOneRecord(s, null);
				}
				break;
			}
		}
	};
}
