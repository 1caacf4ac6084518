/*
 * Hosts a WebView that shows the page whose address arrives in the url extra, with a title chosen
 * by inType and a top progress bar. The settings enable JavaScript and DOM storage and skip the
 * cache, and a JsHandler is exposed to page scripts under the name Cpp. Every link the page
 * follows is handed to IntentUtils.toLink together with the starting url. The page is loaded again
 * on each onResume, so returning to this screen reloads it.
 */
package com.dallara.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.entity.JsHandler;
import com.dallara.util.IntentUtils;

public class TeaWebDetailActivity extends BaseActivity
{
	private TextView back;
	private WebView webview;
	private String url;
	private ProgressBar pb;
	private TextView title;
	private String inType;

	@Override
	protected int findContentView() 
	{
		return R.layout.activity_tea_web;
	}

	@Override
	protected void findViews()
	{
		webview = findAndCastView(R.id.webView);
		back = findAndCastView(R.id.back);
		title = findAndCastView(R.id.title);
		pb = findAndCastView(R.id.progressbar);
	}

	@Override
	protected void setViews(Bundle savedInstanceState)
	{
		isWeb = true;
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.getSettings().setAppCacheEnabled(true);
		webview.getSettings().setSupportZoom(true); // 支持屏幕缩放
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setDomStorageEnabled(true);
		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webview.getSettings().setLoadWithOverviewMode(true);

		webview.setWebViewClient(new WebViewClient() {
			// 同一主机的链接在当前WebView中打开
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				IntentUtils.toLink(TeaWebDetailActivity.this, view, getIntent().getStringExtra("url"), url);
				// Returning true stops the WebView from loading the address itself, leaving
				// navigation to IntentUtils.toLink.
				return true;
			}
		});
		webview.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{
				// Reaching the bar's maximum hides it; any lower value shows it again and updates
				// it, so a new load brings the bar back.
				if (newProgress == pb.getMax())
				{
					pb.setVisibility(View.GONE);
				} 
				else
				{
					if (pb.getVisibility() == View.GONE) 
					{
						pb.setVisibility(View.VISIBLE);
					}
					pb.setProgress(newProgress);
				}
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result)
			{
				return super.onJsAlert(view, url, message, result);
			}
		});
		webview.addJavascriptInterface(new JsHandler(this, 0),"Cpp");
	}

	@Override
	protected void registerListeners()
	{
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	@Override
	protected void doOtherEvents()
	{
		url = getIntent().getStringExtra("url");
		inType = getIntent().getStringExtra("inType");
		// A missing inType keeps the layout's default title; any value other than sample gets the
		// second title.
		if(inType!=null)
		{
			if(inType.equals("sample"))
			{
				title.setText("派发样品");
			}
			else
			{
				title.setText("茶话会");
			}
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// url is read in doOtherEvents; loading here means every resume reloads the page from the
		// network, since the cache mode skips the cache.
		webview.loadUrl(url);
	}
}
