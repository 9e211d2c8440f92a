package de.peldatec.common.game.android.googleplay;

import android.view.View;

/**
 * Listen to clicks on the button in the sign in dialog
 */
class SignInClickListener implements View.OnClickListener {

    final GameServiceActivity activity;

    SignInClickListener(final GameServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        // connect() does nothing when the helper is disabled, but the dialog is dismissed either
        // way.
        activity.connect();
        activity.signInDialog.dismiss();
    }
}
