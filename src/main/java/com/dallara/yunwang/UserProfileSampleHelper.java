package com.dallara.yunwang;

/**
 * 阿里百川：用户信息（昵称、头像）的回调设置
 */
public class UserProfileSampleHelper {

	/**
	 * 聊天页的昵称和头像使用IM自己的资料，不注册回调
	 */
	public static void initProfileCallback() {
	}
}
