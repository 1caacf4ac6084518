/*
 * Keeps a chat input bar's buttons in step with its state: a text watcher swaps the send-or-more
 * button between its "加" and "发送" looks, and a click handler toggles the bar between typing and
 * voice input. The current mode lives only in the toggle button's label, which the handler reads
 * and rewrites on every click. SelectTextOrVoice needs the six-argument constructor, because the
 * two-argument one leaves the toggle, voice button, face panel and activity null.
 */
package com.dallara.util;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norveren.activity.R;
import com.dallara.manager.MyInputManager;

public class SingleChatUtil {

	private EditText mTextInputET;

	private TextView mTextSendOrMoreBtn;
	TextView mSelectTextOrVoiceBtn;
	TextView mVoiceSendBtn;

	Activity mContext;
	View mFaceRL;

	public SingleChatUtil(EditText mTextInputET, TextView mTextSendOrMoreBtn) {
		super();
		this.mTextInputET = mTextInputET;
		this.mTextSendOrMoreBtn = mTextSendOrMoreBtn;
	}

	public void addTextChangedListener() {
		mTextInputET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text leaves nothing to send, so the button falls back to the plus look;
				// any character at all, even a space, switches it to send.
				if (s.toString().length() == 0) {
					mTextSendOrMoreBtn.setText("加");
					mTextSendOrMoreBtn
							.setBackgroundResource(R.drawable.btn_chat_plus_selector);
				} else {
					mTextSendOrMoreBtn.setText("发送");
					mTextSendOrMoreBtn
							.setBackgroundResource(R.drawable.btn_chat_send_selector);
				}
			}
		});
	}

	public SingleChatUtil(EditText mTextInputET, TextView mTextSendOrMoreBtn,
			TextView mSelectTextOrVoiceBtn, TextView mVoiceSendBtn, View view_face_expression, Activity mContext) {
		super();
		this.mTextInputET = mTextInputET;
		this.mTextSendOrMoreBtn = mTextSendOrMoreBtn;
		this.mSelectTextOrVoiceBtn = mSelectTextOrVoiceBtn;
		this.mVoiceSendBtn = mVoiceSendBtn;
		this.mContext = mContext;
		this.mFaceRL = view_face_expression ;
	}

	public void SelectTextOrVoice() {
		mSelectTextOrVoiceBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// "语音" on the toggle means text mode is showing, so this branch enters voice mode
				// and forces the plus look, since no typed text is sent there; a label other than
				// "语音" or "文本" makes clicks do nothing.
				if (mSelectTextOrVoiceBtn.getText().toString().equals("语音")) {
					mSelectTextOrVoiceBtn.setText("文本");
					mTextInputET.setVisibility(View.GONE);
					mVoiceSendBtn.setVisibility(View.VISIBLE);
					
					mTextSendOrMoreBtn.setText("加");
					mTextSendOrMoreBtn.setTag("加");
					mTextSendOrMoreBtn
							.setBackgroundResource(R.drawable.btn_chat_plus_selector);
					
					mSelectTextOrVoiceBtn
							.setBackgroundResource(R.drawable.btn_chat_keyboard);

					// Only one thing is closed: an open face panel is hidden, otherwise the soft
					// keyboard is dismissed.
					if(mFaceRL.getVisibility() == View.VISIBLE){
						mFaceRL.setVisibility(View.GONE);
					}else{
						MyInputManager.closeInput(mContext);
					}
					
				} else if (mSelectTextOrVoiceBtn.getText().toString().equals("文本")) {
					mSelectTextOrVoiceBtn
							.setBackgroundResource(R.drawable.btn_chat_voice);
					mSelectTextOrVoiceBtn.setText("语音");
					mTextInputET.setVisibility(View.VISIBLE);
					mVoiceSendBtn.setVisibility(View.GONE);
					// The watcher fires only on edits, so on return to text mode the button look
					// is recomputed from whatever text was left in the box.
					if (mTextInputET.getText().toString().length() == 0) {
						mTextSendOrMoreBtn.setText("加");
						mTextSendOrMoreBtn
								.setBackgroundResource(R.drawable.btn_chat_plus_selector);
					} else {
						mTextSendOrMoreBtn.setText("发送");
						mTextSendOrMoreBtn
								.setBackgroundResource(R.drawable.btn_chat_send_selector);
					}
					MyInputManager.showInput(mContext , mTextInputET);
				}
			}
		});
	}
}
