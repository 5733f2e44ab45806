// Stand-in for the Shopify Mobile Buy SDK 1.x Product: a shop's product with its images, options
// and variants, as the store server answers it.
package com.shopify.buy.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Product {

    private final String productId;
    private final String title;
    private final String bodyHtml;
    private final String vendor;
    private final boolean available;
    private final List<Image> images = new ArrayList<Image>();
    private final List<Option> options = new ArrayList<Option>();
    private final List<ProductVariant> variants = new ArrayList<ProductVariant>();

    /**
     * Built from a JSONObject here, and throws if product_id or one of the arrays is missing; the
     * real Product has more fields, such as handle and tags.
     */
    public Product(JSONObject json) throws JSONException {
        productId = json.getString("product_id");
        title = json.optString("title");
        bodyHtml = json.optString("body_html");
        vendor = json.optString("vendor");
        available = json.optBoolean("available");
        JSONArray array = json.getJSONArray("images");
        for (int i = 0; i < array.length(); i++) {
            images.add(new Image(array.getJSONObject(i)));
        }
        array = json.getJSONArray("options");
        for (int i = 0; i < array.length(); i++) {
            options.add(new Option(array.getJSONObject(i)));
        }
        array = json.getJSONArray("variants");
        for (int i = 0; i < array.length(); i++) {
            variants.add(new ProductVariant(array.getJSONObject(i)));
        }
    }

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    public String getBodyHtml() {
        return bodyHtml;
    }

    public String getVendor() {
        return vendor;
    }

    public boolean isAvailable() {
        return available;
    }

    public List<Image> getImages() {
        return images;
    }

    public List<Option> getOptions() {
        return options;
    }

    public List<ProductVariant> getVariants() {
        return variants;
    }
}
