/*
 * Holds app-wide constants: debug switches, label arrays that each pair by index with an array of
 * flag strings, and two tea category tables built once when the class loads. FIRST_CATEGORY has
 * eight TeaType entries, and SECOND_CATEGORY has five rows that follow the first five of them in
 * order, so SECOND_CATEGORY[i] works only for i from 0 to 4, and 5 to 7 throw
 * ArrayIndexOutOfBoundsException. Position and first constructor argument differ:
 * FIRST_CATEGORY[0] is built with "1", and every table ends with its "0" entry. Second-level codes
 * repeat across rows, so they only identify a type together with their row.
 */
package com.dallara.constant;

import com.dallara.entity.TeaType;

public class GlobalValue {
    public static final String OFFICIAL_YW_ACCOUNT = "原茶app:茶小芽";

    /**
     * These three are compile-time boolean constants, copied into every class that reads them, so
     * a change here reaches callers only after they are recompiled.
     */
    public static final boolean IS_DEBUG = true;
    public static final boolean PUSH_DEBUG = false;
    public static final boolean PUSH_ALL_DEBUG = false;
    /**
     * 在线客服热线
     */
    public static final String ONLINE_PHONE = "400-000-0000";

    /**
     * 排序类型（距离，销量）
     */
    public static final String[] ORDER_TYPE_NEW = {"距离", "销量"};

    /**
     * 排序类型对应的后台flag
     */
    public static final String[] ORDER_FLAG_NEW = {"0", "1"};

    public static final String[] IDENTIFY_ARRAY = {"全部", "茶农", "茶商"};
    public static final String[] IDENTIFY_FLAG = {"", "1", "2"};
    /**
     * Each label array has the same length as its flag array, and position i pairs with position
     * i: "3km以内" at index 2 of DISTANCE_ARRAY goes with DISTANCE_FLAG[2], "3".
     */
    public static final String[] DISTANCE_ARRAY = {"全部", "1km以内", "3km以内", "5km以内", "10km以内"};
    public static final String[] DISTANCE_FLAG = {"", "1", "3", "5", "10"};
    /**
     * ORDER_FLAG counts from "1" but ORDER_FLAG_NEW counts from "0", so the same index gives
     * different flags: index 0 is "1" here and "0" there.
     */
    public static final String[] ORDER_TYPE = {"按距离", "按时间", "按浏览量"};
    public static final String[] ORDER_FLAG = {"1", "2", "3"};

    /**
     * 拍卖账号
     */
    public static final String AUCTION_ACCOUNT = "10000000001";

    /**
     * 一级茶类别
     */
    public static final TeaType[] FIRST_CATEGORY = {
            new TeaType("1", "绿茶"), new TeaType("2", "乌龙茶"), new TeaType("3", "红茶"), new TeaType("4", "白茶"),
            new TeaType("5", "黑茶"), new TeaType("6", "茶具"), new TeaType("7", "包装"), new TeaType("0", "其他")
    };

    /**
     * 二级茶类别
     */
    public static final TeaType[][] SECOND_CATEGORY = {
            {
                    new TeaType("1", "西湖龙井"), new TeaType("2", "碧螺春"), new TeaType("3", "安吉白茶"),
                    new TeaType("4", "黄山毛峰"), new TeaType("5", "六安瓜片"), new TeaType("6", "太平猴魁"),
                    new TeaType("7", "信阳毛尖"), new TeaType("8", "雨花茶"), new TeaType("9", "溧阳白茶"),
                    new TeaType("10", "金坛雀舌"), new TeaType("11", "竹叶青"), new TeaType("12", "日照绿茶"),
                    new TeaType("0", "其它绿茶")
            },
            {
                    new TeaType("1", "铁观音"), new TeaType("2", "大红袍"), new TeaType("3", "水仙"),
                    new TeaType("4", "肉桂"), new TeaType("5", "台湾乌龙"), new TeaType("6", "凤凰单枞"),
                    new TeaType("0", "其它乌龙"),
            },
            {
                    new TeaType("1", "金骏眉"), new TeaType("2", "正山小种"), new TeaType("3", "祁门红茶"),
                    new TeaType("4", "滇红"), new TeaType("5", "坦洋工夫"), new TeaType("0", "其它红茶")
            },
            {
                    new TeaType("1", "白牡丹"), new TeaType("2", "白毫银针"), new TeaType("3", "寿眉"),
                    new TeaType("4", "贡眉"), new TeaType("0", "其它白茶")
            },
            {
                    new TeaType("1", "普洱"), new TeaType("2", "安化黑茶"), new TeaType("3", "白沙溪黑茶"),
                    new TeaType("4", "湖北老青茶"), new TeaType("0", "其它黑茶")
            }
    };
}
