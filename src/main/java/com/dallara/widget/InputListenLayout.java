/*
 * A RelativeLayout that infers soft keyboard visibility from changes in its height during measure.
 * It reports each change to a listener before measuring as usual.
 */
package com.dallara.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.dallara.util.LogUtil;

public class InputListenLayout extends RelativeLayout {
	private OnSoftKeyboardListener onSoftKeyboardListener;

	public InputListenLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (onSoftKeyboardListener != null) {
			final int newSpec = MeasureSpec.getSize(heightMeasureSpec);
			// Previous measured height; 0 before the first measure pass.
			final int oldSpec = getMeasuredHeight();
			LogUtil.d("input", "new=" + newSpec + "old=" + oldSpec);
			int gap = Math.abs(newSpec - oldSpec);
			// Growth of more than 100 px means the keyboard closed; the oldSpec check skips the
			// first pass up from 0. A shrink of more than 100 px, e.g. 1800 to 1000, means it
			// opened.
			if (gap > 100 && newSpec > oldSpec && oldSpec != 0) {
				LogUtil.d("input", "hide");
				onSoftKeyboardListener.onHidden();
			} else if (gap > 100 && newSpec < oldSpec) {
				LogUtil.d("input", "show");
				onSoftKeyboardListener.onShown();
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

	public final void setOnSoftKeyboardListener(OnSoftKeyboardListener listener) {
		this.onSoftKeyboardListener = listener;
	}

	public interface OnSoftKeyboardListener {
		void onShown();

		void onHidden();
	}
}
