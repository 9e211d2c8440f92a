/*
 * Handles a dialog button click by doing nothing, leaving any response to the dialog itself.
 */
package de.peldatec.common.game.android;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {

    final GameActivity activity;

    NoOpClickListener(final GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface d, final int which) {
    }
}
