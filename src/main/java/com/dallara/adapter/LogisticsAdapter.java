/*
 * Shows logistics tracking entries, each with an HTML description and a time. The entry at
 * position 0 is drawn in green, and the rest in gray with a base-colored line. The description is
 * parsed as HTML and given a link movement method so links inside it respond to taps. Rows are
 * recycled through Holder, and colors are set on every bind.
 */
package com.dallara.adapter;

import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.entity.LogisticsInfo;

import java.util.ArrayList;

/**
 * 物流状态的适配器
 */
public class LogisticsAdapter extends BaseAdapter {

    private BaseActivity mAct;
    private ArrayList<LogisticsInfo> mList;
    private LayoutInflater mInflater;

    public LogisticsAdapter(BaseActivity act, ArrayList<LogisticsInfo> list) {
        this.mAct = act;
        this.mInflater = act.getLayoutInflater();
        this.mList = list;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_logistics, parent, false);
            viewHolder = new Holder();
            convertView.setTag(viewHolder);

            viewHolder.tvLogisticsDes = (TextView) convertView.findViewById(R.id.tv_logistics_des);
            viewHolder.tvLogisticsTime = (TextView) convertView.findViewById(R.id.tv_logistics_time);
            viewHolder.viewLine = (View) convertView.findViewById(R.id.view_line);
        } else {
            viewHolder = (Holder) convertView.getTag();
        }

        LogisticsInfo logisticsInfo = mList.get(position);
        //标签html文本
        viewHolder.tvLogisticsDes.setText(Html.fromHtml(logisticsInfo.getDescribe()));
        // Without LinkMovementMethod, links in the parsed HTML would render but not respond to
        // taps.
        viewHolder.tvLogisticsDes.setMovementMethod(LinkMovementMethod.getInstance());
        viewHolder.tvLogisticsTime.setText(logisticsInfo.getTime());


        //如果是第一条记录，用绿色突出显示
        if (position == 0) {
            viewHolder.tvLogisticsDes.setTextColor(mAct.getResources().getColor(R.color.text_green_1));
            viewHolder.tvLogisticsTime.setTextColor(mAct.getResources().getColor(R.color.text_green_1));
            // Every branch sets the text colors and the line background, so a recycled row that
            // once held position 0 loses its green highlight.
            viewHolder.viewLine.setBackgroundResource(R.color.text_green_1);
        } else {
            viewHolder.tvLogisticsDes.setTextColor(mAct.getResources().getColor(R.color.text_gray_1));
            viewHolder.tvLogisticsTime.setTextColor(mAct.getResources().getColor(R.color.text_gray_1));
            viewHolder.viewLine.setBackgroundResource(R.color.base_bg);

        }
        
        return convertView;
    }

    /**
     * Static holder caching the two text views and the line view of one row.
     */
    private static class Holder {
        //物流信息
        TextView tvLogisticsDes;
        TextView tvLogisticsTime;

        View viewLine;
    }
}
