// Stand-in for the Alibaba IM SDK login states.
package com.alibaba.mobileim.login;

public enum YWLoginState {
    idle(0), success(1), fail(2), logining(3), disconnect(4);

    private final int mValue;

    YWLoginState(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
