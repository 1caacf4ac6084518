/*
 * Hosts two swipeable pages, the conversation history and the contact list, in a pager whose title
 * tabs switch pages and whose indicator line slides under the active tab. Tab clicks only move the
 * pager, and the page-change listener then recolours the tabs and animates the line, so both paths
 * end in switchPage. The two fragment fields are shared by the adapter, which keeps them pointing
 * at the live instances, and by the public refresh methods that other code calls. The more-options
 * popup is built once and reused to start adding a friend or creating a group.
 */
package com.dallara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.manager.PrefersConfig;
import com.dallara.tab.ContactsFragment;
import com.dallara.tab.TalkHistoryFragment;
import com.dallara.util.LoginChecker;
import com.dallara.widget.ChappViewPager;
import com.dallara.widget.pop.ExpandOptionsPop;

import java.util.ArrayList;

/** <p>类型描述：消息主页 </p>  
*/ 

public class MessageActivity extends BaseActivity {
	
	private ImageView mIvBack;							// 返回
	private TextView mTvConversation;					// 会话
	private TextView mTvContact;							// 联系人
	private ImageView mIvTitleLine;						// 引线
	private ImageView mIvMoreOptions;						// 更多选项
	private ChappViewPager mViewPager;					// 页卡容器
	
	/**
	 * Index of the page the tabs and indicator line currently show. switchPage uses it as the
	 * start of the slide and then updates it.
	 */
	private int mIndex = 0;
	
	private TalkHistoryFragment mTalkFragment;			// 会话碎片
	private ContactsFragment mContactsFragment;			// 联系人碎片
	private ExpandOptionsPop pop;							// 更多选项
	
	@Override
	protected int findContentView() {
		return R.layout.activity_message;
	}

	@Override
	protected void findViews() {
		mIvBack = (ImageView) findViewById(R.id.iv_back);
		mTvConversation = (TextView) findViewById(R.id.tv_conversation);
		mTvContact = (TextView) findViewById(R.id.tv_contact);
		mIvTitleLine = (ImageView) findViewById(R.id.iv_title_line);
		mIvMoreOptions = (ImageView) findViewById(R.id.iv_more_options);
		mViewPager = (ChappViewPager) findViewById(R.id.view_pager);
	}

	@Override
	protected void setViews(Bundle savedInstanceState) {
		
		// These instances are only defaults; instantiateItem below may replace them with fragments
		// the fragment manager already holds.
		mTalkFragment = new TalkHistoryFragment();
		mContactsFragment = new ContactsFragment();
		
		mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			
			@Override
			public int getCount() {
				return 2;
			}
			
			@Override
			public Fragment getItem(int position) {
				return position == 0 ? mTalkFragment : mContactsFragment;
			}
			
			// When the activity is recreated, FragmentPagerAdapter returns fragments it finds by
			// tag instead of calling getItem. Storing the returned object keeps mTalkFragment and
			// mContactsFragment bound to the fragments actually on screen, so the refresh methods
			// reach them.
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				Object item = super.instantiateItem(container, position);
				if(position == 0) {
					mTalkFragment = (TalkHistoryFragment) item;
				} else {
					mContactsFragment = (ContactsFragment) item;
				}
				return item;
			}
		});
		
	}

	@Override
	protected void registerListeners() {
		
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.iv_back:		// 返回
						finish();
						break;
					case R.id.iv_more_options:		// 更多选项
						showMoreOptions();
						break;
					case R.id.tv_conversation:		// 会话列表
						// This only moves the pager; the colours and line update through
						// onPageSelected.
						mViewPager.setCurrentItem(0);
						break;
					case R.id.tv_contact:	// 联系人
						mViewPager.setCurrentItem(1);
						break;
				}
			}
		};
		
		mIvBack.setOnClickListener(listener);
		mTvConversation.setOnClickListener(listener);
		mTvContact.setOnClickListener(listener);
		mIvMoreOptions.setOnClickListener(listener);
		
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The selected page already matches the tabs, so nothing is redrawn.
				if(position != mIndex) {
					switchPage(position);
				}
			}
		});
		
	}

	@Override
	protected void doOtherEvents() {
		
	}
	
	/**
	 * 切换页卡
	 * @param position 页卡序号
	 */
	private void switchPage(int position) {
		
		// Page 0 highlights the conversation tab; any other position highlights the contact tab.
		if(position == 0) {
			mTvConversation.setTextColor(getResources().getColor(R.color.text_green_1));
			mTvContact.setTextColor(getResources().getColor(R.color.text_dark_1));
		} else {
			mTvConversation.setTextColor(getResources().getColor(R.color.text_dark_1));
			mTvContact.setTextColor(getResources().getColor(R.color.text_green_1));
		}
		
		// Each step of the slide is one line width. With a 120 px line, moving from page 0 to 1
		// translates from 0 to 120, and moving back goes from 120 to 0.
		float offset = mIvTitleLine.getMeasuredWidth();
		Animation animation = new TranslateAnimation(mIndex * offset, position * offset, 0, 0);
		// Keeps the line at its end offset after the animation. Each new animation starts from
		// mIndex * offset, which is where the last one left it.
		animation.setFillAfter(true);
		animation.setDuration(300);
		mIvTitleLine.startAnimation(animation);
		
		// Updated only after the animation is built, because the old value is its start point.
		mIndex = position;
	}
	
	/**
	 * 显示更多选项
	 */
	private void showMoreOptions() {
		// The popup and its listener are created on the first tap only; later taps just toggle it
		// beside the more-options button.
		if(pop == null) {
			pop = new ExpandOptionsPop(this, getResources().getStringArray(R.array.add_friend_options), null);
			pop.setOnOptionClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Option 0 opens the add-friend screen only if the login check passes.
					if (position == 0) {
						if (LoginChecker.loginCheck(MessageActivity.this)) {
							startActivity(new Intent(MessageActivity.this, AddFriendActivity.class));
						}
					} else {
						// Any other option starts group creation with the current account as the
						// one fixed member, then dismisses the popup and closes this activity.
						ArrayList<String> tempIdList = new ArrayList<String>();
						tempIdList.add(PrefersConfig.getInstance().getAccountId());
						Intent oIntent = new Intent(MessageActivity.this, GroupAddMemberActivity.class);
						oIntent.putExtra("isCreated", true);
						oIntent.putStringArrayListExtra("stableMemberIds", tempIdList);
						startActivity(oIntent);	
						pop.dismiss();
						MessageActivity.this.finish();
					}
					// The popup is dismissed whichever option was picked.
					pop.dismiss();
				}
			});
		}
		pop.toggleDisplay(mIvMoreOptions);
	}
	
	/**
	 * 外部调用刷新会话记录列表
	 */
	public void refreshTabTalk() {
		// The reload is skipped while the fragment is not attached to this activity.
		if(mTalkFragment.isAdded()) {
			mTalkFragment.getRecordList();
		}
	}
	
	/**
	 * 外部调用刷新联系人列表
	 */
	public void refreshTabContacts() {
		// The same attachment guard applies to the contacts list.
		if(mContactsFragment.isAdded()) {
			mContactsFragment.getFriendList();
		}
	}
	

}
