/*
 * Starts a new game with a null argument whenever the view this listener is attached to is
 * clicked.
 */
package de.peldatec.common.game.android;

import android.view.View;

class ClearClickListener implements android.view.View.OnClickListener {

    final GameActivity activity;

    ClearClickListener(final GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        activity.startGame((Object) null);
    }
}
