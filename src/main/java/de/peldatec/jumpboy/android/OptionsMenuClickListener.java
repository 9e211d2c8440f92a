/*
 * A click listener that opens the activity's options menu from a view, which also works where no
 * menu key exists.
 */
package de.peldatec.jumpboy.android;

import android.view.View;

/**
 * Opens the options menu, for devices without a menu key
 */
class OptionsMenuClickListener implements View.OnClickListener {

    final MobileJumpboy activity;

    OptionsMenuClickListener(final MobileJumpboy activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        this.activity.openOptionsMenu();
    }
}
