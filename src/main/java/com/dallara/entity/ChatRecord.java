/*
 * Holds one chat message with its id, type, speaker, content, sender nickname, time, voice length,
 * local image path and send state. The static transform method builds a RecordBean for an outgoing
 * message: it fills the sender from the stored account id, sets the friend as the receiver, adds
 * the current time, and maps the numeric type to a letter code with content text. setNowTime and
 * transform both stamp times in the same "yyyy-MM-dd HH:mm:ss" pattern.
 */
package com.dallara.entity;

import android.text.TextUtils;

import com.dallara.manager.PrefersConfig;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * function:聊天控件  1文字 2图片 3语音
 */
public class ChatRecord {
    //if the speaker is targetFriend, then it is send message;if it is you then it's received message
    private String record_id;//消息id
    private String chat_type;//消息类型，为RECEIVE时，不显示加载动画，
    private String speaker;//接收消息的人
    private String chat_content;//内容,语音是时间：长度
    private String nickName; //发送人
    private String record_time;//聊天时间
    private String voice_time;//语音时间
    private String local_pic_path;//如果是本地图片路径

    /**
     * Starts at 0. The inline comment lists -1 for a failed send and 1 for a successful one.
     */
    private int  sendState = 0 ;  // 0  发送状态  - 1  发送失败  1 发送成功

    public int getSendState() {
        return sendState;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    public String getLocal_pic_path() {
        return local_pic_path;
    }

    public void setLocal_pic_path(String local_pic_path) {
        this.local_pic_path = local_pic_path;
    }

    public ChatRecord() {
    }

    public String getRecord_id() {
        return record_id;
    }

    public void setRecord_id(String record_id) {
        this.record_id = record_id;
    }

    public String getChat_type() {
        return chat_type;
    }

    public void setChat_type(String chat_type) {
        this.chat_type = chat_type;
    }

    public String getChat_content() {
        return chat_content;
    }

    public void setChat_content(String chat_content) {
        this.chat_content = chat_content;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getRecord_time() {
        return record_time;
    }

    public void setRecord_time(String record_time) {
        this.record_time = record_time;
    }

    public String getSpeaker() {
        return speaker;
    }

    public void setSpeaker(String speaker) {
        this.speaker = speaker;
    }

    public String getVoice_time() {
        // An empty or null value is replaced with "0" and stored, so later reads also see "0".
        if (TextUtils.isEmpty(voice_time))voice_time="0";
        return voice_time;
    }

    public void setVoice_time(String voice_time) {
        this.voice_time = voice_time;
    }
     //设置当前时间
    public void setNowTime(){
        Date date=new Date();
        // The cast relies on getInstance returning a SimpleDateFormat, so applyPattern can then
        // set a fixed pattern whatever the locale's default.
        SimpleDateFormat simpleDateFormat = (SimpleDateFormat) SimpleDateFormat.getInstance();
        simpleDateFormat.applyPattern("yyyy-MM-dd HH:mm:ss");
        record_time=simpleDateFormat.format(date);
    }

    /**将消息内容转RecordBean
     */
    public static RecordBean transform(String type,String content,String  targetId,String targetNick,String targetHeadUrl) {
        RecordBean recordBean=new RecordBean();
        // The sender is always the stored account id, whatever target is passed in.
        recordBean.setUser_id(PrefersConfig.getInstance().getAccountId());//发送消息的用户人，肯定是自己
        recordBean.setSend_id(targetId);//接收消息的人，--【好友id】
        recordBean.setSenderName(targetNick);//接收消息的人，--【好友nick】
        recordBean.setSenderHeadUrl(targetHeadUrl);//接收消息的人，--【好友url】
        //格式化
        SimpleDateFormat simpleDateFormat = (SimpleDateFormat) SimpleDateFormat.getInstance();
        simpleDateFormat.applyPattern("yyyy-MM-dd HH:mm:ss");
        recordBean.setTime(simpleDateFormat.format(new Date()));//record_time，聊天记录的时间
        //type==1文字 type==2图片 type==3语音
        if (type.equals("1")){//1文字
            recordBean.setType("C");
            recordBean.setContent(content);//chat_content 内容,语音是时间：长度
        }else if (type.equals("2")){//2图片
            recordBean.setType("D");
            recordBean.setContent("一条图片信息");//chat_content 内容,语音是时间：长度
        }else if (type.equals("3")){//3语音
            recordBean.setType("E");
            recordBean.setContent("一条语音信息");//chat_content 内容,语音是时间：长度

        }
        return recordBean;
    }
}
