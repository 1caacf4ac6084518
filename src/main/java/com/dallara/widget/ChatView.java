/*
 * A voice-message bubble. init inflates a left- or right-facing layout, shows the length followed
 * by a double quote, and sets the button width from the length. Clicks and long clicks on the
 * button go to an OnChatClickListener. startAnim and stopAnim swap the icon between an animated
 * drawable and a static frame, picked by the same side flag. init must run before the other
 * methods, since the child views and the side are set there.
 */
package com.dallara.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveren.activity.R;
import com.dallara.util.DisplayUtil;

public class ChatView extends RelativeLayout {

	private View mView;
	private ImageView mImageView;
	private TextView mTextView, mButton;
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * isLeft picks left or right resources; isAniming is true after startAnim until stopAnim runs.
	 */
	private boolean isLeft, isAniming = false;
	private AnimationDrawable animationDrawable;
	private OnChatClickListener mOnChatClickListener;

	public ChatView(Context context) {
		super(context);
		this.mContext = context;
	}

	public ChatView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public ChatView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
	}

	public void init(boolean isLeft, ViewGroup mRoot, int length) {
		this.isLeft = isLeft;
		inflater = LayoutInflater.from(mContext);
		if (isLeft) {
			mView = inflater.inflate(R.layout.view_chat_view, mRoot, false);
		} else {
			mView = inflater.inflate(R.layout.view_chat_view_right, mRoot, false);
		}
		// Clears old children so a repeated init leaves exactly one bubble.
		removeAllViews();
		addView(mView);
		findViews();
		setListeners();
		// E.g. a length of 12 is shown as 12 followed by a double quote.
		mTextView.setText(length + "\"");
		RelativeLayout.LayoutParams layoutParams = (LayoutParams) mButton.getLayoutParams();
		// The button's existing layout params are changed in place, not replaced.
		layoutParams.width = DisplayUtil.getVoiceViewLength(length);
	}

	private void findViews() {
		mButton = (TextView) mView.findViewById(R.id.btn_view_chat_view);
		mImageView = (ImageView) mView.findViewById(R.id.iv_view_chat_view);
		mTextView = (TextView) mView.findViewById(R.id.tv_view_chat_view);
	}

	private void setListeners() {
		mButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnChatClickListener != null) {
					mOnChatClickListener.onChatClick();
				}
			}
		});

		mButton.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (mOnChatClickListener != null) {
					mOnChatClickListener.onLongClick();
				}
				// Returning true consumes the long press, so no click fires after it.
				return true;
			}
		});
	}

	public void setOnChatClickListener(OnChatClickListener onChatClickListener) {
		this.mOnChatClickListener = onChatClickListener;
	}

	/**
	 * 开始动画
	 */
	public void startAnim() {
		if (isLeft) {
			mImageView.setImageResource(R.drawable.anim_chat_voice);
		} else {
			mImageView.setImageResource(R.drawable.anim_chat_voice_right);
		}
		// The resources set above must be animation lists, or this cast fails.
		animationDrawable = ((AnimationDrawable) mImageView.getDrawable());
		animationDrawable.start();
		isAniming = true;
	}

	/**
	 * 停止动画
	 */
	public void stopAnim() {
		// Uses the drawable saved by startAnim, so startAnim must have run first.
		animationDrawable.stop();
		isAniming = false;
		if (isLeft) {
			mImageView.setImageResource(R.drawable.icon_voice_3);
		} else {
			mImageView.setImageResource(R.drawable.icon_voice_right_3);
		}
	}

	/**
	 * 返回是否在播放中
	 */
	public boolean isAniming() {
		return isAniming;
	}

	public interface OnChatClickListener {
		// 点击事件
		void onChatClick();

		// 长按事件
		void onLongClick();
	}
}
