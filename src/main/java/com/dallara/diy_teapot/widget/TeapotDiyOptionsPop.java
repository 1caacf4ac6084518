/*
 * Shows a full-screen popup that lists DIY option categories through DiyOptionsAdapter, with price
 * labels for up to three options and their total. When an option is picked, the adapter's callback
 * recomputes the prices and redraws the list. refresh does the same for changes made from outside
 * to the shared DiyType list.
 */
package com.dallara.diy_teapot.widget;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.diy_teapot.adapter.DiyOptionsAdapter;
import com.dallara.diy_teapot.entity.DiyItemSelectedListener;
import com.dallara.diy_teapot.entity.DiyType;
import com.dallara.util.MoneyDecimalUtil;

import java.util.ArrayList;

public class TeapotDiyOptionsPop extends PopupWindow{
    private BaseAdapter mAdapter;
    private ArrayList<DiyType> mList;
    private boolean mHasPack,mHasDraw,mHasText;
    private TextView tv_price_0,tv_price_1,tv_price_2,tv_price_total;

    public TeapotDiyOptionsPop(BaseActivity act,ArrayList<DiyType> list,boolean hasPack,boolean hasText,boolean hasDraw) {
        View v= LayoutInflater.from(act).inflate(R.layout.pop_teapot_diy,null);
        setContentView(v);
        // -1 is MATCH_PARENT, so the popup fills the window in both directions.
        setWidth(-1);
        setHeight(-1);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(act.getResources().getColor(R.color.white)));
        setOutsideTouchable(true);
        update();
        tv_price_0=(TextView)v.findViewById(R.id.tv_price_0);
        tv_price_1=(TextView)v.findViewById(R.id.tv_price_1);
        tv_price_2=(TextView)v.findViewById(R.id.tv_price_2);
        tv_price_total=(TextView)v.findViewById(R.id.tv_price_total);
        mList=list;
        mHasPack=hasPack;
        mHasText=hasText;
        mHasDraw=hasDraw;
        // Runs before mAdapter is created, which is allowed because refreshPrice only touches the
        // text views.
        refreshPrice();

        ListView scroll= (ListView) v.findViewById(R.id.list_view);
        mAdapter=new DiyOptionsAdapter(act, list, new DiyItemSelectedListener() {
            @Override
            public void onSelected() {
                refreshPrice();
                mAdapter.notifyDataSetChanged();
            }
        });
        scroll.setAdapter(mAdapter);
    }

    /**
     * Clamps index to the last element, so with a two-item list index 2 reads item 1. An empty
     * list ends at get(-1) and throws.
     */
    private double getPrice(ArrayList<DiyType> list,int index){
        int size=list.size();
        while (index>=size){
            index--;
        }
        return list.get(index).getPrice();
    }

    /**
     * Each flag reads a fixed list slot: pack reads 0, text reads 1 and draw reads 2, clamped by
     * getPrice. A disabled option is hidden and adds 0. For example, with pack at 12.0, text off
     * and draw at 30.5, the labels show ￥12.0 and ￥30.5, and the total is MoneyDecimalUtil.sum of
     * 12.0, 0 and 30.5.
     */
    private void refreshPrice(){
        double priceOption0=0,priceOption1=0,priceOption2=0;
        if(mHasPack){
            priceOption0=getPrice(mList,0);
            tv_price_0.setText("￥"+priceOption0);
        }else {
            tv_price_0.setVisibility(View.GONE);
        }
        if(mHasText){
            priceOption1=getPrice(mList,1);
            tv_price_1.setText("￥"+priceOption1);
        }else {
            tv_price_1.setVisibility(View.GONE);
        }
        if(mHasDraw){
            priceOption2=getPrice(mList,2);
            tv_price_2.setText("￥"+priceOption2);
        }else {
            tv_price_2.setVisibility(View.GONE);
        }
        tv_price_total.setText("￥"+ MoneyDecimalUtil.sum(priceOption0,MoneyDecimalUtil.sum(priceOption1,priceOption2)));
    }

    /**
     * Used when selections on the shared DiyType list are changed outside the popup, so the list
     * and prices catch up.
     */
    public void refresh() {
        mAdapter.notifyDataSetChanged();
        refreshPrice();
    }
}
