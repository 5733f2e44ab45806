/*
 * Turns a list of ProductGroup objects into sections of the template_featured_products layout.
 * Each section has a styled title and a body that is either a grid or a horizontal strip of that
 * group's products. The title style comes from the AddOn's title JSON and the body kind from the
 * AddOn's type, and updateSource stores both, so it must run before getView. A tap inside a
 * section reports the item's index within the group. The adapter forwards that index to its single
 * OnItemClickedListener together with the section's own position, so every callback receives a
 * group index and an item index.
 */
package com.qualaro.verticallistmodule.promoted_products;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qualaro.customviews.FontTextView;
import com.qualaro.data.AddOn;
import com.qualaro.data.ProductGroup;
import com.qualaro.gridview.GridView;
import com.qualaro.horizontalview.GestureItemTouchListener;
import com.qualaro.horizontalview.HorizontalRecyclerView;
import com.qualaro.verticallistmodule.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class PromotedProductsAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private Context mContext;
    /**
     * Sections to render; starts empty, so getCount returns 0 until updateSource runs.
     */
    private List<ProductGroup> featuredProducts;
    private ViewHolder holder;
    /**
     * Supplies the title settings read in getView; null until updateSource runs.
     */
    private AddOn addOn;
    /**
     * Body kind copied from addOn in updateSource: 2 selects the grid and 3 the horizontal strip,
     * and any other value binds neither body.
     */
    private Integer type;
    /**
     * Drawable resource id passed to the horizontal strip along with the products.
     */
    private int drawable;
    private OnItemClickedListener onItemClickedListener;

    public PromotedProductsAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
        mContext = context;
        featuredProducts = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return featuredProducts.size();
    }

    @Override
    public Object getItem(int position) {
        return featuredProducts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = layoutInflater.inflate(R.layout.template_featured_products, null);
            holder = new ViewHolder();
            holder.gridView = (GridView) convertView.findViewById(R.id.featured_gridview);
            holder.textView = (FontTextView) convertView.findViewById(R.id.featured_title);
            holder.leftTitleText = (FontTextView) convertView.findViewById(R.id.featured_title_left);
            holder.horizontalRecyclerView = (HorizontalRecyclerView) convertView.findViewById(R.id.featured_twowayview);
            holder.bgLine = convertView.findViewById(R.id.bg_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ProductGroup group = featuredProducts.get(position);

        try {
            // headerType picks the title layout: "left" shows only the left title, "default" shows
            // the main title with the background line, and "centre" shows the main title without
            // the line; any other value leaves the visibilities as they were.
            if(addOn.getTitle().getString("headerType").equals("left")){
                holder.leftTitleText.setVisibility(View.VISIBLE);
                holder.textView.setVisibility(View.GONE);
                holder.bgLine.setVisibility(View.GONE);
                holder.leftTitleText.setText(group.getName());
                // fontSize must parse as a whole number such as "16"; a value like "16.5" throws
                // NumberFormatException, which the JSONException catch below does not handle.
                holder.leftTitleText.setTextSize(Integer.parseInt(addOn.getTitle().getString("fontSize")));
                // Resetting to the normal typeface first clears bold left over from the section a
                // recycled row showed before.
                holder.leftTitleText.setTypeface(Typeface.DEFAULT);
                if(addOn.getTitle().getString("fontType").equals("bold")){
                    holder.leftTitleText.setTypeface(Typeface.DEFAULT_BOLD);
                }
                holder.leftTitleText.setTextColor(mContext.getResources().getColor(R.color.primary_text_color));
            }
            else if(addOn.getTitle().getString("headerType").equals("default")){
                holder.leftTitleText.setVisibility(View.GONE);
                holder.bgLine.setVisibility(View.VISIBLE);
                holder.textView.setVisibility(View.VISIBLE);
            }
            else if(addOn.getTitle().getString("headerType").equals("centre")){
                holder.leftTitleText.setVisibility(View.GONE);
                holder.bgLine.setVisibility(View.GONE);
                holder.textView.setVisibility(View.VISIBLE);
            }
            // The main title gets its text and style under every header type, even while it is
            // hidden by the "left" layout.
            holder.textView.setText(group.getName());
            holder.textView.setTextSize(Integer.parseInt(addOn.getTitle().getString("fontSize")));
            holder.textView.setTypeface(Typeface.DEFAULT);
            if(addOn.getTitle().getString("fontType").equals("bold")){
                holder.textView.setTypeface(Typeface.DEFAULT_BOLD);
            }
            holder.textView.setTextColor(mContext.getResources().getColor(R.color.primary_text_color));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Grid body: the strip is hidden and the grid receives this group's products.
        if(type == 2) {
            holder.horizontalRecyclerView.setVisibility(View.GONE);
            holder.gridView.setSource(group.getProducts());
            // position is the section index from getView; each callback pairs it with the item
            // index the grid reports and calls the outer listener directly, so that listener must
            // be set.
            holder.gridView.setOnItemClickedListener(new GridView.OnItemActionListener() {
                @Override
                public void onItemClicked(int itemPosition) {
                    onItemClickedListener.onItemClicked(position, itemPosition);
                }

                @Override
                public void onAddToCartClicked(int itemPosition) {
                    onItemClickedListener.onAddToCartClicked(position, itemPosition);
                }

                @Override
                public void onShareClicked(int itemPosition) {
                    onItemClickedListener.onShareClicked(position, itemPosition);
                }

                @Override
                public void onWishClicked(int itemPosition) {
                    onItemClickedListener.onWishClicked(position, itemPosition);
                }
            });
        }else if(type == 3) {
            // Strip body: the grid is hidden and the strip is shown with the products and the
            // drawable.
            holder.gridView.setVisibility(View.GONE);
            holder.horizontalRecyclerView.setVisibility(View.VISIBLE);
            holder.horizontalRecyclerView.setData(group.getProducts(),drawable);
            holder.horizontalRecyclerView.setHasFixedSize(true);
            // A tap on a strip item is reported only as onItemClicked with the section and item
            // positions; the strip gives no cart, share or wish callbacks.
            holder.horizontalRecyclerView.addOnItemTouchListener(new GestureItemTouchListener(mContext, new GestureItemTouchListener.TapListener() {
                @Override
                public void onItemClick(View childView, int itemPosition) {
                    onItemClickedListener.onItemClicked(position, itemPosition);
                }
            }));
        }
        return convertView;
    }

    /**
     * Stores the sections and display settings without notifying any view; addOn must not be null
     * because its type is read here.
     */
    public void updateSource(List<ProductGroup> products, AddOn addOn, int drawable) {
        this.featuredProducts = products;
        this.type = addOn.getType();
        this.addOn = addOn;
        this.drawable = drawable;
    }

    public void setOnItemClickedListener(OnItemClickedListener onItemClickedListener) {
        this.onItemClickedListener = onItemClickedListener;
    }

    /**
     * Every callback passes the section position first and the item position within that section
     * second.
     */
    public interface OnItemClickedListener {
        public void onItemClicked(int groupPosition, int itemPosition);

        public void onAddToCartClicked(int groupPosition, int itemPosition);

        public void onShareClicked(int groupPosition, int itemPosition);

        public void onWishClicked(int groupPosition, int itemPosition);
    }

    static class ViewHolder {
        GridView gridView;
        FontTextView textView;
        FontTextView leftTitleText;
        HorizontalRecyclerView horizontalRecyclerView;
        View bgLine;
    }
}
