// Stand-in for the Shopify Mobile Buy SDK 1.x OptionValue: a variant's value of one option.
package com.shopify.buy.model;

import org.json.JSONObject;

public class OptionValue {

    private final String optionId;
    private final String name;
    private final String value;

    public OptionValue(JSONObject json) {
        optionId = json.optString("option_id");
        name = json.optString("name");
        value = json.optString("value");
    }

    public String getOptionId() {
        return optionId;
    }

    /**
     * The name of the option this value belongs to.
     */
    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
