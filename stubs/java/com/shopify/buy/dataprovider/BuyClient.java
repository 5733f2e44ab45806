// Stand-in for the Shopify Mobile Buy SDK 1.x BuyClient: reads a shop's products from the store
// server (stubs/store-server.js) at http://<shop domain>/buy/... on a background thread and answers
// through retrofit.Callback on the main thread.
package com.shopify.buy.dataprovider;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.shopify.buy.model.Collection;
import com.shopify.buy.model.Product;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.mime.TypedString;

public class BuyClient {

    private final String shopDomain;
    private final String apiKey;

    BuyClient(String shopDomain, String apiKey) {
        this.shopDomain = shopDomain;
        this.apiKey = apiKey;
    }

    /**
     * Answers null when the shop has no product of this id.
     */
    public void getProduct(String productId, final Callback<Product> callback) {
        fetch("products?ids=" + productId, new Callback<List<Product>>() {
            @Override
            public void success(List<Product> products, Response response) {
                callback.success(products.isEmpty() ? null : products.get(0), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    public void getProducts(int page, String collectionId, Collection.SortOrder sortOrder, Callback<List<Product>> callback) {
        fetch("collections/" + collectionId + "/products?page=" + page + "&sort=" + sortOrder, callback);
    }

    private void fetch(final String path, final Callback<List<Product>> callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Fetches over plain HTTP from the /buy/ path on the shop domain, on its own
                // thread, unlike the real client, which calls Shopify's API over HTTPS through
                // Retrofit.
                final String url = "http://" + shopDomain + "/buy/" + path;
                List<Product> products = null;
                Response response = null;
                RetrofitError error = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(apiKey.getBytes("UTF-8"), Base64.NO_WRAP));
                    int status = connection.getResponseCode();
                    String body = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
                    response = new Response(url, status, connection.getResponseMessage(), Collections.<Header>emptyList(), new TypedString(body));
                    if (status >= 300) {
                        error = RetrofitError.httpError(url, response, null, null);
                    } else {
                        JSONArray array = new JSONObject(body).getJSONArray("products");
                        products = new ArrayList<Product>();
                        for (int i = 0; i < array.length(); i++) {
                            products.add(new Product(array.getJSONObject(i)));
                        }
                    }
                } catch (IOException e) {
                    error = RetrofitError.networkError(url, e);
                } catch (JSONException e) {
                    error = RetrofitError.unexpectedError(url, e);
                }
                final List<Product> result = products;
                final Response answer = response;
                final RetrofitError failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure != null) {
                            callback.failure(failure);
                        } else {
                            callback.success(result, answer);
                        }
                    }
                });
            }
        }).start();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
