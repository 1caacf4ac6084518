/*
 * Starts activities by class, optionally with extras, and routes links clicked inside a WebView.
 */
package com.dallara.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * 页面跳转
 */
public class IntentUtils {

	public static void to(Context context, Class<?> cls) {
		context.startActivity(new Intent(context, cls));
	}

	public static void to(Context context, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(context, cls);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * 网页里的链接：与 pageUrl 同一主机的在 view 里打开，其他的交给手机上能打开它的应用
	 */
	public static void toLink(Context context, WebView view, String pageUrl, String url) {
		// The host comparison ignores case. A null pageUrl, or a url with no host, goes to the
		// external branch.
		String host = pageUrl == null ? null : Uri.parse(pageUrl).getHost();
		if (host != null && host.equalsIgnoreCase(Uri.parse(url).getHost())) {
			view.loadUrl(url);
		} else {
			try {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
}
