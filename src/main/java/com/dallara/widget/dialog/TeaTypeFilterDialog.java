/*
 * Shows one row of tea type tags, pushed down from the top of the screen by a caller-given offset.
 * It reports the tapped tag's position and matching TYPES label to an OnTypeSelectedListener, then
 * closes. onCreate restyles the layout's current selection and the requested selectedIndex when
 * the two differ. Any later tag tap fires the callback and dismisses, including a tap on the tag
 * that is already selected.
 */
package com.dallara.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.norveren.activity.R;
import com.dallara.util.DisplayUtil;
import com.dallara.widget.TagFlowLayout;

/**
 * 茶品类型过滤筛选Dialog
 */
public class TeaTypeFilterDialog extends Dialog {
    /**
     * Labels indexed by tag position; onTagClick reads this array with newPosition, so the tag row
     * may hold at most these eleven children.
     */
    private static final String[] TYPES = {"", "绿茶", "红茶", "乌龙茶", "黑茶", "白茶", "黄茶", "花茶", "茶具",
            "文玩", "其他"};
    private OnTypeSelectedListener mSelectedListener;

    /**
     * With TOP gravity, this value is assigned to params.y and moves the window down by that many
     * pixels.
     */
    private int topshifting;
    /**
     * Requested tag position, read only in onCreate and used there to pick which child to style as
     * selected.
     */
    private int selectedIndex;

    public TeaTypeFilterDialog(Context context, int topshifting, int selectedIndex) {
        super(context, R.style.theme_for_share_dialog);
        this.topshifting = topshifting;
        this.selectedIndex = selectedIndex;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tea_type_filter);
        //设置宽度
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = DisplayUtil.screenWPx();
        params.gravity = Gravity.TOP;
        params.y = topshifting;
        getWindow().setAttributes(params);
        setCanceledOnTouchOutside(true);

        final TagFlowLayout layout_type = (TagFlowLayout) findViewById(R.id.layout_type);
        // Restyles only when the requested index differs from the layout's current one: the
        // current child is framed gray and the requested child turns green.
        if (selectedIndex != layout_type.getSelectedIndex()) {
            TextView oldTv = (TextView) layout_type.getChildAt(layout_type.getSelectedIndex());
            oldTv.setBackgroundResource(R.drawable.shape_gray_frame);
            oldTv.setTextColor(getContext().getResources().getColor(R.color.color_666666));

            TextView newTv = (TextView) layout_type.getChildAt(selectedIndex);
            newTv.setBackgroundResource(R.drawable.shape_green1);
            newTv.setTextColor(getContext().getResources().getColor(R.color.white));
        }

        layout_type.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {//点击“类型”tag
            @Override
            public boolean onTagClick(int oldPosition, int newPosition) {
                // Fires on every tap and then dismisses.
                if (mSelectedListener != null) {
                    mSelectedListener.onSelect(newPosition, TYPES[newPosition]);
                }
                dismiss();
                return false;
            }
        });

    }

    /**
     * Has an effect only if called before onCreate, the only place the value is read.
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    public void setOnSelectedListener(OnTypeSelectedListener listener) {
        this.mSelectedListener = listener;
    }

    /**
     * 选择了茶品类型的回调
     */
    public interface OnTypeSelectedListener {
        void onSelect(int position, String type);
    }
}
