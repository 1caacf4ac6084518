/*
 * Binds the chat-operation and notification aspect classes to their SDK pointcuts; InitHelper
 * calls this right after YWAPI.init, before login setup.
 */
package com.dallara.yunwang;

import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;

/**
 * 阿里百川SDK中自定义逻辑的绑定
 */
public class CustomSampleHelper {

    public static void initCustom() {
        //定制聊天界面操作
        AdviceBinder.bindAdvice(PointCutEnum.CHATTING_FRAGMENT_OPERATION_POINTCUT, ChattingOperationCustomSample.class);

        AdviceBinder.bindAdvice(PointCutEnum.NOTIFICATION_POINTCUT, NotificationInitSampleHelper.class);
    }

}
