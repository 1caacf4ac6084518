// Stand-in for the Alibaba TCMS environment types.
package com.alibaba.tcms.env;

public enum TcmsEnvType {
    ONLINE, PRE, TEST
}
