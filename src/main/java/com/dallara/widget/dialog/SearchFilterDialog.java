/*
 * Lets the user pick one type tag and one price tag from two TagFlowLayout rows, then passes both
 * positions to a SureListener on confirm. The chosen positions live in static fields, so every new
 * instance opens with the last confirmed choice, and callers can preset them through the static
 * setters. onCreate styles the child views by hand: child 0 of each row is drawn unselected, then
 * the stored position is drawn selected and handed to the layout through setSelectedIndex. Each
 * later tag click swaps the styles of the old and new child.
 */
package com.dallara.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.norveren.activity.R;
import com.dallara.util.DisplayUtil;
import com.dallara.widget.TagFlowLayout;

/**
 * 条件过滤筛选Dialog
 */

public class SearchFilterDialog extends Dialog {

    /**
     * Called on confirm with both chosen positions; may be null, in which case confirm only closes
     * the dialog.
     */
    private SureListener sureListener; //点击确定时监听器

    /**
     * Shared by all instances for the life of the process. Both values must be valid child
     * positions in their layouts, otherwise getChildAt yields null and the styling calls below
     * fail.
     */
    private static int typeIndex = 0, priceIndex = 0;//类型和价格的选择位置 默认0

    public SearchFilterDialog(Context context) {
        super(context, R.style.theme_for_share_dialog);
    }

    /**
     * Static, so the value is picked up by the next dialog whose onCreate runs, not by one already
     * built.
     */
    public static void setPriceIndex(int priceIndex) {
        SearchFilterDialog.priceIndex = priceIndex;
    }

    public static void setTypeIndex(int typeIndex) {
        SearchFilterDialog.typeIndex = typeIndex;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_search_filter);
        //设置宽度
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = DisplayUtil.screenWPx();
        params.gravity = Gravity.TOP;
        getWindow().setAttributes(params);
        TextView tv_cancle = (TextView) findViewById(R.id.tv_cancle);
        TextView tv_sure = (TextView) findViewById(R.id.tv_sure);
        final TagFlowLayout layout_type = (TagFlowLayout) findViewById(R.id.layout_type);
        final TagFlowLayout layout_price = (TagFlowLayout) findViewById(R.id.layout_price);

        // Child 0 is styled unselected first and the stored child selected second. When the stored
        // position is 0, the second step wins and the first tag still ends up selected.
        final TextView tvTypeAll = (TextView) layout_type.getChildAt(0);//“全部”类型按钮
        final TextView tvTypeSelected = (TextView) layout_type.getChildAt(typeIndex);//已选定的“类型”按钮
        final TextView tvPriceAll = (TextView) layout_price.getChildAt(0);//“全部”价格按钮
        final TextView tvPriceSelected = (TextView) layout_price.getChildAt(priceIndex);//已选定的“价格”按钮

        //类型的“全部”，先设为未选中样式
        tvTypeAll.setBackgroundResource(R.drawable.shape_gray_frame);
        tvTypeAll.setTextColor(getContext().getResources().getColor(R.color.color_666666));

        //类型已选定的，初始化为选中样式
        tvTypeSelected.setBackgroundResource(R.drawable.shape_green1);
        tvTypeSelected.setTextColor(getContext().getResources().getColor(R.color.white));

        //价格的“全部”，先设为未选中样式
        tvPriceAll.setBackgroundResource(R.drawable.shape_gray_frame);
        tvPriceAll.setTextColor(getContext().getResources().getColor(R.color.color_666666));

        //价格已选定的，初始化为选中样式
        tvPriceSelected.setBackgroundResource(R.drawable.shape_green1);
        tvPriceSelected.setTextColor(getContext().getResources().getColor(R.color.white));

        //“类型/价格”tag默认选中
        layout_type.setSelectedIndex(typeIndex);
        layout_price.setSelectedIndex(priceIndex);

        tv_cancle.setOnClickListener(new View.OnClickListener() {//取消按钮
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        tv_sure.setOnClickListener(new View.OnClickListener() {//确定按钮
            @Override
            public void onClick(View view) {
                // The dialog closes on confirm in every case. The static positions are updated and
                // the callback fires only when a listener is set, so without one the next dialog
                // reopens on the previous choice.
                dismiss();
                if (sureListener != null) {
                    typeIndex = layout_type.getSelectedIndex();
                    priceIndex = layout_price.getSelectedIndex();
                    sureListener.conditionSure(typeIndex, priceIndex);
                }
            }
        });

        layout_type.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {//点击“类型”tag
            @Override
            public boolean onTagClick(int oldPosition, int newPosition) {
                /**
                 * oldPosition（之前选择的位置），newPosition（新选择的位置）：
                 * 也就是已选定的按钮位置
                 */
                if (oldPosition != newPosition) {
                    TextView oldTv = (TextView) layout_type.getChildAt(oldPosition);//之前选择的按钮
                    oldTv.setBackgroundResource(R.drawable.shape_gray_frame);
                    oldTv.setTextColor(getContext().getResources().getColor(R.color.color_666666));

                    TextView newTv = (TextView) layout_type.getChildAt(newPosition);//新选择的按钮
                    newTv.setBackgroundResource(R.drawable.shape_green1);
                    newTv.setTextColor(getContext().getResources().getColor(R.color.white));
                }
                return false;
            }
        });

        layout_price.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {//点击“价格”tag
            @Override
            public boolean onTagClick(int oldPosition, int newPosition) {
                // Same swap as the type row, applied to the price row's children.
                if (oldPosition != newPosition) {
                    TextView oldTv = (TextView) layout_price.getChildAt(oldPosition);
                    oldTv.setBackgroundResource(R.drawable.shape_gray_frame);
                    oldTv.setTextColor(getContext().getResources().getColor(R.color.color_666666));

                    TextView newTv = (TextView) layout_price.getChildAt(newPosition);
                    newTv.setBackgroundResource(R.drawable.shape_green1);
                    newTv.setTextColor(getContext().getResources().getColor(R.color.white));
                }

                return false;
            }
        });

    }

    //设置确定的监听器
    public void setSureListener(SureListener sureListener) {
        this.sureListener = sureListener;
    }

    /**
     * Receives the confirmed positions; for example, conditionSure(2, 0) means the third type tag
     * is chosen and price stays on its first tag.
     */
    public interface SureListener {
        //两个参数分别为，类型的选择位置，价格的选择位置
        void conditionSure(int typeIndex, int priceIndex);
    }
}
