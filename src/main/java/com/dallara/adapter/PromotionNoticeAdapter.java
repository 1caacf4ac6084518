/*
 * Lists promotion notices, each row showing a formatted time, the notice text and a see-detail
 * area. Rows are recycled through a Holder kept in the view's tag, and each bind rewrites all
 * three views from the PushPromotion at that position. Whether the detail area appears depends
 * only on the notice's click type.
 */
package com.dallara.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.entity.PushPromotion;
import com.dallara.util.StrUtil;

import java.util.ArrayList;

public class PromotionNoticeAdapter extends BaseAdapter {

    private BaseActivity mAct;
    private ArrayList<PushPromotion> mList;
    private LayoutInflater mInflater;

    public PromotionNoticeAdapter(BaseActivity act, ArrayList<PushPromotion> list) {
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
            convertView = mInflater.inflate(R.layout.item_promoticon_notice, parent, false);
            viewHolder = new Holder();
            convertView.setTag(viewHolder);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tvPromotionText = (TextView) convertView.findViewById(R.id.tv_promotion_text);
            viewHolder.rlSeeDetail = (RelativeLayout) convertView.findViewById(R.id.rl_see_detail);
        } else {
            viewHolder = (Holder) convertView.getTag();
        }
        PushPromotion promotion = mList.get(position);
        // The time goes through the same StrUtil formatter that the pre-purchase list uses for its
        // dates.
        viewHolder.tvTime.setText(StrUtil.formatTeaPublishTime(promotion.getTime()));
        viewHolder.tvPromotionText.setText(promotion.getText());
        // Click type 2 hides the detail area, and any other value shows it. Both branches are
        // needed so a recycled row does not keep the previous notice's visibility.
        if (promotion.getClickType() == 2) {
            viewHolder.rlSeeDetail.setVisibility(View.GONE);
        } else {
            viewHolder.rlSeeDetail.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Caches the three child views of a row.
     */
    private static class Holder {
        TextView tvTime;
        TextView tvPromotionText;
        RelativeLayout rlSeeDetail;
    }
}
