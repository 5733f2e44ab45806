/*
 * Shows one product's detail screen. The product comes from a deep-link id, an intent extra, or
 * the copy already held in AppState, and bindProduct then fills in the name, prices, vendor,
 * description, image pager, variant dropdowns and buy buttons. Variant choices come back through
 * the dropdown adapter's listener. On WooCommerce they pick a variant id; on Shopify they look up
 * the chosen combination to reset price and stock, and either path may redraw the buttons. The
 * fields inStock, basePrice and baseListPrice carry state between these steps. Cart and wishlist
 * state sits in a local database reached through CartRepository, and the buttons and cart badge
 * are refreshed on resume.
 */
package com.qualaro.triya.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.qualaro.customviewpager.SlowViewPager;
import com.qualaro.customviews.CustomRatingBar;
import com.qualaro.customviews.FontTextView;
import com.qualaro.data.AppSettings;
import com.qualaro.data.AppState;
import com.qualaro.data.OptionValue;
import com.qualaro.data.Product;
import com.qualaro.data.ProductOption;
import com.qualaro.horizontalview.CustomLinearLayoutManager;
import com.qualaro.triya.R;
import com.qualaro.triya.adapter.IndicatorAdapter;
import com.qualaro.triya.adapter.ProductPagerAdapter;
import com.qualaro.triya.adapter.DropDownVariantAdapter;
import com.qualaro.triya.data.ParseDataLoader;
import com.qualaro.triya.data.ResultCallback;
import com.qualaro.triya.database.CartRepository;
import com.qualaro.triya.database.NotificationDbHelper;
import com.qualaro.triya.utils.AnalyticsTracker;
import com.qualaro.triya.utils.ViewUtils;
import com.qualaro.triya.view.MessagePopup;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import lib.ui.dialog.MessageDialog;

public class ProductDetailsActivity extends AppCompatActivity {

    FontTextView productNameText, retailPriceText, sellingPriceText, vendorText;
    FontTextView discountText, addCartText, addCartSecondaryText;
    /**
     * Database helper passed to every CartRepository call for the cart, wishlist and badge-count
     * queries.
     */
    NotificationDbHelper cartDb;
    ListView variantsListView;

    SlowViewPager viewPager;
    RecyclerView indicatorList;

    LinearLayout variantsLayout, relatedProductsLayout;
    Product product;
    CustomRatingBar ratingBar;

    ObservableScrollView scrollView;
    FrameLayout scrollIdentifierLayout;

    /**
     * Written only by restoreVariantSelection: true when the chosen option combination matches an
     * entry in getCategoryNames. Only non-WooCommerce platforms read it in updateBuyButtons.
     */
    boolean inStock;
    LinearLayout buyButton;
    LinearLayout secondaryBuyButton;
    FrameLayout secondaryBtnLayout;

    PagerAdapter pagerAdapter;
    IndicatorAdapter indicatorAdapter;

    Intent intent;
    FrameLayout checkoutButtonLayout;

    /**
     * Reset to false at the start of updateBuyButtons and set to true only when CartRepository
     * reports the current variant already in the cart.
     */
    boolean inCart;
    String productId;
    FrameLayout parentLayout;

    /**
     * Starts true and turns false once the progress dialog is dismissed.
     */
    boolean progressShowing = true;
    OptionValue selectedVariant = null;
    View progressView;
    MessageDialog progressDialog;

    Uri dataUri;
    boolean inWishlist = false;
    ImageView wishButton;
    /**
     * Prices read from the product when it is bound, before any Shopify variant overwrites them.
     * restoreVariantSelection copies them back first, so a selection with no match falls back to
     * the product's own prices.
     */
    Float basePrice = (float) 0;
    Float baseListPrice = (float) 0;
    /**
     * View handed to MessagePopup when validateSelection shows its messages.
     */
    View popupView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_product_details);

        wishButton = (ImageView) findViewById(R.id.wish_button);
        productNameText = (FontTextView) findViewById(R.id.product_name);
        retailPriceText = (FontTextView) findViewById(R.id.retail_price_textview);
        sellingPriceText = (FontTextView) findViewById(R.id.selling_price_textview);
        vendorText = (FontTextView) findViewById(R.id.vendor_textview);
        discountText = (FontTextView) findViewById(R.id.discount_textview);
        addCartText = (FontTextView) findViewById(R.id.add_cart_textview);
        addCartSecondaryText = (FontTextView) findViewById(R.id.add_cart_secondary_textview);
        viewPager = (SlowViewPager) findViewById(R.id.viewpager);
        indicatorList = (RecyclerView) findViewById(R.id.viewpager_indicator_list);
        variantsListView = (ListView) findViewById(R.id.variants_listview);
        variantsLayout = (LinearLayout) findViewById(R.id.variants_layout);
        ratingBar = (CustomRatingBar) findViewById(R.id.rating_bar);
        relatedProductsLayout = (LinearLayout) findViewById(R.id.related_products_layout);
        scrollIdentifierLayout = (FrameLayout) findViewById(R.id.scroll_identifier_layout);
        checkoutButtonLayout = (FrameLayout) findViewById(R.id.checkout_button_layout);
        secondaryBtnLayout = (FrameLayout) findViewById(R.id.secondary_btn_layout);
        buyButton = (LinearLayout) findViewById(R.id.buy_button);
        secondaryBuyButton = (LinearLayout) findViewById(R.id.secondary_buy_button);
        scrollView = (ObservableScrollView) findViewById(R.id.scroll_view);
        parentLayout = (FrameLayout) findViewById(R.id.parent_product_details_layout);
        popupView = findViewById(R.id.popup_view);
        // The parent layout's foreground drawable starts fully transparent.
        parentLayout.getForeground().setAlpha(0);

        LinearLayout shareLayout = (LinearLayout) findViewById(R.id.share);
        LinearLayout secondaryShareLayout = (LinearLayout) findViewById(R.id.share_secondary);
        // The progress wheel is shown inside a dialog while a product is being fetched.
        // progressShowing follows whether that dialog is still up.
        progressView = LayoutInflater.from(this).inflate(R.layout.template_progress_wheel, null);
        progressShowing = true;
        progressDialog = new MessageDialog(this).setContentView(progressView);

        intent = getIntent();
        // Stays empty until it is read from the deep link or the intent extra.
        productId = "";
        cartDb = new NotificationDbHelper(this);

        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismissing the progress dialog marks loading as over and reveals the secondary
                // button bar.
                progressShowing = false;
                secondaryBtnLayout.setVisibility(View.VISIBLE);
            }
        });
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareProduct();
            }
        });
        secondaryShareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareProduct();
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the dot indicator in step with the page the user swipes to.
                // setupImageSlider creates indicatorAdapter only for galleries with two or more
                // images.
                indicatorAdapter.setSelectedPosition(position);
                indicatorAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        scrollView.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
                // Every scroll step rechecks whether the marker has scrolled into view, which
                // toggles the floating checkout bar.
                updateCheckoutButton();
            }

            @Override
            public void onDownMotionEvent() {

            }

            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {

            }
        });
        // The toolbar and cart badge are set up before any product loads, so they appear at once.
        ViewUtils.setupToolbar(this);
        updateCartBadge();
        // When offline nothing is fetched, and the error dialog closes the screen.
        if (ViewUtils.isNetworkConnected(this)) {
            dataUri = getIntent().getData();

            if (dataUri != null) {
                // A deep link ending in ?id=123 gives productId "123". A link without an id
                // parameter gives null, and the connection error dialog is shown instead.
                productId = dataUri.getQueryParameter("id");

                if (productId != null) {
                    // The fetch runs asynchronously. On success the product is stored, bound, and
                    // the progress dialog is closed.
                    ParseDataLoader.fetchProduct("productId", productId, new ResultCallback<Product>() {
                        @Override
                        public void onSuccess(Product results) {
                            product = results;
                            bindProduct();
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onError(String error) {
                            // A failed fetch shows "Product not found", and tapping Ok leaves the
                            // screen through onBackPressed.
                            final MessageDialog dialog = new MessageDialog(ProductDetailsActivity.this);
                            dialog.setMessage("Product not found");
                            dialog.setTitle("Message:");
                            dialog.setPositiveButton("Ok", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    onBackPressed();
                                }
                            });
                            dialog.show();
                        }
                    });

                } else  {
                    showConnectionError();
                }
                // Shown right after the fetch starts; the success callback dismisses it.
                progressDialog.show();
            } else {
                // Second source: an id passed as an intent extra, fetched the same way as the
                // deep-link id.
                if (intent.hasExtra("productId")) {
                    productId = intent.getStringExtra("productId");

                    ParseDataLoader.fetchProduct("productId", productId, new ResultCallback<Product>() {
                        @Override
                        public void onSuccess(Product results) {
                            product = results;
                            bindProduct();
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onError(String error) {
                            final MessageDialog dialog = new MessageDialog(ProductDetailsActivity.this);
                            dialog.setMessage("Product not found");
                            dialog.setTitle("Message:");
                            dialog.setPositiveButton("Ok", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    onBackPressed();
                                }
                            });
                            dialog.show();
                        }
                    });
                    progressDialog.show();
                } else {
                    // Third source: the product already held in AppState. It is bound straight
                    // away, and no progress dialog is shown.
                    product = AppState.getSelectedProduct();
                    bindProduct();
                    setupImageSlider();
                }
            }
        } else {
            showConnectionError();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.menu_overflow:
                // The popup is anchored to the view of the toolbar's overflow item.
                View view = findViewById(R.id.menu_overflow);
                PopupMenu popup = new PopupMenu(this, view);
                //Inflating the Popup using xml file
                popup.getMenuInflater()
                        .inflate(R.menu.menu_productdetails_popup, popup.getMenu());

                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.share_product:
                                // This share invites people to the app itself rather than to this
                                // product, and AppSettings.tempCode is appended to the message
                                // body.
                                Intent shareProduct = new Intent(android.content.Intent.ACTION_SEND);
                                shareProduct.setType("text/plain");
                                String shareBody = "I found this awesome shopping app. I am sure you would love it too. Click here to download" + AppSettings.tempCode;
                                shareProduct.putExtra(android.content.Intent.EXTRA_SUBJECT, "Inviting you to use " + AppSettings.appName);
                                shareProduct.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                                startActivity(Intent.createChooser(shareProduct, "Share via"));
                                break;

                            case R.id.view_cart:
                                Intent cartIntent = new Intent(ProductDetailsActivity.this, CartActivity.class);
                                cartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                cartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                cartIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                cartIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(cartIntent);
                                break;
                        }
                        Log.d("Clicked", "Menu Item clicked");
                        // Returning true marks every popup item click as handled.
                        return true;
                    }
                });
                popup.show();
                break;
        }
        // Every item, the overflow item included, also goes to the superclass so it gets the
        // default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true so the options menu is displayed; nothing is inflated here.
        return true;
    }

    @Override
    protected void onResume() {
        // The product may still be loading on the first resume, so the buttons are refreshed only
        // once it exists. Coming back from the cart then relabels them BUY NOW or VIEW IN CART as
        // needed.
        if(product != null)
            updateBuyButtons();
        updateCartBadge();
        super.onResume();
    }

    void bindProduct() {
        // The base prices are captured before setupVariants can let Shopify selections overwrite
        // the product's prices.
        basePrice = product.getRegularPrice();
        baseListPrice = product.getPrice();
        productNameText.setText(product.getName());
        vendorText.setText(product.getVendor());
        // The retail price always gets a strike-through; updatePrice decides whether it is visible
        // at all.
        retailPriceText.setPaintFlags(retailPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // The heart icon starts filled only if the database already lists this product in the
        // wishlist.
        if(CartRepository.isInWishlist(product.getProductId(), cartDb)) {
            inWishlist = true;
            wishButton.setImageResource(R.mipmap.ic_favored);
        }
        // A positive getSalePrice value becomes the rating bar's score. Zero or less hides the
        // bar.
        if (product.getSalePrice() > 0) {
            ratingBar.setScore(product.getSalePrice());
            ratingBar.setVisibility(View.VISIBLE);
        }
        else {
            ratingBar.setVisibility(View.GONE);
        }

        // The toggle follows the inWishlist flag rather than querying the database again. In each
        // direction it updates the icon, the database, analytics and a toast.
        wishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!inWishlist) {
                    wishButton.setImageResource(R.mipmap.ic_favored);
                    CartRepository.addToWishlist(product, cartDb);
                    inWishlist = true;
                    AnalyticsTracker.trackAddedToWishlist(product.getName());
                    Toast.makeText(ProductDetailsActivity.this, "Item added to Wishlist", Toast.LENGTH_SHORT).show();
                } else {
                    CartRepository.removeFromWishlist(product.getProductId(), cartDb);
                    wishButton.setImageResource(R.mipmap.ic_favorite);
                    inWishlist = false;
                    AnalyticsTracker.trackRemovedFromWishlist(product.getName());
                    Toast.makeText(ProductDetailsActivity.this, "Item removed from Wishlist", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Prices and variant dropdowns are set up before the buttons. syncCart then writes the
        // newly bound product to the database, and updateCheckoutButton sets the floating bar's
        // first visibility.
        updatePrice();
        setupVariants();
        updateBuyButtons();
        setupImageSlider();
        loadDescription();
        syncCart();
        updateCheckoutButton();
        relatedProductsLayout.setVisibility(View.GONE);


        // This replaces the vendor text set above: a null vendor or the literal string "null"
        // shows "-".
        if(product.getVendor() != null && !product.getVendor().equals("null")) {
            vendorText.setText(product.getVendor());
        } else {
            vendorText.setText("-");
        }

        // Any exception from dismissing is ignored, so binding finishes whichever path loaded the
        // product.
        try {
            progressDialog.dismiss();
        } catch (Exception e) {

        }
    }

    private void loadDescription() {
        WebView descWebView = (WebView) findViewById(R.id.desc_webview);
        // The viewport meta tag makes the description's HTML scale to the device width.
        String headerTag = "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\" /> ";

        // The description is treated as raw HTML, prefixed with the viewport tag, and loaded as
        // UTF-8 text/html.
        descWebView.loadData(headerTag + product.getDescription(), "text/html", "utf-8");
    }

    private void updatePrice(){
        // The struck-through price is hidden when getPrice equals getRegularPrice, is zero, or is
        // below it; then only the regular price shows. For example, price 0 and regular 150 show
        // just "150" after the currency string.
        if (product.getPrice().floatValue() == product.getRegularPrice().floatValue() || product.getPrice() == 0 || product.getPrice() < product.getRegularPrice()) {
            retailPriceText.setVisibility(View.GONE);
            sellingPriceText.setText(getResources().getString(R.string.currency) + product.getRegularPrice().toString());
            discountText.setVisibility(View.GONE);
        } else {
            // In this branch getPrice is above getRegularPrice. The higher getPrice is shown
            // struck through as the retail price, and getRegularPrice as the selling price.
            Float price = product.getPrice();
            Float regularPrice = product.getRegularPrice();

            DecimalFormat format = new DecimalFormat("#");
            format.setRoundingMode(RoundingMode.CEILING);
            retailPriceText.setVisibility(View.VISIBLE);
            discountText.setVisibility(View.VISIBLE);
            retailPriceText.setText(getResources().getString(R.string.currency) + price.toString());
            sellingPriceText.setText(getResources().getString(R.string.currency) + regularPrice.toString());

            // With price 199 and regular 150, (49 / 199) * 100 is about 24.62. The "#" pattern
            // with CEILING rounds this up to 25, so the text reads "(25% Off)".
            Float discountFloat = ((price - regularPrice)/ price)*100;
            String discount = format.format(discountFloat);
            discountText.setText("(" + discount + "% Off)");
        }
    }

    private void updateCheckoutButton() {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

        Rect visibleRect = new Rect();
        // getDrawingRect includes the current scroll offset, so visibleRect.bottom is the lowest
        // content y now on screen.
        scrollView.getDrawingRect(visibleRect);

        // The checkout bar shows only while the scroll marker lies below the visible area and no keyboard is open
        if (!(scrollIdentifierLayout.getY() < visibleRect.bottom) && !inputMethodManager.isAcceptingText()) {
            checkoutButtonLayout.setVisibility(View.VISIBLE);
        }
        else {
            checkoutButtonLayout.setVisibility(View.GONE);
        }
    }

    /**
     * On Shopify the inStock field is set only by restoreVariantSelection. Until a matching
     * variant is picked, the buttons stay in the "Product Unavailable" state whatever
     * product.getInStock() says. On WooCommerce product.getInStock() alone decides.
     */
    private void updateBuyButtons() {
        // inCart starts false on every call and becomes true only on the in-stock, already-in-cart
        // path.
        inCart = false;
        if (!inStock && !AppSettings.platform.equals("WooCommerce")) {
            addCartText.setText("Product Unavailable");
            addCartSecondaryText.setText("Product Unavailable");
            secondaryBuyButton.setBackgroundColor(getResources().getColor(R.color.out_of_stock_color));
            buyButton.setBackgroundColor(getResources().getColor(R.color.out_of_stock_color));
            // These empty listeners replace any earlier add-to-cart listener, so tapping an
            // unavailable product does nothing.
            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            secondaryBuyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        } else {
            // Past the first check, product.getInStock() decides between a working button and an
            // out-of-stock one.
            if (product.getInStock()) {
                addCartText.setText("BUY NOW");
                addCartSecondaryText.setText("BUY NOW");
                secondaryBuyButton.setBackgroundColor(getResources().getColor(R.color.buy_button_color));
                buyButton.setBackgroundColor(getResources().getColor(R.color.buy_button_color));
                // A variant already in the cart is relabelled VIEW IN CART. A tap still goes
                // through validateSelection, which then offers the cart dialog instead of adding
                // the item again.
                if (CartRepository.isVariantInCart(product, cartDb)){
                    inCart = true;
                    addCartText.setText("VIEW IN CART");
                    addCartSecondaryText.setText("VIEW IN CART");
                } else
                    inCart = false;

                // The inline button and the floating button share the same validate-then-add path.
                buyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (validateSelection()) {
                            addToCart();
                        }
                    }
                });
                secondaryBuyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (validateSelection()) {
                            addToCart();
                        }
                    }
                });

            } else {
                addCartText.setText("Out of stock");
                addCartSecondaryText.setText("Out of stock");
                secondaryBuyButton.setBackgroundColor(getResources().getColor(R.color.out_of_stock_color));
                buyButton.setBackgroundColor(getResources().getColor(R.color.out_of_stock_color));
                // These no-op listeners clear any working listener left from an earlier in-stock
                // state.
                buyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                secondaryBuyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
        }
    }

    /**
     * Null or empty options hide the variants section. Selections are applied only when
     * AppSettings.platform is "WooCommerce" or "Shopify"; any other value ignores them.
     */
    void setupVariants() {
        if(product.getOptions() == null) {
            variantsLayout.setVisibility(View.GONE);
        } else if (product.getOptions().size() > 0) {
            variantsLayout.setVisibility(View.VISIBLE);
            DropDownVariantAdapter adapter = new DropDownVariantAdapter(this, product.getOptions());
            variantsListView.setAdapter(adapter);
            // The adapter reports each dropdown change with that option's index. The index is used
            // to set or clear that option's default value, and allVariantsSelected later reads
            // those defaults.
            adapter.setListener(new DropDownVariantAdapter.VariantSelectionListener() {
                @Override
                public void onVariantSelected(ProductOption option, OptionValue selectedVariant, int selectedPosition) {
                    // WooCommerce records the chosen default and, once every option is chosen,
                    // the variant, so the buttons can tell one already in the cart. Price and
                    // stock are not recomputed here.
                    if(AppSettings.platform.equals("WooCommerce")) {
                        if(option != null && selectedVariant != null) {
                            product.getOptions().get(selectedPosition).setDefaultOption(selectedVariant);
                            if(allVariantsSelected()) {
                                // Only once every option has a choice does this build the summary
                                // and pick the variant id. The buttons are then redrawn to show
                                // whether that exact variant is already in the cart.
                                collectSelectedOptions();
                                updateBuyButtons();
                            }
                        } else {
                            // Clearing a choice clears both the option summary and that option's
                            // default.
                            product.setOptionSummary("");
                            product.getOptions().get(selectedPosition).setDefaultOption(null);
                        }
                    } else if (AppSettings.platform.equals("Shopify")) {
                        if(option != null && selectedVariant != null) {
                            product.getOptions().get(selectedPosition).setDefaultOption(selectedVariant);
                            // The combination is looked up to set the prices and inStock, and
                            // updatePrice then redraws the prices from the new values.
                            restoreVariantSelection();
                            updatePrice();
                        } else {
                            // When a choice is cleared, the prices are redrawn before the default
                            // is removed. They show whatever the last restoreVariantSelection call
                            // left, or the base prices if it never ran.
                            updatePrice();
                            product.setOptionSummary("");
                            product.getOptions().get(selectedPosition).setDefaultOption(null);
                        }
                    }


                }
            });
            adapter.notifyDataSetChanged();
            ViewUtils.setListViewHeightBasedOnChildren(variantsListView);
        } else {
            variantsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Null gallery URLs become a one-item list holding getImageUrl(), so the pager always has at least one
     * page. The dot indicator appears only for two or more pages.
     */
    private void setupImageSlider() {
        try {
            if(product.getGalleryUrls() == null) {
                List<String> imageList = new ArrayList<String>();
                imageList.add(product.getImageUrl());
                product.setGalleryUrls(imageList);
            }

            if (product.getGalleryUrls().size() > 1) {
                indicatorList.setVisibility(View.VISIBLE);
                CustomLinearLayoutManager customLinearLayoutManager = new CustomLinearLayoutManager(this,
                        LinearLayoutManager.HORIZONTAL, false);
                customLinearLayoutManager.setAutoMeasureEnabled(true);
                indicatorList.setLayoutManager(customLinearLayoutManager);
                // The number of dots equals the gallery size, and the first page starts
                // highlighted; onPageSelected moves the highlight as pages change.
                indicatorAdapter = new IndicatorAdapter(this);
                indicatorAdapter.setSelectedPosition(0);
                indicatorAdapter.setItemCount(product.getGalleryUrls().size());
                indicatorList.setAdapter(indicatorAdapter);
            } else {
                indicatorList.setVisibility(View.GONE);
            }
            // The pager adapter receives the whole product. Any exception while building the
            // slider is printed, and the pager keeps its previous adapter.
            pagerAdapter = new ProductPagerAdapter(this, product);
            viewPager.setAdapter(pagerAdapter);
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Joins every option's chosen label into the "Red / M" form that getCategoryNames uses, then
     * hands it to selectVariant. It is reached only after allVariantsSelected is true: from the
     * WooCommerce listener after that check, and from addToCart after validateSelection.
     */
    private void collectSelectedOptions() {
        String selectedOption = "";

        if(allVariantsSelected()) {
            for (ProductOption option: product.getOptions()) {
                selectedOption += " " + option.getDefaultOption().getLabel() + " /";
            }
        }
        // For labels Red and M the built string is " Red / M /", of length 10. substring(1, 8)
        // drops the leading space and the final " /", which gives "Red / M".
        selectedOption = selectedOption.substring(1, selectedOption.length()-2).trim();

        selectVariant(selectedOption);
    }

    /**
     * getSizes is read at the same index as getCategoryNames. There is no break, so if several
     * labels are equal, the last match sets the variant id and option summary.
     */
    private void selectVariant(String selectedOption) {
        // If no name matches the summary, the variant id and option summary keep their earlier
        // values.
        for(int i = 0; i < product.getCategoryNames().size(); i++) {
            if (product.getCategoryNames().get(i).equals(selectedOption)) {
                product.setVariantId(product.getSizes().get(i));
                product.setOptionSummary(selectedOption);
            }
        }
    }

    private void restoreVariantSelection() {
        // It starts from inStock false and the base prices, so a combination with no match falls
        // back to the product's own prices and the unavailable state.
        inStock = false;
        product.setRegularPrice(basePrice);
        product.setPrice(baseListPrice);
        String selectedOption = "";

        if(allVariantsSelected()) {
            for (ProductOption option: product.getOptions()) {
                selectedOption += " " + option.getDefaultOption().getLabel() + " /";
            }
            // The string stays empty when any option is still unchosen.
            selectedOption = selectedOption.substring(1, selectedOption.length()-2);
        }

        // At the first name equal to the summary, the variant counts as in stock and the buttons
        // are redrawn. getPrices and getSalePrices at that same index then become the regular
        // price and list price.
        for(int i = 0; i < product.getCategoryNames().size(); i++) {
            if (product.getCategoryNames().get(i).equals(selectedOption)) {
                inStock = true;
                product.setOptionSummary(selectedOption);
                updateBuyButtons();
                product.setRegularPrice(product.getPrices().get(i));
                product.setPrice(product.getSalePrices().get(i));
                break;
            }
        }

        // A complete combination with no match also redraws the buttons, now showing Product
        // Unavailable. An incomplete one leaves them as they were.
        if(selectedOption.length() > 0 && !inStock) {
            updateBuyButtons();
        }
    }

    private boolean validateSelection() {
        MessagePopup messagePopup;
        messagePopup = new MessagePopup();
        // The checks run in order: product not in stock, then any option without a choice, then
        // variant already in the cart. The first that fails shows its message and returns false.
        // The first two show the same text.
        if(!product.getInStock()) {
            messagePopup.show(parentLayout, ProductDetailsActivity.this, popupView, "Message:", "Kindly select an option before adding to cart");
            messagePopup.setDismissListener(new MessagePopup.DismissListener() {
                @Override
                public void onDismiss() {
                }
            });
            return false;
        } else if(!allVariantsSelected()) {
            messagePopup.show(parentLayout, ProductDetailsActivity.this, popupView, "Message:", "Kindly select an option before adding to cart");
            messagePopup.setDismissListener(new MessagePopup.DismissListener() {
                @Override
                public void onDismiss() {
                }
            });
            return false;
        } else if (CartRepository.isVariantInCart(product, cartDb)) {
            // When the variant is already in the cart, the user is offered the cart instead of
            // adding a duplicate.
            showAlreadyInCartDialog();
            return false;
        }
        return true;
    }

    /**
     * Empty options give true. An option counts as unchosen when it has no default.
     */
    private boolean allVariantsSelected() {
        for(ProductOption option : product.getOptions()) {
            if(option.getDefaultOption() == null) {
                return false;
            }
        }
        return true;
    }

    public void syncCart() {
        // Runs on every bind. A stored row with the same product id is deleted and inserted again,
        // so the stored copy matches the latest bind. If the database will not open, only an error
        // is logged.
        if(cartDb.openDatabase()) {
            if (!CartRepository.containsProduct(product.getProductId(), cartDb)) {   //If does not exist already
                CartRepository.insertProduct(product, cartDb);
            } else {
                CartRepository.deleteProduct(product.getProductId(), cartDb);
                CartRepository.insertProduct(product, cartDb);
            }
        } else {
            Log.e("Error:", "Sqlite");
        }
    }

    /**
     * Null options clear the variant id and option summary. An empty options list leaves both as they were.
     */
    private void addToCart() {
        // A non-empty options list fills in the variant id and summary from the chosen labels.
        // Null options clear them.
        if(product.getOptions() != null) {
            if(product.getOptions().size() > 0)
                collectSelectedOptions();
        } else {
            product.setVariantId("");
            product.setOptionSummary("");
        }
        // Only a successful add opens the cart and refreshes the badge. The analytics event below
        // is sent either way.
        if(CartRepository.addToCart(product, cartDb)) {
            Intent intent = new Intent(this, CartActivity.class);
            startActivity(intent);
            updateCartBadge();
        }
        AnalyticsTracker.trackAddedToCart(product.getName());
    }

    private void showAlreadyInCartDialog() {
        final MessageDialog dialog = new MessageDialog(this);
        dialog.setTitle("Oops:");
        dialog.setMessage("This product with the same variant already exist in your cart. Do you want to goto cart to Checkout?");
        // Ok closes the dialog and opens the cart with CLEAR_TOP and CLEAR_TASK set. Cancel only
        // closes the dialog.
        dialog.setPositiveButton("Ok", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                Intent intent = new Intent(ProductDetailsActivity.this, CartActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        dialog.setNegativeButton("Cancel", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void shareProduct() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // The body joins the name, base URL and link, for example "Check out X on Y! Z".
        String body = "Check out " + product.getName() + " on " + AppSettings.appName + "! " + product.getLink();
        // Only EXTRA_TEXT is set here, with no subject, unlike the invite share in the overflow
        // menu.
        shareIntent.putExtra(Intent.EXTRA_TEXT, body);
        startActivity(Intent.createChooser(shareIntent, "Share via"));
    }

    void updateCartBadge() {
        // The badge shows 0 when the database cannot be opened. Any exception is printed and skips
        // the remaining steps. The cart button's listener is installed again on every call.
        int numOfItems = 0;
        try {
            if(cartDb.openDatabase()) {
                numOfItems = CartRepository.getCartCount(cartDb).intValue();
            }
            ((TextView)findViewById(R.id.badgeValueView)).setText(String.valueOf(numOfItems));
            ((ImageButton)findViewById(R.id.cartButton)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ProductDetailsActivity.this, CartActivity.class);
                    startActivity(intent);
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void showConnectionError() {
        // Ok closes the dialog and finishes the activity. It is shown both when offline and for a
        // deep link without an id.
        final MessageDialog dialog = new MessageDialog(this);
        dialog.setMessage("We're having trouble connecting to internet. Make sure your internet connection works fine.");
        dialog.setTitle("Warning:");
        dialog.setPositiveButton("Ok", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ProductDetailsActivity.this.finish();
            }
        });
        dialog.show();
    }
}
