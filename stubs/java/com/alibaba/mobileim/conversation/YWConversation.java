// Stand-in for the Alibaba IM SDK conversation: an in-memory record of one contact's chat.
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;

import java.util.ArrayList;
import java.util.List;

public class YWConversation {
    private final YWP2PConversationBody mBody;
    private final List<YWMessage> mMessages = new ArrayList<YWMessage>();
    private int mUnreadCount;
    private long mLatestTime;

    public YWConversation(IYWContact contact) {
        mBody = new YWP2PConversationBody(contact);
    }

    public int getUnreadCount() {
        return mUnreadCount;
    }

    public String getLatestContent() {
        synchronized (mMessages) {
            return mMessages.isEmpty() ? "" : mMessages.get(mMessages.size() - 1).getMessageBody().getContent();
        }
    }

    public long getLatestTimeInMillisecond() {
        return mLatestTime;
    }

    /**
     * The type is fixed at SHOP here, while the SDK reports each conversation's own type.
     */
    public YWConversationType getConversationType() {
        return YWConversationType.SHOP;
    }

    public Object getConversationBody() {
        return mBody;
    }

    public YWMessageSender getMessageSender() {
        return new YWMessageSender() {
            @Override
            public void sendMessage(YWMessage message, long timeout, IWxCallback callback) {
                synchronized (mMessages) {
                    mMessages.add(message);
                    mLatestTime = System.currentTimeMillis();
                }
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        };
    }
}
