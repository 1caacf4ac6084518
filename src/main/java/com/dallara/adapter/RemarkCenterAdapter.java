/*
 * Lists goods that are waiting for a remark, showing each item's picture and name with a button
 * that opens WriteRemarkActivity for that item. Rows are recycled through a Holder in the view's
 * tag. The click listener is replaced on every bind, so it always refers to the item the row now
 * shows.
 */
package com.dallara.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.activity.WriteRemarkActivity;
import com.dallara.base.BaseActivity;
import com.dallara.entity.RemarkGoods;

import java.util.ArrayList;

public class RemarkCenterAdapter extends BaseAdapter {

    private BaseActivity mAct;
    private ArrayList<RemarkGoods> mList;
    private LayoutInflater mInflater;

    public RemarkCenterAdapter(BaseActivity act, ArrayList<RemarkGoods> list) {
        mAct = act;
        mInflater = act.getLayoutInflater();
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
        Holder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_remark_center, parent, false);
            viewHolder = new Holder();
            convertView.setTag(viewHolder);
            viewHolder.ivGoodsPic = (ImageView) convertView.findViewById(R.id.iv_goods_pic);
            viewHolder.tvGoodsName = (TextView) convertView.findViewById(R.id.tv_goods_name);
            viewHolder.tvWriteRemark = (TextView) convertView.findViewById(R.id.tv_write_remark);
        } else {
            viewHolder = (Holder) convertView.getTag();
        }
        final RemarkGoods item = mList.get(position);

        // Unlike the other goods lists, no crop is requested here.
        Glide.with(mAct).load(item.getGoodsImageUrlOne()).placeholder(R.drawable.default_tea_product).into(viewHolder.ivGoodsPic);
        viewHolder.tvGoodsName.setText(item.getGoodsName());

        // Setting a new listener replaces the one left by the row's previous item; item is final
        // so the anonymous class can capture it.
        viewHolder.tvWriteRemark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the fixed value 7001 along with the goods' image URL, name, price, goods
                // id and order id.
                WriteRemarkActivity.intoActivity(mAct, 7001, item.getGoodsImageUrlOne(), item.getGoodsName(), item.getGoodsPrice(), item.getGoodsId(), item.getOrderId());
            }
        });

        return convertView;
    }

    private static class Holder {
        ImageView ivGoodsPic;
        TextView tvGoodsName;
        TextView tvWriteRemark;
    }
}
