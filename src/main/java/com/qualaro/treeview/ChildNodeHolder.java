/*
 * A view holder for a leaf node in a TreeNode tree. The tree library calls createNodeView with the
 * node's ChildItem, and this class inflates the child layout and writes the text into it. There is
 * no state beyond what the base holder keeps.
 */
package com.qualaro.treeview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qualaro.triya.R;
import com.unnamed.b.atv.model.TreeNode;

/**
 * A drawer category without children: its name only.
 */
public class ChildNodeHolder extends TreeNode.BaseNodeViewHolder<ChildNodeHolder.ChildItem> {

    public ChildNodeHolder(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(TreeNode node, ChildItem value) {
        // With a null root, the layout_ attributes on the inflated root element are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.treeview_child_node, null);
        ((TextView) view.findViewById(R.id.treeview_node_text)).setText(value.text);
        return view;
    }

    /**
     * text is read only when the view is created, so changing it later does not update a view that
     * is already shown.
     */
    public static class ChildItem {
        public String text;

        public ChildItem(String text) {
            this.text = text;
        }
    }
}
