/*
 * Picks the name to show for a member: when logged in it returns the locally stored friend remark
 * for that ID, and otherwise, or when no remark is stored, it returns the given nickname.
 */
package com.dallara.util;

import com.dallara.db.FriendNameDBManager;

/**
 * 获取好友备注的方法 顺序：1.已登录时在本地好友列表中找备注  2.传入的昵称
 */
public class FriendNoteUtil {

	/**
	 * @return 根据用户ID和用户昵称获取最合适的备注显示
	 */
	public static String getNote(String memId, String nickName) {
		String what;
		if(LoginChecker.isLogined()) {
			//已登录
			String name = FriendNameDBManager.getInstance().getFriendRemark(memId);
			// A null remark means no stored entry, so the caller's nickname is used.
			if(name == null) {
				what = nickName;
			} else {
				what = name;
			}
		} else {
			what = nickName;
		}
		return what;
	}
}
