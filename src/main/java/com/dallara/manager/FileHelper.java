/*
 * Resolves per-type folders under the app's cache directory and streams images, recordings and
 * bitmaps into them, plus helpers that read a file or an asset fully. getInstance re-evaluates
 * storage state on every call, so cachePath and mSavePath follow whether external storage is
 * mounted. Round image types share the folders of their plain types.
 */
package com.dallara.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.os.Environment;

import com.dallara.base.BaseApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileHelper {

	/**
	 * These type strings double as subfolder names under cachePath.
	 */
	public final static String CAMERA_TYPE = "camera";
	public final static String AUDIO_TYPE = "audio";
	public final static String HEAD_TYPE = "head";
	public final static String HEAD_ROUND_TYPE = "head_round";
	public final static String DIY_TYPE = "diy";
	public final static String DYNAMIC_PAGE_TYPE = "dynamic_page";
	public final static String CLIP_TYPE = "clip";
	public final static String DIY_ROUND_TYPE = "diy_round";
	public final static String LOCAL_TYPE = "local";
	public final static String ORGINAL_TYPE = "orginal";
	public final static String CHAT_TYPE = "chat";
	
	private static FileHelper instance;

	private String cachePath;											//缓存目录
	/**
	 * Null when external storage is not mounted; saveBitmap(InputStream, String) needs it set.
	 */
	private static String mSavePath;									//保存目录

	/**
	 * single class mode
	 * get instance
	 */
	public static FileHelper getInstance() {
		if (instance == null)
			instance = new FileHelper();
		// Paths are recomputed on every call; strings returned earlier keep the old base folder.
		instance.refreshPath();
		return instance;
	}

	/**
	 * init field
	 */
	private FileHelper() {}

	/**
	 * initialize the path
	 */
	private void refreshPath() {
		Context context = BaseApplication.getInstance();
		// getExternalCacheDir can be null even while storage is mounted, so both checks are
		// needed.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && 
				context.getExternalCacheDir() != null) {
			cachePath = context.getExternalCacheDir().getAbsolutePath();
			mSavePath = Environment.getExternalStorageDirectory().getPath()+"/TeaPic";
		} else {
			cachePath = context.getCacheDir().getAbsolutePath();
			mSavePath = null;
		}
	}

	public String getCachePath() {
		return cachePath;
	}
	
	public String getSavePath() {
		return mSavePath;
	}
	
	/**
	 * save Bitmap to cache dir
	 */
	public boolean savaBitmap(String url, Bitmap bitmap) throws Exception {
		boolean sign = false;
		if (bitmap != null) {
			File file = new File(cachePath);
			if (file.exists() || file.mkdirs()) {
				// The url argument is used as the file name directly under cachePath, written as
				// JPEG at quality 100; IO errors propagate to the caller.
				String filePath = cachePath + File.separator + url;
				FileOutputStream fos = new FileOutputStream(filePath);
				try {
					bitmap.compress(CompressFormat.JPEG, 100, fos);
					fos.flush();
				} finally {
					fos.close();
				}
				sign = true;
			}
		}
		return sign;
	}

	/**
	 * @param in
	 * @param name : file name
	 * @return boolean : success or false
	 */
	public boolean saveBitmap(InputStream in, String name) {
		
		boolean sign = false;
		FileOutputStream fos = null;
		if(in != null) {
			File dir = new File(mSavePath);
			if(dir.exists() || dir.mkdirs()) {
				// ".jpg" is appended only when the name contains it nowhere: "photo" becomes
				// "photo.jpg", "a.jpg.tmp" stays as is.
				String filePath = name.contains(".jpg") ? name : name+".jpg";
				String path = mSavePath + File.separator + filePath;
				File file = new File(path);
				try {
					// createNewFile returns false for an existing file, which is then left
					// untouched and the method returns false.
					if(file.createNewFile()) {
						fos = new FileOutputStream(file);
						byte[] b = new byte[4096];
						int i;
						while((i = in.read(b)) > 0) {
							fos.write(b, 0, i);
						}
						fos.flush();
						sign = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						// The caller's stream is closed in every case, including failures.
						in.close();
						if(fos != null)
							fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return sign;
	}
	
	/**
	 * @param path
	 * @param url
	 * @return target file' path
	 */
	public String getBitmapPath(String path, String url) {

		// Round variants map to their base folder, so rounded and plain copies share one file.
		if(path.equals(HEAD_ROUND_TYPE)) {
			path = HEAD_TYPE;
		} else if (path.equals(FileHelper.DIY_ROUND_TYPE)) {
			path = FileHelper.DIY_TYPE;
		}
		
		String fileDir = cachePath + File.separator + path;
		File file = new File(fileDir);
		// Returns an empty string when the folder cannot be created.
		return (file.exists() || file.mkdirs() ? 
				fileDir + File.separator + url : "");
	}
	
	public String getDirectory(String ofType) {
		
		// Only HEAD_ROUND_TYPE is remapped here; getBitmapPath also remaps DIY_ROUND_TYPE.
		if(ofType.equals(HEAD_ROUND_TYPE)) {
			ofType = HEAD_TYPE;
		}
		String fileDir = cachePath + File.separator + ofType;
		File file = new File(fileDir);
		return (file.exists() || file.mkdirs() ? fileDir : "");
	}
	
	public String getCurrentPhotoPath() {
		String fileDir = getDirectory(CAMERA_TYPE);
		// Named by current milliseconds, so two calls within the same millisecond return the same
		// path.
		return fileDir + File.separator + System.currentTimeMillis() + ".jpg";
	}
	
	public String getClipPhotoPath() {
		String fileDir = getDirectory(CLIP_TYPE);
		return fileDir + File.separator + System.currentTimeMillis() + ".jpg";
	}
	
	public String getCurrentRecordPath(String fileName) {
		String fileDir = getDirectory(AUDIO_TYPE);
		return fileDir + File.separator +fileName+".amr";
	}
	
	/**
	 * save bitmap file to local
	 */
	public boolean saveBitmap(InputStream in, String filename, String name) {
		boolean sign = false;
		FileOutputStream fos = null;
		if (in != null) {
			// The file name comes from the type folder via getBitmapPath, which also creates that
			// folder.
			String filePath = getBitmapPath(filename, name);
			File file = new File(filePath);
			try {
				if (file.createNewFile()) {
					fos = new FileOutputStream(file);
					byte[] b = new byte[4096];
					int i;
					while ((i = in.read(b)) > 0) {
						fos.write(b, 0, i);
					}
					fos.flush();
					sign = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					in.close();
					if (fos != null)
						fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sign;
	}
	
	/**
	 * save record file to local
	 */
	public boolean saveVoice(InputStream in, String url) {
		boolean sign = false;
		FileOutputStream fos = null;
		if (in != null) {
			// The recording lands in the audio folder under the given name plus ".amr".
			String filePath = getCurrentRecordPath(url);
			File file = new File(filePath);
			try {
				if (file.createNewFile()) {
					fos = new FileOutputStream(file);
					byte[] b = new byte[4096];
					int i;
					while ((i = in.read(b)) > 0) {
						fos.write(b, 0, i);
					}
					fos.flush();
					sign = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					in.close();
					if (fos != null)
						fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sign;
	}
	
	/**
	 * @param path
	 * @return file's bytes[]
	 */
	public static byte[] fileToBytes(String path) {
		byte[] bytes = null;
		try {
			File file = new File(path);
			FileInputStream fis = new FileInputStream(file);
			try {
				// available() serves as the file length; if one read does not fill the array, null
				// is returned, and an empty file gives an empty array.
				int len = fis.available();
				bytes = new byte[len];
				int i;
				if((i = fis.read(bytes)) != len) bytes = null;
			} finally {
				fis.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytes;
	}
	
	public static String readAssets(Context context, String fileName) {
		InputStream in = null;
		String string = null;
		try {
			in = context.getAssets().open(fileName);
			if(in != null) {
				byte[] buffer = new byte[1024];
				int len = 0;
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				while((len = in.read(buffer)) != -1) {
					baos.write(buffer, 0, len);
				}
				in.close();
				baos.close();
				byte[] data = baos.toByteArray();
				// Decoded with the platform default charset.
				string = new String(data);
			}
		} catch(FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return string;
	}
}
