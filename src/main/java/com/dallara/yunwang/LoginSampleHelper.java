/*
 * Holds app-wide IM state in one eagerly created singleton: the IMKit for the logged-in user, the
 * application and the last auto-login state. initSDK_Sample rebuilds a kit from the stored login,
 * re-initializes the SDK with the key for the current TCMS environment and installs the auto-login
 * callback, which stores each state and broadcasts it locally. initIMKit attaches a push listener
 * that refreshes the visible home or message screen, and a connection listener that wipes local
 * data and closes all activities on disconnect code -3. Login and logout do nothing until
 * initIMKit sets the kit; intoEServicePage requires it.
 */
package com.dallara.yunwang;

import android.app.Application;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.mobileim.IYWLoginService;
import com.alibaba.mobileim.IYWP2PPushListener;
import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.YWLog;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.login.IYWConnectionListener;
import com.alibaba.mobileim.login.YWLoginState;
import com.alibaba.mobileim.login.YWPwdType;
import com.alibaba.mobileim.utility.IMAutoLoginInfoStoreUtil;
import com.alibaba.mobileim.utility.YWTrackUtil;
import com.alibaba.tcms.env.EnvManager;
import com.alibaba.tcms.env.TcmsEnvType;
import com.alibaba.tcms.env.YWEnvManager;
import com.alibaba.tcms.env.YWEnvType;
import com.dallara.activity.HomeActivity;
import com.dallara.activity.MessageActivity;
import com.dallara.base.BaseActivity;
import com.dallara.base.BaseApplication;
import com.dallara.db.FriendNameDBManager;
import com.dallara.db.NoticeDBManager;
import com.dallara.db.TalkRecordDBManager;
import com.dallara.manager.MyActivityManager;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.LogUtil;

import java.util.List;
import java.util.Set;

/**
 * 阿里百川：消息云旺相关方法
 * 登录YW
 * IMKit 及配置等初始化
 */
public class LoginSampleHelper {
    /**
     * 开发者APP_KEY
     */
    public static String APP_KEY = "YOUR_APP_KEY";
    /**
     * Used in place of APP_KEY when the TCMS environment is TEST.
     */
    public static final String APP_KEY_TEST = "YOUR_TEST_APP_KEY";
    /**
     * Overwritten by initSDK_Sample with the environment stored for the application.
     */
    public static YWEnvType sEnvType = YWEnvType.ONLINE;
    /**
     * 维护一个IMKit的单例对象，请在所有使用IMKit功能的时候都通过该单例对象获取IMKit实例。
     */
    private YWIMKit mIMKit;

    /**
     * Created at class load, so getInstance never returns null and every caller shares the same
     * kit and state.
     */
    private static LoginSampleHelper sInstance = new LoginSampleHelper();

    public static LoginSampleHelper getInstance() {
        return sInstance;
    }

    private Application mApp;
    /**
     * Written by the auto-login callback and by the disconnect handler; it stays idle until one of
     * them runs.
     */
    private YWLoginState mAutoLoginState = YWLoginState.idle;

    /**
     * 获取IMKit单例,使用前请确保初始化完成
     */
    public YWIMKit getIMKit() {
        return mIMKit;
    }

    /**
     * A single final instance, so the remove-then-add in initIMKit can find and drop an earlier
     * registration.
     */
    private final IYWP2PPushListener mP2PPushListener = new IYWP2PPushListener() {
        @Override
        public void onPushMessage(IYWContact iywContact, List<YWMessage> list) {
            RefreshCurrPage();
        }
    };

    public void initIMKit(String userId) {
        // Replaces any earlier kit; the listeners below are then attached to the new kit's
        // services.
        mIMKit = YWAPI.getIMKitInstance(userId, APP_KEY);
        mIMKit.setEnableNotification(true);
        addConnectionListener();
        YWTrackUtil.init(userId, APP_KEY,null);
        IYWConversationService conversationService = mIMKit.getConversationService();
        // Removing first keeps the listener from being registered twice when initIMKit runs again.
        conversationService.removeP2PPushListener(mP2PPushListener);
        conversationService.addP2PPushListener(mP2PPushListener);
    }

    public YWLoginState getAutoLoginState() {
        return mAutoLoginState;
    }

    public void setAutoLoginState(YWLoginState state) {
        mAutoLoginState = state;
    }

    /**
     * 阿里百川IMSDK初始化
     */
    public void initSDK_Sample(Application application) {
        mApp = application;
        sEnvType = YWEnvManager.getEnv(application);
        /** IMKit 请在获取 loginUserId 之后调用*/
        String id = IMAutoLoginInfoStoreUtil.getLoginUserId();
        String appKey = IMAutoLoginInfoStoreUtil.getAppkey();
        // A kit is rebuilt here only when a stored login id and app key are both non-empty;
        // otherwise mIMKit stays null until initIMKit is called.
        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(appKey)) {
            initIMKit(id);
        }
        // ONLINE and PRE both use APP_KEY; an environment type other than these and TEST skips
        // this re-initialization.
        TcmsEnvType tcmsEnvType = EnvManager.getInstance().getCurrentEnvType(mApp);
        if (tcmsEnvType == TcmsEnvType.ONLINE || tcmsEnvType == TcmsEnvType.PRE) {/** 设置登录环境 ONLINE */
            YWAPI.init(mApp, APP_KEY);
        } else if (tcmsEnvType == TcmsEnvType.TEST) {
            //测试环境使用测试的AppKey
            YWAPI.init(mApp, APP_KEY_TEST);
        }
        //自动登录回调
        initAutoLoginStateCallback();

        //用户基本信息
        UserProfileSampleHelper.initProfileCallback();
    }

    /**
     * 发送自动登录状态广播
     */
    private void sendAutoLoginState(YWLoginState state) {
        // Receivers must register for exactly this action string to get the state.
        Intent intent = new Intent("com.openim.autoLoginStateActionn");
        intent.putExtra("state", state.getValue());
        LogUtil.i("YW_loginState", state.getValue() + "");
        // A local broadcast, so only receivers inside this app see the integer state value.
        LocalBroadcastManager.getInstance(YWChannel.getApplication()).sendBroadcast(intent);
    }

    /**
     * 使用直接登录的形式调用
     *
     * @param userID  登录的用户名
     * @param token   登录的密码
     * @param iwxCallback 登录结果的回调
     */
    public void login_Sample(String userID, String token, final IWxCallback iwxCallback) {
        if (mIMKit != null) {
            YWLoginParam loginParam = YWLoginParam.createLoginParam(userID, token);
            // Server type and password type are set only when APP_KEY is empty; otherwise the
            // parameters stay as createLoginParam built them.
            if (TextUtils.isEmpty(APP_KEY)) {
                loginParam.setServerType(0);
                loginParam.setPwdType(YWPwdType.pwd);
            }
            IYWLoginService mLoginService = mIMKit.getLoginService();
            mLoginService.login(loginParam, iwxCallback);
            LogUtil.i("loginParam", loginParam.toString());
        }
    }

    /**
     * A single instance, for the same remove-then-add reason as the push listener.
     */
    private YWConnectionListenerImpl mYWConnectionListenerImpl = new YWConnectionListenerImpl();

    /**
     * 连接状态改变情况
     */
    private void addConnectionListener() {
        if (mIMKit != null) {
            YWIMCore imCore = mIMKit.getIMCore();
            imCore.removeConnectionListener(mYWConnectionListenerImpl);
            imCore.addConnectionListener(mYWConnectionListenerImpl);
        }
    }

    /**
     * 调用IMKit的logout接口
     */
    public void loginOut_Sample() {
        if (mIMKit != null) {
            IYWLoginService mLoginService = mIMKit.getLoginService();
            // Logout results are not acted on; all three callbacks are empty.
            mLoginService.logout(new IWxCallback() {

                @Override
                public void onSuccess(Object... obj) {

                }

                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void onError(int errCode, String description) {
                }
            });
        }
    }

    private void initAutoLoginStateCallback() {
        // Each callback stores the new state before broadcasting it, so getAutoLoginState matches
        // the last broadcast.
        YWChannel.setAutoLoginCallBack(new IWxCallback() {
            @Override
            public void onSuccess(Object... arg0) {
                mAutoLoginState = YWLoginState.success;
                sendAutoLoginState(mAutoLoginState);
            }

            @Override
            public void onError(int arg0, String arg1) {
                mAutoLoginState = YWLoginState.fail;
                sendAutoLoginState(mAutoLoginState);
            }

            @Override
            public void onProgress(int arg0) {
                mAutoLoginState = YWLoginState.logining;
                sendAutoLoginState(mAutoLoginState);
            }
        });
    }

    private class YWConnectionListenerImpl implements IYWConnectionListener {

        @Override
        public void onReConnecting() {

        }

        @Override
        public void onReConnected() {
        }

        @Override
        public void onDisconnect(int code, String info) {
            // -3: 账号在另一台设备上登录
            if (code == -3) {
                // Code -3 (see the comment above) is the only disconnect that triggers this
                // cleanup; all other codes are ignored.
                sendAutoLoginState(YWLoginState.disconnect);
                LoginSampleHelper.getInstance().setAutoLoginState(YWLoginState.disconnect);
                Toast.makeText(BaseApplication.getInstance(), "您的账号在另一台设备上登陆，该设备被踢下线", Toast.LENGTH_LONG).show();
                YWLog.i("LoginSampleHelper", "被踢下线");

                // Preferences and the three local databases are cleared, and each database is
                // closed after it is cleared.
                PrefersConfig.getInstance().clear();
                NoticeDBManager.getInstance().clear();
                NoticeDBManager.getInstance().closeDB();
                TalkRecordDBManager.getInstance().clear();
                TalkRecordDBManager.getInstance().close();
                FriendNameDBManager.getInstance().clear();
                FriendNameDBManager.getInstance().closeDB();
                // An empty alias is set for this device; the result code is only logged.
                JPushInterface.setAlias(BaseApplication.getInstance(), "", new TagAliasCallback() {

                    @Override
                    public void gotResult(int arg0, String arg1, Set<String> arg2) {
                        LogUtil.d("jpushsetalias", "" + arg0);
                    }
                });

                // Closing every activity is the last step, after the data and push cleanup.
                MyActivityManager.getInstance().finishAllActivity();
            }
        }

    }

    /* 刷新当前页 */
    private void RefreshCurrPage() {
        // When the home activity is in front it is told about the new push; otherwise the message
        // activity is refreshed only if it is in front. With no home activity registered, nothing
        // happens.
        HomeActivity homeAct = (HomeActivity) MyActivityManager.getInstance().getActivity(HomeActivity.class);
        if (homeAct != null) {
            if (homeAct.isForeground) {
                homeAct.receiveNewPush(true);
            } else {
                MessageActivity messageAct = (MessageActivity)
                        MyActivityManager.getInstance().getActivity(MessageActivity.class);
                if (messageAct != null && messageAct.isForeground) {
                    messageAct.refreshTabTalk();
                }
            }
        }
    }

    /**
     * 进入客服页面
     */
    public void intoEServicePage(String eServiceId, BaseActivity act) {
        // Clears any pending goods message, so opening the service chat does not send one
        // automatically.
        ChattingOperationCustomSample.setAutoMsg(ChattingOperationCustomSample.TYPE_COMMON, null, null, null);
        EServiceContact eServiceContact = new EServiceContact(eServiceId);
        // Unlike login_Sample, there is no null check here, so initIMKit must already have run.
        Intent chattingActivityIntent = mIMKit.getChattingActivityIntent(eServiceContact);
        act.startActivity(chattingActivityIntent);
    }
}
