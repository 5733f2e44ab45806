package com.qualaro.triya.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.qualaro.data.AppState;
import com.qualaro.data.Product2;
import com.qualaro.triya.R;
import com.qualaro.triya.activity.ImageZoomActivity;

/**
 * One page per image URL in the product's getKeywords(). A tap opens the images full screen.
 */
public class ProductPagerAdapter extends PagerAdapter {

    private Context context;
    private Product2 product;

    public ProductPagerAdapter(Context context, Product2 product) {
        this.context = context;
        this.product = product;
    }

    public void setProduct(Product2 product) {
        this.product = product;
    }

    @Override
    public int getCount() {
        return product.getKeywords().size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        Picasso.with(context).load(product.getKeywords().get(position)).placeholder(R.drawable.ic_placeholder).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppState.setSelectedProduct(product);
                context.startActivity(new Intent(context, ImageZoomActivity.class));
            }
        });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
