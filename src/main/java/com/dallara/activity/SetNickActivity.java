/*
 * Collects the nickname: prefills the stored nick, enables Next only for an acceptable value, and
 * forwards the trimmed nick with the incoming headPath extra to SetSexActivity.
 */
package com.dallara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.manager.PrefersConfig;
import com.dallara.widget.SetProgressView;

public class SetNickActivity extends BaseActivity {

	private RelativeLayout rl_back;
	private TextView tv_next;
	private EditText et_nick;
	private SetProgressView view_progress;

	@Override
	protected int findContentView() {
		return R.layout.activity_set_nick;
	}

	@Override
	protected void findViews() {
		rl_back = findAndCastView(R.id.rl_back);
		tv_next = findAndCastView(R.id.tv_next);
		et_nick = findAndCastView(R.id.et_nick);
		view_progress = findAndCastView(R.id.view_progress);

	}

	@Override
	protected void setViews(Bundle savedInstanceState) {
		et_nick.setText(PrefersConfig.getInstance().getAccountNick());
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
				case R.id.tv_next:
					Intent intent = new Intent(SetNickActivity.this,
							SetSexActivity.class);
					intent.putExtra("headPath",
							getIntent().getStringExtra("headPath"));
					// The nick is trimmed here, so surrounding spaces never reach later steps.
					intent.putExtra("nick", et_nick.getText().toString().trim());
					startActivity(intent);
					break;
				default:
					break;
				}
			}
		};

		rl_back.setOnClickListener(listener);
		tv_next.setOnClickListener(listener);
		// Next starts disabled; only afterTextChanged enables it.
		tv_next.setClickable(false);
		et_nick.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// 昵称非空且不是默认的手机号后四位时才可进入下一步
				if (s.length() != 0
						&& !s.toString().trim().isEmpty()
						&& !PrefersConfig.getInstance().getAccountPhone()
								.substring(7).equals(s.toString())) {
					tv_next.setClickable(true);
					tv_next.setTextColor(getResources().getColor(
							R.color.text_green_1));
					view_progress.setProgress((float) (0.4));
				} else {
					tv_next.setClickable(false);
					tv_next.setTextColor(getResources().getColor(
							R.color.text_dark_1));
					view_progress.setProgress((float) (0.2));
				}
			}
		});

	}

	@Override
	protected void doOtherEvents() {

	}

}
