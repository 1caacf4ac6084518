/*
 * Shows the app's version on an about screen and closes when the back control is tapped. findViews
 * binds the two views, setViews reads versionName for the running package and prefixes it with "版本
 * ", and registerListeners wires back to finish().
 */
package com.dallara.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norveren.activity.R;
import com.dallara.base.BaseActivity;

/**
 * 关于页面：应用图标、名称和版本号
 */
public class AboutActivity extends BaseActivity {
	private View view_back;
	private TextView tv_version;

	@Override
	protected int findContentView() {
		return R.layout.activity_about;
	}

	@Override
	protected void findViews() {
		view_back = findViewById(R.id.rl_back);
		tv_version = (TextView) findViewById(R.id.tv_version);
	}

	@Override
	protected void setViews(Bundle savedInstanceState) {
		// Reads tv_version, so findViews must already have bound it. If the package lookup throws
		// NameNotFoundException, the trace is printed and the label keeps the layout's own text.
		try {
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			tv_version.setText("版本 " + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void registerListeners() {
		view_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void doOtherEvents() {
	}
}
