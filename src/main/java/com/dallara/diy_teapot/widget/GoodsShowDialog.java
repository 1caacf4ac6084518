/*
 * Shows a dialog with a work's picture and name and two actions. Confirm dismisses the dialog and
 * posts a JSON body with the work id as orderId to a fixed service URL; MyHandler then reports
 * progress and the outcome on the hosting activity. The customer-service action dismisses the
 * dialog and, if the login check returns true, sets the common-type chat auto-message and opens
 * the IM chat screen for a fixed service contact.
 */
package com.dallara.diy_teapot.widget;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.conversation.EServiceContact;
import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.util.DisplayUtil;
import com.dallara.util.LoginChecker;
import com.dallara.yunwang.ChattingOperationCustomSample;
import com.dallara.yunwang.LoginSampleHelper;

import java.lang.ref.SoftReference;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsShowDialog extends Dialog {
    private BaseActivity mAct;
    private String mName, mPicUrl, mWorkId;
    private static final String URL = "http://203.0.113.1:54321/service/teabubble/business?methods=confirmImpressPic";

    /**
     * The activity is used to load the image, launch the chat and receive the network callbacks;
     * workId is the value sent on confirm.
     */
    public GoodsShowDialog(BaseActivity context, String workId, String name, String picUrl) {
        super(context, R.style.theme_for_share_dialog);
        mAct = context;
        mWorkId = workId;
        mName = name;
        mPicUrl = picUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_goods_show);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Width is the screen width in pixels less 80, which leaves a margin; height wraps the
        // content.
        lp.width = DisplayUtil.screenWPx() - 80;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Tapping outside or pressing back closes the dialog without sending anything.
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        ImageView iv = (ImageView) findViewById(R.id.iv_work_pic);
        TextView tv_name = (TextView) findViewById(R.id.tv_teapot_artisan),
                tv_sure = (TextView) findViewById(R.id.tv_sure),
                tv_customer_service = (TextView) findViewById(R.id.tv_customer_service);

        Glide.with(mAct).load(mPicUrl).fitCenter().into(iv);
        tv_name.setText(mName);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // The dialog closes before the request, so the progress dialog and result
                    // toasts show on the activity.
                    case R.id.tv_sure:
                        dismiss();
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("orderId", mWorkId);
                            // The handler keeps only a soft reference to the activity and none to
                            // the dialog, so it does not keep either alive while the request runs.
                            AbHttpTask.getInstance().post2(URL, obj.toString(), new MyHandler(mAct));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.tv_customer_service:
                        dismiss();
                        // The chat screen opens only when the login check returns true.
                        if (LoginChecker.loginCheck(mAct)) {
                            /*----处理客服接口参数----*/
                            ChattingOperationCustomSample.setAutoMsg(ChattingOperationCustomSample.TYPE_COMMON, null, null, null);

                            EServiceContact contact = new EServiceContact("原茶app");
                            Intent intentTribe = LoginSampleHelper.getInstance()
                                    .getIMKit().getChattingActivityIntent(contact);
                            mAct.startActivity(intentTribe);
                        }
                        break;
                }
            }
        };
        tv_sure.setOnClickListener(clickListener);
        tv_customer_service.setOnClickListener(clickListener);
    }

    /**
     * Turns each network stage into feedback on the activity: a no-network toast, a submitting
     * progress dialog at start, a success, failure or parse-error toast from the response, an
     * unknown-error toast on failure, and removal of the progress dialog at finish. Being static,
     * it has no hidden link to the dialog.
     */
    private static class MyHandler extends NetHandler {
        /**
         * Each callback checks get() for null first, so once the activity is collected the
         * feedback is simply skipped.
         */
        private SoftReference<BaseActivity> actRef;

        public MyHandler(BaseActivity act) {
            actRef = new SoftReference<>(act);
        }

        @Override
        public void netNull() {
            if (actRef.get() != null) {
                actRef.get().showToast(R.string.no_net);
            }
        }

        @Override
        public void netStart() {
            if (actRef.get() != null) {
                actRef.get().showProgressDialog(R.string.is_submitting);
            }
        }

        /**
         * The response must be a JSON text whose "code" is "GOOD" for the success toast. Any other
         * code gives the failure toast, and a body that is not JSON or lacks "code" gives the
         * parse-error toast.
         */
        @Override
        public void netSuccess(Message msg) {
            BaseActivity act = actRef.get();
            try {
                JSONObject obj = new JSONObject((String) msg.obj);
                String code = obj.getString("code");
                if (code.equals("GOOD")) {
                    if (act != null)
                        act.showToast(R.string.submit_success);
                } else {
                    if (act != null)
                        act.showToast(R.string.submit_failure);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (act != null)
                    act.showToast(R.string.data_parse_error);
            }
        }

        @Override
        public void netFailure() {
            if (actRef.get() != null) {
                actRef.get().showToast(R.string.unknown_error);
            }
        }

        @Override
        public void netFinish() {
            if (actRef.get() != null) {
                actRef.get().removeProgressDialog();
            }
        }
    }

}
