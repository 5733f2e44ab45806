/*
 * A RatingBar that shows stars but does not take input, with setScore passing the value to
 * setRating.
 */
package com.qualaro.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * Read-only star bar showing a score.
 */
public class CustomRatingBar extends RatingBar {

    public CustomRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Being an indicator means touches do not change the rating. Only setScore or setRating
        // changes it.
        setIsIndicator(true);
    }

    public void setScore(float score) {
        setRating(score);
    }
}
