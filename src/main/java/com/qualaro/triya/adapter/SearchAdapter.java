/*
 * Feeds the saved search terms to a plain single-line list row.
 */
package com.qualaro.triya.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The saved search terms, one row each.
 */
public class SearchAdapter extends ArrayAdapter<String> {

    public SearchAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1);
    }

    public void setItems(List<String> items) {
        // Clearing first replaces the rows instead of appending to them; a null list leaves the
        // adapter empty.
        clear();
        if (items != null) {
            addAll(items);
        }
    }
}
