/*
 * Shows the favorites kept in the local database through CartRepository, with an empty-state
 * layout when there are none. It also shows a cart button whose badge holds the cart count. The
 * list and badge are reloaded on every onResume, so changes made in other screens appear on
 * return. The database helper created in onCreate is closed in onDestroy.
 */
package com.qualaro.triya.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qualaro.data.Product;
import com.qualaro.triya.R;
import com.qualaro.triya.adapter.FavoriteAdapter;
import com.qualaro.triya.database.CartRepository;
import com.qualaro.triya.database.NotificationDbHelper;
import com.qualaro.triya.utils.ViewUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class WishlistActivity extends ActionBarActivity {
    FavoriteAdapter adapter;
    ListView favoritesList;
    NotificationDbHelper database;
    List<Product> items;
    LinearLayout emptyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wishlist);
        favoritesList = (ListView) findViewById(R.id.favlist);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_fav_layout);
        adapter = new FavoriteAdapter(this);
        database = new NotificationDbHelper(this);
        items = new ArrayList<>();
        ViewUtils.setupToolbar(this);
        updateCartBadge();
        try {
            // If ensureDatabase throws, the first refresh is skipped, but onResume still calls
            // refreshWishlist.
            database.ensureDatabase();
            refreshWishlist();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        database.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshWishlist();
        updateCartBadge();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Only replaces the stored intent; the reload happens in the onResume that follows.
        setIntent(intent);
    }

    public void refreshWishlist() {
        // When the database does not open, nothing changes and the views keep their previous
        // state.
        if(database.openDatabase()){
            items = CartRepository.getFavorites(database);
            if (items.size() > 0) {
                // The adapter reports its remaining products; an empty list switches to the empty
                // layout, and the list is shown again only by a later refresh.
                adapter.setListener(new FavoriteAdapter.ProductsListener() {
                    @Override
                    public void onProductsChanged(List<Product> products) {
                        if(products.size() > 0){
                            items = products;
                        }else{
                            emptyLayout.setVisibility(View.VISIBLE);
                            favoritesList.setVisibility(View.GONE);
                        }
                    }
                });
                adapter.setProducts(items, database);
                favoritesList.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                emptyLayout.setVisibility(View.GONE);
                favoritesList.setVisibility(View.VISIBLE);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                favoritesList.setVisibility(View.GONE);
            }
        }
    }
    /**
     * The count stays 0 when the database does not open; the click listener is set again on each
     * call, replacing the previous one.
     */
    void updateCartBadge() {
        int cartCount = 0;
        if(database.openDatabase()) {
            cartCount = CartRepository.getCartCount(database).intValue();
        }

        TextView badgeValueView = (TextView)findViewById(R.id.badgeValueView);
        badgeValueView.setText(String.valueOf(cartCount));

        ImageButton cartButton = (ImageButton)findViewById(R.id.cartButton);
        cartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WishlistActivity.this, CartActivity.class);
                startActivity(intent);
            }
        });
    }
}
