/*
 * Lets the user rename a group. The screen is seeded with the group id and current name from the
 * launching intent, and on save the trimmed text is posted to the server. Only when the server
 * answers with result "000" is the local talk record store updated, a SyncBundle with the id and
 * new name sent through both the activity and fragment managers, and the screen closed. Any other
 * outcome leaves local data untouched and only shows a toast.
 */
package com.dallara.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.db.TalkRecordDBManager;
import com.dallara.entity.SyncBundle;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.MyActivityManager;
import com.dallara.manager.MyFragmentManager;
import com.dallara.manager.PrefersConfig;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeGroupNameActivity extends BaseActivity {
	private View view_back;
	private TextView tv_title;
	private TextView tv_save;
	private EditText et_nick;
	private ImageView iv_clear;

	/**
	 * Both are read from intent extras in setViews and are null if the caller omitted them;
	 * mGroupId is sent to the server and is also the key for the local update.
	 */
	private String mGroupId;
	private String mGroupName;
	@Override
	protected int findContentView() {
		return R.layout.activity_change_nick;
	}

	@Override
	protected void findViews() {
		
		view_back=this.findViewById(R.id.rl_back);
		tv_title=(TextView) this.findViewById(R.id.tv_title);
		tv_save=(TextView) this.findViewById(R.id.tv_save);
		et_nick=(EditText) this.findViewById(R.id.et_nick);
		iv_clear=(ImageView) this.findViewById(R.id.iv_clear);
	}

	@Override
	protected void setViews(Bundle savedInstanceState) {
		
		mGroupId=this.getIntent().getStringExtra("groupId");
		mGroupName=this.getIntent().getStringExtra("groupName");
		tv_title.setText("修改群名称");
		
		// Caps the field at 20 characters; the filter is set before setText, so an incoming name
		// longer than that is cut to 20 as well.
		et_nick.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
		et_nick.setText(mGroupName);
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
					MobclickAgent.onEvent(ChangeGroupNameActivity.this, "group_name_modify_save");
					// Trimming means a name of only spaces counts as empty and is refused, and
					// leading or trailing spaces are never sent.
					String nick=et_nick.getText().toString().trim();
					if (nick.isEmpty()) {
						showToast("名称不能为空");
					}else {					
						modifyGroupName(nick);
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
				// The clear button hides whenever the field becomes empty, whether by typing or by
				// tapping the clear button itself.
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
	
	/**
	 * name is final because the handler reads it when the response arrives, so the value written
	 * locally is the same one that was sent.
	 */
	private void modifyGroupName(final String name) {
		NetHandler netHandler=new NetHandler() {

			@Override
			public void netNull() {
				showToast(R.string.no_net);
			}

			@Override
			public void netStart() {
				showProgressDialog(R.string.is_submitting);
			}

			@Override
			public void netFinish() {
				removeProgressDialog();
			}

			@Override
			public void netFailure() {
				showToast(R.string.submit_failure);
			}

			@Override
			public void netSuccess(Message msg) {
				try {
					JSONObject jobject=new JSONObject((String) msg.obj);
					// Only "000" counts as success; any other result shows the failure toast, and
					// a body that fails to parse only prints a trace, so the screen stays open and
					// local data is unchanged in both cases.
					if (jobject.getString("result").equals("000")) {
						showToast(R.string.submit_success);
						TalkRecordDBManager.getInstance().updateGroupName(mGroupId, name);
						SyncBundle syncBundle=new SyncBundle(SyncBundle.TYPE_MODIFY_GROUP_NAME);
						// Receivers of TYPE_MODIFY_GROUP_NAME read the id and name under these two
						// keys, so the keys must match on the receiving side.
						syncBundle.add("key_group_id", mGroupId).add("key_group_name", name);
						MyActivityManager.getInstance().sync(syncBundle);
						MyFragmentManager.getInstance().sync(syncBundle);
						finish();
					}else {						
						showToast(R.string.submit_failure);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		AbHttpTask httpTask=AbHttpTask.getInstance();
		JSONObject jObject=new JSONObject();
		try {
			// The body carries the current account id with the group id and new name; if building
			// it throws, only a trace is printed, no request is sent and the user sees nothing.
			jObject.put("memberId", PrefersConfig.getInstance().getAccountId());
			jObject.put("groupId", mGroupId);
			jObject.put("groupName", name);
			httpTask.post("http://www.server.example:8099/tea/androidGroup/updateGroupName.do", jObject.toString(), netHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

}
