/*
 * A ListView that owns a FoodProductsAdapter and sets its own height to the summed height of all
 * rows plus dividers. Each constructor creates the adapter and bridges the adapter's position
 * callback to this view's listener. That listener is read at tap time, so it may be set at any
 * point. setSource hands the new list to the adapter, notifies it, and then recomputes the height
 * from the rows the adapter builds.
 */
package com.qualaro.verticallistmodule.foodproduct;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.qualaro.data.Product;

import java.util.List;

public class FoodProductsView extends ListView {
    Context mContext;
    /**
     * Outer listener for banner taps; while null, the bridges set in the constructors ignore taps.
     */
    private OnItemClickedListener onItemClickedListener;
    FoodProductsAdapter foodProductsAdapter;

    public FoodProductsView(Context context, AttributeSet attr) {
        super(context, attr);
        mContext = context;
        foodProductsAdapter = new FoodProductsAdapter(mContext);
        // Bridge from the adapter's callback to this view's listener, passing the row position
        // unchanged.
        foodProductsAdapter.setOnItemClickedListener(new FoodProductsAdapter.OnItemClickedListener() {
            @Override
            public void onItemClicked(int position) {
                if (onItemClickedListener != null)
                    onItemClickedListener.onItemClicked(position);
            }
        });
        setAdapter(foodProductsAdapter);
    }

    public FoodProductsView(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
        mContext = context;
        foodProductsAdapter = new FoodProductsAdapter(mContext);
        foodProductsAdapter.setOnItemClickedListener(new FoodProductsAdapter.OnItemClickedListener() {
            @Override
            public void onItemClicked(int position) {
                if (onItemClickedListener != null)
                    onItemClickedListener.onItemClicked(position);
            }
        });
        setAdapter(foodProductsAdapter);
    }

    /**
     * Code-built variant: it also removes divider spacing and asks to fill its parent.
     */
    public FoodProductsView(Context context) {
        super(context);
        mContext = context;
        // With a divider height of 0, the divider term in setListViewHeightBasedOnItems adds
        // nothing.
        this.setDividerHeight(0);
        foodProductsAdapter = new FoodProductsAdapter(mContext);
        setAdapter(foodProductsAdapter);
        foodProductsAdapter.setOnItemClickedListener(new FoodProductsAdapter.OnItemClickedListener() {
            @Override
            public void onItemClicked(int position) {
                if (onItemClickedListener != null)
                    onItemClickedListener.onItemClicked(position);
            }
        });
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds every row through the adapter's getView with no recycled view, measures each one,
     * adds the space between dividers, and sets the total as this view's height. Returns false
     * only when no adapter is set.
     */
    public boolean setListViewHeightBasedOnItems() {
        ListAdapter listAdapter = getAdapter();
        int numberOfItems;
        if (listAdapter != null) {

            numberOfItems = listAdapter.getCount();
            // Get total height of all items.
            int totalItemsHeight = 0;
            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                View item = null;
                try {
                    item = listAdapter.getView(itemPos, null, this);
                    // Measure specs of 0 mean UNSPECIFIED, so each row reports its natural height
                    // rather than one limited by the list.
                    item.measure(0,0);
                    totalItemsHeight += item.getMeasuredHeight();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Get total height of all item dividers.
            int totalDividersHeight = getDividerHeight() * Math.max(numberOfItems - 1, 0);
            // Set list height.
            ViewGroup.LayoutParams params = getLayoutParams();
            // Example: 4 rows of 120 px with a 2 px divider give 480 + 2 × 3 = 486 px; an empty
            // list gives 0 because the divider count is clamped at 0.
            params.height = totalItemsHeight + totalDividersHeight;
            setLayoutParams(params);
            requestLayout();
            return true;
        } else {
            return false;
        }

    }

    /**
     * The order matters: the adapter must hold the new list before the height pass, since that
     * pass builds rows from the adapter's count.
     */
    public void setSource(List<Product> products) {
        foodProductsAdapter.updateSource(products);
        foodProductsAdapter.notifyDataSetChanged();
        // Lets focusable views inside rows, such as the plus and minus buttons, take focus.
        this.setItemsCanFocus(true);
        setListViewHeightBasedOnItems();
    }

    public void setOnItemClickedListener(FoodProductsView.OnItemClickedListener onItemClickedListener) {
        this.onItemClickedListener = onItemClickedListener;
    }

    /**
     * Set this click listener to get notified for click on item
     */
    public interface OnItemClickedListener {
        public void onItemClicked(int position);
    }
}
