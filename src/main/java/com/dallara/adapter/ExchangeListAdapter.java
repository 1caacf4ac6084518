/*
 * Binds a list of exchangeable items to rows that show a picture, name, note, struck-through
 * price, coin cost, start time and exchanged/remaining counts. getView reuses rows through a
 * Holder kept in the view tag, then decides per item whether the exchange button is live. A live
 * button opens ExchangeActivity with the item after a login check, and an inactive one gets no
 * listener.
 */
package com.dallara.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.activity.ExchangeActivity;
import com.dallara.base.BaseActivity;
import com.dallara.base.MyBaseAdapter;
import com.dallara.entity.ExchangeItem;
import com.dallara.util.LoginChecker;
import com.dallara.util.StrUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ExchangeListAdapter extends MyBaseAdapter {

    private LayoutInflater mInflater;
    private BaseActivity mActivity;
    /**
     * The caller's list is stored by reference, not copied. getCount, getItem and getView all read
     * it directly, so it must not be null.
     */
    private ArrayList<ExchangeItem> mList;

    public ExchangeListAdapter(BaseActivity activity, ArrayList<ExchangeItem> list) {
        mActivity = activity;
        mList = list;
        mInflater = LayoutInflater.from(mActivity);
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
        // Row ids are just positions, so an item's id changes when items before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Views are looked up once per inflated row and cached in the Holder; recycled rows skip
        // this block and reuse the cached views.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_exchange_list, parent, false);
            holder = new Holder();
            holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_extra = (TextView) convertView.findViewById(R.id.tv_extra);
            holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
            // 16 is Paint.STRIKE_THRU_TEXT_FLAG, so the price is drawn struck through. It is added
            // to the existing flag set. It runs only at inflation because the paint stays with
            // the reused view.
            holder.tv_money.setPaintFlags(holder.tv_money.getPaintFlags() | 16);
            holder.tv_coin = (TextView) convertView.findViewById(R.id.tv_coin);
            holder.tv_begin_time = (TextView) convertView.findViewById(R.id.tv_begin_time);
            holder.tv_count = (TextView) convertView.findViewById(R.id.tv_exchange_count);
            holder.tv_exchange = (TextView) convertView.findViewById(R.id.tv_exchange);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        final ExchangeItem item = mList.get(position);
        // Glide ties the request to the activity and replaces any load still pending on this
        // recycled ImageView, showing the placeholder until the picture arrives.
        Glide.with(mActivity).load(item.getImgUrl()).centerCrop()
                .placeholder(R.drawable.default_tea_product).into(holder.iv_pic);
        holder.tv_name.setText(item.getName());
        holder.tv_extra.setText(item.getNote());
        holder.tv_money.setText(item.getPrice());
        holder.tv_coin.setText(mActivity.getString(R.string.how_much_coin, item.getScore()));
        holder.tv_begin_time.setText(mActivity.getString(R.string.begin_time,
                StrUtil.formatTeaPublishTime(item.getEnabledTimeFrom())));
        // Null or empty counts are shown as "0", and the same normalized remainCount feeds the
        // button check below.
        String exchgCount = TextUtils.isEmpty(item.getExchangedCount()) ? "0" : item.getExchangedCount();
        String remainCount = TextUtils.isEmpty(item.getRemainCount()) ? "0" : item.getRemainCount();
        holder.tv_count.setText(mActivity.getString(R.string.exchange_and_left_count, exchgCount, remainCount));

        // The button is live only when status is 1, remainCount is not exactly the string "0" and
        // StrUtil.isBetweenTime accepts the start and end times. For example, status 1 with a
        // remaining count of "" becomes "0", and the row is drawn gray.
        if (item.getStatus() == 1 && !remainCount.equals("0")
                && StrUtil.isBetweenTime(item.getEnabledTimeFrom(), item.getEnabledTimeTo())) {
            holder.tv_exchange.setBackgroundResource(R.drawable.sel_exchange);
            holder.tv_exchange.setTextColor(mActivity.getResources().getColor(R.color.text_green_1));
            // A new listener is set on each bind because it captures this row's item. The
            // analytics event fires on every tap, but ExchangeActivity starts only when
            // LoginChecker.loginCheck returns true.
            holder.tv_exchange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(mActivity, "exchange_list_to_exchange");
                    if (LoginChecker.loginCheck(mActivity)) {
                        Intent exchgIntent = new Intent(mActivity, ExchangeActivity.class);
                        exchgIntent.putExtra("exchangeItem", item);
                        mActivity.startActivity(exchgIntent);
                    }
                }
            });
        } else {
            holder.tv_exchange.setBackgroundResource(R.drawable.shape_unexchange);
            holder.tv_exchange.setTextColor(mActivity.getResources().getColor(R.color.text_gray_2));
            // Clearing the listener is needed because a recycled row may still carry the listener
            // of an earlier live item.
            holder.tv_exchange.setOnClickListener(null);
        }

        return convertView;
    }

    static class Holder {
        ImageView iv_pic;
        TextView tv_name;
        TextView tv_extra;
        TextView tv_money;
        TextView tv_coin;
        TextView tv_begin_time;
        TextView tv_count;
        TextView tv_exchange;
    }

}
