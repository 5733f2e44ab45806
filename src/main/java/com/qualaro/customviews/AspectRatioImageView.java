/*
 * An ImageView that can set its height from its measured width. When the ratio mode is on,
 * onMeasure takes the width the normal measurement gives and replaces the height with width times
 * aspectRatio. Each setter asks for a new layout, so a change shows on the next measure pass.
 */
package com.qualaro.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose height follows its width: height = width * aspectRatio.
 */
public class AspectRatioImageView extends ImageView {
    /**
     * Defaults to false, so the view measures like a plain ImageView until
     * setAspectRatioEnabled(true) is called.
     */
    private boolean aspectRatioEnabled;
    private float aspectRatio = 1.0f;

    public AspectRatioImageView(Context context) {
        super(context);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass call runs first because getMeasuredWidth only holds the width after
        // measurement.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (aspectRatioEnabled) {
            int width = getMeasuredWidth();
            // The result ignores heightMeasureSpec, and the cast drops the fraction: width 301
            // with ratio 0.5 gives 150.5, stored as 150.
            setMeasuredDimension(width, (int) (width * aspectRatio));
        }
    }

    public void setAspectRatioEnabled(boolean enabled) {
        aspectRatioEnabled = enabled;
        requestLayout();
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }
}
