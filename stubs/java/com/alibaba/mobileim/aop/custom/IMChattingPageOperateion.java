// Stand-in for the Alibaba IM SDK chat-page operation advice base: the SDK defaults.
package com.alibaba.mobileim.aop.custom;

import android.support.v4.app.Fragment;
import android.view.View;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.kit.contact.YWContactHeadLoadHelper;

/**
 * Each hook gives a fixed default: no view types, type -1, no view and no opening message.
 */
public class IMChattingPageOperateion {
    public IMChattingPageOperateion(Pointcut pointcut) {
    }

    public int getCustomViewTypeCount() {
        return 0;
    }

    public int getCustomViewType(YWMessage message) {
        return -1;
    }

    public boolean needHideHead(int viewType) {
        return false;
    }

    public View getCustomView(Fragment fragment, YWMessage message, View convertView, int viewType, YWContactHeadLoadHelper headLoadHelper) {
        return null;
    }

    public YWMessage ywMessageToSendWhenOpenChatting(Fragment fragment, YWConversation conversation, boolean isConversationFirstCreated) {
        return null;
    }
}
