/*
 * Shows a list of ClubArea entries as single-line text rows, and each row displays only the
 * entry's city. Rows are recycled through a ViewHolder tag, so findViewById runs once per inflated
 * row.
 */
package com.dallara.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norveren.activity.R;
import com.dallara.entity.ClubArea;

import java.util.List;

public class AreaTextListAdapter extends BaseAdapter{
    private List<ClubArea> textList;
    private LayoutInflater inflater;

    public AreaTextListAdapter(Activity activity, List<ClubArea> textList){
        this.textList = textList;
        inflater = activity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return textList.size();
    }

    @Override
    public Object getItem(int position) {
        return textList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no row is available for reuse, so a new one is inflated and its
        // TextView is cached in the tag. Otherwise the cached holder is read back from the
        // recycled row.
        if(convertView==null){
            convertView = inflater.inflate(R.layout.text_item,parent,false);
            holder = new ViewHolder();
            holder.textStrView = (TextView)convertView.findViewById(R.id.textStr);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }

        holder.textStrView.setText(textList.get(position).getCity());
        return convertView;
    }
    class ViewHolder{
        TextView textStrView;
    }
}
