/*
 * Carries one change event: an int type from the TYPE_ constants plus a small map of extra values
 * under the KEY_ names. A sender builds it with the constructor and chained add calls; a receiver
 * reads getType and fetches values with the typed getters, which never throw but fall back on a
 * missing or mistyped entry. Nothing ties a type to the keys it carries.
 */
package com.dallara.entity;

import java.util.HashMap;

public class SyncBundle {
	
	private int type;
	private HashMap<String, Object> map;
	
	public static final String KEY_ACCOUNT_HEAD = "key_account_head";
	public static final String KEY_ACCOUNT_NICK = "key_account_nick";
	public static final String KEY_ACCOUNT_SEX = "key_account_sex";
	public static final String KEY_FRIEND_ID = "key_friend_id";
	public static final String KEY_FRIEND_REMARK = "key_friend_remark";
	public static final String KEY_GROUP_ID = "key_group_id";
	public static final String KEY_GROUP_NAME = "key_group_name";
	public static final String KEY_ORDER_ID="key_order_id";
	public static final String KEY_ORDER_NEW_STATUS="key_order_new_status";
	public static final String KEY_REWARD_COUNT="key_reward_count";
	public static final String KEY_SHARE_ID="key_share_id";
	public static final String KEY_GOODS_ID="key_goods_id";
	public static final String KEY_CUSTOM_SERVICE_UNREAD="key_custom_service_unread";
	
	public static final int TYPE_MODIFY_ACCOUNT_HEAD = 1;
	public static final int TYPE_MODIFY_ACCOUNT_NICK = 2;
	public static final int TYPE_MODIFY_ACCOUNT_SEX = 3;
	public static final int TYPE_JUST_LOGIN = 4;
	public static final int TYPE_JUST_LOGINOUT = 5;
	public static final int TYPE_DELETE_FRIEND = 6;
	public static final int TYPE_MODIFY_GROUP_NAME = 7;
	public static final int TYPE_MODIFY_FRIEND_NAME = 8;
	public static final int TYPE_ORDER_STATUS_CHANGE=9;
	public static final int TYPE_REFRESH_ZERO_BUY=10;
	public static final int TYPE_JUST_REWARDED=11;
	public static final int TYPE_CUSTOM_SERVICE=12;
	public static final int TYPE_AUCTION=13;
	public static final int TYPE_CAR_SIZE=14;
	
	public SyncBundle(int type){
		this.type = type;
		// Initial capacity 3 suits the few entries one event carries; the map grows if more are
		// added.
		map = new HashMap<String, Object>(3);
	}
	
	public int getType(){
		return type;
	}
	
	/**
	 * Returns this so calls can be chained; adding an existing key replaces its earlier value.
	 */
	public SyncBundle add(String key, Object value){
		map.put(key, value);
		return this;
	}
	
	/**
	 * Missing, null or non-Integer entries print a stack trace and return -1, the same result as a
	 * stored -1.
	 */
	public int getInt(String key){
		int value = -1;
		try{
			value = (Integer)map.get(key);
		}catch(Exception e){
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * Missing, null or non-Boolean entries print a stack trace and return false.
	 */
	public boolean getBoolean(String key){
		boolean value = false;
		try{
			value = (Boolean)map.get(key);
		}catch(Exception e){
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * A missing key returns null without an exception; only a non-String value prints a trace.
	 */
	public String getString(String key){
		String value = null;
		try{
			value = (String)map.get(key);
		}catch(Exception e){
			e.printStackTrace();
		}
		return value;
	}
	
}
