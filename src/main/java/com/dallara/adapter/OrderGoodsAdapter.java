/*
 * Binds a list of ordered goods to list rows, each showing the item's picture, price, quantity,
 * name, description and a status tag. Rows are recycled: a Holder is set as the tag of each newly
 * inflated row, so later binds reuse its child views instead of looking them up again. Each call
 * to getView resets every text and visibility from the current item, so nothing carries over from
 * the row's previous item.
 */
package com.dallara.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.entity.OrderGoods;
import com.dallara.util.StrUtil;

import java.util.List;

public class OrderGoodsAdapter extends BaseAdapter {

    private BaseActivity mAct;
    private List<OrderGoods> mList;
    private LayoutInflater mInflater;

    public OrderGoodsAdapter(BaseActivity act, List<OrderGoods> list) {
        mAct = act;
        mInflater = act.getLayoutInflater();
        mList = list;
    }

    /**
     * Only swaps the list reference and does not notify the list view, so the caller must trigger
     * a refresh, such as notifyDataSetChanged, before the new rows appear.
     */
    public void setDataList(List<OrderGoods> list) {
        mList = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be built before any data arrives.
        return mList == null ? 0 : mList.size();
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
            convertView = mInflater.inflate(R.layout.item_order_goods, parent, false);
            viewHolder = new Holder();
            convertView.setTag(viewHolder);
            viewHolder.ivProductPic = (ImageView) convertView.findViewById(R.id.iv_product_pic);
            viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
            viewHolder.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
            viewHolder.tvDiyFlag = (TextView) convertView.findViewById(R.id.tv_diy_flag);
            viewHolder.tvProductName = (TextView) convertView.findViewById(R.id.tv_product_name);
            viewHolder.tvProductIntroduce = (TextView) convertView.findViewById(R.id.tv_product_introduce);
            viewHolder.tvAbnormalDes = (TextView) convertView.findViewById(R.id.tv_abnormal_des);
        } else {
            viewHolder = (Holder) convertView.getTag();
        }
        OrderGoods goods = mList.get(position);

        Glide.with(mAct).load(goods.getChiefGoodsImgUrl()).placeholder(R.drawable.default_tea_product).centerCrop().into(viewHolder.ivProductPic);
        // The price goes through StrUtil.getPriceStr and gets the yuan sign in front; the quantity
        // is shown as "x" plus the count, so 3 becomes "x3".
        viewHolder.tvPrice.setText("￥" + StrUtil.getPriceStr(goods.getGoodsPrice()));
        viewHolder.tvCount.setText("x" + goods.getBuyCount());
        viewHolder.tvProductName.setText(goods.getGoodsName());

        // Any non-zero diy value shows the tag, and 0 hides it. Both branches are needed because a
        // recycled row may still hold the previous item's visibility.
        if (goods.getIsDiy() == 0) {
            viewHolder.tvDiyFlag.setVisibility(View.GONE);
        } else {
            viewHolder.tvDiyFlag.setVisibility(View.VISIBLE);
        }

        // The custom properties replace the plain description whenever they are non-empty; a null
        // or empty value falls back to getGoodsDes.
        viewHolder.tvProductIntroduce.setText(TextUtils.isEmpty(goods.getDiyProperties()) ? goods.getGoodsDes() : goods.getDiyProperties());

        // INVISIBLE rather than GONE keeps the row's layout the same. Flag 1 shows the return
        // text, and any other non-zero flag shows the exchange text.
        if (goods.getAbnormalFlag() == 0) {
            viewHolder.tvAbnormalDes.setVisibility(View.INVISIBLE);
        } else if (goods.getAbnormalFlag() == 1) {
            viewHolder.tvAbnormalDes.setVisibility(View.VISIBLE);
            viewHolder.tvAbnormalDes.setText("商品退货");
        } else {
            viewHolder.tvAbnormalDes.setVisibility(View.VISIBLE);
            viewHolder.tvAbnormalDes.setText("商品换货");
        }

        return convertView;
    }

    /**
     * Caches the row's child views so each bind skips findViewById.
     */
    private static class Holder {
        ImageView ivProductPic;
        TextView tvPrice;
        TextView tvCount;
        TextView tvDiyFlag;
        TextView tvProductName;
        TextView tvProductIntroduce;
        TextView tvAbnormalDes;
    }
}
