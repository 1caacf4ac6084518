// Stand-in for the Alibaba IM SDK advice binder: keeps which class customises each pointcut.
package com.alibaba.mobileim.aop;

import java.util.HashMap;
import java.util.Map;

public class AdviceBinder {
    private static final Map<PointCutEnum, Class<?>> sAdvices = new HashMap<PointCutEnum, Class<?>>();

    public static void bindAdvice(PointCutEnum pointCut, Class<?> adviceClass) {
        sAdvices.put(pointCut, adviceClass);
    }

    /** The class bound to the pointcut, or null; the stand-in chat page makes its advice from it. */
    public static Class<?> getAdvice(PointCutEnum pointCut) {
        return sAdvices.get(pointCut);
    }
}
