/*
 * Replaces emoticon codes in text with image spans sized 18sp, and can also make web links
 * clickable.
 */
package com.dallara.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.text.util.Linkify;

import com.dallara.base.BaseApplication;
import com.dallara.entity.Expressions;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 把文字中的表情代码(f000~f107)替换成表情图片
 */
public class ExpressionUtil {

	/**
	 * Matches f0 plus any two digits, or f10 plus 0 to 7: 108 codes, found even inside longer
	 * words.
	 */
	private static final Pattern EXPRESSION = Pattern.compile("f0[0-9]{2}|f10[0-7]");

	/** 表情代码换成图片，原有的样式保留 */
	public static SpannableString getExpressionString(CharSequence text) {
		return replaceExpressions(BaseApplication.getInstance(), text);
	}

	/** 聊天内容：表情代码换成图片，网址可点击 */
	public static CharSequence getSpannableString(String text, Context context) {
		SpannableString span = replaceExpressions(context, text);
		// Links are added after the images, onto the same span.
		Linkify.addLinks(span, Linkify.WEB_URLS);
		return span;
	}

	private static SpannableString replaceExpressions(Context context, CharSequence text) {
		// Null text becomes an empty span; any spans already in the input are carried over by
		// SpannableString.
		SpannableString span = new SpannableString(text == null ? "" : text);
		int size = DisplayUtil.sp2px(context, 18);
		Matcher matcher = EXPRESSION.matcher(span);
		while (matcher.find()) {
			// f012 对应第12个表情
			int index = Integer.parseInt(matcher.group().substring(1));
			// The index runs from 0 to 107, so Expressions.expressionImgs needs at least 108
			// entries.
			Drawable drawable = context.getResources().getDrawable(Expressions.expressionImgs[index]);
			drawable.setBounds(0, 0, size, size);
			span.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return span;
	}
}
