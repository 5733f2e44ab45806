// Stand-in for the Shopify Mobile Buy SDK 1.x Image: a product image's URL.
package com.shopify.buy.model;

import org.json.JSONObject;

public class Image {

    private final String src;

    public Image(JSONObject json) {
        src = json.optString("src");
    }

    public String getSrc() {
        return src;
    }
}
