/*
 * Handles broadcasts from the JPush library: it stores each incoming push, shows a system
 * notification when the user allows it, and refreshes whichever app screen is in front. Custom
 * messages are parsed into a NoticeBean and routed by their mode string to the notice, chat-record
 * or promotion databases. Notification-received and notification-opened broadcasts carry their own
 * extras and feed the promotion records. The refresh helpers look up live activities through
 * MyActivityManager and check their isForeground flags in a fixed order. For chat messages, the
 * helper reports whether the open chat screen showed the message, and that result decides whether
 * Notifier is called.
 */
package com.dallara.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.dallara.activity.GroupChatActivity;
import com.dallara.activity.HomeActivity;
import com.dallara.activity.JustWebActivity;
import com.dallara.activity.MessageActivity;
import com.dallara.activity.NoticeActivity;
import com.dallara.activity.PromotionNoticeActivity;
import com.dallara.activity.SingleChatActivity;
import com.dallara.activity.WelcomeActivity;
import com.dallara.db.NoticeDBManager;
import com.dallara.db.PromotionDBManager;
import com.dallara.db.TalkRecordDBManager;
import com.dallara.entity.JustWebConfig;
import com.dallara.entity.NoticeBean;
import com.dallara.manager.MyActivityManager;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Broadcasts with no extras are ignored entirely, whatever their action.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            LogUtil.d("push_receiver", intent.getAction() + "##" + printBundle(bundle));
            if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
                // Read once per broadcast; every branch below uses it to decide whether Notifier
                // is called, while storing and refreshing happen either way.
                boolean showNotifier = PrefersConfig.getInstance().canPush();
                String extras = bundle.getString(JPushInterface.EXTRA_MESSAGE);
                try {
                    // A null or empty message makes Gson return null, so getMode throws; that
                    // exception, like any malformed JSON or failure in a branch, ends in the catch
                    // below and the push is dropped.
                    NoticeBean push = new Gson().fromJson(extras, NoticeBean.class);
                    String mode = push.getMode();
                    String type = push.getType();
                    // Mode "0" is a friend request or reply. Type "B" with remark "1" is the case
                    // that also refreshes the contacts tab, via the friend flag.
                    if ("0".equals(mode)) {
                        NoticeDBManager.getInstance().add(push);
                        if (showNotifier) {
                            Notifier.getInstance().notify(push);
                        }
                        boolean friend = false;
                        if ("B".equals(type) && "1".equals(push.getRemark())) {
                            friend = true;
                        }
                        RefreshCurrPage(0, friend);
                        
                    } else if ("1".equals(mode)) {
                        // Single chat: if the matching chat screen is open and in front, the
                        // message is shown there and done is true, so no notification is raised.
                        // The record is stored with that flag either way.
                        boolean done = RefreshCurrPage(0, push);
                        if (showNotifier && !done) {
                            Notifier.getInstance().notify(push);
                        }
                        if (push.getSendId() != null) {
                            RefreshChatMessage(true);
                        }
                        TalkRecordDBManager.getInstance().add(push, true, done);
                        
                    } else if ("3".equals(mode)) {
                        // Pushes with mode "3" are handled only for these four types; any other
                        // type is neither stored nor notified.
                        if ("3".equals(type) || "4".equals(type) || "5".equals(type) || "6".equals(type)) {
                            if (showNotifier) {
                                Notifier.getInstance().notify(push);
                            }
                            NoticeDBManager.getInstance().add(push);
                            RefreshCurrPage(0, false);
                        }
                        
                    } else if ("5".equals(mode)) {
                        // Group chat follows the same pattern as single chat, but pushFlag 1 makes
                        // the helper match on the group id and the record is stored with false as
                        // its second argument.
                        boolean done = RefreshCurrPage(1, push);
                        if (showNotifier && !done) {
                            Notifier.getInstance().notify(push);
                        }
                        TalkRecordDBManager.getInstance().add(push, false, done);
                        
                    } else if ("7".equals(mode)) {
                        // A clubName of exactly "true" means the push is neither stored nor shown.
                        if (!"true".equals(push.getClubName())) {
                            PromotionDBManager.getInstance().add(push);
                            if (showNotifier) {
                                Notifier.getInstance().notify(push);
                            }
                            RefreshCurrPage(1, false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
            } else if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
                // The alert text and an optional "cppurl" value from the JSON extras become a
                // promotion record keyed by the JPush message id. Broken extras JSON only loses
                // the url; the record is still stored.
                String alertTxt = bundle.getString(JPushInterface.EXTRA_ALERT);
                String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
                String url = null;
                if (!TextUtils.isEmpty(extras)) {
                    try {
                        JSONObject jObj = new JSONObject(extras);
                        if (jObj.has("cppurl")) {
                            url = jObj.getString("cppurl");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                PromotionDBManager.getInstance().add(bundle.getString(JPushInterface.EXTRA_PUSH_ID), alertTxt, url);
                RefreshCurrPage(1, false);
            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                String alertTxt = bundle.getString(JPushInterface.EXTRA_ALERT);
                String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
                String url = null;
                if (!TextUtils.isEmpty(extras)) {
                    try {
                        JSONObject jObj = new JSONObject(extras);
                        if (jObj.has("cppurl")) {
                            url = jObj.getString("cppurl");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Opening the notification marks the stored record with state 1, then chooses
                // where to go.
                PromotionDBManager.getInstance().update(bundle.getString(JPushInterface.EXTRA_PUSH_ID), 1);
                if (!TextUtils.isEmpty(url)) {
                    Intent i = new Intent(context, JustWebActivity.class);
                    // NEW_TASK is needed because this starts an activity from a receiver context
                    // rather than from an activity.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    
                    JustWebConfig config = new JustWebConfig(alertTxt, url, 9);
                    i.putExtra("config", config);
                    context.startActivity(i);
                } else {
                    // Without a url, the app is started through its launcher entry point, the same
                    // as tapping the app icon.
                    Intent i = new Intent(context, WelcomeActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setAction(Intent.ACTION_MAIN);
                    i.addCategory(Intent.CATEGORY_LAUNCHER);
                    context.startActivity(i);
                }
            } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            }
        }
    }
    
    /**
     * Builds a log string with one line per extra. The notification id is read as an int and the
     * connection flag as a boolean to match how those extras are stored; every other key is read
     * as a String.
     */
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:").append(key).append(", value:").append(bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:").append(key).append(", value:").append(bundle.getBoolean(key));
            } else {
                sb.append("\nkey:").append(key).append(", value:").append(bundle.getString(key));
            }
        }
        return sb.toString();
    }
    
    /**
     * Refreshes the visible screen after a notice or promotion arrives. The home screen takes
     * priority. Otherwise the message screen is checked, and only if it isn't in front does
     * pushFlag choose the notice page (0) or the promotion page (any other value). Nothing happens
     * if no HomeActivity is registered.
     */
    private void RefreshCurrPage(int pushFlag, boolean hasNewFriend) {
        HomeActivity homeA = (HomeActivity) MyActivityManager.getInstance().getActivity(HomeActivity.class);
        if (null != homeA) {
            if (homeA.isForeground) {
                homeA.receiveNewPush(true);
            } else {
                MessageActivity msgA = (MessageActivity) MyActivityManager.getInstance().getActivity(MessageActivity.class);
                // The contacts tab is refreshed even when the message screen is in the background,
                // so a new friend shows once it returns.
                if (null != msgA && hasNewFriend) {
                    msgA.refreshTabContacts();
                }
                if (null != msgA && msgA.isForeground) {
                    msgA.refreshTabTalk();
                } else {
                    if (pushFlag == 0) {
                        NoticeActivity notcA = (NoticeActivity) MyActivityManager.getInstance().getActivity(NoticeActivity.class);
                        if (null != notcA && notcA.isForeground) {
                            notcA.getNoticeData();
                        }
                    } else {
                        PromotionNoticeActivity notcA = (PromotionNoticeActivity) MyActivityManager.getInstance().getActivity(PromotionNoticeActivity.class);
                        if (null != notcA && notcA.isForeground) {
                            notcA.getPromotionData();
                        }
                    }
                } 
            }
        }
    }
    
    /**
     * Same home-then-message cascade as above, without the notice or promotion fallback. The
     * boolean gates the contacts-tab refresh.
     */
    private void RefreshChatMessage(boolean hasMessage) {
        HomeActivity homeA = (HomeActivity) MyActivityManager.getInstance().getActivity(HomeActivity.class);
        if (null != homeA) {
            if (homeA.isForeground) {
                homeA.receiveNewPush(true);
            } else {
                MessageActivity msgA = (MessageActivity) MyActivityManager.getInstance().getActivity(MessageActivity.class);
                if (null != msgA && hasMessage) {
                    msgA.refreshTabContacts();
                }
                if (null != msgA && msgA.isForeground) {
                    msgA.refreshTabTalk();
                } 
            }
        }
    }
    
    /**
     * Returns true only when a chat screen in front has taken the message itself. For example,
     * with a single chat open to target "42" and a push whose sendId is "42", addPushMsg runs and
     * true comes back. If the home or message screen is in front instead, only a list refresh
     * happens and the result stays false.
     */
    private boolean RefreshCurrPage(int pushFlag, NoticeBean push) {
        boolean done = false;
        HomeActivity homeA = (HomeActivity) MyActivityManager.getInstance().getActivity(HomeActivity.class);
        if (null != homeA) {
            if (homeA.isForeground) {
                homeA.receiveNewPush(true);
            } else {
                MessageActivity msgA = (MessageActivity) MyActivityManager.getInstance().getActivity(MessageActivity.class);
                if (null != msgA && msgA.isForeground) {
                    msgA.refreshTabTalk();
                } else {
                    if (pushFlag == 0) {
                        SingleChatActivity singleA = (SingleChatActivity) MyActivityManager.getInstance().getActivity(SingleChatActivity.class);
                        if (null != singleA && singleA.isForeground && singleA.getTargetId().equals(push.getSendId())) {
                            singleA.addPushMsg(push);
                            done = true;
                        }
                    } else {
                        GroupChatActivity groupA = (GroupChatActivity) MyActivityManager.getInstance().getActivity(GroupChatActivity.class);
                        // A group chat is matched on the push's id field, while a single chat is
                        // matched on its sendId.
                        if (null != groupA && groupA.isForeground && groupA.getTargetId().equals(push.getId())) {
                            groupA.addPushMsg(push);
                            done = true;
                        }
                    }
                } 
            }
        }
        return done;
    }
    
}
