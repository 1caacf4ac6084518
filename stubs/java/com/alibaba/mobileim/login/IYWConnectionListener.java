// Stand-in for the Alibaba IM SDK connection listener interface.
package com.alibaba.mobileim.login;

public interface IYWConnectionListener {
    void onReConnecting();

    void onReConnected();

    void onDisconnect(int code, String info);
}
