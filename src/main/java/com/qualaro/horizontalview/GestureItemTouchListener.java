/*
 * Turns a single tap on a RecyclerView child into a TapListener call carrying that child and its
 * adapter position. The GestureDetector's onSingleTapUp returns true, so the detector reports true
 * only on the up event that ends a tap, and only then is the event intercepted.
 */
package com.qualaro.horizontalview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class GestureItemTouchListener implements RecyclerView.OnItemTouchListener {
    GestureDetector gestureDetector;
    private TapListener listener;
    public GestureItemTouchListener(Context context, TapListener listener) {
        this.listener = listener;
        this.gestureDetector =
                new GestureDetector(context,
                        new GestureDetector.SimpleOnGestureListener() {
                            @Override
                            public boolean onSingleTapUp(MotionEvent e) {
                                return true;
                            }
                        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View viewHit = rv.findChildViewUnder(e.getX(), e.getY());

        // The detector sees an event only when a child is under the touch and a listener exists,
        // because && stops before reaching it otherwise.
        if (viewHit != null && listener != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(viewHit, rv.getChildPosition(viewHit));
            // Returning true intercepts the up event, so the child receives a cancel instead of
            // completing its own click; onTouchEvent then gets the remaining events and does
            // nothing.
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public interface TapListener {
        void onItemClick(View view, int position);
    }
}
