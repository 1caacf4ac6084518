// Stand-in for the Alibaba IM SDK conversation message sender interface.
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.channel.event.IWxCallback;

public interface YWMessageSender {
    void sendMessage(YWMessage message, long timeout, IWxCallback callback);
}
