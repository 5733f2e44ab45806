/*
 * Shows one product's detail screen and lets the user choose options, add the product to the
 * wishlist, add it to the cart or buy it at once. The product comes either from a background fetch
 * keyed by the "productId" extra, or from AppState's selected product, which is shown at once and
 * then fetched again; each result goes through showProduct, which fills the prices, options,
 * details, description, attributes, discounts and gallery. Option callbacks change the shared
 * product's default values and choices, and prices are rebuilt from the productPrice base. The
 * loaded flag keeps the share, wishlist, add-to-cart and buy-now clicks inert until the fetch has
 * finished. Buying runs a chain of WebView loads: a store page, then a post of the JSON payload
 * from buildOptionString, then BrowserActivity on the cart URL.
 */
package com.qualaro.triya.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.qualaro.customviewpager.IndicatorAdapter;
import com.qualaro.customviewpager.SlowViewPager;
import com.qualaro.data.AppSettings;
import com.qualaro.data.AppState;
import com.qualaro.data.OptionValue;
import com.qualaro.data.ProductOption;
import com.qualaro.data.Product;
import com.qualaro.horizontalview.CustomLinearLayoutManager;
import com.qualaro.triya.R;
import com.qualaro.triya.adapter.DiscountAdapter;
import com.qualaro.triya.adapter.ExtraDetailsAdapter;
import com.qualaro.triya.adapter.ProductPagerAdapter;
import com.qualaro.triya.adapter.SpecificationAdapter;
import com.qualaro.triya.adapter.VariantAdapter;
import com.qualaro.triya.data.ProductParser;
import com.qualaro.triya.database.CartRepository;
import com.qualaro.triya.database.NotificationDbHelper;
import com.qualaro.triya.utils.AnalyticsTracker;
import com.qualaro.triya.utils.ViewUtils;
import com.qualaro.triya.view.MessagePopup;
import com.qualaro.triya.view.ProgressWheelDialog;

import lib.ui.dialog.MessageDialog;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

/**
 * Fields are shared between the UI callbacks and ProductLoadTask, whose onPostExecute runs on the
 * main thread.
 */
public class KartRocketProductDetailsActivity extends AppCompatActivity {


    TextView productNameView, retailPriceView, sellingPriceView, descriptionView, discountView, rewardPriceView;
    ImageView wishButton;
    WebView buyNowWebView, descWebView;
    SlowViewPager viewPager;
    RecyclerView indicatorList;
    FrameLayout descriptionLineLayout, refundLineLayout;
    /**
     * Tracks the wishlist state: showProduct sets it true when CartRepository finds the product in
     * the wishlist, and each wish-button click flips it.
     */
    boolean isFavored = false;
    ImageButton cartButton, shareButton;
    LinearLayout descriptionLayout, contactLayout, buyNowLayout, variantsLayout;
    IndicatorAdapter indicatorAdapter;
    ProductPagerAdapter productAdapter;
    ProgressWheelDialog progressDialog;
    Product product;
    TextView buyButton, toolbarTitle;
    ListView variantsList, attributesList, discountList, extraDetailsList;
    /**
     * productId stays "" unless the launch intent carries a "productId" extra; source is passed on
     * to the product-viewed analytics event.
     */
    String productId, shareText = "", source;
    /**
     * Base price, taken from the product's regular price in showProduct before any option changes
     * it. applyDiscounts and the option callbacks rebuild the regular price from this value, so
     * option prices do not pile up. With a base of 500, a "+" option worth 50 gives 550; picking a
     * "-" option worth 50 instead gives 450, not 550 minus 50.
     */
    Float productPrice = 0f;
    /**
     * loadGallery decides whether showProduct rebuilds the image pager. loaded turns true when
     * ProductLoadTask finishes, whether or not a product was found, and until then the action
     * clicks do nothing.
     */
    boolean loadGallery, loaded = false;
    Intent intent;
    View progressView;
    int sslErrorCount = 1;
    /**
     * The option labelled "Dpo", taken out of the product's option list by setupVariants; its
     * chosen combination is written first into the checkout option string.
     */
    ProductOption dpoVariant = null;
    /**
     * Set by updateBuyButtons from CartRepository.isVariantInCart for the current product.
     */
    boolean inCart;
    NotificationDbHelper dbHelper;
    View popupView;
    FrameLayout parentLayout;
    ExtraDetailsAdapter extraDetailsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kart_rocket_product_details);

        wishButton = (ImageView) findViewById(R.id.wish_button);
        productNameView = (TextView) findViewById(R.id.product_name);
        retailPriceView = (TextView) findViewById(R.id.retail_price_textview);
        sellingPriceView = (TextView) findViewById(R.id.selling_price_textview);
        descriptionView = (TextView) findViewById(R.id.description_textview);
        discountView = (TextView) findViewById(R.id.discount_textview);
        viewPager = (SlowViewPager) findViewById(R.id.custom_viewpager);
        indicatorList = (RecyclerView) findViewById(R.id.viewpager_indicator_list);
        variantsList = (ListView) findViewById(R.id.variants_listview);
        variantsLayout = (LinearLayout) findViewById(R.id.variants_layout);
        buyNowLayout = (LinearLayout) findViewById(R.id.buynow_layout);
        cartButton = (ImageButton) findViewById(R.id.cart_button);
        shareButton = (ImageButton) findViewById(R.id.share);
        buyButton = (TextView) findViewById(R.id.tv_buy_button);
        descriptionLayout = (LinearLayout) findViewById(R.id.description_layout);
        contactLayout = (LinearLayout) findViewById(R.id.contact_layout);
        extraDetailsList = (ListView) findViewById(R.id.extra_details_list);
        attributesList = (ListView) findViewById(R.id.attributes_listview);
        discountList = (ListView) findViewById(R.id.discount_list);
        descWebView = (WebView) findViewById(R.id.desc_webview);
        rewardPriceView = (TextView) findViewById(R.id.reward_price);
        parentLayout = (FrameLayout) findViewById(R.id.parent_product_details_layout);
        popupView = findViewById(R.id.popup_view);
        refundLineLayout = (FrameLayout) findViewById(R.id.refund_line_layout);
        descriptionLineLayout = (FrameLayout) findViewById(R.id.description_line_layout);
        progressView = LayoutInflater.from(this).inflate(R.layout.template_progress_wheel, null);
        buyNowWebView = (WebView) findViewById(R.id.buynow_webview);
        progressDialog = new ProgressWheelDialog(this).setView(progressView);
        intent = getIntent();
        productId = "";
        // Starts the parent layout's foreground drawable fully transparent (alpha 0 of 255).
        parentLayout.getForeground().setAlpha(0);
        dbHelper = new NotificationDbHelper(KartRocketProductDetailsActivity.this);
        View progressView = LayoutInflater.from(this).inflate(R.layout.template_progress_wheel, null);
        progressDialog = new ProgressWheelDialog(this).setView(progressView);

        // Shrinks pages as they slide away from the centre: scale = | |position| - 1 |, and each
        // axis is sized 0.75 + scale / 4. The centred page (position 0) gets scale 1 and size 1.0.
        // A neighbour at position 1 or -1 gets scale 0 and size 0.75, and a page halfway, at 0.5,
        // gets 0.875.
        viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {

            @Override
            public void transformPage(View view, float position) {

                float scale = Math.abs(Math.abs(position) - 1);

                view.setScaleX(0.75f + (scale / 4));

                view.setScaleY(0.75f + (scale / 4));

            }

        });


        viewPager
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    public void onPageScrollStateChanged(int state) {
                    }

                    public void onPageScrolled(int position, float positionOffset,
                                               int positionOffsetPixels) {
                    }

                    // Keeps the indicator dot on the page in view; indicatorAdapter is created by
                    // setupImageGallery.
                    public void onPageSelected(int position) {
                        indicatorAdapter.setSelectedPosition(position);
                        indicatorAdapter.notifyDataSetChanged();
                    }
                });


        // Must run before showProduct, which writes the product name into toolbarTitle;
        // setupToolbar is where that view is looked up.
        setupToolbar();

        // Two launch paths. With a "productId" extra, nothing is shown until ProductLoadTask
        // returns, so the progress wheel covers the wait. Without it, the product chosen elsewhere
        // is shown at once from AppState, and ProductLoadTask, given no argument, fetches the same
        // product again by its id; showProduct then runs a second time with the fresh data.
        if (intent.getStringExtra("productId") != null) {
            productId = intent.getStringExtra("productId");
            source = intent.getStringExtra("source");
            progressDialog.show();
            loadGallery = true;
            new ProductLoadTask().execute(productId);
        } else {
            product = AppState.getSelectedProduct();
            source = intent.getStringExtra("source");
            // When the selected product already carries gallery URLs, they are cut down to a
            // one-item list holding its main image, and loadGallery is cleared so showProduct
            // skips setupImageGallery. With no gallery, the pager is built in showProduct.
            if (product.getGalleryUrls() != null) {
                loadGallery = false;
                ArrayList<String> images = new ArrayList<>();
                images.add(product.getImageUrl());
                product.setGalleryUrls(images);
            } else {
                loadGallery = true;
            }
            // shareText is set only in this path. When launched by id, the overflow-menu share
            // sends an empty link, while the share button uses the loaded product's link.
            shareText = product.getLink();
            showProduct(product);
            new ProductLoadTask().execute();
        }
        // Fills the cart badge with the stored cart count.
        updateCartBadge();
        setStatusBarColor(getResources().getColor(R.color.primary_color_dark));

        contactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent contact_intent = new Intent(KartRocketProductDetailsActivity.this, HelpActivity.class);
                startActivity(contact_intent);

            }
        });


        // Reads the product's link at click time, so in the launch-by-id path it uses the loaded
        // product rather than shareText.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loaded) {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    String shareContent = "I found this awesome product in " + AppSettings.appName + " app. I am sure you would love it too: " + product.getLink();
                    share.putExtra(Intent.EXTRA_SUBJECT, "Check out this new product");
                    share.putExtra(Intent.EXTRA_TEXT, shareContent);
                    startActivity(Intent.createChooser(share, "Share via"));
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the overflow item is handled: it opens a popup anchored to that item's view. Any
        // other item, and the overflow item after its popup opens, goes on to the superclass.
        switch (item.getItemId()) {
            case R.id.menu_overflow:
                View menuItemView = findViewById(R.id.menu_overflow);
                PopupMenu popupMenu = new PopupMenu(KartRocketProductDetailsActivity.this, menuItemView);
                MenuInflater inflater = popupMenu.getMenuInflater();
                inflater.inflate(R.menu.menu_productdetails_popup, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.share_product:
                                Intent share = new Intent(Intent.ACTION_SEND);
                                share.setType("text/plain");
                                String shareContent = "I found this awesome product in " + AppSettings.appName + " app. I am sure you would love it too: " + shareText;
                                share.putExtra(Intent.EXTRA_SUBJECT, "Check out this new product");
                                share.putExtra(Intent.EXTRA_TEXT, shareContent);
                                startActivity(Intent.createChooser(share, "Share via"));
                                break;
                            case R.id.view_cart:
                                Intent cart = new Intent(KartRocketProductDetailsActivity.this, CartActivity.class);
                                cart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                cart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                cart.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                cart.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(cart);
                                break;
                        }

                        Log.d("Clicked", "Menu Item clicked");
                        return true;
                    }
                });

                popupMenu.show();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Refreshes the buy buttons and the badge each time the screen returns, since the cart may
     * have changed elsewhere. product is still null while a launch by id is loading, hence the
     * check.
     */
    @Override
    protected void onResume() {

        if (product != null) {
            updateBuyButtons();
        }

        updateCartBadge();

        super.onResume();
    }

    /**
     * Fills every part of the screen from loadedProduct, and may run twice per launch (see
     * onCreate). All steps share one try block, so an exception in any step prints its trace and
     * skips the steps after it, leaving those parts as they were.
     */
    void showProduct(Product loadedProduct) {
        try {
            product = loadedProduct;
            AnalyticsTracker.trackProductViewed(product.getName(),
                    product.getProductId(), source);
            // Captured before updatePrices, whose applyDiscounts resets the regular price from
            // productPrice. Taking it afterwards would store a price that already includes option
            // prices.
            productPrice = product.getRegularPrice();
            toolbarTitle.setText(product.getName());
            productNameView.setText(product.getName());
            retailPriceView.setPaintFlags(retailPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            if (CartRepository.isInWishlist(product.getProductId(), dbHelper)) {
                isFavored = true;
                wishButton.setImageResource(R.mipmap.ic_favored);
            }

            // A new listener replaces the old one on each showProduct call. It toggles the
            // wishlist entry, the icon and isFavored, and does nothing until loaded is true.
            wishButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loaded) {
                        if (!isFavored) {
                            wishButton.setImageResource(R.mipmap.ic_favored);
                            CartRepository.addToWishlist(product, dbHelper);
                            Toast.makeText(KartRocketProductDetailsActivity.this, "Item added to wishlist", Toast.LENGTH_SHORT).show();
                            AnalyticsTracker.trackAddedToWishlist(product.getName());
                            isFavored = true;
                        } else {
                            CartRepository.removeFromWishlist(product.getProductId(), dbHelper);
                            wishButton.setImageResource(R.mipmap.ic_favorite);
                            AnalyticsTracker.trackRemovedFromWishlist(product.getName());
                            Toast.makeText(KartRocketProductDetailsActivity.this, "Item removed from wishlist", Toast.LENGTH_SHORT).show();
                            isFavored = false;

                        }
                    }
                }
            });
            // Order matters: setupAttributes runs before setupDescription, which hides the
            // attributes list again, so the description tab is the one open at first.
            // setupVariants also fills dpoVariant before any later click calls buildOptionString.
            updatePrices();
            setupVariants();
            syncCartItems();
            showRewardPrice();
            updateBuyButtons();
            buildDetails();
            setupAttributes();
            setupDescription();
            setupDiscountList();


            // Skipped when onCreate has already cut the gallery down to the main image.
            if (loadGallery) {
                setupImageGallery();
            }
            descriptionLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the rows of the extra-details list as maps with "Title" and "Value" keys for
     * ExtraDetailsAdapter. The rows are the product code from getSortKey, the availability from
     * getInStock, and a reward-points row from getModel.
     */
    private void buildDetails(){
        extraDetailsAdapter = new ExtraDetailsAdapter(this);
        ArrayList<HashMap<String, String>> extraDetails = new ArrayList<>();
        HashMap<String, String> details = new HashMap<>();

        details.put("Title", "Product Code");
        details.put("Value", product.getSortKey());
        extraDetails.add(details);

        details = new HashMap<>();
        details.put("Title", "Availability");

        if(product.getInStock())
            details.put("Value", "In Stock");
        else
            details.put("Value", "Out Of Stock");

        extraDetails.add(details);

        // getModel must be null or an integer string here. "5" adds a Reward Points row, while "0"
        // or null adds none. Text such as "A1" makes parseInt throw NumberFormatException, which
        // ends showProduct's remaining steps.
        if(product.getModel() != null && Integer.parseInt(product.getModel()) > 0) {
            details = new HashMap<>();
            details.put("Title", "Reward Points");
            details.put("Value", product.getModel());
            extraDetails.add(details);
        }


        extraDetailsAdapter.setItems(extraDetails);
        extraDetailsList.setAdapter(extraDetailsAdapter);
        // Fixes the list's height to the sum of its row heights, so every row shows without the
        // list scrolling on its own.
        setListViewHeight(extraDetailsList);

    }

    /**
     * The reward price comes from getCategory and is hidden when that value is null, "0" or the
     * text "null"; any other value is shown as it is.
     */
    private void showRewardPrice() {
        if (product.getCategory() == null || product.getCategory().equals("0") || product.getCategory().equals("null"))
            rewardPriceView.setVisibility(View.GONE);
        else
            rewardPriceView.setText("Price in reward points: " + product.getCategory());
    }

    /**
     * applyDiscounts first rebuilds the regular price. A struck-through retail price and a
     * discount appear only when getPrice is non-zero and differs from the regular price; getPrice
     * is then the retail figure and the regular price the selling one. The discount is rounded up:
     * retail 1000 and selling 850 give 15%, and retail 999 and selling 850 give 14.9...%, shown as
     * "(15% Off)". The "##.###" formatter prints at most three decimals and no trailing zeros, so
     * 12.50 prints as 12.5 and 10.0 as 10.
     */
    private void updatePrices() {

        applyDiscounts();
        NumberFormat formatter = new DecimalFormat("##.###");
        // Float.equals compares the boxed values, so equal prices take the else branch, as does a
        // getPrice of 0.
        if (!product.getPrice().equals(product.getRegularPrice()) && product.getPrice().floatValue() != 0) {
            Float mrp = product.getPrice();
            Float price = product.getRegularPrice();
            DecimalFormat decimalFormat = new DecimalFormat("#");
            decimalFormat.setRoundingMode(RoundingMode.CEILING);
            retailPriceView.setText(getResources().getString(R.string.currency) + formatter.format(mrp));
            sellingPriceView.setText(getResources().getString(R.string.currency) + formatter.format(price));
            Float discount = ((mrp - price) / mrp) * 100;
            discountView.setText("(" + decimalFormat.format(discount) + "% Off)");
        } else {

            retailPriceView.setVisibility(View.GONE);
            sellingPriceView.setText(getResources().getString(R.string.currency) + formatter.format(product.getRegularPrice()));
            discountView.setVisibility(View.GONE);
        }
    }


    /**
     * Resets the regular price to productPrice. Then, for each option marked multiple that has a
     * default value, it adds that value's price, or subtracts it when the value's group is "-".
     * Example: a base of 500 with one multiple option whose default costs 30 in group "-" gives
     * 470. Any option with a default, multiple or not, also hides the retail price and discount
     * views.
     */
    private void applyDiscounts() {

        product.setRegularPrice(productPrice);
        for (ProductOption option : product.getOptions()) {
            if (option.getDefaultOption() != null) {
                if (option.getMultiple()) {
                    if (option.getDefaultOption().getGroup().equals("-"))
                        product.setRegularPrice(product.getRegularPrice() - option.getDefaultOption().getPrice());
                    else
                        product.setRegularPrice(product.getRegularPrice() + option.getDefaultOption().getPrice());
                }
                retailPriceView.setVisibility(View.GONE);
                discountView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebinds the add-to-cart and buy-now clicks on every call. Both clicks wait for loaded and
     * then pass through validateSelection, which shows a message and returns false when options
     * are missing, stock is lacking, or the same variant is already in the cart.
     */
    private void updateBuyButtons() {
        inCart = false;
        if (product.getInStock()) {

            buyButton.setText("BUY NOW");

            if (CartRepository.isVariantInCart(product, dbHelper)) {
                inCart = true;
            } else {
                inCart = false;
            }
            cartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loaded) {
                        if (validateSelection()) {
                            addToCart();
                        }
                    }
                }
            });


            buyNowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (loaded) {
                        if (validateSelection()) {
                            loadBuyNowPage();
                        }
                    }
                }
            });
        } else {
            // An out-of-stock product only gets the label; this call adds no click listeners.
            buyButton.setText("Out of stock");
        }
    }

    /**
     * Fetches the product JSON off the main thread and parses it into its own product field, which
     * hides the activity's field of the same name. onPostExecute then hands a non-null result to
     * showProduct.
     */
    public class ProductLoadTask extends AsyncTask<String, String, Void> {

        Product product;

        @Override
        protected Void doInBackground(String... params) {

            JSONObject productJSON;

            // With an id argument (launch by id), that id is used. Called with no arguments, the
            // task fetches again the product already on screen, by its id.
            productJSON = ProductParser.requestJson("id", params.length > 0 ? params[0] : KartRocketProductDetailsActivity.this.product.getProductId());

            if (productJSON != null) {
                product = ProductParser.parseProduct(productJSON);
            } else
                product = null;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Only the launch-by-id path showed the progress wheel, so only that path dismisses it
            // here.
            if (intent.getStringExtra("productId") != null)
                progressDialog.dismiss();
            // A failed fetch or parse leaves product null. That shows a "Product not found"
            // dialog, whose Ok button also leaves the screen.
            if (product != null)
                showProduct(product);
            else {
                final MessageDialog dialog = new MessageDialog(KartRocketProductDetailsActivity.this);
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
            // Set after both outcomes, so the clicks become active even when the product was not
            // found.
            loaded = true;
        }
    }


    /**
     * Hides the options section when the product has no option list or an empty one. Otherwise the
     * option labelled "Dpo" is moved into dpoVariant and handed to the adapter on its own. The
     * remaining options are listed as rows, whose callbacks write the user's picks back into the
     * product's options.
     */
    void setupVariants() {

        if (product.getOptions() == null) {
            variantsLayout.setVisibility(View.GONE);
        } else if (product.getOptions().size() > 0) {
            for (int i = 0; i < product.getOptions().size(); i++) {
                if (product.getOptions().get(i).getLabel().equals("Dpo")) {
                    dpoVariant = product.getOptions().get(i);
                    product.getOptions().remove(i);
                }
            }
            variantsLayout.setVisibility(View.VISIBLE);
            VariantAdapter variantAdapter = new VariantAdapter(this, product.getOptions());
            variantAdapter.setDpoOption(dpoVariant);
            variantsList.setAdapter(variantAdapter);
            variantAdapter.setVariantListener(new VariantAdapter.VariantListener() {
                // Fired for multi-choice options; position indexes the product's option list.
                @Override
                public void onChoicesChanged(ProductOption option, boolean state, int position) {

                    // Copies the adapter's default and chosen values into the product's option at
                    // that position; buildOptionString and allOptionsSelected read these choices
                    // later. updatePrices then rebuilds the price from productPrice and each
                    // option's default through applyDiscounts.
                    if (option != null) {
                        product.getOptions().get(position).setDefaultOption(option.getDefaultOption());
                        for (OptionValue value : option.getChoices()) {
                            if (option.getMultiple()) {
                                if (state) {
                                    if (value.getGroup().equals("-")) {
                                        product.setRegularPrice(productPrice - value.getPrice());
                                    } else {
                                        product.setRegularPrice(productPrice + value.getPrice());
                                    }
                                } else {
                                    if (value.getGroup().equals("-")) {
                                        product.setRegularPrice(productPrice);
                                    } else {
                                        product.setRegularPrice(productPrice);
                                    }
                                }
                            }
                        }
                        product.getOptions().get(position).setChoices(option.getChoices());
                        updatePrices();
                    } else {
                        product.setOptionSummary("");
                        product.setRegularPrice(productPrice);
                        updatePrices();
                        product.getOptions().get(position).setChoices(null);
                    }
                }

                @Override
                public void onValueClicked(ProductOption option, OptionValue value, int position) {

                }

                @Override
                public void onValueDeselected(ProductOption option, OptionValue value, int position) {

                }

                // Fired for single-value options with the chosen value, or with a null option or
                // value when the pick is cleared.
                @Override
                public void onValueSelected(ProductOption option, OptionValue value, int position) {
                    if (option != null && value != null) {
                        product.getOptions().get(position).setDefaultOption(value);
                        try {
                            // A value with an image URL longer than two characters replaces the
                            // gallery with that one image and also stores the URL as the product's
                            // description. It then rebuilds the pager and the indicator at page 0.
                            if (value.getImageUrl() != null && value.getImageUrl().length() > 2) {
                                ArrayList<String> imageList = new ArrayList<>();
                                Log.e("dynamic image", value.getImageUrl());
                                imageList.add(value.getImageUrl());
                                product.setDescription(value.getImageUrl());
                                product.setGalleryUrls(imageList);
                                productAdapter.setProduct(product);
                                productAdapter.notifyDataSetChanged();
                                indicatorAdapter.setItemCount(product.getGalleryUrls().size());
                                indicatorAdapter.setSelectedPosition(0);
                                indicatorAdapter.notifyDataSetChanged();
                                setupImageGallery();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        updatePrices();
                    } else {
                        // Clearing the pick removes the option's default, so allOptionsSelected
                        // fails for a visible non-checkbox option until a new value is chosen.
                        product.setOptionSummary("");
                        product.getOptions().get(position).setDefaultOption(null);
                        updatePrices();
                    }
                }

                // parent and child are option indices, with -1 meaning none. When both are set,
                // the first dpoVariant combination whose label contains "sizexcolour" or
                // "colourxsize" becomes its default; size "M" and colour "Red" match a label
                // containing "MxRed" or "RedxM". This needs dpoVariant and both options' defaults
                // to be set.
                @Override
                public void onOptionPairSelected(int parent, int child) {

                    if (parent != -1 && child != -1) {
                        OptionValue sizeChoice = product.getOptions().get(parent).getDefaultOption();

                        OptionValue colorChoice = product.getOptions().get(child).getDefaultOption();
                        for (OptionValue combination : dpoVariant.getOptions()) {
                            if (combination.getLabel().contains(sizeChoice.getValue() + "x" + colorChoice.getValue()) || combination.getLabel().contains(colorChoice.getValue() + "x" + sizeChoice.getValue())) {
                                dpoVariant.setDefaultOption(combination);
                                break;
                            }
                        }
                    }
                }
            });
            variantAdapter.notifyDataSetChanged();
            setListViewHeight(variantsList);
        } else {
            variantsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a fresh indicator adapter and pager adapter from the product's gallery, resets the
     * indicator to page 0, and shows the indicator only when there is more than one image. A
     * missing gallery throws inside the try before the pager adapter is replaced.
     */
    public void setupImageGallery() {
        try {
            CustomLinearLayoutManager layoutManager = new
                    CustomLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            layoutManager.setAutoMeasureEnabled(true);
            indicatorList.setLayoutManager(layoutManager);
            indicatorAdapter = new IndicatorAdapter(this);
            indicatorAdapter.setItemCount(product.getGalleryUrls().size());
            indicatorAdapter.setSelectedPosition(0);
            indicatorList.setAdapter(indicatorAdapter);
            productAdapter = new ProductPagerAdapter(this, product);
            viewPager.setAdapter(productAdapter);
            if (product.getGalleryUrls().size() > 1)
                indicatorList.setVisibility(View.VISIBLE);
            else
                indicatorList.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the description tab first: the WebView shows the product's description HTML, and the
     * attributes list is hidden. Tapping the tab reloads the HTML with a viewport meta tag in
     * front, which sizes the page to the device width, and moves the underline highlight to the
     * description tab.
     */
    private void setupDescription() {
        final FrameLayout rippleDesc = (FrameLayout) findViewById(R.id.description_rippleview);
        descWebView.setVisibility(View.VISIBLE);
        attributesList.setVisibility(View.GONE);
        descriptionView.setVisibility(View.GONE);
        String htmlDescription = "" + product.getDescription();
        descWebView.loadData(htmlDescription, "text/html", "utf-8");
        rippleDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attributesList.setVisibility(View.GONE);
                descriptionView.setVisibility(View.GONE);
                descWebView.setVisibility(View.VISIBLE);
                String htmlDescription = "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\" /> " + product.getDescription();
                descWebView.loadData(htmlDescription, "text/html", "utf-8");
                descriptionLineLayout.setBackgroundColor(getResources().getColor(R.color.primary_color));
                refundLineLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
            }
        });
    }

    /**
     * Tapping the attributes tab shows the list built from getImages through SpecificationAdapter
     * and moves the underline to this tab. With no attributes, the tab turns INVISIBLE, still
     * taking up its space, and the list is removed.
     */
    private void setupAttributes() {
        final FrameLayout rippleAttributes = (FrameLayout) findViewById(R.id.attributes_rippleview);
        rippleAttributes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attributesList.setVisibility(View.VISIBLE);
                descriptionView.setVisibility(View.GONE);
                descWebView.setVisibility(View.GONE);
                refundLineLayout.setBackgroundColor(getResources().getColor(R.color.primary_color));
                descriptionLineLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
            }
        });
        if (product.getImages() != null) {
            if (product.getImages().size() > 0) {
                rippleAttributes.setVisibility(View.VISIBLE);
                attributesList.setVisibility(View.VISIBLE);
                SpecificationAdapter specificationAdapter = new SpecificationAdapter(this);
                specificationAdapter.setSpecifications(product.getImages());
                attributesList.setAdapter(specificationAdapter);
                ViewUtils.setListViewHeightBasedOnChildren(attributesList);
            } else {
                rippleAttributes.setVisibility(View.INVISIBLE);
                attributesList.setVisibility(View.GONE);
            }
        } else {
            rippleAttributes.setVisibility(View.INVISIBLE);
            attributesList.setVisibility(View.GONE);
        }
    }

    /**
     * Lists getVariants as discount rows through DiscountAdapter, or hides the list when there are
     * none; getVariants is expected to be non-null.
     */
    private void setupDiscountList() {
        if (product.getVariants().size() > 0) {
            DiscountAdapter discountAdapter = new DiscountAdapter(this);

            if (product.getVariants() != null) {
                discountAdapter.setDiscounts(product.getVariants());
                discountList.setAdapter(discountAdapter);
                discountAdapter.notifyDataSetChanged();
                setListViewHeight(discountList);

            }
        } else {
            discountList.setVisibility(View.GONE);
        }
    }


    /**
     * First step of buy-now: shows the wheel, hides the soft keyboard if a view has focus, and
     * loads the store page built from AppSettings.emptyCartPath in the buy-now WebView. When that
     * page finishes, postCheckout sends the product.
     */
    private void loadBuyNowPage() {
        progressDialog.show();
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        buyNowWebView.getSettings().setJavaScriptEnabled(true);

        // Returning true from shouldOverrideUrlLoading keeps the WebView from navigating to other
        // URLs on its own, and an SSL error cancels the load.
        buyNowWebView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;

            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                //webview is loading the page
                super.onPageStarted(view, url, favicon);
            }

            // Runs once the page from loadBuyNowPage has loaded, so the post is sent only after
            // that page.
            public void onPageFinished(WebView view, String url) {
                //webview is finished loading the page

                postCheckout();


            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

        });

        try {
            String url = AppSettings.kartRocketStoreUrl + AppSettings.emptyCartPath;
            buyNowWebView.loadUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }



    }

    /**
     * Last step of buy-now: dismisses the wheel and opens the cart URL in BrowserActivity with the
     * given cookie, which postCheckout passes as "".
     */
    void openCheckout(String cookie) {
        String url = AppSettings.kartRocketStoreUrl + AppSettings.cartPath;
        Intent checkout = new Intent(this, BrowserActivity.class);
        checkout.putExtra("url", url);
        checkout.putExtra("screenName", "Checkout");
        checkout.putExtra("cookie", cookie);
        progressDialog.dismiss();
        startActivity(checkout);
    }


    /**
     * Stores the current option string as the product's variant id before saving the product, so
     * different selections of one product carry different ids. buildOptionString also refreshes
     * the product's option summary first.
     */
    private void addToCart() {

        product.setVariantId(buildOptionString());
        CartRepository.addToCart(product, dbHelper);
        MessagePopup message = new MessagePopup();
        message.show(parentLayout, this, popupView, "Message:", "Product added to Cart Successfully");
        message.setDismissListener(new MessagePopup.DismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        AnalyticsTracker.trackAddedToCart(product.getName());
        updateCartBadge();

    }

    /**
     * Builds a JSON payload of the form
     * {"products":[{"product_id":"42","quantity":"1","option":{...}}]}, with quantity always 1. It
     * posts the payload to the store URL built from addMultiplePath in the same WebView, and
     * openCheckout takes over when that load finishes.
     */
    private void postCheckout() {
        StringBuilder valBuilder = new StringBuilder();


        valBuilder.append("{\"products\":[");
        String options = buildOptionString();
        // buildOptionString joins its entries with ^,^. Swapping those for commas turns them into
        // members of a JSON object: "7":"30"^,^"9":["1","2"] becomes "7":"30","9":["1","2"].
        options = options.replace("^,^", ",");
        // An empty option string leaves out the option key, so product 42 becomes
        // {"product_id":"42","quantity":"1"}.
        if (options.length() > 1) {
            valBuilder.append(String.format("{\"product_id\":\"%s\",\"quantity\":\"%s\",\"option\":{%s}},", product.getProductId(), 1, options));
        } else {
            valBuilder.append(String.format("{\"product_id\":\"%s\",\"quantity\":\"%s\"},", product.getProductId(), 1));
        }

        // Both formats end with a comma, which is removed before the array and the object are
        // closed.
        valBuilder.deleteCharAt(valBuilder.length() - 1).append("]}");

        progressDialog.show();

        buyNowWebView.getSettings().setJavaScriptEnabled(true);

        // Replacing the client set in loadBuyNowPage ends the chain; otherwise that client's
        // onPageFinished would call postCheckout again after this post finishes.
        buyNowWebView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;

            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                //webview is loading the page
                super.onPageStarted(view, url, favicon);
            }

            public void onPageFinished(WebView view, String url) {
                openCheckout("");
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

        });

        try {
            String url = AppSettings.kartRocketStoreUrl + AppSettings.addMultiplePath;
            String postData = "payload=" + valBuilder.toString();
            buyNowWebView.postUrl(url, EncodingUtils.getBytes(postData, "BASE64"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hidden options are skipped. A visible checkbox option needs at least one checked choice; any
     * other visible option needs a default value.
     */
    private boolean allOptionsSelected() {
        for (ProductOption option : product.getOptions()) {
            if (!option.getVisible())
                continue;
            if (option.getInputType().equals(ProductOption.InputType.CHECK_BOX)) {
                boolean hasChoice = (option.getChoices() != null && option.getChoices().size() > 0);
                if (!hasChoice) return false;

            } else if (option.getDefaultOption() == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Treats a default value whose description is "0" as unavailable, so such a selection fails
     * even when the product itself is in stock.
     */
    private boolean allVariantsInStock() {
        for (ProductOption option : product.getOptions()) {
            if (option.getDefaultOption() != null && option.getDefaultOption().getDescription().equals("0")) {
                return false;
            }
        }
        return true;


    }

    /**
     * Returns true only when every visible option is answered, the product and its selected values
     * are in stock, and this selection is not already in the cart. Each failing case shows its own
     * popup or dialog and returns false.
     */
    private boolean validateSelection() {
        boolean res = false;
        try {
            // Called first for its side effect of refreshing the option summary, so the later cart
            // lookup sees the current selection.
            buildOptionString();

        } catch (Exception e) {
            e.printStackTrace();
        }


        if (!allOptionsSelected()) {
            final MessagePopup message = new MessagePopup();
            message.show(parentLayout, this, popupView, "Message:", "Kindly select an option before adding to cart");
            message.setDismissListener(new MessagePopup.DismissListener() {
                @Override
                public void onDismiss() {

                }
            });
        } else if (!product.getInStock() || !allVariantsInStock()) {
            final MessagePopup message = new MessagePopup();
            message.show(parentLayout, this, popupView, "Message:", "Selected Variant is Unavailable. Please select other options");
            message.setDismissListener(new MessagePopup.DismissListener() {
                @Override
                public void onDismiss() {

                }
            });

        } else {
            if (CartRepository.isVariantInCart(product, dbHelper)) {
                showAlreadyInCartDialog();
            } else {
                res = true;
            }
        }
        return res;
    }

    /**
     * Returns "" when the product has no options. It also always sets the option summary: a readable "Label:
     * Value" summary of the chosen non-checkbox options, or "" when nothing is chosen.
     * validateSelection, addToCart and postCheckout rely on that side effect.
     */
    private String buildOptionString() {
        // Builds the option fragment of the checkout payload; entries are separated by ^,^

        String optionsString = "";
        String optionSummary = "";
        StringBuilder optionBuilder = new StringBuilder();
        if (product.getOptions().size() == 0) {
            product.setOptionSummary("");
            return optionsString;
        }
        // When a Dpo combination is chosen, it opens the string as "code":"unit", using the chosen
        // combination's unit.
        if (dpoVariant != null && dpoVariant.getDefaultOption() != null) {
            optionBuilder.append(String.format("\"%s\":\"%s\"^,^", dpoVariant.getCode(), dpoVariant.getDefaultOption().getUnit()));
        }
        for (ProductOption option : product.getOptions()) {
            // A checkbox option with at least one choice becomes "code":["unit1","unit2"]. A
            // checkbox option whose choices are null falls to the else branch and is written like
            // a single-value option from its default, if it has one.
            if (option.getInputType().equals(ProductOption.InputType.CHECK_BOX) && option.getChoices() != null) {
                // Skipping empty lists guarantees at least one value, so the setLength below
                // removes a trailing comma and not the opening bracket.
                if (option.getChoices().size() == 0) {
                    continue;
                }
                optionBuilder.append(String.format("\"%s\":[", option.getCode()));
                for (OptionValue value : option.getChoices()) {
                    optionSummary = optionSummary + value.getLabel() + ",";
                    optionBuilder.append(String.format("\"%s\",", value.getUnit()));
                }
                optionBuilder.setLength(optionBuilder.length() - 1);
                optionBuilder.append("]^,^");
                // The builder keeps its trailing ^,^ so that the next entry can follow, and
                // optionsString is recomputed from it each time without those three characters.
                // Example: option 5 with units 10 and 11 gives "5":["10","11"].
                optionsString = optionBuilder.substring(0, optionBuilder.length() - 3).trim();
            } else {
                if (option.getDefaultOption() != null) {
                    // Each chosen single value adds "Label: Value" to the summary and
                    // "code":"unit" to the string, e.g. "Size: M" and "3":"14".
                    optionSummary = optionSummary + option.getLabel() + ": " + option.getDefaultOption().getLabel() + "^,^";
                    optionBuilder.append(String.format("\"%s\":\"%s\"^,^", option.getCode(), option.getDefaultOption().getUnit()));
                    optionsString = optionBuilder.substring(0, optionBuilder.length() - 3).trim();
                }
            }
        }

        if (optionSummary.length() > 0) {
            // Removes the trailing ^,^ from the readable summary before storing it as the option summary.
            optionSummary = optionSummary.substring(0, optionSummary.length() - 3).trim();
            product.setOptionSummary(optionSummary);
        } else {
            product.setOptionSummary("");
        }
        return optionsString;

    }

    /**
     * Asks whether to open the cart. Ok opens CartActivity with CLEAR_TOP and CLEAR_TASK set, and
     * Cancel just closes the dialog.
     */
    private void showAlreadyInCartDialog() {
        final MessageDialog dialog = new MessageDialog(KartRocketProductDetailsActivity.this);
        dialog.setTitle("Oops:");
        dialog.setMessage("This product with the same variant already exist in your cart. Do you want to goto cart to Checkout?");
        dialog.setPositiveButton("Ok", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent cartIntent = new Intent(KartRocketProductDetailsActivity.this, CartActivity.class);
                cartIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                cartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(cartIntent);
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

    /**
     * Looks up toolbarTitle, which showProduct writes to, and installs the toolbar as the action
     * bar with its own title hidden, so only that TextView shows the name. The back arrow calls
     * onBackPressed.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.text_view_toolbar_title);
        try {
            setSupportActionBar(toolbar);
            toolbarTitle.setTextColor(Color.WHITE);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        toolbar.setNavigationIcon(R.mipmap.ic_action_back_dark);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Runs only above KITKAT_WATCH (API 20), that is from API 21, where Window.setStatusBarColor
     * exists. Drawing the bar background and clearing the translucent flag are needed for the
     * colour to show.
     */
    void setStatusBarColor(int statusBarColor) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            Window window = getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // finally change the color
            window.setStatusBarColor(statusBarColor);
        }
    }

    /**
     * Sets the list's height to fit its content: each row is created through the adapter and
     * measured, and the dividers between rows are added. Three rows of 40 px with 2 px dividers
     * give 120 + 2 × 2 = 124 px. Returns false and changes nothing when the list has no adapter.
     */
    public static boolean setListViewHeight(ListView listView) {

        boolean done = false;

        ListAdapter adapter = listView.getAdapter();
        if (adapter != null) {
            int numberOfItems = adapter.getCount();

            // Get items height
            int heightTotal = 0;
            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                View item = adapter.getView(itemPos, null, listView);
                // measure(0, 0) passes MeasureSpec UNSPECIFIED for both sides, so each row reports
                // its natural height.
                item.measure(0, 0);
                heightTotal = heightTotal + item.getMeasuredHeight();
            }

            // Get total height
            int heightTotalWithMargin = heightTotal + (listView.getDividerHeight() * (numberOfItems - 1));

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = heightTotalWithMargin;
            listView.setLayoutParams(params);
            listView.requestLayout();
            done = true;
        }
        return done;
    }

    /**
     * The count stays 0 when the database cannot be opened, and any exception is only printed. The
     * cartButton looked up here is R.id.cartButton, a different view from the field bound to
     * R.id.cart_button, and it opens CartActivity.
     */
    void updateCartBadge() {
        try {
            int cartBadgeLength = 0;
            if (dbHelper.openDatabase()) {
                cartBadgeLength = CartRepository.getCartCount(dbHelper);
            }
            TextView badgeValueView = (TextView) findViewById(R.id.badgeValueView);
            badgeValueView.setText(String.valueOf(cartBadgeLength));
            ImageButton cartButton = (ImageButton) findViewById(R.id.cartButton);
            cartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent cartIntent = new Intent(KartRocketProductDetailsActivity.this, CartActivity.class);
                    startActivity(cartIntent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Called from showProduct to store the shown product through CartRepository; it logs an error
     * when the database cannot be opened.
     */
    public void syncCartItems() {

        //Add new products to the database. Some repeated products will be replaced
        if (dbHelper.openDatabase()) {
            if (!CartRepository.containsProduct(product.getProductId(), dbHelper)) {
                CartRepository.insertProduct(product, dbHelper);
            } else {
                CartRepository.deleteProduct(product.getProductId(), dbHelper);
                CartRepository.insertProduct(product, dbHelper);
            }
        } else
            Log.e("Error:", "Sqlite");
    }

}
