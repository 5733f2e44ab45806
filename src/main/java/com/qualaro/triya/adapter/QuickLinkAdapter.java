/*
 * Fills a drawer list with one row per quick-link label, each showing the label and an icon looked
 * up by the exact label text. Labels come from the constructor, which also fixes the icon table
 * for seven labels.
 */
package com.qualaro.triya.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualaro.triya.R;

import java.util.ArrayList;
import java.util.HashMap;

public class QuickLinkAdapter extends BaseAdapter {
    ArrayList<String> labels;
    /**
     * Keys must match labels exactly, case included: "Cart" maps to cart_side, but "cart" finds no
     * entry.
     */
    HashMap<String,Integer> iconsByLabel;
    private LayoutInflater inflater;
    private Context context;
    public QuickLinkAdapter(Context context, ArrayList<String> labels) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        // Kept as given, not copied, so the caller's later changes to the list change what
        // getCount and getView read.
        this.labels = labels;
        iconsByLabel = new HashMap<String, Integer>();
        iconsByLabel.put("My Account",R.mipmap.ic_action_user);
        iconsByLabel.put("Cart",R.drawable.cart_side);
        iconsByLabel.put("Recently viewed",R.drawable.recent_side);
        iconsByLabel.put("Notifications",R.drawable.notification);
        iconsByLabel.put("Wishlist",R.drawable.favorite_side);
        iconsByLabel.put("Contact us",R.drawable.contact_side);
        iconsByLabel.put("About us",R.drawable.about_side);
    }

    @Override
    public int getCount() {
        return labels.size();
    }

    @Override
    public Object getItem(int position) {
        return labels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        QuickLinkAdapter.QuickLinkHolder holder = null;

        // Only new rows are inflated and searched for their views; recycled rows reuse the holder
        // in their tag.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.template_drawer_quicklink_item, null);
            holder = new QuickLinkHolder();
            holder.labelView = (TextView) convertView.findViewById(R.id.quicklink_textview);
            holder.iconView = (ImageView) convertView.findViewById(R.id.quickLink_imageview);
            convertView.setTag(holder);
        } else {
            holder = (QuickLinkAdapter.QuickLinkHolder) convertView.getTag();
        }
        holder.labelView.setText(labels.get(position));
        // A label with no icon entry makes get return null, and unboxing it for setImageResource
        // throws NullPointerException.
        holder.iconView.setImageResource(iconsByLabel.get(labels.get(position)));
        return (convertView);
    }

    static class QuickLinkHolder {
        TextView labelView;
        ImageView iconView;
    }
}
