/*
 * Feeds the slider one page per BlogItem: each page is inflated, its image is loaded from the
 * item's URL with Picasso, and taps on its frame go to the SlideClickListener. getItemPosition
 * returns POSITION_NONE, so notifyDataSetChanged rebuilds every page, and a new list from setItems
 * then replaces pages already on screen.
 */
package com.qualaro.customviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.qualaro.data.BlogItem;

import java.util.ArrayList;
import java.util.List;

public class SliderPagerAdapter extends PagerAdapter {

    /**
     * Starts as an empty list, so the pager has no pages until setItems is called.
     */
    public List<BlogItem> items;
    Context context;
    private PageListener listener;

    public interface PageListener {

    }

    private LayoutInflater inflater;

    public interface SlideClickListener {
        void onSlideClicked(BlogItem item);
    }

    private SlideClickListener sliderView;

    public SliderPagerAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The root of the page template must be a RelativeLayout, because instantiateItem returns
        // that view as the page key and both this method and destroyItem cast it back.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View itemView = inflater.inflate(R.layout.template_featured_slider, container, false);
        final ImageView imgDisplay = (ImageView) itemView.findViewById(R.id.imgDisplay);
        final FrameLayout itemFrame = (FrameLayout) itemView.findViewById(R.id.topproducts_ripple);

        // fit() scales the image to the ImageView's measured size, so loading waits until the view
        // is laid out.
        Picasso.with(context).load(items.get(position).getImageUrl()).fit().into(imgDisplay);

        itemFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Position is captured when the page is created, but the list is read at click
                // time; notifyDataSetChanged after setItems recreates every page, so the two agree.
                BlogItem item = items.get(position);
                String actionType = item.getType();

                // sliderView must be set before any tap; ImageSlider sets it during its setup.
                sliderView.onSlideClicked(item);

                // The item's type must be non-null, because equals is called on it.
                if(actionType.equals("product")) {

                } else if(actionType.equals("category")) {

                } else if(actionType.equals("search")) {

                } else if(actionType.equals("url")) {

                }


            }
        });


        ((ViewPager) container).addView(itemView);

        return itemView;
    }

    public void setItems(List<BlogItem>items) {
        // The caller's list itself is kept, so later changes to that list change getCount.
        this.items = items;
    }

    // Every existing page is dropped and built again when the data set changes.
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);
    }

    public void setSliderView(SlideClickListener sliderView) {
        this.sliderView = sliderView;
    }

    public void setListener(PageListener listener) {
        this.listener = listener;
    }

}
