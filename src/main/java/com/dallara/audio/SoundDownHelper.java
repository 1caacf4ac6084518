/*
 * Holds one voice download's record id, list position, URL and handler. On success it saves the
 * stream locally, then on the handler's thread asks SoundLoader for the view registered under that
 * record id; if there is one, it plays the record and clears the registration.
 */
package com.dallara.audio;

import android.os.Handler;

import com.dallara.manager.FileHelper;
import com.dallara.widget.ChatView;

import java.io.InputStream;

/**
 * 下载辅助类(下载用AbHttpTask，之后会回调到这个类)
 */
public class SoundDownHelper {

	private String mRecordId;
	private String mUrl;
	private int mPosition;

	private Handler mHandler;

	public SoundDownHelper(String recordId, int position, String url, Handler handler) {
		mRecordId = recordId;
		mPosition = position;
		mUrl = url;
		mHandler = handler;
	}

	/**
	 * A null stream does nothing, so the record stays registered in the loader's map.
	 */
	public void doAfterSuccess(InputStream is) {
		if (is != null) {
			FileHelper.getInstance().saveVoice(is, mRecordId);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					ChatView cv = SoundLoader.getInstance().getRightView(mRecordId);
					if (cv != null) {
						SoundLoader.getInstance().load(cv, mPosition, mRecordId, mUrl);
						SoundLoader.getInstance().removeFinishedUrl(mRecordId);
					}
				}
			});
		}
	}

	/**
	 * Lets a failed download clear its map entry on the handler thread, so a later load of the
	 * same record can start a new download.
	 */
	public void removeFinishedUrl() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				SoundLoader.getInstance().removeFinishedUrl(mRecordId);
			}
		});
	}

	public String getUrl() {
		return mUrl;
	}

}
