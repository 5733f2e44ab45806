/*
 * Drives the product listing screen under Robolectric, with KartRocket set as the platform before
 * each test and results loaded from the seeded Parse server or the Shopify store. addKurtas seeds
 * 55 extra products in one batch. After each test, removeKurtas deletes every product whose q
 * starts with the kurta prefix, so seeded rows never carry over between tests. Helpers open the
 * screen by keyword, category or link, wait for the shimmer to hide, read names through the grid
 * adapter, force the end-of-list scroll that asks for the next page, and pick sort orders in the
 * filter dialog.
 */
package com.qualaro.triya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AbsListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qualaro.data.AppSettings;
import com.qualaro.data.AppState;
import com.qualaro.data.Category;
import com.qualaro.data.Product;
import com.qualaro.gridview.GridView;
import com.qualaro.triya.activity.SearchResultsActivity;
import com.qualaro.triya.data.ParseDataLoader;
import com.qualaro.triya.data.ResultCallback;
import com.qualaro.triya.database.CartRepository;
import com.qualaro.triya.database.NotificationDbHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Search results and category listings: pages, sort orders, grid/list, item actions, link route.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchResultsTest extends AppHarness {
    /**
     * Matches every seeded kurta by q prefix, including the single one that
     * keywordPagesKeepDecimalPrices adds, whose q shares the prefix.
     */
    private static final String KURTAS = "{\"q\":{\"$regex\":\"^printed-cotton-kurta-\"}}";

    @Before
    public void kartRocket() {
        AppSettings.platform = "KartRocket";
    }

    /** 55 kurtas (category 24): more than one page; name, price and best-selling orders all differ. */
    private void addKurtas() throws Exception {
        JSONArray requests = new JSONArray();
        for (int n = 1; n <= 55; n++) {
            // Two-digit numbers make name order match number order, so 01 sorts first ascending
            // and 55 first descending.
            String num = String.format("%02d", n);
            // 7 and 55 share no factor, so (7n + 3) % 55 takes each value from 0 to 54 exactly
            // once, giving distinct prices in steps of 10 from 500 to 1040. For example, n = 31
            // gives 220 % 55 = 0, the cheapest at 500, and n = 23 gives 164 % 55 = 54, the dearest
            // at 1040.
            int price = 500 + (7 * n + 3) % 55 * 10;
            requests.put(new JSONObject().put("method", "POST").put("path", "/parse/classes/Product").put("body", new JSONObject()
                    .put("productId", "4" + num).put("sku", "4" + num).put("name", "Printed Cotton Kurta " + num)
                    .put("q", "printed-cotton-kurta-" + num).put("categoryId", "[\"24\",\"Kurtas\"]")
                    .put("imageUrl", "http://127.0.0.1:8089/images/kurta.jpg")
                    .put("url", "http://127.0.0.1:8089/products/printed-cotton-kurta-" + num)
                    .put("salePrice", price).put("retailPrice", price + 200).put("hasOptions", false)
                    .put("isAvailable", true).put("bestSelling", (13 * n + 5) % 55 + 1)));
        }
        // All 55 rows go in one batch request. bestSelling = (13n + 5) % 55 + 1 is also a
        // one-to-one mapping onto 1 to 55, and n = 25 gives 330 % 55 + 1 = 1, the top seller.
        parseRest("POST", "batch", new JSONObject().put("requests", requests));
    }

    @After
    public void removeKurtas() throws Exception {
        // limit=100 covers the 55 seeded rows plus the one decimal-price kurta, since both match
        // the prefix.
        JSONArray rows = new JSONObject(parseRest("GET", "classes/Product?limit=100&where=" + URLEncoder.encode(KURTAS, "UTF-8"), null)).getJSONArray("results");
        JSONArray requests = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            requests.put(new JSONObject().put("method", "DELETE").put("path", "/parse/classes/Product/" + rows.getJSONObject(i).getString("objectId")));
        }
        // Skips the batch when nothing matched, since most tests seed no kurtas.
        if (requests.length() > 0) parseRest("POST", "batch", new JSONObject().put("requests", requests));
    }

    // As SearchActivity starts it.
    private Intent keyword(String term) {
        return new Intent(context, SearchResultsActivity.class).putExtra("toolbarTitle", term).putExtra("keyword", term);
    }

    // As the drawer's category tree starts it.
    private Intent category(String id, String name) {
        // The category is stored in AppState as well as passed in the extras.
        AppState.setSelectedCategory(new Category(id, name, null));
        return new Intent(context, SearchResultsActivity.class).putExtra("categoryId", id).putExtra("toolbarTitle", name).putExtra("categoryString", name);
    }

    private static SearchResultsActivity open(Intent intent) throws Exception {
        SearchResultsActivity screen = start(intent);
        loaded(screen);
        return screen;
    }

    private static void loaded(SearchResultsActivity screen) throws Exception {
        // The listing counts as loaded once the shimmer placeholder is gone, within 15000 ms; a
        // timeout fails with this message.
        assertTrue("results shown", waitFor(() -> screen.findViewById(R.id.shimmer_view_container).getVisibility() == View.GONE, 15000));
    }

    private static GridView grid(SearchResultsActivity screen) {
        return (GridView) screen.findViewById(R.id.grid_view);
    }

    private static View cell(SearchResultsActivity screen, int position) {
        // Builds the cell from the adapter with a null convertView, so items past the laid-out
        // rows can be read too.
        return grid(screen).getAdapter().getView(position, null, grid(screen));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static List<String> names(SearchResultsActivity screen) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid(screen).getAdapter().getCount(); i++) names.add(text(cell(screen, i), R.id.product_text));
        return names;
    }

    /** The grid stops scrolling near its end, as a fling would leave it. */
    private static void scrolledToEnd(SearchResultsActivity screen) throws Exception {
        GridView grid = grid(screen);
        // The scroll listener is a private field of AbsListView, so reflection reads it. It is
        // then called with SCROLL_STATE_IDLE, as at the end of a fling, which makes the screen ask
        // for the next page.
        Field listener = AbsListView.class.getDeclaredField("mOnScrollListener");
        listener.setAccessible(true);
        ((AbsListView.OnScrollListener) listener.get(grid)).onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The load-more footer hiding again marks the request as finished. This holds even when
        // the request fails, as failedPageIsAskedAgainAndFailedFirstPageCloses relies on.
        assertTrue(waitFor(() -> screen.findViewById(R.id.load_more_layout).getVisibility() == View.GONE, 15000));
    }

    private static AlertDialog sortBy(SearchResultsActivity screen, int radio) throws Exception {
        screen.findViewById(R.id.filter).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Radio 0 only opens the dialog, for tests that inspect it before choosing.
        if (radio != 0) {
            dialog.findViewById(radio).performClick();
            loaded(screen);
        }
        return dialog;
    }

    @Test
    public void keywordListsPageByPageUntilNoMore() throws Exception {
        addKurtas();
        SearchResultsActivity screen = open(keyword("kurta"));
        assertEquals("kurta", text(screen.getWindow().getDecorView(), R.id.text_view_toolbar_title));
        List<String> shown = names(screen);
        // The page size is 50: 55 matches give 50 now, 5 more after the first scroll, and none
        // after the second.
        assertEquals(50, shown.size());
        // Kurta 25 comes first in the default order, as it does under best selling, where its
        // value is 1.
        assertEquals("Printed Cotton Kurta 25", shown.get(0));

        scrolledToEnd(screen);
        shown = names(screen);
        assertEquals(55, shown.size());
        // No item repeats across the two pages.
        assertEquals(55, shown.stream().distinct().count());

        scrolledToEnd(screen);
        assertEquals("No more products available", ShadowToast.getTextOfLatestToast());
        assertEquals(55, grid(screen).getAdapter().getCount());
        assertEquals(View.GONE, screen.findViewById(R.id.no_products_layout).getVisibility());

        // Best selling is offered for categories only; a new sort starts again from page 1.
        AlertDialog dialog = sortBy(screen, 0);
        assertEquals(View.GONE, dialog.findViewById(R.id.best_selling_radiobutton).getVisibility());
        dialog.findViewById(R.id.name_desc_radiobutton).performClick();
        loaded(screen);
        // Choosing an order closes the dialog and reloads from page 1, which gives 50 items again,
        // led by 55 under name descending.
        assertFalse(dialog.isShowing());
        shown = names(screen);
        assertEquals(50, shown.size());
        assertEquals("Printed Cotton Kurta 55", shown.get(0));
        scrolledToEnd(screen);
        assertEquals(55, names(screen).size());
    }

    @Test
    public void failedPageIsAskedAgainAndFailedFirstPageCloses() throws Exception {
        addKurtas();
        SearchResultsActivity screen = open(keyword("kurta"));
        // With Product queries refused, the second page fails and the 50 shown items stay. The
        // next scroll after allowQueries asks for the same page again and brings the last 5.
        refuseQueries("Product");
        scrolledToEnd(screen);
        assertEquals(50, names(screen).size());
        allowQueries();
        scrolledToEnd(screen);
        assertEquals(55, names(screen).size());

        refuseQueries("Product");
        // A failed first page leaves nothing to show, so an alert appears whose positive button
        // finishes the screen.
        SearchResultsActivity failed = start(category("24", "Kurtas"));
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(failed::isFinishing, 1000));
    }

    @Test
    public void categoryOnParseInEachSortOrder() throws Exception {
        addKurtas();
        SearchResultsActivity screen = open(category("24", "Kurtas"));
        assertEquals("Printed Cotton Kurta 25", names(screen).get(0));
        int[] radios = {R.id.name_asc_radiobutton, R.id.name_desc_radiobutton, R.id.price_asc_radiobutton,
                R.id.price_desc_radiobutton, R.id.best_selling_radiobutton};
        // Expected leaders in the order of radios: 01 and 55 by name, 31 as the cheapest at 500,
        // 23 as the dearest at 1040, and 25 with bestSelling 1.
        String[] first = {"01", "55", "31", "23", "25"};
        for (int i = 0; i < radios.length; i++) {
            sortBy(screen, radios[i]);
            List<String> shown = names(screen);
            assertEquals(50, shown.size());
            assertEquals("Printed Cotton Kurta " + first[i], shown.get(0));
        }
    }

    @Test
    public void kartRocketCategoryMatchesWholeIdAndOpensItsDetails() throws Exception {
        // Lists only the base seed's KartRocket products; no kurtas are added in this test.
        SearchResultsActivity screen = open(category("1", "Men"));
        // "1" is not matched inside "11", "12" or "21".
        assertEquals(Arrays.asList("Classic Denim Jacket", "Oxford Cotton Shirt", "Linen Casual Shirt"), names(screen));
        View jacket = cell(screen, 0);
        assertEquals("₹2499", text(jacket, R.id.selling_price));
        assertEquals("₹3299", text(jacket, R.id.retail_price));
        // The grid shows (3299 - 2499) / 3299 = 24.25% as 24%, and whole prices without a
        // fraction.
        assertEquals("24% OFF", text(jacket, R.id.discount_textview));

        jacket.findViewById(R.id.parent).performClick();
        Intent details = nextStarted(1000);
        // A KartRocket listing opens its own details screen, passing the id and setting the
        // selected product.
        assertEquals("com.qualaro.triya.activity.KartRocketProductDetailsActivity", details.getComponent().getClassName());
        assertEquals("101", details.getStringExtra("productId"));
        assertEquals("Classic Denim Jacket", AppState.getSelectedProduct().getName());

        // A product with options opens its details instead of going into the cart.
        jacket.findViewById(R.id.quick_cart_layout).performClick();
        assertEquals("101", nextStarted(1000).getStringExtra("productId"));
        assertEquals(0, (int) CartRepository.getCartCount(new NotificationDbHelper(context)));
    }

    @Test
    public void shopifyCategoryFromTheStore() throws Exception {
        // The Shopify listing comes from the store, and its items open ProductDetailsActivity with
        // the product id.
        loadStore("Shopify");
        SearchResultsActivity screen = open(category("21", "Dresses"));
        assertEquals(Arrays.asList("Floral Summer Dress", "Wrap Midi Dress"), names(screen));
        View dress = cell(screen, 0);
        assertEquals("₹1799", text(dress, R.id.selling_price));
        assertEquals("₹2399", text(dress, R.id.retail_price));

        dress.findViewById(R.id.parent).performClick();
        Intent details = nextStarted(1000);
        assertEquals("com.qualaro.triya.activity.ProductDetailsActivity", details.getComponent().getClassName());
        assertEquals("104", details.getStringExtra("productId"));
    }

    @Test
    public void keywordPagesKeepDecimalPrices() throws Exception {
        parseRest("POST", "classes/Product", new JSONObject().put("productId", "499").put("sku", "499").put("name", "Printed Cotton Kurta 99")
                .put("q", "printed-cotton-kurta-99").put("categoryId", "[\"24\",\"Kurtas\"]").put("salePrice", 499.5)
                .put("retailPrice", 699.75).put("hasOptions", false).put("isAvailable", true));
        // Decimal prices are shown as stored, while whole prices elsewhere appear without ".0".
        View kurta = cell(open(keyword("printed-cotton-kurta-99")), 0);
        assertEquals("₹499.5", text(kurta, R.id.selling_price));
        assertEquals("₹699.75", text(kurta, R.id.retail_price));
    }

    @Test
    public void failedCategoryQueriesReachTheCaller() throws Exception {
        String[] error = new String[1];
        // The callback records "no error" on success and the message on failure, so a null value
        // means neither has arrived yet.
        ResultCallback<List<Product>> caller = new ResultCallback<List<Product>>() {
            @Override
            public void onSuccess(List<Product> result) {
                error[0] = "no error";
            }

            @Override
            public void onError(String message) {
                error[0] = String.valueOf(message);
            }
        };
        // Parse refuses the query.
        ParseDataLoader.loadCategoryProducts(new Category("24", "Kurtas", null), 1, "no such key", caller);
        assertTrue(waitFor(() -> error[0] != null, 10000));
        // The Parse server's own error text reaches onError as it is.
        assertEquals("Invalid field name: no such key.", error[0]);
        // The shop cannot be reached.
        error[0] = null;
        AppSettings.platform = "Shopify";
        AppSettings.shopifyDomain = "127.0.0.1:1";
        AppSettings.shopifyApiKey = "key";
        // The unreachable shop's error text carries the connection refusal.
        ParseDataLoader.loadCategoryProducts(new Category("21", "Dresses", null), 1, "name", caller);
        assertTrue(waitFor(() -> error[0] != null, 10000));
        assertTrue(error[0], error[0].contains("refused"));
    }

    @Test
    public void gridListToggleKeptInSetting() throws Exception {
        // Display type 1 is the two-column grid and 0 is the single-column list; each tap flips
        // the stored setting and the column count together.
        AppSettings.setDisplayType(context, 1);
        SearchResultsActivity screen = open(keyword("shirt"));
        View toggle = screen.findViewById(R.id.display_type);
        toggle.performClick();
        settle(100);
        assertEquals(0, AppSettings.getDisplayType(context));
        assertEquals(1, grid(screen).getNumColumns());
        toggle.performClick();
        settle(100);
        assertEquals(1, AppSettings.getDisplayType(context));
        assertEquals(2, grid(screen).getNumColumns());
    }

    @Test
    public void emptyResultShowsNoProducts() throws Exception {
        // No product matches this keyword, so the empty layout replaces the grid and the no-more
        // toast appears.
        SearchResultsActivity screen = open(keyword("silk-saree"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_products_layout).getVisibility());
        assertEquals(View.GONE, grid(screen).getVisibility());
        assertEquals("No more products available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addToCartRefusalsAndWishlistToggle() throws Exception {
        SearchResultsActivity screen = open(keyword("dress"));
        assertEquals(Arrays.asList("Floral Summer Dress", "Wrap Midi Dress"), names(screen));
        NotificationDbHelper db = new NotificationDbHelper(context);

        // The first dress is in stock, and its quick cart tap adds it directly.
        cell(screen, 0).findViewById(R.id.quick_cart_layout).performClick();
        assertEquals("Product added to cart Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(1, (int) CartRepository.getCartCount(db));

        // A second tap finds the dress already in the cart. It shows an "Oops:" alert whose
        // positive button opens the cart without adding anything.
        cell(screen, 0).findViewById(R.id.quick_cart_layout).performClick();
        AlertDialog exists = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Oops:", Shadows.shadowOf(exists).getTitle().toString());
        exists.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("com.qualaro.triya.activity.CartActivity", nextStarted(1000).getComponent().getClassName());
        assertEquals(1, (int) CartRepository.getCartCount(db));

        // The second dress is out of stock, so a popup says so and the count stays at 1.
        cell(screen, 1).findViewById(R.id.quick_cart_layout).performClick();
        PopupWindow popup = Shadows.shadowOf(screen.getApplication()).getLatestPopupWindow();
        assertTrue(text(popup.getContentView(), R.id.popup_message).contains("out of stock"));
        assertEquals(1, (int) CartRepository.getCartCount(db));

        View wish = cell(screen, 1).findViewById(R.id.quick_wish_layout);
        // Each tap toggles product 105 in the wishlist, with a toast each time.
        wish.performClick();
        assertEquals("Item added to Wishlist", ShadowToast.getTextOfLatestToast());
        assertTrue(CartRepository.isInWishlist("105", db));
        wish.performClick();
        assertEquals("Item removed from Wishlist", ShadowToast.getTextOfLatestToast());
        assertFalse(CartRepository.isInWishlist("105", db));
    }

    @Test
    public void linkRoutes() throws Exception {
        // A view link on the search path takes its keyword from the q parameter.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://triyafashion.in/search?q=linen"), context, SearchResultsActivity.class);
        SearchResultsActivity screen = open(link);
        assertEquals("linen", text(screen.getWindow().getDecorView(), R.id.text_view_toolbar_title));
        assertEquals(Arrays.asList("Linen Casual Shirt"), names(screen));
        // Re-sorting a single result keeps that result.
        sortBy(screen, R.id.name_desc_radiobutton);
        assertEquals(Arrays.asList("Linen Casual Shirt"), names(screen));

        // A collections link takes the category name and id 3 from its query. The name is decoded,
        // so %20 becomes a space and %26 becomes &.
        link.setData(Uri.parse("https://triyafashion.in/collections?name=Bags%20%26%20Watches&id=3"));
        screen = open(link);
        assertEquals("Bags & Watches", text(screen.getWindow().getDecorView(), R.id.text_view_toolbar_title));
        assertEquals(Arrays.asList("Leather Strap Watch", "Canvas Weekender Bag"), names(screen));

        // Without a name and id the screen shows a warning, and its positive button finishes the
        // screen.
        link.setData(Uri.parse("https://triyafashion.in/collections"));
        screen = start(link);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Warning:", Shadows.shadowOf(warning).getTitle().toString());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(screen::isFinishing, 1000));
    }
}
