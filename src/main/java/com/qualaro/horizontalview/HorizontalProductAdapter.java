/*
 * Binds products into horizontal list cells showing name, rating bar and sale price. Cells also
 * show a struck-through retail price with a rounded-up discount and an image sized within 130 dp.
 * onCreateViewHolder and onBindViewHolder delegate to the public inflateViewHolder and
 * bindViewHolder, which do the work. The currency symbol comes from AppState at bind time, and
 * image requests use the placeholder given to the constructor.
 */
package com.qualaro.horizontalview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.qualaro.resources.R;
import com.qualaro.customviews.CustomRatingBar;
import com.qualaro.data.AppState;
import com.qualaro.data.Product;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

public class HorizontalProductAdapter extends RecyclerView.Adapter{

    /**
     * Held by reference from the constructor; getItemCount and binding read it directly.
     */
    private List<Product> products;
    Context context;
    private int placeholderResId;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView productText;
        ImageView productImage;
        RelativeLayout parentLayout;
        TextView sellingPrice;
        TextView retailPrice;
        TextView discountText;
        Boolean imageLoaded = false;
        CustomRatingBar ratingBar;

        /**
         * Finds each child view once per inflated cell, so binding only sets values.
         */
        public ItemViewHolder(View view){
            super(view);
            productText = (TextView) view.findViewById(R.id.product_text);
            productImage = (ImageView) view.findViewById(R.id.product_image);
            parentLayout = (RelativeLayout) view.findViewById(R.id.parent);
            sellingPrice = (TextView) view.findViewById(R.id.selling_price);
            retailPrice = (TextView) view.findViewById(R.id.retail_price);
            discountText = (TextView) view.findViewById(R.id.discount_textview);
            ratingBar = (CustomRatingBar)view.findViewById(R.id.rating_bar);
        }
    }

    public HorizontalProductAdapter(Context context, List<Product> products, int placeholderResId){
        this.products = products;
        this.context = context;
        this.placeholderResId = placeholderResId;

    }

    public ItemViewHolder inflateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.template_twowayview,viewGroup,false);
        return new ItemViewHolder(itemView);
    }

    public void bindViewHolder(final ItemViewHolder viewHolder, final int i) {
        final ItemViewHolder holder = viewHolder;
        DecimalFormat decimalFormat = new DecimalFormat("##.###");
        Product product = products.get(i);
        holder.productText.setText(product.getName());
        try{
            // The rating bar shows getSalePrice as its score when it is above zero and is hidden
            // otherwise. Any exception here is printed, and binding carries on to the prices.
            if(product.getSalePrice()>0){
                holder.ratingBar.setVisibility(View.VISIBLE);
                holder.ratingBar.setScore(product.getSalePrice());
            }
            else{     //ratingBar gone when no rating review
                holder.ratingBar.setVisibility(View.GONE);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The selling price has no space after the symbol and is blank when absent; a null sale
        // price also keeps the retail block below hidden.
        holder.sellingPrice.setText(product.getSalePrice() == null ? "" : AppState.getCurrencySymbol()+decimalFormat.format(product.getSalePrice()));
        // A recycled holder keeps the last product's retail price and discount unless they are
        // hidden here.
        holder.retailPrice.setVisibility(View.GONE);
        holder.discountText.setVisibility(View.GONE);
        if (product.getPrice() != null && product.getSalePrice() != null) {
            // A zero retail price is handled like an equal one, so the division below never
            // divides by zero, and the discount stays hidden as set above.
            if (product.getPrice().equals(product.getSalePrice()) || product.getPrice()==0) {
                holder.retailPrice.setVisibility(View.GONE);
            } else {
                holder.retailPrice.setVisibility(View.VISIBLE);
                holder.discountText.setVisibility(View.VISIBLE);
                holder.retailPrice.setText(AppState.getCurrencySymbol()+" " +decimalFormat.format(product.getPrice()));
                holder.retailPrice.setPaintFlags(holder.retailPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                // Discount rounds up: retail 300 and sale 199 give 101 / 300 × 100 ≈ 33.67, which
                // the CEILING format prints as "(34% Off)".
                Float discount=(product.getPrice()-product.getSalePrice())/product.getPrice()*100;
                DecimalFormat df = new DecimalFormat("#");
                df.setRoundingMode(RoundingMode.CEILING);
                holder.discountText.setText("("+df.format(discount)+"% Off)");
            }
        }

        // An image is requested only for a non-null source and while imageLoaded is false; without
        // a source the placeholder replaces a recycled holder's image.
        if(product.getImageUrl()!=null && !holder.imageLoaded) {
            // resize plus centerInside fits the image in a 130 dp square, and onlyScaleDown leaves
            // smaller images at their own size. The callback does nothing either way.
            Picasso
                    .with(context)
                    .load(product.getImageUrl())
                    .placeholder(placeholderResId)
                    .resize(dpToPx(130),dpToPx(130))
                    .centerInside()
                    .onlyScaleDown()
                    .into(holder.productImage, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {

                        }
                    });
        } else if (product.getImageUrl() == null) {
            // Cancelling first stops an earlier request on this recycled view from replacing the
            // placeholder when it finishes.
            Picasso.with(context).cancelRequest(holder.productImage);
            holder.productImage.setImageResource(placeholderResId);
        }

    }
    @Override
    public int getItemCount() {
        return products.size();
    }
    public static int dpToPx(int dp)
    {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        // Uses the system display density and adds 0.5 to round to the nearest pixel: at density
        // 2.75, 130 dp is 357.5, and adding 0.5 gives 358.
        int px = (int) (displayMetrics.density * dp + 0.5f);
        return px;
    }
}
