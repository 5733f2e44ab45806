/*
 * Supplies one dot per slider page to a RecyclerView, drawing the dot at selectedPosition with the
 * selected image and every other dot with the unselected one. The setters do not notify, so the
 * owner sets the count and the selected index and then calls notifyDataSetChanged itself.
 */
package com.qualaro.customviewpager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class IndicatorAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * -1 matches no position, so no dot is selected until setSelectedPosition is called.
     */
    private int selectedPosition = -1;
    private int itemCount = 0;

    public IndicatorAdapter(Context context) {
        this.context = context;
    }

    /**
     * Each dot is inflated from the circle template without being attached, so the RecyclerView
     * adds it itself.
     */
    public IndicatorViewHolder createIndicatorHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.template_viewpager_indicator_circle, parent,
                        false);
        return new IndicatorViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder makes only IndicatorViewHolder instances.
        bindIndicator((IndicatorViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createIndicatorHolder(parent, viewType);
    }


    public void bindIndicator(final IndicatorViewHolder holder, final int position) {
        if (position==selectedPosition) {
            holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.pv_indicator_selected));
        }
        else
            holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.pv_indicator_unselected));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }


    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public void setItemCount(int count) {
        itemCount = count;
    }

    public static class IndicatorViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public IndicatorViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.viewpager_indicator);
        }
    }
}
