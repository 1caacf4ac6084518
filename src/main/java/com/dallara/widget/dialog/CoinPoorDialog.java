/*
 * Shows a full-screen prompt that cannot be cancelled and has two tap targets. The banner closes
 * the dialog and opens CoinWebActivity on a web page keyed to the stored account. The close area
 * only dismisses. Both views share one click listener that branches on view id and ignores taps
 * whenever OnClickUtil.isTooFast(1000) returns true.
 */
package com.dallara.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.norveren.activity.R;
import com.dallara.activity.CoinWebActivity;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.OnClickUtil;

/**
 * 赚取茶币提示Dialog
 */
public class CoinPoorDialog extends Dialog {


    /**
     * Uses the shared dialog theme; the layout itself is attached later in onCreate.
     */
    public CoinPoorDialog(Context context) {
        super(context, R.style.theme_for_share_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_coin_poor);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        // Both the back key and outside taps are disabled, so the two views in the layout are the
        // only way to close the prompt.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        ImageView iv_tip = (ImageView) findViewById(R.id.iv_tip);
        View view_close = findViewById(R.id.view_close);

        // One listener serves both views; the switch on getId picks the action, and any other id
        // does nothing.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!OnClickUtil.isTooFast(1000)) {
                    switch (v.getId()) {
                        case R.id.iv_tip://赚取茶币Banner
                            // The dialog is dismissed first, then the activity is started from the
                            // dialog's context.
                            dismiss();
                            Intent intent = new Intent(getContext(), CoinWebActivity.class);
                            intent.putExtra("title", "赚取茶币");
                            // The stored phone number and head-image address are run through
                            // Uri.encode so characters such as & or spaces cannot split the query
                            // string; the result travels as the "url" extra beside "title".
                            intent.putExtra("url", "http://picture.app.example/151211/chabi/zhuan.html" + "?phoneNum=" +
                                    Uri.encode(PrefersConfig.getInstance().getAccountPhone()) + "&headUrl="
                                    + Uri.encode(PrefersConfig.getInstance().getAccountHeadUrl()));
                            getContext().startActivity(intent);
                            break;
                        case R.id.view_close:
                            dismiss();
                            break;
                    }
                }
            }
        };

        iv_tip.setOnClickListener(listener);
        view_close.setOnClickListener(listener);
    }
}
