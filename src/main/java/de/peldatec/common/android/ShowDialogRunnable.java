/*
 * Carries an activity, a title and a message so that showDialogOnUiThread can show the dialog
 * later on the UI thread.
 */
package de.peldatec.common.android;

import android.app.Activity;

/**
 * Shows a message dialog when run
 */
class ShowDialogRunnable implements Runnable {

    final Activity activity;
    final String title, message;

    ShowDialogRunnable(final Activity activity, final String title, final String message) {
        this.activity = activity;
        this.title = title;
        this.message = message;
    }

    @Override
    public void run() {
        AlertDialogs.showDialog(this.activity, this.title, this.message);
    }
}
