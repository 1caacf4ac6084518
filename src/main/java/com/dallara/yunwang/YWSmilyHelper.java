package com.dallara.yunwang;

import android.widget.TextView;

/**
 * 显示阿里百川消息的文字内容
 */
public class YWSmilyHelper {

	private static YWSmilyHelper instance;

	public static YWSmilyHelper getInstance() {
		if (instance == null) {
			instance = new YWSmilyHelper();
		}
		return instance;
	}

	private YWSmilyHelper() {
	}

	public void setSmilyContent(String content, TextView textView) {
		textView.setText(content);
	}
}
