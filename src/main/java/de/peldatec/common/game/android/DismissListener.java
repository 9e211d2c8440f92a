/*
 * Calls startGame with the activity's current state whenever a dialog is dismissed, however it was
 * closed, instead of the null argument the clear listener passes.
 */
package de.peldatec.common.game.android;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnDismissListener {

    final GameActivity activity;

    DismissListener(final GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // Reads activity.state when the dialog is dismissed.
        activity.startGame(activity.state);
    }
}
