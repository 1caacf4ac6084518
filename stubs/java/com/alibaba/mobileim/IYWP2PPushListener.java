// Stand-in for the Alibaba IM SDK P2P push listener interface.
package com.alibaba.mobileim;

import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWMessage;

import java.util.List;

public interface IYWP2PPushListener {
    void onPushMessage(IYWContact contact, List<YWMessage> messages);
}
