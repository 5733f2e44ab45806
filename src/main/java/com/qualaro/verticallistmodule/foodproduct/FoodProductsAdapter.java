/*
 * Binds a list of Product objects to rows of the template_food layout, one row per product, and
 * lets each row change that product's cart quantity in place. getView reuses rows through a
 * ViewHolder stored as the view tag. It fills in the name, the quantity and a line total, and sets
 * three click handlers on each row. A banner tap sends the row position to the single
 * OnItemClickedListener. The plus and minus buttons change the product's quantity and refresh only
 * that row's labels. updateSource replaces the list, and the caller must then call
 * notifyDataSetChanged, as FoodProductsView does.
 */
package com.qualaro.verticallistmodule.foodproduct;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.qualaro.data.AppState;
import com.qualaro.data.Product;
import com.qualaro.verticallistmodule.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter behind FoodProductsView. It holds the Product list and passes item clicks to one
 * listener by position.
 */
public class FoodProductsAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private Context mContext;
    /**
     * Starts empty, so getCount returns 0 until updateSource runs; updateSource stores the
     * caller's list reference itself.
     */
    private List<Product> products;
    /**
     * Holds the row most recently bound by getView and is reassigned on every call, so nothing
     * that runs later may rely on it still pointing at a given row.
     */
    private FoodProductsAdapter.ViewHolder holder;
    /**
     * Receives banner taps; the banner handler in getView calls it directly, so it must be set
     * before any banner can be tapped.
     */
    private FoodProductsAdapter.OnItemClickedListener onItemClickedListener;

    public FoodProductsAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
        mContext = context;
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
        // The id is just the position, so ids follow list order and do not identify a product
        // across list replacements.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is offered; the holder goes into the view's
        // tag so later binds skip the findViewById lookups.
        if (null == convertView) {
            convertView = layoutInflater.inflate(R.layout.template_food, null);
            holder = new FoodProductsAdapter.ViewHolder();
            holder.foodImage = (ImageView) convertView.findViewById(R.id.food_image);
            holder.foodName = (TextView) convertView.findViewById(R.id.food_name);
            holder.tvSellingPrice = (TextView) convertView.findViewById(R.id.selling_price);
            holder.ivPlus = (ImageView) convertView.findViewById(R.id.plus_iv);
            holder.ivMinus = (ImageView) convertView.findViewById(R.id.minus_iv);
            holder.tvQuantity = (TextView) convertView.findViewById(R.id.quantity);
            holder.bannerLayout = (FrameLayout) convertView.findViewById(R.id.banner_layout);

            convertView.setTag(holder);
        } else {
            holder = (FoodProductsAdapter.ViewHolder) convertView.getTag();
        }

        // Final so the plus and minus handlers of this bind act on the product at this position.
        final Product product = products.get(position);
        // Final copy of the holder, so the click handlers below update the labels of this row.
        final FoodProductsAdapter.ViewHolder finalHolder = holder;
        holder.foodName.setText(product.getName());
        holder.tvQuantity.setText(product.getCartQuantity().toString());
        // Line total: with a cart quantity of 3 and a regular price of 4, the text is the currency
        // symbol followed by String.valueOf of 3 × 4, that is 12.
        holder.tvSellingPrice.setText(AppState.getCurrencySymbol() +
                String.valueOf(product.getCartQuantity()*product.getRegularPrice()));
        // Handlers are set anew on every bind, replacing those from the row's previous position,
        // so a recycled row reports its current position.
        holder.bannerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickedListener.onItemClicked(position);
            }
        });
        holder.ivMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Minus Clicked", "");
                // When decrementQuantity returns false, the row keeps its current quantity and
                // price labels.
                if(product.decrementQuantity()){
                    finalHolder.tvQuantity.setText(product.getCartQuantity().toString());
                    finalHolder.tvSellingPrice.setText(AppState.getCurrencySymbol() +
                            String.valueOf(product.getCartQuantity()*product.getRegularPrice()));
                }
            }
        });
        holder.ivPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Plus Clicked","");
                // Labels change only when the increment is accepted. The price text uses cart quantity
                // times regular price.
                if(product.incrementQuantity()){
                    finalHolder.tvQuantity.setText(product.getCartQuantity().toString());
                    finalHolder.tvSellingPrice.setText(AppState.getCurrencySymbol() +
                            String.valueOf(product.getCartQuantity()*product.getRegularPrice()));
                }
            }
        });

        // Picasso shows the placeholder until the image arrives, then scales it to fit the
        // ImageView, using the Context given to the constructor.
        Picasso.with(mContext)
                .load(products.get(position).getImageUrl())
                .placeholder(R.drawable.ic_placeholder)
                .fit()
                .into(holder.foodImage);

        return convertView;
    }

    /**
     * Swaps in the new list without telling the ListView; notifyDataSetChanged must follow before
     * the rows reflect it.
     */
    public void updateSource(List<Product> products) {
        this.products = products;
    }

    public void setOnItemClickedListener(FoodProductsAdapter.OnItemClickedListener onItemClickedListener) {
        this.onItemClickedListener = onItemClickedListener;
    }

    public interface OnItemClickedListener {
        public void onItemClicked(int position);
    }


    /**
     * Caches a row's child views so rebinding a recycled row does not search the view tree again.
     */
    static class ViewHolder {
        ImageView foodImage;
        TextView foodName;
        TextView tvQuantity;
        TextView tvSellingPrice;
        ImageView ivPlus;
        ImageView ivMinus;
        FrameLayout bannerLayout;
    }
}
