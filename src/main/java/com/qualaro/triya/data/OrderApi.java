/*
 * Talks to the store over HTTP and converts between its JSON and the app's data objects.
 * requestProduct and postOrder share request, which appends the consumer key and secret as query
 * parameters, sends a JSON body as a POST when one is given, and returns the parsed reply or null.
 * parseProduct turns a product reply into a Product with images, variation attributes as options,
 * and variant labels with their ids. buildOrderJson builds the body that postOrder sends.
 */
package com.qualaro.triya.data;

import com.qualaro.data.Address;
import com.qualaro.data.AppSettings;
import com.qualaro.data.Order;
import com.qualaro.data.OptionValue;
import com.qualaro.data.Product;
import com.qualaro.data.ProductOption;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * WooCommerce REST API v3: one product by id, and new orders. Blocking calls: run them off the
 * main thread.
 */
public class OrderApi {

    /**
     * The id is formatted into productPathTemplate, and the result is appended to storeUrl.
     */
    public static JSONObject requestProduct(String id) {
        return request(AppSettings.storeUrl + String.format(AppSettings.productPathTemplate, id), null);
    }

    /**
     * Returns the store's answer, or null on any failure.
     */
    public static JSONObject postOrder(String json) {
        return request(AppSettings.storeUrl + AppSettings.ordersPath, json);
    }

    private static JSONObject request(String path, String body) {
        try {
            // Key and secret are URL-encoded so that reserved characters survive in the query
            // string. The path must not already carry a query, since "?" is always appended.
            URL url = new URL(path + "?consumer_key=" + URLEncoder.encode(AppSettings.consumerKey, "UTF-8")
                    + "&consumer_secret=" + URLEncoder.encode(AppSettings.consumerSecret, "UTF-8"));
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            // Both the connect wait and the read wait are capped at 30 seconds, so a stalled store
            // ends in an exception and a null result.
            con.setConnectTimeout(30000);
            con.setReadTimeout(30000);
            // Without a body the connection stays a GET. With one it becomes a POST, and the JSON
            // is written as UTF-8 before the response code is read.
            if (body != null) {
                con.setRequestMethod("POST");
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/json");
                OutputStream out = con.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int responseCode = con.getResponseCode();
            // Only 200 and 201 count as success; any other code returns null without reading the
            // body.
            if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_CREATED) {
                return null;
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
            StringBuilder response = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                response.append(line);
            }
            in.close();
            return new JSONObject(response.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fills the Product fields the details screen reads. Returns null when the JSON holds no
     * product.
     */
    public static Product parseProduct(JSONObject json) {
        try {
            // A missing "product" object, id or title throws JSONException and yields null. The
            // other fields use opt getters and fall back to empty, false or 0.
            JSONObject item = json.getJSONObject("product");
            Product product = new Product();
            product.setProductId(item.getString("id"));
            product.setName(item.getString("title"));
            product.setDescription(item.optString("description"));
            product.setLink(item.optString("permalink"));
            // price is the struck-through figure, regularPrice the selling one
            product.setPrice(toFloat(item.optString("regular_price")));
            product.setRegularPrice(toFloat(item.optString("price")));
            product.setInStock(item.optBoolean("in_stock"));
            product.setMaxQuantity(item.optInt("stock_quantity"));

            List<String> images = new ArrayList<>();
            JSONArray imageArray = item.optJSONArray("images");
            // The null check in the loop condition treats a missing images array as empty. The
            // first image, when there is one, becomes the main image URL.
            for (int i = 0; imageArray != null && i < imageArray.length(); i++) {
                images.add(imageArray.getJSONObject(i).getString("src"));
            }
            if (images.size() > 0) {
                product.setImageUrl(images.get(0));
            }
            product.setGalleryUrls(images);

            List<ProductOption> options = new ArrayList<>();
            JSONArray attributes = item.optJSONArray("attributes");
            for (int i = 0; attributes != null && i < attributes.length(); i++) {
                JSONObject attribute = attributes.getJSONObject(i);
                // Attributes explicitly marked as not used for variations are skipped; a missing
                // flag counts as true.
                if (!attribute.optBoolean("variation", true)) {
                    continue;
                }
                ProductOption option = new ProductOption();
                option.setLabel(attribute.getString("name"));
                option.setVisible(true);
                // Unlike the outer arrays, "options" is required: a missing one throws, and the
                // whole parse returns null.
                JSONArray values = attribute.getJSONArray("options");
                for (int j = 0; j < values.length(); j++) {
                    OptionValue value = new OptionValue();
                    value.setLabel(values.getString(j));
                    option.addOption(value);
                }
                options.add(option);
            }
            product.setOptions(options);

            // Variant labels ("Red / L") and their ids, read at one index when a choice is added.
            List<String> labels = new ArrayList<>();
            List<String> ids = new ArrayList<>();
            JSONArray variations = item.optJSONArray("variations");
            for (int i = 0; variations != null && i < variations.length(); i++) {
                JSONObject variation = variations.getJSONObject(i);
                JSONArray chosen = variation.getJSONArray("attributes");
                StringBuilder label = new StringBuilder();
                for (int j = 0; j < chosen.length(); j++) {
                    label.append(j > 0 ? " / " : "").append(chosen.getJSONObject(j).getString("option"));
                }
                labels.add(label.toString());
                ids.add(variation.getString("id"));
            }
            // Both lists grow together, one entry per variation, so their lengths always match.
            product.setCategoryNames(labels);
            product.setSizes(ids);
            return product;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * optString gives an empty string for a missing key, which fails to parse and becomes 0. Any
     * non-numeric text becomes 0 the same way.
     */
    private static Float toFloat(String value) {
        try {
            return Float.valueOf(value);
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /**
     * The order's items with their quantities, shipped and billed to its address.
     */
    public static JSONObject buildOrderJson(Order order, boolean paid) {
        JSONObject json = new JSONObject();
        try {
            Address address = order.getShippingAddress();
            JSONObject shipping = new JSONObject()
                    .put("first_name", address.getFirstName())
                    .put("last_name", address.getLastName())
                    .put("address_1", address.getAddress1())
                    .put("address_2", address.getAddress2())
                    .put("city", address.getCity())
                    .put("state", address.getState())
                    .put("postcode", String.valueOf(address.getPostalCode()))
                    .put("country", address.getCountry());
            // Billing starts as a copy of shipping made through a string round trip, so adding
            // email and phone here leaves the shipping object without them.
            JSONObject billing = new JSONObject(shipping.toString())
                    .put("email", address.getEmail())
                    .put("phone", address.getPhoneNumber());
            JSONArray lineItems = new JSONArray();
            for (Product product : order.getItems()) {
                JSONObject lineItem = new JSONObject()
                        .put("product_id", product.getProductId())
                        .put("quantity", product.getCartQuantity());
                // variation_id is sent only for a non-empty variant id, so a simple product
                // carries just product_id and quantity.
                if (product.getVariantId() != null && product.getVariantId().length() > 0) {
                    lineItem.put("variation_id", product.getVariantId());
                }
                lineItems.put(lineItem);
            }
            // The paid flag picks both the method id and the method title, and is also sent as it
            // is.
            json.put("order", new JSONObject()
                    .put("payment_details", new JSONObject()
                            .put("method_id", paid ? "online" : "cod")
                            .put("method_title", paid ? "Online Payment" : "Cash On Delivery")
                            .put("paid", paid))
                    .put("billing_address", billing)
                    .put("shipping_address", shipping)
                    .put("line_items", lineItems));
        } catch (JSONException e) {
            // If any put fails before the "order" key is added, the returned object stays empty.
            e.printStackTrace();
        }
        return json;
    }
}
