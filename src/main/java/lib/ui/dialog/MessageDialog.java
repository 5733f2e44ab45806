/*
 * Wraps one AlertDialog created in the constructor. The setters change it in place and return
 * this, so a dialog is built by chaining calls and then shown. Both buttons go through addButton,
 * which turns the dialog's click callback into a View listener call by looking up the clicked
 * button's view. Setting the same button twice replaces its earlier text and listener.
 */
package lib.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * The app's message dialog: a title, a message or a content view, and up to two buttons whose
 * listeners get the button view and close the dialog themselves.
 */
public class MessageDialog {
    private final AlertDialog dialog;

    public MessageDialog(Context context) {
        dialog = new AlertDialog.Builder(context).create();
    }

    public MessageDialog setTitle(String title) {
        dialog.setTitle(title);
        return this;
    }

    public MessageDialog setMessage(String message) {
        dialog.setMessage(message);
        return this;
    }

    public MessageDialog setMessage(int resId) {
        // The resource is resolved with the dialog's own context.
        return setMessage(dialog.getContext().getString(resId));
    }

    public MessageDialog setContentView(View view) {
        dialog.setView(view);
        return this;
    }

    public MessageDialog setPositiveButton(String text, View.OnClickListener listener) {
        return addButton(DialogInterface.BUTTON_POSITIVE, text, listener);
    }

    public MessageDialog setNegativeButton(String text, View.OnClickListener listener) {
        return addButton(DialogInterface.BUTTON_NEGATIVE, text, listener);
    }

    private MessageDialog addButton(int which, String text, final View.OnClickListener listener) {
        dialog.setButton(which, text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int button) {
                // The index the dialog passes in, positive or negative, is used to fetch that
                // button's view. listener is called without a null check, so it must not be null.
                listener.onClick(dialog.getButton(button));
            }
        });
        return this;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
