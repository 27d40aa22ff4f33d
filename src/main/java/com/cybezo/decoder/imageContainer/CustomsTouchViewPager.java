/*
 * ViewPager whose swiping can be switched off. While swipeEnabled is false it neither intercepts
 * nor consumes touches, so they stay with the child views. An IllegalArgumentException from the
 * base handlers is logged and treated as an unhandled event.
 */
package com.cybezo.decoder.imageContainer;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomsTouchViewPager extends ViewPager {

    /**
     * Starts false, so swiping stays off until a subclass or code in the same package sets it.
     */
    protected boolean swipeEnabled;

    public CustomsTouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        boolean ret = false;
        try {
            // touches are only intercepted while swiping is enabled
            if (this.swipeEnabled)
                ret = super.onInterceptTouchEvent(ev);
        } catch (final IllegalArgumentException e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        boolean ret = false;
        try {
            // touches are only handled while swiping is enabled
            if (this.swipeEnabled)
                ret = super.onTouchEvent(ev);
        } catch (final IllegalArgumentException e) {
            e.printStackTrace();
        }
        return ret;
    }

}
