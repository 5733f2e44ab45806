/*
 * A two-level ExpandableListView for Category objects. setTreeView stores the list and, on the
 * first call only, builds an adapter that reads that field each time it is asked for a count or an
 * item. Later calls just notify the adapter. onMeasure asks for the whole content height, so the
 * list does not scroll by itself and a parent ScrollView does the scrolling.
 */
package com.qualaro.treeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.qualaro.data.Category;

import java.util.List;

/**
 * Two-level category list: each category with its children below it. It lays out at full height,
 * so it can sit in a ScrollView.
 */
public class AnimatedExpandableListView extends ExpandableListView {
    /**
     * Not copied. The adapter reads this field on every call, so changes to the list appear after
     * the next notifyDataSetChanged or layout. It is null until setTreeView runs.
     */
    private List<Category> categories;
    /**
     * Stays null until the first setTreeView. Its presence is the signal that the adapter is
     * already attached.
     */
    private BaseExpandableListAdapter adapter;

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The top two bits of a MeasureSpec hold the mode, so Integer.MAX_VALUE >> 2 is the
        // largest size it can carry. With AT_MOST the list measures all of its rows and reports
        // their total height. The parent's height spec is ignored.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    /**
     * The first call attaches the adapter; later calls refresh it and keep the expanded groups.
     */
    public void setTreeView(List<Category> categories) {
        // The field is set before the notify, because the adapter reads the outer field and not a
        // copy.
        this.categories = categories;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            return;
        }
        adapter = new BaseExpandableListAdapter() {
            @Override
            public int getGroupCount() {
                // A null list passed to setTreeView throws here once the list asks for its groups.
                return AnimatedExpandableListView.this.categories.size();
            }

            @Override
            public int getChildrenCount(int groupPosition) {
                // A category built with the no-arg constructor always has a non-null children
                // list. One built with a null list throws here.
                return getGroup(groupPosition).getChildren().size();
            }

            @Override
            public Category getGroup(int groupPosition) {
                return AnimatedExpandableListView.this.categories.get(groupPosition);
            }

            @Override
            public Category getChild(int groupPosition, int childPosition) {
                return getGroup(groupPosition).getChildren().get(childPosition);
            }

            @Override
            public long getGroupId(int groupPosition) {
                // Ids are just positions. hasStableIds returning false tells the list not to rely
                // on them across data changes.
                return groupPosition;
            }

            @Override
            public long getChildId(int groupPosition, int childPosition) {
                return childPosition;
            }

            @Override
            public boolean hasStableIds() {
                return false;
            }

            @Override
            public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
                return textRow(android.R.layout.simple_expandable_list_item_1, convertView, parent, getGroup(groupPosition).getName());
            }

            @Override
            public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
                return textRow(android.R.layout.simple_list_item_1, convertView, parent, getChild(groupPosition, childPosition).getName());
            }

            @Override
            public boolean isChildSelectable(int groupPosition, int childPosition) {
                // Returning true lets child rows take clicks and be reported to a child-click
                // listener.
                return true;
            }
        };
        setAdapter(adapter);
    }

    /**
     * A reused row only gets new text. Both platform layouts used here contain android.R.id.text1,
     * so the lookup finds the TextView in either kind of row.
     */
    private View textRow(int layout, View convertView, ViewGroup parent, String text) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(text);
        return convertView;
    }
}
