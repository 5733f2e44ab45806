/*
 * Builds the store's home screen from a list of configurable sections held in AppState, and
 * fetches each section's content before drawing any of it. onCreate counts launches, schedules the
 * daily abandoned-cart broadcast and calls loadSections. loadSections gives every section a slot
 * in sectionData by position, each loader fills its slot, and onSectionLoaded calls buildSections
 * once no slot is null. buildSections turns each section type into a view and sends taps to
 * product, category, browser or grid screens, picking the details screen by AppSettings.platform.
 * Cart, wishlist and recently viewed products go through CartRepository against one
 * NotificationDbHelper, which also feeds the toolbar's cart badge.
 */
package com.qualaro.triya.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.qualaro.customviewpager.ImageSlider;
import com.qualaro.customviews.FontTextView;
import com.qualaro.customviews.SearchLayout;
import com.qualaro.data.AddOn;
import com.qualaro.data.AppSettings;
import com.qualaro.data.AppState;
import com.qualaro.data.BlogItem;
import com.qualaro.data.Category;
import com.qualaro.data.Product;
import com.qualaro.data.ProductGroup;
import com.qualaro.horizontalview.GestureItemTouchListener;
import com.qualaro.horizontalview.HorizontalRecyclerView;
import com.qualaro.triya.R;
import com.qualaro.triya.data.ParseDataLoader;
import com.qualaro.triya.data.ResultCallback;
import com.qualaro.triya.database.CartRepository;
import com.qualaro.triya.database.NotificationDbHelper;
import com.qualaro.triya.home.HomeDrawerFragment;
import com.qualaro.triya.receiver.AbandonedCartReceiver;
import com.qualaro.triya.utils.AnalyticsTracker;
import com.qualaro.triya.utils.ViewUtils;
import com.qualaro.triya.view.MessagePopup;
import com.qualaro.ui.AddonFooter;
import com.qualaro.verticallistmodule.blog.BlogListView;
import com.qualaro.verticallistmodule.category_grid.CategoryGridView;
import com.qualaro.verticallistmodule.promoted_products.PromotedProductsListView;
import com.qualaro.verticallistmodule.simplelist.SimpleListView;
import com.qualaro.verticallistmodule.smart_banner.SmartBannersView;

import lib.ui.dialog.MessageDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state shared by the loaders and the builder: sections and sectionData must keep the
 * same length and order, because buildSections reads each section's data by the section's
 * position. All navigation from the home page starts in this class, either from buildSections'
 * listeners or from openItem.
 */
public class HomeActivity extends ActionBarActivity {

    Toolbar toolbar;
    Fragment drawerFragment;
    LinearLayout drawerContainer, sectionContainer;
    FrameLayout parentHome, cartButtonLayout;
    TextView drawerTitle, cartBadgeView;
    SearchLayout searchBar;
    ImageButton cartButton;
    DrawerLayout drawerLayout;
    /**
     * Private preferences file named by prefsName; it holds only the launch counter under the key
     * "count".
     */
    private SharedPreferences prefs;
    private String prefsName = "usercount";
    /**
     * Launches before this one: 0 on the first launch, because the stored default is -1 and it is
     * incremented before being saved.
     */
    private int launchCount;
    ShimmerFrameLayout shimmerContainer;
    RelativeLayout splashLayout;
    NotificationDbHelper cartDb;
    LinearLayout progressLayout;
    /**
     * True for 3000 ms after a first back press; a second press inside that window finishes the
     * activity.
     */
    boolean backPressedOnce = false;
    AbandonedCartReceiver abandonedCartReceiver;
    ProgressWheel progressWheel;
    int pendingLoads = 0;
    /**
     * Recently viewed products from the local database, newest first; stays null until
     * loadRecentlyViewed opens the database successfully.
     */
    List<Product> recentProducts;
    /**
     * Section definitions from AppState.getFooters(); null means the app data is not loaded yet.
     */
    List<AddOn> sections;
    /**
     * One slot per section: null while loading, a List of BlogItem or ProductGroup once fetched,
     * or the Integer -1 for sections that fetch nothing.
     */
    List<Object> sectionData;
    /**
     * Passed to MessagePopup together with parentHome whenever showPopup shows a message.
     */
    View popParent;
    NestedScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);


        // Example: the first launch reads the default -1 and stores 0, and the third launch reads
        // 1 and stores 2. commit writes synchronously, so the new count is on disk before the rest
        // of onCreate runs.
        prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        launchCount = prefs.getInt("count", -1);
        launchCount++;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("count", launchCount);
        editor.commit();

        // The shimmer placeholder runs from here until buildSections hides it, so it covers the
        // whole time the sections are loading.
        shimmerContainer = (ShimmerFrameLayout) findViewById(R.id.shimmer_view_container);
        shimmerContainer.setIntensity(0.0f);
        shimmerContainer.setDuration(1500);
        shimmerContainer.startShimmerAnimation();
        shimmerContainer.setVisibility(View.VISIBLE);
        drawerContainer = (LinearLayout) findViewById(R.id.drawer_linearlayout);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        scrollView = (NestedScrollView) findViewById(R.id.scroll_view);
        sectionContainer = (LinearLayout) findViewById(R.id.lv_customisable);
        cartBadgeView = (TextView) findViewById(R.id.badgeValueView);
        cartButtonLayout = (FrameLayout) findViewById(R.id.cartButtonLayout);
        cartButton = (ImageButton) findViewById(R.id.cartButton);
        drawerTitle = (TextView) findViewById(R.id.drawer_title);
        splashLayout = (RelativeLayout) findViewById(R.id.splashscreen_layout);
        progressLayout = (LinearLayout) findViewById(R.id.template_progress_layout);
        progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);

        searchBar = (SearchLayout) findViewById(R.id.home_search_bar);

        // Tapping the search bar only opens SearchActivity; no query or extra is passed.
        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        });

        parentHome = (FrameLayout) findViewById(R.id.parent_home);
        popParent = findViewById(R.id.pop_parent);
        // This single helper is handed to every CartRepository call in the class: cart count, add
        // to cart, variant check, wishlist toggles and the recently viewed query.
        cartDb = new NotificationDbHelper(this);

        abandonedCartReceiver = new AbandonedCartReceiver();
        // Once a day, starting a day from now, the receiver runs the reminder service.
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).setInexactRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY,
                PendingIntent.getBroadcast(this, 0, new Intent(this, abandonedCartReceiver.getClass()), 0));
        // A null section list sends the user to the splash screen with CLEAR_TOP. onCreate does
        // not return here, so the drawer, toolbar and database setup below still run, while
        // sectionData stays null.
        sections = AppState.getFooters();
        if (sections != null) {
            loadSections();
        } else {
            Intent intent = new Intent(this, SplashScreenActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        drawerLayout.setDrawerShadow(R.mipmap.drawer_left_shadow, GravityCompat.START);
        // The drawer's width is set by ViewUtils against this activity, before any content is
        // added to it.
        ViewUtils.setDrawerWidth(this, drawerContainer);
        // SET A CUSTOM SHADOW THAT OVERLAYS THE MAIN CONTENT WHEN THE DRAWER OPENS
        drawerLayout.setDrawerShadow(R.mipmap.drawer_left_shadow, GravityCompat.START);
        // The parent_home layout must define a foreground drawable, because getForeground() is
        // dereferenced at once; it starts fully transparent.
        parentHome.getForeground().setAlpha(0);

        // ensureDatabase runs before any cart query. An IOException is only logged; later reads
        // still depend on openDatabase returning true before they query.
        try {
            cartDb.ensureDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The drawer fragment is added whether or not the device is online.
        setupDrawerFragment();
        // Offline, the toolbar, cart badge and cart button are never set up and a dialog closes
        // the screen. loadSections has already run above, so section fetches may still be in
        // flight.
        if (ViewUtils.isNetworkConnected(this)) {
            setupToolbar();
            updateCartBadge();
            // The cart button opens CartActivity; the badge itself is refreshed in
            // updateCartBadge, not here.
            cartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(HomeActivity.this, CartActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
        } else {
            showNoInternetDialog();
        }
    }

    @Override
    protected void onResume() {
        // Re-reads the cart count each time the screen comes back to the foreground, so a count
        // changed on another screen shows up on return.
        updateCartBadge();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // The exit check comes before the drawer check, so a second press within 3000 ms finishes
        // the activity even when the drawer is open. With the drawer open and no recent press, the
        // press only closes the drawer and does not arm the exit.
        if (backPressedOnce) {
            finish();
        } else if (drawerLayout.isDrawerOpen(drawerContainer)) {
            drawerLayout.closeDrawers();

        } else {
            Toast.makeText(this, "Press Back again to Exit.", Toast.LENGTH_SHORT).show();
            backPressedOnce = true;
            // The Handler posts to the main thread. Example: a press at time 0 arms the exit, a
            // press at 2500 ms finishes, and a press at 3500 ms shows the toast again and re-arms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 3000);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Only the stored intent is replaced; the page is not reloaded for the new intent.
        setIntent(intent);
    }

    /**
     * Shows a message inside this screen's layout over parentHome; dismissing it triggers no
     * action.
     */
    void showPopup(String title, String message) {
        MessagePopup popup = new MessagePopup();
        popup.show(parentHome, this, popParent, title, message);
        popup.setDismissListener(new MessagePopup.DismissListener() {
            @Override
            public void onDismiss() {
                //NOP
            }
        });
    }

    /**
     * A headerType other than "left" or "centre" gets the default header. A fontSize that is not
     * an integer string, or a missing key, leaves the header with what was set before it.
     */
    private View createHeaderView(JSONObject headerDetail) {

        View view = null;
        FontTextView tvTitle = null;
        try {
            // headerType is compared case-sensitively, so "Left" falls through to the default
            // header with its background line visible; only "centre" hides bg_line.
            if (headerDetail.getString("headerType").equals("left")) {
                view = View.inflate(this, R.layout.template_simple_title_text, null);
                tvTitle = (FontTextView) view.findViewById(R.id.tv_simple_title);
            } else if (headerDetail.getString("headerType").equals("centre")) {
                view = View.inflate(this, R.layout.template_title_text, null);
                tvTitle = (FontTextView) view.findViewById(R.id.tv_title);
                view.findViewById(R.id.bg_line).setVisibility(View.GONE);
            } else {
                view = View.inflate(this, R.layout.template_title_text, null);
                tvTitle = (FontTextView) view.findViewById(R.id.tv_title);
            }

            tvTitle.setText(headerDetail.getString("name"));
            // fontSize arrives as a string and must parse as an int. Example: "18" sets size 18,
            // while "18.5" throws NumberFormatException, which the generic catch below swallows,
            // leaving the typeface and colour steps unrun.
            tvTitle.setTextSize(Integer.parseInt(headerDetail.getString("fontSize")));
            tvTitle.setTypeface(Typeface.DEFAULT);
            // Only the exact value "bold" switches to the bold typeface; anything else keeps
            // Typeface.DEFAULT set just above.
            if (headerDetail.getString("fontType").equals("bold")) {
                tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
            }
            tvTitle.setTextColor(getResources().getColor(R.color.primary_text_color));
            return view;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Called only from onSectionLoaded once every slot is filled. It clears the container first,
     * so a repeated call replaces the page instead of stacking a second copy. index advances once
     * per section, including sections that add no view, so it stays aligned with sectionData.
     */
    private void buildSections() {

        shimmerContainer.setVisibility(View.GONE);
        sectionContainer.removeAllViews();
        int index = 0;
        for (final AddOn addOn : sections) {

            // Type 1 adds a slider with no header view; its item taps go through openItem with the
            // source "Slider".
            if (addOn.getType() == 1) {
                //Slider View...

                final ImageSlider imageSlider = new ImageSlider(this);
                // The cast is unchecked. Only types 4 and 8 and unknown types store the Integer
                // -1, and none of those branches reads its slot, so every cast here meets a List.
                final List<BlogItem> blogItems = (List<BlogItem>) sectionData.get(index);
                imageSlider.setData(blogItems, addOn.getConfig());
                imageSlider.setOnItemClickedListener(new ImageSlider.OnItemClickListener() {
                    @Override
                    public void onItemClicked(BlogItem item) {
                        AnalyticsTracker.trackSliderClick(item.getType(), item.getTitle(), item.getValue());
                        openItem(item, "Slider");
                    }
                });
                sectionContainer.addView(imageSlider);
            } else if (addOn.getType() == 2) {

                try {
                    // The header is added only when showTitle is on and the name is non-empty. A
                    // missing "name" key throws, is logged, and skips only the header; the list
                    // below is still added.
                    if (addOn.isShowTitle() && addOn.getTitle().getString("name").length() > 0) {
                        sectionContainer.addView(createHeaderView(addOn.getTitle()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Type 2 is the only product list here that handles all four actions: open, add to
                // cart, share and wishlist.
                final PromotedProductsListView horizontalList = new PromotedProductsListView(this);
                final List<ProductGroup> productGroups = (List<ProductGroup>) sectionData.get(index);
                horizontalList.setSource(productGroups, addOn, R.mipmap.ic_placeholder);
                horizontalList.setOnItemClickedListener(new PromotedProductsListView.OnItemClickedListener() {
                    @Override
                    public void onItemClicked(int groupIndex, int index) {
                        // The details screen depends on AppSettings.platform. Any other platform
                        // leaves productIntent null, and the tap does nothing.
                        Intent productIntent = null;
                        if (AppSettings.platform.equals("KartRocket")) {
                            productIntent = new Intent(HomeActivity.this, KartRocketProductDetailsActivity.class);
                        } else if (AppSettings.platform.equals("WooCommerce")) {
                            productIntent = new Intent(HomeActivity.this, ProductDetailsActivity.class);
                        } else if (AppSettings.platform.equals("Shopify")) {
                            productIntent = new Intent(HomeActivity.this, ProductDetailsActivity.class);
                        }
                        if (productIntent != null) {
                            productIntent.putExtra("source", "Featured Products");
                            // groupIndex picks the ProductGroup and index the product within it,
                            // both as positions in the productGroups list given to the view
                            // through setSource.
                            productIntent.putExtra("productId", productGroups.get(groupIndex).getProducts().get(index).getProductId());
                            Product product = productGroups.get(groupIndex).getProducts().get(index);
                            AnalyticsTracker.trackFeaturedProductClick("Product", product.getName(), product.getProductId());
                            startActivity(productIntent);
                        }
                    }

                    @Override
                    public void onAddToCartClicked(int groupIndex, int index) {

                        // Products with options open the details screen instead of being added
                        // directly. AppState holds the chosen product for that screen.
                        if (productGroups.get(groupIndex).getProducts().get(index).getHasOptions()) {
                            if (AppSettings.platform.equals("KartRocket")) {
                                Intent productIntent = new Intent(HomeActivity.this, KartRocketProductDetailsActivity.class);
                                Product product = productGroups.get(groupIndex).getProducts().get(index);
                                AppState.setSelectedProduct(product);
                                productIntent.putExtra("source", "Featured Products");
                                productIntent.putExtra("productId", product.getProductId());
                                HomeActivity.this.startActivity(productIntent);
                            } else if (AppSettings.platform.equals("Shopify")) {
                                Intent productIntent = new Intent(HomeActivity.this, ProductDetailsActivity.class);
                                Product product = productGroups.get(groupIndex).getProducts().get(index);
                                AppState.setSelectedProduct(product);
                                productIntent.putExtra("source", "Featured Products");
                                productIntent.putExtra("productId", product.getProductId());
                                HomeActivity.this.startActivity(productIntent);
                            } else {
                                Intent productIntent = new Intent(HomeActivity.this, ProductDetailsActivity.class);
                                Product product = productGroups.get(groupIndex).getProducts().get(index);

                                AppState.setSelectedProduct(product);
                                productIntent.putExtra("source", "Featured Products");
                                productIntent.putExtra("productId", product.getProductId());
                                HomeActivity.this.startActivity(productIntent);
                            }
                        } else {
                            // canAddToCart shows its own popup or dialog when it refuses. The
                            // success toast appears only if addToCart also returns true.
                            if (canAddToCart(productGroups.get(groupIndex), index)) {
                                if (CartRepository.addToCart(productGroups.get(groupIndex).getProducts().get(index), cartDb)) {
                                    Toast.makeText(HomeActivity.this, "Product added to cart Successfully", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }


                    @Override
                    public void onShareClicked(int groupIndex, int index) {
                        shareProduct(productGroups.get(groupIndex), index);
                    }

                    @Override
                    public void onWishClicked(int groupIndex, int index) {

                        // Wishlist taps toggle: the product id is looked up first, then the
                        // product is added or removed, and the event is tracked with the product
                        // name.
                        boolean isInWishList = CartRepository.isInWishlist(productGroups.get(groupIndex).getProducts().get(index).getProductId(), cartDb);
                        if (!isInWishList) {
                            CartRepository.addToWishlist(productGroups.get(groupIndex).getProducts().get(index), cartDb);
                            AnalyticsTracker.trackAddedToWishlist(productGroups.get(groupIndex).getProducts().get(index).getName());
                            Toast.makeText(HomeActivity.this, "Item added to Wishlist", Toast.LENGTH_SHORT).show();
                        } else {
                            CartRepository.removeFromWishlist(productGroups.get(groupIndex).getProducts().get(index).getProductId(), cartDb);
                            AnalyticsTracker.trackRemovedFromWishlist(productGroups.get(groupIndex).getProducts().get(index).getName());
                            Toast.makeText(HomeActivity.this, "Item removed from Wishlist", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                // Full width and content height inside the vertical section container.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                horizontalList.setLayoutParams(layoutParams);

                sectionContainer.addView(horizontalList);

            } else if (addOn.getType() == 3) {

                // Type 3 uses the same view and data shape as type 2, but only item taps do
                // anything; add to cart, share and wishlist have empty handlers.
                final List<ProductGroup> productGroups = (List<ProductGroup>) sectionData.get(index);
                PromotedProductsListView promotedProductsListView = new PromotedProductsListView(this);
                promotedProductsListView.setSource((List<ProductGroup>) sectionData.get(index), addOn, R.mipmap.ic_placeholder);
                promotedProductsListView.setOnItemClickedListener(new PromotedProductsListView.OnItemClickedListener() {
                    @Override
                    public void onItemClicked(int groupIndex, int index) {
                        Intent productIntent = null;
                        if (AppSettings.platform.equals("KartRocket")) {
                            productIntent = new Intent(HomeActivity.this, KartRocketProductDetailsActivity.class);
                        } else if (AppSettings.platform.equals("WooCommerce")) {
                            productIntent = new Intent(HomeActivity.this, ProductDetailsActivity.class);
                        } else if (AppSettings.platform.equals("Shopify")) {
                            productIntent = new Intent(HomeActivity.this, ProductDetailsActivity.class);
                        }
                        if (productIntent != null) {
                            productIntent.putExtra("productId", productGroups.get(groupIndex).getProducts().get(index).getProductId());
                            Product product = productGroups.get(groupIndex).getProducts().get(index);
                            productIntent.putExtra("source", "Featured Products");
                            AnalyticsTracker.trackFeaturedProductClick("Product", product.getName(), product.getProductId());
                            startActivity(productIntent);
                        }
                    }

                    @Override
                    public void onAddToCartClicked(int groupIndex, int index) {

                    }

                    @Override
                    public void onShareClicked(int groupIndex, int index) {

                    }

                    @Override
                    public void onWishClicked(int groupIndex, int index) {

                    }
                });
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                promotedProductsListView.setLayoutParams(layoutParams);
                sectionContainer.addView(promotedProductsListView);

            } else if (addOn.getType() == 4) {
                //Recently viewed Products


                final HorizontalRecyclerView horizontalRecyclerView = new HorizontalRecyclerView(this);
                // With no recently viewed products, neither the header nor the list is added, so
                // the section takes no space.
                if (recentProducts != null && recentProducts.size() > 0) {
                    try {
                        if (addOn.isShowTitle() && addOn.getTitle().getString("name").length() > 0) {
                            sectionContainer.addView(createHeaderView(addOn.getTitle()));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                    horizontalRecyclerView.setLayoutParams(layoutParams);
                    horizontalRecyclerView.setData(recentProducts, R.mipmap.ic_placeholder);
                    sectionContainer.addView(horizontalRecyclerView);
                }
                // The click listener is attached even when the view was not added to the
                // container, in which case it receives no taps.
                horizontalRecyclerView.setHasFixedSize(true);
                horizontalRecyclerView.setOnItemClickedListener(new HorizontalRecyclerView.ItemClickListener() {
                    @Override
                    public void onItemClicked(int index) {
                        Intent productIntent = null;
                        if (AppSettings.platform.equals("KartRocket")) {
                            productIntent = new Intent(HomeActivity.this, KartRocketProductDetailsActivity.class);
                        } else if (AppSettings.platform.equals("WooCommerce")) {
                            productIntent = new Intent(HomeActivity.this, ProductDetailsActivity.class);
                        } else if (AppSettings.platform.equals("Shopify")) {
                            productIntent = new Intent(HomeActivity.this, ProductDetailsActivity.class);
                        }
                        if (productIntent != null) {
                            // index is a position in recentProducts, which loadRecentlyViewed
                            // ordered newest first.
                            Product selectedProduct = recentProducts.get(index);
                            productIntent.putExtra("source", "Recently Viewed");
                            productIntent.putExtra("productId", selectedProduct.getProductId());
                            startActivity(productIntent);
                        }
                    }
                });


            } else if (addOn.getType() == 5) {
                //Blog View...

                try {
                    if (addOn.isShowTitle() && addOn.getTitle().getString("name").length() > 0) {
                        sectionContainer.addView(createHeaderView(addOn.getTitle()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final List<BlogItem> blogItems = (List<BlogItem>) sectionData.get(index);
                BlogListView blogListView = new BlogListView(this);
                blogListView.setSource((List<BlogItem>) sectionData.get(index), R.mipmap.ic_placeholder);
                // Blog taps bypass openItem: they always open BrowserActivity with the item's link
                // URL, whatever the item's type.
                blogListView.addOnItemTouchListener(new GestureItemTouchListener(this, new GestureItemTouchListener.TapListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        BlogItem item = blogItems.get(position);

                        AnalyticsTracker.trackBlogClick(item.getTitle(), item.getValue(), item.getType());
                        Intent intent = new Intent(HomeActivity.this, BrowserActivity.class);
                        intent.putExtra("url", item.getLinkUrl());
                        startActivity(intent);
                    }
                }));

                sectionContainer.addView(blogListView);

            } else if (addOn.getType().equals("asymmetricGrid")) {

            } else if (addOn.getType() == 6) {
                //CategoryGridView
                try {
                    if (addOn.isShowTitle() && addOn.getTitle().getString("name").length() > 0) {
                        sectionContainer.addView(createHeaderView(addOn.getTitle()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // Defaults apply when a key is missing. The reads run in order and stop at the
                // first missing key. Example: categoryGridType 2 with no "padding" key gives
                // gridType 2, padding 0 and aspectRatio 0.0.
                Integer gridType = 0, padding = 0;
                float aspectRatio = 0.0f;
                JSONObject config = addOn.getConfig();
                try {
                    gridType = config.getInt("categoryGridType");
                    padding = config.getInt("padding");
                    aspectRatio = (float) config.getDouble("aspectRatio");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final List<BlogItem> blogItems = (List<BlogItem>) sectionData.get(index);
                CategoryGridView categoryGridView = new CategoryGridView(this);
                // padding is configured in dp and converted to pixels for the grid spacing.
                categoryGridView.setSpacing(ViewUtils.dpToPx(padding));
                categoryGridView.setSource((List<BlogItem>) sectionData.get(index), gridType, aspectRatio, R.mipmap.ic_placeholder);
                categoryGridView.setOnItemClickedListener(new CategoryGridView.OnItemClickedListener() {
                    @Override
                    public void onItemClicked(int index) {
                        // Grid taps are tracked, then routed through openItem with the source
                        // "Category Grid".
                        BlogItem item = blogItems.get(index);
                        AnalyticsTracker.trackGridClick(item.getType(), item.getTitle(), item.getValue());
                        openItem(blogItems.get(index), "Category Grid");
                    }
                });
                sectionContainer.addView(categoryGridView);
            } else if (addOn.getType() == 7) {
                //SmartBannerView..

                try {
                    if (addOn.isShowTitle() && addOn.getTitle().getString("name").length() > 0) {
                        sectionContainer.addView(createHeaderView(addOn.getTitle()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final List<BlogItem> blogItems = (List<BlogItem>) sectionData.get(index);
                SmartBannersView smartBannersView = new SmartBannersView(this);
                smartBannersView.setSource((List<BlogItem>) sectionData.get(index), addOn.getConfig(), R.mipmap.ic_placeholder);

                // Banner taps are tracked, then routed through openItem with the source "Banner".
                smartBannersView.addOnItemTouchListener(new GestureItemTouchListener(this, new GestureItemTouchListener.TapListener() {
                    @Override
                    public void onItemClick(View view, int position) {

                        BlogItem item = blogItems.get(position);
                        AnalyticsTracker.trackBannerClick(item.getType(), item.getTitle(), item.getValue());
                        openItem(blogItems.get(position), "Banner");

                    }
                }));
                sectionContainer.addView(smartBannersView);
            } else if (addOn.getType() == 9) {
                //SimpleList Add-on

                try {
                    if (addOn.isShowTitle() && addOn.getTitle().getString("name").length() > 0) {
                        sectionContainer.addView(createHeaderView(addOn.getTitle()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A divider is inflated above every simple list, whether or not the header was
                // added.
                View view = View.inflate(this, R.layout.template_divider, null);
                sectionContainer.addView(view);
                final List<BlogItem> blogItems = (List<BlogItem>) sectionData.get(index);
                SimpleListView simpleListView = new SimpleListView(this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                simpleListView.setLayoutParams(layoutParams);
                simpleListView.setSource((List<BlogItem>) sectionData.get(index));
                simpleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Simple list taps go to openItem with an empty source and no analytics
                        // call.
                        openItem(blogItems.get(position), "");
                    }
                });
                sectionContainer.addView(simpleListView);

            } else if (addOn.getType() == 8) {
                //Footer Addon...

                try {
                    if (addOn.isShowTitle() && addOn.getTitle().getString("name").length() > 0) {
                        sectionContainer.addView(createHeaderView(addOn.getTitle()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // The footer's config receives the app's phone number and support mail on
                    // every build, overwriting any earlier values under those keys in the object
                    // returned by getConfig.
                    addOn.getConfig().put("phoneNumber", AppSettings.phoneNumber);
                    addOn.getConfig().put("supportMail", AppSettings.email);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                AddonFooter addonFooter = new AddonFooter(this, addOn.getConfig());
                sectionContainer.addView(addonFooter);

            }
            index++;
        }
    }

    /**
     * Returns true only when the product is in stock and the same variant is not already in the
     * cart. Each refusal shows its own message: a popup for out of stock, a dialog for a
     * duplicate.
     */
    private boolean canAddToCart(ProductGroup productGroup, int index) {
        final Product product = productGroup.getProducts().get(index);
        boolean isCanAddToCart = false;

        if (!product.getInStock()) {
            showPopup("Error:", "One or more variant of the product you chose is out of stock. Please check after sometime.");
        } else if (CartRepository.isVariantInCart(product, cartDb)) {
            showDuplicateVariantDialog();
        } else {
            isCanAddToCart = true;
        }
        return isCanAddToCart;

    }

    /**
     * Ok dismisses the dialog and opens the cart; Cancel only dismisses. Nothing is added to the
     * cart either way.
     */
    private void showDuplicateVariantDialog() {
        final MessageDialog dialog = new MessageDialog(this);
        dialog.setTitle("Oops:");
        dialog.setMessage("This product with the same variant already exist in your cart. Do you want to goto cart to Checkout?");
        dialog.setPositiveButton("Ok", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(HomeActivity.this, CartActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        dialog.setNegativeButton("Cancel", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The shared text is "Check out <name> on <appName>! <link>". A chooser is shown every
     * time.
     */
    private void shareProduct(ProductGroup productGroup, int index) {
        // Plain-text ACTION_SEND; the product link from getLink is appended after the app name.
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = "Check out " + productGroup.getProducts().get(index).getName() + " on " + AppSettings.appName + "! " + productGroup.getProducts().get(index).getLink();
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    /**
     * Routes a BlogItem by its type string: "category", "product", "eUrl", "url" or "grid". Any
     * other type ignores the tap. source is passed on only for products.
     */
    private void openItem(BlogItem item, String source) {

        if (item.getType().equals("category")) {
            // The Category stored in AppState gets the item's value as both id and name; the
            // human-readable title travels only in the intent extras.
            Category category = new Category();
            category.setCategoryId(item.getValue());
            category.setName(item.getValue());
            AppState.setSelectedCategory(category);

            Intent intent = new Intent(HomeActivity.this, SearchResultsActivity.class);
            intent.putExtra("categoryString", item.getTitle());
            intent.putExtra("toolbarTitle", item.getTitle());
            intent.putExtra("categoryId", item.getValue());
            startActivity(intent);
        } else if (item.getType().equals("product")) {
            Intent productIntent = null;
            // The same platform rule as the product lists applies here. An unknown platform ignores
            // the tap.
            if (AppSettings.platform.equals("KartRocket")) {
                productIntent = new Intent(HomeActivity.this, KartRocketProductDetailsActivity.class);
            } else if (AppSettings.platform.equals("WooCommerce")) {
                productIntent = new Intent(HomeActivity.this, ProductDetailsActivity.class);
            } else if (AppSettings.platform.equals("Shopify")) {
                productIntent = new Intent(HomeActivity.this, ProductDetailsActivity.class);
            }
            if (productIntent != null) {
                productIntent.putExtra("productId", item.getValue());
                productIntent.putExtra("source", source);
                startActivity(productIntent);
            }
        } else if (item.getType().equals("eUrl")) {
            // "eUrl" leaves the app through ACTION_VIEW on the raw value, while "url" below opens
            // the value inside BrowserActivity with the title as screenName.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getValue())));

        } else if (item.getType().equals("url")) {
            Intent intent = new Intent(HomeActivity.this, BrowserActivity.class);
            intent.putExtra("screenName", item.getTitle());
            intent.putExtra("url", item.getValue());
            startActivity(intent);
        } else if (item.getType().equals("grid")) {
            // The item's value is passed as "page" to CustomGridActivity.
            Intent gridIntent = new Intent(HomeActivity.this, CustomGridActivity.class);
            gridIntent.putExtra("page", item.getValue());
            startActivity(gridIntent);
        }
    }

    /**
     * Builds the page only when every slot is non-null. The count is compared with
     * sections.size(), not with the list's current length. So a synchronous call made partway
     * through loadSections cannot start the build early. For example, with 3 sections, a type 4
     * section at index 0 sees 1 of 3 filled and waits. A failed fetch fills its slot with an empty
     * list, so the page still builds.
     */
    private void onSectionLoaded() {
        int loaded = 0;
        for (Object obj : sectionData) {
            if (obj != null) {
                loaded++;
            }
        }
        // Every call made while all slots are filled runs buildSections again; because
        // buildSections clears the container first, the page is rebuilt rather than duplicated.
        if (loaded == sections.size()) {
            buildSections();
        }
    }

    /**
     * Each section gets a null slot in sectionData at its own index before its loader starts. The
     * slot is later filled with fetched data, or with -1 for sections that fetch nothing. Slots
     * stay aligned with sections by position, and buildSections reads them by that same position.
     * A section whose type matches no branch is marked filled; one whose "group" lookup throws keeps
     * its null slot.
     */
    private void loadSections() {

        // A fresh list on each call, so slots from an earlier load never mix with the current
        // sections.
        sectionData = new ArrayList<>();
        for (int i = 0; i < sections.size(); i++) {
            try {
                final int index = i;
                sectionData.add(index, null);
                // Types 2 and 3 share loadFeaturedProducts, and types 1, 5, 6, 7 and 9 each have
                // their own fetch. Every fetching type reads "group" from its config first.
                if (sections.get(i).getType() == 1) {
                    loadSlider(index, sections.get(index).getConfig().getInt("group"));
                } else if (sections.get(i).getType() == 5) {
                    loadBlogs(index, sections.get(index).getConfig().getInt("group"));
                } else if (sections.get(i).getType() == 6) {
                    loadCategoryGrid(index, sections.get(index).getConfig().getInt("group"));
                } else if (sections.get(i).getType() == 7) {
                    loadSmartBanners(index, sections.get(index).getConfig().getInt("group"));
                } else if (sections.get(i).getType() == 3) {
                    loadFeaturedProducts(index, sections.get(index).getConfig().getInt("group"));
                } else if (sections.get(i).getType() == 4) {
                    // Recently viewed products come from the local database synchronously, so
                    // recentProducts is set before this slot is marked and before any build can
                    // see it.
                    loadRecentlyViewed();
                    // -1 marks a section that needs no remote data
                    sectionData.set(index, -1);
                    onSectionLoaded();
                } else if (sections.get(i).getType() == 8) {
                    sectionData.set(index, -1);
                    onSectionLoaded();
                } else if (sections.get(i).getType() == 2) {
                    loadFeaturedProducts(index, sections.get(index).getConfig().getInt("group"));
                } else if (sections.get(i).getType() == 9) {
                    loadSimpleList(index, sections.get(index).getConfig().getInt("group"));
                } else {
                    // A type this screen does not know shows nothing and waits for nothing.
                    sectionData.set(index, -1);
                    onSectionLoaded();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A failed fetch is answered with an empty list, so the slot is still filled and the page can
     * build.
     */
    private void loadSimpleList(final int index, int groupId) {

        ParseDataLoader.fetchSimpleList(new ResultCallback<List<BlogItem>>() {
            @Override
            public void onSuccess(List<BlogItem> result) {
                sectionData.set(index, result);
                onSectionLoaded();
            }

            @Override
            public void onError(String error) {
                onSuccess(new ArrayList<BlogItem>());
            }
        }, groupId);
    }

    /**
     * Fills the slider slot; errors become an empty list, as in the other loaders.
     */
    private void loadSlider(final int index, int groupId) {

        ParseDataLoader.fetchFeaturedSliders(new ResultCallback<List<BlogItem>>() {
            @Override
            public void onSuccess(List<BlogItem> result) {
                sectionData.set(index, result);
                onSectionLoaded();
            }

            @Override
            public void onError(String error) {
                onSuccess(new ArrayList<BlogItem>());
            }
        }, groupId);
    }

    /**
     * Fills the blog slot; an error is passed to onSuccess as an empty list.
     */
    private void loadBlogs(final int index, int groupId) {
        pendingLoads++;
        ParseDataLoader.fetchBlogs(new ResultCallback<List<BlogItem>>() {
            @Override
            public void onSuccess(List<BlogItem> result) {
                sectionData.set(index, result);
                onSectionLoaded();
            }

            @Override
            public void onError(String error) {
                onSuccess(new ArrayList<BlogItem>());
            }
        }, groupId);
    }

    /**
     * Fills the category grid slot; an error becomes an empty list, so a grid section never blocks
     * the build.
     */
    private void loadCategoryGrid(final int index, int groupId) {

        ParseDataLoader.fetchCategoryGrid(new ResultCallback<List<BlogItem>>() {
            @Override
            public void onSuccess(List<BlogItem> result) {
                sectionData.set(index, result);
                onSectionLoaded();
            }

            @Override
            public void onError(String error) {
                onSuccess(new ArrayList<BlogItem>());
            }
        }, groupId);
    }

    private void loadFeaturedProducts(final int index, int groupId) {

        // One product request is made per promoted category. The section's slot is filled only
        // when every category has answered; a failed category answers with no products.
        ParseDataLoader.fetchPromotedCategories(new ResultCallback<List<Category>>() {
            @Override
            public void onSuccess(List<Category> result) {
                // Kept so each product callback can tell when the last category has answered.
                final List<Category> promotedCategories = result;
                final List<ProductGroup> productGroups = new ArrayList<>();
                for (final Category category : result) {
                    // Every category asks only for the first page, sorted by "salePrice".
                    int page = 1;

                    ParseDataLoader.loadCategoryProducts(category, page, "salePrice", new ResultCallback<List<Product>>() {
                        @Override
                        public void onSuccess(List<Product> result) {

                            // Each group is capped at the category's product count. Example: a
                            // count of 5 with 8 products returned keeps the first 5; 3 returned
                            // are kept as they are.
                            if (result.size() > category.getProductCount()) {
                                result = result.subList(0, category.getProductCount());
                            }
                            productGroups.add(new ProductGroup(category.getName(), result, category.getSort()));
                            // Answers can arrive in any order, so the groups are sorted by
                            // ProductGroup's own ordering once the count matches, before the slot
                            // is filled. Example: with 3 categories, the slot is set only when the
                            // third answer arrives.
                            if(productGroups.size() == promotedCategories.size()) {
                                Collections.sort(productGroups);
                                sectionData.set(index, productGroups);
                                onSectionLoaded();
                            }

                        }

                        @Override
                        public void onError(String error) {
                            onSuccess(new ArrayList<Product>());
                        }
                    });
                }
                // With no promoted category there is nothing to wait for.
                if (result.isEmpty()) {
                    sectionData.set(index, productGroups);
                    onSectionLoaded();
                }
            }

            @Override
            public void onError(String error) {
                onSuccess(new ArrayList<Category>());
            }
        }, groupId);
    }

    /**
     * Fills the smart banner slot; an error becomes an empty list, so the section still counts as
     * loaded.
     */
    private void loadSmartBanners(final int index, int groupId) {
        ParseDataLoader.fetchSmartBanners(new ResultCallback<List<BlogItem>>() {
            @Override
            public void onSuccess(List<BlogItem> result) {
                sectionData.set(index, result);
                onSectionLoaded();
            }

            @Override
            public void onError(String error) {
                onSuccess(new ArrayList<BlogItem>());
            }
        }, groupId);
    }

    /**
     * The query returns products oldest first by timestamp, and reversing makes them newest first.
     * Example: timestamps 100, 200, 300 become 300, 200, 100.
     */
    private void loadRecentlyViewed() {
        // If the database does not open, recentProducts keeps its previous value, which is null on
        // the first load, and the recently viewed section then adds nothing.
        if (cartDb.openDatabase()) {
            recentProducts = CartRepository.queryProducts(" ORDER BY timestamp ASC", cartDb);
            if (recentProducts.size() != 0) {
                if (recentProducts.size() > 0) {
                    Collections.reverse(recentProducts);
                    if (recentProducts.size() > 10)
                        recentProducts.subList(0, 9);
                } else {
                    Log.e("Products available:", "0");
                }
            }
        } else {
            Log.e("Products available:", "0");
        }
    }

    /**
     * The drawer's content is a HomeDrawerFragment added into the drawer's LinearLayout; the
     * transaction is committed asynchronously.
     */
    private void setupDrawerFragment() {

        drawerFragment = HomeDrawerFragment.newInstance(HomeActivity.this);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.drawer_linearlayout, drawerFragment, null);
        fragmentTransaction.commit();
    }

    /**
     * Runs only when the network check in onCreate passes. The title is blanked, and action bar
     * setup errors are logged without stopping the rest.
     */
    private void setupToolbar() {

        toolbar = (Toolbar) findViewById(R.id.home_toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.mipmap.ic_menu_white));
        toolbar.setTitle("");
        try {
            setSupportActionBar(toolbar);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ViewUtils.setStatusBarColor(this, getResources().getColor(R.color.primary_color_dark));
        // The navigation icon opens the drawer directly; there is no drawer toggle.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(drawerContainer);

            }
        });
    }

    /**
     * The only button dismisses the dialog and finishes the activity, so offline the home screen
     * always closes once the user taps Ok.
     */
    private void showNoInternetDialog() {
        final MessageDialog dialog = new MessageDialog(this);

        dialog.setMessage("We're having trouble connecting to internet. Make sure your internet connection works fine.");
        dialog.setTitle("Warning:");
        dialog.setPositiveButton("Ok", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                HomeActivity.this.finish();
            }
        });
        dialog.show();
    }

    /**
     * Shows 0 when the database cannot be opened; otherwise the count comes from CartRepository.
     */
    void updateCartBadge() {
        int cartCount = 0;
        if (cartDb.openDatabase()) {
            cartCount = CartRepository.getCartCount(cartDb);
        }
        cartBadgeView.setText(String.valueOf(cartCount));
    }
}
