/*
 * Lets the logged-in user tip coins to another user's share. It shows the user's own avatar and
 * nickname and fetches their coin balance from the server when the screen starts. The user can
 * give a fixed 5 coins or open a dialog to enter a custom amount, which a random button can fill
 * in. Each amount is checked against available_coin before the reward request is posted. On
 * success, a SyncBundle carrying the amount and share id is passed to both the fragment and
 * activity managers, and the screen closes.
 */
package com.dallara.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.entity.SyncBundle;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.MyActivityManager;
import com.dallara.manager.MyFragmentManager;
import com.dallara.manager.PrefersConfig;
import com.dallara.widget.RoundImageView;
import com.dallara.widget.dialog.CoinPoorDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class GiveRewardActivity extends BaseActivity {
    private EditText et_num;
    private ImageView iv_cancel;
    private RoundImageView iv_head;
    private TextView tv_nick, tv_coin, tv_reward_any;
    private RelativeLayout rl_reward_default;

    @Override
    protected int findContentView() {
        return R.layout.activity_give_reward;
    }

    @Override
    protected void findViews() {
        iv_head=(RoundImageView) findAndCastView(R.id.iv_my_head);
        tv_nick=(TextView) findAndCastView(R.id.tv_my_nick);
        tv_coin=(TextView) findAndCastView(R.id.tv_my_coin);
        rl_reward_default=(RelativeLayout) findAndCastView(R.id.rl_reward_default);
        tv_reward_any=(TextView) findAndCastView(R.id.tv_reward_any);
        iv_cancel=(ImageView) findAndCastView(R.id.iv_cancel);
    }

    @Override
    protected void setViews(Bundle savedInstanceState) {
        initViews();
        getData();
    }

    private void initViews() {
        iv_head.setType(0);
        iv_head.setProportion(1.0f);
        Glide.with(this).load(PrefersConfig.getInstance().getAccountHeadUrl()).centerCrop().into(iv_head);
        tv_nick.setText(PrefersConfig.getInstance().getAccountNick());
    }

    /**
     * These three caller extras go unchanged into the reward request body.
     */
    private String shareId, targetUserId, targetUserTel;
    private void getData() {
        shareId=getIntent().getStringExtra("shareId");
        targetUserId=getIntent().getStringExtra("targetUserId");
        targetUserTel=getIntent().getStringExtra("targetUserTel");
    }

    @Override
    protected void registerListeners() {
        View.OnClickListener listener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.iv_cancel:
                        MobclickAgent.onEvent(GiveRewardActivity.this, "reward_cancle");
                        finish();
                        break;
                    case R.id.rl_reward_default:
                        MobclickAgent.onEvent(GiveRewardActivity.this, "reward_five");
                        // Until the balance request succeeds, available_coin is 0, so this check
                        // fails and only CoinPoorDialog appears.
                        if (5 > available_coin){
                            new CoinPoorDialog(GiveRewardActivity.this).show();
                        }else{
                            giveReward(5);
                        }
                        break;
                    case R.id.tv_reward_any:
                        MobclickAgent.onEvent(GiveRewardActivity.this, "reward_any");
                        showRewardAnyDialog();
                        break;
                }
            }
        };
        rl_reward_default.setOnClickListener(listener);
        tv_reward_any.setOnClickListener(listener);
        iv_cancel.setOnClickListener(listener);
    }

    @Override
    protected void doOtherEvents() {
        getMoneyCount();
    }

    /**
     * Shared by both tip paths as the upper bound on what can be given. The balance response
     * overwrites it.
     */
    private int available_coin=0;//可用积分
    private void getMoneyCount() {
        NetHandler handler=new NetHandler() {
            @Override
            public void netNull() {
                showToast(R.string.no_net);
            }
            @Override
            public void netStart() {
                showProgressDialog(R.string.is_loading);
            }
            @Override
            public void netSuccess(Message msg) {
                try {
                    // The response is read as JSON. A result of 0 means success and gives the
                    // balance in currency, and any other result shows a load-failure toast.
                    JSONObject jObject=new JSONObject((String) msg.obj);
                    if(jObject.getInt("result")==0){
                        available_coin = jObject.getInt("currency");
                        tv_coin.setText(getString(R.string.current_coin, available_coin));
                    }else{
                        showToast(R.string.load_failure);
                    }
                } catch (JSONException e) {
                    showToast(R.string.data_parse_error);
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
        // The balance query sends only the stored account id as memberId.
        JSONObject jObject=new JSONObject();
        try {
            jObject.put("memberId", PrefersConfig.getInstance().getAccountId());
            AbHttpTask.getInstance().post("http://www.app.example:8099/tea/clientCurrency/getPersonalCurrency.do", jObject.toString(), handler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Kept as a field so a reward response can close the custom-amount dialog if it is still
     * showing.
     */
    private Dialog mDialog;
    private void showRewardAnyDialog() {
        View view=getLayoutInflater().inflate(R.layout.dialog_reward_any, null);
        ImageView iv_back;
        iv_back=(ImageView) view.findViewById(R.id.iv_back);
        // et_num is reassigned each time the dialog opens, so randomHandler always writes into the
        // newest dialog's field.
        et_num=(EditText) view.findViewById(R.id.et_reward_num);
        ImageView iv_random=(ImageView) view.findViewById(R.id.iv_random);
        TextView tv_give_reward=(TextView) view.findViewById(R.id.tv_give_reward);

        mDialog=new Dialog(this, R.style.theme_for_share_dialog);
        mDialog.setContentView(view);

        View.OnClickListener listener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.iv_back:
                        MobclickAgent.onEvent(GiveRewardActivity.this, "reward_any_cancle");
                        mDialog.dismiss();
                        break;
                    case R.id.iv_random:
                        //随机
                        MobclickAgent.onEvent(GiveRewardActivity.this, "reward_any_random");
                        // Resetting the count restarts the loop. The handler writes 10 random
                        // values, one every MSG_DELAY ms: the count goes 1 through 10 and stops
                        // resending at 10, so the tenth value stays.
                        random_count=0;
                        randomHandler.sendEmptyMessage(MSG_WHAT);
                        break;
                    case R.id.tv_give_reward:
                        //给他钱
                        MobclickAgent.onEvent(GiveRewardActivity.this, "reward_any_do");
                        String giveNumStr=et_num.getText().toString().trim();
                        // Input is checked in order. Empty or "0" is rejected, text that is not an
                        // int (such as "abc" or a value past int range) is caught by parseInt, and
                        // negatives are rejected. Above 100 the cap toast shows, so "150" is
                        // refused. With 20 coins, "30" opens CoinPoorDialog.
                        if(giveNumStr.isEmpty()||giveNumStr.equals("0")){
                            showToast("请输入有效打赏数额");
                        }else{
                            int giveNum;
                            try {
                                giveNum=Integer.parseInt(giveNumStr);
                            } catch (NumberFormatException e) {
                                showToast("请输入有效打赏数额");
                                break;
                            }
                            if(giveNum<=0){
                                showToast("请输入有效打赏数额");
                            }else if(giveNum>100){
                                showToast("打赏上限100");
                            }else{
                                if(giveNum>available_coin){
                                    new CoinPoorDialog(GiveRewardActivity.this).show();
                                    return;
                                }
                                giveReward(giveNum);
                            }
                        }
                        break;
                }
            }
        };
        iv_back.setOnClickListener(listener);
        iv_random.setOnClickListener(listener);
        tv_give_reward.setOnClickListener(listener);
        mDialog.show();
    }

    /**
     * 给他钱
     * @param giveNum 打赏数额
     */
    private void giveReward(final int giveNum) {
        // The request shows a submitting progress dialog and removes it in netFinish.
        NetHandler handler=new NetHandler() {

            @Override
            public void netNull() {
                showToast(R.string.no_net);
            }
            @Override
            public void netStart() {
                showProgressDialog(R.string.is_submitting);
            }
            @Override
            public void netSuccess(Message msg) {
                try {
                    JSONObject jObject=new JSONObject((String) msg.obj);
                    // Result 0 is success. Result 2 means this share was already tipped, and the
                    // dialog and screen close anyway. Any other result keeps both open so the user
                    // can retry.
                    if(jObject.getInt("result")==0){
                        showToast("打赏成功");
                        if(mDialog!=null&&mDialog.isShowing()){
                            mDialog.dismiss();
                        }
                        // The tipped amount and share id go to both managers in one bundle of type
                        // TYPE_JUST_REWARDED.
                        SyncBundle b = new SyncBundle(SyncBundle.TYPE_JUST_REWARDED);
                        b.add("key_reward_count", giveNum);
                        b.add("key_share_id", shareId);
                        MyFragmentManager.getInstance().sync(b);
                        MyActivityManager.getInstance().sync(b);

                        finish();
                    }else if(jObject.getInt("result")==2){
                        showToast("您已经打赏过了");
                        if(mDialog!=null&&mDialog.isShowing()){
                            mDialog.dismiss();
                        }
                        finish();
                    }else{
                        showToast("打赏失败");
                    }
                } catch (JSONException e) {
                    showToast(R.string.data_parse_error);
                    e.printStackTrace();
                }
            }

            @Override
            public void netFailure() {
                showToast(R.string.submit_failure);
            }
            @Override
            public void netFinish() {
                removeProgressDialog();
            }
        };
        // The payer's phone, id and nickname come from PrefersConfig, the payee's from the intent
        // extras, and score is the tipped amount.
        JSONObject jObject=new JSONObject();
        try {
            jObject.put("reducePhoneNum", PrefersConfig.getInstance().getAccountPhone());
            jObject.put("plusPhoneNum", targetUserTel);
            jObject.put("score", giveNum);
            jObject.put("reduceMemberId", PrefersConfig.getInstance().getAccountId());
            jObject.put("plusMemberId", targetUserId);
            jObject.put("sendNickName", PrefersConfig.getInstance().getAccountNick());
            jObject.put("shareId", shareId);
            AbHttpTask.getInstance().post("http://www.app.example:8099/tea/clientShare/shareReward.do", jObject.toString(), handler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private int random_count=0;//循环次数
    private static final int MSG_WHAT=0x1389;
    private static final int MSG_DELAY=100;
    /**
     * Created as a field on the UI thread, so each delayed message updates et_num on that thread.
     */
    private Handler randomHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==MSG_WHAT){
                // nextInt(100) gives 0 to 99, so adding 1 gives 1 to 100, the same range the
                // submit check allows.
                int randomNum=new Random().nextInt(100)+1;
                et_num.setText(String.valueOf(randomNum));
                random_count++;
                if(random_count<10){
                    sendEmptyMessageDelayed(MSG_WHAT, MSG_DELAY);
                }
            }
        }
    };


}
