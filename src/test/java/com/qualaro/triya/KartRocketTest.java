/*
 * Drives the KartRocket product screen, its buy-now flow and the cart's checkout against a local
 * store server, checking what is shown and what is posted. Each test opens the details activity
 * with a product id and waits until the product is bound. It then works the option rows through
 * spinners, checkboxes, text fields and a date dialog. The WebView steps are played by hand: the
 * test swaps in a provider that records posts, fetches each page itself, then fires onPageFinished
 * so the app takes its next step. The posted array is shared between recordPosts and the
 * assertions, so the recorder must be installed before the tap that starts the flow.
 */
package com.qualaro.triya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.qualaro.data.Product;
import com.qualaro.triya.activity.CartActivity;
import com.qualaro.triya.activity.KartRocketProductDetailsActivity;
import com.qualaro.triya.data.ProductParser;
import com.qualaro.triya.database.CartRepository;
import com.qualaro.triya.database.NotificationDbHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

/** Issue 8: KartRocket product details, buy now and the cart's KartRocket checkout. */
@RunWith(RobolectricTestRunner.class)
public class KartRocketTest extends AppHarness {
    /**
     * Base of every store URL the app loads or posts to; route names are appended directly, so a
     * value ends in "checkout/cart" or similar.
     */
    private static final String STORE = "http://127.0.0.1:8089/index.php?route=";
    /**
     * Filled by the proxy in recordPosts: slot 0 holds the URL of the last postUrl call and slot 1
     * holds its body decoded as UTF-8.
     */
    private final String[] posted = new String[2];
    private NotificationDbHelper db;

    @Before
    public void kartRocketStore() throws Exception {
        // Runs before the database set-up so every test sees the KartRocket platform.
        loadStore("KartRocket");
        // The home screen copies the database at the start; these screens come after it.
        db = new NotificationDbHelper(context);
        db.ensureDatabase();
    }

    /** The screen as the lists open it, waited for until the product is bound. */
    private Activity open(String id) throws Exception {
        Activity screen = start(new Intent(context, KartRocketProductDetailsActivity.class).putExtra("productId", id));
        // The product name stays empty until the product request returns, so a non-empty name
        // means the screen is bound; the wait gives up after 10000 ms.
        waitFor(() -> text(screen, R.id.product_name).length() > 0, 10000);
        return screen;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The shown texts of a list's rows, one row a line; "(hidden)" for a hidden list. */
    private static String rows(Activity screen, int id) throws Exception {
        ListView list = screen.findViewById(id);
        if (list.getVisibility() != View.VISIBLE) return "(hidden)";
        // ListView adds children during layout, so reading rows before the child count matches the
        // adapter count would miss rows.
        waitFor(() -> list.getChildCount() == list.getAdapter().getCount(), 2000);
        StringBuilder out = new StringBuilder();
        // Each row becomes the trimmed, space-joined text of its visible TextViews, so a label and
        // its value read as "Product Code 101".
        for (int i = 0; i < list.getChildCount(); i++) out.append(texts(list.getChildAt(i)).trim()).append('\n');
        return out.toString();
    }

    private static String texts(View view) {
        // Hidden views and all their children add nothing, which is how rows with a gone value
        // lose that part.
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return ((TextView) view).getText() + " ";
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }

    private static View option(Activity screen, int row, int id) throws Exception {
        ListView list = screen.findViewById(R.id.variants_listview);
        // Waits until the option row at this index exists, then finds the widget by id inside that
        // row only.
        waitFor(() -> list.getChildCount() > row, 2000);
        return list.getChildAt(row).findViewById(id);
    }

    private static void pick(Activity screen, int row, String value) throws Exception {
        Spinner spinner = (Spinner) option(screen, row, R.id.variant_spinner);
        // Every item equal to the value is selected, so the last match wins; with no match the
        // selection and the price stay as they were.
        for (int i = 0; i < spinner.getCount(); i++) if (spinner.getItemAtPosition(i).equals(value)) spinner.setSelection(i);
        settle(100);
    }

    private static String popup(Activity screen) {
        PopupWindow popup = Shadows.shadowOf(screen.getApplication()).getLatestPopupWindow();
        // Returns null when no popup has been shown yet, which lets callers tell "no message"
        // apart from an old one.
        return popup == null ? null : ((TextView) popup.getContentView().findViewById(R.id.popup_message)).getText().toString();
    }

    private static void tap(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        settle(100);
    }

    /** A WebView's post goes through its provider, which Robolectric leaves empty: keep what is posted. */
    private WebView recordPosts(Activity screen, int id) throws Exception {
        WebView web = screen.findViewById(id);
        // The provider is a hidden field, so it is reached by reflection and replaced with a
        // dynamic proxy of the hidden WebViewProvider interface.
        Field field = WebView.class.getDeclaredField("mProvider");
        field.setAccessible(true);
        Object provider = field.get(web);
        Class<?> type = Class.forName("android.webkit.WebViewProvider");
        field.set(web, Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Only postUrl is recorded, as URL and UTF-8 body; every call, this one included, is
            // still forwarded to the original provider, so shadow bookkeeping keeps working.
            if (method.getName().equals("postUrl")) {
                posted[0] = (String) args[0];
                posted[1] = new String((byte[]) args[1], "UTF-8");
            }
            return method.invoke(provider, args);
        }));
        return web;
    }

    /** What the WebView does with the page it was asked for: fetch (or post) it, then report it finished. */
    private static void finish(WebView web, String url, String form) throws Exception {
        // Performs the real request so the server state changes as a browser would change it, then
        // calls the app's own WebViewClient so its page-finished logic runs.
        http(url, form);
        Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, url);
        settle(100);
    }

    /**
     * Sends a form-encoded POST when form is non-null and a GET otherwise, and returns the whole
     * response body as one string.
     */
    private static String http(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            // The "\\A" delimiter matches only at the start of input, so a single next() returns
            // the entire stream.
            return in.useDelimiter("\\A").next();
        }
    }

    /** The last step: the store's cart page in the in-app browser; answers what that page lists. */
    private static String browserShowsCart() throws Exception {
        // The final page-finished callback should start the in-app browser within 2000 ms; the
        // test starts that intent itself and checks its toolbar title and loaded URL.
        Intent browser = nextStarted(2000);
        assertEquals("com.qualaro.triya.activity.BrowserActivity", browser.getComponent().getClassName());
        Activity page = start(browser);
        assertEquals("Checkout", ((Toolbar) page.findViewById(R.id.browser_toolbar)).getTitle());
        assertEquals(STORE + "checkout/cart", Shadows.shadowOf((WebView) page.findViewById(R.id.browser_webview)).getLastLoadedUrl());
        // The cart page is fetched separately, so the returned HTML shows what the server holds,
        // not what the WebView rendered.
        return http(STORE + "checkout/cart", null);
    }

    @Test
    public void productShowsPricesRewardsDiscountsAndSpecifications() throws Exception {
        Activity jacket = open("101");
        assertEquals("Classic Denim Jacket", text(jacket, R.id.product_name));
        // Selling price, struck retail price and discount label are joined with spaces and
        // compared as one string.
        assertEquals("₹2499 ₹3299 (25% Off)", text(jacket, R.id.selling_price_textview) + " "
                + text(jacket, R.id.retail_price_textview) + " " + text(jacket, R.id.discount_textview));
        assertEquals("Price in reward points: 25", text(jacket, R.id.reward_price));
        assertEquals("Product Code 101\nAvailability In Stock\nReward Points 250\n", rows(jacket, R.id.extra_details_list));
        assertEquals("2 or more₹2299.0\n4 or more₹2199.0\n", rows(jacket, R.id.discount_list));
        tap(jacket, R.id.attributes_rippleview);
        assertEquals("Fabric 100% cotton denim\nFit Regular\n", rows(jacket, R.id.attributes_listview));
        // Each option row shows its name and a placeholder or value, one row for each option kind:
        // spinner, checkbox, text and date.
        assertEquals("Size Select\nGift Wrap Gift wrap\nName Embroidery\nDelivery Date Select date\n", rows(jacket, R.id.variants_listview));

        // No reward, no points, no discount, no special price: their rows stay away.
        Activity shirt = open("103");
        assertEquals("₹1499", text(shirt, R.id.selling_price_textview));
        assertEquals(View.GONE, shirt.findViewById(R.id.retail_price_textview).getVisibility());
        assertEquals(View.GONE, shirt.findViewById(R.id.reward_price).getVisibility());
        assertEquals("Product Code 103\nAvailability In Stock\n", rows(shirt, R.id.extra_details_list));
        assertEquals("(hidden)", rows(shirt, R.id.discount_list));
        // Product 103 has no options, so the whole variants block is gone and not just empty.
        assertEquals(View.GONE, shirt.findViewById(R.id.variants_layout).getVisibility());
    }

    @Test
    public void imageOnAnotherHostIsKept() throws Exception {
        JSONObject json = ProductParser.requestJson("id", "101");
        // Adds an absolute image URL on a host the parser has not seen and checks that it comes
        // through unchanged as the last gallery entry.
        json.getJSONObject("product").getJSONArray("images").put("http://127.0.0.1:8089/images/denim-jacket-back.jpg");
        List<String> images = ProductParser.parseProduct(json).getGalleryUrls();
        assertEquals("http://127.0.0.1:8089/images/denim-jacket-back.jpg", images.get(images.size() - 1));
    }

    @Test
    public void buyNowWithEachOptionKindEmptiesPostsAndOpensTheStoreCart() throws Exception {
        Activity screen = open("101");
        pick(screen, 0, "L");
        // Picking size L changes the selling price from 2499 to 2599 and hides the struck retail
        // price.
        assertEquals("₹2599", text(screen, R.id.selling_price_textview));
        assertEquals(View.GONE, screen.findViewById(R.id.retail_price_textview).getVisibility());
        ((ViewGroup) option(screen, 1, R.id.variant_checkboxes)).getChildAt(0).performClick();
        // Ticking the first gift-wrap box raises the price again, from 2599 to 2649; the text and
        // date options leave it at 2649.
        assertEquals("₹2649", text(screen, R.id.selling_price_textview));
        ((TextView) option(screen, 2, R.id.variant_edittext)).setText("Ravi");
        option(screen, 3, R.id.variant_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so month index 2 is posted one higher as 03 in
        // the date option value.
        date.updateDate(2025, 2, 14);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("₹2649", text(screen, R.id.selling_price_textview));

        // Puts product 106 into the server cart first; the final page shows only the jacket, which
        // proves that the empty=1 load cleared it.
        http(STORE + "checkout/cart/addMultiple", "payload={\"products\":[{\"product_id\":\"106\",\"quantity\":\"1\"}]}");
        WebView web = recordPosts(screen, R.id.buynow_webview);
        tap(screen, R.id.buynow_layout);
        // Buy now first loads the cart URL with empty=1; the add request is posted only once that
        // page reports finished.
        assertEquals(STORE + "checkout/cart&empty=1", Shadows.shadowOf(web).getLastLoadedUrl());
        finish(web, STORE + "checkout/cart&empty=1", null);
        assertEquals(STORE + "checkout/cart/addMultiple", posted[0]);
        // The option map keys each option id to its value: one value for a select, an array for
        // checkboxes, and raw text for the text and date options.
        assertEquals("payload={\"products\":[{\"product_id\":\"101\",\"quantity\":\"1\",\"option\":{\"1010\":\"10102\","
                + "\"1011\":[\"10110\"],\"1012\":\"Ravi\",\"1013\":\"2025-03-14\"}}]}", posted[1]);
        finish(web, posted[0], posted[1]);
        String cart = browserShowsCart();
        assertTrue(cart, cart.contains("<ul><li>Classic Denim Jacket x 1 {\"1010\":\"10102\",\"1011\":[\"10110\"],"
                + "\"1012\":\"Ravi\",\"1013\":\"2025-03-14\"}</li></ul>"));
    }

    @Test
    public void addToCartChecksOptionsStockAndTheSameVariant() throws Exception {
        Activity screen = open("101");
        WebView web = screen.findViewById(R.id.buynow_webview);
        // Tapping add-to-cart with the required size unset shows the popup and adds nothing; buy
        // now likewise loads no page.
        tap(screen, R.id.cart_button);
        assertEquals("Kindly select an option before adding to cart", popup(screen));
        tap(screen, R.id.buynow_layout);
        assertNull(Shadows.shadowOf(web).getLastLoadedUrl());

        pick(screen, 0, "M");
        tap(screen, R.id.cart_button);
        assertEquals("Product added to Cart Successfully", popup(screen));
        assertEquals("1", text(screen, R.id.badgeValueView));
        List<Product> items = CartRepository.getCartItems(db, "");
        // The cart row keeps the readable option summary and a variant id built from the chosen
        // option id and value pairs.
        assertEquals("Size: M \"1010\":\"10101\"", items.get(0).getOptionSummary() + " " + items.get(0).getVariantId());

        tap(screen, R.id.cart_button);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // The same product with the same options is refused with a dialog, and its positive button
        // opens the cart activity.
        assertTrue(Shadows.shadowOf(again).getMessage().toString().startsWith("This product with the same variant already exist"));
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(CartActivity.class.getName(), nextStarted(1000).getComponent().getClassName());
        pick(screen, 0, "L");
        tap(screen, R.id.cart_button);
        // A different size counts as a new variant, so the badge goes from 1 to 2.
        assertEquals("2", text(screen, R.id.badgeValueView));

        PopupWindow last = Shadows.shadowOf(screen.getApplication()).getLatestPopupWindow();
        Activity soldOut = open("105");
        assertEquals("Out of stock", text(soldOut, R.id.tv_buy_button));
        tap(soldOut, R.id.cart_button);
        // Keeps the latest popup before opening the sold-out product; assertSame then shows that
        // tapping its cart button showed no new popup.
        assertSame(last, Shadows.shadowOf(screen.getApplication()).getLatestPopupWindow());
        assertEquals(2, (int) CartRepository.getCartCount(db));

        // A checked required box does not stand in for the required colour after it.
        Activity bag = open("107");
        ((ViewGroup) option(bag, 0, R.id.variant_checkboxes)).getChildAt(0).performClick();
        tap(bag, R.id.cart_button);
        assertEquals("Kindly select an option before adding to cart", popup(bag));
        assertEquals(2, (int) CartRepository.getCartCount(db));
    }

    @Test
    public void cartCheckoutPostsTheWholeCartToTheStore() throws Exception {
        Activity jacket = open("101");
        pick(jacket, 0, "M");
        ((TextView) option(jacket, 2, R.id.variant_edittext)).setText("Ravi");
        tap(jacket, R.id.cart_button);
        tap(open("103"), R.id.cart_button);
        CartActivity cart = start(new Intent(context, CartActivity.class));
        ListView list = (ListView) cart.findViewById(R.id.cartlist);
        // Gets row 1 (the shirt) from the adapter and taps plus, so the shirt is posted with
        // quantity 2.
        list.getAdapter().getView(1, null, list).findViewById(R.id.plus_iv).performClick();

        // The test empties the server cart itself, since this checkout loads checkout/checkout and
        // not the empty=1 URL.
        http(STORE + "checkout/cart&empty=1", null);
        WebView web = recordPosts(cart, R.id.webview);
        tap(cart, R.id.checkout_button);
        assertEquals(STORE + "checkout/checkout", Shadows.shadowOf(web).getLastLoadedUrl());
        finish(web, STORE + "checkout/checkout", null);
        assertEquals(STORE + "checkout/cart/addMultiple", posted[0]);
        // Only options that were set appear: the jacket carries its size and text options, and the
        // shirt, which has none, has no option key.
        assertEquals("payload={\"products\":[{\"product_id\":\"101\",\"quantity\":\"1\",\"option\":{\"1010\":\"10101\",\"1012\":\"Ravi\"}},"
                + "{\"product_id\":\"103\",\"quantity\":\"2\"}]}", posted[1]);
        finish(web, posted[0], posted[1]);
        String page = browserShowsCart();
        assertTrue(page, page.contains("<ul><li>Classic Denim Jacket x 1 {\"1010\":\"10101\",\"1012\":\"Ravi\"}</li><li>Linen Casual Shirt x 2</li></ul>"));
    }

    @Test
    public void unknownProductSaysNotFoundAndGoesBack() throws Exception {
        Activity screen = start(new Intent(context, KartRocketProductDetailsActivity.class).putExtra("productId", "999"));
        // Id 999 is unknown to the store, so an alert appears in place of the product; the wait
        // gives up after 10000 ms.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Product not found", Shadows.shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
        // The dialog's positive button finishes the screen and does not leave it blank.
        assertTrue(screen.isFinishing());
    }
}
