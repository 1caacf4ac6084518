/*
 * Menu screen with three rows: back closes it, and each of the other two opens another activity.
 * findViews binds the rows, and registerListeners gives all of them one shared click listener that
 * branches on the clicked view's id.
 */
package com.dallara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norveren.activity.R;
import com.dallara.base.BaseActivity;

/**
 * 添加好友：搜索好友、从手机通讯录添加
 */
public class AddFriendActivity extends BaseActivity {
	private View view_back;
	private View rl_search_friend;
	private View rl_from_contact;

	@Override
	protected int findContentView() {
		return R.layout.activity_add_friend;
	}

	@Override
	protected void findViews() {
		view_back = findViewById(R.id.rl_back);
		rl_search_friend = findViewById(R.id.rl_search_friend);
		rl_from_contact = findViewById(R.id.rl_from_contact);
	}

	@Override
	protected void setViews(Bundle savedInstanceState) {
	}

	@Override
	protected void registerListeners() {
		// One listener serves all three rows. An id that matches no case does nothing.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.rl_back:
					finish();
					break;
				case R.id.rl_search_friend:
					// Calls startActivity without finish(), so leaving the opened screen returns
					// the user here.
					startActivity(new Intent(AddFriendActivity.this, SearchFriendActivity.class));
					break;
				case R.id.rl_from_contact:
					startActivity(new Intent(AddFriendActivity.this, AddFriendFromContactActivity.class));
					break;
				}
			}
		};
		view_back.setOnClickListener(listener);
		rl_search_friend.setOnClickListener(listener);
		rl_from_contact.setOnClickListener(listener);
	}

	@Override
	protected void doOtherEvents() {
	}
}
