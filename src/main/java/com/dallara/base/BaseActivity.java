/*
 * Base for the app's activities. onCreate locks portrait and hides the keyboard, then calls the
 * subclass hooks in a fixed order (layout, find views, set views, listeners, other events) before
 * registering with the activity manager and requesting permissions. The lifecycle methods keep
 * isForeground and the analytics page timing in step. onDestroy dismisses the progress dialog,
 * releases the image keeper and unregisters the activity. Toasts and new dialogs appear only while
 * the activity is in the foreground.
 */
package com.dallara.base;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.dallara.entity.SyncBundle;
import com.dallara.image.ImgViewKeeper;
import com.dallara.manager.MyActivityManager;
import com.umeng.analytics.MobclickAgent;

import kr.co.namee.permissiongen.PermissionGen;

public abstract class BaseActivity extends FragmentActivity {

	private ProgressDialog mProgressDialog;
	private ImgViewKeeper mKeeper;

	public boolean isForeground;
	protected boolean isWeb;
	protected boolean hasReleased = false;
	protected boolean hasFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// A zero layout id skips setContentView, leaving the content to the hooks.
		if (findContentView() != 0) {
			setContentView(findContentView());
		}
		findViews();
		setViews(savedInstanceState);
		registerListeners();
		doOtherEvents();

		// 添加到管理队列
		MyActivityManager.getInstance().addActivity(this);

		// 检查权限
		checkPermissions();
	}

	@Override
	protected void onStart() {
		super.onStart();
		isForeground = true;
	}

	@Override
	protected void onResume() {
		// Web activities skip analytics entirely; activities with fragments report only the
		// session, since BaseFragment times its own pages.
		if (!isWeb) {
			if (!hasFragment)
				MobclickAgent.onPageStart(getClass().getSimpleName());
			MobclickAgent.onResume(this);
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (!isWeb) {
			if (!hasFragment)
				MobclickAgent.onPageEnd(getClass().getSimpleName());
			MobclickAgent.onPause(this);
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		isForeground = false;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		if (mKeeper != null) {
			mKeeper.removeReference();
		}

		MyActivityManager.getInstance().removeActivity(this);

		super.onDestroy();
	}

	protected abstract int findContentView();

	protected abstract void findViews();

	protected abstract void setViews(Bundle savedInstanceState);

	protected abstract void registerListeners();

	protected abstract void doOtherEvents();

	/**
	 * Unchecked cast: a wrong type parameter fails with ClassCastException at the caller's
	 * assignment, not here.
	 */
	protected <T extends View> T findAndCastView(int resId) {
		@SuppressWarnings("unchecked")
		T view = (T) findViewById(resId);
		return view;
	}

	public void showToast(String msg) {
		if (isForeground) {
			Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_SHORT).show();
		}
	}

	public void showToast(int resId) {
		this.showToast(getString(resId));
	}

	public void showProgressDialog(String msg) {
		if (isForeground) {
			// The dialog is created and shown once; later calls only update its message, so
			// repeated calls never stack dialogs.
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(BaseActivity.this);
				mProgressDialog.setCancelable(false);
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.setMessage(msg);
				mProgressDialog.show();
			}
			mProgressDialog.setMessage(msg);
		}
	}

	public void showProgressDialog(int resId) {
		this.showProgressDialog(getString(resId));
	}

	public void removeProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	public ImgViewKeeper getKeeper() {
		if (mKeeper == null)
			mKeeper = new ImgViewKeeper();
		return mKeeper;
	}

	public void sync(SyncBundle bundle) {

	}

	/** 检查权限 */
	private void checkPermissions() {
		// Requests storage, phone state, contacts and SMS permissions under request code 100 each
		// time an activity is created.
		PermissionGen.with(this).addRequestCode(100).permissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE", "android.permission.WRITE_CONTACTS", "android.permission.READ_SMS", "android.permission.READ_EXTERNAL_STORAGE").request();
	}

}
