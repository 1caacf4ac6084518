/*
 * Collects a receiver name, phone and address for one gift bag and submits them to claim it. The
 * page starts from the giftId and giftUrl extras, with the three fields prefilled from the saved
 * default receiver. The address row opens AddressManagementActivity for a result that overwrites
 * all three fields. The confirm button checks that each trimmed field is non-empty, in the order
 * name, phone, address, and stops at the first empty one; takeGift then sends the values as query
 * parameters. TakeHandler shows a toast for the result code and returns RESULT_OK to the caller.
 */
package com.dallara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.address.activity.AddressManagementActivity;
import com.dallara.base.BaseActivity;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.PrefersConfig;

import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 填写领取地址页面
 */
public class TeaGiftTakeActivity extends BaseActivity {
    /**
     * Tags the address-picker request so onActivityResult can tell its reply apart from any other
     * result.
     */
    private final int REQUEST_CODE_ADDRESS = 5555;

    // UI组件
    private ImageView mIvBack;
    private ImageView mIvGiftPic;
    private LinearLayout mLlSelectAddress;
    private EditText mEtName;
    private EditText mEtTel;
    private EditText mEtAddress;
    private TextView mTvSure;
    // 其它变量
    private String mGiftId;

    @Override
    protected int findContentView() {
        return R.layout.activity_tea_gift_take;
    }

    @Override
    protected void findViews() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvGiftPic = (ImageView) findViewById(R.id.iv_gift_pic);
        mLlSelectAddress = (LinearLayout) findViewById(R.id.ll_select_address);
        mEtName = (EditText) findViewById(R.id.et_name);
        mEtTel = (EditText) findViewById(R.id.et_tel);
        mEtAddress = (EditText) findViewById(R.id.et_address);
        mTvSure = (TextView) findViewById(R.id.tv_sure);
    }

    @Override
    protected void setViews(Bundle savedInstanceState) {
        mGiftId = getIntent().getStringExtra("giftId");

        // Glide loads the image asynchronously and fits it inside the view without cropping.
        Glide.with(this).load(getIntent().getStringExtra("giftUrl")).fitCenter().into(mIvGiftPic);
        mEtName.setText(PrefersConfig.getInstance().getDefaultReceiverName());
        mEtTel.setText(PrefersConfig.getInstance().getDefaultReceiverTel());
        mEtAddress.setText(PrefersConfig.getInstance().getDefaultReceiverAddress());
    }

    @Override
    protected void registerListeners() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.iv_back:
                    TeaGiftTakeActivity.this.finish();
                    break;
                case R.id.ll_select_address:
                    Intent intent = new Intent(TeaGiftTakeActivity.this, AddressManagementActivity.class);
                    intent.putExtra("selectType", 3);
                    startActivityForResult(intent, REQUEST_CODE_ADDRESS);
                    break;
                case R.id.tv_sure:
                    String name = mEtName.getText().toString().trim();
                    if(name.isEmpty()) {
                        showToast(R.string.txt_address_emptyName);
                        // break leaves the switch, so the first empty field stops validation and
                        // no request is sent.
                        break;
                    }
                    String tel = mEtTel.getText().toString().trim();
                    if(tel.isEmpty()) {
                        showToast(R.string.txt_address_emptyTel);
                        break;
                    }
                    String address = mEtAddress.getText().toString().trim();
                    if(address.isEmpty()) {
                        showToast(R.string.txt_address_emptyAddr);
                        break;
                    }
                    takeGift(name, tel, address);
                    break;
                default:
                    break;
                }
            }
        };
        mIvBack.setOnClickListener(listener);
        mLlSelectAddress.setOnClickListener(listener);
        mTvSure.setOnClickListener(listener);
    }

    @Override
    protected void doOtherEvents() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one that returns no Intent, leaves the current text untouched. A
        // returned Intent that lacks an extra sets that field to empty text.
        if(requestCode == REQUEST_CODE_ADDRESS && resultCode == RESULT_OK && data != null) {
            mEtName.setText(data.getStringExtra("receiverName"));
            mEtTel.setText(data.getStringExtra("receiverTel"));
            mEtAddress.setText(data.getStringExtra("receiverAddress"));
        }
    }

    /**
     * Fills the same three fields that a returned address pick fills, for callers that hold this
     * activity.
     */
    public void setAddress(String name, String tel, String address) {
        mEtName.setText(name);
        mEtTel.setText(tel);
        mEtAddress.setText(address);
    }

    private void takeGift(String name, String tel, String addr) {
        try {
            StringBuilder builder = new StringBuilder();

            builder.append("http://api.gifts.example:8099/tea/clientGiftBag/submitMailInfo.do");
            builder.append("?phoneNum=" + PrefersConfig.getInstance().getAccountPhone());
            // Only the three user-entered values are URL-encoded; phoneNum and orderId are
            // appended as they are. UTF-8 is always supported on the Java platform, so the catch
            // below is not expected to run.
            builder.append("&memberPhone=" + URLEncoder.encode(tel, "UTF-8"));
            builder.append("&memberName=" + URLEncoder.encode(name, "UTF-8"));
            builder.append("&memberAddress=" + URLEncoder.encode(addr, "UTF-8"));
            builder.append("&orderId=" + mGiftId);

            // All parameters travel in the query string, and the POST body is null.
            AbHttpTask.getInstance().post(builder.toString(), null, new TakeHandler(this));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 异步任务回调(访问网络领取茶礼包)
     */
    private static class TakeHandler extends NetHandler {
        private SoftReference<TeaGiftTakeActivity> ref;

        public TakeHandler(TeaGiftTakeActivity act) {
            this.ref = new SoftReference<>(act);
        }

        @Override
        public void netNull() {
            if(ref.get() != null) {
                ref.get().showToast(R.string.no_net);
            }
        }

        @Override
        public void netStart() {
            if(ref.get() != null) {
                ref.get().showProgressDialog(R.string.is_submitting);
            }
        }

        @Override
        public void netSuccess(Message msg) {
            TeaGiftTakeActivity act = ref.get();
            if(act != null) {
                // The progress dialog is removed here and in netFailure, because this handler does
                // not override netFinish.
                act.removeProgressDialog();
                String resultStr = (String) msg.obj;
                try {
                    JSONObject object = new JSONObject(resultStr);
                    String result = object.getString("result");
                    // Each known result code, "0" to "4", maps to its own toast, and any other
                    // value shows no message.
                    switch (result) {
                    case "0":
                        act.showToast("领取成功");
                        break;
                    case "1":
                        act.showToast("礼包不存在");
                        break;
                    case "2":
                        act.showToast("已领取过");
                        break;
                    case "3":
                        act.showToast("礼包过期");
                        break;
                    case "4":
                        act.showToast("系统异常");
                        break;
                    }
                    // For every reply that parses, whatever its code, the page reports RESULT_OK
                    // and closes. Only a parse error keeps it open, with the error toast.
                    act.setResult(RESULT_OK);
                    act.finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    act.showToast(R.string.data_parse_error);
                }
            }
        }

        @Override
        public void netFailure() {
            if(ref.get() != null) {
                ref.get().showToast(R.string.unknown_error);
                ref.get().removeProgressDialog();
            }
        }
    }
}
