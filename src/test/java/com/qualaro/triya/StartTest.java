/*
 * Robolectric tests of SplashScreenActivity that cover the warnings that close it, the routing of
 * view links to screens and the routing of an opened push notification. Each test first changes
 * the harness's store state, the network or the refused queries, and then starts the splash, since
 * every check happens on that start. openLink starts the splash with a link and returns the screen
 * it starts. assertWarningCloses expects a dialog instead, presses its button and checks that the
 * splash finishes without starting anything. The push test begins at
 * OneSignal.handleNotificationOpened, which hands the notification to the handler the app gave at
 * init, and then runs the splash that the handler starts.
 */
package com.qualaro.triya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.onesignal.OneSignal;
import com.qualaro.triya.activity.SplashScreenActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Issue 3: the start's error paths, link routing and push routing. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppHarness {

    /**
     * The explicit class sends the link straight to the splash. Waiting up to ten seconds gives
     * the routing time to finish, and a missing start fails with the link in its message.
     */
    private Intent openLink(String link) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(context, SplashScreenActivity.class);
        start(intent);
        Intent next = nextStarted(10000);
        assertNotNull("nothing opened for " + link, next);
        return next;
    }

    /**
     * The dialog's message must equal the string resource. After the positive button, the splash
     * must be finishing with no screen started, and settle(100) gives the click's work time to run
     * before those checks.
     */
    private void assertWarningCloses(Activity splash, int message) throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(message), Shadows.shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
        assertTrue(splash.isFinishing());
        assertEquals(null, nextStarted(0));
    }

    @Test
    public void inactiveStoreShowsMaintenanceAndCloses() throws Exception {
        // The store is marked inactive before the splash starts, which brings up the maintenance
        // warning.
        setCustomer("active", false);
        Activity splash = start(new Intent(context, SplashScreenActivity.class));
        assertWarningCloses(splash, R.string.maintanence_message);
    }

    @Test
    public void noNetworkShowsWarningAndCloses() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every network type the connectivity service lists is replaced by a disconnected one, so
        // no type reports a connection when the splash checks.
        for (NetworkInfo network : connectivity.getAllNetworkInfo()) {
            Shadows.shadowOf(connectivity).setNetworkInfo(network.getType(), ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, network.getType(), 0, false, NetworkInfo.State.DISCONNECTED));
        }
        Activity splash = start(new Intent(context, SplashScreenActivity.class));
        assertWarningCloses(splash, R.string.internet_unavailable_message);
    }

    @Test
    public void eachLinkKindOpensItsScreen() throws Exception {
        // Each path kind maps to a screen: a product handle to the product's id, a collection
        // handle to its category id and name, a search to its keyword, a page to the browser with
        // the full link, and the root to home.
        Intent product = openLink("http://triyafashion.in/products/classic-denim-jacket");
        assertEquals("com.qualaro.triya.activity.ProductDetailsActivity", product.getComponent().getClassName());
        assertEquals("101", product.getStringExtra("productId"));

        Intent collection = openLink("http://triyafashion.in/collections/men");
        assertEquals("com.qualaro.triya.activity.SearchResultsActivity", collection.getComponent().getClassName());
        assertEquals("1", collection.getStringExtra("categoryId"));
        assertEquals("Men", collection.getStringExtra("toolbarTitle"));

        // For the all collection, the q value picks the category: women gives 2.
        Intent byQuery = openLink("http://triyafashion.in/collections/all?q=women");
        assertEquals("2", byQuery.getStringExtra("categoryId"));

        // The + in the query decodes to a space, which gives the keyword "denim jacket".
        Intent search = openLink("http://triyafashion.in/search?q=denim+jacket");
        assertEquals("com.qualaro.triya.activity.SearchResultsActivity", search.getComponent().getClassName());
        assertEquals("denim jacket", search.getStringExtra("keyword"));

        Intent page = openLink("http://triyafashion.in/pages/about-us");
        assertEquals("com.qualaro.triya.activity.BrowserActivity", page.getComponent().getClassName());
        assertEquals("http://triyafashion.in/pages/about-us", page.getStringExtra("url"));

        Intent home = openLink("http://triyafashion.in/");
        assertEquals("com.qualaro.triya.activity.HomeActivity", home.getComponent().getClassName());

        // An unknown collection handle falls back to home rather than failing.
        Intent unknownHandle = openLink("http://triyafashion.in/collections/no-such-handle");
        assertEquals("com.qualaro.triya.activity.HomeActivity", unknownHandle.getComponent().getClassName());
    }

    @Test
    public void linksWithoutATargetGoHome() throws Exception {
        // None of these links names a target: one has no product handle, one an unknown product,
        // one no collection handle, one the all collection with only a page parameter, and one a
        // search without q.
        for (String link : new String[]{"http://triyafashion.in/products", "http://triyafashion.in/products/no-such-product",
                "http://triyafashion.in/collections/", "http://triyafashion.in/collections/all?page=2", "http://triyafashion.in/search"}) {
            assertEquals(link, "com.qualaro.triya.activity.HomeActivity", openLink(link).getComponent().getClassName());
        }
        // Parameters other than q are ignored. An empty q still opens search with an empty
        // keyword, unlike a missing q, which goes home.
        assertEquals("linen", openLink("http://triyafashion.in/search?q=linen&type=product").getStringExtra("keyword"));
        assertEquals("", openLink("http://triyafashion.in/search?q=").getStringExtra("keyword"));
        // Once product queries are refused, even a known product's link goes home.
        refuseQueries("Product");
        assertEquals("com.qualaro.triya.activity.HomeActivity",
                openLink("http://triyafashion.in/products/classic-denim-jacket").getComponent().getClassName());
    }

    @Test
    public void failedCategoriesShowMaintenanceAndClose() throws Exception {
        // A refused category query brings up the same maintenance warning as an inactive store.
        refuseQueries("DisplayCategory");
        Activity splash = start(new Intent(context, SplashScreenActivity.class));
        assertWarningCloses(splash, R.string.maintanence_message);
    }

    @Test
    public void openedPushRoutesItsUrl() throws Exception {
        // The notification is passed with isActive false. The handler gets the url in the
        // additional data and starts the splash with it.
        OneSignal.handleNotificationOpened("Sale", new JSONObject().put("url", "http://triyafashion.in/search?q=linen"), false);
        Intent splash = nextStarted(1000);
        assertEquals("com.qualaro.triya.activity.SplashScreenActivity", splash.getComponent().getClassName());
        // Started intents are only recorded, so the test starts the splash itself. The splash then
        // routes the url as it would a link, here to a search for linen.
        start(splash);
        Intent next = nextStarted(10000);
        assertEquals("com.qualaro.triya.activity.SearchResultsActivity", next.getComponent().getClassName());
        assertEquals("linen", next.getStringExtra("keyword"));
    }
}
