// Stand-in for the Alibaba IM SDK message factory.
package com.alibaba.mobileim.conversation;

public class YWMessageChannel {
    public static YWMessage createGoodsFocusMessage(String goodsId) {
        YWMessageBody body = new YWMessageBody();
        body.setContent(goodsId);
        return new YWMessage(body);
    }

    public static YWMessage createCustomMessage(YWMessageBody body) {
        return new YWMessage(body);
    }
}
