/*
 * Lists notices in two row layouts chosen by mode. Mode "0" rows are friend-request notices with
 * an accept button. All other modes use a layout for circle activity and product-review replies.
 * Tapping accept posts a JSON request through AbHttpTask. When the reply's result is "000", the
 * handler marks the invite in NoticeDBManager, updates the bean's read state, asks the contacts
 * fragment to reload friends if it exists, and redraws the list.
 */
package com.dallara.adapter;

import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.base.BaseFragment;
import com.dallara.db.NoticeDBManager;
import com.dallara.entity.NoticeBean;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.MyFragmentManager;
import com.dallara.manager.PrefersConfig;
import com.dallara.tab.ContactsFragment;
import com.dallara.util.ExpressionUtil;
import com.dallara.util.OnClickUtil;
import com.dallara.util.StrUtil;
import com.dallara.widget.RoundImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeHistoryAdapter extends BaseAdapter {
    private ArrayList<NoticeBean> mList;
    private LayoutInflater mInflater;
    private BaseActivity mActivity;

    public NoticeHistoryAdapter(BaseActivity activity, ArrayList<NoticeBean> list) {
        mList = list;
        mInflater = LayoutInflater.from(activity);
        mActivity = activity;
    }

    @Override
    public int getItemViewType(int position) {
        // Using "0".equals means a null mode maps to type 1. Both returned values must stay below
        // getViewTypeCount.
        return "0".equals(mList.get(position).getMode()) ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        // With two types, ListView keeps separate recycle pools, so a convertView reaching getView
        // always came from the same layout and its tag casts to the matching holder.
        return 2;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final NoticeBean msg = mList.get(position);
        if (getItemViewType(position) == 0) {
            ViewHolder holder;
            if (view == null) {
                view = mInflater.inflate(R.layout.item_notice_history, parent, false);
                holder = new ViewHolder();
                holder.findViews(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.setData(msg);
        } else {//跳转详细消息
            JumpHolder holder;
            if (view == null) {
                view = mInflater.inflate(R.layout.item_notice_jump, parent, false);
                holder = new JumpHolder();
                holder.findViews(view);
                view.setTag(holder);
            } else {
                holder = (JumpHolder) view.getTag();
            }
            holder.setData(msg);
        }
        return view;
    }

    /**
     * 处理好友请求
     * dealStatus("1":同意加好友请求,其他:拒绝加好友请求)
     */
    private void dealFriendMsg(final NoticeBean bean, final String dealStatus) {
        // The reply must be JSON with a "result" field. A parse failure is only printed, so the
        // notice, database and list stay unchanged.
        NetHandler handler = new NetHandler() {
            @Override
            public void netSuccess(Message msg) {
                try {
                    JSONObject jobj2 = new JSONObject((String) msg.obj);
                    String result = jobj2.getString("result");
                    if (result.equals("000")) {
                        mActivity.showToast("提交成功");
                        // Database and in-memory state are updated together. Read state 2 marks an
                        // accepted invite and 3 any other outcome, which are the states
                        // ViewHolder.setData turns into the accepted or refused label.
                        NoticeDBManager.getInstance().changeInviteState(bean.getDbId(), dealStatus.equals("1"));
                        bean.setReadState(dealStatus.equals("1") ? 2 : 3);
                        // The fragment lookup returns null when no contacts fragment is
                        // registered; the friend list is then not reloaded, but this list still
                        // refreshes.
                        BaseFragment fragment = MyFragmentManager.getInstance().get(ContactsFragment.class);
                        if (fragment != null) {
                            ((ContactsFragment) fragment).getFriendList();
                        }
                        // Re-binding the rows makes the accept button switch from its active look
                        // to the handled label for the new read state.
                        notifyDataSetChanged();
                    } else {
                        mActivity.showToast("提交失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // The sender fields come from the current account in PrefersConfig, and the notice's
        // sender becomes acceptMemberId.
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("sendMemberId", PrefersConfig.getInstance().getAccountId());
            jObject.put("senderHeadUrl", PrefersConfig.getInstance().getAccountHeadUrl());
            jObject.put("msgId", bean.getId());//通知的id
            jObject.put("acceptMemberId", bean.getSendId());
            jObject.put("nickName", PrefersConfig.getInstance().getAccountNick());
            jObject.put("handleStatus", dealStatus);

            AbHttpTask.getInstance().post("http://api.service.example:8099/tea/androidGoodFriend/agreeOrRefuseInfo.do",
                    jObject.toString(), handler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds mode "0" rows. The msg field holds the bean last bound, so the click listener acts on
     * the row's current notice after the view is recycled.
     */
    private class ViewHolder {
        RoundImageView iv_type;
        TextView msgTV;
        TextView extraTV;
        TextView timeTV;
        TextView agreeTV;
        NoticeBean msg;

        void findViews(View view) {
            iv_type = (RoundImageView) view.findViewById(R.id.iv_type);
            msgTV = (TextView) view.findViewById(R.id.tv_msg);
            extraTV = (TextView) view.findViewById(R.id.tv_extra);
            timeTV = (TextView) view.findViewById(R.id.tv_time);
            agreeTV = (TextView) view.findViewById(R.id.tv_accept);
            // These image settings are applied once at inflation, not on each bind.
            iv_type.setType(0);
            iv_type.setProportion(1);
        }

        void setData(final NoticeBean bean) {
            msg = bean;
            Glide.with(mActivity).load(msg.getSendPhoto()).placeholder(R.drawable.newfirend).into(iv_type);
            // The time is set first for every type, then blanked for type "A", so request rows
            // show no time.
            timeTV.setText(StrUtil.formatTeaPublishTime(msg.getCreateTime()));
            if ("A".equals(msg.getType())) {//别人发给自己的请求
                timeTV.setText("");
                msgTV.setText(msg.getSendNickName());
                extraTV.setText("请求加好友：" + msg.getRemark());
                agreeTV.setVisibility(View.VISIBLE);
                // States 0 and 1 show the green accept button; state 2 shows the accepted label
                // and any other state the refused label, with the background removed.
                if (msg.getReadState() == 0 || msg.getReadState() == 1) {
                    agreeTV.setBackgroundResource(R.drawable.shape_green1);
                    agreeTV.setText("接受");
                } else {
                    agreeTV.setBackgroundResource(0);
                    agreeTV.setText(msg.getReadState() == 2 ? "已接受" : "已拒绝");
                }
                // A new listener is set on each bind. It reads the msg field, not the bean
                // argument, so it always acts on the row's current notice.
                agreeTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Handled invites (state 2 or 3) ignore taps. The analytics event is
                        // logged before the OnClickUtil.isTooFast check, so throttled taps are
                        // still counted.
                        if (msg.getReadState() != 2 && msg.getReadState() != 3) {
                            MobclickAgent.onEvent(mActivity, "friend_request_agree");
                            if (!OnClickUtil.isTooFast()) {
                                // Without a sender id there is no acceptMemberId for the request,
                                // so a toast is shown and nothing is sent.
                                if (TextUtils.isEmpty(msg.getSendId())) {
                                    mActivity.showToast("抱歉，数据有错误");
                                    return;
                                }
                                dealFriendMsg(msg, "1");
                            }
                        }
                    }
                });
            } else if ("B".equals(msg.getType())) {//自己发给别人的请求被处理了
                agreeTV.setVisibility(View.GONE);
                msgTV.setText(msg.getSendNickName());
                // Only remark "1" or "0" sets the extra text; any other remark leaves extraTV as
                // it was.
                if ("1".equals(msg.getRemark())) {//同意
                    extraTV.setText("已接受我的好友请求");
                } else if ("0".equals(msg.getRemark())) {//拒绝
                    extraTV.setText("拒绝我的好友请求");
                }
            }
        }
    }

    /**
     * Binds every row whose mode is not "0". It covers mode "3" circle notices with types "3" to
     * "6" and mode "8" review replies; other values set only the time.
     */
    private class JumpHolder {
        RoundImageView iv_type;
        TextView msgTV;
        TextView extraTV;
        TextView timeTV;
        NoticeBean msg;

        void findViews(View view) {
            iv_type = (RoundImageView) view.findViewById(R.id.iv_type);
            msgTV = (TextView) view.findViewById(R.id.tv_msg);
            extraTV = (TextView) view.findViewById(R.id.tv_extra);
            timeTV = (TextView) view.findViewById(R.id.tv_time);
            iv_type.setType(0);
            iv_type.setProportion(1);
        }

        void setData(NoticeBean bean) {
            msg = bean;
            timeTV.setText(StrUtil.formatTeaPublishTime(msg.getCreateTime()));
            if ("3".equals(msg.getMode())) {
                String senderName = msg.getSendNickName();
                if ("3".equals(msg.getType())) {//茶圈留言
                    msgTV.setText("茶圈留言");
                    Glide.with(mActivity).load(msg.getSendPhoto()).placeholder(R.drawable.notice_comment).into(iv_type);
                    // The comment and reply texts go through ExpressionUtil.getExpressionString,
                    // while the like and reward texts are set as plain strings.
                    extraTV.setText(ExpressionUtil.getExpressionString(senderName + "留言：" + msg.getRemark()));
                } else if ("4".equals(msg.getType())) {//茶圈点赞
                    msgTV.setText("茶圈点赞");
                    Glide.with(mActivity).load(msg.getSendPhoto()).placeholder(R.drawable.notice_like).into(iv_type);
                    extraTV.setText(senderName + "点赞了您的分享");
                } else if ("5".equals(msg.getType())) {//茶圈回复
                    msgTV.setText("茶圈回复");
                    Glide.with(mActivity).load(msg.getSendPhoto()).placeholder(R.drawable.notice_reply).into(iv_type);
                    extraTV.setText(ExpressionUtil.getExpressionString(senderName + "回复：" + msg.getRemark()));
                } else if ("6".equals(msg.getType())) {//茶圈打赏
                    msgTV.setText("茶圈打赏");
                    Glide.with(mActivity).load(msg.getSendPhoto()).placeholder(R.drawable.notice_good).into(iv_type);
                    // Here the remark is the reward amount, inserted between the sender name and
                    // the unit text.
                    extraTV.setText(senderName + "给您打赏了" + msg.getRemark() + "茶币");
                }
            } else if ("8".equals(msg.getMode())) {//发给自己的商品评价回复
                msgTV.setText("商品评价");
                // Clearing cancels any Glide load still running for this recycled view, so an
                // earlier request cannot replace the fixed review drawable set next.
                Glide.clear(iv_type);
                iv_type.setImageResource(R.drawable.notice_evaluation);
                extraTV.setText(msg.getSendNickName() + "回复：" + msg.getRemark());
            }
        }
    }
}
