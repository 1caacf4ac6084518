/*
 * Edits the remark name of one friend, passed in through the intent extras, and posts the change
 * to the server. After a successful reply it updates the local friend-name store, tells other
 * screens about the new name, and returns RESULT_OK to the caller.
 */
package com.dallara.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.db.FriendNameDBManager;
import com.dallara.entity.SyncBundle;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.MyActivityManager;
import com.dallara.manager.MyFragmentManager;
import com.dallara.manager.PrefersConfig;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyFriendRemarkActivity extends BaseActivity{
	
	View mBackView;
	EditText mNameET;
	Button mModifyBtn;
	private String mFriendId;
	
	private String mOldName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
	@Override
	protected int findContentView() {
		return R.layout.activity_modify_friend_remark;
	}

	@Override
	protected void findViews() {
		mBackView = findViewById(R.id.rl_back);
		mNameET = (EditText)findViewById(R.id.remark_et);
		mModifyBtn = (Button)findViewById(R.id.modify_btn);
	}

	@Override
	protected void setViews(Bundle savedInstanceState) {
		// getStringExtra gives null when an extra is absent, so the cursor is moved to the end of
		// the old name only when one was passed.
		mOldName = getIntent().getStringExtra("FriendName");
		mFriendId = getIntent().getStringExtra("FriendMemId");
		mNameET.setText(mOldName);
		if(mOldName != null)
			mNameET.setSelection(mOldName.length());
	}

	@Override
	protected void registerListeners() {
		mBackView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ModifyFriendRemarkActivity.this.finish();
			}
		});
		
		mModifyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(ModifyFriendRemarkActivity.this, "friend_note_modify_save");
				modifyRemark();
			}
		});
		
	}

	@Override
	protected void doOtherEvents() {
	}
	
	/**
	 * Blank input and input equal to the old name are rejected before any request is made.
	 * Trimming means "  Amy " counts as "Amy".
	 */
	void modifyRemark(){
		final String remark = mNameET.getText().toString().trim();
		if(remark.equals("")){
			showToast("请输入备注");
			return;
		}
		if(mOldName!= null && mOldName.equals(remark)){
			showToast("未修改备注");
			return;
		}
		NetHandler netHandler = new NetHandler() {
			@Override
			public void netNull() {
				showToast("请检查网络");
			}
			@Override
		    public void netStart() {
				showProgressDialog("正在提交");
		    }
			@Override
			public void netFinish() {
				removeProgressDialog();
			}
			@Override
			public void netSuccess(Message msg) {
				try {
					JSONObject jObject = new JSONObject((String) msg.obj);
					// Success is the string "000" in the result field; any other value shows the
					// failure toast and leaves the local data untouched.
					if(jObject.getString("result").equals("000")){
						showToast("修改成功");
						// The stored row is changed first and the cached note list is rebuilt from
						// it, so screens that react to the sync below read the new remark.
						FriendNameDBManager.getInstance().updateFriendRemark(mFriendId, remark);
						FriendNameDBManager.getInstance().cacheFriendNoteList();
						// The bundle carries the friend id and the new remark to both the activity
						// and fragment managers.
						SyncBundle bundle = new SyncBundle(SyncBundle.TYPE_MODIFY_FRIEND_NAME);
						bundle.add("key_friend_id", mFriendId);
						bundle.add("key_friend_remark", remark);
						MyActivityManager.getInstance().sync(bundle);
						MyFragmentManager.getInstance().sync(bundle);
						setResult(RESULT_OK);
						finish();
					}else{
						showToast("修改失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		
		// The request body holds the current account id, the friend id and the trimmed remark.
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("myId", PrefersConfig.getInstance().getAccountId());
			jObject.put("friendId", mFriendId);
			jObject.put("remark", remark);
			AbHttpTask.getInstance().post("http://api.sample.example:8099/tea/androidGoodFriend/updateFreindRemark.do", jObject.toString(), netHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
