/*
 * Lays out tag names as fixed-size text cells in a three-column grid sized to the screen width.
 * initChildTag replaces all cells with one per string, storing the string as the view's tag. A
 * click reports that string through onTagSelectListener, and when deletion is enabled before the
 * call, a long click asks for confirmation, then removes the tag from LocalTagDBManager and the
 * cell from the grid.
 */
package com.dallara.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import com.norveren.activity.R;
import com.dallara.db.LocalTagDBManager;
import com.dallara.util.DisplayUtil;

import java.util.ArrayList;

/**
 * 标签网格布局
 * 
 * 
 */
public class TagGridLayout extends GridLayout {

	private boolean deletable;
	private onTagSelectListener mTagSelectListener;

	private View.OnClickListener mListener;
	private View.OnLongClickListener mLongClickListener;

	// 单位px
	private int offset;
	private int item_width;
	private int item_height;

	public TagGridLayout(Context context) {
		super(context);

		offset = DisplayUtil.dip2px(getContext(), 5);
		// Three cells each have a left and right margin (6 offsets) and the grid has left and
		// right padding (2 offsets), hence 8; e.g. screen 1080 px, offset 15 px gives (1080-120)/3
		// = 320 px per cell.
		item_width = (DisplayUtil.screenWPx() - offset * 8) / 3;
		item_height = DisplayUtil.dip2px(getContext(), 35);

		setPadding(offset, offset, offset, offset);
		setColumnCount(3);
	}

	public TagGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Sizes are left unset in the layout editor, where the screen helpers are not used.
		if (!isInEditMode()) {
			offset = DisplayUtil.dip2px(getContext(), 5);
			item_width = (DisplayUtil.screenWPx() - offset * 8) / 3;
			item_height = DisplayUtil.dip2px(getContext(), 35);

			setPadding(offset, offset, offset, offset);
			setColumnCount(3);
		}
	}

	/**
	 * 设置是否能删除
	 * 
	 * @param deletable
	 */
	public void setDeletable(boolean deletable) {
		this.deletable = deletable;
	}

	/**
	 * 设置标签选择监听
	 * 
	 * @param listener
	 */
	public void setOnTagSelectListener(onTagSelectListener listener) {
		mTagSelectListener = listener;
	}

	/**
	 * 调用该方法进行子标签的添加
	 * 
	 * @param array
	 */
	public void initChildTag(ArrayList<String> array) {
		// 清空所有的view，准备重新添加
		removeAllViews();

		// The listeners are created once and shared by all cells, reading the text from each
		// view's tag.
		if (mListener == null) {
			mListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String tag = (String) v.getTag();
					if (mTagSelectListener != null) {
						mTagSelectListener.onTagSelect(tag);
					}
				}
			};
		}

		// Deletion must be enabled before this call, since only cells built while deletable get
		// the long-click listener.
		if (deletable && mLongClickListener == null) {
			mLongClickListener = new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(final View v) {
					final String tag = (String) v.getTag();
					final View tmpView = v;
					new AlertDialog.Builder(getContext())
							.setPositiveButton("删除该标签",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											LocalTagDBManager.getInstance()
													.deleteTag(tag);
											removeView(tmpView);
										}
									}).create().show();
					return true;
				}
			};
		}

		for (String text : array) {
			TextView tv = new TextView(getContext());
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(getResources().getColor(R.color.text_dark_1));
			tv.setBackgroundResource(R.drawable.tag_bg);
			tv.setTextSize(16);
			tv.setText(text);

			LayoutParams lp = new LayoutParams();
			lp.width = item_width;
			lp.height = item_height;
			lp.topMargin = offset;
			lp.leftMargin = offset;
			lp.rightMargin = offset;
			lp.bottomMargin = offset;
			addView(tv, lp);

			tv.setOnClickListener(mListener);
			if (deletable) {
				tv.setOnLongClickListener(mLongClickListener);
			}

			tv.setTag(text);
		}

	}

	public interface onTagSelectListener {
		public void onTagSelect(String tag);
	}
}
