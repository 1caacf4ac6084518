package com.dallara.yunwang;

import android.content.Context;
import android.content.SharedPreferences;

import com.dallara.base.BaseApplication;

/**
 * 保存阿里百川消息通知的设置（声音、振动）
 */
public class DemoSimpleKVStore {

	private static final String FILE_NAME = "yw_simple_kv_store";
	private static final String NEED_SOUND = "need_sound";
	private static final String NEED_VIBRATION = "need_vibration";

	public static void setNeedSound(int value) {
		getPreferences().edit().putInt(NEED_SOUND, value).commit();
	}

	public static void setNeedVibration(int value) {
		getPreferences().edit().putInt(NEED_VIBRATION, value).commit();
	}

	private static SharedPreferences getPreferences() {
		return BaseApplication.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}
}
