package com.dallara.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dallara.base.BaseApplication;
import com.dallara.entity.NoticeBean;
import com.dallara.entity.RecordBean;
import com.dallara.manager.PrefersConfig;

import java.util.ArrayList;

/**
 * 1. 添加一条信息记录，如果来源相同，则替换原记录并将未读信息数+1
 * 2. 查出所有信息记录
 * 3. 根据id查出在此记录下的未读信息数
 * 4. 根据id，更新未读信息条目为0
 * 5. 根据id，删除此条信息
 * 6. 判断是否有未读的消息
 *
 */
public class TalkRecordDBManager {
	
	private SQLiteDatabase db;	
	private static TalkRecordDBManager instance = null;
	
	private TalkRecordDBManager(Context context) {
		RecordDBHelper dbHelper = new RecordDBHelper(context);
		db = dbHelper.getWritableDatabase();
	}
	
	/**
	 * 获取该类实例
	 * 
	 * @return
	 */
	public static TalkRecordDBManager getInstance() {
		if (null == instance) {
			instance = new TalkRecordDBManager(BaseApplication.getInstance());
		}

		return instance;
	}
	
	/**
	 * 关闭数据库
	 */
	public void closeDB() {
		// Clearing instance makes the next getInstance open a fresh helper and connection.
		if(db.isOpen()){
			db.close();
		}
		if(null != instance){
			instance = null;
		}
	}
	
	/**
	 * 根据消息记录内容封装成对应的数据保存到数据库
	 * @param data
	 * @param single
	 * @param hasRead 是否已经看过该条新消息
	 */
	public void add(NoticeBean data,boolean single,boolean hasRead){
		// A single chat keeps the sender's type code as given, and a type other than C, D or E
		// stores a null content. A group maps 4/5/6 to C/D/E and the member events 1/2/3/7/8 to F.
		// Any other group type stores empty type and content.
		RecordBean recordBean = new RecordBean();
		if (single) {//单聊
			recordBean.setUser_id(PrefersConfig.getInstance().getAccountId());//userId
			recordBean.setSend_id(data.getSendId());//sendId
			recordBean.setTime(data.getCreateTime());//time
			recordBean.setSenderName(data.getSendNickName());//senderName
			recordBean.setSenderHeadUrl(data.getSendPhoto());//senderHeadUrl
			String type = data.getType();
			recordBean.setType(type);//type
			if ("C".equals(type)) {
				//文字信息
				recordBean.setContent(data.getRemark());
			}else if("D".equals(type)){
				//图片信息
				recordBean.setContent("一条图片信息");
			}else if("E".equals(type)){
				//语音信息
				recordBean.setContent("一条语音信息");
			}
			add(recordBean, true, hasRead);
		}else{//群聊
			// In group rows user_id holds the group id and senderName holds the club name. That is
			// why deleteGroupRecord, updateGroupName and updateUnreadCount match groups on
			// user_id.
			recordBean.setUser_id(data.getId());//userId
			recordBean.setSend_id(data.getSendId());//sendId
			recordBean.setTime(data.getCreateTime());//time
			recordBean.setSenderName(data.getClubName());//senderName
			recordBean.setSenderHeadUrl(data.getSendPhoto());//senderHeadUrl
			String type = data.getType();
			String newType = "";
			String newContent = "";
			if ("4".equals(type)) {
				//文字信息
				newType = "C";
				newContent = data.getRemark();
			}else if("5".equals(type)){
				//图片信息
				newType = "D";
				newContent = "一条图片信息";
			}else if("6".equals(type)){
				//语音信息
				newType = "E";
				newContent = "一条语音信息";
			}else if("1".equals(type)){
				//创建群聊
				newType = "F";
				newContent = data.getSendNickName() + "创建了群聊" + data.getClubName();
			}else if("2".equals(type)){
				//邀请成员入群
				newType = "F";
				newContent = data.getSendNickName() + "邀请" + data.getClubName() + "加入群聊";
			}else if("3".equals(type)){
				//成员退出群聊
				newType = "F";
				newContent = data.getSendNickName() + "删除退出了群聊";
			}else if("7".equals(type)){
				//成员被移除群聊
				newType = "F";
				newContent = data.getSendNickName() + "被移除群聊";
			}else if("8".equals(type)){
				//群聊名称变更
				newType = "F";
				newContent = "群聊名称被改为" + data.getClubName();
			}
			recordBean.setType(newType);//type
			recordBean.setContent(newContent);
			add(recordBean, false, hasRead);
		}
	}
	
	/**
	 * 根据群组id查询群聊消息未读信息数
	 * @param id
	 * @return 未读数，无记录时为-1
	 */
	public int queryGroupUnreadCount(String id){
		// Reads only the first row for the group. A stored 0 means read, while -1 means there is
		// no row.
		Cursor cursor = db.rawQuery("select count FROM " + RecordDBHelper.TABLE_FOR_CHAT + " where user_id = ?",new String[] { id });
		int count = -1;
		if (cursor.moveToNext()) {
			count = cursor.getInt(cursor.getColumnIndex("count"));
		}
		cursor.close();
		return count;
	}
	
	/**
	 * 根据好友id查询好友聊天未读信息数
	 * @param id
	 * @return 未读数，无记录时为-1
	 */
	public int querySingleUnreadCount(String id){
		// Matches on send_id only, and reads just the first matching row.
		Cursor cursor = db.rawQuery("select count FROM " + RecordDBHelper.TABLE_FOR_CHAT + " where send_id = ?",new String[] { id });
		int count = -1;
		if (cursor.moveToNext()) {
			count = cursor.getInt(cursor.getColumnIndex("count"));
		}
		cursor.close();
		return count;
	}
	
	/**
	 * 添加一条信息记录，如果来源相同，则替换原记录，并将未读信息数+1
	 * @param recordBean 一条信息内容的封装类
	 * @param single 聊天的类型（单聊，群聊）
	 * @param hasRead 是否是已经读过的消息
	 */
	public void add(RecordBean recordBean,boolean single,boolean hasRead){
		// The count must be read before the old row is deleted. For example, a stored count of 2
		// becomes 3, no row gives 1, and hasRead stores 0 without querying. The row is deleted and
		// reinserted, so it gets a new _id.
		int count = 0;
		if (single) {//单聊
			if(!hasRead){
				count = querySingleUnreadCount(recordBean.getSend_id());
				if ( count == -1 ) {//即发送者id表中查不到，表示数据库不存有该记录
					count = 1;
				}else{
					count += 1;
				}
			}
			//对于单聊时，该发送者id司职“主键ID”的角色，因此当该发送者有新的记录时：1.将当前用户下该发送者原来的记录删除
			//2.然后重新插入
			deleteSingleRecord(recordBean.getSend_id());
		}else{//群聊
			if(!hasRead){
				count = queryGroupUnreadCount(recordBean.getUser_id());
				if ( count == -1 ) {//即群组id表中查不到，表示数据库不存有该记录
					count = 1;
				}else{
					count += 1;
				}
			}
			deleteGroupRecord(recordBean.getUser_id());
		}
		// Positional VALUES relies on onCreate's order: _id, user_id, send_id, time, senderName,
		// senderHeadUrl, type, content, count.
		db.execSQL("INSERT INTO " + RecordDBHelper.TABLE_FOR_CHAT + " VALUES(null,?,?,?,?,?,?,?,?)",
				new Object[] { recordBean.getUser_id(), recordBean.getSend_id(), recordBean.getTime(), recordBean.getSenderName(), recordBean.getSenderHeadUrl(), recordBean.getType(), recordBean.getContent(), count });
	}
	
	/**
	 * 删除群聊的聊天记录
	 * @param id 群组id
	 */
	public void deleteGroupRecord(String id){
		db.delete(RecordDBHelper.TABLE_FOR_CHAT, "user_id = ?", new String[] { id });
	}
	
	/**
	 * 删除单聊聊天记录
	 * @param id 好友id
	 */
	public void deleteSingleRecord(String id){
		//需要区分自己的聊天记录，因此需要userId参与筛选
		db.delete(RecordDBHelper.TABLE_FOR_CHAT, "send_id = ? and user_id = ?", new String[] { id, PrefersConfig.getInstance().getAccountId() });
	}
	
	/**
	 * 查询出所有的信息记录，将其封装成RecordBean对象保存到集合中并返回
	 * @return
	 */
	public ArrayList<RecordBean> queryAll() {
		ArrayList<RecordBean> recordBeans = new ArrayList<RecordBean>();
        // Returns rows of every account, with time ordered as text.
        Cursor c = db.rawQuery("SELECT * FROM " + RecordDBHelper.TABLE_FOR_CHAT + " order by time desc", null);
        while (c.moveToNext()) {
        	RecordBean recordBean = new RecordBean();
        	recordBean.set_id(c.getInt(c.getColumnIndex("_id")));
        	recordBean.setUser_id(c.getString(c.getColumnIndex("user_id")));
        	recordBean.setSend_id(c.getString(c.getColumnIndex("send_id")));
        	recordBean.setTime(c.getString(c.getColumnIndex("time")));
        	recordBean.setSenderName(c.getString(c.getColumnIndex("senderName")));
        	recordBean.setSenderHeadUrl(c.getString(c.getColumnIndex("senderHeadUrl")));
        	recordBean.setType(c.getString(c.getColumnIndex("type")));
        	recordBean.setContent(c.getString(c.getColumnIndex("content")));
        	recordBean.setCount(c.getInt(c.getColumnIndex("count")));
        	
        	recordBeans.add(recordBean);
        }
        c.close();
        return recordBeans;
	}
	
	/**
	 * 将该聊天来源的信息记录的未读信息数置为0
	 * @param targetId 聊天来源id
	 * @param single 用于区分群聊和单聊
	 */
	public void updateUnreadCount(String targetId,Boolean single){
		if (single) {//单聊
			//对于单聊，同样由于数据库会为每个登陆的用户记录信息
			//因此，当要在筛选发送者id为targetId的记录时，需要加上用户id进行筛选，否则可能会筛选到多条不同用户的信息
			db.execSQL("update " + RecordDBHelper.TABLE_FOR_CHAT + " set count = 0 where send_id = ? and user_id = ?",new Object[]{targetId,PrefersConfig.getInstance().getAccountId()});
		}else{//群聊
			//群聊记录的user_id即群组id
			db.execSQL("update " + RecordDBHelper.TABLE_FOR_CHAT + " set count = 0 where user_id = ?",new Object[]{targetId});
		}
	}
	
	/**
	 * 判断用户是否还有未读的信息
	 * @return
	 */
	public boolean hasUnread(){
		// count is an INTEGER column, so the literal '0' is compared as the number 0. Rows of
		// every account are checked.
		Cursor c = db.rawQuery("SELECT * FROM " + RecordDBHelper.TABLE_FOR_CHAT + " WHERE count != '0'", null);
        boolean unread = c.moveToNext();
        c.close();
        return unread;
	}
	
	public void updateGroupName(String clubId,String clubName){
		db.execSQL("update " + RecordDBHelper.TABLE_FOR_CHAT + " set senderName = ? where user_id = ?",new Object[]{clubName,clubId});
	}
	
	public void clear(){
		db.delete(RecordDBHelper.TABLE_FOR_CHAT, null, null);
	}
	
	/**
	 * After this the object holds no database, so only a new getInstance gives a usable manager.
	 */
	public void close() {
		db.close();
		db = null;
		instance = null;
	}
}
