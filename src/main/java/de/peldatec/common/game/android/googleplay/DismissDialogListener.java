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
        // Only closes the dialog. The action stored by showSignInDialog stays pending.
        dialog.dismiss();
    }
}
