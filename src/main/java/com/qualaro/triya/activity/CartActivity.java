/*
 * Shows the shopping cart from the local database and sends the shopper to checkout by one of
 * three routes chosen by AppSettings.platform. loadCartItems reads the items into cartItems, binds
 * them to the list view and calls updateTotals and refreshEmptyState. List callbacks keep
 * cartItems, the totals and the empty-cart view in step when rows change or are removed. The
 * checkout button either stores an Order and moves to address selection, or opens BrowserActivity
 * on a built cart URL. The third route first loads a checkout page in a hidden WebView, then posts
 * a JSON payload, then opens the cart page.
 */
package com.qualaro.triya.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.qualaro.data.AppSettings;
import com.qualaro.data.Order;
import com.qualaro.data.Product;
import com.qualaro.data.AppState;
import com.qualaro.customviews.FontTextView;
import com.qualaro.triya.R;
import com.qualaro.triya.database.CartRepository;
import com.qualaro.triya.database.NotificationDbHelper;
import com.qualaro.triya.utils.AnalyticsTracker;
import com.qualaro.triya.utils.ViewUtils;
import com.qualaro.verticallistmodule.cart.CartListView;
import lib.ui.dialog.MessageDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public class CartActivity extends ActionBarActivity {

    /**
     * In-memory cart contents, replaced from the repository on every load and by the list view's
     * change callback; totals, the empty-state view and every checkout route read it.
     */
    private List<Product> cartItems;
    Intent launchIntent;

    ScrollView cartItemsScrollView;
    LinearLayout emptyCartLayout;
    Button checkoutButton;
    CartListView cartListView;

    FontTextView mrpTotalTextView;
    FontTextView bottomTotalTextView;
    FontTextView topTotalTextView;
    FontTextView discountTotalTextView;
    FontTextView itemsCountTextView;

    /**
     * Payable total last computed by updateTotals; checkout reads this field, so it is only
     * current after updateTotals has run on the present cartItems.
     */
    Float totalPrice = 0f;
    MessageDialog progressDialog;
    FrameLayout favoriteLayout;
    /**
     * Static so that the checkout click handler can reach it as CartActivity.database; onDestroy
     * closes it.
     */
    public static NotificationDbHelper database;
    String customerId;
	WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        ViewUtils.setupToolbar(this);

        launchIntent = getIntent();
        database = new NotificationDbHelper(this);
        // Only a launch that carries extras sets customerId and resets the notification status to
        // 0; a plain launch leaves customerId null.
        if (launchIntent.getExtras() != null) {
            customerId = AppSettings.mixpanelToken;
            AppSettings.setNotifStatus(this, 0);
        }

		webView = (WebView) findViewById(R.id.webview);
        cartItemsScrollView = (ScrollView) findViewById(R.id.cart_items_scrollview);
        cartListView = (CartListView) findViewById(R.id.cartlist);
        checkoutButton = (Button) findViewById(R.id.checkout_button);
        emptyCartLayout = (LinearLayout) findViewById(R.id.empty_cart_layout);
        favoriteLayout = (FrameLayout) findViewById(R.id.favorite_layout);
        topTotalTextView = (FontTextView) findViewById(R.id.top_total_textview);
        bottomTotalTextView = (FontTextView) findViewById(R.id.bottom_total_textview);
        discountTotalTextView = (FontTextView) findViewById(R.id.discount_total_textview);
        mrpTotalTextView = (FontTextView) findViewById(R.id.mrp_total_textview);
        itemsCountTextView = (FontTextView) findViewById(R.id.items_count_textview);
        // Replaces the helper made a few lines above, so this second instance is the one that
        // loading and onDestroy use.
        database = new NotificationDbHelper(this);
        this.cartItems = new ArrayList<Product>();

        // Built once and reused: loadCheckoutUrl shows this dialog, and openCheckoutWithCookie
        // dismisses it when the browser opens.
        View progressView = LayoutInflater.from(this).inflate(R.layout.template_progress_wheel, null);
        progressDialog = new MessageDialog(this).setContentView(progressView);

        ViewUtils.setStatusBarColor(this, getResources().getColor(R.color.primary_color_dark));

        checkoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty cart the button reads START SHOPPING, and it returns to
                // HomeActivity; CLEAR_TOP clears any activities above an existing HomeActivity
                // instead of stacking a new one on top.
                if (CartActivity.this.cartItems.size() == 0) {
                    Intent i = new Intent(CartActivity.this, HomeActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                } else {
                    // The joined product names go to analytics and, on the cart-URL route, into
                    // the browser's "products" extra.
                    StringBuilder productListString = new StringBuilder();
                    for (Product productTemp : cartItems) {
                        productListString.append(productTemp.getName() + ", ");
                    }
                    productListString.deleteCharAt(productListString.length() - 1);

                    // Order route: the cart and the total are stored in AppState so that later
                    // screens, such as ChooseAddressActivity, can attach a shipping address to the
                    // same Order.
                    if (AppSettings.platform.equals("WooCommerce")) {
                        Order order = new Order();
                        order.setItems(cartItems);
                        order.setTotal(totalPrice);
                        AppState.setOrder(order);
                        // Saved addresses decide the next screen: the picker when at least one
                        // exists, otherwise the details form marked "New User".
                        if(CartRepository.countAddresses(CartActivity.database)>0){
                        Intent orderPaymentIntent = new Intent(CartActivity.this, ChooseAddressActivity.class);
                        startActivity(orderPaymentIntent);
                        }else{
                            Intent orderPaymentIntent = new Intent(CartActivity.this, UserDetailsActivity.class);
                            orderPaymentIntent.putExtra("userDetail","New User");
                            startActivity(orderPaymentIntent);
                        }
                    } else if (AppSettings.platform.equals("Shopify")) {
                        // Builds a cart URL with one variantId:quantity pair per item; for
                        // variants 11 (quantity 2) and 12 (quantity 1) the path becomes
                        // "/cart/11:2,12:1," followed by the channel query.
                        StringBuilder cartUrl = new StringBuilder();
                        cartUrl.append("http://" + AppSettings.shopifyDomain + "/cart/");
                        for (Product product : cartItems) {
                            cartUrl.append(product.getVariantId() + ":" + product.getCartQuantity() + ",");
                        }
                        cartUrl.append("?channel_id=" + AppSettings.shopifyChannelId + "&channel=mobile_app&os=android");
                        Intent intent = new Intent(CartActivity.this, BrowserActivity.class);
                        intent.putExtra("url", cartUrl.toString());
                        intent.putExtra("products", productListString.toString());
                        intent.putExtra("totalPrice", totalPrice.toString());
                        intent.putExtra("screenName", "Checkout");
                        AnalyticsTracker.trackCheckoutClick(totalPrice.toString(), cartUrl.toString());
                        startActivity(intent);

                    } else if (AppSettings.platform.equals("KartRocket")) {

                        // Builds {"products":[...]} with one object per item, carrying product_id
                        // and quantity as strings; for product 5 with quantity 2 and no options
                        // the entry is {"product_id":"5","quantity":"2"}.
                        StringBuilder productString = new StringBuilder();
                        String checkoutUrl = AppSettings.kartRocketStoreUrl + AppSettings.addMultiplePath;
                        productString.append("{\"products\":[");
                        for (Product selectedProduct : cartItems) {
                            // An option summary longer than one character picks the form whose
                            // "option" object wraps getVariantId() as raw text, so that value must
                            // already be JSON members.
                            if (selectedProduct.getOptionSummary().length() > 1) {
                                productString.append(String.format("{\"product_id\":\"%s\",\"quantity\":\"%s\",\"option\":{%s}},",
                                        selectedProduct.getProductId(), selectedProduct.getCartQuantity().toString(), selectedProduct.getVariantId()));
                            } else {
                                productString.append(String.format(
                                "{\"product_id\":\"%s\",\"quantity\":\"%s\"},",
                                selectedProduct.getProductId(), selectedProduct.getCartQuantity().toString()));
                            }
                        }
                        // Drops the comma after the last product object; this branch is reached
                        // only with a non-empty cart, so a comma is always there.
                        productString.deleteCharAt(productString.length() - 1);
                        productString.append("]}");
                        String payload = productString.toString().replace("^,^", ",");

                            // Starts the chain of steps: load the checkout page, post the payload,
                            // then open the cart page in BrowserActivity.
                            loadCheckoutUrl(payload);
                       }
                    // Runs after every non-empty checkout route, so the cart-URL route, which also
                    // tracks before starting the browser, records two checkout events.
                    AnalyticsTracker.trackCheckoutClick(totalPrice.toString(), productListString.toString());
                }
            }
        });

        favoriteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CartActivity.this, WishlistActivity.class);
                CartActivity.this.startActivity(intent);
            }
        });

        // Loads only if the database opens; onResume loads again, so on first start the cart is
        // read twice.
        try {
            if (database.openDatabase()) {

                loadCartItems();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            loadCartItems();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the shared static helper, which other activities also reach through
        // CartActivity.database.
        database.close();
    }

    // Loads the checkout page first; once it has finished, the cart payload is posted.
    private void loadCheckoutUrl(final String payload)
    { progressDialog.show();
        webView.getSettings().setJavaScriptEnabled(true);
        // The client must be set before loadUrl below, so that the first onPageFinished triggers
        // the payload post.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from following link navigations, so page
                // finishes come only from the loads started in this class.
                return true;
            }
            @Override
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Posts the payload once the checkout page has loaded; postCheckoutPayload swaps
                // in a new client, so this step does not repeat.
                postCheckoutPayload(payload);
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           final SslErrorHandler handler, SslError error) {

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        CartActivity.this);
                String message = "Ssl Certificate invalid";

                builder.setMessage(message);
                builder.setPositiveButton("continue",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                handler.cancel();

                            }
                        });
                builder.setNegativeButton("cancel",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                handler.cancel();
                            }
                        });
                final AlertDialog dialog = builder.create();
                dialog.show();
            }

        });

        try {

            String checkout = AppSettings.kartRocketStoreUrl + AppSettings.checkoutPath;
            webView.loadUrl(checkout);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Second step of the checkout chain: sets a client whose page finish hands off to
     * openCheckoutWithCookie, then posts the payload as a form field.
     */
    private void postCheckoutPayload(final String payload){

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }
            @Override
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Always passes an empty cookie string to the browser screen.
                openCheckoutWithCookie("");
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           final SslErrorHandler handler, SslError error) {

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        CartActivity.this);
                String message = "Ssl Certificate invalid";

                builder.setMessage(message);
                builder.setPositiveButton("continue",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                handler.cancel();

                            }
                        });
                builder.setNegativeButton("cancel",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                handler.cancel();
                            }
                        });
                final AlertDialog dialog = builder.create();
                dialog.show();
            }

        });

        try {

            String url = AppSettings.kartRocketStoreUrl + AppSettings.addMultiplePath;
            // The form body is "payload=" followed by the JSON built in the click handler, with no
            // further encoding of the JSON text.
            String postData = "payload=" + payload;
            webView.postUrl(url, EncodingUtils.getBytes(postData, "BASE64"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    /**
     * Final step: dismisses the progress dialog and opens BrowserActivity on the store URL plus
     * cartPath, passing the cookie as an extra.
     */
    void openCheckoutWithCookie(String cookie) {
        String orderPage = AppSettings.kartRocketStoreUrl + AppSettings.cartPath;
        Intent checkoutIntent = new Intent(CartActivity.this, BrowserActivity.class);
        checkoutIntent.putExtra("url", orderPage);
        checkoutIntent.putExtra("screenName", "Checkout");
        checkoutIntent.putExtra("cookie", cookie);
        progressDialog.dismiss();
        startActivity(checkoutIntent);
    }

    /**
     * Does nothing if the database will not open; otherwise it rereads the cart, reattaches all
     * list callbacks and recomputes totals on every call.
     */
    private void loadCartItems() {
        if (database.openDatabase()) {
            cartItems = CartRepository.getCartItems(database, "");
            refreshEmptyState();

            cartListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                }
            });

            cartListView.onContentChangeListener(new CartListView.OnContentChangeListener() {
                @Override
                public void notifyContentChanged(List<Product> cartItems) {
                    // Adopts the list view's current list, so later totals and checkout use what
                    // the list now holds.
                    CartActivity.this.cartItems = cartItems;

                    // Totals are recomputed only while items remain; an empty cart just switches
                    // to the empty-cart layout.
                    if (!refreshEmptyState()) {
                        updateTotals();
                    }
                }

                @Override
                public void viewProductClick( Product product) {
                    Intent intent;
                    // The product screen depends on the platform; both receive the product id as
                    // "productId".
                    if (AppSettings.platform.equals("KartRocket")) {
                        intent = new Intent(CartActivity.this, KartRocketProductDetailsActivity.class);
                    } else {
                        intent = new Intent(CartActivity.this, ProductDetailsActivity.class);
                    }
                    intent.putExtra("productId", product.getProductId());
                    CartActivity.this.startActivity(intent);
                }

                @Override
                public void deleteProductClick(final Product product) {

                    // Asks before removing; nothing changes until Yes is tapped.
                    final MessageDialog dialog = new MessageDialog(CartActivity.this);
                    dialog.setMessage("You're about to remove \""+product.getName()+"\" from your cart. Are you sure?");
                    dialog.setTitle("Warning:");

                    dialog.setPositiveButton("Yes", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removes the item from memory and from the store, matched by product
                            // id and option summary, so the same product with other options stays.
                            // The list is then rebound and the totals redone.
                            cartItems.remove(product);
                            CartRepository.removeCartItem(product.getProductId(), product.getOptionSummary(), CartActivity.database);
                            refreshEmptyState();
                            cartListView.setSource(cartItems, R.drawable.ic_placeholder);
                            updateTotals();
                            dialog.dismiss();
                        }
                    });

                    dialog.setNegativeButton("No", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }
            });
            try {
                // Binding and totals share one try, so an exception while binding also skips
                // updateTotals.
                cartListView.setSource(cartItems, R.drawable.ic_placeholder);
                updateTotals();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sums price times quantity into the MRP text and regular price times quantity into the
     * payable total, and shows the difference as the discount. Price 100, regular price 80 and
     * quantity 2 show 200.00, 160.00 and -40.00.
     */
    private void updateTotals() {
        float totalPrice = 0f;
        float totalMrp = 0f;

        for (Product product : cartItems) {
            totalMrp += product.getPrice() * product.getCartQuantity();
            totalPrice += product.getRegularPrice() * product.getCartQuantity();
        }

        mrpTotalTextView.setText(AppState.getCurrencySymbol() + String.format(" %.2f", totalMrp));
        this.totalPrice = totalPrice;
        bottomTotalTextView.setText(AppState.getCurrencySymbol() + String.format(" %.2f", totalPrice));
        topTotalTextView.setText(AppState.getCurrencySymbol() + String.format(" %.2f", totalPrice));
        discountTotalTextView.setText("-" + AppState.getCurrencySymbol() + String.format(" %.2f", totalMrp - totalPrice));

        // The count is written to AppSettings.cartItemCount for other screens; 0 and 1 both use
        // the singular "ITEM" label.
        AppSettings.cartItemCount = cartItems.size();
        if (AppSettings.cartItemCount > 1) {
            itemsCountTextView.setText(String.format("ITEMS (%d):", AppSettings.cartItemCount));
        } else {
            itemsCountTextView.setText(String.format("ITEM (%d):", AppSettings.cartItemCount));
        }
    }

    /**
     * Returns true when the cart is empty, after switching to the empty layout and the START
     * SHOPPING label; otherwise it shows the list and PLACE ORDER and returns false.
     */
    private boolean refreshEmptyState() {
        if (cartItems.size() == 0) {
            cartItemsScrollView.setVisibility(View.GONE);
            emptyCartLayout.setVisibility(View.VISIBLE);
            checkoutButton.setText("START SHOPPING");

            return true;
        } else {
            cartItemsScrollView.setVisibility(View.VISIBLE);
            emptyCartLayout.setVisibility(View.GONE);
            checkoutButton.setText("PLACE ORDER");

            return false;
        }
    }
}
