/*
 * Bottom dialog at full screen width showing two horizontal lists: packs and the moulds of the
 * selected pack. Tapping another pack swaps mMouldList to that pack's moulds, resets the mould
 * selection to the first and redraws both lists. Tapping a mould dismisses the dialog and reports
 * the pack and mould indices to the listener. setSelectedIndex has to run before the dialog shows,
 * since the mould adapter reads mMouldList, which only it or a pack tap assigns. Both adapters
 * highlight the selected entry with white text on a green shape.
 */
package com.dallara.diy.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.diy.entity.DiyMouldModel;
import com.dallara.diy.entity.DiyPackModel;
import com.dallara.util.DisplayUtil;
import com.dallara.widget.HorizontialListView;

import java.util.List;

public class PackDialog extends Dialog {

    private LayoutInflater mInflater;
    private BaseActivity mAct;
    private List<DiyPackModel> mPackList;
    private List<DiyMouldModel> mMouldList;
    private PackAdapter mPackAdapter;
    private OnMouldSelectListener mListener;
    /**
     * Indices into mPackList and the current pack's mould list; the adapters compare against them
     * to highlight.
     */
    private int mSelectedPackIndex, mSelectedMouldIndex;
    private MouldAdapter mMouldAdapter;

    public PackDialog(BaseActivity act, List<DiyPackModel> packList, OnMouldSelectListener listener) {
        super(act, R.style.theme_for_share_dialog);
        mAct = act;
        mInflater = act.getLayoutInflater();
        mPackList = packList;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pack_and_mould);
        // Stretches the window to screen width and pins it to the bottom.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = DisplayUtil.screenWPx();
        lp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(true);

        HorizontialListView lvPack = (HorizontialListView) findViewById(R.id.lv_pack);
        HorizontialListView lvMould = (HorizontialListView) findViewById(R.id.lv_mould);
        mPackAdapter = new PackAdapter();
        mMouldAdapter = new MouldAdapter();
        lvPack.setAdapter(mPackAdapter);
        lvMould.setAdapter(mMouldAdapter);

        lvPack.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the already selected pack changes nothing.
                if (mSelectedPackIndex != position) {
                    mSelectedPackIndex = position;
                    mSelectedMouldIndex = 0;
                    mMouldList = mPackList.get(position).getMouldList();
                    mPackAdapter.notifyDataSetChanged();
                    mMouldAdapter.notifyDataSetChanged();
                }
            }
        });
        lvMould.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismisses before notifying, then reports the tapped mould with the current pack.
                dismiss();
                mSelectedMouldIndex = position;
                if (mListener != null) {
                    mListener.onMouldSelect(mSelectedPackIndex, position);
                }
            }
        });
    }


    /**
     * Returns the dialog for chaining; packIndex must be a valid index into the pack list.
     */
    public PackDialog setSelectedIndex(int packIndex, int mouldIndex) {
        mSelectedPackIndex = packIndex;
        mSelectedMouldIndex = mouldIndex;
        mMouldList = mPackList.get(packIndex).getMouldList();
        return PackDialog.this;
    }

    public interface OnMouldSelectListener {
        void onMouldSelect(int packIndex, int mouldIndex);
    }

    /**
     * View holder shared by both adapters and kept in each row's tag to avoid repeated lookups.
     */
    private static class Holder {
        ImageView mIvPic;
        TextView mTvName;
    }

    private class PackAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mPackList.size();
        }

        @Override
        public Object getItem(int position) {
            return mPackList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_pack, parent, false);
                holder = new Holder();
                holder.mIvPic = (ImageView) convertView.findViewById(R.id.iv_pack_thumbnail);
                holder.mTvName = (TextView) convertView.findViewById(R.id.tv_pack_name);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Thumbnail is requested again on every bind, fitted inside the image view.
            Glide.with(mAct).load(mPackList.get(position).getPackImgUrl()).fitCenter().into(holder.mIvPic);
            holder.mTvName.setText(mPackList.get(position).getPackName());
            if (position == mSelectedPackIndex) {
                holder.mTvName.setTextColor(mAct.getResources().getColor(R.color.white));
                holder.mTvName.setBackgroundResource(R.drawable.shape_green1);
            } else {
                holder.mTvName.setTextColor(mAct.getResources().getColor(R.color.text_dark_1));
                // Clearing the background removes a highlight left on a recycled row.
                holder.mTvName.setBackgroundResource(0);
            }
            return convertView;
        }
    }

    private class MouldAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Relies on mMouldList having been set by setSelectedIndex or a pack tap.
            return mMouldList.size();
        }

        @Override
        public Object getItem(int position) {
            return mMouldList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_mould, parent, false);
                holder = new Holder();
                holder.mIvPic = (ImageView) convertView.findViewById(R.id.iv_mould_thumbnail);
                holder.mTvName = (TextView) convertView.findViewById(R.id.tv_mould_name);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            Glide.with(mAct).load(mMouldList.get(position).getThumbnailUrl()).fitCenter().into(holder.mIvPic);
            holder.mTvName.setText(mMouldList.get(position).getMouldName());
            // Selected mould gets the same highlight as the selected pack.
            if (position == mSelectedMouldIndex) {
                holder.mTvName.setTextColor(mAct.getResources().getColor(R.color.white));
                holder.mTvName.setBackgroundResource(R.drawable.shape_green1);
            } else {
                holder.mTvName.setTextColor(mAct.getResources().getColor(R.color.text_dark_1));
                holder.mTvName.setBackgroundResource(0);
            }
            return convertView;
        }
    }
}
