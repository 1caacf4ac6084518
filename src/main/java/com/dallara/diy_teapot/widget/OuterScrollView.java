/*
 * Extends ScrollView so that an inner scrolling child gets the touch moves while the outer view
 * rests at a set offset, and so that flings can be capped.
 */
package com.dallara.diy_teapot.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 处理嵌套滚动（内部为gridview）布局
 * 1、mThreshold，将gridview之外的scrollView固定到某个高度
 * 2、处理fling的速度
 * 3、上滑的滑动事件控制
 * 4、是否可以控制其滚动
 */
public class OuterScrollView extends ScrollView {
    private float mLastY;//上次滑动的触点y
    private int mThreshold;//to assit the gridview to show its full content
    private boolean mCanScroll = true;
    private boolean mSlowFling;

    public OuterScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // This applies only when the scroll offset is exactly mThreshold. An upward finger move (y
        // falling), or any move while scrolling is off, returns false so the child keeps the
        // gesture. A downward move goes to the default logic so the outer view can scroll back.
        // mLastY is updated on each move, so the direction compares one event with the next.
        if (getScrollY() == mThreshold) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mLastY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (ev.getY() < mLastY || !mCanScroll) {
                        mLastY = ev.getY();
                        return false;
                    } else {
                        mLastY = ev.getY();
                        return super.onInterceptTouchEvent(ev);
                    }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setThreshold(int y) {
        mThreshold = y;
    }

    /**
     * Only matters while the offset equals mThreshold; at any other offset normal interception
     * applies.
     */
    public void setCanScroll(boolean b) {
        mCanScroll = b;
    }

    public void setSlowFling(boolean slow) {
        mSlowFling = slow;
    }

    @Override
    public void fling(int velocityY) {
        // With slow fling on, a velocity above 500 is capped at 500; negative velocities pass
        // through unchanged.
        if (mSlowFling && velocityY > 500) {
            velocityY = 500;
        }
        super.fling(velocityY);
    }
}
