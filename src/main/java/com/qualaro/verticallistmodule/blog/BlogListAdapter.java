/*
 * Feeds a list of BlogItem records to a RecyclerView, showing each item's title, its link text and
 * an image loaded by Picasso with a caller-chosen placeholder. A row tap reports that row's
 * current adapter position to the single OnItemClickedListener. updateSource swaps the list and
 * placeholder without notifying. add and remove change the list and send insert and remove
 * notifications for one row.
 */
package com.qualaro.verticallistmodule.blog;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.qualaro.data.BlogItem;
import com.qualaro.customviews.FontTextView;
import com.qualaro.verticallistmodule.R;

import java.util.ArrayList;
import java.util.List;

public class BlogListAdapter extends RecyclerView.Adapter<BlogListAdapter.ViewHolder> {
    private List<BlogItem> blogItems = new ArrayList<BlogItem>();
    Context mContext;
    /**
     * Drawable resource id that Picasso shows as the placeholder, supplied through updateSource.
     */
    private int drawable;
    private OnItemClickedListener onItemClickedListener;

    /**
     * Keeps the caller's list itself and does not notify; BlogListView.setSource calls
     * notifyDataSetChanged right after this.
     */
    public void updateSource(List<BlogItem> source,int drawable) {
        blogItems = source;
        this.drawable=drawable;
    }

    /**
     * position must lie between 0 and the current size inclusive, or List.add throws.
     */
    public void add(int position, BlogItem item) {
        blogItems.add(position, item);
        notifyItemInserted(position);
    }

    public void remove(BlogItem item) {
        // The item must be in the list, because indexOf returns -1 for an absent item and
        // remove(-1) then throws. With duplicates, the first equal entry is removed.
        int position = blogItems.indexOf(item);
        blogItems.remove(position);
        notifyItemRemoved(position);
    }

    public BlogListAdapter(Context context) {
        mContext = context;
    }

    @Override
    public BlogListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                         int i) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.template_blog, parent, false);
        BlogListAdapter.ViewHolder viewHolder = new BlogListAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BlogListAdapter.ViewHolder viewHolder, final int i) {
        try {
            // Texts and image are set only when the title view was found in the layout. Any
            // exception while binding is logged, and the row keeps whatever it showed before.
            if (viewHolder.blogTitleText != null) {
                viewHolder.blogTitleText.setText(blogItems.get(i).getTitle());
                viewHolder.blogLinkText.setText(blogItems.get(i).getLinkUrl());
                // fit() sizes the image to the ImageView's measured bounds, so Picasso waits for
                // layout before loading, and the placeholder shows until the image arrives.
                Picasso.with(mContext)
                        .load(blogItems.get(i).getImageUrl())
                        .placeholder(drawable)
                        .fit()
                        .into(viewHolder.blogImageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return blogItems.size();
    }

    /**
     * Called without a null check. BlogListView sets a forwarding listener in each constructor.
     */
    public void setOnItemClickedListener(OnItemClickedListener onItemClickedListener) {
        this.onItemClickedListener = onItemClickedListener;
    }

    public interface OnItemClickedListener {
        void onItemClicked(int position);
    }

    /**
     * A non-static inner class, so the click handler can read the adapter's onItemClickedListener
     * when the tap happens.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView blogTitleText,blogLinkText;
        ImageView blogImageView;

        public ViewHolder(View v) {
            super(v);
            blogImageView = (ImageView) v.findViewById(R.id.blog_image);
            blogTitleText = (FontTextView) v.findViewById(R.id.blog_title);
            blogLinkText = (FontTextView)v.findViewById(R.id.blog_link);
            // The position is read at click time, so it stays right after rows are added or removed.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClickedListener.onItemClicked(getAdapterPosition());
                }
            });
        }
    }
}
