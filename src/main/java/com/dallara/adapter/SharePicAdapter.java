/*
 * Shows a grid of picture URLs, loading each one center-cropped into a cell's ImageView with
 * Glide, with a small placeholder shown until it arrives. The list of URL strings is held by
 * reference. Each cell view is recycled through a GridViewHolder kept in its tag.
 */
package com.dallara.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.base.MyBaseAdapter;

import java.util.List;

public class SharePicAdapter extends MyBaseAdapter {

    private List<String> picList;
    private LayoutInflater mInflater;
    private BaseActivity mActivity; 

    public SharePicAdapter(BaseActivity activity, List<String> picList) {
        super();
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.picList = picList;
        // The activity is kept so that Glide loads are tied to its lifecycle.
        mActivity = activity;
    }

    @Override
    public int getCount() {
        return picList.size();
    }

    @Override
    public Object getItem(int position) {
        return picList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        GridViewHolder gridViewHolder = null;
        picList.get(position);
        // Only new cells are inflated and looked up; a recycled cell reuses its cached ImageView.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_preson_base_info, parent, false);

            gridViewHolder = new GridViewHolder();
            gridViewHolder.picIV = (ImageView) convertView.findViewById(R.id.pic_iv);
            convertView.setTag(gridViewHolder);
        } else {
            gridViewHolder = (GridViewHolder) convertView.getTag();
        }

        // Loading into a recycled ImageView replaces the request it held before, so a late image
        // from an earlier position doesn't land in this cell.
        Glide.with(mActivity)
                .load(picList.get(position))
                .centerCrop()
                .placeholder(R.drawable.default_tea_small)
                .into(gridViewHolder.picIV);

        return convertView;
    }

    /**
     * This is a non-static inner class, so each holder also keeps a reference to the adapter.
     */
    class GridViewHolder {
        ImageView picIV;
    }
}
