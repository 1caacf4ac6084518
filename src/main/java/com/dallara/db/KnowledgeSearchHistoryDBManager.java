/*
 * Keeps knowledge search history as rows of text plus a millisecond timestamp in
 * knowledge_search_key. The history has no account column, so it is shared by all accounts.
 * getTags lists entries newest first. updateTagTime moves an existing entry to the top by
 * refreshing its time, while addNewTag always inserts, so callers choose which one to call.
 */
package com.dallara.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dallara.base.BaseApplication;

import java.util.ArrayList;

public class KnowledgeSearchHistoryDBManager {
    private static KnowledgeSearchHistoryDBManager instance;
    private SQLiteDatabase mDb;

    private KnowledgeSearchHistoryDBManager() {
        RecordDBHelper dbHelper = new RecordDBHelper(BaseApplication.getInstance());
        mDb = dbHelper.getWritableDatabase();
    }

    public static KnowledgeSearchHistoryDBManager getInstance() {
        if (instance == null) {
            instance = new KnowledgeSearchHistoryDBManager();
        }
        return instance;
    }

    public ArrayList<String> getTags() {
        ArrayList<String> list = new ArrayList<String>();
        Cursor c = mDb.rawQuery("SELECT * FROM knowledge_search_key order by time desc", null);
        if (c != null) {
            while (c.moveToNext()) {
                list.add(c.getString(c.getColumnIndex("text")));
            }
            c.close();
        }
        return list;
    }

    public void addNewTag(String tag) {
        // Bound by position: first column null, then the text, then the current time in
        // milliseconds.
        mDb.execSQL("INSERT INTO knowledge_search_key VALUES(null,?,?)", new Object[] {
                tag, System.currentTimeMillis()
        });
    }

    public void updateTagTime(String tag) {
        ContentValues cv = new ContentValues();
        cv.put("time", System.currentTimeMillis());
        // Refreshes every row with this exact text, so duplicates all move up together.
        mDb.update("knowledge_search_key", cv, "text=?", new String[] {
                tag
        });
    }

    public void deleteTag(String tag) {
        // Removes all rows with this exact text.
        mDb.execSQL("delete from knowledge_search_key where text=?", new Object[] {
            tag
        });
    }
    public void clear() {
        // Empties the whole history.
        mDb.delete("knowledge_search_key", null, null);
    }
}
