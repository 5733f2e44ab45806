/*
 * Holds app-wide configuration as public static fields that any code in the process can read or
 * overwrite. It also keeps three integer settings (display type, notification count and
 * notification status) in the default SharedPreferences through get/set pairs. The static fields
 * last only as long as the process, while the preference-backed values survive restarts. Most
 * fields have no initializer, and the rest carry defaults such as relative request paths and
 * paging limits.
 */
package com.qualaro.data;

import android.content.Context;
import android.preference.PreferenceManager;

public class AppSettings {
    /**
     * Every field without an initializer starts as null, so readers must handle null until
     * something assigns it.
     */
    public static String consumerSecret;
    public static String consumerKey;
    public static String firstName;
    public static String lastName;
    public static String storeUrl;
    public static String instagramUrl;
    public static String facebookUrl;
    public static String flurryApiKey;
    public static String shopifyDomain;
    public static String shopifyApiKey;
    public static String oauthToken;
    /**
     * The five route paths start with a slash, but ordersPath and productPathTemplate do not, so
     * each kind joins differently onto a base URL.
     */
    public static String productFeedPath = "/index.php?route=feed/web_api/product&key=";
    public static String cartPath = "/index.php?route=checkout/cart";
    public static String addMultiplePath = "/index.php?route=checkout/cart/addMultiple";
    public static String emptyCartPath = "/index.php?route=checkout/cart&empty=1";
    public static String checkoutPath = "/index.php?route=checkout/checkout";
    public static String ordersPath = "wc-api/v3/orders";
    /**
     * The single %s takes an id through String.format, so String.format(productPathTemplate, "42")
     * yields "wc-api/v3/products/42".
     */
    public static String productPathTemplate = "wc-api/v3/products/%s";
    public static String platform;
    public static String email;
    public static String sessionId;
    public static String tempCode = "";
    public static String packageName;
    /**
     * These are boxed Integer values, so they can be set to null, and unboxing them afterwards
     * would throw.
     */
    public static Integer pageSize = 10;
    public static Integer maxItems = 9999;
    public static Integer minPrice = 0;
    public static Integer cartItemCount = 0;
    public static String shopifyChannelId = "";
    public static String address;
    public static String twitterUrl;
    public static String analyticsService;
    public static String parseAppId;
    public static String mixpanelToken;

    public static String kartRocketStoreUrl;
    public static String lastSearch = "";

    public static void setDisplayType(Context context, int displayType) {
        // commit() writes to disk synchronously on the calling thread, and its boolean result is
        // ignored; the key must match the one read in getDisplayType.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("DisplayType", displayType).commit();
    }
    public static String phoneNumber;

    public static String kartRocketStoreKey;

    public static int getDisplayType(Context context) {
        // Returns 1 when no display type has ever been stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("DisplayType", 1);
    }
    public static void setNotifCount(Context context, int notifCount) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("notifCount", notifCount).commit();
    }
    public static int getNotifCount(Context context) {
        // Returns 0 until setNotifCount has stored a value.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("notifCount", 0);
    }

    public static void setNotifStatus(Context context, int notifStatus) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("notifStatus", notifStatus).commit();
    }
    public static int getNotifStatus(Context context) {
        // Returns 1 until setNotifStatus has stored a value.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("notifStatus", 1);
    }

    public static String parseClientKey;
    public static String appName;
    public static String storeName;
    public static String storeKey;
    public static String termsUrl;
    public static String priceFormat;
}
