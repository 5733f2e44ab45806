/*
 * show inflates the popup layout, fills in the title and message, and opens a focusable,
 * full-width window centred over the anchor. Pressing OK calls dismiss, so every close goes
 * through the window's dismiss listener. That listener clears the dim and then calls the optional
 * DismissListener. The field is read when the close happens, not when the popup is shown, so
 * setDismissListener works before or after show.
 */
package com.qualaro.triya.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qualaro.triya.R;

/**
 * Centred message popup with an OK button. While it shows, the parent layout's foreground dims the
 * screen behind it.
 */
public class MessagePopup {

    public interface DismissListener {
        void onDismiss();
    }

    private DismissListener dismissListener;

    public void show(final FrameLayout parentLayout, Context context, View anchor, String title, String message) {
        View view = LayoutInflater.from(context).inflate(R.layout.popup_message, null);
        ((TextView) view.findViewById(R.id.popup_title)).setText(title);
        ((TextView) view.findViewById(R.id.popup_message)).setText(message);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Alpha 0 undoes the 180 set before showing. parentLayout must have a foreground
                // drawable for both alpha calls.
                parentLayout.getForeground().setAlpha(0);
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
        view.findViewById(R.id.popup_ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // The screen is dimmed before the window appears. An alpha of 180 out of 255 leaves the
        // content behind partly visible.
        parentLayout.getForeground().setAlpha(180);
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }
}
