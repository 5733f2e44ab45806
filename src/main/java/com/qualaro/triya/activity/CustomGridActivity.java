/*
 * Shows a grid of items fetched for the page number passed in the launching intent, and sends each
 * tap to another screen according to the item's type. onCreate parses the "page" string extra,
 * asks ParseDataLoader for that page's items, and passes a callback. On success, showItems binds
 * the list to the grid and installs a click listener that hands the tapped item to openItem. On
 * error, a one-button dialog is shown instead. openItem compares the item's type with four strings
 * and builds a different intent from the item's value for each.
 */
package com.qualaro.triya.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import lib.ui.dialog.MessageDialog;
import com.qualaro.data.AppSettings;
import com.qualaro.data.AppState;
import com.qualaro.data.BlogItem;
import com.qualaro.data.Category;
import com.qualaro.triya.R;
import com.qualaro.triya.data.ParseDataLoader;
import com.qualaro.triya.data.ResultCallback;
import com.qualaro.triya.utils.ViewUtils;
import com.qualaro.verticallistmodule.category_grid.CategoryGridView;

import java.util.List;

public class CustomGridActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate before the fetch starts, so showItems can use it when the success
     * callback arrives.
     */
    CategoryGridView gridView;
    Integer pageId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_grid);

        gridView=(CategoryGridView)findViewById(R.id.grid_view);
        // Integer.valueOf throws NumberFormatException when the "page" extra is missing or not a
        // decimal string, so the caller must pass digits such as "3".
        pageId=Integer.valueOf(getIntent().getStringExtra("page"));
        // showItems and showAlert run only from this callback, and pageId is passed as the last
        // argument to select the page.
        ParseDataLoader.fetchDynamicObjects(new ResultCallback<List<BlogItem>>() {
            @Override
            public void onSuccess(List<BlogItem> result) {
                showItems(result);
            }

            @Override
            public void onError(String message) {
                showAlert("Message:","Please try again after sometime");
            }
        },pageId);
        ViewUtils.setupToolbar(this);
    }

    /**
     * items is final so the click listener can read it later, and the clicked position is used
     * directly as an index into this list.
     */
    private void showItems(final List<BlogItem> items){
        gridView.setSpacing(ViewUtils.dpToPx(3));
        gridView.setSource(items,1,1.0f,R.mipmap.ic_placeholder);
        gridView.setOnItemClickedListener(new CategoryGridView.OnItemClickedListener() {
            @Override
            public void onItemClicked(int position) {
                openItem(items.get(position));
            }
        });
    }

    private void showAlert(String title,String message){
        final MessageDialog dialog=new MessageDialog(this);
        dialog.setMessage(message);
        dialog.setTitle(title);
        dialog.setPositiveButton("Ok", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void openItem(BlogItem item){
        // A null type throws here, and a type matching none of the four strings makes the tap do
        // nothing. For a "category" item with value "12", both the category id and name become
        // "12", the category is stored in AppState, and the search screen gets the item's title
        // twice plus "12" as categoryId.
        if(item.getType().equals("category")){
            Category category=new Category();
            category.setCategoryId(item.getValue());
            category.setName(item.getValue());
            AppState.setSelectedCategory(category);
            Intent searchIntent=new Intent(this, SearchResultsActivity.class);
            searchIntent.putExtra("categoryString", item.getTitle());
            searchIntent.putExtra("toolbarTitle", item.getTitle());
            searchIntent.putExtra("categoryId", item.getValue());
            startActivity(searchIntent);
        }else if(item.getType().equals("product")){
            Intent intent=null;
            // Only the "KartRocket" and "WooCommerce" values of AppSettings.platform open a details
            // screen; any other value leaves intent null and the tap does nothing.
            if(AppSettings.platform.equals("KartRocket")){
                intent=new Intent(this, KartRocketProductDetailsActivity.class);
            }else if(AppSettings.platform.equals("WooCommerce")){
                intent=new Intent(this, ProductDetailsActivity.class);
            }
            if(intent!=null) {
                intent.putExtra("productId", item.getValue());
                startActivity(intent);
            }
        }else if(item.getType().equals("eUrl")){
            // "eUrl" hands the value to any app that handles ACTION_VIEW, while "url" opens it
            // inside BrowserActivity.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(item.getValue())));
        }else if(item.getType().equals("url")){
            Intent browserIntent=new Intent(this, BrowserActivity.class);
            browserIntent.putExtra("url", item.getValue());
            startActivity(browserIntent);
        }
    }
}
