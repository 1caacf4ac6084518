/*
 * Shows a scene's detail page in a WebView and offers actions around it. The page is loaded from
 * the "url" extra, with JavaScript and DOM storage enabled and a JsHandler exposed to scripts as
 * "Cpp". A progress bar follows loading, and every link the page navigates to is handed to
 * IntentUtils. The buttons open the pack show screen, a comment web page, the DIY editor (only
 * after a login check) or a share dialog. Sharing first tries to fetch a 200x200 thumbnail from
 * the "shareBmpUrl" extra on a background task, then builds the share link when the user picks an
 * item.
 */
package com.dallara.diy.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.activity.JustWebActivity;
import com.dallara.base.BaseActivity;
import com.dallara.entity.JsHandler;
import com.dallara.entity.JustWebConfig;
import com.dallara.http.AbHttpTask;
import com.dallara.util.IntentUtils;
import com.dallara.util.LoginChecker;
import com.dallara.util.ShareHelper;
import com.dallara.widget.dialog.ShareDialog;

import java.util.concurrent.ExecutionException;

public class DiySceneDetailActivity extends BaseActivity {
	
	private WebView mWv;
	private ProgressBar mPb;
	private ImageView mIvBack, mIvShare;
	private LinearLayout mLlPackShow, mLlOtherDiy;
	private TextView mTvSelfDiy;

	@Override
	protected int findContentView() {
		return R.layout.activity_diy_scene_detail;
	}

	@Override
	protected void findViews() {
		mIvBack = findAndCastView(R.id.iv_back);
		mIvShare = findAndCastView(R.id.iv_share);
		mPb = findAndCastView(R.id.progressbar);
		mWv = findAndCastView(R.id.wv);
		mLlPackShow = findAndCastView(R.id.ll_pack_show);
		mLlOtherDiy = findAndCastView(R.id.ll_other_diy);
		mTvSelfDiy = findAndCastView(R.id.tv_self_diy);
	}

	@SuppressLint("AddJavascriptInterface")
	@Override
	protected void setViews(Bundle savedInstanceState) {
		mWv.getSettings().setJavaScriptEnabled(true);
		mWv.getSettings().setDomStorageEnabled(true);
		mWv.getSettings().setAppCacheEnabled(false);
		
		mWv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				IntentUtils.toLink(DiySceneDetailActivity.this, view, getIntent().getStringExtra("url"), url);
				return true;
			}
		});
		
		mWv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar hides once progress reaches its maximum and reappears on any later load
				// that is still in progress.
				if(newProgress == mPb.getMax()){
					mPb.setVisibility(View.GONE);
				}else{
					if (mPb.getVisibility() == View.GONE) {
						mPb.setVisibility(View.VISIBLE);
					}
					mPb.setProgress(newProgress);
				}
			}
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});
		
		// Page scripts call into JsHandler under the name "Cpp".
		mWv.addJavascriptInterface(new JsHandler(this, 0), "Cpp"); // 供网页js通过Cpp调用
		String url = getIntent().getStringExtra("url");
		mWv.loadUrl(url);
	}

	@Override
	protected void registerListeners() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.iv_back:
					finish();
					break;
					
				case R.id.iv_share:
					getshareBmp();
					break;
					
				case R.id.ll_pack_show:
					Intent packIntent = new Intent(DiySceneDetailActivity.this, DiyPackShowActivity.class);
					packIntent.putExtra("sceneId", getIntent().getStringExtra("sceneId"));
					startActivity(packIntent);
					break;
					
				case R.id.ll_other_diy:
					Intent commentIntent = new Intent(DiySceneDetailActivity.this, JustWebActivity.class);
					// The comment page gets the current sceneId as a query parameter and is opened
					// through JustWebActivity with the given title.
					JustWebConfig config = new JustWebConfig("评价", "http://static.example/common/dzpingjia/dzpingjia.html?sceneId=" + getIntent().getStringExtra("sceneId"));
					commentIntent.putExtra("config", config);
					startActivity(commentIntent);
					break;
					
				case R.id.tv_self_diy:
					// The editor opens only when LoginChecker.loginCheck returns true.
					if (LoginChecker.loginCheck(DiySceneDetailActivity.this)) {
						Intent diyIntent = new Intent(DiySceneDetailActivity.this, DiyEditActivity.class);
						diyIntent.putExtra("sceneId", getIntent().getStringExtra("sceneId"));
						startActivity(diyIntent);
					}
					break;
				}
			}
		};
		
		mIvBack.setOnClickListener(listener);
		mIvShare.setOnClickListener(listener);
		mLlPackShow.setOnClickListener(listener);
		mLlOtherDiy.setOnClickListener(listener);
		mTvSelfDiy.setOnClickListener(listener);
	}

	@Override
	protected void doOtherEvents() {
	
	}
	
	private void getshareBmp() {
		final String shareBmpUrl = getIntent().getStringExtra("shareBmpUrl");
		// With no thumbnail URL the dialog opens at once without an image.
		if(TextUtils.isEmpty(shareBmpUrl)){
			shareToFriend(null);
		}else{
			AbHttpTask.getInstance().addTask(new Runnable() {
				@Override
				public void run() {
					try {
						// Glide's get() blocks until the bitmap is ready, so this runs on an
						// AbHttpTask task; the result goes back to the UI thread, where the dialog
						// is created.
						final Bitmap bmp = Glide.with(DiySceneDetailActivity.this)
												.load(shareBmpUrl)
												.asBitmap()
												.centerCrop()
												.into(200, 200)
												.get();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								shareToFriend(bmp);
							}
						});
					} catch (InterruptedException e) {
						e.printStackTrace();
						shareWithoutBmpOnUi();
					} catch (ExecutionException e) {
						e.printStackTrace();
						shareWithoutBmpOnUi();
					}
				}
			});
		}
	}
	
	private void shareWithoutBmpOnUi() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				shareToFriend(null);
			}
		});
	}
	
	/**
	 * The bitmap may be null; it is passed unchanged to ShareHelper.toWechat.
	 */
	private void shareToFriend(final Bitmap bmp) {
		ShareDialog mShareDialog = new ShareDialog(this);
		mShareDialog.setItemListener(new ShareDialog.ShareItemListener() {
			@Override
			public void onItemClick(int position) {
				Intent intent = getIntent();
				// Prefers the dedicated share link and falls back to the page URL.
				String url = intent.getStringExtra("shareUrl");
				if(TextUtils.isEmpty(url)){
					url = intent.getStringExtra("url");
				}
				
				// Picks the separator by whether a query already exists, e.g. "page?id=3" becomes
				// "page?id=3&shareContent=..." and "page" becomes "page?shareContent=...".
				if(url.contains("?")){
					url = url + "&shareContent=" + Uri.encode(intent.getStringExtra("shareTitle"));
				}else{
					url = url + "?shareContent=" + Uri.encode(intent.getStringExtra("shareTitle"));
				}
				// Item 0 passes true to toWechat and every other position passes false.
				ShareHelper.toWechat(position == 0,
									 url, 
									 intent.getStringExtra("shareTitle"), 
									 intent.getStringExtra("shareDes"), 
									 bmp);
			}
		});
		mShareDialog.show();
	}

}
