/*
 * Keeps one summary row per customer-service conversation, keyed by csId, with the last text,
 * time, logo and an unread counter. addOrUpdate is the only write path that fills rows: it inserts
 * or updates the row, then trims the table near 50 rows by dropping the oldest time. queryAll,
 * queryLatestOne and getUnreadCount read the same table. All methods share one writable connection
 * on the lazily made instance. close drops both the connection and the instance, so the next
 * getInstance opens a fresh one.
 */
package com.dallara.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dallara.base.BaseApplication;
import com.dallara.entity.CSChatInfo;

import java.util.ArrayList;

/**
 * 客服消息
 * 
 */
public class CustomerServiceDBManager {
    private static CustomerServiceDBManager instance;
    private SQLiteDatabase db;

    private CustomerServiceDBManager() {
        RecordDBHelper dbHelper = new RecordDBHelper(BaseApplication.getInstance());
        db = dbHelper.getWritableDatabase();
    }

    public static CustomerServiceDBManager getInstance() {
        if (instance == null) {
            instance = new CustomerServiceDBManager();
        }
        return instance;
    }

    /**
     * Inserts or updates by csId. When inc is true the unread counter rises by one, otherwise it
     * is reset to 0. For example, an existing row with 3 unread becomes 4 for an incoming message
     * and 0 when inc is false. A new row starts at 1 or 0.
     */
    public void addOrUpdate(String csId, String shopLogoUrl, String text, String time, boolean inc) {
        Cursor c = db.rawQuery("select * from table_for_customer_service where csId = ?",
                new String[]{csId});
        ContentValues values = new ContentValues();
        values.put("shopLogoUrl", shopLogoUrl);
        values.put("text", text);
        values.put("time", time);
        int unreadCount;
        // Only the first matching row supplies the old counter, but the update below applies to
        // every row with this csId.
        if(c.moveToNext()) {
            // already exists
            unreadCount = c.getInt(c.getColumnIndex("unreadCount"));
            values.put("unreadCount", inc ? unreadCount + 1 : 0);
            db.update("table_for_customer_service", values, "csId = ?", new String[] { csId});
        } else {
            // non existed, just insert new one
            values.put("csId", csId);
            values.put("unreadCount", inc ? 1 : 0);
            db.insert("table_for_customer_service", null, values);
        }
        c.close();
        
        // sum(1) counts the rows in the table.
        c = db.rawQuery("select sum(1) as size from table_for_customer_service", null);
        if(c.moveToNext()){
            int size = c.getInt(c.getColumnIndex("size"));
            // At most one row, the earliest by the time column, is removed per call. So the count
            // falls back to 50 when an insert has just made it 51. Time is compared as stored, so
            // the order depends on the text format callers pass.
            if(size > 50) {
                db.execSQL("delete from table_for_customer_service where id in (select id from table_for_customer_service order by time asc limit 1)");
            }
        }
        c.close();
    }

    public void delete(String csId) {
        db.delete("table_for_customer_service", "csId = ?", new String[]{csId});
    }

    /**
     * Newest first by the time column. An empty table gives an empty list.
     */
    public ArrayList<CSChatInfo> queryAll() {
        Cursor c = db.rawQuery("select * from table_for_customer_service order by time desc",
                null);
        ArrayList<CSChatInfo> beans = new ArrayList<CSChatInfo>();
        while(c.moveToNext()){
            CSChatInfo bean = new CSChatInfo(c.getInt(c.getColumnIndex("unreadCount")),
                                             c.getString(c.getColumnIndex("csId")),
                                             c.getString(c.getColumnIndex("shopLogoUrl")),
                                             c.getString(c.getColumnIndex("text")),
                                             c.getString(c.getColumnIndex("time")));
            beans.add(bean);
        }
        c.close();
        return beans;
    }

    /**
     * Returns null when the table has no rows.
     */
    public CSChatInfo queryLatestOne() {
        CSChatInfo bean = null;
        Cursor c = db.rawQuery("select * from table_for_customer_service order by time desc limit 1", null);
        if(c.moveToNext()){
            bean = new CSChatInfo(c.getInt(c.getColumnIndex("unreadCount")),
                                  c.getString(c.getColumnIndex("csId")),
                                  c.getString(c.getColumnIndex("shopLogoUrl")),
                                  c.getString(c.getColumnIndex("text")),
                                  c.getString(c.getColumnIndex("time")));
            c.close();
        }
        return bean;
    }

    /**
     * Total of the unread counters across all conversations, not the number of conversations with
     * unread messages.
     */
    public int getUnreadCount() {
        Cursor cursor = db.rawQuery("select sum(unreadCount) as size from table_for_customer_service", null);
        int size = 0;
        if (cursor.moveToNext()) {
            size = cursor.getInt(cursor.getColumnIndex("size"));
            cursor.close();
        }
        return size;
    }
    
    /**
     * After this the old reference must not be used; getInstance builds a new manager with a new
     * connection.
     */
    public void close() {
        db.close();
        db = null;
        instance = null;
    }
    
    /**
     * Deletes all conversation rows but keeps the connection and instance open.
     */
    public void clear() {
        db.delete("table_for_customer_service", null, null);
    }
}
