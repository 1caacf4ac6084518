/*
 * Shows the user's tea-meet entries as rows with avatar, nick name, title, enroll time, short
 * address, a rounded cover image and a shop link. getView reuses rows through a static ViewHolder
 * and rebinds every shown field for each position. Tapping the shop label opens ShopGoodsActivity
 * with the entry's store id.
 */
package com.dallara.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.norveren.activity.R;
import com.dallara.activity.ShopGoodsActivity;
import com.dallara.base.BaseActivity;
import com.dallara.base.MyBaseAdapter;
import com.dallara.entity.MyTeaMeetListInfo;
import com.dallara.util.GlideRoundTransform;
import com.dallara.util.IntentUtils;
import com.dallara.widget.RatioImageView;
import com.dallara.widget.RoundImageView;

import java.util.List;

/**
 * 我的茶会列表
 */
public class MyTeaMeetAdapter extends MyBaseAdapter {
    private BaseActivity activity;
    private LayoutInflater inflater;
    /**
     * Held by reference from the caller; size and items are read from it on every call.
     */
    private List<MyTeaMeetListInfo> mList;

    public MyTeaMeetAdapter(List<MyTeaMeetListInfo> list, BaseActivity mActivity) {
        this.activity = mActivity;
        this.mList = list;
        inflater = LayoutInflater.from(activity);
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
        // Avatar and cover shape settings are applied only when a row is first inflated; recycled
        // rows keep them and later binds only change content.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_meet, parent, false);
            holder = new ViewHolder();
            holder.avatar = (RoundImageView) convertView.findViewById(R.id.iv_avatar);
            holder.avatar.setType(0);
            holder.avatar.setProportion(1.0f);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvShop = (TextView) convertView.findViewById(R.id.tv_shop);
            holder.tvDesc = (TextView) convertView.findViewById(R.id.tv_desc);
            holder.tvLookNum = (TextView) convertView.findViewById(R.id.tv_lookNum);
            holder.tvTicket = (TextView) convertView.findViewById(R.id.tv_ticket);
            holder.tvFull = (TextView) convertView.findViewById(R.id.tv_full);
            holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
            holder.image = (RatioImageView) convertView.findViewById(R.id.iv_image);
            holder.image.setAspectRatio(1.5f);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (mList != null) {
            final MyTeaMeetListInfo info = mList.get(position);
            Glide.with(activity).load(info.getHeadUrl()).into(holder.avatar);
            // The cover is center-cropped, then rounded with a 12.0 radius. DiskCacheStrategy.ALL
            // keeps both the source and the transformed image on disk, so scrolling back avoids
            // refetching and redoing the transform.
            Glide.with(activity).load(info.getImgUrl()).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).transform(new BitmapTransformation[]{new GlideRoundTransform(activity, 12.0f)})
                    .placeholder(R.drawable.default_tea_large).crossFade().into(holder.image);
            holder.tvName.setText(info.getNickName());

            // The shop link is shown only when the entry has a store id.
            if (info.getStoreid().isEmpty()) {
                holder.tvShop.setVisibility(View.GONE);
            } else {
                holder.tvShop.setVisibility(View.VISIBLE);
            }

            holder.tvDesc.setText(info.getTitle());
            // The tvLookNum field shows the enroll time string in this list.
            holder.tvLookNum.setText(info.getEnrollTime());
            holder.tvAddress.setText(info.getBriefAddress());

            // The ticket and full labels in the shared layout are always hidden for this list.
            holder.tvTicket.setVisibility(View.GONE);
            holder.tvFull.setVisibility(View.GONE);

            //跳转到相应店铺
            holder.tvShop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new listener is set on every bind and captures this position's info, so a
                    // recycled row opens the store of the entry it now shows; the id travels in
                    // the Bundle under shopId.
                    Bundle bundle = new Bundle();
                    bundle.putString("shopId", info.getStoreid());
                    IntentUtils.to(activity, ShopGoodsActivity.class, bundle);
                }
            });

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
        TextView tvAddress;
        RatioImageView image;

    }

}
