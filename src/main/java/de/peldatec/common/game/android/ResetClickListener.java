/*
 * Resets the activity's game whenever the view this listener is attached to is clicked.
 */
package de.peldatec.common.game.android;

import android.view.View;

class ResetClickListener implements android.view.View.OnClickListener {

    final GameActivity activity;

    ResetClickListener(final GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        activity.resetGame();
    }
}
