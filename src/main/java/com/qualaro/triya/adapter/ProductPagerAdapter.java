/*
 * Adds tap handling to ImagePagerAdapter's image pages. Each page is built by the superclass and
 * then gets a click listener that stores the product in AppState and starts ImageZoomActivity.
 */
package com.qualaro.triya.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.qualaro.data.AppState;
import com.qualaro.data.Product;
import com.qualaro.triya.activity.ImageZoomActivity;

/**
 * One page per image URL in the product's getGalleryUrls(). A tap opens the images full screen.
 */
public class ProductPagerAdapter extends ImagePagerAdapter {

    public ProductPagerAdapter(Context context, Product product) {
        super(context, product);
    }

    /**
     * Existing pages keep their views. Their listeners read this field at click time, so a tap
     * hands on the new product.
     */
    public void setProduct(Product product) {
        this.product = product;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = (View) super.instantiateItem(container, position);
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppState.setSelectedProduct(product);
                context.startActivity(new Intent(context, ImageZoomActivity.class));
            }
        });
        return page;
    }
}
