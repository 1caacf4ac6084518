/*
 * Shows goods messages in the chat page: a message body whose JSON has customMsgType
 * "custom_goods" maps to the single custom view type and is drawn as a card with an image, a name
 * and a price. setAutoMsg stores static state before a chat opens. On the next opening,
 * ywMessageToSendWhenOpenChatting uses it to send a goods focus message and return a local custom
 * message built from the stored summary and content. The type is then reset to common, so this
 * happens for one opening only.
 */
package com.dallara.yunwang;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageOperateion;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageBody;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.kit.contact.YWContactHeadLoadHelper;
import com.bumptech.glide.Glide;
import com.norveren.activity.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 阿里百川：聊天界面操作自定义的切面类
 */
public class ChattingOperationCustomSample extends IMChattingPageOperateion {
    public static final int TYPE_COMMON = 0;        //普通
    public static final int TYPE_GOODS = 1;         //链接商品

    /**
     * Static, so it is shared by every instance; setAutoMsg writes it and
     * ywMessageToSendWhenOpenChatting reads and resets it.
     */
    private static int mType = TYPE_COMMON;         //默认是普通
    private static String mSummary;
    private static String mCustomMsg;
    private static String mId;

    /**
     * Index of the goods view type; because getCustomViewTypeCount returns 1, index 0 is the only
     * custom type.
     */
    public final int TYPE_GOODS_INFO = 0; // 自定义消息类型

    public ChattingOperationCustomSample(Pointcut pointcut) {
        super(pointcut);
    }

    @Override
    public int getCustomViewTypeCount() {
        return 1;
    }

    /**
     * 商品消息返回自定义类型
     */
    @Override
    public int getCustomViewType(YWMessage ywMessage) {
        try {
            // A cheap substring check comes before parsing, so ordinary text never goes to
            // JSONObject; malformed JSON is printed and falls through to the superclass type.
            if(ywMessage.getMessageBody().getContent().contains("customMsgType")){
                JSONObject jsonObject = new JSONObject(ywMessage.getMessageBody().getContent());
                if(jsonObject.has("customMsgType") && jsonObject.getString("customMsgType").equals("custom_goods")){
                    return TYPE_GOODS_INFO;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.getCustomViewType(ywMessage);
    }

    @Override
    public boolean needHideHead(int viewType) {
        return false;
    }

    /**
     * 创建并返回每种自定义消息界面样式
     */
    @Override
    public View getCustomView(final Fragment fragment, YWMessage ywMessage, View convertView, int viewType, YWContactHeadLoadHelper ywContactHeadLoadHelper) {
        if(viewType == TYPE_GOODS_INFO) {
            String msg = ywMessage.getMessageBody().getContent();
            try {
                // getString throws JSONException on any missing key, so a body lacking
                // goodsImageUrl, goodsName or goodsPrice falls back to the superclass view.
                JSONObject jsonObject = new JSONObject(msg);
                // A new view is inflated on every call rather than reusing convertView.
                View view = fragment.getActivity().getLayoutInflater().inflate(R.layout.chat_item_goods, null);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(params);
                ImageView iv_goods_pic = (ImageView) view.findViewById(R.id.iv_goods_pic);
                // Glide ties the load to the fragment's lifecycle and shows the placeholder until
                // the image arrives.
                Glide.with(fragment).load(jsonObject.getString("goodsImageUrl")).centerCrop().placeholder(R.drawable.default_tea_large).into(iv_goods_pic);
                TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
                tv_name.setText(jsonObject.getString("goodsName"));
                TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
                tv_price.setText(jsonObject.getString("goodsPrice"));
                return view;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return super.getCustomView(fragment, ywMessage, convertView, viewType,ywContactHeadLoadHelper);
    }

    @Override
    public YWMessage ywMessageToSendWhenOpenChatting(Fragment fragment, YWConversation conversation, boolean isConversationFirstCreated) {
        YWMessage ywMessage = null;
        if(mType == TYPE_GOODS){
            // Reset before anything is sent, so only this one chat opening gets the automatic
            // messages.
            mType = TYPE_COMMON;
            YWMessage focusMessage =YWMessageChannel.createGoodsFocusMessage(mId);
            // The focus message is sent with 120 as the second argument, and its callbacks are
            // empty, so the result of the send is not observed.
            conversation.getMessageSender().sendMessage(focusMessage, 120, new IWxCallback() {

                @Override
                public void onSuccess(Object... arg0) {
                }

                @Override
                public void onError(int arg0, String arg1) {

                }

                @Override
                public void onProgress(int arg0) {

                }
            });
            YWMessageBody ywMessageBody = new YWMessageBody();
            ywMessageBody.setSummary(mSummary);
            ywMessageBody.setContent(mCustomMsg);
            ywMessage = YWMessageChannel.createCustomMessage(ywMessageBody);
            // Marked local and handed back to the SDK; when no goods message is pending, null is
            // returned instead.
            ywMessage.setIsLocal(true);
        }
        return ywMessage;
    }

    /**
     * Stores values for the next chat opening; intoEServicePage calls this with TYPE_COMMON and
     * nulls to clear anything pending.
     */
    public static void setAutoMsg(int type,String summary,String customMsg,String id){
        mType = type;
        mSummary = summary;
        mCustomMsg = customMsg;
        mId = id;
    }
}
