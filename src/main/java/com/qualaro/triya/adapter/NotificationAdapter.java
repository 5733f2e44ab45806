/*
 * Shows notification rows from template_notification, filling the title, message and timestamp
 * text views from the Notification at each position. The list starts empty, so nothing shows until
 * setNotifications hands one over; a recycled row is reused and all three fields are rewritten.
 */
package com.qualaro.triya.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualaro.data.Notification;
import com.qualaro.triya.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of stored notifications: title, message and the time it arrived.
 */
public class NotificationAdapter extends BaseAdapter {

    /**
     * Starts as an empty list rather than null, so getCount returns 0 before any list is set.
     */
    private List<Notification> notifications = new ArrayList<>();
    private LayoutInflater inflater;

    public NotificationAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Swaps the reference only; the list view refreshes once notifyDataSetChanged is called. The
     * list must not be null, since getCount dereferences it.
     */
    public void setNotifications(List<Notification> notifications) {
        this.notifications = notifications;
    }

    @Override
    public int getCount() {
        return notifications.size();
    }

    @Override
    public Object getItem(int position) {
        return notifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.template_notification, parent, false);
        }
        Notification notification = notifications.get(position);
        ((TextView) convertView.findViewById(R.id.notification_title)).setText(notification.getTitle());
        ((TextView) convertView.findViewById(R.id.notification_message)).setText(notification.getMessage());
        ((TextView) convertView.findViewById(R.id.notification_time)).setText(notification.getTimestamp());
        return convertView;
    }
}
