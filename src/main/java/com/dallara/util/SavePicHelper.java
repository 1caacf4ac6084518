/*
 * Shows a one-button dialog that, when confirmed, asks AbHttpTask to save the image at the stored
 * URL and reports the outcome through PicHandler toasts. The activity and URL are fixed at
 * construction, and save can be called repeatedly.
 */
package com.dallara.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Message;
import android.widget.Toast;

import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.base.BaseApplication;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;

/**
 * 点击触发保存图片的帮助类
 */
public class SavePicHelper {
	private BaseActivity mActivity;
	private String mPicUrl;
	
	public SavePicHelper(BaseActivity mActivity, String picUrl) {
		this.mActivity = mActivity;
		this.mPicUrl = picUrl;
	}
	
	public void save() {
		// The dialog has no title or cancel button, and dismissing it without tapping skips the
		// download.
		new AlertDialog.Builder(mActivity).
		setPositiveButton("保存图片", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AbHttpTask.getInstance().saveImage(mPicUrl, new PicHandler());
			}
		}).create().show();
	}
	
	/**
	 * Static, so it holds no reference to the helper or its activity, and its toasts use the
	 * application context.
	 */
	static class PicHandler extends NetHandler {

		@Override
		public void netNull() {
			Toast.makeText(BaseApplication.getInstance(), R.string.no_net, Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void netSuccess(Message msg) {
			Toast.makeText(BaseApplication.getInstance(), "已经保存到手机文件夹TeaPic", Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void netFailure() {
			Toast.makeText(BaseApplication.getInstance(), "保存失败", Toast.LENGTH_SHORT).show();
		}
	}
}
