// Stand-in for the Alibaba IM SDK chat and conversation-list pages: shows which contact it was opened for and, as the
// SDK's chat page does, the message the bound chat-page advice hands back on opening (a custom view when it makes one).
package com.alibaba.mobileim;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageOperateion;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.kit.contact.YWContactHeadLoadHelper;

/**
 * Opens on the contact id from the intent, or on a conversation-list title when there is none. For
 * a contact, it creates the chat-page advice that was bound, asks it for an opening message, and
 * sends that message unless it is local. It then shows the advice's custom view, or the message
 * text when there is no custom view.
 */
public class StandInChattingActivity extends FragmentActivity {
    public static final String EXTRA_CONTACT = "contact";
    static final String EXTRA_KIT = "kit";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String contact = getIntent().getStringExtra(EXTRA_CONTACT);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView tv = new TextView(this);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(18);
        tv.setText(contact == null ? "会话列表" : "客服会话：" + contact);
        page.addView(tv);
        setContentView(page);
        // A recreated activity has a saved state, so it returns here and does not send the opening
        // message a second time.
        if (contact == null || savedInstanceState != null) {
            return;
        }
        Fragment chat = new Fragment();
        getSupportFragmentManager().beginTransaction().add(chat, "chat").commitNow();
        YWConversation conversation = YWAPI.getIMKitInstance(getIntent().getStringExtra(EXTRA_KIT), null).getConversationService()
                .getConversation(new EServiceContact(contact));
        IMChattingPageOperateion advice = advice();
        YWMessage message = advice.ywMessageToSendWhenOpenChatting(chat, conversation, conversation.getLatestTimeInMillisecond() == 0);
        if (message == null) {
            return;
        }
        if (!message.isLocal()) {
            conversation.getMessageSender().sendMessage(message, 120, null);
        }
        int type = advice.getCustomViewType(message);
        View view = type < 0 ? null : advice.getCustomView(chat, message, null, type, new YWContactHeadLoadHelper());
        if (view == null) {
            TextView text = new TextView(this);
            text.setText(message.getMessageBody().getContent());
            view = text;
        }
        page.addView(view);
    }

    /** The chat-page operation advice the app bound, made as the SDK makes it; the SDK's own when none is bound. */
    private static IMChattingPageOperateion advice() {
        Pointcut pointcut = new Pointcut() {
        };
        Class<?> bound = AdviceBinder.getAdvice(PointCutEnum.CHATTING_FRAGMENT_OPERATION_POINTCUT);
        try {
            return bound == null ? new IMChattingPageOperateion(pointcut)
                    : (IMChattingPageOperateion) bound.getConstructor(Pointcut.class).newInstance(pointcut);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
