/*
 * Binds a list of string maps to rows of template_extra_details, putting each map's "Title" and
 * "Value" entries into two text views. The list arrives through setItems and is read on every
 * count, item and view call, so it must be set before the adapter is attached to a list.
 */
package com.qualaro.triya.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualaro.triya.R;

import java.util.HashMap;
import java.util.List;

/**
 * Lists rows of "Title"/"Value" maps.
 */
public class ExtraDetailsAdapter extends BaseAdapter {

    /**
     * Null until setItems runs; getCount would throw on it.
     */
    private List<HashMap<String, String>> items;
    private LayoutInflater inflater;

    public ExtraDetailsAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; both text views are overwritten below, so no stale
        // text survives. A map missing a key sets null text.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.template_extra_details, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.extra_title_textview)).setText(items.get(position).get("Title"));
        ((TextView) convertView.findViewById(R.id.extra_value_textview)).setText(items.get(position).get("Value"));
        return convertView;
    }

    public void setItems(List<HashMap<String, String>> items) {
        this.items = items;
    }
}
