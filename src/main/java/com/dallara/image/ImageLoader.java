/*
 * Loads bitmaps for image views and a DIY view through three tiers: an in-memory LRU cache,
 * downsampled decoding of files under FileHelper's cache folders, and downloads started through
 * AbHttpTask. loadImage shows a default resource while a file is missing, records which view waits
 * for which URL, and starts each URL's download once. netLoadSuccess later decodes the saved file,
 * fills every waiting view and caches the result, and removeFinishedUrl lets that URL be requested
 * again. Both run through a Handler, so the shared maps are changed on that handler's thread.
 */
package com.dallara.image;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dallara.diy.widget.DiyView;
import com.dallara.http.AbHttpTask;
import com.dallara.manager.FileHelper;
import com.dallara.util.LogUtil;
import com.dallara.util.StrUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class ImageLoader {

	private static ImageLoader instance;

	/**
	 * Capacity is a quarter of the VM's max heap, counted in bytes because sizeOf returns each
	 * bitmap's byte count; keys are category, separator, file name.
	 */
	private LruCache<String, Bitmap> mMemoryCache;
	
	private Handler mHandler;

	/**
	 * Keyed by view, so a reused view that asks for another URL replaces its old entry and is not
	 * filled by the earlier download.
	 */
	private HashMap<ImageView, String> mHashMap;

	/**
	 * URLs with a download in progress; add() returning false is what stops a second request for
	 * the same URL.
	 */
	private HashSet<String> mSet;

	/**
	 * While true, loadImage neither decodes files nor downloads; it only shows the default image.
	 */
	private boolean viewIsScrolling = false;
	
	private int mCacheSize;
	
	private DiyView mDiyView;
	
	/**
	 * init field
	 */
	private ImageLoader() {
		int cacheSize = (int) Runtime.getRuntime().maxMemory();
		LogUtil.d("memory", cacheSize/1024/1024+"");
		mCacheSize = cacheSize / 4;
		mMemoryCache = new LruCache<String, Bitmap>(mCacheSize) {
			@SuppressLint("NewApi")
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
		// Bound to the looper of the thread that makes the first getInstance call, so posted
		// callbacks run on that thread.
		mHandler = new Handler();
		mHashMap = new HashMap<ImageView, String>();
		mSet = new HashSet<String>();
	}
	
	public void setDiyView(DiyView dv){
		mDiyView = dv;
	}

	public static ImageLoader getInstance() {
		if (instance == null)
			instance = new ImageLoader();
		return instance;
	}

	public void setScrollState(boolean state) {
		viewIsScrolling = state;
	}

	/**
	 * @param url : network path
	 * @param path : save category
	 * @param imgView : load bitmap imgView
	 * @param defId : imgView default draw resId
	 * @param imgKeeper : protected imgView MemoryLeak
	 */
	public void loadImage(String url, String path, ImageView imgView,
			int defId, ImgViewKeeper imgKeeper) {
		
		if(TextUtils.isEmpty(url)){//手动设置为null
			imgView.setImageResource(defId);
			return ;
		}
		
		String name = StrUtil.getNameFromUrl(url);
		if(TextUtils.isEmpty(name)){//url不是完整的
			imgView.setImageResource(defId);
			return ;
		}
		Bitmap bitmap = getBitmapFromMemCache(path, name);
		if (bitmap != null) {// 过种中有了
			imgView.setImageBitmap(bitmap);
		} else if (viewIsScrolling) {// 1.滚动的情况下显示默认图片
			imgView.setImageResource(defId);
		} else {// 2.没有滚动的情况下分两步
			//第一步：取缓存中的图片
			bitmap = getBitmapFromFile(path, name);
			if (bitmap != null) {//有缓存图片--->直接将其显示
				// Rounded and plain head images share one file, so rounding is applied after each
				// decode, not stored.
				if (path.equals(FileHelper.HEAD_ROUND_TYPE)) {
					bitmap = ImageUtil.getRoundedCornerBitmap(bitmap);
				}
				addBitmapToMemoryCache(path, name, bitmap);// 加入到内存
				imgView.setImageBitmap(bitmap);
			} else {//没有缓存图片
				imgView.setImageResource(defId);
				// Registers the view so netLoadSuccess can find it once the file for this URL is
				// saved.
				mHashMap.put(imgView, url);
				if (imgKeeper != null) {
					imgKeeper.add(imgView);
				}
				if (mSet.add(url)) {
					AbHttpTask.getInstance()
						.downloadImage(url, path, name);
				}
			}
		}
	}
	
	/**
	 * @param url : network path/local path
	 * @param path : save category
	 */
	public Bitmap loadImage2(String url, String path) {
		
		Bitmap bitmap=null;
		
		if (TextUtils.isEmpty(url)) {
			return bitmap;
		}
		
		// Any string starting with "http" counts as remote; anything else is treated as a local
		// file path.
		if (url.startsWith("http")) {// 网络地址
			
			String name = StrUtil.getNameFromUrl(url);
			String bmpPath = FileHelper.getInstance().getBitmapPath(path, name);
			
			// A found file is reported to the DIY view with its local path; on a miss, null is
			// returned while the download runs.
			bitmap = getLocalBitmap(bmpPath, path, true);
			if (bitmap != null) {
				if (mDiyView != null) {
					mDiyView.refreshBmpPath(url, bmpPath);
				}
				return bitmap;
			}
			if (mSet.add(url)) {// 没有下载就下载图片
				AbHttpTask.getInstance().downloadImage(url, path, name);
			}
			
		} else {// 本机图片地址
			bitmap = getBitmapFromMemCache(path, url);
			if (bitmap != null) {// 1.内存中有
				return bitmap;
			} else {
				// 2.内存中没有到file中寻找
				bitmap = getLocalBitmap(url, path, true);
				if (bitmap != null) {// 文件中找到
					if (path.equals(FileHelper.DIY_ROUND_TYPE)) {
						bitmap = ImageUtil.getRoundedCornerBitmap(bitmap);
					}
					addBitmapToMemoryCache(path, url, bitmap);
					return bitmap;
				}
			}
		}
		return null;
	}
	

	public Bitmap getBitmapFromMemCache(String path, String name) {
		return mMemoryCache.get(path + File.separator + name);
	}

	private void addBitmapToMemoryCache(String path, String name, Bitmap bitmap) {
		if (bitmap != null)
			mMemoryCache.put(path + File.separator + name, bitmap);
	}

	/**
	 * @param path : save category
	 * @param name : save file name
	 * @return bitmap
	 */
	@SuppressLint("NewApi")
	public Bitmap getBitmapFromFile(String path, String name) {
		String filePath = FileHelper.getInstance().getBitmapPath(path, name);
		File file = new File(filePath);

		if (file.exists()) {
			Options opts = new Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, opts);

			// Two bytes per pixel matches the RGB_565 decode below; the target is a twentieth of
			// the cache.
			double memory = 2 * opts.outWidth * opts.outHeight;
			double size = mCacheSize/20d;

			double multi = Math.sqrt(memory / size);
			int inSampleSize = 0;
			// Strict comparison: with a 64 MB heap (16 MB cache, target 838,861 bytes), a
			// 1000x1000 file gives memory 2,000,000, multi about 1.54, loop stops at exponent 1,
			// inSampleSize 2, a 500x500 result; multi below 1 keeps inSampleSize 1.
			while (!(multi < Math.pow(2, inSampleSize))) {
				inSampleSize++;
			}
			opts.inSampleSize = (int) Math.pow(2d, inSampleSize);

			opts.inPreferredConfig = Config.RGB_565;
			opts.inPurgeable = true;
			opts.inInputShareable = true;
			opts.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(filePath, opts);
		}
		return null;
	}

	public void netLoadSuccess(final String url, final String type, final String name) {

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				
				// DIY images are not decoded here; the DIY view gets the saved path and redraws
				// itself.
				if(type.equals(FileHelper.DIY_TYPE)||
						type.equals(FileHelper.DIY_ROUND_TYPE)){//页面上的下载图片
					
					if(mDiyView != null){
						mDiyView.refreshBmpPath(url, FileHelper.getInstance().getBitmapPath(type, name));
						mDiyView.invalidate();
					}
					
				}else { 
					//other page local img 
					Bitmap bitmap = getBitmapFromFile(type, name);
					if (type.equals(FileHelper.HEAD_ROUND_TYPE)
							&& bitmap != null) {
						bitmap = ImageUtil.getRoundedCornerBitmap(bitmap);
					}
					// The bitmap is cached only when some view still waits for this URL.
					if (mHashMap.containsValue(url)) {
						// Views are collected first and removed after the loop, since removing
						// from mHashMap while iterating its entrySet would throw
						// ConcurrentModificationException.
						ArrayList<ImageView> list = new ArrayList<ImageView>();
						for (Map.Entry<ImageView, String> child : mHashMap.entrySet()) {
							
							if (child.getValue().equals(url)) {
								list.add(child.getKey());
								child.getKey().setImageBitmap(bitmap);
							}
						}
						for (ImageView iv : list) {
							mHashMap.remove(iv);
						}
						addBitmapToMemoryCache(type, name, bitmap);
					}
				}
			}
		});

	}

	/**
	 * @param url : remove finished  'netPath'
	 */
	public void removeFinishedUrl(final String url) {
		// Posted, so it runs after any netLoadSuccess already queued on the same handler.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mSet.remove(url);
			}
		});
	}

	/**
	 * @param views : remove ImgView ( MemoryLeak )
	 */
	public void removeViewReference(HashSet<ImageView> views) {

		if (!mHashMap.isEmpty() && !views.isEmpty()) {
			for (ImageView view : views) {
				mHashMap.remove(view);
			}
		}
	}

	/**
	 * @param path local abosolute path
	 * @param name : save category
	 * @param high : high quality
	 */
	@SuppressLint("NewApi")
	public Bitmap getLocalBitmap(String path, String name, boolean high) {
		
		// Lookup key is category, separator, absolute path; a decoded result is returned without
		// being added to the cache.
		Bitmap bitmap = mMemoryCache.get(name + File.separator + path);
		
		if(bitmap == null) {
			
			Options opts = new Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			
			double memory = 1d * (2 * opts.outWidth * opts.outHeight);
			double size = mCacheSize;
			
			double multi;
			// High quality targets a fifth of the cache per image, otherwise a twentieth.
			if(high)
				multi = memory/size/5;
			else
				multi = memory/size/20;
			multi = Math.sqrt(multi);
			
			int inSampleSize = 0;
			// Uses <=, so multi of exactly 1 keeps full size; with a 16 MB heap (4 MB cache), a
			// 4000x3000 file in high mode gives multi about 1.07, so inSampleSize becomes 2.
			while(!(multi <= Math.pow(2, inSampleSize))) {
				inSampleSize++;
			}
			opts.inSampleSize = (int) Math.pow(2, inSampleSize);
			opts.inPreferredConfig = Config.RGB_565;
			opts.inPurgeable = true;
			opts.inInputShareable = true;
			opts.inJustDecodeBounds = false;
			
			bitmap = BitmapFactory.decodeFile(path, opts);
			
			if (bitmap != null
					&& (name.equals(FileHelper.HEAD_ROUND_TYPE) || 
							name.equals(FileHelper.DIY_ROUND_TYPE))) {
				bitmap = ImageUtil.getRoundedCornerBitmap(bitmap);
			}
		}
		
		return bitmap;
	}

	public void clearCache(){
		// Drops queued callbacks first, so pending download results are not applied to views after
		// the maps are cleared.
		mHandler.removeCallbacksAndMessages(null);
		mSet.clear();
		mHashMap.clear();
		mMemoryCache.evictAll();
		viewIsScrolling = false;
	}
}
