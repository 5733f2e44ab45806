/*
 * A vertical LinearLayout that shows every ProductGroup as a section built by
 * PromotedProductsAdapter, adding each section as a direct child. setSource creates a fresh
 * adapter and fills it. It then wires the adapter's four callbacks to this view's own listener and
 * adds one child per group. The adapter serves only to build those children, so they stay as built
 * until setSource runs again. The outer listener is read at tap time, so it can be set before or
 * after setSource.
 */
package com.qualaro.verticallistmodule.promoted_products;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qualaro.data.AddOn;
import com.qualaro.data.ProductGroup;

import java.util.List;

public class PromotedProductsListView extends LinearLayout {
    /**
     * Replaced by a new instance on each setSource call, so the listener bridge set in a
     * constructor applies only until the first setSource.
     */
    PromotedProductsAdapter promotedProductsAdapter;
    /**
     * Target of the four callbacks forwarded from the adapter, each carrying group and item
     * positions.
     */
    private OnItemClickedListener onItemClickedListener;
    Context mContext;

    public PromotedProductsListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        promotedProductsAdapter = new PromotedProductsAdapter(mContext);
    }

    public PromotedProductsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        promotedProductsAdapter = new PromotedProductsAdapter(mContext);
        promotedProductsAdapter.setOnItemClickedListener(new PromotedProductsAdapter.OnItemClickedListener() {
            @Override
            public void onItemClicked(int groupPosition, int itemPosition) {
                if (onItemClickedListener != null)
                    onItemClickedListener.onItemClicked(groupPosition, itemPosition);
            }

            @Override
            public void onAddToCartClicked(int groupPosition, int itemPosition) {
                if (onItemClickedListener != null)
                    onItemClickedListener.onAddToCartClicked(groupPosition, itemPosition);
            }

            @Override
            public void onShareClicked(int groupPosition, int itemPosition) {
                if (onItemClickedListener != null)
                    onItemClickedListener.onShareClicked(groupPosition, itemPosition);
            }

            @Override
            public void onWishClicked(int groupPosition, int itemPosition) {
                if (onItemClickedListener != null)
                    onItemClickedListener.onWishClicked(groupPosition, itemPosition);
            }
        });
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Code-built variant: it stacks sections vertically, keeps the container itself from taking
     * focus, and asks to fill its parent; the other constructors set no orientation themselves.
     */
    public PromotedProductsListView(Context context) {
        super(context);
        mContext = context;
        this.setOrientation(VERTICAL);
        this.setFocusable(false);
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * products and addOn must not be null. Each group becomes one child in list order, so a
     * child's index equals the group position reported in callbacks.
     */
    public void setSource(List<ProductGroup> products, AddOn addOn, int drawable) {
        // A new adapter for each call, so the title settings, type and drawable of an earlier call
        // do not carry over.
        promotedProductsAdapter = new PromotedProductsAdapter(mContext);
        promotedProductsAdapter.updateSource(products, addOn, drawable);
        promotedProductsAdapter.notifyDataSetChanged();
        // Taps are dropped while no outer listener is set.
        promotedProductsAdapter.setOnItemClickedListener(new PromotedProductsAdapter.OnItemClickedListener() {
            @Override
            public void onItemClicked(int groupPosition, int itemPosition) {
                if (onItemClickedListener != null)
                    onItemClickedListener.onItemClicked(groupPosition, itemPosition);
            }

            @Override
            public void onAddToCartClicked(int groupPosition, int itemPosition) {
                if (onItemClickedListener != null)
                    onItemClickedListener.onAddToCartClicked(groupPosition, itemPosition);
            }

            @Override
            public void onShareClicked(int groupPosition, int itemPosition) {
                if (onItemClickedListener != null)
                    onItemClickedListener.onShareClicked(groupPosition, itemPosition);
            }

            @Override
            public void onWishClicked(int groupPosition, int itemPosition) {
                if (onItemClickedListener != null)
                    onItemClickedListener.onWishClicked(groupPosition, itemPosition);
            }
        });
        // The rows of an earlier call are removed first, so calling setSource again replaces them.
        // Each row is built with a null convertView and gets its own holder.
        removeAllViews();
        // Example: three groups give children at indexes 0 to 2, and a tap on item 4 in the second
        // child reaches the listener as (1, 4).
        for (int i = 0; i < products.size(); i++) {
            addView(promotedProductsAdapter.getView(i, null, this));
        }
    }

    /**
     * May be called before or after setSource, because the bridges look the listener up on each
     * tap.
     */
    public void setOnItemClickedListener(PromotedProductsListView.OnItemClickedListener onItemClickedListener) {
        this.onItemClickedListener = onItemClickedListener;
    }

    /**
     * The same four callbacks as the adapter's, each with the group position first and the item
     * position second.
     */
    public interface OnItemClickedListener {
        public void onItemClicked(int groupPosition, int itemPosition);

        public void onAddToCartClicked(int groupPosition, int itemPosition);

        public void onShareClicked(int groupPosition, int itemPosition);

        public void onWishClicked(int groupPosition, int itemPosition);
    }

}
