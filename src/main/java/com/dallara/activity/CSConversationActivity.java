/*
 * Lists the customer-service conversations stored in the local database. Tapping a row opens the
 * IM kit's chatting screen for that contact, and a long press offers a delete that removes the
 * record and reloads the list. The list built in setViews is handed to the adapter once, so every
 * reload clears and refills that same list rather than replacing it.
 */
package com.dallara.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.mobileim.conversation.EServiceContact;
import com.norveren.activity.R;
import com.dallara.adapter.CSConversationAdapter;
import com.dallara.base.BaseActivity;
import com.dallara.db.CustomerServiceDBManager;
import com.dallara.entity.CSChatInfo;
import com.dallara.yunwang.LoginSampleHelper;

import java.util.ArrayList;

/**
 * 客服会话列表界面
 */
public class CSConversationActivity extends BaseActivity{
	
	private ImageView mIvBack;
	private ListView mListView;
	/**
	 * Shared with mAdapter; it must be changed in place, or the adapter would keep showing a stale
	 * list.
	 */
	private ArrayList<CSChatInfo> mList;
	private CSConversationAdapter mAdapter;
	
	@Override
	protected int findContentView() {
		return R.layout.activity_cs_conversation;
	}

	@Override
	protected void findViews() {
		mIvBack = (ImageView)findAndCastView(R.id.iv_back);
		mListView = (ListView)findAndCastView(R.id.listview);
	}

	@Override
	protected void setViews(Bundle savedInstanceState) {
		mList = new ArrayList<CSChatInfo>();
		mAdapter = new CSConversationAdapter(this, mList);
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void registerListeners() {
		mIvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CSConversationActivity.this.finish();
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes mList directly, because the adapter draws rows from that
				// same list in the same order.
				EServiceContact contact = new EServiceContact(mList.get(position).getCsId());
				contact.setNeedByPass(false);
				Intent intent = LoginSampleHelper.getInstance().getIMKit().getChattingActivityIntent(contact);
				startActivity(intent);
			}
		});
		
		//长按删除会话
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, 
					final int position, long id) {
				new AlertDialog.Builder(CSConversationActivity.this).setPositiveButton("删除", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The position was captured when the long press happened, so the delete
						// uses whatever entry sits at that index when the button is pressed.
						CustomerServiceDBManager.getInstance().delete(mList.get(position).getCsId());
						getConversationList();
					}
				}).create().show();
				// Returning true consumes the long press, so the item click does not also open the
				// chat.
				return true;
			}
		});
	}

	@Override
	protected void doOtherEvents() {
		getConversationList();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reloads when the activity is reused with a new intent, so the rows reflect the current
		// database.
		getConversationList();
	}
	
	/**
	 * Needs setViews to have run first, since it uses mList and mAdapter.
	 */
	public void getConversationList(){
		ArrayList<CSChatInfo> list = CustomerServiceDBManager.getInstance().queryAll();
		mList.clear();
		mList.addAll(list);
		mAdapter.notifyDataSetChanged();
	}
}
