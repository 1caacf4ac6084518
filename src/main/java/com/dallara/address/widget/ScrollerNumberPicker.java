/*
 * Vertical wheel view that draws IPicker texts as rows of unitHeight pixels and treats the row
 * crossing the view's middle band as selected. A drag sets a temporary offset on every row. On
 * release the offsets are folded into y, and a Handler animates the remaining distance in steps of
 * speed pixels until the selected row's top meets the band's top. It then reports that row through
 * OnSelectListener. setData rebuilds the rows, setDefault jumps straight to a row, and touches are
 * ignored while the snap runs.
 */
package com.dallara.address.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.norveren.activity.R;

import java.util.ArrayList;
import java.util.List;

public class ScrollerNumberPicker extends View {
	private static final int REFRESH_VIEW = 0x001;
	/**
	 * Used as the delay in milliseconds between animation steps, not as a message code.
	 */
	private static final int REFRESH_VIEW_DELAY = 0x002;

	/**
	 * Pixels moved per animation step.
	 */
	private static final int speed = 3;
	/**
	 * True from release until the snap finishes; touches are swallowed in that time.
	 */
	private boolean isAutoScrolling = false;
	private int downY;
	private ArrayList<ItemObject> itemList = new ArrayList<ItemObject>();
	private ArrayList<IPicker> dataList = new ArrayList<IPicker>();
	private Paint linePaint;
	private Paint textPaint;
	private Rect textRect;
	private int lineColor = Color.BLACK;
	private float normalFont = 14;
	private float selectedFont = 22;
	private int unitHeight = 50;
	/**
	 * Visible row count; the view's height is itemNumber times unitHeight.
	 */
	private int itemNumber = 7;
	private int normalColor = Color.BLACK;
	private int selectedColor = Color.RED;
	private float maskHight = 48;
	private float controlHeight;
	private float controlWidth;
	private boolean isEnable = true;
	/**
	 * Remaining snap distance in pixels and its direction, both set by actionUp.
	 */
	private int autoMoveDistance = 1;
	private int autoMoveDistanceSign = 1;
	/**
	 * When true, a release that leaves no row in the band pulls the nearest end of the list back
	 * in.
	 */
	private boolean noEmpty = false;
	/**
	 * Set while rows are rebuilt, so drawList skips drawing.
	 */
	private boolean isClearing = false;

	public ScrollerNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
		initData();
	}

	public ScrollerNumberPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
		initData();
	}

	// Steps the snap-back animation until the selected item is centered
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_VIEW:
				// Subtracts first, so the last step moves only the leftover. Example: distance 7
				// with speed 3 moves 3, then 3, then leaves 7-3-3-3 = -2, so the final move is
				// -2+3 = 1, for 7 in total.
				autoMoveDistance -= speed;
				if (autoMoveDistance > 0) {
					for (ItemObject item : itemList) {
						item.newY(autoMoveDistanceSign * speed);

					}
					invalidate();
					sendEmptyMessageDelayed(REFRESH_VIEW, REFRESH_VIEW_DELAY);
				} else {
					removeMessages(REFRESH_VIEW);
					for (ItemObject item : itemList) {
						item.newY(autoMoveDistanceSign * (autoMoveDistance + speed));
					}
					invalidate();
					isAutoScrolling = false;
					noEmpty();
					for (ItemObject item : itemList) {
						if (item.isSelectedExactly()) {
							if (onSelectListener != null) {
								onSelectListener.endSelect(item.id, item.itemText);
							}
							break;
						}
					}
				}
				break;
			}
		};
	};

	private void init(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NumberPicker);
		// An absent itemHeight attribute gives 32, replacing the field's initial 50.
		unitHeight = (int) typedArray.getDimension(R.styleable.NumberPicker_itemHeight, 32);
		normalFont = typedArray.getDimension(R.styleable.NumberPicker_normalFontSize, 14);
		selectedFont = typedArray.getDimension(R.styleable.NumberPicker_selectedFontSize, 22);
		itemNumber = typedArray.getInt(R.styleable.NumberPicker_itemNumber, 7);
		normalColor = typedArray.getColor(R.styleable.NumberPicker_normalItemColor, Color.BLACK);
		selectedColor = typedArray.getColor(R.styleable.NumberPicker_SelectedItemColor, Color.RED);
		lineColor = typedArray.getColor(R.styleable.NumberPicker_lineColor, Color.BLACK);
		maskHight = typedArray.getDimension(R.styleable.NumberPicker_maskHight, 48);
		noEmpty = typedArray.getBoolean(R.styleable.NumberPicker_noEmpty, false);
		isEnable = typedArray.getBoolean(R.styleable.NumberPicker_isEnable, true);
		typedArray.recycle();

		// Fixed height that onMeasure enforces. Example: 7 rows of 32 pixels give 224.
		controlHeight = itemNumber * unitHeight;

		linePaint = new Paint();
		linePaint.setColor(lineColor);
		linePaint.setAntiAlias(true);
		linePaint.setStrokeWidth(1);

		textPaint = new Paint();
		textPaint.setAntiAlias(true);

		textRect = new Rect();
	}

	private void initData() {
		isClearing = true;
		itemList.clear();
		for (int i = 0; i < dataList.size(); i++) {
			ItemObject itmItemObject = new ItemObject();
			itmItemObject.id = i;
			itmItemObject.itemText = dataList.get(i).getText();
			itmItemObject.x = 0;
			// Rows stack from the top, so row i starts at unitHeight*i, and id is the row's index
			// into dataList.
			itmItemObject.y = unitHeight * i;
			itemList.add(itmItemObject);
		}
		isClearing = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Forces the height exactly, while the width follows the parent's spec.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) controlHeight, MeasureSpec.EXACTLY));
		controlWidth = getMeasuredWidth();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawLine(canvas);
		drawList(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnable)
			return true;
		if (isAutoScrolling) {
			return true;
		}
		int eventY = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Drag offsets are measured from this point. item.move replaces rather than adds, so
			// each MOVE sets the total offset so far.
			downY = (int) event.getY();
			break;
		case MotionEvent.ACTION_UP:
			actionUp(eventY - downY);
			break;
		case MotionEvent.ACTION_MOVE:
			for (ItemObject item : itemList) {
				item.move(eventY - downY);
			}
			invalidate();
			break;
		}
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Drops pending animation steps so the handler stops after detachment.
		handler.removeMessages(REFRESH_VIEW);
		super.onDetachedFromWindow();
	}

	private void drawLine(Canvas canvas) {
		// Two lines mark the selection band, half a row above and below the middle, each drawn 2
		// pixels inward.
		canvas.drawLine(0, controlHeight / 2 - unitHeight / 2 + 2, controlWidth,
				controlHeight / 2 - unitHeight / 2 + 2, linePaint);
		canvas.drawLine(0, controlHeight / 2 + unitHeight / 2 - 2, controlWidth, controlHeight / 2 + unitHeight / 2 - 2,
				linePaint);
	}

	private void drawList(Canvas canvas) {
		if (isClearing) {
			return;
		}
		try {
			for (ItemObject itemObject : itemList) {
				itemObject.drawSelf(canvas);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Commits the drag into y, finds the row in the band and its distance to the snap position,
	 * then starts the animation. If no row is in the band, move stays 0, and the first handler
	 * step just ends the scroll and runs noEmpty.
	 */
	private void actionUp(int _move) {
		int move = 0;
		for (ItemObject item : itemList) {
			item.newY(_move);
		}
		invalidate();

		for (int i = 0; i < itemList.size(); i++) {
			if (itemList.get(i).isSelectedExactly()) {
				move = (int) itemList.get(i).moveToSelected();
				break;
			}
		}

		autoMoveDistance = Math.abs(move);
		autoMoveDistanceSign = move >= 0 ? 1 : -1;
		isAutoScrolling = true;
		handler.sendEmptyMessage(REFRESH_VIEW);
	}

	// When nothing sits in the selection band, pull the nearest end of the list back into it
	private void noEmpty() {
		if (!noEmpty) {
			return;
		}
		boolean hasSelected = false;
		for (ItemObject item : itemList) {
			if (item.isSelectedExactly()) {
				hasSelected = true;
				break;
			}
		}
		if (!hasSelected) {
			// A negative distance means the first row lies below the snap position, so the list
			// was pulled down past its top. Otherwise the last row is brought back to the band.
			int distance = (int) itemList.get(0).moveToSelected();
			if (distance < 0) {
				defaultMove(distance);
			} else {
				distance = (int) itemList.get(itemList.size() - 1).moveToSelected();
				defaultMove(distance);
			}
		}
	}

	/**
	 * Shifts every row at once without animation, then reports the row now in the band. setDefault
	 * relies on this.
	 */
	private void defaultMove(int distance) {
		for (ItemObject item : itemList) {
			item.newY(distance);
		}
		invalidate();

		for (ItemObject item : itemList) {
			if (item.isSelectedExactly()) {
				if (onSelectListener != null) {
					onSelectListener.endSelect(item.id, item.itemText);
				}
				break;
			}
		}
	}
	
	public interface OnSelectListener {
		void endSelect(int id, String text);
	}

	private class ItemObject {
		public int id = 0;
		public String itemText = "";
		public int x = 0;
		public int y = 0;
		public int move = 0;

		public void drawSelf(Canvas canvas) {
			if (!isInView()) {
				return;
			}
			if (isSelectedExactly()) {
				textPaint.setColor(selectedColor);
				float distance = moveToSelected();
				if (distance <= 0) {
					distance *= -1;
				}
				// Font size grows linearly as the row nears the snap position: selectedFont at
				// distance 0, normalFont at a full unitHeight. Example: normal 14, selected 22,
				// unitHeight 32 and distance 8 give 14+8*0.75 = 20.
				float fontSize = normalFont
						+ (selectedFont - normalFont) * (1 - distance / unitHeight);
				textPaint.setTextSize(fontSize);
			} else {
				textPaint.setColor(normalColor);
				textPaint.setTextSize(normalFont);
			}

			textPaint.getTextBounds(itemText, 0, itemText.length(), textRect);
			canvas.drawText(itemText,
					x + controlWidth / 2 - textRect.width() / 2.0F,
					y + move + unitHeight / 2.0F + textRect.height() / 2.0F,
					textPaint);
		}

		/**
		 * Skips rows whose top is below the view or whose text baseline is above it.
		 */
		public boolean isInView() {
			if (y + move > controlHeight) {
				return false;
			}

			if (y + move + unitHeight / 2.0F + textRect.height() / 2.0F < 0) {
				return false;
			}
			return true;
		}

		public void move(int _move) {
			move = _move;
		}

		/**
		 * Commits a position change and clears the drag offset, whereas move only sets the
		 * temporary offset.
		 */
		public void newY(int _move) {
			move = 0;
			y += _move;
		}

		private boolean isSelectedExactly() {
			// A row is selected when its center is within half a row of the view's center.
			// Example: controlHeight 224 and unitHeight 32 accept row tops from 80 to 112. At an
			// exact boundary two rows qualify, and the loops take the first.
			if (Math.abs(y + move + unitHeight / 2.0F - controlHeight / 2) <= unitHeight / 2.0F) {
				return true;
			}
			return false;
		}

		public float moveToSelected() {
			// Distance to add to y so the row's top meets the band's top; a positive value moves
			// the row down. Example: 224/2 - 16 = 96 is the target top.
			return (controlHeight / 2 - unitHeight / 2.0F) - (y + move);
		}
	}

	/**
	 * Copies the list and rebuilds the rows at their start positions. Row 0 sits at the top of the
	 * view, not in the band, until setDefault is called.
	 */
	public <T extends IPicker> void setData(List<T> dataList) {
		this.dataList.clear();
		this.dataList.addAll(dataList);
		initData();
	}

	public String getSelectedText() {
		for (ItemObject itemObject : itemList) {
			if (itemObject.isSelectedExactly()) {
				return itemObject.itemText;
			}
		}
		return "";
	}

	public String getSelectedCode() {
		for (ItemObject itemObject : itemList) {
			if (itemObject.isSelectedExactly()) {
				// id is the row's index into dataList, so the text and code come from the same
				// entry.
				return dataList.get(itemObject.id).getCode();
			}
		}
		return "";
	}

	public void setDefault(int position) {
		// Throws for a position outside the row list, including any position when the list is
		// empty.
		float moveDistance = itemList.get(position).moveToSelected();
		defaultMove((int) moveDistance);
	}

	public int getListSize() {
		if (itemList == null) {
			return 0;
		}
		return itemList.size();
	}
	
	private OnSelectListener onSelectListener;
	
	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}
}
