package com.qualaro.verticallistmodule.cart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.qualaro.data.Product;

import java.util.List;

/**
 * ListView showing the products in the cart
 */
public class CartListView extends ListView {

    private Context mContext; //Context of the activity
    private CartAdapter cartAdapter; //Adapter for the list view
    private OnContentChangeListener onContentChangeListener;

    /**
     * Events reach this listener only through the wrapper attachAdapter sets on the adapter.
     */
    public void onContentChangeListener(OnContentChangeListener onContentChangeListener) {
        this.onContentChangeListener = onContentChangeListener;
    }

    //Constructors
    public CartListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        attachAdapter();
    }

    public CartListView(Context context) {
        super(context);
        mContext = context;
        // The height step in setSource needs layout params before the list is added anywhere.
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        attachAdapter();
    }

    public CartListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        attachAdapter();
    }

    private void attachAdapter() {
        cartAdapter = new CartAdapter(mContext);

        // Forwards adapter events and drops them while no outer listener is set, so the adapter's
        // own unchecked calls never see null.
        cartAdapter.onContentChangeListener(new CartAdapter.OnContentChangeListener() {
            @Override
            public void notifyContentChanged(List<Product> cartProductList) {
                if (onContentChangeListener != null)
                    onContentChangeListener.notifyContentChanged(cartProductList);
            }

            @Override
            public void viewProductClick(Product product) {
                if (onContentChangeListener != null)
                    onContentChangeListener.viewProductClick(product);
            }

            @Override
            public void deleteProductClick(Product product) {
                if (onContentChangeListener != null)
                    onContentChangeListener.deleteProductClick(product);
            }
        });

        setAdapter(cartAdapter);
    }
    //End of Constructors

    /**
     * Method to fill the height of the list view with exact number of records
     */
    public boolean setListViewHeightBasedOnItems() {

        // Sizes the list to the full height of its rows, so it does not scroll by itself. Returns
        // false and changes nothing when no adapter is set.
        boolean done = false;

        ListAdapter listAdapter = this.getAdapter();
        if (listAdapter != null) {

            int numberOfItems = listAdapter.getCount();

            // Get total height of all items.
            int totalItemsHeight = 0;
            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                try {
                    // Each row is built fresh with no recycled view. measure(0, 0) passes
                    // UNSPECIFIED specs, so each row reports its natural height.
                    View item = listAdapter.getView(itemPos, null, this);
                    item.measure(0, 0);
                    totalItemsHeight += item.getMeasuredHeight();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Get total height of all item dividers.
            int totalDividersHeight = this.getDividerHeight() *
                    Math.max(numberOfItems - 1, 0);

            // Set list height and return
            ViewGroup.LayoutParams params = this.getLayoutParams();
            // For example, 3 rows of 120px with a 2px divider give 360 + 2 * 2 = 364.
            params.height = totalItemsHeight + totalDividersHeight;
            this.setLayoutParams(params);
            this.requestLayout();

            done = true;
        }

        return done;
    }

    /**
     * The source is swapped and the adapter notified before the height is measured, so the new
     * item count is used.
     */
    public void setSource(List<Product> cartProductList, int drawableId) {
        cartAdapter.updateSource(cartProductList, drawableId);
        cartAdapter.notifyDataSetChanged();
        this.setItemsCanFocus(true);
        setListViewHeightBasedOnItems();
    }

    public interface OnContentChangeListener {
        void notifyContentChanged(List<Product> cartProductList);

        void viewProductClick(Product product);

        void deleteProductClick(Product product);
    }
}
