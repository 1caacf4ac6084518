// Stand-in for the Alibaba IM SDK password types.
package com.alibaba.mobileim.login;

public enum YWPwdType {
    pwd
}
