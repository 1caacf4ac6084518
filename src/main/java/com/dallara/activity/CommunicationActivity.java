/*
 * Shows a three-page ViewPager of notice history, talk history and contacts fragments, switched
 * either by swiping or by tapping the title tabs. The fragments array and the three typed fields
 * point at the same instances, and the adapter rewrites both when the FragmentManager hands back
 * existing fragments, so the public refresh methods reach the live pages. mIndex records the
 * highlighted tab and switchTitle moves the highlight. Entering the notice page marks notices read
 * and reloads them, while the notice fragment reports unread state back to show or hide a warning
 * dot. The more-options icon opens a popup whose first entry leads to adding a friend after a
 * login check.
 */
package com.dallara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.base.BaseFragment;
import com.dallara.db.NoticeDBManager;
import com.dallara.tab.ContactsFragment;
import com.dallara.tab.NoticeHistoryFragment;
import com.dallara.tab.TalkHistoryFragment;
import com.dallara.util.IUnreadSure;
import com.dallara.util.LoginChecker;
import com.dallara.widget.ChappViewPager;
import com.dallara.widget.pop.ExpandOptionsPop;
import com.umeng.analytics.MobclickAgent;

/**
 * 沟通记录界面
 * 
 */
public class CommunicationActivity extends BaseActivity {
    
    private View view_back;
    
    private ImageView iv_more_options;
    
    private TextView tv_talk_history, tv_contacts, tv_notice_history;
    
    private ImageView iv_talk_warn, iv_notice_warn;
    
    private ChappViewPager viewpager;
    
    private ExpandOptionsPop pop;
    
    // 3个fragment 消息、聊天、通讯录
    private TalkHistoryFragment fragmentTalk;
    
    private ContactsFragment fragmentContacts;
    
    private NoticeHistoryFragment fragmentNotice;
    
    private BaseFragment[] fragments;
    
    /**
     * mIndex starts at 0, matching the notice page the pager shows first. switchTitle reads it to
     * know which tab to clear before highlighting the new one.
     */
    private int mIndex = 0;
    
    private View view_line_0, view_line_1, view_line_2;
    
    @Override
    protected int findContentView() {
        return R.layout.activity_communication;
    }
    
    @Override
    protected void findViews() {
        view_back = findAndCastView(R.id.rl_back);
        iv_more_options = (ImageView) findAndCastView(R.id.iv_more_options);
        tv_talk_history = (TextView) findAndCastView(R.id.tv_talk_history);
        tv_contacts = (TextView) findAndCastView(R.id.tv_contacts);
        tv_notice_history = (TextView) findAndCastView(R.id.tv_notice_history);
        
        iv_talk_warn = (ImageView) findAndCastView(R.id.iv_talk_warn);
        iv_notice_warn = (ImageView) findAndCastView(R.id.iv_notice_warn);
        
        viewpager = (ChappViewPager) findAndCastView(R.id.viewpager);
        view_line_0 = findAndCastView(R.id.view_line_0);
        view_line_1 = findAndCastView(R.id.view_line_1);
        view_line_2 = findAndCastView(R.id.view_line_2);
    }
    
    @Override
    protected void setViews(Bundle savedInstanceState) {
        fragmentTalk = new TalkHistoryFragment();
        fragmentContacts = new ContactsFragment();
        fragmentNotice = new NoticeHistoryFragment();
        // The array order fixes the pager positions as 0 notice, 1 talk and 2 contacts. The tab
        // clicks, onPageSelected and switchTitle all use this numbering.
        fragments = new BaseFragment[] {
            fragmentNotice, fragmentTalk, fragmentContacts
        };
        
        final IUnreadSure unreadSure = new IUnreadSure() {
            @Override
            public void sure(Boolean has) {
                // INVISIBLE rather than GONE keeps the dot's space, so the tab layout does not
                // shift when unread state changes.
                iv_notice_warn.setVisibility(has ? View.VISIBLE : View.INVISIBLE);
            }
        };
        fragmentNotice.setUnreadListener(unreadSure);
        
        FragmentPagerAdapter fpa = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // getItem runs only when the FragmentManager has no fragment stored for this
                // position yet.
                return fragments[position];
            }
            
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // After the activity is recreated, the superclass can return a fragment the
                // FragmentManager restored instead of calling getItem. Storing that item back
                // keeps the array and fields pointing at the attached instances.
                Object item = super.instantiateItem(container, position);
                fragments[position] = (BaseFragment) item;
                // Only the notice fragment needs its unread listener attached again. Talk and
                // contacts just have their field updated.
                if (position == 0) {
                    if (item != fragmentNotice) {
                        fragmentNotice = (NoticeHistoryFragment) item;
                        fragmentNotice.setUnreadListener(unreadSure);
                    }
                } else if (position == 1) {
                    fragmentTalk = (TalkHistoryFragment) item;
                } else {
                    fragmentContacts = (ContactsFragment) item;
                }
                return item;
            }
            
            @Override
            public int getCount() {
                return fragments.length;
            }
        };
        // A limit of 2 keeps two pages on each side alive, which with three pages means none is
        // ever destroyed while swiping.
        viewpager.setOffscreenPageLimit(2); // 三个页面都不销毁
        viewpager.setAdapter(fpa);
    }
    
    @Override
    protected void registerListeners() {
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.rl_back:
                        finish();
                        break;
                    case R.id.tv_talk_history:
                        // Tab taps only move the pager. The highlight changes later in
                        // onPageSelected, which runs for both taps and swipes.
                        viewpager.setCurrentItem(1);
                        break;
                    case R.id.tv_notice_history:
                        viewpager.setCurrentItem(0);
                        break;
                    case R.id.tv_contacts:
                        viewpager.setCurrentItem(2);
                        break;
                    case R.id.iv_more_options:
                        MobclickAgent.onEvent(CommunicationActivity.this, "add_friend_in");
                        showMoreOptions();
                        break;
                    default:
                        break;
                }
            }
        };
        view_back.setOnClickListener(click);
        iv_more_options.setOnClickListener(click);
        tv_talk_history.setOnClickListener(click);
        tv_contacts.setOnClickListener(click);
        tv_notice_history.setOnClickListener(click);
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageScrollStateChanged(int state) {
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            
            @Override
            public void onPageSelected(int position) {
                // Reselecting the current page does nothing. Moving from talk (1) to notice (0)
                // marks notices, reloads the notice list, then runs switchTitle(0).
                if (position != mIndex) {
                    if (position == 0) {
                        // 做一次已读标识操作
                        NoticeDBManager.getInstance().changeStatus();
                        fragmentNotice.getHistoryNotice();
                    }
                    switchTitle(position);
                }
            }
        });
    }
    
    @Override
    protected void doOtherEvents() {
        // Sets the hasFragment flag inherited from BaseActivity; no other work runs at this stage.
        hasFragment = true;
        
    }
    
    /**
     * 显示更多选项
     */
    private void showMoreOptions() {
        // The popup is built on first use and reused afterward, so the click listener is attached
        // only once.
        if (pop == null) {
            pop = new ExpandOptionsPop(this, getResources().getStringArray(R.array.add_friend_options), null);
            pop.setOnOptionClickListener(new AdapterView.OnItemClickListener() {
                
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    // Only the first option does anything, and because of && the login check runs
                    // only for that option. The popup is dismissed after any choice.
                    if (pos == 0 && LoginChecker.loginCheck(CommunicationActivity.this)) {
                        startActivity(new Intent(CommunicationActivity.this, AddFriendActivity.class));
                    }
                    pop.dismiss();
                }
            });
        }
        // Each tap on the icon shows or hides the same popup, anchored to the icon.
        pop.toggleDisplay(iv_more_options);
    }
    
    private void switchTitle(int pos) {
        // 先隐藏当前的
        if (mIndex == 1) {
            view_line_0.setVisibility(View.INVISIBLE);
            tv_talk_history.setTextColor(getResources().getColor(R.color.text_dark_1));
        } else if (mIndex == 2) {
            view_line_1.setVisibility(View.INVISIBLE);
            tv_contacts.setTextColor(getResources().getColor(R.color.text_dark_1));
        } else {
            view_line_2.setVisibility(View.INVISIBLE);
            // Only the notice tab also has its background cleared when it loses the highlight.
            tv_notice_history.setBackgroundResource(0);
            tv_notice_history.setTextColor(getResources().getColor(R.color.text_dark_1));
        }
        
        // 再显示选择的
        if (pos == 1) {
            view_line_0.setVisibility(View.VISIBLE);
            tv_talk_history.setTextColor(getResources().getColor(R.color.text_green_1));
        } else if (pos == 2) {
            view_line_1.setVisibility(View.VISIBLE);
            tv_contacts.setTextColor(getResources().getColor(R.color.text_green_1));
        } else {
            view_line_2.setVisibility(View.VISIBLE);
            tv_notice_history.setTextColor(getResources().getColor(R.color.text_green_1));
        }
        // mIndex is updated last, so the branches above still see the tab that was previously
        // highlighted.
        mIndex = pos;
    }
    
    public void refreshTabTalk() {
        // isAdded skips the reload while the fragment is not attached to this activity. The same
        // guard protects the other two refresh methods.
        if (fragmentTalk.isAdded()) {
            fragmentTalk.getRecordList();
        }
    }
    
    public void refreshTabContacts() {
        if (fragmentContacts.isAdded()) {
            fragmentContacts.getFriendList();
        }
    }
    
    public void refreshTabNotice() {
        if (fragmentNotice.isAdded()) {
            fragmentNotice.getHistoryNotice();
        }
    }
}
