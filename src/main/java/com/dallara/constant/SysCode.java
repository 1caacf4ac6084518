/*
 * Groups string keys in nested interfaces. Interface fields are implicitly public static final, so
 * they are read as SysCode.INTENT_KEY.RECEIVER_ID.
 */
package com.dallara.constant;

public class SysCode {
    public interface INTENT_KEY {
        String RECEIVER_ID = "receiverId";
        String RECEIVER_NAME = "receiverName";
        String RECEIVER_TEL = "receiverTel";
        String RECEIVER_Addr = "receiverAddress";
    }
    public interface GSON_KEY {
        String CONTENT = "content";
    }
}
