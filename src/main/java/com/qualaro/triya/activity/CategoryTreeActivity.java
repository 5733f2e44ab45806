/*
 * Shows one category's children as an expandable tree and turns a tap on a leaf into a product
 * search. onCreate picks the root category from the "position" extra, either one top-level entry
 * or a virtual root over all of them, and hands it to showCategoryTree. That method binds the
 * children and the click listeners. A tap on a childless group or on any child opens
 * SearchResultsActivity with that category's name. The cart badge is reread from the database on
 * each resume.
 */
package com.qualaro.triya.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qualaro.data.Category;
import com.qualaro.data.AppState;
import com.qualaro.treeview.AnimatedExpandableListView;
import com.qualaro.triya.R;
import com.qualaro.triya.database.CartRepository;
import com.qualaro.triya.database.NotificationDbHelper;
import com.qualaro.triya.utils.ViewUtils;

import java.util.ArrayList;

public class CategoryTreeActivity extends AppCompatActivity {

    String categoryName;
    ScrollView scrollView;
    TextView toolbarTitle;
    ArrayList<Category> categories;
    AnimatedExpandableListView categoryTreeView;
    NotificationDbHelper database;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_tree);

        toolbarTitle = (TextView) findViewById(R.id.text_view_toolbar_title);
        categoryTreeView = (AnimatedExpandableListView)findViewById(R.id.categoryTreeView);
        scrollView = (ScrollView)findViewById(R.id.scroll_view);
        database = new NotificationDbHelper(this);
        // Above this API level, the thread policy is replaced with one that permits everything, so
        // this thread reports no StrictMode violations.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        Intent launchIntent = getIntent();
        // -2 selects the virtual root built below; any other value indexes
        // AppState.getCategories() directly.
        Integer pos = launchIntent.getIntExtra("position",-1);
        categoryName = launchIntent.getStringExtra("categoryName");
        Category category;
        // -2 stands for a virtual root holding all top-level categories
        if(pos == -2){
            category = new Category("12345",categoryName,AppState.getCategories());
        }else{
           category = AppState.getCategories().get(pos);
        }

        showCategoryTree(category);
        ViewUtils.setupToolbar(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    protected void onResume() {
        // The badge is refreshed on every resume, so items added or removed elsewhere show when
        // the user returns.
        updateCartBadge();
        super.onResume();
    }

    /**
     * Copies the category's children into categories, which both click listeners index by
     * position, so those positions must match the list bound to the tree.
     */
    public void showCategoryTree(Category category) {
        try
        {
            categoryTreeView.setVisibility(View.VISIBLE);
            categories = new ArrayList<>(category.getChildren());
            categoryTreeView.setTreeView(categories);
            categoryTreeView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
            {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
                {

                    // A group with children just rebinds the same list, and the default expand
                    // behaviour opens it; a childless group starts a search for its own name
                    // instead.
                    if(categories.get(groupPosition).getChildren().size() > 0 )
                    {
                        categoryTreeView.setTreeView(categories);
                    } else {

                        Intent intent = new Intent(CategoryTreeActivity.this, SearchResultsActivity.class);
                        intent.putExtra("categoryString", categories.get(groupPosition).getName());
                        intent.putExtra("toolbarTitle", categories.get(groupPosition).getName());
                        startActivity(intent);
                    }
                    // Returning false leaves the default expand and collapse handling in place.
                    return false;
                }
            });

            categoryTreeView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                @Override
                public boolean onChildClick(ExpandableListView p, View v, int groupPosition, int childPosition, long id) {
                    // A child tap searches by the child's name, which is also the results screen's
                    // title.
                    Intent intent = new Intent(CategoryTreeActivity.this, SearchResultsActivity.class);
                    String childName = categories.get(groupPosition).getChildren().get(childPosition).getName();

                    intent.putExtra("categoryString", childName);
                    intent.putExtra("toolbarTitle", childName);
                    startActivity(intent);

                    return false;
                }
            });
            toolbarTitle.setText(category.getName());
        }
        catch (Exception e) {}
    }

    /**
     * Reads the cart count when the database opens, otherwise shows 0, and wires the cart button
     * to open CartActivity.
     */
    void updateCartBadge(){
        int cartCount = 0;
        if (database.openDatabase()) {
            cartCount = CartRepository.getCartCount(database);
        }
        ((TextView) findViewById(R.id.badgeValueView)).setText(String.valueOf(cartCount));
        ((ImageButton) findViewById(R.id.cartButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CategoryTreeActivity.this, CartActivity.class);
                CategoryTreeActivity.this.startActivity(intent);
            }
        });
    }
}
