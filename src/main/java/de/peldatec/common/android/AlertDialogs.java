/*
 * Static helpers that build AlertDialogs with a title, a message and an OK button, show them
 * either directly or through the UI thread, and show toasts.
 */
package de.peldatec.common.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * Helpers for showing simple message dialogs and toasts
 */
public class AlertDialogs {

    /**
     * Create a dialog with a title, a message and an OK button that closes it
     *
     * @return the dialog, not shown yet
     */
    public static AlertDialog createDialog(final Context context, final String title, final String message) {
        // A null click listener means the OK button only dismisses the dialog.
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).create();
    }

    /**
     * Create and show a dialog with a title, a message and an OK button
     *
     * @return the dialog shown
     */
    public static AlertDialog showDialog(final Context context, final String title, final String message) {
        final AlertDialog dialog = createDialog(context, title, message);

        dialog.show();
        return dialog;
    }

    /**
     * Show a dialog from any thread
     */
    public static void showDialogOnUiThread(final Activity activity, final String title, final String message) {
        // runOnUiThread runs the ShowDialogRunnable at once when already on the UI thread and
        // otherwise posts it, so callers on worker threads can use this.
        activity.runOnUiThread(new ShowDialogRunnable(activity, title, message));
    }

    /**
     * Show a toast
     *
     * @param duration Toast.LENGTH_SHORT or Toast.LENGTH_LONG
     */
    public static void makeToast(final Context context, final String text, final int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
