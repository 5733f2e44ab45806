// Stand-in for the Shopify Mobile Buy SDK 1.x ProductVariant: one purchasable combination of option
// values, with its prices as text.
package com.shopify.buy.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductVariant {

    private final Long id;
    private final String title;
    private final String price;
    private final String compareAtPrice;
    private final List<OptionValue> optionValues = new ArrayList<OptionValue>();

    public ProductVariant(JSONObject json) throws JSONException {
        id = json.getLong("id");
        title = json.optString("title");
        price = json.optString("price");
        compareAtPrice = json.optString("compare_at_price", null);
        JSONArray values = json.getJSONArray("option_values");
        for (int i = 0; i < values.length(); i++) {
            optionValues.add(new OptionValue(values.getJSONObject(i)));
        }
    }

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Null when the variant has no compare-at price.
     */
    public String getCompareAtPrice() {
        return compareAtPrice;
    }

    public List<OptionValue> getOptionValues() {
        return optionValues;
    }
}
