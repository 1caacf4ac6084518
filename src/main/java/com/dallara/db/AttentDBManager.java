/*
 * Keeps a per-account list of followed products in the product_attent table of the RecordDBHelper
 * database. A single lazily created instance holds one writable connection, opened in the
 * constructor. add, remove and hasAttent each read the account id from PrefersConfig at call time,
 * so the same tel is followed separately under each account.
 */
package com.dallara.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dallara.base.BaseApplication;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.LogUtil;

/**
 * 产品关注数据库管理者
 * 
 */
public class AttentDBManager {
    private static AttentDBManager instance;
    private SQLiteDatabase db = null;

    private AttentDBManager() {
        RecordDBHelper dbHelper = new RecordDBHelper(
                BaseApplication.getInstance());
        db = dbHelper.getWritableDatabase();
    }

    public static AttentDBManager getInstance() {
        if (instance == null) {
            instance = new AttentDBManager();
        }
        return instance;
    }

    /**
     * 关注产品
     * 
     * @param tel
     */
    public void add(String tel) {
        // Values are bound by position: the first column is left null, then tel, then the current
        // account id. The table's column order must match that.
        db.execSQL("INSERT INTO product_attent VALUES(null,?,?)", new Object[] {
                tel, PrefersConfig.getInstance().getAccountId()
        });
    }
    
    /**
     * 取消关注产品
     * @param tel
     */
    public void remove(String tel) {
        LogUtil.d("remove", tel);
        // Removes every row for this tel under the current account, so repeated follows are all
        // cleared together.
        db.execSQL("delete from product_attent where tel=? and accountId=?", new Object[] {
                tel, PrefersConfig.getInstance().getAccountId()
        });
    }

    /**
     * 是否关注
     * 
     * @param tel
     * @return
     */
    public boolean hasAttent(String tel) {
        Cursor c = db.rawQuery("SELECT * FROM product_attent WHERE accountId = ? and tel=?",
                new String[] {
                        PrefersConfig.getInstance().getAccountId(), tel
                });
        // A single matching row is enough to count as followed. A null cursor means not followed.
        // The cursor is closed before returning.
        boolean attent = c != null && c.moveToNext();
        if (c != null) {
            c.close();
        }
        return attent;
    }
}
