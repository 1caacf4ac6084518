/*
 * Compresses local images to JPEG and uploads them through AbHttpTask.uploadPhoto, turning the
 * handler's messages into progress dialogs, toasts and UploadListener calls. uploadList sends
 * images one at a time. Each successful reply stores the returned URL and starts the next upload,
 * using the static index and listHandler, which every uploadList call resets.
 */
package com.dallara.http;

import android.graphics.Bitmap;
import android.os.Message;

import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.image.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传图片
 *
 */
public class UploadPhotoHelper {

	
//*********************************单张***************************************
	
	/**
	 * 上传单张图片
	 */
	public static void uploadOne(final BaseActivity activity,final String imgPath,final UploadListener listener){
		// netFinish is not overridden, so the progress dialog is closed in the success and failure
		// hooks instead.
		final NetHandler handler = new NetHandler(){
			@Override
			public void netNull() {
				activity.showToast(R.string.no_net);
				listener.onUploadFailure();
			}
			@Override
			public void netStart() {
				activity.showProgressDialog(R.string.is_uploading_pic);
			}
			@Override
			public void netSuccess(Message msg) {
				try {
					// The reply is expected to be JSON whose "success" value reads as "true", with
					// a "content" object holding the uploaded URL under key head.jpg. Otherwise
					// "content" is a message string shown as a toast.
					JSONObject jObject = new JSONObject((String)msg.obj);
					if(jObject.getString("success").equals("true")){
						jObject = jObject.getJSONObject("content");
						activity.removeProgressDialog();
						listener.onUploadOneSuccess(jObject.getString("head.jpg"));
					}else{
						activity.showToast(jObject.getString("content"));
						activity.removeProgressDialog();
						listener.onUploadFailure();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					activity.showToast(R.string.data_parse_error);
					activity.removeProgressDialog();
					listener.onUploadFailure();
				}
			}
			@Override
			public void netFailure() {
				activity.removeProgressDialog();
				activity.showToast(R.string.upload_pic_failure);
				listener.onUploadFailure();
			}
		};
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		Bitmap bmp = ImageLoader.getInstance().getLocalBitmap(imgPath, "orginal", true);
		// An unreadable image fails before any request, so no progress dialog is shown.
		if(bmp == null){
			activity.showToast(R.string.upload_pic_failure);
			listener.onUploadFailure();
			return;
		}
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		AbHttpTask.getInstance().uploadPhoto(baos.toByteArray(), handler);
	}
	
	
	//*****************************分组*******************************
	private static NetHandler listHandler;
	/**
	 * Position in imgPaths of the upload now in progress. It is shared with listHandler and reset
	 * to 0 by each uploadList call.
	 */
	private static int index = 0;
	
	/**
	 * 依次上传多张图片
	 */
	public static void uploadList(final BaseActivity activity,final ArrayList<String> imgPaths,final UploadListener listener){
		index = 0;
		final int size = imgPaths.size();
		final ArrayList<String> imgUrls = new ArrayList<String>();
		listHandler = new NetHandler(){
			@Override
			public void netNull() {
				activity.showToast(R.string.no_net);
				activity.removeProgressDialog();
				listener.onUploadFailure();
			}
			@Override
			public void netStart() {
				activity.showProgressDialog(R.string.is_uploading_pic);
			}
			@Override
			public void netSuccess(Message msg) {
				try {
					JSONObject jObject = new JSONObject((String)msg.obj);
					if(jObject.getString("success").equals("true")){
						jObject = jObject.getJSONObject("content");
						imgUrls.add(jObject.getString("head.jpg"));
						// With three paths, successes at index 0 and 1 start uploads 1 and 2. The
						// success at index 2 equals size-1 and reports all three URLs in upload
						// order.
						if(index == size -1){
							activity.removeProgressDialog();
							listener.onUploadListSuccess(imgUrls);
						}else{
							index = index+1;
							// Chaining from the success hook keeps one request in flight, and the
							// first failure stops the rest.
							uploadOneByOne(listHandler, imgPaths);
						}
					}else{
						activity.showToast(jObject.getString("content"));
						activity.removeProgressDialog();
						listener.onUploadFailure();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					activity.showToast(R.string.data_parse_error);
					activity.removeProgressDialog();
					listener.onUploadFailure();
				}
			}
			@Override
			public void netFailure() {
				activity.removeProgressDialog();
				activity.showToast(R.string.upload_pic_failure);
				listener.onUploadFailure();
			}
		};
		uploadOneByOne(listHandler, imgPaths);
	}
	
	private static void uploadOneByOne(NetHandler handler,ArrayList<String> imgPaths){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		Bitmap bmp = ImageLoader.getInstance().getLocalBitmap(imgPaths.get(index), "orginal", true);
		if(bmp == null){
			// Called directly rather than through a message, so the failure hook runs at once on
			// the calling thread.
			handler.netFailure();
			return;
		}
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		AbHttpTask.getInstance().uploadPhoto(baos.toByteArray(), handler);
	}
	
	
public interface UploadListener{
		
		/**
		 * 上传成功
		 * @param imgUrl
		 */
		public void onUploadOneSuccess(String imgUrl);
		
		/**
		 * 上传成功
		 * @param imgUrls
		 */
		public void onUploadListSuccess(ArrayList<String> imgUrls);
		
		/**
		 * 上传失败
		 */
		public void onUploadFailure();
		
	}
	
	
}
