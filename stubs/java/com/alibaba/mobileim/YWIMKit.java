// Stand-in for the Alibaba IM SDK kit: login answers success, conversations live in memory, chat pages open StandInChattingActivity.
package com.alibaba.mobileim;

import android.content.Intent;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWConversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds one user's kit. Conversations are cached per contact id in memory, and chat intents open
 * StandInChattingActivity with the contact id and this kit's user id, so that page can find this
 * kit again through YWAPI.
 */
public class YWIMKit {
    private final String mUserId;
    private boolean mEnableNotification;
    private final YWIMCore mIMCore = new YWIMCore();
    private final ConversationService mConversationService = new ConversationService();
    private final LoginService mLoginService = new LoginService();

    YWIMKit(String userId) {
        mUserId = userId;
    }

    public void setEnableNotification(boolean enable) {
        mEnableNotification = enable;
    }

    public IYWConversationService getConversationService() {
        return mConversationService;
    }

    public YWIMCore getIMCore() {
        return mIMCore;
    }

    public IYWLoginService getLoginService() {
        return mLoginService;
    }

    public Intent getChattingActivityIntent(EServiceContact contact) {
        Intent intent = new Intent(YWChannel.getApplication(), StandInChattingActivity.class);
        intent.putExtra(StandInChattingActivity.EXTRA_CONTACT, contact.getUserId());
        intent.putExtra(StandInChattingActivity.EXTRA_KIT, mUserId);
        return intent;
    }

    public Intent getConversationActivityIntent() {
        return new Intent(YWChannel.getApplication(), StandInChattingActivity.class);
    }

    private static class ConversationService implements IYWConversationService {
        private final Map<String, YWConversation> mConversations = new HashMap<String, YWConversation>();
        private final List<IYWP2PPushListener> mPushListeners = new ArrayList<IYWP2PPushListener>();

        @Override
        public synchronized YWConversation getConversation(IYWContact contact) {
            YWConversation conversation = mConversations.get(contact.getUserId());
            if (conversation == null) {
                conversation = new YWConversation(contact);
                mConversations.put(contact.getUserId(), conversation);
            }
            return conversation;
        }

        @Override
        public synchronized List<YWConversation> getConversationList() {
            // only conversations that hold a message, as the SDK lists them
            List<YWConversation> list = new ArrayList<YWConversation>();
            for (YWConversation conversation : mConversations.values()) {
                if (conversation.getLatestTimeInMillisecond() > 0) {
                    list.add(conversation);
                }
            }
            return list;
        }

        @Override
        public void addP2PPushListener(IYWP2PPushListener listener) {
            mPushListeners.add(listener);
        }

        @Override
        public void removeP2PPushListener(IYWP2PPushListener listener) {
            mPushListeners.remove(listener);
        }
    }

    private static class LoginService implements IYWLoginService {
        @Override
        public void login(YWLoginParam param, IWxCallback callback) {
            if (callback != null) {
                callback.onSuccess();
            }
        }

        @Override
        public void logout(IWxCallback callback) {
            if (callback != null) {
                callback.onSuccess();
            }
        }
    }
}
