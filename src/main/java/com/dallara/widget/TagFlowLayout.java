package com.dallara.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式标签布局：子控件从左到右排列，一行放不下就换行。点击子控件回调 OnTagClickListener，
 * 回调返回 false 时被点的子控件成为选中项。
 */
public class TagFlowLayout extends ViewGroup {

	private int mSpacing;
	private int mSelectedIndex = 0;
	private OnTagClickListener mOnTagClickListener;

	public TagFlowLayout(Context context) {
		super(context);
		init();
	}

	public TagFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
	}

	@Override
	public void addView(final View child, int index, LayoutParams params) {
		super.addView(child, index, params);
		child.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = indexOfChild(v);
				int oldPosition = mSelectedIndex;
				if (mOnTagClickListener == null || !mOnTagClickListener.onTagClick(oldPosition, position)) {
					mSelectedIndex = position;
				}
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : widthSize - getPaddingLeft() - getPaddingRight();

		int lineWidth = 0, lineHeight = 0, usedWidth = 0, height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int cw = child.getMeasuredWidth(), ch = child.getMeasuredHeight();
			if (lineWidth > 0 && lineWidth + mSpacing + cw > maxWidth) {
				height += lineHeight + mSpacing;
				lineWidth = 0;
				lineHeight = 0;
			}
			lineWidth += (lineWidth > 0 ? mSpacing : 0) + cw;
			lineHeight = Math.max(lineHeight, ch);
			usedWidth = Math.max(usedWidth, lineWidth);
		}
		height += lineHeight + getPaddingTop() + getPaddingBottom();
		int width = widthMode == MeasureSpec.EXACTLY ? widthSize : usedWidth + getPaddingLeft() + getPaddingRight();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int cw = child.getMeasuredWidth(), ch = child.getMeasuredHeight();
			if (x > getPaddingLeft() && x + cw > maxRight) {
				x = getPaddingLeft();
				y += lineHeight + mSpacing;
				lineHeight = 0;
			}
			child.layout(x, y, x + cw, y + ch);
			x += cw + mSpacing;
			lineHeight = Math.max(lineHeight, ch);
		}
	}

	public int getSelectedIndex() {
		return mSelectedIndex;
	}

	public void setSelectedIndex(int index) {
		mSelectedIndex = index;
	}

	public void setOnTagClickListener(OnTagClickListener listener) {
		mOnTagClickListener = listener;
	}

	public interface OnTagClickListener {
		boolean onTagClick(int oldPosition, int newPosition);
	}
}
