/*
 * Defines the SQLite schema of the message-record database file "record.db" at version 11, and
 * publishes the table names that other classes use in their queries. SQLiteOpenHelper calls
 * onCreate when the file does not exist yet, and that builds all nine tables. When an existing
 * file has a lower stored version, SQLiteOpenHelper calls onUpgrade instead, which adds only the
 * tables introduced after that version. Each table's CREATE statement is written out both in
 * onCreate and in an onUpgrade branch, so any column change must be made in both places to keep
 * new and upgraded databases alike.
 */
package com.dallara.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import com.dallara.base.BaseApplication;
import com.dallara.manager.MyActivityManager;

/**
 * 存储消息记录的数据库
 */
public class RecordDBHelper extends SQLiteOpenHelper {

	/** 数据库名 */
	private static final String DATABASE_NAME = "record.db";
	
	/** 版本号 */
	private static final int DATABASE_VERSION = 11;

	/** 保存消息记录的表名 */
	public static final String TABLE_FOR_CHAT = "friend_record_new";
	
	/**
	 * Holds the remark a user gives a friend. No onUpgrade branch creates this table, so only
	 * onCreate does.
	 */
	public static final String TABLE_NAME_MY_FRIEND_REMARK_NAME_RECORD = "my_friend_remark_name_record";
	
	/** 保存通知类型消息记录的表名 */
	public static final String TABLE_FOR_NOTICE = "table_for_notice";
	
	/** 用户自定义标签 */
	public static final String TABLE_FOR_TAG = "diy_tag";
	
	/** 用户关注的商品 */
	public static final String TABLE_FOR_ATTENT = "product_attent";
	
	/** 客服消息 */
	public static final String TABLE_FOR_CUSTOMER_SERVICE = "table_for_customer_service";
	
	/** 搜索历史 */
	public static final String TABLE_FOR_SEARCH = "search_key";
	
	/** 知识问答搜索历史 */
	public static final String TABLE_FOR_KNOWLEDGE_SEARCH = "knowledge_search_key";

	/** 营销消息 */
	public static final String TABLE_FOR_PROMOTION = "table_for_promotion";
	
	public RecordDBHelper(Context context) {
		// Passes a null cursor factory. The version given here is compared with the version stored
		// in the file, and that comparison decides whether onCreate or onUpgrade runs when the
		// database is first opened.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs only for a database file that does not exist yet. Because every statement uses IF NOT
	 * EXISTS, a table that is already there is skipped rather than raising an error.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		//用户与好友之间的消息记录表
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_FOR_CHAT + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,user_id VARCHAR,send_id VARCHAR,time VARCHAR,senderName VARCHAR,senderHeadUrl VARCHAR,type VARCHAR,content VARCHAR,count INTEGER)");
		//用户给好友添加的好友备注
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_MY_FRIEND_REMARK_NAME_RECORD + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,myid VARCHAR,friendid VARCHAR,remark VARCHAR)");
		//通知信息
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_FOR_NOTICE + "(dbId INTEGER PRIMARY KEY AUTOINCREMENT,readState INTEGER default 0,mode VARCHAR,type VARCHAR,id VARCHAR,createTime VARCHAR,sendId VARCHAR," +
				"sendNickName VARCHAR,getId VARCHAR,themeId VARCHAR,remark VARCHAR,themeTitle VARCHAR,recordId VARCHAR," +
				"voiceTime VARCHAR,clubId VARCHAR,clubName VARCHAR,sendPhoto VARCHAR)");
		//标签
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_FOR_TAG + "(id INTEGER PRIMARY KEY AUTOINCREMENT,text VARCHAR,accountId VARCHAR)");
		// 关注的商品
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_FOR_ATTENT + "(id INTEGER PRIMARY KEY AUTOINCREMENT,tel VARCHAR,accountId VARCHAR)");
		//搜索历史
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_FOR_SEARCH + "(id INTEGER PRIMARY KEY AUTOINCREMENT,text VARCHAR,time VARCHAR)");
		//知识问答搜索历史
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_FOR_KNOWLEDGE_SEARCH + "(id INTEGER PRIMARY KEY AUTOINCREMENT,text VARCHAR,time VARCHAR)");
		//营销推广信息
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_FOR_PROMOTION + "(id INTEGER PRIMARY KEY AUTOINCREMENT,pushId VARCHAR,text VARCHAR,time VARCHAR,url VARCHAR,clickType INTEGER default 0,readState INTEGER default 0)");
		//客服消息
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_FOR_CUSTOMER_SERVICE + "(id INTEGER PRIMARY KEY AUTOINCREMENT,csId VARCHAR,shopLogoUrl VARCHAR,text VARCHAR,time VARCHAR,unreadCount INTEGER default 0)");
	}

	/**
	 * The branches are separate ifs, not else-ifs, so every branch whose bound is above oldVersion
	 * runs. For example, oldVersion 8 runs the <11, <10 and <9 branches and skips <8. The CREATE
	 * statements are independent of each other, so the descending order does not matter for them.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//当旧版本比当前的版本低时走此处更新
		if (oldVersion < 11) {
			// These statements are the same as the ones in onCreate, so an upgraded database gets
			// the same columns and defaults as a new one.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_FOR_PROMOTION + "(id INTEGER PRIMARY KEY AUTOINCREMENT,pushId VARCHAR,text VARCHAR,time VARCHAR,url VARCHAR,clickType INTEGER default 0,readState INTEGER default 0)");
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_FOR_CUSTOMER_SERVICE + "(id INTEGER PRIMARY KEY AUTOINCREMENT,csId VARCHAR,shopLogoUrl VARCHAR,text VARCHAR,time VARCHAR,unreadCount INTEGER default 0)");
			//删除mode为7的通知
			db.execSQL("delete from " + TABLE_FOR_NOTICE + " where mode = 7");
		}
		if (oldVersion < 10) {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_FOR_KNOWLEDGE_SEARCH + "(id INTEGER PRIMARY KEY AUTOINCREMENT,text VARCHAR,time VARCHAR)");
		}
		if (oldVersion < 9) {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_FOR_SEARCH + "(id INTEGER PRIMARY KEY AUTOINCREMENT,text VARCHAR,time VARCHAR)");
		}
		if (oldVersion < 8) {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_FOR_ATTENT + "(id INTEGER PRIMARY KEY AUTOINCREMENT,tel VARCHAR,accountId VARCHAR)");
		}
		if (oldVersion < 7) {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_FOR_TAG + "(id INTEGER PRIMARY KEY AUTOINCREMENT,text VARCHAR,accountId VARCHAR)");
		}
		// This branch runs last, after the tables added in versions 7 to 11 have been created.
		// Nothing creates the chat, remark or notice tables here; instead the user is asked to
		// reinstall, and all open activities are closed.
		if(oldVersion < 6){
			//旧版本低于6时，提示版本过低，并关闭所有页面
			Toast.makeText(BaseApplication.getInstance(), "抱歉，您之前的版本太低，请卸载后重新安装", Toast.LENGTH_SHORT).show();
	        MyActivityManager.getInstance().finishAllActivity();
		}
	}

}
