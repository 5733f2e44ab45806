/*
 * Builds one ImageView page per gallery URL of a product, with Picasso loading each image
 * asynchronously and showing a placeholder until it arrives. The page view itself is the pager's
 * key object, so isViewFromObject compares by identity and destroyItem casts the key back to a
 * View. Subclasses read the protected context and product fields.
 */
package com.qualaro.triya.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.qualaro.data.Product;
import com.qualaro.triya.R;

/**
 * Full-screen pages of the product's images, one per URL in getGalleryUrls().
 */
public class ImagePagerAdapter extends PagerAdapter {

    protected Context context;
    protected Product product;

    public ImagePagerAdapter(Context context, Product product) {
        this.context = context;
        this.product = product;
    }

    @Override
    public int getCount() {
        // Read fresh on each call, so the page count follows whichever product the field holds at
        // the time.
        return product.getGalleryUrls().size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Picasso.with(context).load(product.getGalleryUrls().get(position)).placeholder(R.drawable.ic_placeholder).into(imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
