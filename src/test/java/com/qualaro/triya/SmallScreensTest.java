/*
 * Robolectric tests that start the drawer's secondary screens (about, custom grid, category tree,
 * help, notifications, timeline and custom home) and check what each shows and which screen or
 * outside action a tap starts. Each test prepares its data first, through the harness's loadStore,
 * AppSettings, AppState or the notification database, and only then starts the screen, since the
 * checks expect that data to be on it already. After a tap, the opened and started helpers take
 * the next started intent from the harness and check its target class and one extra, or its action
 * and data.
 */
package com.qualaro.triya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Point;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualaro.data.AppSettings;
import com.qualaro.data.AppState;
import com.qualaro.data.Category;
import com.qualaro.triya.activity.*;
import com.qualaro.triya.database.NotificationDbHelper;
import com.qualaro.verticallistmodule.category_grid.CategoryGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** Issue 4: the drawer's smaller screens. */
@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest extends AppHarness {

    /**
     * Reads a child's text by id. The cast fails if the view with that id is not a TextView, and a
     * missing id gives a NullPointerException.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Checks an explicit start. It waits up to a second for the next started intent, matches its
     * component class name and one string extra, and returns the intent so a caller can check more
     * extras, as the grid and tree tests do with toolbarTitle.
     */
    private static Intent opened(Class<?> screen, String extra, String value) throws Exception {
        Intent next = nextStarted(1000);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(value, next.getStringExtra(extra));
        return next;
    }

    /**
     * Checks an implicit start, such as a call, a text or a web link, by its action and by its
     * data URI as a string. The data must match exactly, spaces included.
     */
    private static Intent started(String action, String data) throws Exception {
        Intent next = nextStarted(1000);
        assertEquals(action, next.getAction());
        assertEquals(data, next.getDataString());
        return next;
    }

    @Test
    public void aboutShowsStoreNameAndOpensTerms() throws Exception {
        // Loaded before start, so the store's name and terms page are already on the screen when
        // it is checked.
        loadStore("KartRocket");
        Activity about = start(new Intent(context, AboutActivity.class));
        assertEquals("About us", ((Toolbar) about.findViewById(R.id.about_toolbar)).getTitle());
        assertEquals("Triya Fashion", text(about.getWindow().getDecorView(), R.id.about_store_name));
        about.findViewById(R.id.about_terms).performClick();
        opened(BrowserActivity.class, "url", "http://127.0.0.1:8089/pages/terms");
    }

    @Test
    public void customGridShowsItsPageAndOpensItems() throws Exception {
        // Set before start. The product cell below is expected to open the platform's own detail
        // screen, so this value picks the target class.
        AppSettings.platform = "KartRocket";
        Activity screen = start(new Intent(context, CustomGridActivity.class).putExtra("page", "1"));
        CategoryGridView grid = (CategoryGridView) screen.findViewById(R.id.grid_view);
        // The cells arrive some time after start, so the test waits up to ten seconds for the
        // adapter to hold any item before it reads them.
        assertTrue(waitFor(() -> grid.getAdapter().getCount() > 0, 10000));
        String[] titles = {"Leather Strap Watch", "Canvas Weekender Bag", "Bags & Watches"};
        for (int i = 0; i < titles.length; i++) assertEquals(titles[i], text(grid.getAdapter().getView(i, null, grid), R.id.title_text));
        assertEquals(3, grid.getAdapter().getCount());
        // Three square cells take two rows: cell heights, one gap between rows, and the top and bottom spacing.
        Point size = new Point();
        screen.getWindowManager().getDefaultDisplay().getSize(size);
        int spacing = grid.getVerticalSpacing();
        // Two columns with three gaps give each cell (width - 3*spacing)/2 pixels, and the grid's
        // fixed height is two such rows plus three gaps. For a 480-pixel width and 10-pixel
        // spacing, a cell is (480 - 30)/2 = 225, and the height is 2*225 + 30 = 480; integer
        // division drops any odd pixel.
        assertEquals(2 * ((size.x - 3 * spacing) / 2) + 3 * spacing, grid.getLayoutParams().height);
        // getView with no recycled view builds a fresh cell, and clicking its image still starts
        // that cell's target. A product cell gives its id, while the third cell, a category, opens
        // search results with the category id and the category name as toolbar title.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.category_image).performClick();
        opened(KartRocketProductDetailsActivity.class, "productId", "106");
        grid.getAdapter().getView(2, null, grid).findViewById(R.id.category_image).performClick();
        assertEquals("Bags & Watches", opened(SearchResultsActivity.class, "categoryId", "3").getStringExtra("toolbarTitle"));
    }

    @Test
    public void categoryTreeOpensResultsOfATappedCategory() throws Exception {
        // Men has two children and Bags & Watches has none, so the two groups behave differently
        // when tapped.
        Category men = new Category("1", "Men", Arrays.asList(new Category("11", "Shirts", new ArrayList<>()), new Category("12", "Jackets", new ArrayList<>())));
        AppState.setCategories(Arrays.asList(men, new Category("3", "Bags & Watches", new ArrayList<>())));
        // The toolbar title is taken from the categoryName extra.
        Activity screen = start(new Intent(context, CategoryTreeActivity.class).putExtra("position", -2).putExtra("categoryName", "All"));
        assertEquals("All", text(screen.getWindow().getDecorView(), R.id.text_view_toolbar_title));
        ExpandableListView tree = (ExpandableListView) screen.findViewById(R.id.categoryTreeView);
        assertEquals(2, tree.getExpandableListAdapter().getGroupCount());
        // Positions are flat, and with nothing expanded 0 is Men. Tapping a group that has
        // children only expands it, so nothing is started. Afterwards 1 is Shirts, 2 is Jackets
        // and 3 is Bags & Watches, which is why the next taps use 2 and 3 and why the expansion
        // must come first.
        tree.performItemClick(null, 0, 0);
        assertNull(nextStarted(0));
        assertTrue(tree.isGroupExpanded(0));
        tree.performItemClick(null, 2, 0);
        assertEquals("Jackets", opened(SearchResultsActivity.class, "categoryString", "Jackets").getStringExtra("toolbarTitle"));
        // A group without children opens its results at once instead of expanding.
        tree.performItemClick(null, 3, 0);
        opened(SearchResultsActivity.class, "categoryString", "Bags & Watches");
    }

    @Test
    public void helpShowsStoreContactsAndActsOnThem() throws Exception {
        loadStore("KartRocket");
        Activity help = start(new Intent(context, HelpActivity.class));
        // The address and phone number come from the store loaded before start.
        assertEquals("14 Brigade Road, Bengaluru 560001", text(help.getWindow().getDecorView(), R.id.store_address));
        assertEquals("+91 98450 12345", text(help.getWindow().getDecorView(), R.id.phone_number));
        // Without the phone permission the call asks for it first.
        help.findViewById(R.id.call_us).performClick();
        // Asking for a permission starts an intent with the platform's request-permissions action,
        // which is how the first click shows up here. The requested permission is then read from
        // the activity's shadow.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted(0).getAction());
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(help).getLastRequestedPermission().requestedPermissions[0]);
        // Granting the permission through the application's shadow lets the second click place the
        // call instead of asking again.
        shadowOf(help.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        help.findViewById(R.id.call_us).performClick();
        started(Intent.ACTION_CALL, "tel:+91 98450 12345");
        help.findViewById(R.id.send_sms).performClick();
        started(Intent.ACTION_SENDTO, "smsto:+91 98450 12345");
        help.findViewById(R.id.send_email).performClick();
        // Mail goes through a chooser: the started intent carries the mail intent in EXTRA_INTENT,
        // and the test checks that mail intent's first recipient.
        Intent mail = nextStarted(1000).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("care@triyafashion.in", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        help.findViewById(R.id.facebook_button).performClick();
        started(Intent.ACTION_VIEW, "https://www.facebook.com/triyafashion");
        help.findViewById(R.id.twitter_button).performClick();
        started(Intent.ACTION_VIEW, "https://twitter.com/triyafashion");
        help.findViewById(R.id.instagram_button).performClick();
        started(Intent.ACTION_VIEW, "https://www.instagram.com/triyafashion");
    }

    @Test
    public void notificationsListRowsOfTheTable() throws Exception {
        // Opened before any copy of the database: an empty list.
        Activity empty = start(new Intent(context, NotificationActivity.class));
        assertEquals(0, ((ListView) empty.findViewById(R.id.notif_list)).getAdapter().getCount());
        // The rows are written after the empty start and before a second start, so only the second
        // start can list them.
        NotificationDbHelper db = new NotificationDbHelper(context);
        db.ensureDatabase();
        // Every row gets the type url, while id, title, message and timestamp are bound per row.
        String insert = "INSERT INTO notification (notif_id, title, message, type, timestamp) VALUES (?, ?, ?, 'url', ?)";
        db.getWritableDatabase().execSQL(insert, new Object[]{1, "Sale", "Flat 25% off on shirts", "2026-01-05 10:00:00"});
        db.getWritableDatabase().execSQL(insert, new Object[]{2, "New in", "Linen for summer", "2026-01-06 09:30:00"});
        Activity screen = start(new Intent(context, NotificationActivity.class));
        ListView list = (ListView) screen.findViewById(R.id.notif_list);
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 is the second row inserted, which has both the later id and the later time,
        // so the list keeps insertion order for these rows.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("New in", text(row, R.id.notification_title));
        assertEquals("Linen for summer", text(row, R.id.notification_message));
        // The time is shown as the stored text, without formatting.
        assertEquals("2026-01-06 09:30:00", text(row, R.id.notification_time));
    }

    @Test
    public void timelineAndCustomHomeOpen() throws Exception {
        // A fresh timeline lists nothing.
        ListActivity timeline = start(new Intent(context, TimelineActivity.class));
        assertEquals(0, timeline.getListView().getCount());
        Activity custom = start(new Intent(context, CustomHomeActivity.class));
        // The app name must appear as a whole line of the screen's description. The newlines on
        // both sides keep a longer line that merely contains the name from passing.
        assertTrue(describe(custom).contains("\n" + context.getString(R.string.app_name) + "\n"));
    }
}
