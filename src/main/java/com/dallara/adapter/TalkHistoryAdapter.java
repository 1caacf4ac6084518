package com.dallara.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.base.MyBaseAdapter;
import com.dallara.entity.RecordBean;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.ExpressionUtil;
import com.dallara.util.StrUtil;
import com.dallara.widget.RoundImageView;
import com.dallara.yunwang.YWSmilyHelper;

import java.util.ArrayList;

/**
 * @description : 消息列表适配器
 */

public class TalkHistoryAdapter extends MyBaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<RecordBean> dataList;
    private BaseActivity mActivity;

    public TalkHistoryAdapter(BaseActivity act,ArrayList<RecordBean> dataList) {
        this.dataList = dataList;
        this.inflater = act.getLayoutInflater();
        this.mActivity = act;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MyHolder holder = null;

        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_talk_history,parent,false);
            holder = new MyHolder();

            holder.iv = convertView.findViewById(R.id.iv_head);
            // These settings persist on the recycled view, so they are applied only when the row
            // is inflated.
            holder.iv.setType(1);
            holder.iv.setProportion(1.0f);
            holder.iv.setBorderRadius(6);

            holder.tvChatFlag = convertView.findViewById(R.id.tv_chat_flag);
            holder.tvSender = convertView.findViewById(R.id.tv_sender_name);
            holder.tvContent = convertView.findViewById(R.id.tv_content);
            holder.tvTime = convertView.findViewById(R.id.tv_time);
            holder.tvNum = convertView.findViewById(R.id.tv_num);
            convertView.setTag(holder);

        }else{
            holder = (MyHolder)convertView.getTag();
        }

        RecordBean bean = dataList.get(position);
        holder.tvSender.setText(bean.getSenderName());
        holder.tvTime.setText(StrUtil.formatTeaPublishTime(bean.getTime()));
        holder.tvContent.setText(ExpressionUtil.getExpressionString(bean.getContent()));
        int count = bean.getCount();
        // INVISIBLE keeps the badge's space, so the row layout does not shift.
        if (count == 0) {
            holder.tvNum.setVisibility(View.INVISIBLE);
        } else {
            // The count is capped for display, so 150 shows "99".
            if (count >= 99) {
                count = 99;
            }
            holder.tvNum.setText(count + "");
            holder.tvNum.setVisibility(View.VISIBLE);
        }

        // Positions 0 to 2 are fixed entries with built-in icons and no chat label.
        if (position == 0) {
            holder.iv.setImageResource(R.drawable.list_icon_cservice_normal);
            holder.tvChatFlag.setVisibility(View.GONE);
            // Only the first entry re-renders its content here, replacing the text set above.
            YWSmilyHelper.getInstance().setSmilyContent(bean.getContent(),holder.tvContent);
        } else if (position == 1) {
            holder.iv.setImageResource(R.drawable.message_promotion);
            holder.tvChatFlag.setVisibility(View.GONE);
        } else if (position == 2) {
            holder.iv.setImageResource(R.drawable.message_notice);
            holder.tvChatFlag.setVisibility(View.GONE);
        } else {
            String headPicURLAddr = bean.getSenderHeadUrl();
            // A user id different from the account means a group chat. getUser_id must not be null
            // here.
            if (!bean.getUser_id().equals(PrefersConfig.getInstance().getAccountId())) {
                holder.iv.setImageResource(R.drawable.message_group);
                holder.tvChatFlag.setVisibility(View.VISIBLE);
                holder.tvChatFlag.setText("群聊");
            } else {
                // Only single chats load a remote head, with a placeholder while it loads.
                Glide.with(mActivity).load(headPicURLAddr).centerCrop().placeholder(R.drawable.default_single_chat).into(holder.iv);
                holder.tvChatFlag.setVisibility(View.VISIBLE);
                holder.tvChatFlag.setText("茶友");
            }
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
