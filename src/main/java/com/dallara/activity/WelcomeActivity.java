/*
 * Splash screen that first runs an update check and only continues, through the no-update
 * callback, to resume push, sync a logged-in account with the server and decide what to show. A
 * raised stored version code sends the user to GuideActivity first, and the ad image is shown when
 * it returns; otherwise the ad is shown directly. The ad image, read from a cached local file,
 * stays for three seconds before HomeActivity opens, unless the user taps the image to open the
 * link page or taps the skip text. HomeActivity is started only when MyActivityManager tracks no
 * instance of it.
 */
package com.dallara.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.base.BaseApplication;
import com.dallara.entity.JustWebConfig;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.FileHelper;
import com.dallara.manager.MyActivityManager;
import com.dallara.manager.PrefersConfig;
import com.dallara.manager.UpdateHelper;
import com.dallara.util.LoginChecker;
import com.dallara.util.OnClickUtil;
import com.dallara.util.StrUtil;
import com.dallara.yunwang.LoginSampleHelper;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页
 */
public class WelcomeActivity extends BaseActivity {

    /**
     * Set on an image tap and reset in doOtherEvents; the delayed finish runnable checks it so it
     * does not also open the home page after the user chose the link page.
     */
    private static boolean mImgClicked;
    private ImageView mIv;
    private TextView mTvJumpAd;

    private Runnable mFinishRun;
    /**
     * Created in afterCheckUpdate and used both for the login response and for posting the delayed
     * finish, so it is null until the update check has passed.
     */
    private LoginHandler mHandler;

    @Override
    protected int findContentView() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void findViews() {
        mIv = (ImageView) findViewById(R.id.iv);
        mTvJumpAd = (TextView) findAndCastView(R.id.tv_jump_ad);
    }

    @Override
    protected void setViews(Bundle savedInstanceState) {

    }

    @Override
    protected void registerListeners() {
        mIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isTooFast filters repeated taps so the link page is not opened twice.
                if (!OnClickUtil.isTooFast()) {
                    mImgClicked = true;
                    JustWebConfig config = new JustWebConfig("详情", PrefersConfig.getInstance().getDynamicPageLink());
                    Intent intent = new Intent(WelcomeActivity.this, JustWebActivity.class);
                    intent.putExtra("config", config);
                    startActivity(intent);
                    finish();
                }
            }
        });
        mTvJumpAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!OnClickUtil.isTooFast()) {
                    // Skipping does not open a second HomeActivity when one is already in the
                    // activity stack.
                    if (MyActivityManager.getInstance().getActivity(HomeActivity.class) == null) {
                        startActivity(new Intent(WelcomeActivity.this, HomeActivity.class));
                    }
                    finish();
                }
            }
        });
    }

    @Override
    protected void doOtherEvents() {
        mImgClicked = false;
        checkUpdate();
    }

    private void checkUpdate() {
        // The image is not clickable until showDynamicPic confirms that a link exists.
        mIv.setClickable(false);
        UpdateHelper helper = new UpdateHelper(this);
        // afterCheckUpdate runs only from the no-update callback, so when an update is offered the
        // splash does not continue from here.
        helper.checkNeedUpdate();
        helper.setOnNoUpdateListener(new UpdateHelper.OnNoUpdateListener() {
            @Override
            public void onNoUpdate() {
                afterCheckUpdate();
            }
        });
    }

    private void afterCheckUpdate() {
        // Push delivery is resumed if it had been stopped.
        if (JPushInterface.isPushStopped(BaseApplication.getInstance())) {
            JPushInterface.resumePush(getApplicationContext());
        }
        mHandler = new LoginHandler();
        // 已登录时向服务器同步登录信息
        if (LoginChecker.isLogined()) {
            loginToSync();
        }
        // 获取当前版本与上一版本，若当前版本更新则进行处理
        PackageManager pm = BaseApplication.getInstance().getPackageManager();
        String packagename = BaseApplication.getInstance().getPackageName();
        PackageInfo info;
        try {
            info = pm.getPackageInfo(packagename, 0);
            int versioncode = info.versionCode;
            int oldVersion = PrefersConfig.getInstance().getVersionCode();
            //检查是否更换版本
            if (versioncode > oldVersion) {
                PrefersConfig.getInstance().setVersionCode(versioncode);
                startActivityForResult(new Intent(this, GuideActivity.class), REQUEST_CODE_FOR_GUIDE);
                //根据版本更新数据
                if (oldVersion <= 45) {
                    PrefersConfig.getInstance().setDefaultReceiverPrefer("", "", "", "");
                }
                return;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // 进入此处说明不是首次开启，显示动态广告图
        showDynamicPic();
    }

    @TargetApi(17)
    private void showDynamicPic() {
        String dynamicPicUrl = PrefersConfig.getInstance().getDynamicPageUrl();
        // No configured ad url means the home page opens at once.
        if (dynamicPicUrl.isEmpty()) {
            toHomePage();
            finish();
        } else {
            // Only a file already cached in the "dynamic_page" directory, named from the url, is
            // shown; nothing is downloaded here, and a missing file sends the user straight home.
            String path = FileHelper.getInstance().getBitmapPath(
                    "dynamic_page", StrUtil.getNameFromUrl(dynamicPicUrl));
            if (new File(path).exists()) {
                if (!isFinishing()) {
                    // isDestroyed exists from API 17 on, hence TargetApi; on older versions only
                    // isFinishing is checked before Glide is given the activity.
                    if (Build.VERSION.SDK_INT < 17 || !isDestroyed()) {
                        Glide.with(this).load(new File(path)).centerCrop().into(mIv);
                        String dynamicLinkUrl = PrefersConfig.getInstance().getDynamicPageLink();
                        // The image becomes tappable only when a non-empty link is stored.
                        if (!TextUtils.isEmpty(dynamicLinkUrl)) {
                            mIv.setClickable(true);
                        }
                        mTvJumpAd.setVisibility(View.VISIBLE);
                        mFinishRun = new Runnable() {
                            @Override
                            public void run() {
                                if (!mImgClicked) {
                                    toHomePage();
                                    finish();
                                }
                            }
                        };
                        // The splash finishes after 3 * 1000 ms unless the image was tapped first.
                        mHandler.postDelayed(mFinishRun, 3 * 1000);
                    }
                }
            } else {
                toHomePage();
                finish();
            }
        }
    }

    private void toHomePage() {
        if (MyActivityManager.getInstance().getActivity(HomeActivity.class) == null) {
            startActivity(new Intent(this, HomeActivity.class));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a pending finish; mHandler is null when the activity is destroyed before the
        // update check completes.
        if (mHandler != null) {
            mHandler.removeCallbacks(mFinishRun);
        }
    }

    private final int REQUEST_CODE_FOR_GUIDE = 2000;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from the guide, including backing out of it, continues to the ad image.
        if (requestCode == REQUEST_CODE_FOR_GUIDE) {
            showDynamicPic();
        }
    }

    /**
     * 从服务器同步登录
     */
    private void loginToSync() {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("memberAccount", PrefersConfig.getInstance().getAccountPhone());
            jObject.put("phoneSystem", 2);
            // The telephony device id is sent as the unique flag.
            jObject.put("uniqueFlag", ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
            jObject.put("versionCode", UpdateHelper.getVersionCode());
            jObject.put("expandChannel", getChannel());
            AbHttpTask.getInstance().post("http://www.app-host.example:8099/tea/androidMember/loginNoPassword1.do", jObject.toString(), mHandler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 渠道号获取
     */
    private String getChannel() {
        String msg;
        try {
            ApplicationInfo appInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
            // Reads the channel from the application meta-data; "error" is returned when the
            // package lookup fails.
            msg = appInfo.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            msg = "error";
        }
        return msg;
    }

    /**
     * 登录后台数据处理
     */
    private static class LoginHandler extends NetHandler {
        @Override
        public void netSuccess(Message msg) {
            try {
                JSONObject jObject = new JSONObject((String) msg.obj);
                // Only result "000" is handled: the body's member fields are saved to preferences,
                // and any other result is ignored.
                if (jObject.getString("result").equals("000")) {// 响应正常
                    jObject = jObject.getJSONObject("body");// 返回用户信息
                    PrefersConfig.getInstance().setAccountId(jObject.getString("memberId"));
                    PrefersConfig.getInstance().setAccountNick(jObject.getString("nickName"));
                    PrefersConfig.getInstance().setAccountSex(jObject.getString("memberSex"));
                    PrefersConfig.getInstance().setAccountHeadUrl(jObject.getString("memberPhotoString"));
                    // The IM kit is initialized and logged in with the account phone only when no
                    // kit exists yet, so repeated syncs do not initialize it again.
                    if (LoginSampleHelper.getInstance().getIMKit() == null) {
                        LoginSampleHelper.getInstance().initIMKit(PrefersConfig.getInstance().getAccountPhone());
                        LoginSampleHelper.getInstance().login_Sample(PrefersConfig.getInstance().getAccountPhone(),"<IM_PASSWORD>",null);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
