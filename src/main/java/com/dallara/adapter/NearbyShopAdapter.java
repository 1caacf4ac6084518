/*
 * Feeds an ExpandableListView with shops as groups and each shop's products as children, reading
 * both levels from the one list given to the constructor. Group rows show a Glide-loaded head
 * image, the name, an optional distance, a star rating and text for the score and sales count.
 * Child rows show a type badge, the name, both prices and a rating line. Rows are recycled through
 * holder objects stored as view tags. If setmListView was called, binding a group row also expands
 * it, so groups open without a tap.
 */
package com.dallara.adapter;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.entity.NearbyShopInfo;
import com.dallara.entity.NearbyShopProductInfo;
import com.dallara.util.StrUtil;
import com.dallara.widget.StarView;

import java.util.ArrayList;

public class NearbyShopAdapter extends BaseExpandableListAdapter {
    /**
     * Held by reference, not copied, so changes the caller makes to this list show up once the
     * adapter is notified.
     */
    private ArrayList<NearbyShopInfo> mList;
    private LayoutInflater mInflater;
    private BaseActivity mActivity;
    /**
     * Stays null until setmListView is called, and while null no group is expanded automatically.
     */
    private ExpandableListView mListView;
    /**
     * Defaults to true, so distance is shown unless setShowDistance(false) is called before rows
     * are bound.
     */
    private boolean showDistance = true;

    public void setmListView(ExpandableListView listView) {
        this.mListView = listView;
    }

    public NearbyShopAdapter(BaseActivity activity, ArrayList<NearbyShopInfo> mList) {
        this.mActivity = activity;
        this.mInflater = activity.getLayoutInflater();
        this.mList = mList;
    }

    public void setShowDistance(boolean showDistance) {
        this.showDistance = showDistance;
    }

    @Override
    public int getGroupCount() {
        return mList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every shop needs a non-null product list; an empty list gives a group with no children.
        return mList.get(groupPosition).getProductList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mList.get(groupPosition).getProductList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ParentHolder holder;
        if (convertView == null) {
            // Passing the parent with attachToRoot false lets the parent's layout params apply
            // while leaving the list to add the row itself.
            convertView = mInflater.inflate(R.layout.nearby_shop_item_parent, parent, false);
            holder = new ParentHolder();
            holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
            holder.tv_shop_name = (TextView) convertView.findViewById(R.id.tv_shop_name);
            holder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
            holder.sv_score = (StarView) convertView.findViewById(R.id.rb_stars);
            holder.tv_score = (TextView) convertView.findViewById(R.id.tv_score);
            holder.tv_all_sale = (TextView) convertView.findViewById(R.id.tv_all_sale);
            // The holder saves repeated findViewById calls; the else branch relies on every
            // recycled group view carrying a ParentHolder tag.
            convertView.setTag(holder);
        } else {
            holder = (ParentHolder) convertView.getTag();
        }
        NearbyShopInfo item = mList.get(groupPosition);
        // The placeholder is shown while the image loads, and centerCrop fills the round head
        // view.
        Glide.with(mActivity).load(item.getHeadImgUrl()).centerCrop().placeholder(R.drawable.default_head_round).into(holder.iv_head);
        holder.tv_shop_name.setText(item.getNickName());

        if (showDistance) {
            holder.tv_distance.setVisibility(View.VISIBLE);
            holder.tv_distance.setText(StrUtil.formatTeaDistance(item.getDistance()));
        } else {
            // INVISIBLE rather than GONE keeps the distance text's space, so the rest of the row
            // stays in place whether distance is shown or not.
            holder.tv_distance.setVisibility(View.INVISIBLE);
        }

        // The score string is parsed and halved for the star view; for example "9" gives 4.5
        // steps.
        holder.sv_score.setSteps(Float.parseFloat(item.getEvaluateScore()) / 2);
        holder.tv_score.setText(mActivity.getString(R.string.remark_score, StrUtil.getScoreStr(item.getEvaluateScore())));
        holder.tv_all_sale.setText(mActivity.getString(R.string.sale_count, item.getOrderedCount()));
        // Runs on each bind of the group, so a group stays expanded even after it scrolls back
        // into view.
        if (null != mListView) {
            mListView.expandGroup(groupPosition);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.nearby_shop_item_child, parent, false);
            holder = new ChildHolder();
            holder.tv_tea_type = (TextView) convertView.findViewById(R.id.tv_tea_type);
            holder.tv_tea_name = (TextView) convertView.findViewById(R.id.tv_tea_name);
            holder.tv_discount_price = (TextView) convertView.findViewById(R.id.tv_discount_price);
            holder.tv_good_remark = (TextView) convertView.findViewById(R.id.tv_good_remark);
            holder.tv_origin_price = (TextView) convertView.findViewById(R.id.tv_origin_price);
            // The strike-through flag is ORed in once at inflation; recycled child views keep it
            // because later binds change only the text.
            holder.tv_origin_price.setPaintFlags(holder.tv_origin_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        NearbyShopProductInfo item = mList.get(groupPosition).getProductList().get(childPosition);
        String type = item.getGoodsType();
        // Only codes "1" to "4" set the badge; for any other code the text and background are left
        // as the reused view had them.
        if (type.equals("1")) {
            holder.tv_tea_type.setText("试喝");
            holder.tv_tea_type.setBackgroundResource(R.drawable.shape_try_drink);
        } else if (type.equals("2")) {
            holder.tv_tea_type.setText("日常");
            holder.tv_tea_type.setBackgroundResource(R.drawable.shape_life_tea);
        } else if (type.equals("3")) {
            holder.tv_tea_type.setText("礼品");
            holder.tv_tea_type.setBackgroundResource(R.drawable.shape_gift_tea);
        } else if (type.equals("4")) {
            holder.tv_tea_type.setText("店宝");
            holder.tv_tea_type.setBackgroundResource(R.drawable.shape_treasure_tea);
        }
        holder.tv_tea_name.setText(item.getGoodsName());
        // Both prices use the same price format: the discount price comes from getGoodsPrice and
        // the struck-out one from getMarketPrice.
        holder.tv_discount_price.setText(mActivity.getString(R.string.price, StrUtil.getPriceStr(item.getGoodsPrice())));
        holder.tv_origin_price.setText(mActivity.getString(R.string.price, StrUtil.getPriceStr(item.getMarketPrice())));
        // The good_remark string takes two arguments: the score formatted by StrUtil and the
        // product's order count.
        holder.tv_good_remark.setText(mActivity.getString(R.string.good_remark, StrUtil.getScoreStr(item.getEvaluateScore()), item.getOrderedCount()));
        return convertView;
    }

    static class ChildHolder {
        TextView tv_tea_type;
        TextView tv_tea_name;
        TextView tv_good_remark;
        TextView tv_discount_price;
        TextView tv_origin_price;
    }

    static class ParentHolder {
        ImageView iv_head;
        TextView tv_shop_name;
        TextView tv_distance;
        StarView sv_score;
        TextView tv_score;
        TextView tv_all_sale;
    }
}
