// Stand-in for the Alibaba IM SDK pointcut handed to advice classes.
package com.alibaba.mobileim.aop;

public interface Pointcut {
}
