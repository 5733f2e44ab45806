/*
 * Shows a list of blog items as swipeable image pages above a horizontal row of indicator dots,
 * and moves to another page every three seconds. setData passes the items to the pager adapter and
 * the dot count to the indicator adapter, and reads the aspect ratio from the config. It then
 * sizes the pager once layout has given it a width. The page-change listener keeps the selected
 * dot and currentPage in step with the visible page, whether the user swiped or the timer moved
 * it. Slide taps travel from the pager adapter through this view to the listener set with
 * setOnItemClickedListener.
 */
package com.qualaro.customviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.qualaro.data.BlogItem;
import com.qualaro.horizontalview.CustomLinearLayoutManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Auto-scrolling image slider with a row of page indicators.
 */
public class ImageSlider extends RelativeLayout{

    /**
     * Receives the item behind a tapped slide.
     */
    public interface OnItemClickListener {
        void onItemClicked(final BlogItem item);
    }

    private OnItemClickListener itemClickListener;

    private SlowViewPager slider;
    private RecyclerView indicatorList;
    private SliderPagerAdapter sliderAdapter;
    private IndicatorAdapter indicatorAdapter;
    /**
     * Index of the page the timer shows next; both the page-change listener and the timer task
     * write it.
     */
    private int currentPage = 0;
    /**
     * Height-to-width ratio read from the config; it stays 0.0 until a config with that key is
     * parsed.
     */
    public double aspectRatio;
    private String indicatorShape;
    private Context context;
    private Runnable autoScroll;


    /**
     * Builds the whole view tree right away, so setData may be called as soon as this returns.
     */
    public ImageSlider(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        //Initialize all the views
        inflate(getContext(), R.layout.layout_custom_slider, this);
        indicatorList = (RecyclerView) findViewById(R.id.viewpager_indicator_list);
        slider = (SlowViewPager) findViewById(R.id.viewpager_image_slider);
        setupViews();
    }

    private void setupViews() {

        sliderAdapter = new SliderPagerAdapter(context);
        indicatorAdapter = new IndicatorAdapter(context);
        // Dot 0 is marked before any data arrives, matching the pager's first page.
        indicatorAdapter.setSelectedPosition(0);

        sliderAdapter.setSliderView(new SliderPagerAdapter.SlideClickListener() {
            @Override
            public void onSlideClicked(BlogItem item) {
                // Taps made before a listener is set are dropped.
                if (itemClickListener != null)
                    itemClickListener.onItemClicked(item);
            }
        });

        slider.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The timer continues from the page the user swiped to: a swipe to page 3 sets
                // currentPage to 3, and the next tick re-selects page 3 and leaves currentPage at
                // 4.
                currentPage = position;
                indicatorAdapter.setSelectedPosition(position);
                // Every dot is redrawn so that the old selection loses its highlight.
                indicatorAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        layoutManager.setAutoMeasureEnabled(true);
        //Indicators list view
        indicatorList.setLayoutManager(layoutManager);

        slider.setAdapter(sliderAdapter);
        indicatorList.setAdapter(indicatorAdapter);


    }

    public void setData(List<BlogItem> items, JSONObject config) {
        // A null list leaves the slider, the dots and the timer untouched.
        if(items != null) {
            indicatorAdapter.setItemCount(items.size());
            indicatorAdapter.notifyDataSetChanged();

            // config must be non-null, because parseConfig catches only JSONException.
            parseConfig(config);
            sliderAdapter.setItems(items);
            sliderAdapter.notifyDataSetChanged();
            sliderAdapter.setListener(new SliderPagerAdapter.PageListener() {
            });

            // Sizing waits for the next layout pass, because the pager's width is unknown until
            // then.
            adjustAspectRatio(slider);
            // Each call replaces the repeating task of the call before.
            startAutoScroll();

        }

    }

    /**
     * A missing or mistyped key is printed and skipped; if reading aspectRatio fails,
     * indicatorShape is not read either.
     */
    private void parseConfig(JSONObject data) {
        try {
            aspectRatio = data.getDouble("aspectRatio");
            indicatorShape = data.getString("indicatorShape");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Moves the slider every 3 seconds, cycling through the first five pages
    private void startAutoScroll() {

        // The task is posted on this view: once the view is detached, the tick already due runs
        // and the next waits in the view's queue until the view is attached again.
        removeCallbacks(autoScroll);
        autoScroll = new Runnable() {
            public void run() {
                // Each tick shows currentPage first and advances it afterwards, so ticks show
                // pages 0, 1, 2, 3, 4, 0 and so on; if onPageSelected fires during setCurrentItem,
                // it resets currentPage to the shown page before the increment.
                slider.setCurrentItem(currentPage, true);
                postDelayed(this, 3000);
                currentPage++;
                currentPage = currentPage % 5;
            }
        };

        postDelayed(autoScroll, 3000);

    }

    /**
     * The height is the width times aspectRatio: a pager 1080 px wide with a ratio of 0.5 becomes
     * 540 px tall.
     */
    private void adjustAspectRatio(final SlowViewPager viewPager) {

        ViewTreeObserver vto =viewPager.getViewTreeObserver();

        vto.addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // The pager and the root layout get the same params object, so both take the
                // computed width and height.
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                int scaledHeight = viewPager.getWidth();
                float newHeight = (float) (scaledHeight * aspectRatio);
                params.width = scaledHeight;
                params.height = (int) newHeight;
                viewPager.setLayoutParams(params);

                RelativeLayout slideLayout = (RelativeLayout) findViewById(R.id.custom_slider_layout);
                slideLayout.setLayoutParams(params);
                // Removing the listener makes this run once per setData call; setting params
                // starts another layout pass that would otherwise run it again.
                viewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });


    }

    public void setOnItemClickedListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

}
