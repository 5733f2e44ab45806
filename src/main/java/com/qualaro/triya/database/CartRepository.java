/*
 * Reads and writes the app's local SQLite tables through a NotificationDbHelper passed to every
 * call. Products go through storeProduct and readProducts, which map Product fields onto the
 * shared columns in a fixed order and stamp each new row with a strictly rising time. Cart rows
 * are told apart by SKU plus option summary, while wishlist and recently viewed rows use the SKU
 * alone. Query methods take a clause appended verbatim after the table name, so it must be empty
 * or start with a space, as in " ORDER BY timestamp DESC".
 */
package com.qualaro.triya.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.qualaro.data.Address;
import com.qualaro.data.Notification;
import com.qualaro.data.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * The cart, wishlist, recently viewed products, search history, addresses and notifications kept
 * in the helper's database. The cart, wishlist and recently_viewed tables share one set of product
 * columns; a cart row's quantity is the product's cartQuantity.
 */
public class CartRepository {
    /**
     * readProducts reads these columns by index 0 to 9 in this order, so a change here means a
     * matching change there.
     */
    private static final String PRODUCT_COLUMNS = "sku, slug, name, price, regular_price, sale_price, brand, dimensions, quantity, max_quantity";
    private static long lastStamp;

    // Strictly rising, so rows stored within the same millisecond still sort in the order stored.
    private static synchronized long stamp() {
        // Example: two calls within millisecond 1000 return 1000 and 1001; a later call at 1500
        // returns 1500.
        lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
        return lastStamp;
    }

    /**
     * Null becomes an empty string so that the sku-and-brand lookups can match with "=", which
     * never matches a SQL NULL.
     */
    private static String text(String value) {
        return value == null ? "" : value;
    }

    private static SQLiteDatabase db(NotificationDbHelper helper) {
        // SQLiteOpenHelper keeps the database it has opened, so calling this for every statement
        // does not reopen it each time.
        return helper.getWritableDatabase();
    }

    /**
     * sql must select a single number, such as COUNT(*), and args bind its ? placeholders in
     * order.
     */
    private static boolean exists(NotificationDbHelper helper, String sql, String... args) {
        return DatabaseUtils.longForQuery(db(helper), sql, args) > 0;
    }

    private static boolean storeProduct(String table, Product product, NotificationDbHelper helper) {
        ContentValues values = new ContentValues();
        // Columns are reused under other names: slug holds the product name, name the image URL,
        // brand the option summary and dimensions the variant id. readProducts reverses this
        // mapping.
        values.put("sku", product.getProductId());
        values.put("slug", product.getName());
        values.put("name", product.getImageUrl());
        values.put("price", product.getPrice());
        values.put("regular_price", product.getRegularPrice());
        values.put("sale_price", product.getSalePrice());
        values.put("brand", text(product.getOptionSummary()));
        values.put("dimensions", text(product.getVariantId()));
        // Every stored row starts at quantity 1, whatever the product's cartQuantity.
        values.put("quantity", 1);
        values.put("max_quantity", product.getMaxQuantity());
        // readProducts never reads the timestamp back; it only orders rows through a caller's
        // clause.
        values.put("timestamp", stamp());
        // insert returns -1 on failure, so false means no row was added.
        return db(helper).insert(table, null, values) != -1;
    }

    private static List<Product> readProducts(String table, String clause, NotificationDbHelper helper) {
        List<Product> products = new ArrayList<>();
        Cursor cursor = db(helper).rawQuery("SELECT " + PRODUCT_COLUMNS + " FROM " + table + clause, null);
        while (cursor.moveToNext()) {
            Product product = new Product();
            product.setProductId(cursor.getString(0));
            product.setName(cursor.getString(1));
            product.setImageUrl(cursor.getString(2));
            product.setPrice(cursor.getFloat(3));
            product.setRegularPrice(cursor.getFloat(4));
            product.setSalePrice(cursor.getFloat(5));
            product.setOptionSummary(cursor.getString(6));
            product.setVariantId(cursor.getString(7));
            // The stored quantity comes back as cartQuantity, so every fresh row reads as 1.
            product.setCartQuantity(cursor.getInt(8));
            product.setMaxQuantity(cursor.getInt(9));
            products.add(product);
        }
        cursor.close();
        return products;
    }

    public static boolean addToCart(Product product, NotificationDbHelper helper) {
        // Each call inserts a new row; an existing row with the same SKU and options is not merged
        // here.
        return storeProduct("cart", product, helper);
    }

    // In the cart means the same SKU with the same chosen options.
    public static boolean isVariantInCart(Product product, NotificationDbHelper helper) {
        return exists(helper, "SELECT COUNT(*) FROM cart WHERE sku = ? AND brand = ?", product.getProductId(), text(product.getOptionSummary()));
    }

    public static void removeCartItem(String sku, String brand, NotificationDbHelper helper) {
        // The brand goes through text() just as it did when stored, so a null summary matches a
        // row saved without one.
        db(helper).delete("cart", "sku = ? AND brand = ?", new String[]{sku, text(brand)});
    }

    public static List<Product> getCartItems(NotificationDbHelper helper, String clause) {
        return readProducts("cart", clause, helper);
    }

    public static Integer getCartCount(NotificationDbHelper helper) {
        // Counts rows, not the sum of their quantities.
        return (int) DatabaseUtils.queryNumEntries(db(helper), "cart");
    }

    public static void clearCart(NotificationDbHelper helper) {
        db(helper).delete("cart", null, null);
    }

    public static void addToWishlist(Product product, NotificationDbHelper helper) {
        storeProduct("wishlist", product, helper);
    }

    public static boolean isInWishlist(String sku, NotificationDbHelper helper) {
        // Matches on SKU alone, so any variant of a product counts as being in the wishlist.
        return exists(helper, "SELECT COUNT(*) FROM wishlist WHERE sku = ?", sku);
    }

    public static void removeFromWishlist(String sku, NotificationDbHelper helper) {
        // Removes every wishlist row with that SKU.
        db(helper).delete("wishlist", "sku = ?", new String[]{sku});
    }

    public static List<Product> getFavorites(NotificationDbHelper helper) {
        // With no clause, rows come back in the database's own order.
        return readProducts("wishlist", "", helper);
    }

    // Recently viewed: a product viewed again is deleted and inserted anew, so its timestamp is the
    // latest view.
    public static boolean containsProduct(String sku, NotificationDbHelper helper) {
        return exists(helper, "SELECT COUNT(*) FROM recently_viewed WHERE sku = ?", sku);
    }

    public static void insertProduct(Product product, NotificationDbHelper helper) {
        storeProduct("recently_viewed", product, helper);
    }

    public static void deleteProduct(String sku, NotificationDbHelper helper) {
        db(helper).delete("recently_viewed", "sku = ?", new String[]{sku});
    }

    public static List<Product> queryProducts(String clause, NotificationDbHelper helper) {
        return readProducts("recently_viewed", clause, helper);
    }

    // A term searched again moves from its earlier place to the end.
    public static void saveSearch(String term, int type, NotificationDbHelper helper) {
        ContentValues values = new ContentValues();
        values.put("term", term);
        values.put("type", type);
        // Deleting before inserting keeps one row per term; the type stored with the older row is
        // discarded.
        db(helper).delete("search_history", "term = ?", new String[]{term});
        db(helper).insert("search_history", null, values);
    }

    public static List<String> loadSearchHistory(String clause, NotificationDbHelper helper) {
        List<String> terms = new ArrayList<>();
        Cursor cursor = db(helper).rawQuery("SELECT term FROM search_history" + clause, null);
        while (cursor.moveToNext()) {
            terms.add(cursor.getString(0));
        }
        cursor.close();
        return terms;
    }

    /**
     * id is left out, so updateAddress never changes a row's id.
     */
    private static ContentValues addressValues(Address address) {
        ContentValues values = new ContentValues();
        values.put("first_name", address.getFirstName());
        values.put("last_name", address.getLastName());
        values.put("address1", address.getAddress1());
        values.put("address2", address.getAddress2());
        values.put("city", address.getCity());
        values.put("state", address.getState());
        values.put("country", address.getCountry());
        values.put("phone_number", address.getPhoneNumber());
        values.put("email", address.getEmail());
        values.put("postal_code", address.getPostalCode());
        return values;
    }

    public static boolean saveAddress(Address address, NotificationDbHelper helper) {
        return db(helper).insert("address", null, addressValues(address)) != -1;
    }

    public static boolean updateAddress(Address address, NotificationDbHelper helper) {
        // Matches on the Address's id; false when no row had it.
        return db(helper).update("address", addressValues(address), "id = ?", new String[]{String.valueOf(address.getId())}) > 0;
    }

    public static boolean deleteAddress(int id, NotificationDbHelper helper) {
        // True only when a row with that id was deleted.
        return db(helper).delete("address", "id = ?", new String[]{String.valueOf(id)}) > 0;
    }

    public static int countAddresses(NotificationDbHelper helper) {
        return (int) DatabaseUtils.queryNumEntries(db(helper), "address");
    }

    public static List<Address> getAddresses(String clause, NotificationDbHelper helper) {
        List<Address> addresses = new ArrayList<>();
        // Columns are read by index, so this select list and the setters below must stay in the
        // same order.
        Cursor cursor = db(helper).rawQuery("SELECT id, first_name, last_name, address1, address2, city, state, country, phone_number, email, postal_code FROM address" + clause, null);
        while (cursor.moveToNext()) {
            Address address = new Address();
            address.setId(cursor.getInt(0));
            address.setFirstName(cursor.getString(1));
            address.setLastName(cursor.getString(2));
            address.setAddress1(cursor.getString(3));
            address.setAddress2(cursor.getString(4));
            address.setCity(cursor.getString(5));
            address.setState(cursor.getString(6));
            address.setCountry(cursor.getString(7));
            address.setPhoneNumber(cursor.getString(8));
            address.setEmail(cursor.getString(9));
            address.setPostalCode(cursor.getInt(10));
            addresses.add(address);
        }
        cursor.close();
        return addresses;
    }

    public static List<Notification> getNotifications(String clause, NotificationDbHelper helper) {
        List<Notification> notifications = new ArrayList<>();
        Cursor cursor = db(helper).rawQuery("SELECT notif_id, title, message, type, value, extraValue, is_read, timestamp FROM notification" + clause, null);
        while (cursor.moveToNext()) {
            Notification notification = new Notification();
            notification.setId(cursor.getInt(0));
            notification.setTitle(cursor.getString(1));
            notification.setMessage(cursor.getString(2));
            notification.setType(cursor.getString(3));
            notification.setValue(cursor.getString(4));
            notification.setExtraValue(cursor.getString(5));
            // is_read is stored as an integer; any non-zero value reads as true.
            notification.setRead(cursor.getInt(6) != 0);
            notification.setTimestamp(cursor.getString(7));
            notifications.add(notification);
        }
        cursor.close();
        return notifications;
    }
}
