/*
 * A settings screen with a master push switch and separate sound, vibration and light switches,
 * each read from and written back to PrefersConfig. When the master switch is off, a shade view
 * covers the sub-options. Sound and vibration are also mirrored into DemoSimpleKVStore as 1 or 0.
 */
package com.dallara.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.manager.PrefersConfig;
import com.dallara.yunwang.DemoSimpleKVStore;

public class PushSettingActivity extends BaseActivity {
	
	private RelativeLayout rl_back;
	private CheckBox cb_push, cb_sound, cb_vibrate, cb_light;
	private View view_shade;
	
	@Override
	protected int findContentView() {
		return R.layout.activity_push_setting;
	}

	@Override
	protected void findViews() {
		rl_back = (RelativeLayout)findAndCastView(R.id.rl_back);
		cb_push = (CheckBox)findAndCastView(R.id.cb_push);
		cb_sound = (CheckBox)findAndCastView(R.id.cb_sound);
		cb_vibrate = (CheckBox)findAndCastView(R.id.cb_vibrate);
		cb_light = (CheckBox)findAndCastView(R.id.cb_light);
		view_shade = findAndCastView(R.id.view_shade);
	}

	@Override
	protected void setViews(Bundle savedInstanceState) {
		PrefersConfig pConfig = PrefersConfig.getInstance();
		cb_sound.setChecked(pConfig.canPushSound());
		cb_vibrate.setChecked(pConfig.canPushVibrate());
		cb_light.setChecked(pConfig.canPushLight());
		// The boxes are set before any listener is registered, so these calls do not write back to
		// preferences.
		cb_push.setChecked(pConfig.canPush());
		// This only shows the shade; when push is enabled, the shade keeps the visibility set in
		// the layout.
		if(!pConfig.canPush())
			view_shade.setVisibility(View.VISIBLE);
	}

	@Override
	protected void registerListeners() {
		rl_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// One listener serves all four boxes and dispatches on view id; each change is saved right
		// away.
		CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				switch (buttonView.getId()) {
				case R.id.cb_push:
					PrefersConfig.getInstance().setPush(isChecked);//推送接收总开关
					// Turning push back on sets the shade to INVISIBLE rather than GONE, so it
					// keeps its place in the layout.
					if(isChecked)
						view_shade.setVisibility(View.INVISIBLE);
					else
						view_shade.setVisibility(View.VISIBLE);
					break;
				case R.id.cb_sound:
					PrefersConfig.getInstance().setPushSound(isChecked);
					// The expression maps checked to 1 and unchecked to 0; the vibration switch
					// below uses the same mapping.
					DemoSimpleKVStore.setNeedSound(!isChecked ? 0 : 1);//消息声音开关
					break;
				case R.id.cb_vibrate:
					PrefersConfig.getInstance().setPushVibrate(isChecked);
					DemoSimpleKVStore.setNeedVibration(!isChecked ? 0 : 1);//消息振动开关
					break;
				case R.id.cb_light:
					PrefersConfig.getInstance().setPushLight(isChecked);
					break;
				}
			}
		};
		cb_push.setOnCheckedChangeListener(listener);
		cb_sound.setOnCheckedChangeListener(listener);
		cb_vibrate.setOnCheckedChangeListener(listener);
		cb_light.setOnCheckedChangeListener(listener);
	}

	@Override
	protected void doOtherEvents() {
		
	}
}
