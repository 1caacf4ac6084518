/*
 * Reads images on external storage from the MediaStore, either as a flat list or grouped into
 * albums. getLocalPicList and getLocalAlbum first load the thumbnail table into a map keyed by
 * image id and join it to each image row, reading id, path, bucket id and bucket name. The two "2"
 * variants keep only the path of JPEG and PNG images, newest modified first. Album builders
 * collect pictures into a HashMap of lists, then wrap each list in a LocalAlbum. Each method
 * closes the cursors it opens and, on most paths, logs elapsed milliseconds under "photo_time".
 */
package com.dallara.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.net.Uri;
import android.provider.MediaStore;

import com.dallara.base.BaseApplication;
import com.dallara.entity.LocalAlbum;
import com.dallara.entity.LocalPic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AlbumHelper {

	/**
	 * 得到本地所有图片,同时得到缩略图路径
	 */
	public static ArrayList<LocalPic> getLocalPicList() {

		long startTime = System.currentTimeMillis();
		ContentResolver cr = BaseApplication.getInstance()
				.getContentResolver();

		// Maps image id to thumbnail file path; if the table has several rows for one image, the
		// one read last wins.
		HashMap<String, String> thumbnailMap = new HashMap<String, String>();
		ArrayList<LocalPic> list = new ArrayList<>();
		String[] projection1 = { MediaStore.Images.Thumbnails.IMAGE_ID,
				MediaStore.Images.Thumbnails.DATA };

		Cursor cursor1 = cr
				.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
						projection1, null, null,
						MediaStore.Images.Thumbnails.IMAGE_ID + " DESC");

		// Thumbnails are optional: with no thumbnail rows the images are still listed.
		if (cursor1 != null && cursor1.moveToFirst()) {
			do {
				thumbnailMap.put(cursor1.getString(0), cursor1.getString(1));
			} while (cursor1.moveToNext());
		}
		if (cursor1 != null) {
			cursor1.close();
		}

		// The getString indexes 0 to 3 below follow this projection order, so reordering it would
		// shift every field.
		String[] projection2 = { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME };

		// Sorting by _ID descending puts the largest ids first in the result.
		Cursor cursor2 = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projection2, null, null, MediaStore.Images.Media._ID + " DESC");

		// Unlike the other methods, this returns null rather than an empty list when the query
		// fails or finds no image, so callers must check for null.
		if (cursor2 == null || !cursor2.moveToFirst()) {
			list = null;
		} else {
			do {
				LocalPic item = new LocalPic();
				item.setImageId(cursor2.getString(0));
				item.setImagePath(cursor2.getString(1));
				item.setBucketId(cursor2.getString(2));
				item.setBucketName(cursor2.getString(3));
				// Images without a thumbnail row get a null thumbnail path, since HashMap.get
				// returns null for missing keys.
				item.setThumbnailPath(thumbnailMap.get(cursor2.getString(0)));
				list.add(item);
			} while (cursor2.moveToNext());
			LogUtil.d("photo_time",
					(System.currentTimeMillis() - startTime) + "");
		}
		if (cursor2 != null) {
			cursor2.close();
		}

		return list;
	}

	/**
	 * 得到本地相册所有
	 */
	public static ArrayList<LocalAlbum> getLocalAlbum() {
		long startTime = System.currentTimeMillis();
		ContentResolver cr = BaseApplication.getInstance()
				.getContentResolver();

		HashMap<String, String> thumbnailMap = new HashMap<String, String>();
		ArrayList<LocalAlbum> list = new ArrayList<>();
		HashMap<String, ArrayList<LocalPic>> map = new HashMap<>();
		String[] projection1 = { MediaStore.Images.Thumbnails.IMAGE_ID,
				MediaStore.Images.Thumbnails.DATA };
		Cursor cursor1 = cr
				.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
						projection1, null, null,
						MediaStore.Images.Thumbnails.IMAGE_ID + " DESC");
		if (cursor1 != null && cursor1.moveToFirst()) {
			do {
				thumbnailMap.put(cursor1.getString(0), cursor1.getString(1));
			} while (cursor1.moveToNext());
		}
		if (cursor1 != null) {
			cursor1.close();
		}

		String[] projection2 = { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME };

		Cursor cursor2 = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projection2, null, null, MediaStore.Images.Media._ID + " DESC");
		// Both a null cursor and zero rows return the empty list, closing the cursor when there is
		// one.
		if (cursor2 == null || !cursor2.moveToFirst()) {
			if (cursor2 != null) {
				cursor2.close();
			}
			return list;
		}
		do {
			LocalPic item = new LocalPic();
			item.setImageId(cursor2.getString(0));
			item.setImagePath(cursor2.getString(1));
			item.setBucketId(cursor2.getString(2));
			item.setBucketName(cursor2.getString(3));
			item.setThumbnailPath(thumbnailMap.get(cursor2.getString(0)));

			// Groups by bucket id: for example, rows in buckets A, B, A give two lists, A with two
			// pictures in cursor order and B with one.
			if (map.containsKey(item.getBucketId())) {
				map.get(item.getBucketId()).add(item);
			} else {
				ArrayList<LocalPic> tmpArrayList = new ArrayList<>();
				tmpArrayList.add(item);
				map.put(item.getBucketId(), tmpArrayList);
			}
		} while (cursor2.moveToNext());
		cursor2.close();
		// HashMap iteration order is unspecified, so the order of albums in the result does not
		// follow the query order.
		for (Map.Entry<String, ArrayList<LocalPic>> entry : map.entrySet()) {
			LocalAlbum album = new LocalAlbum(entry.getValue());
			list.add(album);
		}
		LogUtil.d("photo_time", (System.currentTimeMillis() - startTime) + "");
		return list;
	}
	
	/**
	 * 得到本地所有图片,只有图片路径
	 * 
	 * @throws SQLiteDiskIOException
	 */
	public static ArrayList<LocalPic> getLocalPicList2() throws SQLiteDiskIOException {

		long startTime = System.currentTimeMillis();
		ContentResolver cr = BaseApplication.getInstance()
				.getContentResolver();

		ArrayList<LocalPic> list = new ArrayList<>();

		Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // A null projection returns all columns, so DATA is looked up by name; the two
        // placeholders bind to "image/jpeg" and "image/png".
        Cursor cursor = cr.query(mImageUri, null, MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED + " desc");
        // A null cursor gives an empty list and no timing log.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                LocalPic item = new LocalPic();
                item.setImagePath(path);
                list.add(item);
            }
            cursor.close();
            LogUtil.d("photo_time",
					(System.currentTimeMillis() - startTime) + "");
        }

		return list;
	}

	/**
	 * 得到本地相册所有,只有图片路径
	 * @throws SQLiteDiskIOException
	 */
	public static ArrayList<LocalAlbum> getLocalAlbum2() throws SQLiteDiskIOException {
		long startTime = System.currentTimeMillis();
		ContentResolver cr = BaseApplication.getInstance()
				.getContentResolver();
		
		ArrayList<LocalAlbum> list = new ArrayList<>();
		HashMap<String, ArrayList<LocalPic>> map = new HashMap<>();
		Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = cr.query(mImageUri, null, MediaStore.Images.Media.MIME_TYPE + "=? or " 
        		+ MediaStore.Images.Media.MIME_TYPE + "=?",
                new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED + " desc");
        // A null cursor returns the empty list before any timing is logged.
        if (cursor == null) {
			return list;
		}
        while (cursor.moveToNext()) {
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            LocalPic item = new LocalPic();
            item.setImagePath(path);
            
            // The album key here is the folder string from StrUtil.getFolderPath rather than the
            // MediaStore bucket, so pictures whose paths give the same folder share one album.
            String dirPath = StrUtil.getFolderPath(path);
            
            
            // Rows with an empty folder string are dropped and appear in no album.
            if(dirPath.isEmpty()){
            	continue;
            }
            if (map.containsKey(dirPath)) {
				map.get(dirPath).add(item);
			} else {
				ArrayList<LocalPic> tmpArrayList = new ArrayList<>();
				tmpArrayList.add(item);
				map.put(dirPath, tmpArrayList);
			}
        }
        cursor.close();
	
        for (Map.Entry<String, ArrayList<LocalPic>> entry : map.entrySet()) {
			LocalAlbum album = new LocalAlbum(entry.getValue());
			list.add(album);
		}
        
		LogUtil.d("photo_time", (System.currentTimeMillis() - startTime) + "");
		return list;
	}

}
