/*
 * Collects the sex: each tap records the flag, highlights the chosen option, sets progress to 0.6
 * and at once opens SetAgeActivity, passing headPath and nick through unchanged plus the int flag.
 */
package com.dallara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.widget.SetProgressView;

public class SetSexActivity extends BaseActivity {

	private RelativeLayout rl_back;
	private TextView tv_man;
	private TextView tv_woman;
	private SetProgressView view_progress;
	// 性别标识 男（1） 女（0）
	private int sex_flag;

	@Override
	protected int findContentView() {
		return R.layout.activity_set_sex;
	}

	@Override
	protected void findViews() {
		rl_back = findAndCastView(R.id.rl_back);
		tv_man = findAndCastView(R.id.tv_man);
		tv_woman = findAndCastView(R.id.tv_woman);
		view_progress = findAndCastView(R.id.view_progress);

	}

	@Override
	protected void setViews(Bundle savedInstanceState) {

	}

	@Override
	protected void registerListeners() {

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.rl_back:
					finish();
					break;
				case R.id.tv_man:
					sex_flag = 1;
					view_progress.setProgress((float)(0.6));
					tv_man.setTextColor(getResources().getColor(R.color.text_blue));
					tv_woman.setTextColor(getResources().getColor(R.color.text_dark_1));
					toSetAgeActivity();
					break;
				case R.id.tv_woman:
					sex_flag = 0;
					view_progress.setProgress((float)(0.6));
					tv_man.setTextColor(getResources().getColor(R.color.text_dark_1));
					tv_woman.setTextColor(getResources().getColor(R.color.text_blue));
					toSetAgeActivity();
					break;
				default:
					break;
				}
			}
		};

		rl_back.setOnClickListener(listener);
		tv_man.setOnClickListener(listener);
		tv_woman.setOnClickListener(listener);

	}

	@Override
	protected void doOtherEvents() {

	}

	/**
	 * 跳转至设置年龄页面
	 */
	private void toSetAgeActivity() {
		// headPath, nick and sex are the extras SetLikeActivity reads from its own intent. Each
		// tap launches a new instance, so tapping again after Back starts another one.
		Intent intent = new Intent(this, SetAgeActivity.class);
		intent.putExtra("headPath", getIntent().getStringExtra("headPath"));
		intent.putExtra("nick", getIntent().getStringExtra("nick"));
		intent.putExtra("sex", sex_flag);
		startActivity(intent);
	}
}
