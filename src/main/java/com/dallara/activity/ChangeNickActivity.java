/*
 * Edits the user's nickname without saving it. The field is seeded from the stored account nick,
 * and on save the trimmed text is checked. If it is accepted, it is handed back to the caller as
 * the "nick" extra with RESULT_OK. Backing out finishes without setting a result.
 */
package com.dallara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.manager.PrefersConfig;
import com.umeng.analytics.MobclickAgent;

public class ChangeNickActivity extends BaseActivity {
	private View view_back;
	private TextView tv_save;
	private EditText et_nick;
	private ImageView iv_clear;

	@Override
	protected int findContentView() {
		return R.layout.activity_change_nick;
	}

	@Override
	protected void findViews() {
		
		view_back=this.findViewById(R.id.rl_back);
		tv_save=(TextView) this.findViewById(R.id.tv_save);
		et_nick=(EditText) this.findViewById(R.id.et_nick);
		iv_clear=(ImageView) this.findViewById(R.id.iv_clear);
	}

	@Override
	protected void setViews(Bundle savedInstanceState) {
		
		et_nick.setText(PrefersConfig.getInstance().getAccountNick());
	}

	@Override
	protected void registerListeners() {
		
		View.OnClickListener onClickListener=new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.rl_back:
					finish();
					break;
				case R.id.tv_save:
					MobclickAgent.onEvent(ChangeNickActivity.this, "nick_modify_save");
					// Whitespace-only input trims to empty and is refused with a toast.
					String nick=et_nick.getText().toString().trim();
					if (nick.isEmpty()) {
						showToast("昵称不能为空");
					}else {
						// The check is a plain substring match, so a reserved word with any text
						// before or after it is still refused.
						if (nick.contains("茶泡泡") || nick.contains("原茶")|| nick.contains("小芽团队") || nick.contains("官方")) {
							showToast("抱歉，官方账号不允许被占用");
						}else {							
							// This is the only path that sets a result, so the caller receives the
							// new nick only from this extra and must store it itself.
							Intent intent=new Intent();
							intent.putExtra("nick", nick);
							setResult(RESULT_OK, intent);
							finish();
						}
					}
					break;
				case R.id.iv_clear:
					et_nick.setText(null);
					break;
				}
			}
		};
		
		view_back.setOnClickListener(onClickListener);
		tv_save.setOnClickListener(onClickListener);
		iv_clear.setOnClickListener(onClickListener);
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
				if (s.length()==0) {					
					iv_clear.setVisibility(View.INVISIBLE);
				}else {
					iv_clear.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	protected void doOtherEvents() {
		
	}
}
