/*
 * Shows categories in a two-column grid and sets its own height by calculation, not by measuring
 * cells. The height comes from the display width, the spacing, the aspect ratio and the item
 * count. Taps on cell images come up from the adapter and pass to this view's listener, and they
 * are dropped while no listener is set. Only the one-argument constructor sets the column count,
 * stretch mode, spacing and layout params; the other two only create and attach the adapter.
 * setSource and setSpacing both need non-null layout params, because the height step writes into
 * them.
 */
package com.qualaro.verticallistmodule.category_grid;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.github.ksoichiro.android.observablescrollview.ObservableGridView;
import com.qualaro.data.BlogItem;
import com.qualaro.verticallistmodule.R;

import java.util.List;

/**
 * Two-column GridView showing the promoted categories
 */
public class CategoryGridView extends ObservableGridView {

    CategoryGridViewAdapter categoryGridViewAdapter; //adapter for this grid view
    Context mContext; //Context of the activity
    /**
     * Pixel value used for both grid spacings, for the left and right padding, and inside the
     * height formula.
     */
    int spacing = 5;
    /**
     * Multiplies the column width to give each row's height in the height calculation.
     */
    float aspectRatio = 1.0f;
    private OnItemClickedListener onItemClickedListener;

    public CategoryGridView(Context context) {
        super(context);
        mContext = context;
        categoryGridViewAdapter = new CategoryGridViewAdapter(mContext);
        categoryGridViewAdapter.setOnItemClickedListener(new CategoryGridViewAdapter.OnItemClickedListener() {
            @Override
            public void onItemClicked(int position) {
                if (onItemClickedListener != null)
                    onItemClickedListener.onItemClicked(position);
            }
        });

        // This runs before setAdapter, so getAdapter is still null and the height step does
        // nothing. At this point the layout params it would write to are not yet set.
        loadSpacing(); //loading the default spacing value

        this.setAdapter(categoryGridViewAdapter); //adding the adapter to this grid view

        // These params let later height calculations in setSource and setSpacing assign
        // params.height.
        this.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)); //setting the layout parameters of this grid view
        this.setNumColumns(2); //setting the number of columns to 2
        this.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
    }

    /**
     * Spacing keeps its default field value here but is not applied until setSpacing is called.
     */
    public CategoryGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        categoryGridViewAdapter = new CategoryGridViewAdapter(mContext);
        categoryGridViewAdapter.setOnItemClickedListener(new CategoryGridViewAdapter.OnItemClickedListener() {
            @Override
            public void onItemClicked(int position) {
                if (onItemClickedListener != null)
                    onItemClickedListener.onItemClicked(position);
            }
        });
        this.setAdapter(categoryGridViewAdapter);
    }

    public CategoryGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        categoryGridViewAdapter = new CategoryGridViewAdapter(mContext);
        categoryGridViewAdapter.setOnItemClickedListener(new CategoryGridViewAdapter.OnItemClickedListener() {
            @Override
            public void onItemClicked(int position) {
                if (onItemClickedListener != null)
                    onItemClickedListener.onItemClicked(position);
            }
        });
        this.setAdapter(categoryGridViewAdapter);
    }

    /**
     * Sets the spacing between the items and applies it
     */
    public void setSpacing(int spacing) {
        this.spacing = spacing;
        // Reapplies the spacings and padding, then recomputes the height with the new value.
        loadSpacing();
    }

    private void loadSpacing() {
        this.setVerticalSpacing(spacing);
        this.setHorizontalSpacing(spacing);

        // Only the left and right sides get padding, while the height formula still adds spacing
        // twice.
        this.setPadding(spacing, 0, spacing, 0);
        setGridViewHeightBasedOnItems();
    }

    public void setSource(List<BlogItem> categories, Integer viewType, float aspectRatio, int drawable) {
        this.aspectRatio = aspectRatio;
        // The same aspectRatio goes to the adapter's image cells and to this view's height
        // formula, so the computed rows match the drawn images.
        categoryGridViewAdapter.updateSource(categories, viewType, drawable, aspectRatio);
        categoryGridViewAdapter.notifyDataSetChanged();
        this.setBackgroundColor(getResources().getColor(R.color.transparent));
        setGridViewHeightBasedOnItems();
    }

    private boolean setGridViewHeightBasedOnItems() {
        boolean done = false;
        ListAdapter listAdapter = this.getAdapter();

        if (listAdapter != null) {
            // The full display width is used, not this view's own width.
            Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            int numberOfItems = listAdapter.getCount();
            // Fixed at 2 to match setNumColumns in the one-argument constructor, whatever the grid
            // actually uses.
            int numColumns = 2;
            int verticalSpacing = this.getVerticalSpacing();
            // Rounded up, so with 5 items this gives 3 rows and the last single item has its own.
            int totalRows = (numberOfItems + numColumns - 1) / numColumns;

            Point size = new Point();
            display.getSize(size);

            // Get total height of all items.
            float totalItemsHeight = ((size.x - spacing * (numColumns + 1)) / numColumns) * aspectRatio * totalRows;
            // With no items, totalRows is 0, so this is negative. The height becomes 2 * spacing
            // minus verticalSpacing, for example 5 when both are 5.
            int totalDividersHeight = (totalRows - 1) * verticalSpacing;

            // Get padding.
            int totalPadding = spacing * 2;

            // Set list height and return
            ViewGroup.LayoutParams params = this.getLayoutParams();
            // Writes into the existing params object, so the view must already have layout params.
            params.height = (int) totalItemsHeight + totalDividersHeight + totalPadding;
            this.setLayoutParams(params);
            this.requestLayout();

            done = true;
        }

        return done;
    }

    public void setOnItemClickedListener(OnItemClickedListener onItemClickedListener) {
        this.onItemClickedListener = onItemClickedListener;
    }

    public interface OnItemClickedListener {
        void onItemClicked(int position);
    }
}
