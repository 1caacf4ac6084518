/*
 * Shows a web page named by the intent's "url" and "title" extras inside a WebView, and lets the
 * page call back into the app through a JavaScript bridge. The "type" extra decides whether the
 * buy-history button is shown and whether the page reloads when a refresh broadcast arrives
 * through sync. Every link the page follows is handed to IntentUtils.toLink rather than loaded in
 * place, and the bridge methods open new instances of this screen, the login screen, a share
 * dialog, or tell other instances to refresh. The back key steps back through the page history
 * before it leaves the screen.
 */
package com.dallara.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.entity.SyncBundle;
import com.dallara.manager.MyActivityManager;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.IntentUtils;
import com.dallara.util.LogUtil;
import com.dallara.util.LoginChecker;
import com.dallara.util.OnClickUtil;
import com.dallara.util.ShareHelper;
import com.dallara.util.StrUtil;
import com.dallara.widget.dialog.ShareDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * JavaScript has to be on for the page and its bridge calls, hence the lint suppression.
 */
@SuppressLint("SetJavaScriptEnabled")
public class ZeroBuyActivity extends BaseActivity{
	
	public static final int TYPE_COMMEN = 0; // 普通功能分类页
	public static final int TYPE_MAIN   = 1; // 夺宝吧主页
	public static final int TYPE_BUY_HISTORY = 2; // 夺宝记录页面
	
	/**
	 * Defaults to the common type when the launching intent gives none.
	 */
	private int mType = TYPE_COMMEN;
	
	private ImageView iv_back;
	private TextView  tv_title;
	private TextView  tv_buy_history;
	private WebView wv;
	private ProgressBar pb;
	
	@Override
	protected int findContentView() {
		return R.layout.activity_zero_buy;
	}

	@Override
	protected void findViews() {
		iv_back = findAndCastView(R.id.iv_back);
		tv_title=(TextView) findViewById(R.id.tv_title);
		tv_buy_history = findAndCastView(R.id.tv_buy_histoy);
		wv=(WebView) findViewById(R.id.wv);
		pb = findAndCastView(R.id.progressbar);
	}

	@SuppressLint("AddJavascriptInterface")
	@Override
	protected void setViews(Bundle savedInstanceState) {
		Intent intent=getIntent();		
		tv_title.setText(intent.getStringExtra("title"));
		// Only the main type keeps the history button visible; INVISIBLE still reserves its space
		// in the layout.
		mType = intent.getIntExtra("type", TYPE_COMMEN);
		if(mType!=TYPE_MAIN){
			tv_buy_history.setVisibility(View.INVISIBLE);
		}
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setAppCacheEnabled(false); // 不使用缓存
		// Returning true stops the WebView from loading the link itself; IntentUtils.toLink gets
		// the view, this screen's starting URL and the clicked URL to decide what happens.
		wv.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtil.d("webUrl", url);
				IntentUtils.toLink(ZeroBuyActivity.this, view, getIntent().getStringExtra("url"), url);
				return true;
			}
		});
		wv.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar hides once progress reaches its maximum and is shown again when a later
				// load reports lower progress.
				if (newProgress == pb.getMax()) {
					pb.setVisibility(View.GONE);
				} else {
					if (pb.getVisibility() == View.GONE) {
						pb.setVisibility(View.VISIBLE);
					}
					pb.setProgress(newProgress);
				}
			}
			// Leaves alert handling to the default WebChromeClient behaviour.
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

		});
		// The phone number is added to the URL before the first load; sync repeats the same step
		// on refresh.
		String url = intent.getStringExtra("url");
		// 添加手机号参数
		url = StrUtil.addTelToUrl(url);
		// Registers this activity under the name "Cpp"; the page can call only the methods marked
		// @JavascriptInterface.
		wv.addJavascriptInterface(this, "Cpp");
		wv.loadUrl(url);
		
		LogUtil.d("weburl", url);
	}

	@Override
	protected void registerListeners() {
		View.OnClickListener listener=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps that come too soon after the previous one are dropped.
				if(OnClickUtil.isTooFast()){
					return;					
				}
				switch (v.getId()) {
				case R.id.iv_back:
					finish();
					break;
				case R.id.tv_buy_histoy:
					MobclickAgent.onEvent(ZeroBuyActivity.this, "zero_my_history");
					if(LoginChecker.loginCheck(ZeroBuyActivity.this)){
						// Derives the history page from this screen's URL by replacing every
						// "index" with "db-list", then opens it as a new instance of the
						// buy-history type.
						String url = getIntent().getStringExtra("url").replace("index", "db-list");
						Intent intent = new Intent(ZeroBuyActivity.this, ZeroBuyActivity.class);
						intent.putExtra("title", "夺宝记录");
						intent.putExtra("url", url);
						intent.putExtra("type", TYPE_BUY_HISTORY);
						startActivity(intent);						
					}
					break;
				default:
					break;
				}
			}
		};
		iv_back.setOnClickListener(listener);	
		tv_buy_history.setOnClickListener(listener);
		wv.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				// Downloads are not handled in the WebView; the URL is passed to whatever app
				// handles ACTION_VIEW for it.
				Uri uri=Uri.parse(url);
				Intent intent=new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		/**
		 * 重写返回键
		 */
		wv.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only a key-down of Back with page history goes back in the WebView; returning
				// false otherwise lets the activity handle Back and close.
				if(event.getAction()==KeyEvent.ACTION_DOWN&&keyCode==KeyEvent.KEYCODE_BACK&&wv.canGoBack()){
					wv.goBack();
					return true;
				}
				return false;
			}
		});
	}

	@Override
	protected void doOtherEvents() {
	
	}
	/**
	 * Called from the page to open a link in a new instance of this screen; with no "type" extra
	 * it opens as the common type.
	 */
	@JavascriptInterface
	public void toAllUrl(String title,String url){
		Intent intent=new Intent(ZeroBuyActivity.this,ZeroBuyActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		startActivity(intent);
	}
	@JavascriptInterface
	public void gotoLogin(){
		startActivity(new Intent(ZeroBuyActivity.this,IdentifyLoginActivity.class));
	}
	/**
	 * On login, the phone number is passed to the page's sendUserPhone function; on a refresh
	 * broadcast, only main and buy-history screens reload, and common screens ignore it.
	 */
	@Override
	public void sync(SyncBundle bundle) {
		if (bundle.getType() == SyncBundle.TYPE_JUST_LOGIN) {
			// The phone is joined into the script as a bare literal, not in quotes.
			wv.loadUrl("javascript:sendUserPhone("+PrefersConfig.getInstance().getAccountPhone()+")");
		} else if (bundle.getType() == SyncBundle.TYPE_REFRESH_ZERO_BUY 
				&& mType != TYPE_COMMEN) { // 刷新页面
			String url = getIntent().getStringExtra("url");
			url = StrUtil.addTelToUrl(url);
			wv.loadUrl(url);
		}
	}
	
	@JavascriptInterface
	public void shareWithTitleContentUrl(String title, String content, String url) {
		// Adds the right separator before memberId: "a.html" becomes "a.html?memberId=…",
		// "a.html?x=1" becomes "a.html?x=1&memberId=…", and a URL already ending in "?" or "&"
		// gets nothing added.
		if(!url.contains("?")) {
			url += "?";
		} else if (!url.endsWith("?") && !url.endsWith("&")) {
			url += "&";
		}
		final String newUrl = url + "memberId=" + PrefersConfig.getInstance().getAccountId();
		// The page calls in on the bridge's thread; the dialog is made and shown on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final ShareDialog dialog = new ShareDialog(ZeroBuyActivity.this);
				dialog.setItemListener(new ShareDialog.ShareItemListener() {
					@Override
					public void onItemClick(int position) {
						// The first dialog item passes true to ShareHelper.toWechat and every
						// other item passes false, with the same link, title and content.
						if (position == 0) {
							ShareHelper.toWechat(true, newUrl, title, content, null);
						} else {
							ShareHelper.toWechat(false, newUrl, title, content, null);
						}
					}
				});
				dialog.show();
			}
		});
		
	}
	
	@JavascriptInterface
	public void comBackward() {
		// The open lottery pages reload their web views, which only the UI thread may do.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The broadcast is sent before finish, so other open instances of this screen
				// reload while this one closes.
				MyActivityManager.getInstance().sync(new SyncBundle(SyncBundle.TYPE_REFRESH_ZERO_BUY));
				finish();
			}
		});
	}
	
	/**
	 * 刷新页面
	 */
	public void justRefresh() {
		// Calls the page's own refreshBrowse function rather than reloading the URL.
		wv.loadUrl("javascript:refreshBrowse()");
	}
	
}
