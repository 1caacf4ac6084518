// Stand-in for the Alibaba IM SDK conversation types.
package com.alibaba.mobileim.conversation;

public enum YWConversationType {
    SHOP
}
