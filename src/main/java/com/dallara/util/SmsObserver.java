/*
 * Watches for SMS changes and sends the first run of 4 to 6 digits in the newest inbox message to
 * the handler, with the code string as the message obj.
 */
package com.dallara.util;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.dallara.base.BaseApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 监听短信，读取最新一条收到的短信中的验证码，以what=110发给handler
 */
public class SmsObserver extends ContentObserver {

	private static final int MSG_CODE = 110;

	private Handler mHandler;

	public SmsObserver(Handler handler) {
		super(handler);
		mHandler = handler;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Cursor cursor = BaseApplication.getInstance().getContentResolver().query(
				Uri.parse("content://sms/inbox"), new String[] { "body" }, null, null, "date desc");
		if (cursor == null) {
			return;
		}
		if (cursor.moveToFirst()) {
			String body = cursor.getString(cursor.getColumnIndex("body"));
			// The match is greedy, so from 1234567 the first six digits, 123456, are taken; a null
			// body is treated as empty.
			Matcher matcher = Pattern.compile("\\d{4,6}").matcher(body == null ? "" : body);
			if (matcher.find()) {
				mHandler.obtainMessage(MSG_CODE, matcher.group()).sendToTarget();
			}
		}
		cursor.close();
	}
}
