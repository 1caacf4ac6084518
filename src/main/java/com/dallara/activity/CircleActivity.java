/*
 * Hosts a three-page topic feed with a header of three labels, a sliding underline and a
 * horizontal strip of tags fetched from the server. Header clicks and swipes both reach switchTab
 * through the pager's page-selected callback, which recolours the labels, animates the underline
 * and asks the newly shown TopicTab to refresh. The tabs array, the header label array and the
 * pager views share one index order, so page i, label i and tabs[i] must stay aligned. Changes
 * made elsewhere reach the tabs through broadcast actions handled by SyncTopicReceiver and through
 * SyncBundle updates passed to sync.
 */
package com.dallara.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveren.activity.R;
import com.dallara.adapter.TagAdapter;
import com.dallara.base.BaseActivity;
import com.dallara.db.NoticeDBManager;
import com.dallara.db.TalkRecordDBManager;
import com.dallara.entity.SyncBundle;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.PrefersConfig;
import com.dallara.tab.TopicTab;
import com.dallara.util.DisplayUtil;
import com.dallara.util.LogUtil;
import com.dallara.util.LoginChecker;
import com.dallara.widget.ChappViewPager;
import com.dallara.widget.HorizontialListView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleActivity extends BaseActivity {
	private SyncTopicReceiver syncReceiver;
	private RelativeLayout back;

	private ChappViewPager vp_topics;
	private TextView tv_hot_topic;
	private TextView tv_new_topic;
	private TextView tv_favor_topic;
	private TextView[] tv_topic_types;
	private ImageView iv_line;

	private ImageView iv_write;
	private HorizontialListView lv_tags;
	private TagAdapter mTagAdapter;
	private ArrayList<String> mTags;

	/**
	 * Index of the selected page; switchTab reads it as the old position before overwriting it,
	 * and sync uses it to pick the visible tab.
	 */
	private int mIndex = 0;
	// 各分页，注意与tab上面标题位置相对应
	private TopicTab tab0;
	private TopicTab tab1;
	private TopicTab tab2;

	private TopicTab[] tabs;
	
	private static final int REQUEST_FOR_COMMUNICATE=4001;

	@Override
	protected int findContentView() {
		return R.layout.fragment_circle;
	}

	@Override
	protected void findViews() {
		iv_write = (ImageView) findViewById(R.id.iv_write);
		back = (RelativeLayout) this.findAndCastView(R.id.rl_back);
		
		// 标签部分
		lv_tags = (HorizontialListView) findViewById(R.id.lv_tags);
		tv_hot_topic = (TextView) findViewById(R.id.tv_hot_topic);
		tv_new_topic = (TextView) findViewById(R.id.tv_new_topic);
		tv_favor_topic = (TextView) findViewById(R.id.tv_favor_topic);
		tv_topic_types = new TextView[] { tv_hot_topic, tv_new_topic,
				tv_favor_topic };
		iv_line = (ImageView) findViewById(R.id.iv_select_line);
		// 分页
		vp_topics = (ChappViewPager) findViewById(R.id.vp_topics);
	}

	@Override
	protected void setViews(Bundle savedInstanceState) {
		// 设置三丁分割线
		ViewGroup.LayoutParams lineParams = iv_line.getLayoutParams();
		// The underline is one third of the screen width, one slot per label; switchTab moves it
		// in steps of the same width.
		lineParams.width = (int) (DisplayUtil.screenWPx() / 3.0F);
		iv_line.setLayoutParams(lineParams);
		LogUtil.d("redWarn", "" + TalkRecordDBManager.getInstance().hasUnread() + NoticeDBManager.getInstance().hasUnread());
		if (TalkRecordDBManager.getInstance().hasUnread() || NoticeDBManager.getInstance().hasUnread()) {
		}

		tab0 = new TopicTab(CircleActivity.this, vp_topics, 0);
		tab1 = new TopicTab(CircleActivity.this, vp_topics, 1);
		tab2 = new TopicTab(CircleActivity.this, vp_topics, 2);

		tabs = new TopicTab[] { tab0, tab1, tab2 };

		// The pager reuses these three fixed views instead of creating pages, so instantiateItem
		// attaches the stored view and isViewFromObject compares by identity.
		final View[] views = { tab0.getView(), tab1.getView(), tab2.getView() };
		PagerAdapter mAdapter = new PagerAdapter() {

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView(views[position]);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View view = views[position];
				container.addView(view);
				return view;
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				// Must equal the length of views, or instantiateItem would index past the end of
				// the array.
				return 3;
			}
		};

		// With a limit of 2 and only three pages, every page is within range of the current one,
		// so all three stay attached during normal paging.
		vp_topics.setOffscreenPageLimit(2);
		vp_topics.setAdapter(mAdapter);
	}

	@Override
	protected void registerListeners() {

		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.rl_back:
					finish();
					break;
				case R.id.iv_write:
					MobclickAgent.onEvent(CircleActivity.this, "navigate_add_topic");
					if (LoginChecker.loginCheck(CircleActivity.this)) {					
						Intent write = new Intent(CircleActivity.this,
								GetPhotoActivity.class);
						write.putExtra("isFromHome", true);
						write.putExtra("isNeedTag", true);
						startActivity(write);
					}
					break;
				case R.id.tv_hot_topic:
					// Header clicks only move the pager; the colours and underline change in
					// switchTab once onPageSelected fires.
					vp_topics.setCurrentItem(0);
					break;
				case R.id.tv_new_topic:
					vp_topics.setCurrentItem(1);
					break;
				case R.id.tv_favor_topic:
					vp_topics.setCurrentItem(2);
					break;
				}
			}
		};

		iv_write.setOnClickListener(onClickListener);
		tv_hot_topic.setOnClickListener(onClickListener);
		tv_new_topic.setOnClickListener(onClickListener);
		tv_favor_topic.setOnClickListener(onClickListener);
		back.setOnClickListener(onClickListener);

		vp_topics.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				switchTab(arg0);
			}
		});

		lv_tags.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MobclickAgent.onEvent(CircleActivity.this, "circle_top_tag_click");
				Intent toSearch=new Intent(CircleActivity.this, SearchTopicActivity.class);
				// position indexes mTags directly, which holds because the tag adapter is built
				// over this same list.
				toSearch.putExtra("tagText", mTags.get(position));
				startActivity(toSearch);
			}
		});
	}

	@Override
	protected void doOtherEvents() {
		// The first page is already showing when the adapter is set, and no page-selected callback
		// fires for it, so its refresh is started here instead.
		tab0.judgeRefresh();

		requestAds();

		mTags = new ArrayList<String>();
		mTagAdapter = new TagAdapter(mTags, CircleActivity.this);
		lv_tags.setAdapter(mTagAdapter);

		// Registered here and unregistered in onDestroy; the four actions are dispatched in
		// SyncTopicReceiver.
		syncReceiver = new SyncTopicReceiver();
		IntentFilter topicFilter = new IntentFilter();
		topicFilter.addAction("sync_attent");
		topicFilter.addAction("sync_comment_or_favor");
		topicFilter.addAction("has_just_published");
		topicFilter.addAction("sync_has_just_delete_topic");
		registerReceiver(syncReceiver, topicFilter);
	}

	private void switchTab(final int index) {

		// The analytics event is logged on every call, including when the index has not changed.
		MobclickAgent.onEvent(CircleActivity.this, "circle_tab_" + index);

		// Reselecting the current page does nothing; otherwise the new label turns green and the
		// old one turns dark.
		if (index != mIndex) {
			tv_topic_types[index].setTextColor(CircleActivity.this
					.getResources().getColor(R.color.text_green_1));
			tv_topic_types[mIndex].setTextColor(CircleActivity.this
					.getResources().getColor(R.color.text_dark_1));

			final float width = DisplayUtil.screenWPx() / 3.0F;
			// Slides the underline from the old slot to the new one. On a 1080 px wide screen the
			// width is 360, so going from page 0 to page 2 moves it from x 0 to x 720.
			Animation mAimation = new TranslateAnimation(mIndex * width, index
					* width, 0, 0);
			mAimation.setFillAfter(true);// 使其可以停在动画结束时的位置
			mAimation.setDuration(300);
			iv_line.startAnimation(mAimation);

			tabs[index].judgeRefresh();

			// Updated last because the colour reset and the animation start above both need the
			// previous index.
			mIndex = index;
		}
	}

	@Override
	protected void onDestroy() {
		// Nulling the field after unregistering prevents a second unregister, which would throw
		// IllegalArgumentException.
		if (syncReceiver != null) {
			unregisterReceiver(syncReceiver);
			syncReceiver = null;
		}
		super.onDestroy();
	}

	/**
	 * Posts the account id; on result "000" it parses the tagList field with Gson as a JSON array
	 * of strings.
	 */
	private void requestAds() {
		NetHandler netHandler = new NetHandler() {

			@Override
			public void netNull() {
				showToast(R.string.no_net);
			}

			@Override
			public void netSuccess(Message msg) {
				try {
					JSONObject jObject = new JSONObject((String) msg.obj);
					if (jObject.getString("result").equals("000")) {
						Type listType = new TypeToken<List<String>>() {
						}.getType();
						List<String> tagList = new Gson().fromJson(
								jObject.getString("tagList"), listType);
						// An empty list leaves the strip and any current tags as they are. A
						// non-empty list replaces the contents of mTags in place, because the
						// adapter shares that list, and then redraws the strip.
						if (!tagList.isEmpty()) {
							lv_tags.setVisibility(View.VISIBLE);
							mTags.clear();
							mTags.addAll(tagList);
							mTagAdapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		AbHttpTask httpTask = AbHttpTask.getInstance();
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("memberId", PrefersConfig.getInstance().getAccountId());
			httpTask.post("http://www.server.example:8099/tea/common/getHomePageAdColumnList.do", jObject.toString(), netHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode==REQUEST_FOR_COMMUNICATE && !TalkRecordDBManager.getInstance().hasUnread()
				&& NoticeDBManager.getInstance().hasUnread()) {
		}
	}
	
	@Override
	public void sync(SyncBundle syncBundle) {
		// Friend deletions and renames go to every tab's switchName, while a reward refresh goes
		// only to the currently selected tab.
		switch (syncBundle.getType()) {
		case SyncBundle.TYPE_DELETE_FRIEND:
		case SyncBundle.TYPE_MODIFY_FRIEND_NAME:
			for (TopicTab item:tabs) {
				item.switchName();
			}
			break;
		case SyncBundle.TYPE_JUST_REWARDED:
			tabs[mIndex].justRewardedToRefresh(syncBundle.getString("key_share_id"), syncBundle.getInt("key_reward_count"));
			break;
		}
	}

	private class SyncTopicReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each tab gets the attention change; has_attent is taken as false when the extra is
			// absent.
			if (intent.getAction().equals("sync_attent")) {
				for (TopicTab item : tabs) {
					item.refreshAttent(
							intent.getStringExtra("attent_id"),
							intent.getBooleanExtra("has_attent",
									false));
				}
			} else if (intent.getAction().equals("sync_comment_or_favor")) {
				// Both boolean extras are taken as false when absent and are passed unchanged to
				// every tab.
				for (TopicTab item : tabs) {
					item.refreshCommentOrFavor(
							intent.getStringExtra("shareId"),
							intent.getBooleanExtra("comment_or_favor",
									false),
							intent.getBooleanExtra("plus_or_minus",
									false));
				}
			} else if (intent.getAction().equals("has_just_published")) {
				// Only the second page, which matches the second header label, is refreshed after
				// a publish.
				tab1.justRefresh();
			} else if (intent.getAction().equals("sync_has_just_delete_topic")) {
				for (TopicTab item : tabs) {
					item.refreshAfterDelete(intent.getStringExtra("shareId"));
				}
			}
		}
	}
}
