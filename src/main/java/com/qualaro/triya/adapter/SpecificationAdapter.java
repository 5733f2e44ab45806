/*
 * Lists product specifications as name and value rows, reading each from a ProductImage through
 * getName and getValue. The list arrives through setSpecifications and must be set before the
 * adapter is attached, as getCount reads it without a null check.
 */
package com.qualaro.triya.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualaro.data.ProductImage;
import com.qualaro.triya.R;

import java.util.List;

public class SpecificationAdapter extends BaseAdapter {

    /**
     * Stored as given by setSpecifications; null until then.
     */
    private List<ProductImage> specifications;
    private LayoutInflater inflater;

    public SpecificationAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return (specifications.size());
    }

    @Override
    public Object getItem(int position) {
        return specifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SpecificationHolder holder = null;
        // Views are looked up once per inflated row and cached in its tag; recycled rows skip the
        // lookup.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.template_specifications, null);
            holder = new SpecificationHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.spec_name_textview);
            holder.valueView = (TextView) convertView.findViewById(R.id.spec_value_textview);
            convertView.setTag(holder);
        } else {
            holder = (SpecificationHolder) convertView.getTag();
        }
        // Both text views are set on every bind so a recycled row shows no values from its earlier
        // item.
        ProductImage spec = specifications.get(position);
        holder.nameView.setText(spec.getName());
        holder.valueView.setText(spec.getValue());
        return (convertView);
    }

    public void setSpecifications(List<ProductImage> specifications) {
        this.specifications = specifications;
    }

    static class SpecificationHolder {
        TextView nameView;
        TextView valueView;
    }
}
