/*
 * Checks a server for a newer build of the app, asks the user to update, downloads the package to
 * external storage and hands it to the system installer. checkNeedUpdate posts the current version
 * code, parses the reply with Gson into UpdateGetData and, when an update is offered, stores it
 * with the force flag before calling showNoticeDialog. Accepting leads through memory and storage
 * checks to showDownloadDialog, which starts DownLoadApkTask; the task writes the file in 1 KB
 * chunks and reports progress, completion or failure as messages to mHandler. On completion the
 * handler runs installApk, which opens the installer only when package name and signatures match
 * the running app, and then finishes the activity. The fields mUpdateinfo, mSavePath, progress and
 * cancelUpdate link these stages, so the stages must run in this order.
 */
package com.dallara.update;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.base.BaseApplication;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.UpdateHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 软件更新检查
 */
public class CheckUpdateControllStart {

	/* 下载保存路径 */
	private String mSavePath;
	/* 记录进度条数量 */
	private int progress;
	/* 是否取消更新 */
	private volatile boolean cancelUpdate = false;

	/**
	 * mProgress, mDownloadDialog and mText are assigned only in showDownloadDialog and are used by
	 * mHandler, so that dialog must exist before the download task posts any message.
	 */
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;
	private TextView mText;

	/**
	 * Activity that hosts the dialogs, supplies system services and is finished by mHandler once
	 * the download ends or fails.
	 */
	public BaseActivity mContext;

	/**
	 * Read by showNoticeDialog, the download task and installApk; stays null after the
	 * one-argument constructor until checkNeedUpdate receives an offered update.
	 */
	public UpdateGetData mUpdateinfo;
	/**
	 * When true, the notice dialog has no later button and the download dialog has no cancel
	 * button, so neither dialog lets the user decline.
	 */
	private boolean mIsforceupdate = false;

	/**
	 * Message codes the download task sends to mHandler: a progress tick, a finished download and
	 * a failure.
	 */
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private static final int DOWNLOADING_FAILED = 3;

	/**
	 * Optional; when null, the later button only closes its dialog and the no-update cases fall
	 * back to a toast or to nothing, depending on the case.
	 */
	private OnNextTimeClickListener mOnNextTimeClickListener;
	private OnNoUpdateListener mOnNoUpdateListener;

	/**
	 * Called after the user picks the later button in the notice dialog.
	 */
	public interface OnNextTimeClickListener {
		public void onNextTimeClick();
	}

	/**
	 * Called when the server offers no update, the reply cannot be read or the request fails.
	 */
	public interface OnNoUpdateListener {
		public void onNoUpdate();
	}

	/**
	 * Leaves mUpdateinfo unset, so start with checkNeedUpdate, which fills it before showing the
	 * notice dialog.
	 */
	public CheckUpdateControllStart(BaseActivity mContext) {
		super();
		this.mContext = mContext;
	}

	/**
	 * For callers that already hold the update details; showNoticeDialog can be called right after
	 * this.
	 */
	public CheckUpdateControllStart(BaseActivity context, UpdateGetData info,
			boolean isForceUpdate, OnNextTimeClickListener onNextTimeClickListener) {
		super();
		this.mContext = context;
		this.mUpdateinfo = info;
		this.mIsforceupdate = isForceUpdate;
		this.mOnNextTimeClickListener = onNextTimeClickListener;
	}

	/**
	 * Returns 0 if the package cannot be found; checkNeedUpdate sends this number to the server.
	 */
	public static int getVersionCode() {
		int versionCode = 0;
		PackageManager pm = BaseApplication.getInstance().getPackageManager();
		String packagename = BaseApplication.getInstance().getPackageName();
		try {
			PackageInfo info = pm.getPackageInfo(packagename, 0);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 判断可用内存是否低于30M或系统处于低内存状态
	 * */
	private boolean isLowMemory() {
		boolean isLowMemory;
		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(info);
		// availMem is in bytes and >> 20 gives whole MiB: 31,457,280 bytes gives 30 and passes,
		// 30,408,704 gives 29 and counts as low; the system lowMemory flag counts as low at any
		// size.
		if ((info.availMem >> 20 >= 30) && (info.lowMemory == false)) {
			isLowMemory = false;
		} else {
			isLowMemory = true;
		}
		return isLowMemory;
	}

	/**
	 * 显示软件更新提示对话框
	 */
	public void showNoticeDialog() {
		// 构建对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// Needs mUpdateinfo and its lastVersion set; the server's version_info text becomes the
		// dialog message.
		builder.setTitle(R.string.soft_update_title);
		builder.setMessage(mUpdateinfo.getLastVersion().getVersion_info());

		// 更新
		builder.setPositiveButton(R.string.soft_update_updatebtn,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Memory is checked before storage, and each failure only shows a toast;
						// the notice dialog is already closed and nothing here shows it again.
						dialog.dismiss();
						if (isLowMemory()) {
							Toast.makeText(mContext, "当前内存低，无法更新",
									Toast.LENGTH_SHORT).show();
						} else {
							if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
								// 显示下载对话框
								showDownloadDialog();
							} else {
								Toast.makeText(mContext, "当前无SD卡，无法更新",
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
		// 如果强制更新则不把要稍后提示
		if (!mIsforceupdate) {
			// 稍后更新
			builder.setNegativeButton(R.string.soft_update_later,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Closes the dialog and hands control back to the caller through the
							// listener, if one is set.
							dialog.dismiss();
							if (mOnNextTimeClickListener != null) {
								mOnNextTimeClickListener.onNextTimeClick();
							}
						}
					});
		}
		Dialog noticeDialog = builder.create();
		// Not cancelable, so back or an outside touch cannot close it; with a forced update the
		// update button is the only way out.
		noticeDialog.setCancelable(false);
		noticeDialog.show();
	}

	/**
	 * 显示软件下载对话框
	 */
	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_updating);
		final LayoutInflater inflater = LayoutInflater.from(mContext);
		// The inflated views are kept in fields so mHandler can update them when download messages
		// arrive.
		View v = inflater.inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		// 显示数字
		mText = (TextView) v.findViewById(R.id.update_text);
		builder.setView(v);
		if (!mIsforceupdate) {
			builder.setNegativeButton(R.string.soft_update_cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The download loop checks this flag after each write, so the transfer
							// stops at the next 1 KB chunk; no finish message follows, so nothing
							// is installed.
							cancelUpdate = true;
						}
					});
		}
		mDownloadDialog = builder.create();
		mDownloadDialog.setCancelable(false);
		mDownloadDialog.show();
		// The task starts only after the dialog exists, so the views it updates are in place
		// before its first message.
		downloadApk();
	}

	/**
	 * 下载apk网络数据
	 */
	public void downloadApk() {
		// 新建一个task
		DownLoadApkTask mTask = new DownLoadApkTask();
		// 设置其回调函数
		mTask.setListener(new TaskAdapter() {
			// The listener only supplies a name; progress and completion reach the UI through
			// mHandler messages instead.
			@Override
			public String getName() {
				return "downloadListener";
			}

		});
		// 开始task
		mTask.execute();
	}

	/**
	 * 下载apk数据
	 */
	public class DownLoadApkTask extends GenericTask {
		/**
		 * Streams the package into <external storage>/download/<file_name>, posting DOWNLOAD after
		 * each read and then DOWNLOAD_FINISH or DOWNLOADING_FAILED.
		 */
		@Override
		protected TaskResult _doInBackground(String... params) {
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				Log.i("--->", "start downloading....");
				// 判断SD卡是否存在，并且是否具有读写权限
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// 获得存储卡的路径
					String sdpath = Environment.getExternalStorageDirectory()
							+ "/";
					// installApk later rebuilds the file path from this field on the handler's
					// thread.
					mSavePath = sdpath + "download";
					URL url = new URL("http://app-server.example:8099/tea/version/downLoad.do?");
					// 创建连接
					conn = (HttpURLConnection) url
							.openConnection();
					conn.connect();
					// 获取文件大小
					int length = conn.getContentLength();
					Log.i("-->", "file length:" + length);
					// A negative content length means the server gave no size, so no percentage
					// could be computed and the task fails before reading.
					if(length < 0){
						mHandler.sendEmptyMessage(DOWNLOADING_FAILED);
						return TaskResult.FAILED;
					}
					// 创建输入流
					is = conn.getInputStream();


					File file = new File(mSavePath);
					// 判断文件目录是否存在
					if (!file.exists()) {
						file.mkdir();
					}
					File apkFile = new File(mSavePath, mUpdateinfo
							.getLastVersion().getFile_name());
					// The canonical parent must be the download folder itself, so a file_name such
					// as ../x.apk or a/b.apk is refused and the task fails without writing
					// anything.
					File apkParent = apkFile.getCanonicalFile().getParentFile();
					if (apkParent == null
							|| !apkParent.equals(file.getCanonicalFile())) {
						mHandler.sendEmptyMessage(DOWNLOADING_FAILED);
						return TaskResult.FAILED;
					}
					Log.i("--->", "name:"
							+ mUpdateinfo.getLastVersion().getFile_name());
					fos = new FileOutputStream(apkFile);
					int count = 0;
					// 缓存
					byte buf[] = new byte[1024];
					// 写入到文件中
					do {
						int numread = is.read(buf);
						// progress is count/length as a percentage: after two 1024-byte reads of a
						// 4096-byte file, 2048/4096*100 gives 50.
						count += numread;
						// 计算进度条位置
						progress = (int) (((float) count / length) * 100);
						// 更新进度
						mHandler.sendEmptyMessage(DOWNLOAD);
						// read returns -1 at end of stream; this branch is the only place that
						// sends DOWNLOAD_FINISH.
						if (numread <= 0) {
							// 下载完成
							mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
							break;
						}
						// 写入文件
						fos.write(buf, 0, numread);
					} while (!cancelUpdate);// 点击取消就停止下载.
					fos.close();
					is.close();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				// Any I/O failure, including a dropped connection mid-transfer, ends with the
				// failure message.
				mHandler.sendEmptyMessage(DOWNLOADING_FAILED);
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWNLOADING_FAILED);
			} finally {
				// Runs on every exit path, so cleanup also happens after early returns and
				// exceptions.
				UpdateHelper.closeQuietly(fos);
				UpdateHelper.closeQuietly(is);
				if (conn != null) {
					conn.disconnect();
				}
			}
			return TaskResult.OK;
		}

	}

	/**
	 * 更新进度
	 */
	private Handler mHandler = new Handler() {
		// Built with the default constructor, so it is bound to the Looper of the thread that
		// creates this object; background messages are handled there, where the views can be
		// touched.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				mProgress.setProgress(progress);
				mText.setText(progress + "%");
				break;
			// installApk starts the installer before the dialog closes and this activity finishes.
			case DOWNLOAD_FINISH:
				// 安装文件
				installApk();
				// 关闭对话框
				mDownloadDialog.dismiss();
				mContext.finish();
				break;
			case DOWNLOADING_FAILED:
				// 关闭对话框
				mDownloadDialog.dismiss();
				Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
				mContext.finish();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 安装APK内容
	 */
	private void installApk() {
		// 判断SD卡上是否存在文件
		File apkfile = new File(mSavePath, mUpdateinfo.getLastVersion()
				.getFile_name());
		// Relies on mSavePath set by the download task; a missing file ends this silently.
		if (!apkfile.exists()) {
			return;
		}
		// 校验安装包与当前应用的包名和签名一致
		if (!isSignedLikeInstalledApp(apkfile)) {
			// A package that fails the check is deleted so it is not handed to the installer.
			apkfile.delete();
			Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// 通过Intent安装APK文件
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		mContext.startActivity(intent);

	}

	/**
	 * Accepts the archive only if PackageManager can parse it, its package name equals this app's,
	 * it carries at least one signature and its signature array equals the installed one element
	 * by element, in order.
	 */
	private boolean isSignedLikeInstalledApp(File apkFile) {
		PackageManager pm = mContext.getPackageManager();
		String packageName = mContext.getPackageName();
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getPath(),
				PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || !packageName.equals(archiveInfo.packageName)) {
			return false;
		}
		try {
			PackageInfo installedInfo = pm.getPackageInfo(packageName,
					PackageManager.GET_SIGNATURES);
			Signature[] archiveSignatures = archiveInfo.signatures;
			return archiveSignatures != null && archiveSignatures.length > 0
					&& Arrays.equals(archiveSignatures, installedInfo.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Posts {"versionCode": getVersionCode(), "versionType": "1"} as JSON; the reply arrives in
	 * the NetHandler callbacks below.
	 */
	public void checkNeedUpdate() {
		NetHandler handler = new NetHandler() {

			@Override
			public void netSuccess(Message msg) {
				try {
					// Any parse error or missing field in the reply, such as a null isUpdate or
					// lastVersion, lands in the catch below.
					Gson gson = new Gson();
					UpdateGetData updateinfo = gson.fromJson((String) msg.obj,
							UpdateGetData.class);
					// 如果为1，则是需要更新
					if (updateinfo.getIsUpdate().equals("1")) {
						// 如果不是强制更新，则是有提示下次更新按钮出现
						if (updateinfo.getLastVersion().getIs_force_update()
								.equals("0")) {
							// Any is_force_update other than "0" counts as forced, so "1" and
							// unexpected values alike hide the later button.
							mUpdateinfo = updateinfo;
							mIsforceupdate = false;
						} else {
							mUpdateinfo = updateinfo;
							mIsforceupdate = true;
						}
						// 显示对话框
						showNoticeDialog();
					} else {
						//如果没有更新则出此回调.
						if (mOnNoUpdateListener != null) {
							mOnNoUpdateListener.onNoUpdate();
						} else {
							// Without a listener the user still gets a toast here, unlike netNull
							// and netFailure, which stay silent without one.
							Toast.makeText(mContext, "当前已是最新版本",
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					Toast.makeText(mContext, "获取最新版本异常", Toast.LENGTH_SHORT)
							.show();
					if (mOnNoUpdateListener != null) {
						mOnNoUpdateListener.onNoUpdate();
					}
					e.printStackTrace();
				}

			}

			@Override
			public void netNull() {
				// Both the toast and the callback depend on a listener being set.
				if (mOnNoUpdateListener != null) {
					Toast.makeText(mContext, "请检查网络连接", Toast.LENGTH_SHORT).show();

					mOnNoUpdateListener.onNoUpdate();
				}
			}

			@Override
			public void netFailure() {
				if (mOnNoUpdateListener != null) {
					Toast.makeText(mContext, "检查更新失败", Toast.LENGTH_SHORT).show();
					mOnNoUpdateListener.onNoUpdate();
				}
			}
		};
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("versionCode", getVersionCode());
			jObject.put("versionType", "1");
			AbHttpTask.getInstance().post("http://app-server.example:8099/tea/version/checkVersion.do?",
					jObject.toString(), handler);
		} catch (JSONException e) {
			// A JSON error is only logged, so no request is sent and no callback fires.
			e.printStackTrace();
		}
	}

	/**
	 * Can be set after either constructor; it is read when the later button is clicked.
	 */
	public void setmOnNextTimeClickListener(
			OnNextTimeClickListener mOnNextTimeClickListener) {
		this.mOnNextTimeClickListener = mOnNextTimeClickListener;
	}

	/**
	 * Read on every no-update and failure path of checkNeedUpdate.
	 */
	public void setmOnNoUpdateListener(OnNoUpdateListener mOnNoUpdateListener) {
		this.mOnNoUpdateListener = mOnNoUpdateListener;
	}

}
