/*
 * Represents one group chat message: group and record ids, sender details, content, type, time,
 * voice length, a local picture path and a send state. setNowTime stamps the message with the
 * current time as text, and orderAsc sorts a message list by that text. transform turns a message
 * into a RecordBean, mapping the chat type code to a letter. Sorting gives chronological order
 * only when every recordTime uses the same fixed-width "yyyy-MM-dd HH:mm:ss" form that setNowTime
 * writes.
 */
package com.dallara.entity;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Description:   group chat info
 */
public class GroupChatInfo {
    private String groupId;
    private String chatContent;
    private String chatType;
    private String recordId;
    private String speaker;
    private String recordTime;
    private String voiceTime;
    private String speakerHeadUrl;
    private String speakerNickName;
    private String groupNickName;
    private String localPicPath;
    /**
     * Starts at 0 for each new message and changes only through setSendState.
     */
    private int sendState=0;

    public int getSendState() {
        return sendState;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getChatType() {
        return chatType;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }

    public String getChatContent() {
        return chatContent;
    }

    public void setChatContent(String chatContent) {
        this.chatContent = chatContent;
    }

    public String getSpeaker() {
        return speaker;
    }

    public void setSpeaker(String speaker) {
        this.speaker = speaker;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(String recordTime) {
        this.recordTime = recordTime;
    }

    public void setNowTime(){
        Date now = new Date();
        // Takes the default DateFormat and casts it to SimpleDateFormat so that applyPattern can
        // replace its pattern. The time is formatted in the device's default time zone.
        SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
        sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
        this.recordTime = sdf.format(now);
    }

    public String getVoiceTime() {
        // A null or empty length is replaced with "0" in the field itself, so later reads also
        // return "0".
        if (TextUtils.isEmpty(voiceTime)) {
            voiceTime = "0";
        }
        return voiceTime;
    }

    public void setVoiceTime(String voiceTime) {
        this.voiceTime = voiceTime;
    }

    public String getSpeakerHeadUrl() {
        return speakerHeadUrl;
    }

    public void setSpeakerHeadUrl(String speakerHeadUrl) {
        this.speakerHeadUrl = speakerHeadUrl;
    }

    public String getSpeakerNickName() {
        return speakerNickName;
    }

    public void setSpeakerNickName(String speakerNickName) {
        this.speakerNickName = speakerNickName;
    }

    public String getGroupNickName() {
        return groupNickName;
    }

    public void setGroupNickName(String groupNickName) {
        this.groupNickName = groupNickName;
    }

    public String getLocalPicPath() {
        return localPicPath;
    }

    public void setLocalPicPath(String localPicPath) {
        this.localPicPath = localPicPath;
    }

    /**
     * 根据升序排序
     *
     * @param groupChatInfos
     */
    public static void orderAsc(List<GroupChatInfo> groupChatInfos) {

        Comparator<GroupChatInfo> comparator = new Comparator<GroupChatInfo>() {
            @Override
            public int compare(final GroupChatInfo lhs, final GroupChatInfo rhs) {
                // Compares times as strings. With the zero-padded pattern above, text order equals
                // time order; for example, "09:05:00" sorts before "10:00:00" on the same day. A
                // null recordTime throws NullPointerException.
                return lhs.recordTime.compareTo(rhs.recordTime);
            }
        };
        // Sorts the given list in place and returns nothing.
        Collections.sort(groupChatInfos, comparator);
    }

    //转换成一般使用的消息实体
    public static RecordBean transform(GroupChatInfo gInfo,String gId,String gName){
        RecordBean recordBean = new RecordBean();
        recordBean.setContent(gInfo.getChatContent());
        recordBean.setSend_id(gInfo.getSpeaker());
        recordBean.setSenderHeadUrl(gInfo.getSpeakerHeadUrl());
        // The sender name comes from the gName argument, not from the speaker's nickname, and
        // user_id is set to gId below.
        recordBean.setSenderName(gName);
        recordBean.setTime(gInfo.getRecordTime());
        String type;
        // Type "0" maps to "F" and "1" to "C". "2" maps to "D" and its content is replaced by
        // fixed picture text. Any other value maps to "E" with fixed voice text. A null chatType
        // throws NullPointerException here.
        if (gInfo.getChatType().equals("0")){
            type="F";
        }else if (gInfo.getChatType().equals("1")){
            type="C";
        }else if (gInfo.getChatType().equals("2")){
            type="D";
            recordBean.setContent("一条图片信息");
        }else{
            type="E";
            recordBean.setContent("一条语音信息");
        }
        recordBean.setType(type);
        recordBean.setUser_id(gId);

        return recordBean;
    }
}
