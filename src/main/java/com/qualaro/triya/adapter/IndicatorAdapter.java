/*
 * Supplies a row of page indicator dots to a RecyclerView, one per page, drawing the dot at
 * selectedPosition with the selected drawable and the rest with the unselected one. The page count
 * and selection come from the two setters, which do not notify the view, so changes appear only
 * when rows are rebound.
 */
package com.qualaro.triya.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.qualaro.triya.R;

public class IndicatorAdapter  extends RecyclerView.Adapter {

    private Context context;
    /**
     * -1 matches no position, so every dot is unselected until setSelectedPosition is called.
     */
    private int selectedPosition = -1;
    /**
     * Starts at 0, so no dots exist before setItemCount.
     */
    private int itemCount = 0;

    public IndicatorAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createIndicatorHolder(parent, viewType);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindIndicator(((IndicatorHolder) holder), position);

    }

    /**
     * Inflated against the parent without attaching, as RecyclerView adds the view itself.
     */
    public IndicatorHolder createIndicatorHolder(ViewGroup parent, int viewType) {
        View indicatorView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.template_viewpager_indicator_circle, parent, false);
        return new IndicatorHolder(indicatorView);
    }

    public void bindIndicator(IndicatorHolder holder, int position) {
        // Indicators are hidden once there are too many pages to show
        if(itemCount > 6) {
            holder.indicatorView.setVisibility(View.GONE);
        }
        if (position == selectedPosition) {
            holder.indicatorView.setImageDrawable(context.getResources().getDrawable(R.drawable.pv_indicator_selected));
        } else {
            holder.indicatorView.setImageDrawable(context.getResources().getDrawable(R.drawable.pv_indicator_unselected));
        }
    }

    @Override
    public long getItemId(int position) {
        return (position);
    }

    @Override
    public int getItemCount() {
        return (itemCount);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public static class IndicatorHolder extends RecyclerView.ViewHolder {

        ImageView indicatorView;

        public IndicatorHolder(View itemView) {
            super(itemView);
            this.indicatorView = (ImageView) itemView.findViewById(R.id.viewpager_indicator);
        }
    }

}
