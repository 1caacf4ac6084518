// Stand-in for the Alibaba IM SDK customer-service contact.
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.contact.IYWContact;

/**
 * Only getUserId reads state; the group id and bypass flag are only stored.
 */
public class EServiceContact implements IYWContact {
    private final String mUserId;
    private final int mGroupId;
    private boolean mNeedByPass = true;

    public EServiceContact(String userId) {
        this(userId, 0);
    }

    public EServiceContact(String userId, int groupId) {
        mUserId = userId;
        mGroupId = groupId;
    }

    public void setNeedByPass(boolean needByPass) {
        mNeedByPass = needByPass;
    }

    @Override
    public String getUserId() {
        return mUserId;
    }
}
