/*
 * Renders the ordered products as template_order_item rows showing name, quantity and line total.
 * A holder stored in each new row's tag caches its three text views, so a recycled row skips the
 * findViewById lookups. The line total is cartQuantity times regularPrice, placed after the
 * currency string resource.
 */
package com.qualaro.triya.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualaro.data.Product;
import com.qualaro.triya.R;

import java.util.List;

/**
 * One row per ordered item: name, quantity and line total.
 */
public class OrderSummaryAdapter extends BaseAdapter {

    private List<Product> items;
    private LayoutInflater inflater;
    private Context context;

    public OrderSummaryAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return (items.size());
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.template_order_item, null);
            holder = new ItemHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.order_item_name_textview);
            holder.quantityView = (TextView) convertView.findViewById(R.id.order_item_quantity_textview);
            holder.priceView = (TextView) convertView.findViewById(R.id.order_item_price_textview);
            // The tag carries the holder so that the else branch can fetch it when this row comes
            // back recycled.
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        Product item = items.get(position);
        holder.nameView.setText(item.getName());
        holder.quantityView.setText("x " + item.getCartQuantity());
        // Example: cartQuantity 3 and regularPrice 4.5 give the currency string followed by "
        // 13.50". String.format uses the default locale, so the decimal separator follows the
        // device.
        holder.priceView.setText(context.getResources().getString(R.string.currency)
                + String.format(" %.2f", item.getCartQuantity() * item.getRegularPrice()));
        return (convertView);
    }

    /**
     * Must be set before attaching, since getCount() dereferences the list.
     */
    public void setItems(List<Product> items) {
        this.items = items;
    }

    /**
     * Caches one row's three text views; it is filled once, when the row is inflated.
     */
    static class ItemHolder {
        TextView nameView;
        TextView quantityView;
        TextView priceView;
    }
}
