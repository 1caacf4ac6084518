/*
 * Supplies the chat page's title bar. A shop conversation whose contact id contains the marker
 * string gets an inflated custom title, with a back button that finishes the host activity and a
 * title cut from that id. Every other conversation keeps the superclass title.
 */
package com.dallara.yunwang;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageUI;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.norveren.activity.R;

/**
 * 阿里百川：聊天界面UI自定义的切面类
 */
public class ChattingUICustomSample extends IMChattingPageUI {
    public ChattingUICustomSample(Pointcut pointcut) {
        super(pointcut);
    }

    @Override
    public View getCustomTitleView(final Fragment fragment, Context context, LayoutInflater inflater, YWConversation conversation) {
        View customView = null;
        if(conversation.getConversationType() == YWConversationType.SHOP){
            // The cast assumes that shop conversations carry a peer-to-peer body.
            YWP2PConversationBody ywp2PConversationBody = (YWP2PConversationBody) conversation.getConversationBody();
            IYWContact iywContact = ywp2PConversationBody.getContact();
            String userId = iywContact.getUserId();
            if(!userId.contains("原茶app")) {
                customView = super.getCustomTitleView(fragment, context, inflater, conversation);
            } else {
                // Serves only as the parent for layout parameters; attachToRoot is false, so the
                // inflated view is returned unattached.
                RelativeLayout mLLContent = new RelativeLayout(context);
                customView = inflater.inflate(R.layout.yw_custom_title, mLLContent, false);
                ImageView ivBack = (ImageView) customView.findViewById(R.id.iv_back);
                TextView tvTitle = (TextView) customView.findViewById(R.id.tv_title);
                // The back arrow finishes the whole hosting activity, not just the fragment.
                ivBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fragment.getActivity().finish();
                    }
                });
                // The title drops the first six characters of the id; for example, an id of length
                // 10 shows its last four characters, and an id of exactly 6 gives an empty title.
                if (userId.length() >= 6) {
                    tvTitle.setText(userId.substring(6));
                } else {
                    tvTitle.setText(userId);
                }
            }
        } else {
            customView = super.getCustomTitleView(fragment, context, inflater, conversation);
        }
        return customView;
    }
}
