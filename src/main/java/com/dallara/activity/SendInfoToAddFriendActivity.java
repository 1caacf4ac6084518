/*
 * Sends a friend request to the member whose id arrived in the "TgtId" extra, along with the
 * sender's id, avatar URL and nickname from saved preferences and a typed remark. Tapping send
 * posts this as JSON, and a reply whose result is the string "000" shows a notice, sets RESULT_OK
 * and closes the screen. Any other reply, a parse error or a network failure shows a send-failed
 * message and keeps the screen open so the user can try again.
 */
package com.dallara.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.PrefersConfig;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 点激好友后,发送添加好友申请,要请入一些身份信息,此页面为发送个人信心的页面
 */
public class SendInfoToAddFriendActivity extends BaseActivity {


    /**
     * The back control is found under the same rl_back id the other screens use and only closes
     * this one.
     */
    View mBackIV;
    EditText mInputET;
    TextView mSendBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int findContentView() {
        return R.layout.activity_send_info_to_add_friend;
    }

    @Override
    protected void findViews() {
        mBackIV = findViewById(R.id.rl_back);
        mSendBtn = (TextView) findViewById(R.id.send_btn);
        mInputET = (EditText) findViewById(R.id.text_et);
    }

    @Override
    protected void setViews(Bundle savedInstanceState) {

    }

    @Override
    protected void registerListeners() {
        mBackIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(SendInfoToAddFriendActivity.this, "send_friend_request");
                // Each tap sends a separate request; the progress dialog shown in netStart is the
                // only thing that marks a send in progress.
                sendInfoToAddFriend();
            }
        });
    }

    @Override
    protected void doOtherEvents() {

    }

    /**
     * Builds the request body from the intent and saved account data, then posts it with a handler
     * that reports the outcome.
     */
    void sendInfoToAddFriend() {
        NetHandler handler = new NetHandler() {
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
            public void netSuccess(Message msg) {
                try {
                    JSONObject jObject = new JSONObject((String) msg.obj);
                    // Success is checked as the exact string "000", not as a number.
                    if (jObject.getString("result").equals("000")) {
                        // Also dismissed in netFinish; this call closes it before the screen
                        // finishes.
                        removeProgressDialog();
                        showToast("已发送");
                        // The caller gets RESULT_OK with no data, so it learns only that the
                        // request went out.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        showToast("发送失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("发送失败");
                }
            }

            @Override
            public void netFailure() {
                showToast("发送失败");
            }
        };

        JSONObject jObject = new JSONObject();
        try {
            jObject.put("sendMemberId", PrefersConfig.getInstance().getAccountId());
            // Read from the intent at send time; without a "TgtId" extra the request goes out with
            // no target member.
            jObject.put("acceptMemberId", getIntent().getStringExtra("TgtId"));
            jObject.put("senderHeadUrl", PrefersConfig.getInstance().getAccountHeadUrl());
            jObject.put("nickName", PrefersConfig.getInstance().getAccountNick());
            // Trimmed, so a remark made only of spaces is sent as empty; an empty remark is not
            // blocked.
            jObject.put("remark", mInputET.getText().toString().trim());

            AbHttpTask.getInstance().post("http://www.teaapp.example:8099/tea/androidGoodFriend/applyFriend.do", jObject.toString(), handler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
