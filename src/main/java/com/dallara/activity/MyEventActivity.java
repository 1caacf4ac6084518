/*
 * Shows counts of the member's tea samples, tea parties and crowdfunding, which are loaded from a
 * server. Tapping a row opens the matching list only when that count is non-empty and not "0".
 * doOtherEvents posts the account phone number, and the NetHandler callback parses the reply and
 * replaces info. The click handler reads info whenever a row is tapped. Until a reply arrives,
 * info is a freshly constructed ActivityStaticInfo, so the checks run against its default values.
 */
package com.dallara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.entity.ActivityStaticInfo;
import com.dallara.entity.JustWebConfig;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.IntentUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的活动
 */
public class MyEventActivity extends BaseActivity {

    private TextView back, title, sendNum, meetNum, crowdNum;
    private RelativeLayout rlSample, rlMeet, rlCrowd;
    /**
     * Latest counts. Click checks read this field, and a successful reply replaces it as a whole.
     */
    private ActivityStaticInfo info;

    @Override
    protected int findContentView() {
        return R.layout.activity_my_event;
    }

    @Override
    protected void findViews() {
        back = findAndCastView(R.id.back);
        title = findAndCastView(R.id.title);
        sendNum = findAndCastView(R.id.send_num);
        meetNum = findAndCastView(R.id.meet_num);
        crowdNum = findAndCastView(R.id.crowd_num);

        rlSample = findAndCastView(R.id.rl_sample);
        rlMeet = findAndCastView(R.id.rl_meet);
        rlCrowd = findAndCastView(R.id.rl_crowd);
    }

    @Override
    protected void setViews(Bundle savedInstanceState) {
        title.setText("我的活动");

        // Placeholder so that taps made before the reply arrives have an object to check.
        info = new ActivityStaticInfo();

    }

    @Override
    protected void registerListeners() {
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.rl_sample:
                        // Counts arrive as strings; an empty or null value and "0" both mean there
                        // is nothing to open.
                        if (!TextUtils.isEmpty(info.getTeaSamplesNum()) && !info.getTeaSamplesNum().equals("0")) {
                            IntentUtils.to(MyEventActivity.this, MyTeaSendListActivity.class);
                        } else {
                            showToast("暂无派发样品");
                        }

                        break;
                    case R.id.rl_meet:
                        if (!TextUtils.isEmpty(info.getTeaPartyNum()) && !info.getTeaPartyNum().equals("0")) {
                            IntentUtils.to(MyEventActivity.this, MyTeaMeetListActivity.class);
                        } else {
                            showToast("暂无茶话会");
                        }

                        break;
                    case R.id.rl_crowd:
                        if (!TextUtils.isEmpty(info.getCrowdNum()) && !info.getCrowdNum().equals("0")) {
                            // Crowdfunding has no native list here; a web page config is passed to
                            // JustWebActivity as the "config" extra.
                            JustWebConfig config = new JustWebConfig("我的众筹",
                                    "http://picture.leafstore.example/common/zhongchou/my.html");
                            Intent intent = new Intent(MyEventActivity.this,
                                    JustWebActivity.class);
                            intent.putExtra("config", config);
                            startActivity(intent);
                        } else {
                            showToast("暂无众筹");
                        }

                        break;
                    case R.id.back:
                        finish();
                        break;
                }
            }
        };
        back.setOnClickListener(onClickListener);
        rlCrowd.setOnClickListener(onClickListener);
        rlMeet.setOnClickListener(onClickListener);
        rlSample.setOnClickListener(onClickListener);
    }

    @Override
    protected void doOtherEvents() {
        // Starts the statistics request. The rows stay clickable while it runs and use the
        // placeholder info until the reply arrives.
        getStatic();
    }

    private void getStatic() {
        JSONObject obj = new JSONObject();
        try {
            // If the put fails, the exception is only logged and an empty JSON object is posted.
            obj.put("phoneNum", PrefersConfig.getInstance().getAccountPhone());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply goes to the handler below, where netStart and netFinish show and remove a
        // progress dialog around the request.
        AbHttpTask.getInstance().post2(
                "http://203.0.113.10:54321/service/teabubble/shop_pass_inter?methods=getMyActivityStatic",
                obj.toString(), handler);
    }

    /**
     * Field initializers run when the activity is constructed, so this handler exists before
     * getStatic passes it.
     */
    private NetHandler handler = new NetHandler() {

        @Override
        public void netNull() {
            showToast(R.string.no_net);
        }

        @Override
        public void netStart() {
            showProgressDialog("");
        }

        @Override
        public void netSuccess(Message msg) {
            JSONObject jObject = null;
            try {
                jObject = new JSONObject((String) msg.obj);
                // Only the code "GOOD" updates anything; any other code leaves info and the shown
                // numbers unchanged, with no message.
                if (jObject.getString("code").equals("GOOD")) {
                    Gson gson = new Gson();
                    // "content" holds the payload as a nested JSON string, which Gson decodes into
                    // a new info object.
                    info = gson.fromJson(jObject.getString("content"), ActivityStaticInfo.class);
                    sendNum.setText(info.getTeaSamplesNum());
                    meetNum.setText(info.getTeaPartyNum());
                    crowdNum.setText(info.getCrowdNum());
                }


            } catch (JSONException e) {
                // A malformed reply is only logged; no toast is shown, and info keeps its previous
                // value.
                e.printStackTrace();
            }

        }

        @Override
        public void netFailure() {
            showToast(R.string.unknown_error);
        }

        @Override
        public void netFinish() {
            removeProgressDialog();
        }
    };

}
