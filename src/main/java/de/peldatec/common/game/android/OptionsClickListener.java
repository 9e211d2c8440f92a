/*
 * Opens the activity's settings whenever the view this listener is attached to is clicked.
 */
package de.peldatec.common.game.android;

import android.view.View;

class OptionsClickListener implements View.OnClickListener {

    final GameActivity activity;

    OptionsClickListener(final GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        activity.openSettings();
    }
}
