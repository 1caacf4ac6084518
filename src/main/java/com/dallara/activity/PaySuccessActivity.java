/*
 * Shows a confirmation screen after a payment and offers WeChat sharing. setViews copies the
 * amount, receiver details and share data from the launching Intent into the views found by
 * findViews and into four fields. One shared click listener handles the back, finish, order and
 * share taps. share fetches the share image on a background task and then posts the WeChat call to
 * the UI thread. The share fields are set once in setViews and only read afterwards, so any extra
 * missing from the Intent stays null when sharing.
 */
package com.dallara.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.diy.activity.DiyOrderListActivity;
import com.dallara.http.AbHttpTask;
import com.dallara.util.OnClickUtil;
import com.dallara.util.ShareHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.concurrent.ExecutionException;

/** 支付成功界面 **/
public class PaySuccessActivity extends BaseActivity {

    private RelativeLayout rl_back;
    private TextView tv_pay_money, tv_my_order, tv_finish, tv_receiver_name, tv_receiver_tel, tv_receiver_address, tv_share_friend, tv_share_circle;

    /**
     * Filled in setViews and read in share; bmpUrl is the image that Glide loads for the share
     * thumbnail.
     */
    private String shareUrl, shareTitle, shareDescribe, bmpUrl;

    @Override
    protected int findContentView() {
        return R.layout.activity_pay_success;
    }

    @Override
    protected void findViews() {
        rl_back = (RelativeLayout) findAndCastView(R.id.rl_back);
        tv_pay_money = (TextView) findAndCastView(R.id.tv_pay_money);
        tv_my_order = (TextView) findAndCastView(R.id.tv_my_order);
        tv_finish = (TextView) findAndCastView(R.id.tv_finish);

        tv_receiver_name = (TextView) findAndCastView(R.id.tv_receiver_name);
        tv_receiver_tel = (TextView) findAndCastView(R.id.tv_receiver_tel);
        tv_receiver_address = (TextView) findAndCastView(R.id.tv_receiver_address);

        tv_share_friend = (TextView) findAndCastView(R.id.tv_share_friend);
        tv_share_circle = (TextView) findAndCastView(R.id.tv_share_circle);
    }

    @Override
    protected void setViews(Bundle savedInstanceState) {
        // Relies on findViews having already assigned every TextView; otherwise these setText
        // calls would hit null fields.
        Intent intent = getIntent();
        tv_pay_money.setText(getString(R.string.price, intent.getStringExtra("payMoney")));

        tv_receiver_name.setText(getString(R.string.receiver_man, intent.getStringExtra("receiverName")));
        tv_receiver_tel.setText(intent.getStringExtra("receiverTel"));
        tv_receiver_address.setText(intent.getStringExtra("receiverAddress"));

        // Stored rather than shown, because they are only needed later when a share button is
        // tapped.
        shareUrl = intent.getStringExtra("shareUrl");
        shareTitle = intent.getStringExtra("shareTitle");
        shareDescribe = intent.getStringExtra("shareDescribe");
        bmpUrl = intent.getStringExtra("bmpUrl");
    }

    @Override
    protected void registerListeners() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that OnClickUtil.isTooFast() rejects are dropped before the switch, so a
                // quick double tap cannot start two shares or two order screens.
                if (OnClickUtil.isTooFast()) return;
                switch (v.getId()) {
                    case R.id.rl_back:
                        finish();
                        break;
                    case R.id.tv_my_order:
                        MobclickAgent.onEvent(PaySuccessActivity.this, "pay_success_to_order");
                        // With no isDiy extra the default false applies, so the plain order
                        // history opens.
                        if (getIntent().getBooleanExtra("isDiy", false))
                            startActivity(new Intent(PaySuccessActivity.this, DiyOrderListActivity.class));
                        else
                            startActivity(new Intent(PaySuccessActivity.this, OrderHistoryActivity.class));
                        // Finishing after the new activity starts means Back from the order list
                        // does not return to this screen.
                        finish();
                        break;
                    case R.id.tv_finish:
                        finish();
                        break;

                    case R.id.tv_share_friend:
                        share(true);
                        break;
                    case R.id.tv_share_circle:
                        share(false);
                        break;
                    default:
                        break;
                }
            }
        };

        // Only these five views get the listener, so the default branch does nothing in practice.
        rl_back.setOnClickListener(onClickListener);
        tv_share_friend.setOnClickListener(onClickListener);
        tv_share_circle.setOnClickListener(onClickListener);
        tv_my_order.setOnClickListener(onClickListener);
        tv_finish.setOnClickListener(onClickListener);

    }

    @Override
    protected void doOtherEvents() {

    }

    // 加载分享图片后分享到微信
    private void share(final boolean toFriend) {
        // Glide's get() blocks until the image is ready, so it runs inside this Runnable and not
        // on the UI thread.
        AbHttpTask.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // The image is center-cropped to 200 by 200 pixels before it is passed to
                    // ShareHelper.
                    final Bitmap bmp = Glide.with(PaySuccessActivity.this).load(bmpUrl).asBitmap().centerCrop()
                            .into(200, 200).get();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Friend sharing passes the title and the description. Circle sharing
                            // passes null for the title and puts shareTitle in the description
                            // slot.
                            if (toFriend)
                                ShareHelper.toWechat(true, shareUrl, shareTitle, shareDescribe, bmp);
                            else
                                ShareHelper.toWechat(false, shareUrl, null, shareTitle, bmp);
                        }
                    });
                } catch (InterruptedException e) {
                    // On interruption or a failed image load nothing is shared; the error is
                    // printed and the user is told.
                    e.printStackTrace();
                    showShareFailed();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    showShareFailed();
                }
            }
        });
    }

    // 分享图片加载失败时提示用户
    private void showShareFailed() {
        // Called from the background task, so the Toast is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(PaySuccessActivity.this, "分享图片加载失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // 支付金额乘10取整，最多为10
    public int getPayMoney() {
        // A missing extra makes parseDouble throw NullPointerException, and text that is not a
        // number throws NumberFormatException.
        String moneyStr = getIntent().getStringExtra("payMoney");
        double moneyD = Double.parseDouble(moneyStr);
        // Multiplies by ten and drops the fraction, then caps the result at 10. For example "0.55"
        // gives 5.5 and then 5, while "3" gives 30, which is capped to 10. Negative amounts are
        // not clamped.
        int money = (int) (moneyD * 10);
        return Math.min(10, money);
    }

}
