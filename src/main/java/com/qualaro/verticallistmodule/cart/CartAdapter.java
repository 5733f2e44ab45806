/*
 * Binds a list of cart products to list rows, inflating each row once and keeping its views in a
 * ViewHolder stored as the row's tag so recycled rows skip the lookups. Each bind fills the name,
 * quantity, option lines, a price of quantity times regular price, and an image loaded by Picasso.
 * The minus and plus icons change the quantity through the Product itself, and the row is
 * refreshed only when that call reports a change. After a change, the whole list goes to the
 * OnContentChangeListener, which also receives the view and remove choices from the overflow menu.
 * That listener must be set before any click, because the handlers call it without a null check.
 */
package com.qualaro.verticallistmodule.cart;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.qualaro.data.AppState;
import com.qualaro.data.Product;
import com.qualaro.customviews.FontTextView;
import com.qualaro.verticallistmodule.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the list view in the cart
 */
class CartAdapter extends BaseAdapter {
    /**
     * updateSource replaces this reference with the caller's list. Rows read it at bind time, and
     * click handlers pass this same list to the listener.
     */
    private List<Product> cartProductList;
    private Context mContext;
    private LayoutInflater layoutInflater;
    /**
     * Placeholder drawable that Picasso shows while an image loads. Only updateSource sets it.
     */
    private int drawableId;
    private OnContentChangeListener onContentChangeListener;

    static class ViewHolder { // class for storing the views of a cart row
        FontTextView tvName, tvVariantTitle, tvCurrentPrice, tvQuantity;
        ImageView ivOverflow, ivMinus, ivPlus, ivProductImage;
    }

    /**
     * CartListView sets a forwarding listener here in attachAdapter, so the click handlers always
     * have a target there.
     */
    public void onContentChangeListener(OnContentChangeListener onContentChangeListener) {
        this.onContentChangeListener = onContentChangeListener;
    }

    /**
     * Starts with an empty list, so getCount is 0 and no row is built until updateSource supplies
     * products.
     */
    public CartAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
        mContext = context;
        cartProductList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return cartProductList.size();
    }

    @Override
    public Object getItem(int position) {
        return cartProductList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes whenever the list is reordered
        // or replaced.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        //in some cases, it will prevent unnecessary inflation
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.template_cart, null);
            holder.tvName = (FontTextView) convertView.findViewById(R.id.productName);
            holder.ivMinus = (ImageView) convertView.findViewById(R.id.minus_iv);
            holder.ivPlus = (ImageView) convertView.findViewById(R.id.plus_iv);
            holder.ivProductImage = (ImageView) convertView.findViewById(R.id.productImage);
            holder.tvCurrentPrice = (FontTextView) convertView.findViewById(R.id.selling_price_tv);
            holder.tvVariantTitle = (FontTextView) convertView.findViewById(R.id.variant_title_tv);
            holder.tvQuantity = (FontTextView) convertView.findViewById(R.id.quantity);
            holder.ivOverflow = (ImageView) convertView.findViewById(R.id.overflow_imageview);
            convertView.setTag(holder);
        } else {
            // skip all the expensive inflation/findViewById and just get the holder you already made
            holder = (ViewHolder) convertView.getTag();
        }

        // Any exception while binding, such as a null option summary or quantity, is printed and
        // the row is returned partly filled.
        try {
            final Product product = cartProductList.get(position); //getProduct from the list

            // The click handlers capture this holder and this product. Every bind sets the
            // handlers again, so a recycled row always acts on the product it currently shows.
            final ViewHolder finalHolder = holder;
            holder.tvName.setText(product.getName()); //setting current product text
            holder.tvQuantity.setText(product.getCartQuantity().toString()); //setting the quantity
            // An empty summary hides the variant line with GONE, so it takes no space in the row.
            if (product.getOptionSummary().length() > 0) {
                // The option summary uses "^,^" between entries. For "Red^,^XL" the text becomes "-
                // Red\n- XL". split("- ") then gives three pieces (a leading empty one, "Red\n",
                // "XL"), so the line count is fixed at 3.
                String tempString = "- " + product.getOptionSummary().replace("^,^", "\n- ");
                holder.tvVariantTitle.setVisibility(View.VISIBLE);
                holder.tvVariantTitle.setMinLines(tempString.split("- ").length);
                holder.tvVariantTitle.setMaxLines(tempString.split("- ").length);
                holder.tvVariantTitle.setText(tempString);
            } else
                holder.tvVariantTitle.setVisibility(View.GONE);

            // create a new PopupMenu and specify the anchor view
            holder.ivOverflow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The popup is anchored to the overflow icon and built fresh on each tap from
                    // menu_cart_popup.
                    final PopupMenu popup = new PopupMenu(mContext, finalHolder.ivOverflow);
                    popup.getMenuInflater().inflate(R.menu.menu_cart_popup, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Menu items other than these two ids only log, but the click still
                            // counts as handled.
                            if (item.getItemId() == R.id.view_product)
                                onContentChangeListener.viewProductClick(product);
                            else if (item.getItemId() == R.id.remove_product)
                                onContentChangeListener.deleteProductClick(product);
                            Log.d("Clicked", "Menu Item clicked");
                            return true;
                        }
                    });

                    popup.show(); //showing popup menu
                }
            });

            // The shown text is AppState.getCurrencySymbol() followed by the total price, as after a +/-
            // click.
            holder.tvCurrentPrice.setText(
                    AppState.getCurrencySymbol() + String.valueOf(product.getCartQuantity() * product.getRegularPrice())
            );

            holder.ivMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("Minus Clicked", "");
                    // The view and listener update only when decrementQuantity() returns true.
                    // After a change the price shows cart quantity times unit price, for example 3 * 250.0
                    // = 750.0.
                    if (product.decrementQuantity()) { //Decreasing quantity of product in the list and checking
                        // Only this row's views are updated here; the adapter is not asked to
                        // redraw the list.
                        finalHolder.tvQuantity.setText(product.getCartQuantity().toString()); //setting the new quantity
                        finalHolder.tvCurrentPrice.setText(
                                AppState.getCurrencySymbol() +
                                        String.valueOf(product.getCartQuantity() * product.getRegularPrice()) //total price
                        );
                        // The full list is passed on, not only the changed product, so the
                        // receiver can recompute totals from it.
                        onContentChangeListener.notifyContentChanged(cartProductList);
                    }
                }
            });

            holder.ivPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("Plus Clicked", "");
                    // When incrementQuantity returns false, the quantity, price and listener are
                    // all left untouched.
                    if (product.incrementQuantity()) {
                        finalHolder.tvQuantity.setText(product.getCartQuantity().toString());
                        finalHolder.tvCurrentPrice.setText(
                                AppState.getCurrencySymbol() +
                                        String.valueOf(product.getCartQuantity() * product.getRegularPrice())
                        );
                        onContentChangeListener.notifyContentChanged(cartProductList);
                    }
                }
            });

            // The image is loaded only when getSelected() is false. Otherwise ivProductImage keeps
            // whatever the recycled row last showed.
            if (!product.getSelected()) {
                //setting the image
                Picasso.with(mContext).load(product.getImageUrl())
                        .placeholder(mContext.getResources().getDrawable(drawableId))
                        .error(R.drawable.ic_placeholder)
                        .into(holder.ivProductImage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Stores the caller's list and placeholder without notifying. CartListView.setSource calls
     * notifyDataSetChanged right after this.
     */
    public void updateSource(List<Product> cartProductList, int drawableId) {
        this.cartProductList = cartProductList;
        this.drawableId = drawableId;
    }

    /**
     * CartListView implements this interface and forwards each call to its own listener when one
     * is set.
     */
    public interface OnContentChangeListener {
        void notifyContentChanged(List<Product> cartProductList);

        void viewProductClick(Product product);

        void deleteProductClick(Product product);
    }
}
