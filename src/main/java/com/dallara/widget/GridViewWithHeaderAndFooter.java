/*
 * Puts full-width header rows above a GridView's items. The wrapping HeaderAdapter reports headers
 * × columns extra positions, returns the header view in a row's first slot and invisible
 * placeholders in the rest, and shifts every later position back onto the wrapped adapter. Header
 * and column counts are read on each call, so the slot count follows them. Item clicks are shifted
 * by the same slot count before they reach the caller's listener.
 */
package com.dallara.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * 可以加头部的 GridView：每个头部占一整行（该行其余格子为空白占位）。
 * 点击回调里的 position 已减去头部所占的格子，直接对应原适配器的位置。
 */
public class GridViewWithHeaderAndFooter extends GridView {

	private ArrayList<FullWidthLayout> mHeaders = new ArrayList<FullWidthLayout>();
	/**
	 * Zero means no explicit count; AUTO_FIT and other non-positive values also fall back to the
	 * grid's current count.
	 */
	private int mRequestedNumColumns;
	private HeaderAdapter mHeaderAdapter;

	public GridViewWithHeaderAndFooter(Context context) {
		super(context);
	}

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setNumColumns(int numColumns) {
		// 父类构造函数里就会调用，此时字段尚未初始化，所以 mRequestedNumColumns 不带初始值
		super.setNumColumns(numColumns);
		mRequestedNumColumns = numColumns;
	}

	private int columns() {
		if (mRequestedNumColumns > 0) {
			return mRequestedNumColumns;
		}
		// Never below one, so slot counts and the divisions in getView never use zero columns.
		return Math.max(1, getNumColumns());
	}

	/** 在 setAdapter 之前调用 */
	public void addHeaderView(View v) {
		FullWidthLayout container = new FullWidthLayout(getContext());
		container.addView(v);
		// The adapter reads this shared list, so the new header changes the slot count at once.
		mHeaders.add(container);
		if (mHeaderAdapter != null) {
			mHeaderAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// A null adapter clears the grid without wrapping.
		mHeaderAdapter = adapter == null ? null : new HeaderAdapter(adapter);
		super.setAdapter(mHeaderAdapter);
	}

	@Override
	public void setOnItemClickListener(final OnItemClickListener listener) {
		if (listener == null) {
			super.setOnItemClickListener(null);
			return;
		}
		super.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With 2 headers and 3 columns there are 6 slots: position 7 reaches the listener
				// as 1, and positions 0 to 5 are dropped. The id is passed on unchanged.
				int realPosition = position - mHeaders.size() * columns();
				if (realPosition >= 0) {
					listener.onItemClick(parent, view, realPosition, id);
				}
			}
		});
	}

	/** 占满整行宽度的头部容器 */
	private class FullWidthLayout extends FrameLayout {

		FullWidthLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Forces the header to the grid's inner width, so it spans every column rather than
			// just the first.
			int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth()
					- GridViewWithHeaderAndFooter.this.getPaddingLeft()
					- GridViewWithHeaderAndFooter.this.getPaddingRight();
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			// Shifts the view from where the grid placed it to the left padding, so the header
			// lines up with the grid's content edge.
			int realLeft = GridViewWithHeaderAndFooter.this.getPaddingLeft();
			if (left != realLeft) {
				offsetLeftAndRight(realLeft - left);
			}
			super.onLayout(changed, left, top, right, bottom);
		}
	}

	/** 头部所在行的空白格子，高度与头部相同 */
	private static class PlaceHolder extends View {
		private View mHeader;

		PlaceHolder(Context context, View header) {
			super(context);
			mHeader = header;
			setVisibility(INVISIBLE);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Takes its height from the header in the same row, so the whole row matches the
			// header's height.
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mHeader.getMeasuredHeight());
		}
	}

	private class HeaderAdapter extends android.widget.BaseAdapter {
		private ListAdapter mAdapter;

		/**
		 * Counts outside observers, so the wrapped adapter carries one inner observer, added with
		 * the first outside observer and removed with the last.
		 */
		private int mObserverCount;
		private final DataSetObserver mObserver = new DataSetObserver() {
				@Override
				public void onChanged() {
					// Passes the wrapped adapter's changes on to this adapter's own observers.
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			};

		HeaderAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			super.registerDataSetObserver(observer);
			if (mObserverCount++ == 0) {
				mAdapter.registerDataSetObserver(mObserver);
			}
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			super.unregisterDataSetObserver(observer);
			if (--mObserverCount == 0) {
				mAdapter.unregisterDataSetObserver(mObserver);
			}
		}

		private int headerSlots() {
			return mHeaders.size() * columns();
		}

		@Override
		public int getCount() {
			return headerSlots() + mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			int slots = headerSlots();
			// Header slots hold no item: getItem returns null and getItemId returns -1.
			return position < slots ? null : mAdapter.getItem(position - slots);
		}

		@Override
		public long getItemId(int position) {
			int slots = headerSlots();
			return position < slots ? -1 : mAdapter.getItemId(position - slots);
		}

		@Override
		public boolean areAllItemsEnabled() {
			// False because the header slots are disabled.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			int slots = headerSlots();
			// Header slots always report disabled; other positions defer to the wrapped adapter.
			return position >= slots && mAdapter.isEnabled(position - slots);
		}

		@Override
		public int getViewTypeCount() {
			// Header slots are not counted here, since they use the special header-or-footer type.
			return mAdapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			int slots = headerSlots();
			// 头部和占位格不进回收池，每次布局都重新取得并测量，头部高度变化时占位格跟着变
			return position < slots ? ITEM_VIEW_TYPE_HEADER_OR_FOOTER : mAdapter.getItemViewType(position - slots);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int slots = headerSlots();
			if (position < slots) {
				// The row index picks the header: with 3 columns, positions 0 to 2 belong to
				// header 0 and 3 to 5 to header 1; only the first slot of each row returns the
				// header itself.
				FullWidthLayout header = mHeaders.get(position / columns());
				if (position % columns() == 0) {
					return header;
				}
				// A new placeholder is built on every call, since views of this type are not
				// recycled.
				return new PlaceHolder(getContext(), header);
			}
			return mAdapter.getView(position - slots, convertView, parent);
		}
	}
}
