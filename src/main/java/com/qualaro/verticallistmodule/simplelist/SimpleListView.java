/*
 * setSource copies each item's title into a new list and installs a new platform one-line
 * ArrayAdapter, which replaces any earlier adapter.
 */
package com.qualaro.verticallistmodule.simplelist;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.qualaro.data.BlogItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One text row per item title. It lays out at full height, so every row shows inside the home
 * page's scroll view.
 */
public class SimpleListView extends ListView {

    public SimpleListView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST spec this large lets ListView measure every row and take their summed height
        // rather than one row's. The shift keeps the size clear of the spec's mode bits.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    public void setSource(List<BlogItem> items) {
        List<String> titles = new ArrayList<>();
        for (BlogItem item : items) {
            titles.add(item.getTitle());
        }
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, titles));
    }
}
