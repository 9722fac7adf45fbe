/*
 * ViewPager that ignores all touches, so pages change only through code.
 */
package com.manager.electrombilemanager.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 禁止滑动翻页，只能通过setCurrentItem切换
 */
public class BanSlideViewPager extends ViewPager {

    public BanSlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false in both methods leaves touches to the child views and never drags the
        // pager.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
