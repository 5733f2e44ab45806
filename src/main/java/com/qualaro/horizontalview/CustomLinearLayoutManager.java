/*
 * A LinearLayoutManager subclass that adds nothing. It passes the orientation and reverse flag to
 * the superclass.
 */
package com.qualaro.horizontalview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class CustomLinearLayoutManager extends LinearLayoutManager {

    public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
