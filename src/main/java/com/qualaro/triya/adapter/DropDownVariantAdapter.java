/*
 * A list adapter with one row per ProductOption, each with a label and a spinner of that option's
 * values. getView inflates a row and hands its spinner to bindValues. bindValues fills the spinner
 * with "Select" plus the value labels and reports a pick back through a ValuePickedListener.
 * getView turns that pick into a VariantSelectionListener call that carries the option and its row
 * position.
 */
package com.qualaro.triya.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.qualaro.data.OptionValue;
import com.qualaro.data.ProductOption;
import com.qualaro.triya.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per option with a drop-down of its values. The first entry, "Select", clears the choice.
 */
public class DropDownVariantAdapter extends BaseAdapter {

    /**
     * selectedPosition is the row position of the option in this adapter, not the index of the
     * picked value. selectedVariant is null when "Select" is picked.
     */
    public interface VariantSelectionListener {
        void onVariantSelected(ProductOption option, OptionValue selectedVariant, int selectedPosition);
    }

    private Context context;
    private List<ProductOption> options;
    /**
     * Null until setListener runs. A pick that changes the value before then throws
     * NullPointerException inside onValuePicked.
     */
    private VariantSelectionListener listener;

    public DropDownVariantAdapter(Context context, List<ProductOption> options) {
        this.context = context;
        this.options = options;
    }

    public void setListener(VariantSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is not reused, so every call builds a new row and a new spinner binding for
        // that position.
        View row = LayoutInflater.from(context).inflate(R.layout.template_variant, parent, false);
        final ProductOption option = options.get(position);
        ((TextView) row.findViewById(R.id.variant_label)).setText(option.getLabel());
        Spinner spinner = (Spinner) row.findViewById(R.id.variant_spinner);
        spinner.setVisibility(View.VISIBLE);
        bindValues(context, spinner, option, new ValuePickedListener() {
            @Override
            public void onValuePicked(OptionValue value) {
                listener.onVariantSelected(option, value, position);
            }
        });
        return row;
    }

    interface ValuePickedListener {
        void onValuePicked(OptionValue value);
    }

    /**
     * Fills the spinner with "Select" and the option's values, starting at its default. The
     * listener hears only a change of the default: the picked value, or null for "Select".
     */
    static void bindValues(Context context, Spinner spinner, final ProductOption option, final ValuePickedListener listener) {
        // A null value list becomes an empty one, so the spinner then shows only "Select".
        final List<OptionValue> values = option.getOptions() == null ? new ArrayList<OptionValue>() : option.getOptions();
        List<String> labels = new ArrayList<>();
        // "Select" takes index 0, which shifts every value by one: spinner index i maps to
        // values.get(i - 1).
        labels.add("Select");
        for (OptionValue value : values) {
            labels.add(value.getLabel());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // indexOf uses equals, which OptionValue does not override, so only the same instance
        // matches. With no match it returns -1, and adding 1 gives 0, which is "Select". Example:
        // a default at list index 2 gives spinner index 3.
        spinner.setSelection(values.indexOf(option.getDefaultOption()) + 1);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
                OptionValue value = index == 0 ? null : values.get(index - 1);
                // Spinner also reports the starting selection. Because that selection equals the
                // default, this reference check keeps it from reaching the listener. Example: with
                // default A, picking B reports B, and picking A again afterwards reports nothing,
                // since A is still the default.
                if (value != option.getDefaultOption()) {
                    listener.onValuePicked(value);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
