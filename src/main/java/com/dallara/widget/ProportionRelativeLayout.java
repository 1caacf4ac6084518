/*
 * A RelativeLayout whose height always becomes its measured width times the
 * heightProportionToWidth ratio, which is 1 when the attribute is unset.
 */
package com.dallara.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.norveren.activity.R;

public class ProportionRelativeLayout extends RelativeLayout {
	private float heightProportion;

	public ProportionRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray taArray = context.obtainStyledAttributes(attrs,
				R.styleable.heightProportionToWidth, 0, 0);
		heightProportion = taArray.getFloat(0, 1f);
		taArray.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The height spec is built from the width alone. For example, 300 × 1.5 gives EXACTLY 450,
		// and the incoming height spec is unused.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
				(int) (width * heightProportion), MeasureSpec.EXACTLY));
	}
}
