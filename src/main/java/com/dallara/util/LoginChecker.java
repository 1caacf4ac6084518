/*
 * Derives login state from the stored account phone, where a non-empty phone counts as logged in.
 * loginCheck also opens the login screen when the phone is empty, and isSelf compares a member ID
 * with the stored account ID.
 */
package com.dallara.util;

import android.app.Activity;
import android.content.Intent;

import com.dallara.activity.IdentifyLoginActivity;
import com.dallara.manager.PrefersConfig;

public class LoginChecker {
	/**
	 * 登录检查 有登录信息则继续 没登录则跳转到登录界面
	 */
	public static boolean loginCheck(Activity activity) {
		boolean isLogin = true;
		String memberAccount = PrefersConfig.getInstance().getAccountPhone();
		if (memberAccount.isEmpty()) {
			Intent login = new Intent(activity, IdentifyLoginActivity.class);
			// The caller keeps running after this, and the false return is its cue to stop.
			activity.startActivity(login);
			isLogin = false;
		}
		return isLogin;
	}
	
	public static boolean isLogined() {
		String memberAccount = PrefersConfig.getInstance().getAccountPhone();
		return !memberAccount.isEmpty();
	}

	/**
	 * 检查是不是自己
	 */
	public static boolean isSelf(String memberId) {
		String selfId = PrefersConfig.getInstance().getAccountId();
		// A null memberId gives false, since equals is called on the stored ID.
		if(selfId.equals(memberId)) {
			return true;
		}
		return false;
	}
}
