/*
 * Shows the chat history list: a customer-service row, a promotions row, a notices row, then one
 * row per saved single or group chat. Each onResume queues a MyRunnable that reads the saved
 * records, notices and promotions from their DB managers and builds the rows. It then hands them
 * to setList, which adds the customer-service row on the UI thread and replaces mList. Taps open
 * the screen that fits the row's position or chat type, and a long press on a chat row deletes it
 * from the database and the list.
 */
package com.dallara.tab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norveren.activity.R;
import com.dallara.activity.GroupChatActivity;
import com.dallara.activity.NoticeActivity;
import com.dallara.activity.PromotionNoticeActivity;
import com.dallara.activity.SingleChatActivity;
import com.dallara.adapter.TalkHistoryAdapter;
import com.dallara.base.BaseFragment;
import com.dallara.db.NoticeDBManager;
import com.dallara.db.PromotionDBManager;
import com.dallara.db.TalkRecordDBManager;
import com.dallara.entity.NoticeBean;
import com.dallara.entity.PushPromotion;
import com.dallara.entity.RecordBean;
import com.dallara.http.AbHttpTask;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.FriendNoteUtil;
import com.dallara.yunwang.LoginSampleHelper;
import com.dallara.yunwang.YWLatestRecord;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class TalkHistoryFragment extends BaseFragment {
	private ListView listview;
	private TalkHistoryAdapter mAdapter;
	/**
	 * Positions 0 to 2 are the fixed rows, so chat records start at index 3; both click handlers
	 * rely on this layout.
	 */
	private ArrayList<RecordBean> mList;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_talk_history, container, false);
		listview = (ListView) view.findViewById(R.id.listview);
		mList = new ArrayList<RecordBean>();
		mAdapter = new TalkHistoryAdapter(mActivity,mList);
		listview.setAdapter(mAdapter);
		registerListeners();
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The list is rebuilt on every resume, so it picks up new records and unread counts after
		// returning from a chat.
		getRecordList();
	}
	
	public void getRecordList(){
		AbHttpTask.getInstance().addTask(new MyRunnable(this));
	}
	
	private void registerListeners() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Positions 0, 1 and 2 map to customer service, promotions and notices, in the
				// order the rows are inserted in MyRunnable.run and setList.
				if(position==0){
					startActivity(LoginSampleHelper.getInstance().getIMKit().getConversationActivityIntent());
				}else if(position==1){
					startActivity(new Intent(mActivity,PromotionNoticeActivity.class));
				}else if(position==2){
					startActivity(new Intent(mActivity,NoticeActivity.class));
				}else{
					RecordBean recordBean = mList.get(position);
					// A record whose user_id equals the logged-in account is a one-to-one chat
					// keyed by send_id; any other record is a group chat keyed by user_id.
					if(recordBean.getUser_id().equals(PrefersConfig.getInstance().getAccountId())){
						Intent singleIntent = new Intent(mActivity, SingleChatActivity.class);
						singleIntent.putExtra("targetId", recordBean.getSend_id());
						singleIntent.putExtra("targetName", recordBean.getSenderName());
						singleIntent.putExtra("targetHeadUrl", recordBean.getSenderHeadUrl());
						startActivity(singleIntent);
					}else{
						Intent groupIntent = new Intent(mActivity, GroupChatActivity.class);
						groupIntent.putExtra("groupId", recordBean.getUser_id());
						groupIntent.putExtra("groupName", recordBean.getSenderName());
						startActivity(groupIntent);
					}
				}
			}
		});
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The three fixed rows cannot be deleted; returning true consumes the long press,
				// so no click follows.
				if(position<3){
					return true;
				}
				final int pos = position;
				new AlertDialog.Builder(mActivity).setPositiveButton("删除", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Deletion uses the same single or group rule as the click handler,
						// removing the record from the database before the list.
						RecordBean recordBean = mList.get(pos);
						if(recordBean.getUser_id().equals(PrefersConfig.getInstance().getAccountId())){
							TalkRecordDBManager.getInstance().deleteSingleRecord(recordBean.getSend_id());
						}else{
							TalkRecordDBManager.getInstance().deleteGroupRecord(recordBean.getUser_id());
						}
						mList.remove(pos);
						mAdapter.notifyDataSetChanged();
					}
				}).create().show();
				return true;
			}
		});
	}
	
	private void setList(final ArrayList<RecordBean> list){
		Activity activity = getActivity();
		// A fragment with no activity is detached, so the loaded rows are dropped.
		if(activity==null){
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A placeholder row with a zero count is used when there is no latest
				// customer-service record.
				RecordBean csChatRecord = YWLatestRecord.getLatestOne();
				if(csChatRecord==null){
					csChatRecord = new RecordBean("客服记录", "暂无", "", 0);
				}
				list.add(0, csChatRecord);
				mList.clear();
				mList.addAll(list);
				mAdapter.notifyDataSetChanged();
				// Posting lets setSelection run after the list has taken the new data.
				listview.post(new Runnable() {
					@Override
					public void run() {
						listview.setSelection(0);
					}
				});
			}
		});
	}
	
	private static class MyRunnable implements Runnable{
		
		/**
		 * A soft reference lets the fragment be collected while the load is still queued; in that
		 * case the results are discarded.
		 */
		private SoftReference<TalkHistoryFragment> ref;
		
		public MyRunnable(TalkHistoryFragment fragment){
			ref = new SoftReference<TalkHistoryFragment>(fragment);
		}
		
		@Override
		public void run() {
			ArrayList<RecordBean> tmpList = TalkRecordDBManager.getInstance().queryAll();
			for(RecordBean item:tmpList){
				// For single chats the shown name goes through FriendNoteUtil.getNote, which is
				// given the sender id and the stored name.
				if(item.getUser_id().equals(PrefersConfig.getInstance().getAccountId())){
					item.setSenderName(FriendNoteUtil.getNote(item.getSend_id(), item.getSenderName()));
				}
			}
			
			RecordBean noticeRecord;
			NoticeBean latestNotice = NoticeDBManager.getInstance().queryLatestOne();
			// With no saved notice, a placeholder row with empty time and zero unread is used.
			if(latestNotice==null){
				noticeRecord = new RecordBean("通知消息", "暂无", "", 0);
			}else{
				noticeRecord = new RecordBean("通知消息", getNoticeContent(latestNotice), latestNotice.getTime(),NoticeDBManager.getInstance().getUnreadCount());
			}
			
			RecordBean promotionRecord;
			PushPromotion pushPromotion = PromotionDBManager.getInstance().queryLatestOne();
			if(pushPromotion==null){
				promotionRecord = new RecordBean("原茶活动", "暂无", "", 0);
			}else{
				promotionRecord = new RecordBean("原茶活动",pushPromotion.getText(), pushPromotion.getTime(),PromotionDBManager.getInstance().getUnreadCount());
			}
			// Both rows go in at index 0, so promotions end up first and notices second; setList
			// then puts customer service in front, giving positions 0, 1 and 2.
			tmpList.add(0, noticeRecord);
			tmpList.add(0, promotionRecord);
			
			TalkHistoryFragment fragment = ref.get();
			if(fragment!=null){
				fragment.setList(tmpList);
			}
		}
		
		/**
		 * Builds the notice row text from mode, type and remark. Mode "0" covers types "A" and
		 * "B", with remark "1" or "0" for "B". Mode "3" covers types "3" to "6", with the remark
		 * placed inside the text for "6". Mode "8" appends the remark after the sender name.
		 */
		private String getNoticeContent(NoticeBean msg){
			String content = "";
			if("0".equals(msg.getMode())){
				if("A".equals(msg.getType())){
					content+=msg.getSendNickName()+"想加你为好友";
				}else if("B".equals(msg.getType())){
					if("1".equals(msg.getRemark())){
						content+=msg.getSendNickName()+"通过了我的好友请求";
					}else if("0".equals(msg.getRemark())){
						content+=msg.getSendNickName()+"拒绝了我的好友请求";
					}
				}
			}else if("3".equals(msg.getMode())){
				String senderName = msg.getSendNickName();
				if("3".equals(msg.getType())){
					content+=senderName+"评论了您的分享";
				}else if("4".equals(msg.getType())){
					content+=senderName+"点赞了您的分享";
				}else if("5".equals(msg.getType())){
					content+=senderName+"回复了您的评论";
				}else if("6".equals(msg.getType())){
					content+=senderName+"给您打赏了"+msg.getRemark()+"茶币";
				}
			}else if("8".equals(msg.getMode())){
				content+=msg.getSendNickName()+"回复："+msg.getRemark();
			}
			// Any mode, type or remark that matches no branch gives an empty string.
			return content;
		}
	}
}
