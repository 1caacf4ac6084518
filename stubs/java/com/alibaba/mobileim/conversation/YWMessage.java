// Stand-in for the Alibaba IM SDK message.
package com.alibaba.mobileim.conversation;

public class YWMessage {
    private final YWMessageBody mBody;
    private boolean mIsLocal;

    public YWMessage(YWMessageBody body) {
        mBody = body;
    }

    public YWMessageBody getMessageBody() {
        return mBody;
    }

    public void setIsLocal(boolean isLocal) {
        mIsLocal = isLocal;
    }

    public boolean isLocal() {
        return mIsLocal;
    }
}
