/*
 * The title feature is dropped in the constructor, before any content is set. setView returns the
 * dialog, so show can be chained after it.
 */
package com.qualaro.triya.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * Untitled dialog that shows the given progress view.
 */
public class ProgressWheelDialog extends Dialog {

    public ProgressWheelDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public ProgressWheelDialog setView(View view) {
        setContentView(view);
        return this;
    }
}
