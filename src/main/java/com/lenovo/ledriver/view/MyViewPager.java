/*
 * Wraps LazyViewPager with a switch that turns off user swiping while leaving programmatic page
 * changes working.
 */
package com.lenovo.ledriver.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends LazyViewPager {

    private boolean noScroll = false;

    public MyViewPager(Context context) {
	super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
	super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent arg0) {
	// With noScroll set, both touch methods return false, so the pager neither steals touches from
	// children nor handles drags itself.
	if (noScroll)
	    return false;
	else
	    return super.onInterceptTouchEvent(arg0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent arg0) {
	if (noScroll)
	    return false;
	else
	    return super.onTouchEvent(arg0);
    }

    @Override
    public void scrollTo(int x, int y) {
	// These overrides only delegate, so noScroll has no effect on scrolling done from code.
	super.scrollTo(x, y);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
	super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
	super.setCurrentItem(item);
    }

    public void setNoScroll(boolean noScroll) {
	this.noScroll = noScroll;
    }
}
