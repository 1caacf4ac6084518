// Stand-in for the Alibaba IM SDK message body.
package com.alibaba.mobileim.conversation;

public class YWMessageBody {
    private String mContent;
    private String mSummary;

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public void setSummary(String summary) {
        mSummary = summary;
    }
}
