/*
 * Stores promotion pushes in table_for_promotion with text, url, click type, read state and a
 * formatted time, kept near 50 rows. The two shorter add overloads work out clickType and pass it,
 * with readState 0, to the five-argument add. That add writes the row with the current time and
 * then drops the oldest row. Reads order by the time text; the fixed "yyyy-MM-dd HH:mm:ss" layout
 * makes text order match time order.
 */
package com.dallara.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dallara.base.BaseApplication;
import com.dallara.entity.NoticeBean;
import com.dallara.entity.PushPromotion;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PromotionDBManager {
    private static PromotionDBManager instance;
    private SQLiteDatabase db = null;

    private PromotionDBManager() {
        RecordDBHelper dbHelper = new RecordDBHelper(BaseApplication.getInstance());
        db = dbHelper.getWritableDatabase();
    }

    public static PromotionDBManager getInstance() {
        if (instance == null) {
            instance = new PromotionDBManager();
        }
        return instance;
    }

    public void add(NoticeBean bean) {
        // type must hold an integer string, otherwise parseInt throws. For type 3 the url is taken
        // from the bean's id, for any other type from its remark. For example, type "4" gives
        // clickType 4 with url = remark.
        int clickType = Integer.parseInt(bean.getType());
        String pushId = bean.getId();
        String text = bean.getSendNickName();
        String url = clickType == 3 ? bean.getId() : bean.getRemark();
        add(pushId, text, url, clickType, 0);
    }
    
    public void add(String pushId, String text, String url) {
        // Same rule as the locally built notices: 2 when url is null or empty, 4 otherwise.
        int clickType = TextUtils.isEmpty(url) ? 2 : 4;
        add(pushId, text, url, clickType, 0);
    }

    public void add(String pushId, String text, String url, int clickType, int readState) {
        ContentValues values = new ContentValues();
        values.put("pushId", pushId);
        values.put("text", text);
        values.put("url", url);
        values.put("clickType", clickType);
        values.put("readState", readState);
        // Times have one-second resolution, so rows added in the same second have no defined order
        // among themselves.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        values.put("time", dateFormat.format(new Date()));
        db.insert("table_for_promotion", null, values);

        // sum(1) counts all rows, including the one just inserted.
        Cursor c = db.rawQuery("select sum(1) as size from table_for_promotion", null);
        if (c.moveToNext()) {
            int size = c.getInt(c.getColumnIndex("size"));
            if (size > 50) {
                // One row, the earliest by time, is removed per insert, so the table returns to 50
                // rows after the 51st insert.
                db.execSQL("delete from table_for_promotion where id in (select id from table_for_promotion order by time asc limit 1)");
            }
        }
        c.close();
    }

    /**
     * Newest first by time. An empty table gives an empty list.
     */
    public ArrayList<PushPromotion> queryAll() {
        Cursor c = db.rawQuery("select * from table_for_promotion order by time desc", null);
        ArrayList<PushPromotion> list = new ArrayList<PushPromotion>();
        while (c.moveToNext()) {
            String id = c.getString(c.getColumnIndex("id"));
            String pushId = c.getString(c.getColumnIndex("pushId"));
            String text = c.getString(c.getColumnIndex("text"));
            String url = c.getString(c.getColumnIndex("url"));
            String time = c.getString(c.getColumnIndex("time"));
            int clickType = c.getInt(c.getColumnIndex("clickType"));
            int readState = c.getInt(c.getColumnIndex("readState"));
            PushPromotion bean = new PushPromotion(id, pushId, text, url, time, clickType, readState);
            list.add(bean);
        }
        c.close();
        return list;
    }

    /**
     * Returns null when the table has no rows.
     */
    public PushPromotion queryLatestOne() {
        PushPromotion bean = null;
        Cursor c = db.rawQuery("select * from table_for_promotion order by time desc limit 1", null);
        if (c.moveToNext()) {
            String id = c.getString(c.getColumnIndex("id"));
            String pushId = c.getString(c.getColumnIndex("pushId"));
            String text = c.getString(c.getColumnIndex("text"));
            String url = c.getString(c.getColumnIndex("url"));
            String time = c.getString(c.getColumnIndex("time"));
            int clickType = c.getInt(c.getColumnIndex("clickType"));
            int readState = c.getInt(c.getColumnIndex("readState"));
            bean = new PushPromotion(id, pushId, text, url, time, clickType, readState);
        }
        c.close();
        return bean;
    }

    public int getUnreadCount() {
        // Counts rows still at readState 0.
        Cursor cursor = db.rawQuery("select sum(1) as size from table_for_promotion where readState = 0", null);
        int size = 0;
        if (cursor.moveToNext()) {
            size = cursor.getInt(cursor.getColumnIndex("size"));
            cursor.close();
        }
        return size;
    }

    public void delete(String id) {
        // id is the row's own id column, not pushId.
        db.delete("table_for_promotion", "id = ?", new String[] {
            id
        });
    }

    public void update(String pushId, int readState) {
        ContentValues values = new ContentValues();
        values.put("readState", readState);
        // Applies to every row sharing this pushId.
        db.update("table_for_promotion", values, "pushId = ?", new String[] {
            pushId
        });
    }

    public void updateReadState() {
        ContentValues values = new ContentValues();
        values.put("readState", 1);
        // Marks every row as read, whatever its current state.
        db.update("table_for_promotion", values, null, null);
    }

    public void close() {
        // After this the old reference must not be used; getInstance opens a new connection.
        db.close();
        db = null;
        instance = null;
    }
}
