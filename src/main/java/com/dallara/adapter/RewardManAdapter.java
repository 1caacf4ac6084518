/*
 * Binds a list of RewardInfo records to rows that show each rewarder's round avatar, nickname and
 * reward amount, through the MyBaseAdapter contract. The list passed in is held by reference, so
 * the caller changes it and calls notifyDataSetChanged to refresh. Row views are recycled through
 * a Holder kept in each view's tag. Tapping an avatar logs an analytics event and opens
 * PersonDetailActivity for that rewarder.
 */
package com.dallara.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.activity.PersonDetailActivity;
import com.dallara.base.BaseActivity;
import com.dallara.base.MyBaseAdapter;
import com.dallara.entity.RewardInfo;
import com.dallara.widget.RoundImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class RewardManAdapter extends MyBaseAdapter {

    private BaseActivity mActivity;
    private LayoutInflater mInflater;
    private ArrayList<RewardInfo> mList;

    /**
     * The activity supplies the inflater, the scope for Glide loads, string resources and the
     * context for starting the detail screen.
     */
    public RewardManAdapter(BaseActivity activity, ArrayList<RewardInfo> list) {
        mList = list;
        mActivity = activity;
        mInflater = activity.getLayoutInflater();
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
        // The position doubles as the id, so an id only stays tied to the same record while the
        // list is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder viewHolder;
        // Inflation and findViewById run only for a fresh row; a recycled row reuses the Holder
        // cached in its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_reward_man, parent, false);
            viewHolder = new Holder();
            viewHolder.iv_head = (RoundImageView) convertView.findViewById(R.id.iv_head);
            viewHolder.tv_nick = (TextView) convertView.findViewById(R.id.tv_nick);
            viewHolder.tv_give_reward_coin = (TextView) convertView.findViewById(R.id.tv_reward_coin);
            // Type and proportion don't depend on the item, so they are set once per inflated view
            // rather than on every bind.
            viewHolder.iv_head.setType(0);
            viewHolder.iv_head.setProportion(1);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (Holder) convertView.getTag();
        }
        final RewardInfo item = mList.get(position);
        Glide.with(mActivity)
                .load(item.getHeadUrl())
                .centerCrop()
                .placeholder(R.drawable.default_head_round)
                .into(viewHolder.iv_head);
        viewHolder.tv_nick.setText(item.getRewardNickName());
        viewHolder.tv_give_reward_coin.setText(mActivity.getString(R.string.give_reward_count, item.getRewardNum()));
        // A new listener is attached on every bind so that it captures the current item, replacing
        // the one left from whatever record this view showed before.
        viewHolder.iv_head.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(mActivity, "reward_man_head");
                Intent intent = new Intent(mActivity, PersonDetailActivity.class);
                // The rewarder's id from getRewardPeople travels under the "userId" extra.
                intent.putExtra("userId", item.getRewardPeople());
                mActivity.startActivity(intent);
            }
        });

        return convertView;
    }

    static class Holder {
        RoundImageView iv_head;
        TextView tv_nick;
        TextView tv_give_reward_coin;
    }

}
