/*
 * Shows shop goods as rows with a picture, the name and description, the price and the sales
 * count. A constructor flag picks one of two layouts, one of them for cart recommendations. A
 * single holder binding serves both layouts, so both must define the same four view ids. Rows are
 * recycled through a tagged Holder.
 */
package com.dallara.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.entity.GoodsInfo;
import com.dallara.util.StrUtil;
import com.dallara.widget.SetHtoWImageView;

import java.util.ArrayList;

public class ShopGoodsAdapter extends BaseAdapter {

    private BaseActivity mAct;
    private LayoutInflater mInflater;
    private ArrayList<GoodsInfo> mList;

    /**
     * This is fixed at construction, so every row uses one layout and any recycled view already
     * has the right one.
     */
    private boolean mIsCartRecommend;

    public ShopGoodsAdapter(BaseActivity act, ArrayList<GoodsInfo> list, boolean isCartRecommend) {
        mAct = act;
        mInflater = act.getLayoutInflater();
        mList = list;

        mIsCartRecommend = isCartRecommend;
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
        Holder viewHolder;
        if (convertView == null) {
            if (mIsCartRecommend) {
                convertView = mInflater.inflate(R.layout.item_cart_recommend_goods, parent, false);
            } else {
                convertView = mInflater.inflate(R.layout.item_shop_goods, parent, false);
            }
            viewHolder = new Holder();
            convertView.setTag(viewHolder);

            // The cast requires iv_goods_pic to be a SetHtoWImageView in both layouts.
            viewHolder.ivGoodsPic = (SetHtoWImageView) convertView.findViewById(R.id.iv_goods_pic);
            viewHolder.tvSoled = (TextView) convertView.findViewById(R.id.tv_soled);

            viewHolder.tvGoodsName = (TextView) convertView.findViewById(R.id.tv_goods_name);
            viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
        } else {
            viewHolder = (Holder) convertView.getTag();
        }
        GoodsInfo item = mList.get(position);

        Glide.with(mAct)
                .load(item.getGoodsImgUrlOne())
                .centerCrop()
                .placeholder(R.drawable.default_tea_large)
                .into(viewHolder.ivGoodsPic);

        // The name and the description share one TextView, joined by two spaces.
        viewHolder.tvGoodsName.setText(item.getGoodsName() + "  " + item.getGoodsDes());
        // StrUtil.getPriceStr formats the price, and a full-width yuan sign goes in front of it.
        viewHolder.tvPrice.setText("￥" + StrUtil.getPriceStr(item.getGoodsPrice()));
        // The sales count is put between a fixed prefix and a fixed suffix.
        viewHolder.tvSoled.setText("已售" + item.getSaleCount() + "份");

        return convertView;
    }

    private static class Holder {
        SetHtoWImageView ivGoodsPic;
        TextView tvSoled;

        TextView tvGoodsName;
        TextView tvPrice;
    }
}
