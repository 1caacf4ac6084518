/*
 * Touch handling for TextViews that fires a ClickableSpan only on a short tap: touch down
 * highlights the span, and touch up clears the highlight and clicks it if the press was shorter
 * than the long-press timeout.
 */
package com.dallara.util;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * 文字中的链接可点击；长按时不触发链接，交给TextView自己的长按处理
 */
public class LinkMovementClickMethod extends LinkMovementMethod {

	private static LinkMovementClickMethod sInstance;

	public static MovementMethod getInstance() {
		if (sInstance == null) {
			sInstance = new LinkMovementClickMethod();
		}
		return sInstance;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		int action = event.getAction();
		// Moves and all other actions return false, leaving them to the TextView.
		if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
			return false;
		}
		// Converts the touch to text-layout coordinates: a touch at x 50 with 10 px left padding
		// and no scroll lands at 40.
		int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
		int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
		Layout layout = widget.getLayout();
		int line = layout.getLineForVertical(y);
		int off = layout.getOffsetForHorizontal(line, x);
		// Only the first span at that offset is used.
		ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
		// Away from any link the event is not consumed, so the TextView's own handling, long press
		// included, still runs.
		if (links.length == 0) {
			Selection.removeSelection(buffer);
			return false;
		}
		if (action == MotionEvent.ACTION_DOWN) {
			Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
		} else {
			Selection.removeSelection(buffer);
			if (event.getEventTime() - event.getDownTime() < ViewConfiguration.getLongPressTimeout()) {
				links[0].onClick(widget);
			}
		}
		return true;
	}
}
