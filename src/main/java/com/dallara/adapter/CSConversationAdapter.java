/*
 * Turns a list of CSChatInfo records into conversation rows. Each row shows a shortened sender id,
 * a formatted time, the message text with smiley rendering, a shop logo loaded by Glide and an
 * unread-count badge. getView inflates and configures a row once and caches its views in a
 * MyHolder tag. It then rebinds every field on each call, so recycled rows carry no stale data.
 */
package com.dallara.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.base.MyBaseAdapter;
import com.dallara.entity.CSChatInfo;
import com.dallara.util.StrUtil;
import com.dallara.widget.RoundImageView;
import com.dallara.yunwang.YWSmilyHelper;

import java.util.ArrayList;

public class CSConversationAdapter extends MyBaseAdapter {
    private ArrayList<CSChatInfo> dataList;
    private LayoutInflater inflater;
    private BaseActivity mActivity;

    public CSConversationAdapter(BaseActivity activity, ArrayList<CSChatInfo> dataList){
        this.dataList = dataList;
        this.inflater = activity.getLayoutInflater();
        this.mActivity = activity;
    }

    @Override
    public int getCount(){
        return dataList.size();
    }

    @Override
    public Object getItem(int position){
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position){
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        MyHolder holder;
        if(convertView==null){
            convertView = inflater.inflate(R.layout.item_talk_history,parent,false);
            holder = new MyHolder();
            holder.iv = (RoundImageView) convertView.findViewById(R.id.iv_head);
            holder.tvChatFlag = (TextView) convertView.findViewById(R.id.tv_chat_flag);
            holder.tvSender = (TextView) convertView.findViewById(R.id.tv_sender_name);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tvNum = (TextView) convertView.findViewById(R.id.tv_num);

            // Settings that never change per item are applied only when the row is first inflated:
            // the chat flag stays hidden, and the round image type and proportion are fixed.
            holder.tvChatFlag.setVisibility(View.GONE);
            holder.iv.setType(0);
            holder.iv.setProportion(1.0f);
            convertView.setTag(holder);
        }else {
            holder = (MyHolder)convertView.getTag();
        }

        CSChatInfo item = dataList.get(position);
        String csId = item.getCsId();
        // Ids longer than six characters lose their first six, so "abcdefgh" becomes "gh". Ids of
        // six characters or fewer are shown whole.
        if(csId.length()>6){
            csId = csId.substring(6);
        }
        holder.tvSender.setText(csId);
        holder.tvTime.setText(StrUtil.formatTeaPublishTime(item.getTime()));
        YWSmilyHelper.getInstance().setSmilyContent(item.getText(),holder.tvContent);
        Glide.with(mActivity).load(item.getShopLogoUrl()).centerCrop()
                .placeholder(R.drawable.notice_evaluation)
                .into(holder.iv);

        int num = item.getUnreadCount();
        // Visibility is set in both branches because a recycled row may still show the previous
        // item's badge. Counts from 1 to 98 are shown as they are; 99 and above show "99", so 150
        // shows "99".
        if(num==0){
            holder.tvNum.setVisibility(View.INVISIBLE);
        }else {
            if(num<99){
                holder.tvNum.setText(num+"");
            }else {
                holder.tvNum.setText("99");
            }

            holder.tvNum.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    private class MyHolder{
        RoundImageView iv;
        TextView tvChatFlag;
        TextView tvSender;
        TextView tvContent;
        TextView tvTime;
        TextView tvNum;
    }
}
