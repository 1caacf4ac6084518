/*
 * Shows a locally stored promotional image full screen and closes itself after three seconds. The
 * file is found by taking the file name of the stored dynamic page URL inside the "dynamic_page"
 * bitmap folder. A tap opens the stored link in JustWebActivity and closes this screen, but only
 * when a link is stored.
 */
package com.dallara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.entity.JustWebConfig;
import com.dallara.manager.FileHelper;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.StrUtil;

import java.io.File;

/** 动态化推广页界面 */
public class DynamicPageActivity extends BaseActivity {

	/**
	 * Holds the auto-close timer so onDestroy can cancel it.
	 */
	private Handler handler = new Handler();
	private ImageView iv;

	@Override
	protected int findContentView() {
		return R.layout.activity_dynamic_page;
	}

	@Override
	protected void findViews() {
	}

	@Override
	protected void setViews(Bundle savedInstanceState) {
		iv = findAndCastView(R.id.iv);
		String dynamicPicUrl = PrefersConfig.getInstance().getDynamicPageUrl();
		String path = FileHelper.getInstance().getBitmapPath("dynamic_page",
				StrUtil.getNameFromUrl(dynamicPicUrl));
		Glide.with(this).load(new File(path)).centerCrop().into(iv);
	}

	@Override
	protected void registerListeners() {
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(PrefersConfig.getInstance().getDynamicPageLink())) {
					JustWebConfig config = new JustWebConfig("详情", PrefersConfig.getInstance().getDynamicPageLink());
					Intent intent = new Intent(DynamicPageActivity.this, JustWebActivity.class);
					intent.putExtra("config", config);
					startActivity(intent);
					// Finishing after opening the web page keeps this screen out of the back
					// stack.
					finish();
				}
			}
		});
	}

	@Override
	protected void doOtherEvents() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Closes after 3000 ms whether or not the image loaded.
				finish();
			}
		}, 3000);
	}

	@Override
	protected void onDestroy() {
		// Removing the pending close keeps finish() from running after the activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		handler = null;
		super.onDestroy();
	}

}
