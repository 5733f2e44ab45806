/*
 * Loads store settings, category trees, product pages, search results and home-screen content from
 * a Parse backend, turning each returned ParseObject into app model objects and handing them to a
 * ResultCallback. loadCustomerConfig fills the static AppSettings and AppState values. The
 * platform string it stores decides how later calls build category keys and which loader fetches
 * products, so it must finish before those calls run. Parse queries run in the background and
 * report through FindCallback. Single-product lookups for two platforms run on AsyncTask
 * subclasses that wrap a ProductCallback. Query failures reach the listener as onError with the
 * exception message.
 */
package com.qualaro.triya.data;

import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;

import com.parse.FindCallback;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.qualaro.data.AppSettings;
import com.qualaro.data.AppState;
import com.qualaro.data.BlogItem;
import com.qualaro.data.Category;
import com.qualaro.data.Product;
import com.qualaro.triya.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Holds only static methods and the static page size; all shared state is written into AppSettings
 * and AppState.
 */
public class ParseDataLoader {

    /**
     * Number of rows per page for the paged product queries: page n skips (n - 1) * 50 rows, so
     * page 1 starts at row 0 and page 3 at row 100.
     */
    private static int PAGE_SIZE = 50;

    /**
     * Single-result hook used by the AsyncTask lookups; they pass null when no product could be
     * built, and fetchProduct turns that into onError.
     */
    public interface ProductCallback {
        void onProductLoaded(Product product);
    }

    /**
     * Reads every Customer row and copies its fields into AppSettings and AppState. onSuccess runs
     * once per row with that row's active flag, so with several rows later rows overwrite earlier
     * settings and the listener is called several times. With no rows neither callback method is
     * called. The context is used only to resolve the INR currency string.
     */
    public static void loadCustomerConfig(Context context,ResultCallback<Boolean> callback) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Customer");
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, com.parse.ParseException e) {
                if (e == null) {
                    for (int i = 0; i < objects.size(); i++) {
                        ParseObject config = objects.get(i);
                        String addOnsJson = config.getString("config");

                        AppSettings.platform = config.getString("platform");
                        // The platform string chooses which credential fields are read; any value
                        // other than these three leaves every platform-specific setting as it was.
                        if(AppSettings.platform.equals("KartRocket")){
                            AppSettings.kartRocketStoreUrl = config.getString("kartrocketStoreBaseUrl");
                            AppSettings.kartRocketStoreKey = config.getString("kartrocketStoreKey");
                        }else if(AppSettings.platform.equals("Shopify")){
                            AppSettings.shopifyDomain = config.getString("shopifyDomain");
                            AppSettings.shopifyApiKey = config.getString("shopifyApiKey");
                            AppSettings.shopifyChannelId = config.getString("shopifyChannelId");
                        }else if(AppSettings.platform.equals("WooCommerce")){
                            AppSettings.storeUrl = config.getString("woocommerceStoreBaseUrl");
                            AppSettings.consumerKey = config.getString("woocommerceAppId");
                            AppSettings.consumerSecret = config.getString("woocommerceSecretKey");
                        }
                        AppSettings.storeName = config.getString("name");
                        // Derived key: the store name is lower-cased and then trimmed, so " My
                        // Store " becomes "my store".
                        AppSettings.storeKey = config.getString("name").toLowerCase().trim();
                        AppSettings.termsUrl = config.getString("termsUrl");
                        AppSettings.priceFormat = config.getString("priceFormat");
                        AppSettings.phoneNumber = config.getString("phoneNumber");
                        AppSettings.address = config.getString("address");
                        AppSettings.facebookUrl = config.getString("facebookUrl");
                        AppSettings.twitterUrl = config.getString("twitterUrl");
                        AppSettings.instagramUrl = config.getString("instagramUrl");
                        AppSettings.email = config.getString("email");

                        // Only INR and USD change the currency symbol; any other priceFormat keeps
                        // whatever symbol AppState already holds.
                        if (config.getString("priceFormat").equals("INR")) {
                            AppState.setCurrencySymbol(context.getResources().getString(R.string.INR));
                        } else if (config.getString("priceFormat").equals("USD")) {
                            AppState.setCurrencySymbol("$");
                        }

                        // The add-ons JSON is stored before the callback so the listener can rely on it.
                        AppState.setAddOnsJson(addOnsJson);
                        boolean enabled = config.getBoolean("active");
                        callback.onSuccess(enabled);
                    }
                } else {
                    // Only the message string reaches the listener; the exception object itself is
                    // not passed on.
                    callback.onError(e.getMessage());
                }
            }
        });
    }

    /**
     * Builds a category tree from up to 500 DisplayCategory rows ordered by name. Inactive rows
     * are skipped entirely, so none of their other fields are read and they cannot act as parents.
     * Active rows are indexed by categoryId, sorted, and then linked to their parents. Only the
     * root categories are passed to onSuccess.
     */
    public static void fetchCategories(final ResultCallback<List<Category>> callback) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("DisplayCategory");
        query.orderByAscending("name");
        // Rows past the first 500 by name are never seen, so their categories, and any children
        // that point at them, are missing from the tree.
        query.setLimit(500);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, com.parse.ParseException e) {
                if (e == null) {
                    List<Category> activeCategories=new ArrayList<>();
                    Category category;
                    // Index of active categories by categoryId; a later row with the same id
                    // replaces the earlier map entry, but both stay in activeCategories.
                    HashMap<String,Category> categoryHashMap=new HashMap<String,Category>();
                    for (int i = 0; i < objects.size(); i++) {
                        ParseObject obj = objects.get(i);
                        category=new Category();

                        // isActive is read first, and the remaining fields are read only for
                        // active rows.
                        category.setActive(obj.getBoolean("isActive"));
                          if(category.isActive()) {
                              category.setAlias(obj.getString("alias"));
                              category.setType(obj.getString("type"));
                              category.setCategoryId(obj.getString("categoryId"));
                              category.setValue(obj.getString("value"));
                              category.setDescription(obj.getString("description"));
                              category.setImage(obj.getString("image"));
                              // Names may hold HTML entities; "&amp;" becomes "&".
                              category.setName(Html.fromHtml(obj.getString("name")).toString());
                              category.setParentId(obj.getString("parentId"));
                              category.setSort((obj.getInt("sort")));
                              categoryHashMap.put(category.getCategoryId(),category);
                              activeCategories.add(category);
                          }
                    }
                    // Sorting with Category's natural ordering before linking means each parent's
                    // children, and the returned root list, are added in that sorted order.
                    Collections.sort(activeCategories);
                    // Children are attached to their parent; only top-level categories (parent "-1") are returned
                    List<Category> categories = new ArrayList<Category>();
                    for (Category node : activeCategories) {
                        try {
                            // If parentId names no active category, the map returns null and
                            // addChild throws. The catch prints the error and that node is left
                            // out of the result. A null parentId throws the same way.
                            if (!node.getParentId().equals("-1")) {
                                Category parent = categoryHashMap.get(node.getParentId());
                                parent.addChild(node);
                            }else {
                                categories.add(node);
                            }
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                    // Inactive and orphaned categories are absent here; each root carries its
                    // attached children.
                    callback.onSuccess(categories);
                } else {
                    callback.onError(e.getMessage());
                }
            }
        });
    }

    /**
     * Loads the PromotedCategory rows for one group as flat Category objects, with no tree and no
     * HTML decoding of names. Each one carries a product count and a show-title flag. The list is
     * sorted by Category's natural ordering before delivery.
     */
    public static void fetchPromotedCategories(final ResultCallback<List<Category>> callback,int group) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("PromotedCategory");
        query.whereEqualTo("group", group);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, com.parse.ParseException e) {
                if (e == null) {
                    List<Category> categories=new ArrayList<>();
                    for (int i = 0; i < objects.size(); i++) {
                        ParseObject obj = objects.get(i);
                        // The try around each row lets one bad row be printed and skipped without
                        // failing the whole list.
                        try {
                            Category promotedCategory = new Category();
                            promotedCategory.setCategoryId(obj.getString("categoryId"));
                            promotedCategory.setName(obj.getString("categoryName"));
                            promotedCategory.setProductCount(obj.getInt("productCount"));
                            promotedCategory.setSort(obj.getInt("sort"));
                            promotedCategory.setShowTitle(obj.getBoolean("showTitle"));
                            categories.add(promotedCategory);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    Collections.sort(categories);
                    callback.onSuccess(categories);
                } else {
                    callback.onError(e.getMessage());
                }
            }
        });
    }

    /**
     * Queries one page of Product rows whose categoryId field contains a key chosen by platform,
     * ordered ascending by the given column name. salePrice is used for both the sale and regular
     * price, and retailPrice is stored as price.
     */
    public static void fetchCategoryProducts(Category category, String sort, Integer page, final ResultCallback<List<Product>> callback) {
        String categoryKey = category.getCategoryId();
        // WooCommerce rows are matched by category name. KartRocket wraps the id in quotes so that
        // a substring match for "12" with its quotes does not hit "123". Any other platform uses
        // the raw id.
        if (AppSettings.platform.equals("WooCommerce")) {
            categoryKey = category.getName();
        } else if (AppSettings.platform.equals("KartRocket")) {
            categoryKey = "\"" + category.getCategoryId() + "\"";
        }

        ParseQuery<ParseObject> query = ParseQuery.getQuery("Product");
        query.whereContains("categoryId", categoryKey);
        // Page numbers start at 1: page 2 skips 50 rows and returns rows 51 to 100.
        query.setSkip((page - 1) * PAGE_SIZE);
        query.setLimit(PAGE_SIZE);
        query.addAscendingOrder(sort);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, com.parse.ParseException e) {
                if (e == null) {
                    List<Product> productsList = new ArrayList<>();
                    for (int i = 0; i < objects.size(); i++) {
                        ParseObject row = objects.get(i);
                        Product product = new Product();
                        product.setName(row.getString("name"));
                        product.setImageUrl( row.getString("imageUrl"));
                        product.setProductId(row.getString("productId"));
                        product.setSalePrice(((float) row.getDouble("salePrice")));
                        // The regular price is copied from the sale price rather than read from
                        // its own column, so the two are equal for every product built here.
                        product.setRegularPrice(product.getSalePrice());
                        product.setPrice(((float) row.getDouble("retailPrice")));
                        product.setSortKey( row.getString("sku"));
                        product.setHasOptions((row.getBoolean("hasOptions")));
                        product.setLink( row.getString("url"));
                        product.setInStock((row.getBoolean("isAvailable")));
                        productsList.add(product);
                    }
                    callback.onSuccess(productsList);
                } else {
                    callback.onError(e.getMessage());
                }
            }
        });
    }

    /**
     * Picks the source for a category page by platform. Shopify goes to ShopifyProductLoader with
     * the category id and page, and sort is not passed to it. Every other platform uses the Parse
     * query in fetchCategoryProducts. Results are copied into a fresh list before being passed on.
     */
    public static void loadCategoryProducts(Category category, Integer page, String sort, final ResultCallback<List<Product>> callback) {
        // Declared final so the anonymous callbacks below can capture it.
        final List<Product> productsList=new ArrayList<>();
        if (AppSettings.platform.equals("Shopify")) {
            ShopifyProductLoader.fetchProducts(category.getCategoryId(), page, new ResultCallback<List<Product>>() {
                @Override
                public void onSuccess(List<Product> result) {
                    productsList.addAll(result);
                    callback.onSuccess(productsList);
                }

                @Override
                public void onError(String message) {
                    callback.onError(message);
                }
            });
        } else {
            fetchCategoryProducts(category, sort, page, new ResultCallback<List<Product>>() {
                @Override
                public void onSuccess(List<Product> result) {
                    productsList.addAll(result);
                    callback.onSuccess(productsList);
                }

                @Override
                public void onError(String message) {
                    callback.onError(message);
                }
            });
        }
    }

    /**
     * Looks up one product by platform. KartRocket uses the id through ProductLookupTask,
     * WooCommerce uses the name through WooCommerceLookupTask, and Shopify passes the name to
     * ShopifyProductLoader. A null result from either task becomes onError("Product not found").
     * For any other platform value no callback method is called.
     */
    public static void fetchProduct(String productId, String productName, final ResultCallback<Product> callback) {
        if (AppSettings.platform.equals("KartRocket")) {
            ProductLookupTask productLookupTask = new ProductLookupTask(new ProductCallback() {
                @Override
                public void onProductLoaded(Product result) {
                        if (result != null) {
                            callback.onSuccess(result);
                        } else {
                            callback.onError("Product not found");
                        }

                }
            });

            // Arguments are passed as (id, name); ProductLookupTask reads only the first.
            productLookupTask.execute(productId, productName);
        } else if (AppSettings.platform.equals("WooCommerce")) {
            WooCommerceLookupTask wooProductLookupTask = new WooCommerceLookupTask(new ProductCallback() {
                @Override
                public void onProductLoaded(Product result) {
                    if (result != null) {
                        callback.onSuccess(result);
                    } else {
                        callback.onError("Product not found");
                    }
                }
            });
            // Same argument order as above; WooCommerceLookupTask reads only the second, the name,
            // so it must be in that position.
            wooProductLookupTask.execute(productId, productName);
        } else if (AppSettings.platform.equals("Shopify")) {
            ShopifyProductLoader.fetchProduct(productName, new ResultCallback<Product>() {
                @Override
                public void onSuccess(Product result) {
                    callback.onSuccess(result);
                }

                @Override
                public void onError(String message) {
                    callback.onError(message);
                }
            });
        }
    }

    /**
     * Reads SimpleList rows into BlogItems, storing each row's group column as the sort value.
     * Collections.sort then orders them with BlogItem's natural ordering.
     */
    public static void fetchSimpleList(final ResultCallback<List<BlogItem>> callback,int group) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("SimpleList");
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, com.parse.ParseException e) {
                if (e == null) {
                    List<BlogItem> postsList = new ArrayList<>();
                    for (int i = 0; i < objects.size(); i++) {
                        ParseObject row = objects.get(i);
                        BlogItem listItem = new BlogItem();
                        listItem.setTitle(row.getString("name"));
                        listItem.setValue(row.getString("value"));
                        listItem.setType(row.getString("type"));
                        listItem.setSort((row.getInt("group")));
                        postsList.add(listItem);
                    }
                    Collections.sort(postsList);
                    callback.onSuccess(postsList);
                } else {
                    callback.onError(e.getMessage());
                }
            }
        });
    }
    /**
     * Finds Product rows whose q column equals the text exactly, unlike searchProductsPage, which
     * matches substrings and pages. No limit or order is set here, so the count and order follow
     * the Parse query defaults. The mapping matches fetchCategoryProducts, including hasOptions.
     */
    public static void searchProducts(String qtext, final ResultCallback<List<Product>> callback) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Product");
        query.whereEqualTo("q", qtext);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, com.parse.ParseException e) {
                if (e == null) {
                    List<Product> productsList = new ArrayList<>();
                    for (int i = 0; i < objects.size(); i++) {
                        ParseObject row = objects.get(i);
                        Product product = new Product();
                        product.setName(row.getString("name"));
                        product.setImageUrl( row.getString("imageUrl"));
                        product.setProductId(row.getString("productId"));
                        product.setSalePrice(((float) row.getDouble("salePrice")));
                        product.setRegularPrice(product.getSalePrice());
                        product.setPrice(((float) row.getDouble("retailPrice")));
                        product.setSortKey(row.getString("sku"));
                        product.setLink(row.getString("url"));
                        product.setHasOptions((row.getBoolean("hasOptions")));
                        product.setInStock((row.getBoolean("isAvailable")));
                        productsList.add(product);
                    }
                    callback.onSuccess(productsList);
                } else {
                    callback.onError(e.getMessage());
                }
            }
        });
    }

    /**
     * Paged substring search on the q column, using the same page arithmetic and ascending sort
     * column as fetchCategoryProducts.
     */
    public static void searchProductsPage(String qtext, String sort, Integer page, final ResultCallback<List<Product>> callback) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Product");
        // hasOptions is not set, unlike the other product loaders.
        query.whereContains("q", qtext);
        query.setSkip((page - 1) * PAGE_SIZE);
        query.setLimit(PAGE_SIZE);
        query.addAscendingOrder(sort);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, com.parse.ParseException e) {
                if (e == null) {
                    List<Product> productsList = new ArrayList<>();
                    for (int i = 0; i < objects.size(); i++) {
                        ParseObject row = objects.get(i);
                        Product product = new Product();
                        product.setName(row.getString("name"));
                        product.setImageUrl( row.getString("imageUrl"));
                        product.setProductId(row.getString("productId"));
                        product.setSalePrice(((float) row.getDouble("salePrice")));
                        product.setRegularPrice(product.getSalePrice());
                        product.setPrice(((float) row.getDouble("retailPrice")));
                        product.setSortKey(row.getString("sku"));
                        product.setLink( row.getString("url"));
                        product.setInStock( row.getBoolean("isAvailable"));
                        productsList.add(product);
                    }
                    callback.onSuccess(productsList);
                } else {
                    callback.onError(e.getMessage());
                }
            }
        });
    }

    /**
     * FeaturedSlider rows for one group become BlogItems carrying title, image, value, type and
     * sort. They are sorted by BlogItem's natural ordering before delivery.
     */
    public static void fetchFeaturedSliders(final ResultCallback<List<BlogItem>> callback,int group) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("FeaturedSlider");
        query.whereEqualTo("group", group);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, com.parse.ParseException e) {
                if (e == null) {
                    List<BlogItem> postsList = new ArrayList<>();
                    for (int i = 0; i < objects.size(); i++) {
                        ParseObject row = objects.get(i);
                        BlogItem slide = new BlogItem();
                        slide.setTitle(row.getString("name"));
                        slide.setImageUrl(row.getString("imageUrl"));
                        slide.setValue(row.getString("value"));
                        slide.setType(row.getString("type"));
                        slide.setSort(row.getInt("sort"));
                        postsList.add(slide);
                    }
                    Collections.sort(postsList);
                    callback.onSuccess(postsList);
                } else {
                    callback.onError(e.getMessage());
                }
            }
        });
    }

    /**
     * Same mapping as fetchFeaturedSliders, but read from the SmartBanner class.
     */
    public static void fetchSmartBanners(final ResultCallback<List<BlogItem>> callback,int group) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("SmartBanner");
        query.whereEqualTo("group", group);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, com.parse.ParseException e) {
                if (e == null) {
                    List<BlogItem> postsList = new ArrayList<>();
                    for (int i = 0; i < objects.size(); i++) {
                        ParseObject row = objects.get(i);
                        BlogItem banner = new BlogItem();
                        banner.setTitle(row.getString("name"));
                        banner.setImageUrl(row.getString("imageUrl"));
                        banner.setValue(row.getString("value"));
                        banner.setType(row.getString("type"));
                        banner.setSort(row.getInt("sort"));
                        postsList.add(banner);
                    }
                    Collections.sort(postsList);
                    callback.onSuccess(postsList);
                } else {
                    callback.onError(e.getMessage());
                }
            }
        });
    }

    /**
     * Blog rows for one group. Unlike the other BlogItem loaders, blogUrl is stored as linkUrl,
     * and no value or type is set.
     */
    public static void fetchBlogs(final ResultCallback<List<BlogItem>> callback,int group) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Blog");
        query.whereEqualTo("group", group);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, com.parse.ParseException e) {
                if (e == null) {
                    List<BlogItem> postsList = new ArrayList<>();
                    for (int i = 0; i < objects.size(); i++) {
                        ParseObject row = objects.get(i);
                        BlogItem post = new BlogItem();
                        post.setTitle(row.getString("title"));
                        post.setImageUrl(row.getString("imageUrl"));
                        post.setLinkUrl(row.getString("blogUrl"));
                        post.setSort((row.getInt("sort")));
                        postsList.add(post);
                    }
                    Collections.sort(postsList);
                    callback.onSuccess(postsList);
                } else {
                    callback.onError(e.getMessage());
                }
            }
        });
    }

    /**
     * CategoryGrid rows for one group, with a subtitle added to the usual BlogItem fields.
     */
    public static void fetchCategoryGrid(final ResultCallback<List<BlogItem>> callback,int group) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("CategoryGrid");
        query.whereEqualTo("group", group);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, com.parse.ParseException e) {
                if (e == null) {
                    List<BlogItem> postsList = new ArrayList<>();
                    for (int i = 0; i < objects.size(); i++) {
                        ParseObject row = objects.get(i);
                        BlogItem tile = new BlogItem();
                        tile.setTitle(row.getString("name"));
                        tile.setType(row.getString("type"));
                        tile.setSubtitle(row.getString("subtitle"));
                        tile.setSort((row.getInt("sort")));
                        tile.setValue(row.getString("value"));
                        tile.setImageUrl(row.getString("imageUrl"));
                        postsList.add(tile);
                    }
                    Collections.sort(postsList);
                    callback.onSuccess(postsList);
                } else {
                    callback.onError(e.getMessage());
                }
            }
        });
    }

    /**
     * DynamicObject rows are filtered by page number rather than by group, and are mapped the same
     * way as in fetchCategoryGrid.
     */
    public static void fetchDynamicObjects(final ResultCallback<List<BlogItem>> callback, Integer page) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("DynamicObject");
        query.whereEqualTo("page", page);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, com.parse.ParseException e) {
                if (e == null) {
                    List<BlogItem> postsList = new ArrayList<>();
                    for (int i = 0; i < objects.size(); i++) {
                        ParseObject row = objects.get(i);
                        BlogItem item = new BlogItem();
                        item.setTitle(row.getString("name"));
                        item.setType(row.getString("type"));
                        item.setSubtitle(row.getString("subtitle"));
                        item.setSort((row.getInt("sort")));
                        item.setValue(row.getString("value"));
                        item.setImageUrl(row.getString("imageUrl"));
                        postsList.add(item);
                    }
                    Collections.sort(postsList);
                    callback.onSuccess(postsList);
                } else {
                    callback.onError(e.getMessage());
                }
            }
        });
    }

    /**
     * Looks up one product by id off the main thread. doInBackground stores the parsed product in
     * a field. onPostExecute, which AsyncTask runs on the main thread afterwards, hands that field
     * to the callback, so the callback never runs on the background thread. An AsyncTask instance
     * can be executed only once, so fetchProduct builds a new one for each call.
     */
    public static class ProductLookupTask extends AsyncTask<String, Void, Void> {
        JSONObject json;
        Product product;
        private ProductCallback callback;

        public ProductLookupTask(ProductCallback callbackArg) {
            super();
            this.callback = callbackArg;
        }

        @Override
        protected Void doInBackground(String... args) {
            // Only the first argument, the id, is used. A null response leaves product null, which
            // fetchProduct reports as not found.
            json = ProductParser.requestJson("productId", args[0]);
            if (json != null) {
                product = ProductParser.parseProduct(json);
            } else {
                product = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            this.callback.onProductLoaded(product);
        }
    }

    /**
     * Same two-step pattern as ProductLookupTask, but the product is fetched and parsed through
     * OrderApi by name.
     */
    public static class WooCommerceLookupTask extends AsyncTask<String, Void, Void> {
        JSONObject json;
        Product product;
        private ProductCallback callback;

        public WooCommerceLookupTask(ProductCallback callbackArg) {
            super();
            this.callback = callbackArg;
        }

        @Override
        protected Void doInBackground(String... args) {
            // Reads args[1], so callers must pass the name as the second argument even though the
            // first one is not used here.
            json = OrderApi.requestProduct(args[1]);
            if (json != null) {
                product = OrderApi.parseProduct(json);
            } else {
                product = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            this.callback.onProductLoaded(product);
        }
    }
}
