// Stand-in for the Alibaba IM SDK login parameters.
package com.alibaba.mobileim;

import com.alibaba.mobileim.login.YWPwdType;

/**
 * Only holds the values, and toString leaves out the password.
 */
public class YWLoginParam {
    private String mUserId;
    private String mPassword;
    private int mServerType;
    private YWPwdType mPwdType;

    public static YWLoginParam createLoginParam(String userId, String password) {
        YWLoginParam param = new YWLoginParam();
        param.mUserId = userId;
        param.mPassword = password;
        return param;
    }

    public void setServerType(int serverType) {
        mServerType = serverType;
    }

    public void setPwdType(YWPwdType pwdType) {
        mPwdType = pwdType;
    }

    @Override
    public String toString() {
        return "YWLoginParam{userId=" + mUserId + ", serverType=" + mServerType + ", pwdType=" + mPwdType + "}";
    }
}
