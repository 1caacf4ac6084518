/*
 * Fills the picture grid inside a remark row, with one image view per URL in the given list. Each
 * row is inflated once with a PicHolder as its tag, and every bind loads the URL at that position
 * into the cached ImageView.
 */
package com.dallara.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;

import java.util.List;

public class RemarkPicAdapter extends BaseAdapter {
    private BaseActivity act;
    private LayoutInflater inflater;
    private List<String> picList;

    public RemarkPicAdapter(BaseActivity act, List<String> picList) {
        this.act = act;
        inflater = act.getLayoutInflater();
        this.picList = picList;
    }

    @Override
    public int getCount() {
        // The list must not be null; RemarkAdapter only builds this adapter for a non-empty list.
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
        PicHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_add_topic_pic, parent, false);
            holder = new PicHolder();
            convertView.setTag(holder);
            holder.ivPic = (ImageView) convertView.findViewById(R.id.iv);
        } else {
            holder = (PicHolder) convertView.getTag();
        }
        // No placeholder is set, and loading into a reused ImageView replaces the request for the
        // URL it showed before.
        Glide.with(act).load(picList.get(position)).centerCrop().into(holder.ivPic);
        return convertView;
    }

    private static class PicHolder {
        ImageView ivPic;
    }
}
