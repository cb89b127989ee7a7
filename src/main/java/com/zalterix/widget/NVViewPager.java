/*
 * A ViewPager whose swiping can be switched off with disableScroll, leaving page changes to
 * setCurrentItem.
 */
package com.zalterix.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NVViewPager extends ViewPager {
    // true: pages change by the tabs only, not by swiping
    public boolean disableScroll;

    public NVViewPager(Context context) {
        super(context);
    }

    public NVViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false from both methods while disabled means the pager neither takes touches
        // from its pages nor consumes them itself, so taps still reach the children.
        return !disableScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !disableScroll && super.onTouchEvent(ev);
    }
}
