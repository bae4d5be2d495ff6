/*
 * Wraps a ViewPager so one flag decides whether touches reach its paging logic. When the flag is
 * off, both intercept and touch handling return false, so swipes never change pages, child views
 * still get their touches, and setCurrentItem still works.
 */
package hk.com.lanberel.ui.tabbar;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class LockableViewPager extends ViewPager {

    private boolean swipable;

    /**
     * swipable keeps its default false here, so swiping stays off until setSwipeable(true) is
     * called.
     */
    public LockableViewPager(Context context) {
        super(context);
    }

    public LockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.swipable = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if (swipable) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if (swipable) {
            return super.onTouchEvent(ev);
        } else {
            return false;
        }

    }

    public void setSwipeable(boolean enabled) {
        this.swipable = enabled;

    }

}
