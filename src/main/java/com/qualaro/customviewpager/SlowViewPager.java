/*
 * Makes every page change animate over a fixed 300 ms by putting a SpeedScroller into ViewPager's
 * private mScroller field through reflection.
 */
package com.qualaro.customviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * Viewpager that lets you control the scroller
 */
public class SlowViewPager extends ViewPager {
    /**
     * Only the XML constructor exists, so this pager is created by layout inflation.
     */
    public SlowViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }

    private void initScroller() {
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            mScroller.set(this, new SpeedScroller(getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Override the default scroller
     */
    public class SpeedScroller extends Scroller {

        public SpeedScroller(Context context) {
            super(context, new DecelerateInterpolator());
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, 300);
        }


    }

}
