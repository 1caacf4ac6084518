/*
 * Lists a nearby shop's products, each with a type badge, product image, name, discounted price,
 * struck-through original price, and a line holding the evaluation score and order count. A goods
 * type code from "1" to "4" picks one of four badge icons and labels. Prices and the score go
 * through StrUtil formatters before they are placed into string resources. The list is shared with
 * the caller, and rows are recycled with a tagged ViewHolder.
 */
package com.dallara.adapter;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.base.MyBaseAdapter;
import com.dallara.entity.NearbyShopProductInfo;
import com.dallara.util.StrUtil;

import java.util.ArrayList;

public class ShopProductAdapter extends MyBaseAdapter {

    /**
     * The activity provides string resources for formatting and the scope for Glide image loads.
     */
    private BaseActivity mActivity;
    private LayoutInflater mInflater;
    private ArrayList<NearbyShopProductInfo> mList;

    public ShopProductAdapter(BaseActivity activity, ArrayList<NearbyShopProductInfo> list) {
        mActivity = activity;
        mInflater = activity.getLayoutInflater();
        mList = list;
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
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.shop_detail_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.iv_type_icon = (ImageView) convertView.findViewById(R.id.iv_type_icon);
            viewHolder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);

            viewHolder.iv_product_pic = (ImageView) convertView.findViewById(R.id.iv_product_pic);

            viewHolder.tv_product_name = (TextView) convertView.findViewById(R.id.tv_product_name);

            viewHolder.tv_discount_price = (TextView) convertView.findViewById(R.id.tv_discount_price);

            viewHolder.tv_origin_price = (TextView) convertView.findViewById(R.id.tv_origin_price);
            viewHolder.tv_good_remark = (TextView) convertView.findViewById(R.id.tv_good_remark);
            // 加横线
            viewHolder.tv_origin_price.setPaintFlags(viewHolder.tv_origin_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            // The strike-through flag set above is ORed in so the other paint flags are kept. It
            // stays on the view through recycling, so it isn't reapplied on each bind.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        NearbyShopProductInfo item = mList.get(position);
        String goodsType = item.getGoodsType();
        // Codes are matched as strings; for example, "3" selects girft_colorful and its label. Any
        // code outside "1" to "4" sets neither view.
        if (goodsType.equals("1")) {
            viewHolder.iv_type_icon.setImageResource(R.drawable.try_colorful);
            viewHolder.tv_type.setText("试喝装");
        } else if (goodsType.equals("2")) {
            viewHolder.iv_type_icon.setImageResource(R.drawable.worktea_colorful);
            viewHolder.tv_type.setText("工作招待茶");
        } else if (goodsType.equals("3")) {
            viewHolder.iv_type_icon.setImageResource(R.drawable.girft_colorful);
            viewHolder.tv_type.setText("礼品茶");
        } else if (goodsType.equals("4")) {
            viewHolder.iv_type_icon.setImageResource(R.drawable.theone_colorful);
            viewHolder.tv_type.setText("镇店之宝");
        }

        // The image is center-cropped, with the product placeholder shown until it loads.
        Glide
                .with(mActivity)
                .load(item.getGoodsImageUrl())
                .centerCrop()
                .placeholder(R.drawable.default_tea_product)
                .into(viewHolder.iv_product_pic);
        viewHolder.tv_product_name.setText(item.getGoodsName());
        // Both prices use the same price resource and formatter, so they differ on screen only by
        // the strike-through on the original.
        viewHolder.tv_discount_price.setText(mActivity.getString(R.string.price, StrUtil.getPriceStr(item.getGoodsPrice())));
        viewHolder.tv_origin_price.setText(mActivity.getString(R.string.price, StrUtil.getPriceStr(item.getMarketPrice())));
        // good_remark is given the formatted evaluation score first and the order count second.
        viewHolder.tv_good_remark.setText(mActivity.getString(R.string.good_remark, StrUtil.getScoreStr(item.getEvaluateScore()), item.getOrderedCount()));
        return convertView;
    }

    static class ViewHolder {
        ImageView iv_product_pic;
        TextView tv_product_name;
        TextView tv_discount_price;
        TextView tv_origin_price;
        TextView tv_good_remark;
        TextView tv_type;
        ImageView iv_type_icon;
    }

}
