/*
 * Holds the settings for opening one web page and, optionally, sharing it. These are the page
 * title and URL, a share flag, share link, title, description and photo, a type code, and name,
 * tel and address for a contact-style entry. Each constructor fills a different subset of fields
 * and leaves the rest null, with canShare at CANOT and type at TYPE_COMMON. Instances cross
 * Android component boundaries as a Parcelable, so writeToParcel and the Parcel constructor must
 * handle the same eleven fields in the same order. The share getters fall back to the page URL or
 * title when share values are empty.
 */
package com.dallara.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class JustWebConfig implements Parcelable {
	
	/**
	 * Values for canShare; IsCanShare returns true only for CAN, so any other int, not just CANOT,
	 * means the page can't be shared.
	 */
	public final static int CAN = 0;
	public final static int CANOT = 1;
	
	/**
	 * Type codes carried in type; nothing here checks them, so any int is accepted and passed
	 * through the parcel unchanged.
	 */
	public final static int TYPE_COMMON = 0;
	public final static int TYPE_EXCHANGE = 2;		//积分兑换的
	public final static int TYPE_PREPURCHASE = 3;	//团购预约的
	public final static int TYPE_HOT_SALE = 4;		//商品特价抢购的
	public final static int TYPE_TRY_DRINK = 5;
	public final static int TYPE_NEARBY = 6;		//附近的卖家
	public final static int TYPE_NOTIFICATION = 9;	//消息通知的
	public final static int TYPE_COIN = 10;		// 茶币详情页面
	public final static int TYPE_TEA_SAMPLE = 11;
	private String title;
	private String url;
	/**
	 * Defaults to CANOT, so the constructors that take no canShare argument produce a page that
	 * can't be shared.
	 */
	private int canShare = CANOT;
	private String shareUrl;
	private String shareDescribe;
	private int type = TYPE_COMMON;
	private String sharePhotoUrl;
	private String shareTitle;
	private String name;
	private String tel;
	private String address;
	
	/**
	 * Android calls this to rebuild an instance from a Parcel and to allocate typed arrays of it.
	 */
	public static final Creator<JustWebConfig> CREATOR = new Creator<JustWebConfig>() {
		
		@Override
		public JustWebConfig createFromParcel(Parcel source) {
			return new JustWebConfig(source);
		}

		@Override
		public JustWebConfig[] newArray(int size) {
			return new JustWebConfig[size];
		}
	};
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them. Parcel values are positional,
	 * so changing one side alone shifts every later read; for example, reading type before
	 * shareDescribe would take the description's slot as an int.
	 */
	public JustWebConfig(Parcel in) {
		this.title = in.readString();
		this.url = in.readString();
		this.canShare = in.readInt();
		this.shareUrl = in.readString();
		this.shareDescribe = in.readString();
		this.type = in.readInt();
		this.sharePhotoUrl = in.readString();
		this.shareTitle = in.readString();
		
		this.name = in.readString();
		this.tel = in.readString();
		this.address = in.readString();
	}
	
	/**
	 * canShare stays CANOT and type stays TYPE_COMMON; all share fields are null, so the share
	 * getters fall back to url and title.
	 */
	public JustWebConfig(String title, String url) {
		this.title = title;
		this.url = url;
	}
	
	/**
	 * @param canShare：是否能够分享（CAN 或 CANOT）
	 */
	public JustWebConfig(String title, String url, int canShare) {
		this.title = title;
		this.url = url;
		this.canShare = canShare;
	}

	/**
	 * @param shareDescribe：分享的描述内容
	 */
	public JustWebConfig(String title, String url, int canShare, String shareUrl, String shareDescribe, int type) {
		this.title = title;
		this.url = url;
		this.canShare = canShare;
		this.shareUrl = shareUrl;
		this.shareDescribe = shareDescribe;
		this.type = type;
	}
	
	/**
	 * @param shareDescribe：分享的描述内容
	 */
	public JustWebConfig(String title, String url, int canShare, String shareUrl, String shareTitle, String shareDescribe, String sharePhotoUrl, int type) {
		this.title = title;
		this.url = url;
		this.canShare = canShare;
		this.shareUrl = shareUrl;
		this.shareTitle = shareTitle;
		this.shareDescribe = shareDescribe;
		this.sharePhotoUrl = sharePhotoUrl;
		this.type = type;
	}
	
	/**
	 * Contact-style entry: url and the share fields stay null. getShareUrl therefore returns null,
	 * and getShareDescribe and getShareTitle return title.
	 */
	public JustWebConfig(String title, String name, String tel, String address,  int type) {
		this.title = title;
		this.name = name;
		this.tel = tel;
		this.address = address;
		this.type = type;
	}
	
	@Override
	public int describeContents() {
		// Zero means the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must stay in step with the Parcel constructor; name, tel and address
		// come last.
		dest.writeString(this.title);
		dest.writeString(this.url);
		dest.writeInt(this.canShare);
		dest.writeString(this.shareUrl);
		dest.writeString(this.shareDescribe);
		dest.writeInt(this.type);
		dest.writeString(this.sharePhotoUrl);
		dest.writeString(this.shareTitle);
		
		dest.writeString(this.name);
		dest.writeString(this.tel);
		dest.writeString(this.address);
	}

	public String getTitle() {
		return title;
	}
	
	public String getUrl() {
		return url;
	}
	
	public boolean IsCanShare() {
		if (canShare == CAN) {
			return true;
		}else {
			return false;
		}
	}
	
	// 未设置分享链接时，以页面链接作为分享链接并记住
	public String getShareUrl() {
		if (shareUrl == null || shareUrl.trim().isEmpty()) {
			shareUrl = this.url;
		}
		return shareUrl;
	}
	
	// 未设置分享描述时，以标题作为分享描述并记住
	public String getShareDescribe() {
		// TextUtils.isEmpty treats only null and "" as empty, so a whitespace-only description is
		// kept, unlike in getShareUrl.
		if (TextUtils.isEmpty(shareDescribe)) {
			shareDescribe = this.title;
		}
		return shareDescribe;
	}
	
	public int getType() {
		return type;
	}
	
	/**
	 * Only setter here; type can change after construction and the new value is what gets
	 * parcelled.
	 */
	public void setType(int type) {
		this.type = type;
	}
	
	public String getSharePhotoUrl() {
		return sharePhotoUrl;
	}
	
	/**
	 * Unlike the two getters above, this fallback is not stored, so shareTitle stays empty and a
	 * parcel still carries the empty value.
	 */
	public String getShareTitle() {
		if (TextUtils.isEmpty(shareTitle)) {
			return this.title;
		} else {
			return shareTitle;
		}
	}
	
	public String getName() {
		return name;
	}

	public String getTel() {
		return tel;
	}

	public String getAddress() {
		return address;
	}

}
