package de.peldatec.common.game.android.googleplay;

import android.content.DialogInterface;

/**
 * Listen to clicks on the dismiss button closing the sign in dialog
 */
class DismissDialogListener implements DialogInterface.OnClickListener {

    final GameServiceActivity activity;

    DismissDialogListener(final GameServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Closes the dialog and drops the action stored by showSignInDialog.
        this.activity.pendingAction = null;
        dialog.dismiss();
    }
}
