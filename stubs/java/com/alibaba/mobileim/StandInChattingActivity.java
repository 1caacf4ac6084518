// Stand-in for the Alibaba IM SDK chat and conversation-list pages: shows which contact it was opened for.
package com.alibaba.mobileim;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class StandInChattingActivity extends Activity {
    public static final String EXTRA_CONTACT = "contact";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String contact = getIntent().getStringExtra(EXTRA_CONTACT);
        TextView tv = new TextView(this);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(18);
        tv.setText(contact == null ? "会话列表" : "客服会话：" + contact);
        setContentView(tv);
    }
}
