/*
 * Shows favorite products as rows with name, prices and image, each with an overflow menu. The
 * menu either opens the product details screen chosen by AppSettings.platform or, after a Yes/No
 * confirmation dialog, removes the product. Removal updates the in-memory list, deletes the entry
 * through CartRepository using the store given to setProducts, reports the new list to the
 * ProductsListener and redraws. setProducts must run before display, and setListener before any
 * removal, since both fields are read without null checks.
 */
package com.qualaro.triya.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.qualaro.data.AppSettings;
import com.qualaro.data.Product;
import com.qualaro.triya.R;
import com.qualaro.triya.activity.KartRocketProductDetailsActivity;
import com.qualaro.triya.activity.ProductDetailsActivity;
import com.qualaro.triya.database.CartRepository;
import com.qualaro.triya.database.NotificationDbHelper;

import java.util.HashMap;
import java.util.List;

import lib.ui.dialog.MessageDialog;

public class FavoriteAdapter extends BaseAdapter {

    private List<Product> products;
    /**
     * Handed to CartRepository.removeFromWishlist on each confirmed removal; set together with the
     * list in setProducts.
     */
    private NotificationDbHelper wishlistStore;
    private ProductsListener listener;
    private LayoutInflater inflater;
    private Context context;
    HashMap<String, Integer> iconIds;

    public FavoriteAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        iconIds = new HashMap<String, Integer>();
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FavoriteHolder holder = null;
        // Only a fresh row is inflated and has its views looked up; a recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.template_favorite, null);
            holder = new FavoriteHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.productName);
            holder.imageView = (ImageView) convertView.findViewById(R.id.productImage);
            holder.sellingPriceView = (TextView) convertView.findViewById(R.id.product_selling_price);
            holder.retailPriceView = (TextView) convertView.findViewById(R.id.product_retail_price);
            holder.parentLayout = (FrameLayout) convertView.findViewById(R.id.parent);
            holder.overflowButton = (FrameLayout) convertView.findViewById(R.id.overflow_imageview);
            convertView.setTag(holder);
        } else {
            holder = (FavoriteHolder) convertView.getTag();

        }
        // Final so the click handlers below can capture it; because the handlers are replaced on
        // every bind, a recycled row acts on the product it now shows.
        final Product product = products.get(position);
        // The name is the row title and is also quoted in the removal prompt.
        String name =  product.getName();
        holder.nameView.setText(name);

        // The two tests together hide the struck-through view when price is at or below regular
        // price. With price 120 and regular 100 it shows the currency string and 120 struck
        // through, with 100 as selling price; price 80 or 100 hides it.
        if(product.getPrice().equals(product.getRegularPrice()) ||product.getPrice() < product.getRegularPrice()){
            holder.retailPriceView.setVisibility(View.GONE);
        }else {
            holder.retailPriceView.setVisibility(View.VISIBLE);
            holder.retailPriceView.setText(context.getResources().getString(R.string.currency) + product.getPrice().toString());
            // OR-ing the flag keeps the view's other paint flags.
            holder.retailPriceView.setPaintFlags(holder.retailPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        // The selling price view always shows the regular price, whichever branch ran.
        holder.sellingPriceView.setText(context.getResources().getString(R.string.currency) + product.getRegularPrice().toString());
        // holder is reassigned above, so a final copy is needed for the anonymous listener to
        // capture.
        final FavoriteHolder holderRef = holder;
        holder.overflowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is anchored to this row's overflow button, so it opens next to the
                // tapped row.
                PopupMenu popupMenu = new PopupMenu(context, holderRef.overflowButton);
                popupMenu.getMenuInflater().inflate(R.menu.menu_favorite, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.view_product:
                                Intent intent = null;
                                // The "KartRocket" platform opens KartRocketProductDetailsActivity;
                                // any other opens ProductDetailsActivity. Both receive the product id as
                                // "productId".
                                if (AppSettings.platform.equals("KartRocket")) {
                                    intent = new Intent(context, KartRocketProductDetailsActivity.class);
                                } else {
                                    intent = new Intent(context, ProductDetailsActivity.class);
                                }
                                intent.putExtra("productId", product.getProductId());
                                context.startActivity(intent);
                                break;

                            case R.id.remove_product:
                                final MessageDialog dialog = new MessageDialog(context);
                                dialog.setMessage("You're about to remove " + "\"" + product.getName() + "\""+ " from your favorite list. Are you sure?");
                                dialog.setTitle("Warning:");
                                dialog.setPositiveButton("Yes", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Order matters: the item leaves the list first so the
                                        // listener gets the updated list and notifyDataSetChanged
                                        // redraws with the new count. remove(Object) drops only
                                        // the first element equal to product.
                                        products.remove(product);
                                        CartRepository.removeFromWishlist(product.getProductId(), wishlistStore);
                                        listener.onProductsChanged(products);
                                        notifyDataSetChanged();
                                        dialog.dismiss();
                                    }
                                });
                                dialog.setNegativeButton("No", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();
                                break;
                        }
                        Log.d("Clicked", "Menu Item clicked");
                        // Returning true marks the click as handled for every item id, including
                        // ones not matched above.
                        return true;
                    }
                });
                popupMenu.show();
            }
        });

        // Picasso loads from the string getImageUrl() returns. The placeholder covers both loading and
        // failure.
        Picasso.with(context).load(product.getImageUrl()).placeholder(R.mipmap.ic_placeholder)
                .error(R.mipmap.ic_placeholder).into(holder.imageView);
        return (convertView);
    }

    /**
     * Both values are stored as given; the list is not copied, so removals here also change the
     * caller's list.
     */
    public void setProducts(List<Product> products, NotificationDbHelper wishlistStore) {
        this.products = products;
        this.wishlistStore = wishlistStore;
    }

    public void setListener(ProductsListener listener) {
        this.listener = listener;
    }

    /**
     * Called after each confirmed removal with the same list object the adapter holds.
     */
    public interface ProductsListener {

        public void onProductsChanged(List<Product> products);

    }

    static class FavoriteHolder {
        ImageView imageView;
        TextView nameView;
        TextView sellingPriceView;
        TextView retailPriceView;
        FrameLayout parentLayout;
        FrameLayout overflowButton;
    }
}
