/*
 * Static helpers for display text and small checks: they slice and mask strings, turn timestamps
 * into relative labels, format distances, prices, scores and countdowns, and hash or encode data.
 * The methods share no state; the only lasting effect is isFirstStart, which writes a preference
 * flag. Date-parsing helpers build a fresh formatter per call, and several cut label pieces from
 * the input string by character position rather than reformatting the parsed date.
 */
package com.dallara.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.dallara.manager.PrefersConfig;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.codec.binary.Base64;

public class StrUtil {
	/**
	 * 将图片URL转换成图片名称
	 * 
	 * @param url
	 * @return String
	 */
	public static String getNameFromUrl(String url) {
		// Returns the text after the last slash, e.g. "a/b/c.png" gives "c.png"; empty input or no
		// slash gives null.
		String imageName = null;
		if ((!TextUtils.isEmpty(url)) && url.lastIndexOf("/") != -1) {
			imageName = url.substring(url.lastIndexOf("/") + 1);
		}

		return imageName;
	}

	/**
	 * 格式化茶集上发布的所有的时间
	 * 
	 * @param timeStr
	 * @return
	 */
	public static String formatTeaPublishTime(String timeStr) {

		String str = null;
		if (!TextUtils.isEmpty(timeStr)) {
			Calendar nowCalendar = Calendar.getInstance();
			SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat
					.getInstance();
			// The label is cut from the input by position: "今天" plus chars 11-16 on the same day,
			// "MM-dd HH:mm" within the same year, otherwise the first 16 chars; a parse failure or
			// an input under 16 chars ends in the catch and returns null.
			sdf.applyPattern("yyyy-MM-dd HH:mm");
			try {
				Date date = sdf.parse(timeStr);
				Calendar previousCalendar = Calendar.getInstance();
				previousCalendar.setTime(date);
				if (nowCalendar.get(Calendar.YEAR) == previousCalendar
						.get(Calendar.YEAR)) {// 同一年
					if (nowCalendar.get(Calendar.DAY_OF_YEAR) == previousCalendar
							.get(Calendar.DAY_OF_YEAR)) {// 同一天
						str = "今天" + timeStr.substring(11, 16);
					} else {
						str = timeStr.substring(5, 16);
					}
				} else {
					str = timeStr.substring(0, 16);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return str;
	}

	/***
	 * 判断现在是否处于活动时间
	 * 
	 * @param beginTime
	 *            活动开始时间
	 * @param endTime
	 *            活动结束时间
	 * @return true 表示处于活动时间 false表示不是活动时间
	 */
	public static boolean isBetweenTime(String beginTime, String endTime) {
		SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat
				.getInstance();
		sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
		try {
			Date beginTimeDate = sdf.parse(beginTime);
			Date entTimeDate = sdf.parse(endTime);
			Date nowTimeDate = new Date();
			// Both bounds are exclusive, and an unparseable bound gives false.
			if ((nowTimeDate.after(beginTimeDate))
					&& nowTimeDate.before(entTimeDate)) {
				return true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 通过logo的url获取logo的存放文件夹
	 * 
	 * @param imagePath
	 * @return String
	 */
	public static String getFolderPath(String imagePath) {
		String folderPath = "";
		if (TextUtils.isEmpty(imagePath)) {
			folderPath = "";
		} else if (imagePath.lastIndexOf("/") != -1) {
			// E.g. "a/b/c.png" gives "a/b"; empty input or no slash gives "".
			folderPath = imagePath.substring(0, imagePath.lastIndexOf("/"));
		}
		return folderPath;

	}

	/**
	 * 将电话号码中间四位显示为*
	 * 
	 * @param tel
	 * @return String
	 */
	public static String formatTel(String tel) {
		String cutTel = null;
		if (tel != null) {
			if (tel.length() >= 11) {
				// Chars 3 to 6 become "****", so an 11-digit number keeps three leading and four
				// trailing digits; shorter input and null pass through unchanged.
				cutTel = tel.substring(0, 3) + "****" + tel.substring(7);
			} else {
				cutTel = tel;
			}
		} else {
			cutTel = tel;
		}
		return cutTel;
	}

	/**
	 * 得到时间
	 * 
	 * @param source
	 * @return String
	 */
	public static String getDate(String source) {
		String data = null;
		if (!TextUtils.isEmpty(source)) {
			// A non-empty source under 10 chars throws, since nothing catches the substring call
			// here.
			data = source.substring(0, 10);
		}
		return data;
	}

	/**
	 * 格式化茶集上的距离，小于1km时以米为单位，精确到米；小于10km时以km为单位，保留两位小数；否则以km为单位，精确到千米
	 * 
	 * @param distance
	 * @return
	 */
	public static String formatTeaDistance(String distance) {
		if (TextUtils.isEmpty(distance)) {
			return "距离未知";
		} else {
			String resultStr = "距离未知";
			try {
				double distanceDouble = Double.parseDouble(distance);
				// Input is kilometres, truncated to whole metres: "0.3" gives "300m", "0.04" gives
				// 40 and so "小于50m". From 1 km the double is used instead: "2.5" gives "2.50km",
				// "12.7" truncates to "12km"; non-numeric text keeps "距离未知".
				int distanceInt = (int) (distanceDouble * 1000);
				if (distanceInt < 1000) {// 小于1千米
					if (distanceInt >= 50) {
						resultStr = distanceInt + "m";
					} else {
						resultStr = "小于50m";
					}
				} else {
					if (distanceDouble < 10) {
						DecimalFormat df = new DecimalFormat("0.00");
						resultStr = df.format(distanceDouble) + "km";
					} else {
						resultStr = (int) (distanceDouble) + "km";
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultStr;
		}

	}

	public static String bitmapToString(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		} else {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
			return new String(Base64.encodeBase64(stream.toByteArray()));
		}
	}

	public static String showChatTime(String nowTime, String previousTime) {
		String str = null;
		SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat
				.getInstance();
		sdf.applyPattern("yyyy-MM-dd HH:mm:ss");

		try {
			Date nowDate = sdf.parse(nowTime);
			// A gap of at most 300 s, including a negative one, returns null so no time label is
			// shown; a null previousTime skips this check.
			if (previousTime != null) {
				Date previousDate = sdf.parse(previousTime);
				long time = nowDate.getTime() - previousDate.getTime();
				if (time <= 300 * 1000) {
					return str;
				}
			}
			Calendar nowCalendar = Calendar.getInstance();
			Calendar previousCalendar = Calendar.getInstance();
			// previousCalendar holds the parsed nowTime and nowCalendar the current clock, so
			// every label is relative to the present.
			previousCalendar.setTime(nowDate);
			boolean sameYear = previousCalendar.get(Calendar.YEAR) == nowCalendar
					.get(Calendar.YEAR);
			if (sameYear && previousCalendar.get(Calendar.DAY_OF_YEAR) == nowCalendar
					.get(Calendar.DAY_OF_YEAR)) {// 同一天
				str = "今天" + nowTime.substring(11, 16);
			} else if (sameYear && previousCalendar.get(Calendar.DAY_OF_YEAR) == nowCalendar
					.get(Calendar.DAY_OF_YEAR) - 1) {// 一天前
				str = "昨天" + nowTime.substring(11, 16);
			} else if (sameYear && previousCalendar.get(Calendar.WEEK_OF_YEAR) == nowCalendar
					.get(Calendar.WEEK_OF_YEAR)) {// 同一周
				str = getWeekStr(previousCalendar.get(Calendar.DAY_OF_WEEK))
						+ nowTime.substring(11, 16);
			} else {
				str = nowTime.substring(0, 19);

			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return str;
	}

	/**
	 * Follows Calendar.DAY_OF_WEEK, 1 being Sunday and 7 Saturday; other values keep "周一".
	 */
	public static String getWeekStr(int DayOfWeek) {
		String str = "周一";
		switch (DayOfWeek) {
		case 1:
			str = "周日";
			break;
		case 2:
			str = "周一";
			break;
		case 3:
			str = "周二";
			break;
		case 4:
			str = "周三";
			break;
		case 5:
			str = "周四";
			break;
		case 6:
			str = "周五";
			break;
		case 7:
			str = "周六";
			break;
		}
		return str;
	}

	public static boolean addressHasIllegalChar(String address) {
		// Checks the same seven characters that formatReceiverAddress strips; a null address
		// throws.
		if (address.contains("“") || address.contains("”")
				|| address.contains("’") || address.contains("‘")
				|| address.contains("\"") || address.contains("'")
				|| address.contains("\n")) {
			return true;
		}
		return false;
	}

	public static String formatReceiverAddress(String address) {
		return address.replaceAll("[\n'\"‘’“”]", "");
	}

	// 剩余支付时间
	public static String leftPayTime(long left) {
		String time = "";
		// Minutes are not capped at 59, e.g. 3725 s gives "62:05".
		long min = left / 60;
		long sec = left % 60;
		if (min < 10) {
			time = time + "0" + min + ":";
		} else {
			time = time + min + ":";
		}
		if (sec < 10) {
			time = time + "0" + sec;
		} else {
			time = time + sec;
		}
		return time;
	}

	// 剩余支付时间
	public static String leftPayTime2(long left) {
		String time = "";
		long h = left / 3600;
		// E.g. 3725 s: h=1, min=(3725-3600)/60=2, sec=5, giving "01:02:05".
		long min = (left - 3600 * h) / 60;
		long sec = left % 60;
		if (h < 10) {
			time = time + "0" + h + ":";
		} else {
			time = time + h + ":";
		}
		if (min < 10) {
			time = time + "0" + min + ":";
		} else {
			time = time + min + ":";
		}
		if (sec < 10) {
			time = time + "0" + sec;
		} else {
			time = time + sec;
		}
		return time;
	}

	public static String getStateStr(String stateCode) {
		String str = "";
		// Codes outside "0" to "7" give "", while a null code throws.
		if (stateCode.equals("0")) {
			str = "已取消";
		} else if (stateCode.equals("1")) {
			str = "待付款";
		} else if (stateCode.equals("2")) {
			str = "待发货";
		} else if (stateCode.equals("3")) {
			str = "待收货";
		} else if (stateCode.equals("4")) {
			str = "待评价";
		} else if (stateCode.equals("5")) {
			str = "完成";
		} else if (stateCode.equals("6")) {
			str = "售后中";
		} else if (stateCode.equals("7")) {
			str = "售后完成";
		} else {
			str = "";
		}
		return str;
	}

	/***
	 * 价格专用
	 * 
	 * @param origin
	 * @return
	 */
	public static String getPriceStr(String origin) {
		double price = 0.0;
		try {
			// Null or unparseable input falls back to 0, giving "0.00"; digits and separator
			// follow the default locale.
			price = Double.parseDouble(origin);
		} catch (Exception e) {
		}

		DecimalFormat df = new DecimalFormat("0.00");
		return df.format(price);
	}

	/***
	 * 价格专用
	 * 
	 * @param origin
	 * @return
	 */
	public static String getPriceStr(double origin) {
		DecimalFormat df = new DecimalFormat("0.00");
		return df.format(origin);
	}

	/***
	 * 评分专用
	 * 
	 * @param origin
	 * @return
	 */
	public static String getScoreStr(String origin) {
		double price = 0.0;
		try {
			// Same fallback to 0 as getPriceStr, but with one decimal, so "4" gives "4.0".
			price = Double.parseDouble(origin);
		} catch (Exception e) {
		}

		DecimalFormat df = new DecimalFormat("0.0");
		return df.format(price);
	}

	/**
	 * 自动确认收货时间剩余
	 * 
	 * @return
	 */
	public static String getAutoReceiveLeftTime(String delivery) {
		String time = "";
		SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat
				.getInstance();
		sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
		try {
			Date deliveryTime = sdf.parse(delivery);
			Calendar deliveryCalendar = Calendar.getInstance();
			deliveryCalendar.setTime(deliveryTime);
			// Auto-receipt is due 15 days after delivery; left counts the seconds from now until
			// then.
			deliveryCalendar.add(Calendar.DAY_OF_YEAR, 15);

			int left = (int) ((deliveryCalendar.getTimeInMillis() - Calendar
					.getInstance().getTimeInMillis()) / (double) 1000);
			int day = left / (3600 * 24);
			// Adding 0.5 before rounding pushes even a whole hour up: left=90000 gives day 1 and a
			// 3600 s remainder, round(1.5)=2, so "1天2时"; a zero day count is omitted, and
			// unparseable input gives "15天".
			int hour = (int) Math
					.round((left - (day * 3600 * 24)) / 3600.0 + 0.5);
			if (day != 0) {
				time = time + day + "天";
			}
			time = time + hour + "时";
		} catch (ParseException e) {
			time = "15天";
			e.printStackTrace();
		}
		return time;

	}

	public static String addTelToUrl(String url) {
		if (LoginChecker.isLogined()) {
			// Uses "&" when the URL already has a query and "?" otherwise; logged-out callers get
			// the URL back unchanged.
			if (url.contains("?")) {
				url = url
						+ ("&phoneNum=" + PrefersConfig.getInstance()
								.getAccountPhone());
			} else {
				url = url
						+ ("?phoneNum=" + PrefersConfig.getInstance()
								.getAccountPhone());
			}
		}
		return url;
	}

	public static boolean isEmpty(String str) {
		if (str == null || str.equals("")) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isFirstStart(Context context) {
		boolean result = false;
		SharedPreferences preferences = context.getSharedPreferences(
				"SHARE_APP_TAG", android.app.Activity.MODE_PRIVATE);
		// The flag defaults to true and is written false on its first read, so only the first call
		// returns true until the app data is cleared; a second call in the same launch already
		// returns false.
		Boolean isFIRST = preferences.getBoolean("FIRSTStart", true);
		if (isFIRST) {
			preferences.edit().putBoolean("FIRSTStart", false).apply();
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	public static boolean compare(String s1, String s2) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault()); // 设置时间格式
		Date date1 = null;
		Date date2 = null;
		long diff = 0;
		try {
			date1 = df.parse(s1);
			date2 = df.parse(s2);
			diff = date1.getTime() - date2.getTime(); // 将时间转换成毫秒
		} catch (Exception e) {
		}

		// If either string fails to parse, diff stays 0 and the result is false.
		if (diff > 0) {
			return true;
		} else {
			return false;
		}
	}

	public static int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.widthPixels;
	}

	public static String toMD5(String str) {
		StringBuffer buf = new StringBuffer();
		String result = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(str.getBytes());
			byte b[] = md.digest();
			int i;
			// Negative bytes get 256 added and values under 16 a leading zero, e.g. -1 gives "ff"
			// and 5 gives "05", so 32 hex chars result before upper-casing; any exception returns
			// null.
			for (int offset = 0; offset < b.length; offset++) {
				i = b[offset];
				if (i < 0)
					i += 256;
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}
			result = buf.toString().toUpperCase();
		} catch (Exception e) {

		}
		return result;
	}

}
