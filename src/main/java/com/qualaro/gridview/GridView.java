/*
 * Shows a product list as a grid whose height is set to fit all of its content. The XML
 * constructor builds a ProductGridAdapter, gives it text colors read from layout attributes, and
 * relays the adapter's four item actions to the OnItemActionListener the caller sets. setSource
 * replaces the adapter's products, notifies it, then runs updateHeight. updateHeight measures one
 * cell per row and sets the layout height to their sum plus the row spacing.
 */
package com.qualaro.gridview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.github.ksoichiro.android.observablescrollview.ObservableGridView;
import com.qualaro.data.Product;

import java.util.List;

public class GridView extends ObservableGridView {
    /**
     * Created only by the two-argument constructor, which is the one layout inflation calls.
     */
    ProductGridAdapter adapter;
    Context context;
    /**
     * Receives the forwarded item actions; it is read at each tap, so it can be set or replaced
     * after construction.
     */
    private OnItemActionListener itemClickListener;
    public GridView(Context context) {
        super(context);
        this.context = context;
    }

    public GridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        adapter = new ProductGridAdapter(this.context);
        // Each callback looks up itemClickListener when the tap happens and passes the adapter
        // position through unchanged.
        adapter.setActionListener(new ProductGridAdapter.ActionListener(){
            @Override
            public void onItemClicked(int position) {
                itemClickListener.onItemClicked(position);
            }

            @Override
            public void onAddToCartClicked(int position) {
                itemClickListener.onAddToCartClicked(position);
            }

            @Override
            public void onShareClicked(int position) {
                itemClickListener.onShareClicked(position);
            }

            @Override
            public void onWishClicked(int position) {
                itemClickListener.onWishClicked(position);
            }
        });
        this.setAdapter(adapter);
        // Runs after the adapter exists because it writes the resolved colors into it.
        this.setAttributes(attrs);
    }

    public GridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Reads four ColorStateList attributes; any not given in XML falls back to a color resource,
     * and the secondary color falls back to the same resource as the primary. The TypedArray is
     * recycled once the colors have been handed to the adapter.
     */
    protected void setAttributes(AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.GridViewAttributes);
        if (a != null) {
            ColorStateList primaryTextColor = a.getColorStateList(
                    R.styleable.GridViewAttributes_mPrimaryTextColor);
            ColorStateList secondaryTextColor = a.getColorStateList(
                    R.styleable.GridViewAttributes_mSecondaryTextColor);
            ColorStateList strikedTextColor = a.getColorStateList(
                    R.styleable.GridViewAttributes_mStrikedTextColor);
            ColorStateList discountedTextColor = a.getColorStateList(
                    R.styleable.GridViewAttributes_mDiscountTextColor);
            strikedTextColor = strikedTextColor==null?this.getResources().getColorStateList(R.color.strikedout_text):strikedTextColor;
            primaryTextColor = primaryTextColor==null?this.getResources().getColorStateList(R.color.primary_text_color):primaryTextColor;
            discountedTextColor = discountedTextColor==null?this.getResources().getColorStateList(R.color.discount_text_color):discountedTextColor;
            secondaryTextColor = secondaryTextColor==null?this.getResources().getColorStateList(R.color.primary_text_color):secondaryTextColor;
            adapter.setTextColors(primaryTextColor,secondaryTextColor,strikedTextColor,discountedTextColor);
            a.recycle();
        }

    }
    public void setSource(List<Product> products) {
            adapter.setProducts(products);
            adapter.notifyDataSetChanged();
            // Height is recomputed on every new list, since it depends on the item count.
            updateHeight();
    }

    public void setCurrency(String currencySymbol) {
        adapter.setCurrency(currencySymbol);
    }

    // Sizes the grid to fit all of its rows, assuming two columns
    private boolean updateHeight() {
        boolean success = false;
        int totalHeight = 0;
        ListAdapter mAdapter = this.getAdapter();

        if (mAdapter != null) {
            // Odd counts round up so a half-filled last row still counts: 5 items become 6, giving
            // 3 rows.
            int itemCount = mAdapter.getCount();
            if (itemCount%2!=0)
                itemCount++;

            // Only the first itemCount/2 cells are measured, one per row, and each is taken as
            // that row's height. measure(0, 0) passes UNSPECIFIED for both sides, so each cell
            // reports its natural size. A cell that throws adds nothing, and the loop goes on.
            for (int i = 0; i < itemCount/2; i++) {
                View listItem;
                try {

                    listItem = mAdapter.getView(i, null, this);
                    listItem.measure(0, 0);
                    totalHeight += listItem.getMeasuredHeight();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            int verticalBorderHeight = getVerticalSpacing();
            // Spacing lies only between rows: 3 rows of 200 px with 10 px spacing give 600 + 2 ×
            // 10 = 620 px. With no items, max keeps the gap count at 0 rather than -1, so the
            // height becomes 0.
            int borderSumHeight = Math.max(itemCount/2 - 1, 0) * verticalBorderHeight;
            totalHeight += borderSumHeight ;
            ViewGroup.LayoutParams params = this.getLayoutParams();
            params.height = totalHeight ;
            this.setLayoutParams(params);
            this.requestLayout();
            // The result is false only when no adapter is attached; setSource ignores it.
            success = true;
        }
        return success;
    }
    /**
     * Each method receives the position passed by the matching ProductGridAdapter.ActionListener
     * callback.
     */
    public interface OnItemActionListener{
        public void onItemClicked(int position);
        void onAddToCartClicked(int position);
        void onShareClicked(int position);
        public void onWishClicked(int position);
    }
    public void setOnItemClickedListener(OnItemActionListener listener){
        this.itemClickListener = listener;
    }
}
