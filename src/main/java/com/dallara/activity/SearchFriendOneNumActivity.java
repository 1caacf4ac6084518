/*
 * Shows one person's profile and offers the actions that fit their relation to the current user.
 * setViews reads the PhoneNum, Name, Relation and UserMemberId extras sent by
 * SearchFriendActivity. For a number without an account it configures the buttons at once.
 * Otherwise it first fetches the member's details by phone number and configures the buttons only
 * after that succeeds. The buttons lead to a chat, a friend request or an SMS invitation.
 */
package com.dallara.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.entity.MemberInfo;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.util.FriendNoteUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchFriendOneNumActivity extends BaseActivity {
    Button mBtnAdd;
    TextView mNameTV;
    TextView mNickNameTV;
    View mBackIV;
    ImageView mPhotoIV;
    Handler mHandler = new Handler();
    String phoneNum;
    private Button mBtnChat;
    /**
     * Stays empty for a number without an account. It is passed to the chat and friend-request
     * screens as their target id.
     */
    String mMemId = "";
    /**
     * Set just before doSetOneNumStatus runs on the member path, so the chat listeners see the
     * fetched photo URL.
     */
    private String headUrl;
    private String name;
    private String relation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int findContentView() {
        return R.layout.activity_search_friend_one_num;
    }

    @Override
    protected void findViews() {
        mBackIV = findViewById(R.id.rl_back);
        mPhotoIV = (ImageView) findAndCastView(R.id.icon);
        mNameTV = (TextView) findViewById(R.id.name_tv);
        mBtnAdd = (Button) findViewById(R.id.btn_add);
        mBtnChat = (Button) findViewById(R.id.btn_chat);
        mNickNameTV = (TextView) findViewById(R.id.nick_name_tv);
    }

    @Override
    protected void setViews(Bundle savedInstanceState) {
        Intent intent = getIntent();
        mMemId = intent.getStringExtra("UserMemberId");
        phoneNum = intent.getStringExtra("PhoneNum");
        name = intent.getStringExtra("Name");
        relation = intent.getStringExtra("Relation");
        // The title shows the phone number. The nickname line is first filled from FriendNoteUtil
        // with the id and the passed name, and for members it is overwritten once the lookup
        // returns.
        mNameTV.setText(phoneNum);
        mNickNameTV.setText(FriendNoteUtil.getNote(mMemId, name));
        // With no account there is nothing to look up, so the buttons are configured at once. For
        // members the buttons wait for personInfoQuery and keep their layout defaults if it fails.
        if (relation.equals(SearchFriendActivity.STATUS_NO_COUNT)) {
            doSetOneNumStatus();
        } else {
            personInfoQuery();
        }
    }

    @Override
    protected void registerListeners() {
        mBackIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void doOtherEvents() {

    }

    /**
     * Fetches member details by phone number. On success it loads the photo, replaces the nickname
     * text, and only then configures the buttons. A null memberInfo is reported to analytics and
     * shown as a load failure, as is any result other than "000".
     */
    void personInfoQuery() {
        NetHandler handler = new NetHandler() {
            @Override
            public void netSuccess(Message msg) {
                try {
                    JSONObject jObject = new JSONObject((String) msg.obj);
                    if (jObject.getString("result").equals("000")) {
                        MemberInfo memberInfo = new Gson().fromJson(jObject.getString("memberInfo"), MemberInfo.class);
                        if (memberInfo == null) {
                            MobclickAgent.reportError(SearchFriendOneNumActivity.this, "search_member_null");
                            showToast(R.string.load_failure);
                        } else {
                            headUrl = memberInfo.getMemberPhotoString();
                            // isDestroyed exists only from API 17, so below that the load always
                            // runs. The check keeps a late response from starting a Glide load for
                            // an activity already destroyed.
                            if (Build.VERSION.SDK_INT < 17 || !isDestroyed()) {
                                Glide.with(SearchFriendOneNumActivity.this).load(headUrl).centerCrop().into(mPhotoIV);
                            }
                            mNickNameTV.setText("昵称:" + memberInfo.getNickName());
                            doSetOneNumStatus();
                        }
                    } else {
                        showToast(R.string.load_failure);
                    }
                } catch (JSONException e) {
                    showToast(R.string.data_parse_error);
                    e.printStackTrace();
                }
            }
        };
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("memberAccount", phoneNum);
            AbHttpTask.getInstance().post("http://www.teashop.example:8099/tea/androidGoodFriend/searchRegEdMerberInfo.do",
                    jObject.toString(), handler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Configures the two buttons for the current Relation. A friend gets chat only. A member who
     * is not a friend gets both add and chat. A number without an account gets the add button
     * relabelled as an invitation that opens an SMS. Any other value leaves the buttons untouched.
     */
    public void doSetOneNumStatus() {
        if (relation.equals(SearchFriendActivity.STATUS_FRIEND)) {
            mBtnAdd.setVisibility(View.GONE);
            mBtnChat.setVisibility(View.VISIBLE);
            mBtnChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(SearchFriendOneNumActivity.this, SingleChatActivity.class);
                    intent.putExtra("targetId", mMemId);
                    intent.putExtra("targetName", name);
                    intent.putExtra("targetHeadUrl", headUrl);
                    startActivity(intent);
                }
            });
        } else if (relation.equals(SearchFriendActivity.STATUS_NOT_FRIEND)) {
            mBtnAdd.setVisibility(View.VISIBLE);
            mBtnChat.setVisibility(View.VISIBLE);
            mBtnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(SearchFriendOneNumActivity.this, SendInfoToAddFriendActivity.class);
                    intent.putExtra("TgtId", mMemId);
                    startActivity(intent);
                }
            });
            mBtnChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(SearchFriendOneNumActivity.this, SingleChatActivity.class);
                    intent.putExtra("targetId", mMemId);
                    intent.putExtra("targetHeadUrl", headUrl);
                    intent.putExtra("targetName", name);
                    startActivity(intent);
                }
            });
        } else if (relation.equals(SearchFriendActivity.STATUS_NO_COUNT)) {
            mBtnAdd.setVisibility(View.VISIBLE);
            mBtnChat.setVisibility(View.GONE);
            mBtnAdd.setText("邀请好友开通");
            mBtnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Opens the messaging app addressed to the number, with the share text and
                        // download link prefilled. The catch turns a failure to start it, such as
                        // no app handling SENDTO, into a toast.
                        Intent intent2 = new Intent("android.intent.action.SENDTO", Uri.parse("smsto:" + phoneNum));
                        intent2.putExtra("sms_body", getString(R.string.set_share)
                                + "http://www.teashop.example:8099/tea/version/downLoad.do");
                        startActivity(intent2);
                    } catch (Exception e) {
                        showToast(R.string.sms_error);
                    }
                }
            });
        }
    }
}
