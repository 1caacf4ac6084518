/*
 * Records microphone audio as AMR narrow-band into a file named by a record id, measures how long
 * it ran, and reads the file back as Base64 text. start must run before stop, and the id and time
 * that start sets are what getRecordTime, getRecordId and getEncodeContent read.
 */
package com.dallara.audio;

import android.media.MediaRecorder;

import com.dallara.manager.FileHelper;
import com.dallara.manager.PrefersConfig;

import org.apache.commons.codec.binary.Base64;

/**
 * 录音，使用AMR格式
 */
public class SoundRecorder {

	private MediaRecorder mRecorder;
	private long time;
	private String recordId;

	public void start() {
		mRecorder = new MediaRecorder();
		// 声音来源与麦克风
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		// 输出为AMR_NB格式
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

		// The id is the account phone followed by the current milliseconds, and it also names the
		// output file.
		recordId = PrefersConfig.getInstance().getAccountPhone() + System.currentTimeMillis();
		mRecorder.setOutputFile(FileHelper.getInstance().getCurrentRecordPath(recordId));
		try {
			mRecorder.prepare();
			mRecorder.start();
			time = System.currentTimeMillis();// 起始录音的时间
		} catch (Exception e) {
			e.printStackTrace();
			mRecorder.reset();
			mRecorder.release();
			mRecorder = null;
			time = 0;
		}
	}

	public void stop() {
		try {
			// A failed start leaves time at 0, so the duration stays 0; otherwise time turns from
			// a start stamp into elapsed milliseconds.
			time = time == 0 ? 0 : System.currentTimeMillis() - time;// 最终的录音的时间
			mRecorder.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mRecorder != null) {
			mRecorder.reset();
			mRecorder.release();
			mRecorder = null;
		}
	}

	/** 获取录音的时长（单位s） */
	public int getRecordTime() {
		// Integer division truncates, so 2999 ms gives 2 seconds.
		return (int) (time / 1000);
	}

	public String getRecordId() {
		return recordId;
	}

	/** 返回Base64的本地录音文件字符串 */
	public String getEncodeContent() {
		byte[] voiceBytes = FileHelper.fileToBytes(FileHelper.getInstance().getCurrentRecordPath(recordId));
		// 将录音文件编码成base64
		return new String(Base64.encodeBase64(voiceBytes));
	}

	/** 返回Base64的本地录音文件字符串 */
	public static String getEncodeContent(String recordId) {
		byte[] voiceBytes = FileHelper.fileToBytes(FileHelper.getInstance().getCurrentRecordPath(recordId));
		// 将录音文件编码成base64
		return new String(Base64.encodeBase64(voiceBytes));
	}
}
