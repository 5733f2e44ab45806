/*
 * Drives the product details screen under Robolectric against a seeded store, for both WooCommerce
 * and Shopify. Each test loads a platform through store(), then opens the screen by product id
 * with open(), which waits until the name is bound. It reads prices, option rows and button labels
 * through the small view readers and acts through pick() and button clicks. Additions and views
 * are checked in the cart database through the helper that store() creates, so store() has to run
 * before open() and before any CartRepository query. Started activities are read with nextStarted,
 * where null means the tap started nothing.
 */
package com.qualaro.triya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.qualaro.data.AppSettings;
import com.qualaro.data.AppState;
import com.qualaro.data.Product;
import com.qualaro.data.ProductOption;
import com.qualaro.triya.activity.CartActivity;
import com.qualaro.triya.activity.ImageZoomActivity;
import com.qualaro.triya.activity.ProductDetailsActivity;
import com.qualaro.triya.data.ResultCallback;
import com.qualaro.triya.data.ShopifyProductLoader;
import com.qualaro.triya.database.CartRepository;
import com.qualaro.triya.database.NotificationDbHelper;
import com.qualaro.triya.view.HackyViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/** One product's screen for WooCommerce and Shopify: fetch, prices, options, adding, images. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailsTest extends AppHarness {
    /**
     * Cart database helper used by every test's checks; null until store() runs.
     */
    private NotificationDbHelper db;

    /**
     * Loads the given platform's store, then opens the cart database the assertions read; every
     * test calls it first.
     */
    private void store(String platform) throws Exception {
        loadStore(platform);
        // The home screen copies the database at the start; this screen comes after it.
        db = new NotificationDbHelper(context);
        db.ensureDatabase();
    }

    /** The screen as the lists open it, waited for until the product is bound. */
    private ProductDetailsActivity open(String id) throws Exception {
        // The id goes in the productId extra, so the screen fetches the product itself. The fetch
        // finishes later, so waitFor polls up to 10000 ms, and an empty name means nothing is
        // bound yet.
        ProductDetailsActivity screen = start(new Intent(context, ProductDetailsActivity.class).putExtra("productId", id));
        waitFor(() -> text(screen, R.id.product_name).length() > 0, 10000);
        return screen;
    }

    /**
     * Reads a TextView's current text; a view id of another kind fails with a ClassCastException.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Picks a value (or "Select") in an option row's drop-down. */
    private static void pick(Activity screen, int row, String value) throws Exception {
        ListView list = screen.findViewById(R.id.variants_listview);
        // The option list fills in after the product binds, so this waits up to 2000 ms for at
        // least row + 1 children before reading that row's spinner.
        waitFor(() -> list.getChildCount() > row, 2000);
        Spinner spinner = list.getChildAt(row).findViewById(R.id.variant_spinner);
        // Selects each position whose item equals the value. A value that is not offered leaves
        // the selection unchanged, so a wrong value shows up only as a later failed assertion.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(value)) spinner.setSelection(i);
        }
        // Gives the selection listener time to run, so prices and the button label are updated
        // before the caller reads them.
        settle(100);
    }

    /** Selling price, then the struck-through price and the discount line when they show. */
    private static String prices(Activity screen) {
        // When the retail price is hidden, the result ends in " -", so a product without a
        // discount still gives a comparable string, such as "₹2499.0 -".
        return text(screen, R.id.selling_price_textview) + " " + (screen.findViewById(R.id.retail_price_textview).getVisibility() == View.VISIBLE
                ? text(screen, R.id.retail_price_textview) + " " + text(screen, R.id.discount_textview) : "-");
    }

    /** Each option row's label and the values of its drop-down. */
    private static List<String> optionRows(Activity screen) throws Exception {
        ListView list = screen.findViewById(R.id.variants_listview);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built from the adapter with a null convertView rather than read from the
            // ListView's children, so rows not yet laid out are still counted.
            Spinner spinner = list.getAdapter().getView(i, null, list).findViewById(R.id.variant_spinner);
            StringBuilder row = new StringBuilder(((ProductOption) list.getAdapter().getItem(i)).getLabel() + ":");
            // Starts at 1 and leaves out the spinner's first entry, so a row offering S, M, L and
            // XL prints as "Size: S M L XL".
            for (int j = 1; j < spinner.getCount(); j++) row.append(' ').append(spinner.getItemAtPosition(j));
            rows.add(row.toString());
        }
        return rows;
    }

    @Test
    public void wooCommerceProductShowsPricesOptionsImagesAndIsRecentlyViewed() throws Exception {
        store("WooCommerce");
        ProductDetailsActivity screen = open("101");
        assertEquals("Classic Denim Jacket", text(screen, R.id.product_name));
        // price 2499 of 3299: (3299 - 2499) / 3299 = 24.2%, rounded up
        assertEquals("₹2499.0 ₹3299.0 (25% Off)", prices(screen));
        // Two option rows: a four-value size row and a gift wrap row with a single value.
        assertEquals("[Size: S M L XL, Gift Wrap: Gift wrap]", optionRows(screen).toString());
        // Two gallery images, which is why the page indicator is visible.
        assertEquals(2, ((ViewPager) screen.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.viewpager_indicator_list).getVisibility());
        // The description reaches the WebView as the product's HTML with a viewport meta tag
        // placed before it.
        assertEquals("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\" /> <p>Mid-wash denim jacket with button front and two chest pockets.</p>",
                Shadows.shadowOf((android.webkit.WebView) screen.findViewById(R.id.desc_webview)).getLastLoadData().data);
        // Refused until every option is chosen, then added as the chosen variation.
        assertEquals("BUY NOW", text(screen, R.id.add_cart_textview));
        // Only the size is chosen, so the tap below shows a popup and starts nothing within 300
        // ms.
        pick(screen, 0, "M");
        screen.findViewById(R.id.buy_button).performClick();
        PopupWindow popup = Shadows.shadowOf(screen.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertNull(nextStarted(300));
        popup.dismiss();
        pick(screen, 1, "Gift wrap");
        screen.findViewById(R.id.buy_button).performClick();
        assertEquals(CartActivity.class.getName(), nextStarted(1000).getComponent().getClassName());
        // The cart row keeps the product id, the chosen values joined with " / ", and the
        // variation id 10101 for M with gift wrap.
        Product item = CartRepository.getCartItems(db, "").get(0);
        assertEquals("101 M / Gift wrap 10101", item.getProductId() + " " + item.getOptionSummary() + " " + item.getVariantId());

        // Viewed again: one row, stored anew; the same variant offers the cart.
        screen = open("101");
        pick(screen, 0, "M");
        pick(screen, 1, "Gift wrap");
        assertEquals("VIEW IN CART", text(screen, R.id.add_cart_textview));
        // An empty filter returns every viewed product; the reopened jacket still gives a single
        // row.
        List<Product> viewed = CartRepository.queryProducts("", db);
        assertEquals(1, viewed.size());
        assertEquals("101 Classic Denim Jacket 3299.0 2499.0", viewed.get(0).getProductId() + " " + viewed.get(0).getName() + " "
                + viewed.get(0).getPrice() + " " + viewed.get(0).getRegularPrice());
        // Still one cart row: reopening the screen and picking the same options added nothing.
        assertEquals(1, CartRepository.getCartCount(db).intValue());
    }

    @Test
    public void shopifyOptionChoiceFindsTheVariantAndAddsItToTheCart() throws Exception {
        store("Shopify");
        ProductDetailsActivity screen = open("101");
        assertEquals("Triya Denim Co.", text(screen, R.id.vendor_textview));
        assertEquals("₹2499.0 ₹3299.0 (25% Off)", prices(screen));
        assertEquals("[Size: S M L XL]", optionRows(screen).toString());
        // No variant chosen yet: the button adds nothing.
        assertEquals("Product Unavailable", text(screen, R.id.add_cart_textview));
        screen.findViewById(R.id.buy_button).performClick();
        assertNull(nextStarted(300));

        // L costs 100 more: 2599 of 3399.
        pick(screen, 0, "L");
        // Discount: (3399 - 2599) / 3399 = 23.5%, rounded up to 24%.
        assertEquals("₹2599.0 ₹3399.0 (24% Off)", prices(screen));
        assertEquals("BUY NOW", text(screen, R.id.add_cart_textview));
        // The secondary buy button adds to the cart the same way the main one does.
        screen.findViewById(R.id.secondary_buy_button).performClick();
        assertEquals(CartActivity.class.getName(), nextStarted(1000).getComponent().getClassName());
        Product item = CartRepository.getCartItems(db, "").get(0);
        // The row holds variant 10102 and quantity 1, and getRegularPrice reads 2599, the L
        // variant's selling price.
        assertEquals("101 L 10102 2599.0 1", item.getProductId() + " " + item.getOptionSummary() + " " + item.getVariantId() + " "
                + item.getRegularPrice() + " " + item.getCartQuantity());
        // The toolbar badge reflects the single cart row.
        assertEquals("1", text(screen, R.id.badgeValueView));

        // A product without options of its own is bought through Shopify's default one.
        ProductDetailsActivity watch = open("106");
        // This product's only row offers "Default Title", and choosing it enables buying.
        pick(watch, 0, "Default Title");
        assertEquals("BUY NOW", text(watch, R.id.add_cart_textview));
    }

    @Test
    public void shopifyRefusesUnchosenOptionAndTheSameVariantTwice() throws Exception {
        store("Shopify");
        ProductDetailsActivity screen = open("102");
        // With both options chosen the label reads BUY NOW; picking "Select" below takes the
        // colour choice back.
        pick(screen, 0, "40");
        pick(screen, 1, "White");
        assertEquals("BUY NOW", text(screen, R.id.add_cart_textview));
        // A choice taken back: asked to choose, nothing added.
        pick(screen, 1, "Select");
        screen.findViewById(R.id.buy_button).performClick();
        PopupWindow popup = Shadows.shadowOf(screen.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("Kindly select an option before adding to cart", ((TextView) popup.getContentView().findViewById(R.id.popup_message)).getText().toString());
        assertNull(nextStarted(300));
        // The refused tap also left the cart database empty.
        assertEquals(0, CartRepository.getCartCount(db).intValue());
        popup.dismiss();

        pick(screen, 1, "Sky Blue");
        screen.findViewById(R.id.buy_button).performClick();
        assertEquals(CartActivity.class.getName(), nextStarted(1000).getComponent().getClassName());
        // Another variant of the same product is a new cart row.
        pick(screen, 0, "42");
        screen.findViewById(R.id.buy_button).performClick();
        assertEquals(CartActivity.class.getName(), nextStarted(1000).getComponent().getClassName());
        assertEquals(2, CartRepository.getCartCount(db).intValue());

        // Opened again, the variant in the cart: offered the cart instead.
        screen = open("102");
        pick(screen, 0, "40");
        pick(screen, 1, "Sky Blue");
        assertEquals("VIEW IN CART", text(screen, R.id.add_cart_textview));
        screen.findViewById(R.id.buy_button).performClick();
        // A tap on VIEW IN CART asks through an alert instead of adding. Its positive button
        // starts the cart, and the count stays at two.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This product with the same variant already exist in your cart. Do you want to goto cart to Checkout?",
                Shadows.shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(CartActivity.class.getName(), nextStarted(300).getComponent().getClassName());
        assertEquals(2, CartRepository.getCartCount(db).intValue());
    }

    @Test
    public void shopifyUnavailableVariantIsNotAdded() throws Exception {
        store("Shopify");
        // The shop marks the jacket unavailable; the screen shows the product the list chose.
        boolean[] loaded = new boolean[1];
        // The returned Product is used only after onSuccess has set the flag, at most 10000 ms
        // later. onError is empty, so a failed fetch shows only as the later assertions failing.
        Product product = ShopifyProductLoader.fetchProduct("101", new ResultCallback<Product>() {
            @Override
            public void onSuccess(Product result) {
                loaded[0] = true;
            }

            @Override
            public void onError(String error) {
            }
        });
        waitFor(() -> loaded[0], 10000);
        product.setInStock(false);
        AppState.setSelectedProduct(product);
        // The intent carries no productId, so the screen works on the out-of-stock product just
        // set in AppState.
        ProductDetailsActivity screen = start(new Intent(context, ProductDetailsActivity.class));
        pick(screen, 0, "M");
        // With the size chosen, the label reports the stock state instead of BUY NOW, and the tap
        // adds nothing.
        assertEquals("Out of stock", text(screen, R.id.add_cart_textview));
        screen.findViewById(R.id.buy_button).performClick();
        assertNull(nextStarted(300));
        assertEquals(0, CartRepository.getCartCount(db).intValue());
    }

    @Test
    public void tappingAnImageOpensTheProductsImagesFullScreen() throws Exception {
        store("Shopify");
        ProductDetailsActivity screen = open("101");
        ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
        // Pager pages are created after layout, so this waits up to 2000 ms for the first one.
        waitFor(() -> pager.getChildCount() > 0, 2000);
        pager.getChildAt(0).performClick();
        Intent zoom = nextStarted(300);
        assertEquals(ImageZoomActivity.class.getName(), zoom.getComponent().getClassName());
        // The zoom screen is built from the very intent that was started, so it receives the same
        // extras.
        ActivityController<ImageZoomActivity> controller = Robolectric.buildActivity(ImageZoomActivity.class, zoom).setup();
        assertEquals("Triya Denim Co.", text(controller.get(), R.id.text_view_toolbar_title));
        HackyViewPager pages = (HackyViewPager) controller.get().findViewById(R.id.viewpager);
        assertEquals(2, pages.getAdapter().getCount());
        // Gallery entries are image URLs on the local test server, with the back view second.
        assertEquals("http://127.0.0.1:8089/images/denim-jacket-back.jpg", AppState.getSelectedProduct().getGalleryUrls().get(1));
        // A locked pager stays locked when the screen is made anew.
        pages.setLocked(true);
        // recreate destroys and recreates the activity, so the check below reads the new
        // instance's pager.
        controller.recreate();
        assertTrue(((HackyViewPager) controller.get().findViewById(R.id.viewpager)).isLocked());
    }

    @Test
    public void unknownProductAndNoNetworkCloseTheScreen() throws Exception {
        store("WooCommerce");
        // Id 999 is unknown to the store, so loading ends in a "Product not found" alert; the wait
        // polls for it for up to 10000 ms.
        ProductDetailsActivity screen = start(new Intent(context, ProductDetailsActivity.class).putExtra("productId", "999"));
        waitFor(() -> "Product not found".equals(String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 10000);
        // The alert's positive button is what finishes the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
        assertTrue(screen.isFinishing());
        // A Shopify shop that cannot be reached: the same.
        AppSettings.platform = "Shopify";
        // Points Shopify at a local port that the loader cannot reach.
        AppSettings.shopifyDomain = "127.0.0.1:1";
        AppSettings.shopifyApiKey = "key";
        // The earlier alert is kept so that the wait below only accepts a newly shown one with the
        // same message.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        start(new Intent(context, ProductDetailsActivity.class).putExtra("productId", "101"));
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before && "Product not found".equals(
                String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 10000));

        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Activity.CONNECTIVITY_SERVICE);
        // Every network that the connectivity service reports is replaced with a disconnected one.
        // The alert is then read right after start without any wait, so it appears during
        // start-up.
        for (NetworkInfo network : connectivity.getAllNetworkInfo()) {
            Shadows.shadowOf(connectivity).setNetworkInfo(network.getType(), ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, network.getType(), 0, false, NetworkInfo.State.DISCONNECTED));
        }
        screen = start(new Intent(context, ProductDetailsActivity.class).putExtra("productId", "101"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("We're having trouble connecting to internet. Make sure your internet connection works fine.",
                Shadows.shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
        assertTrue(screen.isFinishing());
        // None of these failed opens left a viewed row behind.
        assertEquals(0, CartRepository.queryProducts("", db).size());
    }
}
