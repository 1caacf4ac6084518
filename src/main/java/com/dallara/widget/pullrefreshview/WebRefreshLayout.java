/*
 * Extends SwipeRefreshLayout so that pull-to-refresh only starts when the last child view is
 * scrolled to its top, and mostly horizontal drags are left to that child. onFinishInflate must
 * run before any touch arrives, because it captures the child. The down coordinates and the
 * needConsume flag carry state between the intercept calls of one gesture.
 */
package com.dallara.widget.pullrefreshview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class WebRefreshLayout extends SwipeRefreshLayout {

    /**
     * The last child after inflation; both touch methods dereference it without a null check.
     */
    private View childView;
    private float downX;
    private float downY;
    /**
     * Reset on each ACTION_DOWN; once a move is judged horizontal it stays false for the rest of
     * that gesture, so later moves are not intercepted either.
     */
    private boolean needConsume = true;

    public WebRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (childView.getScrollY() == 0) {
            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                needConsume = true;
                downX = ev.getX();
                downY = ev.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                // a mostly horizontal drag is left to the child
                if (needConsume) {
                    // Example: a move of 30 px across and 10 px down gives 30 > 10, so the gesture
                    // goes to the child.
                    if (Math.abs(ev.getX() - downX) > Math.abs(ev.getY()
                            - downY)) {
                        needConsume = false;
                        return false;
                    }
                } else {
                    return false;
                }
                break;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent arg0) {
        // When the child is scrolled below its top, false is returned without calling the
        // superclass, so no refresh drag is handled.
        return (childView.getScrollY() <= 0 && super.onTouchEvent(arg0));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        childView = this.getChildAt(this.getChildCount() - 1);
    }

}
