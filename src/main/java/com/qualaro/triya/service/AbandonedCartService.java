/*
 * Posts an abandoned-cart reminder from the IntentService worker whenever an intent arrives. It
 * reads the saved cart from the local database and, if the cart has items, shows one notification
 * while the stored send count is under 3 and the notification status setting is 1. The count is
 * kept in AppSettings and grows on every run that finds items, so it also limits later runs. The
 * notification opens CartActivity, with the newest cart item placed in AppState first.
 */
package com.qualaro.triya.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.qualaro.data.AppSettings;
import com.qualaro.data.AppState;
import com.qualaro.data.Product;
import com.qualaro.triya.R;
import com.qualaro.triya.activity.CartActivity;
import com.qualaro.triya.database.CartRepository;
import com.qualaro.triya.database.NotificationDbHelper;

import java.util.List;

public class AbandonedCartService extends IntentService {

    public AbandonedCartService() {
        super("AbandonedCartService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String title="";
        NotificationDbHelper db = new NotificationDbHelper(this.getApplicationContext());
        if (db.openDatabase()) {
            List<Product> cartItems;
            // The clause sorts newest first, so index 0 further on is the most recently added
            // item.
            cartItems = CartRepository.getCartItems(db, " ORDER BY timestamp DESC");
            if(cartItems.size()>0){
                    if(AppSettings.getNotifCount(getApplicationContext())<3 && AppSettings.getNotifStatus(getApplicationContext())==1){
                         showAbandonedCartNotification(title,cartItems);
                    }

                    // This increments even when the reminder is suppressed. With the count at 2,
                    // this run shows a notification and sets the count to 3, and every later run
                    // shows none.
                    AppSettings.setNotifCount(getApplicationContext(), (AppSettings.getNotifCount(getApplicationContext()) + 1));

            }

        }
        // This runs whether or not openDatabase succeeded.
        db.close();
    }



    private void showAbandonedCartNotification(String title, List<Product> cartItems) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
        Intent intent=new Intent(this, CartActivity.class);
        try {
            Log.i("Extras",String.valueOf(cartItems.size()));
            // get(0) cannot fail here because the only caller checks that the list is non-empty.
            AppState.setSelectedProduct(cartItems.get(0));
            PendingIntent notificationIntent=PendingIntent.getActivity(this, 0, intent, 0);
            String msg="You have "+cartItems.size()+" items remaining in your "+getResources().getString(R.string.app_name)+" cart. "+"Click here to complete the purchase before the items go out of stock.";
            title="Your shopping cart misses you";
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.mipmap.ic_launcher)

                            .setPriority(10)
                            .setColor(getResources().getColor(R.color.primary_color))
                            .setDefaults(Notification.DEFAULT_SOUND)
                            .setTicker(title)
                            .setAutoCancel(true)
                            .setContentTitle(title)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                            .setContentText(msg);
            mBuilder.setContentIntent(notificationIntent);

            // The fixed id 1 means a new reminder replaces any earlier one still showing.
            notificationManager.notify(1, mBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
