/*
 * Shows a list of gift entries, each with an image, a title, two formatted times and an action
 * label. getView binds one TeaGift per row through a cached Holder and loads the image with Glide.
 * When the entry's event is "yes", the label opens TeaGiftTakeActivity for a result; for any other
 * value it shows the taken style and has no click action.
 */
package com.dallara.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.activity.TeaGiftActivity;
import com.dallara.activity.TeaGiftTakeActivity;
import com.dallara.base.BaseActivity;
import com.dallara.entity.TeaGift;
import com.dallara.util.OnClickUtil;

import java.util.ArrayList;

public class TeaGiftAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private ArrayList<TeaGift> mList;
    private BaseActivity mAct;

    public TeaGiftAdapter(BaseActivity act, ArrayList<TeaGift> list) {
        this.mAct = act;
        // The inflater comes from the activity, so inflated rows use the activity's theme.
        this.mInflater = act.getLayoutInflater();
        this.mList = list;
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
        Holder viewHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_tea_gift, parent, false);
            viewHolder = new Holder();
            convertView.setTag(viewHolder);

            viewHolder.ivGiftPic = convertView.findViewById(R.id.iv_gift_pic);
            viewHolder.tvGiftName = convertView.findViewById(R.id.tv_gift_name);
            viewHolder.tvGetTime = convertView.findViewById(R.id.tv_get_time);
            viewHolder.tvTakeTime = convertView.findViewById(R.id.tv_take_time);
            viewHolder.tvToTake = convertView.findViewById(R.id.tv_to_take);
        } else {
            viewHolder = (Holder) convertView.getTag();
        }
        final TeaGift item = mList.get(position);

        //设置图片和标题
        Glide.with(mAct).load(item.getHeadUrl()).centerCrop().into(viewHolder.ivGiftPic);
        viewHolder.tvGiftName.setText(item.getGiftBagTitle());

        // The times are put into the get_time and take_time string resources as format arguments,
        // so those resources must have a placeholder for each value.
        viewHolder.tvGetTime.setText(mAct.getString(R.string.get_time,item.getCreateTime()));
        viewHolder.tvTakeTime.setText(mAct.getString(R.string.take_time,item.getGainTime()));

        // Only the exact string "yes" shows the take action. Any other value, including a
        // different letter case, falls into the taken branch, and a null event throws
        // NullPointerException.
        if (item.getEvent().equals("yes")){
            viewHolder.tvToTake.setText("领取");
            viewHolder.tvToTake.setBackgroundResource(R.drawable.shape_green1);
            viewHolder.tvToTake.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click is ignored while OnClickUtil.isTooFast returns true, which prevents
                    // the take screen from being opened several times by rapid taps.
                    if (!OnClickUtil.isTooFast()) {
                        Intent intent = new Intent(mAct,TeaGiftTakeActivity.class);
                        intent.putExtra("giftId",item.getOrderId());
                        intent.putExtra("giftUrl",item.getHeadUrl());
                        // The result comes back to the activity with
                        // TeaGiftActivity.REQUEST_CODE_TAKE as its request code.
                        mAct.startActivityForResult(intent,TeaGiftActivity.REQUEST_CODE_TAKE);
                    }
                }
            });
        }else {
            viewHolder.tvToTake.setText("已取");
            viewHolder.tvToTake.setBackgroundResource(R.drawable.shape_gray_2);
            // The listener is cleared because a recycled row may still have the click listener
            // from a previous "yes" entry.
            viewHolder.tvToTake.setOnClickListener(null);
        }

        return convertView;
    }

    /**
     * The Holder is static, so it keeps no reference to the adapter.
     */
    private static class Holder {
        ImageView ivGiftPic;
        TextView tvGiftName;
        TextView tvGetTime;
        TextView tvTakeTime;
        TextView tvToTake;
    }

}
