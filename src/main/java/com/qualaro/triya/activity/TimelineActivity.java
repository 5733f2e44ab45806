/*
 * Shows the timeline layout as a ListActivity screen; no adapter is set here, so the list stays
 * empty.
 */
package com.qualaro.triya.activity;

import android.app.ListActivity;
import android.os.Bundle;

import com.qualaro.triya.R;

public class TimelineActivity extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timeline);
    }
}
