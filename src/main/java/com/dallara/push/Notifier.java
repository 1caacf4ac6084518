/*
 * Builds and posts Android status-bar notifications for parsed pushes. notify maps a push's mode,
 * and its type within a mode, to a fixed notification id, a title, the text and the activity to
 * open on tap. It then adds sound, vibration and lights according to the user preferences and the
 * quiet-hours check in SilentJudger. A single lazily created instance holds the system
 * NotificationManager and the application context.
 */
package com.dallara.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.norveren.activity.R;
import com.dallara.activity.GroupChatActivity;
import com.dallara.activity.JustWebActivity;
import com.dallara.activity.NoticeActivity;
import com.dallara.activity.PromotionNoticeActivity;
import com.dallara.activity.SingleChatActivity;
import com.dallara.activity.TopicDetailActivity;
import com.dallara.base.BaseApplication;
import com.dallara.entity.JustWebConfig;
import com.dallara.entity.NoticeBean;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.FriendNoteUtil;

public class Notifier {
    
    /**
     * One id per category: each new notification replaces the previous one of the same category,
     * so at most one per category is shown.
     */
    public static final int ID_FRIEND_INVITE = 1;
    public static final int ID_CHAT = 2;
    public static final int ID_SYSTEM = 3;
    public static final int ID_GROUP_CHAT = 4;
    public static final int ID_CIRCLE_SHARE = 5;
    
    /**
     * Fixed titles, paired with the ids above by the branches in notify.
     */
    public static final String TITLE_FRIEND_INVITE = "好友请求";
    public static final String TITLE_CHAT = "聊天消息";
    public static final String TITLE_SYSTEM = "系统消息";
    public static final String TITLE_GROUP_CHAT = "群聊消息";
    public static final String TITLE_CIRCLE_SHARE = "茶圈话题";
    
    private static Notifier instance;
    
    private NotificationManager nManager;
    private Context context;
    
    /**
     * Uses the application context, so the instance doesn't keep any activity alive.
     */
    private Notifier(){
        nManager = (NotificationManager) BaseApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        context = BaseApplication.getInstance();
    }
    
    public static Notifier getInstance(){
        if(instance == null){
            instance = new Notifier();
        }
        return instance;
    }
    
    public void notify(NoticeBean push) {
        int id = 0;
        String contentTitle = "";
        String contentText = "";
        Intent intent = null;
        
        String mode = push.getMode();
        String type = push.getType();
        // Friend notices: a type or remark that matches none of these branches leaves the text
        // empty, but a notification is still posted.
        if ("0".equals(mode)) {
            if ("A".equals(type)) {
                contentText = push.getSendNickName() + "申请加您为好友";
                
            } else if ("B".equals(type)) {
                if ("1".equals(push.getRemark())) {
                    contentText = push.getSendNickName() + "通过您的好友请求";
                } else if ("0".equals(push.getRemark())) {
                    contentText = push.getSendNickName() + "拒绝您的好友请求";
                }
            }
            
            id = ID_FRIEND_INVITE;
            contentTitle = TITLE_FRIEND_INVITE;
            intent = new Intent(BaseApplication.getInstance(), NoticeActivity.class);
            
        } else if ("1".equals(mode)) {
            id = ID_CHAT;
            contentTitle = TITLE_CHAT;
            contentText = push.getSendNickName() + "发来聊天信息";
            intent = new Intent(BaseApplication.getInstance(), SingleChatActivity.class);
            // CLEAR_TOP, together with the target extras, makes a tap bring up the chat with that
            // sender.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("targetId", push.getSendId());
            intent.putExtra("targetName", push.getSendNickName());
            
        } else if ("3".equals(mode)) {
            intent = new Intent(BaseApplication.getInstance(), TopicDetailActivity.class);
            intent.putExtra("shareId", push.getId());
            // The name shown is whatever FriendNoteUtil returns for this sender id, with the
            // nickname passed as a second argument.
            String sendName = FriendNoteUtil.getNote(push.getSendId(), push.getSendNickName());
            
            if ("3".equals(type)) {
                contentText = sendName + "评论了您的分享";
            } else if ("4".equals(type)) {
                contentText = sendName + "点赞了您的分享";
                // Only likes add the favor extra to the topic screen intent.
                intent.putExtra("favor", true);
            } else if ("5".equals(type)) {
                contentText = sendName + "回复了您的评论";
            } else if ("6".equals(type)) {
                contentText = sendName + "给您打赏了" + push.getRemark() + "茶币";
            } 
            
            id = ID_CIRCLE_SHARE;
            contentTitle = TITLE_CIRCLE_SHARE;
            
        } else if ("5".equals(mode)) {
            if ("4".equals(type)) {
                contentText = push.getSendNickName() + "发来聊天信息";
            } else if ("5".equals(type)) {
                contentText = push.getSendNickName() + "发来聊天信息";
            } else if ("6".equals(type)) {
                contentText = push.getSendNickName() + "发来聊天信息";
            } else if ("1".equals(type)) {
                contentText = push.getSendNickName() + "创建了群聊" + push.getClubName();
            } else if ("2".equals(type)) {
                contentText = push.getSendNickName() + "邀请" + push.getClubName() + "加入群聊";
            } else if ("3".equals(type)) {
                contentText = push.getSendNickName() + "删除退出了群聊" + push.getClubName();
            } else if ("7".equals(type)) {
                contentText = push.getSendNickName() + "被移除群聊";
            } else if ("8".equals(type)) {
                contentText = "群聊名称被改为" + push.getClubName();
            }
            
            // Every group event type, including ones not listed, shares one id and opens the group
            // by its id and club name.
            id = ID_GROUP_CHAT;
            contentTitle = TITLE_GROUP_CHAT;
            intent = new Intent(BaseApplication.getInstance(), GroupChatActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("groupId", push.getId());
            intent.putExtra("groupName", push.getClubName());
            
        } else if ("7".equals(mode)) {
            // System pushes of any other type leave intent null, so nothing is posted for them.
            if ("2".equals(type)) {
                intent = new Intent(BaseApplication.getInstance(), PromotionNoticeActivity.class);
            } else if ("3".equals(type)) {
                intent = new Intent(BaseApplication.getInstance(), JustWebActivity.class);
                intent.putExtra("config", new JustWebConfig(push.getSendNickName(),
                        "http://www.push-notice.example:8099/tea/teaArticle/getPushNoticeContent.do?pushRecordId="
                        + push.getId()));
            } else if ("4".equals(type)) {
                intent = new Intent(BaseApplication.getInstance(), JustWebActivity.class);
                intent.putExtra("config", new JustWebConfig(push.getSendNickName(), push.getRemark()));
            }
            
            id = ID_SYSTEM;
            contentTitle = TITLE_SYSTEM;
            // The sender nickname field is used as the whole text for system pushes.
            contentText = push.getSendNickName();
        }
        
        if (intent == null) {
            return;
        }
        // Request code 0 and UPDATE_CURRENT mean that a later notification with the same target
        // activity replaces the extras of the earlier pending intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(BaseApplication.getInstance(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification n = new Notification.Builder(context).setSmallIcon(R.drawable.app_icon)
                .setWhen(System.currentTimeMillis())
                .setTicker(contentText)
                .setContentIntent(pendingIntent)
                .setContentText(contentText)
                .setContentTitle(contentTitle)
                .build();
        
        PrefersConfig sys = PrefersConfig.getInstance();
        // Each of sound, vibration and lights needs its own preference enabled and must not fall
        // in quiet hours with the screen off.
        if (sys.canPushSound() && !SilentJudger.shouldSlient()) {
            n.defaults |= Notification.DEFAULT_SOUND;
        }
        if (sys.canPushVibrate() && !SilentJudger.shouldSlient()) {
            n.defaults |= Notification.DEFAULT_VIBRATE;
        }
        if (sys.canPushLight() && !SilentJudger.shouldSlient()) {
            n.defaults |= Notification.DEFAULT_LIGHTS;
        }
        // AUTO_CANCEL removes the notification once it is tapped.
        n.flags |= Notification.FLAG_AUTO_CANCEL;
        n.when = System.currentTimeMillis();
        // Cancelling first makes the new notification appear fresh rather than silently updating
        // the old one.
        nManager.cancel(id);
        nManager.notify(id, n);
    }
    
    /**
     * Takes one of the ID_ constants to clear that category's notification.
     */
    public void cancel(int typeId) {
        nManager.cancel(typeId);
    }
    
}
