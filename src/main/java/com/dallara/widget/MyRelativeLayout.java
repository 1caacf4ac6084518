/*
 * Lets a vertical drag slide this layout's first child up and down by changing its top margin,
 * kept between minus the child's height (fully hidden) and zero. The drag starts in
 * onInterceptTouchEvent: ACTION_DOWN records the start point and caches the child's layout params
 * and margin there. Move events in both touch methods then measure from that start and leave
 * mostly horizontal moves to the children. Downward drags move the child only when the pull view
 * reports isPullDown, so setPullView must be called before any vertical move arrives.
 */
package com.dallara.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.dallara.widget.pullrefreshview.AbPullToRefreshView;

public class MyRelativeLayout extends RelativeLayout{

    private View changeView;
    private float deltaY;
    private float downX;
    private float downY; 
    private int topMargin = 0;
    private LayoutParams params;
    private AbPullToRefreshView pullview;

    public MyRelativeLayout(Context context, AttributeSet attrs) {
  		super(context, attrs);
  	}
    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    }
    
    public void setPullView(AbPullToRefreshView abPullToRefreshView){
    	pullview = abPullToRefreshView;
    }

    @Override
    protected void onFinishInflate() {
    	super.onFinishInflate();
    	// The moved view is whatever child sits at index 0 after inflation, so the layout needs at
    	// least one child.
    	changeView = this.getChildAt(0); 
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
    	boolean res = true;
    	switch(ev.getAction()){
    	case MotionEvent.ACTION_MOVE:
    		this.deltaY = ev.getY() - this.downY;
    		// A move that is more horizontal than vertical is never intercepted, so children keep
    		// horizontal gestures.
    		if(Math.abs(ev.getX() - downX) > Math.abs(deltaY)){
    			res = false;
    		}else{
    			// Intercept a downward drag only while the child is partly hidden and the pull
    			// view allows it, or an upward drag while the child is not yet fully hidden.
    			if((this.pullview.isPullDown() && deltaY > 0 && this.params.topMargin < 0)||
    					(deltaY < 0 && this.params.topMargin > -changeView.getHeight())){
    				// vertical drag that moves the first child: intercept it
    				res = true;
    			}else
    				res = super.onInterceptTouchEvent(ev);
    		}
    		break;
    	case MotionEvent.ACTION_DOWN:
    		this.downX = ev.getX();
    		this.downY = ev.getY();
    		// params is the child's own LayoutParams object; later moves edit it and hand it back
    		// through setLayoutParams.
    		params = (LayoutParams) this.changeView.getLayoutParams();
    		// The margin at touch-down is the baseline for the whole gesture: each move sets start
    		// plus total delta rather than adding steps.
    		this.topMargin = params.topMargin;
    		res = super.onInterceptTouchEvent(ev);
    		break;
    	default:
    		res = super.onInterceptTouchEvent(ev);
    	}
    	return res;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	boolean res = false;
    	switch (event.getAction()) {
        case MotionEvent.ACTION_MOVE:
        	this.deltaY = event.getY() - downY;
        	if(Math.abs(event.getX() - downX) > Math.abs(deltaY)){
        		res = false;
        	}else{
        		if(this.pullview.isPullDown() && deltaY > 0){
        			if(this.params.topMargin < 0){
        				// Example: start margin -200 with delta 150 gives -50; delta 250 gives 50,
        				// which is clamped to 0.
        				params.topMargin = (int) (this.topMargin + this.deltaY); 
        				if (params.topMargin > 0)
        					params.topMargin = 0;
        				this.changeView.setLayoutParams(params); 
        				res = true;
        			}else
        				res = super.onTouchEvent(event);
        		}else if(this.params.topMargin > -changeView.getHeight()){
        			params.topMargin = (int) (this.topMargin + this.deltaY);
        			// Example: height 300, start -100, delta -250 gives -350, clamped to -300.
        			if (params.topMargin < -changeView.getHeight())
        				params.topMargin = - changeView.getHeight();
        			else if (params.topMargin > 0)
        				params.topMargin = 0;
        			this.changeView.setLayoutParams(params); 
        			res = true;
        		}else
        			res = super.onTouchEvent(event);
        	}
            break;
        default:
        	res = super.onTouchEvent(event); 
            break;
    	}
    	return res;
    }

}
