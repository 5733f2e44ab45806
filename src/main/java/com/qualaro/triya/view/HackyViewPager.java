/*
 * While the lock flag is set, both intercepting and handling touches return false, so the pager
 * neither takes nor consumes gestures. setLocked only flips that flag, and the flag is read again
 * on every event.
 */
package com.qualaro.triya.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be locked, so a zoomed page keeps the touches.
 */
public class HackyViewPager extends ViewPager {
    private boolean isLocked;

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isLocked) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Multi-touch zoom gestures can hand ViewPager a pointer index it no longer tracks.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The && short-circuits, so a locked pager never passes the event to ViewPager.
        return !isLocked && super.onTouchEvent(ev);
    }

    public void setLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }

    public boolean isLocked() {
        return isLocked;
    }
}
