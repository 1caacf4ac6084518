/*
 * Answers the SDK's notification questions from user preferences: quiet unless push is allowed,
 * with vibration and sound each following its own setting, plus a fixed icon and app title. The
 * preferences are read on every call, so a changed setting applies to the next notification.
 */
package com.dallara.yunwang;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMNotification;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.norveren.activity.R;
import com.dallara.manager.PrefersConfig;

/**
 * 阿里百川：消息推送中间层界面的切面类
 * 在收到消息时，可以在此类中设置，是否需要静音、震动、通知栏铃声。
 */
public class NotificationInitSampleHelper extends IMNotification {
    @SuppressWarnings("unused")
    public NotificationInitSampleHelper(Pointcut pointcut) {
        super(pointcut);
    }

    /**
     * 通知是否静音
     */
    @Override
    public boolean needQuiet(YWConversation conversation, YWMessage message) {
        // Inverted: when canPush is true, the notification is not quiet.
        return !PrefersConfig.getInstance().canPush();
    }

    /**
     * 通知是否震动
     */
    @Override
    public boolean needVibrator(YWConversation conversation, YWMessage message) {
        // Checked on its own, separately from the quiet setting above.
        return PrefersConfig.getInstance().canPushVibrate();
    }

    /**
     * 通知是否播放铃声
     */
    @Override
    public boolean needSound(YWConversation conversation, YWMessage message) {
        return PrefersConfig.getInstance().canPushSound();
    }

    /**
     * 通知图标
     */
    @Override
    public int getNotificationIconResID() {
        return R.drawable.app_icon;
    }

    /**
     * 通知消息Title
     */
    @Override
    public String getAppName() {
        return "原茶";
    }
}
