/*
 * Lists product remarks, each row with a star score, the reviewer's nickname, the text and a grid
 * of attached pictures. Rows are recycled through a Holder in the view's tag. On every bind, a new
 * RemarkPicAdapter is built for the remark's picture list and set on the row's grid, or the grid's
 * adapter is cleared when there are no pictures.
 */
package com.dallara.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.entity.RemarkInfo;
import com.dallara.widget.ExpandGridView;
import com.dallara.widget.StarView;

import java.util.List;

public class RemarkAdapter extends BaseAdapter {

    private BaseActivity mAct;
    private List<RemarkInfo> mList;
    private LayoutInflater mInflater;

    public RemarkAdapter(BaseActivity act, List<RemarkInfo> list) {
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
            convertView = mInflater.inflate(R.layout.item_remark, parent, false);
            viewHolder = new Holder();
            convertView.setTag(viewHolder);
            viewHolder.svScore = (StarView) convertView.findViewById(R.id.sv_score);
            viewHolder.tvRemarkPersonNick = (TextView) convertView.findViewById(R.id.tv_remark_person_nick);
            viewHolder.tvRemarkContent = (TextView) convertView.findViewById(R.id.tv_remark_content);
            viewHolder.gvRemarkPics = (ExpandGridView) convertView.findViewById(R.id.gv_remark_pics);
        } else {
            viewHolder = (Holder) convertView.getTag();
        }
        RemarkInfo remarkInfo = mList.get(position);
        // The stored score is halved before it reaches the stars, so a score of 7 becomes 3.5
        // steps.
        viewHolder.svScore.setSteps(remarkInfo.getRemarkScore() / 2f);
        viewHolder.tvRemarkPersonNick.setText(remarkInfo.getRemarkPersonNick());
        viewHolder.tvRemarkContent.setText(remarkInfo.getRemarkContent());
        List<String> picList = remarkInfo.getRemarkPics();

        // A null picture list and an empty one are treated alike.
        if (picList != null && !picList.isEmpty()) {
            // A new picture adapter on each bind ties the grid to this remark's URLs only.
            RemarkPicAdapter adapter = new RemarkPicAdapter(mAct, picList);
            viewHolder.gvRemarkPics.setAdapter(adapter);
        } else {
            // a recycled row must not keep the previous remark's pictures
            viewHolder.gvRemarkPics.setAdapter(null);
        }
        return convertView;
    }


    /**
     * Caches the row's child views for reuse.
     */
    private static class Holder {
        StarView svScore;
        TextView tvRemarkPersonNick;
        TextView tvRemarkContent;
        ExpandGridView gvRemarkPics;
    }
}
