/*
 * Drives the store app's home screen under Robolectric, from the splash screen through the
 * sections built from the seeded configuration, checking where each item leads, the quick actions
 * on featured products, the drawer links and category tree, and how section views behave when
 * built in code. Most tests call home() and then pick a section by index from sections(), so those
 * indexes follow the section order asserted in the first test. The helpers opened() and chosen()
 * each read the next started intent, so every click that starts a screen must be followed by
 * exactly one such read, or later reads see the wrong intent. AppSettings fields are static and
 * shared, so a test that changes one sets it back or sets what it needs itself.
 */
package com.qualaro.triya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qualaro.customviewpager.ImageSlider;
import com.qualaro.data.AddOn;
import com.qualaro.data.AppSettings;
import com.qualaro.data.AppState;
import com.qualaro.data.BlogItem;
import com.qualaro.data.Product;
import com.qualaro.data.ProductGroup;
import com.qualaro.gridview.GridView;
import com.qualaro.gridview.ProductGridAdapter;
import com.qualaro.horizontalview.HorizontalProductAdapter;
import com.qualaro.horizontalview.HorizontalRecyclerView;
import com.qualaro.triya.activity.*;
import com.qualaro.triya.database.CartRepository;
import com.qualaro.triya.database.NotificationDbHelper;
import com.qualaro.verticallistmodule.blog.BlogListAdapter;
import com.qualaro.verticallistmodule.blog.BlogListView;
import com.qualaro.verticallistmodule.promoted_products.PromotedProductsListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Issue 4: the home screen's sections from the seed, each item's target, product actions, the drawer. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppHarness {
    /**
     * Local database shared by setup and by the cart and wishlist assertions, which read counts
     * straight from it rather than from the screen.
     */
    private NotificationDbHelper db;
    /**
     * Kept so a test can pause and resume the same activity, which is how the cart badge is made
     * to refresh.
     */
    private ActivityController<HomeActivity> controller;

    /**
     * Runs before each test: ensureDatabase comes first so the insert has tables, and the inserted
     * watch (id 106) is what the Recently Viewed strip and the second smart banner are expected to
     * show and open.
     */
    @Before
    public void recentlyViewedWatch() throws Exception {
        db = new NotificationDbHelper(context);
        db.ensureDatabase();
        Product watch = new Product();
        watch.setProductId("106");
        watch.setName("Leather Strap Watch");
        CartRepository.insertProduct(watch, db);
    }

    /** The launcher screen's start, up to home with its sections built. */
    private HomeActivity home() throws Exception {
        // The splash screen must hand over to HomeActivity within 15 seconds; its intent is reused
        // to build the activity, so any extras the splash screen put on it reach home.
        start(new Intent(context, SplashScreenActivity.class));
        Intent next = nextStarted(15000);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        controller = Robolectric.buildActivity(HomeActivity.class, next).setup();
        HomeActivity home = controller.get();
        // The shimmer placeholder going GONE is taken as the sign that every section has been
        // added; the short settle afterwards lets pending layout passes run so list items exist
        // for taps.
        assertTrue("sections built", waitFor(() -> home.findViewById(R.id.shimmer_view_container).getVisibility() == View.GONE, 20000));
        settle(200);
        return home;
    }

    /** The section views, headers left out. */
    private static List<View> sections(HomeActivity home) {
        // Keeps only the app's own views, which all have class names under com.qualaro, and drops
        // TextViews because the section headers are plain text rows between the sections.
        ViewGroup container = (ViewGroup) home.findViewById(R.id.lv_customisable);
        List<View> sections = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child.getClass().getName().startsWith("com.qualaro") && !(child instanceof TextView)) sections.add(child);
        }
        return sections;
    }

    /**
     * Waits up to one second for the next started screen, checks its class and one string extra,
     * and returns the intent so the caller can check more extras.
     */
    private static Intent opened(Class<?> screen, String extra, String value) throws Exception {
        Intent next = nextStarted(1000);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(value, next.getStringExtra(extra));
        return next;
    }

    /** A single tap on a list's item, as a finger gives it. */
    private static void tap(View list, int position) {
        // The item must already be laid out, since findViewByPosition only finds attached views;
        // its top-left corner plus one pixel is a point inside it in the recycler's own
        // coordinates.
        RecyclerView recycler = (RecyclerView) list;
        View item = recycler.getLayoutManager().findViewByPosition(position);
        float x = item.getX() + 1, y = item.getY() + 1;
        long t = SystemClock.uptimeMillis();
        // Down and up 20 ms apart at the same point, well under the long-press timeout, so the
        // list's touch handling sees a plain tap rather than a scroll or long press.
        recycler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        recycler.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Clicks the nearest clickable holder of the text. */
    private static boolean click(View view, String text) {
        // Depth-first, so the first matching TextView in child order wins; from there it climbs
        // parents until one has a click listener, since tree rows often put the listener on a
        // wrapper rather than on the text.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            while (!view.hasOnClickListeners()) view = (View) view.getParent();
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (click(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /**
     * Each line must appear as a whole line, framed by newlines, after the previous match, so a
     * name listed twice needs two separate occurrences. For the screen "\nA\nB\n", A is found at 0
     * and at becomes 1, which leaves A's closing newline at index 2 as the opening of the next
     * search, so "\nB\n" is found at 2.
     */
    private static void inOrder(String screen, String... lines) {
        int at = 0;
        for (String line : lines) {
            int found = screen.indexOf("\n" + line + "\n", at);
            assertTrue(line + " in order in\n" + screen, found >= 0);
            at = found + line.length();
        }
    }

    /**
     * Sharing and mailing go through a chooser, so this checks the chooser action and returns the
     * intent wrapped inside it.
     */
    private static Intent chosen() throws Exception {
        Intent chooser = nextStarted(1000);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void homeShowsEverySectionInSeedOrder() throws Exception {
        // Eight sections in seed order: slider, two promoted lists, the recently viewed strip,
        // blog, category grid, smart banners and footer.
        HomeActivity home = home();
        List<String> kinds = new ArrayList<>();
        for (View section : sections(home)) kinds.add(section.getClass().getSimpleName());
        assertEquals(Arrays.asList("ImageSlider", "PromotedProductsListView", "PromotedProductsListView", "HorizontalRecyclerView",
                "BlogListView", "CategoryGridView", "SmartBannersView", "AddonFooter"), kinds);
        // Reads the whole screen's text in order; the watch shows twice, once under Bags & Watches
        // and once under Recently Viewed from the setup insert.
        inOrder(describe(home), "Featured Products", "Shirts", "Oxford Cotton Shirt", "₹1199", "Linen Casual Shirt", "Dresses",
                "Floral Summer Dress", "Wrap Midi Dress", "Jackets", "Classic Denim Jacket", "Bags & Watches", "Canvas Weekender Bag",
                "Leather Strap Watch", "Recently Viewed", "Leather Strap Watch", "From Our Blog", "5 ways to style a denim jacket",
                "Linen care guide", "Shop by Category", "Shirts", "From Rs.1,199", "Jackets", "Dresses", "Gift Picks", "Offers",
                "Free shipping over Rs.999", "Cash on delivery", "15-day returns", "100% original", "Call us", "Mail us");
        // Three slides in the pager, and two banners in the smart banner section at index 6.
        assertEquals(3, ((ViewPager) sections(home).get(0).findViewById(R.id.viewpager_image_slider)).getAdapter().getCount());
        assertEquals(2, ((RecyclerView) sections(home).get(6)).getAdapter().getItemCount());
        // The badge reads 0 because the setup insert only adds a viewed product and nothing to the
        // cart.
        assertEquals("0", ((TextView) home.findViewById(R.id.badgeValueView)).getText().toString());
    }

    @Test
    public void eachItemOpensItsTarget() throws Exception {
        HomeActivity home = home();
        List<View> sections = sections(home);
        ViewPager slider = sections.get(0).findViewById(R.id.viewpager_image_slider);
        // One row per slide, in slide order: expected screen, extra name and extra value.
        String[][] slides = {{SearchResultsActivity.class.getName(), "categoryId", "21"},
                {KartRocketProductDetailsActivity.class.getName(), "productId", "101"},
                {BrowserActivity.class.getName(), "url", "http://127.0.0.1:8089/blogs/journal"}};
        for (int i = 0; i < slides.length; i++) {
            ((View) slider.getAdapter().instantiateItem(slider, i)).findViewById(R.id.topproducts_ripple).performClick();
            opened(Class.forName(slides[i][0]), slides[i][1], slides[i][2]);
            // The category slide also records its category in AppState before opening search
            // results.
            if (i == 0) assertEquals("21", AppState.getSelectedCategory().getCategoryId());
        }

        // The second promoted list holds its products in a horizontal list, so the tap goes to
        // that inner view.
        tap(sections.get(2).findViewById(R.id.featured_twowayview), 0);
        opened(KartRocketProductDetailsActivity.class, "productId", "101");
        // Recently Viewed holds only the setup watch, so position 0 opens product 106.
        tap(sections.get(3), 0);
        opened(KartRocketProductDetailsActivity.class, "productId", "106");
        tap(sections.get(4), 1);
        opened(BrowserActivity.class, "url", "http://127.0.0.1:8089/blogs/journal/linen-care");
        // The blog list reports a row's click to its own listener too, and removes a given item.
        final int[] clicked = {-1};
        ((BlogListView) sections.get(4)).setOnBlogClickListener(position -> clicked[0] = position);
        ((RecyclerView) sections.get(4)).getLayoutManager().findViewByPosition(1).performClick();
        assertEquals(1, clicked[0]);
        // A list built in code: removing the first of two items must leave one, showing remove
        // drops the given item.
        BlogListView blog = new BlogListView(home);
        BlogItem first = new BlogItem();
        blog.setSource(new ArrayList<>(Arrays.asList(first, new BlogItem())), R.mipmap.ic_placeholder);
        ((BlogListAdapter) blog.getAdapter()).remove(first);
        assertEquals(1, blog.getAdapter().getItemCount());

        // Cells are built with getView outside the screen's layout; cell 1 is Jackets (category
        // 12) and cell 3 opens a custom grid page instead of search results.
        android.widget.GridView grid = (android.widget.GridView) sections.get(5);
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.category_image).performClick();
        assertEquals("Jackets", opened(SearchResultsActivity.class, "categoryId", "12").getStringExtra("toolbarTitle"));
        grid.getAdapter().getView(3, null, grid).findViewById(R.id.category_image).performClick();
        opened(CustomGridActivity.class, "page", "1");

        // Banner 0 opens a category and banner 1 a product, so one section mixes both kinds of
        // target.
        tap(sections.get(6), 0);
        opened(SearchResultsActivity.class, "categoryId", "11");
        tap(sections.get(6), 1);
        opened(KartRocketProductDetailsActivity.class, "productId", "106");

        // The footer calls only with the phone permission granted.
        View footer = sections.get(7);
        footer.findViewById(R.id.tv_phone).performClick();
        // Without the phone permission the click must start nothing at all.
        assertNull(nextStarted(0));
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        footer.findViewById(R.id.tv_phone).performClick();
        Intent call = nextStarted(1000);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+91 98450 12345", call.getDataString());
        footer.findViewById(R.id.tv_support_mail).performClick();
        Intent mail = chosen();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("care@triyafashion.in", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void featuredProductActionsAndTheirRefusals() throws Exception {
        HomeActivity home = home();
        // The first promoted list holds one child per product group: Shirts first, Dresses second.
        ViewGroup featured = (ViewGroup) sections(home).get(1);
        GridView shirts = featured.getChildAt(0).findViewById(R.id.featured_gridview);
        GridView dresses = featured.getChildAt(1).findViewById(R.id.featured_gridview);
        View oxford = shirts.getAdapter().getView(0, null, shirts);
        View linen = shirts.getAdapter().getView(1, null, shirts);
        View wrapDress = dresses.getAdapter().getView(1, null, dresses);

        oxford.findViewById(R.id.parent).performClick();
        opened(KartRocketProductDetailsActivity.class, "productId", "102");
        // The platform setting picks which details screen opens; it is set back at once because
        // the field is static and read by later tests.
        AppSettings.platform = "WooCommerce";
        oxford.findViewById(R.id.parent).performClick();
        opened(ProductDetailsActivity.class, "productId", "102");
        AppSettings.platform = "KartRocket";

        // A product with options opens its details screen instead of going into the cart.
        oxford.findViewById(R.id.quick_cart_layout).performClick();
        opened(KartRocketProductDetailsActivity.class, "productId", "102");
        assertEquals("102", AppState.getSelectedProduct().getProductId());

        // This dress is expected to fail a quick add: an error popup shows, its OK button closes
        // it, and the cart stays empty.
        wrapDress.findViewById(R.id.quick_cart_layout).performClick();
        PopupWindow popup = shadowOf(home.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("Error:", ((TextView) popup.getContentView().findViewById(R.id.popup_title)).getText().toString());
        popup.getContentView().findViewById(R.id.popup_ok_button).performClick();
        assertFalse(popup.isShowing());
        assertEquals(0, (int) CartRepository.getCartCount(db));

        // The linen shirt has no options, so it goes straight into the cart and the count reaches
        // 1.
        linen.findViewById(R.id.quick_cart_layout).performClick();
        assertEquals("Product added to cart Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(1, (int) CartRepository.getCartCount(db));
        // The badge only refreshes on resume, hence the pause and resume before reading it.
        controller.pause().resume();
        assertEquals("1", ((TextView) home.findViewById(R.id.badgeValueView)).getText().toString());

        // Adding the same product again must not add a row: the dialog's positive button opens the
        // cart instead, and the count stays 1.
        linen.findViewById(R.id.quick_cart_layout).performClick();
        AlertDialog duplicate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(duplicate).getMessage().toString().startsWith("This product with the same variant already exist"));
        duplicate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(CartActivity.class.getName(), nextStarted(1000).getComponent().getClassName());
        assertEquals(1, (int) CartRepository.getCartCount(db));

        // The shared text is checked at both ends only, since the middle text is not fixed by this
        // test.
        linen.findViewById(R.id.quick_share_layout).performClick();
        String shared = chosen().getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.startsWith("Check out Linen Casual Shirt on Triya! "));
        assertTrue(shared, shared.endsWith("! http://127.0.0.1:8089/products/linen-casual-shirt"));

        // The wish button toggles: the first click stores id 103 in the wishlist, the second
        // removes it.
        linen.findViewById(R.id.quick_wish_layout).performClick();
        assertEquals("Item added to Wishlist", ShadowToast.getTextOfLatestToast());
        assertTrue(CartRepository.isInWishlist("103", db));
        linen.findViewById(R.id.quick_wish_layout).performClick();
        assertEquals("Item removed from Wishlist", ShadowToast.getTextOfLatestToast());
        assertFalse(CartRepository.isInWishlist("103", db));
    }

    /**
     * Prices and image may be null, which is how the recycling test builds products with a missing
     * price or picture.
     */
    private static Product product(String name, Float salePrice, Float price, String image) {
        Product product = new Product();
        product.setName(name);
        product.setSalePrice(salePrice);
        product.setPrice(price);
        product.setImageUrl(image);
        return product;
    }

    /**
     * Slides of type url, with only a title, enough for the slider to build and report clicks.
     */
    private static List<BlogItem> slides(String... titles) {
        List<BlogItem> slides = new ArrayList<>();
        for (String title : titles) {
            BlogItem slide = new BlogItem();
            slide.setTitle(title);
            slide.setType("url");
            slides.add(slide);
        }
        return slides;
    }

    /** Issue 19: a recycled grid cell or strip holder shows only its new product's prices and image. */
    @Test
    public void recycledItemsShowOnlyTheirOwnPricesAndImage() throws Exception {
        // This product has both prices, so a cell bound to it shows a list price and a discount;
        // the next product bound into the same view must hide them again.
        Product discounted = product("Discounted", 150f, 200f, "http://127.0.0.1:8089/images/men.jpg");
        FrameLayout parent = new FrameLayout(context);
        ProductGridAdapter grid = new ProductGridAdapter(context);
        ColorStateList color = ColorStateList.valueOf(0xff000000);
        Drawable.ConstantState placeholder = context.getResources().getDrawable(R.mipmap.ic_placeholder).getConstantState();
        grid.setTextColors(color, color, color, color);
        for (Product next : new Product[]{product("No list price", 90f, null, null), product("No sale price", null, 200f, null),
                product("Full price", 200f, 200f, null)}) {
            grid.setProducts(Arrays.asList(discounted, next));
            // The view built for position 0 is handed back as the convert view for position 1, as
            // a list does when it recycles a cell.
            View cell = grid.getView(1, grid.getView(0, null, parent), parent);
            // A missing sale price must leave the text empty; otherwise it is rounded, so 90f
            // shows ₹90 and 200f shows ₹200.
            assertEquals(next.getSalePrice() == null ? "" : "₹" + Math.round(next.getSalePrice()),
                    ((TextView) cell.findViewById(R.id.selling_price)).getText().toString());
            assertEquals(View.GONE, cell.findViewById(R.id.retail_price).getVisibility());
            assertEquals(View.GONE, cell.findViewById(R.id.discount_textview).getVisibility());

            HorizontalProductAdapter strip = new HorizontalProductAdapter(context, Arrays.asList(discounted, next), R.mipmap.ic_placeholder);
            // One holder is bound twice, first to the discounted product with an image, then to a
            // product without one.
            RecyclerView.ViewHolder holder = strip.onCreateViewHolder(parent, 0);
            ImageView image = holder.itemView.findViewById(R.id.product_image);
            strip.onBindViewHolder(holder, 0);
            // Picasso hands over its images in batches, after a delay on the app's clock.
            assertTrue("image loaded", waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return image.getDrawable().getConstantState() != placeholder;
            }, 5000));
            strip.onBindViewHolder(holder, 1);
            assertEquals(View.GONE, holder.itemView.findViewById(R.id.retail_price).getVisibility());
            assertEquals(View.GONE, holder.itemView.findViewById(R.id.discount_textview).getVisibility());
            // Constant states are compared because each getDrawable call may return a new drawable
            // sharing the same state.
            assertSame(placeholder, image.getDrawable().getConstantState());
        }
    }

    /** Issue 19: a strip built in code takes a tap without a listener; a slider scrolls once per tick, only while shown, and rebuilds its pages. */
    @Test
    public void stripAndSliderBuiltInCode() throws Exception {
        // A bare activity with a vertical column hosts the views, so nothing from the home screen
        // is involved.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout column = new LinearLayout(screen);
        column.setOrientation(LinearLayout.VERTICAL);
        screen.setContentView(column);
        List<Product> products = Arrays.asList(product("Watch", 90f, null, null));
        HorizontalRecyclerView strip = new HorizontalRecyclerView(screen);
        strip.setData(products, R.mipmap.ic_placeholder);
        // The fixed 300-pixel height gives the strip room to lay out item 0, which the tap needs.
        column.addView(strip, ViewGroup.LayoutParams.MATCH_PARENT, 300);
        settle(100);
        // No listener of the caller's yet: the tap does nothing.
        tap(strip, 0);

        ImageSlider slider = new ImageSlider(screen);
        List<String> clicked = new ArrayList<>();
        slider.setOnItemClickedListener(item -> clicked.add(item.getTitle()));
        JSONObject config = new JSONObject().put("aspectRatio", 0.5).put("indicatorShape", "circle");
        // The same data is set twice, so a second call must not start a second auto-scroll task.
        slider.setData(slides("a", "b", "c"), config);
        slider.setData(slides("a", "b", "c"), config);
        column.addView(slider);
        ViewPager pager = slider.findViewById(R.id.viewpager_image_slider);
        // One task for both calls: the tick at 3 s shows page 0 still.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, pager.getCurrentItem());
        // Detached, it takes the tick already due and then rests until attached again.
        column.removeView(slider);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The page reached by the tick that was already due is recorded, and must not change while
        // the slider is detached.
        int page = pager.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(page, pager.getCurrentItem());
        column.addView(slider);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Reattaching starts the ticks again, so three more seconds move the pager off that page.
        assertNotEquals(page, pager.getCurrentItem());

        // A shorter list leaves only its own pages.
        slider.setData(slides("d"), config);
        settle(100);
        // Clicking every page left in the pager must report only d, so no page from the
        // three-slide list stays behind, and the listener set earlier still applies.
        for (int i = 0; i < pager.getChildCount(); i++) pager.getChildAt(i).findViewById(R.id.topproducts_ripple).performClick();
        assertEquals(Arrays.asList("d"), clicked);
    }

    @Test
    public void promotedListFromALayoutTakesTapsWithoutListenerAndRefreshes() throws Exception {
        HomeActivity home = home();
        GridView shirts = ((ViewGroup) sections(home).get(1)).getChildAt(0).findViewById(R.id.featured_gridview);
        // One group holding the linen shirt, taken from the home screen's own Shirts grid.
        List<ProductGroup> groups = Arrays.asList(new ProductGroup("Shirts", Arrays.asList((Product) shirts.getAdapter().getItem(1)), 1));
        AddOn addOn = new AddOn();
        addOn.setType(2);
        addOn.setTitle(new JSONObject().put("headerType", "default").put("fontSize", "16").put("fontType", "bold"));
        // Built with an attribute set, the way a layout file would inflate it, and given no click
        // listener.
        PromotedProductsListView list = new PromotedProductsListView(home, Robolectric.buildAttributeSet().build());
        list.setSource(groups, addOn, R.mipmap.ic_placeholder);
        // Setting the same source twice must leave one group, not two.
        list.setSource(groups, addOn, R.mipmap.ic_placeholder);
        assertEquals(1, list.getChildCount());
        GridView grid = list.getChildAt(0).findViewById(R.id.featured_gridview);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.parent).performClick();
        // With no listener, a product click must start no screen.
        assertNull(nextStarted(0));
    }

    @Test
    public void drawerQuickLinksAndCategoryTree() throws Exception {
        HomeActivity home = home();
        // Set before clicking, since the third quick link builds its account page address from
        // this field.
        AppSettings.storeUrl = "http://127.0.0.1:8089/";
        ListView links = (ListView) home.findViewById(R.id.quickLink_listView);
        Class<?>[] screens = {CartActivity.class, WishlistActivity.class, BrowserActivity.class, HelpActivity.class, AboutActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // performItemClick goes through the list's item click listener with the visible row,
            // so rows 0 to 4 must all be laid out.
            links.performItemClick(links.getChildAt(i), i, i);
            Intent next = nextStarted(1000);
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            if (i == 2) assertEquals("http://127.0.0.1:8089/my-account", next.getStringExtra("url"));
        }

        View tree = home.findViewById(R.id.tv_layout);
        // Men is a parent category: clicking it expands the tree and starts nothing.
        assertTrue(click(tree, "Men"));
        assertNull(nextStarted(0));
        // Shirts under Men opens search results for category 11 and also records it in AppState.
        assertTrue(click(tree, "Shirts"));
        assertEquals("Shirts", opened(SearchResultsActivity.class, "categoryId", "11").getStringExtra("toolbarTitle"));
        assertEquals("11", AppState.getSelectedCategory().getCategoryId());
    }

    @Test
    public void failedSectionFetchesLeaveThemEmpty() throws Exception {
        // With these five remote sources refused, only Recently Viewed, read from the local
        // database, and the footer remain.
        for (String source : new String[]{"FeaturedSlider", "PromotedCategory", "Blog", "CategoryGrid", "SmartBanner"}) refuseQueries(source);
        inOrder(describe(home()), "Recently Viewed", "Leather Strap Watch", "Call us", "Mail us");
    }

    @Test
    public void simpleListAndHeadersOfAnyKindShow() throws Exception {
        // The seeded customer config is read and edited: addon 4 loses its font size, and a simple
        // list with a banner header plus a carousel with a hidden title are appended. org.json
        // accepts the unquoted keys and single quotes.
        JSONObject config = new JSONObject(new JSONObject(parseRest("GET", "classes/Customer", null)).getJSONArray("results").getJSONObject(0).getString("config"));
        config.getJSONArray("addons").getJSONObject(4).getJSONObject("title").remove("fontSize");
        config.getJSONArray("addons").put(new JSONObject("{id: 9, type: simpleList, sort: 9, config: {group: 1}, title: "
                + "{showTitle: true, name: 'Need Help?', headerType: banner, fontSize: '16', fontType: bold}}"));
        config.getJSONArray("addons").put(new JSONObject("{id: 10, type: carousel, sort: 10, config: {}, title: {showTitle: false}}"));
        setCustomer("config", config.toString());
        HomeActivity home = home();
        inOrder(describe(home), "From Our Blog", "5 ways to style a denim jacket", "Call us", "Need Help?", "New Arrivals", "Size Guide");
        // The simple list becomes section 8, after the footer, and its row 1 opens the size guide
        // page.
        ListView list = (ListView) sections(home).get(8);
        list.performItemClick(list.getChildAt(1), 1, 1);
        opened(BrowserActivity.class, "url", "http://127.0.0.1:8089/pages/size-guide");
    }
}
