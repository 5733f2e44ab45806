/*
 * Lists the notifications stored in the local database. onCreate opens NotificationDbHelper, finds
 * the list, sets up the toolbar, and calls loadNotifications. That method reads the notifications
 * through CartRepository, passing an empty string and the helper, and binds the result to a new
 * NotificationAdapter.
 */
package com.qualaro.triya.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.qualaro.data.Notification;
import com.qualaro.triya.R;
import com.qualaro.triya.adapter.NotificationAdapter;
import com.qualaro.triya.database.CartRepository;
import com.qualaro.triya.database.NotificationDbHelper;
import com.qualaro.triya.utils.ViewUtils;

import java.util.List;

public class NotificationActivity extends AppCompatActivity {
	ListView listView;
	NotificationDbHelper store;
    NotificationAdapter adapter;
    
    List<Notification> notifications;
    @Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_notification);
		store = new NotificationDbHelper(this);
		listView = (ListView) findViewById(R.id.notif_list);
        ViewUtils.setupToolbar(this);
		loadNotifications();
	}

    private void loadNotifications() {
		// store must already exist, which is why onCreate creates it before calling this method.
		notifications=CartRepository.getNotifications("",store);
		adapter = new NotificationAdapter(this);
		adapter.setNotifications(notifications);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
}
