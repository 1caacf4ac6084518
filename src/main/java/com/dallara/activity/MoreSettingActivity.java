/*
 * A settings menu that opens the push, about and feedback screens, and offers logout. After the
 * user confirms, logout clears the push alias, the stored preferences and three local stores
 * (notices, talk records and friend names). It then logs out the messaging helper, hides the
 * logout entry, tells registered fragments through a TYPE_JUST_LOGINOUT bundle, and closes the
 * screen.
 */
package com.dallara.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.base.BaseApplication;
import com.dallara.db.FriendNameDBManager;
import com.dallara.db.NoticeDBManager;
import com.dallara.db.TalkRecordDBManager;
import com.dallara.entity.SyncBundle;
import com.dallara.manager.MyFragmentManager;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.LogUtil;
import com.dallara.util.LoginChecker;
import com.dallara.yunwang.LoginSampleHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.Set;

/** <p>类型描述：更多设置页面 </p>  
*/ 

public class MoreSettingActivity extends BaseActivity {
	
	private ImageView iv_back;					// 返回
	private RelativeLayout rl_push_setting;	// 推送（新消息通知）
	private RelativeLayout rl_about;			// 关于
	private RelativeLayout rl_feedback;		// 反馈
	private TextView tv_loginout;				// 退出登录

	@Override
	protected int findContentView() {
		return R.layout.activity_more_setting;
	}

	@Override
	protected void findViews() {
		iv_back = (ImageView) findAndCastView(R.id.iv_back);
		rl_push_setting = (RelativeLayout) findAndCastView(R.id.rl_push_setting);
		rl_about = (RelativeLayout) findAndCastView(R.id.rl_about);
		rl_feedback = (RelativeLayout) findAndCastView(R.id.rl_feedback);
		tv_loginout = (TextView) findAndCastView(R.id.tv_loginout);
	}

	@Override
	protected void setViews(Bundle savedInstanceState) {
		// INVISIBLE keeps the logout entry's space in the layout while hiding it for logged-out
		// users.
		if (LoginChecker.isLogined()) {
			tv_loginout.setVisibility(View.VISIBLE);
		} else {
			tv_loginout.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void registerListeners() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.iv_back:	// 返回
						finish();
						break;
					case R.id.rl_push_setting: // 推送设置
						MobclickAgent.onEvent(MoreSettingActivity.this, "my_push_setting");
						startActivity(new Intent(MoreSettingActivity.this, PushSettingActivity.class));
						break;
					case R.id.rl_about:			// 关于
						MobclickAgent.onEvent(MoreSettingActivity.this, "my_about_in");
						startActivity(new Intent(MoreSettingActivity.this, AboutActivity.class));
						break;
					case R.id.rl_feedback:		// 反馈
						MobclickAgent.onEvent(MoreSettingActivity.this, "my_feedback_in");
						startActivity(new Intent(MoreSettingActivity.this, FeedbackActivity.class));
						break;
					case R.id.tv_loginout:	// 注销
						MobclickAgent.onEvent(MoreSettingActivity.this, "my_loginout");
						loginout();
						break;
				}
			}
		};
		iv_back.setOnClickListener(listener);
		rl_push_setting.setOnClickListener(listener);
		rl_about.setOnClickListener(listener);
		rl_feedback.setOnClickListener(listener);
		tv_loginout.setOnClickListener(listener);
	}

	@Override
	protected void doOtherEvents() {
		
	}
	
	/**
	 * 退出登录
	 */
	private void loginout() {
		// Nothing is cleared until the user presses the positive button; the negative button just
		// closes the dialog.
		new AlertDialog.Builder(this).setMessage("注销该帐号，将清除对应的本地信息")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// 清除推送设置的别名
						JPushInterface.setAlias(BaseApplication.getInstance(), "", new TagAliasCallback() {
							@Override
							public void gotResult(int arg0, String arg1, Set<String> arg2) {
								
								// The callback only logs the result code; logout goes on whatever
								// the outcome.
								LogUtil.d("jpushsetalias", arg0+"");
							}
						});
						// 清除用户配置信息
						PrefersConfig.getInstance().clear();
						// 清除消息提醒记录列表
						NoticeDBManager.getInstance().clear();
						// Each store is emptied and then closed, in that order, so the clear runs
						// on an open database.
						NoticeDBManager.getInstance().closeDB();
						// 清除会话记录列表
						TalkRecordDBManager.getInstance().clear();
						// The talk-record manager closes with close() rather than closeDB().
						TalkRecordDBManager.getInstance().close();
						// 清除联系人信息
						FriendNameDBManager.getInstance().clear();
						// After these steps no account data is left in the local stores this
						// screen knows about.
						FriendNameDBManager.getInstance().closeDB();
						// 刷新界面信息
						setViews(null);
						
						// 登出淘宝IM服务器
						LoginSampleHelper.getInstance().loginOut_Sample();
						
						// The entry is hidden directly as well as through setViews, so it
						// disappears whatever the login check reports.
						tv_loginout.setVisibility(View.INVISIBLE);
						
						// Fragments get the logout bundle before this activity finishes, so they
						// can reset their own state.
						MyFragmentManager.getInstance().sync(new SyncBundle(SyncBundle.TYPE_JUST_LOGINOUT));
						
						finish();
					}
				}).setNegativeButton("取消", null).create().show();
	}

}
