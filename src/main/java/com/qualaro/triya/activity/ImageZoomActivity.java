/*
 * Full-screen pager over the gallery images of the product held in AppState, with a scale
 * animation between pages and a lock flag kept across recreation. onCreate reads the product
 * before setupToolbar, because the toolbar title comes from the product's vendor. It then
 * configures the pager and calls setupPager to attach an ImagePagerAdapter. onSaveInstanceState
 * writes the pager's lock state under "isLocked", and onCreate reads it back when a saved bundle
 * exists.
 */
package com.qualaro.triya.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.qualaro.data.AppState;
import com.qualaro.data.Product;
import com.qualaro.horizontalview.CustomLinearLayoutManager;
import com.qualaro.triya.R;
import com.qualaro.triya.adapter.ImagePagerAdapter;
import com.qualaro.triya.view.HackyViewPager;

public class ImageZoomActivity extends AppCompatActivity {

	PagerAdapter pagerAdapter ;
	HackyViewPager viewPager;
	Intent intent;
	Product product;
	RecyclerView indicatorList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_zoom);
		
		intent=getIntent();
		// Read from AppState rather than from the intent. A null product makes setupToolbar and
		// setupPager throw inside their try blocks.
		product=AppState.getSelectedProduct();
		setupToolbar();

		viewPager=(HackyViewPager)findViewById(R.id.viewpager);
		indicatorList=(RecyclerView)findViewById(R.id.viewpager_indicator_list);
		viewPager.setPageTransformer(false, new ViewPager.PageTransformer()
		{
			@Override
			public void transformPage(View view, float position)
			{
				// Pages shrink as they move off centre. At position 0, scale is 1 and the size is
				// 0.75 + 0.25 = 1.0. At 0.5 the size is 0.875. At ±1 it is 0.75.
				float scale = Math.abs(Math.abs(position) - 1.0f);
				view.setScaleX(0.75f + (scale/4));
				view.setScaleY(0.75f + (scale/4));
			}
		});

		// Restore the lock state saved in onSaveInstanceState.
		if(savedInstanceState != null) {
			final boolean isLocked = savedInstanceState.getBoolean("isLocked", false);
			viewPager.setLocked(isLocked);
		}

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		setupPager();
	}
	/**
	 * Show action bar on the page
	 */
	private void setupToolbar(){
		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		final TextView titleView=(TextView) findViewById(R.id.text_view_toolbar_title);
		try {
			setSupportActionBar(toolbar);
			titleView.setTextColor(Color.WHITE);
			// A null product or vendor throws here, and the catch skips the remaining action bar
			// calls in the try.
			titleView.setText(product.getVendor());
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}catch(Exception e){
			e.printStackTrace();
		}
		toolbar.setNavigationIcon(R.mipmap.ic_action_back_dark);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Handle the back button
				onBackPressed();
			}
		});
	}
	
	public void setupPager(){
		try {
			// Any exception while building the adapter or reading getGalleryUrls() is printed, and
			// the pager is left without an adapter.
			pagerAdapter = new ImagePagerAdapter(this, product);
			viewPager.setAdapter(pagerAdapter);
			// The indicator layout manager is installed only when getGalleryUrls() has more than one
			// entry.
			if(product.getGalleryUrls().size()>1) {
				indicatorList.setVisibility(View.VISIBLE);
				CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(this, CustomLinearLayoutManager.HORIZONTAL, false);
				layoutManager.setAutoMeasureEnabled(true);
				indicatorList.setLayoutManager(layoutManager);
			}else{
				indicatorList.setVisibility(View.GONE);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		indicatorList.setVisibility(View.VISIBLE);
	}

	/**
	 * viewPager's declared type already makes the instanceof test hold, so this returns false only
	 * while the field is still null, before onCreate assigns it.
	 */
	private boolean isViewPagerReady() {
		return viewPager != null && viewPager instanceof HackyViewPager;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if(isViewPagerReady()) {
			// The key must match the one read in onCreate, or the lock state is lost on
			// recreation.
			outState.putBoolean("isLocked", viewPager.isLocked());
		}
		super.onSaveInstanceState(outState);
	}

}
