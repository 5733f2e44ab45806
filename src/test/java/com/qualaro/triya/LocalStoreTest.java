/*
 * Checks the cart, wishlist, search history and recently viewed list that the app keeps in its
 * local database, through the repository calls and the screens that show them. Products are built
 * in memory with the product helper and written straight into the cart or wishlist, so most tests
 * need no store. Tests that open product details call loadStore first and wait on the activity's
 * private loaded flag. The currency symbol and platform are static and are set before each test,
 * so the totals read with "$ ".
 */
package com.qualaro.triya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qualaro.data.AppSettings;
import com.qualaro.data.AppState;
import com.qualaro.data.Product;
import com.qualaro.triya.activity.CartActivity;
import com.qualaro.triya.activity.HomeActivity;
import com.qualaro.triya.activity.KartRocketProductDetailsActivity;
import com.qualaro.triya.activity.SearchActivity;
import com.qualaro.triya.activity.SearchResultsActivity;
import com.qualaro.triya.activity.WishlistActivity;
import com.qualaro.triya.database.CartRepository;
import com.qualaro.triya.database.NotificationDbHelper;
import com.qualaro.verticallistmodule.foodproduct.FoodProductsView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/** The cart, wishlist, search history and recently viewed products in the app's own database. */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest extends AppHarness {
    private NotificationDbHelper db;

    @Before
    public void storeReady() throws Exception {
        // The home screen copies the database at the start; these screens come after it.
        db = new NotificationDbHelper(context);
        db.ensureDatabase();
        AppState.setCurrencySymbol("$");
        AppSettings.platform = "KartRocket";
    }

    /**
     * The mrp argument goes to setPrice and the price argument to both the regular and the sale
     * price; the options string becomes the summary, and the variant id is always empty.
     */
    static Product product(String sku, String name, float mrp, float price, String options) {
        Product product = new Product();
        product.setProductId(sku);
        product.setName(name);
        product.setPrice(mrp);
        product.setRegularPrice(price);
        product.setSalePrice(price);
        product.setOptionSummary(options);
        product.setVariantId("");
        return product;
    }

    private static String text(Activity screen, int id) {
        // Searches from the decor view, so views outside the content area are found as well.
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static View row(Activity screen, int list, int index) throws Exception {
        // Re-finds the ListView on each check and waits up to 2000 ms for the row at this index to
        // be laid out.
        waitFor(() -> ((ListView) screen.findViewById(list)).getChildCount() > index, 2000);
        return ((ListView) screen.findViewById(list)).getChildAt(index);
    }

    /** Taps a row's overflow, then the popup's "Remove", then the dialog's "Yes". */
    private static void removeRow(View row) throws Exception {
        row.findViewById(R.id.overflow_imageview).performClick();
        settle(100);
        // The popup menu is a separate window; WindowManagerGlobal's mViews lists the root view of
        // every window, and the last one added is the menu that just opened.
        List<View> windows = ReflectionHelpers.getField(ReflectionHelpers.callStaticMethod(
                Class.forName("android.view.WindowManagerGlobal"), "getInstance"), "mViews");
        ListView menu = find(windows.get(windows.size() - 1), ListView.class);
        for (int i = 0; i < menu.getCount(); i++) {
            // Matches menu items by their text and clicks the laid-out child at the same index, so
            // this depends on the menu's rows already being laid out.
            if ("Remove".equals(menu.getAdapter().getItem(i).toString())) menu.performItemClick(menu.getChildAt(i), i, i);
        }
        settle(100);
        // Removal asks for confirmation; the dialog must be showing before its Yes button is
        // pressed.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
    }

    /**
     * Depth-first search that returns the first view of the type, the given view itself included,
     * or null when none is found.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private KartRocketProductDetailsActivity view(String id) throws Exception {
        KartRocketProductDetailsActivity details = start(new Intent(context, KartRocketProductDetailsActivity.class).putExtra("productId", id));
        // Waits on the activity's private loaded field through reflection, since these tests read
        // no product text.
        assertTrue(waitFor(() -> ReflectionHelpers.<Boolean>getField(details, "loaded"), 10000));
        return details;
    }

    @Test
    public void cartAddChangeRemoveAndTotal() throws Exception {
        assertTrue(CartRepository.addToCart(product("101", "Classic Denim Jacket", 3299, 2499, "M"), db));
        assertTrue(CartRepository.addToCart(product("107", "Canvas Weekender Bag", 2499, 1899, ""), db));
        // In the cart means the same SKU with the same chosen options.
        assertTrue(CartRepository.isVariantInCart(product("101", "", 0, 0, "M"), db));
        assertFalse(CartRepository.isVariantInCart(product("101", "", 0, 0, "L"), db));

        CartActivity cart = start(new Intent(context, CartActivity.class));
        // MRP total is 3299 + 2499 = 5798, the selling total is 2499 + 1899 = 4398, and the
        // discount line shows the difference of 1400 as a negative.
        assertEquals("$ 5798.00", text(cart, R.id.mrp_total_textview));
        assertEquals("$ 4398.00", text(cart, R.id.bottom_total_textview));
        assertEquals("-$ 1400.00", text(cart, R.id.discount_total_textview));
        assertEquals("ITEMS (2):", text(cart, R.id.items_count_textview));

        View jacket = row(cart, R.id.cartlist, 0);
        jacket.findViewById(R.id.plus_iv).performClick();
        assertEquals("2", ((TextView) jacket.findViewById(R.id.quantity)).getText().toString());
        // With two jackets the MRP total is 2 × 3299 + 2499 = 9097 and the selling total is 2 ×
        // 2499 + 1899 = 6897.
        assertEquals("$ 9097.00", text(cart, R.id.mrp_total_textview));
        assertEquals("$ 6897.00", text(cart, R.id.top_total_textview));
        jacket.findViewById(R.id.minus_iv).performClick();
        jacket.findViewById(R.id.minus_iv).performClick();
        // Never below one.
        assertEquals("1", ((TextView) jacket.findViewById(R.id.quantity)).getText().toString());
        assertEquals("$ 4398.00", text(cart, R.id.bottom_total_textview));

        removeRow(row(cart, R.id.cartlist, 1));
        // The label switches to the singular ITEM once a single row is left, and the total falls
        // to the jacket's 2499.
        assertEquals("ITEM (1):", text(cart, R.id.items_count_textview));
        assertEquals("$ 2499.00", text(cart, R.id.bottom_total_textview));
        assertEquals(1, (int) CartRepository.getCartCount(db));
        removeRow(row(cart, R.id.cartlist, 0));
        assertEquals(View.VISIBLE, cart.findViewById(R.id.empty_cart_layout).getVisibility());
        assertEquals(0, (int) CartRepository.getCartCount(db));
    }

    @Test
    public void rowMovedUpByARemovalShowsItsOwnOptionsAndTotal() throws Exception {
        CartRepository.addToCart(product("107", "Canvas Weekender Bag", 2499, 1899, ""), db);
        CartRepository.addToCart(product("101", "Classic Denim Jacket", 3299, 2499, "M"), db);
        CartActivity cart = start(new Intent(context, CartActivity.class));
        // The jacket is row 1 here; after its quantity goes to 2 and the bag at row 0 is removed,
        // the jacket moves up into row 0.
        row(cart, R.id.cartlist, 1).findViewById(R.id.plus_iv).performClick();
        removeRow(row(cart, R.id.cartlist, 0));
        View jacket = row(cart, R.id.cartlist, 0);
        // The moved row must show the jacket's own options and its line total 2 × 2499 = 4998, not
        // what the removed bag's row showed.
        assertEquals("- M $4998.0", text(jacket, R.id.variant_title_tv) + " " + text(jacket, R.id.selling_price_tv));
        assertEquals(View.VISIBLE, jacket.findViewById(R.id.variant_title_tv).getVisibility());
    }

    @Test
    public void foodRowsShowTheirProductAndStepTheTappedRow() throws Exception {
        Product shirt = product("103", "Linen Casual Shirt", 1499, 1499, ""), bag = product("107", "Canvas Weekender Bag", 2499, 1899, "");
        shirt.setCartQuantity(2);
        bag.setCartQuantity(1);
        FoodProductsView food = new FoodProductsView(context);
        food.setSource(Arrays.asList(shirt, bag));
        View first = food.getAdapter().getView(0, null, food), second = food.getAdapter().getView(1, null, food);
        // The price column is the line total: quantity 2 × 1499 = 2998.0.
        assertEquals("Linen Casual Shirt 2 $2998.0", text(first, R.id.food_name) + " " + text(first, R.id.quantity) + " " + text(first, R.id.selling_price));
        first.findViewById(R.id.minus_iv).performClick();
        // Minus on the first row changes only that row, to quantity 1 and 1499.0; the second row
        // stays at 1.
        assertEquals("1 $1499.0 1", text(first, R.id.quantity) + " " + text(first, R.id.selling_price) + " " + text(second, R.id.quantity));
    }

    @Test
    public void emptyStates() throws Exception {
        CartActivity cart = start(new Intent(context, CartActivity.class));
        assertEquals(View.VISIBLE, cart.findViewById(R.id.empty_cart_layout).getVisibility());
        assertEquals(View.GONE, cart.findViewById(R.id.cart_items_scrollview).getVisibility());
        assertEquals("START SHOPPING", text(cart, R.id.checkout_button));
        cart.findViewById(R.id.checkout_button).performClick();
        Intent home = nextStarted(1000);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // On an empty cart the checkout button reads START SHOPPING and goes home with CLEAR_TOP.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        cart.findViewById(R.id.favorite_layout).performClick();

        WishlistActivity wishlist = start(nextStarted(1000));
        assertEquals(View.VISIBLE, wishlist.findViewById(R.id.empty_fav_layout).getVisibility());
        assertEquals(View.GONE, wishlist.findViewById(R.id.favlist).getVisibility());
    }

    @Test
    public void wishlistAddAndRemove() throws Exception {
        loadStore("KartRocket");
        // The shirt put in the cart is what makes the badge on the wishlist screen read 1.
        CartRepository.addToCart(product("103", "Linen Casual Shirt", 1499, 1499, ""), db);
        view("101").findViewById(R.id.wish_button).performClick();
        assertEquals("Item added to wishlist", ShadowToast.getTextOfLatestToast());

        WishlistActivity wishlist = start(new Intent(context, WishlistActivity.class));
        assertEquals("1", text(wishlist, R.id.badgeValueView));
        View jacket = row(wishlist, R.id.favlist, 0);
        assertEquals("Classic Denim Jacket", ((TextView) jacket.findViewById(R.id.productName)).getText().toString());
        removeRow(jacket);
        assertFalse(CartRepository.isInWishlist("101", db));
        assertEquals(View.VISIBLE, wishlist.findViewById(R.id.empty_fav_layout).getVisibility());
    }

    @Test
    public void reusedWishlistRowShowsTheStruckPrice() throws Exception {
        CartRepository.addToWishlist(product("103", "Linen Casual Shirt", 1499, 1499, ""), db);
        CartRepository.addToWishlist(product("101", "Classic Denim Jacket", 3299, 2499, ""), db);
        ListView list = start(new Intent(context, WishlistActivity.class)).findViewById(R.id.favlist);
        View shirt = list.getAdapter().getView(0, null, list);
        assertEquals(View.GONE, shirt.findViewById(R.id.product_retail_price).getVisibility());
        // Passes the shirt's row, whose retail price is hidden, as the view to reuse, so the
        // jacket's row passes only if the adapter shows the retail price again.
        View jacket = list.getAdapter().getView(1, shirt, list);
        assertEquals(View.VISIBLE, jacket.findViewById(R.id.product_retail_price).getVisibility());
        assertEquals("₹3299.0", ((TextView) jacket.findViewById(R.id.product_retail_price)).getText().toString());
    }

    @Test
    public void searchHistory() throws Exception {
        SearchActivity search = start(new Intent(context, SearchActivity.class));
        EditText box = (EditText) search.findViewById(R.id.search_text);
        box.setText("d");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A one-letter query starts nothing within 200 ms, and the history shown later holds only
        // the second search.
        assertNull(nextStarted(200));
        box.setText(" Denim Jacket ");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent results = nextStarted(1000);
        assertEquals(SearchResultsActivity.class.getName(), results.getComponent().getClassName());
        // The keyword is trimmed and lowercased, while the toolbar title is trimmed and keeps its
        // case.
        assertEquals("denim jacket", results.getStringExtra("keyword"));
        assertEquals("Denim Jacket", results.getStringExtra("toolbarTitle"));

        search = start(new Intent(context, SearchActivity.class));
        ListView history = (ListView) search.findViewById(R.id.search_lists);
        assertEquals(1, history.getCount());
        // Tapping the stored history row searches again with the saved lowercase keyword.
        history.performItemClick(row(search, R.id.search_lists, 0), 0, 0);
        assertEquals("denim jacket", nextStarted(1000).getStringExtra("keyword"));
    }

    @Test
    public void recentlyViewedNewestFirstOnHome() throws Exception {
        loadStore("KartRocket");
        view("101");
        view("107");
        // Viewing 101 again after 107 makes it the newest, so it must come before the bag in the
        // list.
        view("101");
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        ResolveInfo launcher = context.getPackageManager().queryIntentActivities(main, 0).get(0);
        Activity home = follow(start(main.setClassName(context, launcher.activityInfo.name)), 8000);
        settle(1000);
        String screen = describe(home);
        // The home screen's description is cut between the Recently Viewed heading and the next
        // section's heading, so only that section's products are compared.
        String recent = screen.substring(screen.indexOf("Recently Viewed"), screen.indexOf("From Our Blog"));
        assertTrue(recent, recent.indexOf("Classic Denim Jacket") > 0);
        assertTrue(recent, recent.indexOf("Classic Denim Jacket") < recent.indexOf("Canvas Weekender Bag"));
    }
}
