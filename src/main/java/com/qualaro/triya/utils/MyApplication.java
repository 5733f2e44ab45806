/*
 * An Application subclass that, on process start, loads service keys from string resources into
 * AppSettings. It then starts push, crash reporting, Flurry and Parse with those keys, and finally
 * publishes itself as a static instance. AnalyticsTracker reaches the Google Analytics tracker and
 * Mixpanel through that instance, so those calls depend on onCreate having completed. An inner
 * handler routes opened push notifications to the splash screen.
 */
package com.qualaro.triya.utils;

import android.app.Application;
import android.content.Intent;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.onesignal.OneSignal;
import com.parse.Parse;
import com.parse.ParseInstallation;
import com.qualaro.data.AppSettings;
import com.qualaro.triya.R;
import com.qualaro.triya.activity.SplashScreenActivity;

import io.fabric.sdk.android.Fabric;

import org.json.JSONException;
import org.json.JSONObject;

public final class MyApplication extends Application {


    private static MyApplication instance;
    private Tracker gaTracker;
    private MixpanelAPI mixpanel;

    /**
     * It is synchronized so that two threads calling it first at the same time do not each create
     * a tracker; later calls return the cached one.
     */
    synchronized public Tracker getTracker() {
        if (gaTracker == null) {
            gaTracker = GoogleAnalytics.getTracker(this);
        }
        return gaTracker;
    }

    public static MyApplication getInstance() {
        return instance;
    }
    public MixpanelAPI getMixpanel() {
        if (mixpanel == null) {
            // The token is set by loadConfigFromResources, so this gives a usable handle only
            // after onCreate has loaded it.
            return MixpanelAPI.getInstance(this,AppSettings.mixpanelToken);
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This runs first because the Flurry and Parse setup below read the keys it stores.
        loadConfigFromResources();


        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new NotificationOpenedHandler())
                .setAutoPromptLocation(true)
                .init();

        Fabric.with(this, new Crashlytics());

        // Init flurry analytics
        FlurryAgent.setLogEnabled(false);
        FlurryAgent.init(this, AppSettings.flurryApiKey);

        // Parse needs the local datastore enabled before initialize is called.
        Parse.enableLocalDatastore(this);
        Parse.initialize(this, AppSettings.parseAppId,
                AppSettings.parseClientKey);

        ParseInstallation.getCurrentInstallation().saveInBackground();

        // This is assigned last, so getInstance returns null to anything that runs during the
        // startup calls above.
        instance = this;
    }

    /**
     * Resource names do not all match the AppSettings fields they fill. For example,
     * analyticsService takes R.string.analytic, which AnalyticsTracker compares with
     * "FlurryAnalytics", "GoogleAnalytics" or "Mixpanel".
     */
    public void loadConfigFromResources(){
        AppSettings.packageName=getResources().getString(R.string.package_name);
        AppSettings.parseAppId=getResources().getString(R.string.parse_app_id);
        AppSettings.parseClientKey=getResources().getString(R.string.parse_client_key);
        AppSettings.analyticsService=getResources().getString(R.string.analytic);
        AppSettings.flurryApiKey=getResources().getString(R.string.flurry_api);
        AppSettings.mixpanelToken=getResources().getString(R.string.mixpanel_token);
        AppSettings.appName=getResources().getString(R.string.app_name);
    }


    /**
     * Opens the splash screen with the "url" from the data of an opened push notification.
     */
    private class NotificationOpenedHandler implements OneSignal.NotificationOpenedHandler
    {
        @Override
        public void notificationOpened(String message, JSONObject additionalData, boolean isActive) {

            try {
                if(additionalData!=null) {
                    // getString throws JSONException when there is no "url" key, so data without
                    // one ends in the catch and opens nothing.
                    if(additionalData.getString("url")!=null && additionalData.getString("url").length()>0){
                        Intent intent =new Intent(MyApplication.this,SplashScreenActivity.class);
                        intent.putExtra("url",additionalData.getString("url"));
                        // This flag is needed because startActivity is called from the application
                        // context, outside any activity task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

}
