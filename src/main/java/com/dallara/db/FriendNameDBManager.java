/*
 * Stores friend remark names per account in my_friend_remark_name_record and mirrors the current
 * account's rows in memory. The constructor fixes the account id in mMemId and loads that
 * account's rows into mInfoList. getFriendRemark reads only that list. updateFriendRemark and
 * delete change both the table and the list, while add and update write only the table, so direct
 * callers of those two need cacheFriendNoteList to refresh the list. Because mMemId is set once,
 * an account change only takes effect after closeDB and a new getInstance.
 */
package com.dallara.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dallara.base.BaseApplication;
import com.dallara.entity.FriendRemarkInfo;
import com.dallara.manager.PrefersConfig;

import java.util.ArrayList;
import java.util.List;

public class FriendNameDBManager {

    /**
     * 保存备注名的昵称
     */
    private static FriendNameDBManager instance = null;
    SQLiteDatabase db = null;
    /**
     * Account id read once in the constructor; every query and write uses it rather than the
     * current PrefersConfig value.
     */
    String mMemId;
    /**
     * Remarks for mMemId, rebuilt by cacheFriendNoteList and kept in step by updateFriendRemark
     * and delete.
     */
    List<FriendRemarkInfo> mInfoList = null;

    /**
     * The constructor is public, so each direct call opens its own connection and builds its own
     * list, separate from the shared instance.
     */
    public FriendNameDBManager(Context context) {
        RecordDBHelper dbHelper = new RecordDBHelper(context);
        db = dbHelper.getWritableDatabase();
        mMemId = PrefersConfig.getInstance().getAccountId();
        cacheFriendNoteList();
    }

    /**
     * 初始化
     */
    public static final FriendNameDBManager getInstance() {
        if (instance == null) {
            instance = new FriendNameDBManager(BaseApplication.getInstance());
        }
        return instance;
    }

    /**
     * 新增数据
     */
    public void add(FriendRemarkInfo info) {

        // Bound by position: first column null, then myid, friendid, remark. Only the table is
        // written.
        db.execSQL("INSERT INTO my_friend_remark_name_record VALUES(null,?,?,?)", new Object[] {
                mMemId, info.getFriendId(), info.getRemark()
        });
    }

    /**
     * 更新
     */
    public void update(FriendRemarkInfo info) {
        // Matches by myid and friendid, so only this account's row for that friend is changed.
        String query = "update my_friend_remark_name_record set remark = ? where (myid = ? AND friendid = ?)";
        db.execSQL(query, new Object[] {
                info.getRemark(), mMemId, info.getFriendId()
        });

    }

    /**
     * 新增数据
     */
    public void add(List<FriendRemarkInfo> infoList) {
        // The whole batch commits together at endTransaction. The in-memory list is not updated.
        db.beginTransaction();
        for (int i = 0; i < infoList.size(); i++) {
            add(infoList.get(i));
        }

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * 清空
     */
    public void clear() {
        // Deletes rows for every account, not only mMemId, then empties the list.
        db.delete("my_friend_remark_name_record", null, null);
        mInfoList.clear();
    }

    /**
     * 删除
     * @param friendId 要删除的朋友id
     */
    public void delete(String friendId) {
        // The table row goes, and the entry is dropped from mInfoList too.
        db.delete("my_friend_remark_name_record", "myid = ? AND friendid = ? ", new String[] {
                mMemId, friendId
        });
        // Walks backwards so that removing an element does not skip the one after it. Every entry
        // with this friendId is dropped.
        for (int i = mInfoList.size() - 1; i >= 0; i--) {
            if (mInfoList.get(i).getFriendId().equals(friendId)) {
                mInfoList.remove(i);
            }
        }
    }
    
    /**
     * 查询昵称
     */
    public void cacheFriendNoteList() {
        // Builds a new list on each call, so reloading never duplicates entries.
        mInfoList = new ArrayList<FriendRemarkInfo>();
        Cursor c = db.rawQuery("SELECT * FROM my_friend_remark_name_record WHERE myid = ?", new String[] {
                mMemId
        });

        while (c.moveToNext()) {

            FriendRemarkInfo my = new FriendRemarkInfo();
            my.setFriendId(c.getString(c.getColumnIndex("friendid")));
            my.setRemark(c.getString(c.getColumnIndex("remark")));
            mInfoList.add(my);
        }

        c.close();
    }
    
    /**
     * Chooses insert or update from the cached list, not the table. Both paths also update
     * mInfoList, so getFriendRemark returns the new value.
     */
    public void updateFriendRemark(String friendId, String friendRemark) {
        // The first cached entry with this friendId decides between insert and update.
        boolean isExit = false;
        int index = -1;
        for (int i = 0; i < mInfoList.size(); i++) {
            if (mInfoList.get(i).getFriendId().equals(friendId)) {
                isExit = true;
                index = i;
                break;
            }
        }
        FriendRemarkInfo friendRemarkInfo = new FriendRemarkInfo();
        friendRemarkInfo.setFriendId(friendId);
        friendRemarkInfo.setRemark(friendRemark);
        if (isExit == false) {
            add(friendRemarkInfo);
            mInfoList.add(friendRemarkInfo);
        } else {

            update(friendRemarkInfo);
            mInfoList.get(index).setRemark(friendRemark);
        }
    }
    
    /**
     * Looks up the list only, first match wins; returns null when the friend has no remark.
     */
    public String getFriendRemark(String friendId) {
        String friendRemark = null;

        for (int i = 0; i < mInfoList.size(); i++) {
            if (mInfoList.get(i).getFriendId().equals(friendId)) {

                friendRemark = mInfoList.get(i).getRemark();
                break;
            }
        }
        return friendRemark;
    }
    
    /**
     * Clearing the singleton makes the next getInstance reopen the database and reload the list
     * using the account id current at that time.
     */
    public void closeDB() {
        if (db != null && db.isOpen()) {
            db.close();
            db = null;
        }

        if (instance != null) {
            instance = null;
        }
    }
}
