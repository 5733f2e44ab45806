/*
 * Builds one input row per product option and shows only the widget its input type needs: check
 * boxes, a spinner, a date field or, for any other type, a text box. Input is written back into
 * the ProductOption where the widget allows it and is reported through VariantListener. Every
 * callback calls that listener unchecked, so it must be set before any row is touched. When a
 * dpoOption is set, each drop-down pick also reports the first two drop-down options through
 * selectPair.
 */
package com.qualaro.triya.adapter;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.qualaro.data.OptionValue;
import com.qualaro.data.ProductOption;
import com.qualaro.triya.R;

import java.util.Calendar;
import java.util.List;

/**
 * One row per option: a text box, a date, a drop-down of values or a check box per value. A typed
 * or picked text becomes a value whose label and unit hold that text.
 */
public class VariantAdapter extends BaseAdapter {

    /**
     * Check boxes report clicked or deselected, then choices changed. Drop-downs, dates and text
     * report selected, and opening the date picker reports clicked. onOptionPairSelected receives
     * option indices, or -1.
     */
    public interface VariantListener {
        void onChoicesChanged(ProductOption option, boolean state, int position);

        void onValueClicked(ProductOption option, OptionValue value, int position);

        void onValueDeselected(ProductOption option, OptionValue value, int position);

        void onValueSelected(ProductOption option, OptionValue value, int position);

        void onOptionPairSelected(int parent, int child);
    }

    private Context context;
    private List<ProductOption> options;
    /**
     * Only whether this is null matters in this class: when it is set, drop-down picks also call
     * selectPair.
     */
    private ProductOption dpoOption;
    private VariantListener listener;

    public VariantAdapter(Context context, List<ProductOption> options) {
        this.context = context;
        this.options = options;
    }

    public void setDpoOption(ProductOption dpoOption) {
        this.dpoOption = dpoOption;
    }

    public void setVariantListener(VariantListener listener) {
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
        // A new row is inflated on every call instead of reusing convertView, so each row's
        // listeners and added check boxes belong to that call alone and never pile up.
        View row = LayoutInflater.from(context).inflate(R.layout.template_variant, parent, false);
        final ProductOption option = options.get(position);
        ((TextView) row.findViewById(R.id.variant_label)).setText(option.getLabel());
        if (option.getInputType() == ProductOption.InputType.CHECK_BOX) {
            LinearLayout boxes = (LinearLayout) row.findViewById(R.id.variant_checkboxes);
            boxes.setVisibility(View.VISIBLE);
            for (final OptionValue value : option.getOptions()) {
                CheckBox box = new CheckBox(context);
                box.setText(value.getLabel());
                // The initial state is set before the listener is attached, so restoring a saved
                // choice fires no callbacks.
                box.setChecked(option.getChoices() != null && option.getChoices().contains(value));
                box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean checked) {
                        // Checking adds the value to the option's choices and makes it the
                        // default. Unchecking removes it and sets the default to null.
                        // onChoicesChanged follows in both cases.
                        if (checked) {
                            option.addChoice(value);
                            option.setDefaultOption(value);
                            listener.onValueClicked(option, value, position);
                        } else {
                            option.getChoices().remove(value);
                            option.setDefaultOption(null);
                            listener.onValueDeselected(option, value, position);
                        }
                        listener.onChoicesChanged(option, checked, position);
                    }
                });
                boxes.addView(box);
            }
        } else if (option.getInputType() == ProductOption.InputType.DROP_DOWN) {
            Spinner spinner = (Spinner) row.findViewById(R.id.variant_spinner);
            spinner.setVisibility(View.VISIBLE);
            // DropDownVariantAdapter fills and watches the spinner. This callback only reports the
            // pick and, when a dpoOption is set, the pair of drop-down indices.
            DropDownVariantAdapter.bindValues(context, spinner, option, new DropDownVariantAdapter.ValuePickedListener() {
                @Override
                public void onValuePicked(OptionValue value) {
                    listener.onValueSelected(option, value, position);
                    if (dpoOption != null) {
                        selectPair();
                    }
                }
            });
        } else if (option.getInputType() == ProductOption.InputType.DATE_TIME_PICKER) {
            final TextView dateView = (TextView) row.findViewById(R.id.variant_date);
            dateView.setVisibility(View.VISIBLE);
            if (option.getDefaultOption() != null) {
                dateView.setText(option.getDefaultOption().getLabel());
            }
            dateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the current default, which may be null, before the dialog opens. The
                    // dialog starts at today's date, not at the stored one.
                    listener.onValueClicked(option, option.getDefaultOption(), position);
                    Calendar today = Calendar.getInstance();
                    new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker picker, int year, int month, int day) {
                            // DatePicker months count from 0, hence the +1: month index 0 is
                            // written as 01. The year is padded to four digits and the day to two.
                            String date = String.format("%04d-%02d-%02d", year, month + 1, day);
                            dateView.setText(date);
                            listener.onValueSelected(option, typedValue(date), position);
                        }
                    }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).show();
                }
            });
        } else {
            EditText editText = (EditText) row.findViewById(R.id.variant_edittext);
            editText.setVisibility(View.VISIBLE);
            // Filled in before the watcher is added, so the prefill is not reported as input.
            if (option.getDefaultOption() != null) {
                editText.setText(option.getDefaultOption().getLabel());
            }
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Fires on every edit; an empty box reports a null value rather than an empty
                    // one.
                    listener.onValueSelected(option, s.length() > 0 ? typedValue(s.toString()) : null, position);
                }
            });
        }
        return row;
    }

    /**
     * Each call builds a new OptionValue, with the description set to an empty string rather than
     * left unset.
     */
    private OptionValue typedValue(String text) {
        OptionValue value = new OptionValue();
        value.setLabel(text);
        value.setUnit(text);
        value.setDescription("");
        return value;
    }

    /**
     * Hands on the first two drop-down options, each as -1 until it has a value.
     */
    private void selectPair() {
        // Example: options [text, drop-down with a default, check box, drop-down without one] give
        // (1, -1). With a single drop-down the second slot keeps its -1, and the loop stops after
        // the second drop-down.
        int[] pair = {-1, -1};
        int found = 0;
        for (int i = 0; i < options.size() && found < 2; i++) {
            if (options.get(i).getInputType() == ProductOption.InputType.DROP_DOWN) {
                pair[found++] = options.get(i).getDefaultOption() == null ? -1 : i;
            }
        }
        listener.onOptionPairSelected(pair[0], pair[1]);
    }
}
