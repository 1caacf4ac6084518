/*
 * A LinearLayout whose height is always set to its width times a ratio read once from the
 * heightProportionToWidth styleable, with a default of 1 giving a square.
 */
package com.dallara.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.norveren.activity.R;

public class ProportionLinearLayout extends LinearLayout {
    private float heightProportion;

    public ProportionLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray taArray = context.obtainStyledAttributes(attrs, R.styleable.heightProportionToWidth, 0, 0);
        heightProportion = taArray.getFloat(0, 1f);
        taArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The parent's height spec is dropped. For example, width 400 at ratio 0.75 yields an
        // EXACTLY height of 300, and the int cast truncates any fraction.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) (width * heightProportion), MeasureSpec.EXACTLY));
    }
}
