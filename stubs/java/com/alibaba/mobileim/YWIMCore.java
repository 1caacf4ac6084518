// Stand-in for the Alibaba IM SDK core: keeps the connection listeners (the stand-in never disconnects).
package com.alibaba.mobileim;

import com.alibaba.mobileim.login.IYWConnectionListener;

import java.util.ArrayList;
import java.util.List;

public class YWIMCore {
    private final List<IYWConnectionListener> mListeners = new ArrayList<IYWConnectionListener>();

    public void addConnectionListener(IYWConnectionListener listener) {
        mListeners.add(listener);
    }

    public void removeConnectionListener(IYWConnectionListener listener) {
        mListeners.remove(listener);
    }
}
