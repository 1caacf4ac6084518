/*
 * Shows an invitation screen whose buttons either close it or share an invitation link. One click
 * listener handles all three views by id: back finishes the screen, and each share button logs its
 * own analytics event and then calls shareToFriends with true or false. shareToFriends builds a
 * link that carries the stored account id and passes it, with an icon bitmap and a description
 * string, to ShareHelper.toWechat.
 */
package com.dallara.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.ShareHelper;
import com.umeng.analytics.MobclickAgent;

public class InvitationActivity extends BaseActivity {
    private RelativeLayout layoutBack;
    private ImageView imgFriends;
    private ImageView imgWeChat;

    @Override
    protected int findContentView() {
        return R.layout.activity_invitation;
    }

    @Override
    protected void findViews() {
        layoutBack = (RelativeLayout) findAndCastView(R.id.invitation_btn_back);
        imgWeChat = (ImageView) findAndCastView(R.id.invitation_btn_weChat);
        imgFriends = (ImageView) findAndCastView(R.id.invitation_btn_friends);
    }

    @Override
    protected void setViews(Bundle savedInstanceState) {
    }

    @Override
    protected void registerListeners() {
        // A single listener serves the back, WeChat and friends views. The switch on getId picks
        // the action, and any id not listed does nothing.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.invitation_btn_back:
                        finish();
                        break;
                    case R.id.invitation_btn_weChat:
                        // The analytics event is logged before the share call starts, so it is
                        // recorded on every tap.
                        MobclickAgent.onEvent(InvitationActivity.this, "invitation_by_wechat_friend");
                        shareToFriends(true);
                        break;
                    case R.id.invitation_btn_friends:
                        MobclickAgent.onEvent(InvitationActivity.this, "invitation_by_wechat_circle");
                        shareToFriends(false);
                        break;
                }
            }
        };
        layoutBack.setOnClickListener(listener);
        imgWeChat.setOnClickListener(listener);
        imgFriends.setOnClickListener(listener);
    }

    /**
     * 分享给朋友圈或微信好友
     *
     * @param enableFriends true:微信好友,false:朋友圈
     */
    private void shareToFriends(boolean enableFriends) {
        // The icon is decoded from the drawable resource again on each tap and is passed as the
        // last argument to toWechat.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.invitation_share_icon);

        // The account id from PrefersConfig is appended as the memberId query value without
        // encoding, so account 42 ends the link with memberId=42.
        String url = "http://picture.invite.example/yuanchaPlatform/cpp_invitation/index.html?memberId=" + PrefersConfig.getInstance().getAccountId();

        // enableFriends is passed straight through, the third argument is null, and the
        // description text comes from a string resource.
        ShareHelper.toWechat(enableFriends, url, null, getString(R.string.invilation_describe), bitmap);
    }

    @Override
    protected void doOtherEvents() {
    }
}
