/*
 * A view holder for a node with children in a TreeNode tree. createNodeView inflates the parent
 * layout, sets the name and keeps the indicator TextView. toggle then rewrites that indicator as
 * the tree expands or collapses the node. Because of this order, toggle must not run before
 * createNodeView.
 */
package com.qualaro.treeview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qualaro.triya.R;
import com.unnamed.b.atv.model.TreeNode;

/**
 * A drawer category with children: its name and a +/- mark that follows the node's expansion.
 */
public class ParentNodeHolder extends TreeNode.BaseNodeViewHolder<ParentNodeHolder.ParentItem> {
    /**
     * Set only in createNodeView. A toggle before that call throws NullPointerException.
     */
    private TextView indicator;

    public ParentNodeHolder(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(TreeNode node, ParentItem value) {
        View view = LayoutInflater.from(context).inflate(R.layout.treeview_parent_node, null);
        ((TextView) view.findViewById(R.id.treeview_node_text)).setText(value.text);
        indicator = (TextView) view.findViewById(R.id.treeview_node_indicator);
        return view;
    }

    @Override
    public void toggle(boolean active) {
        // true writes "-" and false writes "+". Until the first toggle, the mark shows whatever
        // text the layout defines.
        indicator.setText(active ? "-" : "+");
    }

    public static class ParentItem {
        public String text;

        public ParentItem(String text) {
            this.text = text;
        }
    }
}
