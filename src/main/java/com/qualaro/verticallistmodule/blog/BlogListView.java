/*
 * Presents a list of BlogItem records as a RecyclerView backed by its own BlogListAdapter. Every
 * constructor creates the adapter and installs a forwarder that passes a tapped row's position to
 * the optional OnBlogClickListener. The forwarder checks for null, so taps made before a listener
 * is set are ignored. The single-argument constructor, used for creation in code, also makes the
 * list vertical, disables nested scrolling and sizes it to fill its parent. setSource hands new
 * items and a placeholder drawable to the adapter and then refreshes it.
 */
package com.qualaro.verticallistmodule.blog;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.qualaro.data.BlogItem;

import java.util.List;

public class BlogListView extends RecyclerView {
    Context mContext;
    BlogListAdapter blogListAdapter;
    private OnBlogClickListener onBlogClickListener;

    /**
     * Only the single-argument constructor sets a layout manager.
     */
    public BlogListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        blogListAdapter = new BlogListAdapter(mContext);
        setAdapter(blogListAdapter);
        // The listener field is read at tap time, so setOnBlogClickListener can be called at any
        // point after construction.
        blogListAdapter.setOnItemClickedListener(new BlogListAdapter.OnItemClickedListener() {
            @Override
            public void onItemClicked(int position) {
                if (onBlogClickListener != null) {
                    onBlogClickListener.onItemClicked(position);
                }
            }
        });
    }

    public BlogListView(Context context) {
        super(context);
        this.mContext = context;
        blogListAdapter = new BlogListAdapter(mContext);
        setAdapter(blogListAdapter);
        // With nested scrolling off, this list does not dispatch nested scroll events to a
        // scrolling parent.
        setNestedScrollingEnabled(false);
        // false keeps the items in their normal,
        // non-reversed order.
        setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false));
        blogListAdapter.setOnItemClickedListener(new BlogListAdapter.OnItemClickedListener() {
            @Override
            public void onItemClicked(int position) {
                if (onBlogClickListener != null) {
                    onBlogClickListener.onItemClicked(position);
                }
            }
        });

        // Matches the parent's width and height.
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public BlogListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        blogListAdapter = new BlogListAdapter(mContext);
        setAdapter(blogListAdapter);
        blogListAdapter.setOnItemClickedListener(new BlogListAdapter.OnItemClickedListener() {
            @Override
            public void onItemClicked(int position) {
                if (onBlogClickListener != null) {
                    onBlogClickListener.onItemClicked(position);
                }
            }
        });
    }

    public void setSource(List<BlogItem> blogItems,int drawable) {
        blogListAdapter.updateSource(blogItems,drawable);
        // updateSource does not notify, so this full refresh is what makes the new list and
        // placeholder appear.
        blogListAdapter.notifyDataSetChanged();
    }

    public void setOnBlogClickListener(OnBlogClickListener clickedListener) {
        this.onBlogClickListener = clickedListener;
    }

    public interface OnBlogClickListener {
        void onItemClicked(int position);
    }
}
