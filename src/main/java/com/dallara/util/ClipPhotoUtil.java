/*
 * Launches the system crop activity under request code REQUEST_FOR_CLIP, with a shared set of crop
 * extras. The output file either comes from the caller or is FileHelper's clip path, which is
 * recorded in PrefersConfig before launch.
 */
package com.dallara.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.dallara.constant.IntentCode;
import com.dallara.manager.FileHelper;
import com.dallara.manager.PrefersConfig;

import java.io.File;

/**
 * 调用系统裁剪，结果在onActivityResult的REQUEST_FOR_CLIP中返回，
 * 裁剪后的图片路径保存在PrefersConfig的photoPath中
 */
public class ClipPhotoUtil {

	/** 头像：裁剪成正方形，保存到out */
	public static void startHeadPhotoZoom(Activity activity, Uri src, Uri out) {
		// Unlike the other two entry points, this one leaves photoPath unchanged; the caller keeps
		// track of out itself.
		Intent intent = getCropIntent(src, out);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 240);
		intent.putExtra("outputY", 240);
		activity.startActivityForResult(intent, IntentCode.REQUEST_FOR_CLIP);
	}

	/** 自由裁剪 */
	public static void startPhotoZoom(Activity activity, String srcPath) {
		activity.startActivityForResult(getCropIntent(Uri.fromFile(new File(srcPath)), newClipUri()),
				IntentCode.REQUEST_FOR_CLIP);
	}

	/** 裁剪成指定尺寸 */
	public static void startPhotoZoom(Activity activity, String srcPath, int outputX, int outputY) {
		Intent intent = getCropIntent(Uri.fromFile(new File(srcPath)), newClipUri());
		// The aspect ratio uses the pixel sizes themselves, so 400 by 300 gives the same 4:3
		// frame.
		intent.putExtra("aspectX", outputX);
		intent.putExtra("aspectY", outputY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		activity.startActivityForResult(intent, IntentCode.REQUEST_FOR_CLIP);
	}

	/** 新的裁剪结果路径，同时记到photoPath */
	private static Uri newClipUri() {
		// The path is stored before the crop starts, so the result handler can look up where the
		// image was written.
		String clipPath = FileHelper.getInstance().getClipPhotoPath();
		PrefersConfig.getInstance().setPhotoPath(clipPath);
		return Uri.fromFile(new File(clipPath));
	}

	private static Intent getCropIntent(Uri src, Uri out) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(src, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		// With return-data false, the image is written to EXTRA_OUTPUT instead of being returned
		// inside the result Intent.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
		intent.putExtra("outputFormat", "JPEG");
		return intent;
	}
}
