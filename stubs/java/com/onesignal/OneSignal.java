// Stand-in for the OneSignal push SDK (its start builder as the app calls it): logs the start and
// keeps the opened-notification handler; handleNotificationOpened hands an opened notification to it.
package com.onesignal;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public final class OneSignal {
    private static final String TAG = "OneSignal";
    private static NotificationOpenedHandler openedHandler;

    public interface NotificationOpenedHandler {
        void notificationOpened(String message, JSONObject additionalData, boolean isActive);
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static void handleNotificationOpened(String message, JSONObject additionalData, boolean isActive) {
        Log.d(TAG, "opened " + message + " " + additionalData + " active=" + isActive);
        if (openedHandler != null) {
            openedHandler.notificationOpened(message, additionalData, isActive);
        }
    }

    public static final class Builder {
        private NotificationOpenedHandler handler;

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.handler = handler;
            return this;
        }

        public Builder setAutoPromptLocation(boolean enable) {
            Log.d(TAG, "autoPromptLocation " + enable);
            return this;
        }

        /**
         * Only keeps the handler and logs in this stub; the real init also registers the device
         * with OneSignal for push.
         */
        public void init() {
            openedHandler = handler;
            Log.d(TAG, "init");
        }
    }
}
