// Stand-in for the Alibaba IM SDK head-image loader handed to custom chat views (unused by the app).
package com.alibaba.mobileim.kit.contact;

public class YWContactHeadLoadHelper {
}
