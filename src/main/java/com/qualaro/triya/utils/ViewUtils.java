/*
 * Static view and device helpers for activities: unit conversion, toolbar and status bar styling,
 * a connectivity check, sizing a ListView to its full content, and setting the navigation drawer
 * width. setupToolbar calls setStatusBarColor, and setDrawerWidth uses dpToPx and isTablet; the
 * rest stand alone.
 */
package com.qualaro.triya.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.qualaro.customviews.FontTextView;
import com.qualaro.triya.R;

public class ViewUtils {

    public static int dpToPx(int dp) {
        // This uses the system display density, and adding 0.5 before truncation rounds to the
        // nearest pixel. At density 1.5, 1 dp gives 2 px and 120 dp gives 180 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static void setupToolbar(final AppCompatActivity activity) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        FontTextView text_view_toolbar_title = (FontTextView) activity.findViewById(R.id.text_view_toolbar_title);
        // Only the action bar setup is guarded; the navigation icon and listener after the try
        // still run and need a toolbar in the layout.
        try {
            activity.setSupportActionBar(toolbar);
            text_view_toolbar_title.setTextColor(Color.WHITE);
            activity.getSupportActionBar().setHomeButtonEnabled(false);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        toolbar.setNavigationIcon(R.mipmap.ic_action_back_dark);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow behaves like the system back button.
                activity.onBackPressed();
            }
        });

        setStatusBarColor(activity,activity.getResources().getColor(R.color.primary_color_dark));

    }

    public static boolean isNetworkConnected(Activity activity) {
        boolean connected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            if (info == null) return false;
            // This returns true as soon as any network reports CONNECTED; otherwise the method
            // returns false, including when the manager is missing.
            for (int i = 0; i < info.length; i++) {
                if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }

            }
        }
        return connected;
    }

    public static void setStatusBarColor(Activity activity,int color) {
        // Above KITKAT_WATCH means API 21 or later, where Window.setStatusBarColor exists; older
        // devices keep their default status bar.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            Window window = activity.getWindow();
            // The color shows only when the window draws the system bar backgrounds and the status
            // bar is not translucent.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(color);
        }
    }

    public static boolean setListViewHeightBasedOnChildren(ListView listView) {
        boolean success = false;
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            int desiredHeight = 0;
            int numberOfItems = listAdapter.getCount();

            // Get total height of all items.
            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                try {
                    View item = listAdapter.getView(itemPos, null, listView);
                    // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural
                    // height; a row that throws adds nothing.
                    item.measure(0, 0);
                    desiredHeight += item.getMeasuredHeight();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Get total height of all item dividers.
            int totalDividersHeight = listView.getDividerHeight() * Math.max(numberOfItems - 1, 0);

            // Set list height.
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = desiredHeight + totalDividersHeight;
            listView.setLayoutParams(params);
            listView.requestLayout();
            // false is returned only when the list has no adapter, and in that case nothing is
            // resized.
            success = true;
        }
        return success;
    }

    public static void setDrawerWidth(Context mContext, LinearLayout layoutParams) {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        // The drawer is the screen width less 120 dp, but at least 214 dp on xlarge screens or 200
        // dp otherwise. At density 2 and a 720 px width, 720 − 240 = 480 exceeds the 400 px
        // minimum and is used; at a 480 px width, 240 is raised to 400.
        int width = metrics.widthPixels - dpToPx(120);
        int min_width = 0;
        if (ViewUtils.isTablet(mContext)) {
            min_width = dpToPx(214);
        } else {
            min_width = dpToPx(200);
        }
        DrawerLayout.LayoutParams params = null;
        if (width < min_width) {
            // The cast requires the layout to be a direct child of a DrawerLayout.
            params = (DrawerLayout.LayoutParams) layoutParams.getLayoutParams();
            params.width = min_width;
            layoutParams.setLayoutParams(params);
            layoutParams.requestLayout();
        } else {
            params = (DrawerLayout.LayoutParams) layoutParams.getLayoutParams();
            params.width = width;
            layoutParams.setLayoutParams(params);
            layoutParams.requestLayout();
        }
    }

    private static boolean isTablet(Context context) {
        // Only SCREENLAYOUT_SIZE_XLARGE counts as a tablet; large screens get the phone
        // minimum.
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        return xlarge;
    }
}
