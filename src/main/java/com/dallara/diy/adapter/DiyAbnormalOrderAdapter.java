/*
 * Renders orders stored as raw HashMaps in two row layouts chosen by the "orderType" value. An
 * order with type "0" uses item_diy_order bound by Holder2, and any other type uses
 * item_teapot_order bound by Holder3. Both holders extend Holder, which fills the fields the two
 * layouts share: status, unit price, count, total and the after-sale button. Each value is read by
 * key and then toString'd, so every key a holder uses must be present with a non-null value.
 * Declaring two view types lets ListView pass getView a recycled row of the matching type, which
 * keeps the tag casts to Holder2 or Holder3 valid.
 */
package com.dallara.diy.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.base.MyBaseAdapter;
import com.dallara.util.StrUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 异常订单适配器
 */

public class DiyAbnormalOrderAdapter extends MyBaseAdapter {

    private BaseActivity mActivity;
    private LayoutInflater mInflater;
    /**
     * Each map is one order keyed by server field names. The list is the caller's own, and it is
     * read whenever a row is bound.
     */
    private ArrayList<HashMap> mList;

    public DiyAbnormalOrderAdapter(BaseActivity activity, ArrayList<HashMap> list) {
        mActivity = activity;
        mInflater = LayoutInflater.from(activity);
        mList = list;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns (0 and 1), or recycled
        // rows could be handed to the wrong holder.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // equals is called on the stored value, so a map without "orderType" throws. Example: "0"
        // gives 0, while "1" or "2" gives 1.
        return mList.get(position).get("orderType").equals("0") ? 0 : 1;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // A holder is created once per inflated row and kept in its tag. findViews runs once, and
        // setData runs on every bind.
        if (getItemViewType(i) == 0) {
            Holder2 holder2;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_diy_order, viewGroup, false);
                holder2 = new Holder2();
                convertView.setTag(holder2);
                holder2.findViews(convertView);
            } else {
                holder2 = (Holder2) convertView.getTag();
            }
            holder2.setData(mList.get(i));
        } else {
            Holder3 holder3;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_teapot_order, viewGroup, false);
                holder3 = new Holder3();
                convertView.setTag(holder3);
                holder3.findViews(convertView);
            } else {
                holder3 = (Holder3) convertView.getTag();
            }
            holder3.setData(mList.get(i));
        }
        return convertView;
    }

    /**
     * Both subclasses call super first, so the shared views are bound before the layout-specific
     * ones.
     */
    class Holder {

        TextView tv_order_state;
        ImageView iv_product_pic;
        TextView tv_price;
        TextView tv_count;
        TextView tv_product_name;
        TextView tv_total_price;
        TextView tv_to_request;

        void findViews(View v) {
            tv_order_state = (TextView) v.findViewById(R.id.tv_order_state);
            iv_product_pic = (ImageView) v.findViewById(R.id.iv_product_pic);
            tv_price = (TextView) v.findViewById(R.id.tv_price);
            tv_count = (TextView) v.findViewById(R.id.tv_count);
            tv_product_name = (TextView) v.findViewById(R.id.tv_product_name);
            tv_total_price = (TextView) v.findViewById(R.id.tv_total_price);
            // The field tv_to_request holds the view with id tv_after_sale.
            tv_to_request = (TextView) v.findViewById(R.id.tv_after_sale);
        }

        void setData(HashMap abnormalOrderModel) {
            tv_order_state.setText(StrUtil.getStateStr(abnormalOrderModel.get("orderStatus").toString()));
            tv_price.setText(mActivity.getString(R.string.price, abnormalOrderModel.get("goodsPrice").toString()));
            tv_count.setText(mActivity.getString(R.string.buy_count, abnormalOrderModel.get("buyCount").toString()));
            tv_total_price.setText(mActivity.getString(R.string.total_price_structure, abnormalOrderModel
                .get("payPrice").toString()));
            // Statuses "6" and "7" hide the after-sale view, and all others show it. Setting it
            // VISIBLE in the other branch matters because a recycled row may still be GONE from an
            // earlier order. The match is by Object.equals, so only the String "6" or "7" hides
            // it.
            if (abnormalOrderModel.get("orderStatus").equals("6") || abnormalOrderModel.get("orderStatus").equals("7")) {
                tv_to_request.setVisibility(View.GONE);
            } else {
                tv_to_request.setVisibility(View.VISIBLE);
            }
        }
    }

    class Holder2 extends Holder {

        TextView tv_tea_name;

        @Override
        void findViews(View v) {
            super.findViews(v);
            tv_tea_name = (TextView) v.findViewById(R.id.tv_tea_name);
        }

        @Override
        void setData(HashMap abnormalOrderModel) {
            super.setData(abnormalOrderModel);
            // DIY rows show the synthesized picture, the scene order name and the tea name.
            Glide.with(mActivity).load(abnormalOrderModel.get("synPicUrl").toString()).fitCenter().into(iv_product_pic);
            tv_product_name.setText(abnormalOrderModel.get("sceneOrderName").toString());
            tv_tea_name.setText(abnormalOrderModel.get("teaName").toString());
        }
    }

    class Holder3 extends Holder {

        ImageView ivSellerHead;
        TextView tvSellerName;
        TextView tvArtisan;
        TextView tvTime;
        TextView tvDiyOptions;
        TextView tvDiyExtraCost;

        @Override
        void findViews(View v) {
            super.findViews(v);
            ivSellerHead = (ImageView) v.findViewById(R.id.iv_seller_head);
            tvSellerName = (TextView) v.findViewById(R.id.tv_seller_name);
            tvArtisan = (TextView) v.findViewById(R.id.tv_artisan);
            tvTime = (TextView) v.findViewById(R.id.tv_time);
            tvDiyOptions = (TextView) v.findViewById(R.id.tv_diy_options);
            tvDiyExtraCost = (TextView) v.findViewById(R.id.tv_diy_extra_cost);
        }

        @Override
        void setData(HashMap abnormalOrderModel) {
            super.setData(abnormalOrderModel);
            // Teapot rows take their image and name from goods fields and also show the buyer's
            // avatar and name.
            Glide.with(mActivity).load(abnormalOrderModel.get("goodsImgUrl").toString()).fitCenter().into
                (iv_product_pic);
            tv_product_name.setText(abnormalOrderModel.get("goodsName").toString());
            Glide.with(mActivity).load(abnormalOrderModel.get("buyerHeadUrl").toString()).fitCenter().into
                (ivSellerHead);
            tvSellerName.setText(abnormalOrderModel.get("buyerName").toString());
            tvArtisan.setText("匠人：" + abnormalOrderModel.get("craftsmanName").toString());
            // Example: cycleTime "15" is displayed as "周期：15天".
            tvTime.setText("周期：" + abnormalOrderModel.get("cycleTime").toString() + "天");
            tvDiyOptions.setText(abnormalOrderModel.get("show1").toString());
            // Example: extraPrice "20" is displayed as "￥20".
            tvDiyExtraCost.setText("￥" + abnormalOrderModel.get("extraPrice").toString());
        }
    }
}
