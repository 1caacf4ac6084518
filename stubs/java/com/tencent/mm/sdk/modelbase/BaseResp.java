// Stand-in for the WeChat SDK response base; an intent carries one in these extras (the SDK's own keys).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public static final String EXTRA_TYPE = "_wxapi_command_type";
    public static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    public static final String EXTRA_ERR_STR = "_wxapi_baseresp_errstr";

    public int errCode;
    public String errStr;

    public abstract int getType();
}
