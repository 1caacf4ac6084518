// Stand-in for the Alibaba IM SDK pointcut names.
package com.alibaba.mobileim.aop;

public enum PointCutEnum {
    CHATTING_FRAGMENT_OPERATION_POINTCUT,
    NOTIFICATION_POINTCUT
}
