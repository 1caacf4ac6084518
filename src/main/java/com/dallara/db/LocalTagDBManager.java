/*
 * Caches the current account's custom tags from diy_tag in mList, ordered by id from highest to
 * lowest. getTagsByAccount reloads the list and is called by the constructor and by deleteTag.
 * addNewTag writes only the table, so the list stays stale until getTagsByAccount runs again. The
 * account id is read from PrefersConfig on each call.
 */
package com.dallara.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dallara.base.BaseApplication;
import com.dallara.manager.PrefersConfig;

import java.util.ArrayList;

public class LocalTagDBManager {
    private static LocalTagDBManager instance;
    private SQLiteDatabase mDb;
    private ArrayList<String> mList;

    public static LocalTagDBManager getInstance() {
        if (instance == null) {
            instance = new LocalTagDBManager();
        }
        return instance;
    }

    private LocalTagDBManager() {
        RecordDBHelper dbHelper = new RecordDBHelper(BaseApplication.getInstance());
        mDb = dbHelper.getWritableDatabase();
        getTagsByAccount();
    }

    public ArrayList<String> getTagList() {
        // Returns the live cached list. The same object is cleared and refilled on reload, so
        // holders see refreshes in place.
        return mList;
    }

    public void getTagsByAccount() {
        Cursor c = mDb.rawQuery("SELECT * FROM diy_tag WHERE accountId = ? order by id desc", new String[] {
            PrefersConfig.getInstance().getAccountId()
        });
        if (c != null) {
            // The list is created once and then reused, so references from getTagList stay valid.
            if (mList == null) {
            	mList = new ArrayList<String>();
            }
            if (!mList.isEmpty()) {
            	mList.clear();
            }
            while (c.moveToNext()) {
            	mList.add(c.getString(c.getColumnIndex("text")));
            }
            c.close();
        }
    }

    public void addNewTag(String text) {
        // Bound by position: first column null, then text, then the current account id.
        mDb.execSQL("INSERT INTO diy_tag VALUES(null,?,?)", new Object[] {
                text, PrefersConfig.getInstance().getAccountId()
        });
    }

    public void deleteTag(String text) {
        mDb.execSQL("delete from diy_tag where text=? and accountId=?", new Object[] {
            text, PrefersConfig.getInstance().getAccountId()
        });
        // Reloads the list so the deleted tag disappears from getTagList at once.
        getTagsByAccount();
    }
}
