/*
 * Shows promotion push notices stored locally through PromotionDBManager. The list is reloaded
 * from the database in onResume and onNewIntent, and onPause asks the manager to update the read
 * state. Tapping a notice may open a web page for it. A long press offers a delete, which removes
 * the row and reloads the list.
 */
package com.dallara.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.norveren.activity.R;
import com.dallara.adapter.PromotionNoticeAdapter;
import com.dallara.base.BaseActivity;
import com.dallara.db.PromotionDBManager;
import com.dallara.entity.JustWebConfig;
import com.dallara.entity.PushPromotion;

import java.util.ArrayList;

public class PromotionNoticeActivity extends BaseActivity {

	private ImageView mIvBack;
	private ListView mLvPromotion;
	private PromotionNoticeAdapter mAdapter;
	private ArrayList<PushPromotion> mList;
	
	@Override
	protected int findContentView() {
		return R.layout.activity_promotion_notice;
	}

	@Override
	protected void findViews() {
		mIvBack = findAndCastView(R.id.iv_back);
		mLvPromotion = findAndCastView(R.id.lv_promotion);
	}

	@Override
	protected void setViews(Bundle savedInstanceState) {
		mList = new ArrayList<PushPromotion>();
		mAdapter = new PromotionNoticeAdapter(this, mList);
		mLvPromotion.setAdapter(mAdapter);
	}

	@Override
	protected void registerListeners() {
		mIvBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mLvPromotion.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				PushPromotion item = mList.get(position);
				Intent webIntent = new Intent(PromotionNoticeActivity.this, JustWebActivity.class);
				JustWebConfig webConfig = null;
				// A notice with no url does nothing on tap. Click type 3 appends url as a push
				// record id to a fixed content address, click type 4 uses url as the address
				// itself, and any other type opens nothing.
				if (!TextUtils.isEmpty(item.getUrl())) {
					if (item.getClickType() == 3) {
						webConfig = new JustWebConfig(item.getText(), "http://www.leafstore.example:8099/tea/teaArticle/getPushNoticeContent.do?pushRecordId=" + item.getUrl());
					} else if (item.getClickType() == 4) {
						webConfig = new JustWebConfig(item.getText(), item.getUrl());
					}
					if (webConfig != null) {
						webIntent.putExtra("config", webConfig);
						startActivity(webIntent);
					}
				}
			}
			
		});
		mLvPromotion.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				showDelDialog(mList.get(position).getId());
				// Returning true consumes the long press, so the ordinary item click does not also
				// fire.
				return true;
			}
		});
	}

	@Override
	protected void doOtherEvents() {
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		getPromotionData();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		getPromotionData();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Runs every time the screen leaves the foreground, so the notices it showed have their
		// read state updated.
		PromotionDBManager.getInstance().updateReadState();
	}
	
	public void getPromotionData() {
		// Swaps the whole list for the current database rows, so new and deleted notices both
		// appear after any reload.
		ArrayList<PushPromotion> list =PromotionDBManager.getInstance().queryAll();
		mList.clear();
		mList.addAll(list);
		mAdapter.notifyDataSetChanged();
	}
	
	private void showDelDialog(final String id) {
		// The dialog has only the delete button, so closing it any other way keeps the notice.
		new AlertDialog.Builder(this)
				.setPositiveButton("删除", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PromotionDBManager.getInstance().delete(id);
						getPromotionData();
					}
				})
				.create().show();
	}

}
