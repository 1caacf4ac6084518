// Stand-in for the Alibaba IM SDK contact interface.
package com.alibaba.mobileim.contact;

public interface IYWContact {
    String getUserId();
}
