/*
 * Stores broadcast and personal notices in table_for_notice, each row with a dbId key and a
 * readState. add(NoticeBean) copies a received notice and then trims the table to its 50 highest
 * dbIds. add(title, url, id) writes a locally built notice without trimming. Reads order by dbId,
 * highest first. readState is 0 for unread and 1 for read, and changeInviteState writes 2 or 3.
 * Rows are inserted without readState, so they take the table's default. All methods share one
 * connection until closeDB releases it with the instance.
 */
package com.dallara.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dallara.base.BaseApplication;
import com.dallara.entity.NoticeBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 消息管理，广播和个人消息
 * 
 */
public class NoticeDBManager {
    private static NoticeDBManager instance;
    private SQLiteDatabase db;

    private NoticeDBManager(Context context) {
        RecordDBHelper dbHelper = new RecordDBHelper(context);
        db = dbHelper.getWritableDatabase();
    }

    public static NoticeDBManager getInstance() {
        if (instance == null) {
            instance = new NoticeDBManager(BaseApplication.getInstance());
        }
        return instance;
    }

    /**
     * Copies the bean field by field; the bean's time goes into the createTime column.
     */
    public void add(NoticeBean bean) {
        ContentValues values = new ContentValues();
        values.put("mode", bean.getMode());
        values.put("type", bean.getType());
        values.put("id", bean.getId());
        values.put("createTime", bean.getTime());
        values.put("sendId", bean.getSendId());
        values.put("sendNickName", bean.getSendNickName());
        values.put("getId", bean.getGetId());
        values.put("themeId", bean.getThemeId());
        values.put("remark", bean.getRemark());
        values.put("themeTitle", bean.getThemeTitle());
        values.put("recordId", bean.getRecordId());
        values.put("voiceTime", bean.getVoiceTime());
        values.put("clubId", bean.getClubId());
        values.put("clubName", bean.getClubName());
        values.put("sendPhoto", bean.getSendPhoto());
        db.insert("table_for_notice", null, values);
        
        // sum(1) counts all rows, including the one just inserted.
        Cursor c = db.rawQuery("select sum(1) as size from table_for_notice", null);
        if(c.moveToNext()){
            int size = c.getInt(c.getColumnIndex("size"));
            if(size > 50) {
                // With 53 rows, num is 3 and the three lowest dbIds are deleted, leaving 50. This
                // relies on dbId growing in insertion order.
                int num = size - 50;
                db.delete("table_for_notice", "dbId in (select dbId from table_for_notice order by dbId asc limit " + num + ")", null);
            }
        }
        c.close();
    }

    /**
     * Builds a local notice: mode "7"; type "2" when url is null or empty, otherwise "4". The
     * title is stored as sendNickName, the url as remark and id as getId. Unused columns get empty
     * strings.
     */
    public void add(String title, String url, String id) {
        ContentValues values = new ContentValues();
        values.put("mode", 7 + "");
        values.put("type", TextUtils.isEmpty(url) ? 2 + "" : 4 + "");
        // The cast assumes the default-locale DateFormat is a SimpleDateFormat. The pattern is
        // then applied so createTime uses the same text layout as promotions.
        SimpleDateFormat dateFormat = (SimpleDateFormat) SimpleDateFormat.getInstance();
        dateFormat.applyPattern("yyyy-MM-dd HH:mm:ss");
        values.put("createTime", dateFormat.format(new Date()));
        values.put("sendId", "");
        values.put("sendNickName", title);
        values.put("getId", id);
        values.put("themeId", "");
        values.put("remark", url);
        values.put("themeTitle", "");
        values.put("recordId", "");
        values.put("voiceTime", "");
        values.put("clubId", "");
        values.put("clubName", "");
        values.put("sendPhoto", "");
        db.insert("table_for_notice", null, values);
    }

    /**
     * Newest first by dbId. An empty table gives an empty list.
     */
    public ArrayList<NoticeBean> queryAll() {
        ArrayList<NoticeBean> recordBeans = new ArrayList<NoticeBean>();
        Cursor c = db.rawQuery("SELECT * FROM table_for_notice order by dbId desc", null);
        while (c.moveToNext()) {
            NoticeBean bean = new NoticeBean();
            bean.setDbId(c.getString(c.getColumnIndex("dbId")));
            bean.setReadState(c.getInt(c.getColumnIndex("readState")));
            bean.setMode(c.getString(c.getColumnIndex("mode")));
            bean.setType(c.getString(c.getColumnIndex("type")));
            bean.setId(c.getString(c.getColumnIndex("id")));
            bean.setCreateTime(c.getString(c.getColumnIndex("createTime")));
            bean.setSendId(c.getString(c.getColumnIndex("sendId")));
            bean.setSendNickName(c.getString(c.getColumnIndex("sendNickName")));
            bean.setGetId(c.getString(c.getColumnIndex("getId")));
            bean.setThemeId(c.getString(c.getColumnIndex("themeId")));
            bean.setRemark(c.getString(c.getColumnIndex("remark")));
            bean.setThemeTitle(c.getString(c.getColumnIndex("themeTitle")));
            bean.setRecordId(c.getString(c.getColumnIndex("recordId")));
            bean.setVoiceTime(c.getString(c.getColumnIndex("voiceTime")));
            bean.setClubId(c.getString(c.getColumnIndex("clubId")));
            bean.setClubName(c.getString(c.getColumnIndex("clubName")));
            bean.setSendPhoto(c.getString(c.getColumnIndex("sendPhoto")));
            recordBeans.add(bean);
        }
        c.close();
        return recordBeans;
    }

    /**
     * Returns null when the table has no rows.
     */
    public NoticeBean queryLatestOne() {
        NoticeBean bean = null;
        Cursor c = db.rawQuery("select * from table_for_notice order by dbId desc limit 1", null);
        if(c.moveToNext()){
            bean = new NoticeBean();
            bean.setDbId(c.getString(c.getColumnIndex("dbId")));
            bean.setReadState(c.getInt(c.getColumnIndex("readState")));
            bean.setMode(c.getString(c.getColumnIndex("mode")));
            bean.setType(c.getString(c.getColumnIndex("type")));
            bean.setId(c.getString(c.getColumnIndex("id")));
            bean.setCreateTime(c.getString(c.getColumnIndex("createTime")));
            bean.setSendId(c.getString(c.getColumnIndex("sendId")));
            bean.setSendNickName(c.getString(c.getColumnIndex("sendNickName")));
            bean.setGetId(c.getString(c.getColumnIndex("getId")));
            bean.setThemeId(c.getString(c.getColumnIndex("themeId")));
            bean.setRemark(c.getString(c.getColumnIndex("remark")));
            bean.setThemeTitle(c.getString(c.getColumnIndex("themeTitle")));
            bean.setRecordId(c.getString(c.getColumnIndex("recordId")));
            bean.setVoiceTime(c.getString(c.getColumnIndex("voiceTime")));
            bean.setClubId(c.getString(c.getColumnIndex("clubId")));
            bean.setClubName(c.getString(c.getColumnIndex("clubName")));
            bean.setSendPhoto(c.getString(c.getColumnIndex("sendPhoto")));
        }
        c.close();
        return bean;
    }

    public int getUnreadCount() {
        // Counts only rows with readState 0, so invitations marked 2 or 3 are not counted.
        Cursor cursor = db.rawQuery("select sum(1) as size from table_for_notice where readState = 0", null);
        int size = 0;
        if (cursor.moveToNext()) {
            size = cursor.getInt(cursor.getColumnIndex("size"));
            cursor.close();
        }
        return size;
    }

    /**
     * 是否有未读消息
     * 
     * @return
     */
    public boolean hasUnread() {
        // Stops at the first unread row instead of counting them.
        Cursor c = db.rawQuery("SELECT * FROM table_for_notice WHERE readState = '0'", null);
        if (c.moveToNext()) {
            c.close();
            return true; // 还有未读消息
        } else {
            c.close();
            return false; // 都已读
        }
    }

    public void changeStatus() {
        // Only rows at 0 change, so invitation states 2 and 3 are kept.
        String sql = "update table_for_notice set readState = 1 where readState = 0";
        db.execSQL(sql, new Object[] {});
    }

    public void changeStatus(String getId) {
        // Sets every row with this getId to 1 whatever its state, including rows at 2 or 3.
        String sql = "update table_for_notice set readState = 1 where getId = ?";
        db.execSQL(sql, new Object[] {
            getId
        });
    }
    
    public void changeInviteState(String id, boolean accept) {
        // Accepted becomes 2 and declined becomes 3. id here is the dbId key, not the notice's id
        // column.
        int readState = accept ? 2 : 3;
        String sql = "update table_for_notice set readState = ? where dbId = ?";
        db.execSQL(sql, new Object[] {
                readState, id
        });
    }

    public void deleteById(String id) {
        // id is the dbId key, not the notice's id column.
        db.delete("table_for_notice", "dbId = ?", new String[] {
            id
        });
    }
    
    public void clear() {
        // Deletes all notices but keeps the connection.
        db.delete("table_for_notice", null, null);
    }
    
    public void closeDB() {
        // After this the old reference must not be used; getInstance opens a new connection.
        db.close();
        db = null;
        instance = null;
    }
}
