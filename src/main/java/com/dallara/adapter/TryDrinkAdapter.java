/*
 * Binds rows of pre-purchase products, each showing an image, name, description, price,
 * struck-through market price, progress bar, remaining copies and a time badge. The constructor
 * loads the two badge icons once and gives them bounds, so every row can share them. getView
 * reuses a Holder kept in the view tag and picks one of three badge states from the product's
 * leftDays and remainCount strings. Each state resets every styled property, so a recycled row
 * carries nothing over from its previous product.
 */
package com.dallara.adapter;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.base.MyBaseAdapter;
import com.dallara.entity.PrePurchaseProduct;
import com.dallara.widget.PrePurchaseProgressView;

import java.util.ArrayList;

public class TryDrinkAdapter extends MyBaseAdapter {
    private LayoutInflater mInflater;
    private BaseActivity mActivity;
    private ArrayList<PrePurchaseProduct> mList;
    /**
     * Icons for the running and upcoming badge states, shared by all rows.
     */
    private Drawable drawableOnGoing;
    private Drawable drawableIsComing;

    public TryDrinkAdapter(BaseActivity activity, ArrayList<PrePurchaseProduct> list) {
        this.mActivity = activity;
        mInflater = LayoutInflater.from(mActivity);
        mList = list;
        drawableOnGoing = activity.getResources().getDrawable(R.drawable.least_time);
        // setCompoundDrawables draws a drawable within its existing bounds, so without these calls
        // the icons would have zero size.
        drawableOnGoing.setBounds(0, 0, drawableOnGoing.getIntrinsicWidth(), drawableOnGoing.getIntrinsicHeight());
        drawableIsComing = activity.getResources().getDrawable(R.drawable.least_timeed);
        drawableIsComing.setBounds(0, 0, drawableIsComing.getIntrinsicWidth(), drawableIsComing.getIntrinsicHeight());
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
        Holder holder;
        PrePurchaseProduct item = mList.get(position);

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_try_drink, parent, false);
            holder = new Holder();
            holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
            holder.tv_product_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_product_introduce = (TextView) convertView.findViewById(R.id.tv_describe);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.tv_market_price = (TextView) convertView.findViewById(R.id.tv_market_price);
            // Set once at inflation; the flag stays on the recycled TextView, so rebinding only
            // changes its text.
            holder.tv_market_price.setPaintFlags(holder.tv_market_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.view_progress = (PrePurchaseProgressView) convertView.findViewById(R.id.view_progress);
            holder.tv_copies = (TextView) convertView.findViewById(R.id.tv_copies);
            holder.tv_left_days = (TextView) convertView.findViewById(R.id.tv_left_time);
            holder.tv_is_coming = (TextView) convertView.findViewById(R.id.tv_is_coming);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        ArrayList<String> productList = item.getThumbnailUrls();
        // Only the first thumbnail is loaded. An empty list replaces any earlier load with the placeholder.
        if (productList.size() != 0) {
            Glide.with(mActivity).load(item.getThumbnailUrls().get(0)).centerCrop().placeholder(R.drawable.default_tea_product).into(holder.iv_pic);

        } else {
            Glide.with(mActivity).load((String) null).placeholder(R.drawable.default_tea_product).into(holder.iv_pic);
        }

        holder.tv_product_name.setText(mActivity.getString(R.string.title_brackets, item.getGoodsName()));
        holder.tv_product_introduce.setText(item.getGoodsDes());
        holder.tv_price.setText(mActivity.getString(R.string.price, item.getGoodsPrice()));
        holder.tv_market_price.setText(mActivity.getString(R.string.market_price, item.getMarketPrice()));
        String leftDays = item.getLeftDays();
        // Order matters. A leftDays of -1 (not yet started) is tested first, so such a product
        // shows the upcoming badge even when remainCount is 0. After that, a leftDays of 0 or a
        // remainCount of 0 counts as ended.
        if (leftDays.equals("-1")) {
            holder.tv_is_coming.setVisibility(View.VISIBLE);
            holder.tv_left_days.setBackgroundResource(R.drawable.shape_dark_has_corner);
            holder.tv_left_days.setCompoundDrawables(null, null, drawableIsComing, null);
            // beginCountDown is read once per bind, so the shown value changes only when the row
            // is rebound.
            holder.tv_left_days.setText(item.beginCountDown());
            holder.tv_left_days.setTextColor(mActivity.getResources().getColor(R.color.text_gray_2));
        } else if (leftDays.equals("0") || item.getRemainCount().equals("0")) {
            holder.tv_is_coming.setVisibility(View.INVISIBLE);
            holder.tv_left_days.setBackgroundResource(R.drawable.shape_gray_has_corner);
            holder.tv_left_days.setCompoundDrawables(null, null, null, null);
            holder.tv_left_days.setText(R.string.pre_purchase_already_end);
            holder.tv_left_days.setTextColor(mActivity.getResources().getColor(R.color.text_gray_2));
        } else {
            holder.tv_is_coming.setVisibility(View.INVISIBLE);
            holder.tv_left_days.setBackgroundResource(R.drawable.shape_brown_has_corner);
            holder.tv_left_days.setCompoundDrawables(null, null, drawableOnGoing, null);
            // For example, a leftDays of 1 shows the endCountDown text, while a leftDays of 5
            // fills the left_days string with 5.
            if (leftDays.equals("1")) {
                holder.tv_left_days.setText(item.endCountDown());
            } else {
                holder.tv_left_days.setText(mActivity.getString(R.string.left_days, leftDays));
            }

            holder.tv_left_days.setTextColor(mActivity.getResources().getColor(R.color.white));
        }
        // Progress and copies are set outside the branches, and remainCount then totalCount fill
        // the pre_purchase_copies format.
        holder.view_progress.setProgress(item.getProgress());
        holder.tv_copies.setText(mActivity.getString(R.string.pre_purchase_copies, item.getRemainCount(), item.getTotalCount()));

        return convertView;
    }

    /**
     * An inner class rather than a static one, so each Holder keeps a reference to its adapter.
     */
    class Holder {
        ImageView iv_pic;
        TextView tv_product_name;
        TextView tv_product_introduce;
        TextView tv_price;
        TextView tv_market_price;
        PrePurchaseProgressView view_progress;
        TextView tv_copies;
        TextView tv_left_days;
        TextView tv_is_coming;
    }
}
