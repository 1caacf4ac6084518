/*
 * Map-screen helpers. Key handling hides a more-functions panel or closes the activity on Back and
 * steps the music volume. A dialog offers to open the system location settings.
 */
package com.dallara.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class MapUtilForMap {

	//监听按键 需要在Activity的onKeyDown()中调用 
	public static boolean dealKeyDown(final Activity mContext, AudioManager mAudioManager, int keyCode, 
			RelativeLayout mMoreFuncRL) {
		// Volume is read before the switch, so each press moves the music stream one step from its
		// current level.
		int nowVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		switch (keyCode) {
		// Back first collapses the panel if it is shown, and a later press, with the panel gone,
		// finishes the activity.
		case KeyEvent.KEYCODE_BACK:
			if(mMoreFuncRL.getVisibility() == View.VISIBLE) {
				mMoreFuncRL.setVisibility(View.GONE);
			} else {
				mContext.finish();
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, --nowVolume, AudioManager.FLAG_SHOW_UI);
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, ++nowVolume, AudioManager.FLAG_SHOW_UI);
			break;
		default:
			break;
		}
		// Returns true for every key, unmatched ones included, so an onKeyDown that returns this
		// value reports all keys as handled.
		return true;
	}
	
	//gps未打开时提醒并可跳转到系统定位设置页面
	public static void showGpsSettingDialog(final Activity mContext) {
		new AlertDialog.Builder(mContext).setTitle("提示").setMessage("GPS未打开，是否进入设置页面进行设置？")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						OnClickUtil.isTooFast(); // 记录点击时间，避免短时间内重复触发
						Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						mContext.startActivity(myIntent);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}
}
