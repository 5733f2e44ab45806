/*
 * Builds the home navigation drawer: a fixed list of quick links and a collapsible tree of shop
 * categories, each entry starting another activity when tapped. newInstance stores the given
 * context in a static field that every view holder, adapter and intent here uses, so it must run
 * before the fragment's view is created. onCreateView binds the three containers from the layout,
 * fills the quick-link list, then builds the tree from the categories held in AppState. Tree
 * building recurses through child lists, and taps on leaves also record the chosen category in
 * AppState and report it to analytics.
 */
package com.qualaro.triya.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.qualaro.data.AppSettings;
import com.qualaro.data.AppState;
import com.qualaro.data.Category;
import com.qualaro.triya.R;
import com.qualaro.triya.adapter.QuickLinkAdapter;
import com.qualaro.triya.activity.AboutActivity;
import com.qualaro.triya.activity.BrowserActivity;
import com.qualaro.triya.activity.CartActivity;
import com.qualaro.triya.activity.CustomGridActivity;
import com.qualaro.triya.activity.HelpActivity;
import com.qualaro.triya.activity.NotificationActivity;
import com.qualaro.triya.activity.SearchResultsActivity;
import com.qualaro.triya.activity.WishlistActivity;
import com.qualaro.triya.utils.AnalyticsTracker;
import com.qualaro.triya.utils.ViewUtils;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import java.util.ArrayList;
import java.util.List;

public class HomeDrawerFragment extends Fragment {
    /**
     * Static, so it is shared by all instances, and the last newInstance call decides it for each
     * of them.
     */
    private static Context context;
    QuickLinkAdapter adapter;
    ListView quickLinkList;
    LinearLayout treeContainer;
    LinearLayout drawerLayout;

    public static HomeDrawerFragment newInstance(Context drawerContext) {
        HomeDrawerFragment homeDrawerFragment = new HomeDrawerFragment();
        context = drawerContext;
        // The arguments bundle stays empty; nothing is passed through it.
        Bundle args = new Bundle();
        homeDrawerFragment.setArguments(args);
        return homeDrawerFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root layout attributes of home_drawer_content are
        // not resolved against the container.
        View layout = inflater.inflate(R.layout.home_drawer_content, null);
        treeContainer = ((LinearLayout) layout.findViewById(R.id.tv_layout));
        quickLinkList = ((ListView) layout.findViewById(R.id.quickLink_listView));
        drawerLayout = ((LinearLayout) layout.findViewById(R.id.home_drawer_layout));
        // Quick links are set up before the tree, and both rely on the views found just above.
        setupQuickLinks();
        loadCategoryTree(AppState.getCategories());
        return layout;
    }

    public void loadCategoryTree(List<Category> categoriesList) {
        try {
            TreeNode root = TreeNode.root();
            addTreeNodes(root, categoriesList);
            AndroidTreeView treeView = new AndroidTreeView(context, root);
            treeView.setDefaultAnimation(true);
            treeView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
            // Each call appends a new tree view to the container, so calling this again adds a
            // second tree rather than replacing the first; any exception is only printed.
            treeContainer.addView(treeView.getView());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Categories with children become expandable nodes; leaves open search results.
    private void addTreeNodes(TreeNode parent, List<Category> array) {
        for (int i = 0; i < array.size(); i++) {
            final Category category = array.get(i);
            // A category counts as a parent when it has at least one child, whatever its type.
            if (category.getChildren().size() > 0) {
                TreeNode node = new TreeNode(new com.qualaro.treeview.ParentNodeHolder.ParentItem(category.getName()))
                        .setViewHolder(new com.qualaro.treeview.ParentNodeHolder(context));
                // Only type "category" recurses into the children; a "grid" parent opens
                // CustomGridActivity with its value as page instead of showing children, and any
                // other type gives a node with neither.
                if (category.getType().equals("category")) {
                    addTreeNodes(node, category.getChildren());
                } else if (category.getType().equals("grid")) {
                    node.setClickListener(new TreeNode.TreeNodeClickListener() {
                        @Override
                        public void onClick(TreeNode clickedNode, Object value) {
                            Intent gridIntent = new Intent(HomeDrawerFragment.context, CustomGridActivity.class);
                            gridIntent.putExtra("page", category.getValue());
                            HomeDrawerFragment.this.startActivity(gridIntent);
                        }
                    });
                }
                parent.addChild(node);
            } else {
                TreeNode node = new TreeNode(new com.qualaro.treeview.ChildNodeHolder.ChildItem(category.getName()))
                        .setViewHolder(new com.qualaro.treeview.ChildNodeHolder(context));
                parent.addChild(node);
                // Leaf nodes are attached before their listener is set; the listener captures the
                // final category of this loop pass.
                node.setClickListener(new TreeNode.TreeNodeClickListener() {
                    @Override
                    public void onClick(TreeNode clickedNode, Object value) {
                        Intent intent = new Intent(HomeDrawerFragment.context, SearchResultsActivity.class);
                        // The name is sent twice, once as toolbar title and once as category
                        // string.
                        intent.putExtra("categoryId", category.getCategoryId());
                        intent.putExtra("toolbarTitle", category.getName());
                        intent.putExtra("categoryString", category.getName());
                        AppState.setSelectedCategory(category);
                        AnalyticsTracker.trackCategoryClick(category.getName(), category.getCategoryId());
                        HomeDrawerFragment.this.startActivity(intent);
                    }
                });
            }
        }
    }

    private void setupQuickLinks() {
        // Listed in display order; the click handler looks up the tapped label by position and
        // compares its text, so renaming a label here changes which branch runs.
        final ArrayList<String> labels = new ArrayList<>();
        labels.add("Cart");
        labels.add("Wishlist");
        labels.add("My Account");
        labels.add("Contact us");
        labels.add("About us");
        this.adapter = new QuickLinkAdapter(context, labels);
        this.quickLinkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                String quickLink = labels.get(position);
                if (!quickLink.equals("Our Stores")) {
                    if (quickLink.equals("My Account")) {
                        Intent browserIntent = new Intent(HomeDrawerFragment.context, BrowserActivity.class);
                        // The path is appended straight to storeUrl with no separator added.
                        browserIntent.putExtra("url", AppSettings.storeUrl + "my-account");
                        browserIntent.putExtra("screenName", "My Account");
                        HomeDrawerFragment.this.startActivity(browserIntent);
                    } else if (quickLink.equals("Wishlist")) {
                        HomeDrawerFragment.this.startActivity(new Intent(HomeDrawerFragment.context, WishlistActivity.class));
                    } else if (!quickLink.equals("Recently viewed")) {
                        if (quickLink.equals("Contact us")) {
                            HomeDrawerFragment.this.startActivity(new Intent(HomeDrawerFragment.context, HelpActivity.class));
                        } else if (quickLink.equals("Cart")) {
                            HomeDrawerFragment.this.startActivity(new Intent(HomeDrawerFragment.context, CartActivity.class));
                        } else if (quickLink.equals("About us")) {
                            HomeDrawerFragment.this.startActivity(new Intent(HomeDrawerFragment.context, AboutActivity.class));
                        } else if (quickLink.equals("Notifications")) {
                            HomeDrawerFragment.this.startActivity(new Intent(HomeDrawerFragment.context, NotificationActivity.class));
                        }
                    }
                }
            }
        });
        // The click listener was set before the adapter; the adapter is notified and the list
        // height adjusted only after it is attached.
        this.quickLinkList.setAdapter(this.adapter);
        this.adapter.notifyDataSetChanged();
        ViewUtils.setListViewHeightBasedOnChildren(this.quickLinkList);
    }
}
