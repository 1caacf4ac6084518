// Stand-in for the Alibaba IM SDK environment types.
package com.alibaba.tcms.env;

public enum YWEnvType {
    ONLINE
}
