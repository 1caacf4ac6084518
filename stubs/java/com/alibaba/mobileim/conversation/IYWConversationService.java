// Stand-in for the Alibaba IM SDK conversation service interface.
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.IYWP2PPushListener;
import com.alibaba.mobileim.contact.IYWContact;

import java.util.List;

public interface IYWConversationService {
    YWConversation getConversation(IYWContact contact);

    List<YWConversation> getConversationList();

    void addP2PPushListener(IYWP2PPushListener listener);

    void removeP2PPushListener(IYWP2PPushListener listener);
}
