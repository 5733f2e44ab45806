// Stand-in for the Shopify Mobile Buy SDK 1.x Option: a product option such as "Size".
package com.shopify.buy.model;

import org.json.JSONObject;

public class Option {

    private final String name;

    public Option(JSONObject json) {
        name = json.optString("name");
    }

    public String getName() {
        return name;
    }
}
