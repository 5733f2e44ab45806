/*
 * A TextView that adds nothing of its own. It only passes the XML attributes on to TextView.
 */
package com.qualaro.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontTextView extends TextView {

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
