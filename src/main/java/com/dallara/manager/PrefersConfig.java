/*
 * Stores account details, location, home city, the default return address, push switches, ad page
 * data, order ids and the app version code in one SharedPreferences file, opened once by a lazily
 * created singleton. Each getter reads from that file and falls back to a fixed default when the
 * key is absent. Each setter writes through one shared Editor and commits at once, so the value is
 * on disk when the setter returns. BaseApplication.getInstance() must be ready before the first
 * getInstance call.
 */
package com.dallara.manager;

import android.content.SharedPreferences;

import com.dallara.base.BaseApplication;

/*
 *  版本，城市，退货发货地址，手机号缓存在手机本地
 * */
public class PrefersConfig {

	private static PrefersConfig instance = null;
	/**
	 * Preference file that every getter reads from.
	 */
	private SharedPreferences sp;
	/**
	 * One Editor is reused by every setter instead of being created per call. Each setter commits
	 * right after its puts, so nothing stays pending between calls.
	 */
	private SharedPreferences.Editor editor;

	/**
	 * Name of the file under which Android keeps these preferences for this app.
	 */
	private static final String SHARED_FILE_NAME = "TeaPreferences";

	private static final String ACCOUNT_PHONE = "account_phone";

	private static final String LONGITUDE = "longitude";
	private static final String LATITUDE = "latitude";
	private static final String DEFAULT_CITY = "default_city";  //首页城市
	private static final String ACCOUNT_ID = "account_id";
	private static final String ACCOUNT_NICK = "account_nick";
	private static final String ACCOUNT_HEAD_URL = "account_head_url";
	private static final String ACCOUNT_SEX = "account_sex"; //1:男，2：女

	private static final String TAKE_PHOTO_PATH = "take_photo_path";

	private static final String UNCARCOUNT = "uncarcount";		//购物车过期个数
	
	private static final String UNRECEIVED_GIFT_WARN = "unreceived_gift_warn"; //未领取赠品

	private static final String INVOICE_TYPE = "invoice_type"; //开发票
	private static final String MEMBER_ROLE = "member_role";

	/**
	 * These four keys make up the default return address. setDefaultReceiverPrefer writes them
	 * together.
	 */
	private static final String DEFAULT_RECIVER_ID = "default_reciver_id";
	private static final String DEFAULT_RECIVER_NAME = "default_reciver_name";
	private static final String DEFAULT_RECIVER_TEL = "default_reciver_tel";
	private static final String DEFAULT_RECIVER_ADDRESS = "default_reciver_address";
	private static final String SEND_ID = "send_id";

	/**
	 * Push switches. Each one reads back as true until it is set to false.
	 */
	private static final String PUSH = "push";
	private static final String PUSH_SOUND = "push_sound";
	private static final String PUSH_VIBRATE = "push_vibrate";
	private static final String PUSH_LIGHT = "push_light";

	private static final String DYNAMIC_PAGE_URL = "dynamic_page_url";   //动态广告背景
	private static final String DYNAMIC_PAGE_LINK = "dynamic_page_link";   //动态广告链接

	private PrefersConfig() {
		// Mode 0 is Context.MODE_PRIVATE, so the file belongs to this app alone.
		sp = BaseApplication.getInstance().getSharedPreferences(
				SHARED_FILE_NAME, 0);
		editor = sp.edit();
		editor.apply();
	}

	/**
	 * version_code is the only key that survives clear().
	 */
	private static final String VERSION_CODE = "version_code";
	
	private static final String ORDERID = "orderId";
	private static final String SAMPLE_ID = "sampleId";

	public static PrefersConfig getInstance() {
		if (instance == null) {
			instance = new PrefersConfig();
		}
		return instance;
	}

	public void clear() {
		// The version code is read before clearing, because clear followed by commit removes every
		// key. Example: a stored 12 leaves the file holding only version_code=12. If no version
		// code was stored, it is written back as 0.
		int versionCode = sp.getInt(VERSION_CODE, 0);
		editor.clear();
		editor.commit();
		// A second commit is needed because the first one has already written the emptied file.
		editor.putInt(VERSION_CODE, versionCode);
		editor.commit();
	}



	public int getAccountMoney() {
		// Read with a literal key that no setter in this class writes, so it stays 0 unless
		// "account_money" is written elsewhere.
		return sp.getInt("account_money", 0);
	}

	public String getAddress() {
		// Also a literal key with no setter here; it returns "" until "address" is written
		// elsewhere.
		return sp.getString("address", "");
	}

	public String getAccountPhone() {
		return sp.getString(ACCOUNT_PHONE, "");
	}

	public void setAccountPhone(String phone) {
		editor.putString(ACCOUNT_PHONE, phone);
		editor.commit();
	}
	public String getAccountId() {
		return sp.getString(ACCOUNT_ID, "");
	}

	public void setAccountId(String id) {
		editor.putString(ACCOUNT_ID, id);
		editor.commit();
	}
	public void setSendId(String sendId) {
		editor.putString(SEND_ID, sendId);
		editor.commit();
	}

	public String getSendId() {
		return sp.getString(SEND_ID, "");
	}

	public String getAccountNick() {
		return sp.getString(ACCOUNT_NICK, "");
	}
	
	public void setAccountNick(String accountNick) {
		editor.putString(ACCOUNT_NICK, accountNick);
		editor.commit();
	}

	public String getAccountHeadUrl() {
		return sp.getString(ACCOUNT_HEAD_URL, "");
	}

	public void setAccountHeadUrl(String url) {
		editor.putString(ACCOUNT_HEAD_URL, url);
		editor.commit();
	}

	public String getAccountSex() {
		// 1:男，2：女
		return sp.getString(ACCOUNT_SEX, "1");
	}

	public void setAccountSex(String sex) {
		// 1:男，2：女
		editor.putString(ACCOUNT_SEX, sex);
		editor.commit();
	}
	
	public boolean isBusiness() {
		// Only role "4" counts as business. An unset role defaults to "1", so this is false until
		// setMemberRole("4") is called.
		return sp.getString(MEMBER_ROLE, "1").equals("4");
	}
	
	public void setMemberRole(String role) {
		editor.putString(MEMBER_ROLE, role);
		editor.commit();
	}

	public String getLatitude() {
		// Coordinates are kept as strings; "" means none has been stored yet.
		return sp.getString(LATITUDE, "");
	}

	public void setLatitude(String val) {
		editor.putString(LATITUDE, val);
		editor.commit();
	}

	public String getLongitude() {
		return sp.getString(LONGITUDE, "");
	}

	public void setLongitude(String val) {
		editor.putString(LONGITUDE, val);
		editor.commit();
	}

	public String getPhotoPath() {
		return sp.getString(TAKE_PHOTO_PATH, "");
	}

	public void setPhotoPath(String photoPath) {
		editor.putString(TAKE_PHOTO_PATH, photoPath);
		editor.commit();
	}

	public String getDefaultCity() {
		// "" until a city is chosen, and again after clear().
		return sp.getString(DEFAULT_CITY, "");
	}

	public void setDefaultCity(String city) {
		editor.putString(DEFAULT_CITY, city);
		editor.commit();
	}
		
	public boolean getGiftWarn() {
		// false until set, and again after clear().
		return sp.getBoolean(UNRECEIVED_GIFT_WARN, false);
	}
	
	public void setGiftWarn(boolean val) {
		editor.putBoolean(UNRECEIVED_GIFT_WARN, val);
		editor.commit();
	}
	
	public int getInvoiceType() {
		// 0 when no invoice type has been stored.
		return sp.getInt(INVOICE_TYPE, 0);
	}
	
	public void setInvoiceType(int val) {
		editor.putInt(INVOICE_TYPE, val);
		editor.commit();
	}	
	

	/*
	 * 默认退货地址
	 * */
	public String getDefaultReceiverId() {
		return sp.getString(DEFAULT_RECIVER_ID, "");
	}

	public void setDefaultReceiverId(String id) {
		editor.putString(DEFAULT_RECIVER_ID, id);
		editor.commit();
	}

	public String getDefaultReceiverName() {
		return sp.getString(DEFAULT_RECIVER_NAME, "");
	}

	public void setDefaultReceiverName(String name) {
		editor.putString(DEFAULT_RECIVER_NAME, name);
		editor.commit();
	}

	public String getDefaultReceiverTel() {
		return sp.getString(DEFAULT_RECIVER_TEL, "");
	}

	public void setDefaultReceiverTel(String tel) {
		editor.putString(DEFAULT_RECIVER_TEL, tel);
		editor.commit();
	}
	
	public String getDefaultReceiverAddress() {
		return sp.getString(DEFAULT_RECIVER_ADDRESS, "");
	}
	
	public void setDefaultReceiverAddress(String address) {
		editor.putString(DEFAULT_RECIVER_ADDRESS, address);
		editor.commit();
	}	
	
	/**
	 * All four keys are put first and committed once, so they reach disk in a single write instead
	 * of four.
	 */
	public void setDefaultReceiverPrefer(String id, String name, String tel, String address) {
		editor.putString(DEFAULT_RECIVER_ID, id);
		editor.putString(DEFAULT_RECIVER_NAME, name);
		editor.putString(DEFAULT_RECIVER_TEL, tel);
		editor.putString(DEFAULT_RECIVER_ADDRESS, address);
		editor.commit();
	}

	/*
	 * 推送配置
	 * */
	public boolean canPush() {
		// Defaults to true, so push is on for a fresh install or after clear().
		return sp.getBoolean(PUSH, true);
	}

	public void setPush(boolean val) {
		editor.putBoolean(PUSH, val);
		editor.commit();
	}

	public boolean canPushSound() {
		return sp.getBoolean(PUSH_SOUND, true);
	}

	public void setPushSound(boolean val) {
		editor.putBoolean(PUSH_SOUND, val);
		editor.commit();
	}

	public boolean canPushVibrate() {
		return sp.getBoolean(PUSH_VIBRATE, true);
	}

	public void setPushVibrate(boolean val) {
		editor.putBoolean(PUSH_VIBRATE, val);
		editor.commit();
	}

	public boolean canPushLight() {
		return sp.getBoolean(PUSH_LIGHT, true);
	}

	public void setPushLight(boolean val) {
		editor.putBoolean(PUSH_LIGHT, val);
		editor.commit();
	}

	public String getDynamicPageUrl() {
		return sp.getString(DYNAMIC_PAGE_URL, "");
	}

	public void setDynamicPageUrl(String url) {
		editor.putString(DYNAMIC_PAGE_URL, url);
		editor.commit();
	}

	public String getDynamicPageLink() {
		return sp.getString(DYNAMIC_PAGE_LINK, "");
	}

	public void setDynamicPageLink(String link) {
		editor.putString(DYNAMIC_PAGE_LINK, link);
		editor.commit();
	}
	
	public int getVersionCode() {
		// 0 when never set; this is also the value clear() keeps when the key was missing.
		return sp.getInt(VERSION_CODE, 0);
	}
	
	public void setVersionCode(int code) {
		editor.putInt(VERSION_CODE, code);
		editor.commit();
	}
	
	public String getOrderId() {
		// Both order ids default to "" when not stored.
		return sp.getString(ORDERID, "");
	}
	
	public void setOrderId(String orderId) {
		editor.putString(ORDERID, orderId);
		editor.commit();
	}
	public String getSampleOrderId() {
		return sp.getString(SAMPLE_ID, "");
	}

	public void setSampleOrderId(String sampleOrderId) {
		editor.putString(SAMPLE_ID, sampleOrderId);
		editor.commit();
	}
}
