/*
 * Edits an existing delivery address. It opens with the id, name, phone and address passed in the
 * caller's intent extras, checks the edited fields, and posts them together with the id to the
 * address service's edit method. On a GOOD reply it returns the same id and the edited values
 * under the keys receiverId, receiverName, receiverTel and receiverAddress, then finishes. The id
 * is kept in a field between setViews and the request because it has no input on screen.
 */
package com.dallara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.OnClickUtil;
import com.dallara.util.StrUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改地址
 * 
 */
public class AddressEditActivity extends BaseActivity {
    private RelativeLayout iv_back;
    private TextView tv_title;
    private EditText et_name;
    private EditText et_tel;
    private EditText et_address;
    private TextView tv_save;

    /**
     * Server id of the address being edited. It is read once from the intent, sent as id, and
     * echoed back unchanged so the caller can match the row.
     */
    private String receiverId;

    @Override
    protected int findContentView() {
        return R.layout.activity_change_address;
    }

    @Override
    protected void findViews() {
        iv_back = (RelativeLayout) findAndCastView(R.id.myAddress_btn__back);
        tv_title = (TextView) findAndCastView(R.id.myAddress_txt_title);
        et_name = (EditText) findAndCastView(R.id.myAddress_et_name);
        et_tel = (EditText) findAndCastView(R.id.myAddress_et_tel);
        et_address = (EditText) findAndCastView(R.id.myAddress_et_address);
        tv_save = (TextView) findAndCastView(R.id.myAddress_tv_save);
    }

    @Override
    protected void setViews(Bundle savedInstanceState) {
        tv_title.setText(getResources().getString(R.string.txt_addressEdit_title));

        // The three fields are prefilled from the caller's extras, so the user edits the stored
        // values rather than retyping them.
        Intent intent = getIntent();
        receiverId = intent.getStringExtra("receiverId");
        et_name.setText(intent.getStringExtra("receiverName"));
        et_tel.setText(intent.getStringExtra("receiverTel"));
        et_address.setText(intent.getStringExtra("receiverAddress"));
    }

    @Override
    protected void registerListeners() {
        OnClickListener mListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The click is ignored while OnClickUtil.isTooFast() returns true, which keeps a
                // double tap from posting the edit twice.
                if (OnClickUtil.isTooFast()) {
                    return;
                }

                switch (v.getId()) {
                case R.id.myAddress_btn__back:
                    finish();
                    break;

                case R.id.myAddress_tv_save:
                    // Each value is trimmed before the blank check, so a field of only spaces
                    // stops the save, and the trimmed text is what gets sent.
                    String name = et_name.getText().toString().trim();
                    if (StrUtil.isBlank(name)) {
                        showToast(R.string.txt_address_emptyName);
                        return;
                    }

                    String tel = et_tel.getText().toString().trim();
                    if (StrUtil.isBlank(tel)) {
                        showToast(R.string.txt_address_emptyTel);
                        return;
                    }

                    String address = et_address.getText().toString().trim();
                    if (StrUtil.isBlank(address)) {
                        showToast(R.string.txt_address_emptyAddr);
                        return;
                    }

                    editAddress(name, tel, address);
                    break;
                }
            }
        };

        iv_back.setOnClickListener(mListener);
        tv_save.setOnClickListener(mListener);
    }

    @Override
    protected void doOtherEvents() {

    }

    /**
     * 保存地址信息
     * 
     * @param name
     * @param tel
     * @param address
     */
    private void editAddress(final String name, final String tel,
            final String address) {
        // The callbacks read the final parameters name, tel and address, so the returned extras
        // carry exactly what was submitted.
        NetHandler handler = new NetHandler() {

            @Override
            public void netStart() {
                showProgressDialog(R.string.is_submitting);
            }

            @Override
            public void netSuccess(Message msg) {
                try {
                    // A body that is not JSON, or that lacks code or content, goes to the
                    // parse-error toast, and the screen stays open for another try.
                    JSONObject jObject = new JSONObject((String) msg.obj);
                    String resultCode = jObject.getString("code");
                    if ("GOOD".equals(resultCode)) {
                        showToast(R.string.submit_success);

                        // 返回地址信息
                        Intent intent = new Intent();
                        // The id comes from the intent, not from the reply. The add screen differs
                        // here: it takes the new id from content.
                        intent.putExtra("receiverId", receiverId); // 地址ID
                        intent.putExtra("receiverName", name);
                        intent.putExtra("receiverTel", tel);
                        intent.putExtra("receiverAddress", address);
                        // The result is set before finish so the caller can update its row in
                        // place without reloading the list.
                        AddressEditActivity.this.setResult(RESULT_OK, intent);

                        finish();
                    } else {
                        showToast(jObject.getString("content"));
                    }
                } catch (JSONException e) {
                    showToast(R.string.data_parse_error);
                    e.printStackTrace();
                }
            }

            @Override
            public void netNull() {
                showToast(R.string.no_net);
            }

            @Override
            public void netFailure() {
                showToast(R.string.unknown_error);
            }

            @Override
            public void netFinish() {
                // Dismisses the dialog that netStart opened, on success and on failure alike.
                removeProgressDialog();
            }
        };

        JSONObject jObject = new JSONObject();
        try {
            jObject.put("phoneNum", PrefersConfig.getInstance().getAccountPhone());
            // id tells the service which stored address to replace, and the other three fields
            // carry the new values.
            jObject.put("id", receiverId);
            jObject.put("recvPhoneNum", tel);
            jObject.put("recvPersonName", name);
            jObject.put("recvAddress", address);

            AbHttpTask.getInstance().post2(
                    "http://203.0.113.10:54321/service/teabubble/address_manage?methods=edit",
                    jObject.toString(), handler);
        } catch (JSONException e) {
            // If building the body fails, no request is sent and the dialog is never shown.
            e.printStackTrace();
        }

    }
}
