/*
 * Static methods report single user actions to analytics services. Each builds its parameters
 * three ways: a string map for Flurry, an event builder for Google Analytics and a JSON object for
 * Mixpanel. The service is chosen by comparing AppSettings.analyticsService. The tracker and
 * Mixpanel handles are fetched from the MyApplication singleton on each call, so
 * MyApplication.onCreate must have finished before any method here runs, since getInstance returns
 * the instance only once onCreate assigns it. Every Flurry call passes true as its third argument,
 * logging a timed event.
 */
package com.qualaro.triya.utils;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.qualaro.data.AppSettings;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that send one event per user action. analyticsService picks which service gets
 * the Flurry or Google Analytics event, and it must match exactly; any other value sends to neither.
 * Every Mixpanel payload also carries "App Name" from AppSettings.appName.
 */
public class AnalyticsTracker {
    /**
     * This is reassigned from MyApplication before every Google Analytics send, so it holds
     * whatever tracker the last call fetched.
     */
    private static Tracker gaTracker;
    /**
     * Only the first three methods assign this field; the rest fetch Mixpanel into a local
     * variable of the same name and leave the field as it was.
     */
    private static MixpanelAPI mixpanel;
    /**
     * label becomes the Flurry and Mixpanel "Type" and the Google Analytics label; productId
     * reaches only Flurry and Mixpanel.
     */
    public static void trackFeaturedProductClick(String label,String name,String productId){
        // The map is built before the service check but is used only by the Flurry branch.
        Map<String, String> flurryparams = new HashMap<>();
        flurryparams.put("Type",label);
        flurryparams.put("Name",name);
        flurryparams.put("Product ID",productId);
        // analyticsService must be set by loadConfigFromResources before any tracker call. Otherwise
        // equals throws NullPointerException.
        if (AppSettings.analyticsService.equals("FlurryAnalytics")) {
            FlurryAgent.logEvent("Featured Product Click",flurryparams,true);
        } else if (AppSettings.analyticsService.equals("GoogleAnalytics")) {
            // getTracker is synchronized and caches one tracker in the application, so repeated
            // calls return the same object.
            gaTracker = MyApplication.getInstance().getTracker();
            // For ("Home", "Shirt", "42"), Flurry gets Type=Home, Name=Shirt, Product ID=42, while
            // Google Analytics gets category "Featured Product Click", action "Shirt" and label
            // "Home".
            gaTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Featured Product Click")
                    .setAction(name)
                    .setLabel(label).build());
        }else if(AppSettings.analyticsService.equals("Mixpanel")) {
            // In this method and the next two, Mixpanel is one branch of the chain, so it fires
            // only when analyticsService is "Mixpanel".
            mixpanel=MyApplication.getInstance().getMixpanel();
            // Properties are set one by one inside the try because JSONObject.put declares
            // JSONException.
            JSONObject properties=new JSONObject();
            try {
                properties.put("Type",label);
                properties.put("Name",name);
                properties.put("Product ID",productId);
                properties.put("App Name",AppSettings.appName);
            } catch (JSONException e) {
                // A failed put is only printed, and the event is still tracked with whatever
                // properties were added before it.
                e.printStackTrace();
            }
            mixpanel.track("Featured Product Click",properties);
        }

    }
    /**
     * Google Analytics receives only the name; the product ID goes to Flurry and Mixpanel.
     */
    public static void trackSearchResultsClick(String name,String productId){
        Map<String, String> flurryparams = new HashMap<>();
        flurryparams.put("Name",name);
        flurryparams.put("Product ID",productId);
        if (AppSettings.analyticsService.equals("FlurryAnalytics")) {
            FlurryAgent.logEvent("Search Results Click",flurryparams,true);
        } else if (AppSettings.analyticsService.equals("GoogleAnalytics")) {
            gaTracker = MyApplication.getInstance().getTracker();
            // For ("Shirt", "42"), Google Analytics gets category "Search Results Click" and
            // action "Shirt", with no label.
            gaTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Search Results Click")
                    .setAction(name).build());
        }else if(AppSettings.analyticsService.equals("Mixpanel")) {
            mixpanel=MyApplication.getInstance().getMixpanel();
            JSONObject properties=new JSONObject();
            try {
                properties.put("Name",name);
                properties.put("Product ID",productId);
                properties.put("App Name",AppSettings.appName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Mixpanel receives three properties here: Name, Product ID and App Name.
            mixpanel.track("Search Results Click",properties);
        }
    }

    /**
     * label is sent as "Source" to Flurry and Mixpanel. Google Analytics gets neither it nor
     * productId, only the name as action.
     */
    public static void trackProductViewed(String name,String productId,String label){
        Map<String, String> flurryparams = new HashMap<>();
        flurryparams.put("Name",name);
        flurryparams.put("Source",label);
        flurryparams.put("Product ID",productId);
        if (AppSettings.analyticsService.equals("FlurryAnalytics")) {
            FlurryAgent.logEvent("Product Viewed",flurryparams,true);
        } else if (AppSettings.analyticsService.equals("GoogleAnalytics")) {
            gaTracker = MyApplication.getInstance().getTracker();
            gaTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Product Viewed")
                    .setAction(name)
                    .build());
        }else if(AppSettings.analyticsService.equals("Mixpanel")) {
            mixpanel=MyApplication.getInstance().getMixpanel();
            JSONObject properties=new JSONObject();
            try {
                properties.put("Name",name);
                properties.put("Source",label);
                properties.put("Product ID",productId);
                properties.put("App Name",AppSettings.appName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Four properties go to Mixpanel: Name, Source, Product ID and App Name.
            mixpanel.track("Product Viewed",properties);
        }
    }

    /**
     * From here on, the Mixpanel event is sent after the if-chain whatever analyticsService holds. With
     * Flurry or Google Analytics selected, each call reports to two services.
     */
    public static void trackProductSearch(String name){
        // "Product Search Click" is the Flurry event name, the Google Analytics category and the
        // Mixpanel event name alike.
        Map<String, String> flurryparams = new HashMap<>();
        flurryparams.put("Name",name);
        if (AppSettings.analyticsService.equals("FlurryAnalytics")) {
            FlurryAgent.logEvent("Product Search Click",flurryparams,true);
        } else if (AppSettings.analyticsService.equals("GoogleAnalytics")) {
            gaTracker = MyApplication.getInstance().getTracker();
            gaTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Product Search Click")
                    .setAction(name)
                    .build());
        }
        // Runs for every analyticsService, unlike the three methods above.
        JSONObject properties=new JSONObject();
        try {
            properties.put("Name",name);
            // appName is read at call time, so it is whatever loadConfigFromResources stored from
            // R.string.app_name.
            properties.put("App Name",AppSettings.appName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MixpanelAPI mixpanel=MyApplication.getInstance().getMixpanel();
        mixpanel.track("Product Search Click",properties);
    }

    /**
     * type, name and value go to Flurry and Mixpanel under "Type", "Name" and "Value". Google
     * Analytics gets name as the action and type as the label, without value. The banner and grid
     * methods below use the same mapping and differ only in event name.
     */
    public static void trackSliderClick(String type,String name,String value){
        Map<String, String> flurryparams = new HashMap<>();
        flurryparams.put("Type",type);
        flurryparams.put("Name",name);
        flurryparams.put("Value",value);
        if (AppSettings.analyticsService.equals("FlurryAnalytics")) {
            FlurryAgent.logEvent("Slider Click",flurryparams,true);
        } else if (AppSettings.analyticsService.equals("GoogleAnalytics")) {
            gaTracker = MyApplication.getInstance().getTracker();
            // type becomes the label here, so Google Analytics splits slider clicks by name under
            // action and by type under label.
            gaTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Slider Click")
                    .setAction(name)
                    .setLabel(type)
                    .build());
        }
        JSONObject properties=new JSONObject();
        try {
            properties.put("Type",type);
            properties.put("Name",name);
            properties.put("Value",value);
            properties.put("App Name",AppSettings.appName);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        MixpanelAPI mixpanel=MyApplication.getInstance().getMixpanel();
        mixpanel.track("Slider Click",properties);
    }

    /**
     * This sends the same payloads as trackSliderClick under the event name "Banner Click".
     */
    public static void trackBannerClick(String type,String name,String value){
        Map<String, String> flurryparams = new HashMap<>();
        flurryparams.put("Type",type);
        flurryparams.put("Name",name);
        flurryparams.put("Value",value);
        if (AppSettings.analyticsService.equals("FlurryAnalytics")) {
            FlurryAgent.logEvent("Banner Click",flurryparams,true);
        } else if (AppSettings.analyticsService.equals("GoogleAnalytics")) {
            gaTracker = MyApplication.getInstance().getTracker();
            gaTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Banner Click")
                    .setAction(name)
                    .setLabel(type)
                    .build());
        }
        JSONObject properties=new JSONObject();
        try {
            properties.put("Type",type);
            properties.put("Name",name);
            properties.put("Value",value);
            properties.put("App Name",AppSettings.appName);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        MixpanelAPI mixpanel=MyApplication.getInstance().getMixpanel();
        mixpanel.track("Banner Click",properties);
    }

    /**
     * This sends the same payloads as trackSliderClick under the event name "Grid Click".
     */
    public static void trackGridClick(String type,String name,String value){
        Map<String, String> flurryparams = new HashMap<>();
        flurryparams.put("Type",type);
        flurryparams.put("Name",name);
        flurryparams.put("Value",value);
        if (AppSettings.analyticsService.equals("FlurryAnalytics")) {
            FlurryAgent.logEvent("Grid Click",flurryparams,true);
        } else if (AppSettings.analyticsService.equals("GoogleAnalytics")) {
            gaTracker = MyApplication.getInstance().getTracker();
            gaTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Grid Click")
                    .setAction(name)
                    .setLabel(type)
                    .build());
        }
        JSONObject properties=new JSONObject();
        try {
            properties.put("Type",type);
            properties.put("Name",name);
            properties.put("Value",value);
            properties.put("App Name",AppSettings.appName);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Each call asks MyApplication for Mixpanel again rather than keeping a handle, so every
        // event makes its own MixpanelAPI.getInstance lookup there.
        MixpanelAPI mixpanel=MyApplication.getInstance().getMixpanel();
        mixpanel.track("Grid Click",properties);
    }

    /**
     * category_id is sent as "Category ID" to Flurry and Mixpanel only; Google Analytics records
     * just the name as the action.
     */
    public static void trackCategoryClick(String name,String category_id){
        Map<String, String> flurryparams = new HashMap<>();
        flurryparams.put("Name",name);
        flurryparams.put("Category ID",category_id);
        if (AppSettings.analyticsService.equals("FlurryAnalytics")) {
            FlurryAgent.logEvent("Category Click",flurryparams,true);
        } else if (AppSettings.analyticsService.equals("GoogleAnalytics")) {
            gaTracker = MyApplication.getInstance().getTracker();
            gaTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Category Click")
                    .setAction(name)
                    .build());
        }
        JSONObject properties=new JSONObject();
        try {
            properties.put("Name",name);
            properties.put("Category ID",category_id);
            properties.put("App Name",AppSettings.appName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MixpanelAPI mixpanel=MyApplication.getInstance().getMixpanel();
        mixpanel.track("Category Click",properties);
    }

    /**
     * A single name goes to all three services; the two wishlist methods and trackAddedToCart
     * differ only in event name.
     */
    public static void trackAddedToWishlist(String name){
        Map<String, String> flurryparams = new HashMap<>();
        flurryparams.put("Name",name);;
        if (AppSettings.analyticsService.equals("FlurryAnalytics")) {
            FlurryAgent.logEvent("Added To Wishlist",flurryparams,true);
        } else if (AppSettings.analyticsService.equals("GoogleAnalytics")) {
            gaTracker = MyApplication.getInstance().getTracker();
            gaTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Added To Wishlist")
                    .setAction(name)
                    .build());
        }
        // The Mixpanel payload adds only "App Name" to the name, giving two properties.
        JSONObject properties=new JSONObject();
        try {
            properties.put("Name",name);
            properties.put("App Name",AppSettings.appName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MixpanelAPI mixpanel=MyApplication.getInstance().getMixpanel();
        mixpanel.track("Added To Wishlist",properties);
    }

    public static void trackRemovedFromWishlist(String name){
        Map<String, String> flurryparams = new HashMap<>();
        flurryparams.put("Name",name);;
        if (AppSettings.analyticsService.equals("FlurryAnalytics")) {
            FlurryAgent.logEvent("Removed From Wishlist",flurryparams,true);
        } else if (AppSettings.analyticsService.equals("GoogleAnalytics")) {
            gaTracker = MyApplication.getInstance().getTracker();
            gaTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Removed From Wishlist")
                    .setAction(name)
                    .build());
        }
        JSONObject properties=new JSONObject();
        try {
            properties.put("Name",name);
            properties.put("App Name",AppSettings.appName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MixpanelAPI mixpanel=MyApplication.getInstance().getMixpanel();
        mixpanel.track("Removed From Wishlist",properties);
    }

    public static void trackAddedToCart(String name){
        Map<String, String> flurryparams = new HashMap<>();
        flurryparams.put("Name",name);;
        if (AppSettings.analyticsService.equals("FlurryAnalytics")) {
            FlurryAgent.logEvent("Added To Cart",flurryparams,true);
        } else if (AppSettings.analyticsService.equals("GoogleAnalytics")) {
            gaTracker = MyApplication.getInstance().getTracker();
            gaTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Added To Cart")
                    .setAction(name)
                    .build());
        }
        JSONObject properties=new JSONObject();
        try {
            properties.put("Name",name);
            properties.put("App Name",AppSettings.appName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MixpanelAPI mixpanel=MyApplication.getInstance().getMixpanel();
        // With analyticsService set to "Mixpanel", this is the only event sent, since the if-chain
        // above has no Mixpanel branch.
        mixpanel.track("Added To Cart",properties);
    }

    /**
     * price is passed as a string and sent unchanged as "Total Price" to Flurry and Mixpanel;
     * Google Analytics gets only name.
     */
    public static void trackCheckoutClick(String price,String name){
        Map<String, String> flurryparams = new HashMap<>();
        flurryparams.put("Name",name);
        flurryparams.put("Total Price",price);
        if (AppSettings.analyticsService.equals("FlurryAnalytics")) {
            FlurryAgent.logEvent("Checkout Click",flurryparams,true);
        } else if (AppSettings.analyticsService.equals("GoogleAnalytics")) {
            gaTracker = MyApplication.getInstance().getTracker();
            gaTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Checkout Click")
                    .setAction(name)
                    .build());
        }
        JSONObject properties=new JSONObject();
        try {
            properties.put("Name",name);
            properties.put("Total Price",price);

            properties.put("App Name",AppSettings.appName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MixpanelAPI mixpanel=MyApplication.getInstance().getMixpanel();
        mixpanel.track("Checkout Click",properties);
    }

    /**
     * id is recorded as "Value" and label as "Type", the same keys the slider, banner and grid
     * events use, so blog clicks share their property names.
     */
    public static void trackBlogClick(String name,String id,String label){
        Map<String, String> flurryparams = new HashMap<>();
        flurryparams.put("Name",name);
        flurryparams.put("Value",id);
        flurryparams.put("Type",label);
        if (AppSettings.analyticsService.equals("FlurryAnalytics")) {
            FlurryAgent.logEvent("Blog Click",flurryparams,true);
        } else if (AppSettings.analyticsService.equals("GoogleAnalytics")) {
            // label becomes the Google Analytics label, as in the slider methods, while id does
            // not reach Google Analytics.
            gaTracker = MyApplication.getInstance().getTracker();
            gaTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Blog Click")
                    .setAction(name)
                    .setLabel(label)
                    .build());
        }
        JSONObject properties=new JSONObject();
        try {
            properties.put("Name",name);
            properties.put("Value",id);
            properties.put("Type",label);
            properties.put("App Name",AppSettings.appName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MixpanelAPI mixpanel=MyApplication.getInstance().getMixpanel();
        mixpanel.track("Blog Click",properties);
    }

    /**
     * Flurry logs this as "Successful purchase", while Mixpanel gets "Order Completed", so one
     * order appears under different event names in the two services. orderid is sent under "Name".
     */
    public static void trackOrderCompleted(String orderid,String orderMode,String orderNumber,String orderValue){
        if(AppSettings.analyticsService.equals("FlurryAnalytics")) {
			// The Flurry keys here are lowercase ("order mode", "order number", "order value"),
			// while the Mixpanel keys below are capitalized, so the same field has a different
			// name in each service.
			Map<String, String> flurryParams = new HashMap<String, String>();
			flurryParams.put("Name", orderid);
			flurryParams.put("order mode", orderMode);
			flurryParams.put("order number", orderNumber);
			flurryParams.put("order value", orderValue);

			FlurryAgent.logEvent("Successful purchase", flurryParams, true);
		} else if (AppSettings.analyticsService.equals("GoogleAnalytics")) {
			Map<String, String> flurryParams = new HashMap<String, String>();
			flurryParams.put("Name", orderid);
			flurryParams.put("Order Mode", orderMode);
			flurryParams.put("Order Number", orderNumber);
			flurryParams.put("Total Price",orderValue);
			gaTracker=MyApplication.getInstance().getTracker();
			// With orderNumber "12" and orderValue "499", the label is " Order Number 12 Order
			// Value 499", with a leading space, and the action is "Order Mode " followed by
			// orderMode.
			gaTracker.send(
			new HitBuilders.EventBuilder()
                    .setCategory("Order Completed") 
                .setLabel(" Order Number "+orderNumber+" Order Value "+orderValue) 
                .setAction("Order Mode "+orderMode)
                    .build()	);
		}
        JSONObject properties=new JSONObject();
        try {
            properties.put("Name",orderid);
            properties.put("Order Mode",orderMode);
            properties.put("Order Number",orderNumber);
            // orderValue is sent as "Total Price", the key trackCheckoutClick uses for its price,
            // so both events carry an amount under one name in Mixpanel.
            properties.put("Total Price",orderValue);
            properties.put("App Name",AppSettings.appName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MixpanelAPI mixpanel=MyApplication.getInstance().getMixpanel();
        mixpanel.track("Order Completed",properties);
    }

    /**
     * local is sent as a single "Products" string. Flurry again receives "Successful purchase",
     * the same event name trackOrderCompleted uses.
     */
    public static void trackOrderCompletedByProducts(String local,String orderValue){
        if(AppSettings.analyticsService.equals("FlurryAnalytics")) {
			Map<String, String> flurryParams = new HashMap<String, String>();
			flurryParams.put("Products", local);
			flurryParams.put("Total Price", orderValue);

			FlurryAgent.logEvent("Successful purchase", flurryParams, true);
		} else if (AppSettings.analyticsService.equals("GoogleAnalytics")) {
			Map<String, String> flurryParams = new HashMap<String, String>();
			flurryParams.put("Products", local);
			flurryParams.put("Total Price",orderValue);
			gaTracker=MyApplication.getInstance().getTracker();
			// The label and action are plain concatenations with no separator: orderValue "499"
			// gives the label "Total Price499", and local "A,B" gives the action "ProductsA,B".
			gaTracker.send(
			new HitBuilders.EventBuilder()
                    .setCategory("Order Completed") 
                .setLabel("Total Price"+orderValue) 
                .setAction("Products"+local)
                    .build()	);
		}
        JSONObject properties=new JSONObject();
        try {
            properties.put("Products",local);
            properties.put("Total Price",orderValue);
            properties.put("App Name",AppSettings.appName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MixpanelAPI mixpanel=MyApplication.getInstance().getMixpanel();
        // This uses the same event name as trackOrderCompleted, so Mixpanel tells the two apart
        // only by their properties: "Products" here versus "Order Number" and "Order Mode" there.
        mixpanel.track("Order Completed",properties);
    }
}
