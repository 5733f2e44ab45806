/*
 * Builds category cells in one of two layouts chosen by viewType: 0 for an image only, 1 for an
 * image with a title and subtitle. It caches the cell views in a ViewHolder tag. Each bind sets
 * the image's aspect ratio, loads it with Picasso fitted to the view, and reports image taps by
 * position to the listener. updateSource must run before cells are requested, since viewType is
 * null until then and getView unboxes it. The starting empty list keeps getCount at 0 until that
 * happens.
 */
package com.qualaro.verticallistmodule.category_grid;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.qualaro.data.BlogItem;
import com.qualaro.customviews.AspectRatioImageView;
import com.qualaro.verticallistmodule.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the category grid view
 */
public class CategoryGridViewAdapter extends BaseAdapter {
    private List<BlogItem> categories;
    private Context mContext;
    private LayoutInflater layoutInflater;
    private Integer viewType;
    private int drawable;
    private OnItemClickedListener onItemClickedListener;
    private float aspectRatio;
    /**
     * This holder is shared across calls as a field and always points to the holder of the cell
     * bound last.
     */
    private ViewHolder holder;

    static class ViewHolder { // class for storing the views of a category cell
        AspectRatioImageView categoryImage;
        TextView titleText, descriptionText;
    }

    public CategoryGridViewAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
        mContext = context;
        categories = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        //in some cases, it will prevent unnecessary inflation
        if (convertView == null) {
            // Only 0 and 1 have a layout.
            if (viewType == 0) {
                convertView = layoutInflater.inflate(R.layout.template_promoted_categories, null);
                holder = new ViewHolder();
                holder.categoryImage = (AspectRatioImageView) convertView.findViewById(R.id.category_image);
                convertView.setTag(holder);
            } else if (viewType == 1) {
                // Only this layout looks up titleText and descriptionText. In layout 0 they stay
                // null, which is why they are filled only when viewType is 1.
                convertView = layoutInflater.inflate(R.layout.template_promoted_categories1, null);
                holder = new ViewHolder();
                holder.categoryImage = (AspectRatioImageView) convertView.findViewById(R.id.category_image);
                holder.titleText = (TextView) convertView.findViewById(R.id.title_text);
                holder.descriptionText = (TextView) convertView.findViewById(R.id.description_text);
                convertView.setTag(holder);
            }
        } else {
            // skip all the expensive inflation/findViewById and just get the holder you already made
            holder = (ViewHolder) convertView.getTag();
        }

        BlogItem category = categories.get(position); //getting current category from the list

        if (viewType == 1) {
            holder.titleText.setText(category.getTitle());
            holder.descriptionText.setText(category.getSubtitle());
        }

        // Called without a null check. CategoryGridView sets a forwarding listener in each
        // constructor.
        holder.categoryImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickedListener.onItemClicked(position);
            }
        });

        // A failure in the ratio setup or image request is logged under the tag "Error", and the
        // cell is still returned.
        try {
            // This is the same ratio CategoryGridView uses for row height, so cell heights match
            // the computed grid height.
            holder.categoryImage.setAspectRatioEnabled(true);
            holder.categoryImage.setAspectRatio(aspectRatio);
            // fit() resizes the image to the view's measured size. The drawable passed through
            // updateSource is shown while loading, and no error image is set.
            Picasso.with(mContext).load(category.getImageUrl())
                    .fit()
                    .placeholder(mContext.getResources().getDrawable(this.drawable))
                    .into(holder.categoryImage);
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
        }

        return convertView;
    }

    /**
     * Stores the values without notifying. CategoryGridView.setSource calls notifyDataSetChanged
     * right after this.
     */
    public void updateSource(List<BlogItem> categories, Integer viewType, int drawable, float aspectRatio) {
        this.categories = categories;
        this.viewType = viewType;
        this.drawable = drawable;
        this.aspectRatio = aspectRatio;
    }

    public void setOnItemClickedListener(OnItemClickedListener onItemClickedListener) {
        this.onItemClickedListener = onItemClickedListener;
    }

    public interface OnItemClickedListener {
        void onItemClicked(int position);
    }
}
