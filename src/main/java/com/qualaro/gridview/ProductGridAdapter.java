/*
 * Binds a product list into grid cells showing name, image and sale price. When the retail price
 * is higher, a cell also shows a struck-through retail price and a percentage discount. Text
 * colors and the currency prefix are stored by setters and apply to cells bound after they are
 * set. Cell taps and the cart, wish and share buttons go to the single ActionListener with the
 * cell's position, and an overflow image toggles the button panel with a fade. Views are found
 * once per inflated cell and cached in a GridItemViewHolder kept in the view's tag.
 */
package com.qualaro.gridview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.qualaro.customviews.FontTextView;
import com.qualaro.data.Product;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class ProductGridAdapter extends BaseAdapter {
    /**
     * The four colors stay null until setTextColors is called; GridView fills them from its layout
     * attributes.
     */
    private ColorStateList primaryColor;
    private ColorStateList secondaryColor;
    private ColorStateList strikedColor;
    private ColorStateList discountColor;
    private ActionListener actionListener;
    /**
     * Prefix placed directly before each price with no space; setCurrency replaces it for cells
     * bound afterward.
     */
    private String currency = "₹";

    public void setCurrency(String currencySymbol) {
        this.currency = currencySymbol;
    }

    public interface ActionListener{
        public void onItemClicked(int position);
        void onAddToCartClicked(int position);
        public void onWishClicked(int position);
        void onShareClicked(int position);
    }
    private LayoutInflater inflater;
    /**
     * Starts empty, so getCount is 0 before any setProducts. setProducts stores the caller's list
     * itself, so the caller's later changes appear after notifyDataSetChanged.
     */
    private List<Product> products;
    private Context context;

    public ProductGridAdapter(Context context) {
       inflater = LayoutInflater.from(context);
        this.context = context;
        products = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an id does not follow its product when the list is reordered.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        GridItemViewHolder holder;
        if (convertView == null) {
            // Inflated with no parent, which is why the InflateParams lint warning is suppressed;
            // the root's layout_ attributes are therefore not applied.
            convertView = inflater.inflate(R.layout.template_product_flat, null);

            holder = new GridItemViewHolder();
            holder.productText = (FontTextView) convertView.findViewById(R.id.product_text);
            holder.productImage = (ImageView) convertView.findViewById(R.id.product_image);
            holder.sellingPrice = (FontTextView) convertView.findViewById(R.id.selling_price);
            holder.retailPrice = (FontTextView) convertView.findViewById(R.id.retail_price);
            holder.discountText = (FontTextView) convertView.findViewById(R.id.discount_textview);
            holder.overflowImage = (ImageView) convertView.findViewById(R.id.overflow_imageview);
            holder.overflowLayout = (LinearLayout) convertView.findViewById(R.id.overflow_layout);
            holder.cartLayout = (LinearLayout) convertView.findViewById(R.id.quick_cart_layout);
            holder.wishLayout = (LinearLayout) convertView.findViewById(R.id.quick_wish_layout);
            holder.shareLayout = (LinearLayout) convertView.findViewById(R.id.quick_share_layout);
            holder.parentFrame = (FrameLayout) convertView.findViewById(R.id.parent);
            // The holder rides in the tag so a recycled convertView skips the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (GridItemViewHolder) convertView.getTag();
        }

        final GridItemViewHolder finalHolder = holder;
        // Formats with up to three fraction digits and no grouping: 499.5 shows as 499.5 and 400.0
        // as 400.
        DecimalFormat decimalFormat = new DecimalFormat("##.###");
        Product product = products.get(position);

        // Every field is set again on each bind because convertView may still show another
        // product; the overflow panel always starts hidden.
        finalHolder.overflowLayout.setVisibility(View.GONE);
        finalHolder.productText.setTextColor(primaryColor);
        finalHolder.retailPrice.setTextColor(strikedColor);
        finalHolder.sellingPrice.setTextColor(secondaryColor);
        finalHolder.discountText.setTextColor(discountColor);
        finalHolder.productText.setText(product.getName());
        // Fade-in runs 300 ms; fade-out waits 300 ms and then runs 300 ms. Both are created per
        // bind and used only by this cell's overflow click listener.
        final Animation fadeIn = new AlphaAnimation(0.0f, 1.00f);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(300);
        final Animation fadeOut = new AlphaAnimation(1.00f, 0.0f);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setStartOffset(300);
        fadeOut.setDuration(300);
        final AnimationSet animationSet = new AnimationSet(false);
        // Listeners are replaced on each bind so they capture this call's position rather than the
        // one the recycled view showed before. Tapping the cell also hides the panel before
        // reporting the click.
        finalHolder.parentFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalHolder.overflowLayout.setVisibility(View.GONE);
                actionListener.onItemClicked(position);
            }
        });
        finalHolder.cartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onAddToCartClicked(position);
            }
        });
        finalHolder.wishLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onWishClicked(position);
            }
        });
        finalHolder.overflowImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles on the panel's current visibility: GONE becomes VISIBLE with the
                // fade-in, and anything else becomes GONE with the fade-out, both through the same
                // AnimationSet.
                if(finalHolder.overflowLayout.getVisibility()==View.GONE){
                    animationSet.addAnimation(fadeIn);
                    finalHolder.overflowLayout.setAnimation(animationSet);
                    finalHolder.overflowLayout.setVisibility(View.VISIBLE);
                }else{
                    animationSet.addAnimation(fadeOut);
                    finalHolder.overflowLayout.setAnimation(animationSet);
                    finalHolder.overflowLayout.setVisibility(View.GONE);
                }
            }
        });
        finalHolder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onShareClicked(position);
            }
        });
        // A recycled cell keeps the last product's prices unless they are cleared here.
        finalHolder.sellingPrice.setText("");
        finalHolder.retailPrice.setVisibility(View.GONE);
        finalHolder.discountText.setVisibility(View.GONE);
        // Sale price text is filled only when present; otherwise the text cleared above stays
        // empty.
        if (product.getSalePrice() != null) {
            finalHolder.sellingPrice.setText(currency+decimalFormat.format(product.getSalePrice()));
        }
        if (product.getPrice() != null && product.getSalePrice() != null) {
            // Retail price and discount appear only when the retail price is strictly above the
            // sale price; equal or lower prices hide both.
            if (product.getPrice().equals(product.getSalePrice()) || product.getPrice() < product.getSalePrice()) {
                finalHolder.retailPrice.setVisibility(View.GONE);
                finalHolder.discountText.setVisibility(View.GONE);
            } else {
                finalHolder.retailPrice.setVisibility(View.VISIBLE);
                finalHolder.discountText.setVisibility(View.VISIBLE);
                finalHolder.retailPrice.setText(currency+decimalFormat.format(product.getPrice()));
                // OR keeps the view's other paint flags while adding the strike-through.
                finalHolder.retailPrice.setPaintFlags(finalHolder.retailPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                // Discount is the share of the retail price saved: retail 500 and sale 400 give
                // (500 - 400) / 500 × 100 = 20, shown as "20% OFF". %.0f prints no fraction
                // digits.
                Float discount=(product.getPrice()-product.getSalePrice())/product.getPrice()*100;
                finalHolder.discountText.setText(String.format("%.0f%s OFF", discount, "%"));
            }
        }
        try {

            // Picasso scales the image to fit inside the view's bounds and shows the placeholder
            // until the image arrives. An exception from the call is logged, and the cell is still
            // returned.
            Picasso.with(context)
                    .load(product.getImageUrl())
                    .fit().centerInside()
                    .placeholder(R.drawable.ic_placeholder)
                    .into(finalHolder.productImage);

        } catch (Exception e) {
            Log.e("Error", e.getMessage());
        }
        return convertView;
    }
    static class GridItemViewHolder {
        FontTextView productText;
        ImageView productImage;
        FontTextView sellingPrice;
        FontTextView retailPrice;
        FontTextView discountText;
        ImageView overflowImage;
        LinearLayout overflowLayout;
        FrameLayout parentFrame;
        LinearLayout cartLayout;
        LinearLayout wishLayout;
        LinearLayout shareLayout;
    }

    public void setProducts(List<Product> products){
        this.products = products;
    }

    /**
     * Arguments come in the order primary, secondary, striked, discount, which getView applies to
     * the name, selling price, retail price and discount text.
     */
    public void setTextColors(ColorStateList primaryColor, ColorStateList secondaryColor, ColorStateList strikedColor, ColorStateList discountColor) {
      this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
        this.strikedColor = strikedColor;
        this.discountColor = discountColor;
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }
}
