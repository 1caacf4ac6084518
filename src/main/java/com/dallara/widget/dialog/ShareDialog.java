/*
 * Offers two share targets, friend and circle, and reports the choice to a ShareItemListener as
 * action 0 or 1. Both text views share one listener that branches on view id. Taps are ignored
 * while OnClickUtil.isTooFast(1000) returns true. Each accepted tap dismisses the dialog after the
 * callback, even when no listener is set.
 */
package com.dallara.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norveren.activity.R;
import com.dallara.util.OnClickUtil;

/**
 * 用于分享到好友或者到朋友圈
 */
public class ShareDialog extends Dialog {

    /**
     * Null until setItemListener is called; each callback checks it before use.
     */
    private ShareItemListener mItemListener;

    public ShareDialog(Context context) {
        super(context, R.style.theme_for_share_dialog);
    }


    public void setItemListener(ShareItemListener mItemListener) {
        this.mItemListener = mItemListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_for_share);

        // The back key closes the dialog, but taps outside it do not.
        setCanceledOnTouchOutside(false);
        setCancelable(true);

        TextView tv_to_friend = (TextView) findViewById(R.id.tv_to_friend);
        TextView tv_to_circle = (TextView) findViewById(R.id.tv_to_circle);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!OnClickUtil.isTooFast(1000)) {
                    switch (v.getId()) {
                        case R.id.tv_to_friend:  //分享给好友
                            if (mItemListener != null) {
                                mItemListener.onItemClick(0);
                            }
                            break;
                        case R.id.tv_to_circle: //分享到朋友圈
                            if (mItemListener != null) {
                                mItemListener.onItemClick(1);
                            }
                            break;
                    }
                    // Dismissing after the switch means the listener runs while the dialog is
                    // still showing.
                    dismiss();
                }
            }
        };

        tv_to_friend.setOnClickListener(listener);
        tv_to_circle.setOnClickListener(listener);

    }


    public interface ShareItemListener {
        /**
         * 分享至微信
         *
         * @param action 0 表示分享给好友，1表示分享到朋友圈
         */
        void onItemClick(int action);
    }
}
