/*
 * Feeds a list view with one text row per discount, built by getView from a cached holder. The
 * discount list comes only through setDiscounts, and getCount, getItem and getView all read it, so
 * it must be set before the adapter is attached or they throw on the null list.
 */
package com.qualaro.triya.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualaro.data.AppState;
import com.qualaro.data.Discount;
import com.qualaro.triya.R;

import java.util.List;

public class DiscountAdapter extends BaseAdapter {

    /**
     * Null until setDiscounts is called; stored as given, so later changes to the caller's list
     * change what the rows show.
     */
    private List<Discount> discounts;
    private LayoutInflater inflater;
    private Context context;

    public DiscountAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return (discounts.size());
    }

    @Override
    public Object getItem(int position) {
        return discounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so a discount's id changes when the list around it
        // changes.
        return (position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DiscountHolder holder = null;
        // A new row is inflated and its text view looked up once; recycled rows get the same
        // holder back from their tag.
        if ((convertView == null)) {
            convertView = inflater.inflate(R.layout.template_discount, null);
            holder = new DiscountHolder();
            holder.descriptionView = (TextView) convertView.findViewById(R.id.discount_description);
            convertView.setTag(holder);
        } else {
            holder = (DiscountHolder) convertView.getTag();
        }
        // Parts are joined with no separators: quantity, " or more", AppState.getCurrencySymbol(),
        // then amount. Quantity 3 and amount 50.0 give "3 or more₹50.0". A null
        // quantity or amount throws on toString().
        holder.descriptionView.setText(discounts.get(position).getQuantity().toString() + " or more"
                + AppState.getCurrencySymbol() + discounts.get(position).getAmount().toString());
        return (convertView);
    }

    public void setDiscounts(List<Discount> discounts) {
        this.discounts = discounts;
    }

    static class DiscountHolder {
        TextView descriptionView;
    }
}
