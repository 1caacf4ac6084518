/*
 * Shows the user's tea-sample entries as rows with avatar, name, title, a time, a postage line,
 * the first of the entry's images and a shop link. getView reuses rows through a static ViewHolder
 * and rebinds each field per position, skipping null entries. All rows share one scratch list,
 * imgList, used only while splitting an entry's image URLs.
 */
package com.dallara.adapter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.activity.ShopGoodsActivity;
import com.dallara.base.BaseActivity;
import com.dallara.base.MyBaseAdapter;
import com.dallara.entity.MyTeaSmpleListInfo;
import com.dallara.util.IntentUtils;
import com.dallara.widget.RoundImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 我的茶样列表
 */
public class MyTeaSampleAdapter extends MyBaseAdapter {
    private BaseActivity mActivity;
    private List<MyTeaSmpleListInfo> mList;
    private LayoutInflater inflater;
    /**
     * Scratch list reused by every getView call and cleared before each fill, so its content
     * reflects only the row bound last.
     */
    private List<String> imgList;

    public MyTeaSampleAdapter(BaseActivity activity, List<MyTeaSmpleListInfo> list) {
        this.mActivity = activity;
        this.mList = list;
        inflater = LayoutInflater.from(activity);
        imgList = new ArrayList<>();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_teasend, parent, false);
            holder = new ViewHolder();
            // Shape settings for the avatar and cover are applied only when a row is first
            // inflated; recycled rows keep them.
            holder.avatar = (RoundImageView) convertView.findViewById(R.id.iv_avatar);
            holder.avatar.setType(0);
            holder.avatar.setProportion(1.0f);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvShop = (TextView) convertView.findViewById(R.id.tv_shop);
            holder.tvDesc = (TextView) convertView.findViewById(R.id.tv_desc);
            holder.tvLookNum = (TextView) convertView.findViewById(R.id.tv_lookNum);
            holder.tvTicket = (TextView) convertView.findViewById(R.id.tv_ticket);
            holder.tvFull = (TextView) convertView.findViewById(R.id.tv_full);
            holder.ivMeet = (RoundImageView) convertView.findViewById(R.id.iv_image);
            holder.ivMeet.setType(1);
            holder.ivMeet.setBorderRadius(6);
            holder.ivMeet.setProportion(0.6666667f);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (mList != null) {
            final MyTeaSmpleListInfo info = mList.get(position);
            // Null entries are skipped and none of the row's fields are bound.
            if (info != null) {
                Glide.with(mActivity).load(info.getHeadUrl()).into(holder.avatar);
                holder.tvName.setText(info.getNickName());
                // The shop link is visible only when the entry has a store id.
                holder.tvShop.setVisibility(info.getStoreid().isEmpty() ? View.GONE:View.VISIBLE);
                holder.tvDesc.setText(info.getTitle());

                // Pay time is shown when present; TextUtils.isEmpty also treats null as empty, and
                // either case falls back to the creation time.
                if (TextUtils.isEmpty(info.getPayTime())) {
                    holder.tvLookNum.setText(info.getCreateTime());
                } else {
                    holder.tvLookNum.setText(info.getPayTime());
                }

                // A price of exactly "0" or an empty string gives the free-postage text; any other
                // string, for example "12", is shown after the currency sign.
                if (info.getPayPrice().equals("0") || info.getPayPrice().isEmpty()) {
                    holder.tvTicket.setText("邮费：免邮");
                } else {
                    holder.tvTicket.setText("邮费：￥" + info.getPayPrice());
                }

                holder.tvFull.setVisibility(View.GONE);

                //取ImgUrl第一个
                String[]s = info.getImgUrl().split(",");
                // imgUrl is a comma-separated list and only index 0 is loaded; split returns at
                // least one element, so for "a,b" only "a" is loaded.
                imgList.clear();
                imgList.addAll(Arrays.asList(s));
                Glide.with(mActivity).load(imgList.get(0)).into(holder.ivMeet);

                //跳转店铺
                holder.tvShop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener is replaced on each bind and captures this entry, so the
                        // shopId in the Bundle always matches the row on screen.
                        Bundle bundle = new Bundle();
                        bundle.putString("shopId",info.getStoreid());
                        IntentUtils.to(mActivity,ShopGoodsActivity.class,bundle);
                    }
                });
            }

        }
        return convertView;
    }

    /**
     * Static, so it holds no reference to the adapter; it is kept as the row's tag.
     */
    static class ViewHolder {
        RoundImageView avatar;
        TextView tvName;
        TextView tvShop;
        TextView tvDesc;
        TextView tvLookNum;
        TextView tvTicket;
        TextView tvFull;
        RoundImageView ivMeet;
    }

}
