/*
 * Builds a styled copy of a search result in which the first case-insensitive match of the search
 * text gets a highlight color and the rest a normal color. Both overloads share the same steps.
 * The first uses the black and black_little color resources, and the second takes color resource
 * IDs from the caller.
 */
package com.dallara.util;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.norveren.activity.R;

import java.util.Locale;

public class PublicAction {

	public static SpannableStringBuilder getColorString(String resultStr, String searchText, Activity activity) {
		// Both strings are lowercased with Locale.US so matching ignores case the same way on any
		// device locale. The offset found in the lowercased copy is then applied to the original
		// text.
		int tempStart = resultStr.toLowerCase(Locale.US).indexOf(searchText.toLowerCase(Locale.US));
		SpannableStringBuilder style = new SpannableStringBuilder(resultStr);
		if(tempStart == -1) {
			//不包含
			style.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.black)), 0, resultStr.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		} else {
			// Example: resultStr "GreenTea" with searchText "tea" gives tempStart 5, so 0-5 is
			// normal, 5-8 highlighted and 8-8 normal. An empty searchText matches at 0 and
			// highlights nothing.
			style.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.black)), 0, tempStart,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			style.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.black_little)), tempStart,
					tempStart + searchText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			style.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.black)), tempStart + searchText.length(),
					resultStr.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		return style;
	}
	
	/**
	 * colorNormal and colorSelected are resource IDs resolved through the activity's resources,
	 * not raw color values.
	 */
	public static SpannableStringBuilder getColorString(String resultStr, String searchText, Activity activity, int colorNormal, int colorSelected) {
		int tempStart = resultStr.toLowerCase(Locale.US).indexOf(searchText.toLowerCase(Locale.US));
		SpannableStringBuilder style = new SpannableStringBuilder(resultStr);
		if(tempStart == -1) {
			//不包含
			style.setSpan(new ForegroundColorSpan(activity.getResources().getColor(colorNormal)), 0, resultStr.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		} else {
			style.setSpan(new ForegroundColorSpan(activity.getResources().getColor(colorNormal)), 0, tempStart,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			style.setSpan(new ForegroundColorSpan(activity.getResources().getColor(colorSelected)), tempStart,
					tempStart + searchText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			style.setSpan(new ForegroundColorSpan(activity.getResources().getColor(colorNormal)), tempStart + searchText.length(),
					resultStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		return style;
	}
}
