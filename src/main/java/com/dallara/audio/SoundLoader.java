/*
 * Shares one MediaPlayer to play a voice record in a chat view. If the record's file is already
 * local, it plays at once; otherwise it registers the view by record id and starts a download,
 * whose helper calls load again once the file is saved. The playing view, record id and position
 * are set while playing and cleared on completion or failure; position -1 means nothing is
 * playing.
 */
package com.dallara.audio;

import android.media.MediaPlayer;
import android.os.Handler;

import com.dallara.http.AbHttpTask;
import com.dallara.manager.FileHelper;
import com.dallara.widget.ChatView;

import java.io.File;
import java.util.HashMap;

/**
 * 声音下载管理类(全局只有一个实例), 先判断是否已下载在本地，如果没有下载则开始下载
 */
public class SoundLoader {

	private MediaPlayer mPlayer;

	private ChatView mChatView;
	private String mRecordId;
	private int mPosition = -1;

	private Handler mHandler;
	private static SoundLoader instance;
	private HashMap<String, ChatView> map;

	private SoundLoader() {
		instance = this;
		mPlayer = new MediaPlayer();
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mChatView != null) {
					// A view whose tag now holds a different record keeps its animation; only the
					// matching one is stopped.
					if (mChatView.getTag().equals(mRecordId)) {
						mChatView.stopAnim();
					}
					mChatView = null;
				}
				mRecordId = null;
				mPosition = -1;
			}
		});
	}

	/**
	 * 单例，内存中只有一份实例
	 */
	public static SoundLoader getInstance() {
		if (instance == null) {
			instance = new SoundLoader();
		}
		return instance;
	}

	public void load(ChatView cv, int position, String recordId, String url) {
		// Stops the previous view's animation and any playback before starting, so only one record
		// plays at a time.
		if (mChatView != null && mChatView.isAniming()) {
			mChatView.stopAnim();
		}

		if (mPlayer.isPlaying()) {
			mPlayer.stop();
		}

		cv.startAnim();

		// 如果本地已下载，直接显示动画状态，并且播放
		String path = FileHelper.getInstance().getCurrentRecordPath(recordId);
		File file = new File(path);
		if (file.exists()) {
			mChatView = cv;
			mPosition = position;
			mRecordId = recordId;

			mPlayer.reset();
			try {
				mPlayer.setDataSource(path);
				mPlayer.prepare();
				mPlayer.start();
			} catch (Exception e) {
				e.printStackTrace();
				cv.stopAnim();
				mChatView = null;
				mRecordId = null;
				mPosition = -1;
			}
		} else {
			// 如果本地未下载，根据URL去开始下载，然后播放
			if (!url.isEmpty()) {
				if (map == null) {
					map = new HashMap<String, ChatView>();
				}

				// 如果同一录音已在下载，则不再处理(保证唯一)
				if (map.put(recordId, cv) == null) {
					if (mHandler == null) {
						mHandler = new Handler();
					}
					// 向服务器请求下载语音
					AbHttpTask.getInstance().downloadVoice(new SoundDownHelper(recordId, position, url, mHandler));
				}
			}
		}
	}
	
	

	public int getPlayingPosition() {
		return mPosition;
	}

	/** 当一个下载任务完成时，把对应的控件从HashMap中移除 */
	public void removeFinishedUrl(String url) {
		map.remove(url);
	}

	public ChatView getRightView(String recordId) {
		return map.get(recordId);
	}

}
