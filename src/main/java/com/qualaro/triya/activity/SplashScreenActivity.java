/*
 * Decides where the app opens at start-up, from a link in the intent's data or, failing that, a
 * "url" extra. onCreate parses the link into path and query fields and checks the network.
 * openDestination then loads the customer config, and when it is active picks a screen from the
 * path: product details, search results, a browser, or category matching in loadCategories.
 * loadCategories opens a category's results when the keyword matches an alias, and otherwise
 * stores the categories and parses addons before opening the home screen. The fields carry parsed
 * values from onCreate into these asynchronous callbacks, so parsing must finish before
 * openDestination is called. Config or category failures, an inactive config, and lost
 * connectivity each show a dialog that finishes the activity on Ok.
 */
package com.qualaro.triya.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.qualaro.data.AddOn;
import com.qualaro.data.AppState;
import com.qualaro.data.Category;
import com.qualaro.data.Product;
import com.qualaro.triya.R;
import com.qualaro.triya.data.ParseDataLoader;
import com.qualaro.triya.data.ResultCallback;
import com.qualaro.triya.utils.ViewUtils;
import lib.ui.dialog.MessageDialog;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends AppCompatActivity {
    /**
     * Rebuilt on each parseAddons call, then sorted and handed to AppState.
     */
    List<AddOn> addons;
    /**
     * Link from the intent's data; when present it takes precedence over the "url" extra, and when
     * both are null the start has no link.
     */
    Uri dataUri;
    String url;
    /**
     * Set from the link by openDestination; loadCategories compares it exactly, case-sensitively,
     * with each category alias.
     */
    String keyword = "";
    /**
     * Starts as "" so the contains() checks in openDestination work when no link was parsed; a ""
     * path fails every check and leads to loadCategories.
     */
    String path = "";
    /**
     * Stays null when the link has no query, which decides between keyword-from-query and
     * keyword-from-path for collections, and whether a search link opens results.
     */
    String query;
    /**
     * The link exactly as received, passed unchanged to BrowserActivity.
     */
    String fullUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        // The extra is parsed only in the else branch, so it is ignored whenever intent data
        // exists.
        dataUri = getIntent().getData();
        url = getIntent().getStringExtra("url");
        if (dataUri != null) {
            fullUrl = dataUri.toString();
            try {
                URI uri = new URI(fullUrl);
                path = uri.getPath();
                if (uri.getQuery() != null)
                    query = uri.getQuery();
            } catch (URISyntaxException e) {
                // A malformed link leaves path "" and query null, so routing falls through to
                // category matching and then the home screen.
                e.printStackTrace();
            }
        } else {
            if (url != null) {
                fullUrl = url;
                try {
                    URI uri = new URI(url);
                    path = uri.getPath();
                    if (uri.getQuery() != null)
                        query = uri.getQuery();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
        }
        // Connectivity is checked once; when offline no config or category load is attempted.
        if (ViewUtils.isNetworkConnected(this)) {
            openDestination();
        } else {
            showNoInternetError();
        }
    }

    /**
     * Branch order decides the route: "products" is tested before "collections", then "search", so
     * a path containing more than one of these words takes the first.
     */
    private void openDestination() {
        ParseDataLoader.loadCustomerConfig(this, new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean active) {
                if (active) {
                    if (dataUri == null && url == null) {
                        loadCategories();
                    } else {
                        if (path.contains("products")) {
                            try {
                                // Example: "/products/blue-shirt" splits into ["/", "blue-shirt"],
                                // giving keyword "blue-shirt". For "/products" or "/products/" the
                                // split yields one element, params[1] throws, and the catch falls
                                // back to loadCategories.
                                String[] params = path.split("products/");
                                keyword = params[1];
                                ParseDataLoader.searchProducts(keyword, new ResultCallback<List<Product>>() {
                                    @Override
                                    public void onSuccess(List<Product> products) {
                                        // Only the first search hit is opened, identified by its
                                        // SKU. With no hits the start goes on as without a link.
                                        if (products.size() > 0) {
                                            Intent intent = new Intent(SplashScreenActivity.this, ProductDetailsActivity.class);
                                            intent.putExtra("productId", products.get(0).getProductId());
                                            // NEW_TASK with CLEAR_TASK empties the task, so back
                                            // does not return to this splash screen.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intent);
                                        } else {
                                            loadCategories();
                                        }
                                    }

                                    @Override
                                    public void onError(String error) {
                                        loadCategories();
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                loadCategories();
                            }
                        } else {
                            // A collection link only sets the keyword here; loadCategories opens
                            // the matching category or the home screen.
                            if (path.contains("collections")) {
                                if (query != null) {
                                    // The q value ends at the next parameter; no q gives no keyword.
                                    String[] params = query.split("q=", 2);
                                    if (params.length > 1 && params[1].contains("+")) {
                                        // Example: query "q=red+shoes&page=2" splits into ["",
                                        // "red+shoes&page=2"], the pluses become spaces, and
                                        // cutting at "&" gives "red shoes".
                                        params[1] = params[1].replace("+", " ");
                                    }
                                    keyword = params.length > 1 ? params[1].split("&")[0] : "";
                                } else {
                                    // Example: "/collections/summer" gives keyword "summer";
                                    // "/collections" gives one element and so keyword "".
                                    String[] params = path.split("collections" + "/", 2);
                                    keyword = params.length > 1 ? params[1] : "";
                                }
                                loadCategories();
                            } else {
                                if (path.contains("search")) {
                                    // A search link starts the results screen only when it carries
                                    // a query; otherwise the start goes on as without a link.
                                    if (query != null) {
                                        String[] params = query.split("q=", 2);
                                        if (params.length > 1 && params[1].contains("+")) {
                                            params[1] = params[1].replace("+", " ");
                                        }
                                        keyword = params.length > 1 ? params[1].split("&")[0] : "";
                                        Intent intent = new Intent(SplashScreenActivity.this, SearchResultsActivity.class);
                                        intent.putExtra("keyword", keyword);
                                        // The same keyword is both the search term and the toolbar
                                        // title.
                                        intent.putExtra("toolbarTitle", keyword);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                    } else {
                                        loadCategories();
                                    }
                                } else {
                                    // Any other path longer than "/" opens the full link in
                                    // BrowserActivity; "" or "/" goes to category matching and
                                    // then home.
                                    if (path.length() > 1) {
                                        Intent intent = new Intent(SplashScreenActivity.this, BrowserActivity.class);
                                        intent.putExtra("url", fullUrl);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                    } else {
                                        loadCategories();
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // An inactive config is handled like a failed load.
                    showMaintenanceError();
                }
            }

            @Override
            public void onError(String error) {
                showMaintenanceError();
            }
        });
    }

    /**
     * Fetches categories and, only when the start had a link, looks for the first category whose
     * alias equals the keyword. Without a match, or without a link, it stores the category list
     * and builds the home screen through parseAddons.
     */
    private void loadCategories() {
        ParseDataLoader.fetchCategories(new ResultCallback<List<Category>>() {
            @Override
            public void onSuccess(List<Category> categories) {
                if (dataUri != null || url != null) {
                    boolean isCategoryPresent = false;
                    for (Category category : categories) {
                        if (keyword.equals(category.getAlias())) {
                            isCategoryPresent = true;
                            Intent intent = new Intent(SplashScreenActivity.this, SearchResultsActivity.class);
                            intent.putExtra("categoryString", category.getName());
                            intent.putExtra("toolbarTitle", category.getName());
                            intent.putExtra("categoryId", category.getCategoryId());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // Only the match path sets the selected category, and it does not
                            // store the category list.
                            AppState.setSelectedCategory(category);
                            startActivity(intent);
                            // Stops at the first matching alias so only one screen is started.
                            break;
                        }
                    }

                    if (!isCategoryPresent) {
                        AppState.setCategories(categories);
                        // The addons JSON is read from AppState.getAddOnsJson(). If it does not parse,
                        // the home screen is not opened.
                        String footerData = AppState.getAddOnsJson();
                        try {
                            JSONObject parentObj = new JSONObject(footerData);
                            parseAddons(parentObj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // With no link, no alias matching is done.
                    AppState.setCategories(categories);
                    String footerData = AppState.getAddOnsJson();
                    try {
                        JSONObject parentObj = new JSONObject(footerData);
                        parseAddons(parentObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(String error) {
                // A failed category load shows the same maintenance dialog as a failed config.
                showMaintenanceError();
            }
        });
    }

    /**
     * Each addon entry needs an int id, a title object holding a boolean showTitle, a type string,
     * an int sort and a config object. Any missing or mistyped field throws JSONException, which
     * abandons the whole list, so nothing is stored in AppState and home is not opened.
     */
    private void parseAddons(JSONObject parentObj) {
        addons = new ArrayList<>();
        try {
            JSONArray childArray = parentObj.getJSONArray("addons");
            for (int i = 0; i < childArray.length(); i++) {
                AddOn addonItem = new AddOn();
                JSONObject jsonItem = childArray.getJSONObject(i);
                addonItem.setId(jsonItem.getInt("id"));
                addonItem.setTitle(jsonItem.getJSONObject("title"));
                String type = jsonItem.getString("type");
                // The type strings map to codes 1 through 9 in this order; an unlisted type calls
                // no setter, so the item keeps whatever type AddOn starts with.
                if (type.equals("slider")) {
                    addonItem.setType(1);
                } else if (type.equals("grid")) {
                    addonItem.setType(2);
                } else if (type.equals("verticalListOfHorizontalProducts")) {
                    addonItem.setType(3);
                } else if (type.equals("recent")) {
                    addonItem.setType(4);
                } else if (type.equals("blog")) {
                    addonItem.setType(5);
                } else if (type.equals("categoryGrid")) {
                    addonItem.setType(6);
                } else if (type.equals("smartBanner")) {
                    addonItem.setType(7);
                } else if (type.equals("footerView")) {
                    addonItem.setType(8);
                } else if (type.equals("simpleList")) {
                    addonItem.setType(9);
                }
                // showTitle is read from inside the title object, not from the entry itself.
                addonItem.setShowTitle(addonItem.getTitle().getBoolean("showTitle"));
                addonItem.setSortOrder(jsonItem.getInt("sort"));
                addonItem.setConfig(jsonItem.getJSONObject("config"));
                addons.add(addonItem);
            }
            // Sorted by AddOn's natural ordering before being stored, so readers of AppState get
            // the list in that order.
            Collections.sort(addons);
            AppState.setFooters(addons);
            Intent intent = new Intent(SplashScreenActivity.this, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Home opens only after the addons are stored in AppState, and only when the entire
            // array parsed.
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers no retry: Ok dismisses the dialog and finishes the activity.
     */
    private void showMaintenanceError() {
        final MessageDialog dialog = new MessageDialog(SplashScreenActivity.this);
        dialog.setMessage(R.string.maintanence_message);
        dialog.setTitle("Warning:");
        dialog.setPositiveButton("Ok", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Shown instead of any loading; Ok finishes the activity, so the user must relaunch once
     * online.
     */
    private void showNoInternetError() {
        final MessageDialog dialog = new MessageDialog(SplashScreenActivity.this);
        dialog.setMessage(R.string.internet_unavailable_message);
        dialog.setTitle("Warning:");
        dialog.setPositiveButton("Ok", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }
}
