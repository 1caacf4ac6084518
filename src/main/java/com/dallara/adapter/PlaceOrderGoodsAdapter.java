/*
 * Lists the goods about to be ordered and lets the buyer type a message on rows flagged as a
 * shop's last item, writing each edit straight back into that GoodsForOrder. Because rows are
 * recycled, each bind removes the row's previous TextWatcher before filling the EditText, then
 * attaches a new watcher bound to the current item. mCurrSelectedPos records which row's message
 * box was last touched, so after the list redraws, focus and the cursor go back to that box.
 */
package com.dallara.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.entity.GoodsForOrder;

import java.util.ArrayList;

public class PlaceOrderGoodsAdapter extends BaseAdapter {
    private BaseActivity mAct;
    private ArrayList<GoodsForOrder> mList;
    private LayoutInflater mInflater;
    /**
     * Position of the message box last touched; -1 matches no row, so no box takes focus until one
     * is touched.
     */
    private int mCurrSelectedPos = -1;

    public PlaceOrderGoodsAdapter(BaseActivity act, ArrayList<GoodsForOrder> list) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_place_order_goods, parent, false);
            viewHolder = new Holder();
            convertView.setTag(viewHolder);
            viewHolder.ivGoodsPic = (ImageView) convertView.findViewById(R.id.iv_goods_pic);
            viewHolder.tvDiyFlag = (TextView) convertView.findViewById(R.id.tv_diy_flag);
            viewHolder.tvGoodsName = (TextView) convertView.findViewById(R.id.tv_goods_name);
            viewHolder.tvDescribe = (TextView) convertView.findViewById(R.id.tv_describe);
            viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
            viewHolder.tvBuyCount = (TextView) convertView.findViewById(R.id.tv_buy_count);
            viewHolder.etLeaveMsg = (EditText) convertView.findViewById(R.id.et_leave_msg);
            viewHolder.vdBelowLeaveMsg = convertView.findViewById(R.id.vd_below_leave_msg);
        } else {
            viewHolder = (Holder) convertView.getTag();
        }
        final GoodsForOrder goods = mList.get(position);
        Glide.with(mAct).load(goods.getGoodsImgUrlOne()).placeholder(R.drawable.default_tea_product).centerCrop().into(viewHolder.ivGoodsPic);
        // The tag is hidden only when getBigSpec is 1, and shown for every other value.
        viewHolder.tvDiyFlag.setVisibility(goods.getBigSpec() == 1 ? View.GONE : View.VISIBLE);
        viewHolder.tvGoodsName.setText(goods.getGoodsName());
        viewHolder.tvDescribe.setText(goods.getGoodsDes());
        viewHolder.tvPrice.setText("￥" + goods.getPrice());
        viewHolder.tvBuyCount.setText("x" + goods.getBuyCount());

        // This must run before setText below. Otherwise the watcher still tied to the row's
        // previous item would copy this item's message into that item, and each reuse of the row
        // would stack one more watcher.
        if (viewHolder.leaveMsgWatcher != null) {
            viewHolder.etLeaveMsg.removeTextChangedListener(viewHolder.leaveMsgWatcher);
        }
        if (goods.isShopLast()) {
            viewHolder.etLeaveMsg.setVisibility(View.VISIBLE);
            viewHolder.vdBelowLeaveMsg.setVisibility(View.VISIBLE);
            viewHolder.etLeaveMsg.setText(goods.getLeaveMsg());
        } else {
            // The hidden box keeps whatever text it had. That text is not copied anywhere, because
            // the new watcher is added after this point and only reacts to later edits.
            viewHolder.etLeaveMsg.setVisibility(View.GONE);
            viewHolder.vdBelowLeaveMsg.setVisibility(View.GONE);
        }

        // Gives focus back to the box last touched and puts the cursor at the end of its stored
        // message; a 5-character message puts the cursor at index 5.
        if (mCurrSelectedPos == position) {
            viewHolder.etLeaveMsg.requestFocus();
            viewHolder.etLeaveMsg.setSelection(goods.getLeaveMsg().length());
        }

        // Returns false so the EditText still handles the touch itself. The listener only records
        // the position captured by this bind.
        viewHolder.etLeaveMsg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mCurrSelectedPos = position;
                return false;
            }
        });
        // Kept in the Holder so the next bind of this row can remove it. It captures the current
        // goods object, so typing here updates only that item.
        viewHolder.leaveMsgWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                goods.setLeaveMsg(s.toString());
            }
        };
        viewHolder.etLeaveMsg.addTextChangedListener(viewHolder.leaveMsgWatcher);
        return convertView;
    }

    /**
     * Besides the child views, holds the watcher currently attached to etLeaveMsg.
     */
    private static class Holder {
        ImageView ivGoodsPic;
        TextView tvDiyFlag;
        TextView tvGoodsName;
        TextView tvDescribe;
        TextView tvPrice;
        TextView tvBuyCount;
        EditText etLeaveMsg;
        View vdBelowLeaveMsg;
        TextWatcher leaveMsgWatcher;
    }
}
