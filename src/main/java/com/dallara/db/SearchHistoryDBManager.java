/*
 * Stores keyword search history in the search_key table through one writable database, opened with
 * RecordDBHelper inside a lazily created singleton. Each row keeps the keyword text and
 * System.currentTimeMillis() as its time. Callers pick addNewTag to insert a new row or
 * updateTagTime to refresh an existing one, because inserting does not check for duplicates.
 */
package com.dallara.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dallara.base.BaseApplication;

import java.util.ArrayList;

/**
 * 搜索历史数据库管理
 *
 */
public class SearchHistoryDBManager {

	private SQLiteDatabase mDb;
	private static SearchHistoryDBManager instance;
	
	private SearchHistoryDBManager() {
		RecordDBHelper dbHelper = new RecordDBHelper(BaseApplication.getInstance());
		mDb = dbHelper.getWritableDatabase();
	}
	
	public static SearchHistoryDBManager getInstance(){
		// The first call creates the instance and opens the database, which can run
		// RecordDBHelper's onCreate or onUpgrade.
		if(instance == null){
			instance = new SearchHistoryDBManager();
		}
		return instance;
	}
	
	/**
	 * 获取所有搜索关键字，按时间倒序
	 * @return
	 */
	public ArrayList<String> getTags(){
		ArrayList<String> tagBeans = new ArrayList<String>();
        // Because the time column is VARCHAR, the times are stored as text. Millisecond timestamps
        // with the same number of digits still sort correctly as text.
        Cursor c = mDb.rawQuery("SELECT * FROM " + RecordDBHelper.TABLE_FOR_SEARCH + " order by time desc", null);
        if(c != null){
        	while (c.moveToNext()) {
        		tagBeans.add(c.getString(c.getColumnIndex("text")));
        	}
        	c.close();
        }
        return tagBeans;
	}
	
	/**
	 * 添加新的搜索关键字
	 */
	public void addNewTag(String text){
		// The null goes into the id column so that AUTOINCREMENT assigns it. The two values fill
		// text and time, in that order.
		mDb.execSQL("INSERT INTO " + RecordDBHelper.TABLE_FOR_SEARCH
				+ " VALUES(null,?,?)", new Object[]{text,System.currentTimeMillis()});
	}
	
	public void updateTagTime(String text){
		ContentValues values = new ContentValues();
		values.put("time", System.currentTimeMillis()); 
		// Sets every row with exactly this text to the current time, which moves it to the top of
		// getTags.
		mDb.update(RecordDBHelper.TABLE_FOR_SEARCH, values, "text=?", new String[]{text});
	}
	
	/**
	 * 根据关键字删除搜索记录
	 * @param tagName
	 */
	public void deleteTag(String tagName){
		mDb.execSQL("delete from " + RecordDBHelper.TABLE_FOR_SEARCH + " where text=?", new Object[]{tagName});
	}
	
	/**
	 * 清空搜索历史表
	 */
	public void clear(){
		mDb.delete(RecordDBHelper.TABLE_FOR_SEARCH, null, null);
	}

}
