/*
 * Holds string keys, most equal to their constant's name in lower case. SYNC_HAS_JUST_PUBLISHED
 * has no sync_ prefix in its value, and SHAREID's value is camel-case.
 */
package com.dallara.constant;

public class IntentAction {
    public static final String SYNC_HAS_JUST_DELETE_TOPIC = "sync_has_just_delete_topic";
    public static final String SYNC_HAS_JUST_PUBLISHED = "has_just_published";
    public static final String MEMID = "memid";
    public static final String SYNC_COMMENT_OR_FAVOR = "sync_comment_or_favor";
    public static final String SYNC_ATTENT = "sync_attent";
    public static final String COMMENT_OR_FAVOR = "comment_or_favor";
    public static final String ATTENT_ID = "attent_id";
    public static final String HAS_ATTENT = "has_attent";
    /**
     * String lookups match case exactly, so "shareId" and "shareid" are different keys.
     */
    public static final String SHAREID = "shareId";
    public static final String CONFIRM = "confirm";
    public static final String CONFIRM_IMPRESSION = "confirm_impression";
    public static final String REMARK = "remark";
    public static final String PLUS_OR_MINUS = "plus_or_minus";
}
