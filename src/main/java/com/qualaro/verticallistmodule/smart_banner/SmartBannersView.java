/*
 * The constructor sets up a vertical linear layout and an adapter that reads the banners,
 * aspectRatio and drawable fields on every bind. setSource therefore only swaps those fields and
 * calls notifyDataSetChanged. Each row is an AspectRatioImageView as wide as the parent. Picasso
 * loads the banner's image URL into it, with the drawable as placeholder, scaled to fit the view.
 */
package com.qualaro.verticallistmodule.smart_banner;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.qualaro.customviews.AspectRatioImageView;
import com.qualaro.data.BlogItem;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-width banner images stacked one below another, each as tall as the config's aspectRatio
 * makes it (height = width * aspectRatio).
 */
public class SmartBannersView extends RecyclerView {
    /**
     * Starts empty, so getItemCount is 0 until setSource runs.
     */
    private List<BlogItem> banners = new ArrayList<>();
    private float aspectRatio;
    private int drawable;

    public SmartBannersView(Context context) {
        super(context);
        setNestedScrollingEnabled(false);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        setAdapter(new Adapter<ViewHolder>() {
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                AspectRatioImageView imageView = new AspectRatioImageView(parent.getContext());
                imageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                imageView.setAspectRatioEnabled(true);
                // ViewHolder is abstract, so an empty anonymous subclass wraps the image view.
                return new ViewHolder(imageView) {
                };
            }

            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                AspectRatioImageView imageView = (AspectRatioImageView) holder.itemView;
                imageView.setAspectRatio(aspectRatio);
                // fit() needs the view's size, which the aspect ratio set just above gives once
                // the view is measured.
                Picasso.with(getContext()).load(banners.get(position).getImageUrl()).placeholder(drawable).fit().into(imageView);
            }

            @Override
            public int getItemCount() {
                return banners.size();
            }
        });
    }

    public void setSource(List<BlogItem> banners, JSONObject config, int drawable) {
        this.banners = banners;
        // A config without aspectRatio gives 0.5, so a banner 1080 pixels wide is drawn 540 pixels
        // tall.
        this.aspectRatio = (float) config.optDouble("aspectRatio", 0.5);
        this.drawable = drawable;
        getAdapter().notifyDataSetChanged();
    }
}
