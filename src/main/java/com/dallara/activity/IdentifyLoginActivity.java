/*
 * Signs the user in with a phone number and an SMS code. Typing exactly 11 digits enables the code
 * button. Tapping it starts a 120-second countdown, registers an SMS content observer and posts
 * the phone with an MD5 sign to the code endpoint. The observer reports through mHandlerForCode,
 * which fills the code field and clicks login. Login posts phone, code, device id, version code
 * and channel; on result "000" mHandlerLogin stores the member profile, rebuilds the friend-remark
 * cache, sets the push alias and signs in to the IM service. Only after IM success does
 * refreshExistingPage sync open pages and choose how the screen closes.
 */
package com.dallara.activity;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.base.BaseApplication;
import com.dallara.db.FriendNameDBManager;
import com.dallara.entity.FriendRemarkInfo;
import com.dallara.entity.SyncBundle;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.MyActivityManager;
import com.dallara.manager.MyFragmentManager;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.CompleteDataHelper;
import com.dallara.util.LogUtil;
import com.dallara.util.OnClickUtil;
import com.dallara.util.SmsObserver;
import com.dallara.util.StrUtil;
import com.dallara.yunwang.LoginSampleHelper;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentifyLoginActivity extends BaseActivity {

    private View view_back;
    private TextView mEtTel;
    private TextView mEtCode;
    private Button mBtnCode;
    private Button mBtnLogin;
    /**
     * Non-null only while registered with the content resolver; both unregister paths set it back
     * to null, and the code button registers only when it is null, so at most one observer is
     * registered at a time.
     */
    private SmsObserver mObserver;
    /**
     * Built once by initCountDownTimer and reused for every later code request; cancelled and
     * cleared in onDestroy.
     */
    private CountDownTimer mTimer;
    private NetHandler mHandlerForCode;
    private NetHandler mHandlerLogin;
    /**
     * Time in milliseconds of the last login request that was sent; identifyLogin drops any call
     * within 2000 ms of it, which covers an SMS auto-click followed by a manual tap.
     */
    private long lastLoginTime = 0;// 避免连点

    /**
     * Set from the login reply before YWLogin starts and read only later, in refreshExistingPage,
     * once the IM login succeeds.
     */
    private boolean newRegister;

    @Override
    protected int findContentView() {
        return R.layout.activity_identify_login;
    }

    @Override
    protected void findViews() {
        view_back = findViewById(R.id.rl_back);
        mEtTel = (TextView) findViewById(R.id.et_tel);
        mEtCode = (TextView) findViewById(R.id.et_code);
        mBtnCode = (Button) findViewById(R.id.btn_get_code);
        mBtnLogin = (Button) findViewById(R.id.btn_login);
    }

    @Override
    protected void setViews(Bundle savedInstanceState) {
        // Handles two sources: the HTTP reply of the code request and the messages that
        // SmsObserver posts to nonNet.
        mHandlerForCode = new NetHandler() {
            @Override
            public void netNull() {
                showToast("请检查网络连接");
            }

            @Override
            public void netStart() {
                showProgressDialog("正在请求……");
            }

            @Override
            public void netFinish() {
                removeProgressDialog();
            }

            @Override
            public void netSuccess(Message msg) {
                JSONObject jObject = null;
                try {
                    jObject = new JSONObject((String) msg.obj);
                    // "000" means the SMS was sent and "001" to "003" are errors; any other result
                    // code falls through the switch and shows nothing.
                    String code = jObject.getString("result");
                    switch (code) {
                        case "000":
                            showToast("验证码短信已经发出，请注意查收");
                            break;
                        case "001":
                            showToast("参数错误");
                            break;
                        case "002":
                            showToast("非法号码");
                            break;
                        case "003":
                            showToast("验证码短信发送失败，请重试");
                            break;
                    }
                } catch (JSONException e) {
                    showToast("数据解析错误");
                    e.printStackTrace();
                }
            }

            @Override
            public void netFailure() {
                showToast("连接错误，请稍后再试");
            }

            @Override
            public void nonNet(Message msg) {
                // A message with what equal to 110 carries the received code text in obj.
                if (msg.what == 110) {
                    ContentResolver resolver = getContentResolver();
                    // The observer is removed before the field is filled so later SMS cannot
                    // overwrite it; clearing the field to null lets the next code request register
                    // a fresh observer.
                    if (resolver != null && mObserver != null) {
                        try {
                            resolver.unregisterContentObserver(mObserver);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mObserver = null;
                    }
                    mEtCode.setText((String) msg.obj);
                    // Goes through the normal click listener, so the isTooFast check, the 11-digit
                    // check and the empty-code check all still apply.
                    mBtnLogin.performClick();
                }
            }
        };

        // There is no netFinish here, so the progress dialog stays up after a successful reply
        // until YWLogin's callbacks remove it; each failure branch removes it itself.
        mHandlerLogin = new NetHandler() {
            @Override
            public void netNull() {
                showToast("请检查网络连接");
            }

            @Override
            public void netStart() {
                showProgressDialog("正在验证……");
            }

            @Override
            public void netSuccess(Message msg) {
                try {
                    JSONObject jObject = new JSONObject((String) msg.obj);
                    if (jObject.getString("result").equals("000")) {
                        JSONObject bodyObject = jObject.getJSONObject("body");
                        PrefersConfig pConfig = PrefersConfig.getInstance();
                        String phone = bodyObject.getString("memberAccount");
                        String headUrl = bodyObject.getString("memberPhotoString");
                        pConfig.setAccountPhone(phone);
                        pConfig.setAccountHeadUrl(headUrl);
                        pConfig.setAccountId(bodyObject.getString("memberId"));
                        pConfig.setAccountSex(bodyObject.getString("memberSex"));
                        String nick = bodyObject.getString("nickName");
                        // An empty nickname falls back to the phone from index 7, so an 11-digit
                        // account "13812345678" gets the nick "5678".
                        if (nick.isEmpty()) {
                            nick = phone.substring(7);
                        }
                        pConfig.setAccountNick(nick);
                        pConfig.setMemberRole(bodyObject.getString("memberRole"));

                        Type type = new TypeToken<List<FriendRemarkInfo>>() {
                        }.getType();
                        // The server list fully replaces the local remark store: cleared first,
                        // then filled, then cacheFriendNoteList refreshes the cached copy.
                        List<FriendRemarkInfo> list = new Gson().fromJson(jObject.getString("friendRemarkInfoList"), type);
                        FriendNameDBManager.getInstance().clear();
                        FriendNameDBManager.getInstance().add(list);
                        FriendNameDBManager.getInstance().cacheFriendNoteList();

                        // 极光推送
                        JPushInterface.resumePush(getApplicationContext());
                        // The push alias is the member id stored just above, so pushes can target
                        // this account; the callback result is ignored.
                        String alias = pConfig.getAccountId();
                        JPushInterface.setAlias(BaseApplication.getInstance(), alias, new TagAliasCallback() {
                            @Override
                            public void gotResult(int responseCode, String aliasResult, Set<String> tags) {

                            }
                        });

                        // optInt returns 0 when "isFirst" is missing, so only an explicit 1 marks
                        // a new registration.
                        newRegister = jObject.optInt("isFirst", 0) == 1;
                        // Must run after the profile is saved, because YWLogin reads the phone
                        // back from PrefersConfig.
                        YWLogin();
                    } else {
                        showToast("验证码有误");
                        removeProgressDialog();
                    }
                } catch (JSONException e) {
                    removeProgressDialog();
                    showToast("数据解析错误");
                    e.printStackTrace();
                }
            }

            @Override
            public void netFailure() {
                showToast("连接错误，请稍后再试");
                removeProgressDialog();
            }
        };
    }

    @Override
    protected void registerListeners() {
        mEtTel.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button turns on only at exactly 11 characters and only while its label reads
                // "验证". During a countdown the label shows seconds, so typing cannot re-enable it
                // early.
                if (s.length() == 11) {
                    if (mBtnCode.getText().equals("验证")) {
                        mBtnCode.setClickable(true);
                        mBtnCode.setBackgroundResource(R.drawable.sel_wide_btn);
                    }
                } else if (mBtnCode.isClickable()) {
                    mBtnCode.setClickable(false);
                    mBtnCode.setBackgroundResource(R.drawable.btn_status_unclickable);
                }
            }
        });

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isTooFast guards all three buttons, so rapid repeated taps are dropped before
                // reaching the switch.
                if (!OnClickUtil.isTooFast()) {
                    switch (v.getId()) {
                        case R.id.rl_back:
                            finish();
                            break;
                        case R.id.btn_get_code:
                            MobclickAgent.onEvent(IdentifyLoginActivity.this, "get_identify_code");
                            // The button is disabled and the countdown started before the request
                            // goes out, so a failed request still has to wait out the 120 seconds.
                            mBtnCode.setClickable(false);
                            mBtnCode.setBackgroundResource(R.drawable.btn_status_unclickable);
                            initCountDownTimer();
                            mTimer.start();
                            if (mObserver == null) {
                                mObserver = new SmsObserver(mHandlerForCode);
                                getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, mObserver);
                            }
                            getIdentifyCode();
                            break;
                        case R.id.btn_login:
                            MobclickAgent.onEvent(IdentifyLoginActivity.this, "identify_login");
                            if (mEtTel.getText().length() != 11) {
                                showToast("请输入11位手机号");
                            } else if (mEtCode.getText().length() == 0) {
                                showToast("请输入验证码");
                            } else {
                                identifyLogin();
                            }
                            break;
                    }
                }
            }
        };

        view_back.setOnClickListener(listener);
        mBtnCode.setOnClickListener(listener);
        mBtnLogin.setOnClickListener(listener);

        // Starts disabled; the text watcher enables it once 11 digits are entered.
        mBtnCode.setClickable(false);
    }

    @Override
    protected void doOtherEvents() {

    }

    private void initCountDownTimer() {
        if (mTimer == null) {
            // Counts down 120 000 ms in 1000 ms ticks; onFinish restores the idle label and
            // re-checks the phone length, because the watcher ignores input while the label shows
            // seconds.
            mTimer = new CountDownTimer(120 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division truncates, so 119 400 ms left shows "119".
                    mBtnCode.setText("" + millisUntilFinished / 1000);
                }

                @Override
                public void onFinish() {
                    mBtnCode.setText("验证");

                    if (mEtTel.getText().length() == 11) {
                        mBtnCode.setClickable(true);
                        mBtnCode.setBackgroundResource(R.drawable.sel_wide_btn);
                    } else {
                        mBtnCode.setClickable(false);
                        mBtnCode.setBackgroundResource(R.drawable.btn_status_unclickable);
                    }
                }
            };
        }
    }

    /**
     * Posts the phone and a sign made from the MD5 of the phone followed by a fixed suffix; the
     * reply goes to mHandlerForCode. There is no length check here, because the button only
     * becomes clickable at 11 digits.
     */
    private void getIdentifyCode() {
        String tel = mEtTel.getText().toString();
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("memberPhone", tel);
            jObject.put("sign", StrUtil.toMD5(tel + "SIGN_SALT_PLACEHOLDER"));

            AbHttpTask.getInstance().post("http://api.app-server.example:8099/tea/androidMember/getAuthCode.do", jObject.toString(), mHandlerForCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void identifyLogin() {
        if (System.currentTimeMillis() - lastLoginTime < 2000) {
            return;
        }
        lastLoginTime = System.currentTimeMillis();

        String tel = mEtTel.getText().toString();
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        String code = mEtCode.getText().toString();

        // Stays 0 when the package lookup fails, and the request is still sent.
        int versioncode = 0;

        PackageManager pm = BaseApplication.getInstance().getPackageManager();
        String packagename = BaseApplication.getInstance().getPackageName();
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo(packagename, 0);
            versioncode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        JSONObject jObject = new JSONObject();
        try {
            jObject.put("memberAccount", tel);
            jObject.put("authCode", code);
            jObject.put("phoneSystem", 2);
            jObject.put("uniqueFlag", imei);
            jObject.put("versionCode", versioncode);// 版本号
            jObject.put("expandChannel", getChannel());// 渠道号

            AbHttpTask.getInstance().post("http://api.app-server.example:8099/tea/androidMember/regNoPassword.do", jObject.toString(), mHandlerLogin);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregisters the observer and cancels the timer before super.onDestroy, so neither can call
     * back into this activity's views afterwards.
     */
    @Override
    protected void onDestroy() {
        ContentResolver resolver = getContentResolver();
        if (resolver != null && mObserver != null) {
            resolver.unregisterContentObserver(mObserver);
            mObserver = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroy();
    }

    /**
     * 得到渠道号
     */
    private String getChannel() {
        PackageManager packageManager = getPackageManager();
        // Returned when the package lookup fails; otherwise the value comes from the UMENG_CHANNEL
        // meta-data entry.
        String channel = "error";
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            channel = appInfo.metaData.getString("UMENG_CHANNEL");

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return channel;
    }

    /**
     * 显示注册送喝茶币活动
     */
    private void showRegisterCoins() {
        // Neither back nor an outside touch closes this dialog, so the user must tap one of the
        // two images, and both of them finish the activity.
        View view = getLayoutInflater().inflate(R.layout.dialog_register_coin, null);
        final Dialog dialog = new Dialog(this, R.style.theme_for_share_dialog);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        ImageView iv_complete_info = (ImageView) view.findViewById(R.id.iv_complete_info);
        ImageView iv_cancel = (ImageView) view.findViewById(R.id.iv_cancel);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_cancel:
                        dialog.dismiss();
                        finish();
                        break;
                    case R.id.iv_complete_info:
                        startActivity(new Intent(IdentifyLoginActivity.this, SetHeadActivity.class));
                        finish();
                        break;
                }
            }
        };

        iv_complete_info.setOnClickListener(listener);
        iv_cancel.setOnClickListener(listener);

        dialog.show();
    }

    /**
     * Initialises the IM kit with the stored phone, then logs in with it. Success closes the
     * progress dialog and runs refreshExistingPage. An error clears all of PrefersConfig, which
     * drops the profile that mHandlerLogin just saved.
     */
    private void YWLogin() {
        LoginSampleHelper.getInstance().initIMKit(PrefersConfig.getInstance().getAccountPhone());
        LoginSampleHelper.getInstance().login_Sample(PrefersConfig.getInstance().getAccountPhone(), "IM_PASSWORD_PLACEHOLDER", new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                removeProgressDialog();
                refreshExistingPage();
                LogUtil.d("yunwang", result + "#");
            }

            @Override
            public void onProgress(int progress) {
                LogUtil.d("yunwang", progress + "#");
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                removeProgressDialog();
                showToast("登录失败");
                PrefersConfig.getInstance().clear();
                LogUtil.d("yunwang", "登录失败，错误码：" + errorCode + "  错误信息：" + errorMessage);
            }
        });
    }

    /**
     * Tells registered activities and fragments that a login happened, then chooses one exit: a
     * new registration shows the coin dialog, an empty head URL offers to complete the profile,
     * and otherwise the screen simply finishes.
     */
    private void refreshExistingPage() {
        SyncBundle bundle = new SyncBundle(SyncBundle.TYPE_JUST_LOGIN);
        MyActivityManager.getInstance().sync(bundle);
        MyFragmentManager.getInstance().sync(bundle);

        if (newRegister) {
            showRegisterCoins();
        } else if (PrefersConfig.getInstance().getAccountHeadUrl().isEmpty()) {
            new CompleteDataHelper() {
                @Override
                public void onToComplete() {
                    startActivity(new Intent(IdentifyLoginActivity.this, SetHeadActivity.class));
                    finish();
                }

                @Override
                public void onToCancel() {
                    super.onToCancel();
                    finish();
                }
            }.showCompleteDialog(this);
        } else {
            finish();
        }
    }

}
