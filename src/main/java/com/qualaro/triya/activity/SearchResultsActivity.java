/*
 * Shows a paged, sortable product list for either a search keyword or a category, taken from a
 * deep link's query parameters or from intent extras. onCreate chooses the mode, sets categoryId
 * and keyword, and calls fetchProducts. fetchProducts asks ParseDataLoader for the page in
 * pageNumber with the current sortOrder, and its callback passes non-empty pages to showProducts,
 * which appends them to displayedProducts and rebinds the grid. Scrolling near the end calls
 * loadNextPage, while loadingMore and endReached stop a new page being requested during a load or
 * after an empty page. Grid actions open details, add to the cart, share, or toggle the wishlist.
 */
package com.qualaro.triya.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.shopify.buy.model.Collection;
import com.qualaro.data.AppSettings;
import com.qualaro.data.AppState;
import com.qualaro.data.Category;
import com.qualaro.data.Product;
import com.qualaro.gridview.GridView;
import com.qualaro.triya.R;
import com.qualaro.triya.data.ParseDataLoader;
import com.qualaro.triya.data.ResultCallback;
import com.qualaro.triya.database.CartRepository;
import com.qualaro.triya.database.NotificationDbHelper;
import com.qualaro.triya.utils.AnalyticsTracker;
import com.qualaro.triya.utils.ViewUtils;
import com.qualaro.triya.view.MessagePopup;
import lib.ui.dialog.MessageDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SearchResultsActivity extends ActionBarActivity {
    Intent intent;
    String categoryId,keyword,toolbarTitle;
    /**
     * One-based page index sent to the loader. A sort change resets it to 1, and a failed later
     * page steps it back.
     */
    int pageNumber;
    int pageSize = 50;
    /**
     * Set once an empty page arrives. It stops scroll paging until a sort change clears it.
     */
    boolean endReached = false;
    /**
     * True from loadNextPage until hideLoadMore, so scroll events during a load don't request
     * another page.
     */
    boolean loadingMore = false;
    GridView productGrid;
    LinearLayout  noProductsLayout,  loadMoreLayout;
    ImageButton filterButton, displayTypeButton;
    ShimmerFrameLayout shimmerView;
    View footerView;
    Animation loadAnimation,hideAnimation;
    /**
     * Every page received so far, in order. Grid positions index into this list.
     */
    private List<Product> displayedProducts = null;
    List<Product> products;
    /**
     * Sort key string passed to the loader. It is set by the sort dialog and starts as best
     * selling.
     */
    String sortOrder = "bestSelling";

    MessagePopup popup;

    View popupView;
    FrameLayout parentLayout;
    NotificationDbHelper session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_results);
        // Paging starts at page 1, and the first fetchProducts call below relies on this.
        pageNumber = 1;

        shimmerView = (ShimmerFrameLayout) findViewById(R.id.shimmer_view_container);
        shimmerView.setIntensity(0);
        shimmerView.setDuration(1500);
        // The shimmer placeholder stays visible until the first page arrives or turns out empty.
        shimmerView.startShimmerAnimation();
        productGrid = (GridView) findViewById(R.id.grid_view);

        shimmerView.setVisibility(View.VISIBLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        footerView = inflater.inflate(R.layout.footer_layout, null, false);

        loadAnimation = AnimationUtils.loadAnimation(SearchResultsActivity.this, R.anim.load_progress);
        hideAnimation = AnimationUtils.loadAnimation(SearchResultsActivity.this, R.anim.hide_progress);

        noProductsLayout = (LinearLayout) findViewById(R.id.no_products_layout);
        loadMoreLayout = (LinearLayout) findViewById(R.id.load_more_layout);
        filterButton = (ImageButton) findViewById(R.id.filter);
        displayTypeButton = (ImageButton) findViewById(R.id.display_type);
        displayedProducts = new ArrayList<>();
        products = new ArrayList<>();
        session = new NotificationDbHelper(SearchResultsActivity.this);

        ViewUtils.setupToolbar( this);
        updateCartBadge();

        popup = new MessagePopup();
        parentLayout = (FrameLayout) findViewById(R.id.parent_layout);


        popupView =findViewById(R.id.popup_view);
        // The parent layout's foreground starts fully transparent. The same layout is the one
        // handed to the popup in showPopup.
        parentLayout.getForeground().setAlpha(0);

        intent = getIntent();
        Uri data = intent.getData();
        // A deep-link URI takes priority over extras. A q parameter means a keyword search, e.g.
        // ?q=shoes gives keyword and title "shoes". Otherwise a name parameter means a category
        // whose id is the id parameter, e.g. ?id=12&name=Sale gives categoryId "12" and title
        // "Sale". That category is stored in AppState because fetchProducts loads category pages
        // from AppState, not from categoryId. With neither parameter, the warning dialog closes
        // the screen.
        if (data != null) {
            String id = data.getQueryParameter("id");
            String name = data.getQueryParameter("name");
            String qval = data.getQueryParameter("q");
            if (qval != null) {
                keyword = data.getQueryParameter("q");
                toolbarTitle = keyword;
                fetchProducts();
            } else if (name != null) {
                keyword = id;
                categoryId = id;
                toolbarTitle = name;
                AppState.setSelectedCategory(new Category(id, name, null));
                fetchProducts();
            } else {
                showConnectionWarning();
            }
        } else {
            // Without a URI, a keyword extra, as sent by SearchActivity, means a search. A
            // categoryString extra means a category listing, where categoryId sends fetchProducts
            // down the category branch. That branch reads AppState's selected category, which must
            // already be set by the caller on this path.
            if(intent.hasExtra("keyword")){
                keyword = intent.getStringExtra("keyword");
                toolbarTitle = intent.getStringExtra("toolbarTitle");
                fetchProducts();
            } else if(intent.hasExtra("categoryString")){
                keyword = intent.getStringExtra("categoryString");
                toolbarTitle = intent.getStringExtra("toolbarTitle");
                categoryId = intent.getStringExtra("categoryId");
                fetchProducts();
            } else {
                showConnectionWarning();
            }
        }
        ((TextView) findViewById(R.id.text_view_toolbar_title)).setText(toolbarTitle);
            try {
            // Runs after the first fetch has started. An IOException is only printed.
            session.ensureDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        }

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final MessageDialog dialog = new MessageDialog(SearchResultsActivity.this);
                dialog.setTitle("Sort:");
                View view = LayoutInflater.from(SearchResultsActivity.this).inflate(R.layout.template_sort, null);
                dialog.setContentView(view);
                RadioGroup radioGroup = view.findViewById(R.id.sort_radio_group);
                RadioButton bestSelling=(RadioButton) view.findViewById(R.id.best_selling_radiobutton);
                // The best-selling option is made visible only for category listings. Otherwise
                // its visibility comes from the layout.
                if(categoryId != null){
                    bestSelling.setVisibility(View.VISIBLE);
                }
                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {

                        // Each radio button maps to a sort key. A minus prefix means descending,
                        // as fetchProducts shows: "-salePrice" is the highest price first.
                        if(group.getCheckedRadioButtonId() == R.id.name_asc_radiobutton){
                            sortOrder = "name";
                        } else if(group.getCheckedRadioButtonId() == R.id.name_desc_radiobutton){
                            sortOrder = "-name";

                        } else if(group.getCheckedRadioButtonId() == R.id.price_asc_radiobutton){
                            sortOrder = "salePrice";

                        } else if(group.getCheckedRadioButtonId() == R.id.price_desc_radiobutton){
                            sortOrder = "-salePrice";

                        } else if(group.getCheckedRadioButtonId() == R.id.best_selling_radiobutton){
                            sortOrder = "bestSelling";

                        }
                        // Changing the sort restarts paging. The page goes back to 1, the end flag
                        // is cleared, old results are dropped and the shimmer shows again before
                        // the new first page is fetched.
                        pageNumber = 1;
                        endReached = false;
                        displayedProducts.clear();
                        productGrid.setVisibility(View.GONE);
                        shimmerView.setVisibility(View.VISIBLE);
                        dialog.dismiss();
                        // fetchProducts picks the category, else the keyword, as the screen was opened.
                        fetchProducts();
                    }
                });
                dialog.show();
            }
        });

        displayTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Display type 1 is the two-column grid and 0 the single-column list. Each tap
                    // flips the stored setting and re-lays out the grid, and the icon then shows
                    // the mode a further tap switches to.
                    if(AppSettings.getDisplayType(SearchResultsActivity.this) == 1){
                        AppSettings.setDisplayType(SearchResultsActivity.this, 0);
                        displayTypeButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_action_grid));
                        productGrid.setNumColumns(1);
                        productGrid.setVerticalSpacing(ViewUtils.dpToPx(1));


                    } else {
                        displayTypeButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_action_list));
                        AppSettings.setDisplayType(SearchResultsActivity.this, 1);
                        productGrid.setNumColumns(2);
                        productGrid.setVerticalSpacing(ViewUtils.dpToPx(4));
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                }

            }
        });
    }

    @Override
    protected void onResume() {
        // Refreshes the cart count each time the screen returns, so additions made on other
        // screens appear here.
        updateCartBadge();
        super.onResume();
    }

    /**
     * Receives one page. An empty page shows the no-products layout and, past page 1, marks the
     * end. A non-empty page is appended to displayedProducts, the whole list is handed to the
     * grid, and the listeners are set again on every call. Any exception is printed and the views
     * are left as they are.
     */
    public void showProducts(List<Product> products) {
        try{
            if(products.size() == 0){
                shimmerView.setVisibility(View.GONE);
                noProductsLayout.setVisibility(View.VISIBLE);
                if(pageNumber > 1) {
                    endReached = true;
                }
            } else {
                productGrid.setVisibility(View.VISIBLE);
                shimmerView.setVisibility(View.GONE);
                displayedProducts.addAll(products);

                productGrid.setSource(displayedProducts);
                productGrid.setOnItemClickedListener(new GridView.OnItemActionListener() {
                    @Override
                    public void onItemClicked(int position) {

                        // The platform value "KartRocket" selects which details screen opens. The
                        // product is stored in AppState before the activity starts.
                        if (AppSettings.platform.equals("KartRocket")) {
                            // Positions index into displayedProducts, which holds every loaded
                            // page, so items from later pages resolve correctly.
                            Product selectedProduct = displayedProducts.get(position);
                            AnalyticsTracker.trackSearchResultsClick(selectedProduct.getName(),selectedProduct.getProductId());
                            Intent intent = new Intent(SearchResultsActivity.this, KartRocketProductDetailsActivity.class);
                            AppState.setSelectedProduct(selectedProduct);
                            intent.putExtra("productId", selectedProduct.getProductId());
                            startActivity(intent);
                        } else {
                            Product selectedProduct = displayedProducts.get(position);
                            AnalyticsTracker.trackSearchResultsClick(selectedProduct.getName(),selectedProduct.getProductId());
                            Intent intent = new Intent(SearchResultsActivity.this, ProductDetailsActivity.class);
                            AppState.setSelectedProduct(selectedProduct);
                            intent.putExtra("productId", selectedProduct.getProductId());
                            startActivity(intent);
                        }

                    }

                    @Override
                    public void onAddToCartClicked(int index) {
                        // Products with options always open the details screen instead of being added
                        // straight to the cart.
                        if(displayedProducts.get(index).getHasOptions()) {
                            //start product details page
                            if (AppSettings.platform.equals("KartRocket")) {
                                Intent intent = new Intent(SearchResultsActivity.this, KartRocketProductDetailsActivity.class);
                                AppState.setSelectedProduct(displayedProducts.get(index));
                                intent.putExtra("productId", displayedProducts.get(index).getProductId());
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(SearchResultsActivity.this, ProductDetailsActivity.class);
                                AppState.setSelectedProduct(displayedProducts.get(index));
                                intent.putExtra("productId", displayedProducts.get(index).getProductId());
                                startActivity(intent);
                            }


                        } else {
                            // Without options, the product is added only if it is in stock and its
                            // variant is not already in the cart. The toast appears only when
                            // addToCart returns true.
                            if (isAvailableForCart(index)) {
                                if (CartRepository.addToCart(displayedProducts.get(index), session)) {
                                    Toast.makeText(SearchResultsActivity.this, "Product added to cart Successfully", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }

                    @Override
                    public void onShareClicked(int index) {
                        shareProduct(index);
                    }

                    @Override
                    public void onWishClicked(int index) {
                        // Each tap toggles the wishlist: a product not in it is added, and one
                        // already there is removed. Both paths send an analytics event and show a
                        // toast.
                        boolean inWishlist = CartRepository.isInWishlist(displayedProducts.get(index).getProductId(), session);
                        if(!inWishlist){
                            CartRepository.addToWishlist(displayedProducts.get(index), session);
                            AnalyticsTracker.trackAddedToWishlist(displayedProducts.get(index).getName());
                            Toast.makeText(SearchResultsActivity.this, "Item added to Wishlist", Toast.LENGTH_SHORT).show();
                        } else {
                            CartRepository.removeFromWishlist(displayedProducts.get(index).getProductId(), session);
                            AnalyticsTracker.trackRemovedFromWishlist(displayedProducts.get(index).getName());
                            Toast.makeText(SearchResultsActivity.this, "Item removed from Wishlist", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                productGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                        // The next page loads when the last visible
                        // position is within three of the end; with 50 items, that is position 46
                        // or later.
                        if(scrollState == SCROLL_STATE_IDLE){
                            int lastItem = productGrid.getLastVisiblePosition();
                            if(lastItem >= productGrid.getCount() - 1 -3 && !loadingMore && !endReached) {
                                loadNextPage();
                            } else if(lastItem >= productGrid.getCount() - 1 -3 && !loadingMore && endReached) {
                                hideLoadMore();
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                    }
                });
                // Only later pages show the load-more layout, so only then is it hidden and
                // loadingMore cleared, letting the next scroll request another page.
                if(pageNumber > 1) {
                    hideLoadMore();
                }
            }
        } catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Returns false after showing the reason. An out-of-stock product gets the popup, and a
     * variant already in the cart gets the go-to-cart dialog. Stock is checked first.
     */
    private boolean isAvailableForCart(int index) {
        if (!displayedProducts.get(index).getInStock()) {
            showPopup("Error:", "One or more variant of the product you chose is out of stock. Please check after sometime.");
            return false;
        } else if(CartRepository.isVariantInCart(displayedProducts.get(index), session)) {
            showVariantExistsDialog();
            return false;
        }
        return true;
    }

    void showPopup(String title, String message) {
        // Shows the title and message in the shared popup over parentLayout. The dismiss listener
        // set afterwards has no actions.
        popup.show(
                parentLayout,
                this,
                popupView,
                title,
                message
        );
        popup.setDismissListener(new MessagePopup.DismissListener() {
            @Override
            public void onDismiss() {

            }
        });
    }

    private void showVariantExistsDialog() {
        // Ok closes the dialog and opens the cart with the CLEAR_TOP and CLEAR_TASK flags. Cancel
        // only closes the dialog.
        final MessageDialog dialog = new MessageDialog(this);
        dialog.setTitle("Oops:");
        dialog.setMessage("This product with the same variant already exist in your cart. Do you want to goto cart to Checkout?");
        dialog.setPositiveButton("Ok", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(SearchResultsActivity.this, CartActivity.class);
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

    private void shareProduct(int index) {
        // Opens the system chooser for a plain-text share. The link is taken from the product.
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        // The message reads "Check out <name> on <appName>! <link>".
        String shareBody = "Check out " + displayedProducts.get(index).getName() + " on " + AppSettings.appName + "! " + displayedProducts.get(index).getLink();
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    void hideLoadMore(){
        // The failure, end-of-list and later-page paths all pass through here, so loadingMore no
        // longer blocks the scroll listener.
        loadMoreLayout.setVisibility(View.GONE);
        loadingMore = false;
    }

    void loadNextPage(){
        // Advances the page before fetching, so fetchProducts asks for the next one. For example,
        // after page 2 this requests page 3, and onPageFailed steps back on error.
        pageNumber++;
        loadingMore = true;
        loadMoreLayout.setVisibility(View.VISIBLE);
        fetchProducts();
    }

    public void fetchProducts(){
        // The category branch wins whenever categoryId is set, so the keyword search runs only
        // when no category was given.
        if (categoryId != null){

            Collection.SortOrder sort = Collection.SortOrder.BEST_SELLING;

            if(sortOrder.equals("name")) {
                sort = Collection.SortOrder.TITLE_ASCENDING;
            } else if(sortOrder.equals("-name")) {
                sort = Collection.SortOrder.TITLE_DESCENDING;
            } else if(sortOrder.equals("salePrice")) {
                sort = Collection.SortOrder.PRICE_ASCENDING;
            } else if(sortOrder.equals("-salePrice")) {
                sort = Collection.SortOrder.PRICE_DESCENDING;
            }else if(sortOrder.equals("bestSelling")) {
                sort = Collection.SortOrder.BEST_SELLING;
            }

            ParseDataLoader.loadCategoryProducts(AppState.getSelectedCategory(),pageNumber, sortOrder, new ResultCallback<List<Product>>() {
                @Override
                public void onSuccess(List<Product> data) {
                    // An empty page ends paging. On page 1 it also replaces the shimmer with the
                    // no-products layout, and the toast shows in either case.
                    if (data.size() > 0) {
                        loadMoreLayout.setVisibility(View.GONE);
                        showProducts(data);
                    } else {
                        hideLoadMore();
                        endReached = true;
                        if(pageNumber == 1) {
                            shimmerView.setVisibility(View.GONE);
                            noProductsLayout.setVisibility(View.VISIBLE);
                        }
                        Toast.makeText(SearchResultsActivity.this, "No more products available", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    // Errors go through the same onPageFailed as the keyword branch. errorMessage
                    // is not shown.
                    onPageFailed();
                }
            });
        } else if(keyword != null) {
            ParseDataLoader.searchProductsPage(keyword, sortOrder, pageNumber, new ResultCallback<List<Product>>() {
                @Override
                public void onSuccess(List<Product> data) {
                    // Same handling as the category branch: non-empty pages go to showProducts,
                    // and an empty one sets endReached.
                    if (data.size() > 0) {
                        loadMoreLayout.setVisibility(View.GONE);
                        showProducts(data);
                    } else {
                        hideLoadMore();
                        endReached = true;
                        if(pageNumber == 1) {
                            shimmerView.setVisibility(View.GONE);
                            noProductsLayout.setVisibility(View.VISIBLE);
                        }
                        Toast.makeText(SearchResultsActivity.this, "No more products available", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    onPageFailed();
                }
            });
        }
    }
    /**
     * A failed first page leaves nothing to show, so the warning closes the screen; a failed later
     * page is asked for again on the next scroll.
     */
    private void onPageFailed() {
        // Runs first so loadingMore is cleared on either path. For example, if page 3 fails,
        // pageNumber goes back to 2, and the next loadNextPage asks for page 3 again.
        hideLoadMore();
        if (pageNumber == 1) {
            showConnectionWarning();
        } else {
            pageNumber--;
        }
    }

    private void showConnectionWarning() {
        // The dialog's only button finishes this activity, so an unusable launch or failed first
        // page leaves the screen.
        final MessageDialog dialog = new MessageDialog(this);
        dialog.setMessage("We're having trouble connecting to internet. Make sure your internet connection works fine.");
        dialog.setTitle("Warning:");
        dialog.setPositiveButton("Ok", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    void updateCartBadge() {
        int cartCount = 0;
        // Reads the count only when the database opens, and shows 0 otherwise. The cart button's
        // listener is set again on each call, replacing the previous one.
        if(session.openDatabase()) {
            cartCount = CartRepository.getCartCount(session);
        }
        TextView cartBadge = (TextView) findViewById(R.id.badgeValueView);
        cartBadge.setText(""+cartCount);

        ImageButton cart = (ImageButton) findViewById(R.id.cartButton);
        cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SearchResultsActivity.this,CartActivity.class);
                startActivity(intent);
            }
        });
    }
}
