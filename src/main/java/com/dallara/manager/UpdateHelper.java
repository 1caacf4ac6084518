/*
 * Asks a server whether a newer app version exists and, if so, leads the user through a
 * description dialog, a download with progress, a signature check and the package installer.
 * checkNeedUpdate posts the installed versionCode, and CheckUpdateHandler parses the reply. It
 * stores the force flag, description and file name through setUpdateInfo, then calls
 * showUpdateDescribeDialog. Accepting starts DownloadTask, which streams the APK to external
 * storage while onProgressUpdate fills the bar; onPostExecute then opens the installer and
 * finishes the activity. Declining, no update or a failed check reaches the OnNoUpdateListener
 * instead, and cancelUpdate is shared between the cancel button and the download loop.
 */
package com.dallara.manager;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.base.BaseApplication;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateHelper {
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;
	private TextView mText;
	// updateDescribe
	private String mUpdateDescribe;
	/**
	 * When true, both dialogs omit their cancel buttons, so the user cannot skip the update.
	 */
	private boolean isForceUpdate = false;

	public BaseActivity mContext;
	/**
	 * volatile because the cancel button sets it on the UI thread while doInBackground polls it on
	 * a worker thread.
	 */
	private volatile boolean cancelUpdate = false;
	// newApkName
	private String mNewApkName;
	/**
	 * Set by doInBackground to the external storage directory plus "/download", then read again by
	 * installApk.
	 */
	private String mSavePath;

	public interface OnNoUpdateListener {
		void onNoUpdate();
	}

	private OnNoUpdateListener mOnNoUpdateListener;

	public OnNoUpdateListener getOnNoUpdateListener() {
		return mOnNoUpdateListener;
	}

	public BaseActivity getContext() {
		return mContext;
	}

	public void setUpdateInfo(boolean isForce, String updateDesc,
			String apkName) {
		isForceUpdate = isForce;
		mUpdateDescribe = updateDesc;
		// Only the last path segment is kept. A server value "a/b/app.apk" is saved as "app.apk"
		// inside mSavePath.
		mNewApkName = apkName == null ? null : new File(apkName).getName();
	}

	public static int getVersionCode() {
		// Stays 0 if the package manager cannot find this app's own package.
		int versionCode = 0;
		PackageManager packageManager = BaseApplication.getInstance()
				.getPackageManager();
		String packageName = BaseApplication.getInstance().getPackageName();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(
					packageName, 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	private boolean isLowMemory() {
		ActivityManager manager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
		manager.getMemoryInfo(outInfo);
		// Shifting by 20 turns bytes into MiB. 52,428,800 bytes >> 20 gives 50, which is not low;
		// 20 MiB, or the system lowMemory flag, is.
		int availMem = (int) (outInfo.availMem >> 20);
		// low-> less than 30M
		return availMem < 30 || outInfo.lowMemory ? true : false;
	}

	public void showUpdateDescribeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_update_title);
		builder.setMessage(mUpdateDescribe);
		// update now
		builder.setPositiveButton(R.string.soft_update_now,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// determine Memory Size
						if (isLowMemory()) {
							Toast.makeText(mContext, "当前内存低，无法更新",
									Toast.LENGTH_SHORT).show();
						} else {
							// The download target is on external storage, so storage must be
							// mounted before the progress dialog starts the task.
							if (Environment.getExternalStorageState().equals(
									android.os.Environment.MEDIA_MOUNTED)) {
								showDownloadProgressDialog();
							} else {
								Toast.makeText(mContext, "当前无SD卡，无法更新",
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});

		// if no force,display cancel button
		if (!isForceUpdate) {
			// Only optional updates get a "later" button, which hands control to the no-update
			// listener.
			builder.setNegativeButton(R.string.soft_update_later,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (mOnNoUpdateListener != null) {
								mOnNoUpdateListener.onNoUpdate();
							}
						}
					});
		}
		Dialog noticeDialog = builder.create();
		// Not cancelable, so the back key or an outside touch cannot dismiss it; the buttons are
		// the only way out.
		noticeDialog.setCancelable(false);
		noticeDialog.show();
	}

	private void showDownloadProgressDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_updating);
		final LayoutInflater inflater = LayoutInflater.from(mContext);
		View v = inflater.inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		mText = (TextView) v.findViewById(R.id.update_text);
		builder.setView(v);

		// if no force,display cancel
		if (!isForceUpdate) {
			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only sets the flag. The loop sees it after its current read, exits
							// without a signature check and the task returns failure.
							cancelUpdate = true;
						}
					}
			);
		}
		mDownloadDialog = builder.create();

		mDownloadDialog.setCancelable(false);
		mDownloadDialog.show();

		// Started after the dialog is built, because onProgressUpdate writes into the mProgress
		// and mText views found in that dialog's layout.
		new DownloadTask().execute();
	}

	private class DownloadTask extends AsyncTask<Void, Integer, Integer> {
		/**
		 * Result codes returned by doInBackground and compared in onPostExecute.
		 */
		private static final int RESULT_SUCCESS = 1;
		private static final int RESULT_FAILURE = 0;

		@Override
		protected Integer doInBackground(Void... params) {
			// sdCard
			if (Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {
				// SD cardPath
				mSavePath = Environment.getExternalStorageDirectory()
						+ "/download";
				HttpURLConnection conn = null;
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					URL url = new URL(
							"http://www.shop-update.example:8099/tea/version/downLoad.do");
					conn = (HttpURLConnection) url
							.openConnection();
					// Five-second limits apply both to connecting and to each read.
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(5000);
					conn.connect();
					int length = conn.getContentLength();
					// A missing Content-Length (-1) fails the task, since the percentage needs the
					// total size.
					if (length < 0)
						return RESULT_FAILURE;
					is = conn.getInputStream();

					File file = new File(mSavePath);
					if (!file.exists()) {
						// If the download folder cannot be created, the task fails.
						if (!file.mkdirs()) {
							return RESULT_FAILURE;
						}
					}
					// Relies on setUpdateInfo having supplied the file name.
					File apkFile = new File(mSavePath, mNewApkName);
					fos = new FileOutputStream(apkFile);
					int count = 0;
					byte[] buf = new byte[1024];
					while (!cancelUpdate) {
						int numread = is.read(buf);
						count += numread;

						// Percentage of bytes received: 512,000 of 1,024,000 gives 0.5 * 100 = 50.
						publishProgress((int) (((count * 1.0) / length) * 100));
						// endOfDownLoad
						if (numread <= 0) {
							fos.close();
							is.close();
							// An APK whose package name or signatures differ from the running app
							// is deleted and reported as failure.
							if (!isSignedLikeThisApp(apkFile)) {
								apkFile.delete();
								return RESULT_FAILURE;
							}
							return RESULT_SUCCESS;
						}
						fos.write(buf, 0, numread);
					} // while
					fos.close();
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
					return RESULT_FAILURE;
				} finally {
					// Closes any streams left open when an exception or early return skipped the
					// explicit closes.
					closeQuietly(fos);
					closeQuietly(is);
					if (conn != null) {
						conn.disconnect();
					}
				}

			}
			return RESULT_FAILURE;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Runs on the UI thread, so the dialog's views can be updated here.
			mProgress.setProgress(values[0]);
			mText.setText(TextUtils.concat(values[0].toString(), "%"));
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Either way the dialog is dismissed and the activity finished. On success the
			// installer has already been started.
			if (result == RESULT_SUCCESS) {
				installApk();
				mDownloadDialog.dismiss();
				mContext.finish();
			} else {
				mDownloadDialog.dismiss();
				Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
				mContext.finish();
			}
		}

	}

	private void installApk() {
		File apkfile = new File(mSavePath, mNewApkName);
		// The signature is checked again here, separately from the check inside the task.
		if (apkfile.exists() && isSignedLikeThisApp(apkfile)) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(
					Uri.parse("file://" + apkfile.toString()),
					"application/vnd.android.package-archive");
			mContext.startActivity(i);
		}
	}

	public static void closeQuietly(Closeable c) {
		// Null is ignored and close errors are only logged.
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private boolean isSignedLikeThisApp(File apkFile) {
		PackageManager pm = mContext.getPackageManager();
		String packageName = mContext.getPackageName();
		PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(),
				PackageManager.GET_SIGNATURES);
		// Fails when the archive cannot be parsed, carries no signatures or belongs to another
		// package.
		if (archive == null || archive.signatures == null
				|| !packageName.equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(packageName,
					PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the signatures pairwise in order, so both arrays must match
			// in length and content.
			return installed.signatures != null
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Asks the server whether a newer version is available. */
	public void checkNeedUpdate() {
		CheckUpdateHandler handler = new CheckUpdateHandler(this);
		JSONObject jObject = new JSONObject();
		try {
			// Sends the installed versionCode with versionType "1"; the reply arrives in the
			// handler.
			jObject.put("versionCode", getVersionCode());
			jObject.put("versionType", "1");
			AbHttpTask.getInstance().post(
					"http://www.shop-update.example:8099/tea/version/checkVersion.do",
					jObject.toString(), handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Static nested class that holds the helper as an explicit field rather than an implicit outer
	 * reference.
	 */
	private static class CheckUpdateHandler extends NetHandler {
		private UpdateHelper mHelper;

		public CheckUpdateHandler(UpdateHelper helper) {
			mHelper = helper;
		}

		private void doAfterNoUpdate(int toastId) {
			if (mHelper == null)
				return;
			// A toastId of 0 notifies the listener without a toast; this is the path taken when
			// the server reports no update.
			if (toastId != 0)
				mHelper.getContext().showToast(toastId);
			if (mHelper.getOnNoUpdateListener() != null) {
				mHelper.getOnNoUpdateListener().onNoUpdate();
			}
		}

		@Override
		public void netNull() {
			doAfterNoUpdate(R.string.no_net);
		}

		@Override
		public void netFailure() {
			doAfterNoUpdate(R.string.update_check_failure);
		}

		@Override
		public void netSuccess(Message msg) {
			try {
				JSONObject jObject = new JSONObject((String) msg.obj);
				// Only "1" means an update, and any other value counts as up to date. An update
				// reply carries lastVersion with is_force_update, version_info and file_name.
				String isUpdate = jObject.getString("isUpdate");
				// do update
				if (isUpdate.equals("1")) {
					jObject = jObject.getJSONObject("lastVersion");
					mHelper.setUpdateInfo(
							jObject.getString("is_force_update").equals("1"),
							jObject.getString("version_info"),
							jObject.getString("file_name"));
					mHelper.showUpdateDescribeDialog();
				} else {
					doAfterNoUpdate(0);
				}
			} catch (Exception e) {
				// Bad JSON, a missing key or a non-string msg.obj all end as a failed check.
				doAfterNoUpdate(R.string.update_check_failure);
				e.printStackTrace();
			}
		}
	}

	public void setOnNoUpdateListener(OnNoUpdateListener onNoUpdateListener) {
		this.mOnNoUpdateListener = onNoUpdateListener;
	}

	/**
	 * The activity is used for dialogs, toasts, system services and launching the installer, and
	 * it is finished when the download ends.
	 */
	public UpdateHelper(BaseActivity context) {
		super();
		mContext = context;
	}
}
