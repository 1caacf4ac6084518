/*
 * Base for fragments hosted in a BaseActivity. It stays registered with the fragment manager
 * between attach and detach, and times analytics pages only while it is both resumed and visible
 * to the user. Toasts and progress dialogs go through the host under the same visibility check.
 */
package com.dallara.base;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.dallara.entity.SyncBundle;
import com.dallara.manager.MyFragmentManager;
import com.umeng.analytics.MobclickAgent;

public class BaseFragment extends Fragment {

	protected BaseActivity mActivity;
	protected boolean isForeground;
	protected boolean hasReleased;

	public void setForeground(boolean isForeground) {
		this.isForeground = isForeground;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a BaseActivity; any other activity makes this cast throw
		// ClassCastException.
		this.mActivity = (BaseActivity) activity;

		MyFragmentManager.getInstance().add(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		MyFragmentManager.getInstance().remove(this);
	}

	@Override
	public void onResume() {
		if (getUserVisibleHint()) {
			MobclickAgent.onPageStart(getClass().getSimpleName());
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		if (getUserVisibleHint()) {
			MobclickAgent.onPageEnd(getClass().getSimpleName());
		}
		super.onPause();
	}

	/**
	 * 已处于resume状态时，根据可见性的变化开始或结束页面统计
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// While resumed, a visibility change starts or ends the page here, because onResume and
		// onPause only cover a fragment that is already visible.
		if (isResumed()) {
			if (isVisibleToUser) {
				MobclickAgent.onPageStart(getClass().getSimpleName());
			} else {
				MobclickAgent.onPageEnd(getClass().getSimpleName());
			}
		}
	}

	public void sync(SyncBundle syncBundle) {

	}

	/** 弹出提示文本 */
	public void showToast(String msg) {
		// Hidden or paused fragments show no toast.
		if (getUserVisibleHint() && isResumed() && mActivity != null) {
			Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
		}
	}

	/** 弹出提示文本 */
	public void showToast(int resId) {
		if (getUserVisibleHint() && isResumed() && mActivity != null) {
			Toast.makeText(mActivity, getString(resId), Toast.LENGTH_SHORT).show();
		}
	}

	public void showProgressDialog(String msg) {
		if (getUserVisibleHint() && isResumed() && mActivity != null) {
			mActivity.showProgressDialog(msg);
		}
	}

	public void showProgressDialog(int resId) {
		if (getUserVisibleHint() && isResumed() && mActivity != null) {
			mActivity.showProgressDialog(getString(resId));
		}
	}

	public void removeProgressDialog() {
		// Removal has no visibility check, so a dialog shown while visible is still dismissed
		// after the fragment is hidden.
		if (mActivity != null) {
			mActivity.removeProgressDialog();
		}
	}
}
