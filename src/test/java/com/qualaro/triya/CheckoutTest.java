/*
 * The tests walk the checkout through the real screens. checkout fills a two-product cart and any
 * saved addresses, adds one more of the first item and presses checkout. The next requested screen
 * then decides the path: the form when no address is saved, the chooser otherwise. Screens are
 * started from the intents the app records, and dialogs and popups are answered from the windows
 * that show. Placed orders are read back from the store's REST endpoint and compared field by
 * field. Some tests change AppSettings values for one case and then set them back.
 */
package com.qualaro.triya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.qualaro.data.Address;
import com.qualaro.data.AppSettings;
import com.qualaro.data.AppState;
import com.qualaro.data.Product;
import com.qualaro.triya.activity.CartActivity;
import com.qualaro.triya.activity.ChooseAddressActivity;
import com.qualaro.triya.activity.HomeActivity;
import com.qualaro.triya.activity.OrderFailureActivity;
import com.qualaro.triya.activity.OrderSuccessActivity;
import com.qualaro.triya.activity.OrderSummaryActivity;
import com.qualaro.triya.activity.UserDetailsActivity;
import com.qualaro.triya.database.CartRepository;
import com.qualaro.triya.database.NotificationDbHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URL;
import java.util.Scanner;

/** WooCommerce checkout: cart, address, order summary, the store's order, success and failure. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest extends AppHarness {
    // first, last, address, address 2, city, state, pincode, e-mail, phone: the form's order
    private static final String[] ASHA = {"Asha", "Rao", "12 MG Road", "Flat 4", "Bengaluru", "Karnataka", "560001", "asha.rao@mail.co.in", "9845012345"};
    /**
     * The second address line is empty. checkout saves this address straight to the database, not
     * through the form.
     */
    private static final String[] RAVI = {"Ravi", "Kumar", "3 Park Street", "", "Kolkata", "West Bengal", "700016", "ravi@mail.in", "9830012345"};
    /**
     * Same order as ASHA and RAVI, so fill can pair values[i] with FIELDS[i].
     */
    private static final int[] FIELDS = {R.id.first_name_edittext, R.id.last_name_edittext, R.id.address_edittext, R.id.address1_edittext,
            R.id.city_edittext, R.id.state_edittext, R.id.postal_code_edittext, R.id.email_edittext, R.id.phone_edittext};
    /**
     * The message the form's dialog shows after a successful save.
     */
    private static final String SAVED = "Address values updated successfully";
    private NotificationDbHelper db;

    /** The app's database, copied from its asset as the home screen does first. */
    private NotificationDbHelper db() throws Exception {
        // Created on first use, so the database is opened once per test and only when a test needs
        // it.
        if (db == null) {
            db = new NotificationDbHelper(context);
            db.ensureDatabase();
        }
        return db;
    }

    /** The WooCommerce store's cart (two items, as the details screens store them) after checkout. */
    private CartActivity checkout(String[]... saved) throws Exception {
        loadStore("WooCommerce");
        // Each row holds id, name, price and regular price. The regular price, 2499 for the
        // jacket, is the one the summary charges.
        String[][] items = {{"101", "Classic Denim Jacket", "3299", "2499"}, {"103", "Linen Casual Shirt", "1499", "1499"}};
        for (String[] item : items) {
            Product product = new Product();
            product.setProductId(item[0]);
            product.setName(item[1]);
            product.setPrice(Float.valueOf(item[2]));
            product.setRegularPrice(Float.valueOf(item[3]));
            // A maximum of 10 leaves room for the plus press below.
            product.setMaxQuantity(10);
            CartRepository.addToCart(product, db());
        }
        // Addresses are written straight to the database, so the chooser has rows without going
        // through the form.
        for (String[] fields : saved) CartRepository.saveAddress(address(fields), db());
        CartActivity cart = start(new Intent(context, CartActivity.class));
        ListView list = (ListView) cart.findViewById(R.id.cartlist);
        // Plus on row 0 raises the jacket from 1 to 2. The summary then shows 2 x 2499 = 4998 and
        // a total of 4998 + 1499 = 6497.
        list.getAdapter().getView(0, null, list).findViewById(R.id.plus_iv).performClick();
        cart.findViewById(R.id.checkout_button).performClick();
        return cart;
    }

    private static Address address(String[] f) {
        Address address = new Address();
        address.setFirstName(f[0]);
        address.setLastName(f[1]);
        address.setAddress1(f[2]);
        address.setAddress2(f[3]);
        address.setCity(f[4]);
        address.setState(f[5]);
        address.setPostalCode(Integer.valueOf(f[6]));
        address.setEmail(f[7]);
        address.setPhoneNumber(f[8]);
        // The country is fixed to IN, which the summary and the store order both show.
        address.setCountry("IN");
        return address;
    }

    /** Cart checkout with one saved address, chosen: the summary's intent. */
    private Intent chosenSummary() throws Exception {
        checkout(ASHA);
        ChooseAddressActivity choose = start(next(ChooseAddressActivity.class));
        // Tapping a row's address_layout selects that address; done then opens the summary.
        row(choose, 0, R.id.address_layout);
        choose.findViewById(R.id.done_button).performClick();
        return next(OrderSummaryActivity.class);
    }

    private static Intent next(Class<?> screen) throws Exception {
        Intent intent = nextStarted(10000);
        // A missing intent fails here with the expected screen name rather than with a
        // NullPointerException.
        assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    private static void row(Activity choose, int position, int button) {
        ListView list = (ListView) choose.findViewById(R.id.address_list);
        // A fresh row view is built from the adapter, so the click runs the same listeners a shown
        // row has, without the list being laid out.
        list.getAdapter().getView(position, null, list).findViewById(button).performClick();
    }

    private static void fill(Activity form, String[] values) {
        // Every field is overwritten, so one form can be refilled case after case.
        for (int i = 0; i < FIELDS.length; i++) ((TextView) form.findViewById(FIELDS[i])).setText(values[i]);
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The shown dialog, checked for its message, answered with the given button. */
    private static void answer(String message, int button) throws Exception {
        // Only the latest alert is checked. After the click, a short settle lets the dismissal run
        // before isShowing is asserted false.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        settle(100);
        assertFalse(dialog.isShowing());
    }

    /** The message of the MessagePopup that shows (waited for), closed with its OK button. */
    private static String popup() throws Exception {
        final View[] shown = new View[1];
        waitFor(() -> {
            // MessagePopup is a PopupWindow, not a dialog, so it is found among all window views
            // by its message id; the last match wins.
            for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
                if (window.findViewById(R.id.popup_message) != null) shown[0] = window;
            }
            return shown[0] != null;
        }, 10000);
        // Returns null when no popup appeared within 10 s, so the caller's assertEquals reports
        // null.
        if (shown[0] == null) return null;
        String message = text(shown[0], R.id.popup_message);
        shown[0].findViewById(R.id.popup_ok_button).performClick();
        settle(50);
        return message;
    }

    private static JSONObject storeOrder(String number) throws Exception {
        // The key and secret are read from AppSettings at call time, so a secret changed by a test
        // also applies to this lookup.
        URL url = new URL(AppSettings.storeUrl + AppSettings.ordersPath + "?consumer_key=" + AppSettings.consumerKey
                + "&consumer_secret=" + AppSettings.consumerSecret);
        try (Scanner in = new Scanner(url.openStream(), "UTF-8")) {
            JSONArray orders = new JSONObject(in.useDelimiter("\\A").next()).getJSONArray("orders");
            for (int i = 0; i < orders.length(); i++) {
                // The app shows order numbers with a leading #, while the store lists them without
                // one; for example, a shown #57 matches order_number 57.
                if (number.equals("#" + orders.getJSONObject(i).getString("order_number"))) return orders.getJSONObject(i);
            }
        }
        // Reached when no listed order has the number.
        throw new AssertionError("store has no order " + number);
    }

    private static void assertItems(JSONObject order) throws Exception {
        JSONArray items = order.getJSONArray("line_items");
        // Two lines in cart order: product 101 with quantity 2 after the plus press, then 103 with
        // 1.
        assertEquals(2, items.length());
        assertEquals("101", items.getJSONObject(0).getString("product_id"));
        assertEquals(2, items.getJSONObject(0).getInt("quantity"));
        assertEquals("103", items.getJSONObject(1).getString("product_id"));
        assertEquals(1, items.getJSONObject(1).getInt("quantity"));
    }

    @Test
    public void newAddressToOrderNumberThenDoneClearsCartAndGoesHome() throws Exception {
        checkout();
        Intent formIntent = next(UserDetailsActivity.class);
        // With no saved address, checkout opens the form marked for a new user.
        assertEquals("New User", formIntent.getStringExtra("userDetail"));
        UserDetailsActivity form = start(formIntent);
        fill(form, ASHA);
        form.findViewById(R.id.save_button).performClick();
        answer(SAVED, AlertDialog.BUTTON_POSITIVE);
        // Saving through the form stores exactly one address.
        assertEquals(1, CartRepository.countAddresses(db()));

        OrderSummaryActivity summary = start(next(OrderSummaryActivity.class));
        String shown = describe(summary);
        // The summary shows name, address lines, city, state, country, phone and then pincode, one
        // per line as describe writes them.
        assertTrue(shown, shown.contains("Asha Rao\n12 MG Road\nFlat 4\nBengaluru\nKarnataka\nIN\n9845012345\n560001\n"));
        assertEquals("₹ 6497.00", text(summary, R.id.total_price_textview));
        ListView items = (ListView) summary.findViewById(R.id.ordered_items_listview);
        View first = items.getAdapter().getView(0, null, items);
        assertEquals("Classic Denim Jacket x 2 ₹ 4998.00", text(first, R.id.order_item_name_textview) + " "
                + text(first, R.id.order_item_quantity_textview) + " " + text(first, R.id.order_item_price_textview));
        summary.findViewById(R.id.cod_radiobutton).performClick();
        summary.findViewById(R.id.complete_order_button).performClick();

        Intent successIntent = next(OrderSuccessActivity.class);
        // The default is true, so this passes only when the extra is explicitly false, which is
        // cash on delivery.
        assertFalse(successIntent.getBooleanExtra("online_payment", true));
        OrderSuccessActivity success = start(successIntent);
        String number = text(success, R.id.order_number_textview);
        JSONObject order = storeOrder(number);
        assertItems(order);
        assertEquals("cod", order.getJSONObject("payment_details").getString("method_id"));
        assertFalse(order.getJSONObject("payment_details").getBoolean("paid"));
        JSONObject shipping = order.getJSONObject("shipping_address");
        assertEquals("Asha Rao 12 MG Road Flat 4 Bengaluru Karnataka 560001 IN", shipping.getString("first_name") + " "
                + shipping.getString("last_name") + " " + shipping.getString("address_1") + " " + shipping.getString("address_2") + " "
                + shipping.getString("city") + " " + shipping.getString("state") + " " + shipping.getString("postcode") + " " + shipping.getString("country"));
        assertEquals("asha.rao@mail.co.in 9845012345", order.getJSONObject("billing_address").getString("email") + " "
                + order.getJSONObject("billing_address").getString("phone"));

        success.findViewById(R.id.done_button).performClick();
        // Done goes home with the back stack cleared, and the cart is empty afterwards.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next(HomeActivity.class).getFlags());
        assertEquals(0, (int) CartRepository.getCartCount(db()));
    }

    @Test
    public void chooserWithNoSavedAddressShowsAnEmptyList() throws Exception {
        db();
        ChooseAddressActivity choose = start(new Intent(context, ChooseAddressActivity.class));
        // A chooser with no saved addresses sizes its list to a height of 0.
        assertEquals(0, choose.findViewById(R.id.address_list).getLayoutParams().height);
    }

    @Test
    public void formRefusesMissingFieldsBadEmailAndShortPincode() throws Exception {
        UserDetailsActivity form = start(new Intent(context, UserDetailsActivity.class).putExtra("userDetail", "New User"));
        String all = "Kindly enter all the fields.", email = "Invalid Email address. Please enter a valid Email address",
                pincode = "Please enter a pincode value";
        // message, then field index and value pairs changed from a valid form
        String[][] cases = {{all, "0", ""}, {all, "2", ""}, {all, "4", "", "5", ""}, {all, "7", ""}, {all, "8", ""},
                {email, "7", "asha@mail"}, {email, "7", "asha rao@mail.in"}, {email, "7", "asha@mail.c"},
                {pincode, "6", "56001"}, {pincode, "6", ""}, {pincode, "4", "", "6", "5600"}};
        // Each case starts from a fresh copy of ASHA, so only the listed fields are wrong. For
        // example, index 6 set to 56001 gives a five-digit pincode, and the expected message is
        // the pincode one.
        for (String[] refusal : cases) {
            String[] values = ASHA.clone();
            for (int i = 1; i < refusal.length; i += 2) values[Integer.parseInt(refusal[i])] = refusal[i + 1];
            fill(form, values);
            form.findViewById(R.id.save_button).performClick();
            answer(refusal[0], AlertDialog.BUTTON_POSITIVE);
        }
        // Opened to edit with no address kept: the form still checks its fields.
        AppState.setEditedAddress(null);
        UserDetailsActivity edit = start(new Intent(context, UserDetailsActivity.class));
        edit.findViewById(R.id.save_button).performClick();
        answer(all, AlertDialog.BUTTON_POSITIVE);
        // None of the refused cases saved anything or requested a screen.
        assertEquals(0, CartRepository.countAddresses(db()));
        assertNull(nextStarted(200));
    }

    @Test
    public void chooseEditAndDeleteAnAddress() throws Exception {
        checkout(ASHA, RAVI);
        ChooseAddressActivity choose = start(next(ChooseAddressActivity.class));
        // Done with no row chosen shows a popup and opens nothing.
        choose.findViewById(R.id.done_button).performClick();
        assertEquals("Kindly choose an address.", popup());
        assertNull(nextStarted(200));

        // Edit on row 1 opens the form without the new-user extra, filled in from that address.
        row(choose, 1, R.id.edit_button);
        Intent editIntent = next(UserDetailsActivity.class);
        assertNull(editIntent.getStringExtra("userDetail"));
        UserDetailsActivity edit = start(editIntent);
        assertEquals("Ravi 700016", text(edit, R.id.first_name_edittext) + " " + text(edit, R.id.postal_code_edittext));
        ((TextView) edit.findViewById(R.id.city_edittext)).setText("Howrah");
        edit.findViewById(R.id.save_button).performClick();
        answer(SAVED, AlertDialog.BUTTON_POSITIVE);
        // A successful edit closes the form.
        assertTrue(edit.isFinishing());
        // Rows keep their saved order: row 0 is Bengaluru and row 1 now has the edited city.
        assertEquals("Bengaluru Howrah", CartRepository.getAddresses("", db()).get(0).getCity() + " "
                + CartRepository.getAddresses("", db()).get(1).getCity());

        // Answering this question with the positive button keeps the address, so the count stays
        // 2.
        row(choose, 0, R.id.delete_button);
        answer("Are you sure you want to remove the address from your saved list?", AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, CartRepository.countAddresses(db()));
        // Row 1 is chosen before row 0 is deleted. The done press that follows still asks for a
        // choice, so the deletion leaves nothing chosen.
        row(choose, 1, R.id.address_layout);
        row(choose, 0, R.id.delete_button);
        // The negative button deletes, and a popup confirms the deletion.
        answer("Are you sure you want to remove the address from your saved list?", AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Details deleted successfully", popup());
        choose.findViewById(R.id.done_button).performClick();
        assertEquals("Kindly choose an address.", popup());
        assertEquals("Ravi", CartRepository.getAddresses("", db()).get(0).getFirstName());
        assertEquals(1, CartRepository.countAddresses(db()));

        // Ravi, now row 0, is chosen, and the summary shows the city from the earlier edit.
        row(choose, 0, R.id.address_layout);
        choose.findViewById(R.id.done_button).performClick();
        String shown = describe(start(next(OrderSummaryActivity.class)));
        assertTrue(shown, shown.contains("Ravi Kumar\n3 Park Street\nHowrah\nWest Bengal"));
    }

    @Test
    public void completeOrderNeedsCashOnDeliveryAndTheStoresAnswer() throws Exception {
        OrderSummaryActivity summary = start(chosenSummary());
        // With no payment option chosen, pressing complete shows a popup and opens no screen.
        summary.findViewById(R.id.complete_order_button).performClick();
        assertEquals("Kindly select an option before adding to cart", popup());
        assertNull(nextStarted(200));

        String secret = AppSettings.consumerSecret;
        // With a wrong secret the store refuses the order. The same popup shows, nothing opens,
        // and the cart keeps its 2 lines.
        AppSettings.consumerSecret = "cs_wrong";
        summary.findViewById(R.id.cod_radiobutton).performClick();
        summary.findViewById(R.id.complete_order_button).performClick();
        assertEquals("Kindly select an option before adding to cart", popup());
        assertNull(nextStarted(200));
        assertEquals(2, (int) CartRepository.getCartCount(db()));

        // A reply without an order is no order either, cash on delivery or online.
        AppSettings.consumerSecret = secret;
        String orders = AppSettings.ordersPath;
        // This path answers with product JSON that holds no order.
        AppSettings.ordersPath = "wc-api/v3/products/101";
        summary.findViewById(R.id.complete_order_button).performClick();
        assertEquals("Kindly select an option before adding to cart", popup());
        assertNull(nextStarted(200));
        // Opened directly for online payment, the success screen passes on to the failure screen
        // when the store's reply holds no order.
        start(new Intent(context, OrderSuccessActivity.class).putExtra("online_payment", true));
        next(OrderFailureActivity.class);
        AppSettings.ordersPath = orders;
    }

    @Test
    public void onlinePaymentPlacesPaidOrderOrOpensFailure() throws Exception {
        OrderSummaryActivity summary = start(chosenSummary());
        // For online payment the success screen opens at once with online_payment set to true, and
        // the order is placed from there.
        summary.findViewById(R.id.online_payment_radiobutton).performClick();
        summary.findViewById(R.id.complete_order_button).performClick();
        Intent online = next(OrderSuccessActivity.class);
        assertTrue(online.getBooleanExtra("online_payment", false));
        OrderSuccessActivity success = start(online);
        // The order number view is waited for, because the order is placed after the screen has
        // started.
        assertTrue(waitFor(() -> success.findViewById(R.id.order_number_textview) != null, 10000));
        JSONObject order = storeOrder(text(success, R.id.order_number_textview));
        assertItems(order);
        // Online orders come back paid and processing, unlike the unpaid cash-on-delivery order.
        assertTrue(order.getJSONObject("payment_details").getBoolean("paid"));
        assertEquals("processing", order.getString("status"));

        // A wrong secret makes the online order fail, so the success screen hands over to the
        // failure screen.
        AppSettings.consumerSecret = "cs_wrong";
        start(new Intent(context, OrderSuccessActivity.class).putExtra("online_payment", true));
        OrderFailureActivity failure = start(next(OrderFailureActivity.class));
        assertTrue(text(failure, R.id.failure_msg_textview).endsWith("write to care@triyafashion.in"));
        failure.findViewById(R.id.done_button).performClick();
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next(HomeActivity.class).getFlags());
        // Back behaves like done and goes home with the back stack cleared. The cart keeps both
        // lines after a failure.
        failure.onBackPressed();
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next(HomeActivity.class).getFlags());
        assertEquals(2, (int) CartRepository.getCartCount(db()));
    }
}
